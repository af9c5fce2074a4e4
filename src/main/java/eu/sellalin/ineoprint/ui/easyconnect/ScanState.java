/*
 * Result of a scan flow. Besides the result from OperationResult, it holds the file paths, the
 * scan parameters, an error code and whether progress should be shown, all set once in the
 * constructor and read through getters.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.scan.MfpScanParam;

public class ScanState extends OperationResult {

    private ArrayList<String> paths = null;
    private MfpScanParam scanParam = null;

    private int errorCode = 0;
    private boolean showProgress = false;


    public ScanState(int result, ArrayList<String> list, MfpScanParam param, int error, boolean flag) {
        super(result);

        paths = list;
        scanParam = param;
        errorCode = error;
        showProgress = flag;
    }


    public ArrayList<String> getPaths() {
        return paths;
    }

    public MfpScanParam getScanParam() {
        return scanParam;
    }

    public int getErrorCode() {
        return errorCode;
    }


    public boolean isShowProgress() {
        return showProgress;
    }
}
