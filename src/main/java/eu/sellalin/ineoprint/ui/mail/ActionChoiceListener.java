/*
 * Runs the action chosen for one attachment when the user confirms a dialog. The action number is
 * read from the static attachmentChoice, which a separate selection listener sets as the user
 * picks an item, so that listener must fire before this one. The attachment is the index captured
 * at construction. Choices 0 to 2 print the attachment, open it, or start a save dialog. Choices 3
 * to 7 hand it to the integration app registered under the same number.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppManager;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

class ActionChoiceListener implements DialogInterface.OnClickListener {
    final MailListAndBodyActivity activity;
    final int index;

    ActionChoiceListener(MailListAndBodyActivity mailListAndBodyActivity,
                         int i) {
        activity = mailListAndBodyActivity;
        index = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (MailListAndBodyActivity.attachmentChoice) {
            // Any choice outside 0–7, including a value never set, does nothing.
            default:
                break;
            case 0:
                activity.printAttachment(index);
                break;
            case 1:
                activity.openAttachment(index);
                break;
            case 2: {
                // Without a body fragment there are no attachment lists to read, so the save
                // request is dropped.
                if (activity.bodyFragment != null) {
                    activity.attachmentNames = activity.bodyFragment
                            .getAttachmentNames();
                    activity.attachmentIds = activity.bodyFragment
                            .getAttachmentTypes();

                    String name = activity.attachmentNames.get(index);
                    // The index is kept statically so a later dialog callback can find the same
                    // attachment again.
                    MailListAndBodyActivity.saveIndex = index;

                    String saveDir = LauncherSettingPrefs
                            .getScanRegisterDefaultDirectory(activity);

                    activity.showRegisterFileDialog(name,
                            saveDir, true);
                }
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // The choice number itself is the lookup key, so integration apps are expected
                // under keys 3 to 7.
                IntegrationAppManager inp = IntegrationAppManager.getInstance(
                        activity.appContext, false);
                IntegrationAppInfo app = inp
                        .getAppByKey(MailListAndBodyActivity.attachmentChoice);
                activity.attachToIntegration(index,
                        app);
                break;
        }
    }
}
