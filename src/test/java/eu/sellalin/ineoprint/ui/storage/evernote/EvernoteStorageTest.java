/*
 * Checks Evernote in two places: the online storage browser and the My Documents upload-target
 * picker. A replacement server holds notebooks and notes in memory. setUp clears the local storage
 * root and resets accounts. It then authenticates EvernoteStorage against the server and saves an
 * account built from the returned token, note store URL, web API prefix and user id. The finder
 * helpers come from MyDocumentActivityTest, and server.notes() is read directly to check what the
 * app wrote.
 */
package eu.sellalin.ineoprint.ui.storage.evernote;

import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.downloadShown;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.clear;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.find;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.finder;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.menu;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.shownNames;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.tap;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.waitIdle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evernote.client.oauth.android.AuthenticationResult;
import com.evernote.edam.type.Note;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity;
import eu.sellalin.ineoprint.ui.mydocument.OnlineStorageActivity;
import eu.sellalin.ineoprint.ui.storage.StorageModuleFactory;
import eu.sellalin.ineoprint.ui.storage.StorageTestSupport;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.filer.AccountListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import storageserver.EvernoteUserStoreReplacementServer;

/**
 * Evernote in the online storage screen: notebooks at the root, notes as their folders, a note's
 * files; download, delete, and the upload-target picker. The note store is the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class EvernoteStorageTest {
    private EvernoteUserStoreReplacementServer server;
    private Application app;
    private AccountDataInfo account;
    private File root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared and recreated so My Documents lists only files this test writes.
        root = new File(StorageFolders.ROOT_PATH);
        clear(root);
        root.mkdirs();
        StorageTestSupport.freshAccounts(app);
        server = new EvernoteUserStoreReplacementServer("evernote-user");
        System.setProperty("evernote.server", server.url());
        EvernoteStorage signIn = new EvernoteStorage(app);
        // The real authenticate call runs against the server named just above, so the saved
        // account holds credentials that server accepts.
        signIn.authenticate(app);
        AuthenticationResult auth = signIn.getAuthenticationResult();
        AccountManager.getInstance().addAccount(new EvernoteAccountInfo(-1, "evernote-user", "Notes",
                auth.getAuthToken(), auth.getNoteStoreUrl(), auth.getWebApiUrlPrefix(), auth.getUserId()));
        List<AccountDataInfo> list = AccountManager.getInstance().getInfoList();
        account = list.get(list.size() - 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void openAccount(MyDocumentActivity activity) throws Exception {
        waitIdle(activity);
        // The account list holds only the account added in setUp, so row 0 opens it.
        find(finder(activity).getView2(), AccountListView.class).performItemClick(null, 0, 0);
        waitIdle(activity);
    }

    private void upload(UploadParcel parcel, String... names) throws Exception {
        // Each upload goes through EvernoteUploadTest's helper from a fresh temp directory. The
        // download check below expects the helper to write "bytes of " plus the file name.
        EvernoteUploadTest.upload(app, Files.createTempDirectory("evernote").toFile(), parcel, names);
    }

    @Test
    public void browsesNotebooksAndNotesDownloadsAndDeletesAFile() throws Exception {
        // a notebook "trip" with a note "trip" holding two files
        upload(new UploadParcel(account, StorageModuleFactory.getInstance().createStorageModule(account, app).getFolder()),
                "trip.pdf");
        // The first upload, into the account root, produced one note, and its guids locate it for
        // the second upload.
        Note note = server.notes().get(0);
        // This target is a length-prefixed join of the notebook guid, the note guid and an empty
        // last part. It is passed as the folder description, so memo.txt joins the existing note.
        upload(new UploadParcel(account.getId(),
                AppUtility.joinLengthPrefixed(new String[] {note.getNotebookGuid(), note.getGuid(), ""})), "memo.txt");

        OnlineStorageActivity activity = Robolectric.buildActivity(OnlineStorageActivity.class, new Intent()).setup().get();
        openAccount(activity);
        // The root lists the notebook, which lists its note, both named trip. The note lists its
        // two files by name.
        assertEquals(Arrays.asList("trip"), shownNames(activity));
        tap(activity, "trip", false);
        assertEquals(Arrays.asList("trip"), shownNames(activity));
        tap(activity, "trip", false);
        assertEquals(Arrays.asList("memo.txt", "trip.pdf"), shownNames(activity));

        // download into the My Documents folder picked
        File target = new File(root, "Downloads");
        target.mkdirs();
        File downloaded = downloadShown(activity, "trip.pdf", target);
        assertArrayEquals("bytes of trip.pdf".getBytes(), Files.readAllBytes(downloaded.toPath()));

        // delete a file of the note, confirming when asked
        finder(activity).onDestroyActionMode(null);
        // A tap with true marks memo.txt for the delete menu action that follows.
        tap(activity, "memo.txt", true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog may be an earlier, closed one, so it is only confirmed while it is
        // showing.
        if (confirm != null && confirm.isShowing()) {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        waitIdle(activity);
        assertEquals(Arrays.asList("trip.pdf"), shownNames(activity));
        note = server.notes().get(0);
        // The server note keeps only trip.pdf. Splitting the content on the media tag gives two
        // parts, meaning one tag is left; with two tags it would give three.
        assertEquals(1, note.getResources().size());
        assertEquals("trip.pdf", note.getResources().get(0).getAttributes().getFileName());
        assertEquals(2, note.getContent().split("<en-media").length);
    }

    @Test
    public void uploadTargetPickerReturnsTheEvernoteRootAndTheNoteNameMakesANotebook() throws Exception {
        // A file in the storage root, so My Documents lists it at its top level.
        Files.write(new File(root, "minutes.txt").toPath(), "meeting minutes".getBytes());
        MyDocumentActivity mydoc = Robolectric.buildActivity(MyDocumentActivity.class, new Intent()).setup().get();
        waitIdle(mydoc);
        tap(mydoc, "minutes.txt", true);
        menu(mydoc, R.id.upload);
        // The upload action opens OnlineStorageActivity for a result, acting as the target picker.
        ShadowActivity.IntentForResult picker = shadowOf(mydoc).getNextStartedActivityForResult();
        assertEquals(OnlineStorageActivity.class.getName(), picker.intent.getComponent().getClassName());

        OnlineStorageActivity online = Robolectric.buildActivity(OnlineStorageActivity.class, picker.intent).setup().get();
        openAccount(online);
        // Select from the account root returns the Evernote root as the upload target.
        menu(online, R.id.select_files);
        assertEquals(Activity.RESULT_OK, shadowOf(online).getResultCode());
        shadowOf(mydoc).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(online).getResultIntent());
        waitIdle(mydoc);

        // the note name dialog: its name becomes the new notebook and note
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText in the dialog is the note-name field.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Minutes");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The upload runs off the main thread, so the test polls up to 1000 times 10 ms until the
        // server holds a note.
        for (int i = 0; i < 1000 && server.notes().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        waitIdle(mydoc);
        Note note = server.notes().get(0);
        assertEquals("Minutes", note.getTitle());
        // The name typed for the note also names the notebook created for it.
        assertEquals("Minutes", server.notebook(note.getNotebookGuid()).getName());
        assertArrayEquals("meeting minutes".getBytes(), note.getResources().get(0).getData().getBody());
    }
}
