/*
 * Bundles a priority with setting items and string values, stored as given without length or null
 * checks. It passes the fixed code 17 to the ResultCode constructor, and calls Logger.logTrace and
 * Logger.logNote with the simple class name around the assignments.
 */
package eu.sellalin.ineoprint.ui.common;

import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter;
import eu.sellalin.ineoprint.ui.log.Logger;

public class SettingsRequest extends ResultCode {
    private static final String TAG = SettingsRequest.class.getSimpleName();
    public int priority;
    public PrintScanSettingListAdapter.SettingItem[] settings;
    public String[] values;

    public SettingsRequest(int priority, PrintScanSettingListAdapter.SettingItem[] settings, String[] values) {
        super(17);
        Logger.logTrace(TAG);
        this.priority = priority;
        this.settings = settings;
        this.values = values;
        Logger.logNote(TAG);
    }
}
