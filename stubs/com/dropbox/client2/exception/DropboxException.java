// Stand-in for the old Dropbox Core SDK (com.dropbox.client2), which is not served anywhere:
// only the members the app calls, working on a local folder.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
