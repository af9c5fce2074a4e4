package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import eu.sellalin.ineoprint.ui.selectmfp.MessageDialog;

class SearchSelectionListener implements MessageDialog.CommunityListener {
    final ECSearchMfpFragment fragment;

    SearchSelectionListener(ECSearchMfpFragment fragment) {
        this.fragment = fragment;
    }


    /**
     * Resets the helper and shows progress before setting the picked community name.
     */
    @Override
    public void onCommunitySelected(String communityName) {
        fragment.searchParam.title = communityName;
        fragment.communityHelper.reset();
        fragment.searchTask.showProgress();
        fragment.communityHelper.setCommunityName(fragment.searchParam.title);
    }

    /**
     * Cancelling the community choice reports search result 1.
     */
    @Override
    public void onCancelled() {
        fragment.notifySearchResult(1);
    }
}
