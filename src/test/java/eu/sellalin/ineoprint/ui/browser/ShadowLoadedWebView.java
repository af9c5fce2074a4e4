/*
 * Makes a Robolectric web view act as if its pages load, building on ShadowRenderedWebView. Each
 * loadUrl or loadDataWithBaseURL runs the client's successful page-load callbacks, and each
 * loadUrl also adds a back/forward entry. Back and forward load again the page they land on, and
 * capturePicture returns a drawn white page.
 */
package eu.sellalin.ineoprint.ui.browser;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/**
 * A WebView whose page loads, goes into its back/forward list, and whose capture gives a drawn page,
 * as the web engine would.
 */
@Implements(WebView.class)
public class ShadowLoadedWebView extends ShadowRenderedWebView {
    /** Also the load of loadUrl(String), which ShadowWebView passes on to this one. */
    @Implementation
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Callbacks run before the entry is pushed and the URL recorded.
        performSuccessfulPageLoadClientCallbacks();
        pushEntryToHistory(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    /** ShadowWebView only moves in its list; the earlier page loads again, without a new entry. */
    @Implementation
    protected void goBack() {
        // Does nothing when there is no earlier entry; otherwise the superclass loadUrl records
        // the page without the history push this class's loadUrl adds.
        if (canGoBack()) {
            super.goBack();
            super.loadUrl(getUrl(), null);
        }
    }

    @Implementation
    protected void goForward() {
        if (canGoForward()) {
            super.goForward();
            super.loadUrl(getUrl(), null);
        }
    }

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Implementation
    protected Picture capturePicture() {
        Picture picture = new Picture();
        // 1080 by 600 matches the 600 px content height the parent shadow reports at scale 1.
        Canvas canvas = picture.beginRecording(1080, 600);
        canvas.drawColor(Color.WHITE);
        picture.endRecording();
        return picture;
    }
}
