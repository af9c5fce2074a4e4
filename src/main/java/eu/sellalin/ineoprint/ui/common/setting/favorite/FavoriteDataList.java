/*
 * Holds an in-memory list of favorites and the id of the selected one, and finds entries by id, by
 * position or by name. setFavoriteList stores the caller's list reference rather than copying it,
 * so later changes to that list show through here. Every reader treats a null list as empty, skips
 * null entries, and returns null (or 0 for the count) when nothing matches.
 */
package eu.sellalin.ineoprint.ui.common.setting.favorite;

import eu.sellalin.ineoprint.ui.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class FavoriteDataList {
	private static final String TAG = FavoriteDataList.class.getSimpleName();

	/**
	 * Null until setFavoriteList is called; it may also hold null entries.
	 */
	private ArrayList<FavoriteData>	favoriteList;
	/**
	 * Stays 0 until setSelectedId is called.
	 */
	private int selectedId;

	public FavoriteDataList() {
		super();
	}

	public void setFavoriteList(ArrayList<FavoriteData> favoriteDataList) {
		this.favoriteList = favoriteDataList;
	}

	public void setSelectedId(int selectedId) {
		Logger.logTrace(TAG);
		this.selectedId = selectedId;
		Logger.logNote(TAG);
	}

	public int getSelectedId() {
		Logger.logTrace(TAG);
		Logger.logDebug(TAG, "Selected ID is " + selectedId + ".");
		Logger.logNote(TAG);
		return selectedId;
	}

	/**
	 * Linear scan that returns the first non-null entry whose id equals the argument. If several
	 * entries share an id, the earliest wins.
	 */
	public FavoriteData getFavoriteById(int id) {
		Logger.logTrace(TAG);

		FavoriteData result = null;

		if (favoriteList != null) {
			Iterator<FavoriteData> iterator = favoriteList.iterator();
			while (iterator.hasNext()) {
				FavoriteData favoriteData = iterator.next();
				if (favoriteData == null) {
					continue;
				}
				int ix = favoriteData.getId();
				Logger.logVerbose(TAG, "ix[" + ix + "]id[" + id + "]");
				if (ix == id) {
					result = favoriteData;
					break;
				}
			}

		} else {
			Logger.logError(TAG, "mFavoriteDataList is null.");
		}

		Logger.logNote(TAG);

		return result;
	}

	public int getFavoriteCount() {
		Logger.logTrace(TAG);

		int count = (favoriteList != null) ? favoriteList.size() : 0;

		Logger.logNote(TAG);

		return count;
	}

	public FavoriteData getFavoriteAt(int position) {
		Logger.logTrace(TAG);

		FavoriteData result = null;

		// Only the upper bound is checked, so a position at or past the size gives null instead of
		// throwing.
		if (favoriteList != null && position < favoriteList.size()) {
			result = favoriteList.get(position);
		}

		Logger.logNote(TAG);

		return result;
	}

	/**
	 * Returns null when there is no list. Otherwise the array has the list's length, and null
	 * entries leave null slots: for example, [A, null, B] gives {"A", null, "B"}.
	 */
	public String[] getFavoriteNames() {
		Logger.logTrace(TAG);

		String[] names = null;

		if (favoriteList != null) {
			int size = favoriteList.size();
			names = new String[size];

			for (int i = 0; i < size; i++) {
				if (favoriteList.get(i) != null) {
					names[i] = favoriteList.get(i).getName();
				}
			}
		}

		Logger.logNote(TAG);

		return names;
	}

	/**
	 * Matching uses String.equals, so it is exact and case-sensitive. A null name goes straight to
	 * the error branch and yields null.
	 */
	public FavoriteData getFavoriteByName(String name) {
		Logger.logTrace(TAG);

		FavoriteData result = null;

		if (favoriteList != null && name != null) {
			Iterator<FavoriteData> iterator = favoriteList.iterator();
			while (iterator.hasNext()) {
				FavoriteData favoriteData = iterator.next();
				if (favoriteData == null) {
					continue;
				}
				String fname = favoriteData.getName();
				Logger.logVerbose(TAG, "getname[" + fname + "]setname[" + name + "]");
				if (name.equals(fname)) {
					result = favoriteData;
					break;
				}
			}

		} else {
			Logger.logError(TAG, "mFavoriteDataList is null.");
		}

		Logger.logNote(TAG);

		return result;
	}
}
