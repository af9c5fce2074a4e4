/*
 * Callback for WifiP2pHelper.cancelConnection; it only logs, under the helper's tag, whether the
 * Wi-Fi Direct cancel request succeeded or failed, and changes no state.
 */
package eu.sellalin.ineoprint.ui.wifi;

import android.net.wifi.p2p.WifiP2pManager;

import eu.sellalin.ineoprint.ui.log.Logger;

class CancelConnectListener implements WifiP2pManager.ActionListener {

	final WifiP2pHelper owner;

	CancelConnectListener(WifiP2pHelper owner) {
		this.owner = owner;
	}

	/**
	 * WifiP2pManager.ActionListenerの実装
	 */
	@Override
	public void onSuccess() {
		Logger.logDebug(WifiP2pHelper.TAG,
				"WiFiP2p cancel connection is Success");
	}

	/**
	 * WifiP2pManager.ActionListenerの実装
	 */
	@Override
	public void onFailure(int reason) {
		// The failure reason code is neither logged nor acted on.
		Logger.logDebug(WifiP2pHelper.TAG,
				"WiFiP2p cancel connection is Failed");
	}
}
