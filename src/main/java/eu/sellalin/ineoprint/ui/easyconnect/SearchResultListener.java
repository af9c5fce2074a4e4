/*
 * Callback reporting a search outcome together with the device found and the search parameters
 * used.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import eu.sellalin.ineoprint.ui.easyconnect.mfp.ECSearchMfpFragment;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfoBundle;

public interface SearchResultListener {
    void onSearchResult(int states, PrinterInfoBundle mfp, ECSearchMfpFragment.SearchParam param);
}
