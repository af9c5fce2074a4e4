/*
 * Tracks whether this device has a connected Wi-Fi Direct peer. The constructor gets the P2P
 * manager and channel and requests the peer list at once, and WifiStateReceiver, added by
 * registerMonitor and removed by unregisterMonitor, requests it again on each known P2P broadcast.
 * Each answer lands in onPeersAvailable, which recomputes the two static flags and then notifies
 * the listener. Because the flags are static, all instances share them, and they can be read
 * through the static getters.
 */
package eu.sellalin.ineoprint.ui.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * Wi-Fi Direct のピア接続状態を監視する
 */
public class WifiP2pHelper implements WifiP2pManager.PeerListListener {

	static String TAG = WifiP2pHelper.class.getSimpleName();

	public interface PeerListUpdateListener {
		void onPeersChanged();
	}

	// IntentFilter
	private static final String[] ACTIONS =
			new String[] { WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION, WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION,
					WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION,
					WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION
        };

	/**
	 * Static, so constructing any helper resets both flags for all callers; after that only
	 * onPeersAvailable sets them.
	 */
	private static boolean wifiConnected = false;
	private static boolean peersScanned = false;

	private WifiP2pManager manager;
	private WifiP2pManager.Channel channel;
	private WifiStateReceiver receiver;
	private PeerListUpdateListener listener;

	/**
	 * WifiStateReceiverクラス
	 */
	private class WifiStateReceiver extends BroadcastReceiver {

		/**
		 * WifiManagerからの変化を受信する
		 * 
		 * @param context
		 *            コンテキスト
		 * @param intent
		 *            インテント
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			int idx = 0;

			// Linear search: idx stops at the matching index, or ends equal to ACTIONS.length when
			// the action is none of the four P2P actions.
			for (idx = 0; idx < ACTIONS.length; idx++) {
				if (ACTIONS[idx].equals(action))
					break;
			}
			// Unknown actions are only logged; each of the four known ones triggers a fresh peer
			// request, answered in onPeersAvailable.
			if (idx == ACTIONS.length) {
				Logger.logError(TAG, "Receive broadcast intent (unknown) : action = "
						+ action);
			} else {
				Logger.logDebug(TAG, "onReceive action = " + action);
				requestPeers();
			}
		}

	}

	/**
	 * コンストラクタ
	 */
	public WifiP2pHelper(Context context, PeerListUpdateListener listener) {
		Logger.logDebug(TAG, "PSMWifiP2pManager");
		this.listener = listener;
		// Cleared before the first request, so isPeersScanned reads false until the first answer
		// arrives.
		peersScanned = false;
		wifiConnected = false;

		if (context != null) {
			// WifiP2Pの取得
			manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
			// WifiP2Pの初期化
			channel = manager.initialize(context, context.getMainLooper(), null);
		}
		// Receiver生成
		receiver = new WifiStateReceiver();
		// 最初の情報取得
		requestPeers();
	}

	/**
	 * BroadcastReceiverの登録
	 * 
	 * @param activity
	 *            Activity
	 * @param filter
	 *            インテントフィルター
	 */
	public void registerMonitor(Activity activity, IntentFilter filter) {
		Logger.logDebug(TAG, "onResume");
		// The filter passed in decides which broadcasts arrive, and getMonitoringFilter builds one
		// for the same four actions. Peers are requested again because changes made while
		// unregistered were missed.
		activity.registerReceiver(receiver, filter);
		requestPeers();
	}

	public void unregisterMonitor(Activity activity) {
		Logger.logDebug(TAG, "onPause");
		// Android throws if the receiver is not currently registered, so each call must pair with
		// registerMonitor.
		activity.unregisterReceiver(receiver);
	}
	/**
	 * IntentFilterを取得する
	 * 
	 * @return 生成したインテントフィルター
	 */
	public IntentFilter getMonitoringFilter() {
		Logger.logDebug(TAG, "getMonitoringFilter");

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		return filter;
	}

	/**
	 * Wi-Fi direct接続されているかの判定
	 */
	public static boolean isWifiDirectConnected() {
		Logger.logDebug(TAG, "isWFDConnected  " + "current WifiP2pStatus = "
				+ wifiConnected);
		return wifiConnected;
	}

	/**
	 * ピア一覧を取得済みかの判定
	 */
	public static boolean isPeersScanned() {
		return peersScanned;
	}

	/**
	 * ピア一覧情報の要求
	 */
	private void requestPeers() {
		Logger.logDebug(TAG, "updateConnectionInfo");
		// Asynchronous: the answer is delivered to this object's onPeersAvailable, not returned.
		manager.requestPeers(channel, this);
	}

	public void setListener(PeerListUpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * WifiP2pManager.PeerListListenerの実装
	 * 
	 * @param list
	 *            ピア一覧
	 */
	@Override
	public void onPeersAvailable(WifiP2pDeviceList list) {
		// Reset first, so a null list, an empty one or one without a CONNECTED peer reports
		// disconnected; e.g. three AVAILABLE peers leave it false, while one CONNECTED peer sets
		// it true.
		wifiConnected = false;

		if (list != null) {
			List<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>();

			Collection<WifiP2pDevice> deviceList = list.getDeviceList();
			if (deviceList != null) {
                peers.addAll(deviceList);
                boolean applied = false;
                for (WifiP2pDevice peer : peers) {
                    if (peer.status == WifiP2pDevice.CONNECTED) {
                        applied = true;
                        break;
                    }
                }

                // 接続済みのピアがあれば接続中とみなす
                if (applied) {
                    wifiConnected = true;
                }
			}
		}
		// Set even for a null list, so it means an answer arrived, not that peers were found; the
		// listener runs only after both flags are final.
		peersScanned = true;
		if (listener != null) {
			listener.onPeersChanged();
		}
		Logger.logDebug(TAG, "WiFiP2p discoverd peer device connection = "
				+ wifiConnected);
	}

	public void cancelConnection() {
		// The outcome is only logged by CancelConnectListener.
		manager.cancelConnect(channel, new CancelConnectListener(this));
	}
}
