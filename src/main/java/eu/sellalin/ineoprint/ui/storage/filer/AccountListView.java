/*
 * A plain ListView for account rows that offers only the (Context, AttributeSet) constructor, the
 * form Android calls when inflating a view from XML.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AccountListView extends ListView {

	// コンストラクタ
	public AccountListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
