/*
 * Runnable that dismisses the given progress fragment only while it is attached to an activity,
 * logs any failure, and always finishes with end().
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.Logger;

class DismissProgressTask extends PSMRunnable {

	final AbsFolderLockProgressFragment fragment;

	DismissProgressTask(AbsFolderLockProgressFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		try {
			// Android's getActivity() returns null once the fragment is detached, so dismissal is
			// skipped then.
			if (this.fragment.getActivity() != null) {
				this.fragment.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.logError(AbsFolderLockProgressFragment.TAG, "Fail to dismiss().");
		}
		super.end();
	}
	
}
