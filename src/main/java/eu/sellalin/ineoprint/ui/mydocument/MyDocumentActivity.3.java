package eu.sellalin.ineoprint.ui.mydocument;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import eu.sellalin.ineoprint.ui.common.OperationHandler;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherMydocumentSettingDialogFragment;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DialogUtil;
import eu.sellalin.ineoprint.ui.storage.FileDownloader;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.account.AccountDb;

public class MyDocumentActivity extends PSMFragmentActivity implements DialogInterface.OnDismissListener,
		PSMCallback, OperationHandler.OperationListener,
		KMLauncherMydocumentSettingDialogFragment.SettingsChangeListener,
		MyDocumentLockPasswordDialogFragment.ResultListener,
		MyDocumentSortDialogFragment.SortChangeListener, AccountDb.AccountDbChangedListener
		,FileDownloader.DownloadListener2, StorageUploader.UploadListener {
	// クラス名取得
	static final String TAG3 = MyDocumentActivity.class.getName();

	/**
	 * ダイアログコールバックインターフェース
	 */
	public interface DialogCallback{
		/**
		 * OKボタン押下コールバック
		 */
		void onDialogConfirm(Object o, CreateDialogType type);

		/**
		 * テキスト付きOKボタン押下コールバック
		 */
		void onDialogConfirmWithText(String text, Object o,
				CreateDialogType type);

		/**
		 * キャンセルボタンボタン押下コールバック
		 */
		void onDialogCancel(Object o, CreateDialogType type);

		/**
		 * ダイアログ解除コールバック
		 */
		void onDialogDismissed(Object o, CreateDialogType type);
	}

	// ダイアログヘルパー
	protected DialogUtil.DialogHelper dialogHelper;

	protected String currentPath = null;
	
	private FrameLayout contentFrame = null;

	
	protected FinderController finderController = null;
	
	private int orientation = Configuration.ORIENTATION_UNDEFINED;
	
	protected int dialogId = 0;
	protected Object dialogData = null;

	private boolean backPressed = false;
	private boolean allowBackWhenBusy = false;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		SimpleLog.debugLog(TAG3, "onConfigurationChanged In");
		super.onConfigurationChanged(newConfig);

		int orientation = newConfig.orientation;
		// The view is rebuilt only when the orientation really changes. The field starts as
		// ORIENTATION_UNDEFINED, so the first reported orientation always triggers a rebuild.
		if (orientation != this.orientation) {
			/* 画面表示状態の再セットアップ */
			this.orientation = orientation;
			if (finderController != null) {
				// The view that recreateFinderView returns is detached here before its replacement
				// from getView2 is added.
				MyDocumentFinderView currentView = finderController.recreateFinderView();
				if (currentView != null)
					contentFrame.removeView(currentView);
				MyDocumentFinderView view = finderController.getView2();
				if (view != null) {
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
					int size = contentFrame.getChildCount();
					// The new view goes in at index count-1, just below the last child, so
					// whatever was last added stays drawn on top of the finder view.
					contentFrame.addView(view, size-1, param);
				}
			}
			showScreen();
		}
		SimpleLog.debugLog(TAG3, "onConfigurationChanged Out End");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SimpleLog.debugLog(TAG3, "onKeyDown In");
		// Back is consumed here and the default key handling is skipped whenever a controller
		// exists and it either cannot make an async request or allowBackWhenBusy is set. Every
		// other key, and Back with no controller, goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && finderController != null
				&& (!finderController.canMakeAsyncRequest() || allowBackWhenBusy)) {
			// false時、ビジーを検知し、キーイベントを成功扱いにする。
		} else{
			SimpleLog.debugLog(TAG3, "onKeyDown Out End");
			return super.onKeyDown(keyCode, event);			
		}
		
		return true; 
	}


	@Override
	public void onBackPressed(){
		SimpleLog.debugLog(TAG3, "onBackPressed In");
		// The flag is set before the controller and the selection cancel run, and the default back
		// handling runs last.
		backPressed = true;
		finderController.onBackKeyPressed();
		selectCancelCore();
		SimpleLog.debugLog(TAG3, "onBackPressed Out End");
		super.onBackPressed();
	}
	
	/* ======== ダイアログ処理インターフェース ======== */
	@Override
	protected Dialog onCreateDialog(final int id) {
		SimpleLog.debugLog(TAG3, "onCreateDialog In");
		SimpleLog.debugLog(TAG3, "onCreateDialog Out End");
		return createDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		SimpleLog.debugLog(TAG3, "onPrepareDialog In");
		super.onPrepareDialog(id, dialog);
		SimpleLog.debugLog(TAG3, "onPrepareDialog Out End");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissal only logs here and takes no action.
		SimpleLog.debugLog(TAG3, "onDismiss In");
		SimpleLog.debugLog(TAG3, "onDismiss Out End");
	}

	CopyProgressFragment copyProgressFragment  = null;



}
