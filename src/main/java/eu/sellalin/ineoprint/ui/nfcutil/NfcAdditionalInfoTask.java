/*
 * Reads an NFC tag through a CardReader in the task's background step and hands the returned
 * bytes, together with the tag, to an AdditionalInfoCallback, showing a progress indicator while
 * the read runs. The constructor used decides the indicator: a FragmentActivity gets a
 * CmnProgressDialogFragment added by a fragment transaction, and a plain Activity gets a
 * ProgressDialog the user cannot dismiss. showProgress runs in onPreExecute. dismissProgress runs
 * on completion or cancellation and repeats the same fragmentActivity-then-activity check to pick
 * what to close. cancelRead stops the reader and cancels the task, and onCancelled then shows a
 * toast instead of calling the callback.
 */
package eu.sellalin.ineoprint.ui.nfcutil;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.nfc.Tag;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.nfc.CardReader;
import eu.sellalin.ineoprint.ui.common.CmnProgressDialogFragment;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.log.Logger;

public class NfcAdditionalInfoTask extends PSMAsyncTask<Tag, Void, byte[]> {
    private static final String TAG = NfcAdditionalInfoTask.class.getSimpleName();
    private ProgressDialog progressDialog = null;
    private CmnProgressDialogFragment progressFragment = null;
    private Activity activity = null;
    private FragmentActivity fragmentActivity = null;
    /**
     * Optional. When it is null, the read result is dropped after the progress indicator closes.
     */
    AdditionalInfoCallback callback = null;
    /**
     * One reader per task. cancelRead calls cancel on this same instance, which is the one
     * doInBackground is reading with.
     */
    private CardReader reader = new CardReader();
    /**
     * Set by the constructor, then overwritten in doInBackground with the tag passed to execute.
     * The callback receives that later tag.
     */
    private Tag tag = null;

    public interface AdditionalInfoCallback {
        public void onCompleteGetAdditionalInfo(byte[] result, Tag tag);
    }

    public NfcAdditionalInfoTask(Activity activity, AdditionalInfoCallback callback, Tag tag) {
        this.activity = activity;
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * Each constructor sets only one of activity and fragmentActivity and leaves the other null.
     * The progress and toast helpers branch on which one is non-null.
     */
    public NfcAdditionalInfoTask(FragmentActivity fragmentActivity, AdditionalInfoCallback callback, Tag tag) {
        this.fragmentActivity = fragmentActivity;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //Build ProgressDialog
        showProgress();
    }

    @Override
    protected byte[] doInBackground(Tag[] params) {
        tag = params[0];
        byte[] result = reader.readCard(tag);
        return result;
    }

    @Override
    protected void onPostExecute(byte[] result) {
        // Forwards to onReadComplete, which calls super.onPostExecute itself, so this override
        // does not call it a second time.
        onReadComplete(result);
    }

    protected void onReadComplete(byte[] additionalInfo) {
        super.onPostExecute(additionalInfo);

        // The progress indicator is closed before the callback runs, so any UI the callback opens
        // is not covered by it.
        dismissProgress();
        if(callback != null) {
            callback.onCompleteGetAdditionalInfo(additionalInfo, tag);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        dismissProgress();
        showCanceledToast();
    }

    /**
     * Cancels the CardReader as well as the task, because cancelling the task alone does not reach
     * the reader held in reader.
     */
    public void cancelRead() {
        reader.cancel();
        cancel(true);
    }

    private void showProgress() {
        if(fragmentActivity != null) {
            showFragmentProgress(fragmentActivity);
        } else if(activity != null) {
            showDialogProgress(activity);
        } else {
            // No indicator is shown in this case, and dismissProgress and showCanceledToast later
            // log the same condition.
            Logger.logError(TAG, "Activity and FragmentActivity is null at showProgressDialog");
        }
    }

    private void showFragmentProgress(FragmentActivity activity) {
        progressFragment = CmnProgressDialogFragment.newInstance();
        String title = activity.getString(R.string.nfc_addinfo_progress_dlg_title);
        String message = activity.getString(R.string.nfc_addinfo_progress_dlg_message);
        progressFragment.setTitleAndMessage(title, message);

        FragmentTransaction tran
                = activity.getSupportFragmentManager().beginTransaction();
        tran.add(progressFragment, CmnProgressDialogFragment.class.getSimpleName());
        // commitAllowingStateLoss does not throw if the activity has already saved its state, but
        // the added fragment may then be lost on restore.
        tran.commitAllowingStateLoss();
    }

    private void showDialogProgress(Activity activity) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        String title = activity.getString(R.string.nfc_addinfo_progress_dlg_title);
        progressDialog.setTitle(title);
        String message = activity.getString(R.string.nfc_addinfo_progress_dlg_message);
        progressDialog.setMessage(message);
        // With both flags false, neither a touch outside nor the back key closes the dialog. Only
        // dismissProgress closes it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgress() {
        if(fragmentActivity != null) {
            dismissFragmentProgress(progressFragment);
        } else if(activity != null) {
            dismissDialogProgress(progressDialog);
        } else {
            Logger.logError(TAG, "Activity and FragmentActivity is null at dismissProgressDialog");
        }
    }

    private void dismissFragmentProgress(CmnProgressDialogFragment frag) {
        if(frag != null) {
            // dismiss is called only while the fragment is resumed. Otherwise the fragment
            // transaction it commits could come after the activity saved its state.
            if(frag.isResumed()) {
                frag.dismiss();
            }

            // This covers the not-resumed case by closing the fragment's underlying Dialog
            // directly if it is still showing.
            Dialog dialog = frag.getDialog();
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void dismissDialogProgress(ProgressDialog dlg) {
        // The dialog is null when showDialogProgress never ran.
        if(dlg != null) {
            dlg.dismiss();
        }
    }

    /**
     * Shown only from onCancelled. The same context choice as showProgress picks which one hosts
     * the toast.
     */
    private void showCanceledToast() {
        if(fragmentActivity != null) {
            Toast.makeText(fragmentActivity, R.string.common_canceled_message, Toast.LENGTH_SHORT).show();
        } else if(activity != null) {
            Toast.makeText(activity, R.string.common_canceled_message, Toast.LENGTH_SHORT).show();
        } else {
            Logger.logError(TAG, "Activity and FragmentActivity is null at dismissProgressDialog");
        }
    }
}
