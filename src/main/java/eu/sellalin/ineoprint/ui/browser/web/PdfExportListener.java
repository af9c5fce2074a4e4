/*
 * Click handler that runs only when neither bitmap work nor page loading is active. It sets save
 * mode 2 and opens the register dialog with a name built from the page title and the default scan
 * folder.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.view.View;

import eu.sellalin.ineoprint.ui.common.service.BitmapFactoryControl;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

class PdfExportListener implements View.OnClickListener {
	
	final WebBrowserActivity activity;
	
	PdfExportListener(WebBrowserActivity host) {
		activity = host;
	}
	
	@Override
	public void onClick(View v) {
		if ( !BitmapFactoryControl.isRunning() && !activity.loading ) {
			activity.saveMode = 2;
			// デフォルトのファイル名はWebタイトルにする
			String strTitle = activity.webView.getTitle();
			// A null title falls back to the name capture, giving capture.pdf.
			if ( strTitle == null ) {
				strTitle = "capture";
			}
			String strFileName = activity.stripForbiddenChars(strTitle);
			strFileName = strFileName + ".pdf";
			String strFilePath = LauncherSettingPrefs.getScanRegisterDefaultDirectory( activity );
			activity.showRegisterFileDialog( strFileName, strFilePath );
		}
		
	}

}
