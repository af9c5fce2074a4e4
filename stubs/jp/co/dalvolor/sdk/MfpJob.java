// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk;

import java.io.Serializable;

/** One job for the MFP: its kind and its parameters. */
public class MfpJob implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum JobKind {
		PRINT, SCAN, BOX_READ, BOX_WRITE
	}

	private JobKind jobKind;
	private MfpParamBase jobParam;

	public MfpJob() {
	}

	public MfpJob(JobKind kind) {
		this.jobKind = kind;
	}

	public JobKind getJobKind() {
		return jobKind;
	}

	public void setJobKind(JobKind jobKind) {
		this.jobKind = jobKind;
	}

	public MfpParamBase getJobParam() {
		return jobParam;
	}

	public void setJobParam(MfpParamBase jobParam) {
		this.jobParam = jobParam;
	}
}
