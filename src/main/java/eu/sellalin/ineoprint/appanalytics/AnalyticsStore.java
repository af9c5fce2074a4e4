/*
 * Persists the year and month of the latest monthly report in the app's private setting
 * preferences. A caller compares the current month with getData and calls update after reporting.
 */
package eu.sellalin.ineoprint.appanalytics;

import android.content.Context;
import android.content.SharedPreferences;

import eu.sellalin.ineoprint.ui.storage.KMAppApplicationBase;

/**
 * Remembers the month (UTC year and zero-based month) of the last monthly report.
 */
class AnalyticsStore {
    private static final String PREF_NAME = "setting_pref";
    private static final String KEY_YEAR = "analytics_report_year";
    private static final String KEY_MONTH = "analytics_report_month";

    static class YearMonth {
        final int year;
        final int month;

        YearMonth(int year, int month) {
            this.year = year;
            this.month = month;
        }
    }

    private SharedPreferences preferences() {
        return KMAppApplicationBase.getKMApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The month last stored; year 0 and month 0 before the first report. */
    YearMonth getData() {
        SharedPreferences prefs = preferences();
        return new YearMonth(prefs.getInt(KEY_YEAR, 0), prefs.getInt(KEY_MONTH, 0));
    }

    void update(int year, int month) {
        // commit writes synchronously, so a getData right after update sees the new pair; both
        // keys go in one edit.
        preferences().edit().putInt(KEY_YEAR, year).putInt(KEY_MONTH, month).commit();
    }
}
