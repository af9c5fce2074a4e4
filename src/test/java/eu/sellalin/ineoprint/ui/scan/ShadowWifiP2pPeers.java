/*
 * Replaces WifiP2pManager.requestPeers in Robolectric so that code asking for Wi-Fi P2P peers gets
 * an answer, which is one empty peer list delivered later on the main looper.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Wi-Fi P2P for Robolectric, which has no answer to a peer request: the request is answered on the
 * main looper with an empty peer list, as a device with no P2P peers answers it.
 */
@Implements(WifiP2pManager.class)
public class ShadowWifiP2pPeers extends ShadowWifiP2pManager {

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, final WifiP2pManager.PeerListListener listener) {
        // A null listener is skipped, and the channel is never read, so any channel works.
        if (listener != null) {
            // Posting keeps the answer asynchronous: onPeersAvailable runs only when a test idles
            // the main looper, never inside requestPeers itself.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onPeersAvailable(new WifiP2pDeviceList());
                }
            });
        }
    }
}
