/*
 * Exercises FilerEncryptService in the same process. setUp creates the service with Robolectric,
 * casts its onBind result to IFilerEncryptService and registers a callback. The callback appends
 * each result triple to one list for encryption and another for decryption. The encrypt and
 * decrypt helpers hand the service one length-prefixed source/target pair, join the worker thread
 * it started, then run the main looper, so the lists are filled before the assertions read them.
 * The tests cover a round trip, a wrong key and the manager's cancel dialog.
 */
package eu.sellalin.ineoprint.ui.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;

import eu.sellalin.ineoprint.ui.log.AppUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * My Documents' folder lock: files are encrypted and decrypted by FilerEncryptService through its
 * binder, results come back through the registered callback.
 */
@RunWith(RobolectricTestRunner.class)
public class FilerEncryptServiceTest {

    /**
     * Each entry is {result, progress, max}, one per callback. Index 0 is the code compared with
     * RESULT_OK or RESULT_NG.
     */
    private final List<int[]> encrypted = new ArrayList<int[]>();
    private final List<int[]> decrypted = new ArrayList<int[]>();
    private FilerEncryptService service;
    private IFilerEncryptService binder;
    private File dir;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Working folder under the app's files dir; mkdirs does nothing when the folder already
        // exists.
        dir = new File(app.getFilesDir(), "lock");
        dir.mkdirs();
        service = Robolectric.buildService(FilerEncryptService.class).create().get();
        binder = (IFilerEncryptService) service.onBind(new Intent(app, FilerEncryptService.class));
        binder.registerCallback2(new IFilerEncryptCallback.Stub() {
            @Override
            public void onEncryptResult(int result, int progress, int max) {
                encrypted.add(new int[] { result, progress, max });
            }

            @Override
            public void onDecryptResult(int result, int progress, int max) {
                decrypted.add(new int[] { result, progress, max });
            }
        });
    }

    /**
     * Joins the source and target paths into one string with AppUtility.joinLengthPrefixed, the
     * per-file form that encryptFiles and decryptFiles take here.
     */
    private static String pair(File from, File to) {
        return AppUtility.joinLengthPrefixed(new String[] { from.getPath(), to.getPath() });
    }

    private void encrypt(File from, File to, String key) throws Exception {
        binder.encryptFiles(new String[] { pair(from, to) }, key);
        // Joining mEncThread relies on encryptFiles having started that thread before it returns.
        // The looper idle then delivers anything the worker posted to the main thread.
        service.mEncThread.join();
        ShadowLooper.idleMainLooper();
    }

    private void decrypt(File from, File to, String key) throws Exception {
        binder.decryptFiles(new String[] { pair(from, to) }, key);
        service.mDecThread.join();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void encryptThenDecryptGivesTheSameBytes() throws Exception {
        byte[] content = "page 1 of the contract\nsecond line".getBytes("UTF-8");
        File plain = new File(dir, "contract.txt");
        Files.write(plain.toPath(), content);
        File locked = new File(dir, "contract.txt" + FilerEncryptService.EXTENSION);

        // A successful encryption deletes the plain source and leaves a target whose bytes differ
        // from the input.
        encrypt(plain, locked, "s3cret");
        assertEquals(FilerEncryptService.RESULT_OK, encrypted.get(0)[0]);
        assertFalse(plain.exists());
        assertFalse(java.util.Arrays.equals(content, Files.readAllBytes(locked.toPath())));

        // Decrypting with the same key restores the exact bytes and removes the locked file.
        decrypt(locked, plain, "s3cret");
        assertEquals(FilerEncryptService.RESULT_OK, decrypted.get(0)[0]);
        assertArrayEquals(content, Files.readAllBytes(plain.toPath()));
        assertFalse(locked.exists());
    }

    @Test
    public void decryptWithAnotherKeyFailsAndKeepsTheLockedFile() throws Exception {
        File plain = new File(dir, "memo.txt");
        Files.write(plain.toPath(), "a short memo".getBytes("UTF-8"));
        File locked = new File(dir, "memo.txt" + FilerEncryptService.EXTENSION);
        encrypt(plain, locked, "right");

        File out = new File(dir, "memo-out.txt");
        // With a different key the result is RESULT_NG, the locked file survives and no output
        // file is left behind.
        decrypt(locked, out, "wrong");
        assertEquals(FilerEncryptService.RESULT_NG, decrypted.get(0)[0]);
        assertTrue(locked.exists());
        assertFalse(out.exists());
    }

    @Test
    public void confirmingTheCancelAfterTheWorkEndedClosesTheCancelDialog() throws Exception {
        FilerEncryptManager manager = new FilerEncryptManager(
                Robolectric.buildActivity(FragmentActivity.class).setup().get(), null);
        // The manager is wired straight to the in-process binder instead of binding to the
        // service.
        manager.service = binder;
        manager.onResult(1, AlertDialog.BUTTON_POSITIVE);
        // Polls up to 100 times at 20 ms, about 2 seconds, running main-looper tasks until the
        // progress dialog is dismissed.
        for (int i = 0; i < 100 && manager.progressDialog.isShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(manager.progressDialog.isShowing());
    }
}
