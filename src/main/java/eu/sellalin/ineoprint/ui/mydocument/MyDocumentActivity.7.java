package eu.sellalin.ineoprint.ui.mydocument;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.widget.FrameLayout;
import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.FilerEncryptManager;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.filesave.RegisterFileDialogFragment;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppManager;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherMydocumentSettingDialogFragment;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.FileDownloader;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.AccountManageActivity;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.account.SharePointRemoteAuthActivity;
import eu.sellalin.ineoprint.ui.storage.filer.SelectedFilerData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File browser screen that routes results from picker, auth, login and print screens, and drives
 * encryption, decryption, move, copy and upload of the selected items.
 */
public class MyDocumentActivity extends PSMFragmentActivity implements DialogInterface.OnDismissListener,
        PSMCallback, FilerEncryptManager.OperationListener,
        KMLauncherMydocumentSettingDialogFragment.SettingsChangeListener,
        MyDocumentLockPasswordDialogFragment.ResultListener, MyDocumentSortDialogFragment.SortChangeListener,
        AccountManager.AccountDbChangedListener, FileDownloader.DownloadListener2, StorageUploader.UploadListener {
	static final String TAG = MyDocumentActivity.class.getName();
	
	private static final int ACTIVITY_REQUEST_CODE_PREVIEW = 1;
	private static final int ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_DOWNLOAD = 2;
	private static final int ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_UPLOAD = 3;
	private static final int ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_MOVE = 4;
	private static final int ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_SELECT = 5;
	private static final int ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_COPY = 6;
	private static final int ACTIVITY_REQUEST_CODE_ACCOUNT_MANAGE = 7;
	private static final int ACTIVITY_REQUEST_CODE_LOGIN = 8;
	private static final int ACTIVITY_REQUEST_CODE_PRINT = 9;
	private static final int ACTIVITY_REQUEST_CODE_SETTINGS = 10;
	/**
	 * Must stay distinct from the other request codes, since onActivityResult branches on the code
	 * alone.
	 */
	private static final int ACTIVITY_REQUEST_CODE_FILE_SAVE = 777;

	public static final int FUNCTION_FOLDER_SELECT_ORDINAL;
	public static final int FUNCTION_SHORTCUT_ORDINAL;
	
	public static final int HOME_OK_AFTER_CONFIRMING_ORDINAL;

	/**
	 * Decides what is done with downloaded files and where upload errors are reported.
	 */
	public enum CooperationMode {
	    COOP_MODE_NONE,
	    COOP_MODE_GET,
	    COOP_MODE_PRINT,
        COOP_MODE_SHARE,
        COOP_MODE_INTENT_APP,
        COOP_MODE_FILE_SAVE;
	}

	public static interface DialogCallback {
		public void onDialogConfirm(Object object, CreateDialogType type);
		
		public void onDialogConfirmWithText(String text, Object object, CreateDialogType type);

		public void onDialogCancel(Object object, CreateDialogType type);

		public void onDialogDismissed(Object object, CreateDialogType type);
	}
	
	ActionMode actionMode;
	private ActionMode.Callback actionModeCallback;
	
	public Menu optionsMenu;

	protected String selectedPath = null;
	protected String currentPath = null;
	private FrameLayout contentFrame = null;
	protected FinderController finderController = null;
	private HomeButtonType homeButtonType = HomeButtonType.HOME_OK;
	CooperationMode cooperationMode = CooperationMode.COOP_MODE_NONE;
	private int orientation = 0;
	
	FileDownloader downloadTask = null;
	/**
	 * The manager reports encrypt and decrypt results back to this activity through
	 * onEncryptFinished and onDecryptFinished.
	 */
	private FilerEncryptManager encryptionHelper = new FilerEncryptManager(this, this);

    /**
     * Menu or button id of the action deferred until a password or decryption step finishes. 0
     * means none.
     */
    private int pendingActionId = 0;

    protected CreateDialogType dialogType = null;
	protected int dialogId = 0;
	protected Object dialogData = null;
	protected String dialogMessage = null;
	protected int currentDialogId = 0;
	
	/**
	 * Uploader for the current selection. It is set when the upload folder picker opens and
	 * cleared after an auth failure.
	 */
	MyDocumentUploader copyHelper = null;

	protected boolean dialogShown = false;
	protected Intent pendingIntent2 = null;
	
	protected boolean isLocked = false;

    private RegisterFileDialogFragment registerFileDialog = null;

    /**
     * Cloud destination chosen from the file-save folder picker.
     */
    private UploadParcel uploadParcel = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SimpleLog.debugLog(TAG, "onActivityResult In");
		super.onActivityResult(requestCode, resultCode, data);

		if (ACTIVITY_REQUEST_CODE_PREVIEW == requestCode) {
			/*
			 * プレビューから戻った場合は、プレビュー解除
			 */
			if (finderController != null) {
				finderController.endPreview();
			}
        } else if (ACTIVITY_REQUEST_CODE_SETTINGS == requestCode) {
            finderController.updateCurrentFolder();
        } else if (ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_DOWNLOAD == requestCode) {
			// A cancel from the remote auth screen retries the same download. A failure clears the
			// busy flag and passes whatever results were collected to the print or intent-app
			// handler for the current cooperation mode.
			if (SharePointRemoteAuthActivity.RESULT_CANCEL == resultCode) {
				if (downloadTask != null) {
					downloadTask.retryDownload();
				}
			} else if (SharePointRemoteAuthActivity.RESULT_FAILURE == resultCode) {
				if (finderController != null) {
					finderController.setCurrentAsyncRequestBusy(false);
				}
				if (downloadTask != null) {
					ArrayList<FileDownloader.DownloadResult> downloadResult = downloadTask.getDownloadResult();
					if (cooperationMode == CooperationMode.COOP_MODE_PRINT) {
						executeDownloadedPrint(downloadResult);
					} else if (cooperationMode == CooperationMode.COOP_MODE_INTENT_APP) {
                        handleIntentFiles(downloadResult);
                    }
					
					dismissProgressDialog();
				}		
			}
		} else if (ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_UPLOAD == requestCode) {
			if (SharePointRemoteAuthActivity.RESULT_CANCEL == resultCode) {
				if (copyHelper != null) {
					copyHelper.retryUpload();
				}
			} else if (SharePointRemoteAuthActivity.RESULT_FAILURE == resultCode) {
				if (finderController != null) {
					finderController.setCurrentAsyncRequestBusy(false);
				}
				
				dismissProgressDialog();
				
				if (copyHelper != null) {
					ArrayList<StorageUploader.UploadResult> resultList = copyHelper.getUploadResult();
					String message = createUploadErrorMessage(resultList);
					if (message != null) {
						if (cooperationMode == CooperationMode.COOP_MODE_FILE_SAVE) {
                            showIntentSaveErrorDialog(getIntent(), message);
                        } else {
                            showUploadErrorDialog(message);
                        }
					}					
				}			
				// The uploader is dropped after a failed auth, so a later upload builds a fresh
				// one in startFolderSelectModeForUpload.
				copyHelper = null;
			}
		} else if (ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_MOVE == requestCode) {
			if (RESULT_OK == resultCode) {
				String uriString = data.getData().getPath();
				switch (checkFolderPath(uriString)) {
				case 1:
					showMoveErrorDialog();
					break;
				case 2:
					showMoveEqualErrorDialog();
					break;
				case 3:
					showMoveAlreadyErrorDialog();
					break;
				case 4:
					showMoveSubDirErrorDialog();
					break;
				default: {
					List<String> fileNameList = buildFullPaths(uriString);
					// An empty list, when no selected name could be read, starts no move.
					if (fileNameList.size() > 0) {
						moveFile(fileNameList);
					}
					break;
				}
				}
			}
		} else if (ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_SELECT == requestCode) {
			if (RESULT_OK == resultCode) {
				// A missing "SaasPath" parcel starts no upload.
				UploadParcel uploadParcel = data.getParcelableExtra("SaasPath");
				if (uploadParcel != null) {
					executeUpload(uploadParcel);
				}
			}
		} else if (ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_COPY == requestCode) {
			if (RESULT_OK == resultCode) {
				String uriString = data.getData().getPath();
				switch (checkFolderPath(uriString)) {
				case 1:
					showCopyErrorDialog();
					break;
				case 2:
					showCopyEqualErrorDialog();
					break;
				case 3:
					showCopyAlreadyErrorDialog();
					break;
				case 4:
					showCopySubDirErrorDialog();
					break;
				default:
					// Copy receives the destination folder itself, while move receives one full
					// path per selected file.
					copyFile(uriString);
					break;
				}
			}
        } else if (ACTIVITY_REQUEST_CODE_ACCOUNT_MANAGE == requestCode) {
			// Without the start-path extra the folder view stays where it was.
			if (data != null && data.hasExtra("extra_mydoc_start_path")) {
			    String startPath = data.getStringExtra("extra_mydoc_start_path");
			    finderController.openStartPath(startPath);
            }
        } else if (ACTIVITY_REQUEST_CODE_LOGIN == requestCode) {
            switch (resultCode) {
            // Only result codes 302 and 801 go on to the print screen. Every other login result is
            // ignored.
            case 302:
            case 801:
                EasyConnectUtil.startPrintActivity(this, data, ACTIVITY_REQUEST_CODE_PRINT);
                break;
            default:
                break;
            }
		} else if (ACTIVITY_REQUEST_CODE_FILE_SAVE == requestCode) {
			super.onActivityResult(requestCode, resultCode, data);

            if (registerFileDialog != null) {
                int type = registerFileDialog.getStorageType();
                // Storage type 1 takes a local folder path and type 2 a cloud destination parcel.
                // Other types, or a non-OK result, leave the dialog's path unchanged.
                if (1 == type) {
                    if (RESULT_OK == resultCode) {
                        Uri uri = data.getData();
                        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                            // ローカルストレージのパスをセット
                            String encodePath = ScanFileUtils.encodeLocalPath(uri.getPath());
                            registerFileDialog.setDirPath(encodePath);
                        } else {
                            SimpleLog.debugLog(TAG, "return data is empty.");
                        }
                    }
                } else if (2 == type) {
                    if (RESULT_OK == resultCode) {
                        // Kept in a field so the chosen cloud destination outlives this callback.
                        uploadParcel = data.getParcelableExtra("SaasPath");
                        if (uploadParcel != null) {
                            // クラウドストレージのパラメータをセット
                            String encodePath = ScanFileUtils.encodeUploadParcel(uploadParcel);
                            registerFileDialog.setDirPath(encodePath);
                        } else {
                            SimpleLog.debugLog(TAG, "UploadParcel is empty.");
                        }
                    }
                }
            }
		}

		SimpleLog.debugLog(TAG, "onActivityResult Out End");
	}

	private void executeEncrypt2(final String key) {
		SimpleLog.debugLog(TAG, "executeEncrypt In");
		
		if (finderController != null) {
			ArrayList<SelectedFilerData> selectedItems = finderController.getSelectedItems();
			if (selectedItems != null) {
				int selectedCount = selectedItems.size();
				if (selectedCount > 0) {
					String[] files = new String[selectedCount];
					for (int i = 0; i < selectedCount; ++i) {
						try {
							// If reading an item throws, its slot stays null and the array is
							// still handed to startEncrypt with that gap.
							files[i] = selectedItems.get(i).item.getDescription();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (!encryptionHelper.startEncrypt(files, key)) {
						SimpleLog.debugLog(TAG, "executeEncrypt() Call failed.");
					}
				}
			}
		}

		SimpleLog.debugLog(TAG, "executeEncrypt Out End");
	}

	/**
	 * The single path is wrapped in a one-element array, and the given listener receives the
	 * outcome instead of this activity.
	 */
	protected void executeDecryptWithListener(String path, String key, FilerEncryptManager.OperationListener listener) {
		if (!encryptionHelper.encryptFiles(new String[] { path }, key, listener)) {
			SimpleLog.debugLog(TAG, "executeDecrypt() Call failed.");
		}
	}

	private void executeDecrypt2(String key) {
		SimpleLog.debugLog(TAG, "executeDecrypt In");

		if (finderController != null) {
			ArrayList<SelectedFilerData> selectedItems = finderController.getSelectedItems();
			if (selectedItems != null) {
				int selectedCount = selectedItems.size();
				if (selectedCount > 0) {
					String[] files = new String[selectedCount];
					for (int i = 0; i < selectedCount; ++i) {
						try {
							files[i] = selectedItems.get(i).item.getDescription();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					executeDecryptArray(key, files);
				}
			}
		}

		SimpleLog.debugLog(TAG, "executeDecrypt Out End");
	}

	private void executeDecryptArray(String key, String[] files) {
		SimpleLog.debugLog(TAG, "executeDecrypt In");
		// A null array is ignored, while null entries inside it are passed through to
		// startDecrypt.
		if (files != null) {
			if (!encryptionHelper.startDecrypt(files, key)) {
				SimpleLog.debugLog(TAG, "executeDecrypt() Call failed.");
			}
		}
		SimpleLog.debugLog(TAG, "executeDecrypt Out End");
	}
	
	@Override
	public void onDecryptFinished(ArrayList<String> successList, ArrayList<String> failureList, boolean cancelled) {
		SimpleLog.debugLog(TAG, "onDecryptComplete In");
		
		// 成功したファイルで更新
		if (finderController != null) {
			for (String filePath : successList) {
				// Each success entry is a length-prefixed pair: the original path, then the
				// resulting path. Entries that do not split into exactly two parts are skipped.
				String[] buff = AppUtility.splitLengthPrefixed(filePath);
				if (buff == null || buff.length != 2) {
					continue;
				} else {
					String decryptedFilePath = buff[1];
					// The file name is the text after the last separator. For example,
					// "/x/y/doc.pdf" gives "doc.pdf", and a path with no separator yields the
					// whole string.
					String fileName = decryptedFilePath.substring(decryptedFilePath.lastIndexOf(File.separator) + 1);
					finderController.updateLocalStorageNode(buff[0], decryptedFilePath, fileName);
				}
			}
		}
		
		// The pending follow-up action runs only when decryption was not cancelled and reported a
		// non-null, empty failure list. Any failure or a cancel leaves pendingActionId set, and
		// each branch resets it to 0 so the action runs once.
		if (!cancelled) {
			if (failureList != null && failureList.size() == 0) {
                if (R.id.menu_item_share_action_provider_action_bar == pendingActionId) {
                    executeShare();
                    pendingActionId = 0;
                } else if (R.id.finder_btn_ok == pendingActionId) {
                    handleSelectedFiles(null);
                    pendingActionId = 0;
                } else if (R.id.title_change == pendingActionId) {
                    renameFile();
                    pendingActionId = 0;
                } else if (R.id.upload == pendingActionId) {
                    startFolderSelectModeForUpload();
                    pendingActionId = 0;
                } else if (R.id.mydoc_action_bar_intent_app1 == pendingActionId
                        || R.id.mydoc_action_bar_intent_app2 == pendingActionId
                        || R.id.mydoc_action_bar_intent_app3 == pendingActionId
                        || R.id.mydoc_action_bar_intent_app4 == pendingActionId
                        || R.id.mydoc_action_bar_intent_app5 == pendingActionId) {
                    IntegrationAppManager integrationAppManager = IntegrationAppManager.getInstance(this, false);
                    onItemPaused(integrationAppManager.getAppByKey(pendingActionId));
                    pendingActionId = 0;
                }
			}
		}

		SimpleLog.debugLog(TAG, "onDecryptComplete Out End");
	}
	
	@Override
	public void onEncryptFinished(ArrayList<String> successList, ArrayList<String> failureList, boolean cancelled) {
		SimpleLog.debugLog(TAG, "onEncryptComplete In");

		// 成功したファイルで更新
		if (finderController != null) {
			for (String filePath : successList) {
				String[] buff = AppUtility.splitLengthPrefixed(filePath);
				if (buff == null || buff.length != 2) {
					continue;
				} else {
					String encryptedFilePath = buff[1];
					String fileName = encryptedFilePath.substring(encryptedFilePath.lastIndexOf(File.separator) + 1);
					finderController.updateLocalStorageNode(buff[0], encryptedFilePath, fileName);
				}
			}
		}

		SimpleLog.debugLog(TAG, "onEncryptComplete Out End");
	}


	@Override
	public void onResult(int requestCode, int result, String key, Bundle extras) {
		SimpleLog.debugLog(TAG, "onInputPassword In");
		
		// Result 0 is the confirmed password. Result 2 is only logged, and any other result leaves
		// pendingActionId unchanged and starts nothing.
		if (result == 0) {
			if (R.id.mydoc_action_bar_encrypt == pendingActionId) {
				executeEncrypt2(key);
			} else if (R.id.mydoc_action_bar_decrypt == pendingActionId) {
				// An explicit "decrypt_files" list takes precedence over the current selection. An
				// empty or null list decrypts nothing and does not fall back to the selection.
				if (extras != null && extras.containsKey("decrypt_files")) {
					ArrayList<String> fileList = extras.getStringArrayList("decrypt_files");
					if (fileList != null) {
						int size = fileList.size();
						if (size > 0) {
							String[] files = new String[size];
							for (int i = 0; i < size; ++i) {
								files[i] = fileList.get(i);
							}
							executeDecryptArray(key, files);
						}
					}
				} else {
					executeDecrypt2(key);
				}
			}
			// This runs after the encrypt/decrypt dispatch above has read pendingActionId. It then
			// replaces the id with the "execute_after" action (0 if absent), which
			// onDecryptFinished picks up once decryption completes.
			if (extras != null) {
				pendingActionId = extras.getInt("execute_after", 0);
			}
		} else if (2 == result) {
			SimpleLog.errorLog(TAG, "onInputPassword unknown result = " + result);
		}
		
		SimpleLog.debugLog(TAG, "onInputPassword Out End");
	}

    private void showLockPasswordDialogFor(int requestCode, Bundle data) {
        MyDocumentLockPasswordDialogFragment dialog = MyDocumentLockPasswordDialogFragment.newInstance(requestCode, data, this);
        dialog.show(getSupportFragmentManager(), MyDocumentLockPasswordDialogFragment.class.toString());
    }

    private void showLockPasswordDialogWithExtras(int requestCode, Bundle args, final Bundle extras) {
        MyDocumentLockPasswordDialogFragment dialog = MyDocumentLockPasswordDialogFragment.newInstance(requestCode, args, extras, this);
        dialog.show(getSupportFragmentManager(), MyDocumentLockPasswordDialogFragment.class.toString());
    }

	private void showLockPasswordDialog() {
		SimpleLog.debugLog(TAG, "showLockPasswordDialog In");
		
		Bundle args = null;

        // Request code 3 with no arguments. The result arrives in onResult.
        showLockPasswordDialogFor(3, args);
		
		SimpleLog.debugLog(TAG, "showLockPasswordDialog Out End");
	}
	
	public int getOrientation() {
		SimpleLog.debugLog(TAG, "getOrientation In");
		SimpleLog.debugLog(TAG, "getOrientation Out End");
		
		return this.orientation;	
	}
	
	/**
	 * Opens this same activity in folder-select mode, and the chosen folder returns under the move
	 * request code.
	 */
	private void moveData() {
		SimpleLog.debugLog(TAG, "moveData In");
		
		Intent intent = new Intent();

		intent.setClass(this, MyDocumentActivity.class);
		intent.putExtra("FunctionType", FUNCTION_FOLDER_SELECT_ORDINAL);

		switch (homeButtonType) {
		case HOME_OK:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOk);
			break;
		case HOME_OK_AFTER_CONFIRMING:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOkAfterConfirming);
			break;
		case HOME_NG:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonNg);
			break;
		default:
			break;
		}

		intent.putExtra("FolderSelectModeOkButtonType", 1);
		
		startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_MOVE);
			
		SimpleLog.debugLog(TAG, "moveData Out End");
	}

	private void moveFile(List<String> fileNameList) {

		SimpleLog.debugLog(TAG, "moveFile In");
	
		if (finderController != null) {
			ArrayList<SelectedFilerData> dataArray = finderController
					.getSelectedItems();

			finderController.moveSelectedFile(fileNameList, dataArray);
		}

		SimpleLog.debugLog(TAG, "moveFile Out End");
	}

	/**
	 * Items whose name cannot be read are left out, so the list can be shorter than the selection.
	 * The caller must ensure finderController is non-null.
	 */
	private List<String> getSelectFileNameList() {

		SimpleLog.debugLog(TAG, "getSelectFileNameList In");
		
		List<String> fileNameList = new ArrayList<String>();
		
		for (SelectedFilerData data : finderController.getSelectedItems()) {
			if (data != null) {
				try {
					DownloadItem item = data.item;
					fileNameList.add(item.getName2());
				} catch (KMAppException e) {
					e.printStackTrace();
				}
			}
		}

		SimpleLog.debugLog(TAG, "getSelectFileNameList Out End");
		
		return fileNameList;
	}
	
	private List<String> buildFullPaths(String basePath) {
		List<String> fullPaths = new ArrayList<String>();
		if (finderController != null) {
			List<String> baseFileNames = getSelectFileNameList();
			for (String baseFileName : baseFileNames) {
				// For example, base "/dest" and name "a.pdf" give "/dest/a.pdf" when the separator
				// is "/".
				fullPaths.add(basePath + File.separator + baseFileName);
			}
		}
		return fullPaths;
	}
	
	public int getCurrentDialogId() {
		return currentDialogId;
	}
	
	/**
	 * Returns 0 when the target folder is acceptable, 2 when it equals the selected folder, 4 when
	 * isPathUnderAnyRoot holds, and 3 when a selected name already exists there. Checks run in
	 * that order, so the first match wins. It returns 1 when finderController or its selected
	 * folder is null, or when either lookup throws.
	 */
	private int checkFolderPath(String path) {
		int result = 1;

		SimpleLog.debugLog(TAG, "checkFolderPath In");
		
		if (finderController != null) {
			String currentPath = finderController.getSelectedFolderPath();
			if (currentPath != null) {
				if (currentPath.equals(path)) {
					return 2;
				}
				try {
					if (isPathUnderAnyRoot(path)) {
						return 4;
					}
					try {
						if (finderController.containsFileNameInFolder(path, getSelectFileNameList())) {
							return 3;
						}
						return 0;
					} catch (KMAppException e) {
						SimpleLog.debugLog(TAG, "isAlreadyItem KMAppException");
					}	
				} catch (KMAppException e) {
					SimpleLog.debugLog(TAG, "isSubFolder KMAppException");			
				}
			}
			SimpleLog.debugLog(TAG, "checkFolderPath Out End");
		}
		
		return result;
	}

	protected void showMoveErrorDialog() {
		SimpleLog.debugLog(TAG, "showMoveErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_MOVE_ERROR;
		dialogId = 12;
		// showDialog reuses a cached dialog per id, so removing it first makes the dialog be
		// rebuilt with the dialogType and dialogData just set.
		removeDialog(dialogId);
		showDialog(dialogId);
		
		SimpleLog.debugLog(TAG, "showMoveErrorDialog Out");
	}
	
	protected void showMoveEqualErrorDialog() {
		SimpleLog.debugLog(TAG, "showMoveEqualErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_MOVE_EQUALERROR;
		dialogId = 13;
		removeDialog(dialogId);
		showDialog(dialogId);
		
		SimpleLog.debugLog(TAG, "showMoveEqualErrorDialog Out");
	}
	
	protected void showMoveAlreadyErrorDialog() {
		SimpleLog.debugLog(TAG, "showMoveAlreadyErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_MOVE_ALREADYERROR;
		dialogId = 14;
		removeDialog(dialogId);
		showDialog(dialogId);
		
		SimpleLog.debugLog(TAG, "showMoveAlreadyErrorDialog Out");
	}
	
	protected void showMoveSubDirErrorDialog() {
		SimpleLog.debugLog(TAG, "showMoveSubDirErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_MOVE_SUBDIRERROR;
		dialogId = 24;
		removeDialog(dialogId);
		showDialog(dialogId);
		
		SimpleLog.debugLog(TAG, "showMoveSubDirErrorDialog Out");
	}

    private void showSortDialog() {
        SimpleLog.debugLog(TAG, "showLockPasswordDialog In");

        MyDocumentSortDialogFragment dialog = MyDocumentSortDialogFragment.newInstance(this);
        dialog.show(getSupportFragmentManager(), MyDocumentSortDialogFragment.class.toString());

        SimpleLog.debugLog(TAG, "showLockPasswordDialog Out End");
    }

    @Override
    public void onSortChanged() {
        SimpleLog.debugLog(TAG, "onSortSetting In");
        finderController.refreshAfterChange();
        SimpleLog.debugLog(TAG, "onSortSetting Out End");
    }

	private void startFolderSelectModeForUpload() {
		SimpleLog.debugLog(TAG, "startFolderSelectModeForUpload In");

		// Cleared first so that, when nothing usable is selected, no earlier uploader stays around
		// for executeUpload.
		copyHelper = null;

		ArrayList<DownloadItem> uploadItems = null;
		boolean hasFolder = false;
		
		ArrayList<SelectedFilerData> selectedItems = finderController.getSelectedItems();
		if (selectedItems != null && selectedItems.size() > 0) {
			uploadItems = new ArrayList<DownloadItem>();
			
			for (SelectedFilerData selectedFilerData : selectedItems) {
				if (selectedFilerData.item != null) {
					uploadItems.add(selectedFilerData.item);
					try {
						// If the folder check throws, the item is still uploaded but counted as
						// not a folder for the picker's hasFolder flag.
						if (selectedFilerData.item.isFolder()) {
							hasFolder = true;
						}
					} catch (KMAppException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (uploadItems != null && uploadItems.size() > 0) {
			copyHelper = new MyDocumentUploader(this, new Handler(), uploadItems);
		
			Intent intent = new Intent();

			intent.setClass(this, OnlineStorageActivity.class);
			intent.putExtra("FunctionType", OnlineStorageActivity.FUNCTION_FOLDER_SELECT_ORDINAL);

			switch (homeButtonType) {
			case HOME_OK:
				intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOk);
				break;
			case HOME_OK_AFTER_CONFIRMING:
				intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOkAfterConfirming);
				break;
			case HOME_NG:
				intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonNg);
				break;
			default:
				break;
			}
			// The picker is told whether any folder is among the items, and its result comes back
			// under the storage-select request code.
			intent.putExtra("FolderSelectModeOkButtonType", 3);
			intent.putExtra("extra_mydoc_has_folder_upload_data", hasFolder);
			
			startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_SELECT);
		}

		SimpleLog.debugLog(TAG, "startFolderSelectModeForUpload Out End");
	}

	private void executeUpload(UploadParcel uploadParcel) {
		SimpleLog.debugLog(TAG, "excuteUpload In");
		
		// Nothing happens unless startFolderSelectModeForUpload created the uploader beforehand.
		if (copyHelper != null && uploadParcel != null) {
			copyHelper.setUploadDestination(uploadParcel);

            AccountDataInfo account = uploadParcel.getAccountInfo();
            String path = uploadParcel.getFolderInfoParam();

            if (account != null && path != null) {
                if (account.getStorageType() == 2) {
                    String[] buff = AppUtility.splitLengthPrefixed(path);
                    // The upload path is split into length-prefixed parts. The name dialog is
                    // shown unless the first two parts are non-empty and the third is empty.
                    // Otherwise upload starts without asking.
                    if (buff == null || buff[0].equals("") || buff[1].equals("") || !buff[2].equals("")) {
                        String name = null;
                        ArrayList<DownloadItem> itemList = copyHelper.getUploadDataList();
                        if (itemList != null && itemList.size() > 0) {
                            DownloadItem item = itemList.get(0);
                            try {
                                name = item.getName2();
                                // The suggested name is the first upload item's name without its
                                // last extension. For example, "report.pdf" gives "report" and
                                // "a.b.c" gives "a.b". A leading dot, as in ".cfg", gives position
                                // 0 and keeps the whole name.
                                if (name != null && name.contains(".")) {
                                    int posi = name.lastIndexOf(".");
                                    if (posi > 0) {
                                        name = name.substring(0, posi);
                                    }
                                }
                                showEvernoteEditNameDialog(name);
                            } catch (KMAppException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // ファイル選択画面でノートの選択がある場合は、名称入力ダイアログの表示をスキップしてアップロードを開始する
                        startUpload();
                    }
                } else {
                    startUpload();
                }
            }
		}
		
		SimpleLog.debugLog(TAG, "excuteUpload Out End");
	}

    private void showEvernoteEditNameDialog(String name) {
        SimpleLog.debugLog(TAG, "showEvernoteEditNameDialog In");

        DialogCallback callback = new RenameItemListener(this);
        showNameInputDialog(CreateDialogType.DIALOG_TYPE_EDIT_EVERNOTE_NAME, callback, name);

        SimpleLog.debugLog(TAG, "showEvernoteEditNameDialog Out End");
    }

}
