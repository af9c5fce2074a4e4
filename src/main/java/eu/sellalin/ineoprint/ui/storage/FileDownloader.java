/*
 * Downloads storage items into a local directory on a background PSMThread and reports back to a
 * DownloadListener2 through a Handler created with that thread. download() turns each DownloadItem
 * into a DownloadEntry or FolderEntry with a collision-free path under targetDir, then starts an
 * AsyncDownloader. Its run loop calls downloadItem for each entry; downloadItem checks free space
 * and name length, then downloads a file or recurses through downloadFolder. Each top-level
 * attempt is appended to downloadResults, which the worker thread and the caller share. A
 * SharePoint auth error pauses the queue into retryItems for retryDownload to resume, and
 * cancelDownload stops the loop and reports cancellation.
 */
package eu.sellalin.ineoprint.ui.storage;

import android.os.Handler;
import android.text.TextUtils;

import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.PSMThread;
import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppMemoryFullException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNameLengthOverException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNotYetException;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.googledocs.GoogleDocsFile;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointDocLibLists;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointFile;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointFolder;
import eu.sellalin.ineoprint.ui.storage.smb.SmbFile;
import eu.sellalin.ineoprint.ui.storage.smb.SmbFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * ファイルダウンローダークラス
 *
 */
public class FileDownloader {
	/**
	 * Set only while an SMB file inside a folder is downloading, so cancel() can refresh that file
	 * from the caller's thread.
	 */
	private DownloadableFile currentItem = null;
	/**
	 * Holds one DownloadResult per top-level entry attempted, appended in downloadItem. download()
	 * and downloadQueue() clear it, retryDownload() trims it, and it is handed as-is to
	 * onFinished.
	 */
	ArrayList<DownloadResult> downloadResults = new ArrayList<DownloadResult>();
	DownloadListener2 callback = null;
	private String targetDir = null;
	private AsyncDownloader asyncTask = null;
	/**
	 * Holds the entry that hit a SharePoint auth error, followed by every entry still queued at
	 * that moment; it is null when there is nothing to resume.
	 */
	private ArrayList<DownloadEntry> retryItems = null;

	/**
	 * 
	 * デフォルトコンストラクタ
	 *
	 */
	public FileDownloader() {
		SimpleLog.debugLog("KMAppDownloader", "KMAppDownloader In");
		
		SimpleLog.debugLog("KMAppDownloader", "KMAppDownloader Out End");
	}
	
	/**
	 * テンポラリ一時ファイルパス作成メソッド
	 * @param item ダウンロードアイテムオブジェクト
	 * @return テンポラリ一時ファイルパス
	 */
	private String resolveTempFilePath(DownloadItem item) {
		SimpleLog.debugLog("KMAppDownloader", "createTempFilePath In");
		String outputPath = null;
		String fileName = "";		
		try {
			fileName = item.getName2();
			// Returns null unless targetDir is set and the name is a single path component, so a
			// name like "a/b" or ".." cannot place the file outside targetDir. download() skips
			// items for which this returns null.
			if(this.targetDir != null && fileName != null && isSingleNameComponent(fileName)) {
				String joinedPath = this.targetDir + File.separator + fileName;
				// Passing !item.isFolder() makes uniqueFilePath rename only on a clash of the same
				// kind: a file with a file, or a folder with a folder.
				outputPath = uniqueFilePath(joinedPath,!item.isFolder());
			}
		}catch(KMAppException e) {
			e.printStackTrace();
			// A KMAppException from getName2 or isFolder arrives before outputPath is assigned, so
			// this returns null and the item is skipped.
			return outputPath;
		}
		SimpleLog.debugLog("KMAppDownloader", "createTempFilePath Out End");
		return outputPath;
	}
	/**
	 * 名前がフォルダ区切りや親フォルダ参照を含まない単一の名前かどうかを判定する
	 * @param name 名前
	 * @return 単一の名前ならtrue
	 */
	private static boolean isSingleNameComponent(String name) {
		// new File(name).getName() equals name only when the name has no separator; for
		// "docs/a.pdf" it yields "a.pdf" and the check fails. "." and ".." pass that test, so they
		// are rejected separately.
		return name != null
				&& new File(name).getName().equals(name)
				&& !".".equals(name)
				&& !"..".equals(name);
	}
	/**
	 * 重複ファイルパスの処理を行う
	 * @param path ファイルパス
	 * @param isFile ファイルかどうか
	 * @return 重複しないファイルパス
	 */
	private String uniqueFilePath(String path, boolean isFile) {
		File targetFile = new File(path);
		// Renames only when something of the same kind already exists; an existing directory at a
		// file's path, or the reverse, leaves the path unchanged.
		if(targetFile.exists() && ((isFile && targetFile.isFile()) || (!isFile && targetFile.isDirectory()))) {
			int start_pos	= -1;
			int end_pos 	= -1;
			if(path.contains(File.separator)) {
				start_pos	= path.lastIndexOf(File.separator);
			}
			if(path.contains(".")) {
				end_pos 	= path.lastIndexOf(".");
			}
			String ext_name = null;
			
			// Splits off the extension only when the last dot follows the last separator and that
			// separator is past index 0. "/d/a.pdf" gives base "/d/a" and ext ".pdf". "/d.x/a"
			// keeps no ext because its dot precedes the separator, and "/a.pdf" keeps none because
			// start_pos is 0.
			if(isFile && start_pos > 0 && start_pos < end_pos) {
				ext_name = path.substring(end_pos);
				String base_name = path.substring(0, end_pos);
				
				// ".ineopaenc" の場合は直前の拡張子も拡張子として扱う
				if(ext_name.equals(".ineopaenc") && base_name.lastIndexOf(".") > start_pos) {
					// Example: "/d/a.pdf.ineopaenc" gives ext ".pdf.ineopaenc" and path "/d/a", so
					// the counter lands before both extensions.
					ext_name = base_name.substring(base_name.lastIndexOf(".")) + ext_name;
					path = base_name.substring(0, base_name.lastIndexOf("."));
				} else {
					path = base_name;
				}
			}
			
			String uniquePath = null;
			// Tries (1), (2) and so on until a path is free: "/d/a.pdf" becomes "/d/a(1).pdf", or
			// "/d/a(2).pdf" if that exists too, and a folder "/d/sub" becomes "/d/sub(1)". Only
			// existence is tested here, not the kind.
			for(int index = 1; index < Integer.MAX_VALUE; index++) {
				String newPath = path + "(" + Integer.toString(index) + ")";
				if(ext_name != null) {
					newPath = newPath + ext_name;
				}
				File uniqueFile = new File(newPath);
				if(!uniqueFile.exists()) {
					uniquePath = newPath;
					break;
				}
			}
			// uniquePath stays null only if every index up to Integer.MAX_VALUE - 1 is taken.
			path = uniquePath;
		}
		SimpleLog.debugLog("KMAppDownloader", "createTempFilePath Out End");
		return path;
	}
	/**
	 * Core download method
	 * @param entry ダウンロードエントリー
	 * @param handler Handler
	 * @return ダウンロードItem
	 */
	private DownloadResult downloadItem(DownloadEntry entry, Handler handler) {
		SimpleLog.debugLog("KMAppDownloader", "downloadCore In");
		
		DownloadResult res = null;
		DownloadItem kmapp_file = null;
		if (entry != null) {
			kmapp_file = entry.item;
			String targetPath = entry.path;
			
			try {
				// The result is registered before any work, so a failed entry still appears in
				// downloadResults with its error; retryDownload later finds it by item identity
				// and removes it.
				res = new DownloadResult(targetPath, kmapp_file, null);
				this.downloadResults.add(res);
				// resultPath receives the item's own name, not the local path.
				res.resultPath = kmapp_file.getName2();
				
				if(entry.isFileEntry()) {
					long fileSize = ((DownloadableFile)kmapp_file).getSize2();
					long freeSpace = StorageFolders.getInstance().getAvailableStorageBytes();
					String fileName = targetPath.substring(targetPath.lastIndexOf(File.separator) + 1); 
					// Requires 1 MiB (1048576 bytes) of headroom beyond the file size: a 10 MiB
					// file fails unless at least 11 MiB are free.
					if((fileSize + 1048576L) > freeSpace) {
						throw new KMAppMemoryFullException();
					}
					// The length check applies to the last component of targetPath, which can
					// differ from the item name after a "(n)" suffix or an added ".pdf". An empty
					// last component skips the check.
					if(!TextUtils.isEmpty(fileName) && !AppUtility.isWithinByteLimit(fileName,255)) {
						throw new KMAppNameLengthOverException();
					}
					((DownloadableFile)kmapp_file).downloadTo(targetPath, handler, true);
					// error changes from the initial KMAppNotYetException to null only after the
					// download call returns, which is what marks the result successful for
					// deleteAllFiles.
					res.error = null;
				}else {
					downloadFolder((Folder)kmapp_file, (FolderEntry)entry, targetPath, handler);
					res.error = null;
				}
			} catch (KMAppException e) {
				// On failure path is cleared and the exception is not rethrown, so run moves on to
				// the next entry unless it pauses.
				res.error = e;
				res.path = null;
			}
		}
		SimpleLog.debugLog("KMAppDownloader", "downloadCore Out End");
		return res;
	}
	/**
	 * Create folder when download folder
	 * @param folder フォルダオブジェクト
	 * @param folderEntry フォルダーエントリー
	 * @param downloadRoot ダウンロード先フォルダのパス
	 * @param handler ハンドラクラス
	 * @throws KMAppException KMAppの例外クラス
	 */
	private void downloadFolder(Folder folder, FolderEntry folderEntry, String downloadRoot, Handler handler) throws KMAppException {
		SimpleLog.debugLog("KMAppDownloader", "downloadFolder In");

		if(downloadRoot != null) {
			File target = new File(downloadRoot);
			if (!target.exists() || !target.isDirectory()) {
				//Create the folder if it does not exist yet.
				target.mkdirs();
			}
			Logger.logDebug("KMAppDownloader", "target = " + target.getAbsolutePath() + 
					                " isExist = " + target.exists() + 
					                " isFile = " + target.isFile() + 
					                " idDir = " + target.isDirectory());

		}
		if(folder != null && folderEntry != null && downloadRoot != null) {
			// Children are listed only on the first visit. A FolderEntry resumed by retryDownload
			// keeps its remaining children, so processed children are not revisited.
			List<DownloadItem> list = folderEntry.children == null ? folder.listChildren(null, handler) : null;
			if (list != null) {
				ArrayList<DownloadEntry> entryList = new ArrayList<DownloadEntry>();
				for (DownloadItem item : list) {
					try {
						String itemName = item.getName2();
						// Children whose names contain a separator or are "." or ".." are dropped.
						// A child whose getName2 or isFolder throws is only logged, so one bad
						// child does not stop the listing.
						if(!isSingleNameComponent(itemName)) {
							continue;
						}
						String downloadPath = downloadRoot + File.separator + itemName;
						if(item.isFolder()) {
							entryList.add(new FolderEntry(uniqueFilePath(downloadPath, false), item));
						}else {
							// Google Docs files that need conversion get ".pdf" appended before
							// the uniqueness check, so the clash test uses the name actually
							// written.
							if(item instanceof GoogleDocsFile && ((GoogleDocsFile)item).needsConversion()) {
								downloadPath = downloadPath + ".pdf";
							}
							entryList.add(new DownloadEntry(uniqueFilePath(downloadPath, true), item));
						}
					} catch (KMAppException e) {
						e.printStackTrace();
					}
				}
				folderEntry.children = entryList;
			}
			
			if(folderEntry.children != null) {
				// Entries are removed from the front as they are taken, so children holds exactly
				// what is still pending if an exception or cancel ends the loop early.
				while (folderEntry.children.size() > 0 ) {
					DownloadEntry downloadEntry = folderEntry.children.remove(0);
					DownloadItem item = downloadEntry.item;
					
					// SMB フォルダー取得キャンセル
					if((item instanceof SmbFolder || item instanceof SmbFile) && this.asyncTask.cancelled) {
						break;
					}
					
					if(downloadEntry.isFileEntry()) {
						File file = new File(downloadEntry.path);
						// A file already present at its path is not fetched again, which lets a
						// resumed folder pass over files written before it stopped.
						if (file.exists()) {
							//Skip the loop, because the file already exists.
							continue;
						}
						
						long fileSize = ((DownloadableFile)item).getSize2();
						long freeSpace = StorageFolders.getInstance().getAvailableStorageBytes();
						
						// Uses the same 1 MiB headroom rule as downloadItem. The exception leaves
						// the whole folder tree, and the top-level result records it.
						if((fileSize + 1048576L) > freeSpace) {
							throw new KMAppMemoryFullException();
						}
						if(item instanceof SmbFile) {
							// SMBファイル処理中を保持するため
							this.currentItem = (DownloadableFile)item;
							((DownloadableFile)item).downloadTo(downloadEntry.path, handler, true);
							this.currentItem = null;
						} else {
							((DownloadableFile)item).downloadTo(downloadEntry.path, handler, true);
						}
					}else {
						String itemName = item.getName2();
						if(!isSingleNameComponent(itemName)) {
							continue;
						}
						// The child folder is written to downloadRoot joined with its name.
						String downloadPath = downloadRoot + File.separator + itemName;
						downloadFolder((Folder)item, (FolderEntry)downloadEntry, downloadPath, handler);
					}
				}
			}
		}
		SimpleLog.debugLog("KMAppDownloader", "downloadFolder Out End");
	}
	/**
	 * Initialize method for download
	 * @param files ダウンロードファイルリスト
	 * @param dir ディレクトリ
	 * @param callback リスナクラス
	 */
	public void download(ArrayList<DownloadItem> files,String dir,DownloadListener2 callback) {
		SimpleLog.debugLog("KMAppDownloader", "download In");
		// Results and any pending retry from an earlier run are discarded before the new batch
		// starts.
		this.downloadResults.clear();
		this.retryItems = null;
		
		this.callback = callback;
		this.targetDir = dir;
		
		ArrayList<DownloadEntry> downloadList = new ArrayList<DownloadEntry>();
		if(files != null && downloadList != null) {
			for(DownloadItem item:files) {
				try {
					// An item whose path cannot be resolved, or whose isFolder throws, is left out
					// of the batch and gets no result entry.
					String entryPath = resolveTempFilePath(item);
					if(entryPath == null) {
						continue;
					}
					if(item.isFolder()) {
						downloadList.add(new FolderEntry(entryPath, item));
					}else {
						downloadList.add(new DownloadEntry(entryPath, item));
					}
				}catch(KMAppException e) {
					e.printStackTrace();
				}
			}
			// The thread starts even if every item was skipped; run then posts FinishTask at once,
			// so onFinished still fires with an empty list. When files is null, no thread starts
			// and the listener hears nothing.
			this.asyncTask = new AsyncDownloader(downloadList);
			this.asyncTask.start();
		}
		SimpleLog.debugLog("KMAppDownloader", "download Out End");
	}
	/**
	 *　ダウンロードキューイングメソッド
	 * @param listener リスナクラス
	 * @param downloadList ダウンロードエントリーリスト
	 */
	public void downloadQueue(DownloadListener2 listener, ArrayList<DownloadEntry> downloadList) {
		// Takes prebuilt entries as given. targetDir keeps its earlier value, and each path is
		// made unique only when run reaches that entry.
		SimpleLog.debugLog("KMAppDownloader", "download In");
		this.downloadResults.clear();
		this.retryItems = null;
		
		this.callback = listener;
		
		this.asyncTask = new AsyncDownloader(downloadList);
		this.asyncTask.start();
		SimpleLog.debugLog("KMAppDownloader", "download Out End");
	}
	/**
	 *　一時ファイルを削除するメソッド
	 */
	public void deleteAllFiles() {
		SimpleLog.debugLog("KMAppDownloader", "deleteAllFiles In");
		if (this.downloadResults != null) {
			for (DownloadResult res : this.downloadResults) {
				// Only successful results are deleted, since failed ones have a null path.
				if( res.error == null) {
					File file = new File(res.path);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
		if (this.targetDir != null) {
			// The whole targetDir is then passed to StorageFolders.deleteFolder.
			StorageFolders.getInstance().deleteFolder(this.targetDir);
		}
		SimpleLog.debugLog("KMAppDownloader", "deleteAllFiles Out End");
	}
	/**
	 *　ダウンロードキャンセルメソッド
	 */
	public void cancelDownload() {
		SimpleLog.debugLog("KMAppDownloader", "cancelDownload In");
		// Does nothing before the first download; otherwise it cancels the most recent
		// AsyncDownloader.
		if (this.asyncTask != null) {
			this.asyncTask.cancel();
		}
		SimpleLog.debugLog("KMAppDownloader", "cancelDownload Out End");
	}
	/**
	 *　ダウンロードリトライメソッド
	 */
	public void retryDownload() {
		SimpleLog.debugLog("KMAppDownloader", "retryDownload In");
		// Does nothing unless a pause left retryItems behind.
		if (this.retryItems != null && this.callback != null) {
			ArrayList<DownloadEntry> retryDownloadList = new ArrayList<DownloadEntry>();
			if(this.downloadResults != null && this.retryItems != null) {
				for(DownloadEntry tmpEntry:this.retryItems) {
					// Walks backwards so that removing by index does not shift entries still to be
					// checked. Matching by item identity drops the paused entry's failed result,
					// so the retry adds a fresh one.
					for(int index = this.downloadResults.size() - 1;index >= 0; index--) {
						DownloadResult res = this.downloadResults.get(index);
						if(res.item == tmpEntry.item) {
							this.downloadResults.remove(index);
						}
					}
				}
			}
			retryDownloadList.addAll(this.retryItems);
			this.asyncTask = new AsyncDownloader(retryDownloadList);
			this.asyncTask.start();
			// Cleared so a second call cannot start the same retry twice; a new pause fills it
			// again.
			this.retryItems = null;
		}
		SimpleLog.debugLog("KMAppDownloader", "retryDownload Out End");
	}
	/**
	 *　ダウンローダーリザルト取得メソッド
	 * @return ダウンロードリスト
	 */
	public ArrayList<DownloadResult> getDownloadResult() {
		SimpleLog.debugLog("KMAppDownloader", "getDownloadResult In");
		SimpleLog.debugLog("KMAppDownloader", "getDownloadResult Out End");
		// Returns the live list the worker thread appends to, not a copy.
		return this.downloadResults;
	}

	/**
	 *　ダウンロードリスナインターフェイス
	 */
	public interface DownloadListener2 {
		/**
		 * Posted on the handler's thread when the queue ends without cancel or pause.
		 */
		public void onFinished(final ArrayList<DownloadResult> results);
		/**
		 * For non-SMB items cancel() calls this directly; for SMB items FinishTask calls it.
		 */
		public void onCancelled2(FileDownloader target);
		/**
		 * Posted to the handler from pause().
		 */
		public void onItemPaused(DownloadEntry entry);
	}

	/**
	 *　非同期ダウンローダー内部クラス
	 */	
	class AsyncDownloader extends PSMThread {
		private Handler handler = null;
		private PSMRunnable task = null;
		/**
		 * Pending entries, taken from the front by run; pause copies whatever remains into
		 * retryItems.
		 */
		ArrayList<DownloadEntry> queue = null;
		/**
		 * The entry being processed, read by cancel() and FinishTask while run works.
		 */
		DownloadEntry current = null;
		/**
		 * Checked before each entry. cancel() and pause() both set it, ending the loop once the
		 * current entry finishes.
		 */
		boolean cancelled = false;
		// 終了タスクから参照する外側のダウンローダー
		final FileDownloader fileDownloader = FileDownloader.this;

		/**
		 *　コンストラクタ
		 * @param downloadList ダウンロードリスト
		 */
		public AsyncDownloader(ArrayList<DownloadEntry> downloadList) {
			SimpleLog.debugLog("KMAppDownloader", "AsyncDownloader#" + "AsyncDownloader In");
			// new Handler() binds to the Looper of the thread calling download, downloadQueue or
			// retryDownload, so that thread needs one, and every listener callback runs on it.
			this.handler = new Handler();
			this.queue = new ArrayList<DownloadEntry>();
			this.queue.addAll(downloadList);
			SimpleLog.debugLog("KMAppDownloader", "AsyncDownloader#" + "AsyncDownloader Out End");
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			SimpleLog.debugLog("KMAppDownloader", "AsyncDownloader#" + "run In");
			if(this.queue != null) {
				
				while (this.queue.size() > 0 && !this.cancelled) {
					DownloadResult res = null;
					this.current = this.queue.remove(0);
		
					if (current == null) {
						break;
					}
					// Adds ".pdf" for top-level entries that need conversion, matching what
					// downloadFolder does for children.
					if(this.current.item instanceof GoogleDocsFile && ((GoogleDocsFile)this.current.item).needsConversion()) {
						this.current.path = this.current.path + ".pdf";
					}
					// The path is made unique again at download time, because files may have
					// appeared since the entry was built.
					this.current.path = uniqueFilePath(this.current.path, this.current.isFileEntry());
					if(this.current.path != null) {
						res = downloadItem(this.current, this.handler);
					}
			
					// Only an auth error on a SharePoint item pauses the run; other errors stay in
					// their result and the next entry is tried.
					if(res.error instanceof KMAppAuthException &&
						   (res.item instanceof SharePointFile ||
									res.item instanceof SharePointDocLibLists ||
									res.item instanceof SharePointFolder) ) { 
						this.pause(this.current);
					}
				}
			}
			
			// FinishTask is posted even after cancel or pause; it decides there which callback, if
			// any, to send.
			if(this.handler != null && FileDownloader.this.callback != null) {
				this.task = new FinishTask(this);
				this.handler.post(this.task);
			}
			
			super.finishThread();
			SimpleLog.debugLog("KMAppDownloader", "AsyncDownloader#" + "run Out End");
		}
		/**
		 *　非同期ダウンローダーのキャンセルメソッド
		 */
		public void cancel() {
			SimpleLog.debugLog("KMAppDownloader", "AsyncDownloader#" + "cancel In");
			
			// キャンセルボタンが押されたら、フラグを立てる
			this.cancelled = true;

			if(this.current != null) {
				// refresh() is called on the entry in progress and, below, on currentItem, the SMB
				// file being fetched inside a folder.
				this.current.item.refresh();
			}
			
			if(FileDownloader.this.currentItem != null) {
				// キャンセル時、ファイルのダウンロード中であれば、
				// リフレッシュを行う
				FileDownloader.this.currentItem.refresh();
			}
			
			// A FinishTask already posted is ended and removed from the handler.
			if(this.task != null && this.handler != null) {
				this.task.end();
				this.handler.removeCallbacks(task);
			}

			// For non-SMB items cancel reports onCancelled2 itself at once; SMB items leave this
			// to FinishTask after the loop stops. With no current entry, neither path reports
			// here.
			if (this.current != null && current.item != null && !(this.current.item instanceof SmbFile) &&
					!(this.current.item instanceof SmbFolder)) {
				super.finishThread();
				FileDownloader.this.callback.onCancelled2(FileDownloader.this);
			}
			SimpleLog.debugLog("KMAppDownloader", "AsyncDownloader#" + "cancel Out End");
		}
		/**
		 *　非同期ダウンローダーの中断メソッド
		 */
		private void pause(final DownloadEntry entry) {
			SimpleLog.debugLog("KMAppDownloader", "AsyncDownloader#" + "pause In");
			// retryItems gets the failed entry first, then every entry not yet taken, so a retry
			// resumes in the original order.
			FileDownloader.this.retryItems = new ArrayList<DownloadEntry>();
			FileDownloader.this.retryItems.add(entry);
			FileDownloader.this.retryItems.addAll(queue);
			// onItemPaused is posted only if no cancel came first. cancelled is set afterwards so
			// run leaves its loop and FinishTask sends no onFinished.
			if (this.cancelled == false) {
				this.handler.post(new PSMRunnable() {
					@Override
					public void run() {
						FileDownloader.this.callback.onItemPaused(entry);
						super.end();
					}
				});
			}
			this.cancelled = true;
			SimpleLog.debugLog("KMAppDownloader", "AsyncDownloader#" + "pause Out End");
		}
	}

	
	/**
	 *　ダウンロードリザルト内部クラス
	 */
	public class DownloadResult extends DownloadEntry {
		/**
		 * Starts as KMAppNotYetException, so a result counts as failed until downloadItem sets it
		 * to null after success.
		 */
		public KMAppException error = new KMAppNotYetException();
		/**
		 * Set to the item's name by downloadItem, even though the constructor receives null for it
		 * there.
		 */
		public String resultPath = null;

		/**
		 *　コンストラクタ
		 * @param path ファイルパス
		 * @param item ダウンロードアイテム
		 * @param resultPath リザルトパス
		 */
		public DownloadResult(String path,DownloadItem item, String resultPath) {
			super(path,item);
			this.resultPath = resultPath;
		}
	}
	/**
	 *　フォルダーエントリー用内部クラス
	 */
	public class FolderEntry extends DownloadEntry {
		/**
		 * Pending child entries, filled once by downloadFolder and consumed from the front; null
		 * means the folder has not been listed yet.
		 */
		public ArrayList<DownloadEntry> children = null;

		/**
		 *　コンストラクタ
		 * @param path ファイルパス
		 * @param item ダウンロードアイテム
		 */
		public FolderEntry(String path,DownloadItem item) {
			super(path,item);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isFileEntry() {
			// Returning false routes this entry to folder handling in downloadItem and
			// downloadFolder, which then cast it to FolderEntry.
			return false;
		}
	}

	/**
	 * ダウンロードエントリー内部クラス
	 */
	public class DownloadEntry {
		/**
		 * Local target path, replaced by run with a unique one; on a DownloadResult it is null
		 * after a failure.
		 */
		public String path = null;
		public DownloadItem item = null;

		/**
		 *　コンストラクタ
		 * @param path ファイルパス
		 * @param item ダウンロードアイテム
		 */		
		public DownloadEntry(String path, DownloadItem item) {
			this.path = path;
			this.item = item;			
		}
		
		/**
		 *　エントリーがファイルかどうか確認するメソッド
		 * @return ファイルならtrue、フォルダーならfalse
		 */
		public boolean isFileEntry() {
			// Plain entries are files; FolderEntry overrides this to return false.
			return true;
		}
	}
}
