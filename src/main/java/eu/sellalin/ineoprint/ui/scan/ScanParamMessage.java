/*
 * A ResultCode subclass with a public path field that starts as null.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.common.ResultCode;

public class ScanParamMessage extends ResultCode {

    public String path = null;

    public ScanParamMessage(int value1) {
        super(value1);
    }

}
