/*
 * Callback through which a print outcome, a state value and the print parameters are handed on.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import jp.co.dalvolor.sdk.print.MfpPrintParam;

public interface PrintParamListener {
    void onPrintParam(int number, int state, MfpPrintParam param);
}
