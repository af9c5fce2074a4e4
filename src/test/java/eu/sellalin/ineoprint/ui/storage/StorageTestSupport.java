/*
 * Shared helpers for the online storage tests. They reset the AccountManager singleton by
 * reflection, poll the main looper until background work has finished, and run downloads, uploads
 * and screen actions on top of the helpers in MyDocumentActivityTest. Each transfer helper
 * collects its results through a listener into a list and returns once that list is no longer
 * empty. The screen helpers open OnlineStorageActivity, pick the first account, and either answer
 * the folder picker with a file URI or confirm the delete dialog.
 */
package eu.sellalin.ineoprint.ui.storage;

import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.clear;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.find;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.finder;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.menu;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.tap;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.waitIdle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.mydocument.OnlineStorageActivity;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.filer.AccountListView;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test support: each test starts like a fresh app process, with the account store read anew. */
public final class StorageTestSupport {
    private StorageTestSupport() {
    }

    /**
     * Clears the singleton's cached account list and its listeners, then initializes it again, so
     * accounts and listeners from an earlier test do not carry over.
     */
    public static void freshAccounts(Context context) throws Exception {
        AccountManager manager = AccountManager.getInstance();
        set(manager, "accountList", null);
        set(manager, "listeners", new ArrayList<Object>());
        manager.initialize(context);
    }

    /**
     * Sets a private field by name through reflection. It throws NoSuchFieldException if the
     * manager's class has no field of that name.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Runs the main looper until the storage's background work has brought the condition about. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // Gives up after 30 seconds. The assertion after the loop then fails with a message, so
        // the test does not hang.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads time to post work before the next idle.
            Thread.sleep(10);
        }
        assertTrue("not done in time", done.call());
    }

    /** Downloads the items through FileDownloader into the folder; returns the results once they are in. */
    public static List<FileDownloader.DownloadResult> download(ArrayList<DownloadItem> wanted, File target) throws Exception {
        final List<FileDownloader.DownloadResult> downloaded = new ArrayList<FileDownloader.DownloadResult>();
        // The only results come from onFinished; cancel and pause do nothing here, so a transfer
        // that ends that way runs until the 30-second limit.
        new FileDownloader().download(wanted, target.getPath(), new FileDownloader.DownloadListener2() {
            public void onFinished(ArrayList<FileDownloader.DownloadResult> results) { downloaded.addAll(results); }
            public void onCancelled2(FileDownloader d) { }
            public void onItemPaused(FileDownloader.DownloadEntry e) { }
        });
        idleUntil(() -> !downloaded.isEmpty());
        return downloaded;
    }

    /** Uploads the tasks through the uploader; returns the results once they are in. */
    public static List<StorageUploader.UploadResult> upload(StorageUploader uploader, ArrayList<StorageUploader.UploadTask> tasks)
            throws Exception {
        final List<StorageUploader.UploadResult> uploaded = new ArrayList<StorageUploader.UploadResult>();
        uploader.upload(tasks, new StorageUploader.UploadListener() {
            public void onUploadComplete(ArrayList<StorageUploader.UploadResult> results) { uploaded.addAll(results); }
            public void onItemPaused(StorageUploader.UploadTask task) { }
            public void onUploadCancelled(StorageUploader u) { }
        });
        idleUntil(() -> !uploaded.isEmpty());
        return uploaded;
    }

    /** An empty Downloads folder in My Documents, a download target picked in the screens. */
    public static File emptyDownloads() {
        File target = new File(StorageFolders.ROOT_PATH, "Downloads");
        // Empties any files left by an earlier test before the folder is created again, so the
        // tests' file checks only see new downloads.
        clear(target);
        target.mkdirs();
        return target;
    }

    /** Opens the online storage screen with the intent and the first account in it. */
    public static OnlineStorageActivity openAccount(Intent intent) {
        OnlineStorageActivity online = Robolectric.buildActivity(OnlineStorageActivity.class, intent).setup().get();
        waitIdle(online);
        // Clicks the first row of the account list, which is position 0, so the first account in
        // the store is the one opened.
        find(finder(online).getView2(), AccountListView.class).performItemClick(null, 0, 0);
        waitIdle(online);
        return online;
    }

    /** Downloads a shown file through the screen's menu into the My Documents folder picked; returns the copy. */
    public static File downloadShown(OnlineStorageActivity online, String name, File target) throws Exception {
        tap(online, name, true);
        menu(online, R.id.download);
        // The download menu starts a folder picker for a result. Answering it with RESULT_OK and
        // the target's file URI stands in for the user picking that folder.
        ShadowActivity.IntentForResult picker = shadowOf(online).getNextStartedActivityForResult();
        shadowOf(online).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        final File downloaded = new File(target, name);
        // The download is taken as done once the copy is non-empty. A file that is still empty
        // keeps the loop polling.
        idleUntil(() -> downloaded.length() > 0);
        waitIdle(online);
        return downloaded;
    }

    /** Deletes a shown file through the screen's menu and confirms it. */
    public static void deleteShown(OnlineStorageActivity online, String name) throws Exception {
        // Ends any action mode left from an earlier selection, so the tap below starts a fresh
        // selection with just this file.
        finder(online).onDestroyActionMode(null);
        tap(online, name, true);
        online.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        // Deletion only goes ahead after the positive button of the confirmation dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle(online);
    }
}
