/*
 * Reopens the register-file dialog for the attachment remembered in the static saveIndex, using
 * the folder path passed at construction. Which button was clicked does not matter.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class ResendClickListener implements DialogInterface.OnClickListener {
    final MailListAndBodyActivity activity;
    final String filePath;

    ResendClickListener(MailListAndBodyActivity mailListAndBodyActivity,
                        String path) {
        activity = mailListAndBodyActivity;
        filePath = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // saveIndex must still be a valid position in attachmentNames; both are set when a save is
        // first chosen.
        String name = activity.attachmentNames
                .get(MailListAndBodyActivity.saveIndex);
        activity.showRegisterFileDialog(name, filePath, true);
    }
}
