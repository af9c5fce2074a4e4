package eu.sellalin.ineoprint.ui.mydocument;

import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Robolectric's Wi-Fi P2P shadow without peer requests: the peer list asked for by every
 * activity's Wi-Fi helper is answered, on the main looper, with no peers.
 */
@Implements(WifiP2pManager.class)
public class ShadowPeerListWifiP2pManager extends ShadowWifiP2pManager {

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, final WifiP2pManager.PeerListListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPeersAvailable(new WifiP2pDeviceList());
                }
            }
        });
    }
}
