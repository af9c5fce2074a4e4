package eu.sellalin.ineoprint;

import android.os.Environment;
import android.provider.MediaStore;

import eu.sellalin.ineoprint.ui.storage.KMAppApplicationBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's own application for every run (robolectric.properties) on a host with external storage
 * mounted, as on a phone, and {@link HostMediaProvider} answering for the media store.
 */
public class HostApplication extends KMAppApplicationBase {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(HostMediaProvider.class, MediaStore.AUTHORITY);
        super.onCreate();
    }
}
