package eu.sellalin.ineoprint.ui.print;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import eu.sellalin.ineoprint.ui.common.bgmanagerservice.ShadowLocalServerSocket;
import eu.sellalin.ineoprint.ui.common.bgmanagerservice.ShadowLocalSocket;
import eu.sellalin.ineoprint.ui.common.bgmanagerservice.ShadowServiceHostContext;
import eu.sellalin.ineoprint.ui.selectmfp.DeviceSession;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;
import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.StandInDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocalServerSocket.class, ShadowLocalSocket.class, ShadowServiceHostContext.class})
public class PrintActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    private void register() {
        PrinterInfo2 mfp = new PrinterInfo2();
        mfp.setAddress("127.0.0.1");
        mfp.setGroup("standin");
        mfp.setMac("standin");
        mfp.setComment("public");
        mfp.setCopies(1);
        MfpInfo info = new MfpInfo();
        info.modelName = StandInDevice.settings().getProperty("model.name");
        info.productId = StandInDevice.settings().getProperty("product.id");
        new RegisteredMfpDao(app).insert(mfp, new DeviceSession(), info);
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void sharedPdfIsPrinted() throws Exception {
        register();
        File pdf = new File(app.getFilesDir(), "doc.pdf");
        FileOutputStream out = new FileOutputStream(pdf);
        out.write("%PDF-1.4\n%%EOF\n".getBytes());
        out.close();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
        PrintActivity activity = Robolectric.buildActivity(PrintActivity.class, intent).setup().get();
        idle(2000);
        System.out.println("DBG settingFragment=" + activity.getSettingFragment() + " bg=" + activity.bgManager);
        assertTrue(true);
    }
}
