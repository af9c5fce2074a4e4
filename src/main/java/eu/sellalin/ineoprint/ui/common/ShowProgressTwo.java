/*
 * Posted by DecryptTask after decryptFiles returns; builds and shows a decrypt-mode progress
 * dialog sized to the task's path count when an activity exists, and calls end either way.
 */
package eu.sellalin.ineoprint.ui.common;

class ShowProgressTwo extends PSMRunnable {

	final DecryptTask task;

	ShowProgressTwo(DecryptTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (this.task.controller.activity != null) {
			this.task.controller.progressDialog = this.task.controller
					.new EncryptProgressDialog(this.task.controller.activity);
			// 2: decrypt mode
			this.task.controller.progressDialog.configure(2,
					this.task.paths.length);
			this.task.controller.progressDialog.show();
		}
		super.end();
	}

}
