/*
 * Moves the controller's view pager one page right through arrowScroll when the right arrow is
 * clicked.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.view.View;

class FinderRightArrowListener implements View.OnClickListener {

	FinderRightArrowListener(FinderController outer) {

		this.controller = outer;
	}
	
	final FinderController controller;
	
	@Override
	public void onClick(View v) {
		
		controller.viewPager.arrowScroll(View.FOCUS_RIGHT);
	}
}
