/*
 * Backs each named LocalServerSocket with a loopback TCP server and publishes that server's port
 * under the name, so ShadowLocalSocket.connect can find it. accept wraps each incoming TCP
 * connection in a new LocalSocket and stores the connection in that socket's shadow.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host-side Android local sockets for Robolectric, whose JVM has no AF_UNIX socket of Android's
 * kind: a named local server is a loopback TCP server, and the name is looked up in this
 * process's table (Android's abstract socket namespace is per device, here per JVM).
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {

    /**
     * Shared by name across the whole JVM. A second server created with the same name replaces the
     * first entry.
     */
    static final Map<String, Integer> PORTS = new ConcurrentHashMap<>();

    private ServerSocket server;
    private String name;

    @Implementation
    protected void __constructor__(String name) throws IOException {
        this.name = name;
        // Port 0 lets the system pick a free port, which is then read back for the table. The
        // backlog is 50.
        this.server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        PORTS.put(name, server.getLocalPort());
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        Socket socket = server.accept();
        LocalSocket local = new LocalSocket();
        ShadowLocalSocket shadow = Shadow.extract(local);
        shadow.socket = socket;
        return local;
    }

    @Implementation
    protected void close() throws IOException {
        // The two-argument remove drops the entry only while it still maps to this server's port.
        // Closing an older server therefore leaves a newer one registered under the same name.
        PORTS.remove(name, server.getLocalPort());
        server.close();
    }
}
