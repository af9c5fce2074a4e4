package eu.sellalin.ineoprint.ui.selectmfp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The real TabHost in place of Robolectric's ShadowTabHost, which adds no tab buttons and hides no tab
 * content: no methods of its own, so the tab bar shows and one tab's content at a time, as on a phone.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
