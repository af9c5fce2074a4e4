/*
 * Background task that hands its pending-object list to whichever output helper the activity
 * currently holds. Back in executePendingObject, it shows the first entry of that same list as an
 * error dialog. Because the list serves both as send arguments and as the error slot, its first
 * entry must be an ErrorDialogInfo whenever the list is non-empty at that point.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;

import java.util.ArrayList;

/**
 * 保留オブジェクトを印刷またはアプリ連携のヘルパーへ渡すタスク。
 */
class DispatchTask extends PSMAsyncTask {

    final MailBodyActivity.UiHandler owner;

    DispatchTask(MailBodyActivity.UiHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return dispatchPending((Void[]) params);
    }

    protected Void dispatchPending(Void... params) {
        ArrayList<Object> args = getPendingObjectArray();

        // printHelper wins when both helpers are set. With neither helper set, nothing is sent and
        // null is returned.
        if (this.owner.activity.printHelper != null) {
            this.owner.activity.printHelper.sendAll(args);
        } else if (this.owner.activity.intentAppHelper != null) {
            this.owner.activity.intentAppHelper.sendWithIntegration(args);
        }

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
