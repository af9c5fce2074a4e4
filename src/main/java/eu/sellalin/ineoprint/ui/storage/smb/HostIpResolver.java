/*
 * Resolves one host name to a textual IP address through an InetAddress lookup. It is packaged as
 * a Callable so the lookup can run on another thread, and the String result, or null, can be
 * collected from a Future.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

class HostIpResolver implements Callable {
	String host = null;
	String logTag = HostIpResolver.class.getName();

	@Override
	public Object call() throws Exception {
		return resolveIp();
	}

	HostIpResolver(String host) {
		this.host = host;
	}

	/**
	 * resolve hostname to ip address by domain name service.
	 * 
	 * @return resolved ip address, fail - null.
	 */
	public String resolveIp() throws Exception {
		String ret = null;
		try {
			if (host != null) {
				SimpleLog.debugLog(logTag, "start resolve hostname(" + host + ") to ip by DNS.");

				InetAddress address = InetAddress.getByName(host);
				if (address != null) {
					ret = address.getHostAddress();
					SimpleLog.debugLog(logTag, "end resolve hostname(" + host + ") to ip(" + ret + ") by DNS.");
				}
			}
		} catch (UnknownHostException e) {
			SimpleLog.debugLog(logTag, "UnknownHostException by DNS:" + "host=" + host);
		}

		return ret;
	}
}
