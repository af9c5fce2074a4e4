/*
 * Error listener that inherits the missing-settings behaviour unchanged, so its OK reopens the
 * settings dialog the same way.
 */
package eu.sellalin.ineoprint.ui.launcher;

/**
 * OK of the "invalid characters" error: the settings dialog opens again with the values entered.
 */
class WebDAVInvalidCharsErrorListener extends WebDAVMissingSettingsErrorListener {

    WebDAVInvalidCharsErrorListener(WebDAVScanSettingDialog dialog) {
        super(dialog);
    }
}
