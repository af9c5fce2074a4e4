/*
 * Looks for one specific MFP through SearchSession and reports it to a SearchListener. startSearch
 * starts a range search with the ssid and title from the search parameters. SearchCallback passes
 * on only results whose IP address or DNS name matches that ssid. When the search ends, its result
 * code is stored, and after that getSearchResult returns it. A finish code of -1 instead shows a
 * toast and reports a cancel.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfoBundle;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;
import eu.sellalin.ineoprint.ui.selectmfp.SearchProgressHelper;
import eu.sellalin.ineoprint.ui.selectmfp.SearchSession;
import eu.sellalin.ineoprint.ui.log.Logger;

public class MfpSearchController {
    private static final String TAG = MfpSearchController.class.getSimpleName();
    private SearchListener listener = null;
    private Activity activity = null;
    private RegisteredMfpDao dbController = null;
    private ECSearchMfpFragment.SearchParam searchArgs = null;
    private SearchCallback searchCallback = null;
    private SearchSession searchTask = null;
    /**
     * Holds the last code passed to notifySearchEnd, and is 0 before any search ends.
     */
    private int searchResult = 0;

    public MfpSearchController(Activity activity, ECSearchMfpFragment.SearchParam searchParam, SearchListener listener) {
        this.activity = activity;
        dbController = new RegisteredMfpDao(this.activity);
        this.searchArgs = searchParam;
        this.listener = listener;
    }

    public void startSearch() {
        if (dbController != null) {
            boolean isAutoSearch = searchArgs.autoStart;
            searchCallback = new SearchCallback();
            // autoStart selects mode 1, and otherwise mode 0 is used.
            searchTask = new SearchSession(activity, searchCallback, isAutoSearch ? 1 : 0);
            searchTask.startRangeSearch(searchArgs.ssid, searchArgs.title);
        } else {
            Logger.logError(TAG, "mDBController is null at search");
            // -3 is recorded as the result when there is no DAO.
            notifySearchEnd(-3);
        }
    }

    private void notifySearchEnd(int result) {
        // Stored before onSearchEnd fires, so the listener can already read it through
        // getSearchResult inside that callback.
        searchResult = result;
        if (listener != null) {
            listener.onSearchEnd();
        } else {
            Logger.logError(TAG, "mListener is null at onSearchEnd");
        }
    }

    public int getSearchResult() {
        return searchResult;
    }

    private void notifySearchCancel() {
        if (listener != null) {
            listener.onSearchCancel();
        } else {
            Logger.logError(TAG, "mListener is null at onSearchCancel");
        }
    }

    public void cancelSearch() {
        // Does nothing when startSearch has not yet created the task.
        if (searchTask != null) {
            searchTask.cancel();
        }
    }

    private void notifyMfpFound(PrinterInfoBundle mfp) {
        if (listener != null) {
            listener.onMfpFound(mfp);
        } else {
            Logger.logError(TAG, "mListener is null at onResponceSearchMfp");
        }
    }

    interface SearchListener {
        void onSearchEnd();

        void onMfpFound(PrinterInfoBundle printerInfoBundle);

        void onSearchCancel();
    }

    private class SearchCallback extends SearchProgressHelper {
        @Override
        public void showProgress() {
        }

        @Override
        public void handleResult(PrinterInfoBundle printerInfoBundle) {
            // Results without an IP address are dropped. A result matches when its IP string
            // equals ssid, or when its non-empty DNS name equals ssid ignoring case. For example,
            // DNS name "MFP-A" matches ssid "mfp-a", while a null DNS name never matches.
            if (printerInfoBundle != null && !TextUtils.isEmpty(printerInfoBundle.ipAddress)) {
                if (printerInfoBundle.ipAddress.equals(searchArgs.ssid)
                        || !(TextUtils.isEmpty(printerInfoBundle.dnsName) || !printerInfoBundle.dnsName.equalsIgnoreCase(searchArgs.ssid))) {
                    notifyMfpFound(printerInfoBundle);
                }
            }
        }

        @Override
        public void onSearchFinished(int result) {
            // -1 shows a short toast (duration 0) and reports a cancel instead of an end, leaving
            // searchResult unchanged.
            if (result == -1) {
                Toast.makeText(activity, R.string.error_dlg_message_101, 0).show();
                notifySearchCancel();
                return;
            }
            notifySearchEnd(result);
        }
    }
}
