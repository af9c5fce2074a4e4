/*
 * Links an Evernote account through the account screen. The test opens the Evernote add form and
 * starts linking, then runs EvernoteAuthActivity and answers its inner sign-in request with a
 * blank OK. It waits while the activity fetches the user name from a replacement user-store server
 * on loopback, hands the result back and saves the account with a display name. The server is
 * started per test, given to the app through the evernote.server property, and stopped afterwards.
 */
package eu.sellalin.ineoprint.ui.storage.evernote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.storage.StorageTestSupport;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.AccountManageActivity;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.account.EvernoteAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import storageserver.EvernoteUserStoreReplacementServer;

/**
 * Linking an Evernote account: plain sign-in stand-in, then the user name from the user store
 * replacement server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class EvernoteAccountTest {
    private EvernoteUserStoreReplacementServer server;

    @Before
    public void setUp() throws Exception {
        StorageTestSupport.freshAccounts(RuntimeEnvironment.getApplication());
        // The server reports this user name, and the assertions below expect the same string back.
        server = new EvernoteUserStoreReplacementServer("evernote-user");
        // Set before the activity is built, so the sign-in code talks to this server.
        System.setProperty("evernote.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void linksAnAccountUnderItsEvernoteUserName() throws Exception {
        AccountManageActivity activity = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        ListView lv = (ListView) activity.findViewById(R.id.account_list);
        // Position 2 is the Evernote type row when no accounts exist.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.account_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.edit_field);
        fragment.getView().findViewById(R.id.linkbutton).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<EvernoteAuthActivity> auth = Robolectric.buildActivity(EvernoteAuthActivity.class, started.intent).setup();
        ShadowActivity.IntentForResult signIn = shadowOf(auth.get()).getNextStartedActivityForResult();
        // The inner sign-in request gets RESULT_OK with an empty intent, so the user name has to
        // come from the server.
        shadowOf(auth.get()).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        // The name lookup runs against the server off the main thread, so the test polls with
        // idling until the activity finishes, for at most 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!auth.get().isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(auth.get()).getResultCode());
        // The fetched user name travels back in the extra_account_name extra.
        assertEquals("evernote-user", shadowOf(auth.get()).getResultIntent().getStringExtra("extra_account_name"));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(auth.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        fragment = activity.getSupportFragmentManager().findFragmentById(R.id.edit_field);
        ((EditText) fragment.getView().findViewById(R.id.evernote_display_name_edit)).setText("Notes");
        fragment.getView().findViewById(R.id.buttonEvernote).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean saved = false;
        for (AccountDataInfo info : AccountManager.getInstance().getInfoList()) {
            // The OR keeps any matching entry from being lost to a later non-matching one, so list
            // order does not matter.
            saved |= info.getStorageType() == 2 && info.getAccountName().equals("evernote-user")
                    && info.getDisplayName().equals("Notes");
        }
        assertTrue(saved);
    }
}
