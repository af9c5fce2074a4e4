// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a;

import jp.co.dalvolor.sdk.MfpInfo;

/** Request of the authentication capability: b the MFP. */
public class c {
	public int a;
	public MfpInfo b;
}
