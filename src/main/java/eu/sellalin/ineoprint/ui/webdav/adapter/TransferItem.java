/*
 * Holds the state of one transfer row that TransferAdapter reads: file name, optional upload name,
 * progress, size text, and the cancel button's listener and enabled flag. The upload name starts
 * null and cancel starts enabled. The one-argument constructor uses index -1.
 */
package eu.sellalin.ineoprint.ui.webdav.adapter;

import android.view.View;

public class TransferItem {
    private String fileName;
    private String uploadName;
    /**
     * Percent complete. TransferAdapter skips negative values, so they leave the percent view and
     * the bar unset.
     */
    private int progress;
    /**
     * Display text. A slash in it selects the standard row layout; null or no slash selects the
     * long one.
     */
    private String sizeText;
    private View.OnClickListener cancelListener;
    private boolean cancelEnabled = true;
    private int index;

    public TransferItem(int index, View.OnClickListener l) {
        this.index = index;
        this.cancelListener = l;
        this.uploadName = null;
    }

    public TransferItem(View.OnClickListener l) {
        this(-1, l);
    }

    public void setFileName(String s) {
        this.fileName = s;
    }

    public void setProgress(int i) {
        this.progress = i;
    }

    public void setSizeText(String s) {
        this.sizeText = s;
    }

    public void setCancelListener(View.OnClickListener l) {
        this.cancelListener = l;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getProgress() {
        return this.progress;
    }

    public String getSizeText() {
        return this.sizeText;
    }

    public View.OnClickListener getCancelListener() {
        return this.cancelListener;
    }

    public void setUploadName(String uploadFileName)
    {
        this.uploadName = uploadFileName;
    }

    public String getUploadName() {
        return uploadName;
    }

    public void setCancelEnabled(boolean cancelEnabled) {
        this.cancelEnabled = cancelEnabled;
    }
    public boolean isCancelEnabled() {
        return this.cancelEnabled;
    }
}
