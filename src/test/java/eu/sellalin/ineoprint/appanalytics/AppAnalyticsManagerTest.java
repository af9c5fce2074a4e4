/*
 * Checks under Robolectric that the answer to the usage-statistics dialog is stored in
 * AppPreferences and decides whether sendEvent reaches the tracker. Each test builds a plain
 * Activity, lets answer() click one dialog button, and counts the hits one event adds.
 */
package eu.sellalin.ineoprint.appanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import eu.sellalin.ineoprint.ui.common.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The usage-statistics consent: the answer persists in the app's preferences and decides whether
 * events go out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAnalyticsManagerTest {

    /**
     * Resetting first makes getLatestAlertDialog return the dialog just shown. Idling the looper
     * lets the click's handler finish before the hit count is taken. The result is the number of
     * hits added by one sendEvent, expected to be 0 or 1.
     */
    private int answer(Activity activity, int button) {
        ShadowAlertDialog.reset();
        AppAnalyticsManager.getInstance().showOptOutDialog(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        Tracker tracker = GoogleAnalytics.getInstance(activity).newTracker("UA-00000000-0");
        int before = tracker.getHits().size();
        AppAnalyticsManager.getInstance().sendEvent("Help", "View", "none", 1L);
        return tracker.getHits().size() - before;
    }

    @Test
    public void declinedConsentPersistsAndSendsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Declining leaves isAnalyticsAgreed true, so it marks that the question was answered,
        // while isOtherDefAnalyticsOptout stays false.
        assertEquals(0, answer(activity, DialogInterface.BUTTON_NEGATIVE));
        AppPreferences prefs = AppPreferences.getInstance();
        assertTrue(prefs.isAnalyticsAgreed(activity));
        assertFalse(prefs.isOtherDefAnalyticsOptout(activity));

        // answered once: the question is not asked again
        ShadowAlertDialog.reset();
        AppAnalyticsManager.getInstance().showOptOutDialog(activity);
        // Because the shadow was reset just before, null here shows that showOptOutDialog created
        // no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void agreedConsentPersistsAndSendsEvents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Agreeing lets the one event through and sets isOtherDefAnalyticsOptout to true.
        assertEquals(1, answer(activity, DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppPreferences.getInstance().isOtherDefAnalyticsOptout(activity));
    }
}
