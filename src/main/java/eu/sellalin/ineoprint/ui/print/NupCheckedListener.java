/*
 * Mirrors a compound button's checked state into the fragment's borderValue as "ON" or "OFF",
 * which are also PrintMenuStrings keys.
 */
package eu.sellalin.ineoprint.ui.print;

class NupCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final PrintNupSettingDialogFragment fragment;

    NupCheckedListener(PrintNupSettingDialogFragment f) {
        fragment = f;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton arg0,
                                 boolean arg1) {
        if (arg1) {
            fragment.borderValue = "ON";
        } else {
            fragment.borderValue = "OFF";
        }

    }
}
