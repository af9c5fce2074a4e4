/*
 * Shows the splash screen and then opens KMLauncherActivity, either after a timed sequence or,
 * when the starting intent carries an NFC tag, according to that tag. On a fresh start onCreate
 * clears and recreates the temp folders. It then locks the orientation and either starts the EULA
 * for a result or analyses the tag, which may involve reading additional info or authenticating
 * asynchronously. onResume posts DelayedLaunchTask unless NFC work is pending, and the task
 * advances the static launchStage until it opens the launcher. onPause cancels pending NFC work
 * and the timer.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.nfcutil.NfcAdditionalInfoTask;
import eu.sellalin.ineoprint.ui.nfcutil.NfcAuthUtil;
import eu.sellalin.ineoprint.ui.nfcutil.NfcAuthUtil.AuthJudgement;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAnalyzeData;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAuthTask;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagLauncher;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagReader;
import eu.sellalin.ineoprint.ui.scan.ScanLoadController;

/**
 * 起動画面を表示し、次のアクティビティを起動します。
 */
public class SplashActivity extends Activity implements NfcAdditionalInfoTask.AdditionalInfoCallback{
	private static final String logTag = SplashActivity.class.getSimpleName();

    /* 古いSDKではHTTPのkeep-aliveを無効にする */
	static {
		// Build.VERSION.SDK holds the API level as a string, hence the parse; these system
		// properties are set once, when the class is first loaded.
		if ( Integer.parseInt(Build.VERSION.SDK) <= 8 ) {
			System.setProperty("http.keepAlive", "false");
			System.setProperty("https.keepAlive", "false");
		}
	}

	/* 起動ステージ */
	private static int launchStage=0;
	/**
	 * launchStage is static, so the stage outlives any one SplashActivity instance. It normally
	 * moves from 0 to 1 to 4, a stage of 1 falls back to 2 on pause, and onDestroy resets it to
	 * initialStage.
	 */
	private static final int initialStage=0;

	Handler handler = null;
	DelayedLaunchTask launchTask = new DelayedLaunchTask();

    private AppPreferences preferences = AppPreferences.getInstance();
    private NfcAdditionalInfoTask nfcTagReader = null;

    NfcTagAuthTask nfcAuthenticator;
    /**
     * Holds the MFP index from the authentication judgement while NfcTagAuthTask runs; unlike the
     * other launch arguments it is stored in a package-visible field.
     */
    int pendingArg = 0;

    /**
	 * 初期化処理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
            // activity が復帰した場合は何もしない
            Logger.logDebug(logTag, "delete temp Flolder >>>");
            
            /* delete Temp folders. */
            ScanLoadController.clearOutputFiles(this);
            StorageFolders.getInstance().deleteSubFolder(3);
            StorageFolders.getInstance().deleteSubFolder(1);
            StorageFolders.getInstance().deleteSubFolder(7);
            
            Logger.logDebug(logTag, "delete temp Flolder <<<");
            
            // Temp folders are recreated only after the deletions above, and this whole block runs
            // only on a fresh start, not when saved state is restored.
            StorageFolders.getInstance().initializeTmpFolders(getApplicationContext());
            PSMFragmentActivity.clearNfcInhibitors();
		}

        // getCallingActivity returns a component only when this activity was started for a result,
        // so plain launches send no analytics event.
        ComponentName componentName = getCallingActivity();
        if (componentName != null) {
            String className = componentName.getClassName();
            if (!TextUtils.isEmpty(className)) {
                AppAnalyticsManager.getInstance().sendFromOtherAppEvent(className);
            }
        }

        // Locks the screen to its current physical orientation so the splash does not rotate. For
        // example, ROTATION_90 with a portrait configuration requests reverse portrait, while
        // ROTATION_90 with landscape requests landscape.
        int orientation = getResources().getConfiguration().orientation;
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_180:
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }

        //EULAが同意されていない場合
        boolean isEulaAgreed = preferences.isEulaAgreed(this);
        // Without an agreed EULA the NFC intent is not examined; EulaActivity is started with
        // request code 0.
        if (!isEulaAgreed) {
            Intent intent = new Intent(this, EulaActivity.class);
            startActivityForResult(intent, 0);

        } else {
            Intent intent = getIntent();
            NfcTagReader reader = new NfcTagReader(intent);
            Tag tag = reader.getTag(intent);
            // With no tag nothing launches here; the timed sequence started in onResume opens the
            // launcher.
            if (tag != null ) {
                int ret = reader.analyze();
                // Analysis results 1 and 2 are handled at once. Result 3 first needs the
                // additional info, which is delivered to onCompleteGetAdditionalInfo. Any other
                // result opens the launcher with code 1.
                if ( ret == 1 || ret == 2 ) {
                    handleTag(tag, reader.getAnalyzedData());
                } else if ( ret == 3 ) {
                    // AdditionalInfoを読み込む
                    nfcTagReader = new NfcAdditionalInfoTask(this, this, tag);
                    nfcTagReader.activate(new Tag[] {tag});
                } else {
                    launchLauncher(null, 1, 0);
                    finish();
                }
            }
        }
	}

	/**
	 * アプリの再表示やディレイ起動のセットを行います。
	 */
	@Override
	protected void onResume() {
		Util.ensureDirectories(getApplicationContext());
		super.onResume();
		// While an NFC read or authentication is pending the splash timer is not started, so the
		// NFC result decides what opens next.
		if (nfcTagReader == null && nfcAuthenticator == null) {
			if( SplashActivity.launchStage == SplashActivity.initialStage ){
				setContentView(R.layout.splash);
			}
			
			//ステージの判定を開始（実際にステージの終了処理があるのは次回処理）
			handler = new Handler();
			handler.post(launchTask);
		}
	}
		
	/**
	 * スリープモード移行影響受けるディレイ起動のキャンセル処理を行います。
	 * また起動ステージ１の場合はステージ２へ戻します。
*/
    @Override
	protected void onPause(){
		super.onPause();
		if (nfcTagReader != null) {
			nfcTagReader.cancelRead();
			nfcTagReader = null;
		}
        // Cancelling authentication tells the user with a toast and buzzer sound, while a
        // cancelled additional-info read is silent.
        if (nfcAuthenticator != null) {
            nfcAuthenticator.cancelAuth();
            nfcAuthenticator = null;
            showToast(R.string.common_canceled_message, R.raw.buzzer0002);
        }

        // A non-null handler means the timer was armed. The pending post is removed, and a stage-1
        // wait becomes stage 2 so the next onResume launches at once instead of waiting 2 seconds
        // again.
        if(handler != null){
			launchTask.end();
			handler.removeCallbacks(launchTask);
			//ポーズ対応をする前にステージ１としていた場合、ステージを２へ戻す
			if( SplashActivity.launchStage == 1 )
				SplashActivity.launchStage = 2;
		}
	}

	/**
	 * 終了処理
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		//ステージの終了処理の後に初期化を行う
		SplashActivity.launchStage=initialStage;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, because the EULA is the only activity started for a
        // result; any result other than OK ends the splash.
        if (Activity.RESULT_OK == resultCode) {
            preferences.saveBoolean(this, AppPreferences.eulaAgreed, true);
        } else {
            finish();
        }
    }

    private void handleTag(Tag tag, NfcTagAnalyzeData analyzed) {

        int resultCode = NfcTagLauncher.getStatusCode(analyzed);
        AuthJudgement authJudgement;
        // Status codes 1 to 3 open the launcher with the same code. Any other status goes to
        // active-tag judgement, where -500 maps to 7, -400 to 6, -300 shows a toast, and -200 and
        // -100 map to 4; any other judgement starts authentication.
        switch(resultCode){
            case 1:
                launchLauncher(analyzed, 1, 0);
                finish();

                break;
            case 2:
                launchLauncher(analyzed, 2, 0);
                finish();

                break;
            case 3:
                launchLauncher(analyzed, 3, 0);
                finish();

                break;
            default:
                authJudgement = NfcAuthUtil.judgeActiveTagAuth2(this, analyzed);
                switch (authJudgement.resultCode) {
                    case -500:
                        launchLauncher(authJudgement.analyzeData, 7, authJudgement.mfpIndex);
                        finish();
                        break;
                    case -400:
                        launchLauncher(authJudgement.analyzeData, 6, authJudgement.mfpIndex);
                        finish();
                        break;
                    case -300:
                        showToast(R.string.nfc_auth_message_active_tag_setting_off, R.raw.buzzer0002);
                        finish();
                        break;
                    case -200:
                    case -100:
                        launchLauncher(authJudgement.analyzeData, 4, authJudgement.mfpIndex);
                        finish();
                        break;
                    default:
                        // The MFP index is kept for use after authentication, which runs
                        // asynchronously with the judgement's encrypt word and reports to
                        // SplashNfcAuthListener.
                        pendingArg = authJudgement.mfpIndex;
                        nfcAuthenticator = new NfcTagAuthTask(this, tag, new SplashNfcAuthListener(this));
                        nfcAuthenticator.activate(new String[] { authJudgement.encryptWord });
                        break;
                }
		}
    }

    void showToast(int mesId, int resId) {
        Util.playSound(this, resId);
        Toast.makeText(getApplicationContext(), mesId, Toast.LENGTH_SHORT).show();
    }

	/**
	 * 起動するランチャのスイッチング処理になります.
	 */
    void launchLauncher(NfcTagAnalyzeData analyzed, int resultCode, int mfpIndex) {
        // Each launch passes the result code, the analysed data (which may be null) and the MFP
        // index (which is 0 when no MFP was judged).
        Intent intent = new Intent(getApplication(), KMLauncherActivity.class);
        intent.putExtra("launcher_launch_key", resultCode);
        intent.putExtra("launcher_analyze_data_key", analyzed);
        intent.putExtra("launcher_regmfp_id_key", mfpIndex);
        startActivity(intent);
    }

    @Override
    public void onCompleteGetAdditionalInfo(byte[] addInfo, Tag tag) {
        // Clearing the reader marks the read as finished; a null result opens the launcher with
        // code 5 and no data.
        nfcTagReader = null;

        if (addInfo == null) {
            launchLauncher(null, 5, 0);
            finish();
        } else {
            // 取得済みのAdditionalInfoを解析しNFCタグ情報を構築
            NfcTagReader reader = new NfcTagReader();
            NfcTagAnalyzeData analyzed = reader.parseBinary(addInfo);
            handleTag(tag, analyzed);
        }
    }

    /**
	 * 起動ステージのスイッチング処理を行う内部クラスです.
	 */
    class DelayedLaunchTask extends PSMRunnable {
		@Override
		public void run() {
			// Stage 0 re-posts this task after 2000 ms and moves to stage 1. Stage 1 moves to
			// stage 4 and runs again at once. Stages 2 and 4 open the launcher with
			// extra_boot_launcher and finish. Any other value does nothing.
			switch( SplashActivity.launchStage ){
				//起動ステージ 初期状態 ⇒ 2秒後に再実行しステージ１へ
				case SplashActivity.initialStage:
					// The new Handler replaces the field, so onPause removes the delayed post from
					// the handler that actually holds it.
					handler = new Handler();
					handler.postDelayed(launchTask, 2000);
					SplashActivity.launchStage = 1;
					break;
				//起動ステージ１ ⇒ ステージ４へ進めて再実行
				case 1:
					SplashActivity.launchStage = 4;
					handler.post(launchTask);
					break;
				//起動ステージ２ ⇒ ステージ４
				case 2:
                //起動ステージ４ ⇒ メイン画面へ
				case 4:
					Intent intent = new Intent(getApplication(), KMLauncherActivity.class);
                    intent.putExtra("extra_boot_launcher", true);
                    startActivity(intent);

					overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
					finish();
					break;
				default:
					break;
			}
			super.end();
		}
	}
}
