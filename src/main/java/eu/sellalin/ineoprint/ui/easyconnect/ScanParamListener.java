/*
 * Callback carrying scan output paths, scan parameters, an error code and an outcome.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.scan.MfpScanParam;

public interface ScanParamListener {
    void onScanParam(ArrayList<String> list, MfpScanParam param, int error, int number);
}
