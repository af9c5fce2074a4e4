/*
 * Uploads a batch of local files to a storage account on a worker thread and reports back to a
 * listener through the Android Handler. upload starts an UploadThread, which opens the target
 * folder once from the first task's parcel and lists its children for some storage types. It then
 * runs uploadCore for each task in order; uploadCore checks the local file, picks a target name
 * with createUploadFileData and starts the transfer. Each task reached adds one UploadResult to
 * the shared results list. An auth failure on storage type 1 pauses the batch into pendingTasks,
 * which retryUpload later resumes, and cancelUpload stops the loop between tasks.
 */
package eu.sellalin.ineoprint.ui.storage;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.PSMThread;
import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataNotExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNotYetException;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.smb.SmbCifsClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUploader
{

	/**
	 * Static, so shared by all instances, and reset by each constructor. isCancelled is set only
	 * by a type 4 cancel, and currentUpload is only read here, to abort the transfer in progress
	 * on such a cancel.
	 */
	public static boolean isCancelled = false;
	public static DownloadableFile currentUpload = null;

	protected UploadListener listener = null;
	/**
	 * Holds one entry per task reached by uploadCore. The same list object is cleared by upload
	 * and handed out by getUploadResult and onUploadComplete, so holders of it see later changes.
	 */
	protected ArrayList<UploadResult> results = new ArrayList<StorageUploader.UploadResult>();
	protected UploadThread uploadThread = null;
	protected Handler handler = null;
	/**
	 * Set by pause to the failed task plus the tasks not yet started, and set back to null by
	 * retryUpload once it restarts them.
	 */
	protected ArrayList<UploadTask> pendingTasks = null;

	protected Context context = null;
	/**
	 * The target folder opened by the worker thread; createUploadFileData looks up upload items in
	 * it, and a type 4 cancel refreshes it.
	 */
	protected Folder uploadSession = null;

	public StorageUploader(final Context context, final Handler handler)
	{
		SimpleLog.debugLog("KMAppUploader", "KMAppUploader In"); //$NON-NLS-1$
		this.context = context;
		this.handler = handler;
		isCancelled = false;
		currentUpload = null;
		SimpleLog.debugLog("KMAppUploader", "KMAppUploader Out End"); //$NON-NLS-1$
	}

	/**
	 * Returns null when the task has no parcel, no folder is open, the storage type is
	 * unsupported, or the folder has no child for the chosen name.
	 */
	private DownloadableFile createUploadFileData(final UploadTask task, final List<DownloadItem> items) throws KMAppException {
		SimpleLog.debugLog("KMAppUploader", "createUploadFileData In"); //$NON-NLS-1$
		DownloadableFile uploadItem = null;
		UploadParcel parcel;
		if (task != null) {
			parcel = task.parcel;
		} else {
			parcel = null;
		}
		if (parcel != null && this.uploadSession != null) {
			// Stays -1 when the parcel has no account, which falls to the default branch and
			// returns null.
			int type = -1;
			String id = task.name;
			String localPath = task.path;
			AccountDataInfo account = parcel.getAccountInfo();
			if (account != null) {
				type = account.getStorageType();
			}
			switch (type) {
			case 0:
			case 6:
				break;
			case 1:
			case 3:
			case 4:
				// pick a name that is not yet used in the target folder
				final KMAppApplicationBase app = KMAppApplicationBase.getKMApplication();
				DownloadItem targetItem = app.findItemByName(items, id);
				// Repeats until no listed child has the name id. Because items also holds files
				// already uploaded in this batch, two tasks with the same name get different
				// targets; when a candidate is taken too, that item's getName2 becomes the next
				// base.
				while (targetItem != null) {
					id = app.getUniqueName(id);
					targetItem = app.findItemByName(items, id);
					if (targetItem != null) {
						id = targetItem.getName2();
					}
				}
				break;
			case 2:
				// Evernote: note name is the file name without extension
				String id1;
				// Strips only the last extension: "scan.pdf" gives "scan", while ".pdf" (dot at
				// index 0) and "scan" stay whole.
				if (id.contains(".")) //$NON-NLS-1$
				{
					final int index = id.lastIndexOf("."); //$NON-NLS-1$
					if (index > 0) {
						id1 = id.substring(0, index);
					} else {
						id1 = id;
					}
				} else {
					id1 = id;
				}
				parcel.setEvernoteNoteName(id1);
				id = getEvernoteUploadPath(id, parcel);
				break;
			default:
				Log.e("KMAppUploader", "not supported storage type:" + type); //$NON-NLS-1$
				return uploadItem;
			}
			// The upload item comes from the open folder by name, and the local path set on it
			// tells it which file to send.
			uploadItem = (DownloadableFile) this.uploadSession.getChild(id);
			if (uploadItem != null) {
				uploadItem.setLocalPath(localPath);
			}
		}
		SimpleLog.debugLog("KMAppUploader", "createUploadFileData Out End"); //$NON-NLS-1$
		return uploadItem;
	}

	/**
	 * Adds its result to results before any check, so every task reached gets an entry; its
	 * exception ends null when the transfer started, or otherwise holds the error.
	 */
	protected UploadResult uploadCore(final UploadTask task, final List<DownloadItem> cachedItems) {

		SimpleLog.debugLog("KMAppUploader", "uploadCore In"); //$NON-NLS-1$
		final UploadResult result = new UploadResult(task);
		this.results.add(result);
		try {
			// local path and file check
			if (task.path != null) {
				final File file = new File(task.path);
				if (file == null || !file.exists()) {
					throw new KMAppException();
				}
				// Directories pass this check, while a file of zero bytes is refused like a
				// missing one.
				if (!file.isDirectory() && file.length() <= 0) {
					throw new KMAppException();
				}
			}

			final DownloadableFile uploadItem = createUploadFileData(task, cachedItems);
			if (uploadItem != null) {
				// upload
				uploadItem.startDownload(this.handler);
				result.exception = null;

				// Recording the new item makes later tasks of the same batch treat its name as
				// taken.
				cachedItems.add(uploadItem);
			} else {
				final KMAppDataNotExist e = new KMAppDataNotExist("cant create upload file data"); //$NON-NLS-1$
				result.exception = e;
			}
		} catch (final KMAppException e) {
			e.printStackTrace();
			result.exception = e;
		}
		SimpleLog.debugLog("KMAppUploader", "uploadCore Out End"); //$NON-NLS-1$
		return result;
	}

	/**
	 * With a null task list or listener this only clears results and starts nothing.
	 */
	public void upload(final ArrayList<UploadTask> tasks, final UploadListener l) {
		SimpleLog.debugLog("KMAppUploader", "upload In"); //$NON-NLS-1$
		if (this.results != null) {
			this.results.clear();
		}
		if (tasks != null && l != null) {
			this.listener = l;
			this.uploadThread = new UploadThread(tasks);
			if (this.uploadThread != null) {
				this.uploadThread.start();
			}
		}
		SimpleLog.debugLog("KMAppUploader", "upload Out End"); //$NON-NLS-1$
	}

	public void cancelUpload() {
		SimpleLog.debugLog("KMAppUploader", "cancelUpload In"); //$NON-NLS-1$
		if (this.uploadThread != null) {
			this.uploadThread.cancel();
		}
		SimpleLog.debugLog("KMAppUploader", "cancelUpload Out End"); //$NON-NLS-1$
	}

	public void setUploadListener(final UploadListener l) {
		SimpleLog.debugLog("KMAppUploader", "setUploadListener In"); //$NON-NLS-1$
		this.listener = l;
		SimpleLog.debugLog("KMAppUploader", "setUploadListener Out End"); //$NON-NLS-1$
	}

	/**
	 * Only acts after a pause. The older results for the paused paths are dropped first, so the
	 * rerun's results replace them instead of appearing twice.
	 */
	public void retryUpload() {
		SimpleLog.debugLog("KMAppUploader", "retryUpload In"); //$NON-NLS-1$
		if (this.pendingTasks != null && this.listener != null) {
			final ArrayList<UploadTask> tasks = new ArrayList<StorageUploader.UploadTask>();
			if (this.results != null) {
				if (this.pendingTasks != null) {
					for (final UploadTask task : this.pendingTasks) {
						for (int i = this.results.size() - 1; i >= 0; i--) {
							if (this.results.get(i).path.equals(task.path)) {
								this.results.remove(i);
							}
						}
					}
				}
			}
			tasks.addAll(this.pendingTasks);
			this.uploadThread = new UploadThread(tasks);
			this.uploadThread.start();
			this.pendingTasks = null;
		}
		SimpleLog.debugLog("KMAppUploader", "retryUpload Out End"); //$NON-NLS-1$
	}

	public ArrayList<UploadResult> getUploadResult() {
		SimpleLog.debugLog("KMAppUploader", "getUploadResult In"); //$NON-NLS-1$
		SimpleLog.debugLog("KMAppUploader", "getUploadResult Out End"); //$NON-NLS-1$
		return this.results;
	}

	/**
	 * Splits the folder parameter into three length-prefixed parts and returns null unless there
	 * are exactly three; the third part is not used. With note name "scan" and file "scan.pdf", an
	 * empty first part gives "scan/scan/scan.pdf", an empty second part gives "scan/scan.pdf", and
	 * otherwise the result is just "scan.pdf".
	 */
	protected String getEvernoteUploadPath(final String localName, final UploadParcel parcel) {
		SimpleLog.debugLog("KMAppUploader", "getEvernoteUploadPath In"); //$NON-NLS-1$
		String names = null;
		if (parcel != null) {
			final String param = parcel.getFolderInfoParam();
			final String[] outLengthPrefixedParams = AppUtility.splitLengthPrefixed(param);
			if (outLengthPrefixedParams != null && outLengthPrefixedParams.length == 3) {
				String noteGUID = outLengthPrefixedParams[0];
				final String parentFolderGUID = outLengthPrefixedParams[1];
				if (noteGUID.equals("")) //$NON-NLS-1$
				{
					noteGUID = parcel.getEvernoteNoteName();
					names = noteGUID + "/" + noteGUID + "/" + localName;
				} else if (parentFolderGUID.equals("")) //$NON-NLS-1$
				{
					noteGUID = parcel.getEvernoteNoteName();
					names = noteGUID + "/" + localName;
				} else {
					names = localName;
				}
			}
		}
		SimpleLog.debugLog("KMAppUploader", "getEvernoteUploadPath Out End"); //$NON-NLS-1$
		return names;
	}

	/**
	 * Runs one batch. cancelled is set from the caller's thread by cancel and from the worker by
	 * pause, and is checked only between tasks.
	 */
	private class UploadThread extends PSMThread {

		private PSMRunnable callback = null;
		ArrayList<UploadTask> tasks = null;
		boolean cancelled = false;
		UploadTask currentTask = null;
		private AccountDataInfo account = null;

		public UploadThread(final ArrayList<UploadTask> tasks) {
			SimpleLog.debugLog("KMAppUploader", "AsyncUploader#AsyncUploader In"); //$NON-NLS-1$
			this.tasks = tasks;
			SimpleLog.debugLog("KMAppUploader", "AsyncUploader#AsyncUploader Out End"); //$NON-NLS-1$
		}

		@Override
		public void run() {

			SimpleLog.debugLog("KMAppUploader", "AsyncUploader#run In"); //$NON-NLS-1$

			List<DownloadItem> items = new ArrayList<DownloadItem>();
			KMAppException openError = null;
			if (this.tasks != null) {
				// Only the first task's parcel chooses the account and the folder for the whole
				// batch.
				UploadTask task = this.tasks.get(0);
				if (task != null && task.parcel != null) {

					final UploadParcel parcel = task.parcel;
					this.account = parcel.getAccountInfo();

					if (parcel != null) {
						final FolderSource accessor = StorageModuleFactory.getInstance().createStorageModule(this.account,
								StorageUploader.this.context);
						if (accessor != null) {
							final String folderPath = parcel.getFolderInfoParam();
							try {
								StorageUploader.this.uploadSession = ((FolderOpener) accessor).openFolder(folderPath,
										StorageUploader.this.handler);
								final int type = parcel.getAccountInfo().getStorageType();
								// Types 0, 2 and 6 skip listing, so items stays empty for them and
								// their names are not checked for clashes.
								if (StorageUploader.this.uploadSession != null
										&& (type != 0 && type != 2
										&& type != 6)) {

									items = StorageUploader.this.uploadSession.listChildren(null,
											StorageUploader.this.handler);
								}
							} catch (final KMAppException e) {
								e.printStackTrace();
								openError = e;
							}
						}
					}
				}
				// Each task is removed as it starts, so tasks holds only the ones not yet begun,
				// which pause relies on.
				while (this.tasks.size() > 0 && !this.cancelled) {
					this.currentTask = this.tasks.remove(0);
					if (this.currentTask != null) {
						final UploadResult result = uploadCore(this.currentTask, items);
						// an expired sign-in met while opening the folder pauses the batch too
						if (openError instanceof KMAppAuthException) {
							result.exception = openError;
						}
						if (result.exception instanceof KMAppAuthException) {
							final int type = result.parcel.getAccountInfo().getStorageType();
							// Only type 1 pauses; for other types the auth error stays in the
							// result and the loop goes on to the next task.
							if (type == 1) {
								pause(this.currentTask);
								break;
							}
						}
					}
				}
			}
			if (StorageUploader.this.handler != null && StorageUploader.this.listener != null) {
				// Runs on the handler's thread after the batch ends. A paused batch has cancelled
				// set, so it gets no onUploadComplete.
				this.callback = new PSMRunnable() {
					@Override
					public void run() {
						if (!UploadThread.this.cancelled) {
							StorageUploader.this.listener.onUploadComplete(StorageUploader.this.results);
						} else {
							// When the batch was cancelled before any task started, the first
							// remaining task supplies the storage type.
							if (UploadThread.this.currentTask == null && UploadThread.this.tasks != null && UploadThread.this.tasks.size() > 0) {
								UploadThread.this.currentTask = UploadThread.this.tasks.remove(0);
							}
							if (UploadThread.this.currentTask != null && UploadThread.this.currentTask.parcel != null
									&& UploadThread.this.currentTask.parcel.getAccountInfo().getStorageType() == 4) {
								StorageUploader.this.listener.onUploadCancelled(StorageUploader.this);
							}
						}
						// disconnect service
						if (UploadThread.this.currentTask != null && UploadThread.this.currentTask.parcel != null
								&& UploadThread.this.currentTask.parcel.getAccountInfo().getStorageType() == 4) {
							SmbCifsClient.disconnectService();
						}
						super.end();
					}
				};
				StorageUploader.this.handler.post(this.callback);
			}
			super.finishThread();
			SimpleLog.debugLog("KMAppUploader", "AsyncUploader#run Out End"); //$NON-NLS-1$
		}

		public void cancel() {
			SimpleLog.debugLog("KMAppUploader", "AsyncUploader#cancel In"); //$NON-NLS-1$
			this.cancelled = true;
			// Type 4 also sets the static flag and aborts the file and folder in progress. The
			// account is null until the worker has read it, and stays null without a first parcel.
			if (this.account != null && this.account.getStorageType() == 4) {
				StorageUploader.isCancelled = true;
				if (StorageUploader.currentUpload != null) {
					StorageUploader.currentUpload.refresh();
				}
				if (StorageUploader.this.uploadSession != null) {
					StorageUploader.this.uploadSession.refresh();
				}
			}
			if (this.callback != null && StorageUploader.this.handler != null) {
				this.callback.end();
				StorageUploader.this.handler.removeCallbacks(this.callback);
			}
			// Types other than 4, or no account yet, hear of the cancel at once; type 4 hears from
			// the posted callback.
			if (this.account == null || this.account.getStorageType() != 4) {
				StorageUploader.this.listener.onUploadCancelled(StorageUploader.this);
			}
			SimpleLog.debugLog("KMAppUploader", "AsyncUploader#cancel Out End"); //$NON-NLS-1$
		}

		/**
		 * Copies the current task and the rest not yet started into pendingTasks for retryUpload;
		 * run breaks out of its loop right after this call.
		 */
		private void pause(final UploadTask task) {
			SimpleLog.debugLog("KMAppUploader", "AsyncUploader#pause In"); //$NON-NLS-1$
			StorageUploader.this.pendingTasks = new ArrayList<StorageUploader.UploadTask>();
			StorageUploader.this.pendingTasks.add(task);
			StorageUploader.this.pendingTasks.addAll(this.tasks);
			// onItemPaused fires only if not already cancelled, posted to the handler like the
			// other listener calls. Setting cancelled afterwards suppresses onUploadComplete.
			if (!this.cancelled) {
				StorageUploader.this.handler.post(new PSMRunnable() {
					@Override
					public void run() {
						StorageUploader.this.listener.onItemPaused(task);
						super.end();
					}
				});
			}
			this.cancelled = true;
			SimpleLog.debugLog("KMAppUploader", "AsyncUploader#pause Out End"); //$NON-NLS-1$
		}
	}

	public interface UploadListener {
		public void onUploadComplete(final ArrayList<UploadResult> results);

		public void onItemPaused(final UploadTask task);

		public void onUploadCancelled(StorageUploader uploader);
	}

	public class UploadTask {
		public UploadParcel parcel = null;
		public String path = null;
		public String name = null;

		public UploadTask(final UploadParcel parcel, final String path, final String name) {
			this.parcel = parcel;
			this.path = path;
			this.name = name;
		}
	}

	public class UploadResult extends UploadTask {
		/**
		 * Stays KMAppNotYetException until uploadCore finishes with the task.
		 */
		public KMAppException exception = new KMAppNotYetException();

		public UploadResult(final UploadTask task) {
			super(task.parcel, task.path, task.name);
		}
	}

}
