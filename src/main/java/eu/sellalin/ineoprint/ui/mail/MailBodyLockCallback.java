/*
 * Progress listener for the folder lock. Step 0 posts every pending runnable to the activity's UI
 * handler, and any step then clears the list, so other steps discard them.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.ui.mydocument.StepListener;

class MailBodyLockCallback implements StepListener {

		final MailBodyLockListener owner;

		MailBodyLockCallback(MailBodyLockListener owner) {
			this.owner = owner;
		}

		@Override
		public void onStep(int step) {
			if (step == 0) {
				for (Runnable rb : owner.activity.pendingRunnables) {
					owner.activity.uiHandler.post(rb);
				}
			}
			owner.activity.pendingRunnables.clear();
		}

		@Override
		public void onStepCount(int count) {
		}
	}
