/*
 * Result of the Wi-Fi flows. isWifiEnabled returns the first constructor flag, isWifiConnected
 * returns the second, and getNetworkId returns the number.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

public class WiFiState extends OperationResult {


    private boolean isConnected = false;
    private boolean status = false;
    private int wifi = -1;


    public WiFiState(int result, boolean flag, boolean state, int number) {
        super(result);

        isConnected = flag;
        status = state;
        wifi = number;
    }


    public boolean isWifiEnabled() {
        return isConnected;
    }

    public boolean isWifiConnected() {
        return status;
    }


    public int getNetworkId() {
        return wifi;
    }


}
