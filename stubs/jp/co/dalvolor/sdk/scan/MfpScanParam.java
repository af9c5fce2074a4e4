// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.scan;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.MfpParamBase;
import jp.co.dalvolor.sdk.common.MfpSettingBoolean;
import jp.co.dalvolor.sdk.common.MfpSettingInteger;
import jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.scan.ScanCapabilityFunc;

/**
 * Parameters of one scan job: size, resolution, colour, mode, file format, source and the file
 * the result is saved to. Built with MfpScanParam.a.
 */
public class MfpScanParam extends MfpParamBase {
	private static final long serialVersionUID = 1L;

	/** file formats */
	public static final int FORMAT_JPEG = 0x81;
	public static final int FORMAT_PDF = 0x83;
	public static final int FORMAT_COMPACT_PDF = 0x84;

	private ScanCapabilityFunc.ScanCapability capability;
	private String saveFileName;
	private int tmpFileFormat;
	private String pdfPassword;
	private MfpSettingBoolean settingReduceDirty = new MfpSettingBoolean();
	private MfpSettingInteger settingFileFormat = new MfpSettingInteger(true, FORMAT_JPEG);
	private MfpSettingInteger settingInputSize = new MfpSettingInteger(true, 0);
	private MfpSettingInteger settingResolution = new MfpSettingInteger(true, 200);
	private MfpSettingInteger settingColorType = new MfpSettingInteger(true, 5);
	private MfpSettingInteger settingInputPlace = new MfpSettingInteger(true, 0);
	private MfpSettingInteger settingDuplex = new MfpSettingInteger(true, 0);
	private MfpSettingInteger settingInputMode = new MfpSettingInteger(true, 0);
	private MfpSettingInteger settingPdfEncryption = new MfpSettingInteger();
	private MfpSettingInteger settingSpdf = new MfpSettingInteger();
	private MfpSettingInteger settingSpdfLang = new MfpSettingInteger();

	/** Builder of the scan parameters; each call sets one setting. */
	public static class a {
		private final MfpScanParam p = new MfpScanParam();

		public a(MfpInfo mfpInfo, ScanCapabilityFunc.ScanCapability capability) {
			p.mfpInfo = mfpInfo;
			p.capability = capability;
		}

		/** frame erase / dirt reduction on all edges */
		public a a(boolean enable, boolean value) {
			p.settingReduceDirty = new MfpSettingBoolean(enable, value);
			return this;
		}

		/** file format (0x81 JPEG, 0x83 PDF, 0x84 compact PDF) */
		public a a(boolean enable, int value) {
			p.settingFileFormat = new MfpSettingInteger(enable, value);
			return this;
		}

		/** password of an encrypted PDF */
		public a a(boolean enable, String value) {
			p.pdfPassword = enable ? value : null;
			return this;
		}

		/** original size code */
		public a b(boolean enable, int value) {
			p.settingInputSize = new MfpSettingInteger(enable, value);
			return this;
		}

		/** resolution in dpi */
		public a c(boolean enable, int value) {
			p.settingResolution = new MfpSettingInteger(enable, value);
			return this;
		}

		/** colour (4 greyscale, 5 full colour) */
		public a d(boolean enable, int value) {
			p.settingColorType = new MfpSettingInteger(enable, value);
			return this;
		}

		/** source (0 platen/feeder, 1 feeder) */
		public a e(boolean enable, int value) {
			p.settingInputPlace = new MfpSettingInteger(enable, value);
			return this;
		}

		/** duplex */
		public a f(boolean enable, int value) {
			p.settingDuplex = new MfpSettingInteger(enable, value);
			return this;
		}

		/** original type (text, photo, ...) */
		public a g(boolean enable, int value) {
			p.settingInputMode = new MfpSettingInteger(enable, value);
			return this;
		}

		/** encrypted PDF */
		public a h(boolean enable, int value) {
			p.settingPdfEncryption = new MfpSettingInteger(enable, value);
			return this;
		}

		/** searchable PDF */
		public a i(boolean enable, int value) {
			p.settingSpdf = new MfpSettingInteger(enable, value);
			return this;
		}

		/** searchable PDF language */
		public a j(boolean enable, int value) {
			p.settingSpdfLang = new MfpSettingInteger(enable, value);
			return this;
		}

		public MfpScanParam a() {
			p.tmpFileFormat = p.getFileFormat();
			return p;
		}
	}

	public ScanCapabilityFunc.ScanCapability getCapability() {
		return capability;
	}

	/** The file format asked for (0x81 JPEG when none was set). */
	public int getFileFormat() {
		return settingFileFormat.isIsEnable() ? settingFileFormat.getValue() : FORMAT_JPEG;
	}

	public int getTmpFileFormat() {
		return tmpFileFormat;
	}

	public void setTmpFileFormat(int tmpFileFormat) {
		this.tmpFileFormat = tmpFileFormat;
	}

	public String getSaveFileName() {
		return saveFileName;
	}

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}

	public String getPdfPassword() {
		return pdfPassword;
	}

	public MfpSettingBoolean getSettingReduceDirty() {
		return settingReduceDirty;
	}

	public MfpSettingInteger getSettingFileFormat() {
		return settingFileFormat;
	}

	public MfpSettingInteger getSettingInputSize() {
		return settingInputSize;
	}

	public MfpSettingInteger getSettingResolution() {
		return settingResolution;
	}

	public MfpSettingInteger getSettingColorType() {
		return settingColorType;
	}

	public MfpSettingInteger getSettingInputPlace() {
		return settingInputPlace;
	}

	public MfpSettingInteger getSettingDuplex() {
		return settingDuplex;
	}

	public MfpSettingInteger getSettingInputMode() {
		return settingInputMode;
	}

	public MfpSettingInteger getSettingPdfEncryption() {
		return settingPdfEncryption;
	}

	public MfpSettingInteger getSettingSpdf() {
		return settingSpdf;
	}

	public MfpSettingInteger getSettingSpdfLang() {
		return settingSpdfLang;
	}
}
