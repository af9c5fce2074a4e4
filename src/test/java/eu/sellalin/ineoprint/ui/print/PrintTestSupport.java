/*
 * Shared fixtures for the print tests. They register the StandInDevice as the selected MFP and
 * answer the app's SNMP and raw-port checks on loopback. They also create PDF and JPEG documents,
 * empty and read the device's spool folder, and run the main looper until a condition holds. The
 * SNMP responder and the raw-port listener are kept in static fields and created once per JVM, so
 * later tests reuse them. Only the SNMP port preference and the network state are set again on
 * every call.
 */
package eu.sellalin.ineoprint.ui.print;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.selectmfp.DeviceSession;
import eu.sellalin.ineoprint.ui.selectmfp.SearchMfpTask;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;
import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.MfpSnmpResponder;
import jp.co.dalvolor.sdk.StandInDevice;

/** The stand-in MFP on this machine, Wi-Fi, test documents and waiting, for the print tests. */
final class PrintTestSupport {

    /**
     * Loopback listener on port 9100. It stays null if binding failed, so the next wifiOn call
     * tries again.
     */
    private static ServerSocket rawPort;
    /**
     * SNMP responder shared by every test in the JVM; nothing here stops it.
     */
    private static MfpSnmpResponder snmp;

    /**
     * The class holds only static helpers and is never instantiated.
     */
    private PrintTestSupport() {
    }

    /** Registers the stand-in MFP at 127.0.0.1 as the selected MFP, as the registration stores it. */
    static void registerMfp(Context context) {
        PrinterInfo2 mfp = new PrinterInfo2();
        mfp.setAddress("127.0.0.1");
        mfp.setGroup("standin");
        mfp.setMac("standin");
        mfp.setComment("public");
        mfp.setCopies(1);
        mfp.setUri(null);
        // The domain and the MfpInfo product id come from the same StandInDevice setting, so they
        // agree.
        mfp.setDomain(StandInDevice.settings().getProperty("product.id"));
        MfpInfo info = new MfpInfo();
        info.ipAddr = "127.0.0.1";
        info.modelName = StandInDevice.settings().getProperty("model.name");
        info.productId = StandInDevice.settings().getProperty("product.id");
        // The print tests later find this MFP through RegisteredMfpDao's getSelected.
        new RegisteredMfpDao(context).insert(mfp, new DeviceSession(), info);
    }

    /**
     * The phone is on Wi-Fi, and the stand-in MFP answers on loopback: SNMP (at the port the
     * SNMP setting names) and the raw print port (9100).
     */
    static void wifiOn(Context context) throws IOException {
        if (snmp == null) {
            snmp = new MfpSnmpResponder();
            // Started with port 0; the port actually used is read back through getPort just below.
            snmp.start(0);
        }
        // Saved on every call, even when the responder already runs, so each test's preferences
        // point the app's SNMP search at it.
        AppPreferences.getInstance().saveInt(context, SearchMfpTask.PREF_SNMP_PORT, snmp.getPort());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        if (rawPort == null) {
            try {
                // Bound to the loopback address only, with a backlog of 50.
                rawPort = new ServerSocket(9100, 50, InetAddress.getLoopbackAddress());
                Thread t = new Thread(() -> {
                    while (true) {
                        // try-with-resources closes each accepted connection at once, so a client
                        // sees the port open and then closed.
                        try (Socket s = rawPort.accept()) {
                            // the port only has to answer
                        } catch (IOException e) {
                            // Any accept failure, including the socket being closed, ends the
                            // thread.
                            return;
                        }
                    }
                }, "mfp-raw-port");
                // Daemon, so the endless loop does not keep the JVM alive after the tests.
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // something on this machine already answers on the port
            }
        }
    }

    /** The stand-in device's spool folder, emptied. */
    static File spool(Context context) {
        File dir = new File(context.getCacheDir(), "spool");
        // The property points StandInDevice at this folder for the jobs that follow.
        System.setProperty(StandInDevice.SPOOL_PROPERTY, dir.getPath());
        // listFiles gives null when the folder does not exist yet. Only entries at the top level
        // are deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        // The device's job list is cleared along with the files, so counts start from zero.
        StandInDevice.clearJobs();
        return dir;
    }

    static File pdf(Context context, String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument();
        // Two blank pages, so a page range has more than one page to choose from.
        doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
        doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
        doc.save(file);
        doc.close();
        return file;
    }

    static File jpeg(Context context, String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        // A blank 40 by 60 pixel bitmap, written at JPEG quality 90.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** The settings file the device wrote for each spooled document, as key=value lines. */
    static java.util.List<java.util.Properties> spooledSettings(File spool) throws IOException {
        java.util.List<java.util.Properties> list = new java.util.ArrayList<>();
        File[] files = spool.listFiles();
        if (files != null) {
            // Arrays.sort orders File objects by path. Zero-padded names such as job00001_
            // therefore come before job00002_, and the list follows job order.
            java.util.Arrays.sort(files);
            for (File f : files) {
                // Only the .settings files are parsed; document files are skipped.
                if (f.getName().endsWith(".settings")) {
                    java.util.Properties p = new java.util.Properties();
                    try (java.io.FileInputStream in = new java.io.FileInputStream(f)) {
                        // Properties.load reads the key=value lines; a read failure reaches the
                        // test as IOException.
                        p.load(in);
                    }
                    list.add(p);
                }
            }
        }
        return list;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds or the time is up. */
    static boolean waitFor(BooleanSupplier done, long seconds) throws InterruptedException {
        // The deadline is in wall-clock milliseconds, so 20 seconds means now + 20000.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            // The 50 ms pause between looper runs gives background threads time to post their
            // results.
            Thread.sleep(50);
        }
        // One last looper run and check, so a condition met right at the deadline is still
        // reported true. On timeout it returns false rather than throwing.
        idle();
        return done.getAsBoolean();
    }
}
