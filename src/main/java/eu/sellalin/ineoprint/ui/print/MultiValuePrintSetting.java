/*
 * A setting entry for a value that can be switched on or off and carries two integers; the tag and
 * code go to SettingEntry, while enabled, firstValue and secondValue stay public and can be
 * changed after construction.
 */
package eu.sellalin.ineoprint.ui.print;

import eu.sellalin.ineoprint.ui.common.setting.SettingEntry;
import eu.sellalin.ineoprint.ui.log.Logger;

public class MultiValuePrintSetting extends SettingEntry {

    private final static String TAG = MultiValuePrintSetting.class.getSimpleName();

    public boolean enabled;
    public int firstValue;
    public int secondValue;

    public MultiValuePrintSetting(String tag, int code, boolean enabled, int firstValue, int secondValue) {
        super(tag, code);
        Logger.logTrace(TAG);
        this.enabled = enabled;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        Logger.logNote(TAG);
    }
}
