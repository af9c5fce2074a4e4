/*
 * Saves attachments under the request's fullName into the folder held in the activity's pending
 * save request. The folder is the second field of the length-prefixed dirData, with a separator
 * appended. end() is then called so the runnable is marked finished.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.AppUtility;

import java.io.File;

class AttachmentSaveTask extends PSMRunnable {
    final MailListAndBodyActivity activity;

    AttachmentSaveTask(MailListAndBodyActivity mailListAndBodyActivity) {
        super();
        activity = mailListAndBodyActivity;
    }

    @Override
    public void run() {
        String[] pathParts = AppUtility
                .splitLengthPrefixed(activity.fileSaveRequest.dirData);
        String name = activity.fileSaveRequest.fullName;
        String folderPath = pathParts[1] + File.separator;
        activity.saveAttachmentsTo(folderPath, name);
        super.end();
    }
}
