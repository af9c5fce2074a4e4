/*
 * Application subclass that runs startup work chosen by process name, keeps the app instance and
 * its Resources in static fields, and adds helpers for proxy settings, stored accounts, a
 * recursive local file tree and numbered duplicate file names. Only the main process sets
 * instance, resources and accountManager in onCreate, so getKMApplication, getResource,
 * deleteAuthInfo and getDbAuthInfoList depend on that having run. DialogUtil.createProgressDialog
 * calls getResource to label its Cancel button. The file-tree path runs getOrLoadFileNode,
 * loadChildren and sortFiles recursively, and getUniqueName builds its result with the string
 * helpers below it.
 */
package eu.sellalin.ineoprint.ui.storage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.common.VersionUpDbHelper;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppManager;
import eu.sellalin.ineoprint.ui.integration.IntegrationInfoDbHelper;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jcifs.Config;
import jp.co.dalvolor.sdk.common.SdkInitializer;

public class KMAppApplicationBase extends MultiDexApplication {
	
	/**
	 * Set only in the main process's onCreate; null before that and in every other process.
	 */
	private static KMAppApplicationBase instance;
	private AccountManager accountManager;
	public static final String APP_ID = StorageFolders.ROOT_PATH;
	public static final String APP_ID_ALIAS = APP_ID;
	
	/**
	 * Reads the JVM properties http.proxyHost and http.proxyPort; returns null when no host is
	 * set, leaves port at 0 when the port property is null or empty, and a non-numeric port makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public static ProxyConfig getSystemProxy() {
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost == null) {
			return null;
		}
		ProxyConfig proxy = new ProxyConfig();
		proxy.host = proxyHost;
		String proxyPort = System.getProperty("http.proxyPort");
		if (!TextUtils.isEmpty(proxyPort)) {
			proxy.port = Integer.parseInt(proxyPort);
		}
		return proxy;
	}
	
	public static class ProxyConfig {
        public String host;
        public int port;
    }
	
	public static KMAppApplicationBase getKMApplication() {
		SimpleLog.debugLog("KMAppApplicationBase", "getKMApplication In");

		SimpleLog.debugLog("KMAppApplicationBase", "getKMApplication Out End");

		return instance;
	}
	
	/**
	 * Filled from getResources() in the main process's onCreate; getResource returns null until
	 * then.
	 */
	private static Resources resources;
	
	/**
	 * Get a Resources object from Application.
	 * 
	 * @return Resources.
	 */
	public static Resources getResource() {
		
		SimpleLog.debugLog("KMAppApplicationBase", "getResource In");

		SimpleLog.debugLog("KMAppApplicationBase", "getResource Out End");

		return resources;
	}
	
	/**
	 * Get the APP KEY of the Drop Box.
	 * Drop Box OAuth. In obtaining an Access Token, APP KEY is required.
	 * 
	 * @return String value.
	 */
	public static String getDropBoxAppKey() {
		SimpleLog.debugLog("KMAppApplicationBase", "getDropBoxAppKey In");

		SimpleLog.debugLog("KMAppApplicationBase", "getDropBoxAppKey Out End");

		return "YOUR_DROPBOX_APP_KEY";
	}
	
	/**
	 * Get the Secret Key of the Drop Box.
	 * Drop Box OAuth. In obtaining an Access Token, Secret Key is required. 
	 * 
	 * @return String value.
	 */
	public static String getDropBoxSecretKey() {
		SimpleLog.debugLog("KMAppApplicationBase", "getDropBoxSecretKey In");

		SimpleLog.debugLog("KMAppApplicationBase", "getDropBoxSecretKey Out End");

		return "YOUR_DROPBOX_APP_SECRET";
	}
	
	/**
	 * Scans the running app processes for a matching pid; returns null when the ActivityManager or
	 * its list is unavailable or no entry matches.
	 */
	private static String getProcessName(Context context, int pid) {
	    ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
	    if (am != null) {
		    List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		    if (runningApps != null) {
			    for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			        if (pid == procInfo.pid) {
			            return procInfo.processName;
			        }
			    }
		    }
	    }
	    return null;
	}

	/**
	 * Initializes the application for the process it is started in.
	 */
	@Override
	public void onCreate() 
	{
		SimpleLog.debugLog("KMAppApplicationBase", "onCreate In");

		// Bit mask of startup steps: 0x10 app state, 1 database, 2 SDK, 4 analytics, 8 integration
		// selection. The main process gets 0x1f (all five bits), the :Library and :Monitor
		// processes get 2 (SDK only), and any other or unknown process gets 0, so no step runs.
		int proc = 0;
		PSMFragmentActivity.clearNfcInhibitors();
		StorageFolders.getInstance().initializeTmpFolders(this);
		String processName = getProcessName(this, android.os.Process.myPid());
		if (processName != null) {
			if (processName.equalsIgnoreCase(this.getApplicationInfo().packageName)) {
				proc = 0x1f;
			}
			else if (processName.equalsIgnoreCase(this.getApplicationInfo().packageName+":Library")
					|| processName.equalsIgnoreCase(this.getApplicationInfo().packageName+":Monitor")) {
				proc = 2;
			}
		}
		int flag = proc;
		SimpleLog.debugLog("KMAppApplicationBase", "processName is " + processName + ", proc is " + proc);
		if (flag != 0) {
			if ((flag & 0x10) != 0) {
				super.onCreate();
				
				// Store the instance of the App.
				instance = this;
				resources = getResources();
				
				accountManager = AccountManager.getInstance();
				if (accountManager != null) {
					accountManager.initialize(this);
				}
				Config.setProperty("jcifs.netbios.cachePolicy", "0");
			}
			if ((flag & 1) != 0) {
				// Open the database once so that it gets created or upgraded.
				VersionUpDbHelper helper = new VersionUpDbHelper(this);
				helper.getReadableDatabase();
				helper.close();
			}
			if ((flag & 2) != 0) {
				new SdkInitializer().initialize(getApplicationContext());
			}
			if ((flag & 4) != 0) {
				if (AppPreferences.getInstance().isOtherDefAnalyticsOptout(this)) {
					AppAnalyticsManager.getInstance().checkAndSendMonthlyReport();
				}
			}
			if ((flag & 8) != 0) {
				Context cxt = getApplicationContext();
				// Read before getInstance is called, while the first branch below reads it again
				// afterwards.
				boolean hasIntegrationActive = IntegrationAppManager.isIntegrationEnabled(cxt);
				IntegrationAppManager manager = IntegrationAppManager.getInstance(getApplicationContext(), true);
				IntegrationInfoDbHelper dbHelper = IntegrationInfoDbHelper.getInstance(this);
				// A value of -1 means no stored selection, so 0 is inserted first. The selection
				// then becomes 0 when integration is off and there is no default app, stays
				// unchanged when it was on at both checks with no default app, and becomes 1
				// otherwise, for example whenever a default app exists.
				if (dbHelper.querySelection() == -1) {
					dbHelper.insertSelection(0);
				}
				if (!IntegrationAppManager.isIntegrationEnabled(cxt) && manager.getDefaultApp() == null) {
					dbHelper.updateSelection(0);
				} else if (hasIntegrationActive && manager.getDefaultApp() == null) {
					;
				} else {
					dbHelper.updateSelection(1);
				}
			}
			SimpleLog.debugLog("KMAppApplicationBase", "onCreate Out End");
		}
	}
	
	/**
	 * MultiDex call enable
	 * 
	 * @param base
	 */
	@Override
	protected void attachBaseContext(Context base){
		// MultiDex.install runs here, before onCreate, so classes in secondary dex files are
		// loadable during startup.
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
	
	/**
	 * Needs accountManager from the main process's onCreate; elsewhere it is null and this throws
	 * NullPointerException.
	 */
	public void deleteAuthInfo(int dbId) {
		SimpleLog.debugLog("KMAppApplicationBase", "deleteAuthInfoIn");

		accountManager.deleteAccount(dbId);

		SimpleLog.debugLog("KMAppApplicationBase", "deleteAuthInfo Out End");

	}
	
	public List<AccountDataInfo> getDbAuthInfoList()
	{
		SimpleLog.debugLog("KMAppApplicationBase", "getDbAuthInfoList In");

		SimpleLog.debugLog("KMAppApplicationBase", "getDbAuthInfoList Out End");

		return accountManager.getInfoList();
	}

	/**
	 * Creates the root node when none is passed. Children are appended, not replaced, so passing a
	 * node that already has children adds them again.
	 */
	public FileNode getOrLoadFileNode(String path, FileNode node) {
		if (node == null) {
			node = new FileNode(path, null);
		}
		loadChildren(node);
		return node;
	}
	
	private void loadChildren(FileNode node) {
		// listFiles returns null for a path that is not a readable directory; sortFiles passes the
		// null through and the node gets no children.
		File[] fileList = new File(node.path).listFiles();
		fileList = sortFiles(fileList);
		if (fileList != null) {
			for (File f : fileList) {
				String path = f.getAbsolutePath();
				FileNode fileNode = new FileNode(path, null);
				// Type 1 is a folder: load its children recursively.
				if (fileNode.type == 1) {
					// Recursion reads the whole subtree before returning, so depth grows with
					// folder nesting.
					getOrLoadFileNode(path, fileNode);
				}
				node.children.add(fileNode);
			}
		}
	}
	
	private File[] sortFiles(File[] fileList) {
		if (fileList == null) {
			return null;
		}
		
		ArrayList<File> sortList = new ArrayList<File>();
		for (File f : fileList) {
			sortList.add(f);
		}
		Collections.sort(sortList, (new FileNameComparatorHolder()).comparator);
		File[] files = new File[fileList.length];
		for (int i = 0; i <fileList.length; i++) {
			files[i] = sortList.get(i);
		}
		return files;
	}
	
	class FileNameComparatorHolder {
		// Comparator used to sort the File list.
		Comparator<File> comparator = new FileDirectoryFirstComparator(this);

		private FileNameComparatorHolder() {}
	}
	
	/**
	 * Takes the text between the last "(" and last ")". For "a(2).pdf" the positions come back as
	 * 2 and 4, "2" gives count 3, prefix becomes "a", result "a(3).pdf". "report.pdf" has no
	 * brackets and gives "report(1).pdf"; non-numeric text as in "a(x).pdf" keeps the whole base
	 * name, giving "a(x)(1).pdf". Null returns null.
	 */
	public String getUniqueName(String fileName) {
		if (fileName != null) {
			String prefix = getParentPath(fileName);
			String extension = getLastSegment(fileName);
			
			int count = 0;
			int nFirstBracket = countOccurrences(fileName,"(");
			int nNexBracket = countOccurrences(fileName,")");
			if(nFirstBracket >= 0 && nNexBracket > 0 && nFirstBracket < nNexBracket)
			{

				try{
					String str = fileName.substring(nFirstBracket,nNexBracket-1);
					int n = Integer.valueOf(str);
					count = n+1;
					prefix = fileName.substring(0,nFirstBracket-1);
					
					fileName = buildNumberedName(prefix,extension,count);
				}
				catch(NumberFormatException ex){
					count = 1;
					fileName = buildNumberedName(prefix,extension,count);
				}
			}
			else
			{
				count = 1;
				fileName = buildNumberedName(prefix,extension,count);
			}
			
		}
		return fileName;
	}
	
	/**
	 * ("a", "pdf", 3) gives "a(3).pdf"; ("readme", null, 1) gives "readme(1)".
	 */
	private String buildNumberedName(String prefix, String extension, int count) {
		String result = prefix+"("+count+")";
		if (extension != null) {
			result += "."+extension;
		}
		return result;
	}
	
	// Returns the index just past the last occurrence of sub in str, or -1 if it does not occur.
	private int countOccurrences(String str, String sub) {
		// Each pass adds the position after the next match and cuts the string there, so the sum
		// is the absolute position after the last match; "a(1)(2)" with ")" gives 4, then 7.
		int count = 0;
		if(str.indexOf(sub) != -1)
		{
			 while(str.indexOf(sub) != -1)
			 {
				 count += (str.indexOf(sub)+1);
				 str= str.substring(str.indexOf(sub) +1);
			 }
			 return count;
		}
		return -1;
	}
	
	// Returns the file name without its last extension.
	private String getParentPath(String fileName) {
		// Rejoins all pieces but the last, so "archive.tar.gz" gives "archive.tar" and a name
		// without dots comes back whole.
		String[] names = fileName.split("\\.");
		int length = names.length - 1;
		String str = names[0];
		for (int i = 1; i < length; i++) {
			str = str+".";
			str+=names[i];
		}
		return str;
	}
	
	private String getLastSegment(String fileName) {
		String[] names = fileName.split("\\.");
		int length = names.length;
		if (length == 1) {
			return null;
		}
		return names[length - 1];
	}
	
	/**
	 * Returns the first item whose getName2() equals name, or null for a null list or no match; a
	 * null name throws KMAppException.
	 */
	public DownloadItem findItemByName(List<DownloadItem> list,String name) throws KMAppException{
		if(name == null)
			throw new KMAppException();
		if(list != null){
			for(DownloadItem item:list){
				if(name.equals(item.getName2())){
					return item;
				}
			}
		}
		return null;
	}
}
