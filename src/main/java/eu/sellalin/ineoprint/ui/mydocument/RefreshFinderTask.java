/*
 * Runs the controller's finder view update as a PSMRunnable step, then calls end().
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class RefreshFinderTask extends PSMRunnable {
	
	RefreshFinderTask(FinderController outer) {
		
		this.controller = outer;
	}
	
	final FinderController controller;
	
	@Override
	public void run() {

		controller.updateFinderView();
		
        super.end();
	}
}
