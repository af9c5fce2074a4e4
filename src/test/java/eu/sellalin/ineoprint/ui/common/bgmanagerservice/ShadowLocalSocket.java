/*
 * Replaces LocalSocket with a plain TCP socket on the loopback address. connect looks the endpoint
 * name up in ShadowLocalServerSocket.PORTS and opens a Socket to that port; the stream, state and
 * close methods then delegate to it. The socket field stays null until a connect succeeds. Before
 * that, the stream calls throw IOException and isConnected reports false.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import android.net.Credentials;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Client side of {@link ShadowLocalServerSocket}: connecting to a name opens a loopback TCP
 * connection to the server registered under it.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {

    Socket socket;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        // An unregistered name fails like a refused connection instead of passing a null port on.
        Integer port = ShadowLocalServerSocket.PORTS.get(endpoint.getName());
        if (port == null) {
            throw new IOException("Connection refused: " + endpoint.getName());
        }
        socket = new Socket(InetAddress.getLoopbackAddress(), port);
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        if (socket == null) {
            throw new IOException("socket not connected");
        }
        return socket.getInputStream();
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        if (socket == null) {
            throw new IOException("socket not connected");
        }
        return socket.getOutputStream();
    }

    /** The peer is always in this JVM, so it is this app. */
    @Implementation
    protected Credentials getPeerCredentials() {
        // The current process id and uid, with 0 as the group id.
        return new Credentials(Process.myPid(), Process.myUid(), 0);
    }

    @Implementation
    protected boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    @Implementation
    protected void close() throws IOException {
        // Closing a socket that never connected does nothing.
        if (socket != null) {
            socket.close();
        }
    }
}
