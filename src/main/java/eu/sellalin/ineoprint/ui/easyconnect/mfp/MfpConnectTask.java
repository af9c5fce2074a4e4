/*
 * Runs one background sequence against a device: probe it for device info, read or derive its
 * login capability, choose a login mode, log in, turn any failure into an error code, and on
 * success log out again. The constructor builds the device record from the connection parameters.
 * login runs as the worker, while onPreExecute, onProgressUpdate, deliverResult and onCancelled
 * report to the callback. When apChannel is 0, the worker publishes the capability and spins until
 * continueBackground or setCustomizedLogin writes the volatile loginMode. Capability, device info,
 * session and login mode are fields shared across these steps.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.nfcutil.NfcAuthUtil;
import eu.sellalin.ineoprint.ui.selectmfp.DeviceSession;
import eu.sellalin.ineoprint.ui.selectmfp.MfpUtils;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.common.CustomizedLoginInfo;
import jp.co.dalvolor.sdk.common.Version;
import jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a;

/**
 * デバイスに対して接続（ログイン）/切断（ログアウト）を行うクラス。<br>
 */
public class MfpConnectTask extends PSMAsyncTask {
	private static final String logTag = MfpConnectTask.class.getSimpleName();
	/** アプリケーションコンテキスト */
	private Context context = null;
	/** 接続実行時にコールバックするリスナ */
	private MfpAuthController.AuthCallback callback;
	/** 接続先パラメータ */
	private ECAuthMfpFragment.AuthParam authArgs = null;

	/** OAP/TCPをサポートしたデバイスか */
	public boolean oapTcpSupported;
	/** デバイス情報 */
	private MfpInfo mfpInfo;
	/** ログイン認証能力情報 */
	private a capability = null;
	/** 接続情報 */
	private DeviceSession loginParams;
	/** 追加接続設定情報 */
	private CustomizedLoginInfo customizedLoginInfo;
	/** MFP情報 */
	private PrinterInfo2 mfpSession;
	/** ログイン情報プロバイダ */
	private DefaultAuthStore loginProvider = null;

	/** NFC認証のキー */
	private String nfcAuthKey;
	/** ログインモード */
	private volatile int loginMode;
	/** TCPログイン要求 */
	private boolean tcpLoginRequired = false;

	/**
	 * Code reported by onCancelled. It is -3 until the login-mode stage begins and -5 from then
	 * on, and login returns it when cancelled at its two earlier checkpoints.
	 */
	private int resultCode;

	@SuppressLint("UseValueOf")
	@Override
	protected Object doInBackground(Object[] params) {
        // The params array is passed through as String[]. The result is login's Integer, or null
        // when cancelled after the session was chosen.
        return login((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Casts the worker result to Integer and hands it to deliverResult, which notifies the
		// callback.
		deliverResult((Integer) result);
	}

	/**
	 * コンストラクタ
	 *
	 * @param context       アプリケーションコンテキスト
	 * @param callback      コールバックするリスナ
	 * @param info          接続先パラメータ
	 * @param loginSettings ログイン情報プロバイダ
	 */
	public MfpConnectTask(Context context, MfpAuthController.AuthCallback callback, ECAuthMfpFragment.AuthParam info, DefaultAuthStore loginSettings) {
		this.context = context;
		this.callback = callback;
		this.authArgs = info;
		// The device record is built from authArgs.mfpInfo, then its MAC is replaced by
		// authArgs.mfpId, so authArgs must be non-null when the task is constructed.
		this.mfpSession = MfpUtils.toMfpDevice(authArgs.mfpInfo);
		mfpSession.setMac(authArgs.mfpId);
        this.loginProvider = loginSettings;
	}

	/**
	 * 非同期処理開始時処理
	 */
	@Override
	protected void onPreExecute() {
		// Clears any session left from an earlier run, so the callback only ever receives a
		// session chosen in this run.
		loginParams = null;
		if (callback != null) {
			callback.onStart();
		}
	}

	/**
	 * 非同期処理<br>
	 * MFP情報取得、ログイン能力取得、ログイン実行
	 *
	 * @param params 未使用
	 * @return 接続結果 : 接続結果非同期スレッドで返ってくる
	 */
	@SuppressLint("UseValueOf")
	protected Integer login(String... params) {
		// Return codes: -1 when probing fails, -2 when no capability was read, -4 when the login
		// is refused or fails, 0 on success, and resultCode when cancelled at a checkpoint.
		resultCode = -3;
		MfpInfo info = probeMfp();
		if (null == info) {
			return new Integer(-1);
		}
		mfpInfo = info;
		if (isCancelled()) {
			return new Integer(resultCode);
		}

		capability = readCapability(info);
		if (capability == null) {
			return new Integer(-2);
		}

		// check NFC attached encryption word.
		nfcAuthKey = NfcAuthUtil.getStoredEncryptWord2(context, info);

		// A false oapTcpSupported means the capability came from the profile, which needs the TCP
		// login flag.
		if (!oapTcpSupported)
			tcpLoginRequired = true;

		Logger.logDebug(logTag, String.format("capa.userAuthMode : %d",
				capability.a));
		Logger.logDebug(logTag, String.format("capa.accountAuthMode : %d",
				capability.b));
		Logger.logDebug(logTag,
				String.format("capa.numberOfServer : %d", capability.h));
		Logger.logDebug(logTag,
				String.format("capa.publicUser : %d", capability.c));

		if (isCancelled()) {
			return new Integer(resultCode);
		}

		// 該当機種ではアカウント認証モードを上書きする
		if (jp.co.dalvolor.sdk.util.j.h(info.productId)) {
			capability.b = 1;
		}

		resultCode = -5;
		// There are three ways to choose the session. When apChannel is 0, the task asks the
		// callback and waits. When the device needs no authentication, a blank session is used.
		// Otherwise the stored default session is loaded and validated.
		if (authArgs.apChannel == 0) {
			// continueBackground() 等でログインモードが設定されるまで待機する
			loginMode = -1;
			// onProgressUpdate reads these five values back by position, so their order and types
			// must match the casts there.
			publishProgress(capability, mfpInfo, mfpSession.getGroup(),
					mfpSession.getMac(), tcpLoginRequired);
			// Busy-waits until another thread calls continueBackground or setCustomizedLogin, or
			// the task is cancelled. loginMode is volatile, so that write becomes visible here.
			while (loginMode == -1 && !isCancelled())
				;
		} else if (isAuthNotRequired(capability)) {
			// With no authentication there are no credentials, so a blank session is used and the
			// device MAC is handed to the callback as its encryption word.
			loginParams = new DeviceSession();
			callback.setEncWord(mfpSession.getMac());
		} else {
			// Loads the stored default session. A missing session, or one rejected by
			// checkLoginAllowed, ends the run with -4 before anything is sent to the device.
			DeviceSession session = this.getLoginParams();
			if (session == null)
				return new Integer(-4);
			// サポート端末かつ、ユーザ認証モードおよびアカウント認証モードチェック
			if (!checkLoginAllowed(session, capability, info))
				return new Integer(-4);

            // The session's retry-count value serves as the login mode from here on: 0 sends no
            // login, 3 runs the customized login, and any other value goes through execLogin.
            loginMode = session.getRetryCount();
			this.customizedLoginInfo = session.getLoginInfo();

			callback.storeAuthData(capability, mfpInfo, mfpSession.getGroup(),
					mfpSession.getMac(), tcpLoginRequired, this);

			// Applies in modes 2 and 4, when at least one of wifiName and mfpName is set. A
			// non-empty stored host is replaced by authArgs.wifiName and a non-empty path by
			// authArgs.mfpName, while empty stored values stay empty.
			if (hasUserCredentials()) {
				switch (loginMode) {
				case 2:
				case 4:

					if (!TextUtils.isEmpty(session.getHost())) {
						session.setHost(authArgs.wifiName);
					}
					if (!TextUtils.isEmpty(session.getPath())) {
						session.setPath(authArgs.mfpName);
					}
					break;
				}

			}

			setLoginParams(session);

			callback.setSelectedMfp(loginParams);

		}
		// Cancellation after the session is chosen returns null rather than resultCode.
		if (isCancelled()) {
			return null;
		}

		mfpInfo.authDevMode = capability.a;

		if (loginParams != null)
			loginParams.setEnabled(oapTcpSupported);

        // 装置種別取得
        int productType = jp.co.dalvolor.sdk.util.j.b(mfpInfo.productId);
        jp.co.dalvolor.sdk.util.c.b();

        int status = 0;
        // Without OAP/TCP no login is sent and status stays 0, so the run counts as a success.
        if (!oapTcpSupported) {
            status = 0;
        } else {
            if (loginMode == 3) {
                if (productType != 1) {
                    status = this.execCustomizedLogin(customizedLoginInfo);
                } else {
                    status = this.execCustomizedLoginForSmall2(customizedLoginInfo);
                }
            } else if (loginMode == 0) {
                status = 0;
            } else {
                status = execLogin(loginParams, capability);
            }
        }

        // 外部サーバー選択の決定
        mfpInfo.extServerIndex = this.resolveServerIndex(loginParams,
            capability);

		// The external server index was stored on mfpInfo just above, before this branch, so it is
		// set on both success and failure.
		int errorCause = 0;
		if (status != 0) {
	    	// エラーコード
	    	int error = jp.co.dalvolor.sdk.protocol.tcpsocketif.j.b.a(mfpInfo);
	    	// A 500 from the device is replaced by the SDK's stored code. If that is also 500, the
	    	// generic 10007 is used.
	    	if (error == 500) {
	    		error = jp.co.dalvolor.sdk.util.c.a();
	    		if (error == 500) {
	    			error = 10007;
	    		}
	    	}

	    	// 10005 is narrowed to 20007 when capability.b is 4, otherwise to 20005 or 20006
	    	// copied from execLogin's status. For example, status 20006 with capability.b 1 yields
	    	// 20006, while any other status keeps 10005.
	    	if (error == 10005) {
	    		if (capability != null && capability.b == 4) {
	    			error = 20007;
	    		}
	    		else if (status == 20005) {
	    			error = 20005;
	    		}
	    		else if (status == 20006) {
	    			error = 20006;
	    		}
	    	}
	    	errorCause = error;
			// The refined code goes to the callback, but the task result for any failed login is
			// -4.
			callback.setErrorCode(errorCause);
			return new Integer(-4);
		} else {
			// After a successful login the task logs out again. finishLogout does nothing when
			// loginMode is 0.
			finishLogout(info);
			return new Integer(0);
		}
	}

	/**
	 * ログインを許可するか判定する
	 *
	 * @param session 接続情報
	 * @param cap     ログイン認証能力情報
	 * @param info    デバイス情報
	 * @return 許可する場合 true
	 */
	private boolean checkLoginAllowed(DeviceSession session, a cap,
			MfpInfo info) {
		// A public user skips both checks. Otherwise the session's auth kind and its login mode
		// must both agree with the device.
		if (isPublicWithoutAuth(session,cap,info))
			return true;

		if (matchesAuthKind(session,cap)&& checkLoginMode(session,cap,info))
			return true;

		return false;
	}

	/**
	 * public ユーザーの場合はチェック外
	 *
	 * @param session 接続情報
	 * @param cap     ログイン認証能力情報
	 * @param info    デバイス情報
	 * @return チェック外の場合 true
	 */
	private boolean isPublicWithoutAuth(DeviceSession session, a cap, MfpInfo info) {
        if (cap.c == 2 && "public".equals(session.getUserName())) {
			if (info.getAuthType(cap) != 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ログインモードとデバイスの認証方式をチェック
	 *
	 * @param session 接続情報
	 * @param cap     ログイン認証能力情報
	 * @param info    デバイス情報
	 * @return 一致する場合 true
	 */
	private boolean checkLoginMode(DeviceSession session, a cap, MfpInfo info) {
        // Allowed modes per device auth type: types 0 and 3 allow mode 1, 1 allows 2, 2 allows 4,
        // 4 allows 1 or 4, and 6 allows 3. Any other type is logged and refused.
        int loginMode = session.getRetryCount();
		boolean result = false;
		switch (info.getAuthType(cap)) {
		case 0:
		case 3:
		    if (loginMode == 1) {
		    	result = true;
		    }
			break;
		case 1:
		    if (loginMode == 2) {
		    	result = true;
		    }
			break;
		case 2:
			if (loginMode == 4) {
				result = true;
			}
			break;
		case 4:
			if (loginMode == 1 ||
					loginMode == 4) {
		    	result = true;
			}
	        break;
		case 6:
			if (loginMode == 3) {
		    	result = true;
		    }
			break;
		default:
			Logger.logError(logTag, "isLoginModeCheck default root");
			result = false;
			break;
		}

		return result;
	}

	/**
	 * ユーザ認証・アカウント認証とも不要か判定する
	 *
	 * @param cap ログイン認証能力情報
	 * @return 認証不要の場合 true
	 */
	private boolean isAuthNotRequired(a cap) {
		// Example: a profile-derived capability with a=7 and b=5 gives false for both checks, so
		// no authentication is needed. a=7 with b=1 makes account authentication required.
		boolean isUserAuth = isUserAuthType(cap.a);
		boolean isAccountAuth = isAccountAuthType(cap.b);
		return !isUserAuth && !isAccountAuth;
	}

	/**
	 * Values 0, 4 and 7 count as no user authentication. Every other value, including unknown
	 * ones, counts as required.
	 */
	private boolean isUserAuthType(int authMode) {
		if (authMode == 4
				|| authMode == 0
				|| authMode == 7) {
			return false;
		}
		return true;
	}

	/**
	 * Values 0 and 5 count as no account authentication. Any other value counts as required.
	 */
	private boolean isAccountAuthType(int authMode) {
		if (authMode == 5
				|| authMode == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 接続情報の認証種別がデバイスのユーザ認証モードと一致するか判定する
	 *
	 * @param session 接続情報
	 * @param cap     ログイン認証能力情報
	 * @return 一致する場合 true
	 */
	private boolean matchesAuthKind(DeviceSession session, a cap) {
		return authKindOf(session) == cap.a;
	}

	/**
	 * The order matters: mode 3 wins first, then a non-empty access token, so mode 1 with a token
	 * yields 2, not 1. Mode 2 and unknown modes both yield 0.
	 */
	private int authKindOf(DeviceSession session) {
		int loginMode = session.getRetryCount();
		if (3 == loginMode) {
			return 3;
		} else if (!TextUtils.isEmpty(session.getAccessToken())) {
			return 2;
		} else if (1 == loginMode
				|| 4 == loginMode) {
			return 1;
		} else if (2 == loginMode) {
			return 0;
		}
		return 0;
	}

	private void setLoginParams(DeviceSession info) {
		loginParams = info;
	}

	/**
	 * 外部サーバー番号の決定
	 *
	 * @param info 接続情報
	 * @param cap  ログイン認証能力情報
	 * @return 外部サーバー番号、決まらない場合は -1
	 */
	private int resolveServerIndex(DeviceSession info, a cap) {
		// Stays -1 when either argument is null, when there is no server list or token, or when no
		// entry matches.
		int result = -1;
		if (null == info || null == cap)
			return result;
		// A non-negative job id is used as the index directly. Otherwise the token is matched
		// against each entry's b and that entry's a is returned. For example, job id -1, token T
		// and entries (0, U) and (1, T) give 1.
		if(info.getJobId() > -1){
			result = info.getJobId();
		}else{
		final String accessToken = info.getAccessToken();

		ArrayList<jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.c> externalServers = cap.f;
		if (null == externalServers || null == accessToken) {
			return result;
		}
		for (jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.c es : externalServers) {
			// Entries without b are skipped, so equals is never called on null. The first match
			// wins.
			if (null == es.b) {
				continue;
			}
			if (es.b.equals(accessToken)) {
				result = es.a;
                break;
            }
        }
		}
		return result;
	}

    /**
	 * MFP情報を取得します<br>
	 *
	 * @return MFP情報、取得できない場合は null
	 */
	public MfpInfo probeMfp() {

		// info stays null unless the SDK probe returns 0, so callers get either a filled record or
		// null. A thrown exception is printed and also gives null.
		MfpInfo info = null;
		MfpInfo deviceInfo = new MfpInfo();
		jp.co.dalvolor.sdk.a.a.c probeParam = new jp.co.dalvolor.sdk.a.a.c();
		// The probe targets the session's domain and address, with fixed values for the other
		// three inputs. The host name is copied from the session location.
		probeParam.a = mfpSession.getDomain();
		probeParam.b = mfpSession.getAddress();
		probeParam.c = 0;
		probeParam.d = "Public";
		probeParam.e = "";
		deviceInfo.hostName = mfpSession.getLocation();

		try {
			int status = jp.co.dalvolor.sdk.a.a.b.a(context, probeParam, deviceInfo);

			if (status == 0) {
				info = deviceInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

	public a readCapability(MfpInfo info) {

		a outInfo = new a();

		// OAP/TCPの対応状況チェック
		if (info.tcp.version != null && info.tcp.version.size() > 0
				&& info.oap.version != null && info.oap.version.size() > 0) {
			oapTcpSupported = true;
			// OAP/TCPのバージョン3.1以上チェック
			for (Version ver : info.tcp.version) {
				// Versions are compared as major*10+minor. For example, 3.1 gives 31 and is
				// queried, while 3.0 gives 30 and is skipped.
				if ((ver.major * 10 + ver.minor) < 31) {
					continue;
				}

				Logger.logDebug(logTag, "OAP/TCP Ver.3.1 over");
				Logger.logDebug(
						logTag,
						String.format("sslEnable : %s",
								String.valueOf(info.oap.port.sslEnable)));

				// ログイン認証能力要求パラメータ作成
				jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.c inInfo = new jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.c();
				inInfo.b = info;
				try {
					// Only the first version at or above 31 is tried. Status 0 returns the
					// device's answer and an exception returns null. Any other status breaks out
					// to the profile-derived capability.
					int status = jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a(inInfo, outInfo);
					if (status == 0) {
						return outInfo;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				break;
			}

			Logger.logDebug(logTag, "OAP/TCP Ver.3.0 under");
			Logger.logDebug(
					logTag,
					String.format("sslEnable : %s",
							String.valueOf(info.oap.port.sslEnable)));
			// プロファイル情報から、ログイン認証能力を作成する
			applyProfileCapability(info, outInfo);
            tcpLoginRequired = true;
            return outInfo;
		}
		// OAP/TCP(ssl)以外の場合
		Logger.logDebug(logTag, "OAP/TCP none");

		applyProfileCapability(info, outInfo);

        oapTcpSupported = false;
        return outInfo;
	}

	private void applyProfileCapability(MfpInfo info, a outInfo) {
		// The profile flags add up as bits: user 1, account 2, external server 4. For example,
		// user plus account gives 3, which sets a=7, b=1, c=2. A missing profile gives 0 and
		// clears all three.
		int basicProfile = 0;
		if (null != info.profile) {
			if (info.profile.isSupportedUserAuth) {
				basicProfile = 1;
			}
			if (info.profile.isSupportedAccountAuth) {
				basicProfile += 2;
			}
			if (info.profile.isSupportedExtServAuth) {
				basicProfile += 4;
			}
			Logger.logDebug(
					logTag,
					String.format("isSupportedUserAuth : %s",
							String.valueOf(info.profile.isSupportedUserAuth)));
			Logger.logDebug(
					logTag,
					String.format("isSupportedAccountAuth : %s",
							String.valueOf(info.profile.isSupportedAccountAuth)));
			Logger.logDebug(
					logTag,
					String.format("isSupportedExtServAuth : %s",
							String.valueOf(info.profile.isSupportedExtServAuth)));
		}

		// The TCP login flag is set for every profile-derived capability, even when no profile
		// exists.
		tcpLoginRequired = true;

		switch (basicProfile) {
		case 0:
			outInfo.a = 0;
			outInfo.b = 0;
			outInfo.c = 0;
			break;
		case 1:
			outInfo.a = 7;
			outInfo.b = 5;
			outInfo.c = 2;
			break;
		case 2:
			outInfo.a = 4;
			outInfo.b = 1;
			outInfo.c = 0;
			break;
		case 3:
			outInfo.a = 7;
			outInfo.b = 1;
			outInfo.c = 2;
			break;
		case 4:
			outInfo.a = 2;
			outInfo.b = 5;
			outInfo.c = 2;
			Logger.logError(logTag, "Only EXT_SERVER is effective. setup of BasicProfile is wrong.");
			break;
		case 5:
			outInfo.a = 5;
			outInfo.b = 5;
			outInfo.c = 2;
			break;
		case 6:
			outInfo.a = 2;
			outInfo.b = 1;
			outInfo.c = 2;
			Logger.logError(logTag, "Only EXT_SERVER is effective. setup of BasicProfile is wrong.");
			break;
		case 7:
			outInfo.a = 5;
			outInfo.b = 1;
			outInfo.c = 2;
			break;
		default:
			outInfo.a = 0;
			outInfo.b = 0;
			outInfo.c = 0;
			break;
		}
	}

	/**
	 * MFPにログインします<br>
	 *
	 * @param loginInfo
	 *            ログイン認証情報
	 * @param capability
	 *            ログイン能力情報
	 * @return ステータスコード
	 */
	private int execLogin(DeviceSession loginInfo,
			a capability) {
		// result starts at 0, so a session in mode 0 returns success without contacting the
		// device.
		int result = 0;
		int status = -6;

		if (null == loginInfo) {
			Logger.logError(logTag, "param info is null at execLogin()");
			result = -6;
		}
		else if (loginInfo.getRetryCount() != 0) {

			// A fresh MfpInfo carries only the address, port, host name and session credentials.
			// The session's host and path are sent as the account id and password, and a non-empty
			// access token sets extServer to 1.
			MfpInfo info = new MfpInfo();
			info.ipAddr = mfpInfo.ipAddr;
			info.tcp.port = mfpInfo.tcp.port;
			info.userId = loginInfo.getUserName();
			info.pass = loginInfo.getPassword();
			info.accountId = loginInfo.getHost();
			info.accountPass = loginInfo.getPath();
			info.extServerName = loginInfo.getAccessToken();
			info.hostName = mfpInfo.hostName;
			if (TextUtils.isEmpty(info.extServerName)) {
				info.extServer = 0;
			} else {
				info.extServer = 1;
			}
			boolean isReleaseAccountId = false;
			boolean isReleaseAccountPass = false;
			try {
				switch (loginInfo.getRetryCount()) {

				// Mode 2 sends only the account login and returns its status directly.
				case 2:
					return jp.co.dalvolor.sdk.protocol.tcpsocketif.h.a.b.a(context, info);

				case 1:
					jp.co.dalvolor.sdk.util.c.b();

	                // When the device auth type is 4, mode 1 logs in as a user first. It then
	                // tries the account login with empty strings in place of null account values.
	                if (4 == info.getAuthType(capability)) {
						jp.co.dalvolor.sdk.util.c.b();
						status = jp.co.dalvolor.sdk.protocol.tcpsocketif.h.c.b.a(context, info);

						if (status == 0) {
							// アカウントID/パスワードに NULL が設定された場合、空文字をセットする
							if (null == info.accountId) {
								info.accountId = "";
								isReleaseAccountId = true;
							}
							if (null == info.accountPass) {
								info.accountPass = "";
								isReleaseAccountPass = true;
							}

							status = jp.co.dalvolor.sdk.protocol.tcpsocketif.h.a.b.a(context, info);

							// エラーコードの取得
							if (status != 0) {
								// A rejection coded 10004, directly or through the stored code
								// behind a 500, leaves result at 0. A 500 backed by another stored
								// code returns the raw status. Any other rejection, and also
								// acceptance, gives 20006.
								int err = jp.co.dalvolor.sdk.protocol.tcpsocketif.j.b.a(info);
								if(500 == err){
									if(10004 != jp.co.dalvolor.sdk.util.c.a()){
										result = status;
									}
								}else if(10004 != err){
									result = 20006;
								}
							} else {
								result = 20006;
							}

							// The empty strings were only for the request, and the original nulls
							// are restored afterwards.
							if (isReleaseAccountId)
								info.accountId = null;
							if (isReleaseAccountPass)
								info.accountPass = null;
						} else {
							result = status;
						}
	                } else {
						result = jp.co.dalvolor.sdk.protocol.tcpsocketif.h.c.b.a(context, info);
	                }
					break;

				// Mode 4: a failed user login returns 20005. With an account id, the account login
				// follows and any failure becomes 20006. Without one, the same empty-string
				// attempt as in mode 1 decides the result.
				case 4:
					jp.co.dalvolor.sdk.util.c.b();
					status = jp.co.dalvolor.sdk.protocol.tcpsocketif.h.c.b.a(context, info);
					if (status != 0) {
						return 20005;
					}

					if (null != info.accountId) {
						result = jp.co.dalvolor.sdk.protocol.tcpsocketif.h.a.b.a(context, info);
						if (result != 0) {
							result = 20006;
						}
						return result;
					}

					// アカウントID/パスワードに NULL が設定された場合、空文字をセットする
					info.accountId = "";
					isReleaseAccountId = true;
					if (null == info.accountPass) {
						info.accountPass = "";
						isReleaseAccountPass = true;
					}
					status = jp.co.dalvolor.sdk.protocol.tcpsocketif.h.a.b.a(context, info);

					// エラーコードの取得
					if (status != 0) {
						int err = jp.co.dalvolor.sdk.protocol.tcpsocketif.j.b.a(info);
						if(500 == err){
							if(10004 != jp.co.dalvolor.sdk.util.c.a()){
								result = status;
							}
						}else if(10004 != err){
							result = 20006;
						}
					} else {
						result = 20006;
					}

					if (isReleaseAccountId)
						info.accountId = null;
					if (isReleaseAccountPass)
						info.accountPass = null;

					break;

				default:
					// Any other non-zero mode sends only the user login and returns its status.
					return jp.co.dalvolor.sdk.protocol.tcpsocketif.h.c.b.a(context, info);
				}

			} catch (Exception e) {
				// Exceptions map to the last non-zero status, else 20006. status starts at -6, so
				// a failure before any status is set gives -6.
				result = (status != 0) ? status : 20006;
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * MFPからログアウトします
	 */
	private void execLogout(DeviceSession mode, MfpInfo info) {
        // Mode 2 ends only the account session, mode 4 ends both sessions, and any other mode ends
        // only the user session.
        if (mode.getRetryCount() == 2) {

			jp.co.dalvolor.sdk.protocol.tcpsocketif.i.a.b.b(info);

        } else {
            if (mode.getRetryCount() == 4) {
    			jp.co.dalvolor.sdk.protocol.tcpsocketif.i.a.b.b(info);

        	}

    		jp.co.dalvolor.sdk.protocol.tcpsocketif.i.c.b.b(info);
        }
	}

	/**
	 *	ログアウト
	 * @param info デバイス情報
	 */
	private void execLogoutWithCallback(MfpInfo info){
		jp.co.dalvolor.sdk.protocol.tcpsocketif.i.b.b.a(info,
				new jp.co.dalvolor.sdk.protocol.tcpsocketif.i.b.b.b_2());
	}

	private void finishLogout(MfpInfo info) {
		// Mode 0 sent no login, so nothing is logged out. Mode 3 uses the callback-based logout,
		// and every other mode uses execLogout with the session chosen in login.
		if (loginMode != 0) {
			if(loginMode==3){
				execLogoutWithCallback(info);
			}else{
				execLogout(loginParams, info);
			}
		}
	}

	/**
	 * MFPにカスタマイズログインします<br>
	 *
	 * @param customizedLoginInfo
	 *            カスタマイズログイン情報
	 * @return ステータスコード
	 */
	private int execCustomizedLogin(CustomizedLoginInfo customizedLoginInfo) {
		// Stays -6 when the info is null or the SDK call throws. Otherwise the SDK status is
		// returned.
		int result = -6;

		if (null == customizedLoginInfo) {
			Logger.logError(logTag, "param info is null at execCustomizeLogin()");
			result = -6;
		}
		else {
			// When a screen id can be read, it is written to both the given info and the device's
			// own customized-login record before the login is sent.
			String screenId = this.getScreenId();
			if (screenId != null) {
				customizedLoginInfo.screenId = screenId;
				if (mfpInfo.customizedLogin != null)
					mfpInfo.customizedLogin.screenId = screenId;
			}
			try {
				jp.co.dalvolor.sdk.protocol.tcpsocketif.h.b.b.b_2 cb = new jp.co.dalvolor.sdk.protocol.tcpsocketif.h.b.b.b_2();
				result = jp.co.dalvolor.sdk.protocol.tcpsocketif.h.b.b.a(mfpInfo, customizedLoginInfo, cb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private int execCustomizedLoginForSmall2(CustomizedLoginInfo customizedLoginInfo) {
		int result = -6;

		if (null == customizedLoginInfo) {
			Logger.logError(logTag,
					"param info is null at execCustomizedLoginForSmall()");
		} else {
			String screenId = this.getScreenId();
			if (screenId != null) {
				customizedLoginInfo.screenId = screenId;
				if (mfpInfo.customizedLogin != null)
					mfpInfo.customizedLogin.screenId = screenId;
			}
			// Success here means only that the Open API call returned a non-null object. The
			// result is then 0, and -6 otherwise.
			Object obj = jp.co.dalvolor.sdk.protocol.openapi.d.b.a(mfpInfo.ipAddr, mfpInfo.getOapAbility(),
					customizedLoginInfo, 0, 0);
			if (obj != null) {
				result = 0;
			}
		}
		return result;
	}

	private String getScreenId(){
		jp.co.dalvolor.sdk.protocol.openapi.e.b.c controllerInfo = new jp.co.dalvolor.sdk.protocol.openapi.e.b.c();
		// Gives the controller's a value only when the query returns 0. Any error gives null, and
		// callers then keep the existing screen id.
		int error = jp.co.dalvolor.sdk.protocol.openapi.e.b.a(context, mfpInfo, 0, 0, controllerInfo);
        if (error == 0) {
        	return controllerInfo.a;
        }
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// The arguments arrive in the order published at the wait point. The task itself is passed
		// last, through which continueBackground or setCustomizedLogin can be reached.
		if (callback != null) {
			callback.onAuthReady((a) values[0],
					(MfpInfo) values[1], (String) values[2],
					(String) values[3], (Boolean) values[4], this);
		}
	}

	protected void deliverResult(Integer errorCode) {
		// The flag passed to the callback is true only when a capability was read and it needs
		// neither user nor account authentication.
		super.onPostExecute(errorCode);
		if (callback != null) {
			callback.onAuthResult(errorCode.intValue(), mfpInfo, capability,
					loginParams, capability != null && isAuthNotRequired(capability), nfcAuthKey);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (callback != null) {

			// On cancellation the callback gets resultCode (-3 or -5) and a fixed true flag, along
			// with whatever device info and session were set so far.
			callback.onAuthResult(resultCode, mfpInfo, capability, loginParams,
					true, nfcAuthKey);
		}
	}

	/**
	 * loginParams is written before the volatile loginMode, so the worker that leaves the wait
	 * loop on the new mode also sees the new session.
	 */
	public void continueBackground(DeviceSession loginInfo) {
		if (null == loginInfo) {
			Logger.logError(logTag, "param info is null at continueBackground()");
		}
		loginParams = loginInfo;
		loginMode = loginInfo.getRetryCount();
	}

	/**
	 * The same ordering applies here: the info is stored before mode 3 is published, and that
	 * write releases the wait loop into the customized-login path.
	 */
	public void setCustomizedLogin(CustomizedLoginInfo customizedLoginInfo) {
		this.customizedLoginInfo = customizedLoginInfo;
		loginMode = 3;

	}

	private DeviceSession getLoginParams(){
		// Returns whatever the store loads, and login treats null as -4.
		return loginProvider.load();
	}

	private boolean hasUserCredentials() {
		// True when either the Wi-Fi name or the device name in the connection parameters is
		// non-empty.
		return !TextUtils.isEmpty(authArgs.wifiName) || !TextUtils.isEmpty(authArgs.mfpName);
	}

}
