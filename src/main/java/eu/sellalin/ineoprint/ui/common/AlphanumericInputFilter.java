package eu.sellalin.ineoprint.ui.common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Alphanumeric input field filter.  This input field filter ensures that only
 * alphanumeric characters can be added to the input field.
 */
public class AlphanumericInputFilter implements InputFilter
{
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // The whole inserted text must be ASCII letters or digits. One other character rejects all
        // of it, so pasting "ab-1" inserts nothing.
        String patternString = "^[a-zA-Z0-9]+$";
        String sourceStr = source.toString();
        
        if(!sourceStr.matches(patternString))
        {
            // Returning an empty string drops the insertion. Deleting text is still allowed, since
            // an empty source is replaced by nothing anyway.
            return "";
        }
        
        return source;
    }
}
