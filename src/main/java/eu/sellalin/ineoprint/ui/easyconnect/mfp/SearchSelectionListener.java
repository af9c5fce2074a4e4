/*
 * Receives the outcome of a community choice in a MessageDialog and acts directly on an
 * ECSearchMfpFragment. A chosen name restarts the search with that title, while cancelling reports
 * search result 1, the same code SearchResetClickListener reports.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import eu.sellalin.ineoprint.ui.selectmfp.MessageDialog;

class SearchSelectionListener implements MessageDialog.CommunityListener {
    final ECSearchMfpFragment fragment;

    SearchSelectionListener(ECSearchMfpFragment fragment) {
        this.fragment = fragment;
    }


    /**
     * Shows the search progress again, keeps the picked community name and searches again.
     */
    @Override
    public void onCommunitySelected(String communityName) {
        fragment.searchParam.title = communityName;
        fragment.mDeviceInfo.showSearchDialog();
        // The name shown in the dialog is the one just stored in searchParam.title, so both match
        // before retrySearch runs.
        fragment.mDeviceInfo.setCommunityName(fragment.searchParam.title);
        fragment.retrySearch();
    }

    @Override
    public void onCancelled() {
        fragment.notifySearchResult(1);
    }
}
