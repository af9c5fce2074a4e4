package eu.sellalin.ineoprint.ui.settings.mail;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Static input checks for the mail forms. Every check treats a null field or null text as invalid.
 */
public class MailValidator
{
    private static final Pattern emailPattern = Pattern.compile("^(([0-9a-zA-Z])|(\\x21)|([\\x23-\\x27])|(\\x2A)|(\\x2B)|([\\x2D-\\x2F])|(\\x3D)|(\\x3F)|(\\x40)|([\\x5E-\\x60])|([\\x7B-\\x7D])|(\\~))*$");
    private static MailValidator instance = null;
    private static int maxPort = 65535;
    private static int minPort = 1;

    /**
     * isNotEmpty, hasText, hasTextValue, hasTextContent, hasTextInput and hasTextEntry all run the
     * same test. Any text of length one or more passes, even if it is only spaces.
     */
    public static boolean isNotEmpty(EditText edittext)
    {
        boolean flag;
        if (edittext != null && edittext.getText() != null && edittext.getText().length() != 0)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    public static boolean isValidEmail(EditText edittext)
    {
        boolean flag = false;
        if (edittext != null && edittext.getText() != null && edittext.getText().length() != 0)
        {
            String s = edittext.getText().toString();
            int i = s.indexOf("@");
            // Exactly one "@" is required: the first and last index must be the same and not -1.
            // The pattern only limits which characters may occur. It does not check where the "@"
            // sits.
            if (i != -1 && i == s.lastIndexOf("@") && matchesPattern(s, emailPattern))
            {
                flag = true;
            }
        }
        return flag;
    }

    private static boolean matchesPattern(String s, Pattern pattern)
    {
        return pattern.matcher(s).matches();
    }

    public static boolean hasText(EditText edittext)
    {
        boolean flag;
        if (edittext != null && edittext.getText() != null && edittext.getText().length() != 0)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    public static boolean hasTextValue(EditText edittext)
    {
        boolean flag;
        if (edittext != null && edittext.getText() != null && edittext.getText().toString().length() != 0)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    public static boolean hasTextContent(EditText edittext)
    {
        if (edittext == null || edittext.getText() == null || edittext.getText().toString().length() == 0)
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * The range is 1 to 65535 inclusive. "0" fails and "65535" passes.
     */
    public static boolean isValidPort(EditText edittext)
    {
        boolean flag;
        if (edittext != null && edittext.getText() != null && edittext.getText().toString().length() != 0 && isPortInRange(Integer.parseInt(edittext.getText().toString())))
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    public static boolean isPortInRange(int i)
    {
        boolean flag;
        if (minPort <= i && i <= maxPort)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    public static boolean hasTextInput(EditText edittext)
    {
        boolean flag;
        if (edittext != null && edittext.getText() != null && edittext.getText().toString().length() != 0)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    public static String getLocalPart(String s)
    {
        String as[];
        String s1 = "";
        if (s != null && s.indexOf("@") == s.lastIndexOf("@") && (as = s.split("@")).length > 1)
        {
            return as[0];
        } else
        {
            return s1;
        }
    }

    public static String getDomain(String s)
    {
        String as[];
        String s1 = "";
        if (s != null && s.indexOf("@") == s.lastIndexOf("@") && (as = s.split("@")).length > 1)
        {
            return as[1];
        } else
        {
            return s1;
        }
    }

    public static boolean hasTextEntry(EditText edittext)
    {
        boolean flag;
        if (edittext != null && edittext.getText() != null && edittext.getText().length() != 0)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }
}
