/*
 * Background task started once a mail body page has loaded. It captures the print web view as a
 * picture and hands it, with the page url, to the owning integration print task's renderPdf.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.graphics.Picture;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;

import java.util.ArrayList;

class MailBodyPictureTask extends PSMAsyncTask {
    final MailBodyWebViewClient client;

    MailBodyPictureTask(MailBodyWebViewClient client) {
        this.client = client;
    }

    @Override
    protected Object doInBackground(Object... params) {
        Picture picture = client.owner.activity.capturePictureWithRetry(client.owner.activity.printWebView);
        // The picture is captured before printDone is checked. Every branch ends with finishPrint,
        // so the handler is told to finish whether capture failed, printing was already done, or
        // rendering ran.
        if (picture == null) {
            client.owner.activity.onBooleanResult(false);
            client.owner.handler.finishPrint();
        } else if (client.owner.printDone) {
            client.owner.handler.finishPrint();
        } else {
            if (!client.owner.renderPdf(picture, client.owner, client.url, this.getPendingObjectArray())) {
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
        // Only the first pending object is shown, cast to ErrorDialogInfo; this is the same list
        // that was passed to renderPdf.
        if (objects.size() != 0) {
            ((BaseMailBodyActivity.ErrorDialogInfo)objects.get(0)).show();
        }
    }
}
