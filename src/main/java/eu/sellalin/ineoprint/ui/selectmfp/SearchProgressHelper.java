/*
 * Drives the search progress dialog and merges search results into the fragment's printer list.
 * start must be called before showProgress, because showProgress reads the fragment and the dialog
 * that start stores. SearchMfpTask then calls handleResult on the UI thread for each reply and
 * onSearchFinished once at the end. searchType selects the behaviour: 2 adds new printers with an
 * enabled flag set by markDuplicate, 1 updates matching entries of the given list in place, and 3
 * ignores results.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.log.Logger;

import java.util.List;

public class SearchProgressHelper {
    private static final String TAG = SearchProgressHelper.class.getSimpleName();
    /**
     * Package-visible so the dialog listeners can call stopSearch; attach replaces it.
     */
    SearchFragment fragment;
    private List<PrinterInfo2> mfpList;
    private ProgressDialog progressDialog = null;
    private int foundCount;
    private int searchType;
    /**
     * True from start until onSearchFinished.
     */
    private boolean searching;

    public void start(Fragment fragment, List<PrinterInfo2> list, int searchType, ProgressDialog progressDialog) {
        this.fragment = (SearchFragment) fragment;
        mfpList = list;
        this.searchType = searchType;
        this.searching = true;
        this.progressDialog = progressDialog;
    }

    public void attach(Fragment fragment) {
        this.fragment = (SearchFragment) fragment;
    }
    public void showProgress() {
        // Counts the results handled in this run; onSearchFinished shows the not-found error when
        // it is zero.
        foundCount = 0;
        if (progressDialog != null) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if(searchType == 1) {
                progressDialog.setTitle(R.string.dialog_list_printer_update_title);
                progressDialog.setMessage(fragment.getString(R.string.dialog_list_update_message));
            } else {
                progressDialog.setTitle(R.string.search_progress_dlg_title);
                progressDialog.setMessage(fragment.getString(R.string.search_progress_dlg_message));
            }
            // Back and outside taps do not cancel by themselves; the key listener turns back into
            // stopSearch, and the negative button cancels through OnDialogCancelClickListener,
            // which fires the cancel listener.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new OnKeyCancelListener(this));
            progressDialog.setOnCancelListener(new OnDialogCancelListener(this));
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.getString(R.string.search_progress_dlg_cancel_btn), new OnDialogCancelClickListener(this));
            progressDialog.show();
        }
    }

    public void handleResult(PrinterInfoBundle info) {
        if(searchType == 2) {
            if(isValidResult(info)) {
                PrinterInfo2 printer = MfpUtils.toMfpDevice(info);
                markDuplicate(printer);
                fragment.addResult(printer);
                foundCount++;
            }
        } else if(searchType== 1) {
            PrinterInfo2 printer = MfpUtils.toMfpDevice(info);
            // A nonzero error replaces the description with the check-printer message, which
            // updateExistingMfp then copies into the stored entry.
            if(info.error!=0) {
                printer.setDescription(fragment.getString(R.string.error_msg_check_printer));
            }
            updateExistingMfp(printer);
            foundCount++;
        }else if(searchType==3) {
            //nothing
        }
    }

    public void onSearchFinished(int resultCode) {

        // The dialog is dismissed only if still showing; clearing the field keeps later calls from
        // touching this dialog.
        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();
            progressDialog = null;
        }
        searching = false;
        if(searchType== 1) {
            fragment.notifyResultsChanged(mfpList);
        } else {
            // -1 is the canceled code sent by SearchMfpTask.onCancelled.
            if (resultCode == -1) {
                fragment.showMessageRes(R.string.error_dlg_message_101);
            } else if (foundCount == 0) {

                new ErrorDialogHelper().showErrorDialogById(fragment.getActivity(), R.string.error_dlg_message_102, null);
            } else {
                SelectMfpActivity acitity = (SelectMfpActivity) fragment.getActivity();
                if (acitity != null && acitity.isQrMode()) {
                    fragment.reloadList();
                }
            }
        }
    }

    /**
     * Matches entries by PrinterInfo2.equals and edits the list entry in place. A zero timeout
     * becomes 1, the serial is replaced when it differs (null is read as empty), and a non-empty
     * description overwrites the old one. The loop stops at the first matching entry that changed;
     * a match with nothing to change lets the loop go on to later entries.
     */
    private void updateExistingMfp(PrinterInfo2 result) {
        boolean modified = false;
        for (int i = 0, len = mfpList.size(); i < len; i++) {
            PrinterInfo2 mfp = mfpList.get(i);
            if (mfp.equals(result)) {
                if (mfp.getTimeout() == 0) {
                    mfp.setTimeout(1);
                    modified = true;
                }

                /* UPDATE SERIAL */
                String s = result.getSerial();
                if (s == null)
                    s = "";
                if (!s.equals(mfp.getSerial())) {
                    mfp.setSerial(s);

                    modified = true;
                }

                s = result.getDescription();
                if (s != null && !TextUtils.isEmpty(s)) {
                    mfp.setDescription(s);

                    modified = true;
                }

                if (modified) {
                    Logger.logDebug(TAG, "MFP status is modified : " + result.getAddress());
                    break;
                }
            }
        }
    }


    /**
     * The first list entry with the same address decides: the new device is enabled only if both
     * extras are non-empty and equal. For example, stored "A" and new "A" gives enabled; "A" and
     * "B", either one empty, or no address match gives disabled.
     */
    private void markDuplicate(PrinterInfo2 newdevice) {
        for (int i = 0, len = mfpList.size(); i < len; i++) {
            if (newdevice.getAddress().equals(mfpList.get(i).getAddress())) {

                String oldGuid = mfpList.get(i).getExtra();
                String newGuid = newdevice.getExtra();
                if (!TextUtils.isEmpty(oldGuid) && !TextUtils.isEmpty(newGuid)) {

                    if (newGuid.equals(oldGuid)) {
                        newdevice.setEnabled( true );
                    } else {
                        newdevice.setEnabled( false );
                    }
                } else {
                    newdevice.setEnabled( false );
                }
                return;
            }
        }
        newdevice.setEnabled( false );
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * Rejects a reply with no IP, a reply that arrives while the fragment has no activity, or, in
     * launch mode 1, one whose sysObjectId MfpUtils reports as scanner-disabled.
     */
    private boolean isValidResult (PrinterInfoBundle info){
        if (info.ipAddress == null || TextUtils.isEmpty(info.ipAddress))
            return false;
        SelectMfpActivity activity = (SelectMfpActivity)fragment.getActivity();
        if(activity==null) return false;
        if (activity.getLaunchMode() == 1 && MfpUtils.isScannerDisabled(info.sysObjectId))
            return false;
        return true;
    }

}
