// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.print;

import java.io.Serializable;

/** Page range of a print job: all pages, or start..end. */
public class MfpPrintSettingPageSelect implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean isEnable;
	private boolean isAll;
	private int startPage;
	private int endPage;

	public MfpPrintSettingPageSelect() {
	}

	public MfpPrintSettingPageSelect(boolean isEnable, boolean isAll, int startPage, int endPage) {
		this.isEnable = isEnable;
		this.isAll = isAll;
		this.startPage = startPage;
		this.endPage = endPage;
	}

	public boolean isIsEnable() {
		return isEnable;
	}

	public boolean getIsAll() {
		return isAll;
	}

	public int getStartPage() {
		return startPage;
	}

	public int getEndPage() {
		return endPage;
	}

	@Override
	public String toString() {
		return !isEnable ? "-" : (isAll ? "all" : startPage + "-" + endPage);
	}
}
