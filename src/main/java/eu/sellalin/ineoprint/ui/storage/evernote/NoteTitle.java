/*
 * Supplies a note's display name: an explicit title given at construction comes first, then the
 * loaded Note's title, and otherwise "no title" with an error log.
 */
package eu.sellalin.ineoprint.ui.storage.evernote;

import android.util.Log;

public class NoteTitle {
	private static final String TAG = "KMAppEvernoteHeader";

	private EvernoteNote note;
	private String title;

	public NoteTitle(EvernoteNote note, String title) {
		this.note = note;
		this.title = title;
	}
	
	public String getTitle2() {
		String ret;
		if (this.title != null) {
			ret = this.title;
		} else if (this.note != null && this.note.getNote() != null) {
			ret = this.note.getNote().getTitle();
		} else {
			Log.e(TAG, "getTitle_no title");
			ret = "no title";
		}
		return ret;
	}

}
