/*
 * Looks up the IP address of a host name through jcifs NbtAddress and returns it as a dotted
 * string. Because it is a Callable, the lookup can run on another thread through call(), which
 * only delegates to resolve().
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

import eu.sellalin.ineoprint.ui.log.SimpleLog;
import jcifs.netbios.NbtAddress;

class HostResolver implements Callable {
    String hostname = null;
    String tag = HostResolver.class.getName();

    @Override
    public Object call() throws Exception {
        return resolve();
    }

    HostResolver(String aHostname) {
        hostname = aHostname;
    }

    /**
     * Returns null when the host name is null, when the lookup yields no InetAddress, or on
     * UnknownHostException, which is only logged; other exceptions reach the caller.
     */
    public String resolve() throws Exception {
        String ip = null;
        try {
            if (hostname != null) {
                SimpleLog.debugLog(tag, "start resolve hostname(" + hostname + ") to ip by DNS.");
                NbtAddress nbtAddress = NbtAddress.getByName(hostname);
                InetAddress inetAddr = null;
                if (nbtAddress != null) {
                    inetAddr = nbtAddress.getInetAddress();
                }
                if (inetAddr != null) {
                    ip = inetAddr.getHostAddress();
                    SimpleLog.debugLog(tag, "end resolve hostname(" + hostname + ") to ip(" + ip + ") by DNS.");
                }
            }
        } catch (UnknownHostException e) {
            SimpleLog.debugLog(tag, "UnknownHostException by DNS:host=" + hostname);
        }
        return ip;
    }

}
