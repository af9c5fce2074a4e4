/*
 * Runs the screen that lists stored storage accounts as a tree grouped by storage type, and swaps
 * in a type-specific edit fragment to add or edit an account. The list is rebuilt from the
 * application's account records on resume, after a delete, and whenever AccountManager reports a
 * change through the registered listener. A tap on a type row opens a blank editor, a tap on an
 * account row opens that account for editing, and a long press starts a contextual action mode.
 * That long press records the account's id, type and name, which the delete confirmation dialog
 * later reads. Edit mode, the selection and the home-button behaviour are saved in the instance
 * state and restored in onCreate, so a recreated screen returns to the same view.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DialogUtil;
import eu.sellalin.ineoprint.ui.storage.KMAppApplicationBase;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.account.AccountEditFragment.EditMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 【処理内容】
 *  アカウント設定管理画面アクティビティ。
 */
public class AccountManageActivity extends PSMFragmentActivity implements
		DialogInterface.OnDismissListener, AccountManager.AccountDbChangedListener,
		AccountTreeAdapter.TreeEventListener {

	/**
	 * Home-button behaviour chosen by the caller. Only the ordinals 0, 1 and 2 are used, through
	 * the int constants below and the "HomeButtonType" intent extra.
	 */
	protected enum HomeButtonType {
		HOME_OK, HOME_OK_AFTER_CONFIRMING, HOME_NG,
	}
	public static final int homeButtonOk = HomeButtonType.HOME_OK.ordinal();

	public static final int homeButtonOkAfterConfirming = HomeButtonType.HOME_OK_AFTER_CONFIRMING.ordinal();
	public static final int homeButtonNg = HomeButtonType.HOME_NG.ordinal();
	/**
	 * True while an edit fragment fills the edit_field container. It decides what the back key
	 * does and is saved across recreation.
	 */
	private boolean editMode = false;
	private int editId;
	private String editAccountName;
	/**
	 * Current editor, kept so the back key can remove it. After recreation it is looked up again
	 * by its container id.
	 */
	private AccountEditFragment editFragment = null;
	/**
	 * Id, type and name of the account last long-pressed. They feed the delete dialog text and the
	 * re-highlighting done in createAccountTree.
	 */
	int accountId;
	private int accountType;        //DB登録された アカウントタイプ
	private String accountName;
	/**
	 * Tree row highlighted for the action mode. It is reassigned every time the list is rebuilt
	 * with an action mode open.
	 */
	BaseTreeAdapter.TreeEntry selectedEntry = null;

	AccountDataInfo selectedAccount;
	ActionMode actionMode; /* アクションバー的に使うモード */
	private ActionMode.Callback actionModeCallback;
	private ViewSwitcher viewSwitcher;
	/**
	 * Id of the managed dialog last requested: 1 for the account delete, 2 for the confirmation
	 * shown from the home button, 0 before any.
	 */
	private int dialogType = 0;

	private DialogUtil.DialogActionListener dialogListener;

	private Object pendingDeleteTarget=null;
	/**
	 * Defaults to HOME_OK (0). It is overwritten from the intent extra and then from saved state.
	 */
	private int homeButtonType = HomeButtonType.HOME_OK.ordinal();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SimpleLog.debugLog("AccountManageActivity", "onCreate In");
		setContentView(R.layout.account_management);
		viewSwitcher = (ViewSwitcher)findViewById(R.id.account_switcher);
		View okButton = findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new AccountManageOkListener(this));

		boolean actionCab = false;


		// Registered here and unregistered in onDestroy, so onAccountChanged can fire for the
		// whole life of the activity.
		AccountManager.getInstance().registerAccountDbChangedListener(this);

		Intent intent = getIntent();
		if(intent != null)
			homeButtonType = intent.getIntExtra("HomeButtonType", 0);

		// Must run before startActionMode further down, which needs actionModeCallback to be set.
		setupCab();

		if (savedInstanceState != null) {
			accountId = savedInstanceState.getInt("AccountId");
			accountType = savedInstanceState.getInt("AccountType");
			accountName = savedInstanceState.getString("AccountName");
			editMode = savedInstanceState.getBoolean("EditMode");
			editId = savedInstanceState.getInt("EditId", -1);
			editAccountName = savedInstanceState.getString("EditAccountName");
			homeButtonType = savedInstanceState.getInt("HomeButtonType");

			// The FragmentManager restores the edit fragment itself, so it is only looked up by
			// its container. The ViewSwitcher starts on its first child again, so showNext is
			// repeated to show the editor.
			if (editMode == true) {
				FragmentManager fm = getSupportFragmentManager();
				editFragment = (AccountEditFragment) fm.findFragmentById(R.id.edit_field);
				setCoverVisible(false);
				if(viewSwitcher!=null)
				{
					 viewSwitcher.showNext();
				}
			}
			actionCab = savedInstanceState.getBoolean("ActionCab", false);
		}

		ActionBar actionBar = getActionBar();
		// The logo is shown only for HOME_NG (ordinal 2).
		if(homeButtonType == homeButtonNg)  actionBar.setDisplayUseLogoEnabled(true);
		else actionBar.setDisplayUseLogoEnabled(false);
		if(actionCab)
			actionMode = startActionMode(actionModeCallback);
		SimpleLog
				.debugLog("AccountManageActivity", "onCreate Out End");
	}

	@Override
	protected void onResume() {
		super.onResume();
		SimpleLog.debugLog("AccountManageActivity",
				"onResume In");

		// Rebuilt on every resume, so account changes made while the screen was hidden show up.
		updateAccountList();
		SimpleLog.debugLog("AccountManageActivity",
				"onResume Out End");
	}

	@Override
	protected void onPause() {
		SimpleLog.debugLog("AccountManageActivity",
				"onPause In");

		super.onPause();
		SimpleLog.debugLog("AccountManageActivity", "onPause Out End");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SimpleLog.debugLog("AccountManageActivity",
				"onDestroy In");

		AccountManager.getInstance().unregisterAccountDbChangedListener(this);
		SimpleLog.debugLog("AccountManageActivity", "onDestroy Out End");
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("AccountId", accountId);
		outState.putInt("AccountType", accountType);
		outState.putString("AccountName", accountName);
		outState.putBoolean("EditMode", editMode);
		outState.putInt("EditId", editId);
		outState.putString("EditAccountName", editAccountName);

		// Only true is ever written. onCreate reads a missing key as false.
		if (actionMode != null)
			outState.putBoolean("ActionCab", true);

		outState.putInt("HomeButtonType", homeButtonType);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret = false;
        if (KeyEvent.KEYCODE_BACK == keyCode){
            // In edit mode a back press only closes the editor and returns to the list. Here super
            // is skipped and false is returned.
            if(editMode == true)
            {
                removeEditFragment(editFragment);
            }
            else
            {
                ret = super.onKeyDown(keyCode, event);
            }
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }
		return ret;
    }


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SimpleLog.debugLog("AccountManageActivity",
				"onOptionsItemSelected In");

		Intent intent = new Intent();
		boolean ret;

		switch (item.getItemId()) {
		case android.R.id.home:
			// HOME_OK goes straight to the launcher. CLEAR_TOP with SINGLE_TOP reuses an existing
			// launcher instance and finishes the activities above it.
			if(homeButtonType==homeButtonOk) {
                intent.setClass(this, KMLauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}else if(homeButtonType == homeButtonOkAfterConfirming){
				// HOME_OK_AFTER_CONFIRMING asks first through dialog 2. HOME_NG does nothing, yet
				// all three cases return true, so the home event counts as handled.
				showScanFileDeleteDialog(null);
			}
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	@Override
	public void onAccountChanged(int id) {
		SimpleLog.debugLog("AccountManageActivity",
				"onAccountDbChanged In");

		// The tree is rebuilt from the database and the action mode is ended, because its selected
		// row belongs to the discarded adapter.
		updateAccountList();
		if (actionMode != null) {
			actionMode.finish();
		}
		// Only dialog 1 is removed, because its message names an account that may have changed.
		// Dialog 2 is left as it is.
		if(dialogType!=0)
		{
			switch(dialogType)
			{
			case 1:
				removeDialog(dialogType);
				break;
			}
		}

		SimpleLog.debugLog("AccountManageActivity",
				"onAccountDbChanged Out End");
	}


	/**
	 * Returns the stored ordinal, meant to be compared with homeButtonOk,
	 * homeButtonOkAfterConfirming and homeButtonNg.
	 */
	public int getHomeButtonType(){

		SimpleLog.debugLog("AccountManageActivity",
				"onAccountDbChanged In");
		SimpleLog.debugLog("AccountManageActivity",
				"onAccountDbChanged Out End");
		return homeButtonType;
	}

	private void updateAccountList() {
		SimpleLog.debugLog("AccountManageActivity",
				"updateAccountList In");
		AccountManager manager = AccountManager.getInstance();
		// With no manager or no info list, the current adapter stays in place. Otherwise a fresh
		// adapter is built from the application's stored account list, so rows keep no state from
		// the previous adapter except what createAccountTree re-applies.
		if (manager == null || manager.getInfoList() == null) {

		} else {
			KMAppApplicationBase application = KMAppApplicationBase.getKMApplication();
			List<AccountDataInfo> infoList = application
					.getDbAuthInfoList();
			AccountTreeAdapter adapter = createAccountTree(infoList);
			adapter.setEventListener(this);

			ListView lv = (ListView) findViewById(R.id.account_list);
			if (null != lv) {
				lv.setAdapter(adapter);
			}

		}
		SimpleLog.debugLog("AccountManageActivity",
				"updateAccountList Out End");
	}

	// 【処理内容】
	// アカウント情報をTreeAdapterにセットする
	// 【引数】アカウント情報リスト
	// 【戻り値】TreeAdapter
	private AccountTreeAdapter createAccountTree(List<AccountDataInfo> infoList) {

		SimpleLog.debugLog("AccountManageActivity",
				"createAccountTree In");

		// Root rows appear in the order they are added here. Each root takes as children the
		// accounts whose getStorageType equals its type id, so an account whose type matches no
		// root is not shown.
		List<AccountTypeInfo> types = new ArrayList<AccountTypeInfo>();// ツリーのタイプ項目を保持するリスト
		types.add(new AccountTypeInfo(
				AccountTypeInfo.TYPE_GOOGLE_DOCS,
				ResourceUtil
						.getStringStorageNameFromAccountType(AccountTypeInfo.TYPE_GOOGLE_DOCS)));

		types.add(new AccountTypeInfo(AccountTypeInfo.TYPE_SHAREPOINT,
				ResourceUtil
						.getStringStorageNameFromAccountType(AccountTypeInfo.TYPE_SHAREPOINT)));

		types.add(new AccountTypeInfo(AccountTypeInfo.TYPE_EVERNOTE,
				ResourceUtil
						.getStringStorageNameFromAccountType(AccountTypeInfo.TYPE_EVERNOTE)));

		types.add(new AccountTypeInfo(AccountTypeInfo.TYPE_DROPBOX,
				ResourceUtil
						.getStringStorageNameFromAccountType(AccountTypeInfo.TYPE_DROPBOX)));
		
		types.add(new AccountTypeInfo(AccountTypeInfo.TYPE_SMB,
				ResourceUtil
						.getStringStorageNameFromAccountType(AccountTypeInfo.TYPE_SMB)));

		// The sixth type is added only when the device's default language is Japanese. In any
		// other language its accounts are not listed.
		if (Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
			types.add(new AccountTypeInfo(AccountTypeInfo.TYPE_LIGHTSTORAGE,
					ResourceUtil
							.getStringStorageNameFromAccountType(AccountTypeInfo.TYPE_LIGHTSTORAGE)));
		}

		AccountTreeAdapter adapter = new AccountTreeAdapter();

		// Makes one pass over infoList per type. For example, 6 types and 10 accounts make 60
		// comparisons.
		for (AccountTypeInfo type : types) {
			BaseTreeAdapter.TreeEntry typeEntry = adapter.addRootEntry(type);
			int typeId = type.getTypeId();
			for (AccountDataInfo dataInfo : infoList) {
				if (typeId == dataInfo.getStorageType()) {

					SimpleLog.debugLog("AccountManageActivity",
							"createAccountTree type == dataInfo.getType()");
					typeEntry.addChild(dataInfo);
				}
			}

			// Only when hasChild2 holds is the type row expanded and, with an action mode open,
			// its children scanned for the selected account.
			if (typeEntry.hasChild2()) {
				SimpleLog
						.debugLog("AccountManageActivity",
								"createAccountTree entry.hasChild()");
				typeEntry.expand();
				List<BaseTreeAdapter.TreeEntry> entryList = typeEntry.getChildren();
				if(actionMode!=null)
				{
					if(entryList!=null)
					{
						for(BaseTreeAdapter.TreeEntry entry:entryList)
						{
							AccountDataInfo dataInfo = (AccountDataInfo) entry.getData();
							// Matching on accountId highlights the long-pressed account in the new
							// adapter. It also points selectedEntry at the new row object, since
							// the old entry belonged to the discarded adapter.
							if(dataInfo.getId()==accountId)
							{
								entry.setHighlighted(true);
								selectedEntry=entry;
							}
						}
					}
				}
				
			}
		}

		SimpleLog.debugLog("AccountManageActivity",
				"createAccountTree Out End");

		return adapter;
	}

	private void createNewAccount(int type) {
		SimpleLog.debugLog("AccountManageActivity",
				"createNewAccount In");

		// The covers are shown and editMode is set before the switch. The default branch undoes
		// both for an unknown type id.
		setCoverVisible(false);
		editMode = true;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (type) {
		case AccountTypeInfo.TYPE_GOOGLE_DOCS:
			SimpleLog
					.debugLog("AccountManageActivity",
							"createNewAccount AccountTypeInfo.TYPE_GOOGLE_DOCS");
			GoogleDocsAccountEditFragment googleDocsFrag = new GoogleDocsAccountEditFragment();
			googleDocsFrag.setInitInfo(EditMode.NEW_ACCOUNT, null);
			// replace drops any editor already in edit_field. editFragment keeps the new one for
			// the back key and for removeEditFragment.
			transaction.replace(R.id.edit_field, googleDocsFrag);
			transaction.commit();
			editFragment = googleDocsFrag;
			break;

		case AccountTypeInfo.TYPE_SHAREPOINT:
			SimpleLog
					.debugLog("AccountManageActivity",
							"createNewAccount AccountTypeInfo.TYPE_SHAREPOINT");
			SharePointAccountEditFragment shrptFrag = new SharePointAccountEditFragment();
			shrptFrag.setInitInfo(EditMode.CREATE_ACCOUNT, null);

			transaction.replace(R.id.edit_field,shrptFrag);
			transaction.commit();
			editFragment = shrptFrag;
			break;

		case AccountTypeInfo.TYPE_EVERNOTE:
			SimpleLog
					.debugLog("AccountManageActivity",
							"createNewAccount AccountTypeInfo.TYPE_EVERNOTE");
			EvernoteAccountEditFragment evernoteFrag = new EvernoteAccountEditFragment();
			evernoteFrag.setInitInfo(EditMode.NEW_ACCOUNT, null);
			transaction.replace(R.id.edit_field, evernoteFrag);
			transaction.commit();
			editFragment = evernoteFrag;

			break;

		case AccountTypeInfo.TYPE_DROPBOX:
			SimpleLog
					.debugLog("AccountManageActivity",
							"createNewAccount AccountTypeInfo.TYPE_DROPBOX");
			DropboxAccountEditFragment dropboxFrag = new DropboxAccountEditFragment();
			dropboxFrag.setInitInfo(EditMode.NEW_ACCOUNT, null);
			transaction.replace(R.id.edit_field, dropboxFrag);
			transaction.commit();
			editFragment = dropboxFrag;

			break;

		case AccountTypeInfo.TYPE_SMB:
			SimpleLog
					.debugLog("AccountManageActivity",
							"createNewAccount AccountTypeInfo.TYPE_SMB");
			SMBAccountEditFragment smbFrag = new SMBAccountEditFragment();
			smbFrag.setInitInfo(EditMode.CREATE_ACCOUNT, null);

			transaction.replace(R.id.edit_field,smbFrag);
			transaction.commit();
			editFragment = smbFrag;
			break;

		case AccountTypeInfo.TYPE_LIGHTSTORAGE:
			SimpleLog
					.debugLog("AccountManageActivity",
							"createNewAccount AccountTypeInfo.TYPE_LIGHTSTORAGE");
			LightStorageAccountEditFragment lightstorageFrag = new LightStorageAccountEditFragment();
			lightstorageFrag.setInitInfo(EditMode.NEW_ACCOUNT, null);
			transaction.replace(R.id.edit_field, lightstorageFrag);
			transaction.commit();
			editFragment = lightstorageFrag;

			break;

		default:
			SimpleLog
					.debugLog("AccountManageActivity",
							"createNewAccount AccountTypeInfo default");
			setCoverVisible(true);
			editMode = false;
			break;
		}
		// Flips the switcher forward. removeEditFragment flips it back with showPrevious.
		if(viewSwitcher!=null)
		{
			 viewSwitcher.showNext();
		}

		SimpleLog.debugLog("AccountManageActivity",
				"createNewAccount Out End");
	}

	private void editAccount(AccountDataInfo dataInfo) {
		SimpleLog.debugLog("AccountManageActivity",
				"editAccount In");

		setCoverVisible(false);
		editMode = true;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Chooses the editor from the account's own stored type and passes the record in with
		// EDIT_ACCOUNT, whereas createNewAccount passes null.
		switch (dataInfo.getStorageType()) {
		case AccountTypeInfo.TYPE_GOOGLE_DOCS:
			SimpleLog
					.debugLog("AccountManageActivity",
							"editAccount AccountTypeInfo.TYPE_GOOGLE_DOCS");
			GoogleDocsAccountEditFragment googleDocsFrag = new GoogleDocsAccountEditFragment();
			googleDocsFrag.setInitInfo(EditMode.EDIT_ACCOUNT, dataInfo);
			transaction.replace(R.id.edit_field, googleDocsFrag);
			transaction.commit();
			editFragment = googleDocsFrag;
			break;

		case AccountTypeInfo.TYPE_SHAREPOINT:
			SimpleLog
					.debugLog("AccountManageActivity",
							"editAccount AccountTypeInfo.TYPE_SHAREPOINT");
			SharePointAccountEditFragment shrptFrag = new SharePointAccountEditFragment();
			shrptFrag.setInitInfo(EditMode.EDIT_ACCOUNT, dataInfo);
			transaction.replace(R.id.edit_field, shrptFrag);
			transaction.commit();
			editFragment = shrptFrag;

			break;

		case AccountTypeInfo.TYPE_EVERNOTE:
			SimpleLog
					.debugLog("AccountManageActivity",
							"editAccount AccountTypeInfo.TYPE_EVERNOTE");
			EvernoteAccountEditFragment evernoteFrag = new EvernoteAccountEditFragment();
			evernoteFrag.setInitInfo(EditMode.EDIT_ACCOUNT, dataInfo);
			transaction.replace(R.id.edit_field, evernoteFrag);
			transaction.commit();
			editFragment = evernoteFrag;
			break;

		case AccountTypeInfo.TYPE_DROPBOX:
			SimpleLog
					.debugLog("AccountManageActivity",
							"editAccount AccountTypeInfo.TYPE_DROPBOX");
			DropboxAccountEditFragment dropboxFrag = new DropboxAccountEditFragment();
			dropboxFrag.setInitInfo(EditMode.EDIT_ACCOUNT, dataInfo);
			transaction.replace(R.id.edit_field, dropboxFrag);
			transaction.commit();
			editFragment = dropboxFrag;

			break;

		case AccountTypeInfo.TYPE_SMB:
			SimpleLog
					.debugLog("AccountManageActivity",
							"editAccount AccountTypeInfo.TYPE_SMB");
			SMBAccountEditFragment smbFrag = new SMBAccountEditFragment();
			smbFrag.setInitInfo(EditMode.EDIT_ACCOUNT, dataInfo);
			transaction.replace(R.id.edit_field, smbFrag);
			transaction.commit();
			editFragment = smbFrag;
			break;
			
		case AccountTypeInfo.TYPE_LIGHTSTORAGE:
			SimpleLog.debugLog("AccountManageActivity",
							"editAccount AccountType.TYPE_LIGHTSTORAGE");
			LightStorageAccountEditFragment lightstorageFrag = new LightStorageAccountEditFragment();
			lightstorageFrag.setInitInfo(EditMode.EDIT_ACCOUNT, dataInfo);
			transaction.replace(R.id.edit_field, lightstorageFrag);
			transaction.commit();
			editFragment = lightstorageFrag;
			break;

		default:
			SimpleLog
					.debugLog("AccountManageActivity",
							"editAccount AccountTypeInfo default");
			setCoverVisible(true);
			editMode = false;
			break;
		}

		if(viewSwitcher!=null)
		{			
			viewSwitcher.showNext();
		}
		
		SimpleLog.debugLog("AccountManageActivity", "editAccount Out End");
	}

	/**
	 * Reverses createNewAccount and editAccount: it hides the covers, clears editMode, removes the
	 * given fragment and flips the switcher back. A back press in edit mode calls it with
	 * editFragment.
	 */
	public void removeEditFragment(AccountEditFragment edit) {
		setCoverVisible(true);
		editMode = false;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.remove(edit);
		transaction.commit();
		if(viewSwitcher!=null)
		{			
			viewSwitcher.showPrevious();
		}
	}

	/**
	 * Deletes the record through the application object by id, then rebuilds the list so the row
	 * disappears at once.
	 */
	void deleteAccount(int id) {
		SimpleLog.debugLog("AccountManageActivity",
				"deleteAccount In");

		((KMAppApplicationBase) getApplication()).deleteAuthInfo(id);
		updateAccountList();

		SimpleLog.debugLog("AccountManageActivity",
				"deleteAccount Out End");
	}

	@Override
	public void onAccountTypeClicked(AccountTypeInfo type) {
		SimpleLog.debugLog("AccountManageActivity",
				"onRequestNewAccount In");

		// Ends any open action mode before the editor covers the list.
		dismissActionbarCab();
		createNewAccount(type.getTypeId());

		SimpleLog.debugLog("AccountManageActivity",
				"onRequestNewAccount Out End");
	}

	@Override
	public void onAccountClicked(AccountDataInfo dataInfo) {
		SimpleLog.debugLog("AccountManageActivity",
				"onRequestAccountEdit In");

		dismissActionbarCab();
		editAccount(dataInfo);

		SimpleLog.debugLog("AccountManageActivity",
				"onRequestAccountEdit Out End");
	}

	@Override
	public boolean onAccountDataLongClick(BaseTreeAdapter.TreeEntry entry) {
		SimpleLog.debugLog("AccountManageActivity",
				"onAccountDataLongClick In");

		// The entry's data is cast to AccountDataInfo, so this is expected only for account rows,
		// not for type rows.
		selectedAccount = (AccountDataInfo) entry.getData();

		// Copied now because dialog 1 builds its message from these values and onSaveInstanceState
		// persists them.
		accountId =  selectedAccount.getId();
		accountType = selectedAccount.getStorageType();
		accountName = selectedAccount.getAccountName();
		actionMode = startActionMode(actionModeCallback);
		selectedEntry=entry;
		entry.setHighlighted(true);
		AccountTreeAdapter adapter = (AccountTreeAdapter)((ListView) findViewById(R.id.account_list)).getAdapter();
		// Redraws the list so the highlight set just above becomes visible.
		adapter.notifyDataSetChanged();

		SimpleLog.debugLog("AccountManageActivity",
				"onAccountDataLongClick Out End");

		// Returning true marks the long click as handled.
		return true;
	}

	private void setupCab() {
		SimpleLog.debugLog("AccountManageActivity", "setCab In");
		// Created once per onCreate and reused by every startActionMode call.
		actionModeCallback = new AccountActionModeCallback(this);
		SimpleLog.debugLog("AccountManageActivity", "setCab Out End");
	}
	
	public void dismissActionbarCab() {
		SimpleLog.debugLog("AccountManageActivity", "dismissActionbarCab In");
		// Does nothing when no action mode has been started.
		if(actionMode!=null)
		{
			actionMode.finish();
		}
		SimpleLog.debugLog("AccountManageActivity", "dismissActionbarCab Out End");
	}
	/**
	 * Passing true hides both cover views and passing false shows them. Entering edit passes false
	 * and leaving edit passes true, so the covers are visible only while editing. A cover view
	 * missing from the layout is skipped.
	 */
	private void setCoverVisible(boolean editOrNot)
	{
		View cover1 = findViewById(R.id.account_button_cover);
		View cover2 = findViewById(R.id.account_list_cover);
		if(editOrNot)
		{
			if(cover1!=null)
			{
				cover1.setVisibility(View.INVISIBLE);
			}
			if(cover2!=null)
			{
				cover2.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			if(cover1!=null)
			{
				cover1.setVisibility(View.VISIBLE);
			}
			if(cover2!=null)
			{
				cover2.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id){
		SimpleLog.debugLog("AccountManageActivity","onCreateDialog In");
		SimpleLog.debugLog("AccountManageActivity","onCreateDialog Out End");		
		
		// Managed dialogs are cached per id after their first build. Callers therefore call
		// removeDialog before showDialog, so this runs again with the current values.
		return createDialog(id);
	}

	@Override
	@Deprecated
	protected void onPrepareDialog(int id, Dialog dialog) {
		SimpleLog.debugLog("AccountManageActivity","onPrepareDialog In");
		
		// Adds nothing to the default preparation. All content is set when createDialog builds the
		// dialog.
		super.onPrepareDialog(id, dialog);
		
		SimpleLog.debugLog("AccountManageActivity","onPrepareDialog Out End");			
					
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Registered on both dialogs that createDialog builds. It only logs.
		SimpleLog.debugLog("AccountManageActivity","onPrepareDialog In");
		
		
		SimpleLog.debugLog("AccountManageActivity","onPrepareDialog Out End");				
	}	
	
	private Dialog createDialog(int id) {
		SimpleLog.debugLog("AccountManageActivity", "createDialog In");

		AlertDialog mAlertDlg = null;
		// The delete message below uses accountType and accountName from the last long press, so
		// dialog 1 should be shown only after onAccountDataLongClick has set them.
		DialogUtil dialogUtil = new DialogUtil(this, null);
		Resources res = getResources();

		switch (id) {
		case 1: {

			String title = res.getString(R.string.saas_account_confirm_delete);

			// Storage name, a newline, then the account-name label (it ends in ": ") followed
			// directly by accountName, e.g. "Dropbox\nAccount name: myname".
			String message = ResourceUtil
					.getStringStorageNameFromAccountType((int) accountType)
					+ "\n" + res.getString(R.string.saas_account_name)
					+ accountName;

			// Each build creates a new callback holding this activity and stores it in
			// dialogListener, replacing the one from the previous dialog.
			dialogListener = new AccountDeleteDialogCallback(this);
			dialogUtil.setProperty(
							DialogUtil.AlertDialogType.DIALOG_TYPE_YES_NO,
							DialogUtil.IconType.ICON_INFO, title, message,
							false, dialogListener);

			mAlertDlg = dialogUtil.createAlertDialog();
			mAlertDlg.setOnDismissListener(this);
			break;
		}
		case 2: {
			String title = res.getString(R.string.scan_delete_conf_dialog_title);

			String message = res
					.getString(R.string.scan_delete_conf_dialog_message);

			dialogListener = new OpenLauncherDialogCallback(this);
			dialogUtil.setProperty(
					DialogUtil.AlertDialogType.DIALOG_TYPE_YES_NO,
					DialogUtil.IconType.ICON_INFO, title, message, false,
					dialogListener);

			mAlertDlg = dialogUtil.createAlertDialog();
			mAlertDlg.setOnDismissListener(this);
			break;
		}

		// Ids other than 1 and 2 get no dialog.
		default:
			SimpleLog.debugLog("AccountManageActivity","createDialog Out End");
			return null;
		}

		return mAlertDlg;
	}
	
	protected void showAccountDeleteDialog(Object target) {

		SimpleLog.debugLog("AccountManageActivity", "showAccountDeleteDialog In");
		// The target is stored in pendingDeleteTarget before the dialog opens.
		pendingDeleteTarget = target;
		dialogType = 1;
		// removeDialog first discards any cached dialog 1, so createDialog rebuilds it with the
		// currently selected account's name instead of an earlier one.
		removeDialog(dialogType);
		showDialog(dialogType);
		SimpleLog.debugLog("AccountManageActivity", "showAccountDeleteDialog Out End");
	}

	protected void showScanFileDeleteDialog(Object target) {

		SimpleLog.debugLog("AccountManageActivity", "showScanFileDeleteDialog In");
		pendingDeleteTarget = target;
		// Same remove-then-show steps as above with id 2. The home button calls this with a null
		// target.
		dialogType = 2;
		removeDialog(dialogType);
		showDialog(dialogType);
		SimpleLog.debugLog("AccountManageActivity", "showScanFileDeleteDialog Out End");
	}
}
