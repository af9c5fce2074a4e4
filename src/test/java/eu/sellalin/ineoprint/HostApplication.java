/*
 * Prepares the host before the app's own start-up code runs. All shadow setup comes before
 * super.onCreate, so the base class already finds storage mounted, free space registered and a
 * media provider in place.
 */
package eu.sellalin.ineoprint;

import android.os.Environment;
import android.provider.MediaStore;

import eu.sellalin.ineoprint.ui.storage.KMAppApplicationBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's own application for every run (robolectric.properties) on a host with external storage
 * mounted, with the free space of a phone (32 GB of 64 GB), and {@link HostMediaProvider} answering
 * for the media store.
 */
public class HostApplication extends KMAppApplicationBase {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are the path, then total, free and available block counts; free and
        // available are each exactly half the total (8388608 = 16777216 / 2).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16777216, 8388608, 8388608);
        Robolectric.setupContentProvider(HostMediaProvider.class, MediaStore.AUTHORITY);
        super.onCreate();
    }
}
