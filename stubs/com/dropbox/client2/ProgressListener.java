// Stand-in for the old Dropbox Core SDK (com.dropbox.client2): transfer progress callback.
package com.dropbox.client2;

public abstract class ProgressListener {
    public abstract void onProgress(long bytes, long total);
}
