/*
 * Footer click handler: it always hides the keyboard, then opens the intent-app menu only while no
 * BitmapFactoryControl work is running and no page is loading.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.view.View;

import eu.sellalin.ineoprint.ui.common.service.BitmapFactoryControl;

class FooterClickListener implements View.OnClickListener
{
    final WebBrowserActivity activity;

    FooterClickListener(WebBrowserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.hideKeyboard();
        if (!BitmapFactoryControl.isRunning() && !activity.loading)
        {
            activity.showIntentAppMenu();
        }
    }    

}
