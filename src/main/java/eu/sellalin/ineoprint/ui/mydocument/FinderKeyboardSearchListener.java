/*
 * Treats any editor action from the search field as a press of the controller's search button, and
 * returns true to mark the action as consumed.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.view.KeyEvent;
import android.widget.TextView;

class FinderKeyboardSearchListener implements TextView.OnEditorActionListener {
	
	FinderKeyboardSearchListener(FinderController outer) {
		
		this.controller = outer;
	}
	
	final FinderController controller;
	
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	
		controller.onClick(controller.searchButton);
		
        return true;
    }
}
