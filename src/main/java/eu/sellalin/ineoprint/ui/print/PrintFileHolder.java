/*
 * Holds the paths of the files to print, one or several, plus an output name. setFilePath replaces
 * all paths with one and then notifies the FileChangeListener. A null constructor argument leaves
 * the holder empty and without a listener.
 */
package eu.sellalin.ineoprint.ui.print;

import java.io.File;

import eu.sellalin.ineoprint.ui.log.Logger;

public final class PrintFileHolder {
    private static final String TAG = PrintFileHolder.class.getSimpleName();
    private String[] filePaths = null;
    private String outputName = null;
    private FileChangeListener listener;

    PrintFileHolder(String path, FileChangeListener l) {
        if (path != null) {
            filePaths = new String[1];
            filePaths[0] = path;
            listener = l;
        } else {
            Logger.logError(TAG, "File name is null.");
        }
    }

    PrintFileHolder(String[] paths, FileChangeListener l) {
        if (paths != null) {
            // The caller's array is kept, not copied, so later changes to it show up here.
            filePaths = paths;
            listener = l;
        } else {
            Logger.logError(TAG, "File name is null.");
        }
    }

    /**
     * Unlike the constructors, this does not reject null: a null path gives a one-element array
     * holding null.
     */
    public void setFilePath(String path) {
        filePaths = new String[1];
        filePaths[0] = path;
        if (listener != null) {
            listener.onFilesChanged();
        }
    }

    public String getFilePath() {
        return filePaths != null ? filePaths[0] : "";
    }

    public String[] getFilePaths() {
        return filePaths;
    }

    public boolean hasFiles() {
        return filePaths != null && filePaths.length > 0;
    }

    // true only if there is at least one path and every path is an existing file
    public boolean allFilesExist() {
        boolean b = false;
        if (filePaths != null) {
            for (String path : filePaths) {
                File f = new File(path);
                b = f.exists();
                if (!b) return b;

                // A directory passes exists() but fails isFile(), so it makes the result false.
                b = f.isFile();
                if (!b) return b;
            }
        }
        return b;
    }

    public void setOutputName(String name) {
        outputName = name;
    }

    public String getOutputName() {
        return outputName;
    }

    public interface FileChangeListener {
        void onFilesChanged();
    }
}
