/*
 * Handles the transaction-execute broadcast by reading its BGTransExecResult. If the first result
 * code is -3, it broadcasts a job-failure action that carries the transaction number. It then
 * deletes the file saved for that transaction, plus its parent directory once empty, and removes
 * the record through ProhibitCombHelper.
 */
package eu.sellalin.ineoprint.ui.print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;
import jp.co.dalvolor.bgmanagerif.BGTransExecResult;

/**
 * Receives the result of a print transaction.
 *
 */
public class PrintReceiver extends BroadcastReceiver {

	/** @see java.lang.Object#getClass() */
	private static final String TAG = PrintReceiver.class.getSimpleName();

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.logTrace(TAG);

		if (null != intent) {
			String action = intent.getAction();
			Logger.logDebug(TAG, "Action:" + action);
			if ("INEOPRINT_BG_ACTION_TRANS_EXCUTE".equals(action)) {

				BGTransExecResult transResult = new BGTransExecResult();
				// The object created above is replaced by the extra, which is null when the extra
				// is missing.
				transResult
						= (BGTransExecResult)intent.getSerializableExtra("ACTION_TRANS_EXCUTE_FINISH");
				Logger.logDebug(TAG, "Result:" + transResult);

				if (null != transResult) {

					int transactionId = transResult.transaction_no;	// Job ID

					for (int i = 0; i < transResult.cmd_kind.size(); i++) {
					}

					// notify the job status screen of the failed job
					if (null != transResult.result && !transResult.result.isEmpty()
							&& null != transResult.result.get(0)
							&& -3 == transResult.result.get(0).intValue() && null != context) {
						// This is sent only when the first entry of the result list is -3.
						Intent failIntent = new Intent();
						failIntent.putExtra("fail_transaction_id", transactionId);
						failIntent.setAction("eu.sellalin.ineoprint.ui.jobstatus.action_fail_job_status");
						context.sendBroadcast(failIntent);
					}

					// delete the file saved for this transaction
					String filePath = ProhibitCombHelper.getSavedFile(context, 0, transactionId);
					Logger.logDebug(TAG, "filePath:" + filePath);
					if (null != filePath && 0 < filePath.length()) {
						File file = new File(filePath);
						Logger.logDebug(TAG, "isFile:" + file.isFile() + "/isDirectory:" + file.isDirectory());
						// A directory is deleted only when it is empty. A plain file is deleted
						// first, and its parent is then deleted if that left it empty.
						if (file.isDirectory()) {
							if (0 == file.listFiles().length) {
								file.delete();
							}
						} else {
							if (file.exists()) {
								file.delete();
							}
							File parent = file.getParentFile();
							if (0 == parent.listFiles().length) {
								parent.delete();
							}
						}
					}
					// The saved record is removed whether or not any file was found or deleted.
					ProhibitCombHelper.removeSavedFile(context, 0, transactionId);
				}
			}
		}
		Logger.logNote(TAG);
	}
}
