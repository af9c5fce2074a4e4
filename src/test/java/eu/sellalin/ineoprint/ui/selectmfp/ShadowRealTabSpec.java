package eu.sellalin.ineoprint.ui.selectmfp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** The real TabHost.TabSpec in place of Robolectric's, for the real TabHost (ShadowRealTabHost). */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
