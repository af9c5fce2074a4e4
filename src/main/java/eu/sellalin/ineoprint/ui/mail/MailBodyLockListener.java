/*
 * Handles the lock-password dialog result. Result 0 opens a lock progress fragment whose
 * MailBodyLockCallback later posts the activity's pending runnables. Any other result drops those
 * runnables unrun. The target, password and bundle arguments are ignored.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.os.Bundle;

import eu.sellalin.ineoprint.ui.mydocument.MyDocumentFolderLockProgressFragmentOff;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;

class MailBodyLockListener implements MyDocumentLockPasswordDialogFragment.ResultListener {

		final MailBodyActivity activity;


		MailBodyLockListener(MailBodyActivity activity) {

			this.activity =  activity;
		}

		@Override
		public void onResult(int target, int result, String password, Bundle intent) {
			if (result == 0) {
				final MyDocumentFolderLockProgressFragmentOff lockingFragment = new MyDocumentFolderLockProgressFragmentOff();
				lockingFragment.show(activity.getSupportFragmentManager(), lockingFragment.getClass().getName());
				lockingFragment.setListener(new MailBodyLockCallback(this));
			}
			else {
				activity.pendingRunnables.clear();
			}
		}
	}
