/*
 * Runs storage operations (listing a root or a folder, searching, deleting, downloading, copying
 * and moving) each on its own background worker thread, and hands results back by posting
 * runnables to an Android Handler for a FinderListener. Every start method builds a worker whose
 * constructor looks up the first free index in a 256-entry slot table. The start method then
 * stores the worker there, starts it and returns that index as the cancel key, or returns -1
 * without starting when the table is full. Callers pass the key to cancelAsyncWork or
 * cancelAsyncCopyWork to flag the worker cancelled and free its slot. Subclasses supply storage
 * and account, and the storage type read from account steers filtering and cancel handling in most
 * workers.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import android.os.Handler;

import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.PSMThread;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataNotExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppSecretFolderException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.FolderSource;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.googledocs.GoogleDocsFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses set storage and account. account must be set before any worker runs, because the
 * workers call account.getStorageType() without a null check; only getAccountType tolerates a null
 * account.
 */
public abstract class FileFinder {
    /**
     * Read only by getRootList, which asks it for the root folder; when it is null the root worker
     * gets a null folder and lists nothing.
     */
    protected FolderSource storage = null;
    protected AccountDataInfo account;
    // One slot per running worker; the slot index is the worker's cancel key
    private AsyncWorker[] workerSlots = new AsyncWorker[256];

    public abstract FolderTree buildFolderTree(Folder root);

    /**
     * Linear scan that returns the first null slot index, or -1 when all 256 slots hold workers.
     * It does not reserve the slot: the start methods write the worker into it only after
     * construction. Example: slots 0 and 1 filled and slot 2 empty gives 2.
     */
    protected int getCancelKey() {
        SimpleLog.debugLog("FinderData", "getCancelKey In");
        int idx = -1;
        for (int i = 0; i < 256; i++) {
            if (this.workerSlots[i] == null) {
                idx = i;
                break;
            }
        }
        SimpleLog.debugLog("FinderData", "getCancelKey Out End");
        return idx;
    }

    /**
     * Keys outside 0..255, including the -1 failure value, are ignored, so passing a failed
     * start's key is harmless. Within this class only the two cancel methods call this.
     */
    protected void releaseCancelKey(int cancelKey) {
        SimpleLog.debugLog("FinderData", "releaseCancelKey In");
        if (this.workerSlots != null && cancelKey > -1 && cancelKey < 256) {
            this.workerSlots[cancelKey] = null;
        }
        SimpleLog.debugLog("FinderData", "releaseCancelKey Out End");
    }

    /**
     * Unknown keys, and keys whose slot is already empty, do nothing. Otherwise refresh() is
     * called on the worker's folder, current item and source, each only if set, before the worker
     * is flagged cancelled and its slot freed. The worker thread itself keeps running until
     * doInBackground next checks the flag.
     */
    public void cancelAsyncWork(int cancelKey) {
        SimpleLog.debugLog("FinderData", "cancelAsyncWork In");
        if (cancelKey > -1 && cancelKey < 256) {
            AsyncWorker task = this.workerSlots[cancelKey];
            if (task != null) {
                if (task.folder != null) {
                    task.folder.refresh();
                }
                if (task.currentItem != null) {
                    task.currentItem.refresh();
                }
                if (task.source != null) {
                    task.source.refresh();
                }
                task.cancelWork();
                // Freeing the slot here means the key can be handed to a new worker while the
                // cancelled thread is still finishing.
                releaseCancelKey(cancelKey);
            }
        }
        SimpleLog.debugLog("FinderData", "cancelAsyncWork Out End");
    }

    /**
     * A KMAppException from storage.getFolder() is only printed, and the worker still starts with
     * a null root. It then lists nothing, leaves succeeded false and, unless cancelled, still
     * posts its load task.
     */
    public int getRootList(Handler handler, FinderListener listener) {
        SimpleLog.debugLog("FinderData", "getRootList In");
        int cancelKey = -1;
        Folder rootFolder = null;
        if (this.storage != null) {
            try {
                rootFolder = this.storage.getFolder();
            } catch (KMAppException e) {
                e.printStackTrace();
            }
        }
        GetRootListWorker task = new GetRootListWorker(rootFolder, handler, listener);
        // The worker's key is -1 when the table is full; the worker is then dropped unstarted and
        // -1 is returned. The slot is written before start() so a cancel can find the worker as
        // soon as it runs.
        if (task != null && task.getCancelKey() != -1) {
            cancelKey = task.getCancelKey();
            this.workerSlots[cancelKey] = task;
            task.start();
        }
        SimpleLog.debugLog("FinderData", "getRootList Out End");
        return cancelKey;
    }

    /**
     * The folder constructor sets needsRefresh, so the worker lists updateFolder directly without
     * first checking its parent.
     */
    public int updateList(Handler handler, FinderListener listener, Folder updateFolder) {
        SimpleLog.debugLog("FinderData", "updateList In");
        int cancelKey = -1;
        UpdateListWorker task = new UpdateListWorker(handler, listener, updateFolder);
        if (task != null) {
            cancelKey = task.getCancelKey();
            if (cancelKey != -1) {
                this.workerSlots[cancelKey] = task;
                task.start();
            }
        }
        SimpleLog.debugLog("FinderData", "updateList Out End");
        return cancelKey;
    }

    /**
     * Uses the node constructor, which first opens the parent and, for storage type 5, checks that
     * the folder is still listed there. updateNode must not be null, because the constructor reads
     * updateNode.folder before anything else.
     */
    public int updateListFromNode(Handler handler, FinderListener listener, FolderTree.FolderTreeItem updateNode) {
        SimpleLog.debugLog("FinderData", "updateList In");
        int cancelKey = -1;
        UpdateListWorker task = new UpdateListWorker(handler, listener, updateNode);
        if (task != null) {
            cancelKey = task.getCancelKey();
            if (cancelKey != -1) {
                this.workerSlots[cancelKey] = task;
                task.start();
            }
        }
        SimpleLog.debugLog("FinderData", "updateList Out End");
        return cancelKey;
    }

    /**
     * Results are collected into the worker's foundFolders and foundFiles, and a task carrying the
     * worker is posted to the handler when the search ends.
     */
    public int searchFiles(Handler handler, FinderListener listener, Folder rootFolder, String[] keywords) {
        SimpleLog.debugLog("FinderData", "serach In");
        int cancelKey = -1;
        SearchWorker task = new SearchWorker(handler, listener, rootFolder, keywords);
        if (task != null) {
            cancelKey = task.getCancelKey();
            if (cancelKey != -1) {
                this.workerSlots[cancelKey] = task;
                task.start();
            }
        }
        SimpleLog.debugLog("FinderData", "serach Out End");
        return cancelKey;
    }

    /**
     * deleteFileList holds the items to delete. fileList is the current listing; deleted items and
     * every entry under a deleted folder's path are removed from it in place on the worker thread.
     */
    public int deleteFiles(Handler handler, FinderListener listener, ArrayList<DownloadItem> deleteFileList, ArrayList<DownloadItem> fileList) {
        SimpleLog.debugLog("FinderData", "deleteFile In");
        int cancelKey = -1;
        DeleteWorker task = new DeleteWorker(handler, listener, deleteFileList, fileList);
        if (task != null) {
            cancelKey = task.getCancelKey();
            if (cancelKey != -1) {
                this.workerSlots[cancelKey] = task;
                task.start();
            }
        }
        SimpleLog.debugLog("FinderData", "deleteFile Out End");
        return cancelKey;
    }

    /**
     * Starts a GetListWorker with parentNode as the worker's target node and latestChildNode as
     * the worker's parentNode argument. The worker looks the pair up in folderTree and reads
     * whether the target's folder is removable.
     */
    public int deleteFolder(Handler handler, FinderListener listener, FolderTree folderTree, FolderTree.FolderTreeItem parentNode, FolderTree.FolderTreeItem latestChildNode) {
        SimpleLog.debugLog("FinderData", "deleteFolder In");
        int cancelKey = -1;
        GetListWorker task = new GetListWorker(handler, listener, folderTree, parentNode, latestChildNode);
        if (task != null) {
            cancelKey = task.getCancelKey();
            if (cancelKey != -1) {
                this.workerSlots[cancelKey] = task;
                task.start();
            }
        }
        SimpleLog.debugLog("FinderData", "deleteFolder Out End");
        return cancelKey;
    }

    /**
     * Returns -1 when no account is set; otherwise whatever storage type the account reports.
     */
    public int getAccountType() {
        SimpleLog.debugLog("FinderData", "getAccountType In");
        int accountType = -1;
        if (this.account != null) {
            accountType = this.account.getStorageType();
        }
        SimpleLog.debugLog("FinderData", "getAccountType Out End");
        return accountType;
    }

    /**
     * The worker derives a local file name from sourceFile and writes it under targetDir. If the
     * worker is found cancelled after the download, it deletes the whole targetDir.
     */
    public int downloadFile(Handler handler, FinderListener listener, DownloadItem sourceFile, String targetDir) {
        SimpleLog.debugLog("FinderData", "download In");
        int cancelKey = -1;
        DownloadWorker task = new DownloadWorker(handler, listener, sourceFile, targetDir);
        if (task != null) {
            cancelKey = task.getCancelKey();
            if (cancelKey != -1) {
                this.workerSlots[cancelKey] = task;
                task.start();
            }
        }
        SimpleLog.debugLog("FinderData", "download Out End");
        return cancelKey;
    }

    /**
     * Called by the workers on their own thread with their cancel key. This default only prints
     * the stack trace; subclasses can override it.
     */
    protected void onExceptionOccurred(KMAppException e, int cancelKey) {
        SimpleLog.debugLog("FinderData", "onExceptionOccurred In");
        e.printStackTrace();
        SimpleLog.debugLog("FinderData", "onExceptionOccurred Out End");
    }

    /**
     * srcFileList and tgtPathList are paired by index, so tgtPathList needs at least as many
     * entries as srcFileList or get(i) throws IndexOutOfBoundsException on the worker thread.
     */
    public int moveFiles(Handler handler, FinderListener listener, ArrayList<DownloadItem> srcFileList, List<String> tgtPathList) {
        SimpleLog.debugLog("FinderData", "deleteFile In");
        int cancelKey = -1;
        MoveWorker task = new MoveWorker(handler, listener, srcFileList, tgtPathList);
        if (task != null) {
            cancelKey = task.getCancelKey();
            if (cancelKey != -1) {
                this.workerSlots[cancelKey] = task;
                task.start();
            }
        }
        SimpleLog.debugLog("FinderData", "deleteFile Out End");
        return cancelKey;
    }

    /**
     * Each source item's description is used as its source path, and the worker records targetDir
     * plus the last path segment as the new path of each item that succeeds.
     */
    public int copyFiles(Handler handler, FinderListener listener, ArrayList<DownloadItem> srcFileList, String tgtDir) {
        SimpleLog.debugLog("FinderData", "copyFile In");
        int cancelKey = -1;
        CopyWorker task = new CopyWorker(handler, listener, srcFileList, tgtDir);
        if (task != null) {
            cancelKey = task.getCancelKey();
            if (cancelKey != -1) {
                this.workerSlots[cancelKey] = task;
                task.start();
            }
        }
        SimpleLog.debugLog("FinderData", "copyFile Out End");
        return cancelKey;
    }

    /**
     * Differs from cancelAsyncWork in three ways: currentItem is not refreshed, and cancelCopy
     * posts no end task; it only withdraws the worker's pending task. CopyWorker checks the flag
     * before each item, so the item in progress still completes.
     */
    public void cancelAsyncCopyWork(int cancelKey) {
        SimpleLog.debugLog("FinderData", "cancelAsyncCopyWork In");
        if (cancelKey > -1 && cancelKey < 256) {
            AsyncWorker task = this.workerSlots[cancelKey];
            if (task != null) {
                if (task.folder != null) {
                    task.folder.refresh();
                }
                if (task.source != null) {
                    task.source.refresh();
                }
                task.cancelCopy();
                releaseCancelKey(cancelKey);
            }
        }
        SimpleLog.debugLog("FinderData", "cancelAsyncCopyWork Out End");
    }

    /**
     * onProgress is called by CopyWorker directly on the worker thread, not through the Handler,
     * so implementations must not assume they run on the handler's thread.
     */
    public interface FinderListener {
        void onProgress(long index, String name);

        void onFolderLoaded(FolderTree.FolderTreeItem node, ArrayList<Folder> folders, ArrayList<DownloadableFile> files);

        void onFolderStatusChanged(FolderTree.FolderTreeItem node, boolean status);

        void onFolderContentsLoaded(Folder folder, ArrayList<Folder> folders, ArrayList<DownloadableFile> files);

        void onFileDownloaded(String path, DownloadableFile file);

        void onFilesDeleted(ArrayList<DownloadItem> deletedItems, ArrayList<DownloadItem> failedItems);

        void onDeleteFailed(ArrayList<DownloadItem> deletedItems, ArrayList<DownloadItem> failedItems, KMAppException error);

        void onSearchResults(ArrayList<Folder> folders, ArrayList<DownloadableFile> files, String[] keywords);

        void onFilesMoved(ArrayList<String> paths, ArrayList<DownloadItem> failedItems);

        void onFinished();
    }

    /**
     * Shared state for every worker. The cancel methods on the outer class read folder,
     * currentItem and source to refresh them, set cancelled, and use pendingTask and handler to
     * withdraw a queued result.
     */
    public abstract class AsyncWorker extends PSMThread {
        protected int cancelKey = -1;
        /**
         * Set by the cancel methods on the caller's thread and polled by doInBackground.
         */
        protected boolean cancelled = false;
        protected Folder folder = null;
        /**
         * Set only while a storage type 4 delete is inside deleteNode, so cancelAsyncWork can
         * refresh exactly that item.
         */
        protected DownloadItem currentItem = null;
        protected Handler handler = null;
        protected FinderListener listener = null;
        /**
         * The last runnable this worker posted; cancelWork and cancelCopy call end() on it and
         * remove it from the handler queue so it does not run.
         */
        protected PSMRunnable pendingTask = null;
        protected DownloadItem source = null;
        protected boolean succeeded = false;

        protected abstract void doInBackground() throws KMAppException;

        /**
         * Records the first free slot index as cancelKey, or leaves -1 when none is free. listener
         * is left null here; each subclass constructor sets it after this returns.
         */
        protected AsyncWorker(DownloadItem source, Handler handler) {
            SimpleLog.debugLog("FinderData", "AsyncWorker#AsyncWorker In");
            this.handler = handler;
            this.source = source;
            this.currentItem = null;
            int preKey = FileFinder.this.getCancelKey();
            if (preKey > -1) {
                this.cancelKey = preKey;
            } else {
                SimpleLog.debugLog("FinderData", "AsyncWorker#AsyncWorker cant get cancelKey");
            }
            SimpleLog.debugLog("FinderData", "AsyncWorker#AsyncWorker Out End");
        }

        /**
         * A KMAppException escaping doInBackground is only printed, and finishThread() runs
         * afterwards in both outcomes. Any other exception leaves run() before finishThread().
         */
        @Override
        public void run() {
            SimpleLog.debugLog("FinderData", "AsyncWorker#run In");
            try {
                doInBackground();
            } catch (KMAppException e) {
                e.printStackTrace();
            }
            super.finishThread();
            SimpleLog.debugLog("FinderData", "AsyncWorker#run Out End");
        }

        /**
         * For storage type 4, or when there is no listener or handler, this only sets the flag;
         * the type 4 workers post their own end task from doInBackground. Otherwise any queued
         * result task is ended and removed, and a ProgressEndTask is posted in its place so the
         * listener is told once.
         */
        protected void cancelWork() {
            SimpleLog.debugLog("FinderData", "AsyncWorker#cancel In");
            this.cancelled = true;
            if (FileFinder.this.account.getStorageType() == 4 || this.listener == null || this.handler == null) {
                SimpleLog.debugLog("FinderData", "AsyncWorker#cancel Out End");
                return;
            }
            if (this.pendingTask != null) {
                this.pendingTask.end();
                this.handler.removeCallbacks(this.pendingTask);
            }
            this.pendingTask = new ProgressEndTask(this);
            this.handler.post(this.pendingTask);
            SimpleLog.debugLog("FinderData", "AsyncWorker#cancel Out End");
        }

        /**
         * Only withdraws a task that is already queued and posts nothing new; with no pending task
         * it just sets the flag.
         */
        protected void cancelCopy() {
            SimpleLog.debugLog("FinderData", "AsyncWorker#cancelCopy In");
            this.cancelled = true;
            if (this.listener == null || this.handler == null || this.pendingTask == null) {
                SimpleLog.debugLog("FinderData", "AsyncWorker#cancelCopy Out End");
                return;
            }
            this.pendingTask.end();
            this.handler.removeCallbacks(this.pendingTask);
            SimpleLog.debugLog("FinderData", "AsyncWorker#cancelCopy Out End");
        }

        public int getCancelKey() {
            SimpleLog.debugLog("FinderData", "AsyncWorker#getCancelKey In");
            SimpleLog.debugLog("FinderData", "AsyncWorker#getCancelKey Out End");
            return this.cancelKey;
        }
    }

    /**
     * Lists the children of the storage root, split into folders and files, for the root view.
     */
    public class GetRootListWorker extends AsyncWorker {
        protected ArrayList<DownloadableFile> files = new ArrayList();
        protected ArrayList<Folder> folders = new ArrayList();
        protected Folder root = null;

        public GetRootListWorker(DownloadItem source, Handler handler, FinderListener listener) {
            super(source, handler);
            SimpleLog.debugLog("FinderData", "GetRootListThread#GetRootThread In");
            this.listener = listener;
            SimpleLog.debugLog("FinderData", "GetRootListThread#GetRootThread Out End");
        }

        @Override
        protected void doInBackground() {
            SimpleLog.debugLog("FinderData", "GetRootListThread#doInBackGround In");
            try {
                // The source comes from storage.getFolder(), so the cast holds; a null source
                // skips listing.
                this.root = (Folder) this.source;
                if (this.root != null) {
                    List<DownloadItem> list = this.root.listChildren(null, this.handler);
                    if (list != null) {
                        for (DownloadItem f : list) {
                            // For storage type 5, entries whose name starts with "." are dropped;
                            // every other type keeps all entries. Example: ".cache" is skipped
                            // under type 5 and kept under type 3.
                            if (FileFinder.this.account.getStorageType() != 5 || !f.getName2().startsWith(".")) {
                                if (f.isFolder()) {
                                    this.folders.add((Folder) f);
                                } else {
                                    this.files.add((DownloadableFile) f);
                                }
                            }
                        }
                        // An empty listing still counts as success; only a null list or an
                        // exception leaves succeeded false.
                        this.succeeded = true;
                    } else {
                        this.succeeded = false;
                    }
                }
            } catch (KMAppException e) {
                FileFinder.this.onExceptionOccurred(e, this.cancelKey);
                this.succeeded = false;
            }
            // When cancelled, only storage type 4 posts RootListCancelledTask here; other types
            // post nothing, because cancelWork already posted ProgressEndTask for them. When not
            // cancelled, FolderLoadTask is posted and reads the worker's lists on the handler's
            // thread, so the lists are complete before posting.
            if (this.cancelled) {
                if (FileFinder.this.account.getStorageType() == 4 && this.listener != null && this.handler != null) {
                    this.pendingTask = new RootListCancelledTask(this);
                    this.handler.post(this.pendingTask);
                }
            } else if (!(this.listener == null || this.handler == null)) {
                this.pendingTask = new FolderLoadTask(this);
                this.handler.post(this.pendingTask);
            }
            SimpleLog.debugLog("FinderData", "GetRootListThread#doInBackGround Out End");
        }
    }

    /**
     * Re-lists one folder. In node mode it first opens the parent, and for storage type 5 it lists
     * again only if the folder still appears there; in folder mode it lists directly.
     */
    public class UpdateListWorker extends AsyncWorker {
        FolderTree.FolderTreeItem folderNode = null;
        private Folder folder3 = null;
        ArrayList<DownloadableFile> files = null;
        ArrayList<Folder> folders = null;
        private boolean needsRefresh = false;

        public UpdateListWorker(Handler handler, FinderListener listener, FolderTree.FolderTreeItem folderNode) {
            // Reads folderNode.folder before the null check below, so a null node throws
            // NullPointerException here.
            super(folderNode.folder, handler);
            SimpleLog.debugLog("FinderData", "UpdateListThread#UpdateListThread In");
            this.listener = listener;
            this.folderNode = folderNode;
            if (folderNode != null) {
                this.folder3 = folderNode.folder;
            }
            SimpleLog.debugLog("FinderData", "UpdateListThread#UpdateListThread Out");
        }

        public UpdateListWorker(Handler handler, FinderListener listener, Folder updateFolder) {
            super(updateFolder, handler);
            SimpleLog.debugLog("FinderData", "UpdateListThread#UpdateListThread In");
            this.listener = listener;
            this.folder3 = updateFolder;
            // Folder mode skips the parent check entirely.
            this.needsRefresh = true;
            SimpleLog.debugLog("FinderData", "UpdateListThread#UpdateListThread Out");
        }

        @Override
        protected void doInBackground() {
            SimpleLog.debugLog("FinderData", "UpdateListThread#doInBackGround In");
            if (this.folder3 != null) {
                try {
                    if (this.folderNode != null) {
                        // The parent is kept in the shared folder field, so cancelAsyncWork
                        // refreshes it as well.
                        this.folder = this.folder3.openParent();
                        if (this.folder != null) {
                            // Every type other than 5 lists again whenever a parent was found.
                            // Type 5 lists again only if the parent still lists a folder with the
                            // same description and name.
                            if (FileFinder.this.account.getStorageType() != 5) {
                                this.needsRefresh = true;
                            } else {
                                // Refresh only if the folder is still listed in its parent
                                List<DownloadItem> parentList = this.folder.listChildren(null, this.handler);
                                if (parentList != null) {
                                    Iterator it = parentList.iterator();
                                    while (it.hasNext()) {
                                        DownloadItem childItem = (DownloadItem) it.next();
                                        if (childItem.isFolder() && this.folder3.getDescription().equals(childItem.getDescription()) && this.folder3.getName2().equals(childItem.getName2())) {
                                            this.needsRefresh = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Decision: with no parent (folder mode, or a node whose parent is null) the
                    // folder is listed; with a parent, it is listed only if needsRefresh is set.
                    // Example: a type 5 folder renamed away from its parent has no match, so files
                    // and folders stay null and succeeded stays false. Nothing is listed once
                    // cancelled.
                    if (!this.cancelled && (this.folder == null || this.needsRefresh)) {
                        List<DownloadItem> entries = this.folder3.listChildren(null, this.handler);
                        if (entries != null) {
                            // New lists are built on each listing, so the posted task sees null
                            // lists when no listing happened and filled lists otherwise.
                            this.files = new ArrayList();
                            this.folders = new ArrayList();
                            for (DownloadItem entry : entries) {
                                // Same type 5 dot-name filter as the root listing.
                                if (FileFinder.this.account.getStorageType() != 5 || !entry.getName2().startsWith(".")) {
                                    if (entry.isFolder()) {
                                        this.folders.add((Folder) entry);
                                    } else {
                                        this.files.add((DownloadableFile) entry);
                                    }
                                }
                            }
                            this.succeeded = true;
                        } else {
                            this.succeeded = false;
                        }
                    }
                } catch (KMAppException e) {
                    FileFinder.this.onExceptionOccurred(e, this.cancelKey);
                    this.succeeded = false;
                }
            }
            // Same result pattern as the other workers: storage type 4 posts its own end task when
            // cancelled, other types rely on cancelWork, and a normal finish posts
            // CreateFolderTask.
            if (this.cancelled) {
                if (FileFinder.this.account.getStorageType() == 4 && this.listener != null && this.handler != null) {
                    this.pendingTask = new CreateFolderEndTask(this);
                    this.handler.post(this.pendingTask);
                }
            } else if (!(this.listener == null || this.handler == null)) {
                this.pendingTask = new CreateFolderTask(this);
                this.handler.post(this.pendingTask);
            }
            SimpleLog.debugLog("FinderData", "UpdateListThread#doInBackGround Out");
        }
    }

    /**
     * Searches below rootFolder for the keywords and splits the hits into folders and files, with
     * the same type 5 dot-name filter.
     */
    public class SearchWorker extends AsyncWorker {
        private Folder rootFolder = null;
        String[] keywords = null;
        ArrayList<Folder> foundFolders = new ArrayList<>();
        ArrayList<DownloadableFile> foundFiles = new ArrayList<>();

        public SearchWorker(Handler handler, FinderListener listener, Folder rootFolder, String[] keywords) {
            super(rootFolder, handler);
            SimpleLog.debugLog("FinderData", "SearchThread#SearchThread In");
            this.listener = listener;
            this.rootFolder = rootFolder;
            this.keywords = keywords;
            SimpleLog.debugLog("FinderData", "SearchThread#SearchThread Out End");
        }

        @Override
        protected void doInBackground() {
            SimpleLog.debugLog("FinderData", "SearchThread#doInBackGround In");
            if (this.rootFolder != null) {
                try {
                    // A null root skips the search, and so does an exception thrown here; the
                    // found lists then stay empty and the result task is still posted.
                    List<DownloadItem> list = this.rootFolder.searchChildren(this.keywords, true, this.handler);
                    if (list != null) {
                        for (DownloadItem f : list) {
                            if (FileFinder.this.account.getStorageType() != 5 || !f.getName2().startsWith(".")) {
                                if (f.isFolder()) {
                                    this.foundFolders.add((Folder) f);
                                } else {
                                    this.foundFiles.add((DownloadableFile) f);
                                }
                            }
                        }
                    }
                } catch (KMAppException e) {
                    FileFinder.this.onExceptionOccurred(e, this.cancelKey);
                }
            }
            if (this.cancelled) {
                if (FileFinder.this.account.getStorageType() == 4 && this.listener != null && this.handler != null) {
                    this.pendingTask = new DeleteEndTask(this);
                    this.handler.post(this.pendingTask);
                }
            } else if (!(this.listener == null || this.handler == null)) {
                this.pendingTask = new DeleteTask(this);
                this.handler.post(this.pendingTask);
            }
            SimpleLog.debugLog("FinderData", "SearchThread#doInBackGround Out End");
        }
    }

    /**
     * Deletes items one at a time, recording what was removed, what failed and, for storage type
     * 5, an error that stops the loop.
     */
    public class DeleteWorker extends AsyncWorker {
        KMAppException error = null;
        ArrayList<DownloadItem> deletedFiles = new ArrayList<>();
        ArrayList<DownloadItem> failedFiles = new ArrayList<>();
        private ArrayList<DownloadItem> files = new ArrayList<>();
        private ArrayList<DownloadItem> targets = new ArrayList<>();
        private Handler callbackHandler;

        public DeleteWorker(Handler handler, FinderListener listener, ArrayList<DownloadItem> files, ArrayList<DownloadItem> targets) {
            // Passes no source, so cancelAsyncWork finds nothing to refresh but currentItem. The
            // handler is also kept as callbackHandler, which is used for the deletes and for
            // posting results.
            super((DownloadItem) null, handler);
            SimpleLog.debugLog("FinderData", "DeleteFileThread#DeleteFileThread In");
            this.listener = listener;
            this.files = files;
            this.callbackHandler = handler;
            this.targets = targets;
            SimpleLog.debugLog("FinderData", "DeleteFileThread#DeleteFileThread Out End");
        }

        @Override
        protected void doInBackground() {
            SimpleLog.debugLog("FinderData", "DeleteFileThread#doInBackGround In");
            // A null or empty list deletes nothing; the result task is still posted with empty
            // lists.
            if (this.files != null && this.files.size() > 0) {
                ArrayList<DownloadItem> delFileList;
                for (DownloadItem f : this.files) {
                    try {
                        // Storage type 5 calls no deleteNode here and only sorts items. Files are
                        // always added; a folder is added only if isRemovable(), and the first
                        // folder that is not removable sets error and stops the loop. Example:
                        // [file a, removable folder b, non-removable folder c, file d] gives
                        // deletedFiles [a, b], sets error, and never reaches d. succeeded reflects
                        // the last item checked.
                        if (FileFinder.this.account.getStorageType() == 5) {
                            this.succeeded = f.isRemovable();
                            if (!f.isFolder() || this.succeeded) {
                                this.deletedFiles.add(f);
                            } else {
                                this.error = new KMAppSecretFolderException();
                                break;
                            }
                        } else if (FileFinder.this.account.getStorageType() == 4) {
                            // Only storage type 4 checks cancelled before each item; once
                            // cancelled, the remaining items are neither deleted nor added to
                            // failedFiles.
                            if (!this.cancelled) {
                                if (f.isFolder()) {
                                    // currentItem is set while the delete runs so that
                                    // cancelAsyncWork can cancel that item mid-call, and it is
                                    // cleared straight after. Only type 4 checks cancelled between
                                    // items; other types run the whole list.
                                    this.currentItem = f;
                                    ((Folder) this.currentItem).deleteNode(this.callbackHandler);
                                } else {
                                    this.currentItem = f;
                                    ((DownloadableFile) this.currentItem).deleteNode(this.callbackHandler);
                                }
                                // Cleared right after the call returns, so a later cancel does not
                                // refresh an item that is already deleted.
                                this.currentItem = null;
                                // deletedFiles receives whatever collectChildren takes out of
                                // targets: the item itself, or every entry under a deleted
                                // folder's path, which need not include the folder itself.
                                delFileList = collectChildren(f, this.targets);
                                this.deletedFiles.addAll(delFileList);
                            } else {
                                break;
                            }
                        } else {
                            // Other storage types delete every item without checking for
                            // cancellation.
                            if (f.isFolder()) {
                                ((Folder) f).deleteNode(this.callbackHandler);
                            } else {
                                ((DownloadableFile) f).deleteNode(this.callbackHandler);
                            }
                            delFileList = collectChildren(f, this.targets);
                            this.deletedFiles.addAll(delFileList);
                        }
                    } catch (KMAppDataNotExist notExist) {
                        try {
                            delFileList = collectChildren(f, this.targets);
                            this.deletedFiles.addAll(delFileList);
                        } catch (KMAppException e) {
                            e.printStackTrace();
                        }
                    } catch (KMAppException e) {
                        e.printStackTrace();
                        this.failedFiles.add(f);
                    }
                }
            }
            // Uses callbackHandler for posting: ListLoadTask for a cancelled storage type 4 run,
            // and ListRefreshTask for a normal finish.
            if (this.cancelled) {
                if (FileFinder.this.account.getStorageType() == 4 && this.listener != null && this.callbackHandler != null) {
                    this.pendingTask = new ListLoadTask(this);
                    this.callbackHandler.post(this.pendingTask);
                }
            } else if (!(this.listener == null || this.callbackHandler == null)) {
                this.pendingTask = new ListRefreshTask(this);
                this.callbackHandler.post(this.pendingTask);
            }
            SimpleLog.debugLog("FinderData", "DeleteFileThread#doInBackGround Out End");
        }

        // Takes the given item, or every entry under its folder path, out of entries and returns them
        private ArrayList<DownloadItem> collectChildren(DownloadItem parent, ArrayList<DownloadItem> entries) throws KMAppException {
            ArrayList<DownloadItem> collected = new ArrayList();
            int i;
            // Items without a folder path (files, and folders whose getFolderPath() is null) are
            // matched by equality: the item is returned even if it is not in entries, and only its
            // first equal entry is removed.
            if ((parent.isFolder() ? ((Folder) parent).getFolderPath() : null) == null) {
                collected.add(parent);
                entries.remove(parent);
            } else {
                // Folders match by path prefix. Example: parent path "/a/" with entries
                // "/a/x.pdf", "/a/sub/" and "/b/y" collects and removes the first two.
                int size = entries.size();
                ArrayList<DownloadItem> toRemove = new ArrayList();
                // Matches are removed in a second pass so the indices and the size read above stay
                // valid during the scan.
                for (i = 0; i < size; i++) {
                    DownloadItem item = (DownloadItem) entries.get(i);
                    if (isInFolder((Folder) parent, item)) {
                        collected.add(item);
                        toRemove.add(item);
                    }
                }
                Iterator it = toRemove.iterator();
                while (it.hasNext()) {
                    DownloadItem rmFile = (DownloadItem) it.next();
                    entries.remove(rmFile);
                }
            }
            return collected;
        }

        /**
         * Folders are compared by their folder path and files by their download URL. The test is a
         * plain string prefix, so it depends on how folder paths end: "/a" is a prefix of "/ab/c"
         * as well as "/a/c".
         */
        private boolean isInFolder(Folder folder, DownloadItem file) throws KMAppException {
            String folderUrl = folder.getFolderPath();
            return (file.isFolder() ? ((Folder) file).getFolderPath() : ((DownloadableFile) file).getDownloadUrl()).startsWith(folderUrl);
        }
    }

    /**
     * Downloads one file into targetDir under a name derived from the item's name, and deletes
     * targetDir if the worker is found cancelled afterwards.
     */
    public class DownloadWorker extends AsyncWorker {
        String localPath = null;
        private String fileName = null;
        DownloadItem sourceFile = null;
        private String targetDir = null;

        public DownloadWorker(Handler handler, FinderListener listener, DownloadItem sourceFile, String targetDir) {
            super(sourceFile, handler);
            SimpleLog.debugLog("FinderData", "DownloadThread#DownloadThread In");
            this.listener = listener;
            this.sourceFile = sourceFile;
            this.targetDir = targetDir;
            SimpleLog.debugLog("FinderData", "DownloadThread#DownloadThread Out End");
        }

        @Override
        protected void doInBackground() {
            SimpleLog.debugLog("FinderData", "DownloadThread#doInBackGround In");
            if (this.sourceFile != null) {
                try {
                    this.fileName = this.sourceFile.getName2();
                    if (this.fileName != null) {
                        // A GoogleDocsFile that needs conversion gets ".pdf" appended, so "Report"
                        // becomes "Report.pdf".
                        if ((this.sourceFile instanceof GoogleDocsFile) && ((GoogleDocsFile) this.sourceFile).needsConversion()) {
                            this.fileName += ".pdf";
                        } else {
                            int pos = this.fileName.lastIndexOf(".");
                            if (pos >= 0) {
                                String ext = this.fileName.substring(pos);
                                if (!this.fileName.endsWith(ext)) {
                                    this.fileName += ext;
                                }
                            }
                        }
                    } else {
                        // A null name falls back to the same fixed name that toLocalFileName uses
                        // for unusable names.
                        this.fileName = "PreviewData.dat";
                    }
                    this.fileName = toLocalFileName(this.fileName);
                    // Example: targetDir "/data/tmp" and name "a/b.pdf" become "a_b.pdf" and then
                    // "/data/tmp/a_b.pdf".
                    this.localPath = this.targetDir + "/" + this.fileName;
                    ((DownloadableFile) this.sourceFile).downloadTo(this.localPath, this.handler, true);
                    // Set only when downloadTo returns without throwing; a failure is printed and
                    // leaves it false.
                    this.succeeded = true;
                } catch (KMAppException e) {
                    e.printStackTrace();
                }
            }
            // The cancel check comes after the download, so a cancelled worker deletes the whole
            // targetDir even when the download finished, and clears the field so nothing else uses
            // it.
            if (this.cancelled) {
                if (this.targetDir != null) {
                    StorageFolders.getInstance().deleteFolder(this.targetDir);
                    this.targetDir = null;
                }
                if (FileFinder.this.account.getStorageType() == 4 && this.listener != null && this.handler != null) {
                    this.pendingTask = new UploadEndTask(this);
                    this.handler.post(this.pendingTask);
                }
            } else if (!(this.listener == null || this.handler == null)) {
                this.pendingTask = new UploadTask(this);
                this.handler.post(this.pendingTask);
            }
            SimpleLog.debugLog("FinderData", "DownloadThread#doInBackGround Out End");
        }

        // Turns a storage item name into a single file name inside the target directory
        private String toLocalFileName(String name) {
            // Both separators become "_" so the result stays one name inside the target directory.
            // Example: "..\\x/y" becomes ".._x_y".
            String local = name.replace('/', '_').replace('\\', '_');
            // Names that are empty, or are exactly "." or "..", would not name a file, so they
            // fall back to the fixed name.
            if (local.isEmpty() || local.equals(".") || local.equals("..")) {
                return "PreviewData.dat";
            }
            return local;
        }
    }

    /**
     * Processes the source items in order by calling moveTo on each. It records the new path of
     * each success and the failures, and reports progress after every success.
     */
    public class CopyWorker extends AsyncWorker {
        ArrayList<DownloadItem> failedFiles = new ArrayList<>();
        ArrayList<String> copiedPaths = new ArrayList<>();
        private String targetDir = null;
        private ArrayList<DownloadItem> sourceFiles = new ArrayList<>();

        public CopyWorker(Handler handler, FinderListener listener, ArrayList<DownloadItem> srcFileList, String tgtDir) {
            super((DownloadItem) null, handler);
            SimpleLog.debugLog("FinderData", "CopyFileThread#CopyFileThread In");
            this.listener = listener;
            this.sourceFiles = srcFileList;
            this.targetDir = tgtDir;
            SimpleLog.debugLog("FinderData", "CopyFileThread#CopyFileThread Out End");
        }

        @Override
        protected void doInBackground() {
            SimpleLog.debugLog("FinderData", "CopyFileThread#doInBackGround In");
            if (this.sourceFiles != null) {
                int size = this.sourceFiles.size();
                // Stops before the next item once cancelled; paths already recorded stay in
                // copiedPaths and are still reported.
                for (int i = 0; i < size && !this.cancelled; i++) {
                    DownloadItem destFile = (DownloadItem) this.sourceFiles.get(i);
                    try {
                        // The item's description is its source path. The recorded new path is
                        // targetDir plus the last segment of that path: "/sd/in/a.pdf" with
                        // targetDir "/sd/out" gives "/sd/out/a.pdf".
                        String srcPath = ((DownloadItem) this.sourceFiles.get(i)).getDescription();
                        File destination = new File(srcPath);
                        destFile.moveTo(this.targetDir, srcPath);
                        String temp = this.targetDir + File.separator + destination.getName();
                        this.copiedPaths.add(temp);
                        // Called directly on the worker thread with the zero-based index, and
                        // listener is dereferenced without a null check, so copyFiles needs a
                        // non-null listener whenever an item succeeds.
                        this.listener.onProgress((long) i, destination.getName());
                    } catch (KMAppException e) {
                        this.failedFiles.add(destFile);
                        e.printStackTrace();
                    }
                }
            }
            // CopyResultTask is posted whether or not the run was cancelled, since cancelCopy
            // posts no end task of its own.
            if (!(this.listener == null || this.handler == null)) {
                this.pendingTask = new CopyResultTask(this);
                this.handler.post(this.pendingTask);
            }
            SimpleLog.debugLog("FinderData", "CopyFileThread#doInBackGround Out End");
        }
    }

    /**
     * Calls removeChild on each source item with the target path at the same index, and records
     * the items that moved and the items that failed.
     */
    public class MoveWorker extends AsyncWorker {
        ArrayList<DownloadItem> failedFiles = new ArrayList<>();
        ArrayList<DownloadItem> movedFiles = new ArrayList<>();
        private List<String> targetPaths = new ArrayList();
        private ArrayList<DownloadItem> sourceFiles = new ArrayList();

        public MoveWorker(Handler handler, FinderListener listener, ArrayList<DownloadItem> srcFileList, List<String> tgtPathList) {
            super((DownloadItem) null, handler);
            SimpleLog.debugLog("FinderData", "MoveFileThread#MoveFileThread In");
            this.listener = listener;
            this.sourceFiles = srcFileList;
            this.targetPaths = tgtPathList;
            SimpleLog.debugLog("FinderData", "MoveFileThread#MoveFileThread Out End");
        }

        @Override
        protected void doInBackground() {
            SimpleLog.debugLog("FinderData", "MoveFileThread#doInBackGround In");
            if (this.sourceFiles != null) {
                int size = this.sourceFiles.size();
                // There is no cancellation check here; the whole list is processed even after a
                // cancel.
                for (int i = 0; i < size; i++) {
                    DownloadItem file = (DownloadItem) this.sourceFiles.get(i);
                    try {
                        file.removeChild((String) this.targetPaths.get(i));
                        this.movedFiles.add(file);
                    } catch (KMAppException e) {
                        this.failedFiles.add(file);
                        e.printStackTrace();
                    }
                }
            }
            // RenameTask is posted after every run, cancelled or not, as long as listener and
            // handler are set.
            if (!(this.listener == null || this.handler == null)) {
                this.pendingTask = new RenameTask(this);
                this.handler.post(this.pendingTask);
            }
            SimpleLog.debugLog("FinderData", "MoveFileThread#doInBackGround Out End");
        }
    }

    /**
     * Looks up a target node in a FolderTree and reads whether its folder is removable, then posts
     * the result.
     */
    public class GetListWorker extends AsyncWorker {
        boolean hasMore = false;
        FolderTree.FolderTreeItem childNode = null;
        FolderTree tree = null;
        FolderTree.FolderTreeItem folder2 = null;
        private FolderTree.FolderTreeItem parentNode = null;

        /**
         * Stores targetNode as folder2 and parentNode as parentNode. Neither may be null, since
         * doInBackground dereferences both without checks.
         */
        public GetListWorker(Handler handler, FinderListener listener, FolderTree folderTree, FolderTree.FolderTreeItem targetNode, FolderTree.FolderTreeItem parentNode) {
            super((DownloadItem) null, handler);
            SimpleLog.debugLog("FinderData", "GetListThread#GetRootThread In");
            this.listener = listener;
            this.tree = folderTree;
            this.folder2 = targetNode;
            this.parentNode = parentNode;
            SimpleLog.debugLog("FinderData", "GetListThread#GetRootThread Out End");
        }

        @Override
        protected void doInBackground() throws KMAppException {
            SimpleLog.debugLog("FinderData", "GetListThread#doInBackGround In");
            // childNode is set to folder2's parent only when seek returns non-null; otherwise it
            // stays null for the posted task.
            if (this.tree.seek(this.parentNode.folder, this.folder2) != null) {
                this.childNode = this.folder2.getParent();
            }
            this.hasMore = this.folder2.folder.isRemovable();
            // Same result pattern: storage type 4 posts FileDownloadEndTask when cancelled, and a
            // normal finish posts FileDownloadTask.
            if (this.cancelled) {
                if (FileFinder.this.account.getStorageType() == 4 && this.listener != null && this.handler != null) {
                    this.pendingTask = new FileDownloadEndTask(this);
                    this.handler.post(this.pendingTask);
                }
            } else if (!(this.listener == null || this.handler == null)) {
                this.pendingTask = new FileDownloadTask(this);
                this.handler.post(this.pendingTask);
            }
            SimpleLog.debugLog("FinderData", "GetListThread#doInBackGround Out End");
        }
    }
}
