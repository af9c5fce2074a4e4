/*
 * Drives one MFP search through MfpSearchController and turns its callbacks into a single reported
 * result. onStart creates the progress dialog and controller only the first time. onMfpFound only
 * records the device, and onSearchEnd decides the outcome: on a miss it offers one community-name
 * prompt before giving up with error 102. refreshContent and onStop cancel the search through
 * cancelSearch, and the cancel callback reports 2.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.app.ProgressDialog;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.easyconnect.ECBaseFragment;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.selectmfp.MessageDialog;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfoBundle;

/**
 * Runs one MFP search and reports to mJobData as 0 found, 1 failed or 2 canceled, passing along
 * the found device and the search parameters.
 */
public class ECSearchMfpFragment extends ECBaseFragment implements MfpSearchController.SearchListener {

    private static final String TAG = ECSearchMfpFragment.class.getSimpleName();

    public static class SearchParam {
        public String ssid = null;
        public String title = null;
        public boolean autoStart = false;
        public String keyword = null;
        public boolean searchEnabled = false;
        public boolean silentMode = false;
    }

    /**
     * Created on the first startSearch and reused by retries; once set, it also keeps onStart from
     * starting a second search.
     */
    MfpSearchController searchTask = null;
    SearchParam searchParam = null;
    PrinterInfoBundle selectedMfp = null;
    private ProgressDialog progressDialog = null;
    /**
     * At 0, a miss shows the community prompt; at 1 or more, a miss ends with error 102.
     */
    private int retryCount = 0;

    public static ECSearchMfpFragment newInstance() {
        ECSearchMfpFragment fragment = new ECSearchMfpFragment();
        return fragment;
    }

    public void setSearchParam(SearchParam param) {
        searchParam = param;
    }

    @Override
    public String getScreenTitle() {
        return "ECSearchMfpFragment";
    }

    @Override
    public void onStart() {
        super.onStart();

        if (searchTask == null) {
            progressDialog = new ProgressDialog(mActivity);
            startSearch();
        }
    }

    // result: 0 = found, 1 = failed, 2 = canceled
    void notifySearchResult(int result) {
        // Sends the recorded device, which is null unless onMfpFound ran, and the original
        // parameters with each code.
        if (mJobData != null) {
            mJobData.onSearchResult(result, selectedMfp, searchParam);
        } else {
            Logger.logError(TAG, "mSearchEventListener is null at notifyResult");
        }
    }

    @Override
    protected void onOptionSelected(int messageId) {
        // Null parameters, a disabled search or no activity report 1 at once; otherwise an error
        // dialog is shown and its SearchResetClickListener takes over.
        if (searchParam == null) {
            notifySearchResult(1);
        } else {
            if (!searchParam.searchEnabled) {
                notifySearchResult(1);
            } else if (mActivity != null) {
                mBgManager = new ErrorDialogHelper();
                mBgManager.showErrorDialogById(mActivity, messageId, new SearchResetClickListener(this));
            } else {
                notifySearchResult(1);
            }
        }
    }

    private void startSearch() {
        // Missing parameters or activity go to error 102, which with null parameters reports 1
        // directly.
        if (searchParam != null && mActivity != null) {
            if (searchTask == null) {
                searchTask = new MfpSearchController(mActivity, searchParam, this);
            }
            searchTask.startSearch();
        } else {
            Logger.logError(TAG, "mSearchParam is null at startMfpSearch");
            onOptionSelected(R.string.error_dlg_message_102);
        }
    }

    /**
     * Searches again once a community name has been picked; counted, so a second miss ends the
     * search instead of asking again.
     */
    void retrySearch() {
        // Example: the first miss sees retryCount 0 and prompts; after one retry it is 1, so the
        // next miss reports the error.
        retryCount++;
        startSearch();
    }

    private void dismissProgress() {
        // The field is cleared only when the dialog was showing, so a dialog not yet shown stays
        // referenced.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onSearchEnd() {
        // A recorded device takes precedence over the controller's result code.
        if (selectedMfp != null) {
            dismissProgress();
            notifySearchResult(0);
        } else {
            switch (searchTask.getSearchResult()) {
                // Codes -4 and -3 fail at once without the community prompt.
                case -4:
                case -3: {
                    dismissProgress();
                    onOptionSelected(R.string.error_dlg_message_102);
                }
                break;

                default: {
                    if (retryCount < 1) {
                        // Progress is hidden through mDeviceInfo here rather than dismissProgress,
                        // and the prompt is filled with searchParam.title.
                        mDeviceInfo.dismissProgress();
                        MessageDialog dialog = new MessageDialog(mActivity, new SearchSelectionListener(this));
                        dialog.setCommunityName(searchParam.title);
                        dialog.setCommunityMessage(getString(R.string.community_message));
                        dialog.showDialog();
                    } else {
                        dismissProgress();
                        onOptionSelected(R.string.error_dlg_message_102);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onSearchCancel() {
        dismissProgress();
        notifySearchResult(2);
    }

    @Override
    public void onMfpFound(PrinterInfoBundle mfp) {
        selectedMfp = mfp;
    }

    @Override
    public void refreshContent() {
        // Requires that a search was started, since searchTask is used without a null check.
        searchTask.cancelSearch();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (searchTask != null) {
            searchTask.cancelSearch();
        }
    }
}
