/*
 * A result code 2102 message that carries a scanned file's path. Its finished flag and result path
 * start as false and null.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.log.Logger;

public class ScanFileMessage extends ResultCode {
    private static final String tag = ScanFileMessage.class.getSimpleName();
    public String filePath;
    public boolean finished = false;
    public String resultPath = null;

    public ScanFileMessage(String value1) {
        super(2102);
        Logger.logTrace(tag);

        filePath = value1;
        Logger.logNote(tag);
    }
}
