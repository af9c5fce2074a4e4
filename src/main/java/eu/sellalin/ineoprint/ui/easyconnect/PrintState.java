/*
 * Result object for a finished print flow. Alongside the result type held by OperationResult, it
 * carries the print mode, the print parameters and the file list, all set once in the constructor
 * and read only through getters.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.print.MfpPrintParam;

public class PrintState extends OperationResult {


    private int printMode = 0;
    private MfpPrintParam printParam = null;
    private ArrayList<String> fileList = null;


    public PrintState(int type, int mode, MfpPrintParam param, ArrayList<String> list) {
        super(type);
        printMode = mode;
        printParam = param;
        fileList = list;
    }

    public int getPrintMode() {
        return printMode;
    }


    public MfpPrintParam getPrintParam() {
        return printParam;
    }


    public ArrayList<String> getFileList() {
        return fileList;
    }
}
