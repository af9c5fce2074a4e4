// Stand-in for the old Dropbox Core SDK (com.dropbox.client2.DropboxAPI): the calls the app makes,
// done on a local folder that plays the Dropbox account (system property "dropbox.root",
// default <tmp>/dropbox-stub).
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {
    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    public static File rootDir() {
        File root = new File(System.getProperty("dropbox.root",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-stub").getPath()));
        root.mkdirs();
        return root;
    }

    private static String normalize(String path) {
        String p = ("/" + (path == null ? "" : path)).replaceAll("/+", "/");
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private File fileOf(String path) {
        return new File(rootDir(), normalize(path));
    }

    private void checkLinked() throws DropboxException {
        if (!session.isLinked()) {
            throw new DropboxServerException(401, "not linked");
        }
    }

    private Entry entryOf(String path, File file, boolean list) {
        Entry entry = new Entry();
        entry.path = normalize(path);
        entry.isDir = file.isDirectory();
        entry.bytes = file.isDirectory() ? 0 : file.length();
        entry.modified = RESTUtility.formatDate(new Date(file.lastModified()));
        entry.mimeType = file.isDirectory() ? null : URLConnection.guessContentTypeFromName(file.getName());
        if (list && file.isDirectory()) {
            entry.contents = new ArrayList<Entry>();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    entry.contents.add(entryOf(entry.path + "/" + child.getName(), child, false));
                }
            }
        }
        return entry;
    }

    public Account accountInfo() throws DropboxException {
        checkLinked();
        // The display name and uid are fixed for every session, where the Dropbox API answers with
        // the linked user's own account.
        return new Account("Dropbox user", 1L);
    }

    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        checkLinked();
        File file = fileOf(path);
        if (!file.exists()) {
            throw new DropboxServerException(404, "not found: " + path);
        }
        // fileLimit, hash and rev are ignored here, while the Dropbox API caps a listing at
        // fileLimit and reads an older revision when given rev.
        return entryOf(path, file, list);
    }

    public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted) throws DropboxException {
        checkLinked();
        List<Entry> found = new ArrayList<Entry>();
        // fileLimit and includeDeleted are ignored, so every match comes back and deleted files
        // never appear.
        search(normalize(path), fileOf(path), query.toLowerCase(), found);
        return found;
    }

    private void search(String path, File dir, String query, List<Entry> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String childPath = path + "/" + child.getName();
            if (child.getName().toLowerCase().contains(query)) {
                found.add(entryOf(childPath, child, false));
            }
            if (child.isDirectory()) {
                search(childPath, child, query, found);
            }
        }
    }

    public void delete(String path) throws DropboxException {
        checkLinked();
        File file = fileOf(path);
        if (!file.exists()) {
            throw new DropboxServerException(404, "not found: " + path);
        }
        deleteTree(file);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    public Entry createFolder(String path) throws DropboxException {
        checkLinked();
        File dir = fileOf(path);
        if (dir.exists()) {
            throw new DropboxServerException(403, "already exists: " + path);
        }
        if (!dir.mkdirs()) {
            throw new DropboxException("cannot create " + path);
        }
        return entryOf(path, dir, false);
    }

    public Entry putFile(String path, InputStream is, long length, String parentRev, ProgressListener listener) throws DropboxException {
        checkLinked();
        File file = fileOf(path);
        // A missing parent folder is not created here, so the write fails with DropboxException,
        // while Dropbox creates the parent folders of an upload itself.
        try (OutputStream out = new FileOutputStream(file)) {
            copy(is, out, length, listener);
        } catch (IOException e) {
            throw new DropboxException(e);
        }
        return entryOf(path, file, false);
    }

    public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener) throws DropboxException {
        checkLinked();
        File file = fileOf(path);
        if (!file.isFile()) {
            throw new DropboxServerException(404, "not found: " + path);
        }
        try (InputStream in = new FileInputStream(file)) {
            copy(in, os, file.length(), listener);
        } catch (IOException e) {
            throw new DropboxException(e);
        }
        return new DropboxFileInfo(entryOf(path, file, false));
    }

    private static void copy(InputStream in, OutputStream out, long total, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[65536];
        long done = 0;
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
            done += read;
            if (listener != null && total > 0) {
                listener.onProgress(done, total);
            }
        }
        out.flush();
    }

    public static class Account {
        public final String displayName;
        public final long uid;

        Account(String displayName, long uid) {
            this.displayName = displayName;
            this.uid = uid;
        }
    }

    public static class DropboxFileInfo {
        private final Entry metadata;

        DropboxFileInfo(Entry metadata) {
            this.metadata = metadata;
        }

        public Entry getMetadata() {
            return metadata;
        }
    }

    public static class Entry {
        public String path;
        public boolean isDir;
        public long bytes;
        public String modified;
        public String mimeType;
        public List<Entry> contents;

        public String fileName() {
            int index = path.lastIndexOf('/');
            return index >= 0 ? path.substring(index + 1) : path;
        }

        public String parentPath() {
            if (path.equals("/")) {
                return "";
            }
            int index = path.lastIndexOf('/');
            return index > 0 ? path.substring(0, index + 1) : "/";
        }
    }
}
