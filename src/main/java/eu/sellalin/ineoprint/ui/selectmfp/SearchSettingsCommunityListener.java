/*
 * Receives the community dialog's outcome for the search settings: a selected name is stored on
 * the activity and pushed to the settings fragment, while cancelling changes nothing.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

class SearchSettingsCommunityListener implements MessageDialog.CommunityListener {
    final SelectMfpActivity activity;

    SearchSettingsCommunityListener(SelectMfpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCommunitySelected(String community) {
        activity.communityName = community;
        activity.searchSettingsFragment.setCommunityName(activity.communityName);
    }

    @Override
    public void onCancelled() {
    }
}
