/*
 * Base fragment for print and scan setting screens: it binds to the background manager service,
 * loads a setting menu and applies stored favourites to it. The fragment binds in onCreate and
 * unbinds in onDestroy. A load asked for before bgManager is set is deferred through loadPending
 * until onInitSettings runs. Loaded menus arrive through onGetSetting and go into the adapter from
 * getSettingModel, while device info results are posted to a shared Handler as a RefreshTask.
 * applyFavorite picks stored or default favourite details, and applyFavoriteDetails either writes
 * validated values into the adapter's items or fills an empty list from the current values.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.bgmanagerservice.BGManagerService;
import eu.sellalin.ineoprint.ui.common.setting.AbsSettingValue;
import eu.sellalin.ineoprint.ui.common.setting.DeviceInfoFetcher;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteData;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteManager;
import eu.sellalin.ineoprint.ui.common.setting.favorite.PrintScanFavoriteDetailData;
import eu.sellalin.ineoprint.ui.common.setting.favorite.PrintScanFavoriteDetailListData;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.selectmfp.MFPConnectionInfo;

import java.util.ArrayList;

import jp.co.dalvolor.bgmanagerif.IBGManager;
import jp.co.dalvolor.sdk.MfpParamBase;
import jp.co.dalvolor.sdk.util.CryptUtil;

public abstract class ECAbsPrintScanSetting extends ECBaseFragment implements
		AbsSettingValue.OnGetSettingListener, DeviceInfoFetcher.OnGetDeviceInfoListener {
	private static final String LOG_TAG = ECAbsPrintScanSetting.class
			.getSimpleName();
	protected Context context = null;
	protected IBGManager bgManager = null;
	protected int settingType;
	/**
	 * True only while the last bindService call reported success; unbindBgService checks it so the
	 * connection is unbound at most once.
	 */
	private boolean bound = false;
	private ServiceConnection connection = new SettingServiceConnection(this);
	
	/**
	 * Created when the class loads and shared by every instance; the no-argument constructor ties
	 * it to the looper of that thread, so posted RefreshTasks run there.
	 */
	private static final Handler handler = new Handler();

	protected abstract PrintScanSettingListAdapter getSettingModel();

	/**
	 * Set when startSettingLoad runs before bgManager exists, and cleared by onInitSettings just
	 * before it retries the load.
	 */
	private boolean loadPending = false;

	/** Runs once the background manager is connected: a load asked for before then starts now. */
	protected void onInitSettings(){
		if (loadPending) {
			loadPending = false;
			startSettingLoad();
		}
	};

	protected abstract void initViews();
	protected abstract void setupListeners();
	protected abstract void refreshView();
	protected abstract void updateUi();
	protected abstract void onSettingChanged();

	protected abstract PrintScanSettingListAdapter getCurrentSetting();
	protected abstract AbsSettingValue getSettingMenu(int type);

	protected abstract PrintScanFavoriteDetailListData getFavoriteData();


	public void bindBgService() {
		String className = BGManagerService.class.getName();
		// context is only set in onAttach, so before attachment no bind is attempted and bound
		// stays false.
		if (null != context) {
			bound = context.bindService(new Intent(className).setClass(context, BGManagerService.class), connection,
					Context.BIND_AUTO_CREATE);
		}
	}

	public void unbindBgService() {
		if (bound && null != context) {
			context.unbindService(connection);
			// Clearing the flag makes a second call a no-op instead of unbinding a connection that
			// is no longer registered.
			bound = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The returned adapter is not kept here.
		getCurrentSetting();

		// onAttach runs before onCreate in the fragment lifecycle, so context is already set when
		// binding.
		bindBgService();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the bind made in onCreate.
		unbindBgService();
	}


	/**
	 * Stores the loaded list in the adapter in three forms: as its raw list, as the map i.a builds
	 * from it, and as its items. The saved value goes in as the extra. The result code is not
	 * examined and 0 is always returned; nothing happens when getSettingModel returns null.
	 */
	@Override
	public int onGetSetting(ArrayList<Object> retData, Object savedValue,
			int result) {
		PrintScanSettingListAdapter adp = getSettingModel();
		if (adp != null) {
			adp.settingList = retData;
			adp.settingMap = jp.co.dalvolor.sdk.util.i.a(retData);
			adp.setItems(retData);
			adp.setExtra(savedValue);
		}

		return 0;
	}

	/**
	 * The adapter is not updated here. The values are handed to a RefreshTask posted on the shared
	 * handler, so the update runs later on that handler's thread; type and result are not passed
	 * on.
	 */
	@Override
	public void onGetDeviceInfo(int type, int result, int selectedIndex,
			ArrayList<String> dataList, boolean existData) {
		PrintScanSettingListAdapter adp = getSettingModel();
		if (adp != null) {
			RefreshTask refresher = new RefreshTask(this, adp, selectedIndex, dataList, existData);
			handler.post(refresher);
		}
	}

	/**
	 * The listener must be set before start so that results reach onGetSetting. Before the
	 * background manager is connected, the load waits for onInitSettings.
	 */
	public void startSettingLoad() {
		// the loaded settings start the job, which needs the background manager: wait for it
		if (null == bgManager) {
			loadPending = true;
			return;
		}
		AbsSettingValue loader;
		// Menu type 0 is the one loaded; a subclass returning null for it makes the load a silent
		// no-op.
		loader = getSettingMenu(0);
		if (null == loader) {
			return;
		}
		loader.setListener(this);
		loader.start();
	}



	/**
	 * Works in two modes chosen by whether the list is empty. An empty list is filled from the
	 * current menu. A non-empty list overwrites matching items: a stored entry with id 5 and value
	 * "A4" is written to findItem(5) only if the value is non-empty and validateValue accepts it.
	 * Unknown ids, null entries and empty values leave items untouched.
	 */
	public void applyFavoriteDetails(PrintScanFavoriteDetailListData detailList) {
		if (null == detailList) {
			return;
		}

		ArrayList<PrintScanFavoriteDetailData> list = detailList.mList;
		if (0 == list.size()) {
			// No stored values: group items are reset to their defaults,
			// the other items' current values are collected into the list
			for (jp.co.dalvolor.sdk.util.i.a menuItem : (ArrayList<jp.co.dalvolor.sdk.util.i.a>) (ArrayList) getSettingModel().settingList) {
				if (null != menuItem) {
					// type 4: group item holding child items
					if(menuItem.c == 4){
						resetMenuValues(menuItem.d);
					}else{
						PrintScanFavoriteDetailData data = new PrintScanFavoriteDetailData(
								menuItem.a,
								menuItem.g);

						// Appending to the caller's list means the same detailList object now
						// holds the captured values.
						detailList.mList.add(data);
					}

				} else {
					Logger.logError(LOG_TAG, "menuItem is null.");
				}
			}
			// In this mode nothing is applied to the menu.
			return;
		}

		PrintScanSettingListAdapter settingModel = getSettingModel();
		for (int i = 0; i < list.size(); i++) {
			PrintScanFavoriteDetailData data = list.get(i);
			if (null == data) {
				continue;
			}
			int id = data.getId();
			String value = data.getValue();

			PrintScanSettingListAdapter.SettingItem item = settingModel
					.findItem(id);
			if (null != item) {
				if (!TextUtils.isEmpty(value)) {
					if(validateValue(item.setting, value)){
						item.setting.g = value;
					}
				}

			}
		}
	}


	/**
	 * Recurses into nested type-4 items, so every leaf at any depth gets its h value copied into
	 * g; null entries are logged and skipped.
	 */
	private void resetMenuValues(ArrayList<Object> itemList){
		for (jp.co.dalvolor.sdk.util.i.a setItem : (ArrayList<jp.co.dalvolor.sdk.util.i.a>) (ArrayList) itemList) {
			if (null != setItem) {
				if(setItem.c == 4){
					resetMenuValues(setItem.d);
				}else{
					setItem.g = setItem.h;
				}
			} else {
				Logger.logError(LOG_TAG, "menuItem is null.");
			}
		}
	}

	/**
	 * Only types 2 and 3 are checked, both against the candidate list in item.e; any other type
	 * accepts every value.
	 */
	private boolean validateValue(jp.co.dalvolor.sdk.util.i.a item, String value){
		boolean res = true;
		// type 2: choice from a list, type 3: integer range
		switch(item.c){
		case 2:
			res = isValueInList(item.e, value);
			break;
		case 3:
			res = isValueInRange(item.e, value);
			break;
		}
		return res;
	}

	/**
	 * Uses only the first and last entries as bounds. Lists shorter than two, non-string bounds
	 * and values that do not parse as integers all leave res true, so the value is accepted.
	 */
	private boolean isValueInRange(ArrayList<Object> item, String value){
		boolean res = true;
		if(null == item || item.size() < 2){
			return res;
		}

		Object oMin = item.get(0);
		Object oMax = item.get(item.size() - 1);
		if(!(oMin instanceof String) || !(oMax instanceof String)) {
			return res;
		}

		try{
			int min = Integer.valueOf((String)oMin);
			int max = Integer.valueOf((String)oMax);

			int val = Integer.valueOf(value);

			// Bounds may come in either order: ["100", "25"] becomes 25..100, so "50" passes and
			// "150" fails.
			int lower = Math.min(min, max);
			max = Math.max(min, max);
			min = lower;

			res = val >= min && val <=max;
		}catch(NumberFormatException nfe){
		}
		return res;
	}

	/**
	 * Accepts when value equals some entry; with ["A4", "A3"], "A3" passes and "B5" fails. A null
	 * or empty list, or one whose first entry is not a String, accepts every value.
	 */
	private boolean isValueInList(ArrayList<Object> item, String value){
		boolean res = true;
		if(null == item || item.size() == 0){
			return res;
		}

		Object oItem = item.get(0);
		if(!(oItem instanceof String)){
			return res;
		}

		// res is reset to false after each non-matching entry and the loop stops at the first
		// match, so it ends true only on a match.
		for(int i = 0, n = item.size(); i < n ; i++){
			String entry = (String) item.get(i);

			if(value.equals(entry)){
				res = true;
				break;
			}
			res = false;
		}

		return res;
	}

	/**
	 * Type 0 is a cancellable spinner whose negative button and cancel go to this fragment's
	 * listeners. Type 1 is the same spinner with no button and no cancelling. Type 2 is an alert
	 * with one OK button and retry handlers, and type 3 is a yes/no alert. Any other type, or null
	 * resources for types 0 and 1, returns null.
	 */
	public Dialog createDialog(int type, int titleId, int messageId) {
		Dialog dialog = null;
		if(type == 0)
		{
			String title = null;
			String message = null;
			Resources resources = getResources();
			if (null != resources) {
				title = resources.getString(titleId);
				message = resources.getString(messageId);

				ProgressDialog mProgressDialog = new ProgressDialog(context);
				// Empty text is used when a string lookup yields null.
				if (null == title) {
					title = "";
				}
				mProgressDialog.setTitle(title);
				if (null == message) {
					message = "";
				}
				mProgressDialog.setMessage(message);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// The back key cancels but outside touches do not, and cancelling reaches
				// CancelDismissListener.
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						resources.getString(R.string.confirm_dlg_negative_btn),
						new ConfirmClickListener(this));
				mProgressDialog
						.setOnCancelListener(new CancelDismissListener(this));

				dialog = mProgressDialog;
			}
		}
		else if(type == 1)
		{
			String title = null;
			String message = null;
			Resources resources = getResources();
			if (null != resources) {
				title = resources.getString(titleId);
				message = resources.getString(messageId);

				ProgressDialog mProgressDialog = new ProgressDialog(context);
				if (null == title) {
					title = "";
				}
				mProgressDialog.setTitle(title);
				if (null == message) {
					message = "";
				}
				mProgressDialog.setMessage(message);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				dialog = mProgressDialog;

			}
		}
		else if(type == 2)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle(titleId);
			alert.setMessage(messageId);
			alert.setNegativeButton(R.string.dialog_ok,
						(new RetryClickListener(this)));
			alert.setOnCancelListener(new RetryCancelListener(this));
			dialog = alert.create();
		}
		else if(type == 3)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle(titleId);
			alert.setMessage(messageId);
			alert.setPositiveButton(R.string.dialog_yes, new SkipClickListener(this));
			alert.setNegativeButton(R.string.dialog_no, new CloseClickListener(this));
			alert.setOnCancelListener(new CloseCancelListener(this));
			dialog = alert.create();
		}
		return dialog;
	}


    /**
     * True when the connection info has a non-empty bumon name or a non-empty bumon password;
     * false when mDeviceInfo or its connection info is missing.
     */
    protected boolean isBumonSettingSet() {
        if (mDeviceInfo == null) {
        	Logger.logError(LOG_TAG, "isBumonSetting mEasyConnectMgr is null.");
        	return false;
        }

    	MFPConnectionInfo info = mDeviceInfo.getConnectionInfo();
        if (info == null) {
        	Logger.logError(LOG_TAG, "isBumonSetting info is null.");
        	return false;
        }

        if(!TextUtils.isEmpty(info.getBumonName()) ||
        		!TextUtils.isEmpty(info.getBumonPw())) {
			return true;
		}

        return false;
    }

    protected void updateBumonAccount(MfpParamBase data) {
    	if(mDeviceInfo == null || data == null || data.mfpInfo == null) {
        	Logger.logError(LOG_TAG, "updateBumonSetting mEasyConnectMgr or param or param.mfpInfo is null.");
        	return;
        }

    	MFPConnectionInfo info = mDeviceInfo.getConnectionInfo();
    	if (info == null) {
    		Logger.logError(LOG_TAG, "updateBumonSetting info is null.");
    		return;
    	}

    	// Only authentication types 1, 2 and 4 are changed; other types leave data untouched.
    	switch(data.mfpInfo.authType) {
    		case 1:
    		case 2:
    		case 4:
    			// The account id is replaced only when one is already present, so an empty id
    			// stays empty.
    			if (!TextUtils.isEmpty(data.mfpInfo.accountId)) {
    				data.mfpInfo.accountId = info.getBumonName();
    			}
				// The password is re-encrypted from the bumon password only when the request
				// already carries an encrypted password and the stored one is non-empty; getBytes
				// uses the platform default charset.
				if (data.mfpInfo.accountEncryptPass != null) {
					if (!TextUtils.isEmpty(info.getBumonPw())) {
						data.mfpInfo.accountEncryptPass = CryptUtil
								.encrypt(context, info.getBumonPw().getBytes());
					}
				}
    	}
    }


	/**
	 * Falls back to getFavoriteData when no favourite is stored for type and id, or its detail
	 * list is null or empty. If that fallback list is itself empty, applyFavoriteDetails fills it
	 * from the current menu instead of applying it.
	 */
	public void applyFavorite(Context context, int type, int id){
			FavoriteData item =
				FavoriteManager.loadCurrentFavorite(context, type, id);

		PrintScanFavoriteDetailListData detailList = null;
		if(item != null) {
			detailList = item.getDetailListData();
		}

		if (null == detailList || null == detailList.mList
				|| 0 == detailList.mList.size()) {

			detailList = getFavoriteData();
		}

		if (null != detailList) {
			applyFavoriteDetails(detailList);
		}
	}
}
