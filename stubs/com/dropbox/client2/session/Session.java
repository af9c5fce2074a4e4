// Stand-in for the old Dropbox Core SDK (com.dropbox.client2): session access types.
package com.dropbox.client2.session;

public interface Session {
    enum AccessType { DROPBOX, APP_FOLDER }

    boolean isLinked();
}
