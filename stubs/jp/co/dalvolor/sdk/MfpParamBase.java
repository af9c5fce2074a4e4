// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk;

import java.io.Serializable;

/** Common part of a job's parameters: the MFP it goes to. */
public class MfpParamBase implements Serializable {
	private static final long serialVersionUID = 1L;
	public MfpInfo mfpInfo;
}
