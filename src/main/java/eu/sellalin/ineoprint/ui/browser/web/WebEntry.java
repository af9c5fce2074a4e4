/*
 * Mutable holder for one web entry's id, title, url, count, label, optional path and file flag.
 * reset returns an instance to the same state the no-argument constructor gives, so it can be
 * reused.
 */
package eu.sellalin.ineoprint.ui.browser.web;

public class WebEntry {

	private int id;

	private String title = null;

	private String url = null;

	/**
	 * Starts at 0 in every constructor and changes only through setCount.
	 */
	private int count;

	private String label = null;

	private String extra = null;

	private boolean hasFile = false;

	public WebEntry( int id, String title, String url ) {
		this.id = id;
		this.title = title;
		this.url = url;
		count = 0;
		label = null;
		extra = null;
		hasFile = false;
	}

	/**
	 * hasFile starts true exactly when a path is given. Later setPath calls do not update it, so
	 * keep the two in step by hand.
	 */
	public WebEntry( int en, String tl, String uh, String lb, String ph ) {
		id = en;
		title = tl;
		url = uh;
		count = 0;
		label = lb;
		extra = ph;
		hasFile = false;
		if ( ph != null ) {
			hasFile = true;
		}
	}

	public WebEntry() {
		this( 0, null, null );
	}

	public int getId() {
		return id;
	}

	public void setId( int id ) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle( String title ) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl( String url ) {
		this.url = url;
	}

	public int getCount() {
		return count;
	}

	public void setCount( int count ) {
		this.count = count;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel( String label ) {
		this.label = label;
	}

	public String getPath() {
		return extra;
	}

	public void setPath( String path ) {
		this.extra = path;
	}

	public boolean getHasFile() {
		return hasFile;
	}

	public void setHasFile( boolean hasFile ) {
		this.hasFile = hasFile;
	}

	public void reset() {
		id = 0;

		title = null;

		url = null;

		count = 0;

		label = null;

		extra = null;

		hasFile = false;
	}

}
