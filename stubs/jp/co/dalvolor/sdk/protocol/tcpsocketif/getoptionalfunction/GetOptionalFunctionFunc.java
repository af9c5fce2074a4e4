// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.protocol.tcpsocketif.getoptionalfunction;

import java.io.Serializable;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.StandInDevice;

/** Optional functions of the device. */
public class GetOptionalFunctionFunc {

	public static class OptionalFunction implements Serializable {
		private static final long serialVersionUID = 1L;
		public boolean isCompactPDFSupport;
		public boolean isSearchablePDFSupport;
		public boolean isHddSupport;
	}

	/** Asks the device for its optional functions. Returns 0, or -1 without an address. */
	public static int a(MfpInfo info, OptionalFunction out) {
		if (info == null || info.ipAddr == null || out == null) {
			return -1;
		}
		out.isCompactPDFSupport = StandInDevice.getList("scan.item.7").toString().contains("COMPACT_PDF");
		out.isSearchablePDFSupport = !StandInDevice.getList("scan.spdf.languages").isEmpty();
		out.isHddSupport = StandInDevice.getBoolean("hdd", false);
		return 0;
	}
}
