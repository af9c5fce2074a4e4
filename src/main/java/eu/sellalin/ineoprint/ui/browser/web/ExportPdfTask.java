/*
 * Runnable that saves the downloaded file, using the activity's save type and path, into the
 * folder taken from the pending request's split directory data under the request's full name, then
 * ends.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import java.io.File;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.AppUtility;

class ExportPdfTask extends PSMRunnable {
	
	final WebBrowserActivity activity;
	
	ExportPdfTask(WebBrowserActivity host){
		activity = host;
	}

	@Override
	public void run() {
		String[] path = AppUtility.splitLengthPrefixed(activity.pendingSaveRequest.dirData);
		String fileName = activity.pendingSaveRequest.fullName;
		String filePath = path[1] + File.separator;

		activity.saveDownloadedFile(activity.saveType, activity.savePath, filePath, fileName, null);

		super.end();
		
	}

}
