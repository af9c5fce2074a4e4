/*
 * Answers the utility text commands that BGExecController sends. "broadcast" is passed to the
 * service with all its fields, "getuser" replies with the login user name and "getauth" replies
 * with the service's stored token. Any other first word gets no reply.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import java.io.OutputStream;

class UtilThreadHandler extends CommandListener {
	
	final BGManagerService service;
	
	UtilThreadHandler (BGManagerService service) {
		this.service = service;
	}
	
	
	
	/**
     * 受信したコマンドを処理する
     */
	@Override
	public void handleCommand(String line, OutputStream os)
	{
		DebugLog.logVerbose("BGManagerService", "UtilThreadControl.onRecive()Str command = "+ line);

		String[] splitBuf = line.split(" ");
		
		if (splitBuf[0].equals("broadcast")) {
			service.sendBroadcast(splitBuf);
		} else if (splitBuf[0].equals("getuser")) {
			String[] buf = new String[1];
			
			int localRet = service.getLoginUser(buf);
			
			if (localRet != 0) {
				DebugLog.logError("BGManagerService", "getLoginUser() error localRet = " + localRet);
			}
			
			// The reply is sent even when getLoginUser fails, with whatever buf[0] then holds,
			// which starts out null.
			String userName = buf[0];
			
			BGManagerService.mUtilThreadControl.sendString(os, userName);
			
		} else if (splitBuf[0].equals("getauth")) {
			DebugLog.logVerbose("BGManagerService", "expansion = " + splitBuf[1]);
			DebugLog.logVerbose("BGManagerService", "userId    = " + splitBuf[2]);
			
			// The token reply does not depend on the expansion or user fields; those are only
			// logged.
			BGManagerService.mUtilThreadControl.sendString(os, BGManagerService.mToken);
			DebugLog.logVerbose("BGManagerService", "UtilThreadControl.onRecive()End = " );	
		}
	}
	
}
