/*
 * A ListView whose only addition is an onTouchEvent override that passes each touch unchanged to
 * ListView, so it behaves like a plain ListView.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class FileListView extends ListView {

	// コンストラクタ
	public FileListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e){
		return super.onTouchEvent(e);
	}
	
}
