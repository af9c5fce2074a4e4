// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk;

import android.content.Context;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import jp.co.dalvolor.sdk.common.Color;
import jp.co.dalvolor.sdk.common.CustomizedLoginInfo;
import jp.co.dalvolor.sdk.common.OapRawPortInfo;
import jp.co.dalvolor.sdk.util.CryptUtil;

/**
 * One MFP as the app knows it: address, model, protocol versions and ports, and the login the
 * app uses on it.
 */
public class MfpInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** What the device's basic profile says about authentication. */
	public static class Profile implements Serializable {
		private static final long serialVersionUID = 1L;
		public boolean hasOap;
		public boolean isSupportedUserAuth;
		public boolean isSupportedAccountAuth;
		public boolean isSupportedExtServAuth;
	}

	/** Device data of the OpenAPI side. */
	public static class OapDevice implements Serializable {
		private static final long serialVersionUID = 1L;
		/** model name */
		public String a;
		/** device name */
		public String b;
	}

	/** OpenAPI ability: address, port and device data. */
	public static class OapAbility implements Serializable {
		private static final long serialVersionUID = 1L;
		/** address */
		public String a;
		/** port */
		public int b;
		/** ssl */
		public boolean c;
		public OapDevice d = new OapDevice();
	}

	public String ipAddr;
	public String hostName;
	public String productId;
	public String productName;
	public String modelName;
	public Color color;

	public String userId;
	public String pass;
	public byte[] encryptPass;
	public String accountId;
	public String accountPass;
	public byte[] accountEncryptPass;
	public int extServer;
	public String extServerName;
	public int extServerIndex = -1;
	public CustomizedLoginInfo customizedLogin;
	public String encryptionWord;

	public int authDevMode;
	public int authType;

	public ProtocolVersion oap = new ProtocolVersion();
	public ProtocolVersion tcp = new ProtocolVersion();
	public ArrayList oapExt = new ArrayList();
	public ArrayList<OapRawPortInfo> rawPortList = new ArrayList<OapRawPortInfo>();
	public Profile profile = new Profile();

	/**
	 * The kind of login the device asks for, from its capability: 0 user, 1 account, 2 user and
	 * account, 5 none.
	 */
	public int getAuthType(jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability) {
		if (capability == null) {
			return 0;
		}
		boolean user = !(capability.a == 0 || capability.a == 4 || capability.a == 7 || capability.a == -1000);
		boolean account = !(capability.b == 0 || capability.b == 5 || capability.b == -1000);
		if (user && account) {
			return 2;
		}
		if (user) {
			return 0;
		}
		if (account) {
			return 1;
		}
		return 5;
	}

	/** The encryption word stored for this MFP, decrypted (null when none). */
	public String getEncryptionWord(Context context) {
		if (encryptionWord == null) {
			return null;
		}
		String plain = jp.co.dalvolor.sdk.util.b.b(context, encryptionWord);
		return plain != null ? plain : encryptionWord;
	}

	/** The OpenAPI ability (address, port, device name) of this MFP. */
	public OapAbility getOapAbility() {
		OapAbility ability = new OapAbility();
		ability.a = ipAddr;
		ability.c = oap != null && oap.port != null && oap.port.sslEnable;
		ability.b = oap == null || oap.port == null ? 0 : (ability.c ? oap.port.ssl : oap.port.nonSsl);
		ability.d.a = modelName;
		ability.d.b = productName != null ? productName : (hostName != null ? hostName : modelName);
		return ability;
	}

	/** The operator (user and account) login data, passwords decrypted. */
	public jp.co.dalvolor.sdk.protocol.openapi.commonstruct.d getOperatorInfo(Context context, int kind) {
		jp.co.dalvolor.sdk.protocol.openapi.commonstruct.d info = new jp.co.dalvolor.sdk.protocol.openapi.commonstruct.d();
		info.a = kind;
		info.b = userId;
		info.c = pass != null ? pass : decrypt(context, encryptPass);
		info.d = accountId;
		info.e = accountPass != null ? accountPass : decrypt(context, accountEncryptPass);
		return info;
	}

	private static String decrypt(Context context, byte[] data) {
		byte[] plain = CryptUtil.decrypt(context, data);
		return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
	}
}
