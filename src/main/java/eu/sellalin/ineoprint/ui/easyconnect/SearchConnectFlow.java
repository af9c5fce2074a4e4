/*
 * Connects to a given network and device over at most two screens, driven by the three-row table
 * IdealFlow_UC, with mMode as the row and mCount as the outcome column set by the callbacks. From
 * mode 0 it shows the device search screen when a network is available, or the Wi-Fi switch screen
 * otherwise. After the search, outcome 1 leads to a check of the current SSID, which either
 * finishes with success or shows the Wi-Fi switch screen. Both callbacks copy their outcome into
 * mCount and mSelectIndex, and createConnector returns that index with the Wi-Fi flags as a
 * WiFiState.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.Context;

import eu.sellalin.ineoprint.ui.easyconnect.mfp.ECSearchMfpFragment;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.easyconnect.wifi.ECWiFiSwitchFragment;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfoBundle;

public class SearchConnectFlow extends EasyConnectBase {


    /**
     * Constructor values kept for building the search and Wi-Fi switch screens.
     */
    private String targetSsid = null;
    private String myDevicePassword = null;
    private String activationKey = null;
    private int myNetworkId = 3;
    private String myHostIP = null;


    public SearchConnectFlow(String ssid, String mydeviceIP, String key, int networkId, String ip, Context context) {
        super(ssid, mydeviceIP, key, networkId, ip, context);

        targetSsid = ssid;
        myDevicePassword = mydeviceIP;
        activationKey = key;
        myNetworkId = networkId;

        myHostIP = ip;
    }


    @Override
    public ECBaseFragment createFragment() {
        int nextPosition;

        mFragment = null;

        // Mode 3 means finished; the check also bounds the lookup to the table's rows 0 to 2.
        if (mMode >= 3)
            return mFragment;

        // Example: mode 0 with outcome 0 gives 1, and mode 1 with outcome 1 gives 2. A value of 3
        // has no case, so null is returned and mMode is left unchanged.
        nextPosition = IdealFlow_UC[mMode][mCount];

        switch (nextPosition) {
            case 1: {

                if (EasyConnectUtil.isNetworkAvailable(getContext()) == true) {
                    mFragment = createMfpSearchFragment();
                    mMode = nextPosition;
                } else {
                    mFragment = createWiFiSwitchFragment();
                    mMode = 2;
                }
            }
            break;

            case 2: {
                // A matching SSID finishes with success (index 0) and shows no screen.
                if (isCurrentSsidMatch() == true) {
                    mMode = 3;
                    mSelectIndex = 0;
                } else {
                    mFragment = createWiFiSwitchFragment();
                    mMode = nextPosition;
                }
            }
            break;
        }

        return mFragment;
    }

    private ECSearchMfpFragment createMfpSearchFragment() {
        ECSearchMfpFragment fragment = null;

        fragment = ECSearchMfpFragment.newInstance();

        if (fragment != null) {
            fragment.setSearchParam(buildSearchParam(targetSsid, null));
        }

        return fragment;
    }


    /**
     * The title is fixed and searching is disabled; the search screen caller passes a null
     * password.
     */
    private ECSearchMfpFragment.SearchParam buildSearchParam(String ssid, String password) {
        ECSearchMfpFragment.SearchParam param = new ECSearchMfpFragment.SearchParam();

        param.ssid = ssid;
        param.title = "public";
        param.autoStart = isLaunchModeOne();
        param.keyword = password;
        param.searchEnabled = false;

        targetSsid = ssid;

        return param;
    }

    /**
     * Hands the constructor's password, key, network id and host IP to the switch screen.
     */
    @Override
    protected ECWiFiSwitchFragment createWiFiSwitchFragment() {
        ECWiFiSwitchFragment fragment = null;

        fragment = ECWiFiSwitchFragment.newInstance();

        if (fragment != null)
            fragment.setConnectionParams(myDevicePassword, activationKey, myNetworkId, myHostIP);

        return fragment;
    }


    /**
     * Indices 0 to 2 produce a WiFiState with the flags and pending index stored by
     * onConnectionChanged; other indices give null.
     */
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

        param = new WiFiState(result, mFlagConnected, mFlagReady, mPendingIndex);

        return param;
    }

    /**
     * Only [0][0] = 1 and [1][1] = 2 lead to screens; every other entry is 3, the finished mode.
     */
    private static final int IdealFlow_UC[][] = {{1, 3, 3},// 0
            {3, 2, 3},// 1
            {3, 3, 3},// 2
    };


    @Override
    public void onMfpChanged(int number, PrinterInfoBundle info) {
        mCount = number;
        mSelectIndex = number;


        EasyConnectUtil.setSelectedMfp(info);
    }


    /**
     * itemNo serves as both the next column and the result index.
     */
    @Override
    protected void onConnectionChanged(boolean connected, boolean ready, int wifiNo, int itemNo) {
        mSelectIndex = itemNo;
        this.mFlagConnected = connected;
        this.mFlagReady = ready;
        this.mPendingIndex = wifiNo;
        this.mCount = itemNo;
    }

}
