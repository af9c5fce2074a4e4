/*
 * Resolves a host name to an IP address string on a background task, with a time limit the caller
 * picks. resolveHost() starts a task through activate() and waits on the result for up to the
 * timeout. It then reads the address that resolve() stored in that task's own field.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.log.Logger;

public class DnsResolveTask extends PSMAsyncTask {

	private static final String logTag = DnsResolveTask.class.getSimpleName();

	@Override
	protected Object doInBackground(Object[] params) {
		resolve((String[]) params);

		return null;
	}


	/**
	 * 指定したホスト名のIPアドレスを取得
	 * @param params 先頭にホスト名
	 */
	protected Void resolve(String... params) {
		// Only the first element is used, as the host name.
		String name = params[0];
		try {
			Logger.logDebug(logTag, "start resolve hostname(" + name + ") to ip by DNS.");
			resolvedAddress = InetAddress.getByName(name);
			Logger.logDebug(logTag, "end resolve hostname(" + name + ") to ip(" + getIpAddress() + ") by DNS.");

		} catch (UnknownHostException e) {
			Logger.logDebug(logTag, "UnknownHostException by DNS:host=" + name);
		}

		return null;
	}



    /**
     * DNSを使ってIPアドレスを取得
     * @param hostName ホスト名
     * @param timeoutMsec タイムアウト（ミリ秒）
     * @return IPアドレス。取得できなかった場合はnull
     */
    public static String resolveHost(String hostName, int timeoutMsec) {

        DnsResolveTask resolveTask = null;
        String resolveIp = null;
        try {
        	// A zero or negative timeout skips the lookup entirely and returns null.
        	if(0<timeoutMsec) {
		        // hostからIPを取得
				resolveTask = new DnsResolveTask();
				// get() blocks the caller for up to timeoutMsec; for example, 3000 waits at most
				// three seconds. Any of the three caught exceptions leaves resolveIp null.
				resolveTask.activate(new String[]{hostName}).get(timeoutMsec, TimeUnit.MILLISECONDS); // ミリ秒
				resolveIp = resolveTask.getIpAddress();
        	}

        } catch (InterruptedException e) {
			e.printStackTrace();
			// 取得できなかった
		} catch (ExecutionException e) {
			e.printStackTrace();
			// 取得できなかった
		} catch (TimeoutException e) {
			// 取得できなかった
			Logger.logError(logTag, "TimeoutException:host=" + hostName + ", timeout=" + timeoutMsec);
		}

        return resolveIp;
    }

	private InetAddress resolvedAddress = null;

	private String getIpAddress() {
		// getHostAddress() gives the textual numeric form of the address rather than a host name.
		return (resolvedAddress != null? resolvedAddress.getHostAddress(): null);
	}
}
