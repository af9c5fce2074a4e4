// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.scan;

import java.io.Serializable;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.StandInDevice;

/** Scan capability of the device. */
public class ScanCapabilityFunc {

	public static class Compress implements Serializable {
		private static final long serialVersionUID = 1L;
		public boolean raw;
		public boolean jpeg;
		public boolean tiff;
	}

	public static class Mode implements Serializable {
		private static final long serialVersionUID = 1L;
		public boolean text;
		public boolean printedPhoto;
		public boolean text_printPhoto;
		public boolean lowContrast;
		public boolean map;
		public boolean photoPaper;
		public boolean text_photoPaper;
		public boolean copiedPaper;
	}

	public static class ColorMode implements Serializable {
		private static final long serialVersionUID = 1L;
		public boolean whiteAndBlack;
		public boolean gray;
		public boolean color;
	}

	/** What the scanner can do. */
	public static class ScanCapability implements Serializable {
		private static final long serialVersionUID = 1L;
		public Compress compress = new Compress();
		public Mode mode = new Mode();
		public ColorMode color = new ColorMode();
		public boolean isAdfSupported;
		public boolean isDuplexSupported;
		public int minResolutionX;
		public int maxResolutionX;
		public int minResolutionY;
		public int maxResolutionY;
		public int minLowDensity;
		public int maxLowDensity;
		public int minColorLowDensity;
		public int maxColorLowDensity;
	}

	/** Asks the device for its scan capability. Returns 0, -1 without address, -2 without a scanner. */
	public static int a(MfpInfo info, ScanCapability out) {
		if (info == null || info.ipAddr == null || out == null) {
			return -1;
		}
		if (!StandInDevice.getBoolean("scan", false)) {
			return -2;
		}
		boolean color = StandInDevice.getBoolean("color", true);
		out.compress.raw = true;
		out.compress.jpeg = true;
		out.compress.tiff = true;
		out.mode.text = true;
		out.mode.printedPhoto = true;
		out.mode.text_printPhoto = true;
		out.mode.lowContrast = true;
		out.mode.map = true;
		out.mode.photoPaper = true;
		out.mode.text_photoPaper = true;
		out.mode.copiedPaper = true;
		out.color.whiteAndBlack = true;
		out.color.gray = true;
		out.color.color = color;
		out.isAdfSupported = StandInDevice.getBoolean("scan.adf", true);
		out.isDuplexSupported = StandInDevice.getBoolean("scan.duplex", true);
		out.minResolutionX = StandInDevice.getInt("scan.resolution.min", 200);
		out.maxResolutionX = StandInDevice.getInt("scan.resolution.max", 600);
		out.minResolutionY = out.minResolutionX;
		out.maxResolutionY = out.maxResolutionX;
		out.minLowDensity = 1;
		out.maxLowDensity = 9;
		out.minColorLowDensity = 1;
		out.maxColorLowDensity = 9;
		return 0;
	}
}
