/*
 * Turns a spinner position into the fragment's N-up layoutValue string and switches the fragment's
 * other N-up options on or off. Positions 1 to 5 give "2in1", "4in1", "6in1", "9in1" and "16in1",
 * all of which are PrintMenuStrings keys.
 */
package eu.sellalin.ineoprint.ui.print;

import android.view.View;

class NupItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
    final PrintNupSettingDialogFragment fragment;

    NupItemSelectedListener(PrintNupSettingDialogFragment f) {
        fragment = f;
    }

    @Override
    public void onItemSelected(android.widget.AdapterView<?> arg0, View arg1,
                               int arg2, long arg3) {

        // Position 0 disables the other options; every other position enables them.
        if (arg2 == 0) {
            fragment.setOptionsEnabled(false);
        } else {
            fragment.setOptionsEnabled(true);
        }

        switch (arg2) {
            case 1:
                fragment.layoutValue = "2in1";
                break;

            case 2:
                fragment.layoutValue = "4in1";
                break;

            case 3:
                fragment.layoutValue = "6in1";
                break;

            case 4:
                fragment.layoutValue = "9in1";
                break;

            case 5:
                fragment.layoutValue = "16in1";
                break;

            // Position 0 lands here: layout becomes "OFF", the order spinner returns to its first
            // entry and the border switch is unchecked, each only if that view exists.
            default:
                fragment.layoutValue = "OFF";
                if (fragment.orderSpinner != null) {
                    fragment.orderSpinner.setSelection(0);
                }
                if (fragment.borderSwitch != null) {
                    fragment.borderSwitch.setChecked(false);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(android.widget.AdapterView<?> arg0) {
    }
}
