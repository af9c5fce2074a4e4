/*
 * Print-path counterpart of PictureRenderTask. After a page load, it captures the body WebView,
 * names the output after the mail subject, and asks the PrintCallback to write a PDF using the
 * task's pending list. Every exit path releases the callback's pending state through
 * finishPending. executePendingObject later shows the list's first entry as an error dialog.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.graphics.Picture;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;

import java.util.ArrayList;

class ViewRenderTask extends PSMAsyncTask {

    final ViewWebViewClient client;

    ViewRenderTask(ViewWebViewClient client) {
        super();
        this.client = client;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return renderView(params);
    }

    protected Void renderView(Object... params) {

        // エラーが起こった場合のpendingObjectを保持して返却。
        Picture pic = this.client.owner.activity.capturePictureWithRetry(this.client.owner.activity.bodyWebView);
        // If no picture is produced even after retries, the task reports false and releases the
        // pending state before stopping.
        if (pic == null) {

            this.client.owner.activity.onBooleanResult(Boolean.FALSE);
            this.client.owner.uiHandler.finishPending();
            return null;
        }

        // Once the callback marks printing as done, a later page load still captures a picture but
        // writes nothing.
        if (this.client.owner.printDone) {
            this.client.owner.uiHandler.finishPending();
            return null;
        }

        // Without a loaded mail body, the subject stays null and buildMailFileName receives null.
        String mailId = null;
        if (this.client.owner.activity.mailBody != null) {
            mailId = this.client.owner.activity.mailBody.subject;
        }
        String printName = this.client.owner.activity.buildMailFileName(mailId);

        // ここでPDFを作成。
        if (this.client.owner.printToPdf(pic, printName, this.client.owner, getPendingObjectArray()) == false) {
            this.client.owner.activity.onBooleanResult(Boolean.FALSE);
        }

        this.client.owner.uiHandler.finishPending();

        return null;
    }

    @Override
    protected void executePendingObject() {
        super.executePendingObject();
        ArrayList<Object> args = getPendingObjectArray();
        if (args.size() == 0) {
            return;
        }
        // エラーダイアログ表示
        BaseMailBodyActivity.ErrorDialogInfo dlg = (BaseMailBodyActivity.ErrorDialogInfo) args.get(0);
        dlg.show();
    }
}
