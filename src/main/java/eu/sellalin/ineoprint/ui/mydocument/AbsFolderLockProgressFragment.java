/*
 * Shows a progress dialog for a folder lock or unlock that runs in a bound service, and keeps it
 * in step with the service's reports. On first creation the dialog binds the service. Progress
 * arrives through the binder callback on a binder thread and is handed to the handler's thread as
 * a ProgressTask. updateViews draws from the shared allPos, allMax, onePos, oneMax and currentFile
 * fields. The cancel button and onStop both go through onCancel, which asks the service to cancel
 * until the service reports that cancelling is disabled. Subclasses choose the task in startTask
 * and react to results and failure.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.CmnAlertDialogFragment;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.log.Logger;

import java.util.List;

public abstract class AbsFolderLockProgressFragment extends PSMDialogFragment implements
        View.OnClickListener {
    static final String TAG = AbsFolderLockProgressFragment.class.getName();

    /**
     * Positions and maxima start at 0 of 1, so the first draw shows "0 %" instead of the "100 %"
     * that a zero maximum gives.
     */
    protected long allPos = 0;
    protected long allMax = 1;
    protected long onePos = 0;
    protected long oneMax = 1;
    protected String currentFile = null;
    protected List<String> files = null;

    /**
     * Not assigned in this class; each use here checks it for null, so cancel and unbind requests
     * made before it is set do nothing.
     */
    protected IMyDocumentFolderLockService service = null;
    protected StepListener listener = null;
    /**
     * Bound to the looper of the thread that creates the fragment; progress and delayed tasks are
     * posted here so that they run on that thread.
     */
    protected Handler handler = new Handler();

    protected TextView titleView = null;
    protected TextView progressText = null;
    protected TextView fileNameView = null;
    protected TextView sizeView = null;
    protected ProgressBar allProgressBar = null;
    protected ProgressBar oneProgressBar = null;

    abstract void startTask();

    abstract void onResult(long result, boolean bOne);

    abstract void onFailure();

    public final void setListener(StepListener listener) {
        this.listener = listener;
    }

    /**
     * The cancel button stops the task the same way onStop does, by passing a null dialog to
     * onCancel.
     */
    public void onClick(View v) {
        onCancel(null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated dialog only restores the saved progress numbers; it does not bind the
        // service again, and it reports the task as failed through onFailure.
        if (savedInstanceState != null) {
            allPos = savedInstanceState.getLong("mAllPos");
            allMax = savedInstanceState.getLong("mAllMax");
            onePos = savedInstanceState.getLong("mOnePos");
            oneMax = savedInstanceState.getLong("mOneMax");
            currentFile = savedInstanceState.getString("mCurrentFile");
            onFailure();
        } else {
            // The action is the interface's class name and the intent is limited to this app's
            // package; BIND_AUTO_CREATE starts the service if it is not running.
            Intent intent = new Intent(IMyDocumentFolderLockService.class.getName());
            intent.setPackage(getActivity().getPackageName());
            getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = factory.inflate(R.layout.mydoc_lock_progress, null);
        titleView = (TextView) layout.findViewById(R.id.tview1);
        progressText = (TextView) layout.findViewById(R.id.tview2);
        fileNameView = (TextView) layout.findViewById(R.id.tview3);
        sizeView = (TextView) layout.findViewById(R.id.tview4);
        allProgressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
        // The overall bar works in percent, so its maximum is fixed at 100 and updateViews scales
        // allPos/allMax into that range.
        allProgressBar.setMax(100);
        oneProgressBar = (ProgressBar) layout.findViewById(R.id.progressBar2);

        final Button cancelButton = (Button) layout.findViewById(R.id.cancel_button);
        if (cancelButton != null) {
            cancelButton.setText(R.string.dialog_cancel);
            cancelButton.setOnClickListener(this);
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        Dialog dialog = builder.create();
        // Touches outside the dialog do not close it, so a stray tap cannot cancel the task.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onResume() {
        // Redrawing before super.onResume shows the latest stored progress as soon as the dialog
        // is visible again.
        updateViews();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("mAllPos", allPos);
        outState.putLong("mAllMax", allMax);
        outState.putLong("mOnePos", onePos);
        outState.putLong("mOneMax", oneMax);
        outState.putString("mCurrentFile", currentFile);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen cancels the running task, unless the service has already disabled
        // cancelling.
        onCancel(null);
        PSMFragmentActivity.removeFragmentInhibitor(this);
    }

    @Override
    public void onDestroy() {
        // Only a fragment that has a service unregisters its callback and unbinds; any exception,
        // including one from unbindService, is printed so that super.onDestroy still runs.
        if (service != null) {
            try {
                service.removeCallback(callback);
                getActivity().unbindService(connection);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    protected void updateViews() {
        progressText.setText(formatPercent(allPos, allMax));
        allProgressBar.setMax(100);
        int progress = 100;
        if (allMax > 0) {
            // Multiplying before dividing keeps the integer result: allPos 3 of allMax 7 gives 300
            // / 7 = 42, whereas 3 / 7 * 100 would be 0.
            progress = (int) (allPos * 100 / allMax);
        }
        allProgressBar.setProgress(progress);
        // A null or empty file name hides the name row and clears its text.
        fileNameView.setVisibility(TextUtils.isEmpty(currentFile) ? View.GONE : View.VISIBLE);
        fileNameView.setText(TextUtils.isEmpty(currentFile) ? "" : currentFile);
        // Example: 524288 of 3145728 bytes reads "512 KB / 3 MB".
        sizeView.setText(formatProgress(allPos, allMax));
        // The per-file bar uses the raw onePos and oneMax, cast to int, instead of a percentage.
        oneProgressBar.setMax((int) oneMax);
        oneProgressBar.setProgress((int) onePos);
    }

    /**
     * Returns at once; the DismissProgressTask runs 100 ms later on the handler's thread.
     */
    protected final void scheduleUpdate() {
        DismissProgressTask dismissTask = new DismissProgressTask(this);
        handler.postDelayed(dismissTask, 100);
    }

    private final String formatPercent(long pos, long max) {
        String str;
        // A zero maximum, or a position at or past it, reads "100 %"; otherwise the ratio is
        // truncated, so 999 of 1000 gives "99 %".
        if (0 == max || max <= pos) {
            str = "100 %";
        } else {
            str = String.valueOf((int) (((double) pos / max) * 100)) + " %";
        }
        return str;
    }

    private final String formatProgress(long pos, long max) {
        StringBuffer buf = new StringBuffer().append(formatSize(pos)).append(" / ")
                .append(formatSize(max));
        return buf.toString();

    }

    private final String formatSize(long byte_size) {
        String s;
        // Sizes below 1048576 bytes show in whole KB and larger ones in whole MB, both truncated:
        // 1536 gives "1 KB", 1023 gives "0 KB" and 5767168 gives "5 MB".
        if (byte_size < 1048576) {
            s = String.format("%d KB", byte_size / 1024);
        } else {
            s = String.format("%d MB", byte_size / 1048576);
        }
        return s;
    }

    protected final void showErrorDialog(int title, int message) {
        showErrorMessage(title, getResources().getString(message));
    }

    protected final void showErrorMessage(int title, String message) {
        // Any exception while showing the dialog, such as one from a missing activity, is printed
        // and swallowed so that the caller carries on.
        try {
            CmnAlertDialogFragment dialog = CmnAlertDialogFragment.newInstance(title, message);
            dialog.show(getActivity().getSupportFragmentManager(), CmnAlertDialogFragment.class
                    .getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCancel(DialogInterface dialog) {
        if (service != null) {
            try {
                // Only ask the service to cancel while cancelling is still enabled
                if (!finished) {
                    service.cancel();
                    Logger.logDebug(TAG, "DialogInterface#onCancel");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * busy mirrors the status flag of the last progress report. finished becomes true once the
     * service reports that cancelling is disabled, and nothing here resets it.
     */
    boolean busy = false;
    boolean finished = false;
    // Receives progress from the service and forwards it to the UI thread
    final IMyDocumentFolderLockCallback.Stub callback = new IMyDocumentFolderLockCallback.Stub() {
        // Runs on a binder thread. busy is written here directly, and drawing is left to the
        // posted ProgressTask. The parameters arrive in interface order: empty, emptyMax and photo
        // are allPos, allMax and onePos; photoMax and currentMax are oneMax and oneLimit; pdfs is
        // files.
        @Override
        public void onProgress(long empty, long emptyMax, long photo, String fileName,
                long photoMax, long currentMax, boolean status, List<String> pdfs)
                throws RemoteException {
            busy = status;
            ProgressTask progressTask = new ProgressTask(AbsFolderLockProgressFragment.this,
                    empty, emptyMax, photo, fileName, photoMax, currentMax, pdfs);
            handler.post(progressTask);
        }

        @Override
        public void onCancelDisabled() throws RemoteException {
            // From now on onCancel stops calling service.cancel; the service is told at once
            // through a synchronous acknowledgeCancel call made from this binder thread.
            finished = true;
            if (service != null) {
                service.acknowledgeCancel();
            }
        }
    };

    /**
     * Passed to both bindService and unbindService; it is constructed with this fragment.
     */
    private ServiceConnection connection = new FolderLockServiceConnection(this);
}
