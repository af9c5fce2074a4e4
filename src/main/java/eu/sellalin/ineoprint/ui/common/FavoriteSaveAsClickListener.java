/*
 * On a dialog button click, asks the activity for its current setting fragment and opens that
 * fragment's favourite save-as dialog for the stored path. Nothing happens when the activity
 * returns no fragment.
 */
package eu.sellalin.ineoprint.ui.common;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.ui.common.setting.AbsSettingFragment;

class FavoriteSaveAsClickListener implements DialogInterface.OnClickListener {
	final AbsPrintScanActivity activity;
	final String path;

	FavoriteSaveAsClickListener(AbsPrintScanActivity mfpscanactivity,
			String s) {
		super();
		activity = mfpscanactivity;
		path = s;
	}

	@Override
	public void onClick(DialogInterface i, int j) {
		AbsSettingFragment as = activity.getSettingFragment();
		if (as != null) {
			as.showFavoriteSaveAsDialog(path);
		}
	}

}
