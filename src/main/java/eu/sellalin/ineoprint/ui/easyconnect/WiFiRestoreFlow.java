package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.Context;

import eu.sellalin.ineoprint.ui.easyconnect.wifi.ECWiFiRestoreFragment;

/**
 * Two-row flow whose only screen is the Wi-Fi restore fragment.
 */
public class WiFiRestoreFlow extends EasyConnectBase {

    public WiFiRestoreFlow(boolean connected, boolean ready, int wifiNo, Context context) {
        super(connected, ready, wifiNo, context);
        // These are the base fields that createRestoreFragment reads.
        this.connected = connected;
        this.ready = ready;
        this.wifiNo = wifiNo;
    }


    @Override
    public ECBaseFragment createFragment() {
        int nextPosition;

        fragment = null;

        // Position 2 is terminal.
        if (position >= 2)
            return fragment;

        // Only RestoreFlow_UC[0][0] = 1 shows the restore screen. Every other cell gives 2, which
        // matches no case, so null is returned.
        nextPosition = RestoreFlow_UC[position][itemNo];

        switch (nextPosition) {
            case 1: {
                fragment = createRestoreFragment();
                position = nextPosition;
            }
            break;
        }

        return fragment;
    }

    private ECWiFiRestoreFragment createRestoreFragment() {
        ECWiFiRestoreFragment frag = null;

        frag = ECWiFiRestoreFragment.newInstance();

        if (frag != null)
            frag.setRestoreOptions(connected, ready, wifiNo);

        return frag;
    }


    @Override
    OperationResult createConnector() {
        OperationResult param = null;
        int result = 99;

        switch (this.result) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            default:
                return null;
        }
        param = new OperationResult(result);

        return param;
    }

    private static final int RestoreFlow_UC[][] = {{1, 2, 2},// 0
            {2, 2, 2},// 1
    };


    /**
     * The step becomes both result and column, so createConnector maps 0 to 2 and returns null for
     * anything else.
     */
    @Override
    protected void onProgress(int step) {
        result = step;
        itemNo = step;
    }
}
