/*
 * Background task started when a mail preview page has loaded. It captures the print web view,
 * builds a file name from the current mail's subject and renders a PDF through the owning print
 * task.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.graphics.Picture;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;

import java.util.ArrayList;

class MailPreviewPictureTask extends PSMAsyncTask {
    final MailPreviewWebViewClient client;

    MailPreviewPictureTask(MailPreviewWebViewClient client) {
        this.client = client;
    }

    @Override
    protected Object doInBackground(Object... params) {
        Picture picture = client.owner.activity.capturePictureWithRetry(client.owner.activity.printWebView);
        if (picture == null) {
            client.owner.activity.onBooleanResult(false);
            client.owner.handler.finishPrint();
        } else if (client.owner.printDone) {
            client.owner.handler.finishPrint();
        } else {
            // Without a current mail, null is passed to buildMailFileName in place of a subject.
            String name = client.owner.activity.currentMail != null ? client.owner.activity.currentMail.subject : null;
            String fileName = client.owner.activity.buildMailFileName(name);
            // A false result from renderPdf is reported as onBooleanResult(false) before
            // finishing.
            if (!client.owner.renderPdf(picture, fileName, client.owner, this.getPendingObjectArray())) {
                client.owner.activity.onBooleanResult(false);
            }
            client.owner.handler.finishPrint();
        }
        return null;
    }

    @Override
    protected void executePendingObject() {
        super.executePendingObject();
        ArrayList<Object> objects = this.getPendingObjectArray();
        if (objects.size() != 0) {
            ((BaseMailBodyActivity.ErrorDialogInfo)objects.get(0)).show();
        }
    }
}
