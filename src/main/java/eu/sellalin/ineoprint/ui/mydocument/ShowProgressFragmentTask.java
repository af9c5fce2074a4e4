/*
 * Shows the CopyProgressFragment with its own fragment manager, tagged with its class name; an
 * exception from show is printed and end() still runs.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class ShowProgressFragmentTask extends PSMRunnable {

	ShowProgressFragmentTask(CopyProgressFragment outer) {

		this.fragment = outer;
	}

	final CopyProgressFragment fragment;

	@Override
	public void run() {

		try {

			fragment.show(fragment.fragmentManager, CopyProgressFragment.class.getName());

		} catch (Exception e) {

			e.printStackTrace();
		}
		super.end();
	}
}
