/*
 * Keeps the direction chosen in the direction dialog's spinner.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.view.View;
import android.widget.AdapterView;

class PhotoSelectDirectionListener implements AdapterView.OnItemSelectedListener {
    final PhotoSelectDirectionDialogFragment fragment;

    PhotoSelectDirectionListener(PhotoSelectDirectionDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The spinner position is the direction value.
        PhotoSelectDirectionDialogFragment.direction = position;
    }

    /**
     * The previous direction stays when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
