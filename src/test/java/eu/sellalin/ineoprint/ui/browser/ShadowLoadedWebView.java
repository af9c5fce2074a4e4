package eu.sellalin.ineoprint.ui.browser;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A WebView whose page loads and whose capture gives a drawn page, as the web engine would. */
@Implements(WebView.class)
public class ShadowLoadedWebView extends ShadowRenderedWebView {
    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Implementation
    protected Picture capturePicture() {
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(1080, 600);
        canvas.drawColor(Color.WHITE);
        picture.endRecording();
        return picture;
    }
}
