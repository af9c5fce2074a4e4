/*
 * Shows a document settings dialog with a delete-confirmation checkbox, a lock checkbox and a
 * password button. The two flags start from LauncherSettingPrefs on a fresh creation, or from the
 * saved Bundle after recreation. On OK the delete flag is saved at once. If the lock flag differs
 * from the stored one, startLockProgress is posted to a Handler. It checks storage space and shows
 * a lock or unlock progress fragment, or an error dialog. Password-dialog results come back
 * through onResult, and progress callbacks through onStepCount and onStep. Every path that
 * finishes reports both flags to the optional SettingsChangeListener.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.CmnAlertDialogFragment;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.mydocument.AbsFolderLockProgressFragment;
import eu.sellalin.ineoprint.ui.mydocument.FileScanner;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentFolderLockProgressFragmentOff;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentFolderLockProgressFragmentOn;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;
import eu.sellalin.ineoprint.ui.mydocument.StepListener;

public class KMLauncherMydocumentSettingDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener ,
MyDocumentLockPasswordDialogFragment.ResultListener ,
StepListener{

	/**
	 * Receives the current delete-confirm and lock flags. This class calls onSettingsChanged with
	 * both values after OK, from startLockProgress and on each progress callback.
	 */
	public static interface SettingsChangeListener {
		void onDeleteConfirmChanged(boolean isDeleteConfirm);
		void onSettingsChanged(boolean isDeleteConfirm, boolean lockEnable);
	}
	
	private static final String			logTag 					= KMLauncherMydocumentSettingDialogFragment.class.getName();

	/**
	 * Package-private so same-package listener classes built with this fragment can read or update
	 * it.
	 */
	boolean								deleteConfirm			= true;
	private boolean lockEnable	= false;
	/**
	 * Kept so onResult can read, or put back, the switch state after the password dialog returns.
	 */
	private CheckBox					lockSwitch				= null;
	/**
	 * Optional; every call site checks for null. It lives only in memory and is not written to the
	 * Bundle.
	 */
	SettingsChangeListener				listener				= null;

	public static KMLauncherMydocumentSettingDialogFragment newInstance() {
		KMLauncherMydocumentSettingDialogFragment frag = new KMLauncherMydocumentSettingDialogFragment();
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fresh creation reads persisted settings. Recreation takes the in-dialog values saved by
		// onSaveInstanceState.
		if (savedInstanceState == null ) {
			deleteConfirm = LauncherSettingPrefs.getDocDelete(this.getActivity());
			lockEnable = LauncherSettingPrefs.getDocLockVer210(this.getActivity());
		} else {
			deleteConfirm = savedInstanceState.getBoolean("mIsDeleteConfirm", true );
			lockEnable = savedInstanceState.getBoolean("mLockEnable", false);
		}
	}

	public void setListener(KMLauncherMydocumentSettingDialogFragment.SettingsChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View view = (View) getActivity().getLayoutInflater().inflate(R.layout.home_settings_mydocument_dialog_fragment, null);

		if (view != null) {

			// 削除確認
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.km_home_settings_mydoc_delete_conf_switch);
			if (checkBox != null) {
				checkBox.setChecked(deleteConfirm);
				checkBox.setOnCheckedChangeListener(new MydocumentCheckListener(this));
			}

			// セキュリティ
			Button mySecurePasswordButton = (Button) view.findViewById(R.id.km_home_settings_mydoc_security_password_button);
			if(mySecurePasswordButton != null){
				mySecurePasswordButton.setOnClickListener(new MydocumentSelectOneListener(this));
			}
			lockSwitch= (CheckBox) view.findViewById(R.id.km_home_settings_mydoc_lock_switch);
			if (lockSwitch != null) {
				lockSwitch.setChecked(lockEnable);
				// A click listener, not a checked-change listener, handles the lock switch.
				lockSwitch.setOnClickListener(new MydocumentSelectThreeListener(this));
			}
			
		}
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.km_home_settings_my_document_settings).setView(view).setPositiveButton(R.string.dialog_ok, this).setNegativeButton(R.string.dialog_cancel, this).create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("mIsDeleteConfirm", deleteConfirm);
		outState.putBoolean("mLockEnable", lockEnable);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case Dialog.BUTTON_POSITIVE:
			FragmentActivity activity = getActivity();
			LauncherSettingPrefs.setDocDelete(activity, deleteConfirm );
			
			// Compared with the persisted lock flag, not the value this dialog started with, so
			// flipping the switch twice means no lock work.
			boolean isNowLockOn = LauncherSettingPrefs.getDocLockVer210(activity);
			if ( lockEnable != isNowLockOn ) {

				// A Handler bound to the current thread's Looper runs startLockProgress later on
				// that thread, after this click callback has returned.
				Handler handler= new Handler();
				if ( handler != null) {
					// フォルダーチェック & 必要空間チェック(フォルダーロック)
					handler.post(new MydocumentSettingTask(this));
				}
				
			} else {
				// With no lock change, the listener is told immediately; otherwise
				// startLockProgress tells it.
				if (listener != null) {
					listener.onSettingsChanged(deleteConfirm,lockEnable);
				}
			}
			break;
		case Dialog.BUTTON_NEGATIVE:

			break;
		}
	}
	
	// 本体へのロックされたファイルとストレージ使用量に関するチェック
	public void startLockProgress() {
		// Decides whether lock or unlock work can start, based on the files' total size against
		// available storage. The external-storage mounted check runs first.
		StorageFolders sharedMemInstance = StorageFolders.getInstance();
		long sdCard = sharedMemInstance.getAvailableStorageBytes();
		
		final FragmentActivity activity = getActivity();
		if ( activity != null) {
			String folderName = FileScanner.getLockZipPath(activity);
			FileScanner lockMydocument = new FileScanner(StorageFolders.ROOT_PATH, folderName);
			if (sharedMemInstance.isExternalStorageMounted()) {
				AbsFolderLockProgressFragment newFragment = null;
				
				if(lockEnable){ // ロックを有効にする
					// Locking needs total size strictly below free bytes. For example, 300 MB of
					// files and 500 MB free starts locking, while 500 MB and 500 MB shows the
					// no-space error.
					if (lockMydocument.getTotalSize() < sdCard) {

						newFragment = new MyDocumentFolderLockProgressFragmentOn();
						newFragment.show(getActivity().getSupportFragmentManager(),newFragment.getClass().getName());
					} else {
						showErrorDialog(R.string.common_err_common_no_disk_space);
					}
					
				}else{ // ロックを解除する
					// Unlocking needs twice the size strictly below free bytes. For example, 300
					// MB with 500 MB free gives 600 ≥ 500 and an error, while 200 MB gives 400 <
					// 500 and unlocking starts.
					if ((lockMydocument.getTotalSize() * 2) >= sdCard && sharedMemInstance.isExternalStorageMounted()) {
						showErrorDialog(R.string.common_err_common_no_disk_space);
					}else {
						newFragment = new MyDocumentFolderLockProgressFragmentOff();
						newFragment.show(getActivity().getSupportFragmentManager(),newFragment.getClass().getName());
					}
				}
				// The callback is attached only when a progress fragment was shown, and after show
				// has been called.
				if(newFragment != null){
					newFragment.setListener(new MydocumentSettingCallback(this));
				}

			} else {

				showErrorDialog(R.string.common_err_camera_fail_media);
			}

			// Reached after a progress fragment or an error dialog, so the listener hears current
			// flags either way whenever the activity exists.
			if (listener != null) {
				listener.onSettingsChanged(deleteConfirm,lockEnable);
			}
		}
	}
	@Override
	public void onResult(int mode, int result, String errmsg, Bundle optionalData) {
		// Result 0 accepts the switch as it is. Result 1 with mode 3 reverts it. Any other result
		// is only logged.
		if (0 == result) {
			lockEnable = lockSwitch.isChecked();
		} else if (1 == result) {
			// スイッチの状態を元に戻す
			if (3 == mode && lockSwitch != null) {
				// Inverts the switch's current state, then writes it back, so lockEnable and the
				// switch agree again.
				lockEnable = lockSwitch.isChecked() ? false: true;
				lockSwitch.setChecked(lockEnable);
				lockSwitch.invalidate();
			}
		} else {
			SimpleLog.errorLog(logTag, "onInputPassword unknown result = " + result);
		}
	}

	/**
	 * Mode 1 opens only when isPasswordSetupNeeded returns true; otherwise an error dialog is
	 * shown instead. This fragment is passed as the result listener, so the outcome arrives in
	 * onResult.
	 */
	final void showPasswordDialog( int mode) {
		FragmentActivity activity = getActivity();
		if ( activity != null ) {
			if ( mode == 1 ) {
				if ( !MyDocumentLockPasswordDialogFragment.isPasswordSetupNeeded(activity)) {
					new ErrorDialogHelper().showErrorDialogById(activity, R.string.mydoc_password_change_error_msg_cause_encrypted_file, null);
					return ;
				}
			}
			MyDocumentLockPasswordDialogFragment instance = MyDocumentLockPasswordDialogFragment.newInstance(mode, null, this);
			// Shown through this fragment's FragmentManager, whereas error and progress dialogs
			// use the activity's support manager.
			instance.show(getFragmentManager(), instance.getClass().getName());
		}
	}
	
	private void showErrorDialog(int strId){

		// Uses the common error title with the message resource passed in.
		CmnAlertDialogFragment fragment = CmnAlertDialogFragment.newInstance(R.string.common_error_dialog_title, strId);

		fragment.show(this.getActivity().getSupportFragmentManager(), fragment.getClass().getName());
	}

	@Override
	public void onStepCount(int count) {
		if (listener != null) {
			listener.onSettingsChanged(deleteConfirm,lockEnable);
		}
	}

	@Override
	public void onStep(int step) {

  		if (listener != null) {
  			listener.onSettingsChanged(deleteConfirm,lockEnable);
  		}
	}
}
