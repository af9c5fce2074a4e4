/*
 * Renders DownloadProgressItem rows, choosing between two row layouts by the form of the file size
 * text. It fills the file name, size, percentage, progress bar and cancel button from the item,
 * null-checking each view so a layout that lacks one still renders. getItems returns the same list
 * the adapter draws from.
 */
package eu.sellalin.ineoprint.ui.browser.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.util.ArrayList;

public class DownloadProgressAdapter extends ArrayAdapter<DownloadProgressItem> {

	private ArrayList<DownloadProgressItem> items;
	private LayoutInflater inflater;

	public DownloadProgressAdapter(Context context, int row, ArrayList<DownloadProgressItem> itemsList) {
		super(context, row, itemsList);
		items = itemsList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call and the passed-in view is never reused, so each row
		// starts from its layout's defaults.
		view = inflater.inflate(R.layout.download_progress_row, null);

		DownloadProgressItem downloadProgressItem = items.get(position);

		if (downloadProgressItem == null) {
			return view;
		}

		final String fileSize = downloadProgressItem.getFileSize();
		if (fileSize != null) {
			// divide filesize to check whether it is only filesize or filesize + progressbar length
			String[] data = fileSize.split("/");
			if (data.length < 2) {
				view = inflater.inflate(R.layout.download_progress_row_long, null);
			}
		} else {
			// A null size also takes the long layout.
			view = inflater.inflate(R.layout.download_progress_row_long, null);
		}

		TextView fileName = (TextView) view.findViewById(R.id.download_filename);
		TextView totalSize = (TextView) view.findViewById(R.id.download_filesize);
		TextView progress = (TextView) view.findViewById(R.id.download_percentage);
		ProgressBar progBar = (ProgressBar) view.findViewById(R.id.download_progress);
		Button cancel = (Button) view.findViewById(R.id.download_cancel);

		if (fileName != null) {
			fileName.setText(downloadProgressItem.getFileName());
		}

		if (totalSize != null) {
			totalSize.setText(downloadProgressItem.getFileSize());
		}

		// A negative progress leaves the percentage text and the bar as the layout set them.
		if (progress != null && downloadProgressItem.getProgress() >= 0) {
			progress.setText(downloadProgressItem.getProgress() + "%");
		}

		if (progBar != null && downloadProgressItem.getProgress() >= 0) {
			progBar.setIndeterminate(false);
			progBar.setProgress(downloadProgressItem.getProgress());

		}
		if (cancel != null) {
			cancel.setOnClickListener(downloadProgressItem.getCancelListener());

			if (downloadProgressItem.isVisible()) {
				cancel.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE hides the button but keeps its space in the row.
				cancel.setVisibility(View.INVISIBLE);
			}
		}

		return view;
	}

	public ArrayList<DownloadProgressItem> getItems() {
		return items;
	}
}
