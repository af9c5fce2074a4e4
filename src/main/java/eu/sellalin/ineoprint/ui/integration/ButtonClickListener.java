package eu.sellalin.ineoprint.ui.integration;

import android.view.View;

/**
 * Listener for the button clicks on the IntentAppButtonFragment. Passes the click
 * to the fragment's listener with the button index 0.
 */
class ButtonClickListener implements View.OnClickListener {
    final IntentAppButtonFragment fragment;

    ButtonClickListener(IntentAppButtonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored, so every click reports index 0 whatever button it came
        // from.
        fragment.listener.onIntentAppButtonClick(0);
    }
}
