package eu.sellalin.ineoprint;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build pipeline: aapt's resources reach Robolectric and resolve through R. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildPipelineTest {

    @Test
    public void resourceResolvesThroughR() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("eu.sellalin.ineoprint", app.getPackageName());
        assertEquals("ineoPRINT", app.getString(R.string.app_name));
    }
}
