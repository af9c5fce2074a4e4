/*
 * When a view in SharePointAccountEditFragment gains focus, the listener makes the domain name
 * field editable and selects its placeholder. It then forces the soft keyboard visible and moves
 * focus to that field. Losing focus does nothing.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

class SharePointAccountFocusListener implements View.OnFocusChangeListener {
    final SharePointAccountEditFragment fragment;

    SharePointAccountFocusListener(SharePointAccountEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // The field is enabled and made focusable before focusDomainName runs, since a
            // disabled or unfocusable view cannot take focus.
            this.fragment.domainNameEdit.setEnabled(true);
            this.fragment.domainNameEdit.setFocusable(true);
            this.fragment.selectDomainPlaceholder(
                    this.fragment.domainNameEdit);
            // getActivity is null while the fragment is detached. The soft input mode change is
            // then skipped, but focusDomainName still runs.
            Activity activity = this.fragment.getActivity();
            if (activity != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    // The keyboard shows with the domain field.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
            this.fragment.focusDomainName();
        }
    }
}
