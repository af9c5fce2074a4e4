/*
 * Authenticates an NFC tag against a secret key through a TagAuthenticator in the task's
 * background step and reports 0 for success or -1 for failure to an AuthCallback. onPreExecute
 * chooses the progress UI from the Context's runtime type: a dialog fragment for a
 * FragmentActivity, a ProgressDialog for another Activity, and none for other contexts. The key is
 * the first argument given to execute. dismissProgress nulls each indicator after closing it, so
 * the second call from notifyResult or cancelAuth finds nothing left to close.
 */
package eu.sellalin.ineoprint.ui.nfcutil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.nfc.Tag;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.nfcauth.TagAuthenticator;
import eu.sellalin.ineoprint.ui.common.CmnProgressDialogFragment;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;

public class NfcTagAuthTask extends PSMAsyncTask {
    private Context context = null;
    private Tag tag = null;
    private ProgressDialog progressDialog = null;
    private CmnProgressDialogFragment progressFragment = null;
    private TagAuthenticator authenticator = new TagAuthenticator();
    private AuthCallback callback = null;

    public interface AuthCallback {
        public void onAuthResult(int resultCode);
    }

    public NfcTagAuthTask(Context context, Tag tag, AuthCallback callback) {
        this.context = context;
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //Build ProgressDialog
        if(context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            progressFragment = CmnProgressDialogFragment.newInstance();
            String title = activity.getString(R.string.auth_progress_dlg_title);
            String message = activity.getString(R.string.auth_progress_dlg_message);
            progressFragment.setTitleAndMessage(title, message);

            FragmentTransaction tran
                    = activity.getSupportFragmentManager().beginTransaction();
            tran.add(progressFragment, CmnProgressDialogFragment.class.getSimpleName());
            tran.commitAllowingStateLoss();
        } else if(context instanceof Activity) {
            //Activityしかない場合
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(R.string.auth_progress_dlg_title);
            String message = context.getString(R.string.auth_progress_dlg_message);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the array passed to execute to be a String[] itself. An Object[] holding
        // strings would fail here.
        return authenticate((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((Integer)result);
    }

    protected Integer authenticate(String ...secretKey) {
        // Only the first key is used, so execute must receive at least one element.
        boolean authResult = authenticator.authenticate(tag, secretKey[0]);
        if(authResult) {
            return 0;
        } else {
            return -1;
        }
    }

    protected void notifyResult(Integer result) {
        super.onPostExecute(result);

        // Progress is closed before the callback, so the callback's own UI is not covered.
        dismissProgress();

        if(callback != null) {
            callback.onAuthResult(result);
        }
    }

    public void cancelAuth() {
        // The progress UI is closed here right away instead of waiting for a completion callback.
        // After that, the authenticator and the task are stopped.
        dismissProgress();
        authenticator.cancel();
        cancel(true);
    }

    private void dismissProgress() {
        if(progressFragment != null) {
            // dismissAllowingStateLoss avoids an exception when the activity's state has already
            // been saved.
            progressFragment.dismissAllowingStateLoss();
            progressFragment = null;
        }

        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
