/*
 * Shows BookmarkItem rows with an icon and label chosen by item type, and keeps a parallel array
 * of checked flags that paints selected rows in the selection color. The flags are indexed by list
 * position. toggleSelection, hasSelection and getSelectedPositions read and change them, and
 * getItems returns the same list the adapter draws from.
 */
package eu.sellalin.ineoprint.ui.browser.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.util.ArrayList;

public class BookmarkAdapter extends ArrayAdapter<BookmarkItem> {

	private ArrayList<BookmarkItem> items;
	private LayoutInflater inflater;
	/**
	 * One flag per position, sized from the list at construction; later changes to the list don't
	 * resize it.
	 */
	private boolean[] checkedStates;

	public BookmarkAdapter(Context context, int row, ArrayList<BookmarkItem> itemsList) {
		super(context, row, itemsList);
		items = itemsList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checkedStates = new boolean[items.size()];
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused, so its icon, label and background are set again below for the
		// new position.
		if (view == null) {
			view = inflater.inflate(R.layout.bookmark_row, null);
		}

		BookmarkItem bookmarkItem = items.get(position);
		if (bookmarkItem != null) {
			ImageView icon = (ImageView) view.findViewById(R.id.bookmark_icon);
			TextView title = (TextView) view.findViewById(R.id.bookmark_title);

			int type = bookmarkItem.getType();

			if (icon != null && title != null) {
				// Daily and folder history entries show their date string; the history folder
				// built by BookmarkActivity keeps its label in date, since the two-argument
				// BookmarkItem constructor stores it there.
				switch (type) {
					case BookmarkItem.TYPE_HISTORY_DAILY:
						icon.setImageResource(R.drawable.list_icon_folder);
						title.setText(bookmarkItem.getDate());
						break;
					case BookmarkItem.TYPE_HISTORY_FOLDER:
						icon.setImageResource(R.drawable.list_icon_history);
						title.setText(bookmarkItem.getDate());
						break;
					default:
						icon.setImageResource(R.drawable.list_icon_history_page);
						title.setText(bookmarkItem.getTitle());
						break;
				}
			}

			// Unchecked rows are set transparent, which also clears a selection color left on a
			// recycled view.
			if (checkedStates[position])
				view.setBackgroundColor(getContext().getResources().getColor(R.color.bookmark_selection));
			else
				view.setBackgroundColor(Color.TRANSPARENT);
		}
		return view;
	}

	/**
	 * Flips one flag; a second call restores it, which is how callers uncheck rows.
	 */
	public void toggleSelection(int position) {
		boolean current = checkedStates[position];
		checkedStates[position] = !current;
	}

	public boolean hasSelection() {
		for (boolean b : checkedStates) {
			if (b)
				return true;
		}

		return false;
	}

	/**
	 * Returns a new list of checked positions in ascending order; flags [false, true, false, true]
	 * give [1, 3].
	 */
	public ArrayList<Integer> getSelectedPositions() {
		ArrayList<Integer> selPositions = new ArrayList<Integer>();
		int index = 0;
		for (boolean b : checkedStates) {
			if (b)
				selPositions.add(index);

			index++;
		}

		return selPositions;
	}

	public ArrayList<BookmarkItem> getItems() {
		return items;
	}

}
