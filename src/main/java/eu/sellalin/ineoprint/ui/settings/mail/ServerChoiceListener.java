/*
 * Handles a choice dialog click by storing the chosen index in the activity's selectedIndex and
 * setting its serverType: index 0 gives 4, 1 and 2 give 1, 3 and 4 give 0, 5 gives 3, any other
 * index gives 2.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.content.DialogInterface;

/**
 * 選択された項目に応じてサーバ種別を設定するリスナー
 *
 *
 */
class ServerChoiceListener implements DialogInterface.OnClickListener {
	final MailSettingActivity activity;
	ServerChoiceListener(MailSettingActivity context) {
		activity = context;
	}
	@Override
	public void onClick(DialogInterface dialog, int index) {
		activity.selectedIndex = index;
		switch (activity.selectedIndex) {
		case 0:
			activity.serverType = 4;
			break;
		case 1:
			activity.serverType = 1;
			break;
		case 2:
			activity.serverType = 1;
			break;
		case 3:
			activity.serverType = 0;
			break;
		case 4:
			activity.serverType = 0;
			break;
		case 5:
			activity.serverType = 3;
			break;
		default:
			activity.serverType = 2;
			break;
		}
	}
}
