package eu.sellalin.ineoprint.ui.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.bgmanagerservice.ShadowServiceHostContext;
import eu.sellalin.ineoprint.ui.easyconnect.EasyConnectActivity;
import eu.sellalin.ineoprint.ui.selectmfp.MFPConnectionInfo;
import jp.co.dalvolor.sdk.print.MfpPrintParam;

/** Auto print: an app asks for a print with its own settings, which goes to the MFP without the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AutoPrintTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        ShadowServiceHostContext.reset();
        PrintTestSupport.registerMfp(app);
        PrintTestSupport.wifiOn(app);
    }

    @Test
    public void requestedCopiesArePrintedThroughEasyConnect() throws Exception {
        File pdf = PrintTestSupport.pdf(app, "order.pdf");
        ArrayList<Uri> content = new ArrayList<>();
        content.add(Uri.fromFile(pdf));
        Intent intent = new Intent("eu.sellalin.ineoprint.action.REQUEST_AUTO_PRINT_SET_PARAM");
        // The list under print_content holds file URIs; the first one's path is expected back in
        // extra_print_files.
        intent.putParcelableArrayListExtra("print_content", content);
        intent.putExtra("param_number_of_copies", 4);
        PrintActivity activity = Robolectric.buildActivity(PrintActivity.class, intent).setup().get();
        // Polls for up to 20 seconds while running the main looper. peek leaves the started
        // activity in place for the next call to take. The boolean result is ignored: on a timeout
        // the next call returns null and the assertions after it fail.
        PrintTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 20);

        // the settings screen is skipped: the request goes straight to the MFP connection and print
        ShadowActivity.IntentForResult easyConnect = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EasyConnectActivity.class.getName(), easyConnect.intent.getComponent().getClassName());
        assertEquals("print", easyConnect.intent.getStringExtra("extra_operation_type"));
        assertEquals(pdf.getPath(), easyConnect.intent.getStringArrayListExtra("extra_print_files").get(0));
        MfpPrintParam param = (MfpPrintParam) easyConnect.intent.getSerializableExtra("extra_print_param");
        // The requested 4 copies come back as the value of the circulation parameter.
        assertEquals(4, param.getParamCirculation().getValue());
        MFPConnectionInfo target = (MFPConnectionInfo) easyConnect.intent.getSerializableExtra("extra_print_connect_info");
        assertEquals("127.0.0.1", target.getIp());
    }

    @Test
    public void outOfRangeCopiesAreRefused() throws Exception {
        File pdf = PrintTestSupport.pdf(app, "order.pdf");
        ArrayList<Uri> content = new ArrayList<>();
        content.add(Uri.fromFile(pdf));
        Intent intent = new Intent("eu.sellalin.ineoprint.action.REQUEST_AUTO_PRINT_SET_PARAM");
        intent.putParcelableArrayListExtra("print_content", content);
        // 10000 is one above 9999, the largest count the print tests treat as valid.
        intent.putExtra("param_number_of_copies", 10000);
        PrintActivity activity = Robolectric.buildActivity(PrintActivity.class, intent).setup().get();
        // This time the wait is for a dialog, since no activity is expected to start.
        PrintTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null, 20);

        // no auto print: the error is shown and the screen stays for a manual print
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.ec_print_prohibit_comb_error_message),
                String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        // After the refusal the activity's resultSet field is expected to read 1.
        assertEquals(1, activity.resultSet);
    }
}
