/*
 * Builds and shows an encrypt-mode progress dialog on the owner task's manager, sized to that
 * task's file count, only when an activity is set; end runs either way.
 */
package eu.sellalin.ineoprint.ui.common;

class ShowProgressOne extends PSMRunnable {

	final EncryptTask owner;

	ShowProgressOne(EncryptTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (this.owner.owner.activity != null) {
			this.owner.owner.progressDialog = this.owner.owner
					.new EncryptProgressDialog(this.owner.owner.activity);
			// 1: encrypt mode
			this.owner.owner.progressDialog.configure(1,
					this.owner.filePaths.length);
			this.owner.owner.progressDialog.show();
		}
		super.end();
	}

}
