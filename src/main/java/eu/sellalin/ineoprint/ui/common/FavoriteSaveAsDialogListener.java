/*
 * Click listener with the same behaviour as FavoriteSaveAsClickListener: it fetches the activity's
 * setting fragment and, if one exists, opens its favourite save-as dialog for the stored path.
 */
package eu.sellalin.ineoprint.ui.common;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.ui.common.setting.AbsSettingFragment;

class FavoriteSaveAsDialogListener implements
		DialogInterface.OnClickListener {
	final AbsPrintScanActivity activity;
	final String path;

	FavoriteSaveAsDialogListener(AbsPrintScanActivity mfpscanactivity, String s) {
		super();
		activity = mfpscanactivity;
		path = s;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AbsSettingFragment as = activity.getSettingFragment();
		if (as != null) {
			as.showFavoriteSaveAsDialog(path);
		}
	}
}
