/*
 * Setting entry with a tag and code, plus three public text fields (label, valueText and
 * description) that stay null until assigned.
 */
package eu.sellalin.ineoprint.ui.print;

import eu.sellalin.ineoprint.ui.common.setting.SettingEntry;

public class StringPrintSetting extends SettingEntry {
    public String label = null;
    public String valueText = null;
    public String description = null;

    public StringPrintSetting(String tag, int code) {
        super(tag, code);
    }
}
