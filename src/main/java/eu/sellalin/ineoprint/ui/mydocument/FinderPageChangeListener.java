/*
 * Refreshes the activity's options menu whenever the controller's view pager selects a page;
 * scroll events are ignored.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.support.v4.view.ViewPager;

class FinderPageChangeListener implements ViewPager.OnPageChangeListener {

	FinderPageChangeListener(FinderController outer) {

		this.controller = outer;
	}
	
	final FinderController controller;
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	@Override
	public void onPageSelected(int arg0) {
		
		// With no activity, a page change updates nothing.
		if (this.controller.activity != null) {
			
			this.controller.activity.updateOptionsMenu();
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
}
