/*
 * Callback given each received command and the stream to reply on.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import java.io.OutputStream;

public abstract class CommandListener {

	abstract public void handleCommand(String command, OutputStream res);
}
