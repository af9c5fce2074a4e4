/*
 * Bound service that runs one print or scan command through the device SDK. onBind takes the
 * command and debug flags from an ACTION_LIBRARY_START intent and creates the matching print or
 * scan object; binder calls then execute it, cancel a scan or ask whether a scan is running, and
 * onUnbind drops the object and the command. The SDK is handed the callback built in the
 * constructor, while excute reports only nonzero request codes itself. Calls must follow such a
 * bind, since excute reads mCmd and the object onBind created.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import android.content.Intent;
import android.os.IBinder;

import jp.co.dalvolor.bgmanagerif.Command;
import jp.co.dalvolor.sdk.MfpJob;
import jp.co.dalvolor.sdk.print.MfpPrintParam;
import jp.co.dalvolor.sdk.print.a_2;
import jp.co.dalvolor.sdk.scan.MfpScanParam;

/**
 *
 * MFP制御用Library
 *
 */
public class BGMFPManager extends BGLibraryService {

	// 最大リトライ回数
	public static final int BG_MAX_CMD_RETRY_CNT = 3;

	private final String TAG = "BGMFPManager";

	// 印刷・スキャン制御
	private a_2 mMfpPrint = null;
	private jp.co.dalvolor.sdk.scan.a_2 mMfpScan = null;

	// 通信するコールバックのインターフェース
	private jp.co.dalvolor.sdk.a_2 mBGMFPManagerCallback;

	// 受け取るコマンド
	Command mCmd = null;

	/**
	 * When true, excute skips the SDK, logs the job parameters and uses mDummyRequestRet as the
	 * request result; onBind reads both from intent extras, defaulting to false and 0.
	 */
	private boolean mDummyLibFlg = false;
	private int mDummyRequestRet = 0;

	// ライブラリ実行用バインダ
	private final IBGLibraryService.Stub mBinder = new IBGLibraryService.Stub() {

		// Runs the command stored by onBind; the binder caller passes no command of its own.
		@Override
		public void execute() {
			DebugLog.logVerbose(TAG, "excute()Str");

			excute(mCmd);

			DebugLog.logVerbose(TAG, "excute()End");
		}

		@Override
		public void setLibraryResult(int result) {
			DebugLog.logVerbose(TAG, "setlibraryResult()Str result = " + result);

			setlibraryResult(result);
			DebugLog.logVerbose(TAG, "setlibraryResult()End");
		}

		@Override
		public void cancelFunction2(int CommandType) {
			DebugLog.logVerbose(TAG, "cancelFunction()Str");

			cancelFunction(CommandType);

			DebugLog.logVerbose(TAG, "cancelFunction()End");
		}

		@Override
		public boolean isScanExcute() {
			DebugLog.logVerbose(TAG, "cancelFunction()Str");

			boolean ret = BGMFPManager.this.isScanExcute();

			DebugLog.logVerbose(TAG, "cancelFunction()End > " + ret);

			return ret;
		}
	};

	/*
	 * コンストラクタ（ 必ず初期化時に、コールバックから結果を受け取るクラスを設定して下さい）
	 */
	public BGMFPManager() {
		// コールバックの実装
		mBGMFPManagerCallback = new MfpResultCallback(this);
	}

	@Override
	public IBinder onBind(Intent intent) {

		DebugLog.logVerbose(TAG, "onBind()Str");

		// Binds with any other action leave mCmd, the debug flags and the print or scan objects as
		// they were.
		if ("ACTION_LIBRARY_START".equals(intent.getAction())) {
			DebugLog.logVerbose(TAG, "Recive Intent（ACTION_LIBRARY_START）");

			//　BGManagerServiceから処理内容を受信
			mCmd = (Command) intent.getSerializableExtra("COMMAND");

			mDummyLibFlg = intent.getBooleanExtra("DEBUG_DUMMY_MFP_FLG", false);
			mDummyRequestRet = intent.getIntExtra("DEBUG_DUMMY_MFP_REQUEST_RET", 0);

			// コマンドから、機能別の制御用アクチビテイを設定
			switch (mCmd.cmd_kind) {

			// プリントサービス
			case 100:
				// Only kinds 100 and 101 create an SDK object; any other kind creates none, and
				// request then returns 0 for it without calling the SDK.
				mMfpPrint = new a_2();
				break;

			// スキャンサービス
			case 101:
				mMfpScan = new jp.co.dalvolor.sdk.scan.a_2();
				break;

			}
		}

		DebugLog.logVerbose(TAG, "onBind()End");

		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		DebugLog.logVerbose(TAG, "onUnbind()Str");
		// Returning false means onRebind is not called for later binds.
		cmdClear(mCmd);
		DebugLog.logVerbose(TAG, "onUnbind()End");

		return false;
	}

	/**
	 * MFPに対してSDKリクエストを実行する
	 *
	 * @param cmd
	 */
	public void excute(Command cmd) {
		DebugLog.logVerbose(TAG, "excute()Str");

		int ret = 0;

		// The loop runs from 0 to BG_MAX_CMD_RETRY_CNT inclusive, so up to four attempts, stopping
		// at the first 0. Example: returns of 5, 5, 0 make three calls and report nothing; four
		// nonzero returns report the last one.
		for (int i = 0; i <= BG_MAX_CMD_RETRY_CNT; i++) {
			if (mDummyLibFlg == false) {
				// ライブラリ実処理
				ret = request(cmd);
			} else {
				DebugLog.logInfo(TAG, "****** MfpDummy.request() Call !!!******");

				showMfpParameter(cmd);

				// ダミー処理用リクエストリターン
				ret = mDummyRequestRet;
				DebugLog.logInfo(TAG, "****** MfpDummy.request() Calld ret = " + ret + "******");
			}

			if (ret == 0) {
				break;
			}
		}

		// A zero return is not reported here.
		if (ret != 0) {
			setlibraryResult(ret);
		}
		DebugLog.logVerbose(TAG, "excute()End");
	}

	/**
	 * コマンド種別に分けてMFPライブラリに対してリクエストを実行する
	 *
	 * @param cmd
	 * @return
	 */
	private int request(Command cmd) {
		int ret = 0;
		// Kinds 102 to 104 only log, and kinds outside 100 to 104 fall through; both return 0,
		// which excute treats as success.
		switch (cmd.cmd_kind) {

		// 印刷ジョブの場合、印刷機能を呼び出し
		case 100:
			DebugLog.logInfo(TAG, "****** MfpPrint.request() Call !!!******");
			// Passes the command's job and the shared callback; the SDK's int return is the
			// request status.
			ret = mMfpPrint.a(mContext, cmd.mfp_param.getMfpJob(), mBGMFPManagerCallback);
			DebugLog.logInfo(TAG, "****** MfpPrint.request() Calld ret = " + ret + "******");
			break;

		// スキャンジョブの場合、スキャン機能を呼び出し
		case 101:
			DebugLog.logInfo(TAG, "****** MfpScan.request() Call !!!******");
			ret = mMfpScan.a(mContext, cmd.mfp_param.getMfpJob(), mBGMFPManagerCallback);
			DebugLog.logInfo(TAG, "****** MfpScan.request() Calld ret = " + ret + "******");
			break;

		// BOXの読み込み・書き込み（未使用）
		case 102:
		case 103:
			DebugLog.logInfo(TAG, "****** MfpBox(WRITE).request() Call !!!******");
			break;

		// FAXジョブの場合（未使用）
		case 104:
			DebugLog.logInfo(TAG, "****** MfpFax().request() Call !!!******");
			break;
		}
		return ret;
	}

	/**
	 * コマンド種別に分けてMFPライブラリに対して実行したリクエストをキャンセルする
	 *
	 * @param CommandType
	 */
	public void cancelFunction(int CommandType) {
		DebugLog.logVerbose(TAG, "cancelFunction()Str CommandType:" + CommandType);
		// Only kind 101 triggers an SDK cancel; every other kind just logs.
		switch (CommandType) {

		// スキャン処理をキャンセル
		case 101:
			jp.co.dalvolor.sdk.scan.a.b.d();
			break;

		default:
			DebugLog.logInfo(TAG, "no process.");

		}

		DebugLog.logVerbose(TAG, "cancelFunction()End");
	}

	/**
	 * スキャンが実行中かを返す
	 *
	 * @return
	 */
	public boolean isScanExcute() {
		DebugLog.logVerbose(TAG, "isScanExcute()Str");

		// A static SDK call, so the answer does not depend on mMfpScan or on a command being
		// bound.
		boolean ret = jp.co.dalvolor.sdk.scan.a.b.e();


		DebugLog.logVerbose(TAG, "isScanExcute()End");

		return ret;
	}

	/**
	 * アクティビティ完了時 コマンドを解放
	 *
	 * @param cmd
	 */
	final void cmdClear(Command cmd) {
		DebugLog.logVerbose(TAG, "cmdClear()Str");

		// Works on the mCmd field rather than the cmd argument; setting it to null makes a second
		// call do nothing.
		if (mCmd != null) {

			switch (mCmd.cmd_kind) {

			// プリント実処理クラス
			case 100:
				mMfpPrint = null;
				break;

			// スキャン実処理クラス
			case 101:
				mMfpScan = null;
				break;
			}
			mCmd = null;
		}

		DebugLog.logVerbose(TAG, "cmdClear()End");
	}

	/**
	 * ダミーライブライブラリ用の呼び出し情報を表示する
	 *
	 * @param cmd
	 */
	private void showMfpParameter(Command cmd) {
		DebugLog.logVerbose(TAG, "showMfpParameter()Str");

		// Each kind casts the job parameters to its own type before logging them.
		switch (cmd.cmd_kind) {

		// プリント実処理クラス
		case 100:

			// 印刷用の情報を取得
			MfpPrintParam printParam = (MfpPrintParam) cmd.mfp_param.getMfpJob().getJobParam();

			// 印刷時に使用するファイル名
			DebugLog.logVerbose(TAG, "getPrintFileName = " + printParam.getPrintFileName());
			// カラーの設定
			DebugLog.logVerbose(TAG, "getParamColorSet       = " + printParam.getParamColorSet().getValue());
			break;

		// スキャン実処理クラス
		case 101:
			// スキャン用の情報を取得
			MfpScanParam scanParam = (MfpScanParam) cmd.mfp_param.getMfpJob().getJobParam();

			// スキャンにより作成されるファイル名
			DebugLog.logVerbose(TAG, "getSaveFileName      = " + scanParam.getSaveFileName());
			// 濃度の設定
			DebugLog.logVerbose(TAG, "getSettingReduceDirty = " + scanParam.getSettingReduceDirty().getValue());
			break;

		// BOXを介し、スキャンまたは印刷を行うクラス
		case 102:
		case 103:
			MfpJob.JobKind boxJob = cmd.mfp_param.getMfpJob().getJobKind();
			if (boxJob == MfpJob.JobKind.BOX_WRITE) {
				// BOXに 機器のスキャンデータを書き込む用途の場合
			} else if (boxJob == MfpJob.JobKind.BOX_READ) {
				// BOXから 機器のプリントデータを書き込む用途の場合
			}
			break;
		}

		DebugLog.logVerbose(TAG, "showMfpParameter()End");
	}
}
