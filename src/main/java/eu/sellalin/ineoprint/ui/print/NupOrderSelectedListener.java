/*
 * Stores the chosen N-up page order in the fragment as one of four strings that are also
 * PrintMenuStrings keys. Positions 1 to 3 pick a specific order, and position 0 or any other
 * position gives "FROM_LEFT_TO_RIGHT".
 */
package eu.sellalin.ineoprint.ui.print;

import android.view.View;

class NupOrderSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
    final PrintNupSettingDialogFragment fragment;

    NupOrderSelectedListener(PrintNupSettingDialogFragment f) {
        fragment = f;
    }

    @Override
    public void onItemSelected(android.widget.AdapterView<?> arg0, View arg1,
                               int arg2, long arg3) {

        switch (arg2) {
            case 1:
                fragment.orderValue = "VERTICALLY_FROM_TOP_LEFT";
                break;

            case 2:
                fragment.orderValue = "FROM_RIGHT_TO_LEFT";
                break;

            case 3:
                fragment.orderValue = "VERTICALLY_FROM_TOP_RIGHT";
                break;

            // Covers position 0 and every position outside 1 to 3.
            default:
                fragment.orderValue = "FROM_LEFT_TO_RIGHT";
                break;
        }
    }

    @Override
    public void onNothingSelected(android.widget.AdapterView<?> arg0) {
        // Clearing the selection leaves the last orderValue in place.
        return;
    }
}
