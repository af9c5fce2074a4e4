/*
 * Hosts one easy-connect flow at a time: the intent's operation type picks which flow object to
 * build, and that object hands out the screens shown in the fragment container one after another.
 * Each fragment reports back through one of the listener callbacks, which forwards the values to
 * the flow and then asks it for its next fragment. When the flow returns no fragment, the activity
 * turns the flow's OperationResult into a result code and optional extras, calls setResult and
 * finishes. The flow object, the current fragment and the per-operation extras are shared state
 * read by the creation, attach and finish steps.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.easyconnect.mfp.ECSearchMfpFragment;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.print.PrintFileHolder;
import eu.sellalin.ineoprint.ui.selectmfp.MFPConnectionInfo;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfoBundle;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.print.MfpPrintParam;
import jp.co.dalvolor.sdk.scan.MfpScanParam;

public class EasyConnectActivity extends PSMFragmentActivity implements StateCallback, PrintParamListener, ScanParamListener, SearchResultListener, StateListener, WiFiSettingsListener
{
	private static final String TAG2 = PrintFileHolder.class.getSimpleName();
	private EasyConnectBase easyConnectManager = null;
	/**
	 * Last fragment committed; while it is non-null a flow is already running and startManager
	 * does nothing.
	 */
	private ECBaseFragment currentFragment = null;
	/**
	 * Set from extra_operation_type; it becomes null when that extra is missing, and createManager
	 * then logs and returns null.
	 */
	private String operationType = "";
	private MFPConnectionInfo mfpConnectInfo = null;
	private String wifiSwitchIp = "";
	private String wifiSwitchSsid = "";
	private String wifiSwitchPass = "";
	/**
	 * Kept at 3 when the intent has no auth algorithm extra, the same fallback getIntExtra uses
	 * below.
	 */
	private int wifiSwitchAuthAlgorithm = 3;
	private String wifiSwitchPressId = "";
	private boolean wifiRestoreWifiFlg = false;
	private boolean wifiRestoreChgFlg = false;
	private int wifiRestoreNetIp = -1;
	private ArrayList<String> printFiles = null;
	private MFPConnectionInfo printConnectInfo = null;
	private MfpPrintParam printParam = null;
	private MfpPrintParam printAllSettingParam = null;
	private boolean printMfpCheck = false;
	private String printSendFrom = "";
	private MFPConnectionInfo scanConnectInfo = null;
	private MfpScanParam scanParam = null;
	private boolean scanMfpCheck = false;
	private String communityName = "";

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		readIntentExtras();
		setContentView(R.layout.easy_connect_activity);
	}

	/**
	 * Reads only the extras of the chosen operation type; fields of the other types keep their
	 * defaults and are not used, since createManager picks its arguments by the same type.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                operationType = bundle.getString("extra_operation_type");
                // An empty or missing type leaves all other fields at their defaults, and the
                // activity later finishes with result code 2 when it tries to start the flow.
                if (TextUtils.isEmpty(operationType)) return;

                if (operationType.equals("mfp_regist")) {
                    readMfpRegistExtras(intent);
                } else if (operationType.equals("wifi_switch")) {
                    readWifiSwitchExtras(intent);
                } else if (operationType.equals("wifi_restore")) {
                    readWifiRestoreExtras(intent);
                } else if (operationType.equals("print")) {
                    readPrintExtras(intent);
                } else if (operationType.equals("scan")) {
                    readScanExtras(intent);
                }
            }
        }
	}

	private void readMfpRegistExtras(Intent intent) {
        MFPConnectionInfo info = (MFPConnectionInfo) intent.getSerializableExtra("extra_mfp_connect_info");
        if (info != null) {
            mfpConnectInfo = info;
        }
    }

	private void readWifiSwitchExtras(Intent intent) {
        wifiSwitchIp = intent.getStringExtra("extra_wifi_switch_ip");
        wifiSwitchSsid = intent.getStringExtra("extra_wifi_switch_ssid");
        wifiSwitchPass = intent.getStringExtra("extra_wifi_switch_pass");
        wifiSwitchAuthAlgorithm = intent.getIntExtra("extra_wifi_switch_auth_algorithm", 3);
        wifiSwitchPressId = intent.getStringExtra("extra_wifi_switch_pressid");
    }

	private void readWifiRestoreExtras(Intent intent) {
        wifiRestoreWifiFlg = intent.getBooleanExtra("extra_wifi_restore_wifi_flg", false);
        wifiRestoreChgFlg = intent.getBooleanExtra("extra_wifi_restore_chg_flg", false);
        wifiRestoreNetIp = intent.getIntExtra("extra_wifi_restore_net_ip", -1);
    }

	/**
	 * Marks every touch that no view consumed as handled.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

	private void readPrintExtras(Intent intent) {
        printConnectInfo = (MFPConnectionInfo) intent.getSerializableExtra("extra_print_connect_info");
        printFiles = intent.getStringArrayListExtra("extra_print_files");
        printParam = (MfpPrintParam) intent.getSerializableExtra("extra_print_param");
        printAllSettingParam = (MfpPrintParam) intent.getSerializableExtra("extra_print_all_setting_param");
        printMfpCheck = intent.getBooleanExtra("extra_print_mfp_check", false);
        printSendFrom = intent.getStringExtra("extra_print_send_from");
    }

	private void readScanExtras(Intent intent) {
        scanConnectInfo = (MFPConnectionInfo) intent.getSerializableExtra("extra_scan_connect_info");
        scanParam = (MfpScanParam) intent.getSerializableExtra("extra_scan_param");
        scanMfpCheck = intent.getBooleanExtra("extra_scan_mfp_check", false);
    }

	@Override
	protected void onResume() {
		super.onResume();
		if (super.isForegroundSupported()) {
			startManager();
		}
	}

	/**
	 * Builds the flow and shows its first fragment only when no fragment is showing yet, so
	 * repeated resumes or peer changes do not restart a running flow. A null flow or a null first
	 * fragment ends the activity with result code 2.
	 */
	protected void startManager() {
		if (currentFragment == null) {
			// The flow must exist before showFragment, because onAttachFragment hands it to the
			// new fragment while it is attached.
			easyConnectManager = createManager();
			if (easyConnectManager != null) {
				ECBaseFragment fragment = easyConnectManager.createFragment();
				if (fragment != null) {
					showFragment(fragment);
				} else {
				    Logger.logError(TAG2, "nextFragment is null at onResume");
                    setResult(2, null);
                    finish();
				}
			} else {
			    Logger.logError(TAG2, "mEasyConnectMgr is null at onResume");
                setResult(2, null);
                finish();
			}
		} else {
		    Logger.logError(TAG2, "mCurrentFragment is null at onResume");
        }
	}

	@Override
	public void onPeersChanged() {
		super.onPeersChanged();
		// Starts the flow on a peer change only while resumed; startManager itself ignores the
		// call when a fragment is already showing.
		if (super.isActivityResumed()) {
			startManager();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Swaps the shown screen in one transaction: the old fragment is removed and the new one added
	 * to fragment_container, tagged with its screen title.
	 */
	private void showFragment(ECBaseFragment fragment) {
		if (fragment == null) {
			Logger.logError(TAG2, "fragment is null at startFragment");
		} else {
			FragmentManager fm = getSupportFragmentManager();
			if (fm == null) {
				Logger.logError(TAG2, "fragmentManager is null at startFragment");
			} else {
				FragmentTransaction ft = fm.beginTransaction();
				if (ft != null) {
					if (currentFragment != null) {
						ft.remove(currentFragment);
					}
					ft.add(R.id.fragment_container, fragment,
							fragment.getScreenTitle());
					// commitAllowingStateLoss lets the swap go through even after the activity
					// state has been saved, at the cost that the change can be lost if the
					// activity is restored.
					ft.commitAllowingStateLoss();
					// Updated only when a transaction was built, so the next swap removes the
					// fragment that is really shown.
					currentFragment = fragment;
				} else {
				    Logger.logError(TAG2, "ft is null at startFragment");
                }
			}
		}
	}

	/**
	 * Maps the operation type to its flow class and passes the extras read for that type; for
	 * example "print" gives a PrintOperationManager with the print files, both print params, the
	 * mfp-check flag as its sendAllLog and the sender. Unknown or empty types log and return null.
	 */
	private EasyConnectBase createManager() {
		EasyConnectBase manager = null;
		if (!TextUtils.isEmpty(operationType)) {
            if (operationType.equals("mfp_regist")) {
                manager = new PrintConnectFlow(mfpConnectInfo, this);
            } else if (operationType.equals("wifi_switch")) {
                manager = new SearchConnectFlow(wifiSwitchIp, wifiSwitchSsid,
                        wifiSwitchPass, wifiSwitchAuthAlgorithm, wifiSwitchPressId, this);
            } else if (operationType.equals("wifi_restore")) {
                manager = new WiFiRestoreFlow(wifiRestoreWifiFlg,
                        wifiRestoreChgFlg, wifiRestoreNetIp, this);
            } else if (operationType.equals("print")) {
                manager = new PrintOperationManager(printFiles,
                        printConnectInfo, printParam, printAllSettingParam,
                        printMfpCheck, printSendFrom, this);
            } else if (operationType.equals("scan")) {
                manager = new ScanConnectFlow(scanConnectInfo,
                        scanParam, scanMfpCheck, this);
            } else {
                Logger.logError(TAG2, "operation type is not defined at createManager");
            }
        } else {
		    Logger.logError(TAG2, "mOperationType is null at createManager");
        }
		return manager;
	}

	/**
	 * Gives each ECBaseFragment the current flow and this activity for each of the remaining six
	 * arguments, so that fragment's results come back to the callbacks below.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof ECBaseFragment) {
			((ECBaseFragment)fragment).setupSettings(easyConnectManager, this,
					this, this, this, this, this);
		}
	}

	/**
	 * Each callback below forwards its values to the flow, which updates its step state, and then
	 * calls finishWithResult to show the flow's next fragment or end the activity; the order
	 * matters because the next fragment is chosen from that updated state.
	 */
	@Override
	public void onStateChanged(int result) {
		if (easyConnectManager != null) {
            easyConnectManager.onProgress(result);
        }
        finishWithResult();
	}

	@Override
	public void onStateChanged2(int result) {
		if (easyConnectManager != null) {
            easyConnectManager.onStepChanged(result);
        }
        finishWithResult();
	}

	@Override
    public void onSearchResult(int result, PrinterInfoBundle printerBundle, ECSearchMfpFragment.SearchParam searchParam) {
		if (easyConnectManager != null) {
            easyConnectManager.onMfpChanged(result, printerBundle);
        }
		// Keeps the search title as the community name reported for mfp_regist; a null searchParam
		// leaves the earlier value in place.
		if (searchParam != null) {
            communityName = searchParam.title;
        }
        finishWithResult();
	}
	
	@Override
    public void onWiFiState(boolean wifiEnabled, boolean wifiConnected, int netId, int mode) {
		if (easyConnectManager != null) {
            easyConnectManager.onConnectionChanged(
                    wifiEnabled, wifiConnected, netId, mode);
        }
        finishWithResult();
	}

	@Override
    public void onPrintParam(int doublesideMode, int divisionPrint, MfpPrintParam orgprintParam) {
		if (easyConnectManager != null) {
            easyConnectManager.onPrintStart(doublesideMode, divisionPrint, orgprintParam);
        }
        finishWithResult();
	}
	
	@Override
	public void onScanParam(ArrayList<String> paths, MfpScanParam scanParam, int doublesideMode, int showProgress) {
		if (easyConnectManager != null) {
            easyConnectManager.onScanStart(paths, scanParam, doublesideMode, showProgress);
        }
        finishWithResult();
	}

	/**
	 * Advances the flow by one step: a non-null next fragment replaces the current one, while null
	 * means the flow has ended and its OperationResult becomes the activity result. operationType
	 * is non-null here, because a flow is only built for a non-empty type.
	 */
	private void finishWithResult() {
        if (easyConnectManager != null) {
            ECBaseFragment nextFragment = easyConnectManager.createFragment();
            if (nextFragment != null) {
                showFragment(nextFragment);
            } else {
                Intent resultData = null;
                int resultCode = RESULT_OK;
                if (operationType.equals("wifi_switch")) {
                    // Relies on the wifi_switch flow returning a WiFiState, as any other
                    // OperationResult subclass would throw ClassCastException. Value 0 maps to
                    // RESULT_OK, 2 to RESULT_CANCELED and anything else to 2, and the Wi-Fi
                    // enabled, connected and network id values are returned whenever the state is
                    // non-null.
                    WiFiState state2 = (WiFiState) easyConnectManager.createConnector();
                    if (state2 != null) {
                        int value = state2.getValue();
                        resultCode = value == 0 ?
                                RESULT_OK :
                                value == 2 ? RESULT_CANCELED : 2;
                        resultData = new Intent();
                        resultData.putExtra("extra_wifi_switch_rlt_wifi_flg", state2.isWifiEnabled());
                        resultData.putExtra("extra_wifi_switch_rlt_chg_flg", state2.isWifiConnected());
                        resultData.putExtra("extra_wifi_switch_rlt_net_id", state2.getNetworkId());
                    } else {
                        resultCode = 2;
                    }
                } else if (operationType.equals("scan")) {
                    ScanState state4 = (ScanState) easyConnectManager.createConnector();
                    if (state4 != null) {
                        int value = state4.getValue();
                        // Any value other than 0 or 2 uses the state's own error code as the
                        // result code.
                        resultCode = value == 0 ?
                                RESULT_OK :
                                value == 2 ?
                                        RESULT_CANCELED :
                                        state4.getErrorCode();
                    } else {
                        resultCode = 2;
                    }
                    // A null state gives code 2, which is not RESULT_OK, so state4 is non-null
                    // inside this block. Result files are attached only when both the paths and
                    // the scan param are present.
                    if (resultCode == RESULT_OK) {
                        ArrayList<String> paths = state4.getPaths();
                        MfpScanParam scanParam = state4.getScanParam();
                        if (paths != null && scanParam != null) {
                            resultData = new Intent();
                            resultData.putStringArrayListExtra("extra_scan_result_files", paths);
                            resultData.putExtra("extra_scan_result_param", scanParam);
                            resultData.putExtra("extra_scan_result_wifirestore", state4.isShowProgress());
                        }
                    }
                } else if (operationType.equals("print")) {
                    PrintState state3 = (PrintState) easyConnectManager.createConnector();
                    if (state3 != null) {
                        int value = state3.getValue();
                        // Value 0 keeps RESULT_OK with no data; value 2 gives 402; any other value
                        // returns the state's print mode as the code, together with its print
                        // param and file list.
                        if (value == 2) {
                            resultCode = 402;
                        } else if (value != 0) {
                            resultCode = state3.getPrintMode();
                            MfpPrintParam printParam = state3.getPrintParam();
                            ArrayList<String> fileList = state3.getFileList();
                            resultData = new Intent();
                            resultData.putExtra("extra_print_result_param", printParam);
                            resultData.putExtra("extra_print_result_file_list", fileList);
                        }
                    } else {
                        resultCode = 2;
                    }
                } else if (operationType.equals("mfp_regist")) {
                    // Uses the generic mapping of getResultCode; the community name is added only
                    // when a search supplied a non-empty title.
                    resultCode = getResultCode();
                    resultData = new Intent();
                    if (!TextUtils.isEmpty(communityName)) {
                        resultData.putExtra("extra_key_regist_community_name", communityName);
                    }
                } else {
                    resultCode = getResultCode();
                }
                setResult(resultCode, resultData);
                finish();
            }
        } else {
            Logger.logError(TAG2, "mEasyConnectMgr is null at onStateChanged");
        }
    }

	private int getResultCode() {
		int result = 2;
		OperationResult state = easyConnectManager.createConnector();
		if (state != null) {
			int value = state.getValue();
			// 0 -> RESULT_OK, 2 -> RESULT_CANCELED, otherwise 2
			result = value == 0 ?
					RESULT_OK : value == 2 ?
					RESULT_CANCELED : 2;
		} else {
		    // A missing OperationResult also yields code 2.
		    Logger.logError(TAG2, "result is null at getResultCode");
        }
		return result;
	}
}
