/*
 * Routes every editor action, whatever its action id or key event, to the controller's search
 * button handler and reports it as handled.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.view.KeyEvent;
import android.widget.TextView;

class FinderSearchEditorListener implements TextView.OnEditorActionListener {

	FinderSearchEditorListener(FinderController inController) {

		this.controller = inController;
	}
	
	final FinderController controller;
	
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    	
		controller.onClick(controller.searchButton);
        return true;
    }
}
