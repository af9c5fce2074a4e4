/*
 * Handles cancellation while the mail list is loading. It closes the loading dialog and, only if a
 * mail load task is still running, cancels it and decides where to go next. Nothing more happens
 * when userLeft is set or normalList is false. If the account's password field holds MSEXCHANGE or
 * IMAP, it rebuilds the screen as a folder list from the local folder table. Otherwise it finishes
 * the activity, first opening the account chooser when several accounts exist and none is the
 * default. It always returns true.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.Intent;
import android.widget.ListView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.MailAccount;
import eu.sellalin.ineoprint.ui.common.Validatable;
import eu.sellalin.ineoprint.ui.settings.mail.AccountDatabase;

import java.util.ArrayList;
import java.util.List;

class MailListBackHandler implements Validatable
{
  MailListBackHandler(MailListAndBodyActivity mailListAndBodyActivity) {
    activity = mailListAndBodyActivity;
  } 

  final MailListAndBodyActivity activity;

  @Override
  public boolean isValid() {
    AccountDatabase localAccountDatabase = null;
    ArrayList localArrayList = null;
    ArrayList localList = null;

    if (activity.loadingDialog != null) {
      activity.loadingDialog.dismiss();
      activity.loadingDialog = null;
    }

    // When no load task is running, only the loading dialog is closed.
    if ((activity.mailLoadTask != null) && (!activity.mailLoadTask.isCancelled()))
    {
      activity.mailLoadTask.cancel(true);
      activity.mailLoadTask = null;

      if ((MailListAndBodyActivity.userLeft) || (!MailListAndBodyActivity.normalList)) {
        return true;
      }
      localAccountDatabase = AccountDatabase.getInstance(activity.getApplicationContext());
      MailAccount localMailAccount = localAccountDatabase.getDefaultAccount();

      if ((activity.account.password.equals("MSEXCHANGE")) || (activity.account.password.equals("IMAP")))
      {
        // The mail list view, footer and adapter references are dropped before the layout is
        // replaced, so the activity holds no views from the old layout.
        MailListAndBodyActivity.folderListShown = true;
        activity.updateMenuVisibility();
        activity.mailListView = null;
        activity.footerView = null;
        activity.mailAdapter = null;
        activity.setContentView(R.layout.mail_list_layout);
        localArrayList = new ArrayList();
        activity.folderListView = ((ListView)activity.findViewById(R.id.mail_list_list));
        activity.folderListView.setCacheColorHint(0);
        activity.folderListView.setOnItemClickListener(activity.folderClickListener);
        activity.folderListView.setDivider(null);
        activity.folderListView.setDividerHeight(0);
        activity.folderAdapter = new FolderAdapter(activity.appContext, R.layout.mail_list_layout, localList);
        activity.folderListView.setAdapter(activity.folderAdapter);
        activity.clearScrollPosition();
        activity.folderStore = new MailFolderDatabase(activity.appContext);
        // Folders are read from the folder table with the highest folder number first, then handed
        // to showFolderList.
        String str1 = "SELECT * FROM folder ORDER BY folderno DESC";

        localArrayList = activity.folderStore.queryFolders(str1);
        activity.showFolderList(localArrayList);
      } else {
        MailListAndBodyActivity.bodyShown = false;
        activity.updateMenuVisibility();
        // The account chooser is started only when there is more than one account and none is the
        // default. In every other case the activity just finishes.
        if ((localAccountDatabase.getAllAccounts().size() > 1) && (localMailAccount == null))
        {
          Intent intent = new Intent();
          intent.setClass(activity, MailAccountActivity.class);
          activity.startActivity(intent);
          activity.finish();
        }
        else
        {
          activity.finish();
        }
      }
    }
    return true;
  }
}
