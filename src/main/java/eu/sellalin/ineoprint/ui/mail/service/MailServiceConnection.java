/*
 * Receives the bind result for one ServiceSession and, if that session is still the active one,
 * registers its callback and runs its request on the service. On disconnect it clears the client's
 * static state and posts a reset to the session's handler.
 */
package eu.sellalin.ineoprint.ui.mail.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

class MailServiceConnection implements ServiceConnection {
	
	final MailFactoryClient.ServiceSession session;

	MailServiceConnection(MailFactoryClient.ServiceSession serviceSession) {
		session = serviceSession;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		// If release ran between bind and connect, the static session is null and the pending
		// request is dropped.
		if (MailFactoryClient.session == null) {
			MailFactoryClient.connecting = false;
			session.request = null;
		}

		if (session.request == null || MailFactoryClient.session == null)
			return;

		try {

			session.service = IMailFactoryService.Stub.asInterface(service);
			session.service.registerCallback(session.callback);

			// 現状リクエスト種別は一つのみ。
			switch (session.request.getType()) {
			// Type 0 is the only type handled; any other type does nothing.
			case 0:
				session.service.start(session.request.getAccount(),
						session.request.getUser(),
						session.request.getNumber(),
						session.request.getPassword(),
						session.request.getAddress());
				break;
			}

		} catch (RemoteException e) {
			MailFactoryClient.connecting = false;
			MailFactoryClient.session = null;
		} catch (Exception e) {
			MailFactoryClient.connecting = false;
			MailFactoryClient.session = null;
		} finally {
			// The request is cleared so that a later reconnect of this binding does not run the
			// fetch again.
			session.request = null;
		}

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		MailFactoryClient.connecting = false;
		MailFactoryClient.session = null;
		// Message code 0 is HANDLER_KEY_RESET, which calls onReset and then runs the teardown.
		if (session.handler != null) {
			// リセット通知
			session.handler.sendMessage(session.handler.obtainMessage(0));
		}
	}

}
