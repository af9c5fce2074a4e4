/*
 * Moves the controller's view pager one page left through arrowScroll when the left arrow is
 * clicked.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.view.View;

class FinderLeftArrowListener implements View.OnClickListener {

	FinderLeftArrowListener(FinderController outer) {

		this.controller = outer;
	}
	
	final FinderController controller;
	
	@Override
	public void onClick(View v) {
		
		controller.viewPager.arrowScroll(View.FOCUS_LEFT);
	}
}
