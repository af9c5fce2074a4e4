package eu.sellalin.ineoprint.ui.integration;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles a tap in the selector dialog's list. It saves the tapped position in a static field of
 * IntegrationSelectorDialogFragment and passes the app at that position to the fragment's
 * selection listener, if one is set. It then dismisses the shared current dialog, if there is one.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	
	final IntegrationSelectorDialogFragment fragment;

	ItemClickListener(IntegrationSelectorDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IntegrationSelectorDialogFragment.instanceCount = position;
		IntegrationAppInfo app = fragment.adapter.getAppAt(position);

		if (fragment.selectionListener != null)
			fragment.selectionListener.onSelected(app);

		if (IntegrationSelectorDialogFragment.currentDialog != null) {
			IntegrationSelectorDialogFragment.currentDialog.dismiss();
		}
	}
}
