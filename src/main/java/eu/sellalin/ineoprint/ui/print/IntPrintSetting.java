/*
 * A setting entry that carries two integers: the first goes to SettingEntry through the
 * constructor as its code, and the second stays in the public, mutable value2 field.
 */
package eu.sellalin.ineoprint.ui.print;

import eu.sellalin.ineoprint.ui.common.setting.SettingEntry;
import eu.sellalin.ineoprint.ui.log.Logger;

public class IntPrintSetting extends SettingEntry {
    private final static String TAG = IntPrintSetting.class.getSimpleName();

    public int value2;

    public IntPrintSetting(String tag, int value1, int value2) {
        super(tag, value1);
        Logger.logTrace(TAG);
        this.value2 = value2;
        Logger.logNote(TAG);
    }
}
