// Stand-in for the maker's MFP SDK (background manager interface, not available here): written from the app's callers.
package jp.co.dalvolor.bgmanagerif;

import java.io.Serializable;

import jp.co.dalvolor.sdk.MfpJob;

/** MFP-side data of a command: the MFP job and the document it concerns. */
public class BGMFPparameter implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String expansion;
	public String url;
	public String filepath;
	private MfpJob mfpJob;

	public MfpJob getMfpJob() {
		return mfpJob;
	}

	public void setMfpJob(MfpJob mfpJob) {
		this.mfpJob = mfpJob;
	}
}
