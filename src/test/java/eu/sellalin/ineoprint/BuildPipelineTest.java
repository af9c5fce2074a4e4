/*
 * Starts the app under Robolectric and checks three things: the application object is a
 * KMAppApplicationBase, the package name matches, and the app_name string loads through its
 * generated R id. If any of these fails, the manifest or resource packaging is broken.
 */
package eu.sellalin.ineoprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import eu.sellalin.ineoprint.ui.storage.KMAppApplicationBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build pipeline: the manifest's application is created and aapt's resources resolve through R. */
@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {

    @Test
    public void applicationStartsAndResourceResolvesThroughR() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof KMAppApplicationBase);
        assertEquals("eu.sellalin.ineoprint", app.getPackageName());
        assertEquals("ineoPRINT", app.getString(R.string.app_name));
    }
}
