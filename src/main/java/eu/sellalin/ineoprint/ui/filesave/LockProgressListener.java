/*
 * Step listener for the lock-progress dialog: when step 0 is reported it calls the fragment's
 * openMyDocument, reached through the parent password listener, and it ignores step counts.
 */
package eu.sellalin.ineoprint.ui.filesave;

import eu.sellalin.ineoprint.ui.mydocument.StepListener;

class LockProgressListener implements StepListener {

	final LockPasswordListener parent;
	
	LockProgressListener(LockPasswordListener parent) {
		this.parent = parent;
	}

	/**
	 * ステップの経過
	 * 
	 * @param step
	 *            ステップ
	 */
	@Override
	public void onStep(int step) {
		if (step == 0) {
			// フォルダ一覧を開く
			parent.fragment.openMyDocument();
		}
	}

	/**
	 * ステップ数の通知
	 * 
	 * @param step_count
	 *            ステップ数
	 */
	@Override
	public void onStepCount(int step_count) {
	}
}
