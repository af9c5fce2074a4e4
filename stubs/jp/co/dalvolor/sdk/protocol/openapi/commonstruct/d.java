// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.protocol.openapi.commonstruct;

import java.io.Serializable;

/** Operator data sent with an OpenAPI request: login user and account (department). */
public class d implements Serializable {
	private static final long serialVersionUID = 1L;
	/** operator kind (0: user, 1: account) */
	public int a;
	/** login user id */
	public String b;
	/** login user password */
	public String c;
	/** account id */
	public String d;
	/** account password */
	public String e;
}
