/*
 * Base activity that listens for NFC tags while in the foreground and turns each tag intent into
 * either a tag-read callback or an error dialog. A process-wide inhibit list suppresses all tag
 * handling while any entry is live. Static add and remove calls feed that list, and so do
 * lock-related fragments as they attach. The lifecycle order matters: onStart builds the
 * PendingIntent that onResume hands to foreground dispatch, onPause disables dispatch and cancels
 * any additional-info read, and onStop cancels the PendingIntent. Tags that need extra data start
 * an NfcAdditionalInfoTask, whose result comes back through onCompleteGetAdditionalInfo.
 * Subclasses override hooks such as onTagRead, allowsErrorDialog and onNfcReady.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.ActionBar;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentFolderLockProgressFragmentOff;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentFolderLockProgressFragmentOn;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;
import eu.sellalin.ineoprint.ui.nfcutil.NfcAdditionalInfoTask;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAnalyzeData;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagLauncher;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagReader;
import eu.sellalin.ineoprint.ui.wifi.WifiP2pHelper;

import java.util.ArrayList;

public class PSMFragmentActivity extends FragmentActivity implements
		NfcSettingConfDialogFragment.SettingResultListener, NfcStartConfDialogFragment.ModeListener,
		WifiP2pHelper.PeerListUpdateListener, NfcAdditionalInfoTask.AdditionalInfoCallback {
	private static final String TAG = PSMFragmentActivity.class.getSimpleName();

	/**
	 * Simple class names compared in inhibitForFragment; an attaching fragment whose simple name
	 * equals any entry becomes a fragment inhibitor.
	 */
	private static String[] lockFragmentNames = {
		MyDocumentLockPasswordDialogFragment.class.getSimpleName(),
		MyDocumentFolderLockProgressFragmentOn.class.getSimpleName(),
		MyDocumentFolderLockProgressFragmentOff.class.getSimpleName()
	};

	/**
	 * Null on a device without an NFC adapter; every use below is guarded by a null check.
	 */
	protected NfcAdapter nfcAdapter = null;

	/**
	 * Created in onStart and cancelled and cleared in onStop; onResume passes it to foreground
	 * dispatch so tag intents come back to this activity through onNewIntent.
	 */
	protected PendingIntent pendingIntent = null;

	private WifiP2pHelper wifiP2pHelper = null;

	/**
	 * Set to true in onResume and read through isActivityResumed.
	 */
	protected boolean resumed = false;

	/**
	 * NFCタグの読込み挙動のインヒビット要否を管理するオブジェクトです。
	 * <p/>
	 * (Activityの)外部から以下のメソッドを使用してインヒビッか要否を設定します。
	 * <ul>
	 * <li>{@link #addInhibitor(Object)}</li>
	 * <li>{@link #addFragmentInhibitor(Fragment)}</li>
	 * </ul>
	 * 
	 */
	private static class InhibitManager {

		private static String TAG = InhibitManager.class.getSimpleName();

		/**
		 * Both lists are static, so entries outlive any single activity instance and are shared by
		 * every subclass. Duplicates are allowed and ArrayList.remove drops one occurrence, so an
		 * object added twice needs two removes before it stops inhibiting.
		 */
		private static ArrayList<Object> inhibitors = new ArrayList<Object>();
		/**
		 * Kept apart from plain objects so hasInhibitors can prune fragments that are no longer
		 * added.
		 */
		private static ArrayList<Fragment> fragmentInhibitors = new ArrayList<Fragment>();

		/**
		 * Empties both lists at once without logging, whoever registered the entries.
		 */
		public static synchronized void clearAll() {
			inhibitors.clear();
			fragmentInhibitors.clear();
		}

		public static synchronized void addInhibitor(Object inhibitor) {
			// Logs only on the change from empty to non-empty, which marks the start of an inhibit
			// period.
			if (inhibitors.size() == 0) {
				Logger.logDebug(TAG, "inhibitStart:" + callerLocation());
			}
			inhibitors.add(inhibitor);
		}

		public static synchronized void removeInhibitor(Object inhibitor) {
			// remove returns false for an object that was never added, so no end is logged then;
			// the end is logged only when the last entry goes.
			if (inhibitors.remove(inhibitor) && inhibitors.size() == 0) {
				Logger.logDebug(TAG, "inhibitEnd:" + callerLocation());
			}
		}

		public static synchronized void addFragmentInhibitor(Fragment fragment) {
			if (fragmentInhibitors.size() == 0) {
				Logger.logDebug(TAG, "inhibitStart:" + callerLocation());
			}
			fragmentInhibitors.add(fragment);
		}

		public static synchronized void removeFragmentInhibitor(Fragment fragment) {
			// The end is logged whenever the list is empty afterwards, whether or not the fragment
			// was in it.
			fragmentInhibitors.remove(fragment);
			if (fragmentInhibitors.size() == 0) {
				Logger.logDebug(TAG, "inhibitEnd:" + callerLocation());
			}
		}

		/**
		 * インヒビット要求がリクエストされているか判定します。
		 * @return true: 要求あり<br>
		 * 			false: 要求なし
		 */
		public static synchronized boolean hasInhibitors() {
			// Null, detached and removed fragments are pruned before counting, so a fragment
			// detached or removed without calling removeFragmentInhibitor stops inhibiting at the
			// next check. Entries are collected first and removed in a second loop, because
			// removing while iterating would throw ConcurrentModificationException.
			ArrayList<Fragment> fragParam = fragmentInhibitors;
			ArrayList<Fragment> removeList = new ArrayList<Fragment>();
			for (Fragment f : fragParam) {
				if (f == null || f.isDetached() || !f.isAdded()) {
					removeList.add(f);
				}
			}
			for (Fragment removeFrag : removeList) {
				fragParam.remove(removeFrag);
			}

			// Null objects are dropped the same way; non-null objects stay until removed
			// explicitly, since there is no lifecycle state to check for them.
			ArrayList<Object> objParam = inhibitors;
			ArrayList<Object> removeObj = new ArrayList<Object>();
			for (Object o : objParam) {
				if (o == null) {
					removeObj.add(o);
				}
			}
			for (Object removeO : removeObj) {
				objParam.remove(removeO);
			}

			// Example: one registered object and one fragment pruned above leave sizes 1 and 0, so
			// the result is true and the list is logged.
			boolean result = inhibitors.size() != 0 || fragmentInhibitors.size() != 0;
			Logger.logDebug(TAG, "exist NFC Inhibit Requestor : " + result);

			if (result) {
				logInhibitors();
			}
			return result;
		}

		private static synchronized void logInhibitors() {
			// Class names are gathered and logged only when logging is enabled.
			if (Logger.isEnabled()) {
				Logger.logDebug(TAG, "======== " + "NFC" + " InhitRequestor =========");
				for (Object param : inhibitors) {
					if (param != null) {
						String className = param.getClass().getName();
						Logger.logDebug(TAG, className);
					}
				}
				for (Fragment fragParam : fragmentInhibitors) {
					if (fragParam != null) {
						String className = fragParam.getClass().getName();
						Logger.logDebug(TAG, className);
					}
				}
				Logger.logDebug(TAG, "=====================================");
			}
		}

		private static String callerLocation() {
			// Index 6 assumes a fixed call depth through getStackTrace, this method, the
			// InhibitManager method and its public wrapper. Adding or removing a level changes
			// which frame is reported; a shorter stack reports its last frame.
			StackTraceElement[] trace = Thread.currentThread().getStackTrace();
			StackTraceElement ste = trace[Math.min(6, trace.length - 1)];
			String callerClassName = ste.getClassName();
			// Keeps only the simple class name after the last dot, so a.b.Foo becomes Foo, then
			// appends method name and line number.
			return "<<" + callerClassName.substring(callerClassName.lastIndexOf(".") + 1) + "#"
					+ ste.getMethodName() + ":" + ste.getLineNumber() + ">> ";
		}
	}

	/**
	 * NFCタグの読込み挙動のインヒビット要求を追加します。
	 * <p/>
	 * インヒビット要求の済みは以下のとおりです。
	 * <ul>
	 * <li>他の画面への遷移が決定したとき(Activityの遷移直前あたり)にNFCタグでの挙動を抑制する場合</li>
	 * <li>既に表示されているFragment上でロック/アンロック、パスワード解除などの非同期処理が行われている場合</li>
	 * </ul>
	 * NFC読込み動作の抑制を解除(インヒビットの取り消し)するには、{@link #removeInhibitor(Object)}を使用します。
	 * 
	 * @param inhibitor インヒビット要求元のメソッドを実行しているクラス(==this)
	 */
	public static void addInhibitor(Object inhibitor) {
		InhibitManager.addInhibitor(inhibitor);
	}

	/**
	 * NFCタグの読込み挙動のインヒビットをキャンセルします。
	 * <p/>
	 * この通知を行わず継続した場合、NFCタグの読込み処理が行われないことに注意し、不要になった場合は確実にこのメソッドで挙動の抑制を取り消してください。
	 * 
	 * @param inhibitor インヒビット要求元のメソッドを実行しているクラス(==this)
	 */
	public static void removeInhibitor(Object inhibitor) {
		InhibitManager.removeInhibitor(inhibitor);
	}

	/**
	 * NFCタグの読込み挙動のインヒビット要求を追加します。<br>
	 * インヒビット要求の済みは以下のとおりです。
	 * <ul>
	 * <li>他の画面への遷移が決定したとき(Activityの遷移直前あたり)にNFCタグでの挙動を抑制する場合</li>
	 * <li>既に表示されているFragment上でロック/アンロック、パスワード解除などの非同期処理が行われている場合</li>
	 * </ul>
	 * NFC読込み動作の抑制を解除(インヒビットの取り消し)するには、{@link #removeFragmentInhibitor(Fragment)}を使用します。
	 * 
	 * @param fragment インヒビット要求元のフラグメント(==this)
	 */
	public static void addFragmentInhibitor(Fragment fragment) {
		InhibitManager.addFragmentInhibitor(fragment);
	}

	/**
	 * NFCタグの読込み挙動のインヒビットをキャンセルします。<br>
	 * この通知を行わず継続した場合、NFCタグの読込み処理が行われないことに注意し、不要になった場合は確実にこのメソッドで挙動の抑制を取り消してください。
	 * 
	 * @param fragment インヒビット要求元のフラグメント(==this)
	 */
	public static void removeFragmentInhibitor(Fragment fragment) {
		InhibitManager.removeFragmentInhibitor(fragment);
	}

	/**
	 * Not a pure query: each call prunes stale entries and writes a debug log.
	 */
	public static boolean isNfcInhibited() {
		return InhibitManager.hasInhibitors();
	}

	/**
	 * Drops every inhibitor, including ones registered by other screens or fragments.
	 */
	public static void clearNfcInhibitors() {
		InhibitManager.clearAll();
	}

	/**
	 * Running additional-info read; set in handleNfcIntent, cancelled in onPause and cleared when
	 * the task reports back.
	 */
	private NfcAdditionalInfoTask nfcTagTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity serves both as the helper's context and as its PeerListUpdateListener.
		wifiP2pHelper = new WifiP2pHelper(this, this);

		// getDefaultAdapter returns null on a device without NFC, which disables all NFC handling
		// in this class.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		ActionBar actionBar = getActionBar();
		// A theme without an action bar gives null here, and the home button setup is then
		// skipped.
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
		}
	}

	/**
	 * FragmentActivity answers false for an options menu with no visible item, and the action bar
	 * then drops the menu for good; it stays prepared, so the bar shows the items a later
	 * preparation makes visible.
	 */
	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		return super.onPreparePanel(featureId, view, menu)
				|| (featureId == Window.FEATURE_OPTIONS_PANEL && menu != null && !menu.hasVisibleItems());
	}

	@Override
	protected void onStart() {
		super.onStart();

		Intent intent = new Intent(this, this.getClass());
		// SINGLE_TOP makes a dispatched tag intent reuse this instance and arrive at onNewIntent
		// instead of starting a new activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same intent, so each
		// start gets a fresh one.
		pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;

		IntentFilter filter = wifiP2pHelper.getMonitoringFilter();
		// Wi-Fi P2P monitoring runs only between onResume and onPause.
		wifiP2pHelper.registerMonitor(PSMFragmentActivity.this, filter);
		// No technology list is passed, so matching rests only on the two intent filters.
		String[][] techList = null;
		if (nfcAdapter != null) {
			// NDEF tags with a MIME type arrive as NDEF-discovered and every other tag as
			// tag-discovered while this activity is in the foreground. Android only permits this
			// while resumed, which is why onPause disables it again.
			IntentFilter ndefFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
			try {
				ndefFilter.addDataType("*/*");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				// Rethrown unchecked so that onResume need not declare the checked exception.
				throw new RuntimeException(e);
			}
			IntentFilter[] filters = new IntentFilter[] { ndefFilter,
					new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, techList);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String action = intent.getAction();
		// Only NDEF intents are parsed; plain tag and tech intents just replace any earlier error
		// dialog with the no-ID message. Each branch is skipped while an inhibitor is live.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			if (!isNfcInhibited()) {
				handleNfcIntent(intent);
			}
		} else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
			if (!isNfcInhibited()) {
				dismissErrorDialog();
				
				showErrorIfEnabled(R.string.ec_nfc_no_id_message);
			}
		} else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			if (!isNfcInhibited()) {
				dismissErrorDialog();
				
				showErrorIfEnabled(R.string.ec_nfc_no_id_message);
			}
		}
	}

	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

		// Fragments registered here are never removed explicitly. They stop inhibiting once they
		// are detached or removed and pruned by hasInhibitors.
		inhibitForFragment(fragment);
	}

	/**
	 * 引数のフラグメントが削除ロック／アンロック・プリントロック／アンロック・パスワード設定・パスワード解除のフラグメントである場合、フラグメントを退避します。
	 * 
	 * @param fragment 退避対象のフラグメント
	 */
	private void inhibitForFragment(Fragment fragment) {
		// inhibit if menu operation
		if (fragment != null) {
			// Matching is by simple name only, so a class with one of these simple names in
			// another package also inhibits.
			String fragSimpleName = fragment.getClass().getSimpleName();
			for (String fragName : lockFragmentNames) {
				// delete,print lock/unlock password dialogue fragment
				if (fragName.equals(fragSimpleName)) {
					// A fragment matches at most one name, so it is added once per attach;
					// attaching the same instance again adds a duplicate entry.
					addFragmentInhibitor(fragment);
				}
			}
		}
	}

	/**
	 * onPause()
	 * <ul>
	 * <li>NFCの監視を解除</li>
	 * <li>NFCフォアグランドディスパッチを停止</li>
	 * <li>追加情報の読込みを中止</li>
	 * </ul>
	 */
	@Override
	protected void onPause() {
		super.onPause();

		wifiP2pHelper.unregisterMonitor(this);

		if (nfcAdapter != null) {
			// Android allows foreground dispatch only while resumed, so it is turned off here
			// before the activity pauses.
			nfcAdapter.disableForegroundDispatch(this);
		}

		if (nfcTagTask != null) {
			nfcTagTask.cancelRead();
			// Clearing the field lets the next handleNfcIntent start a fresh task.
			nfcTagTask = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (pendingIntent != null) {
			// A cancelled PendingIntent cannot be used again; onStart builds a new one before the
			// next onResume needs it.
			pendingIntent.cancel();
			pendingIntent = null;
		}
	}

	/**
	 * 任意のアクティビティ内でNFCデータの解析を行う共通処理です。<br>
	 * 解析に成功した場合は{@link #onTagRead(NfcTagAnalyzeData, Tag)}が呼び出されます。<br>
	 * 追加情報の取得が必要な場合は取得を開始し、{@link #onNfcReady()}が呼び出されます。
	 * 
	 * @param intent NFCタグを検出した際のインテント
	 */
	protected void handleNfcIntent(Intent intent) {
		dismissErrorDialog();// 前回のエラーダイアログを消す

		NfcTagReader nfcTagReader = new NfcTagReader(intent);
		final Tag tag = nfcTagReader.getTag(intent);
		// An analyze result of 1 or 2 goes on to the status check of the analyzed data, 3 starts
		// an additional-info read, and any other value shows the no-ID error.
		switch (nfcTagReader.analyze()) {
			case 1:
			case 2:
				NfcTagAnalyzeData analyzeData = nfcTagReader.getAnalyzedData();
				// Status 1, 2 or 3 picks one of three error messages; any other status, such as 0,
				// hands the data and tag to onTagRead.
				switch (NfcTagLauncher.getStatusCode(analyzeData)) {
					case 1:
						showErrorIfEnabled(R.string.ec_nfc_no_id_message);
						break;
					case 2:
						showErrorIfEnabled(R.string.ec_nfc_tag_error_message);
						break;
					case 3:
						showErrorIfEnabled(R.string.nfc_message_erp);
						break;
					default:
						onTagRead(analyzeData, tag);
						break;
				}
				break;
			case 3:
				// 追加情報をタグから読み込む
				if (allowsErrorDialog()) {
					// The read starts only when the subclass allows error dialogs; with the
					// default false, case 3 does nothing.
					nfcTagTask = new NfcAdditionalInfoTask(this, this, tag);
					nfcTagTask.activate(new Tag[] { tag });
					// onNfcReady runs right after the task is activated, before its result arrives
					// in onCompleteGetAdditionalInfo.
					onNfcReady();
				}
				break;
			default:
				showErrorIfEnabled(R.string.ec_nfc_no_id_message);
		}
	}

	
	/**
	 * 任意のアクティビティ内でNFCデータの解析した結果正常に読み取りができた場合に呼び出されるイベントです。<br>
	 * 
	 * @param tagAnalyzeData
	 */
	protected void onTagRead(NfcTagAnalyzeData tagAnalyzeData, Tag tag) {

	}

	// サブクラス用のフック
	protected void onTagStatus(NfcTagAnalyzeData tagAnalyzeData) {
	}

	protected void onTagError(NfcTagAnalyzeData tagAnalyzeData) {

	}

	protected void onTagAdditional(NfcTagAnalyzeData tagAnalyzeData) {

	}

	/**
	 * エラーダイアログを表示する。<br>
	 * 
	 * @param resourceIdOfMessage
	 */
	protected void showErrorDialog(int resourceIdOfMessage) {
		// The fixed tag lets dismissErrorDialog find this dialog when a later tag arrives.
		CmnAlertDialogFragment.newInstance(R.string.common_error_dialog_title, resourceIdOfMessage)
				.show(getSupportFragmentManager(), "DLGTAG_NFC_TAG_ERROR");
	}

	/**
	 * エラーダイアログをクリアする.
	 */
	public void dismissErrorDialog() {
		// エラーダイアログの消去
		Fragment errorDialog = getSupportFragmentManager().findFragmentByTag("DLGTAG_NFC_TAG_ERROR");
		// The cast requires that whatever holds this tag is a DialogFragment; dismiss commits
		// normally rather than allowing state loss.
		if (errorDialog != null) {
			((DialogFragment) errorDialog).dismiss();
		}
	}

	/**
	 * NFC有効/無効確認ダイアログがないことを確認し、なければそのフラグメントを有効にして表示します。<br>
	 * ダイアログを生成する場合はこのメソッド内で行います。
	 * @return ダイアログのインスタンスがあればtrue 、なければ表示処理の結果。
	 */
	protected boolean ensureNfcSettingDialog() {
		String nfcDialogTag = "nfc_setting_conf";
		// An existing fragment under this tag counts as shown, and true is returned without
		// creating another; otherwise the new dialog's showIfNeeded decides and its result is
		// returned.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(nfcDialogTag);
		if (fragment != null) {
			// すでにダイアログの存在を確認
			return true;
		} else {
			// ダイアログを生成
			NfcSettingConfDialogFragment newFragment = NfcSettingConfDialogFragment.newInstance(this);
			return newFragment.showIfNeeded(this, getSupportFragmentManager());
		}
	}

	@Override
	public void onButtonClicked(int which) {
		// NFC有効/無効確認のOK または ボタン押下時に呼び出し
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Only the positive button triggers the hook; any other button is ignored here.
			onNfcSettingAccepted();
		}
	}

	/**
	 * NFC設定確認時のダイアログ表示時PositiveButton選択時イベントです。<br>
	 */
	protected void onNfcSettingAccepted() {
	};

	@Override
	public void onPeersChanged() {
		// remove this activity listener.
		wifiP2pHelper.setListener(null);
	}

	/**
	 * onResume()済みかの確認
	 */
	protected boolean isActivityResumed() {
		return resumed;
	}

	protected boolean isForegroundSupported() {
		// Answers from the helper's static peer-scan state, not from the NFC adapter.
		return WifiP2pHelper.isPeersScanned();
	}

	public void stopNfcForeground() {
		// Delegates to the Wi-Fi P2P helper; foreground NFC dispatch is left as it is.
		wifiP2pHelper.cancelConnection();
	}

	/**
	 * Every error path in this class goes through here, so with the default allowsErrorDialog no
	 * NFC error dialog is ever shown.
	 */
	protected void showErrorIfEnabled(int resourceIdOfMessage) {
		// NFC有効/無効設定がON かつ エラーダイアログ表示可の場合のみNFCタグのエラーダイアログを表示する
		if (AppPreferences.getInstance().isNfcFuncSetting(this) && allowsErrorDialog()) {
			showErrorDialog(resourceIdOfMessage);
		}
	}

	protected boolean allowsErrorDialog() {
		// デフォルトではエラーダイアログを表示しない
		return false;
	}

	/**
	 * 任意のTAGからダイアログを削除します。<br>
	 * 
	 * @param name Fragmentの削除を行います。
	 */
	public final void dismissDialogByTag(String name) {
		// Casts without checking, so the tag must belong to a DialogFragment; an unknown tag is a
		// no-op.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
		if (fragment != null) {
			((DialogFragment) fragment).dismiss();
		}
	}

	/**
	 * NFCスタート時のモード選択ダイアログを表示します。
	 * @param flags
	 * 			NFCスタート時のフラグ
	 */
	protected boolean showNfcStartDialog(int flags) {
		// The activity is passed as the ModeListener, so the choice comes back through
		// onModeSelected, which is empty here.
		NfcStartConfDialogFragment newFragment = NfcStartConfDialogFragment.newInstance(this);
		return newFragment.showWithMode(getSupportFragmentManager(), flags);
	}

	@Override
	public void onModeSelected(int which, int mode) {
	}

	public void setEasyConnectMode(int mode) {
		// Mode 2 enables easy connect; every other value, including 0, disables it.
		if (mode == 2) {
			EasyConnectUtil.setEnabled(true);
		} else {
			EasyConnectUtil.setEnabled(false);
		}
	}

	@Override
	public void onCompleteGetAdditionalInfo(byte[] info, Tag tag) {
		// Cleared first, whatever the outcome, because the task has finished.
		nfcTagTask = null;
		if (info == null) {
			// エラー処理
			showErrorIfEnabled(R.string.nfc_addinfo_connect_error_dlg_message);
		} else {
			// 読み込んだ追加情報を解析
			NfcTagReader reader = new NfcTagReader();
			NfcTagAnalyzeData analyzeData = reader.parseBinary(info);
			// Same status mapping as handleNfcIntent, except that only 0 reaches onTagRead and any
			// other unmapped value is logged as an error.
			switch (NfcTagLauncher.getStatusCode(analyzeData)) {
				case 1:
					showErrorIfEnabled(R.string.ec_nfc_no_id_message);
					break;
				case 2:
					showErrorIfEnabled(R.string.ec_nfc_tag_error_message);
					break;
				case 3:
					showErrorIfEnabled(R.string.nfc_message_erp);
					break;
				case 0:
					// 成功
					onTagRead(analyzeData, tag);
					break;
				default:
					Logger.logError(TAG, "default case at onCompleteGetAdditionalInfo");
			}
		}
	}

	/**
	 * Hook called right after an additional-info read starts; empty by default.
	 */
	protected void onNfcReady() {
	}
}
