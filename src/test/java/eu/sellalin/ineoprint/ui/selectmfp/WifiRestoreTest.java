/*
 * Checks that EasyConnectActivity, started for the wifi_restore operation with the given restore
 * flags and a net IP of -1, turns Wi-Fi off again and finishes with RESULT_OK. The test builds and
 * runs the activity through Robolectric, then drains the main looper before it reads the Wi-Fi
 * state and the result.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.easyconnect.EasyConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** After editing an MFP reached through a Wi-Fi switch, Select MFP has the Wi-Fi state restored. */
@RunWith(RobolectricTestRunner.class)
public class WifiRestoreTest {

    @Test
    public void wifiTurnedOnForTheMfpIsTurnedOffAgain() {
        Application app = ApplicationProvider.getApplicationContext();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts on, so the first assertion can only pass if the activity itself switches it
        // off.
        wifi.setWifiEnabled(true);
        // Clears the NFC inhibitor state held by PSMFragmentActivity, so nothing left in the
        // process by another test changes how this activity starts.
        PSMFragmentActivity.clearNfcInhibitors();

        Intent intent = new Intent(app, EasyConnectActivity.class);
        intent.putExtra("extra_operation_type", "wifi_restore");
        intent.putExtra("extra_wifi_restore_wifi_flg", true);
        intent.putExtra("extra_wifi_restore_chg_flg", false);
        intent.putExtra("extra_wifi_restore_net_ip", -1);
        EasyConnectActivity activity = Robolectric.buildActivity(EasyConnectActivity.class, intent).setup().get();
        // Runs the work that setup posted to the main looper, so the restore has taken effect
        // before the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(wifi.isWifiEnabled());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
