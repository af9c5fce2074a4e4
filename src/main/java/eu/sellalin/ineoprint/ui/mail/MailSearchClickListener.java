/*
 * Search dialog button handler for the mail list. An empty search text clears the local mail store
 * that matches the account type and reloads the full list. Otherwise IMAP and Exchange accounts
 * reload with the search type and text as arguments, while POP accounts either run a background
 * search task for body or text searches or filter the stored headers at once and page the result
 * into the adapter.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.CancelableProgressDialog;

import java.util.ArrayList;

class MailSearchClickListener implements DialogInterface.OnClickListener {
    final MailListAndBodyActivity activity;

    MailSearchClickListener(MailListAndBodyActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface di, int which) {
        // Clicks while the activity is busy are ignored entirely.
        if (!activity.isBusy()) {
            String searchType = activity.getSearchType();
            activity.searchText = ((EditText) activity.searchDialog.findViewById(R.id.mail_search_dlg_edit)).getText().toString();
            // Empty text clears the cached mails for the account type and reloads with no search
            // arguments, then resets searchText to an empty string.
            if (TextUtils.isEmpty(activity.searchText)) {
                if (activity.account.password.equals("IMAP")) {
                    new MailDatabase(activity.appContext).deleteAll();
                } else if (activity.account.password.equals("MSEXCHANGE")) {
                    new MailDatabaseHelper(activity.appContext).deleteAll();
                } else {
                    new Pop3MessageDatabase(activity.appContext).deleteAll();
                }
                MailListAndBodyActivity mailListAndBodyActivity = activity;
                mailListAndBodyActivity.startMailLoad("SELECT * FROM mail ORDER BY mid DESC", null, false, new Integer[]{0});
                activity.searchText = "";
                return;
            }
            // For IMAP and Exchange the same query is used and filtering is left to startMailLoad
            // through the searchType and searchText pair.
            if (activity.account.password.equals("IMAP")) {
                activity.startMailLoad("SELECT * FROM mail ORDER BY mid DESC", new String[]{searchType, activity.searchText}, false, new Integer[]{0});
                activity.searchPending = true;
            } else if (activity.account.password.equals("MSEXCHANGE")) {
                activity.startMailLoad("SELECT * FROM mail ORDER BY mid DESC", new String[]{searchType, activity.searchText}, false, new Integer[]{0});
                activity.searchPending = true;
            } else if (activity.account.password.equals("POP")) {
                // BODY and TEXT searches run in a background MailSearchTask behind a
                // non-cancelable progress dialog and return early; other types are matched by
                // pop3Store.searchMails right here. An account type other than the three named
                // does nothing for a non-empty text.
                if (searchType.equals("BODY") || searchType.equals("TEXT")) {
                    String string = activity.getString(R.string.common_label_searching);
                    activity.deletingDialog = new CancelableProgressDialog(activity, activity.folderCancelListener, false);
                    activity.deletingDialog.setCancelable(false);
                    activity.searchTask = activity.new MailSearchTask(activity.appContext, activity.deletingDialog, string, activity.mailListView);
                    activity.searchTask.configureSearch(activity.account, activity.pageSize, searchType, activity.searchText);
                    activity.searchTask.activate(new Void[0]);
                    activity.searchPending = true;
                    return;
                }
                // Synchronous search; the full result is kept in cachedMails and totalCount, while
                // only the first page goes to the adapter.
                ArrayList<MailMessage> messages = activity.pop3Store.searchMails(searchType, activity.searchText);
                activity.normalList = true;
                int size = messages.size();
                // No match only shows a titled message joining the search-end and search-error
                // strings; the list itself is left as it was.
                if (size == 0) {
                    Util.showTitledMessageDialog(activity.appContext, R.string.mail_dlg_title_searched, activity.getString(R.string.mail_search_end) + "\r\n" + activity.getString(R.string.mail_search_error), null);
                } else {
                    // Paging example: with pageSize 20 and 35 matches, the first 20 are shown,
                    // shownCount is 20 and totalCount 35; with 12 matches all 12 are shown and
                    // shownCount is 12.
                    if (activity.pageSize >= size) {
                        if (activity.mailAdapter != null) {
                            activity.mailAdapter.setMails(messages);
                        }
                        activity.shownCount = size;
                    } else {
                        ArrayList<MailMessage> arrayList = new ArrayList<>();
                        for (int i = 0; i < activity.pageSize; i++) {
                            arrayList.add(messages.get(i));
                        }
                        if (activity.mailAdapter != null) {
                            activity.mailAdapter.setMails(arrayList);
                        }
                        activity.shownCount = activity.pageSize;
                    }
                    activity.totalCount = size;
                    activity.cachedMails = messages;
                    activity.mailListView.invalidateViews();
                    // normalList was set true above, so it ends false only when matches were
                    // found.
                    activity.normalList = false;
                    activity.bodyShown = false;
                    activity.hasAttachments = false;
                    // Any open body fragment is removed and currentMail cleared, so no mail body
                    // stays shown beside the new result list.
                    if (activity.bodyFragment != null) {
                        FragmentTransaction beginTransaction = activity.getFragmentManager().beginTransaction();
                        beginTransaction.remove(activity.bodyFragment);
                        beginTransaction.commit();
                        activity.bodyFragment = null;
                        activity.currentMail = null;
                    }
                    // Menu items are refreshed last, after bodyShown and hasAttachments were
                    // reset.
                    activity.updateMenuVisibility();
                }
            }
        }
    }
}
