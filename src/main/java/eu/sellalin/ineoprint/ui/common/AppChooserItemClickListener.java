/*
 * Handles a tap in the chooser list. It takes the launch Intent for the tapped position from the
 * chooser's adapter and starts it through the chooser's context. If starting throws, it shows an
 * error dialog, and it closes the chooser in either case.
 */
package eu.sellalin.ineoprint.ui.common;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import eu.sellalin.ineoprint.R;

/**
 * ListViewのアイテムのクリック処理
 *
 */
class AppChooserItemClickListener implements AdapterView.OnItemClickListener {
	
	final AppChooserDialog chooser;
	
	AppChooserItemClickListener(final AppChooserDialog aChoser) {
		chooser = aChoser;
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent choosedIntent = chooser.adapter.getIntent(position);
        if (choosedIntent != null) {
            try {
            	chooser.context.startActivity(choosedIntent);
            } catch (Exception e) {
            	new ErrorDialogHelper().showErrorDialogById(chooser.context, R.string.common_err_intent_access_exception, null);
            }
            // The chooser is closed after a successful start and after a failed one alike.
            chooser.dismiss();
        }
    }
}
