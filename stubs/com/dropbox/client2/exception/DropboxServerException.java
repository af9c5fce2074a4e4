// Stand-in for the old Dropbox Core SDK (com.dropbox.client2): a server answer with an HTTP
// status (404 for a path that does not exist).
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {
    public final int error;

    public DropboxServerException(int error, String message) {
        super(error + " " + message);
        this.error = error;
    }
}
