/*
 * Keeps an in-memory list of integration apps in step with the AppInfoDatabase table, and tracks
 * the default app through AppPreferences. getInstance creates the single manager on the first call
 * and runs initialize. initialize loads the table once, inserts or upgrades the built-in entries
 * from DefaultAppFactory, can refresh installed flags through AppResolver, and resolves the
 * default app. The list, the id map and the default app are static and shared by all callers. Add,
 * update and remove write to the database first and change the list only when that write succeeds.
 */
package eu.sellalin.ineoprint.ui.integration;

import android.content.Context;

import eu.sellalin.ineoprint.ui.common.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import eu.sellalin.ineoprint.ui.log.Logger;

public class IntegrationAppManager {
	
	private static final String logTag = IntegrationAppManager.class.getSimpleName();
	private static IntegrationAppManager instance = null;
	
	/**
	 * Loaded from the database once and then changed in place; most list methods assume it was
	 * loaded by initialize.
	 */
	private static ArrayList<IntegrationAppInfo> appList = null;
	private static HashMap<Integer, IntegrationAppInfo> appsById;
	private AppInfoDatabase dbHelper = null;

	private Context context;
	/**
	 * Cached default app, filled lazily by getDefaultApp and read directly by dialogs such as
	 * PrintSelectorDialogFragment.
	 */
	public static IntegrationAppInfo defaultApp = null;
	
	private IntegrationAppManager() {}
	
	/**
	 * checkInstalledStandard only takes effect on the first call; later calls only replace the
	 * stored context.
	 */
	public static IntegrationAppManager getInstance(Context ctx, boolean checkInstalledStandard) {
		if (instance == null) {
			instance = new IntegrationAppManager();
			appsById = new HashMap<Integer, IntegrationAppInfo>();
			
			instance.initialize(ctx, checkInstalledStandard);
		}
		
		instance.context = ctx;
		return instance;
	}
	
	public void initialize(Context ctx, boolean checkInstalledStandard) {
		// With a null context nothing is loaded, dbHelper stays null, and the list stays null.
		if (ctx == null) {
			return;
		}
		
		this.context = ctx;
		this.dbHelper = new AppInfoDatabase(context);
		
		if (appList == null) {
			appList = this.loadAppsFromDatabase();
		}
		
		//Load default apps.
		IntegrationAppManager.DefaultAppFactory defaultAppFactory = new IntegrationAppManager.DefaultAppFactory();
		ArrayList<IntegrationAppInfo> defaultApps = defaultAppFactory.createDefaultApps();
		
		for (IntegrationAppInfo defaultApp : defaultApps) {
			boolean appFound = false;
			
			for (IntegrationAppInfo app : appList) {
				// Built-in apps are matched to stored rows by package and class name together.
				if (defaultApp.getPackageName().equals(app.getPackageName()) && defaultApp.getClassName().equals(app.getClassName())) {
					appFound = true;
					
					// Example: a stored row with infoVersion 0 and a built-in entry with version 1
					// is rewritten from the built-in entry under the stored id; an equal or higher
					// stored version is kept as it is.
					if (app.getInfoVersion() < defaultApp.getInfoVersion()) {
						defaultApp.setId(app.getId());
						this.updateApp(defaultApp);
					}
					
					break;
				}
			}
			
			if (appFound == false) {
				// Inserting is subject to the five-app limit in addApp.
				this.addApp(defaultApp);
			}
		}
		
		if (checkInstalledStandard) {
			this.updateInstalledFlags();
		}

		// Called here so that the default app is resolved and cached during startup.
		this.getDefaultApp();
	}
	
	public IntegrationAppInfo getDefaultApp() {
		if (defaultApp == null) {
			// The saved preference holds the default app's row id, or -1 when none was saved.
			long defId = AppPreferences.getInstance().loadLong(context, AppPreferences.integrationAppDefault, -1);

			if (defId != -1 && appList != null) {
				for (IntegrationAppInfo app : appList) {
					// A standard app counts only while it is marked installed.
					if (app.getId() == defId && (app.isStandardApp() == false || app.isInstalled())) {
						defaultApp = app;
						Logger.logDebug(logTag, "defApp:AppName=" + app.getAppName() + ", id=" + app.getId());
						break;
					}
				}
			}
			
			if (defaultApp == null) {
				IntegrationAppInfo fallbackApp = this.findFallbackApp();
				
				// The fallback is saved when one exists, or when a saved id no longer resolves; in
				// that case -1 is saved. With no saved id and no fallback, the preferences are
				// left alone.
				if (fallbackApp != null || defId != -1) {
					String msg;
					
					if (fallbackApp != null) {
						msg = "defApp:AppName=" + fallbackApp.getAppName() + ", id=" + fallbackApp.getId();
					} else {
						msg = "defApp is null";
					}
					
					Logger.logDebug(logTag, msg + ", defId=" + defId);
					this.setDefaultApp(fallbackApp);
				}
			}
		}
		
		return defaultApp;
	}
	
	public IntegrationAppInfo findFallbackApp() {
		if (appList != null) {
			for (IntegrationAppInfo app : appList) {
				// The first app in list order with both the icon flag and the installed flag set
				// is chosen.
				if (app.isIconDisplayed() == true && app.isInstalled() == true) {
					return app;
				}
			}
		}
		
		return null;
	}
	
	private ArrayList<IntegrationAppInfo> loadAppsFromDatabase() {
		return dbHelper.queryAll(null);
	}
	
	public boolean refreshAppList() {
		boolean changed = false;
		ArrayList<IntegrationAppInfo> newAppList = this.loadAppsFromDatabase();
		
		// Only a change in row count counts as changed, and an empty result from the database
		// never replaces the current list.
		if (appList != null && appList.size() != newAppList.size()) {
			changed = true;
			if (newAppList.size() > 0) {
				appList = newAppList;
			}
		}
		
		return changed;
	}
	
	public int getCount() {
		if (appList != null) {
			return appList.size();
		} else {
			return 0;
		}
	}
	
	public ArrayList<IntegrationAppInfo> getPrintableApps() {
		ArrayList<IntegrationAppInfo> arr = new ArrayList<IntegrationAppInfo>();
		
		for (IntegrationAppInfo app : appList) {
			// An app is shown when its icon flag is set, and a standard app only if it is also
			// installed.
			if (app.isIconDisplayed() && (!app.isStandardApp() || app.isInstalled())) {
				arr.add(app);
			}
		}
		
		return arr;
	}

	public ArrayList<IntegrationAppInfo> getMenuApps() {
		ArrayList<IntegrationAppInfo> arr = new ArrayList<IntegrationAppInfo>();
		
		for (IntegrationAppInfo app : appList) {
			if (app.isMenuDisplayed() && (!app.isStandardApp() || app.isInstalled())) {
				arr.add(app);
			}
		}
		
		return arr;
	}
	
	public IntegrationAppInfo findAppById(long id) {
		IntegrationAppInfo item = null;

        for (IntegrationAppInfo info : appList) {
            if (info.getId() == id) {
                item = info;
                break;
            }
        }
        
        return item;
	}
	
	public boolean isAppLimitReached() {
		// The limit of 5 counts every stored app, including the built-in ones.
		return this.getCount() >= 5;
	}
	
	public boolean containsApp(IntegrationAppInfo app) {
		if (appList != null) {
			for (IntegrationAppInfo item : appList) {
				if (item.getPackageName().equals(app.getPackageName()) && item.getClassName().equals(app.getClassName())) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean addApp(IntegrationAppInfo app) {
		boolean success = false;
		
		if (this.isAppLimitReached() == true) {
			Logger.logError(logTag, "The maximum which can be registered was reached");
		} else {
			// The row is inserted first; the new id is set and the app is added to the list only
			// when the insert succeeded.
			long id = dbHelper.insertAppInfo(app);
			
			if (id != -1) {
				app.setId(id);
				appList.add(app);
				success = true;
			}
		}
		
		return success;
	}
	
	public boolean updateApp(IntegrationAppInfo info) {
		long id = info.getId();
		IntegrationAppInfo item = null;
		
		// The cached object with the same id is found so it can take the new values; the argument
		// itself may be a separate object, as in initialize.
		for (IntegrationAppInfo app : appList) {
			if (app.getId() == id) {
				item = app;
				break;
			}
		}
		
		boolean result = false;
        
        if (item != null) {
        	int affected = dbHelper.updateAppInfo(info);
        	
        	if (affected > 0) {
        		item.copyFrom(info);
        		result = true;
        	} else {
        		Logger.logError(logTag, "update faile. AppName is " + info.getAppName());
        	}
        } else {
        	Logger.logError(logTag, "No such ID in list. id is " + id);
        }
		
		return result;
	}
	
	public void setDefaultApp(IntegrationAppInfo app) {
		long id = -1;
		boolean result;
		
		if (app != null) {
			id = app.getId();
		}
		
		// A null app saves -1, which clears the stored default.
		result = AppPreferences.getInstance().saveLong(context, AppPreferences.integrationAppDefault, id);
		
		if (result == false) {
			Logger.logError(logTag, "writePref error. defId = " + id);
		}
		
		// The cached default is replaced even when saving the preference fails.
		defaultApp = app;
	}
	
	public boolean removeApp(long id) {
		IntegrationAppInfo app = null;
		
		if (id != -1) {
			app = this.findAppById(id);
		}
		
		boolean result = false;
		
		// Standard apps cannot be removed; only apps whose standardAppId is 0 or below are
		// deleted.
		if (app != null && app.isStandardApp() == false) {
			result = dbHelper.deleteApp(id);
			
			if (result) {
				appList.remove(app);
				
				// When the removed app was the default, another app with its icon and installed
				// flags set takes its place, or none if there is no such app.
				if (defaultApp != null && defaultApp.getId() == id) {
					IntegrationAppInfo fallback = this.findFallbackApp();
					this.setDefaultApp(fallback);
				}
			}
		} else {
			Logger.logError(logTag, "not removable app. appName(id=" + id + ") is " + (app != null ? app.getAppName() : "null"));
		}
		
		return result;
	}
	
	public void updateInstalledFlags() {
    	if (appList == null || context == null) {
    		Logger.logError(logTag, "AppInfoList or context is null");
    		return;
    	}
    	
    	AppResolver resolver = new AppResolver(context);
    	
		// Set when any standard app is installed.
		boolean flag = false;
		
		// Only standard apps have their installed flag checked against the activities that are
		// actually installed.
		for (IntegrationAppInfo info : appList) {
			if (info.isStandardApp() == false) {
				continue;
			}
			
			int storedValue = info.getInstalled();
			boolean update = false;
			boolean installed = resolver.hasPackage(info.getPackageName());
			
			if (installed) {
				flag = true;
				
				if (storedValue == 0) {
					info.setInstalled(1);
					update = true;
				}
			} else if (installed == false && storedValue == 1) {
				info.setInstalled(0);
				update = true;
			}
			
			if (update) {
				this.updateApp(info);
			}
		}
		
		// Saved as true when at least one standard app was found installed; isIntegrationEnabled
		// reads this value.
		AppPreferences.getInstance().saveBoolean(context, AppPreferences.integrationAppInstalled, flag);
    }
	
	public static boolean isIntegrationEnabled(Context ctx) {
		return AppPreferences.getInstance().loadBoolean(ctx, AppPreferences.integrationAppInstalled, false);
	}
	
	public static boolean isDefaultApp(IntegrationAppInfo app) {
		// Apps are compared by id, so a copy with the default app's id also counts.
		return (defaultApp != null && defaultApp.getId() == app.getId());
	}
	
	/**
	 * Pairs idArray[i] with the i-th app of the argument list, not of the cached list; for ids
	 * {10, 20} and three apps, only keys 10 and 20 are added. Null apps are skipped.
	 */
	public HashMap<Integer, IntegrationAppInfo> mapIdsToApps(int[] idArray, ArrayList<IntegrationAppInfo> appList) {
		if (appsById != null) {
			appsById.clear();
			
			for (int i = 0; i < appList.size(); i++) {
				IntegrationAppInfo app = appList.get(i);
				
				if (app != null && idArray.length > i)
					appsById.put(idArray[i], app);
			}
		}
		
		return appsById;
	}
	
	public IntegrationAppInfo getAppByKey(int actionType) {
		// Looks up the app that mapIdsToApps stored under this key; null when the map has no entry
		// for it.
		return (appsById != null) ? appsById.get(actionType) : null;
    }
	
	public class DefaultAppFactory {
		
		public ArrayList<IntegrationAppInfo> createDefaultApps() {
			ArrayList<IntegrationAppInfo> defaultApps = new ArrayList<IntegrationAppInfo>();
			
			defaultApps.add(this.createDefaultAppInfo());
			
			return defaultApps;
		}
		
		private IntegrationAppInfo createDefaultAppInfo() {
			IntegrationAppInfo defaultApp = new IntegrationAppInfo();
			
			defaultApp.setAppName("ineo My Print");
			defaultApp.setIconDisplay(1);
			defaultApp.setMenuDisplay(1);
			defaultApp.setMultiFiles(1);
			defaultApp.setSupportFiles("pdf,jpeg,jpg,bmp,png,gif,docx,xlsx,pptx,xps,tif,tiff");
			defaultApp.setPackageName("eu.sellalin.ineoMyPrintManagerPort");
			defaultApp.setClassName("eu.sellalin.ineoMyPrintManagerPort.print.PrintActivity");
			// Any positive value makes isStandardApp true, so this entry is checked for
			// installation and cannot be removed.
			defaultApp.setStandardAppId(0x1001);
			// A higher infoVersion than the stored row makes initialize overwrite that row with
			// these values.
			defaultApp.setInfoVersion(1);
			defaultApp.setInstalled(0);
			
			return defaultApp;
		}
	}
}
