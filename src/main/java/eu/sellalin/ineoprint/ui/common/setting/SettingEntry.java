/*
 * Pairs a setting name with an int value; instances are what OnUpdateValuesListener.onUpdateValues
 * receives. Both fields are public and mutable.
 */
package eu.sellalin.ineoprint.ui.common.setting;

import eu.sellalin.ineoprint.ui.log.Logger;

public class SettingEntry {
    private static final String TAG = SettingEntry.class.getSimpleName();

    public String name;         // name
    public int value;

    /**
     * construct
     *
     * @param name  name
     * @param value value
     */
    public SettingEntry(String name, int value) {
        Logger.logTrace(TAG);
        this.name = name;
        this.value = value;
        Logger.logNote(TAG);
    }
}
