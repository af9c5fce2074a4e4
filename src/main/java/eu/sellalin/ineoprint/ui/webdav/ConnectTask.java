/*
 * Runs a short background step before a WebDAV upload. It marks the activity as uploading, stores
 * the URL and remote directory on the worker thread, and waits half a second. It then passes both
 * values to the activity's uploadFile on the UI thread.
 */
package eu.sellalin.ineoprint.ui.webdav;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;

class ConnectTask extends PSMAsyncTask {

    final ScanWebDAVActivity activity;

    String url = null;
    String remoteDir = null;

    ConnectTask(ScanWebDAVActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return connect((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishConnect((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        activity.uploading = true;
    }

    protected Boolean connect(String... args) {
        // Needs at least two strings, URL first. finishConnect reads both fields later, on the UI
        // thread.
        url = args[0];
        remoteDir = args[1];
        try {
            // The pause is the only background work. An interrupt only ends it early, and success
            // is still reported.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            //do nothing
        }
        return true;
    }

    protected void finishConnect(Boolean result) {
        super.onPostExecute(result);
        activity.uploadFile(url, remoteDir);
    }

}
