/*
 * Base fragment for the print and scan settings screen. It shows an expandable list of setting
 * items with a header spinner of saved favorites, and subclasses supply the list data, the
 * favorite storage, the dialogs and the setting worker through abstract hooks. On each resume,
 * updateViews checks which registered MFP is selected and reloads favorites when its index has
 * changed. It then starts a setting worker, whose onGetSetting callback fills the adapter.
 * Favorite save, overwrite, update and delete calls go through the favorite dialog fragment and
 * then rebuild the spinner. Expansion flags, the MFP index, the current values and the spinner
 * contents are saved to the instance Bundle and restored in onActivityCreated.
 */
package eu.sellalin.ineoprint.ui.common.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AbsPrintScanActivity;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.PrintScanNetworkErrorDialog;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.common.setting.favorite.AbsPrintScanFavoriteDialogFragment;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteData;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteDataList;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteManager;
import eu.sellalin.ineoprint.ui.common.setting.favorite.PrintScanFavoriteDetailData;
import eu.sellalin.ineoprint.ui.common.setting.favorite.PrintScanFavoriteDetailListData;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpParamBase;
import jp.co.dalvolor.sdk.common.ProhibitCombData;

/**
 * The fragment implements the list, spinner, click, network-dialog, setting and device-info
 * callbacks itself, so it registers this same instance as the listener in each place.
 * onGetDeviceInfo hands its data on to getDeviceInfoComplete.
 */
public abstract class AbsSettingFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener,
        PrintScanNetworkErrorDialog.FinishListener,
        AbsSettingValue.OnGetSettingListener,
        DeviceInfoFetcher.OnGetDeviceInfoListener {

    private final static String CLASS_NAME = AbsSettingFragment.class
            .getSimpleName();

    /**
     * Result codes of isExistsFavoriteName, passed through from the dialog's validateName. SUCCESS
     * is also returned when no favorite dialog fragment exists.
     */
    public final static int EXISTS_ERROR_ID_ERROR = -1;
    public final static int EXISTS_ERROR_ID_SUCCESS = 0;
    public final static int EXISTS_ERROR_ID_BLANK = 1;// blank
    public final static int EXISTS_ERROR_ID_SAME_NAME = 2;// same name
    public final static int EXISTS_ERROR_ID_USER_SETTING = 3;// user setting
    // name

    public static final int MODE_PRINT = 0;
    public static final int MODE_SCAN = 1;

    /**
     * Return codes of onGetSetting: SUCCESS only when an adapter was available to receive the
     * list.
     */
    protected static final int RES_SUCCESS = 0;
    protected static final int RES_ERROR = -1;

    /**
     * Modes dispatched by updateSettingData(int). updateViews picks CURRENT_FAVORITE when the
     * selected MFP has changed and SETTED_DATA otherwise. MFP_PARAM applies the current favorite
     * and then the MFP parameters.
     */
    protected static final int UPDATE_ID_CURRENT_FAVORITE = 0;
    protected static final int UPDATE_ID_SETTED_DATA = 1;
    protected static final int UPDATE_ID_MFP_PARAM = 2;

    /**
     * Marks that no MFP's favorites are loaded yet. onClick opens the favorite dialog only when
     * mMfpId is greater than this value.
     */
    private static final int MFP_ID_INIT = -1;

    /**
     * One static Handler is shared by every instance. It is built without a Looper argument, so it
     * posts to the looper of the thread that initializes this class. Both the queued resume
     * runnables and UpdateListTask run through it.
     */
    private static final Handler mHandler = new Handler();

    protected PSMCallback mListener;
    protected ProhibitCombData mProhibitCombData;
    /**
     * Spinner names restored from the Bundle. updateFavoriteList uses them once and then nulls
     * them, so later rebuilds read fresh names from getFavoriteNameList.
     */
    private String[] mFavoriteNameSpinerList = null;
    /**
     * Spinner selection restored from the Bundle. It is consumed together with
     * mFavoriteNameSpinerList and reset to null.
     */
    private String mSelectedFavoriteName = null;
    /**
     * Holds the last default favorite name seen by updateFavoriteList, so that a changed default
     * can replace the old entry in the name list.
     */
    private String mDefaultFavoriteName = null;
    /**
     * Saved and restored across recreation. updateViews resets it to false each time a setting
     * worker starts.
     */
    private boolean isMfpConnectFailed = false;
    /**
     * Holds one flag per list group, indexed by group position. It stays null until restored from
     * the Bundle or sized by initExpandableList or updateExpandView.
     */
    protected boolean[] mExpandFlagList;
    /**
     * Index of the registered MFP whose favorites are currently loaded. It is compared with the
     * selected MFP's index in updateViews.
     */
    protected int mMfpId;
    /**
     * Snapshot of the setting values taken in onPause or restored from the Bundle. It is reapplied
     * through updateSettingData(mSaveData) when the update mode is SETTED_DATA.
     */
    PrintScanFavoriteDetailListData mSaveData;
    private static final String KEY_MFP_ID = "mfp_id";
    private static final String KEY_EXPAND_FLAG_LIST = "expand_flag_list";
    private static final String KEY_FAVORITE_DETAIL_LIST = "favorite_detail_list";
    private static final String KEY_SPINNER_FAVARITE_NAME_LIST = "spiner_favorite_name_list";
    private static final String KEY_SPINNER_SELECTED_FAVARITE_NAME = "spiner_selected_favorite_name";
    private static final String KEY_SPINNER_DEFAULT_FAVARITE_NAME = "spiner_default_favorite_name";

    private static final String MFP_CONNECT_FAILED = "mfp_connect_failed";
    /**
     * Runnables from showNetworkErrorDialog wait here while isPause is true. isPause starts as
     * true, so anything requested before the first updateViews waits in the queue. updateViews
     * clears the flag, and onSaveInstanceState sets it again.
     */
    private ArrayList<Runnable> mResumeQueue = new ArrayList<Runnable>();
    private boolean isPause = true;

    /**
     * This same reference is passed to both addFragmentInhibitor and removeFragmentInhibitor.
     */
    AbsSettingFragment mSelf = this;

    /**
     * Gives subclasses a fresh, empty Bundle, for example to build fragment arguments.
     */
    protected static Bundle createBundle() {
        return new Bundle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mMfpId = savedInstanceState.getInt(KEY_MFP_ID);
            mSaveData = (PrintScanFavoriteDetailListData) savedInstanceState
                    .getSerializable(KEY_FAVORITE_DETAIL_LIST);
            mExpandFlagList = savedInstanceState
                    .getBooleanArray(KEY_EXPAND_FLAG_LIST);
            mFavoriteNameSpinerList = savedInstanceState
                    .getStringArray(KEY_SPINNER_FAVARITE_NAME_LIST);
            mSelectedFavoriteName = savedInstanceState
                    .getString(KEY_SPINNER_SELECTED_FAVARITE_NAME);
            mDefaultFavoriteName = savedInstanceState
                    .getString(KEY_SPINNER_DEFAULT_FAVARITE_NAME);
            isMfpConnectFailed = savedInstanceState
                    .getBoolean(MFP_CONNECT_FAILED);
        } else {
            mMfpId = MFP_ID_INIT;
            mSaveData = null;
            mExpandFlagList = null;
        }
        // The inhibitor added in onCreateView is removed here when the host activity reports an
        // MFP presence other than 1. Otherwise it stays until onStop.
        if (((AbsPrintScanActivity) getActivity()).getMfpPresence() != 1) {
            PSMFragmentActivity.removeFragmentInhibitor(mSelf);
        }
        mProhibitCombData = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isPause = true;
        outState.putInt(KEY_MFP_ID, mMfpId);
        outState.putSerializable(KEY_FAVORITE_DETAIL_LIST,
                getFavoriteDetailListData());
        outState.putBooleanArray(KEY_EXPAND_FLAG_LIST, mExpandFlagList);
        outState.putStringArray(KEY_SPINNER_FAVARITE_NAME_LIST,
                getFavoriteNameSpinerList());
        outState.putString(KEY_SPINNER_SELECTED_FAVARITE_NAME,
                getSelectedFavoriteName());
        outState.putString(KEY_SPINNER_DEFAULT_FAVARITE_NAME,
                mDefaultFavoriteName);
        outState.putBoolean(MFP_CONNECT_FAILED, isMfpConnectFailed);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
    }

    /**
     * Runs on every resume. It flushes queued runnables, detects a change of the selected MFP,
     * starts the setting worker and toggles the list and the favorite button depending on whether
     * any MFP is registered.
     */
    protected void updateViews() {
        int updateId = UPDATE_ID_SETTED_DATA;
        boolean isMfpExist = true;
        isPause = false;
        // Queued runnables are handed to the handler, so they run after this method returns, not
        // inline.
        for (Runnable r : mResumeQueue) {
            mHandler.post(r);
        }
        mResumeQueue.clear();

        AbsPrintScanActivity activity = (AbsPrintScanActivity) getActivity();
        RegisteredMfpDao registeredMfpDao = null;
        if (activity != null) {
            registeredMfpDao = new RegisteredMfpDao(activity);
        }
        if (registeredMfpDao != null) {
            // The favorite and worker path runs only when at least one MFP is registered.
            // Otherwise the else branch reports the empty state.
            if (registeredMfpDao.getCount() > 0) {
                PrinterInfo2 registeredMfpData = registeredMfpDao.getSelected();
                if (registeredMfpData != null) {
                    int mfpId = registeredMfpData.getIndex();
                    // Example: mMfpId is 2 and the selected MFP now has index 5. mMfpId becomes 5,
                    // initFavoriteData runs, and the worker is asked for CURRENT_FAVORITE, so the
                    // values come from the new MFP's favorite instead of mSaveData. If the index
                    // is still 2, SETTED_DATA is kept.
                    if (mfpId != mMfpId) {
                        mMfpId = mfpId;
                        initFavoriteData();
                        updateId = UPDATE_ID_CURRENT_FAVORITE;
                    }
                }
                // The subclass chooses the worker for the update mode. When it returns null, no
                // worker starts, onReady is not called and the progress layout stays as it is.
                AbsSettingValue settingValueWorker = getSettingWorker(updateId);
                if (settingValueWorker != null) {
                    setMfpConnectFailed(false);
                    settingValueWorker.setListener(this);
                    settingValueWorker.start();
                    if (activity != null) {
                        activity.onReady();
                    }
                    // The progress layout is made visible while the worker runs.
                    View progressView = getView().findViewById(
                            R.id.print_scan_setting_fragment_progress_layout);
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                // With no registered MFP, the list is hidden, ResultCode(25) is reported to the
                // host, and isMfpExist turns false so the favorite button below is disabled.
                ExpandableListView lvListView = (ExpandableListView) getView()
                        .findViewById(R.id.print_scan_setting_value_list);
                if (lvListView != null) {
                    lvListView.setVisibility(View.INVISIBLE);
                }
                mListener.accept(new ResultCode(25));
                isMfpExist = false;
            }
            // The favorite setting button is enabled only when at least one MFP is registered.
            View useFavoriteSetting = activity
                    .findViewById(R.id.print_scan_setting_favorite_setting);
            if (useFavoriteSetting != null) {
                useFavoriteSetting.setEnabled(isMfpExist);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mSaveData = getFavoriteDetailListData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            if (activity instanceof PSMCallback) {
                mListener = (PSMCallback) activity;
            }
            ((AbsPrintScanActivity) activity)
                    .attachSettingFragment(AbsSettingFragment.this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        PSMFragmentActivity.addFragmentInhibitor(mSelf);
        createPrintScanSettingListAdapter();

        View view = null;
        if (inflater != null) {
            view = inflater.inflate(R.layout.print_scan_setting_fragment,
                    container, false);
        }

        if (view != null) {
            ExpandableListView lvListView = (ExpandableListView) view
                    .findViewById(R.id.print_scan_setting_value_list);
            if (lvListView != null) {
                lvListView.setOnChildClickListener(this);
                lvListView.setOnGroupCollapseListener(this);
                lvListView.setOnGroupExpandListener(this);
                lvListView.setScrollingCacheEnabled(false);
                if (inflater != null) {
                    final View listViewHeader = inflater.inflate(
                            R.layout.print_scan_setting_expandablelist_header_item,
                            null);
                    if (listViewHeader != null) {
                        lvListView.addHeaderView(listViewHeader, null, false);
                        View useFavoriteSetting = view
                                .findViewById(R.id.print_scan_setting_favorite_setting);
                        if (useFavoriteSetting != null) {
                            useFavoriteSetting.setOnClickListener(this);
                        }
                    }
                }
            }
        }
        return view;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        PrintScanSettingListAdapter.SettingItem menuItem = (PrintScanSettingListAdapter.SettingItem) getPrintScanSettingListAdapter()
                .getChild(groupPosition, childPosition);
        showDialog(menuItem);
        return false;
    }

    protected abstract void showDialog(PrintScanSettingListAdapter.SettingItem menuItem);

    @Override
    public void onGroupExpand(int groupPosition) {
        if (groupPosition < mExpandFlagList.length) {
            mExpandFlagList[groupPosition] = true;
        } else {
            Logger.logError(CLASS_NAME, "groupPosition length over");
        }

    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        if (groupPosition < mExpandFlagList.length) {
            mExpandFlagList[groupPosition] = false;
        } else {
            Logger.logError(CLASS_NAME, "groupPosition length over");
        }
    }



    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.print_scan_setting_favorite_setting) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                RegisteredMfpDao registeredMfpDao = new RegisteredMfpDao(
                        activity);
                if (registeredMfpDao != null
                        && registeredMfpDao.getCount() > 0
                        && mMfpId > MFP_ID_INIT) {
                    createFavoriteDialogFragment().show(getFragmentManager(),
                            AbsPrintScanFavoriteDialogFragment.class
                                    .getSimpleName());
                }
            }
        }
        v.setOnClickListener(null);
        // Set delay
        Message msg = new Message();
        msg.arg1 = v.getId();
        new SettingClickHandler(this).sendMessageDelayed(msg, 500);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        //do nothing
    }

    /**
     * Dismisses the favorite dialog only when it is visible or resumed.
     */
    public void closeFavorite() {

        AbsPrintScanFavoriteDialogFragment f = getFavoriteDialogFragment();
        if ((f != null) && (f.isVisible() || f.isResumed())) {
            f.dismiss();
        }
    }

    /**
     * Saves under a new name through the dialog fragment. The result is -1 on failure or when no
     * dialog fragment exists; any other value causes the spinner to be rebuilt.
     */
    public long saveAsFavoriteData(String favoriteName, int selectedDay,
            PrintScanFavoriteDetailListData printScanFavoriteDetailListData) {
        AbsPrintScanFavoriteDialogFragment f = getFavoriteDialogFragment();
        long rc = -1;
        if (f != null) {
            rc = f.saveNewFavorite(favoriteName, selectedDay,
                    printScanFavoriteDetailListData);
            if (rc != -1) {
                updateFavoriteList();
            }
        } else {
            Logger.logError(CLASS_NAME,
                    "mAbsPrintScanFavoriteDialogFragment is null");
        }
        return rc;
    }


    /**
     * Updates the favorite with the given id through the dialog fragment. It returns -1 on failure
     * or when no dialog fragment exists, and the spinner is rebuilt only on success.
     */
    public long saveFavoriteData(int updateFavoriteId,
                                 PrintScanFavoriteDetailListData printScanFavoriteDetailListData) {
        AbsPrintScanFavoriteDialogFragment f = getFavoriteDialogFragment();
        long rc = -1;
        if (f != null) {
            rc = f.updateFavorite(updateFavoriteId,
                    printScanFavoriteDetailListData);
            if (rc != -1) {
                updateFavoriteList();
            }
        } else {
            Logger.logError(CLASS_NAME,
                    "mAbsPrintScanFavoriteDialogFragment is null");
        }
        return rc;
    }

    /**
     * Overwrites the favorite that has the given name. The return value follows the same -1 rule,
     * and the spinner is rebuilt only on success.
     */
    public long saveFavoriteDataFromName(int selectedDay,
            PrintScanFavoriteDetailListData printScanFavoriteDetailListData,
            String favoriteName) {
        AbsPrintScanFavoriteDialogFragment f = getFavoriteDialogFragment();
        long rc = -1;
        if (f != null) {
            rc = f.overwriteFavoriteByName(selectedDay,
                    printScanFavoriteDetailListData, favoriteName);
            if (rc != -1) {
                updateFavoriteList();
            }
        } else {
            Logger.logError(CLASS_NAME,
                    "mAbsPrintScanFavoriteDialogFragment is null");
        }
        return rc;
    }

    /**
     * Runs switchFavoriteSettings on the dialog fragment and then rebuilds the spinner. Without a
     * dialog fragment it only logs.
     */
    public void deleteFavoriteData() {
        Logger.logTrace(CLASS_NAME);
        AbsPrintScanFavoriteDialogFragment f = getFavoriteDialogFragment();
        if (f != null) {
            f.switchFavoriteSettings();
            updateFavoriteList();

        } else {
            Logger.logError(CLASS_NAME,
                    "mAbsPrintScanFavoriteDialogFragment is null");
        }
        Logger.logNote(CLASS_NAME);
    }

    /**
     * Loads the current favorite for the given MFP and day. It does nothing when no favorite or no
     * detail list is found.
     */
    public void updateSettingDataFromCurrentFavoriteData(Context context,
            int mfpId, int selectedFavoriteDay) {
        Logger.logTrace(CLASS_NAME);
        FavoriteData favoriteData = FavoriteManager
                .loadCurrentFavorite(context, mfpId, selectedFavoriteDay);
        if (favoriteData != null) {
            PrintScanFavoriteDetailListData detailListData = favoriteData
                    .getDetailListData();
            if (detailListData != null) {
                updateSettingDataFromFavoriteData(detailListData);
            }
        }
        Logger.logNote(CLASS_NAME);
    }

    /**
     * A non-empty list is applied entry by entry: each id is looked up in the adapter, and unknown
     * ids or empty values are skipped. Example: entries (3,"A4") and (7,"") set item 3 to "A4" and
     * leave item 7 unchanged. An empty list makes the code walk the adapter's own settingList
     * instead.
     */
    public void updateSettingDataFromFavoriteData(
            PrintScanFavoriteDetailListData detailListData) {
        Logger.logTrace(CLASS_NAME);
        if (detailListData != null) {
            ArrayList<PrintScanFavoriteDetailData> detailDataList = detailListData.mList;
            if (detailDataList.size() > 0) {
                for (PrintScanFavoriteDetailData detailData : detailDataList) {
                    if (detailData != null) {
                        int id = detailData.getId();
                        String value = detailData.getValue();
                        PrintScanSettingListAdapter.SettingItem menuItem = getPrintScanSettingListAdapter()
                                .findItem(id);
                        if ((menuItem != null) && !TextUtils.isEmpty(value)) {
                            menuItem.setValue(value);
                        }
                    }
                }
            } else {
                // Elements whose c is 4 have their nested d list passed to setDefaultSettingData.
                // The others are appended to the caller's list as (a, g) pairs.
                for (Object menuItemObject : getPrintScanSettingListAdapter().settingList) {
                    jp.co.dalvolor.sdk.util.i.a menuItem = (jp.co.dalvolor.sdk.util.i.a) menuItemObject;
                    if (menuItem != null) {
                        if (menuItem.c == 4) {
                            setDefaultSettingData(menuItem.d);
                        } else {
                            PrintScanFavoriteDetailData detailData = new PrintScanFavoriteDetailData(
                                    menuItem.a, menuItem.g);
                            detailListData.mList.add(detailData);
                        }
                    } else {
                        Logger.logError(CLASS_NAME, "menuItem is null.");
                    }
                }
            }
        }
        Logger.logNote(CLASS_NAME);
    }

    /**
     * Walks the list depth first, descending into d whenever c is 4, and assigns h to g on every
     * other item.
     */
    private void setDefaultSettingData(ArrayList<Object> menuItems) {
        Logger.logTrace(CLASS_NAME);
        for (Object menuItemObject : menuItems) {
            jp.co.dalvolor.sdk.util.i.a menuItem = (jp.co.dalvolor.sdk.util.i.a) menuItemObject;
            if (menuItem != null) {
                if (menuItem.c == 4) {
                    setDefaultSettingData(menuItem.d);
                } else {
                    menuItem.g = menuItem.h;
                }
            } else {
                Logger.logError(CLASS_NAME, "menuItem is null.");
            }
        }
        Logger.logNote(CLASS_NAME);
    }

    /**
     * Flattens the adapter's setting tree into (a, g) detail entries. It returns null when the
     * adapter or its list is missing or when no leaf exists, so callers such as onPause may store
     * null. Example: two items with c equal to 4, each holding three leaves, give six entries.
     */
    public PrintScanFavoriteDetailListData getFavoriteDetailListData() {
        Logger.logTrace(CLASS_NAME);
        PrintScanFavoriteDetailListData printScanFavoriteDetailListData = null;
        ArrayList<PrintScanFavoriteDetailData> detailList = new ArrayList<PrintScanFavoriteDetailData>();
        if (detailList != null) {
            PrintScanSettingListAdapter printScanSettingListAdapter = getPrintScanSettingListAdapter();
            if ((printScanSettingListAdapter != null)
                    && (printScanSettingListAdapter.settingList != null)) {
                setSettingData2FavoriteDetail(
                        printScanSettingListAdapter.settingList,
                        detailList);
                if (detailList.size() > 0) {
                    printScanFavoriteDetailListData = new PrintScanFavoriteDetailListData(
                            detailList);
                }
            }
        }
        Logger.logNote(CLASS_NAME);
        return printScanFavoriteDetailListData;
    }

    /**
     * Appends the entries in list order, depth first, so nested items appear in the position of
     * their parent.
     */
    private void setSettingData2FavoriteDetail(ArrayList<Object> menuItems,
            ArrayList<PrintScanFavoriteDetailData> detailList) {
        Logger.logTrace(CLASS_NAME);
        for (Object menuItemObject : menuItems) {
            jp.co.dalvolor.sdk.util.i.a menuItem = (jp.co.dalvolor.sdk.util.i.a) menuItemObject;
            if (menuItem != null) {
                // type 4 holds nested items: collect them recursively
                if (menuItem.c == 4) {
                    setSettingData2FavoriteDetail(menuItem.d,
                            detailList);
                } else {
                    detailList.add(new PrintScanFavoriteDetailData(
                            menuItem.a, menuItem.g));
                }
            } else {
                Logger.logError(CLASS_NAME, "menuItem is null.");
            }
        }
        Logger.logNote(CLASS_NAME);
    }


    /**
     * Returns validateName's code for the name, or EXISTS_ERROR_ID_SUCCESS when there is no dialog
     * fragment.
     */
    public int isExistsFavoriteName(String favoriteName) {
        AbsPrintScanFavoriteDialogFragment f = getFavoriteDialogFragment();
        int result = EXISTS_ERROR_ID_SUCCESS;
        if (f != null) {
            result = f.validateName(favoriteName);
        }
        return result;
    }

    /**
     * When there is no snapshot but an MFP is loaded, mMfpId falls back to -1. The next
     * updateViews then sees the selected index as different (unless it is itself -1), reruns
     * initFavoriteData and loads values from the current favorite. Example: mMfpId 3 with
     * mSaveData null becomes -1.
     */
    public void refreshMfpId() {
        /**
         * mMfpId == -1 no refresh recovery
         */
        if (mSaveData == null && mMfpId != MFP_ID_INIT) {
            mMfpId = -1;
        }
    }

    @Override
    public int onGetSetting(ArrayList<Object> settingList, Object mfpParam, int message) {
        Logger.logTrace(CLASS_NAME);
        int rc = RES_ERROR;
        PrintScanSettingListAdapter printScanSettingListAdapter = getPrintScanSettingListAdapter();

        if (printScanSettingListAdapter != null) {
            printScanSettingListAdapter.settingList = settingList;
            printScanSettingListAdapter.settingMap = jp.co.dalvolor.sdk.util.i.a(settingList);
            printScanSettingListAdapter.setItems(settingList);
            printScanSettingListAdapter.setExtra(mfpParam);

            rc = RES_SUCCESS;
            Logger.logNote(CLASS_NAME);
        }
        return rc;
    }

    /**
     * Acts only when at least one MFP is registered, and an unknown id does nothing. For
     * MFP_PARAM, the current favorite is applied first and the MFP parameters afterwards, so the
     * MFP parameters are applied last.
     */
    void updateSettingData(int updateId) {
        Logger.logTrace(CLASS_NAME);
        RegisteredMfpDao registeredMfpDao = new RegisteredMfpDao(getActivity());
        if (registeredMfpDao != null) {
            if (registeredMfpDao.getCount() > 0) {
                switch (updateId) {
                case UPDATE_ID_CURRENT_FAVORITE:
                    updateSettingDataFromCurrrentFavorite();
                    break;
                case UPDATE_ID_MFP_PARAM:
                    updateSettingDataFromCurrrentFavorite();
                    updateSettingDataFromMfpParam();
                    break;
                case UPDATE_ID_SETTED_DATA:
                    updateSettingData(mSaveData);
                    break;
                }
            }
        }
        Logger.logNote(CLASS_NAME);
    }

    /**
     * Reloads values from the current favorite and redraws the list. It requires a non-null
     * adapter.
     */
    public void updateData() {
        Logger.logTrace(CLASS_NAME);
        updateSettingData(UPDATE_ID_CURRENT_FAVORITE);
        getPrintScanSettingListAdapter().notifyDataSetChanged();
        Logger.logNote(CLASS_NAME);
    }

    /**
     * Delegates to the dialog fragment's save-as dialog, and logs when the fragment is missing.
     */
    public void showFavoriteSaveAsDialog(String favoriteName) {
        Logger.logTrace(CLASS_NAME);
        AbsPrintScanFavoriteDialogFragment f = getFavoriteDialogFragment();
        if (f != null) {
            f.showSaveAsDialog(favoriteName);
        } else {
            Logger.logError(CLASS_NAME,
                    "mAbsPrintScanFavoriteDialogFragment is null");
        }
        Logger.logNote(CLASS_NAME);
    }

    /**
     * Delegates to the dialog fragment's name confirmation dialog, and logs when the fragment is
     * missing.
     */
    public void showFavoriteSaveDialog(String favoriteName) {
        Logger.logTrace(CLASS_NAME);
        AbsPrintScanFavoriteDialogFragment f = getFavoriteDialogFragment();
        if (f != null) {
            f.showNameConfirmDialog(favoriteName);
        } else {
            Logger.logError(CLASS_NAME,
                    "mAbsPrintScanFavoriteDialogFragment is null");
        }
        Logger.logNote(CLASS_NAME);
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void updatePrintImage() {
    }

    public abstract void setFavoriteDialogFragment(
            AbsPrintScanFavoriteDialogFragment f);

    protected abstract AbsPrintScanFavoriteDialogFragment getFavoriteDialogFragment();

    /**
     * Forwards to getDeviceInfoComplete. The request code is not used.
     */
    @Override
    public void onGetDeviceInfo(int requestCode, int groupPosition, int errorStatus, ArrayList<String> deviceInfo, boolean isLoadingWarning) {
        Logger.logTrace(CLASS_NAME);
        getDeviceInfoComplete(groupPosition, errorStatus, deviceInfo, isLoadingWarning);
    }

    protected abstract PrintScanSettingListAdapter getPrintScanSettingListAdapter();

    /**
     * Posts an UpdateListTask to the shared handler, so the adapter update runs on that handler's
     * looper instead of the calling thread. Nothing is posted when there is no adapter.
     */
    protected void getDeviceInfoComplete(int groupPosition, int errorStatus, ArrayList<String> deviceInfo, boolean isLoadingWarning) {
        PrintScanSettingListAdapter printScanSettingListAdapter = getPrintScanSettingListAdapter();
        if (printScanSettingListAdapter != null) {
            mHandler.post(new UpdateListTask(this, printScanSettingListAdapter,
                    errorStatus, deviceInfo, isLoadingWarning, groupPosition));
        }

        Logger.logNote(CLASS_NAME);
    }

    @Override
    public void onStop() {
        super.onStop();
        PSMFragmentActivity.removeFragmentInhibitor(mSelf);
    }

    /**
     * When no flags exist or their count differs from the group count, a fresh array is made with
     * every group expanded. Otherwise the restored flags are reused. Example: restored
     * [true,false,true] with three groups expands groups 0 and 2, while four groups get four fresh
     * true flags. The list is then made visible.
     */
    protected void initExpandableList(
            ExpandableListView lvExListView,
            PrintScanSettingListAdapter printScanSettingListAdapter) {
        int lsiSize = printScanSettingListAdapter.getGroupCount();
        int efSize;
        if (mExpandFlagList == null || lsiSize != mExpandFlagList.length) {
            mExpandFlagList = new boolean[lsiSize];
            efSize = mExpandFlagList.length;
            for (int i = 0; i < lsiSize; i++) {
                mExpandFlagList[i] = true;
            }
        } else {
            efSize = mExpandFlagList.length;
        }
        for (int i = 0; i < lsiSize; i++) {
            boolean isExpandflag = false;
            if (i < efSize) {
                isExpandflag = mExpandFlagList[i];
            }
            if (isExpandflag) {
                lvExListView.expandGroup(i);
            } else {
                // not expand
            }
        }
        lvExListView.setVisibility(View.VISIBLE);
    }

    abstract protected void updateSettingDataFromCurrrentFavorite();

    abstract protected void updateSettingDataFromMfpParam();

    abstract protected void updateSettingData(PrintScanFavoriteDetailListData detailListData);

    abstract protected AbsPrintScanFavoriteDialogFragment createFavoriteDialogFragment();

    abstract protected PrintScanSettingListAdapter createPrintScanSettingListAdapter();

    abstract protected void initFavoriteData();

    abstract protected FavoriteDataList getFavoriteListData();

    abstract protected AbsSettingValue getSettingWorker(int updateId);


    /**
     * Check activity exists
     *
     * @return true activity exist
     *         false Activity is not exist
     */
    protected boolean isActivityExist() {
        boolean rc = true;
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            rc = false;
            Logger.logWarning(CLASS_NAME,
                    "Activity is not exist(include finishing)");
        }
        return rc;
    }

    /**
     * Resizes the flags to the current group count. Old flags keep their position, and groups
     * beyond the old length start expanded. Example: old [false,true] with four groups gives
     * [false,true,true,true], and groups 1 to 3 are expanded. Nothing happens when the list view
     * or the flag array is missing, and getView() must be non-null.
     */
    protected void updateExpandView() {
        PrintScanSettingListAdapter printScanSettingListAdapter = getPrintScanSettingListAdapter();
        boolean[] expandFlagList = mExpandFlagList;
        ExpandableListView lvExListView = (ExpandableListView) getView()
                .findViewById(R.id.print_scan_setting_value_list);
        if ((lvExListView == null) || (expandFlagList == null)) {
            Logger.logError(CLASS_NAME,
                    "print_scan_setting_value_list not draw ");
        } else {
            if (printScanSettingListAdapter != null) {
                int lsiSize = printScanSettingListAdapter.getGroupCount();
                int efSize = expandFlagList.length;
                mExpandFlagList = new boolean[lsiSize];
                for (int i = 0; i < lsiSize; i++) {
                    if (i < efSize) {
                        mExpandFlagList[i] = expandFlagList[i];
                    } else {
                        mExpandFlagList[i] = true;
                    }
                    if (mExpandFlagList[i]) {
                        lvExListView.expandGroup(i);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the favorite spinner. The names come from the restored Bundle list once, and
     * otherwise from the subclass hooks.
     */
    final void updateFavoriteList() {
        Activity activity = getActivity();
        View rootView = getView();
        if ((activity != null) && (rootView != null)) {
            Spinner favoriteListSpiner = (Spinner) rootView
                    .findViewById(R.id.print_scan_setting_favorite_list);
            if (favoriteListSpiner != null) {
                Context applicationContext = null;
                if (activity != null) {
                    applicationContext = activity.getApplicationContext();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        applicationContext, R.layout.simple_spinner_item);
                int selectedId = 0;
                String[] favoriteNameList;
                String selectedFavoriteName;
                if (mFavoriteNameSpinerList != null) {
                    favoriteNameList = mFavoriteNameSpinerList;
                    mFavoriteNameSpinerList = null;
                    selectedFavoriteName = mSelectedFavoriteName;
                    mSelectedFavoriteName = null;
                } else {
                    favoriteNameList = getFavoriteNameList();
                    selectedFavoriteName = getCurrentFavoriteName();
                }

                // When the default favorite name differs from the one remembered, the first list
                // entry equal to the old name is replaced. Example: remembered "Default" and now
                // "Standard" turn ["Default","Mono"] into ["Standard","Mono"].
                String defaultName = getDefaultFavoriteName(activity);
                if (defaultName != null) {
                    if (mDefaultFavoriteName == null) {
                        mDefaultFavoriteName = defaultName;
                    } else if (!defaultName.equals(mDefaultFavoriteName)) {
                        if (favoriteNameList != null) {
                            for (int i = 0; i < favoriteNameList.length; i++) {
                                if (favoriteNameList[i]
                                        .equals(mDefaultFavoriteName)) {
                                    favoriteNameList[i] = defaultName;
                                    break;
                                }
                            }
                        }
                        mDefaultFavoriteName = defaultName;
                    }
                }
                // favoriteNameList must be non-null here. Null entries are left out of the
                // adapter, and selectedId becomes the index of the last entry equal to the
                // selected name, or stays 0 when none matches.
                for (int favoriteIndex = 0; favoriteIndex < favoriteNameList.length; favoriteIndex++) {
                    if (favoriteNameList[favoriteIndex] != null) {
                        adapter.add(favoriteNameList[favoriteIndex]);

                        // Get selectedValue
                        if (favoriteNameList[favoriteIndex]
                                .equals(selectedFavoriteName))
                            selectedId = favoriteIndex;
                    }
                }
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                favoriteListSpiner.setAdapter(adapter);
                favoriteListSpiner.setSelection(selectedId);
                // The selection listener is attached after setSelection.
                favoriteListSpiner.setOnItemSelectedListener(AbsSettingFragment.this);
            }
        }
    }

    /**
     * Rebuilds the spinner from the stored names with the user setting label appended at the end,
     * and selects it at the index equal to the name array's length.
     */
    public void setTempFavoriteName() {
        Logger.logTrace(CLASS_NAME);
        String userSettingName = getString(R.string.print_scan_favorite_user_setting);
        Activity activity = getActivity();
        View rootView = getView();
        int userSettingId = 0;
        if ((activity != null) && (rootView != null)) {
            Spinner favoriteListSpiner = (Spinner) rootView
                    .findViewById(R.id.print_scan_setting_favorite_list);

            if (favoriteListSpiner != null) {
                Context applicationContext = null;
                if (activity != null) {
                    applicationContext = activity.getApplicationContext();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        applicationContext, R.layout.simple_spinner_item);
                String[] favoriteNameList = getFavoriteNameList();
                for (int favoriteIndex = 0; favoriteIndex < favoriteNameList.length; favoriteIndex++) {
                    if (favoriteNameList[favoriteIndex] != null) {
                        adapter.add(favoriteNameList[favoriteIndex]);
                    }
                }
                adapter.add(userSettingName);
                userSettingId = favoriteNameList.length;
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                favoriteListSpiner.setAdapter(adapter);
                favoriteListSpiner.setSelection(userSettingId);
                favoriteListSpiner.setOnItemSelectedListener(AbsSettingFragment.this);
            }
        }
        Logger.logNote(CLASS_NAME);
    }

    /**
     * When the spinner contains the user setting label, it calls updateFavoriteList to rebuild
     * from the stored names. The spinner must already have an adapter.
     */
    public void deleteTempFavoriteName() {
        String userSettingName = getString(R.string.print_scan_favorite_user_setting);
        FragmentActivity activity = getActivity();
        View rootView = getView();
        if ((activity != null) && (rootView != null)) {
            Spinner favoriteListSpiner = (Spinner) rootView
                    .findViewById(R.id.print_scan_setting_favorite_list);

            if (favoriteListSpiner != null) {
                SpinnerAdapter adapter = favoriteListSpiner.getAdapter();
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    String tempFavoriteName = (String) adapter.getItem(i);
                    if ((tempFavoriteName != null)
                            && tempFavoriteName.equals(userSettingName)) {
                        updateFavoriteList();
                    }
                }
            }
        }
    }

    /**
     * Copies the spinner's items into an array for saving. It returns null when there is no
     * spinner, no adapter or no items, and a null item leaves a null slot.
     */
    private String[] getFavoriteNameSpinerList() {
        String[] result = null;
        View rootView = getView();
        Spinner favoriteListSpiner = (Spinner) rootView
                .findViewById(R.id.print_scan_setting_favorite_list);
        if (favoriteListSpiner != null) {
            SpinnerAdapter adapter = favoriteListSpiner.getAdapter();
            if (adapter != null) {
                int size = adapter.getCount();
                if (size > 0) {
                    String tempValue;
                    result = new String[size];
                    for (int i = 0; i < size; i++) {
                        tempValue = (String) adapter.getItem(i);
                        if (tempValue != null) {
                            result[i] = tempValue;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the spinner's selected text, or null when there is no spinner. getView() must be
     * non-null.
     */
    private String getSelectedFavoriteName() {
        String result = null;
        View rootView = getView();
        Spinner favoriteListSpiner = (Spinner) rootView
                .findViewById(R.id.print_scan_setting_favorite_list);
        if (favoriteListSpiner != null) {
            result = (String) favoriteListSpiner.getSelectedItem();
        }
        return result;
    }

    protected abstract String getCurrentFavoriteName();

    protected abstract String getDefaultFavoriteName(Context context);

    protected abstract String[] getFavoriteNameList();

    @Override
    public void indicateFinishActivity() {
    }

    /**
     * While paused, the runnable is queued for the next updateViews; otherwise it is posted to the
     * shared handler at once.
     */
    protected void showNetworkErrorDialog(final Runnable runnable) {
        if (isPause) {
            mResumeQueue.add(runnable);
        } else {
            mHandler.post(runnable);
        }
    }

    /**
     * Empty hook for subclasses.
     */
    protected void setAutoExecutionParam() {
    }

    /**
     * @return mfpParam
     */
    protected MfpParamBase getAutoExecutionParam() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    /**
     * Persisted in the Bundle. updateViews resets it to false whenever a worker starts.
     */
    public void setMfpConnectFailed(boolean isMfpConnectFailed) {
        this.isMfpConnectFailed = isMfpConnectFailed;
    }

    public boolean isMfpConnectFailed() {
        return isMfpConnectFailed;
    }

    /**
     * Returns setting.g of the item with this id, or an empty string when no item matches. It
     * requires a non-null adapter.
     */
    public String getChildValueFromId(int itemId) {
        String result = "";
        PrintScanSettingListAdapter.SettingItem menuItem = getPrintScanSettingListAdapter()
                .findItem(itemId);
        if (menuItem != null) {
            result = menuItem.setting.g;
        }
        return result;
    }

}
