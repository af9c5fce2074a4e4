/*
 * Handles the space-separated text commands read by the exec listener and forwards each one to
 * BGManagerService.mBGExecControl. "excute" starts the next transaction, "rebootcallback" closes
 * out after a restart, "callback" feeds a debug result, "setdummylib" sets the dummy values and
 * "getlist" passes three arguments on. "init" is accepted and ignored, and any other first word is
 * logged as an error.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import java.io.OutputStream;

class ExecThreadHandler extends CommandListener {
	
	final BGManagerService service;
	
	ExecThreadHandler (BGManagerService service) {
		this.service = service;
	}
	
    
    @Override
	public void handleCommand(String line, OutputStream os) {
		DebugLog.logVerbose("BGManagerService", "ExecThreadControl.onRecive()Str command = "+ line);

    	String[] splitBuf = line.split(" ");
		boolean flg;
		int	mRes;

		DebugLog.logVerbose("BGManagerService", "param = " + splitBuf[0]);


		if (splitBuf[0].equals("init")) {
            DebugLog.logVerbose("BGManagerService", "init Recived");

		} else if (splitBuf[0].equals("excute")) {
			// excuteコマンド受信
    		DebugLog.logVerbose("BGManagerService", "excute()Call");
    		BGManagerService.mBGExecControl.execute();
    		DebugLog.logVerbose("BGManagerService", "excute()Calld");

    	} else if (splitBuf[0].equals("rebootcallback")) {
    		// rebootcallbackコマンド受信
    		DebugLog.logVerbose("BGManagerService", "ServiceRebootCB()Call");
    		BGManagerService.mBGExecControl.onServiceReboot();
    		DebugLog.logVerbose("BGManagerService", "ServiceRebootCB()Calld");
    	} else if (splitBuf[0].equals("callback")) {
    		// callbackコマンド受信
    		mRes = Integer.parseInt(splitBuf[1]);

    		DebugLog.logVerbose("BGManagerService", "callback(" + mRes + ")Call");
    		BGManagerService.mBGExecControl.onDebugCommandResult(mRes);
    		// Of the commands handled here, only "callback" writes a reply, "dummy", on the same
    		// stream.
    		BGManagerService.mExecThreadControl.sendString(os, new String("dummy"));

    		DebugLog.logVerbose("BGManagerService", "callback()Calld");

    	} else if (splitBuf[0].equals("setdummylib")) {
    		// setdummylibコマンド受信
			flg = Integer.parseInt(splitBuf[1]) != 1? false : true;
			// The format is "setdummylib <flag> <result>": a flag of 1 enables the dummy and any
			// other number disables it, so "setdummylib 1 -3" sets true and -3. Missing or
			// non-numeric fields throw from the array index or parseInt.
			mRes = Integer.parseInt(splitBuf[2]);

    		DebugLog.logVerbose("BGManagerService", "setDummyLib()call");
    		BGManagerService.mBGExecControl.setDummyLib2(flg, mRes);
    		DebugLog.logVerbose("BGManagerService", "setDummyLib()calld");

    	} else if (splitBuf[0].equals("getlist")) {
    		DebugLog.logVerbose("BGManagerService", "getList()call");
			// getlist needs at least three fields after the command word, and any further fields
			// are dropped.
			String[] str = {splitBuf[1], splitBuf[2], splitBuf[3]};
			BGManagerService.mBGExecControl.getList2(str);
    		DebugLog.logVerbose("BGManagerService", "getList()calld");
    	} else {
    		DebugLog.logError("BGManagerService", "read() error");
    	}

	    DebugLog.logVerbose("BGManagerService", "ExecThreadControl.onRecive()End");
	}
}
