// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.print;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.dalvolor.sdk.MfpParamBase;
import jp.co.dalvolor.sdk.common.MfpSettingBoolean;
import jp.co.dalvolor.sdk.common.MfpSettingInteger;

/**
 * Parameters of one print job: the file, the job name, the settings (each one set or not) and
 * the MFP. Built with MfpPrintParam.a.
 */
public class MfpPrintParam extends MfpParamBase {
	private static final long serialVersionUID = 1L;

	public transient Context mContext;

	private String printFileName;
	private String printJobName;
	private String driverJobId;
	private String encryptKey;

	private MfpPrintSettingPageSelect paramPageSelect = new MfpPrintSettingPageSelect();
	private MfpSettingInteger paramCirculation = new MfpSettingInteger();
	private MfpSettingBoolean paramSort = new MfpSettingBoolean();
	private MfpSettingBoolean paramShift = new MfpSettingBoolean();
	private MfpSettingInteger paramPrintType = new MfpSettingInteger();
	private String printTypeUser;
	private String printTypePassword;
	private MfpSettingInteger paramStaple = new MfpSettingInteger();
	private MfpSettingInteger paramPunch = new MfpSettingInteger();
	private MfpSettingInteger paramColorChoice = new MfpSettingInteger();
	private MfpSettingInteger paramColorSet = new MfpSettingInteger();
	private MfpSettingInteger paramPrintKind = new MfpSettingInteger();
	private MfpSettingInteger paramNup = new MfpSettingInteger();
	private MfpSettingInteger paramNupOrder = new MfpSettingInteger();
	private MfpSettingBoolean paramNupBorder = new MfpSettingBoolean();
	private MfpSettingInteger paramBinding = new MfpSettingInteger();
	private MfpSettingInteger paramFeedTray = new MfpSettingInteger();
	private MfpSettingBoolean paramHalfFold = new MfpSettingBoolean();
	private MfpSettingInteger paramPaperDirection = new MfpSettingInteger();

	/** Builder of the print parameters; each call sets one setting. */
	public static class a {
		protected final MfpPrintParam p = new MfpPrintParam();

		/** page range: all pages, or start..end */
		public a a(boolean enable, boolean isAll, int start, int end) {
			p.paramPageSelect = new MfpPrintSettingPageSelect(enable, isAll, start, end);
			return this;
		}

		/** sort (collate) */
		public a a(boolean enable, boolean value) {
			p.paramSort = new MfpSettingBoolean(enable, value);
			return this;
		}

		/** print type (1 normal, 4 proof, 5 secure, 6 ID print) */
		public a a(boolean enable, int value) {
			p.paramPrintType = new MfpSettingInteger(enable, value);
			return this;
		}

		/** secure print: ID print with user and password */
		public a a(boolean enable, String user, String password) {
			p.paramPrintType = new MfpSettingInteger(enable, 5);
			p.printTypeUser = user;
			p.printTypePassword = password;
			return this;
		}

		/** key the job's passwords are encrypted with (the MFP's encryption word) */
		public a a(String encryptKey) {
			p.encryptKey = encryptKey;
			return this;
		}

		/** shift (offset) output */
		public a b(boolean enable, boolean value) {
			p.paramShift = new MfpSettingBoolean(enable, value);
			return this;
		}

		/** paper direction (1 portrait, 2 landscape) */
		public a b(boolean enable, int value) {
			p.paramPaperDirection = new MfpSettingInteger(enable, value);
			return this;
		}

		/** half fold */
		public a c(boolean enable, boolean value) {
			p.paramHalfFold = new MfpSettingBoolean(enable, value);
			return this;
		}

		/** feed tray (1 auto, 2 bypass, 3.. tray 1..) */
		public a c(boolean enable, int value) {
			p.paramFeedTray = new MfpSettingInteger(enable, value);
			return this;
		}

		/** copies */
		public a d(boolean enable, int value) {
			p.paramCirculation = new MfpSettingInteger(enable, value);
			return this;
		}

		/** page border of N-up */
		public a d(boolean enable, boolean value) {
			p.paramNupBorder = new MfpSettingBoolean(enable, value);
			return this;
		}

		/** print kind (1 simplex, 2 duplex, 3 booklet) */
		public a e(boolean enable, int value) {
			p.paramPrintKind = new MfpSettingInteger(enable, value);
			return this;
		}

		/** binding position */
		public a f(boolean enable, int value) {
			p.paramBinding = new MfpSettingInteger(enable, value);
			return this;
		}

		/** staple */
		public a g(boolean enable, int value) {
			p.paramStaple = new MfpSettingInteger(enable, value);
			return this;
		}

		/** punch */
		public a h(boolean enable, int value) {
			p.paramPunch = new MfpSettingInteger(enable, value);
			return this;
		}

		/** colour choice (1 colour, 2 black) */
		public a i(boolean enable, int value) {
			p.paramColorChoice = new MfpSettingInteger(enable, value);
			return this;
		}

		/** colour setting (document type) */
		public a j(boolean enable, int value) {
			p.paramColorSet = new MfpSettingInteger(enable, value);
			return this;
		}

		/** N-up (pages per sheet) */
		public a k(boolean enable, int value) {
			p.paramNup = new MfpSettingInteger(enable, value);
			return this;
		}

		/** N-up order */
		public a l(boolean enable, int value) {
			p.paramNupOrder = new MfpSettingInteger(enable, value);
			return this;
		}

		/** the parameters set so far */
		public MfpPrintParam a() {
			return p;
		}
	}

	/** The builder under its spelled-out names. */
	public static class Builder extends a {
		public Builder setCopies(boolean enable, int copies) {
			d(enable, copies);
			return this;
		}

		public Builder setColorMode(boolean enable, int mode) {
			i(enable, mode);
			return this;
		}

		public Builder setPrintLayout(boolean enable, int kind) {
			e(enable, kind);
			return this;
		}

		public Builder setNup(boolean enable, int nup) {
			k(enable, nup);
			return this;
		}

		public MfpPrintParam build() {
			return a();
		}
	}

	public String getPrintFileName() {
		return printFileName;
	}

	public void setPrintFileName(String printFileName) {
		this.printFileName = printFileName;
	}

	public String getPrintJobName() {
		return printJobName;
	}

	public void setPrintJobName(String printJobName) {
		this.printJobName = printJobName;
	}

	public String getDriverJobId() {
		return driverJobId;
	}

	public void setDriverJobId(String driverJobId) {
		this.driverJobId = driverJobId;
	}

	public String getEncryptKey() {
		return encryptKey;
	}

	public void setEncryptKey(String encryptKey) {
		this.encryptKey = encryptKey;
	}

	public MfpPrintSettingPageSelect getParamPageSelect() {
		return paramPageSelect;
	}

	public MfpSettingInteger getParamCirculation() {
		return paramCirculation;
	}

	public MfpSettingBoolean getParamSort() {
		return paramSort;
	}

	public MfpSettingBoolean getParamShift() {
		return paramShift;
	}

	public MfpSettingInteger getParamPrintType() {
		return paramPrintType;
	}

	public MfpSettingInteger getParamStaple() {
		return paramStaple;
	}

	public MfpSettingInteger getParamPunch() {
		return paramPunch;
	}

	public MfpSettingInteger getParamColorChoice() {
		return paramColorChoice;
	}

	public MfpSettingInteger getParamColorSet() {
		return paramColorSet;
	}

	public MfpSettingInteger getParamPrintKind() {
		return paramPrintKind;
	}

	public MfpSettingInteger getParamNup() {
		return paramNup;
	}

	public MfpSettingInteger getParamNupOrder() {
		return paramNupOrder;
	}

	public MfpSettingBoolean getParamNupBorder() {
		return paramNupBorder;
	}

	public MfpSettingInteger getParamBinding() {
		return paramBinding;
	}

	public MfpSettingInteger getParamFeedTray() {
		return paramFeedTray;
	}

	public MfpSettingBoolean getParamHalfFold() {
		return paramHalfFold;
	}

	public MfpSettingInteger getParamPaperDirection() {
		return paramPaperDirection;
	}

	/** All settings by name, as the device records them with a job. */
	public Map<String, String> describe() {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("file", printFileName);
		m.put("jobName", printJobName);
		m.put("driverJobId", driverJobId);
		m.put("pageSelect", String.valueOf(paramPageSelect));
		m.put("copies", String.valueOf(paramCirculation));
		m.put("sort", String.valueOf(paramSort));
		m.put("shift", String.valueOf(paramShift));
		m.put("printType", String.valueOf(paramPrintType));
		m.put("printTypeUser", printTypeUser);
		m.put("staple", String.valueOf(paramStaple));
		m.put("punch", String.valueOf(paramPunch));
		m.put("colorChoice", String.valueOf(paramColorChoice));
		m.put("colorSet", String.valueOf(paramColorSet));
		m.put("printKind", String.valueOf(paramPrintKind));
		m.put("nup", String.valueOf(paramNup));
		m.put("nupOrder", String.valueOf(paramNupOrder));
		m.put("nupBorder", String.valueOf(paramNupBorder));
		m.put("binding", String.valueOf(paramBinding));
		m.put("feedTray", String.valueOf(paramFeedTray));
		m.put("halfFold", String.valueOf(paramHalfFold));
		m.put("paperDirection", String.valueOf(paramPaperDirection));
		return m;
	}

	/** The PJL lines that open a job with these settings. */
	public String getPjlHeaderData() {
		StringBuilder sb = new StringBuilder();
		sb.append("\u001b%-12345X@PJL\r\n");
		if (printJobName != null) {
			sb.append("@PJL JOB NAME=\"").append(printJobName).append("\"\r\n");
		}
		if (paramCirculation.isIsEnable()) {
			sb.append("@PJL SET QTY=").append(paramCirculation.getValue()).append("\r\n");
		}
		if (paramPrintKind.isIsEnable()) {
			sb.append("@PJL SET DUPLEX=").append(paramPrintKind.getValue() == 2 ? "ON" : "OFF").append("\r\n");
		}
		if (paramColorChoice.isIsEnable()) {
			sb.append("@PJL SET RENDERMODE=").append(paramColorChoice.getValue() == 2 ? "GRAYSCALE" : "COLOR").append("\r\n");
		}
		return sb.toString();
	}

	/** The PJL lines that close a job. */
	public static String getPjlFooterData(jp.co.dalvolor.sdk.util.o settings) {
		return "@PJL EOJ\r\n\u001b%-12345X";
	}
}
