/*
 * Copies the CopyProgressFragment's progress state into its views: percent text, the bar's max and
 * position, and the current file label. Each view is touched only if it exists.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.text.TextUtils;
import android.view.View;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class UpdateProgressTask extends PSMRunnable {

	UpdateProgressTask(CopyProgressFragment outer) {

		this.fragment = outer;
	}

	final CopyProgressFragment fragment;

	@Override
	public void run() {

		if (fragment.percentText != null) {

			fragment.percentText.setText(fragment.formatPercent(fragment.position, fragment.allMax));
		}
		if (fragment.progressBar != null) {

			fragment.progressBar.setMax((int)fragment.allMax);
			fragment.progressBar.setProgress((int)fragment.position);
		}
		if (fragment.sizeText != null) {
			// A null or empty current file hides the size text and clears it.
			fragment.sizeText.setVisibility(TextUtils.isEmpty(fragment.currentFile) ? View.GONE : View.VISIBLE);
			fragment.sizeText.setText(TextUtils.isEmpty(fragment.currentFile) ? "" : fragment.currentFile);
		}
		super.end();
	}
}
