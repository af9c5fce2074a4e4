/*
 * Uploads local files and folders to a chosen destination through StorageUploader.
 * setUploadDestination must come before upload, which turns each item into an UploadItem and hands
 * the batch to the inherited upload. uploadCore handles one task: it checks the local file, then
 * either has the session create a named child and start its transfer, or loads a folder's FileNode
 * and uploads it, adding the outcome to the shared results list.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.Context;
import android.os.Handler;

import eu.sellalin.ineoprint.ui.common.exception.KMAppDataNotExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.FileNode;
import eu.sellalin.ineoprint.ui.storage.KMAppApplicationBase;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.local.LocalStorageFile;
import eu.sellalin.ineoprint.ui.storage.local.LocalStorageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyDocumentUploader extends StorageUploader {

	/**
	 * isOnline sends a task down uploadCore's folder branch; upload sets it only for folders.
	 */
	public class UploadItem extends UploadTask{
		public boolean            isOnline                = false;

        public UploadItem(UploadParcel inTarget, String inPath, String inName){
            super(inTarget, inPath, inName);
        }
	}

	/**
	 * upload does nothing while this is null, and uploadCore reads its storage type.
	 */
	public UploadParcel uploadDestination                  = null;

	/**
	 * Each item must be a LocalStorageFolder when isFolder is true and a LocalStorageFile
	 * otherwise, or the casts in upload fail.
	 */
	private ArrayList<DownloadItem> uploadDataList = null;

	/**
	 * UploadDataList
	 *
	 * @param context
	 * @param handler
	 * @param uploadDataList
	 */
	public MyDocumentUploader(Context context, Handler handler, ArrayList<DownloadItem> uploadDataList) {
		super(context, handler);
		SimpleLog.debugLog("MydocumentUploader", "MydocumentUploader In");
		this.uploadDataList = uploadDataList;
		SimpleLog.debugLog("MydocumentUploader", "MydocumentUploader Out End");
	}    
	
	/**
	 * uploadDestination
	 * 
	 * @param uploadParcel
	 */
	public void setUploadDestination(UploadParcel uploadParcel) {
		SimpleLog.debugLog("MydocumentUploader", "setUploadDestination In");
		uploadDestination = uploadParcel;
		SimpleLog.debugLog("MydocumentUploader", "setUploadDestination Out End");
	}
	
	/**
	 * uploadData
	 * 
	 */
	public void upload(UploadListener listener) {
		SimpleLog.debugLog("MydocumentUploader", "upload In");
		
		 // A null destination or a null or empty list leaves only the log calls.
		 if (uploadDestination != null && uploadDataList != null && uploadDataList.size() > 0) {
			 ArrayList<UploadTask> datas = new ArrayList<UploadTask>();
			 if (datas != null) {
			 	for(DownloadItem localData : uploadDataList) {
			 		try {
						String name = localData.getName2();
						
						// For storage type 2, the name is replaced by the result of
						// getEvernoteUploadPath.
						if(uploadDestination.getAccountInfo().getStorageType() == 2) {
							name = getEvernoteUploadPath(name, uploadDestination);
						}
						
						String localDataPath = "";

			 			boolean isOnline = false;
						if (localData.isFolder()) {
							localDataPath = ((LocalStorageFolder)localData).getPath();
							isOnline = true;
						} else {
							localDataPath = ((LocalStorageFile)localData).getPath();
						}
						UploadItem u = new UploadItem(uploadDestination,localDataPath, name);
						u.isOnline = isOnline;
			 			datas.add(u);
			 		} catch (KMAppException e) {
						e.printStackTrace();
			 		}
			 	}
			 	// The inherited upload runs only when at least one task was built.
			 	if (datas.size() > 0) {
			 		upload(datas, listener);
			 	}
			 }
		 }
		
		SimpleLog.debugLog("MydocumentUploader", "upload Out End");
	}
	
	@Override
	protected UploadResult uploadCore(UploadTask data, List<DownloadItem> uploadChildren) {
		SimpleLog.debugLog("MydocumentUploader", "uploadCore In");

		// The result is recorded before any check, so each call adds exactly one entry, even for a
		// null task or one that is not an UploadItem.
		UploadResult res = new UploadResult(data);
		this.results.add(res);
		
		if (data != null) {
			try {
				if (data instanceof UploadItem) {
					UploadItem item = (UploadItem)data;

					// A missing path or a zero-length regular file fails the task; directories
					// skip the length check, and a null path skips both checks.
					if (data.path != null) {
						File file = new File(data.path);
						if (file == null || !file.exists()) {
							throw new KMAppException();
						}
						
						if (!file.isDirectory()) {
							if (file.length() <= 0) {
								throw new KMAppException();
							}
						}
					}
					
					if (uploadSession == null) {
						throw new KMAppDataNotExist();
					}
					
					String name = item.name;
					String path = item.path;
					if (!item.isOnline) {
						// With no child list, a file task sends nothing and res is returned as
						// built.
						if (uploadChildren != null) {
							int type = uploadDestination.getAccountInfo().getStorageType();
							// For types other than 0, 2 and 6, the name changes until
							// findItemByName finds no such child. For example, if getUniqueName's
							// result also exists, the loop continues from that child's name.
							if (type != 0 &&
								type != 2 && 
								type != 6) {
								// Pick a name that does not collide with an existing child
								KMAppApplicationBase kmAppApplicationBase = KMAppApplicationBase.getKMApplication();
								DownloadItem duplicate = kmAppApplicationBase.findItemByName(uploadChildren, name);
								while (duplicate != null) {
									name = kmAppApplicationBase.getUniqueName(name);
									duplicate = kmAppApplicationBase.findItemByName(uploadChildren, name);
									if (duplicate != null) {
										name = duplicate.getName2();
									}
								}
							}

						    // Both branches point a session child at the local path and start its
						    // transfer; type 4 holds it in currentUpload meanwhile.
						    if (type == 4) {
								currentUpload = (DownloadableFile)uploadSession.getChild(name);
								if ( currentUpload != null ) {
									currentUpload.setLocalPath(path);
									currentUpload.startDownload(handler);
									
									res.exception = null;
								} else {
									res.exception = new KMAppDataNotExist("cant create upload file data");
								}
								// The child joins uploadChildren, so later name checks on this
								// list see it; a null child is added as null.
								uploadChildren.add(currentUpload);
								currentUpload = null;
							} else {
								
								DownloadableFile temp = (DownloadableFile)uploadSession.getChild(name);
								if ( temp != null ) {
									temp.setLocalPath(path);
									temp.startDownload(handler);
									res.exception = null;
								} else {
									res.exception = new KMAppDataNotExist("cant create upload file data");
								}
								uploadChildren.add(temp);
							}
						}
					} else {

						// The folder's FileNode is loaded, or found if already loaded, and the
						// session uploads it.
						KMAppApplicationBase base = KMAppApplicationBase.getKMApplication();
						// With no application or no node, the folder is not uploaded and
						// res.exception is not cleared.
						if (base != null) {
							FileNode node = base.getOrLoadFileNode(path, null);
							if (node != null && uploadSession != null) {
								uploadSession.uploadFolder(handler, node);
								res.exception = null;
							}
						}
					}
				}
				
			} catch (KMAppException e) {
				// A KMAppException is stored in the result rather than thrown.
				res.exception = e;
			}
		}
		SimpleLog.debugLog("MydocumentUploader", "uploadCore Out End");
		
		return res;
		
	}
	
	/**
	 * @return the Evernote folder list of the upload destination, or null if none is set
	 */
	public ArrayList<String> getBookNameList() {
		SimpleLog.debugLog("MydocumentUploader", "getEvernoteBookNameList In");
		ArrayList<String> evernoteBookNameList = null;
		if (uploadDestination != null) {
			evernoteBookNameList = uploadDestination.getEvernoteFolderList();
		}

		SimpleLog.debugLog("MydocumentUploader", "getEvernoteBookNameList Out End");
		return evernoteBookNameList;
	}

	/**
	 * Returns the constructor's list itself.
	 */
	public ArrayList<DownloadItem> getUploadDataList() {
		SimpleLog.debugLog("MydocumentUploader", "getUploadDataList In");
		SimpleLog.debugLog("MydocumentUploader", "getUploadDataList Out End");
		return uploadDataList;
	}
}
