/*
 * Reports a click on its view to the fragment's listener as main button 1; the second-button
 * listener reports 0.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.view.View;

class FirstButtonClickListener implements View.OnClickListener {
    final MainButtonFragment fragment;

    FirstButtonClickListener(MainButtonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.listener.onMainButtonClicked(1);
    }
}
