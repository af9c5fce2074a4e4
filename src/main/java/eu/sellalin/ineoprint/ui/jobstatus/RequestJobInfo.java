/*
 * Carries one job's details from the caller to the status service: job type, device info, the ID
 * kept in jobResult, file name, transaction ID and, for scans, a result code and completion time.
 * It travels in an Intent as a Parcelable and is also turned into JSON for the polling intent.
 * writeToParcel and the Parcel constructor handle the fields in one fixed order.
 */
package eu.sellalin.ineoprint.ui.jobstatus;

import android.os.Parcel;
import android.os.Parcelable;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

import jp.co.dalvolor.sdk.MfpInfo;

public class RequestJobInfo implements Parcelable, Cloneable {
	
	private static final String TAG = "RequestJobInfo";
	private String jobType = "";
	/**
	 * Starts as an empty MfpInfo, so a newly built object never returns null from getMfpInfo.
	 */
	private MfpInfo mfpInfo = new MfpInfo();
	private String jobResult = "";
	private String fileName = "";
	private int transactionId = 0;
	private int scanJobResult = 0;
	private long scanJobCompTime = 0;

	/**
	 * Android looks up this public static field by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<RequestJobInfo> CREATOR
		= new RequestJobInfoCreator();

	/**
	 * Object.clone copies fields one by one, so the copy shares the same MfpInfo instance.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return cloneJobInfo();
	}
		
	public RequestJobInfo() {
		
		SimpleLog.debugLog(TAG, "JobList In");
		SimpleLog.debugLog(TAG, "JobList Out End");
	}
	
	/**
	 * Must read in exactly the order writeToParcel writes; a mismatch would shift every later
	 * field. MfpInfo goes through Java serialization.
	 */
	RequestJobInfo(Parcel in) {
		
		SimpleLog.debugLog(TAG, "JobList In");
		
		this.jobType = in.readString();
		this.mfpInfo = (MfpInfo)in.readSerializable();
		this.jobResult = in.readString();
		this.fileName = in.readString();
		this.transactionId = in.readInt();
		this.scanJobResult = in.readInt();
		this.scanJobCompTime = in.readLong();
		
		SimpleLog.debugLog(TAG, "JobList Out End");
	}
	
	public RequestJobInfo cloneJobInfo() throws CloneNotSupportedException {
		SimpleLog.debugLog(TAG, "clone In");
		SimpleLog.debugLog(TAG, "clone Out End");
		return (RequestJobInfo) super.clone();
	}
	
	public String getJobType() {
		SimpleLog.debugLog(TAG, "getJobType In");
		SimpleLog.debugLog(TAG, "getJobType Out End");
		return this.jobType;
	}
	
	public void setJobType(String jobType) {
		SimpleLog.debugLog(TAG, "setJobType In");
		this.jobType = jobType;
		SimpleLog.debugLog(TAG, "setJobType Out End");
	}

	public MfpInfo getMfpInfo() {
		SimpleLog.debugLog(TAG, "getMfpInfo In");
		SimpleLog.debugLog(TAG, "getMfpInfo Out End");
		return this.mfpInfo;
	}
	
	public void setMfpInfo(MfpInfo mfpInfo) {
		SimpleLog.debugLog(TAG, "setMfpInfo In");
		this.mfpInfo = mfpInfo;
		SimpleLog.debugLog(TAG, "setMfpInfo Out End");
	}
	
	public String getJobResult() {
		SimpleLog.debugLog(TAG, "getJobResult In");
		SimpleLog.debugLog(TAG, "getJobResult Out End");
		return this.jobResult;
	}
	
	/**
	 * The service's receivers compare this value with the driver job ID from responses and cancel
	 * broadcasts.
	 */
	public void setJobResult(String jobResult) {
		SimpleLog.debugLog(TAG, "setJobResult In");
		this.jobResult = jobResult;
		SimpleLog.debugLog(TAG, "setJobResult Out End");
	}
	
	public String getFileName() {
		SimpleLog.debugLog(TAG, "getFileName In");
		SimpleLog.debugLog(TAG, "getFileName Out End");
		return this.fileName;
	}
	
	public void setFileName(String fileName) {
		SimpleLog.debugLog(TAG, "setFileName In");
		this.fileName = fileName;
		SimpleLog.debugLog(TAG, "setFileName Out End");
	}
	
	public int getTransactionId() {
		SimpleLog.debugLog(TAG, "getTransactionID In");
		SimpleLog.debugLog(TAG, "getTransactionID Out End");
		return this.transactionId;
	}
	
	public void setTransactionId(int transactionId) {
		SimpleLog.debugLog(TAG, "setTransactionID In");
		this.transactionId = transactionId;
		SimpleLog.debugLog(TAG, "setTransactionID Out End");
	}
	
	public int getScanJobResult() {
		SimpleLog.debugLog(TAG, "getScanJobResultInfo In");
		SimpleLog.debugLog(TAG, "getScanJobResultInfo Out End");
		return this.scanJobResult;
	}
	
	public void setScanJobResult(int scanJobResultInfo) {
		SimpleLog.debugLog(TAG, "setScanJobResultInfo In");
		this.scanJobResult = scanJobResultInfo;
		SimpleLog.debugLog(TAG, "setScanJobResultInfo Out End");
	}
	
	public long getScanJobCompTime() {
		SimpleLog.debugLog(TAG, "getScanJobCompTime In");
		SimpleLog.debugLog(TAG, "getScanJobCompTime Out End");
		return scanJobCompTime;
	}
	
	public void setScanJobCompTime(long scanJobCompTime) {
		SimpleLog.debugLog(TAG, "setScanJobCompTime In");
		this.scanJobCompTime = scanJobCompTime;
		SimpleLog.debugLog(TAG, "setScanJobCompTime Out End");
	}

	/**
	 * No file descriptors are written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		
		SimpleLog.debugLog(TAG, "writeToParcel In");
		
		parcel.writeString(jobType);
		parcel.writeSerializable(this.mfpInfo);
		parcel.writeString(this.jobResult);
		parcel.writeString(this.fileName);
		parcel.writeInt(this.transactionId);
		parcel.writeInt(this.scanJobResult);
		parcel.writeLong(this.scanJobCompTime);
		
		SimpleLog.debugLog(TAG, "writeToParcel Out End");
	}

}
