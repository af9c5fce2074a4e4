/*
 * Writes a one-rule settings file, points the device SDK's settings property at it and reloads, so
 * the combination table behind ProhibitCombHelper holds only that rule. initProhibitComb runs
 * after the reload so the helper works from this table. tearDown clears the property, reloads and
 * deletes the file, so the rule does not carry over into other tests.
 */
package eu.sellalin.ineoprint.ui.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import eu.sellalin.ineoprint.ui.common.SelectionHolder;

import jp.co.dalvolor.sdk.StandInDevice;
import jp.co.dalvolor.sdk.common.ProhibitCombData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Prohibited setting combinations: the check goes to the native combination table (the
 * NativeLibrary stand-in, its rules from the device settings) and a conflict comes back as an error
 * list the print screen turns into messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ProhibitCombHelperTest {

    private File settings;

    @Before
    public void setUp() throws Exception {
        // staple on (44=46) can't be combined with saddle stitch on (112=114)
        settings = File.createTempFile("standin", ".properties");
        // The file has this single line, so the checks below see no other rule.
        Files.write(settings.toPath(), "prohibit.rules=44=46&112=114\n".getBytes("UTF-8"));
        System.setProperty(StandInDevice.SETTINGS_PROPERTY, settings.getPath());
        StandInDevice.reload();
        ProhibitCombHelper.initProhibitComb("model", new ProhibitCombData());
    }

    @After
    public void tearDown() {
        System.clearProperty(StandInDevice.SETTINGS_PROPERTY);
        StandInDevice.reload();
        settings.delete();
    }

    @Test
    public void conflictingSelectionIsReported() {
        // The first setting alone conflicts with nothing while the second one is off, so the
        // number selected is 0.
        assertEquals(0, ProhibitCombHelper.checkProhibitComb(44, 46).getSelected());

        SelectionHolder conflict = ProhibitCombHelper.checkProhibitComb(112, 114);
        // A selected count of 1 with one item means one conflict was found. That item is what gets
        // turned into a message.
        assertEquals(1, conflict.getSelected());
        assertEquals(1, conflict.getItems().size());
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(ProhibitCombHelper.getProhibitCombMessage(app, conflict.getItems().get(0)));

        // with staple off again the same selection passes
        ProhibitCombHelper.checkProhibitComb(44, 0);
        assertEquals(0, ProhibitCombHelper.checkProhibitComb(112, 114).getSelected());
    }
}
