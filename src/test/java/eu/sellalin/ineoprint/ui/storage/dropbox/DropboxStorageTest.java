/*
 * Exercises the Dropbox storage module against a local directory that the dropbox.root property
 * points to. The test lists folders, downloads a file, uploads two files including a name clash,
 * creates a folder and deletes a file, then checks the directory on disk. setUp builds a fresh
 * temp directory holding docs/report.txt, resets the accounts and adds one Dropbox account.
 * Listing and deletion take a main-thread Handler. Uploads go through StorageUploader, and the
 * download and upload helpers return the per-item results.
 */
package eu.sellalin.ineoprint.ui.storage.dropbox;

import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.download;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.FileDownloader;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.FolderSource;
import eu.sellalin.ineoprint.ui.storage.StorageModuleFactory;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Dropbox storage jobs; the Dropbox stand-in keeps the account's files in a local folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxStorageTest {
    private Application app;
    private Handler main;
    private File drive;
    private AccountDataInfo account;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        main = new Handler(Looper.getMainLooper());
        drive = Files.createTempDirectory("dropbox").toFile();
        // Set before the storage module is created in the test, so the module reads this
        // directory.
        System.setProperty("dropbox.root", drive.getPath());
        new File(drive, "docs").mkdirs();
        Files.write(new File(drive, "docs/report.txt").toPath(), "report".getBytes());
        eu.sellalin.ineoprint.ui.storage.StorageTestSupport.freshAccounts(app);
        // Passes id -1. The test then reads the account back from the end of the manager's list
        // and keeps that entry, not the object passed in here.
        AccountManager.getInstance().addAccount(new DropboxAccountInfo(-1, "Dropbox user", "box", "key", "secret", "1"));
        List<AccountDataInfo> list = AccountManager.getInstance().getInfoList();
        // Taking the last entry relies on addAccount appending to a list that setUp has just
        // emptied.
        account = list.get(list.size() - 1);
    }

    private static List<String> names(List<DownloadItem> items) throws Exception {
        List<String> names = new ArrayList<String>();
        for (DownloadItem item : items) {
            names.add(item.getName2());
        }
        return names;
    }

    @Test
    public void listsDownloadsUploadsCreatesFolderAndDeletes() throws Exception {
        FolderSource storage = StorageModuleFactory.getInstance().createStorageModule(account, app);
        List<DownloadItem> root = storage.getFolder().listChildren(null, main);
        // The root of the temp directory holds only the docs folder.
        assertEquals("[docs]", names(root).toString());
        Folder docs = (Folder) root.get(0);
        List<DownloadItem> docItems = docs.listChildren(null, main);
        assertEquals("[report.txt]", names(docItems).toString());

        // download
        File target = Files.createTempDirectory("dl").toFile();
        // The download helper takes an ArrayList, so the listing is copied into one.
        ArrayList<DownloadItem> wanted = new ArrayList<DownloadItem>(docItems);
        List<FileDownloader.DownloadResult> downloaded = download(wanted, target);
        assertNull(downloaded.get(0).error);
        assertEquals("report", new String(Files.readAllBytes(new File(target, "report.txt").toPath())));

        // upload into docs; a name already there gets a new one
        File local = File.createTempFile("scan", ".pdf");
        Files.write(local.toPath(), "pdf bytes".getBytes());
        StorageUploader uploader = new StorageUploader(app, main);
        ArrayList<StorageUploader.UploadTask> tasks = new ArrayList<StorageUploader.UploadTask>();
        // The upload target is named by the account id and the docs folder's description string.
        UploadParcel parcel = new UploadParcel(account.getId(), docs.getDescription());
        tasks.add(uploader.new UploadTask(parcel, local.getPath(), "scan.pdf"));
        // The second task reuses the name report.txt, which already exists in docs.
        tasks.add(uploader.new UploadTask(parcel, local.getPath(), "report.txt"));
        List<StorageUploader.UploadResult> uploaded = upload(uploader, tasks);
        assertNull(uploaded.get(0).exception);
        assertNull(uploaded.get(1).exception);
        assertEquals("pdf bytes", new String(Files.readAllBytes(new File(drive, "docs/scan.pdf").toPath())));
        // The existing report.txt keeps its old content, so the clashing upload did not overwrite
        // it.
        assertEquals("report", new String(Files.readAllBytes(new File(drive, "docs/report.txt").toPath())));
        // Three entries: report.txt, scan.pdf and the clashing upload saved under another name,
        // which is checked only through this count.
        assertEquals(3, new File(drive, "docs").list().length);

        // create a folder, delete a file
        docs.getSubFolder("made").send(null);
        assertTrue(new File(drive, "docs/made").isDirectory());
        ((DownloadableFile) docItems.get(0)).deleteNode(main);
        assertFalse(new File(drive, "docs/report.txt").exists());
    }
}
