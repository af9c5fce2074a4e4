/*
 * Checks that files uploaded through StorageUploader end up as notes in Evernote, using an
 * EvernoteUserStoreReplacementServer whose URL goes into the "evernote.server" system property.
 * setUp signs in through EvernoteStorage and stores an account built from the sign-in's
 * AuthenticationResult. Each test builds an UploadParcel aimed at the storage's root folder or at
 * one existing note. It runs the files through the static upload helper, then reads back the notes
 * and notebooks the server recorded.
 */
package eu.sellalin.ineoprint.ui.storage.evernote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.evernote.client.oauth.android.AuthenticationResult;
import com.evernote.client.oauth.android.EvernoteUtil;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;

import eu.sellalin.ineoprint.ui.common.exception.KMAppFileAttachmentException;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.storage.StorageModuleFactory;
import eu.sellalin.ineoprint.ui.storage.StorageTestSupport;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import storageserver.EvernoteUserStoreReplacementServer;

/**
 * Uploading to Evernote through the uploader, as scan, mail, browser and My Documents hand it an
 * UploadParcel; the note store is the replacement server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class EvernoteUploadTest {
    private EvernoteUserStoreReplacementServer server;
    private Application app;
    private AccountDataInfo account;
    /**
     * Holds the files the helper writes; a name is written once, so later uploads of that name in
     * the same test send identical bytes.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before the account is added, so the account list holds this test's account as its
        // last entry (see the lookup below).
        StorageTestSupport.freshAccounts(app);
        server = new EvernoteUserStoreReplacementServer("evernote-user");
        // Set before EvernoteStorage is built and authenticates, so whatever reads this property
        // during sign-in sees the server's URL.
        System.setProperty("evernote.server", server.url());
        // the account as linking saves it: the sign-in's token and note store URL
        EvernoteStorage signIn = new EvernoteStorage(app);
        signIn.authenticate(app);
        AuthenticationResult auth = signIn.getAuthenticationResult();
        AccountManager.getInstance().addAccount(new EvernoteAccountInfo(-1, "evernote-user", "Notes",
                auth.getAuthToken(), auth.getNoteStoreUrl(), auth.getWebApiUrlPrefix(), auth.getUserId()));
        List<AccountDataInfo> list = AccountManager.getInstance().getInfoList();
        // The stored entry is read back from the manager rather than reusing the constructed
        // object; the newest one is last in the list.
        account = list.get(list.size() - 1);
        dir = Files.createTempDirectory("evernote-upload").toFile();
    }

    @After
    public void tearDown() {
        // Stops the server so the next setUp can start a fresh one with no notes.
        server.stop();
    }

    private List<StorageUploader.UploadResult> upload(UploadParcel parcel, String... names) throws Exception {
        return upload(app, dir, parcel, names);
    }

    /** Uploads the named files of dir (written when missing) through the uploader into the parcel's target. */
    static List<StorageUploader.UploadResult> upload(Application app, File dir, UploadParcel parcel, String... names)
            throws Exception {
        StorageUploader uploader = new StorageUploader(app, new Handler(Looper.getMainLooper()));
        ArrayList<StorageUploader.UploadTask> tasks = new ArrayList<StorageUploader.UploadTask>();
        for (String name : names) {
            File file = new File(dir, name);
            // A missing file gets the content "bytes of <name>", which the assertions compare byte
            // for byte; an existing file is left as it is.
            if (!file.exists()) {
                Files.write(file.toPath(), ("bytes of " + name).getBytes());
            }
            // UploadTask is an inner class, so each task is bound to this uploader; the task's
            // name is the file name.
            tasks.add(uploader.new UploadTask(parcel, file.getPath(), name));
        }
        // The tests read result i as the outcome of task i, so the returned list must keep task
        // order.
        return StorageTestSupport.upload(uploader, tasks);
    }

    @Test
    public void uploadsAFileIntoANewNoteOfItsName() throws Exception {
        // the Evernote root picked as target: a notebook and a note named after the file
        UploadParcel root = new UploadParcel(account, StorageModuleFactory.getInstance()
                .createStorageModule(account, app).getFolder());
        // A null exception on the result is what counts as a successful upload here.
        assertNull(upload(root, "scan.pdf").get(0).exception);

        List<Note> notes = server.notes();
        assertEquals(1, notes.size());
        Note note = notes.get(0);
        // Title and notebook name are the file name without its extension: "scan.pdf" gives
        // "scan".
        assertEquals("scan", note.getTitle());
        assertEquals("scan", server.notebook(note.getNotebookGuid()).getName());
        Resource resource = note.getResources().get(0);
        assertEquals("scan.pdf", resource.getAttributes().getFileName());
        assertEquals("application/pdf", resource.getMime());
        assertArrayEquals("bytes of scan.pdf".getBytes(), resource.getData().getBody());
        // The note body must refer to the attached resource by the hex form of its body hash, for
        // example hash="<hex of MD5>".
        assertTrue(note.getContent().contains("hash=\"" + EvernoteUtil.bytesToHex(resource.getData().getBodyHash()) + "\""));
    }

    @Test
    public void addsToAChosenNoteButNotTheSameFileTwice() throws Exception {
        // The first upload creates the note that the second upload then targets.
        upload(new UploadParcel(account, StorageModuleFactory.getInstance().createStorageModule(account, app).getFolder()),
                "scan.pdf");
        Note note = server.notes().get(0);
        // a note as target, as a saved scan destination carries it: notebook guid, note guid
        UploadParcel toNote = new UploadParcel(account.getId(),
                AppUtility.joinLengthPrefixed(new String[] {note.getNotebookGuid(), note.getGuid(), ""}));
        // memo.txt is new, but scan.pdf still holds the bytes already attached to the note. The
        // second task must fail with KMAppFileAttachmentException while the first succeeds.
        List<StorageUploader.UploadResult> results = upload(toNote, "memo.txt", "scan.pdf");
        assertNull(results.get(0).exception);
        assertTrue(results.get(1).exception instanceof KMAppFileAttachmentException);

        // Read again after the second upload, so the note checked is the one stored now.
        note = server.notes().get(0);
        assertEquals(1, server.notes().size());
        assertEquals(2, note.getResources().size());
        // The attachment already there stays first, and the newly added memo.txt follows it.
        assertArrayEquals("bytes of scan.pdf".getBytes(), note.getResources().get(0).getData().getBody());
        assertArrayEquals("bytes of memo.txt".getBytes(), note.getResources().get(1).getData().getBody());
    }

    @Test
    public void eachFileOfOneUploadToTheRootGetsANoteOfItsOwnName() throws Exception {
        UploadParcel root = new UploadParcel(account, StorageModuleFactory.getInstance()
                .createStorageModule(account, app).getFolder());
        // Two files go to the root in one run.
        List<StorageUploader.UploadResult> results = upload(root, "scan.pdf", "memo.txt");
        assertNull(results.get(0).exception);
        assertNull(results.get(1).exception);

        List<Note> notes = server.notes();
        assertEquals(2, notes.size());
        for (Note note : notes) {
            String fileName = note.getResources().get(0).getAttributes().getFileName();
            // The title is the part before the first '.', for example "memo.txt" gives "memo".
            // Because the notebook name must match the title, each file gets its own notebook as
            // well as its own note.
            assertEquals(fileName.substring(0, fileName.indexOf('.')), note.getTitle());
            assertEquals(note.getTitle(), server.notebook(note.getNotebookGuid()).getName());
        }
    }
}
