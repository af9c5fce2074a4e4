/*
 * A list row that wraps a printer record and may also carry an integration app. Throughout this
 * package, a non-null app is what marks the row as an app entry.
 */
package eu.sellalin.ineoprint.ui.selectmfp.printing;

import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;

public class RegistAppItem extends PrinterInfo {

    private IntegrationAppInfo app;

    public RegistAppItem(PrinterInfo2 print, IntegrationAppInfo app) {
        super(print);
        this.app = app;
    }

    public IntegrationAppInfo getApp() {
        return app;
    }

    /**
     * This is the single test the adapter, the click listener and the fragment use to tell app
     * rows from printer rows.
     */
    public boolean hasApp() {
        return this.app != null;
    }

}
