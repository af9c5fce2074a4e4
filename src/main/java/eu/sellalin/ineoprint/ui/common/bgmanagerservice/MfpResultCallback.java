/*
 * Takes the result code through a(res), broadcasts it as the library result through the manager,
 * then clears the manager's current command.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import jp.co.dalvolor.sdk.a_2;

class MfpResultCallback implements a_2 {
	
	final BGMFPManager manager;
	
	MfpResultCallback (BGMFPManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void a(int res) {
		DebugLog.logVerbose("BGMFPManager", "resultCB()Str result = "+res);
		
		manager.setlibraryResult(res);
		manager.cmdClear(manager.mCmd);

		DebugLog.logVerbose("BGMFPManager", "resultCB()Str");
	}
}
