/*
 * An EditText that fills itself with the SharePoint site URL placeholder on creation, which
 * selectDomainPlaceholder in the edit fragment recognizes and selects.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * SharePoint アカウント 編集画面のEditText
 */
public class SharePointAccountEditText extends EditText {
    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs   属性値
     */
    public SharePointAccountEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);

		 this.setText("http://[your domain].sharepoint.com/teamsite");
    }
}
