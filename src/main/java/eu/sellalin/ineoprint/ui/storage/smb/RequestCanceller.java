/*
 * Abstract handle that pairs a started request's id with a cancel() action;
 * SmbAsyncWorker.cancel() invokes it on the stored handle.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

public abstract class RequestCanceller {

	int requestId;

	RequestCanceller(int id) {
		requestId = id;
	}
	
	public int getRequestId() {
        SimpleLog.debugLog("RequestCanceller", "getRequestId In");
        SimpleLog.debugLog("RequestCanceller", "getRequestId Out End");
		return requestId;
	}

	/**
	 * キャンセルを行う
	 */
	public abstract void cancel();
}
