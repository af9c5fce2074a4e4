/*
 * Feeds a ListView with file and folder rows taken from a FileListViewItem list that the caller
 * supplies through setListItems. getView fills each row. Folders get a folder icon and hide date
 * and size. Files show their modified time, a size scaled to B, KB, MB or GB, and an icon looked
 * up from the MIME type, or a lock icon for ids ending in .ineopaenc. In FOLDER_SELECT mode file
 * names are drawn faded. Click and check-change callbacks read the row position from the view's
 * tag and forward it to the listener when one is set.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.googledocs.GoogleDocsFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//======================================================== class FileListAdapter
public class FileListAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Binary units: KILOBYTE is 1024, so MEGABYTE is 1,048,576 and GIGABYTE is 1,073,741,824
	 * bytes.
	 */
	private static long KILOBYTE = 1024;
	private static long MEGABYTE = KILOBYTE * KILOBYTE;
	private static long GIGABYTE = KILOBYTE * MEGABYTE;
	
	// ========================================================
	public static interface ItemActionListener {
	
		/**
		 * Both callbacks receive the Integer position stored in the source view's tag, together
		 * with this adapter.
		 */
		public abstract void onItemClick(int index, FileListAdapter adapter);
		public abstract void onItemCheck(int index, FileListAdapter adapter);
	}
	
	/**
	 * FOLDER_SELECT makes getView fade file rows; NOMAL leaves the text colour untouched.
	 */
	public enum SelectMode {
		NOMAL,
		FOLDER_SELECT;
	}
	
	// ========================================================
	private ArrayList<FileListViewItem> listItems = null;
	public Context context = null;
	private LayoutInflater inflater = null;
	private ItemActionListener listener = null;
	private SelectMode selectMode = SelectMode.NOMAL;

	public FileListAdapter(Context context, SelectMode selectMode) {
		SimpleLog.debugLog("FileListAdapter", "FileListAdapter In");
		this.context = context;
		// The inflater is looked up only when a context is given.
		if (this.context != null) {
			this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		this.selectMode = selectMode;
		SimpleLog.debugLog("FileListAdapter", "FileListAdapter Out End");
	}

	@Override
	public int getCount() {
		SimpleLog.debugLog("FileListAdapter", "getCount In");
		// Returns 0 until setListItems has supplied a non-null list.
		int Count = 0;
		if(listItems != null){
			Count = listItems.size();
		}
		SimpleLog.debugLog("FileListAdapter", "getCount Out End");
		return Count;
	}

	@Override
	public Object getItem(int position) {
		SimpleLog.debugLog("FileListAdapter", "getItem In");
		Object result = null;
		if(listItems != null){
			// Returns null before a list is set; a position outside the list throws from
			// ArrayList.get.
			result = listItems.get(position);
		}
		SimpleLog.debugLog("FileListAdapter", "getItem Out End");
		return result;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleLog.debugLog("FileListAdapter", "getView In");
		View view = convertView; // 変数 view を定義し、引数の convertView を代入
		if(view == null){
			if(inflater != null){
				// convertViewが使い回しできない場合 XMLレイアウトから
				// View オブジェクトを生成
				view = inflater.inflate(R.layout.list_item_finder_file_row, null);
				// Keeps the row's original background in its tag, so a deselected row can restore
				// it after being tinted; recycled rows still carry this tag.
				view.setTag(view.getBackground());
			}
		}
		
		// Unlike getCount and getItem, this assumes setListItems has already supplied a list.
		FileListViewItem listViewItem = listItems.get(position);
		if (listViewItem != null) {
			// The DownloadItem sits two levels down, in listViewItem.item.item.
			DownloadItem file = listViewItem.item.item;
			TextView displayName = (TextView) view.findViewById(R.id.list_item_name);
			TextView displayDate = (TextView) view.findViewById(R.id.list_item_date);
			TextView displaySize = (TextView) view.findViewById(R.id.list_item_size);
			ImageView displayIcon = (ImageView) view.findViewById(R.id.list_item_icon);
			ImageView selectedImage = (ImageView) view.findViewById(R.id.list_item_selected);
			View dateAndSizeColumn = (View) view.findViewById(R.id.list_item_date_and_size_column);
			
			try {
				// Visibility is set on both branches because rows are recycled: a row last used
				// for a folder must have its date and size shown again.
				if(file.isFolder()){
					if(displayDate != null){
						displayDate.setVisibility(View.GONE);
					}
					if (dateAndSizeColumn != null) {
						dateAndSizeColumn.setVisibility(View.GONE);
					}
					if (displaySize != null) {
						displaySize.setVisibility(View.GONE);
					}
					displayIcon.setImageResource(R.drawable.list_icon_folder);
				} else {
					
					if(displayDate != null){
						displayDate.setVisibility(View.VISIBLE);
					}
					if (dateAndSizeColumn != null) {
						dateAndSizeColumn.setVisibility(View.VISIBLE);
					}
					
					// Every non-folder item is treated as a DownloadableFile; any other type
					// throws ClassCastException here.
					DownloadableFile dFile = (DownloadableFile)file;
					
					//更新日時のテキストを設定
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
					// getModifiedTime is read as epoch milliseconds and formatted as
					// year/month/day hour:minute in the default locale and time zone.
					String dateStr = dateFormat.format(new Date(dFile.getModifiedTime()));
					displayDate.setText(dateStr);
					
					// INVISIBLE hides the size but keeps its space in the layout, unlike the GONE
					// used for folders.
					if (dFile instanceof GoogleDocsFile && ((GoogleDocsFile)dFile).needsConversion()) {
						displaySize.setVisibility(View.INVISIBLE);
					}
					else {
						String sizeText = this.formatSize(dFile.getSize2());
						if (displaySize != null) {
							displaySize.setText(sizeText);
							displaySize.setVisibility(View.VISIBLE);
						}
					}
					
					String mimetype;
					if (file instanceof GoogleDocsFile && ((GoogleDocsFile)file).needsConversion()) {
						// Files that need conversion get a fixed pseudo-MIME type for the icon
						// lookup, because their name gives no usable extension.
						mimetype = "googledrive/original";
					}
					else {					
						mimetype = ResourceUtil.getMimetypeFromFileName(file.getName2());
					}
					
					int iconResId = ResourceUtil.getIconResourceIdFromMimetype(mimetype, true);
					// A negative id from the lookup means no icon matched, so the generic file
					// icon is used.
					if (iconResId < 0) {
						iconResId = R.drawable.list_icon_file;
					}
					
					//「.ineopaenc」ファイルは鍵アイコン
					// doc_encryption_icon
					if(listViewItem.item != null) {
						if(listViewItem.item != null && listViewItem.item.item != null) {
							// The check uses getId(), not the display name, and ignores case, so
							// "Report.INEOPAENC" also gets the lock icon.
							String fileName = listViewItem.item.item.getId();
							if(fileName != null) {
								if(fileName.toLowerCase().endsWith(".ineopaenc")) {
									iconResId = R.drawable.doc_encryption_icon_small;
								}
							}
						}
					}
					displayIcon.setImageResource(iconResId);
				}
				
				if (selectMode == SelectMode.FOLDER_SELECT) {
					// Only the alpha changes and the RGB of the current colour is kept: files get
					// 85/255, about a third opaque, and folders get 255. Setting 255 for folders
					// also undoes the fading on a recycled row.
					int textColor = displayName.getCurrentTextColor();
					int r = Color.red(textColor);
					int b = Color.blue(textColor);
					int g = Color.green(textColor);
					displayName.setTextColor(!file.isFolder() ? Color.argb(85, r, g, b) : Color.argb(255, r, g, b));
				}
				
				displayName.setText(file.getName2());
				if (selectedImage != null) {
					// A flagged row shows the check image over a white tint at alpha 25; otherwise
					// the background saved in the tag is restored.
					if (listViewItem.folder) {
						selectedImage.setVisibility(View.VISIBLE);
						view.setBackgroundColor(Color.argb(25, 255, 255, 255));
					} else {
						selectedImage.setVisibility(View.INVISIBLE);
						view.setBackgroundDrawable((Drawable) view.getTag());
					}
				}
			} catch (KMAppException e) {
				// The exception is only printed, and the row is still returned even if only partly
				// filled.
				e.printStackTrace();
			}
			SimpleLog.debugLog("FileListAdapter", "getView Out End");
		} else {
			SimpleLog.debugLog("FileListAdapter", "getView cant get dataInterface");
			// A null list entry yields a null row view.
			view = null;
		}
		return view;
	}
	
	/**
	 * Picks the largest unit the value reaches. For example, 512 gives "512B", 1024 gives "1.0KB"
	 * and 1536 gives "1.5KB". Any value below 1024, including a negative one, is printed as plain
	 * bytes.
	 */
	private String formatSize(long bytes) {
		String result;
		if (KILOBYTE > bytes) {
			result = Long.toString(bytes) + "B";
		}
		else if (KILOBYTE <= bytes && MEGABYTE > bytes) {
			result = Double.toString(toKilobytes(bytes)) + "KB";
		}
		else if (MEGABYTE <= bytes && GIGABYTE > bytes) {
			result = Double.toString(toMegabytes(bytes)) + "MB";
		}
		else {
			result = Double.toString(toGigabytes(bytes)) + "GB";
		}
		return result;
	}
	
	// ギガバイト換算
	private double toGigabytes(long bytes) {
		SimpleLog.debugLog("FileListAdapter", "convertByte2GigaByte In");
		double tmp = 0;
		// Truncates rather than rounds to two decimals, so 1,610,612,736 bytes gives
		// floor(150.0)/100 = 1.5. A result that truncates to 0 is reported as 0.1.
		tmp = Math.floor(((double)bytes / 1024.0 / 1024.0 / 1024.0) * 100);
		tmp = tmp / 100;
		double result;		
		if (tmp == 0) {
			// 0GByte は無視したいので、0.1GByte にする。
			result = 0.1;
		} else {
			result = tmp;
		}
		SimpleLog.debugLog("FileListAdapter", "convertByte2GigaByte Out End");
		return result;
	}
	
	// メガバイト換算
	private double toMegabytes(long bytes) {
		SimpleLog.debugLog("FileListAdapter", "convertByte2MegaByte In");
		double tmp = 0;
		// Same truncation to two decimals as toGigabytes: 1,572,864 bytes gives 1.5, and a zero
		// result becomes 0.1.
		tmp = Math.floor(((double)bytes / 1024.0 / 1024.0) * 100);
		tmp = tmp / 100;
		double result;		
		if (tmp == 0) {
			// 0MByte は無視したいので、0.1MByte にする。
			result = 0.1;
		} else {
			result = tmp;
		}
		SimpleLog.debugLog("FileListAdapter", "convertByte2MegaByte Out End");
		return result;
	}

	// キロバイト換算
	private double toKilobytes(long bytes) {
		SimpleLog.debugLog("FileListAdapter", "convertByte2KByte In");
		double tmp = 0;
		// For example, 1300 bytes is 1.2695 KB, which floors to 126/100 = 1.26. A zero result
		// becomes 0.1.
		tmp = Math.floor(((double)bytes / 1024.0) * 100);
		tmp = tmp / 100;
		double result;		
		if (tmp == 0) {
			// 0KByte は無視したいので、0.1KByte にする。
			result = 0.1;
		} else {
			result = tmp;
		}
		SimpleLog.debugLog("FileListAdapter", "convertByte2KByte Out End");
		return result;
	}

	//--------------------------------------------------- setListItems
	public void setListItems(ArrayList<FileListViewItem> listItems) {
		SimpleLog.debugLog("FileListAdapter", "setListItems In");
		// Stores the caller's list itself, so later changes to it show up the next time rows are
		// drawn.
		this.listItems = listItems;
		SimpleLog.debugLog("FileListAdapter", "setListItems Out End");
	}
	//--------------------------------------------------- getListItems
	public ArrayList<FileListViewItem> getListItems() {
		SimpleLog.debugLog("FileListAdapter", "getListItems In");
		SimpleLog.debugLog("FileListAdapter", "getListItems Out End");
		return this.listItems;
	}
	
	//--------------------------------------------------- onClick
	/**
	 * クリックリスナ
	 */
	@Override
	public void onClick(View view) {
		SimpleLog.debugLog("FileListAdapter", "onClick In");
		
		// The clicked view's tag must hold an Integer position; a null or non-Integer tag throws
		// here.
		int position = (Integer)view.getTag();
		
		if (listener != null) {
			listener.onItemClick(position, this);
		}
		SimpleLog.debugLog("FileListAdapter", "onClick Out End");
	}
	
	//--------------------------------------------------- onCheckedChanged
	/**
	 * チェック状態変化リスナ
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		SimpleLog.debugLog("FileListAdapter", "onCheckedChanged In");
		
		// The button's tag must likewise hold an Integer position.
		int position = (Integer)buttonView.getTag();
		
		if (listener != null) {
			listener.onItemCheck(position, this);
		}
		SimpleLog.debugLog("FileListAdapter", "onCheckedChanged Out End");
	}
}
//========================================================
