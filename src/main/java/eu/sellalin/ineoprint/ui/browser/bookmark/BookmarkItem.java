/*
 * Holds one entry for the bookmark and history lists: a type code that picks its icon and label,
 * plus title, URL, date and row id strings.
 */
package eu.sellalin.ineoprint.ui.browser.bookmark;

public class BookmarkItem {

	public final static int TYPE_DEFAULT = 0;
	public final static int TYPE_HISTORY_DAILY = 1;
	public final static int TYPE_HISTORY_FOLDER = 2;

	private String title;
	private String url;
	private String date;
	private String rowId;
	private int type;

	public BookmarkItem(int type, String title, String url, String date) {
		this.type = type;
		this.title = title;
		this.url = url;
		this.date = date;
		// The fourth argument fills both date and rowId, so a bookmark's database id also sits in
		// date, and the two-argument form's label also sits in rowId.
		this.rowId = date;
	}

	public BookmarkItem(int type, String title) {
		// The label goes into date, which BookmarkAdapter shows for the history types.
		this(type, "", "", title);
	}

	public BookmarkItem() {
		this(TYPE_DEFAULT, "", "", "");
	}
	
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRowId() {
        return rowId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
