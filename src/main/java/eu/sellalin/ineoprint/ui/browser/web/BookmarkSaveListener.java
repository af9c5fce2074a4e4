/*
 * Dialog button handler that reads the title and URL typed into two text views at click time and
 * inserts them as one row through the activity's content resolver. The column names and target URI
 * come from BookmarkCompat.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.TextView;

import eu.sellalin.ineoprint.ui.browser.bookmark.BookmarkCompat;

class BookmarkSaveListener
implements DialogInterface.OnClickListener {
    final WebBrowserActivity browser;
    final TextView titleView;
    final TextView urlView;

    BookmarkSaveListener(WebBrowserActivity webBrowserActivity, TextView textView, TextView textView2) {
        this.browser = webBrowserActivity;
        this.titleView = textView;
        this.urlView = textView2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String title = this.titleView.getText().toString();
        String url = this.urlView.getText().toString();
        ContentValues values = new ContentValues();
        // The bookmark column gets the text "1" alongside the URL and title, and the URI returned
        // by insert is discarded.
        values.put(BookmarkCompat.getBookmarkColumn(), "1");
        values.put(BookmarkCompat.getUrlColumn(), url);
        values.put(BookmarkCompat.getTitleColumn(), title);
        this.browser.getContentResolver().insert(BookmarkCompat.getBookmarksUri(), values);
    }
}
