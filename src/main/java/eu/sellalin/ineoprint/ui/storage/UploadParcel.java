/*
 * Carries an upload destination, an account id plus folder and note details, as a Parcelable so it
 * can pass between Android components. It is built either from an id and folder parameter or from
 * an AccountDataInfo and DownloadItem, and the account itself is fetched through AccountManager
 * only when getAccountInfo is called. writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package eu.sellalin.ineoprint.ui.storage;

import android.os.Parcel;
import android.os.Parcelable;

import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;

import java.util.ArrayList;

public class UploadParcel implements Parcelable{
	
	/**
	 * Integer.MIN_VALUE marks an id that no constructor has assigned.
	 */
	private int accountId = Integer.MIN_VALUE;		
	private String folderInfoParam = null;
	private String folderDisplayName = null;
	private String noteName = null;
	private ArrayList<String> evernoteFolderList;
		
	public UploadParcel(int accountId, String folderInfoParam) {
		
		SimpleLog.debugLog("UploadParcel", "UploadParcel In");

		this.accountId = accountId;
		this.folderInfoParam = folderInfoParam;
		
		SimpleLog.debugLog("UploadParcel", "UploadParcel Out End");

	}
	
	@Override
	public int describeContents() {
		SimpleLog.debugLog("UploadParcel", "describeContents In");

		
		SimpleLog.debugLog("UploadParcel", "describeContents Out End");

		
		// 0 means the parcel carries no file descriptors.
		return 0;
	}
	
	/**
	 * Reads in the order writeToParcel writes: an int, three strings, then a string list, so a new
	 * field must be added to both in step. readStringList fills a list handed to it, so an empty
	 * one is created first.
	 */
	UploadParcel(Parcel in)
	{
		SimpleLog.debugLog("UploadParcel", "UploadParcel In");

		accountId = in.readInt();	
		folderInfoParam = in.readString();
		folderDisplayName = in.readString();
		noteName = in.readString();
		evernoteFolderList = new ArrayList<String>();
		in.readStringList(evernoteFolderList);

		
		SimpleLog.debugLog("UploadParcel", "UploadParcel Out End");

	}
		

	 /**
	  * Android looks up this static field by name to rebuild instances from a Parcel.
	  */
	 public static final Parcelable.Creator<UploadParcel> CREATOR = new UploadParcelCreator();

	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		SimpleLog.debugLog("UploadParcel", "writeToParcel In");

		parcel.writeInt(accountId);
		parcel.writeString(folderInfoParam);
		parcel.writeString(folderDisplayName);
		parcel.writeString(noteName);
		parcel.writeStringList(evernoteFolderList);
		
		SimpleLog.debugLog("UploadParcel", "writeToParcel Out End");

	}

	
	public AccountDataInfo getAccountInfo()
	{
		SimpleLog.debugLog("UploadParcel", "getAccountInfo In");

		
		AccountDataInfo info = null;
		AccountManager manager = AccountManager.getInstance();
		
		if(manager != null){
			// Null when AccountManager.getInstance() returns null; otherwise whatever getInfo
			// gives for this id.
			info = manager.getInfo(accountId);
		}
		
		SimpleLog.debugLog("UploadParcel", "getAccountInfo Out End");

		

		
		return info;
	
	}
	
	public String getFolderInfoParam(){
		SimpleLog.debugLog("UploadParcel", "getFolderInfoParam In");

		SimpleLog.debugLog("UploadParcel", "getFolderInfoParam Out End");

		
		return this.folderInfoParam;
	}
	
	public String getFolderDisplayName(){
		SimpleLog.debugLog("UploadParcel", "getFolderDisplayName In");

		SimpleLog.debugLog("UploadParcel", "getFolderDisplayName Out End");

		return this.folderDisplayName;
	}
	
	public void setEvernoteFolderList(ArrayList<String> list){
		SimpleLog.debugLog("UploadParcel", "setEvernoteFolderList In");

		this.evernoteFolderList = list;
		SimpleLog.debugLog("UploadParcel", "setEvernoteFolderList Out End");

	}
	public ArrayList<String> getEvernoteFolderList(){
		SimpleLog.debugLog("UploadParcel", "getEvernoteFolderList In");

		SimpleLog.debugLog("UploadParcel", "getEvernoteFolderList Out End");

		return this.evernoteFolderList;
	}
	
	public void setEvernoteNoteName(String name){
		SimpleLog.debugLog("UploadParcel", "setEvernoteNoteName In");

		this.noteName = name;
		SimpleLog.debugLog("UploadParcel", "setEvernoteNoteName Out End");

	}
	
	public String getEvernoteNoteName(){
		SimpleLog.debugLog("UploadParcel", "getEvernoteNoteName In");


		SimpleLog.debugLog("UploadParcel", "getEvernoteNoteName Out End");

		return this.noteName;
	}
	
	public UploadParcel(AccountDataInfo info, DownloadItem dItem)
	{
		SimpleLog.debugLog("UploadParcel", "UploadParcel In");

		// With a null info or item the object keeps the MIN_VALUE id and null fields. The item's
		// description becomes the folder parameter and its id the display name; if one of these
		// calls throws KMAppException, the assignments after it are skipped and only the stack
		// trace is printed. The folder list starts with one empty string.
		if(info != null && dItem != null){
			try {
				this.folderInfoParam = dItem.getDescription();
				this.accountId = info.getId();
				this.folderDisplayName = dItem.getId();				
				this.evernoteFolderList = new ArrayList<String>();
				this.evernoteFolderList.add(new String(""));
				
			} catch (KMAppException e) {
				e.printStackTrace();
			}
		}
		SimpleLog.debugLog("UploadParcel", "UploadParcel Out End");

	}
	
	
}
