package eu.sellalin.ineoprint.ui.scan;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Implements InputFilter. for only acceptable character.
 */
class AsciiInputFilter implements InputFilter {
    final ScanSettingEncPdfDialogFragment fragment;

    AsciiInputFilter(ScanSettingEncPdfDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only source is checked; start, end and dest are ignored. Input with any character outside
        // printable ASCII, such as a paste containing one, is dropped whole.
        return filterAscii(source);
    }


    /**
     * method for checking if the input is printable ASCII characters only
     *
     * @param cs Input Character from source(keyboard)
     * @return the input if it is printable ASCII characters only, otherwise Empty("")
     */
    private CharSequence filterAscii(CharSequence cs) {
        // 0x20 to 0x7E covers space through tilde. Returning "" discards the input.
        return (!cs.toString().matches("[\\x20-\\x7e]*")) ? "" : cs;
    }
}
