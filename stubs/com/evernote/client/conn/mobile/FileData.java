// Stand-in for the old Evernote Android SDK 1.x (com.evernote.client.conn.mobile.FileData): a
// resource body read from a local file, with its MD5 hash.
package com.evernote.client.conn.mobile;

import com.evernote.edam.type.Data;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileData extends Data {
    public FileData(byte[] bodyHash, File file) throws IOException {
        byte[] body = Files.readAllBytes(file.toPath());
        setBodyHash(bodyHash);
        setBody(body);
        setSize(body.length);
    }
}
