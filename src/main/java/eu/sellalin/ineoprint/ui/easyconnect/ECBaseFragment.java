/*
 * Base fragment that keeps the hosting Activity while attached and holds a set of collaborator
 * references, which subclasses inject together through setupSettings. mActivity is set in onAttach
 * and cleared in onDetach, so it is null outside that window. onCreateView returns null, so a
 * subclass shows no view unless it overrides it.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;

public abstract class ECBaseFragment extends Fragment {

	protected StateCallback mMenuData = null;
	protected SearchResultListener mJobData = null;
	public StateListener mPrintSetting = null;
	public WiFiSettingsListener mScanSetting = null;
	public PrintParamListener mCopySetting = null;
	protected ScanParamListener mFaxSetting = null;

	protected Activity mActivity = null;

    public EasyConnectBase mDeviceInfo = null;
    public ErrorDialogHelper mBgManager = null;

    public abstract void refreshContent();
    public abstract String getScreenTitle();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
    	super.onDetach();
    	mActivity = null;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

    /**
     * Overwrites all seven references at once, so passing null for any argument clears the
     * matching field.
     */
    protected void setupSettings(EasyConnectBase deviceInfo,
    		StateCallback statesData,
    		SearchResultListener recentActivity,
            StateListener displayPrint,
            WiFiSettingsListener displayScan,
            PrintParamListener displayCopy,
            ScanParamListener sendFaxSettting)
    {
        mDeviceInfo = deviceInfo;
        mMenuData = statesData;
        mJobData = recentActivity;
        mPrintSetting = displayPrint;
        mScanSetting = displayScan;
        mCopySetting = displayCopy;
        mFaxSetting = sendFaxSettting;
    }

	protected void onOptionSelected(int id) {};
}
