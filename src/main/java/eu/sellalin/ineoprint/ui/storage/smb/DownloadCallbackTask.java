/*
 * Carries one download progress or error report from the SMB service and, when run, turns it into
 * a listener call on SmbCifsClient's shared static state. With no error, a progress below 100 with
 * the errorMessage flag false goes straight to the listener. A progress of 100 or a true flag
 * counts as final: the values are copied into currentRequest and delivered through notifyResult,
 * which also clears the request. With an error, the result is delivered the same final way. Each
 * run ends by clearing busy.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

class DownloadCallbackTask extends PSMRunnable {

    final SmbCifsServiceCallback callback;
    final int requestId;
    final int progress;
    final String errorCode;
    final String fileName;
    final String serverPath;
    final boolean errorMessage;
    final int cancelled;

    DownloadCallbackTask(SmbCifsServiceCallback callback,
                         String errorCode, int requestId, int progress, boolean errorMessage,
                         String fileName, String serverPath,
                         int cancelled) {
        super();
        this.callback = callback;
        this.requestId = requestId;
        this.progress = progress;
        this.errorCode = errorCode;
        this.fileName = fileName;
        this.serverPath = serverPath;
        this.errorMessage = errorMessage;
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        SimpleLog.debugLog(SmbCifsClient.KMAPP_TAG, "downloadCallBack.run In");

        // Example: progress 40 with the flag false becomes onDownloadProgress(id, 40, serverPath,
        // fileName, null) and leaves currentRequest in place for later reports, while progress 100
        // goes through notifyResult's SERVICE_KIND_LOADFILE branch with the same values.
        if (errorCode == null) {
            SimpleLog.debugLog(SmbCifsClient.KMAPP_TAG, "id =  " + requestId + " progressVal =  " + progress);
            if ((progress == 100) || errorMessage) {
                // The final report is delivered only while a request is current and the service is
                // still bound.
                if (SmbCifsClient.currentRequest != null && SmbCifsClient.smbService != null) {
                    SmbCifsClient.currentRequest.error = null;
                    SmbCifsClient.currentRequest.requestId = requestId;
                    SmbCifsClient.currentRequest.progress = progress;
                    SmbCifsClient.currentRequest.fileName = fileName;
                    SmbCifsClient.currentRequest.serverPath = serverPath;
                    SmbCifsClient.notifyResult();
                }
            } else if (SmbCifsClient.listener != null) {
                SmbCifsClient.listener.onDownloadProgress(requestId, progress, serverPath, fileName, null);
            }
        } else {

            // cancelled selects the exception class (-1 KMAppDataNotExist, -2
            // KMAppNetworkException, -3 KMAppException) and errorCode becomes its message; any
            // other value gives a null error.
            KMAppException e = SmbCifsClient.createException(cancelled, errorCode);
            if (SmbCifsClient.currentRequest != null && SmbCifsClient.smbService != null) {
                SmbCifsClient.currentRequest.error = e;
                SmbCifsClient.currentRequest.requestId = requestId;
                SmbCifsClient.currentRequest.progress = progress;
                SmbCifsClient.currentRequest.fileName = fileName;
                SmbCifsClient.currentRequest.serverPath = serverPath;
                SmbCifsClient.notifyResult();
            }

        }

        SmbCifsClient.busy = false;
        super.end();
        SimpleLog.debugLog(SmbCifsClient.KMAPP_TAG, "downloadCallBack.run Out End");
    }
}
