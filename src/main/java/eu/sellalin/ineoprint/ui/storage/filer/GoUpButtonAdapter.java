/*
 * Supplies a single-row list holding a go-up entry. It reuses the file-row layout and hides the
 * date, size and selection parts. The enabled flag changes only how the row looks, through full or
 * faded text and the icon's enabled state. setEnabled stores the flag and notifies the list so
 * that the row is drawn again.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

/**
 * Adapter for "Go up" row 
 */
public class GoUpButtonAdapter extends BaseAdapter {
	private static final String TAG = "GoUpBottonAdapter";

	private Context context = null;
    private LayoutInflater inflater = null;
    private boolean enabled = false;
    
    public GoUpButtonAdapter(Context context) {
		SimpleLog.debugLog(TAG, "GoUpBottonAdapter In");
		this.context = context;
		if (this.context != null) {
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		SimpleLog.debugLog(TAG, "GoUpBottonAdapter Out End");
	}
	
	@Override
	public int getCount() {
		// Always exactly one row; getItem returns null and getItemId 0, so the row carries no data
		// of its own.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleLog.debugLog(TAG, "getView In");

		// When there is no inflater and no recycled view, getView returns null.
		if (convertView == null && inflater != null) {
			convertView = inflater.inflate(R.layout.list_item_finder_file_row, null);
			// The freshly inflated view keeps its original background drawable as its tag.
			convertView.setTag(convertView.getBackground());
		}

		if (convertView != null) {
			TextView fileNameTextView = (TextView) convertView.findViewById(R.id.list_item_name);
			if (fileNameTextView != null) {
				fileNameTextView.setText(R.string.mydoc_go_up_button_text);
				// Keeps the current text colour's red, green and blue values and changes only the
				// alpha: 255 when enabled, 85 when not. Example: argb(255, 0, 0, 0) becomes
				// argb(85, 0, 0, 0) when disabled. Because the colour is read back from the view,
				// toggling the flag again restores full opacity with the same RGB.
				int colorTextFile = fileNameTextView.getCurrentTextColor();
				int redColorTextFile = Color.red(colorTextFile);
				int blueColorTextFile = Color.blue(colorTextFile);
				int greenColorTextFile = Color.green(colorTextFile);
				if (enabled) {
					fileNameTextView.setTextColor(Color.argb(255, redColorTextFile, greenColorTextFile, blueColorTextFile));
				} else {
					fileNameTextView.setTextColor(Color.argb(85, redColorTextFile, greenColorTextFile, blueColorTextFile));
				}
			}
			
			ImageView fileIconImageView = (ImageView) convertView.findViewById(R.id.list_item_icon);
			if (fileIconImageView != null) {
				fileIconImageView.setImageResource(R.drawable.btn_go_up);
				// The icon's enabled state follows the flag on every call.
				fileIconImageView.setEnabled(enabled);
			}

			ImageView fileSelectedImageView = (ImageView) convertView.findViewById(R.id.list_item_selected);
			if (fileSelectedImageView != null) {
				// Every call hides the selection mark and the date and size views, because the
				// layout is shared with file rows that show them.
				fileSelectedImageView.setVisibility(View.GONE);
			}
			
			View dateAndSizeColumnLayout = (View) convertView.findViewById(R.id.list_item_date_and_size_column);
			if (dateAndSizeColumnLayout != null) {
				dateAndSizeColumnLayout.setVisibility(View.GONE);
			}
			
			TextView dateTextView = (TextView) convertView.findViewById(R.id.list_item_date);
			if (dateTextView != null) {
				dateTextView.setVisibility(View.GONE);
			}
			
			TextView sizeTextView = (TextView) convertView.findViewById(R.id.list_item_size);
			if (sizeTextView != null) {
				sizeTextView.setVisibility(View.GONE);
			}
			
		}
		
		SimpleLog.debugLog(TAG, "getView Out End");

		return convertView;
	}
	
	/**
	 * notifyDataSetChanged makes the list call getView again, so the new enabled look appears.
	 */
	public void setEnabled(boolean enabled) {
		SimpleLog.debugLog(TAG, "setEnabled In");
		this.enabled = enabled;
		notifyDataSetChanged();//Refresh
		SimpleLog.debugLog(TAG, "setEnabled Out End");
	}

}
