/*
 * Connects to the stored printer on a worker thread. It looks up the MFP, gets its capability and
 * publishes both so the presenter can show a login dialog, then spins until the presenter supplies
 * a login choice or the task is cancelled. With the choice it logs in through one of several SDK
 * routes, maps a failure to an error code stored in the presenter's selected index, and closes the
 * session again on success. The returned code (0 success, -1 no MFP, -2 no capability, -4 auth
 * error) reaches the presenter's onConnectFinished; a cancel reports resultCode instead.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.nfcutil.NfcAuthUtil;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.common.CustomizedLoginInfo;
import jp.co.dalvolor.sdk.common.Version;

public class SelectMfpTask extends PSMAsyncTask {
    private static final String LOG_TAG = SelectMfpTask.class.getSimpleName();

    private Context context = null;
    /**
     * Published to the presenter as the dialog's cancelable flag. It stays false only when the
     * OAP/TCP capability request succeeded.
     */
    private boolean needsRelogin = false;
    /**
     * Written on the UI thread by the two setters and polled by the worker, hence volatile. -1
     * means no choice yet, 0 no login, 3 customized-screen login, and any other value is the retry
     * count of the login settings.
     */
    private volatile int userChoice;
    /**
     * Reported by onCancelled: -3 until the login dialog is published, -5 after that.
     */
    private int resultCode;

    private MfpSelectPresenter listener;
    private PrinterInfo2 prefs;
    private MfpInfo mfpInfo;
    private CustomizedLoginInfo customizedLoginInfo;

    /**
     * Read on the worker from stored NFC data and passed on to onConnectFinished.
     */
    private String screenKey;
    /**
     * Set by fetchCapability; true only when both the TCP and the OAP version lists are non-empty.
     */
    public boolean oapTcpEnabled;

    private DeviceSession loginSettings;

    @Override
    protected Object doInBackground(Object[] params) {
        return connectInBackground((String[])params);
    }

    /**
     * AsyncTask does not call this for a cancelled task; onCancelled runs instead.
     */
    @Override
    protected void onPostExecute(Object result) {
        onConnectResult((Integer)result);
    }


    public SelectMfpTask(final Context context, final MfpSelectPresenter listener, final PrinterInfo2 prefs, final SearchController option) {
        this.context = context;
        this.listener = listener;
        this.prefs = prefs;
        // Starts at -3, the code a cancel before the dialog stage reports.
        this.resultCode = -3;
    }

    /**
     * Clears login settings left from an earlier run and shows the progress dialog on the UI
     * thread before the worker starts.
     */
    @Override
    protected void onPreExecute() {
        loginSettings = null;
        if (listener != null) {
            listener.showProgressDialog();
        }
    }

    protected Integer connectInBackground(String... params) {
        resultCode = -3;
        MfpInfo mfp = findMfp();
        if (mfp == null) {
            return new Integer(-1);
        }
        mfpInfo = mfp;
        // Cancel checks between the network steps return the current resultCode, which is -3 at
        // this point.
        if (isCancelled()) {
            return new Integer(resultCode);
        }

        jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability = fetchCapability(mfp);
        if (capability == null) {
            return new Integer(-2); // capability fetch failed
        }
        screenKey = NfcAuthUtil.getStoredEncryptWord2(context, mfp);

        if (oapTcpEnabled == false) {
            needsRelogin = true;
        }
        Logger.logDebug(LOG_TAG, String.format("capa.userAuthMode : %d", capability.a));
        Logger.logDebug(LOG_TAG, String.format("capa.accountAuthMode : %d", capability.b));
        Logger.logDebug(LOG_TAG, String.format("capa.numberOfServer : %d", capability.h));
        Logger.logDebug(LOG_TAG, String.format("capa.publicUser : %d", capability.c));
        if (isCancelled()) {
            return new Integer(resultCode);
        }
        // From here a cancel reports -5. userChoice is reset before publishing, so the loop below
        // waits for a fresh choice.
        resultCode = -5;
        userChoice = -1;

        // For products this SDK check matches, capability field b is forced to 1 before the dialog
        // sees it.
        if (jp.co.dalvolor.sdk.util.j.h(mfp.productId)) {
            capability.b = 1;
        }

        String group = prefs.getGroup();
        String mac = prefs.getMac();
        // Runs onProgressUpdate on the UI thread. Group and mac from the preferences become the
        // dialog's model name and display name.
        publishProgress(capability, mfpInfo, group, mac, needsRelogin);

        // wait until the login dialog has set a choice
        while ((userChoice == -1) && !isCancelled()) {
        }

        // The null return only happens when cancelled, and AsyncTask then skips onPostExecute, so
        // it is never unboxed.
        if (isCancelled()) {
            return null;
        }
        mfpInfo.authDevMode = capability.a;
        if (loginSettings != null) {
            loginSettings.setEnabled(oapTcpEnabled);
        }
        int type = jp.co.dalvolor.sdk.util.j.b(mfpInfo.productId);
        jp.co.dalvolor.sdk.util.c.b();
        int resultAuthOption = 0;
        // Without OAP/TCP no login is tried and the run counts as authenticated. Otherwise, choice
        // 3 logs in with the customized screen, through OAP when the SDK product type is 1 and
        // through the custom-screen call for any other type. Choice 0 skips login, and any other
        // choice logs in with the user's settings.
        if (oapTcpEnabled == false) {
            resultAuthOption = 0;

        } else {
            if (userChoice == 3) {
                if (type != 1) {
                    resultAuthOption = loginWithCustomScreen(customizedLoginInfo);
                } else {
                    resultAuthOption = loginOapWithScreen(customizedLoginInfo);
                }
            } else if (userChoice == 0) {
                // NoAuth
                resultAuthOption = 0;

            } else {
                // External Server Auth
                resultAuthOption = authWithExtServer(loginSettings, capability);
            }
        }
        // Set on every path, and -1 when there are no settings or no match.
        mfpInfo.extServerIndex = resolveExtServerIndex(loginSettings, capability);

        // Any nonzero option is a failure. The code comes from the SDK for this MfpInfo; 500 falls
        // back to a second SDK value, and a second 500 becomes 10007. Code 10005 is then refined:
        // capability field b of 4 gives 20007, otherwise an option of 20005 or 20006 is passed
        // through. For example, 10005 with b 1 and option 20006 stores 20006.
        if (resultAuthOption != 0) {
            int authMode = jp.co.dalvolor.sdk.protocol.tcpsocketif.j.b.a(mfpInfo);
            if (authMode == 500) {
                authMode = jp.co.dalvolor.sdk.util.c.a();
                if (authMode == 500) {
                    authMode = 10007;
                }
            }

            if (authMode == 10005) {
                if ((capability != null) && (capability.b == 4)) {
                    authMode = 20007;
                } else if (resultAuthOption == 20005) {
                    authMode = 20005;
                } else if (resultAuthOption == 20006) {
                    authMode = 20006;
                }
            }
            listener.setSelectedIndex(authMode);
            return new Integer(-4); // auth error. Error code is set to "selectedIndex".
        }

        dispatchPostAuth(mfp);

        return new Integer(0); // success
    }

    /**
     * True when the helpers below mark neither field a nor field b as supported; a null capability
     * gives false. For example, profile mask 1 sets a=7 and b=5, both counted as unsupported, so
     * the result is true.
     */
    private boolean isNoAuthMode(jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capa) {
        if (capa == null) {
            return false;
        }
        boolean userAuthEnable = isUserAuthSupported(capa.a);
        boolean accountAuthEnable = isAccountAuthSupported(capa.b);

        if ((!userAuthEnable) && (!accountAuthEnable)) {
            return true;
        }
        return false;
    }

    /**
     * 0, 4 and 7 count as unsupported; any other value, including negatives, counts as supported.
     */
    private boolean isUserAuthSupported(int capability) {
        switch (capability) {
            case 0:
            case 4:
            case 7:
                return false;
            default:
                break;
        }
        return true;
    }

    /**
     * 0 and 5 count as unsupported; all other values count as supported.
     */
    private boolean isAccountAuthSupported(int capability) {
        switch (capability) {
            case 0:
            case 5:
                return false;
            default:
                break;
        }
        return true;
    }

    /**
     * A non-negative job id in the settings is used directly as the index. Otherwise the access
     * token is compared with field b of each entry in capability field f, and the first match's
     * field a is returned. Entries with a null b are skipped, and missing settings, list or token,
     * or no match, give -1.
     */
    private int resolveExtServerIndex(DeviceSession settings, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capabilityInfo) {
        int found = -1;
        if ((settings == null) || (capabilityInfo == null)) {
            return found;
        }
        if (-1 < settings.getJobId()) {
            found = settings.getJobId();
        } else {
            String targetServerName = settings.getAccessToken();
            ArrayList<jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.c> serverList =
                    capabilityInfo.f;
            if ((serverList == null) || (targetServerName == null)) {
                return -1;
            }

            for (jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.c extServerInfo : serverList) {
                if (extServerInfo.b == null) {
                    continue;
                }
                if (extServerInfo.b.equals(targetServerName)) {
                    found = extServerInfo.a;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Builds an SDK request from the preferences' domain and address with fixed values 0, "Public"
     * and "", then fills a new MfpInfo whose host name comes from the stored location. The MfpInfo
     * is returned only when the SDK returns 0; any other code or an exception gives null, which
     * connectInBackground reports as -1.
     */
    public MfpInfo findMfp() {
        MfpInfo mfpInfo = new MfpInfo();
        jp.co.dalvolor.sdk.a.a.c invokeParam = new jp.co.dalvolor.sdk.a.a.c();
        invokeParam.a = prefs.getDomain();
        invokeParam.b = prefs.getAddress();
        invokeParam.c = 0;
        invokeParam.d = "Public";
        invokeParam.e = "";
        mfpInfo.hostName = prefs.getLocation();
        try {
            final int result = jp.co.dalvolor.sdk.a.a.b.a(context, invokeParam, mfpInfo);
            if (result == 0) {
                return mfpInfo;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * A null or empty TCP or OAP version list means the capability comes from the device profile,
     * with oapTcpEnabled false. Otherwise the first TCP version with major*10+minor of at least 31
     * (3.1 gives 31, 3.0 gives 30) triggers a capability request. Success returns that capability,
     * an exception returns null, and another result code breaks to the profile fallback. The
     * fallback also applies when no version qualifies, and it sets needsRelogin.
     */
    public jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a fetchCapability(final MfpInfo mfpInfo) {
        final jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability =
                new jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a();

        if ((mfpInfo.tcp.version == null) || (mfpInfo.tcp.version.size() <= 0) ||
                (mfpInfo.oap.version == null) || (mfpInfo.oap.version.size() <= 0)) {
            Logger.logDebug(LOG_TAG, "OAP/TCP none");
            applyProfileCapability(mfpInfo, capability);
            oapTcpEnabled = false;
        } else {
            oapTcpEnabled = true;
            for (Version v : mfpInfo.tcp.version) {
                if ((v.major * 10) + v.minor >= 31) {
                    Logger.logDebug(LOG_TAG, "OAP/TCP Ver.3.1 over");
                    Logger.logDebug(LOG_TAG, String.format("sslEnable : %s", String.valueOf(mfpInfo.oap.port.sslEnable)));

                    final jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.c invokeParam =
                            new jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.c();
                    invokeParam.b = mfpInfo;
                    try {
                        final int result = jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a(invokeParam, capability);
                        if (result == 0) {
                            return capability;
                        }
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                        return null;
                    }
                    // a failed request falls back to the profile below
                    break;
                }
            }

            Logger.logDebug(LOG_TAG, "OAP/TCP Ver.3.0 under");
            Logger.logDebug(LOG_TAG, String.format("sslEnable : %s", String.valueOf(mfpInfo.oap.port.sslEnable)));

            applyProfileCapability(mfpInfo, capability);
            needsRelogin = true;
        }
        return capability;
    }

    /**
     * Adds the profile flags into a mask and writes fixed values for capability fields a, b and c.
     * Every mask from 0 to 7 has a case, so all three fields are always written. For example, user
     * plus account auth gives mask 3, which sets a=7, b=1, c=2; with no profile the mask is 0 and
     * all three become 0.
     */
    private void applyProfileCapability(MfpInfo mfpInfo, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability) {
        // bit 0: user auth, bit 1: account auth, bit 2: external server auth
        int authDevBit = 0;
        if (mfpInfo.profile != null) {
            if (mfpInfo.profile.isSupportedUserAuth) {
                authDevBit += 1;
            }
            if (mfpInfo.profile.isSupportedAccountAuth) {
                authDevBit += 2;
            }
            if (mfpInfo.profile.isSupportedExtServAuth) {
                authDevBit += 4;
            }
            Logger.logDebug(LOG_TAG, String.format("isSupportedUserAuth : %s", String.valueOf(mfpInfo.profile.isSupportedUserAuth)));
            Logger.logDebug(LOG_TAG, String.format("isSupportedAccountAuth : %s", String.valueOf(mfpInfo.profile.isSupportedAccountAuth)));
            Logger.logDebug(LOG_TAG, String.format("isSupportedExtServAuth : %s", String.valueOf(mfpInfo.profile.isSupportedExtServAuth)));
        }

        needsRelogin = true;
        switch (authDevBit) {
            case 0:
                capability.a = 0;
                capability.b = 0;
                capability.c = 0;
                break;

            case 2:
                capability.a = 4;
                capability.b = 1;
                capability.c = 0;
                break;

            case 1:
                capability.a = 7;
                capability.b = 5;
                capability.c = 2;
                break;

            case 5:
                capability.a = 5;
                capability.b = 5;
                capability.c = 2;
                break;

            case 7:
                capability.a = 5;
                capability.b = 1;
                capability.c = 2;
                break;

            case 6:
                capability.a = 2;
                capability.b = 1;
                capability.c = 2;
                Logger.logError(LOG_TAG, "Only EXT_SERVER is effective. setup of BasicProfile is wrong.");
                break;

            case 3:
                capability.a = 7;
                capability.b = 1;
                capability.c = 2;
                break;

            case 4:
                capability.a = 2;
                capability.b = 5;
                capability.c = 2;
                Logger.logError(LOG_TAG, "Only EXT_SERVER is effective. setup of BasicProfile is wrong.");
                break;
        }
    }

    //return resultAuthOption
    private int authWithExtServer(DeviceSession settings, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability) {
        // A retry count of 0 skips login and returns 0, the success value. Otherwise a new MfpInfo
        // is built from the printer's address, port and host name plus the settings, with
        // extServer 1 only for a non-empty access token. Count 2 returns the result of one SDK
        // login call. Count 4 runs a second SDK login first and then the count-2 call. Any other
        // count returns the second call's result alone.
        int resultAuthOption = 0;
        if (settings.getRetryCount() != 0) {
            MfpInfo loginMfp = new MfpInfo();
            loginMfp.ipAddr = mfpInfo.ipAddr;
            loginMfp.tcp.port = mfpInfo.tcp.port;
            loginMfp.userId = settings.getUserName();
            loginMfp.pass = settings.getPassword();
            loginMfp.accountId = settings.getHost();
            loginMfp.accountPass = settings.getPath();
            loginMfp.extServerName = settings.getAccessToken();
            loginMfp.hostName = mfpInfo.hostName;

            if (TextUtils.isEmpty(loginMfp.extServerName)) {
                loginMfp.extServer = 0;
            } else {
                loginMfp.extServer = 1;
            }
            int result = -6;
            try {
                // With count 4, a nonzero first result becomes 20005 and the second call is
                // skipped. If the first succeeds and the second fails, the option becomes 20006,
                // unless capability field b is 6, in which case the second call's own code is
                // kept.
                if (settings.getRetryCount() == 2) {
                    return jp.co.dalvolor.sdk.protocol.tcpsocketif.h.a.b.a(context, loginMfp);
                } else if (settings.getRetryCount() == 4) {
                    jp.co.dalvolor.sdk.util.c.b();
                    result = jp.co.dalvolor.sdk.protocol.tcpsocketif.h.c.b.a(context, loginMfp);
                    if (result != 0) {
                        resultAuthOption = 20005;
                    } else {
                        resultAuthOption = jp.co.dalvolor.sdk.protocol.tcpsocketif.h.a.b.a(context, loginMfp);
                        if (resultAuthOption == 0) {

                        } else {
                            if (!(capability.b == 6)) {
                                resultAuthOption = 20006;
                            }
                        }
                    }
                } else {
                    return jp.co.dalvolor.sdk.protocol.tcpsocketif.h.c.b.a(context, loginMfp);
                }
            } catch (Exception e) {
                // a failure before the second login returns the first login's result
                if (resultAuthOption == 0) {
                    // Any exception while the option is still 0 gives -6 here, because result then
                    // holds either -6 or the 0 of a successful first call.
                    resultAuthOption = (result != 0) ? result : -6;
                }
                e.printStackTrace();
            }
        }
        return resultAuthOption;
    }

    private void logoutSession(DeviceSession loginSettings, MfpInfo mfpInfo) {
        // Count 2 makes one SDK logout call. Any other count, including 0, makes a different
        // logout call, preceded by the count-2 call when the count is 4.
        if (loginSettings.getRetryCount() == 2) {
            jp.co.dalvolor.sdk.protocol.tcpsocketif.i.a.b.b(mfpInfo);
        } else {
            if (loginSettings.getRetryCount() == 4) {
                jp.co.dalvolor.sdk.protocol.tcpsocketif.i.a.b.b(mfpInfo);
            }
            jp.co.dalvolor.sdk.protocol.tcpsocketif.i.c.b.b(mfpInfo);
        }

    }

    /**
     * Used after a customized-screen login in place of a logout.
     */
    private void clearSessionDefault(MfpInfo mfpInfo) {
        jp.co.dalvolor.sdk.protocol.tcpsocketif.i.b.b.a(mfpInfo,
                new jp.co.dalvolor.sdk.protocol.tcpsocketif.i.b.b.b_2());
    }

    /**
     * Runs only after a successful run, even when no login was tried because OAP/TCP is off.
     * Choice 0 needs no cleanup, choice 3 clears the session, and any other choice logs out using
     * the stored settings.
     */
    private void dispatchPostAuth(MfpInfo mfpInfo) {
        if (userChoice != 0) {
            if (userChoice == 3) {
                clearSessionDefault(mfpInfo);

            } else {
                logoutSession(loginSettings, mfpInfo);
            }
        }
    }

    /**
     * When a screen id is found, it is written into both the given login info and the MfpInfo's
     * customized login before the SDK login. Returns the SDK's code, or -6 when the call throws.
     */
    private int loginWithCustomScreen(CustomizedLoginInfo loginInfo) {
        int resultAuth = -6;

        String usingScreenId = resolveScreenId();
        if (usingScreenId != null) {
            //set "screenId" to "CustomizedLogin"
            loginInfo.screenId = usingScreenId;
            if (mfpInfo.customizedLogin != null) {
                mfpInfo.customizedLogin.screenId = usingScreenId;
            }
        }

        try {
            jp.co.dalvolor.sdk.protocol.tcpsocketif.h.b.b.b_2 mCallback =
                    new jp.co.dalvolor.sdk.protocol.tcpsocketif.h.b.b.b_2();
            resultAuth = jp.co.dalvolor.sdk.protocol.tcpsocketif.h.b.b.a(mfpInfo, loginInfo, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultAuth;
    }

    /**
     * Uses the same screen-id step, then an OAP login at the printer's address. A null response
     * gives -6, and anything else gives 0.
     */
    private int loginOapWithScreen(CustomizedLoginInfo loginInfo) {
        int resultAuthOption = 0;

        String usingScreenId = resolveScreenId();
        if (usingScreenId != null) {
            //set "screenId" to "CustomizedLogin"
            loginInfo.screenId = usingScreenId;
            if (mfpInfo.customizedLogin != null) {
                mfpInfo.customizedLogin.screenId = usingScreenId;
            }
        }

        if (jp.co.dalvolor.sdk.protocol.openapi.d.b.a(mfpInfo.ipAddr, mfpInfo.getOapAbility(), loginInfo, 0, 0) == null) {
            resultAuthOption = -6;
        }
        return resultAuthOption;
    }

    /**
     * Returns the id the SDK writes into the request object, or null when the call returns
     * nonzero.
     */
    private String resolveScreenId() {
        String usingScreenId = null;
        jp.co.dalvolor.sdk.protocol.openapi.e.b.c screenIdRequest =
                new jp.co.dalvolor.sdk.protocol.openapi.e.b.c();

        int ret = jp.co.dalvolor.sdk.protocol.openapi.e.b.a(context, mfpInfo, 0, 0, screenIdRequest);
        if (ret == 0) {
            usingScreenId = screenIdRequest.a;
        }
        return usingScreenId;
    }

    /**
     * The five values are unpacked in the order publishProgress sent them, so both sides must keep
     * that order.
     */
    @Override
    protected void onProgressUpdate(Object[] values) {
        if (listener != null) {
            listener.startConnect(
                    (jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a)values[0],
                    (MfpInfo)values[1],
                    (String)values[2],
                    (String)values[3],
                    ((Boolean)values[4]).booleanValue(),
                    SelectMfpTask.this);
        }
    }

    /**
     * Passes the result, a no-auth flag computed from the capability the presenter received, and
     * the screen key.
     */
    protected void onConnectResult(Integer result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onConnectFinished(result.intValue(), isNoAuthMode(listener.capability), screenKey);
        }
    }

    /**
     * Reports resultCode as it stood at the cancel (-3 or -5), with the no-auth flag set; the
     * presenter ignores it when onDismiss caused the cancel.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            listener.onConnectFinished(resultCode, true, screenKey);
        }
    }

    /**
     * Assigning loginSettings before the volatile userChoice write makes it visible to the worker
     * once the loop sees the choice. The retry count becomes the choice, for example 2 or 4 for
     * authWithExtServer; a count of -1 would leave the worker waiting.
     */
    public void setLoginSettings(final DeviceSession loginSettings) {
        this.loginSettings = loginSettings;
        userChoice = loginSettings.getRetryCount();
    }

    /**
     * Choice 3 selects the customized-screen login. The info is assigned first for the same
     * visibility reason as in setLoginSettings.
     */
    public void setCustomizedLogin(CustomizedLoginInfo loginInfo) {
        this.customizedLoginInfo = loginInfo;
        userChoice = 3;
    }
}
