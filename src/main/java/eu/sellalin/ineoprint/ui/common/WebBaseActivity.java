/*
 * Base activity that shows content in the WebView of the info_browser layout. onCreate inflates
 * the layout, lets the subclass fill the view through buildContent, and then applies
 * configureSettings, which subclasses may override. The home button returns to KMLauncherActivity.
 * readRawResource gives subclasses the text of a raw resource to build content from.
 */
package eu.sellalin.ineoprint.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class WebBaseActivity extends PSMActivity {
	protected WebView webView;

	// 継承先のアプリ独自のWebViewコンテンツを生成
	protected abstract String buildContent(WebView aWebView);


	// 各種設定
	@Override
	public void onCreate(final Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		this.setContentView(R.layout.info_browser);

		// The view is stored before buildContent is called, and buildContent runs before
		// configureSettings, so a subclass sees default WebView settings there; its returned
		// String is not used here.
		webView = (WebView)findViewById(R.id.browser_web);

		// WebViewのコンテンツ生成
		buildContent(webView);

		// WebViewの各種設定
		configureSettings(webView.getSettings());

		webView.setFocusable(true);

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem aMenuItem) {
		boolean rc;

		// Activityヘッダで＜が選択された場合
		if (aMenuItem.getItemId() == android.R.id.home) {
			Intent tIntent = new Intent();
			tIntent.setClass(this, KMLauncherActivity.class);				// 戻り先
			// CLEAR_TOP with SINGLE_TOP brings an existing launcher instance forward and closes
			// the activities above it, instead of creating a new instance.
			tIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(tIntent);
			rc = true;
		} else {
			// Any other item is left to the base class, whose result is returned unchanged.
			rc = super.onOptionsItemSelected(aMenuItem);
		}
		return rc;
	}
	/**
	 * 各種設定
	 * @param aWebSettings
	 */
	protected void configureSettings(final WebSettings aWebSettings) {

		// system config
		aWebSettings.setSupportZoom(true);								// ズーム操作有効
		aWebSettings.setBuiltInZoomControls(true);						// ○ボタンのビルトインズームコントローラ有効
		aWebSettings.setDisplayZoomControls(false);						// zoomボタン非表示
		aWebSettings.setSupportMultipleWindows(false);
		aWebSettings.setLoadsImagesAutomatically(true);					// 自動読込み（true:既定）
		aWebSettings.setLightTouchEnabled(false);
		aWebSettings.setJavaScriptEnabled(true);						// JavaScript有効
		aWebSettings.setDomStorageEnabled(true);						// HTML5 localStorage有効

		// page config
		aWebSettings.setUseWideViewPort(true);							// WEBページ指定の幅で表示
		aWebSettings.setLoadWithOverviewMode(true);						// WEBページに合わせた拡大率でページ表示

		// encode config
		aWebSettings.setDefaultTextEncodingName( "utf-8" );

		aWebSettings.setPluginState(WebSettings.PluginState.ON);

	}

	/** 組込みリソースの読み込み
	 */
	public String readRawResource(final int aId) {
		final String TAG = "WebBaseActivity";
		BufferedReader reader;
		String str = null;

		InputStream rc = getResources().openRawResource(aId);
		try {
			// Each line is decoded as UTF-8 and gets a newline appended, because readLine strips
			// line endings; for example, a resource holding a\r\nb returns a\nb\n, ending in a
			// newline even when the file does not.
			reader = new BufferedReader(new InputStreamReader(rc, "UTF-8"));
			StringBuffer sb = new StringBuffer();

			for( ;; ) {
				String line = reader.readLine();
				if( line == null )
					return sb.toString();
				sb.append(line);
				sb.append("\n");
			}

		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}

		// Reached only after an IOException, so callers get null in that case.
		return str;
	}


	/** WebSettingsの取得
	 */
	public final WebSettings getWebSettings() {
		// Looks the WebView up again rather than using webView, and returns null when the current
		// layout has no browser_web view.
		final WebView tWebView = (WebView)findViewById(R.id.browser_web);
		final WebSettings tSettings = (tWebView != null)
							? tWebView.getSettings()
							: null;
		return tSettings;
	}
}
