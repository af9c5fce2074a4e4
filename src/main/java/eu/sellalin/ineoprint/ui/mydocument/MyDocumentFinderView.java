/*
 * A plain FrameLayout with only the constructor the layout inflater calls, adding no behaviour of
 * its own.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MyDocumentFinderView extends FrameLayout {

    public MyDocumentFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
