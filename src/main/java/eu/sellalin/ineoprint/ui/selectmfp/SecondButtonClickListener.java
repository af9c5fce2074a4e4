/*
 * Reports a click on its view to the fragment's listener as main button 0; the first-button
 * listener reports 1.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.view.View;

class SecondButtonClickListener implements View.OnClickListener {
    final MainButtonFragment fragment;

    SecondButtonClickListener(MainButtonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.listener.onMainButtonClicked(0);
    }
}
