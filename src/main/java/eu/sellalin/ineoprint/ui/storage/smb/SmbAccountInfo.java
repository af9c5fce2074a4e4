/*
 * Holds the settings of one SMB share account on top of the common account data: host name, host
 * IP, root folder, domain, user, password and a domain-use flag. The settings arrive either as
 * separate arguments or as one length-prefixed string split into seven fields. getRootPath joins
 * the same seven fields back in the same order, so its output can be fed to the first constructor
 * or to setNames. For Android IPC the seven fields are written to and read from a Parcel in one
 * fixed order, and CREATOR rebuilds instances from a Parcel.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import android.os.Parcel;
import android.os.Parcelable;

import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.log.AppUtility;

public class SmbAccountInfo extends AccountDataInfo implements Parcelable {
	/* Entity */
	private String hostName = null;

	private String hostIp = null;

	private String rootFolder = null;

	private String domainName = null;

	private String userName = null;

	private String password = null;

	/* Option */
	private boolean domainUse = false;

	/**
	 * Static CREATOR field that the Android Parcelable contract looks up to unmarshal this type.
	 */
	public static final Parcelable.Creator<SmbAccountInfo> CREATOR = new SmbAccountInfoCreator();

	/**
	 * Constructer
	 * 
	 * @param accountId
	 * @param ownerId
	 * @param displayedName
	 * @param parcelizedAuthParams
	 */
	public SmbAccountInfo(int accountId, String ownerId, String displayedName, String parcelizedAuthParams) {
		super(accountId, ownerId, displayedName);
		SimpleLog.debugLog("SmbAccountInfo", "SmbAccountInfo In");
		// param
		// 1:Host Name
		// 2:Host IP Address
		// 3:Root Folder
		// 4:Domain Name
		// 5:User Name
		// 6:Password
		// 7:Domain Use

		String param[] = AppUtility.splitLengthPrefixed(parcelizedAuthParams);
		// A null split result or any count other than seven leaves every SMB field at its default
		// and marks the account invalid through invalidate(). The index order here must match the
		// array built in getRootPath.
		if (param != null && param.length == 7) {
			hostName = param[0];
			hostIp = param[1];
			rootFolder = param[2];
			domainName = param[3];
			setUserName(param[4]);
			password = param[5];
			// Only the exact lowercase string "true" sets the flag, which matches what
			// Boolean.toString writes in getRootPath; "TRUE" or "yes" give false.
			domainUse = param[6].equals("true") ? true : false;
		} else {
			invalidate();
		}

		SimpleLog.debugLog("SmbAccountInfo", "SmbAccountInfo Out End");
	}

	/*
	 * コンストラクタ
	 */
	public SmbAccountInfo(int accountId, String userName, String displayedName, String hostName, String hostIp,
			String rootFolder, boolean domainUse, String domainName, String password) {
		// Here the user name is also passed to the base class in the owner-id position.
		super(accountId, userName, displayedName);
		SimpleLog.debugLog("SmbAccountInfo", "SmbAccountInfo In");
		SimpleLog.debugLog("SmbAccountInfo", "Host Address :" + hostIp + "Root Folder :" + rootFolder);
		this.hostName = hostName;
		this.hostIp = hostIp;
		this.rootFolder = rootFolder;
		this.domainName = domainName;
		setUserName(userName);
		this.password = password;
		this.domainUse = domainUse;
		SimpleLog.debugLog("SmbAccountInfo", "SmbAccountInfo Out End");
	}

	/**
	 * !!get/set order, readFromParcel order, writeToParcel order don't change!!
	 * 
	 * @param source
	 *            SmbAccountInfo data
	 */
	SmbAccountInfo(Parcel source) {
		// Only the seven SMB fields are read here; the base class is built through its implicit
		// no-argument constructor.
		readFromParcel(source);
	}

	@Override
	public String getRootPath() {
		SimpleLog.debugLog("SmbAccountInfo", "getAuthParam In");
		// This array order defines the string format that the first constructor and setNames
		// decode by index; for example, a false domainUse becomes the last field "false".
		String[] xauthParamArray = new String[] { hostName, hostIp, rootFolder, domainName, userName, password,
				Boolean.toString(domainUse) };
		String xres = AppUtility.joinLengthPrefixed(xauthParamArray);

		SimpleLog.debugLog("SmbAccountInfo", "getAuthParam Out End");
		return xres;
	}

	private void readFromParcel(Parcel source) {
		hostName = source.readString();
		hostIp = source.readString();
		rootFolder = source.readString();
		domainName = source.readString();
		userName = source.readString();
		password = source.readString();
		// The flag is stored inverted, mirroring writeToParcel: 0 means true and any other value
		// means false. Reads must follow the exact write order, or every later field shifts.
		domainUse = (source.readInt() == 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(hostName);
		dest.writeString(hostIp);
		dest.writeString(rootFolder);
		dest.writeString(domainName);
		dest.writeString(userName);
		dest.writeString(password);
		// Writes 0 for true and 1 for false, the encoding readFromParcel expects.
		dest.writeInt(domainUse ? 0 : 1);
	}

	/**
	 * @return the hostName
	 */
	public String getHostName() {
		SimpleLog.debugLog("SmbAccountInfo", "getHostName In");
		SimpleLog.debugLog("SmbAccountInfo", "getHostName Out End");
		return hostName;
	}

	/**
	 * @return the hostIp
	 */
	public String getHostIp() {
		SimpleLog.debugLog("SmbAccountInfo", "getHostIp In");
		SimpleLog.debugLog("SmbAccountInfo", "getHostIp Out End");
		return hostIp;
	}

	/**
	 * @return the rootFolder
	 */
	public String getRootFolder() {
		SimpleLog.debugLog("SmbAccountInfo", "getRootFolder In");
		SimpleLog.debugLog("SmbAccountInfo", "getRootFolder Out End");
		return rootFolder;
	}

	/**
	 * @return the domainName
	 */
	public String getDomainName() {
		SimpleLog.debugLog("SmbAccountInfo", "getDomainName In");
		SimpleLog.debugLog("SmbAccountInfo", "getDomainName Out End");
		return domainName;
	}

	/**
	 * @return the domainUse
	 */
	public boolean isDomainUse() {
		SimpleLog.debugLog("SmbAccountInfo", "getDomainUse In");
		SimpleLog.debugLog("SmbAccountInfo", "getDomainUse Out End");
		return domainUse;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		SimpleLog.debugLog("SmbAccountInfo", "getUserName In");
		SimpleLog.debugLog("SmbAccountInfo", "getUserName Out End");
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the passWord
	 */
	public String getPassword() {
		SimpleLog.debugLog("SmbAccountInfo", "getPassWord In");
		SimpleLog.debugLog("SmbAccountInfo", "getPassWord Out End");
		return password;
	}

	/**
	 * @return mounting information type
	 */
	@Override
	public int getStorageType() {
		SimpleLog.debugLog("SmbAccountInfo", "getType In");
		SimpleLog.debugLog("SmbAccountInfo", "getType Out End");
		// Same type code that getAccountType passes to ResourceUtil to look up the storage name.
		return 4;
	}

	@Override
	public String getAccountType() {
		SimpleLog.debugLog("SmbAccountInfo", "getStorageServiceName In");
		SimpleLog.debugLog("SmbAccountInfo", "getStorageServiceName Out End");
		return ResourceUtil.getStringStorageNameFromAccountType(4);
	}

	@Override
	public void setNames(String accountName, String displayedName, String authParams) {
		SimpleLog.debugLog("SmbAccountInfo", "update In");
		// The base class receives the raw string first. authParams must then split into at least
		// seven fields, because indices 0 to 6 are read directly.
		super.setNames(accountName, displayedName, authParams);
		String param[] = AppUtility.splitLengthPrefixed(authParams);
		hostName = param[0];
		hostIp = param[1];
		rootFolder = param[2];
		domainName = param[3];
		setUserName(param[4]);
		password = param[5];
		domainUse = param[6].equals("true");
		SimpleLog.debugLog("SmbAccountInfo", "update Out End");
	}

}
