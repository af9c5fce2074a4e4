/*
 * Shows the license text full screen without a title bar. The raw eula resource is read as UTF-8
 * text and loaded into a WebView as HTML, and the OK and cancel buttons get listeners built around
 * this activity. Any Back key event marks the result as canceled before normal key handling
 * continues.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EulaActivity extends PSMActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this line precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula_main);
        WebView webView = (WebView) findViewById(R.id.eula_webview);
        webView.setScrollBarStyle(0x02000000);
        loadEula(webView);
        Button okButton;
        okButton = (Button) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new EulaAcceptListener(this));
        Button cancelButton;
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new EulaDeclineListener(this));
    }

    /**
     * EULAファイルの内容を読み込み、WebViewに表示する
     *
     * @param webView WebView
     */
    protected void loadEula(WebView webView) {
        InputStream raw = getResources().openRawResource(R.raw.eula);
        String text = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(raw, "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String oneLine = null;
            while ((oneLine = reader.readLine()) != null) {
                // readLine strips line terminators, so a newline is added back after each line.
                sb.append(oneLine).append("\n");
            }
            text = sb.toString();
        } catch (IOException e) {
            // On a read failure text stays null, and the WebView is left without content.
            e.printStackTrace();
        }
        if (text != null) {
            webView.loadDataWithBaseURL(
                    "about:blank", text, "text/html", "utf-8", null);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            // Runs for both the down and up events of Back, before normal dispatch, so an activity
            // started for a result sees RESULT_CANCELED.
            setResult(RESULT_CANCELED);
        }
        return super.dispatchKeyEvent(event);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

    }
}
