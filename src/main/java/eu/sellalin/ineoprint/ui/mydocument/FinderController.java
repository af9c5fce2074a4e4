/*
 * Drives the file browser of the My Documents screen. It builds its own views in code, picks a
 * FileFinder from the storage type, and asks it for root lists, folder contents, searches,
 * deletes, moves and copies. Each request sets busy and stores the returned cancelKey; the
 * matching FinderListener callback clears both, merges the result into the FolderTree, rebuilds
 * the rows and calls updateFinderView to redraw. Item clicks, tree selection and search check
 * canMakeAsyncRequest first, so one request runs at a time. While searchState is RESULT_LIST, a
 * separate search adapter replaces the folder rows everywhere rows are read, and a pending jump
 * down a start path advances after each load.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.filer.AccountListAdapter;
import eu.sellalin.ineoprint.ui.storage.filer.AccountListItem;
import eu.sellalin.ineoprint.ui.storage.filer.AccountListView;
import eu.sellalin.ineoprint.ui.storage.filer.DropBoxFinderData;
import eu.sellalin.ineoprint.ui.storage.filer.FileFinder;
import eu.sellalin.ineoprint.ui.storage.filer.FileListAdapter;
import eu.sellalin.ineoprint.ui.storage.filer.FileListView;
import eu.sellalin.ineoprint.ui.storage.filer.FileListViewItem;
import eu.sellalin.ineoprint.ui.storage.filer.FolderTree;
import eu.sellalin.ineoprint.ui.storage.filer.FolderTreeListView;
import eu.sellalin.ineoprint.ui.storage.filer.GoUpButtonAdapter;
import eu.sellalin.ineoprint.ui.storage.filer.GoogleDocsFinderData;
import eu.sellalin.ineoprint.ui.storage.filer.LightStorageFinderData;
import eu.sellalin.ineoprint.ui.storage.filer.LocalFinderData;
import eu.sellalin.ineoprint.ui.storage.filer.SearchResultListAdapter;
import eu.sellalin.ineoprint.ui.storage.filer.SelectedFilerData;
import eu.sellalin.ineoprint.ui.storage.filer.SharePointFinderData;
import eu.sellalin.ineoprint.ui.storage.filer.SmbFinderData;
import eu.sellalin.ineoprint.ui.storage.local.LocalStorage;
import eu.sellalin.ineoprint.ui.storage.local.LocalStorageAccountInfo;
import eu.sellalin.ineoprint.ui.storage.smb.SmbAccountInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The finder of the My Documents screen: a folder tree (first page) and the file list of the
 * current folder (second page) in a pager, a search bar, and the selection. The storage work runs
 * through a FileFinder (local, online storage account or SMB share); its results come back on the
 * UI thread through the FinderListener methods.
 */
public class FinderController implements View.OnClickListener, FileFinder.FinderListener,
        FolderTreeListView.FolderActionListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, MyDocumentActivity.DialogCallback {
    private static final String TAG = "FinderController";

    public enum FinderType {
        FINDER_NONE, FINDER_LOCAL, FINDER_SAAS, FINDER_SMB
    }

    public enum SearchResultState {
        NO_RESULT, RESULT_LIST
    }

    /**
     * Item ids are lowercased before they are compared with this, so the match ignores case.
     */
    private static final String ENCRYPTED_EXTENSION = ".ineopaenc";

    /**
     * The owning screen; menus, the action bar, dialogs and the copy progress fragment are all
     * reached through it.
     */
    final MyDocumentActivity activity;
    /**
     * Created with no looper argument, so it is bound to the thread that builds the controller; it
     * is passed to every finder request, and onProgress posts through it.
     */
    private final Handler handler = new Handler();

    private MyDocumentFinderView finderView = null;
    ViewPager viewPager = null;
    Button searchButton = null;
    private EditText searchEdit = null;
    private LinearLayout searchBar = null;
    private AccountListView accountListView = null;
    private AccountListAdapter accountAdapter = null;
    private FolderTreeListView treeView = null;
    private ListView goUpView = null;
    private GoUpButtonAdapter goUpAdapter = null;
    private FileListView fileListView = null;
    private FileListAdapter fileAdapter = null;
    private SearchResultListAdapter searchAdapter = null;

    /**
     * FINDER_NONE until show3 first gets another type; show3 compares against it to skip reloading
     * when the type already shown is asked for again.
     */
    private FinderType currentType = FinderType.FINDER_NONE;
    /**
     * Null before an account is opened, after createFinder finds no match for the storage type,
     * and after the current account is removed; openNode, search and the file operations then do
     * nothing.
     */
    private FileFinder finder = null;
    private AccountDataInfo account = null;
    /**
     * Same order as the rows of accountAdapter, so a click position on the account list indexes
     * straight into it.
     */
    private List<AccountDataInfo> accounts = new ArrayList<AccountDataInfo>();
    /**
     * Null until the first root listing arrives; onFolderContentsLoaded builds it from that
     * folder, and every account switch clears it so that a new tree is built.
     */
    private FolderTree tree = null;
    private FolderTree.FolderTreeItem currentNode = null;
    /**
     * Rows for the open folder. buildList replaces the list object, so fileAdapter only sees the
     * new rows after updateFinderView hands them over.
     */
    private ArrayList<FileListViewItem> listItems = new ArrayList<FileListViewItem>();

    private boolean searchVisible = false;
    private SearchResultState searchState = SearchResultState.NO_RESULT;
    /**
     * True from the start of a finder request until its listener callback; canMakeAsyncRequest
     * reports the inverse.
     */
    private boolean busy = false;
    /**
     * Key returned by the last finder request and used to cancel it; -1 marks no request to
     * cancel.
     */
    private int cancelKey = -1;
    /**
     * Non-null only while openStartPath is walking down a path; each finished load advances it by
     * one folder.
     */
    private FolderJumper jumper = null;

    public FinderController(MyDocumentActivity activity) {
        this.activity = activity;
        createView();
    }

    // ---------------------------------------------------------------- views

    private void createView() {
        // Rebuilds every view field from scratch, while the data fields such as tree, listItems
        // and searchAdapter are left alone; this is what lets recreateFinderView keep the loaded
        // folders.
        finderView = new MyDocumentFinderView(activity, null);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        searchBar = new LinearLayout(activity);
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        searchEdit = new EditText(activity);
        searchEdit.setSingleLine(true);
        searchEdit.setOnEditorActionListener(new FinderSearchEditorListener(this));
        searchButton = new Button(activity);
        searchButton.setText(R.string.filer_action_bar_search);
        searchButton.setOnClickListener(this);
        searchBar.addView(searchEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        searchBar.addView(searchButton);
        // Visibility comes from searchVisible, so a view rebuilt while the search bar was open
        // shows it again.
        searchBar.setVisibility(searchVisible ? View.VISIBLE : View.GONE);
        root.addView(searchBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout arrows = new LinearLayout(activity);
        Button left = new Button(activity);
        left.setText("<");
        left.setOnClickListener(new FinderLeftArrowListener(this));
        Button right = new Button(activity);
        right.setText(">");
        right.setOnClickListener(new FinderRightArrowListener(this));
        arrows.addView(left);
        arrows.addView(right);
        root.addView(arrows);

        // Page 0: accounts (online storage) and the folder tree
        final LinearLayout treePage = new LinearLayout(activity);
        treePage.setOrientation(LinearLayout.VERTICAL);
        accountListView = new AccountListView(activity, null);
        accountAdapter = new AccountListAdapter(activity);
        accountListView.setAdapter(accountAdapter);
        accountListView.setOnItemClickListener(this);
        treePage.addView(accountListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        treeView = new FolderTreeListView(activity, null);
        treeView.setActionListener(this);
        treePage.addView(treeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2));

        // Page 1: "go up" row and the file list
        final LinearLayout listPage = new LinearLayout(activity);
        listPage.setOrientation(LinearLayout.VERTICAL);
        goUpView = new ListView(activity);
        goUpAdapter = new GoUpButtonAdapter(activity);
        goUpView.setAdapter(goUpAdapter);
        goUpView.setOnItemClickListener(this);
        listPage.addView(goUpView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fileListView = new FileListView(activity, null);
        // The row mode is fixed here from the activity's function type: the two folder-pick
        // functions get FOLDER_SELECT, every other function the normal mode.
        fileAdapter = new FileListAdapter(activity, isFolderSelectMode() ? FileListAdapter.SelectMode.FOLDER_SELECT : FileListAdapter.SelectMode.NOMAL);
        fileAdapter.setListItems(listItems);
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnItemClickListener(this);
        fileListView.setOnItemLongClickListener(this);
        listPage.addView(fileListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        viewPager = new ViewPager(activity);
        // Both pages are built once above and handed back each time the pager asks for them, so
        // their state survives paging; position 0 is the tree page and any other position the list
        // page.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                View page = (position == 0) ? treePage : listPage;
                ((ViewGroup) container).addView(page);
                return page;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewGroup) container).removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the page view itself, so an identity comparison is enough.
                return view == object;
            }
        });
        viewPager.setOnPageChangeListener(new FinderPageChangeListener(this));
        // Starts on the file list page; show3 moves to the tree page only for online storage, so
        // that an account can be picked there.
        viewPager.setCurrentItem(1);
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        finderView.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public MyDocumentFinderView getView2() {
        return finderView;
    }

    /**
     * Builds a new view (after a configuration change) and returns the old one for the activity
     * to remove. The loaded folders stay.
     */
    public MyDocumentFinderView recreateFinderView() {
        // Only the new view is built here; removing the returned old one is left to the caller.
        MyDocumentFinderView old = finderView;
        createView();
        // Draws the kept tree, rows and search results into the new views, which start empty.
        updateFinderView();
        return old;
    }

    private boolean isFolderSelectMode() {
        MyDocumentActivity.FunctionType type = activity.getFunctionType();
        return type == MyDocumentActivity.FunctionType.FUNCTION_FOLDER_SELECT
                || type == MyDocumentActivity.FunctionType.FUNCTION_MOVEFOLDER_SELECT;
    }

    // ---------------------------------------------------------------- finder type

    /**
     * Shows the finder of the given type; FINDER_NONE (or the type already shown) only redraws.
     */
    public void show3(FinderType type) {
        // Asking for the type already shown does not reload: switching to FINDER_LOCAL while it is
        // shown only redraws the open folder.
        if (type == FinderType.FINDER_NONE || type == currentType) {
            updateFinderView();
            return;
        }
        currentType = type;
        // Drops the previous finder's tree, node and rows before the new account is opened, so
        // nothing of the old storage shows while the new root list loads.
        tree = null;
        currentNode = null;
        listItems.clear();
        switch (type) {
            case FINDER_LOCAL:
                String rootPath = StorageFolders.ROOT_PATH;
                // The local finder opens the fixed storage root as account id 0; the root listing
                // then arrives in onFolderContentsLoaded.
                openAccount(new LocalStorageAccountInfo(0, LocalStorage.getStorageName(), rootPath));
                break;
            case FINDER_SMB:
                // The SMB share is opened from the activity's display name and auth parameters,
                // with id -1 and an empty second argument.
                openAccount(new SmbAccountInfo(-1, "", activity.getSmbDisplayName(), activity.getSmbAuthParam()));
                break;
            case FINDER_SAAS:
                // No account is opened yet: the account list is filled and the tree page shown,
                // and openAccount follows a click on one of its rows.
                loadAccounts();
                viewPager.setCurrentItem(0);
                break;
            default:
                break;
        }
        updateFinderView();
    }

    public FinderType getCurrentFinderType() {
        return currentType;
    }

    private void loadAccounts() {
        // A new list replaces the old one, and rows are added to accounts and items in the same
        // loop, so both keep the same order and length.
        accounts = new ArrayList<AccountDataInfo>();
        ArrayList<AccountListItem> items = new ArrayList<AccountListItem>();
        List<AccountDataInfo> all = AccountManager.getInstance().getInfoList();
        if (all != null) {
            for (AccountDataInfo info : all) {
                // Type 5 is the one createFinder turns into LocalFinderData, so local accounts
                // never appear in this list.
                int type = info.getStorageType();
                // Local storage has its own finder
                if (type == 5) {
                    continue;
                }
                accounts.add(info);
                items.add(new AccountListItem(info.getId(), ResourceUtil.getStringStorageNameFromAccountType(type),
                        info.getDisplayName(), null));
            }
        }
        // The adapter gets the new rows and is told to redraw.
        accountAdapter.setListItems(items);
        accountAdapter.notifyDataSetChanged();
    }

    private FileFinder createFinder(AccountDataInfo info) {
        // Picks the finder class from the account's storage type; a type outside 0 to 6 yields
        // null, which openAccount reports as a listing error.
        switch (info.getStorageType()) {
            case 0:
                return new GoogleDocsFinderData(info);
            case 1:
                return new SharePointFinderData(info, activity);
            case 2:
                return new eu.sellalin.ineoprint.ui.storage.filer.EvernoteFinderData(info);
            case 3:
                return new DropBoxFinderData(info);
            case 4:
                // Type 4 must come with an SmbAccountInfo, since the account is cast to it.
                return new SmbFinderData(activity, (SmbAccountInfo) info);
            case 5:
                return new LocalFinderData(info);
            case 6:
                return new LightStorageFinderData(info);
            default:
                return null;
        }
    }

    private void openAccount(AccountDataInfo info) {
        // account is set even when no finder can be made, so getCurrentAccount still returns it
        // after the error.
        account = info;
        tree = null;
        currentNode = null;
        finder = createFinder(info);
        if (finder == null) {
            showError(R.string.filer_failed_get_list);
            return;
        }
        // Marks the request pending; the root listing returns through onFolderContentsLoaded,
        // which builds a tree because it was just cleared.
        busy = true;
        cancelKey = finder.getRootList(handler, this);
    }

    public AccountDataInfo getCurrentAccount() {
        return account;
    }

    public AccountDataInfo getAccount() {
        return account;
    }

    /**
     * Account 0 is the local My Documents account; the online storage list is reloaded and a
     * removed current account is closed.
     */
    public void onAccountDbChanged(int id) {
        // Only the online storage finder shows the account list, so other finder types ignore
        // account changes.
        if (currentType != FinderType.FINDER_SAAS) {
            return;
        }
        loadAccounts();
        // The open account is closed only when its id matches and the manager no longer knows it;
        // an account that was merely edited stays open.
        if (account != null && account.getId() == id && AccountManager.getInstance().getInfo(id) == null) {
            // Pending work on the removed account is cancelled before the finder reference is
            // dropped.
            if (finder != null && cancelKey != -1 && busy) {
                finder.cancelAsyncWork(cancelKey);
            }
            busy = false;
            cancelKey = -1;
            account = null;
            finder = null;
            tree = null;
            currentNode = null;
            listItems.clear();
            updateFinderView();
        }
    }

    // ---------------------------------------------------------------- folders

    private void openNode(FolderTree.FolderTreeItem node) {
        // Does nothing before a finder exists. The old node loses its selection mark before the
        // new one gets it, so the tree highlights the folder being opened.
        if (node == null || finder == null) {
            return;
        }
        if (currentNode != null) {
            currentNode.setSelected(false);
        }
        currentNode = node;
        node.setSelected(true);
        // Opening a folder leaves search mode, so the list shows this folder's rows once they
        // load.
        searchState = SearchResultState.NO_RESULT;
        busy = true;
        // Results come back through onFolderLoaded, which rebuilds the rows only if this node is
        // still the open one.
        cancelKey = finder.updateListFromNode(handler, this, node);
    }

    private void goUp() {
        // At the root, or before any folder is open, this does nothing.
        if (currentNode != null && currentNode.getParent() != null) {
            openNode(currentNode.getParent());
        }
    }

    public Folder getCurrentFolder() {
        return (currentNode != null) ? currentNode.folder : null;
    }

    public Folder getSelectedFolder() {
        return getCurrentFolder();
    }

    public String getSelectedFolderPath() {
        Folder folder = getCurrentFolder();
        // Null when no folder is open or when the folder's description cannot be read.
        if (folder == null) {
            return null;
        }
        try {
            return folder.getDescription();
        } catch (KMAppException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The folders listed in the current folder (My Documents reads them as the Evernote notebook names). */
    public ArrayList<Folder> getFolderStack() {
        return (currentNode != null) ? currentNode.getChildFolderList() : null;
    }

    public boolean isMyDocumentFolder() {
        // True only for the local finder while the tree's root is the open folder.
        return currentType == FinderType.FINDER_LOCAL && currentNode != null && currentNode.getParent() == null;
    }

    public boolean isFirstPageShown() {
        return viewPager != null && viewPager.getCurrentItem() == 0;
    }

    public void updateCurrentFolder() {
        refreshAfterChange();
    }

    /** Lists the current folder again (after a change, a sort or a copy). */
    public void refreshAfterChange() {
        // While search results are shown they are only re-sorted and redrawn; the storage is not
        // searched again.
        if (searchState == SearchResultState.RESULT_LIST && searchAdapter != null) {
            searchAdapter.sortAndRefresh();
            return;
        }
        // Otherwise the open folder is listed again, or, before any folder is open, the root list
        // is asked for anew.
        if (currentNode != null) {
            openNode(currentNode);
        } else if (finder != null) {
            busy = true;
            cancelKey = finder.getRootList(handler, this);
        }
    }

    /** Opens the folder at the given path below the root, one level after the other. */
    public void openStartPath(String startPath) {
        // Needs a loaded tree; a call made before the first root listing arrives is ignored.
        if (tree == null || startPath == null) {
            return;
        }
        try {
            // The root's description goes to the jumper together with the target path; if it
            // cannot be read, no jump starts.
            jumper = new FolderJumper(startPath, tree.getRoot().folder.getDescription());
        } catch (KMAppException e) {
            e.printStackTrace();
            return;
        }
        // Listing the root starts the walk: each load callback calls continueJump, which opens the
        // next child by name.
        openNode(tree.getRoot());
    }

    private void continueJump() {
        // Runs after every load; without an active jump, or with no open node, it returns at once.
        if (jumper == null || currentNode == null) {
            return;
        }
        // A null name means the path is used up, so the jump ends with the current folder open.
        String next = jumper.nextFolder();
        if (next == null) {
            jumper = null;
            return;
        }
        // The jumper is advanced before the children are searched, so the load started below asks
        // it for the following name.
        jumper.moveNext();
        ArrayList<FolderTree.FolderTreeItem> children = currentNode.getChildNodeList();
        if (children != null) {
            for (FolderTree.FolderTreeItem child : children) {
                try {
                    // Names are compared exactly with getName2 of each child of the open folder;
                    // the first match is opened and its load carries the walk on.
                    if (next.equals(child.folder.getName2())) {
                        openNode(child);
                        return;
                    }
                } catch (KMAppException e) {
                    e.printStackTrace();
                }
            }
        }
        // No child matched, so the jump is abandoned and the folder reached so far stays open;
        // with two names left and only the first present, the walk opens that folder and stops
        // there.
        jumper = null;
    }

    // ---------------------------------------------------------------- list display

    /** Redraws tree, list and menu from the loaded data. */
    public void updateFinderView() {
        // The account list is shown only for online storage.
        boolean saas = currentType == FinderType.FINDER_SAAS;
        accountListView.setVisibility(saas ? View.VISIBLE : View.GONE);
        searchBar.setVisibility(searchVisible ? View.VISIBLE : View.GONE);
        if (tree != null) {
            // The tree is drawn again from level 0 on every redraw.
            treeView.showFolderTree(tree, 0);
        }
        // The go-up row is enabled only below the root.
        goUpAdapter.setEnabled(currentNode != null && currentNode.getParent() != null);
        goUpAdapter.notifyDataSetChanged();
        // Search results take the file list's place while searchState is RESULT_LIST; otherwise
        // the current rows are handed to fileAdapter again, which is how the new list from
        // buildList reaches the screen.
        if (searchState == SearchResultState.RESULT_LIST && searchAdapter != null) {
            fileListView.setAdapter(searchAdapter);
        } else {
            fileAdapter.setListItems(listItems);
            fileListView.setAdapter(fileAdapter);
        }
        activity.updateOptionsMenu();
    }

    private boolean isLocked() {
        // The lock applies only to the local finder; online storage and SMB lists are never hidden
        // by it.
        return currentType == FinderType.FINDER_LOCAL && LauncherSettingPrefs.getDocLockVer210(activity);
    }

    private void buildList() {
        // A new list object each time; callers must follow with updateFinderView for the adapter
        // to see it.
        listItems = new ArrayList<FileListViewItem>();
        // With the lock on, or with no open folder, the list stays empty.
        if (currentNode != null && !isLocked()) {
            ArrayList<Folder> folders = currentNode.getChildFolderList();
            ArrayList<DownloadableFile> files = currentNode.getChildFileList();
            if (folders != null && folders.size() > 0) {
                // Folders come first, then files, each sorted by preference; the sort helpers get
                // copies, so the node's own lists keep their order whatever the helpers do.
                for (Folder folder : Util.sortFilesByPreference(new ArrayList<Folder>(folders), activity)) {
                    // Each row wraps the current account together with the item.
                    listItems.add(new FileListViewItem(new SelectedFilerData(account, folder)));
                }
            }
            if (files != null && files.size() > 0) {
                for (DownloadableFile file : Util.sortItemsByPreference(new ArrayList<DownloadableFile>(files), activity)) {
                    listItems.add(new FileListViewItem(new SelectedFilerData(account, file)));
                }
            }
        }
    }

    /** The My Documents lock is on: the local folder's contents are hidden. */
    public void showMyDocLock() {
        // With the lock setting on, buildList leaves the list empty, and the redraw clears what
        // was shown.
        buildList();
        updateFinderView();
    }

    /** The lock was released: the folder is listed again. */
    public void unlockFinder() {
        // Lists the folder again; the rows return through the load callback and buildList.
        refreshAfterChange();
    }

    public void onLockSettingChanged() {
        unlockFinder();
    }

    private ArrayList<FileListViewItem> shownItems() {
        // The rows the user sees: the search adapter's list in search mode (an empty list if it
        // has none), otherwise the folder rows, so the result is never null.
        if (searchState == SearchResultState.RESULT_LIST && searchAdapter != null) {
            ArrayList<FileListViewItem> items = searchAdapter.getCurrentFileList();
            return (items != null) ? items : new ArrayList<FileListViewItem>();
        }
        return listItems;
    }

    // ---------------------------------------------------------------- selection

    public ArrayList<SelectedFilerData> getSelectedItems() {
        // The row's folder flag serves as its selection mark here: toggleSelection flips it,
        // clearSelection resets it, and only rows in the shown list count.
        ArrayList<SelectedFilerData> selected = new ArrayList<SelectedFilerData>();
        for (FileListViewItem item : shownItems()) {
            if (item.folder) {
                selected.add(item.item);
            }
        }
        return selected;
    }

    private static boolean isEncrypted(DownloadItem item) {
        // An id of scan.INEOPAENC lowercases to scan.ineopaenc and counts as encrypted; a null id
        // never does.
        String id = item.getId();
        return id != null && id.toLowerCase().endsWith(ENCRYPTED_EXTENSION);
    }

    public ArrayList<SelectedFilerData> getEncryptedSelectedItems() {
        // Only files among the selected rows are checked; an item whose type cannot be read is
        // skipped.
        ArrayList<SelectedFilerData> encrypted = new ArrayList<SelectedFilerData>();
        for (SelectedFilerData data : getSelectedItems()) {
            try {
                if (!data.item.isFolder() && isEncrypted(data.item)) {
                    encrypted.add(data);
                }
            } catch (KMAppException e) {
                e.printStackTrace();
            }
        }
        return encrypted;
    }

    public ArrayList<String> getEncryptedFilePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        for (SelectedFilerData data : getEncryptedSelectedItems()) {
            try {
                // Each path is the item's description; an item whose description fails is left
                // out, so the list can be shorter than the selection.
                paths.add(data.item.getDescription());
            } catch (KMAppException e) {
                e.printStackTrace();
            }
        }
        return paths;
    }

    private void clearSelection() {
        // Only the shown rows are cleared, so in search mode the folder rows keep their marks.
        for (FileListViewItem item : shownItems()) {
            item.folder = false;
        }
    }

    private void toggleSelection(FileListViewItem item) {
        // The list is redrawn first, then the action bar follows the count: selecting the first
        // row shows it, unselecting the last dismisses it.
        item.folder = !item.folder;
        notifyListChanged();
        if (getSelectedItems().size() > 0) {
            activity.showActionbarCab(MyDocumentActivity.CabSelectItemType.FINDER_FILE);
            activity.invalidateActionMode();
        } else {
            activity.dismissActionbarCab();
        }
        activity.updateOptionsMenu();
    }

    public void onDestroyActionMode(ActionMode mode) {
        // Closing the action bar drops every selection mark in the shown list.
        clearSelection();
        notifyListChanged();
        activity.updateOptionsMenu();
    }

    private void notifyListChanged() {
        if (searchState == SearchResultState.RESULT_LIST && searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        } else {
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens a list row: a folder is entered, an encrypted local file asks for its password and is
     * decrypted, any other file is selected or unselected.
     */
    public void openFileItem(FileListViewItem item) {
        // Rows without data are ignored.
        if (item == null || item.item == null || item.item.item == null) {
            return;
        }
        DownloadItem data = item.item.item;
        try {
            if (data.isFolder()) {
                // A folder row is looked up in the tree from the root; if the tree does not hold
                // it, as for a folder found by search, it is inserted under the open folder and
                // looked up again.
                FolderTree.FolderTreeItem node = (tree != null) ? tree.seek((Folder) data, tree.getRoot()) : null;
                if (node == null && currentNode != null) {
                    currentNode.insertSubFolder((Folder) data);
                    node = tree.seek((Folder) data, tree.getRoot());
                }
                // Entering a folder ends search mode before its listing is asked for.
                searchState = SearchResultState.NO_RESULT;
                openNode(node);
                return;
            }
        } catch (KMAppException e) {
            e.printStackTrace();
            return;
        }
        // The shown list is searched for a row holding the same item object, compared by identity;
        // the last such row wins, and if none matches, the clicked row is used.
        ArrayList<FileListViewItem> shown = shownItems();
        FileListViewItem row = item;
        // After a decryption the file shown under that path is the one to select
        for (FileListViewItem candidate : shown) {
            if (candidate.item.item == data) {
                row = candidate;
            }
        }
        // Only an unselected encrypted file in local storage asks for the password; a selected one
        // is simply unselected.
        if (currentType == FinderType.FINDER_LOCAL && isEncrypted(data) && !row.folder) {
            MyDocumentLockPasswordDialogFragment dialog = MyDocumentLockPasswordDialogFragment.newInstance(5, null,
                    new FinderPasswordResultListener(this, row));
            dialog.show(activity.getSupportFragmentManager(), MyDocumentLockPasswordDialogFragment.class.toString());
            return;
        }
        toggleSelection(row);
    }

    /**
     * Three lists share this handler and are told apart by the parent view.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == goUpView) {
            // In search mode the go-up row first steps back within the search results; only when
            // they cannot go back does it move to the parent folder.
            if (searchState == SearchResultState.RESULT_LIST && searchAdapter != null && searchAdapter.canGoBack()) {
                searchAdapter.back(true);
            } else {
                goUp();
            }
        } else if (parent == accountListView) {
            // The position indexes accounts, which loadAccounts keeps in row order; a position out
            // of range is ignored, and after opening, the pager moves to the file list.
            if (position >= 0 && position < accounts.size()) {
                openAccount(accounts.get(position));
                viewPager.setCurrentItem(1);
            }
        } else if (parent == fileListView) {
            // File rows cannot be opened while a request is pending.
            if (!canMakeAsyncRequest()) {
                return;
            }
            // The row comes from whichever adapter is set, so folder rows and search results are
            // handled alike.
            openFileItem((FileListViewItem) parent.getAdapter().getItem(position));
        }
    }

    /**
     * Only file list rows react; a long press always toggles the mark, without entering folders or
     * asking for a password, and returns true so the press is consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != fileListView) {
            return false;
        }
        toggleSelection((FileListViewItem) parent.getAdapter().getItem(position));
        return true;
    }

    // ---------------------------------------------------------------- tree actions

    @Override
    public void onFolderOpen(FolderTree.FolderTreeItem folder) {
        // Expanding or collapsing a node only redraws the tree; nothing is loaded.
        folder.open();
        treeView.updateFolderTree(tree, 0);
    }

    @Override
    public void onFolderClose(FolderTree.FolderTreeItem folder) {
        folder.close();
        treeView.updateFolderTree(tree, 0);
    }

    @Override
    public void onFolderSelect(FolderTree.FolderTreeItem folder) {
        // Selecting a folder in the tree loads it and shows the list page, unless a request is
        // pending.
        if (canMakeAsyncRequest()) {
            openNode(folder);
            viewPager.setCurrentItem(1);
        }
    }

    // ---------------------------------------------------------------- menu and search

    public boolean onOptionsItemSelected2(MenuItem item) {
        // search_close discards the search adapter and its results, so the folder rows show again.
        switch (item.getItemId()) {
            case R.id.search:
                searchVisible = true;
                updateFinderView();
                searchEdit.requestFocus();
                return true;
            case R.id.search_close:
                searchVisible = false;
                searchState = SearchResultState.NO_RESULT;
                searchAdapter = null;
                searchEdit.setText("");
                updateFinderView();
                return true;
            case R.id.reload:
                refreshAfterChange();
                return true;
            case R.id.createFolder:
                activity.showNameInputDialog(MyDocumentActivity.CreateDialogType.DIALOG_TYPE_CREATE_FOLDER,
                        new CreateNameListener(activity), getCurrentFolder());
                return true;
            case R.id.select_files:
                // select_files hands over to the activity with 0.
                activity.selectComplete(0);
                return true;
            default:
                return false;
        }
    }

    public boolean isSearchViewVisible() {
        return searchVisible;
    }

    public SearchResultState getSearchResultState() {
        return searchState;
    }

    /** The search button (or the keyboard's action key) searches the current folder and below. */
    @Override
    public void onClick(View v) {
        // Only the search button counts, and only with an open folder, a finder and no pending
        // request.
        if (v != searchButton || currentNode == null || finder == null || !canMakeAsyncRequest()) {
            return;
        }
        String text = searchEdit.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        // The trimmed text is split on runs of whitespace: "  annual   report " becomes annual and
        // report.
        String[] keywords = text.split("\\s+");
        // The adapter is made before the request so onSearchResults has somewhere to put the
        // results; if the search is closed meanwhile, the adapter is null and the results are
        // dropped.
        searchAdapter = new SearchResultListAdapter(activity,
                isFolderSelectMode() ? FileListAdapter.SelectMode.FOLDER_SELECT : FileListAdapter.SelectMode.NOMAL,
                keywords, currentNode);
        busy = true;
        // The search starts from the open folder.
        cancelKey = finder.searchFiles(handler, this, currentNode.folder, keywords);
    }

    public boolean onBackKeyPressed() {
        // Cancels pending work and clears busy, but returns false so the activity still handles
        // the back key.
        if (finder != null && cancelKey != -1 && busy) {
            finder.cancelAsyncWork(cancelKey);
        }
        busy = false;
        return false;
    }

    // ---------------------------------------------------------------- busy state

    public boolean canMakeAsyncRequest() {
        // One finder request at a time: busy is set when a request starts and cleared by its
        // callback, onBackKeyPressed, onCopyCompleted or setCurrentAsyncRequestBusy.
        return !busy;
    }

    public void setCurrentAsyncRequestBusy(boolean value) {
        busy = value;
    }

    public void setProcessing(boolean value) {
        setCurrentAsyncRequestBusy(value);
    }

    public void onFocusGained(View view) {
        activity.updateOptionsMenu();
    }

    /** Back from the preview: the viewer may have changed the folder, so it is listed again. */
    public void endPreview() {
        refreshAfterChange();
    }

    // ---------------------------------------------------------------- file operations

    /**
     * The name entered in the name dialog: creates a folder in the current folder, or renames the
     * selected item, as the activity's open dialog asks.
     */
    public void submitName(int index, String name) {
        // Nothing happens without an open folder or a name.
        Folder current = getCurrentFolder();
        if (current == null || name == null) {
            return;
        }
        try {
            // Which action runs depends on the activity's dialogType as it is when the name is
            // submitted.
            if (activity.dialogType == MyDocumentActivity.CreateDialogType.DIALOG_TYPE_CREATE_FOLDER) {
                // send is what creates the folder on an online storage.
                current.getSubFolder(name).send(null);
            } else {
                ArrayList<SelectedFilerData> selected = getSelectedItems();
                // index points into the current selection; an index past its end is ignored.
                if (selected.size() <= index) {
                    return;
                }
                selected.get(index).item.rename(name);
            }
        } catch (KMAppDataAlreadyExist e) {
            // A name clash gets its own message and any other failure shows the name error; in
            // both cases the selection and list stay as they were.
            showError(R.string.filer_already_exists);
            return;
        } catch (KMAppException e) {
            e.printStackTrace();
            showError(R.string.file_name_error_message);
            return;
        }
        // On success the action bar closes and the folder is listed again to show the new or
        // renamed entry; this work runs directly rather than through the finder, so busy is not
        // set.
        activity.dismissActionbarCab();
        refreshAfterChange();
    }

    // ---------------------------------------------------------------- name dialog (rename folder)

    /** The folder rename dialog: the name is checked and applied as in the other name dialogs. */
    @Override
    public void onDialogConfirmWithText(String text, Object data, MyDocumentActivity.CreateDialogType dialogType) {
        // A new CreateNameListener does the checking and applying, the same class the
        // create-folder menu entry uses.
        new CreateNameListener(activity).onDialogConfirmWithText(text, data, dialogType);
    }

    @Override
    public void onDialogConfirm(Object data, MyDocumentActivity.CreateDialogType dialogType) {
    }

    @Override
    public void onDialogCancel(Object data, MyDocumentActivity.CreateDialogType dialogType) {
    }

    @Override
    public void onDialogDismissed(Object data, MyDocumentActivity.CreateDialogType dialogType) {
    }

    private static ArrayList<DownloadItem> itemsOf(List<SelectedFilerData> selected) {
        // Unwraps the storage items from the selected rows, keeping their order.
        ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
        for (SelectedFilerData data : selected) {
            items.add(data.item);
        }
        return items;
    }

    public void deleteSelectedFile() {
        // Deletes the current selection; the outcome comes back through onFilesDeleted or
        // onDeleteFailed.
        ArrayList<DownloadItem> items = itemsOf(getSelectedItems());
        if (items.isEmpty() || finder == null) {
            return;
        }
        busy = true;
        cancelKey = finder.deleteFiles(handler, this, items, new ArrayList<DownloadItem>(items));
    }

    /** Moves the selection into the folders named by the paths (one full target path per item). */
    public void moveSelectedFile(List<String> targetPaths, ArrayList<SelectedFilerData> selected) {
        // targetPaths goes to the finder unchanged; failures are reported in onFilesMoved.
        ArrayList<DownloadItem> items = itemsOf(selected);
        if (items.isEmpty() || finder == null) {
            return;
        }
        busy = true;
        cancelKey = finder.moveFiles(handler, this, items, targetPaths);
    }

    public void copySelectedFile(String destPath, ArrayList<SelectedFilerData> selected) {
        // Like a move, this is one pending request until a callback or onCopyCompleted clears
        // busy.
        ArrayList<DownloadItem> items = itemsOf(selected);
        if (items.isEmpty() || finder == null) {
            return;
        }
        busy = true;
        cancelKey = finder.copyFiles(handler, this, items, destPath);
    }

    public void onCopyCompleted() {
        busy = false;
        refreshAfterChange();
    }

    /** True when the folder at path already holds one of the names. */
    public boolean containsFileNameInFolder(String path, List<String> names) throws KMAppException {
        // File.list returns null when path is not a readable directory, so a missing folder counts
        // as holding none of the names.
        String[] existing = new File(path).list();
        if (existing == null || names == null) {
            return false;
        }
        // Names must match exactly, case included: asking for a.pdf in a folder holding A.pdf
        // gives false; the first match returns true.
        for (String name : names) {
            for (String entry : existing) {
                if (entry.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An encrypted or decrypted file has been written next to the original: the list shows the
     * folder again so that the new file appears.
     */
    public void updateLocalStorageNode(String fileId, String path, String fileName) {
        // In search mode only the matching search row is updated, with the modification time and
        // length read from disk; a file that does not exist gives 0 for both.
        if (searchState == SearchResultState.RESULT_LIST && searchAdapter != null) {
            File file = new File(path);
            searchAdapter.updateLocalStorageNode(fileId, path, fileName, file.lastModified(), file.length());
            return;
        }
        // Otherwise the folder is listed again.
        refreshAfterChange();
    }

    private void showError(int messageId) {
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------- FinderListener

    @Override
    public void onProgress(final long index, final String name) {
        // Called on the copy worker's thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The post moves the refresh onto handler's thread; the fragment is checked
                // because the progress view may not be open.
                if (activity.copyProgressFragment != null) {
                    activity.copyProgressFragment.refreshViews();
                }
            }
        });
    }

    @Override
    public void onFolderLoaded(FolderTree.FolderTreeItem node, ArrayList<Folder> folders, ArrayList<DownloadableFile> files) {
        // A folder load ends the pending request whether or not it worked.
        busy = false;
        cancelKey = -1;
        // A null folder list means the load failed; the tree keeps what it had.
        if (folders == null) {
            showError(R.string.filer_failed_get_list);
        } else if (tree != null) {
            // The new children are merged under node in the tree.
            tree.addNode(folders, files, node);
        }
        // The rows are rebuilt only if node is still the open folder; a late result for a folder
        // the user has left only updates the tree.
        if (node == currentNode) {
            buildList();
        }
        updateFinderView();
        // Lets a running start-path jump go one level further.
        continueJump();
    }

    @Override
    public void onFolderStatusChanged(FolderTree.FolderTreeItem node, boolean status) {
        busy = false;
        cancelKey = -1;
        // When the change succeeded the node leaves the tree, and if it was open, its parent
        // becomes the open folder before the relist.
        if (status && tree != null) {
            FolderTree.FolderTreeItem parent = node.getParent();
            tree.removeNode(node);
            if (currentNode == node) {
                currentNode = parent;
            }
        }
        refreshAfterChange();
    }

    @Override
    public void onFolderContentsLoaded(Folder folder, ArrayList<Folder> folders, ArrayList<DownloadableFile> files) {
        busy = false;
        cancelKey = -1;
        // A failed listing shows an error and leaves the tree as it was.
        if (folder == null || folders == null) {
            showError(R.string.filer_failed_get_list);
            updateFinderView();
            return;
        }
        // The first listing after an account is opened builds the tree with this folder as root,
        // then opens and marks the root.
        if (tree == null) {
            tree = finder.buildFolderTree(folder);
            currentNode = tree.getRoot();
            currentNode.setSelected(true);
        }
        // The folder is found in the tree from the root and its contents merged under it; a folder
        // the tree lacks is skipped, but the rows are still rebuilt.
        FolderTree.FolderTreeItem node = tree.seek(folder, tree.getRoot());
        if (node != null) {
            tree.addNode(folders, files, node);
        }
        buildList();
        updateFinderView();
        continueJump();
    }

    @Override
    public void onFileDownloaded(String path, DownloadableFile file) {
        busy = false;
        cancelKey = -1;
        // A null path means the download failed; a success needs nothing further here.
        if (path == null) {
            showError(R.string.filer_failed_download);
        }
    }

    @Override
    public void onFilesDeleted(ArrayList<DownloadItem> deletedItems, ArrayList<DownloadItem> failedItems) {
        busy = false;
        cancelKey = -1;
        // Any failed item gives one message; the action bar closes and the folder is relisted in
        // every case.
        if (failedItems != null && failedItems.size() > 0) {
            showError(R.string.print_file_delete_error_message);
        }
        activity.dismissActionbarCab();
        refreshAfterChange();
    }

    @Override
    public void onDeleteFailed(ArrayList<DownloadItem> deletedItems, ArrayList<DownloadItem> failedItems, KMAppException error) {
        // Handled like a partial delete; the error object itself is not shown.
        onFilesDeleted(deletedItems, failedItems);
    }

    @Override
    public void onSearchResults(ArrayList<Folder> folders, ArrayList<DownloadableFile> files, String[] keywords) {
        busy = false;
        cancelKey = -1;
        // Results that arrive after the search was closed are dropped.
        if (searchAdapter == null) {
            return;
        }
        ArrayList<FileListViewItem> items = new ArrayList<FileListViewItem>();
        // folders and files are iterated without null checks, so the finder must pass lists;
        // folders are added before files, and the adapter then sorts them.
        for (Folder folder : folders) {
            items.add(new FileListViewItem(new SelectedFilerData(account, folder)));
        }
        for (DownloadableFile file : files) {
            items.add(new FileListViewItem(new SelectedFilerData(account, file)));
        }
        searchAdapter.setListItems(items);
        searchAdapter.sortAndRefresh();
        // Switching to RESULT_LIST is what makes shownItems, the go-up row and updateFinderView
        // use the search adapter.
        searchState = SearchResultState.RESULT_LIST;
        updateFinderView();
    }

    @Override
    public void onFilesMoved(ArrayList<String> paths, ArrayList<DownloadItem> failedItems) {
        busy = false;
        cancelKey = -1;
        // The action bar closes and the folder is relisted whether or not any item failed.
        activity.dismissActionbarCab();
        if (failedItems != null && failedItems.size() > 0) {
            // paths is set for a copy, null for a move
            if (paths != null) {
                activity.showCopyErrorDialog();
            } else {
                showError(R.string.move_error_message);
            }
        }
        refreshAfterChange();
    }

    @Override
    public void onFinished() {
        // Clears the pending state for work that ends without a specific result, then redraws.
        busy = false;
        cancelKey = -1;
        updateFinderView();
    }
}
