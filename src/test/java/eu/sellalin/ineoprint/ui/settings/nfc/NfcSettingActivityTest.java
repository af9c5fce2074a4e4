/*
 * Covers the NFC settings screen, the card ID screen opened from it, and NfcCardReaderService
 * answering command APDUs the way a card reader would send them. setUp enables the host card
 * emulation feature and stores a card ID MAC address, so the screens and the service have a source
 * for the ID. The middle test ties them together: the 16-digit hex ID shown on screen must equal
 * the bytes the service returns. To get them, the test sets the request flag, reads the two-byte
 * size, then reads the content from 0x0800 in chunks.
 */
package eu.sellalin.ineoprint.ui.settings.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.nfc.ApduUtil;
import eu.sellalin.ineoprint.nfc.NfcCardReaderService;
import eu.sellalin.ineoprint.ui.common.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** NFC settings screen, the card ID screen and the phone answering a card reader (HCE). */
@RunWith(RobolectricTestRunner.class)
public class NfcSettingActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Success status word that the service appends to each accepted response.
     */
    private static final byte[] OK = { (byte) 0x90, 0x00 };

    @Before
    public void setUp() {
        // Without this feature the screens could treat card emulation as unavailable. Enabling it
        // gives every test the same starting point.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        // The card ID the screens show and the service returns is expected to come from this
        // stored MAC address.
        AppPreferences.getInstance().setCardIdMacAddress(app, "00:20:6b:00:00:01");
    }

    @Test
    public void okSavesTheSwitches() {
        NfcSettingActivity activity = Robolectric.buildActivity(NfcSettingActivity.class).setup().get();
        CheckBox nfcFunc = activity.findViewById(R.id.settings_nfc_item_nfcfunc_switch);
        CheckBox activeTag = activity.findViewById(R.id.settings_nfc_item_activetag_switch);
        CheckBox cardReader = activity.findViewById(R.id.settings_nfc_item_cardreader_switch);
        // NFC function is on by default, so the click below turns it off, while the two other
        // switches are turned on.
        assertTrue(nfcFunc.isChecked());

        nfcFunc.performClick();
        activeTag.performClick();
        cardReader.performClick();
        // With the card reader switch on, the card ID item becomes clickable.
        assertTrue(activity.findViewById(R.id.settings_nfc_item_cardidconf_label).isClickable());
        // nothing is stored before OK
        assertTrue(AppPreferences.getInstance().getNfcAuthSettings(app).nfcFuncEnabled);

        activity.findViewById(R.id.btn_ok).performClick();

        AppPreferences.NfcAuthSettings saved = AppPreferences.getInstance().getNfcAuthSettings(app);
        // The saved values are the inverse of the defaults for all three switches, which proves OK
        // wrote each switch.
        assertFalse(saved.nfcFuncEnabled);
        assertTrue(saved.activeTagAuthEnabled);
        assertTrue(saved.cardReaderAuthEnabled);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardIdScreenShowsTheIdTheCardReaderReads() {
        // Card reader auth is saved as enabled before the screen opens, so the card ID item is
        // clickable straight away.
        AppPreferences.NfcAuthSettings settings = new AppPreferences.NfcAuthSettings();
        settings.cardReaderAuthEnabled = true;
        AppPreferences.getInstance().saveNfcAuthSettings(app, settings);

        NfcSettingActivity settingsScreen = Robolectric.buildActivity(NfcSettingActivity.class).setup().get();
        settingsScreen.findViewById(R.id.settings_nfc_item_cardidconf_label).performClick();
        // The card ID screen is built from the intent the settings screen fired, so any extras it
        // sets reach the screen.
        Intent next = shadowOf(settingsScreen).getNextStartedActivity();
        assertEquals(IdCardNumberSettingActivity.class.getName(), next.getComponent().getClassName());

        IdCardNumberSettingActivity idScreen = Robolectric.buildActivity(IdCardNumberSettingActivity.class, next).setup().get();
        String shown = ((TextView) idScreen.findViewById(R.id.idcardnumber_textview)).getText().toString();
        assertTrue(shown, shown.matches("[0-9A-F]{16}"));

        // the reader's side: request flag, size, then the content from 0x0800
        NfcCardReaderService service = Robolectric.buildService(NfcCardReaderService.class).create().get();
        // Writes 1 at offset 0 as the request flag, which the service acknowledges with the bare
        // success status.
        assertArrayEquals(OK, service.processCommandApdu(ApduUtil.buildUpdateBinary((short) 0, new byte[] { 1 }, true), null));
        byte[] size = service.processCommandApdu(ApduUtil.buildReadBinary((short) 0, (byte) 2, true), null);
        assertTrue(ApduUtil.isSuccessResponse(size));
        // Joins the two size bytes big-endian; for example, 0x00 0x10 gives 16, the length of the
        // shown ID.
        int length = ((size[0] & 0xFF) << 8) | (size[1] & 0xFF);
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // Reads at most 10 bytes per command; a 16-byte ID takes offsets 0x800 (10 bytes) and
        // 0x80A (6 bytes).
        for (int offset = 0; offset < length; offset += 10) {
            int chunk = Math.min(10, length - offset);
            byte[] data = service.processCommandApdu(
                    ApduUtil.buildReadBinary((short) (0x800 + offset), (byte) chunk, true), null);
            assertTrue(ApduUtil.isSuccessResponse(data));
            // Leaves out the two trailing status bytes, so only the data is collected.
            read.write(data, 0, data.length - 2);
        }
        // The bytes read are compared with the shown ID, as text in the platform's default
        // charset.
        assertEquals(shown, new String(read.toByteArray()));

        idScreen.findViewById(R.id.btn_ok).performClick();
        assertTrue(idScreen.isFinishing());
    }

    @Test
    public void cardReaderOffAnswersNoFileAndUnknownCommandsAreRefused() {
        NfcCardReaderService service = Robolectric.buildService(NfcCardReaderService.class).create().get();
        // Card reader auth has not been saved as enabled in this test, so even a plain read of the
        // size is refused.
        byte[] refused = service.processCommandApdu(ApduUtil.buildReadBinary((short) 0, (byte) 2, true), null);
        assertArrayEquals(new byte[] { 0x6A, (byte) 0x82 }, refused);

        AppPreferences.NfcAuthSettings settings = new AppPreferences.NfcAuthSettings();
        settings.cardReaderAuthEnabled = true;
        AppPreferences.getInstance().saveNfcAuthSettings(app, settings);
        // Deactivation makes the service act on the newly saved settings in the commands that
        // follow.
        service.onDeactivated(0);
        // An instruction byte the service does not handle gets its own refusal status, not the
        // no-file answer.
        byte[] unknown = service.processCommandApdu(new byte[] { 0x00, (byte) 0xCA, 0x00, 0x00 }, null);
        assertArrayEquals(new byte[] { 0x6D, 0x00 }, unknown);
        // Offset 0x900 is past the content, so the response ends in this status. Only the last two
        // bytes are compared, in case data comes before them.
        byte[] past = service.processCommandApdu(ApduUtil.buildReadBinary((short) 0x900, (byte) 2, true), null);
        assertArrayEquals(new byte[] { 0x6B, 0x00 }, Arrays.copyOfRange(past, past.length - 2, past.length));
    }
}
