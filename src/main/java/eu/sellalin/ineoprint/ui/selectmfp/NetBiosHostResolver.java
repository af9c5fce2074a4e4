/*
 * Resolves a host name to an IP address string over NetBIOS. resolveIpWithTimeout creates a
 * resolver, starts it with the name and waits up to the given milliseconds on the result of
 * activate. It then reads the address that resolveHost stored in the instance field during the
 * background run. A timeout, an unresolved name or a timeout of zero or less all yield null.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.log.Logger;

import jcifs.netbios.NbtAddress;

public class NetBiosHostResolver extends PSMAsyncTask {
    private static final String logTag = NetBiosHostResolver.class.getSimpleName();
    private InetAddress resolvedAddress = null;

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast holds because resolveIpWithTimeout passes a real String array; a plain Object
        // array would throw ClassCastException.
        return resolveHost((String[]) params);
    }

    protected Void resolveHost(String... hostnames) {
        // Only the first name is looked up, and any further names are ignored.
        String hostname = hostnames[0];
        try {
            Logger.logDebug(logTag, "start resolve hostname(" + hostname + ") to ip by NetBIOS.");
            NbtAddress address = NbtAddress.getByName(hostname);
            if (address != null) {
                this.resolvedAddress = address.getInetAddress();
                Logger.logDebug(logTag, "end resolve hostname(" + hostname + ") to ip(" + getResolvedHostAddress() + ") by NetBIOS.");
            }
        } catch (UnknownHostException e) {
            Logger.logDebug(logTag, "UnknownHostException by NetBIOS:host=" + hostname);
        }
        // Always returns null; the result travels only through resolvedAddress.
        return null;
    }

    public static String resolveIpWithTimeout(String hostName, int timeout) {
        String resolvedAddress = null;
        if (timeout > 0) {
            try {
                NetBiosHostResolver resolver = new NetBiosHostResolver();
                resolver.activate(new String[]{hostName}).get(timeout, TimeUnit.MILLISECONDS);
                resolvedAddress = resolver.getResolvedHostAddress();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                Logger.logError(logTag, "TimeoutException:host=" + hostName + ", timeout=" + timeout);
            }
        }
        // Interrupt and execution failures only print the stack trace, so like a timeout they
        // leave the result null.
        return resolvedAddress;
    }

    private String getResolvedHostAddress() {
        String resolvedAddressStr = null;
        if (this.resolvedAddress != null) {
            resolvedAddressStr = this.resolvedAddress.getHostAddress();
        }
        return resolvedAddressStr;
    }
}
