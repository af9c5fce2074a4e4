/*
 * Carries one download's display state: file name, size text, percent progress, a code, the cancel
 * button's listener and whether that button shows.
 */
package eu.sellalin.ineoprint.ui.browser.download;

import android.view.View;

public class DownloadProgressItem {

	private String fileName;
	private String fileSize;
	/**
	 * Percent shown by the adapter; a negative value makes it skip the text and bar.
	 */
	private int progress;
	private int code;
	private View.OnClickListener cancelListener;
	private boolean visible;

	public DownloadProgressItem(int code, View.OnClickListener cancelListener) {
		this.code = code;
		this.cancelListener = cancelListener;
		// The cancel button starts out visible.
		visible = true;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getFileName() {
		return fileName;
	}

	public int getProgress() {
		return progress;
	}

	public String getFileSize() {
		return fileSize;
	}

	public View.OnClickListener getCancelListener() {
		return cancelListener;
	}

	public int getCode() {
		return code;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
