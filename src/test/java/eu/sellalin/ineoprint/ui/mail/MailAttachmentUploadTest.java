/*
 * Saves a mail attachment into an online storage folder. A temporary directory becomes the storage
 * account's root through the dropbox.root system property, and a docs folder is created in it. The
 * account's root listing then supplies the matching Folder object. A POP3 mail with an attachment
 * is opened in MailBodyActivity, and a RegisterFileEvent carrying the encoded account and folder
 * is passed to accept. The test then waits for the uploaded file to appear on disk with the
 * attachment's bytes.
 */
package eu.sellalin.ineoprint.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.icegreen.greenmail.util.GreenMail;

import eu.sellalin.ineoprint.ui.filesave.RegisterFileEvent;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.StorageModuleFactory;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.dropbox.DropboxAccountInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Mail body screen: an attachment is saved into an online storage folder (the Dropbox stand-in's local folder). */
@RunWith(RobolectricTestRunner.class)
public class MailAttachmentUploadTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private GreenMail greenMail;

    @After
    public void tearDown() {
        // Stops the IMAP and POP3 servers so their ports and threads do not outlive the test.
        greenMail.stop();
    }

    @Test
    public void attachmentIsUploadedIntoTheStorageFolder() throws Exception {
        File drive = Files.createTempDirectory("dropbox").toFile();
        // Set before the storage module is created, so that module lists this directory as the
        // account's root and writes uploads beneath it.
        System.setProperty("dropbox.root", drive.getPath());
        new File(drive, "docs").mkdirs();
        eu.sellalin.ineoprint.ui.storage.StorageTestSupport.freshAccounts(context);
        AccountManager.getInstance().addAccount(new DropboxAccountInfo(-1, "Dropbox user", "box", "key", "secret", "1"));
        List<AccountDataInfo> accounts = AccountManager.getInstance().getInfoList();
        // The newest storage account is taken from the end of the list, the one just added above.
        AccountDataInfo account = accounts.get(accounts.size() - 1);
        List<DownloadItem> root = StorageModuleFactory.getInstance().createStorageModule(account, context)
                .getFolder().listChildren(null, new Handler(Looper.getMainLooper()));
        // docs is the only directory under the root, so the first child is that folder and can be
        // cast to Folder.
        Folder docs = (Folder) root.get(0);

        greenMail = MailTestSupport.startGreenMail();
        final MailBodyActivity body = MailTestSupport.openFirstPop3Mail(context, greenMail, ImapMailTest.mailWithAttachment("quarterly report"));

        // the register dialog's answer after the storage picker chose docs (the parcel it returns): the
        // first attachment, under a new name
        MailBodyActivity.selectedFileIndex = 0;
        // Name, extension and flag as the register dialog would hand them back; selectedFileIndex
        // 0 above picks the first attachment.
        RegisterFileEvent save = new RegisterFileEvent("uploaded.pdf", ".pdf", true);
        // Here dirData holds the destination as an encoded upload parcel of account and folder,
        // not as a local path.
        save.dirData = ScanFileUtils.encodeUploadParcel(new UploadParcel(account, docs));
        // accept only starts the save, and the upload finishes later. That is why the file is
        // waited for instead of read at once.
        assertTrue(body.accept(save));
        final File uploaded = new File(drive, "docs/uploaded.pdf");
        MailTestSupport.waitFor(() -> uploaded.isFile());
        // The uploaded file must hold exactly the attachment's content, byte for byte, under the
        // new name.
        assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.US_ASCII));
    }
}
