/*
 * A ResultCode with a file path and error code; the controller sends it with code 2005 to report a
 * scan result.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.common.ResultCode;

public class ScanResultMessage extends ResultCode {
    String path;
    int errorCode;

    public ScanResultMessage(int value1, String value2, int value3) {
        super(value1);
        path = value2;
        errorCode = value3;
    }

}
