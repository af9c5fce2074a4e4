/*
 * Drives the job status notification service end to end under Robolectric. The track helper starts
 * the service with a RequestJobInfo in the same way a print task would. Each test then ends the
 * job in a different way and reads the posted notification. One test submits a print through the
 * device SDK and replays the service's alarm-scheduled poll by hand. The other broadcasts a failed
 * background transaction. Both tests rely on setUp pointing the device spool at the app cache and
 * clearing its jobs first.
 */
package eu.sellalin.ineoprint.ui.jobstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import jp.co.dalvolor.bgmanagerif.BGTransExecResult;
import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.StandInDevice;
import jp.co.dalvolor.sdk.print.MfpPrintParam;
import jp.co.dalvolor.sdk.print.a_2;

/** Job status: the notification of a print job once the MFP has finished or refused it. */
@RunWith(RobolectricTestRunner.class)
public class JobStatusTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private MfpInfo mfp;

    @Before
    public void setUp() {
        // The spool property is set before clearJobs and before any print, so the device's job
        // spool lives under the app cache directory. clearJobs then empties it, so a job left by
        // an earlier test cannot answer the poll.
        System.setProperty(StandInDevice.SPOOL_PROPERTY, new File(app.getCacheDir(), "spool").getPath());
        StandInDevice.clearJobs();
        mfp = new MfpInfo();
        // The same MfpInfo goes into the print parameters and into the tracked job info, so both
        // refer to one device address and user.
        mfp.ipAddr = "127.0.0.1";
        mfp.userId = "public";
    }

    /** The notification service started for a print job, as the print task starts it. */
    private JobStatusNotificationService track(String driverJobId, int transactionId) {
        // The job result carries the driver job id, which must match the id the print was
        // submitted under. The transaction id is the value a finish broadcast's transaction_no is
        // compared with.
        RequestJobInfo info = new RequestJobInfo();
        info.setJobType("print_job");
        info.setJobResult(driverJobId);
        info.setFileName("report.pdf");
        info.setMfpInfo(mfp);
        info.setTransactionId(transactionId);
        Intent intent = new Intent(app, JobStatusNotificationService.class);
        intent.putExtra(JobStatusNotificationService.REQUEST_JOB_INFO, info);
        // create followed by startCommand(0, 1) runs onStartCommand with start id 1, which is when
        // the service reads the REQUEST_JOB_INFO extra.
        return Robolectric.buildService(JobStatusNotificationService.class, intent).create().startCommand(0, 1).get();
    }

    private List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns every notification the shadow manager has recorded. The tests read index 0, so
        // the tracked job's notification must be the first one posted.
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void finishedPrintJobIsNotified() throws Exception {
        File doc = new File(app.getFilesDir(), "report.pdf");
        // An empty file is enough for the print call below to return 0; only the path has to
        // exist.
        new FileOutputStream(doc).close();
        MfpPrintParam param = new MfpPrintParam.a().a();
        param.mfpInfo = mfp;
        param.setPrintFileName(doc.getPath());
        param.setPrintJobName("report.pdf");
        param.setDriverJobId("job-42");
        // The test requires the print call to return 0 before tracking starts. The job is
        // submitted under driver job id job-42, the same id handed to track.
        assertEquals(0, a_2.print(app, param));
        track("job-42", 1);

        // the poll the service scheduled runs the status request against the device
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // getNextScheduledAlarm returns null if the service scheduled nothing, so the
        // assertNotNull below catches a service that never set up its poll.
        ShadowAlarmManager.ScheduledAlarm poll = alarms.getNextScheduledAlarm();
        assertNotNull(poll);
        // The saved intent inside the alarm's PendingIntent is the request the poll would deliver.
        // It is replayed directly into JobStatusExecuteIntentService instead of waiting for the
        // alarm to fire.
        Intent request = shadowOf(poll.operation).getSavedIntent();
        Robolectric.buildIntentService(JobStatusExecuteIntentService.class, request).create().handleIntent();
        // Idling the main looper runs the work posted back to the main thread, so the notification
        // exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = notifications().get(0);
        assertEquals(app.getString(eu.sellalin.ineoprint.R.string.job_status_end_message), n.extras.getString(Notification.EXTRA_TITLE));
        // The title must be the end message and the text must be report.pdf, the name used both
        // for the print and for the tracked job info.
        assertEquals("report.pdf", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void failedTransactionIsNotified() {
        track("job-7", 7);
        // The result lists cmd_kind and result are parallel: one entry in each describes a single
        // command for transaction 7, the id passed to track.
        BGTransExecResult result = new BGTransExecResult();
        result.transaction_no = 7;
        result.cmd_kind.add(100);
        result.result.add(-3);
        // The action and extra key are used verbatim, EXCUTE spelling included. setPackage limits
        // delivery to this app's own receivers.
        Intent finish = new Intent("INEOPRINT_BG_ACTION_TRANS_EXCUTE");
        finish.setPackage(app.getPackageName());
        finish.putExtra("ACTION_TRANS_EXCUTE_FINISH", result);
        app.sendBroadcast(finish);
        // Broadcasts are delivered on the main looper, so it must be idled before the failure
        // notification can exist.
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = notifications().get(0);
        assertEquals(app.getString(eu.sellalin.ineoprint.R.string.job_status_failuer_message), n.extras.getString(Notification.EXTRA_TITLE));
    }
}
