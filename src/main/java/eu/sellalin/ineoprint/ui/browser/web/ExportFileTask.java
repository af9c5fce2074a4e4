/*
 * Runnable that reads the pending save request and uses the second element of its split directory
 * data as the folder. It starts a print job for the named file there, then ends.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import java.io.File;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.AppUtility;

class ExportFileTask extends PSMRunnable {
	
	final WebBrowserActivity activity;
	
	ExportFileTask(WebBrowserActivity host){
		activity = host;
	}

	@Override
	public void run() {
		String[] path = AppUtility.splitLengthPrefixed(activity.pendingSaveRequest.dirData);

		String fileName = activity.pendingSaveRequest.fullName;

		String filePath = path[1] + File.separator;
		
		activity.startPrintJob(filePath, fileName);
		
		super.end();
		
	}

}
