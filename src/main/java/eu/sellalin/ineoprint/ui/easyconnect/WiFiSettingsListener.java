/*
 * Callback reporting Wi-Fi connected and ready flags, a network number and a state.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

public interface WiFiSettingsListener {
    void onWiFiState(boolean connected, boolean ready, int wifiNo, int state);
}
