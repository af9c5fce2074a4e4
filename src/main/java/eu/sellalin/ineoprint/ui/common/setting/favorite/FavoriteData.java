/*
 * Immutable value holder for one favorite: every field is set once in the constructor and only
 * read through getters, so changing a favorite means building a new instance.
 */
package eu.sellalin.ineoprint.ui.common.setting.favorite;

/**
 * One stored favorite: its row id, name, the MFP it belongs to, which buttons may act on it, and
 * its setting values.
 */
public class FavoriteData {
	private final int id;
	private final String name;
	private final int targetMfp;
	/**
	 * The three flags are independent: each one only says whether its own button may act on this
	 * favorite.
	 */
	private final boolean saveAsEnabled;
	private final boolean saveEnabled;
	private final boolean deleteEnabled;
	private final PrintScanFavoriteDetailListData detailListData;

	/**
	 * Stores every argument as given, with no checks, so name and detailListData can be held as
	 * null.
	 */
	public FavoriteData(int id, String name, int targetMfp, boolean saveAsEnabled, boolean saveEnabled,
			boolean deleteEnabled, PrintScanFavoriteDetailListData detailListData) {
		this.id = id;
		this.name = name;
		this.targetMfp = targetMfp;
		this.saveAsEnabled = saveAsEnabled;
		this.saveEnabled = saveEnabled;
		this.deleteEnabled = deleteEnabled;
		this.detailListData = detailListData;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getTargetMfp() {
		return targetMfp;
	}

	public boolean isSaveAsEnabled() {
		return saveAsEnabled;
	}

	public boolean isSaveEnabled() {
		return saveEnabled;
	}

	public boolean isDeleteEnabled() {
		return deleteEnabled;
	}

	public PrintScanFavoriteDetailListData getDetailListData() {
		return detailListData;
	}
}
