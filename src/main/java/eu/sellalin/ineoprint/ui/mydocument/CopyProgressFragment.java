/*
 * Shows a non-cancelable copy progress dialog for a total size given in its arguments. Callers
 * store progress with setProgress and redraw with updateProgress, which posts an
 * UpdateProgressTask to the handler. The dialog's Cancel button reports onConfirm, and a cancel of
 * the dialog reports onAbort, to the listener from setListener.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;

public class CopyProgressFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = CopyProgressFragment.class.getName();

    /**
     * The total travels in the arguments so that a recreated fragment still has it; onCreateDialog
     * reads it back, and a missing value reads as 0.
     */
    public static CopyProgressFragment newInstance(long max) {
        CopyProgressFragment dialog = new CopyProgressFragment();
        Bundle args = new Bundle();
        args.putLong("AllMax", max);
        dialog.setArguments(args);
        return dialog;
    }

    public interface ProgressCallback {
        public void onConfirm(Object dialog);

        public void onAbort(Object dialog);
    }

    long position = 0;
    long allMax = 1;
    String currentFile = null;

    private Handler handler = new Handler();
    private TextView messageView = null;

    TextView percentText = null;
    TextView sizeText = null;
    ProgressBar progressBar = null;
    private ProgressCallback listener = null;
    FragmentManager fragmentManager = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        allMax = getArguments().getLong("AllMax");

        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = factory.inflate(R.layout.mydoc_copy_progress, null);
        messageView = (TextView) layout.findViewById(R.id.tview1);
        percentText = (TextView) layout.findViewById(R.id.tview2);
        sizeText = (TextView) layout.findViewById(R.id.tview3);
        progressBar = (ProgressBar) layout.findViewById(R.id.copyprogressbar);
        // This posts a redraw instead of drawing at once, so the views are filled after
        // onCreateDialog has returned.
        updateProgress();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With setCancelable(false), back presses do not close the dialog, and the negative button
        // is routed to onClick.
        builder.setView(layout)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, CopyProgressFragment.this);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(getString(R.string.filer_copy_progress_title));
        if (messageView != null) {
            messageView.setText(R.string.filer_copy_progress_message);
        }
        return dialog;
    }

    @Override
    public void onResume() {
        updateProgress();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any button, Cancel included, reports onConfirm. setListener must be called before the dialog
     * is clicked or cancelled, because neither handler checks for null.
     */
    public void onClick(DialogInterface dialog, int which) {
        listener.onConfirm(dialog);
    }

    public void onCancel(DialogInterface dialog) {
        listener.onAbort(dialog);
    }

    public void updateProgress() {
        handler.post(new UpdateProgressTask(this));
    }

    /**
     * Only stores the values; nothing is redrawn until updateProgress is called.
     */
    public void setProgress(long pos, String fileName) {
        position = pos;
        currentFile = fileName;
    }

    protected final void attachManager(FragmentManager manager) {
        fragmentManager = manager;
        // The manager is stored before the task is posted, so it is already set when
        // ShowProgressFragmentTask runs.
        handler.post(new ShowProgressFragmentTask(this));
    }

    protected final void refreshViews() {
        handler.post(new DismissProgressFragmentTask(this));
    }

    final String formatPercent(long pos, long max) {
        String str;
        // Only a position past the maximum is clamped: 250 of 1000 gives "25 %", 1000 of 1000
        // computes to "100 %", and 1200 of 1000 is forced to "100 %".
        if (max < pos) {
            str = "100 %";
        } else {
            str = String.valueOf((int) (((double) pos / max) * 100)) + " %";
        }
        return str;
    }

    public void setListener(ProgressCallback listener) {
        this.listener = listener;
    }

}
