/*
 * Callback stub that ends a pending connection attempt when the service reports a folder sync and
 * forwards the result to the session's handler.
 */
package eu.sellalin.ineoprint.ui.mail.service;

import android.os.Message;
import android.os.RemoteException;

import java.util.List;

class MailFactoryControl$MailFactoryControlExecute$2 extends IMailFactoryCallback.Stub {

	final MailFactoryClient.ServiceSession owner;

	MailFactoryControl$MailFactoryControlExecute$2(MailFactoryClient.ServiceSession session) {
		owner = session;
    }

    @Override
    public void onFoldersSynced(int paramError, List<String> folders, int numberOfFolders, int numberOfMessages)
    		throws RemoteException {
    	// Static state is cleared before the handler check, so it resets even when the result has
    	// nowhere to go.
    	MailFactoryClient.connecting = false;
    	MailFactoryClient.session = null;
    	if (owner.handler != null) {
    		// ResultPayload takes the message count before the folder count.
    		MailFactoryClient.ServiceSession.ResultPayload payload = owner.new ResultPayload(folders, numberOfMessages, numberOfFolders);
    		Message m = owner.handler.obtainMessage(1, paramError, 0, payload);
    		owner.handler.sendMessage(m);
    	}
    }
}
