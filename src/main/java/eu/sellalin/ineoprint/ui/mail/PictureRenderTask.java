/*
 * Background task started after a page load that turns the activity's body WebView into a Picture
 * and hands it, with the client's URL, to the integration callback's printToPdf. Failures report
 * false through onBooleanResult. The task's pending list is passed to printToPdf and is later read
 * by executePendingObject, which shows the list's first entry as an error dialog.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.graphics.Picture;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;

import java.util.ArrayList;

/**
 * WebViewの描画内容を出力するタスク。
 */
class PictureRenderTask extends PSMAsyncTask {
    final PictureWebViewClient client;

    PictureRenderTask(PictureWebViewClient client) {
        super();
        this.client = client;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return renderPicture(params);
    }

    protected Void renderPicture(Object... params) {
        // エラーが起こった場合のpendingObjectを保持して返却。
        Picture pic = this.client.owner.activity.capturePictureWithRetry(this.client.owner.activity.bodyWebView);
        // If no picture is produced even after retries, the task reports failure and releases the
        // pending state; every exit path calls finishPending.
        if (pic == null) {
            this.client.owner.activity.onBooleanResult(Boolean.FALSE);
            this.client.owner.uiHandler.finishPending();
            return null;
        }

        // When the callback is already marked attached, the render is dropped without output, but
        // the pending state is still released.
        if (this.client.owner.attached) {
            // 処理を中断。
            this.client.owner.uiHandler.finishPending();
            return null;
        }

        if (this.client.owner.printToPdf(pic, this.client.owner, this.client.url, getPendingObjectArray()) == false) {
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
