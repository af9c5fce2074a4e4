/*
 * Mutable holder for one incoming file: name and size are final, while path and MIME type have
 * setters and can be replaced after construction. No value is checked, and nulls are stored as
 * given.
 */
package eu.sellalin.ineoprint.ui.common;

/**
 * A file handed to the app (shared stream, attachment): its path, display name, size in bytes and
 * MIME type.
 */
public class AttachmentItem {
    private String path;
    private final String name;
    private final long size;
    private String mimeType;

    public AttachmentItem(String path, String name, long size, String mimeType) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
