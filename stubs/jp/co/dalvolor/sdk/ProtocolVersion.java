// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.dalvolor.sdk.common.Version;

/** Versions and ports of one device protocol (TCP socket interface or OpenAPI). */
public class ProtocolVersion implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Ports of the protocol. */
	public static class Port implements Serializable {
		private static final long serialVersionUID = 1L;
		public int ssl;
		public int nonSsl;
		public boolean sslEnable;
	}

	public ArrayList<Version> version = new ArrayList<Version>();
	public Port port = new Port();
}
