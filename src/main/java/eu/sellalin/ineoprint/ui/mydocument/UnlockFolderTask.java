/*
 * Background task that moves everything under ROOT_PATH into a working user-files folder and packs
 * those files into a zip. Each file entry in the zip begins with bytes derived from the password.
 * The zip then replaces the originals in ROOT_PATH. Progress and the final code reach a
 * ProgressListener2 through the progress channel. Before the originals are deleted, the task
 * disables canceling on the callback and waits for acknowledge(); a CancelTimer turns a missing
 * acknowledgement within one second into a cancel. A cancel or failure deletes the partial zip and
 * moves the files back.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.Context;

import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.common.PSMThread;
import eu.sellalin.ineoprint.ui.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UnlockFolderTask extends PSMAsyncTask<Void,Long,Integer> implements MyDocumentFolderLockService.CancelInterface {
	
	private static final String logTag = UnlockFolderTask.class.getCanonicalName();
	
	private ProgressListener2 callback = null;
	/**
	 * Volatile because cancel2() and CancelTimer set it from other threads while the background
	 * loops poll it.
	 */
	private volatile boolean cancelRequested = false;
	private String currentEntryName = null;
	private String password = null;
	private String fileName = null;
	/**
	 * Becomes true once any written file name ends in ".ineopaenc" and is passed with every
	 * progress report.
	 */
	private boolean hasEncryptedEntry = false;
	private Context context = null;
	/**
	 * Set by acknowledge() from another thread and polled in the wait loop of doInBackground,
	 * hence volatile.
	 */
	private volatile boolean confirmed = false;
	private ArrayList<String> skippedFiles = null;
	
	public UnlockFolderTask(Context context) {
		this.context = context;
	}
	
	public void setCallback(ProgressListener2 listener) {
		this.callback = listener;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Returns 0 on success, 2 when canceled and -1 on failure or when the scanner finds no files.
	 * setPassword() and setFileName() must be called before the task runs, because both values are
	 * used here without checks.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		Logger.logDebug(logTag, "Start");
		Integer result = Integer.valueOf(-1);
		
		File mydocLockFolder = StorageFolders.createMydocLockFile();
		File mydocUncompFolder = new File(StorageFolders.ROOT_PATH);
		File mydocCompFolder = StorageFolders.getInstance().getCompressedFolder(mydocLockFolder);
		File zipFile = new File(mydocCompFolder.getAbsolutePath() + File.separator + fileName);
		// A zip left from an earlier run is removed first, so the output starts empty.
		if (zipFile.exists()) {
			zipFile.delete();
		}
		File userFilesFolder = StorageFolders.getInstance().getUserFilesFolder(mydocLockFolder);
		if (mydocUncompFolder != null && mydocUncompFolder.exists() &&
			mydocUncompFolder.isDirectory() && zipFile != null) {
			File[] uncompFileArray = mydocUncompFolder.listFiles();
			if (uncompFileArray != null) {
				// Every top-level item under ROOT_PATH is moved into userFilesFolder, and failed
				// renames are only logged.
				for (File uncompFile: uncompFileArray) {
					if (!uncompFile.renameTo(new File(userFilesFolder + 
							File.separator + uncompFile.getName()))) {
						Logger.logDebug(logTag, "rename Failed:" + uncompFile.getName());
					}
				}
			}
			
			String zipPath = zipFile.getAbsolutePath();
			FileScanner scanner = new FileScanner(userFilesFolder, zipPath, true);
			try {
				if (scanner.getFiles() != null && scanner.getFiles().size() > 0) {
					// Names the scanner rejects are kept in skippedFiles for the callback, and the
					// plain Exception sends the task down the failure path with result -1.
					if (scanner.getBadNames().size() > 0) {
						skippedFiles = scanner.getBadNames();
						throw new Exception();
					}
					writeEncryptedZip(zipFile, userFilesFolder, scanner);
					if (cancelRequested) throw new ExecutionException(new Throwable("cancel unlock"));
					// Canceling is turned off on the callback before the point where the original
					// files get deleted.
					if (callback != null) {
						callback.notifyCancelingDisabled();
					}
					// The loop below spins until acknowledge() sets confirmed. If no
					// acknowledgement arrives within 1000 ms, the timer sets cancelRequested
					// instead, and the loop throws.
					new CancelTimer().start();
					// wait until the acknowledgement arrives or the timer cancels
					while (!confirmed) {
						if (cancelRequested) throw new ExecutionException(new Throwable("cancel unlock"));
					}
					// Originals go only after the zip is complete and confirmed; the zip then
					// takes their place under fileName in ROOT_PATH.
					deleteFiles(scanner.getFiles());
					if (!zipFile.renameTo(new File(
							StorageFolders.ROOT_PATH + File.separator + fileName))) {
						throw new Exception();
					}
					result = Integer.valueOf(0);
				}
			} catch (ExecutionException ex) {
				// This ExecutionException handler must come before the general Exception handler,
				// since Java rejects a subclass catch that follows its superclass.
				Logger.logError(logTag, "Cancel");
				if (zipFile != null) {
					Logger.logDebug(logTag, "delete -> " + zipFile.getAbsolutePath());
					if (!zipFile.delete()) {
						Logger.logError(logTag, "fail to delete. > " + zipFile.getAbsolutePath());
					}
				}
				// With both arguments equal, moveContents maps userFilesFolder onto ROOT_PATH and
				// restores the whole tree.
				moveContents(userFilesFolder, userFilesFolder);
				result = Integer.valueOf(2);
			} catch (Exception ex) {
				// Any other failure, including a failed final rename, undoes the work in the same
				// way but reports -1.
				ex.printStackTrace();
				if (zipFile != null) {
					Logger.logDebug(logTag, "delete -> " + zipFile.getAbsolutePath());
					if (!zipFile.delete()) {
						Logger.logError(logTag, "fail to delete. > " + zipFile.getAbsolutePath());
					}
				}
				moveContents(userFilesFolder, userFilesFolder);
				result = Integer.valueOf(-1);
			}
		}
		// Runs on every outcome, including success and the no-files case.
		StorageFolders.getInstance().clearDirectory(mydocLockFolder);
		return result;
	}

	/**
	 * Moves files from srcFolder to the same relative place under ROOT_PATH, recursing into
	 * subfolders. For example, userFilesFolder/a/b.pdf goes to ROOT_PATH/a/b.pdf.
	 */
	private void moveContents(File srcFolder, File userFilesFolder) {
		String destPath = srcFolder.getAbsolutePath().replace(
				userFilesFolder.getAbsolutePath(), StorageFolders.ROOT_PATH);
		File destFolder = new File(destPath);
		if (destFolder != null && !destFolder.exists()) {
			destFolder.mkdirs();
		}
		if (srcFolder != null) {
			for (File srcFile: srcFolder.listFiles()) {
				if (srcFile.isFile()) {
					if (!srcFile.renameTo(new File(destPath + 
							File.separator + srcFile.getName()))) {
						Logger.logDebug(logTag, "rename Failed 3:" + srcFile.getName());
					}
				} else {
					moveContents(srcFile, userFilesFolder);
				}
			}
		}
	}

	/**
	 * The final code is delivered through reportResult, using the same path as the progress
	 * updates.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		reportResult(result);
		super.onPostExecute(result);
	}
	
	/**
	 * progress holds five values: kind, bytes written so far, total bytes, bytes of the current
	 * entry and its size. The current entry name, hasEncryptedEntry and skippedFiles are added in
	 * between for the callback.
	 */
	protected void reportProgress(Long... progress) {
		if (callback != null && progress != null) {
			callback.onPublishProgress(progress[0], progress[1], progress[2], 
					currentEntryName, progress[3], progress[4], hasEncryptedEntry, skippedFiles);
		}
	}
	
	protected void reportResult(Integer result) {
		Logger.logDebug(logTag, "Start");
		// Slot 0 carries the result code (0, 2 or -1), and the other slots are zero. Running
		// updates use 1 in slot 0, so a listener can tell the two apart.
		publishProgress(new Long[] {Long.valueOf(result), 
									Long.valueOf(0), Long.valueOf(0), 
									Long.valueOf(0), Long.valueOf(0)});
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		reportProgress(progress);
		super.onProgressUpdate(progress);
	}

	/**
	 * Writes directories as empty entries and files as header plus content, and checks
	 * cancelRequested before each directory and during each read.
	 */
	private void writeEncryptedZip(File zipFile, File userFilesFolder, FileScanner scanner) throws IOException,
	IllegalArgumentException, ExecutionException {
		ArrayList<File> files = scanner.getFiles();
		long totalSize = scanner.getTotalSize();
		long writeSize = 0;
		long entrySize = 0;
		
		// Files are copied in 100 KiB chunks, with one progress update per chunk.
		byte[] buf = new byte[102400];
		int len = 0;
		// header written in front of every file entry
		byte[] scrt = xorBytes("LOCK_KEY_PLACEHOLDER_".getBytes(), password.getBytes());
		ZipEntry entry = null;
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));

		if (files != null) {
			for (File file: files) {
				if (file.isDirectory()) {
					if (cancelRequested) {
						throw new ExecutionException(new Throwable("cancel unlock"));
					}
					entry = createDirectoryEntry(file, userFilesFolder);
					out.putNextEntry(entry);
					continue;
				}
				currentEntryName = file.getName();
				if (currentEntryName  != null && currentEntryName.endsWith(".ineopaenc")) {
					this.hasEncryptedEntry = true;
				}
				entrySize = file.length();
				long entryWriteSize = 0;
				FileInputStream in = new FileInputStream(file);
				entry = createFileEntry(file, userFilesFolder);
				out.putNextEntry(entry);
				// Every file entry, even an empty one, starts with scrt. Its stored length is
				// therefore the file length plus scrt.length.
				out.write(scrt, 0, scrt.length);
				// A 250,000-byte file read in full chunks gives updates with entryWriteSize of
				// 102,400, 204,800 and 250,000. writeSize keeps growing across files and leaves
				// out header bytes.
				while ((len = in.read(buf)) != -1) {
					if (cancelRequested) {
						in.close();
						out.close();
						throw new ExecutionException(new Throwable("cancel unlock"));
					}
					out.write(buf, 0, len);
					writeSize += len;
					entryWriteSize += len;
					publishProgress(new Long[] {Long.valueOf(1), writeSize, totalSize, entryWriteSize, entrySize});
				}
				in.close();
			}
		}
		// finish() completes the zip's central directory before the stream is closed.
		out.finish();
		out.close();
	}
	
	/**
	 * The entry name is the file path relative to userFilesFolder, so userFilesFolder/a/b.pdf
	 * becomes "a/b.pdf".
	 */
	private ZipEntry createFileEntry(File entryFile, File userFilesFolder) {
		ZipEntry entry = null;
		String entryFilePath = null; 
		if (entryFile != null) {
			entryFilePath = entryFile.getAbsolutePath().replace(
					userFilesFolder.getAbsolutePath() + File.separator, "");
			entry = new ZipEntry(entryFilePath);
		}
		return entry;
	}
	
	/**
	 * Same relative naming as createFileEntry plus a trailing separator, which marks the entry as
	 * a directory, e.g. "a/".
	 */
	private ZipEntry createDirectoryEntry(File entryDirectory, File userFilesFolder) {
		ZipEntry entry = null;
		String entryFilePath = null; 
		if (entryDirectory != null) {
			entryFilePath = entryDirectory.getAbsolutePath().replace(
					userFilesFolder.getAbsolutePath() + File.separator, "")
					+ File.separator;
			entry = new ZipEntry(entryFilePath);
		}
		return entry;
	}

	/**
	 * Deletes plain files first and only then removes the collected directories recursively.
	 * Failures are logged and skipped.
	 */
	private boolean deleteFiles(ArrayList<File> files) {
		boolean result = false;
		ArrayList<File> deletedFolders = new ArrayList<File>();
		for (File file: files) {
			Logger.logDebug(logTag, "delete -> " + file.getAbsolutePath());
			if (file.exists()) {
				if (file.isFile()) {
					if (!file.delete()) {
						Logger.logError(logTag, "fail to delete. > " + file.getAbsolutePath());
					}
				} else {
					deletedFolders.add(file);
				}
			}
		}
		if (deletedFolders != null && deletedFolders.size() > 0) {
			for (File file: deletedFolders) {
				deleteRecursively(file.getAbsolutePath());
			}
		}
		return result;
	}
	
	/**
	 * Depth-first: children are deleted before their folder, because File.delete() fails on a
	 * non-empty directory.
	 */
	private void deleteRecursively(String path) {
		
		File deletedFolder = new File(path);
		if (deletedFolder != null && deletedFolder.exists() && deletedFolder.isDirectory()) {
			String[] childFiles = deletedFolder.list();
			if (childFiles != null) {
				for (String childFile: childFiles) {
					deleteRecursively(path + File.separator + childFile);
				}
			}
			if (!deletedFolder.delete()) {
				Logger.logError(logTag, "fail to delete. > " + deletedFolder.getAbsolutePath());
			}
		}
	}

	/**
	 * XORs the two arrays byte by byte up to the shorter length and drops the rest of the longer
	 * one; inputs of 3 and 5 bytes give 3 bytes.
	 */
	protected static byte[] xorBytes(byte[] first, byte[] second) {
		int length = Math.min(second.length, first.length);
		byte[] xored = new byte[length];
		for (int cntr = 0; cntr < length; ++cntr) {
			xored[cntr] = (byte)(second[cntr] ^ first[cntr]);
		}
		return xored;
	}

	/**
	 * Only raises the flag; the background thread notices it at its next check and throws.
	 */
	@Override
	public boolean cancel2() {
		Logger.logDebug(logTag, "Start");
		cancelRequested  = true;
		return true;
	}

	/**
	 * One-shot watchdog started after the zip is written. It requests cancel when confirmed is
	 * still false after one second, or when its sleep is interrupted.
	 */
	private class CancelTimer extends PSMThread {
		
		@Override
		public void run() {
			try {
				this.sleep(1000);
				if (!confirmed) {
					cancelRequested = true;
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				cancelRequested = true;
			} finally {
				// finishThread() runs on every path, including interruption.
				super.finishThread();
			}
		}
	}

	/**
	 * Lets the wait loop in doInBackground proceed to deleting the originals.
	 */
	@Override
	public void acknowledge() {
		confirmed = true;
	}

}
