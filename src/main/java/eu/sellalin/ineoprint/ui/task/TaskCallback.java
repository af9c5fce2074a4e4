/*
 * Callback that reports a task's progress, completion result and cancellation.
 */
package eu.sellalin.ineoprint.ui.task;

public interface TaskCallback {

    void onProgress(int progress);

    void onComplete(String errMsg, int result,int uid,int gid);

    void onCancel();

}
