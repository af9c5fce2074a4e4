/*
 * Holds the values extracted from an NFC tag and carries them between Android components as a
 * Parcelable. The two constructors fill different subsets of fields. The short one sets the fields
 * NfcAuthUtil matches on (userId, accountPass, tagAddInfo, mfpName) plus names, flags and auth
 * type, and derives addInfoPresent from addInfo. The long one fills the connection fields and
 * leaves mfpName, note, forceAuth and authorized at their defaults. Both pass the raw auth type
 * through toAuthType. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, because Parcel values are read back by position.
 */
package eu.sellalin.ineoprint.ui.nfcutil;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class NfcTagAnalyzeData implements Parcelable {
    /**
     * Strings default to empty, so getters return "" for fields a constructor did not set. A
     * constructor can still store a null passed in.
     */
    private String deviceId = "";
    private String userId = "";
    private String userPass = "";
    private String accountId = "";
    private String accountPass = "";
    private boolean addInfoPresent = false;
    private boolean accountAuthEnabled = false;
    private String tagAddInfo = "";
    private String secondaryKey = "";
    private String machineName = "";
    private String printerName = "";
    private String printerAddr = "";
    /**
     * 3 is the value toAuthType gives for unknown input, so an unset type and an unknown one look
     * the same.
     */
    private int authType = 3;
    private boolean needsLogin = false;
    private String hostName = "";
    private String sessionKey = "";
    private boolean secured = false;
    private int retryCount = 0;
    private boolean autoSave = false;
    private int timeout = 0;
    private boolean verified = false;
    private int level = 0;
    private boolean enabled = false;
    private int priority = 0;

    /**
     * Written only by setNote and carried through parcelling. No getter reads it.
     */
    private String note = "";
    private String mfpName = "";
    private boolean forceAuth = false;
    /**
     * judgeActiveTagAuth2 requires this flag. Objects built with the long constructor keep false
     * and are always judged -100.
     */
    private boolean authorized = false;

    /**
     * Parameters map to fields under other names: autoSignIn to accountAuthEnabled, hostName to
     * machineName, productName to printerAddr and shortMfpName to printerName. hostName, userPass,
     * accountId and the remaining connection fields keep their defaults.
     */
    public NfcTagAnalyzeData(String deviceId, String userId, String accountPass,
                             String addInfo,
                             String mfpName, boolean autoSignIn, String hostName, String productName,
                             int authType, String shortMfpName, boolean forceAuth, boolean authorized) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.accountPass = accountPass;
        this.tagAddInfo = addInfo;
        this.mfpName = mfpName;
        this.accountAuthEnabled = autoSignIn;
        this.machineName = hostName;
        this.printerAddr = productName;
        this.authType = toAuthType(authType);
        this.printerName = shortMfpName;
        this.forceAuth = forceAuth;
        this.authorized = authorized;
        // addInfoPresent becomes true only for a non-null, non-empty addInfo. Otherwise it stays
        // false.
        if(!TextUtils.isEmpty(addInfo)) {
            this.addInfoPresent = true;
        }
    }

    public NfcTagAnalyzeData(String deviceId, String userId, String userPass, String accountId,
                             String accountPass, boolean addInfoPresent, boolean accountAuthEnabled,
                             String tagAddInfo, String secondaryKey, String machineName, String printerAddr,
                             int authType, boolean needsLogin, String hostName, String sessionKey,
                             boolean secured, int retryCount, boolean autoSave, int timeout,
                             boolean verified, int level, boolean enabled, int priority) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.userPass = userPass;
        this.accountId = accountId;
        this.accountPass = accountPass;
        this.addInfoPresent = addInfoPresent;
        this.accountAuthEnabled = accountAuthEnabled;
        this.tagAddInfo = tagAddInfo;
        this.secondaryKey = secondaryKey;
        this.machineName = machineName;
        // printerName is always empty here, so getDisplayPrinterName falls back to machineName.
        this.printerName = "";
        this.printerAddr = printerAddr;
        this.authType = toAuthType(authType);
        this.needsLogin = needsLogin;
        this.hostName = hostName;
        this.sessionKey = sessionKey;
        this.secured = secured;
        this.retryCount = retryCount;
        this.autoSave = autoSave;
        this.timeout = timeout;
        this.verified = verified;
        this.level = level;
        this.enabled = enabled;
        this.priority = priority;
    }

    /**
     * Reads must follow writeToParcel exactly: 28 values in the same sequence. A mismatch shifts
     * every later field.
     */
    public NfcTagAnalyzeData(Parcel src) {
        deviceId = src.readString();
        userId = src.readString();
        userPass = src.readString();
        accountId = src.readString();
        accountPass = src.readString();
        // Booleans travel as ints, and only 1 reads back as true.
        addInfoPresent = src.readInt() == 1 ? true : false;
        accountAuthEnabled = src.readInt() == 1 ? true : false;
        tagAddInfo = src.readString();
        secondaryKey = src.readString();
        machineName = src.readString();
        printerName = src.readString();
        printerAddr = src.readString();
        // authType is read raw without toAuthType, because the written value was already mapped
        // when the object was built.
        authType = src.readInt();
        needsLogin = src.readInt() == 1 ? true : false;
        hostName = src.readString();
        sessionKey = src.readString();
        secured = src.readInt() == 1 ? true : false;
        retryCount = src.readInt();
        autoSave = src.readInt() == 1 ? true : false;
        timeout = src.readInt();
        verified = src.readInt() == 1 ? true : false;
        level = src.readInt();
        enabled = src.readInt() == 1 ? true : false;
        priority = src.readInt();
        // These last four fields are set only by the short constructor or setNote, yet they are
        // always parcelled.
        note = src.readString();
        mfpName = src.readString();
        forceAuth = src.readInt() == 1 ? true : false;
        authorized = src.readInt() == 1 ? true : false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(userId);
        dest.writeString(userPass);
        dest.writeString(accountId);
        dest.writeString(accountPass);
        dest.writeInt(addInfoPresent ? 1 : 0);
        dest.writeInt(accountAuthEnabled ? 1 : 0);
        dest.writeString(tagAddInfo);
        dest.writeString(secondaryKey);
        dest.writeString(machineName);
        dest.writeString(printerName);
        dest.writeString(printerAddr);
        dest.writeInt(authType);
        dest.writeInt(needsLogin ? 1 : 0);
        dest.writeString(hostName);
        dest.writeString(sessionKey);
        dest.writeInt(secured ? 1 : 0);
        dest.writeInt(retryCount);
        dest.writeInt(autoSave ? 1 : 0);
        dest.writeInt(timeout);
        dest.writeInt(verified ? 1 : 0);
        dest.writeInt(level);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(priority);
        dest.writeString(note);
        dest.writeString(mfpName);
        dest.writeInt(forceAuth ? 1 : 0);
        dest.writeInt(authorized ?  1 : 0);
    }

    /**
     * Android recreates instances from a Parcel through this public static CREATOR field.
     */
    public static final Parcelable.Creator<NfcTagAnalyzeData> CREATOR =  new NfcTagAnalyzeDataCreator();

    public String getUserId() {
        return userId;
    }

    public String getUserPass() {
        return userPass;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountPass() {
        return accountPass;
    }

    public boolean isAddInfoPresent() {
        return addInfoPresent;
    }

    public boolean isAccountAuthEnabled() {
        return accountAuthEnabled;
    }

    public String getTagAddInfo() {
        return tagAddInfo;
    }

    public String getSecondaryKey() {
        return secondaryKey;
    }

    public String getMfpName() { return mfpName; }

    public String getMachineName() {
        return machineName;
    }

    public String getPrinterName() {
        return printerName;
    }

    //printerNameが空ならmachineNameを返す
    public String getDisplayPrinterName(){ return !TextUtils.isEmpty(printerName) ? printerName : machineName;}

    public String getPrinterAddr() {
        return printerAddr;
    }

    public int getAuthType() {
        return authType;
    }

    public boolean isLoginNeeded() {
        return needsLogin;
    }

    public String getHostName() {
        return hostName;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public boolean isSecured() {
        return secured;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getLevel() {
        return level;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getPriority() {
        return priority;
    }

    public void setNote(String note) { this.note = note; }

    /**
     * Maps 0 to 0 and 1 to 1, maps 2 through 6 and 8 through 12 to 2, and maps everything else to
     * 3. For example, 7 gives 3, 12 gives 2, 13 gives 3 and -1 gives 3.
     */
    private int toAuthType(int iAuthType) {
        int authType;
        switch(iAuthType) {
            case 0:
                authType = 0;
                break;
            case 1:
                authType = 1;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                authType = 2;
                break;
            default:
                authType = 3;
                break;
        }
        return authType;
    }

    public boolean isForceAuth() { return forceAuth; }

    public boolean isAuthorized() { return authorized; }
}
