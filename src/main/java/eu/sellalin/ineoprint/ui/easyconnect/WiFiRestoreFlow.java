/*
 * Shows the Wi-Fi restore screen once and then finishes. From mode 0 with outcome 0 the table
 * yields 1 and builds the screen from the stored Wi-Fi flags; every other entry yields 2, which
 * returns null. onProgress copies the screen's outcome into mCount and mSelectIndex, so outcome 0
 * leads to row 1 and ends, and createConnector reports that index.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.Context;

import eu.sellalin.ineoprint.ui.easyconnect.wifi.ECWiFiRestoreFragment;

public class WiFiRestoreFlow extends EasyConnectBase {

    public WiFiRestoreFlow(boolean connected, boolean ready, int wifiNo, Context context) {
        super(connected, ready, wifiNo, context);
        this.mFlagConnected = connected;
        this.mFlagReady = ready;
        this.mPendingIndex = wifiNo;
    }


    @Override
    public ECBaseFragment createFragment() {
        int nextPosition;

        mFragment = null;

        if (mMode >= 2)
            return mFragment;

        nextPosition = RestoreFlow_UC[mMode][mCount];

        switch (nextPosition) {
            case 1: {
                mFragment = createRestoreFragment();
                mMode = nextPosition;
            }
            break;
        }

        return mFragment;
    }

    private ECWiFiRestoreFragment createRestoreFragment() {
        ECWiFiRestoreFragment frag = null;

        frag = ECWiFiRestoreFragment.newInstance();

        if (frag != null)
            frag.setRestoreOptions(mFlagConnected, mFlagReady, mPendingIndex);

        return frag;
    }


    @Override
    OperationResult createConnector() {
        OperationResult param = null;
        int result = 99;

        switch (this.mSelectIndex) {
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
     * The step also serves as the result index; values outside 0 to 2 make createConnector return
     * null.
     */
    @Override
    protected void onProgress(int step) {
        mSelectIndex = step;
        mCount = step;
    }
}
