/*
 * Dismisses a CopyProgressFragment as a PSMRunnable step; any exception from dismiss is printed
 * and end() still runs.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class DismissProgressFragmentTask extends PSMRunnable {

	DismissProgressFragmentTask(CopyProgressFragment outer) {

		this.fragment = outer;
	}

	final CopyProgressFragment fragment;

	@Override
	public void run() {

		try {

			fragment.dismiss();

		} catch (Exception e) {

			e.printStackTrace();
		}
		super.end();
	}
}
