/*
 * Saves and reads the document sort option as an int in the private "setting_pref" shared
 * preferences.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.Context;
import android.content.SharedPreferences;

public class SortPreferences {
	public static SharedPreferences getSettingsPreferences(Context context) {
	    if (context != null) {
	      return context.getSharedPreferences("setting_pref", 0);
	    }
	    return null;
	}

	public static void setSortOption(Context context, int option) {
	    SharedPreferences pref = getSettingsPreferences(context);
	    // commit() writes synchronously, and a null context makes the call do nothing.
	    if (pref != null) pref.edit().putInt("doc_opt_sort", option).commit();
	}

	public static int getSortOption(Context context) {
	    SharedPreferences pref = getSettingsPreferences(context);
	    int v = 0;
	    // Returns 0 when the context is null or no option has been stored yet.
	    if (pref != null) v = pref.getInt("doc_opt_sort", 0);
	    return v;
	}
}
