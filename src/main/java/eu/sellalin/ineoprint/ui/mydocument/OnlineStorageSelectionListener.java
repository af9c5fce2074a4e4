/*
 * Reads the activity's intent extras when step 0 is reported; other steps and the step count are
 * ignored.
 */
package eu.sellalin.ineoprint.ui.mydocument;

class OnlineStorageSelectionListener implements StepListener {

	OnlineStorageSelectionListener(OnlineStorageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStep(int step) {

		if (step == 0) {

			activity.readIntentExtras();
		}
	}

	@Override
	public void onStepCount(int numberOfSteps) {}

	final OnlineStorageActivity activity;

}
