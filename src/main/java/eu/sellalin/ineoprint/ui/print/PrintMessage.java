/*
 * Result message with code 1006 that carries a file path, job name and tag, plus message text that
 * starts empty and a cancelled flag that starts false.
 */
package eu.sellalin.ineoprint.ui.print;

import eu.sellalin.ineoprint.ui.common.ResultCode;

public class PrintMessage extends ResultCode {
    public String path;
    public String name;
    public String tag;
    public String message = "";

    public boolean cancelled = false;

    public PrintMessage(String filePath, String jobName, String tag) {
        super(1006);
        this.path = filePath;
        this.name = jobName;
        this.tag = tag;
    }
}
