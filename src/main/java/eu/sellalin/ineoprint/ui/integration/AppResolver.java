package eu.sellalin.ineoprint.ui.integration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.List;

/**
 * Checks which packages have an activity for the ACTIVATE action in the default category.
 */
public class AppResolver {
	
	private static final String logTag = AppResolver.class.getSimpleName();
	
	private PackageManager packageManager;
	private List<ResolveInfo> activities;

	public AppResolver(Context ctx) {
		Intent intent = new Intent("eu.sellalin.ineoprint.action.ACTIVATE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		packageManager = ctx.getPackageManager();
		// The list is a snapshot taken at construction. Packages installed later need a new
		// resolver.
		activities = packageManager.queryIntentActivities(intent, 32);
	}

	/**
	 * Returns the first activity from the package, or null for a null or empty name.
	 */
	public ResolveInfo findActivityByPackage(String packageName) {
		if (activities != null && !TextUtils.isEmpty(packageName)) {
			for (ResolveInfo ri : activities) {
				if (ri.activityInfo.packageName.equals(packageName)) {
					return ri;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns whether the given package has an activity handling the activate action.
	 * @param packageName The package name.
	 * @return True if such an activity was found; false otherwise.
	 */
	public boolean hasPackage(String packageName) {
		return (findActivityByPackage(packageName) != null);
	}
	
	/**
	 * Returns the icon of an installed app.
	 * @param packageName The package name of the app.
	 * @return The app icon.
	 * @throws PackageManager.NameNotFoundException If the specified package name cannot be found among installed packages.
	 */
	public Drawable getAppIcon(String packageName) throws PackageManager.NameNotFoundException {
		// Throws when the package is not installed.
		return packageManager.getApplicationIcon(packageName);
	}
	
	/**
	 * Resolves the activity of a ResolveInfo again and returns it if it is exported.
	 * @param ri The ResolveInfo object.
	 * @return A new ResolveInfo for the exported activity, or null otherwise.
	 */
	public ResolveInfo getExportedResolveInfo(ResolveInfo ri) {
		// Resolves the activity again by explicit component and returns null when it is not
		// exported.
		if (ri != null) {
			Intent intent = buildComponentIntent(ri.activityInfo);
			
			if (intent != null) {
				ActivityInfo ai = intent.resolveActivityInfo(packageManager, 0);
				
				if (ai != null && ai.exported) {
					ResolveInfo _ri = new ResolveInfo();
					// The new ResolveInfo carries only activityInfo.
					_ri.activityInfo = intent.resolveActivityInfo(packageManager, 0);
					return _ri;
				}
			}
		}
		
		return null;
	}

	/**
	 * Creates an intent to call apps of the specified package name and activity name.
	 * @param ai The activity info that contains package name and activity name.
	 * @return The intent created from the package name and activity name.
	 */
	private Intent buildComponentIntent(ActivityInfo ai) {
		Intent intent = new Intent();
		intent.setClassName(ai.packageName, ai.name);
		
		return intent;
	}
}
