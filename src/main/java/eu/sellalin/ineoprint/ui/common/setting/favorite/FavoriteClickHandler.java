/*
 * Puts back the click listener that AbsPrintScanFavoriteDialogFragment.onClick removed once the
 * delayed message arrives.
 */
package eu.sellalin.ineoprint.ui.common.setting.favorite;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * お気に入りボタン押下を処理するハンドラ。
 */
class FavoriteClickHandler extends Handler {

    /*-- メンバ変数 --*/
    /** フラグメント。  */
    final AbsPrintScanFavoriteDialogFragment fragment;

    /**
     * コンストラクタ。
     * 
     * @param ownedDialog ハンドラを所有するダイアログ。
     */
    FavoriteClickHandler(final AbsPrintScanFavoriteDialogFragment ownedDialog) {
        super();
        
        this.fragment = ownedDialog;
    }

    /*-- メソッド --*/

    @Override
    public void handleMessage(final Message message) {
        super.handleMessage(message);

        // Looks up the arg1 id in the fragment's current dialogView; nothing happens if there is
        // no dialog view or no view with that id.
        if (this.fragment.dialogView != null) {
            final View view = this.fragment.dialogView.findViewById(message.arg1);
            if (view != null) {
                view.setOnClickListener(this.fragment);
            }
        }
    }
}
