/*
 * Overrides four WebView calls for tests. Frame and focus calls go through reflector proxies to
 * the real View and ViewGroup code, so they run as on a device instead of being stubbed, while
 * content height and scale return fixed values.
 */
package eu.sellalin.ineoprint.ui.browser;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric has no web engine, so a WebView never takes its laid-out size or the focus, and never
 * has page content. This one takes the frame its parent gives it and the focus, as the engine does,
 * and reports a loaded page 600 px high at zoom 1, so the browser's page capture has something to
 * draw.
 */
@Implements(WebView.class)
public class ShadowRenderedWebView extends ShadowWebView {

    /**
     * The WebView instance this shadow is attached to; both reflector proxies call through on it.
     */
    @RealObject
    private WebView webView;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // @Direct runs View.setFrame's own body, skipping ShadowWebView, so the given edges are
        // stored and width and height become non-zero.
        return reflector(ViewFrame.class, webView).setFrame(left, top, right, bottom);
    }

    @Implementation
    protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // ViewGroup.requestFocus's own body runs, so the web view can take the focus.
        return reflector(GroupFocus.class, webView).requestFocus(direction, previouslyFocusedRect);
    }

    @Implementation
    protected int getContentHeight() {
        return 600;
    }

    @Implementation
    protected float getScale() {
        return 1f;
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @ForType(ViewGroup.class)
    interface GroupFocus {
        @Direct
        boolean requestFocus(int direction, Rect previouslyFocusedRect);
    }
}
