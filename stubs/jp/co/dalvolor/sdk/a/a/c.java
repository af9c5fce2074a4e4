// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.a.a;

import java.io.Serializable;

import jp.co.dalvolor.sdk.common.CustomizedLoginInfo;

/**
 * What the app knows to reach an MFP: a product id (sysObjectID), b address, c login kind
 * (0 user, 1 account, 6 customized), d/e user and password, g/h account and password, j external
 * server number, k customized login.
 */
public class c implements Serializable {
	private static final long serialVersionUID = 1L;
	public String a;
	public String b;
	public int c;
	public String d;
	public String e;
	public String g;
	public String h;
	public int j = -1;
	public CustomizedLoginInfo k;
}
