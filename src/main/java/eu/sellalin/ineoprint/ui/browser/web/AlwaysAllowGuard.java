/*
 * A Validatable whose check always passes; it holds the browser activity it was created for but
 * never consults it.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import eu.sellalin.ineoprint.ui.common.Validatable;

class AlwaysAllowGuard implements Validatable
{
    final WebBrowserActivity activity;
    
    AlwaysAllowGuard(WebBrowserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean isValid()
    {
        return true;
    }
}
