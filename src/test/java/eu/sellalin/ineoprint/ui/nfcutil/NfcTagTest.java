/*
 * Feeds SelectMfpActivity NFC intents that carry an encrypted MFP tag, then checks whether the
 * activity starts an MFP registration or refuses the tag with an error dialog. Every test builds
 * the tag with tagIntent and delivers it through the activity controller's newIntent. It then
 * drains the main looper and inspects the next activity started for result. setUp puts the phone
 * on a connected Wi-Fi network and clears the NFC inhibitors kept by PSMFragmentActivity, so
 * nothing left by an earlier test blocks the read.
 */
package eu.sellalin.ineoprint.ui.nfcutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.kmbt.pagescopemobile.NativeLibrary;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.selectmfp.MFPConnectionInfo;
import eu.sellalin.ineoprint.ui.selectmfp.SelectMfpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;

/** An MFP's NFC tag touched while Select MFP is open. */
@RunWith(RobolectricTestRunner.class)
public class NfcTagTest {

    /** The key the app reads its tags with (NfcTagReader). */
    private static final String TAG_KEY = "E266BBD3EBA56246FD35D813AF9700935A6EC70EBEC805C1A8212225B8C973CD330B47ACC34D0FCB34AAF8F688544934";

    @Before
    public void setUp() {
        Context app = ApplicationProvider.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The inhibitors are reached through a static call, so they are not reset when a new
        // activity is built; clearing them keeps an earlier test's leftovers out of this one.
        PSMFragmentActivity.clearNfcInhibitors();
    }

    /** A short tag (header PSM00-002): 11 fields, encrypted, plus the app's marker record. */
    private static Intent tagIntent(String... fields) {
        // Fields are joined by newlines with no trailing one, so an empty field keeps its
        // position: 11 fields always give 10 separators.
        String body = String.join("\n", fields);
        // The body is encrypted with TAG_KEY before it goes on the tag, so the tag carries only
        // ciphertext after its header.
        byte[] encrypted = new NativeLibrary().EncryptPassWordBinary(TAG_KEY, body);
        byte[] header = "PSM00-002\n".getBytes(StandardCharsets.US_ASCII);
        // The payload is the plain ASCII header followed directly by the ciphertext. The header is
        // 10 bytes, so a 48-byte ciphertext gives a 58-byte payload whose ciphertext starts at
        // index 10.
        byte[] payload = new byte[header.length + encrypted.length];
        System.arraycopy(header, 0, payload, 0, header.length);
        System.arraycopy(encrypted, 0, payload, header.length, encrypted.length);
        // The MIME record comes first and the package record second, in that order inside one
        // message.
        NdefMessage message = new NdefMessage(
                NdefRecord.createMime("application/octet-stream", payload),
                NdefRecord.createApplicationRecord("eu.sellalin.ineoprint"));
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message });
        return intent;
    }

    @Test
    public void tagStartsTheRegistrationOfItsMfp() {
        ActivityController<SelectMfpActivity> controller = Robolectric.buildActivity(SelectMfpActivity.class).setup();
        // The first field is the address the registration is expected to carry, as checked below.
        controller.newIntent(tagIntent("127.0.0.1", "", "", "Office MFP", "0", "", "", "0", "", "0", "0"));
        // Draining the main looper runs whatever the activity posted while handling the intent,
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Registration is expected as an activity started for result. If nothing was started, this
        // line fails with a NullPointerException rather than an assertion.
        Intent register = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals("mfp_regist", register.getStringExtra("extra_operation_type"));
        MFPConnectionInfo info = (MFPConnectionInfo) register.getSerializableExtra("extra_mfp_connect_info");
        assertEquals("127.0.0.1", info.getIp());
    }

    /** The phone hands the tag over as the foreground dispatch asks: NDEF if a filter takes it, else as a plain tag. */
    @Test
    public void tagTouchedWhileSelectMfpIsInFrontIsRead() {
        Context app = ApplicationProvider.getApplicationContext();
        // Without the NFC feature, getDefaultAdapter gives no adapter whose foreground dispatch
        // filters could be read.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<SelectMfpActivity> controller = Robolectric.buildActivity(SelectMfpActivity.class).setup();
        // The type matches the tag's first record, so a filter registered for that MIME type can
        // match the intent.
        Intent tag = tagIntent("127.0.0.1", "", "", "Office MFP", "0", "", "", "0", "", "0", "0")
                .setType("application/octet-stream");
        IntentFilter[] filters = shadowOf(NfcAdapter.getDefaultAdapter(controller.get())).getFilters();
        boolean ndef = false;
        // A null filter array means no filter was registered; ndef then stays false and the tag
        // goes in as a plain TAG_DISCOVERED intent.
        for (int i = 0; filters != null && i < filters.length; i++) {
            // With no ContentResolver and resolve set to false, match uses the intent's own type.
            // A negative result means no match, so one matching filter is enough to set ndef.
            ndef |= filters[i].match(null, tag, false, "NfcTagTest") >= 0;
        }
        // setAction changes tag in place and returns it, so the fallback keeps the same extras and
        // type.
        controller.newIntent(ndef ? tag : tag.setAction(NfcAdapter.ACTION_TAG_DISCOVERED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent register = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals("mfp_regist", register.getStringExtra("extra_operation_type"));
    }

    @Test
    public void tagWithWirelessPasswordButNoSsidIsRefused() {
        ActivityController<SelectMfpActivity> controller = Robolectric.buildActivity(SelectMfpActivity.class).setup();
        // wireless address and password, but no SSID
        controller.newIntent(tagIntent("127.0.0.1", "", "192.168.10.5", "Office MFP", "0", "", "secret", "0", "", "0", "0"));
        shadowOf(Looper.getMainLooper()).idle();

        // A refused tag must start nothing; getNextStartedActivityForResult gives null when no
        // activity was started.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        // The refusal shows as the latest alert dialog, whose message must be the app's NFC tag
        // error text.
        assertEquals(controller.get().getString(R.string.ec_nfc_tag_error_message),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
