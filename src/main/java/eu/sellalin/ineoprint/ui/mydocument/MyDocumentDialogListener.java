/*
 * Reacts to the download dialog of an OnlineStorageActivity. Cancelling or dismissing it shows the
 * cancel progress dialog and asks the running download task to cancel; the confirm callbacks do
 * nothing.
 */
package eu.sellalin.ineoprint.ui.mydocument;

class MyDocumentDialogListener implements MyDocumentActivity.DialogCallback {

	MyDocumentDialogListener(OnlineStorageActivity activity) {
		this.activity = activity;
	}

	final OnlineStorageActivity activity;

	@Override
	public void onDialogConfirm(Object inTag, MyDocumentActivity.CreateDialogType inType) {
		
	}

	@Override
	public void onDialogConfirmWithText(String inText, Object inTag, MyDocumentActivity.CreateDialogType inType) {

	}

	@Override
	public void onDialogCancel(Object inTag, MyDocumentActivity.CreateDialogType inType) {
		// Without a running download task, cancel and dismiss leave the activity unchanged.
		if(activity.downloadTask != null){
			activity.showCancelProgressDialog();
			activity.downloadTask.cancelDownload();
		}
	}
	
	@Override
	public void onDialogDismissed(Object inTag, MyDocumentActivity.CreateDialogType inType) {
		if(activity.downloadTask != null){
			activity.showCancelProgressDialog();
			activity.downloadTask.cancelDownload();
		}
	}
	
	
}
