package eu.sellalin.ineoprint.ui.webdav;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.task.TaskCallback;
import eu.sellalin.ineoprint.ui.webdav.adapter.TransferAdapter;
import eu.sellalin.ineoprint.ui.webdav.adapter.TransferItem;

/**
 * Callback that shows the progress of a WebDAV upload in the first row of a list.
 */
public class UploadProgressHandler implements TaskCallback {

    /**
     * Constant to identify a user abort
     */
    private static int ABORT_CODE = 999;
    /**
     * Adapter used to update necessaries rows
     */
    private TransferAdapter adapter;
    /**
     * Layout with a single progress
     */
    private LinearLayout progressLayout;
    /**
     * Reference to the listview instance to update
     */
    private ListView listView;
    /**
     * External listener
     */
    private ProgressListener2 listener = null;
    /**
     * indicates if the progress is valid
     */
    private boolean ready;
    /**
     * Shall we keep the progress view visible (also after 100%)
     */
    private boolean keepVisible = false;
    /**
     * Set by onCancel; reported as a failure when the transfer ends
     */
    private boolean failed = false;
    /**
     * Name of the current transfer
     */
    private String currentName = null;
    /**
     * Reference to the parent activity
     */
    private Context context;


    public UploadProgressHandler(Context context, TransferAdapter adapter,
                                 LinearLayout progressLayout, ListView listView, ProgressListener2 listener,
                                 boolean keepVisible) {
        // If any required argument is null, ready stays false and every callback returns at once.
        this.keepVisible = false;
        if (context != null && adapter != null && progressLayout != null && listView != null) {
            ready = true;
            this.context = context;
            this.adapter = adapter;
            this.progressLayout = progressLayout;
            this.listView = listView;
            this.listener = listener;
            this.keepVisible = keepVisible;
        }
    }

    /**
     * Method called during the transfer to notify of changes,
     * this implementation ignore it not showing the progress.
     */
    @Override
    public void onProgress(int percentComplete) {
        // Progress is shown only through onComplete, so this callback has nothing to do beyond the
        // ready check.
        if (!ready)
            return;
    }

    @Override
    public void onComplete(String uploadName, int percentComplete, int writtenSize, int totalSize) {
        if (!ready)
            return;
        // The first row is the only one ever updated, so the adapter needs at least one row before
        // the first callback.
        TransferItem item = (TransferItem)adapter.getItem(0);
        currentName = uploadName;
        item.setFileName(currentName);
        // A zero total means the size is unknown, so only the written amount is shown. For
        // example, 3072 of 10240 bytes gives "3/10KB", and 3072 with total 0 gives "3KB". Integer
        // division shows 1023 bytes as "0KB".
        if (totalSize == 0) {
            item.setSizeText((writtenSize / 1024) + "KB");
        } else {
            item.setSizeText(writtenSize / 1024 + "/" + totalSize / 1024 + "KB");
        }
        // Out-of-range values such as ABORT_CODE leave the bar and the layout visibility
        // unchanged.
        if (percentComplete >= 0 && percentComplete <= 100) {
            item.setProgress(percentComplete);
            progressLayout.setVisibility(View.VISIBLE);
        }
        // Success is reported only at exactly 100 and only when onCancel has not set failed.
        if (percentComplete == 100) {
            if(listener ==  null && ! failed)
               {
                String message =
                String.format(
                        context.getString
                                (R.string.common_msg_webdav_upload_success_desc),
                        currentName);
                Util.showMessageDialog(context, message, (DialogInterface.OnClickListener) null);
            }
            if (listener != null && !failed) {
                listener.onItemUpdated(item, keepVisible);
            }
        }
        boolean aborted;
        // Values of 100 and above end the transfer, and ABORT_CODE (999) is among them.
        if (percentComplete >= 100) {
            currentName = null;
            aborted = percentComplete == ABORT_CODE;
            if (!keepVisible || aborted) {
                progressLayout.setVisibility(View.GONE);
            }
            // Without a listener, a cancelled transfer is reported here and failed is cleared.
            // Below 100, failed stays set until the transfer ends.
            if(listener ==  null && failed)
               {
                String message =
                    String.format(
                        context.getString(R.string.msg_failed_file_save),
                        uploadName);
                Util.showMessageDialog(context, message, (DialogInterface.OnClickListener) null);
                failed = false;
            }
        } else {
            aborted = false;
        }

        if (listener != null) {
            listener.onItemFinished(item, keepVisible, aborted,failed);
            // With keepVisible, the layout is shown again after the listener call unless the
            // transfer was aborted or has just reached 100.
            if(keepVisible && !aborted && percentComplete != 100)
            {
                progressLayout.setVisibility(View.VISIBLE);
            }
            // Once the listener has been told, failed is cleared on every call, not just at the
            // end.
            failed = false;
        }
        listView.invalidateViews();
    }

    /**
     * Cancel
     */
    @Override
    public void onCancel() {
        if (!ready)
            return;

        // Only the flag is set here; the failure is reported by the next onComplete that ends the
        // transfer.
        failed = true;
    }

    /**
     * Listener for get change progress changes.
     */
    public interface ProgressListener2 {
        void onItemUpdated(TransferItem item, boolean append);
        void onItemFinished(TransferItem item, boolean append, boolean aborted, boolean failed);
    }

}
