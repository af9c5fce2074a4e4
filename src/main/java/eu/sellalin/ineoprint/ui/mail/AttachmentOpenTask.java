/*
 * Saves attachments into the folder held in the activity's pending save request and passes a null
 * file name. The folder is the second length-prefixed field of dirData, plus a separator. end()
 * then marks the runnable finished.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.AppUtility;

import java.io.File;

class AttachmentOpenTask extends PSMRunnable {
    final MailListAndBodyActivity activity;

    AttachmentOpenTask(MailListAndBodyActivity mailListAndBodyActivity) {
        super();
        activity = mailListAndBodyActivity;
    }

    @Override
    public void run() {
        String folderPath = AppUtility
                .splitLengthPrefixed(activity.fileSaveRequest.dirData)[1] + File.separator;
        activity.saveAttachmentsTo(folderPath, (String) null);
        super.end();
    }
}
