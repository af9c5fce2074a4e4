/*
 * Parcelable holder for one mail account's connection settings plus an access token and a refresh
 * token. writeToParcel and the Parcel constructor move the same thirteen values in the same order,
 * and CREATOR is supplied by PsMailAccountCreator. Several setters store their value in a field
 * whose name differs from the setter's. setUserName can also fill both tokens by splitting the
 * user name through parseTokens.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.os.Parcel;
import android.os.Parcelable;

import eu.sellalin.ineoprint.ui.log.AppUtility;

public class PsMailAccount implements Parcelable {

    /**
     * The tokens start as empty strings rather than null, so an account whose tokens are never set
     * still writes and reads back empty strings.
     */
    private String accessToken = "";
    private String refreshToken = "";

    public String address;

    public int port;

    public String server;

    public String userName;

    public boolean ssl;

    public String password;

    public int securityType;

    public String imapPrefix;

    public String ewsDomain;

    public String ewsUrl;

    public String authType = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field by field;
        // adding, removing or reordering a value on only one side shifts every later read.
        dest.writeString(this.address);
        dest.writeInt(this.port);
        dest.writeString(this.server);
        dest.writeString(this.userName);
        // The boolean travels as an int, 1 or 0, and the constructor reads it back as true only
        // for 1.
        dest.writeInt(this.ssl ? 1 : 0);
        dest.writeString(this.password);
        dest.writeInt(this.securityType);
        // A null imapPrefix is written as an empty string, so after a round trip it comes back
        // empty rather than null; the other strings are written as they are.
        dest.writeString(this.imapPrefix != null ? this.imapPrefix : "");
        dest.writeString(this.ewsDomain);
        dest.writeString(this.ewsUrl);
        dest.writeString(this.authType);
        dest.writeString(this.accessToken);
        dest.writeString(this.refreshToken);
    }

    public static final Parcelable.Creator<PsMailAccount> CREATOR = new PsMailAccountCreator();

    public PsMailAccount() {
        super();
    }

    public PsMailAccount(Parcel in) {
        this.address = in.readString();
        this.port = in.readInt();
        this.server = in.readString();
        this.userName = in.readString();
        this.ssl = in.readInt() == 1;
        this.password = in.readString();
        this.securityType = in.readInt();
        this.imapPrefix = in.readString();
        this.ewsDomain = in.readString();
        this.ewsUrl = in.readString();
        this.authType = in.readString();
        this.accessToken = in.readString();
        this.refreshToken = in.readString();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setAddress(String str) {
        this.address = str;

    }

    public void setPort(int port2) {
        this.port = port2;

    }

    public void setServer(String str) {
        this.server = str;
    }

    public String getUserName() {
        return this.userName;
    }

    /**
     * authType must be set before this call for token parsing to happen; setting it afterwards
     * leaves the tokens as they were.
     */
    public void setUserName(String str) {
        this.userName = str;
        // 認証種別 "4" ではユーザー名にトークンが格納されている
        if (this.authType.equals("4")) {
            parseTokens(this.userName);
        }
    }

    public boolean isSsl() {
        return this.ssl;
    }

    public void setSsl(boolean z) {
        this.ssl = z;
    }

    public void setPassword(String str) {
        this.password = str;
    }

    public void setSecurityType(int i) {
        this.securityType = i;
    }

    public void setEwsDomain(String ewsDomain) {
        this.ewsDomain = ewsDomain;
    }

    public void setEwsUrl(String ewsUrl) {
        this.ewsUrl = ewsUrl;
    }

    /** The server host: kept in address, as the mail list keeps it. */
    public void setMailAddress(String host) {
        this.address = host;
    }

    /** Whether the account was set up from its mail address: kept in ssl, as the mail providers read it. */
    public void setAddressBased(boolean addressBased) {
        this.ssl = addressBased;
    }

    /** The EWS address: kept in ewsUrl. */
    public void setSecondaryHost(String host) {
        this.ewsUrl = host;
    }

    /** The EWS domain: kept in ewsDomain. */
    public void setSecondaryUser(String user) {
        this.ewsDomain = user;
    }

    /** "IMAP", "POP" or "MSEXCHANGE": kept in password, as the mail list keeps it. */
    public void setProtocol(String protocol) {
        this.password = protocol;
    }

    /** The security setting: kept in securityType. */
    public void setProtocolVersion(int version) {
        this.securityType = version;
    }

    /**
     * Expects a value that AppUtility.splitLengthPrefixed breaks into exactly two parts, with the
     * access part first; any other result, including null, leaves both tokens unchanged.
     */
    public void parseTokens(String aToken) {

        String[] tokenArray = AppUtility.splitLengthPrefixed(aToken);
        if ((tokenArray == null) || (tokenArray.length != 2)) {
            return;
        }
        String aToken2 = tokenArray[0];
        String rToken = tokenArray[1];
        if (aToken2 != null) {
            // Keeps only the text after the marker. For example, with access_token=abc, indexOf
            // returns 0, and adding the marker's 13 characters gives substring(13), which yields
            // abc.
            setAccessToken(aToken2.substring(aToken2.indexOf("access_token=") + "access_token="
                    .length()));
        }
        if (rToken != null) {
            // The refresh part is cut the same way, after its own marker, which is 14 characters
            // long.
            setRefreshToken(rToken.substring(rToken.indexOf("reflesh_token=") + "reflesh_token="
                    .length()));
        }
    }
}
