/*
 * Drives the scan settings screen: it builds the scan settings list adapter, keeps scan favorites
 * per device, and turns the list into an MfpScanParam for the scan request. Device settings are
 * loaded by the DeviceSettingsLoader from getSettingWorker, and onGetSetting then hands the host
 * ScanActivity's capability to the adapter and reports completion to the base class. Edits come
 * back from the encrypted and searchable PDF dialogs opened by showDialog, and from the low
 * density dialog through onUpdateValues, which writes new strings into list items; checkProhibit
 * reverts a choice when resolution and PDF format clash. getMfpScanParam converts each list label,
 * resolved to a resource id, into a numeric builder call, and updateSettingDataFromMfpScanParam
 * maps those numbers back to labels. mScanSettingAdapter is shared by all of these and stays null
 * until the base class calls createPrintScanSettingListAdapter.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AbsPrintScanActivity;
import eu.sellalin.ineoprint.ui.common.ProhibitCombDialogFragment;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.common.setting.AbsSettingFragment;
import eu.sellalin.ineoprint.ui.common.setting.AbsSettingValue;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter.SettingItem;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanValueSettingDialogFragment;
import eu.sellalin.ineoprint.ui.common.setting.SettingEntry;
import eu.sellalin.ineoprint.ui.common.setting.favorite.AbsPrintScanFavoriteDialogFragment;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteData;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteDataList;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteManager;
import eu.sellalin.ineoprint.ui.common.setting.favorite.PrintScanFavoriteDetailListData;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;
import eu.sellalin.ineoprint.ui.print.PrintMenuStrings;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.common.MfpSettingInteger;
import jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.scan.ScanCapabilityFunc;
import jp.co.dalvolor.sdk.scan.MfpScanParam;

/**
 * Serves as the listener for value dialogs (onUpdateValues) and for the adapter's expand-flag
 * change (onChangingExpandFlag); the adapter link is made in createPrintScanSettingListAdapter,
 * while the base class calls the overridden hooks for the worker, dialogs and favorites.
 */
public class ScanSettingFragment extends AbsSettingFragment
        implements PrintScanValueSettingDialogFragment.OnUpdateValuesListener,
        PrintScanSettingListAdapter.OnChangingExpandFlagListener {
    private static final long serialVersionUID = 1L;
    /**
     * Simple class name, used as the tag for every Logger call in this class.
     */
    private static final String CLASS_NAME = ScanSettingFragment.class.getSimpleName();

    /**
     * Set by createFavoriteDialogFragment or setFavoriteDialogFragment and returned by
     * getFavoriteDialogFragment; it is null until one of those runs.
     */
    private ScanFavoriteDialogFragment mScanFavoriteDialogFragment;
    /**
     * Built in createPrintScanSettingListAdapter; getMfpScanParam, onUpdateValues and every
     * findItem lookup read it, so they find null until the base class has created the list.
     */
    private ScanSettingAdapter mScanSettingAdapter;

    /**
     * スキャン用の設定フラグメントを生成するスタティックメソッド。
     *
     * @return フラグメント
     */
    public static ScanSettingFragment newInstance() {
        Logger.logTrace(CLASS_NAME);

        // The arguments come only from the base class's createBundle; no scan-specific values are
        // added here.
        ScanSettingFragment fragment = new ScanSettingFragment();
        fragment.setArguments(createBundle());

        Logger.logNote(CLASS_NAME);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Reuses the base layout and only swaps the favorite header icon for the scan icon; a
        // missing view or icon leaves the base layout unchanged.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (null != view) {
            ImageView icon = (ImageView)view.findViewById(R.id.print_scan_seting_favorite_icon);
            if (null != icon) {
                icon.setImageResource(R.drawable.list_icon_scan);
            }
        }
        return view;
    }

    @Override
    protected void updateViews() {
        // The conditions short-circuit, so the cast to ScanActivity runs only after instanceof has
        // passed; a detached fragment or a host of another type always reaches super.updateViews.
        FragmentActivity activity = getActivity();

        // スキャン処理中は設定画面を更新しない
        if ((activity == null) ||
            (!(activity instanceof ScanActivity)) ||
            (!((ScanActivity)activity).isBusy())) {
            super.updateViews();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Handles a favorite picked by name in the spinner; the cast assumes the parent is a
        // Spinner.
        Spinner spinner = (Spinner)parent;
        if (null != spinner) {
            String favoriteName = (String)spinner.getSelectedItem();

            if (null != favoriteName) {
                // The edit link is disabled only while the default entry is selected; this is the
                // same string that getDefaultFavoriteName returns, and any other name enables the
                // link.
                String defaultFavoriteName = getString(R.string.scan_setting_scanner_header_label);
                View editLink = getActivity().findViewById(R.id.print_scan_setting_favorite_setting);
                if (null != editLink) {
                    editLink.setEnabled(!defaultFavoriteName.equals(favoriteName));
                }
                FavoriteDataList favoriteList = getFavoriteListData();
                if (null != favoriteList) {
                    int count = favoriteList.getFavoriteCount();
                    FavoriteData favoriteData = null;
                    // Searches by name in list order, so with duplicate names the first match
                    // wins. If nothing matches, the stored current id stays unchanged and no
                    // result is sent.
                    for (int i=0; i<count; i++) {
                        favoriteData = favoriteList.getFavoriteAt(i);
                        if ((null != favoriteData) &&
                            (favoriteData.getName().equals(favoriteName))) {
                            // Stores the chosen id for this device under scope 1, as every
                            // FavoriteManager call in this class does. It then passes result code
                            // 16 to the listener and clears the temporary favorite name.
                            FavoriteManager.saveCurrentFavoriteId(getActivity(), mMfpId, 1, favoriteData.getId());
                            mListener.accept(new ResultCode(16));
                            deleteTempFavoriteName();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * DialogFragment からの値変更通知動作。
     * <関数説明>
     * 項目変更後に値設定動作を実行します。
     * </関数説明>
     *
     * @param    settingValue    変更値
     * @retval   なし
     */
    @Override
    public void onUpdateValues(SettingEntry settingValue) {
        Logger.logTrace(CLASS_NAME);

        // Only the low density dialog is acted on, matched by its simple class name; any other
        // sender is logged and ignored.
        if (null != settingValue) {
            if (null != settingValue.name) {
                if (settingValue.name.equals(ScanLowDensitySelectDialogFragment.class.getSimpleName())) {
                    // The cast relies on that dialog sending a ScanSettingItem. value and index
                    // are both item keys for findItem: the item for value receives one of its
                    // first two choices, and the item for index receives the numeric type as text.
                    ScanSettingItem scanSettingValue = (ScanSettingItem)settingValue;
                    SettingItem listData = mScanSettingAdapter.findItem(settingValue.value);
                    SettingItem listData2 = mScanSettingAdapter.findItem(scanSettingValue.index);
                    if ((null != listData) && (null != listData2)) {
                        Logger.logDebug(CLASS_NAME, "isAuto:" + scanSettingValue.checked);
                        // checked selects entry 0 of the item's list e, otherwise entry 1, so that
                        // list needs at least two entries. Example: checked false with type 3
                        // stores e.get(1) in the first item and "3" in the second.
                        if (scanSettingValue.checked) {
                            listData.setting.g = (String)listData.setting.e.get(0);
                        } else {
                            listData.setting.g = (String)listData.setting.e.get(1);
                        }
                        listData2.setting.g = Integer.toString(scanSettingValue.type);
                        // Invalidating the adapter makes the list redraw with both new strings.
                        mScanSettingAdapter.notifyDataSetInvalidated();
                    } else {
                        Logger.logError(CLASS_NAME, "listData or listData2 is null."
                                                    + "[listData:" + listData + "/listData2:" + listData2 + "]");
                    }
                } else {
                    Logger.logInfo(CLASS_NAME, "else Dialog[" + settingValue.name + "]");
                }
            } else {
                Logger.logError(CLASS_NAME, "settingValue.name is null.");
            }
        } else {
            Logger.logError(CLASS_NAME, "settingValue is null.");
        }
        Logger.logNote(CLASS_NAME);
    }

    /**
     * スキャンパラメータを取得します。
     *
     * @param     frameEraseEveryAngle    ビルダーに渡すフラグ
     * @return    スキャンパラメータを返します。
     */
    public MfpScanParam getMfpScanParam(boolean frameEraseEveryAngle) {
        Logger.logTrace(CLASS_NAME);

        MfpScanParam.a builder = null;
        MfpInfo mfpInfo = null;
        ScanCapabilityFunc.ScanCapability capability = null;
        // The cast assumes a ScanActivity host. A detached fragment passes null for both
        // capability and MfpInfo into the builder, and a host without a device capability passes
        // null capability.
        ScanActivity activity = (ScanActivity)getActivity();
        if (null != activity) {
            ScanActivity.DeviceCapability deivceCapability = activity.getDeviceCapability();
            if (null != deivceCapability) {
                capability = deivceCapability.mCapability;
            }
            mfpInfo = activity.getMfpInfo();
        }
        builder = new MfpScanParam.a(mfpInfo, capability);
        // The frame-erase flag from the caller reaches the builder before any list item is read
        // and does not depend on the list.
        builder.a(true, frameEraseEveryAngle);

        if (null != mScanSettingAdapter) {
            int groupCount = mScanSettingAdapter.getGroupCount();
            // Visits every child of every group. The switch key setting.a is the same number that
            // findItem takes elsewhere; for example, key 4 feeds setResolutionData, and showDialog
            // reads findItem(4).
            for (int g=0; g<groupCount; g++) {
                int childCount = mScanSettingAdapter.getChildrenCount(g);
                for (int c=0; c<childCount; c++) {
                    SettingItem listData = (SettingItem)mScanSettingAdapter.getChild(g, c);
                    Logger.logDebug(CLASS_NAME, "listData.setting.a:" + listData.setting.a);
                    switch (listData.setting.a) {
                        case 3: setInputSizeData(listData, builder); break;
                        case 4: setResolutionData(listData, builder); break;
                        case 5: setColorModeData(listData, builder); break;
                        case 6: setInputModeData(listData, builder); break;
                        case 7: setFileFormatData(listData, builder); break;
                        case 10: setInputPlaceData(listData, builder); break;
                        // Key 22 also fetches item 23 through findItem and applies it with the
                        // password setter. Item 23 has no case of its own, so this is its only
                        // path to the builder.
                        case 22: setEncryptingPdfData(listData, builder);
                                 listData = getPrintScanSettingListAdapter().findItem(23);
                                 setEncryptingPdfPasswordData(listData, builder);
                                 break;
                        case 24:
                                 // The result for key 24 gates item 25: when searchable PDF is
                                 // off, the language setter sends 0 whatever item 25 holds. Item
                                 // 25 is likewise reached only through this case.
                                 boolean enable = setSearchablePdfData(listData, builder);
                                 listData = getPrintScanSettingListAdapter().findItem(25);
                                 setSearchablePdfLanguageData(enable, listData, builder);
                                 break;
                        default: break;
                    }
                }
            }
        } else {
            Logger.logError(CLASS_NAME, "mScanSettingAdapter is null.");
        }

        // Builds the parameter and then sets mfpInfo on the result directly. With no adapter, the
        // result carries only the frame-erase call.
        MfpScanParam mfpScanParam = builder.a();
        mfpScanParam.mfpInfo = mfpInfo;

        Logger.logNote(CLASS_NAME);

        return mfpScanParam;
    }

    @Override
    protected AbsSettingValue getSettingWorker(int doAccess) {
        // Returns a DeviceSettingsLoader bound to the host's MfpInfo and the caller's doAccess
        // value, or null when detached; the cast assumes an AbsPrintScanActivity host.
        AbsPrintScanActivity activity = (AbsPrintScanActivity) getActivity();
        return (null != activity) ?
                new DeviceSettingsLoader(activity, activity.getMfpInfo(), doAccess) : null;
    }

    @Override
    protected PrintScanSettingListAdapter createPrintScanSettingListAdapter() {
        Logger.logTrace(CLASS_NAME);

        // Kept in a field so that getPrintScanSettingListAdapter and getMfpScanParam use this same
        // instance. Registering this fragment routes file format changes to onChangingExpandFlag.
        mScanSettingAdapter = new ScanSettingAdapter(getActivity(), mListener, null);

        if (null != mScanSettingAdapter) {
            mScanSettingAdapter.setOnChangingExpandFlagListener(this);
        }

        Logger.logNote(CLASS_NAME);

        return mScanSettingAdapter;
    }

    @Override
    protected PrintScanSettingListAdapter getPrintScanSettingListAdapter() {
        Logger.logTrace(CLASS_NAME);

        Logger.logNote(CLASS_NAME);

        // Returns the field read by getMfpScanParam; it is null before
        // createPrintScanSettingListAdapter has run.
        return mScanSettingAdapter;
    }

    @Override
    protected void showDialog(SettingItem listData) {
        Logger.logTrace(CLASS_NAME);

        // Only keys 22 and 24 open a dialog here; any other key returns without showing one.
        if (null != listData) {
            Logger.logDebug(CLASS_NAME, "ID:" + listData.setting.a);

            switch (listData.setting.a) {
                case 22:
                    if (null != getActivity()) {
                        PrintScanSettingListAdapter adapter = getPrintScanSettingListAdapter();
                        if (null != adapter) {
                            // The encrypted PDF dialog receives the strings of items 22 and 23 and
                            // reports back through an EncPdfResultListener holding this fragment.
                            // findItem(23) is dereferenced without a check, so item 23 must be
                            // present whenever 22 is shown.
                            SettingItem listData2 = adapter.findItem(23);
                            ScanSettingEncPdfDialogFragment dialog = new ScanSettingEncPdfDialogFragment();
                            dialog.setSettings(listData.setting.g, listData2.setting.g);
                            dialog.setResultListener(new EncPdfResultListener(this));
                            dialog.show(getActivity().getSupportFragmentManager(), dialog.getClass().getName());
                        }
                    }
                    break;

                case 24:
                    if (null != getActivity()) {
                        PrintScanSettingListAdapter adapter = getPrintScanSettingListAdapter();
                        if (null != adapter) {
                            // The searchable PDF dialog receives item 24's string, item 25's
                            // string and its choice list e, and item 4's string, so items 25 and 4
                            // must be present. The dialog's class name serves as its fragment tag.
                            SettingItem listData2 = adapter.findItem(25);
                            SettingItem listData3 = adapter.findItem(4);
                            ScanSettingSearchablePdfDialogFragment dialog = new ScanSettingSearchablePdfDialogFragment();
                            dialog.setSettings(listData.setting.g, listData2.setting.g, listData2.setting.e, listData3.setting.g);
                            dialog.setResultListener(new SearchablePdfResultListener(this));
                            dialog.show(getActivity().getSupportFragmentManager(), dialog.getClass().getName());
                        }
                    }
                    break;

                default: break;
            }
        } else {
            Logger.logError(CLASS_NAME, "listData is null.");
        }

        Logger.logNote(CLASS_NAME);
    }

    @Override
    protected AbsPrintScanFavoriteDialogFragment createFavoriteDialogFragment() {
        Logger.logTrace(CLASS_NAME);

        // Creates a new scan favorite dialog for the current device id and keeps it, so
        // getFavoriteDialogFragment returns the same instance.
        mScanFavoriteDialogFragment = ScanFavoriteDialogFragment.newInstance(mMfpId);

        Logger.logNote(CLASS_NAME);

        return mScanFavoriteDialogFragment;
    }

    @Override
    protected AbsPrintScanFavoriteDialogFragment getFavoriteDialogFragment() {
        Logger.logTrace(CLASS_NAME);

        Logger.logNote(CLASS_NAME);

        return mScanFavoriteDialogFragment;
    }

    @Override
    public void setFavoriteDialogFragment(AbsPrintScanFavoriteDialogFragment dialog) {
        // A null argument keeps the current dialog. A non-null one must be a
        // ScanFavoriteDialogFragment, otherwise the cast throws ClassCastException.
        if (null != dialog) {
            mScanFavoriteDialogFragment = (ScanFavoriteDialogFragment)dialog;
        }
    }

    /**
     * 原稿サイズの設定値をスキャンパラメータに反映します。
     *
     * @param    listData    設定項目
     * @param    builder     スキャンパラメータのビルダー
     * @retval   なし
     */
    private void setInputSizeData(SettingItem listData,
                                  MfpScanParam.a builder) {
        Logger.logTrace(CLASS_NAME);

        // Each missing input (item, its setting, builder or host) is logged and skipped without
        // any builder call; the other list setters below use the same pattern.
        if (null != listData) {
            if (null != listData.setting) {
                if (null != builder) {
                    FragmentActivity activity = getActivity();
                    if (null != activity) {
                        // AUTO_DETECT、A3 SEF、A4 SEF、A4 LEF、8 1/2x14 SEF、8 1/2x11 SEF、8 1/2x11 LEF
                        int checkId = ScanMenuLabels.getLabelResId(activity, listData.setting.g);
                        Logger.logDebug(CLASS_NAME, "checkId:" + checkId);

                        // Labels are compared by the resource id from ScanMenuLabels, not by
                        // string. Example: setting.g "A4 LEF" resolves to the same id as the "A4
                        // LEF" literal and sends 0x0104 to builder.b. A label outside the seven
                        // sends nothing. The same number pairs appear in reverse in
                        // updateSettingDataInputSize.
                        if (checkId == ScanMenuLabels.getLabelResId(activity, "AUTO_DETECT")) {
                            builder.b(true, 0x0000);

                        } else if (checkId == ScanMenuLabels.getLabelResId(activity, "A3 SEF")) {
                            builder.b(true, 0x1103);

                        } else if (checkId == ScanMenuLabels.getLabelResId(activity, "A4 SEF")) {
                            builder.b(true, 0x1104);

                        } else if (checkId == ScanMenuLabels.getLabelResId(activity, "A4 LEF")) {
                            builder.b(true, 0x0104);

                        } else if (checkId == ScanMenuLabels.getLabelResId(activity, "8 1/2x14 SEF")) {
                            builder.b(true, 0x160B);

                        } else if (checkId == ScanMenuLabels.getLabelResId(activity, "8 1/2x11 SEF")) {
                            builder.b(true, 0x160F);

                        } else if (checkId == ScanMenuLabels.getLabelResId(activity, "8 1/2x11 LEF")) {
                            builder.b(true, 0x060F);

                        } else {
                            Logger.logInfo(CLASS_NAME, "else is no process.");
                        }
                    } else {
                        Logger.logError(CLASS_NAME, "context is null.");
                    }
                } else {
                    Logger.logError(CLASS_NAME, "builder is null.");
                }
            } else {
                Logger.logError(CLASS_NAME, "listData.setting is null.");
            }
        } else {
            Logger.logError(CLASS_NAME, "listData is null.");
        }

        Logger.logNote(CLASS_NAME);
    }

    private void setResolutionData(SettingItem listData,
                                   MfpScanParam.a builder) {
        Logger.logTrace(CLASS_NAME);

        if (null != listData) {
            if (null != listData.setting) {
                if (null != builder) {
                    FragmentActivity activity = getActivity();
                    if (null != activity) {
                        // 200dpi、300dpi、400dpi、600dpi
                        int resolution200Id = ScanMenuLabels.getLabelResId(activity, "200dpi");
                        int resolution300Id = ScanMenuLabels.getLabelResId(activity, "300dpi");
                        int resolution400Id = ScanMenuLabels.getLabelResId(activity, "400dpi");
                        int resolution600Id = ScanMenuLabels.getLabelResId(activity, "600dpi");
                        int checkId = ScanMenuLabels.getLabelResId(activity, listData.setting.g);
                        Logger.logDebug(CLASS_NAME, "checkId:" + checkId);

                        if (checkId == resolution200Id) {
                            builder.c(true, 200);

                        } else if (checkId == resolution300Id) {
                            builder.c(true, 300);

                        } else if (checkId == resolution400Id) {
                            builder.c(true, 400);

                        } else if (checkId == resolution600Id) {
                            builder.c(true, 600);

                        } else {
                            Logger.logInfo(CLASS_NAME, "else is no process.");
                        }
                    } else {
                        Logger.logError(CLASS_NAME, "context is null.");
                    }
                } else {
                    Logger.logError(CLASS_NAME, "builder is null.");
                }
            } else {
                Logger.logError(CLASS_NAME, "listData.setting is null.");
            }
        } else {
            Logger.logError(CLASS_NAME, "listData is null.");
        }

        Logger.logNote(CLASS_NAME);
    }

    private void setColorModeData(SettingItem listData,
                                  MfpScanParam.a builder) {
        Logger.logTrace(CLASS_NAME);

        if (null != listData) {
            if (null != listData.setting) {
                if (null != builder) {
                    FragmentActivity activity = getActivity();
                    if (null != activity) {
                        // GRAYSCALE、FULL_COLOR
                        int checkId = ScanMenuLabels.getLabelResId(activity, listData.setting.g);
                        Logger.logDebug(CLASS_NAME, "checkId:" + checkId);

                        // Only two labels map: GRAYSCALE to 0x04 and FULL_COLOR to 0x05. Any other
                        // label falls through without a builder call or a log entry.
                        if (checkId == ScanMenuLabels.getLabelResId(activity, "GRAYSCALE")) {
                            builder.d(true, 0x04);

                        } else if (checkId == ScanMenuLabels.getLabelResId(activity, "FULL_COLOR")) {
                            builder.d(true, 0x05);
                        }
                    } else {
                        Logger.logError(CLASS_NAME, "context is null.");
                    }
                } else {
                    Logger.logError(CLASS_NAME, "builder is null.");
                }
            } else {
                Logger.logError(CLASS_NAME, "listData.setting is null.");
            }
        } else {
            Logger.logError(CLASS_NAME, "listData is null.");
        }

        Logger.logNote(CLASS_NAME);
    }

    private void setInputModeData(SettingItem listData,
                                  MfpScanParam.a builder) {
        Logger.logTrace(CLASS_NAME);

        if (null != listData) {
            if (null != listData.setting) {
                if (null != builder) {
                    FragmentActivity activity = getActivity();
                    if (null != activity) {
                        // TEXT、PRINTED_PHOTO、TEXT-PRINTED_PHOTO、PHOTO_PAPER、TEXT-PHOTO_PAPER、
                        // DOT_MATRIX、MAP、COPIED_PAPER
                        int text = ScanMenuLabels.getLabelResId(activity, "TEXT");
                        int printedPhoto = ScanMenuLabels.getLabelResId(activity, "PRINTED_PHOTO");
                        int textPrintedPhoto = ScanMenuLabels.getLabelResId(activity, "TEXT-PRINTED_PHOTO");
                        int photoPaper = ScanMenuLabels.getLabelResId(activity, "PHOTO_PAPER");
                        int textPhotoPaper = ScanMenuLabels.getLabelResId(activity, "TEXT-PHOTO_PAPER");
                        int dotMatrix = ScanMenuLabels.getLabelResId(activity, "DOT_MATRIX");
                        int map = ScanMenuLabels.getLabelResId(activity, "MAP");
                        int copiedPaper = ScanMenuLabels.getLabelResId(activity, "COPIED_PAPER");
                        int checkId = ScanMenuLabels.getLabelResId(activity, listData.setting.g);
                        Logger.logDebug(CLASS_NAME, "checkId:" + checkId);

                        // The numbers do not follow the label order: DOT_MATRIX is 3 and MAP is 4,
                        // while PHOTO_PAPER and TEXT-PHOTO_PAPER are 5 and 6.
                        // updateSettingDataPaperType uses the same pairs in reverse.
                        if (checkId == text) {
                            builder.g(true, 0);

                        } else if (checkId == printedPhoto) {
                            builder.g(true, 1);

                        } else if (checkId == textPrintedPhoto) {
                            builder.g(true, 2);

                        } else if (checkId == photoPaper) {
                            builder.g(true, 5);

                        } else if (checkId == textPhotoPaper) {
                            builder.g(true, 6);

                        } else if (checkId == dotMatrix) {
                            builder.g(true, 3);

                        } else if (checkId == map) {
                            builder.g(true, 4);

                        } else if (checkId == copiedPaper) {
                            builder.g(true, 7);

                        } else {
                            Logger.logInfo(CLASS_NAME, "else is no process.");
                        }
                    } else {
                        Logger.logError(CLASS_NAME, "context is null.");
                    }
                } else {
                    Logger.logError(CLASS_NAME, "builder is null.");
                }
            } else {
                Logger.logError(CLASS_NAME, "listData.setting is null.");
            }
        } else {
            Logger.logError(CLASS_NAME, "listData is null.");
        }

        Logger.logNote(CLASS_NAME);
    }

    private void setFileFormatData(SettingItem listData,
                                   MfpScanParam.a builder) {
        Logger.logTrace(CLASS_NAME);

        if (null != listData) {
            if (null != listData.setting) {
                if (null != builder) {
                    FragmentActivity activity = getActivity();
                    if (null != activity) {
                        // JPEG、PDF、COMPACT_PDF
                        int jpegFormat = ScanMenuLabels.getLabelResId(activity, "JPEG");
                        int pdfFormat = ScanMenuLabels.getLabelResId(activity, "PDF");
                        int compactPdfFormat = ScanMenuLabels.getLabelResId(activity, "COMPACT_PDF");
                        int checkId = ScanMenuLabels.getLabelResId(activity, listData.setting.g);
                        Logger.logDebug(CLASS_NAME, "checkId:" + checkId);

                        // JPEG, PDF and COMPACT_PDF send 0x81, 0x83 and 0x84 through the
                        // builder.a(boolean, int) overload. updateSettingDataFileFormat maps back
                        // only 0x81 and 0x83.
                        if (checkId == jpegFormat) {
                            builder.a(true, 0x81);

                        } else if (checkId == pdfFormat) {
                            builder.a(true, 0x83);

                        } else if (checkId == compactPdfFormat) {
                            builder.a(true, 0x84);
                        }
                    } else {
                        Logger.logError(CLASS_NAME, "context is null.");
                    }
                } else {
                    Logger.logError(CLASS_NAME, "builder is null.");
                }
            } else {
                Logger.logError(CLASS_NAME, "listData.setting is null.");
            }
        } else {
            Logger.logError(CLASS_NAME, "listData is null.");
        }

        Logger.logNote(CLASS_NAME);
    }

    private void setInputPlaceData(SettingItem listData,
                                   MfpScanParam.a builder) {
        Logger.logTrace(CLASS_NAME);

        if (null != listData) {
            if (null != listData.setting) {
                if (null != builder) {
                    FragmentActivity activity = getActivity();
                    if (null != activity) {
                        // PLATEN、FEEDER_SIMPLEX、FEEDER_DUPLEX
                        int platen = ScanMenuLabels.getLabelResId(activity, "PLATEN");
                        int feederSimplex = ScanMenuLabels.getLabelResId(activity, "FEEDER_SIMPLEX");
                        int feederDuplex = ScanMenuLabels.getLabelResId(activity, "FEEDER_DUPLEX");
                        int checkId = ScanMenuLabels.getLabelResId(activity, listData.setting.g);
                        Logger.logDebug(CLASS_NAME, "checkId:" + checkId);

                        // Each choice makes two calls, builder.e then builder.f: PLATEN gives (0,
                        // 0), FEEDER_SIMPLEX gives (1, 0) and FEEDER_DUPLEX gives (1, 1).
                        // updateSettingInputPlace reads the pair back the same way.
                        if (checkId == platen) {
                            builder.e(true, 0);

                            builder.f(true, 0);

                        } else if (checkId == feederSimplex) {
                            builder.e(true, 1);

                            builder.f(true, 0);

                        } else if (checkId == feederDuplex) {
                            builder.e(true, 1);

                            builder.f(true, 1);
                        }
                    } else {
                        Logger.logError(CLASS_NAME, "context is null.");
                    }
                } else {
                    Logger.logError(CLASS_NAME, "builder is null.");
                }
            } else {
                Logger.logError(CLASS_NAME, "listData.setting is null.");
            }
        } else {
            Logger.logError(CLASS_NAME, "listData is null.");
        }

        Logger.logNote(CLASS_NAME);
    }

    private void setEncryptingPdfData(SettingItem listData,
                                      MfpScanParam.a builder) {
        if ((null != listData) && (null != listData.setting) && (null != builder)) {
            FragmentActivity activity = getActivity();
            if (null != activity) {
                // Here the ids come from PrintMenuStrings rather than ScanMenuLabels. The method
                // sends 1 only when the string resolves to the ON id and the item is enabled; a
                // disabled item set to ON, or any other string, sends 0. With no host, nothing is
                // sent.
                int onId = PrintMenuStrings.getResourceId(activity, "ON");
                int checkId = PrintMenuStrings.getResourceId(activity, listData.setting.g);
                if ((checkId == onId) &&
                    (listData.enabled)) {
                    builder.h(true, 1);
                } else {
                    builder.h(true, 0);
                }
            }
        }
    }

    private void setEncryptingPdfPasswordData(SettingItem listData,
                                              MfpScanParam.a builder) {
        if ((null != listData) && (null != listData.setting) && (null != builder)) {
            // Passes item 23's string unchanged through the builder.a(boolean, String) overload;
            // no length or content check is made here.
            builder.a(true, listData.setting.g);
        }
    }

    private boolean setSearchablePdfData(SettingItem listData,
                                         MfpScanParam.a builder) {
        // Applies the same ON-and-enabled test as the encrypted PDF setter and sends 1 or 0 to
        // builder.i. The method returns true only on the 1 path and false when any input or the
        // host is missing, which makes the language setter send 0.
        boolean result = false;
        if ((null != listData) && (null != listData.setting) && (null != builder)) {
            FragmentActivity activity = getActivity();
            if (null != activity) {
                int onId = PrintMenuStrings.getResourceId(activity, "ON");
                int checkId = PrintMenuStrings.getResourceId(activity, listData.setting.g);
                if ((checkId == onId) &&
                    (listData.enabled)) {
                    builder.i(true, 1);
                    result = true;
                } else {
                    builder.i(true, 0);
                }
            }
        }
        return result;
    }

    private void setSearchablePdfLanguageData(boolean enable,
                                              SettingItem listData,
                                              MfpScanParam.a builder) {
        if ((null != listData) && (null != listData.setting) && (null != builder)) {
            FragmentActivity activity = getActivity();
            if (null != activity) {
                // With enable true, the label selects the code: Japanese 1, English 2, French 3,
                // Italian 4, German 5, Spanish 6, simplified Chinese 7, SHIGETAIGE 8, Korean 9; an
                // unlisted label sends nothing. With enable false, 0 is sent whatever the item
                // holds. A null item or host sends nothing even when enable is false.
                if (enable) {
                    int checkId = ScanMenuLabels.getLabelResId(activity, listData.setting.g);
                    if (checkId == ScanMenuLabels.getLabelResId(activity, "SEARCHABLE_PDF_JAPANESE")) {
                        builder.j(true, 1);
                    } else if (checkId == ScanMenuLabels.getLabelResId(activity, "SEARCHABLE_PDF_ENGLISH")) {
                        builder.j(true, 2);
                    } else if (checkId == ScanMenuLabels.getLabelResId(activity, "SEARCHABLE_PDF_GERMAN")) {
                        builder.j(true, 5);
                    } else if (checkId == ScanMenuLabels.getLabelResId(activity, "SEARCHABLE_PDF_FRENCH")) {
                        builder.j(true, 3);
                    } else if (checkId == ScanMenuLabels.getLabelResId(activity, "SEARCHABLE_PDF_ITALIAN")) {
                        builder.j(true, 4);
                    } else if (checkId == ScanMenuLabels.getLabelResId(activity, "SEARCHABLE_PDF_SPANISH")) {
                        builder.j(true, 6);
                    } else if (checkId == ScanMenuLabels.getLabelResId(activity, "SEARCHABLE_PDF_CHINESE_SIMPLIFIED")) {
                        builder.j(true, 7);
                    } else if (checkId == ScanMenuLabels.getLabelResId(activity, "SEARCHABLE_PDF_KOREAN")) {
                        builder.j(true, 9);
                    } else if (checkId == ScanMenuLabels.getLabelResId(activity, "SEARCHABLE_PDF_CHINESE_SHIGETAIGE")) {
                        builder.j(true, 8);
                    }
                } else {
                    builder.j(true, 0);
                }
            }
        }
    }

    @Override
    protected FavoriteDataList getFavoriteListData() {
        // Loads the favorites for mMfpId in scope 1 on each call without caching; returns null
        // when detached.
        FragmentActivity context = getActivity();
        FavoriteDataList favoriteData = null;

        if (null != context) {
            favoriteData = FavoriteManager.loadFavoriteList(context, mMfpId, 1);
        }

        return favoriteData;
    }

    @Override
    protected String[] getFavoriteNameList() {
        // Loads the list again and returns its names, or null if the fragment is detached or
        // loading returned null.
        String[] favoriteNames = null;
        FragmentActivity context = getActivity();

        if (null != context) {
            FavoriteDataList favoriteData = FavoriteManager.loadFavoriteList(context, mMfpId, 1);
            if (null != favoriteData) {
                favoriteNames = favoriteData.getFavoriteNames();
            }
        }

        return favoriteNames;
    }

    @Override
    protected String getCurrentFavoriteName() {
        Logger.logTrace(CLASS_NAME);

        String favoriteName = null;
        FragmentActivity context = getActivity();

        if (null != context) {
            // Reads the stored current favorite name for this device in scope 1; returns null when
            // detached.
            favoriteName = FavoriteManager.loadCurrentFavoriteName(getActivity(), mMfpId, 1);
        }

        Logger.logNote(CLASS_NAME);

        return favoriteName;
    }

    @Override
    protected void updateSettingData(PrintScanFavoriteDetailListData favoriteData) {
        // Delegates to the base helper, which applies the given favorite's details to the list.
        updateSettingDataFromFavoriteData(favoriteData);
    }

    @Override
    protected void updateSettingDataFromMfpParam() {
    }

    @Override
    protected void updateSettingDataFromCurrrentFavorite() {
        // Passes the host, the device id and scope 1 to the base helper, matching the other
        // favorite calls in this class.
        updateSettingDataFromCurrentFavoriteData(getActivity(), mMfpId, 1);
    }

    @Override
    protected void initFavoriteData() {
        Logger.logTrace(CLASS_NAME);

        // Asks FavoriteManager to ensure a default favorite exists for this device id in scope 1.
        FavoriteManager.ensureDefaultFavorite(getActivity(), mMfpId, 1);

        Logger.logTrace(CLASS_NAME);
    }

    private void updateSettingDataFromMfpScanParam(MfpScanParam mfpParam) {
        Logger.logTrace(CLASS_NAME);

        // Reverses getMfpScanParam for six items by writing each device value back into its list
        // item as a label. The encryption and searchable PDF items are not touched here.
        PrintScanSettingListAdapter adapter = getPrintScanSettingListAdapter();
        if ((null != mfpParam) && (null != adapter)) {
            updateSettingDataInputSize(adapter, mfpParam.getSettingInputSize());
            updateSettingDataResolution(adapter, mfpParam.getSettingResolution());
            updateSettingDataColorType(adapter, mfpParam.getSettingColorType());
            updateSettingDataPaperType(adapter, mfpParam.getSettingInputMode());
            updateSettingDataFileFormat(adapter, mfpParam.getSettingFileFormat());
            updateSettingInputPlace(adapter, mfpParam.getSettingInputPlace(), mfpParam.getSettingDuplex());
        }

        Logger.logNote(CLASS_NAME);
    }

    private void updateSettingDataInputSize(PrintScanSettingListAdapter adapter, MfpSettingInteger inputSize) {
        if ((null != inputSize) &&
                (inputSize.isIsEnable()) &&
                (null != adapter)) {
            // A null or disabled device value leaves the item untouched. Otherwise setting.g is
            // first reset to setting.h and then replaced only if the mapped label is one of the
            // strings in setting.e. Example: 0x1104 maps to "A4 SEF"; if e contains it, g becomes
            // "A4 SEF", otherwise it stays equal to h. An unknown number keeps value empty, so h
            // is kept.
            SettingItem listData = adapter.findItem(3);
            if (null != listData) {
                listData.setting.g = listData.setting.h;
                String value = "";
                switch (inputSize.getValue()) {
                    case 0x0000: value = "AUTO_DETECT"; break;
                    case 0x1103: value = "A3 SEF"; break;
                    case 0x1104: value = "A4 SEF"; break;
                    case 0x0104: value = "A4 LEF"; break;
                    case 0x160B: value = "8 1/2x14 SEF"; break;
                    case 0x160F: value = "8 1/2x11 SEF"; break;
                    case 0x060F: value = "8 1/2x11 LEF"; break;
                }
                for (int i=0; i<listData.setting.e.size(); i++) {
                    if (value.equals(listData.setting.e.get(i))) {
                        listData.setting.g = value;
                    }
                }
            }
        }
    }

    private void updateSettingDataResolution(PrintScanSettingListAdapter adapter, MfpSettingInteger resolution) {
        if ((null != resolution) &&
                (resolution.isIsEnable()) &&
                (null != adapter)) {
            // Follows the same reset-then-match pattern as input size: 400 becomes "400dpi", while
            // an unlisted value such as 150 keeps setting.h.
            SettingItem listData = adapter.findItem(4);
            if (null != listData) {
                listData.setting.g = listData.setting.h;
                String value = "";
                switch (resolution.getValue()) {
                    case 200: value = "200dpi"; break;
                    case 300: value = "300dpi"; break;
                    case 400: value = "400dpi"; break;
                    case 600: value = "600dpi"; break;
                }
                for (int i=0; i<listData.setting.e.size(); i++) {
                    if (value.equals(listData.setting.e.get(i))) {
                        listData.setting.g = value;
                    }
                }
            }
        }
    }

    private void updateSettingDataColorType(PrintScanSettingListAdapter adapter, MfpSettingInteger colorType) {
        if ((null != colorType) &&
                (colorType.isIsEnable()) &&
                (null != adapter)) {
            // Same pattern, mapping 0x04 and 0x05 back to GRAYSCALE and FULL_COLOR.
            SettingItem listData = adapter.findItem(5);
            if (null != listData) {
                listData.setting.g = listData.setting.h;
                String value = "";
                switch (colorType.getValue()) {
                    case 0x04: value = "GRAYSCALE"; break;
                    case 0x05: value = "FULL_COLOR"; break;
                }
                for (int i=0; i<listData.setting.e.size(); i++) {
                    if (value.equals(listData.setting.e.get(i))) {
                        listData.setting.g = value;
                    }
                }
            }
        }
    }

    private void updateSettingDataPaperType(PrintScanSettingListAdapter adapter, MfpSettingInteger paperType) {
        if ((null != paperType) &&
                (paperType.isIsEnable()) &&
                (null != adapter)) {
            // Same pattern, mapping the input mode numbers used by setInputModeData back to their
            // labels.
            SettingItem listData = adapter.findItem(6);
            if (null != listData) {
                listData.setting.g = listData.setting.h;
                String value = "";
                switch (paperType.getValue()) {
                    case 0: value = "TEXT"; break;
                    case 1: value = "PRINTED_PHOTO"; break;
                    case 2: value = "TEXT-PRINTED_PHOTO"; break;
                    case 5: value = "PHOTO_PAPER"; break;
                    case 6: value = "TEXT-PHOTO_PAPER"; break;
                    case 3: value = "DOT_MATRIX"; break;
                    case 4: value = "MAP"; break;
                    case 7: value = "COPIED_PAPER"; break;
                }
                for (int i=0; i<listData.setting.e.size(); i++) {
                    if (value.equals(listData.setting.e.get(i))) {
                        listData.setting.g = value;
                    }
                }
            }
        }
    }

    private void updateSettingDataFileFormat(PrintScanSettingListAdapter adapter, MfpSettingInteger fileFormat) {
        if ((null != fileFormat) &&
                (fileFormat.isIsEnable()) &&
                (null != adapter)) {
            // Same pattern. Only 0x81 and 0x83 map back, so any other format value keeps
            // setting.h.
            SettingItem listData = adapter.findItem(7);
            if (null != listData) {
                listData.setting.g = listData.setting.h;
                String value = "";
                switch (fileFormat.getValue()) {
                    case 0x81: value = "JPEG"; break;
                    case 0x83: value = "PDF"; break;
                }
                for (int i=0; i<listData.setting.e.size(); i++) {
                    if (value.equals(listData.setting.e.get(i))) {
                        listData.setting.g = value;
                    }
                }
            }
        }
    }

    private void updateSettingInputPlace(PrintScanSettingListAdapter adapter, MfpSettingInteger inputPlace, MfpSettingInteger duplex) {
        if ((null != inputPlace) &&
                (inputPlace.isIsEnable()) &&
                (null != adapter)) {
            SettingItem listData = adapter.findItem(10);
            if (null != listData) {
                listData.setting.g = listData.setting.h;
                String value = "";
                // Only input place 1 maps to a label, chosen by duplex. A duplex that is enabled
                // and equal to 1 gives FEEDER_DUPLEX; anything else, including a null or disabled
                // duplex, gives FEEDER_SIMPLEX. Any other input place keeps value empty, so
                // setting.g stays at setting.h.
                switch (inputPlace.getValue()) {
                    case 1:
                        if ((null != duplex) &&
                                (duplex.isIsEnable()) &&
                                (duplex.getValue() == 1)) {
                            value = "FEEDER_DUPLEX"; break;
                        } else {
                            value = "FEEDER_SIMPLEX"; break;
                        }
                }
                for (int i=0; i<listData.setting.e.size(); i++) {
                    if (value.equals(listData.setting.e.get(i))) {
                        listData.setting.g = value;
                    }
                }
            }
        }
    }

    protected void setDeviceInfo(int errorType, int result, boolean dataCompletely) {
    }

    @Override
    protected String getDefaultFavoriteName(Context context) {
        // Returns the same string resource that onItemSelected compares against to disable the
        // edit link, or null when no context is given.
        return (null != context) ? context.getString(R.string.scan_setting_scanner_header_label) : null;
    }

    @Override
    public int onGetSetting(ArrayList<Object> results, Object object, int result) {
        Logger.logTrace(CLASS_NAME);
        int baseResult = 0;

        // Runs before either branch, so the adapter receives the host's capability even when the
        // device could not be read.
        setDeviceCapability();

        // A null object marks the connection as failed. The base result still decides whether
        // getDeviceInfoComplete is called, but this path returns -1 whatever the base returned.
        if(null == object){
            setMfpConnectFailed(true);
            baseResult = super.onGetSetting(results, object, result);
            if(0 == baseResult){
                super.getDeviceInfoComplete(result, 0, null, false);
            }
            baseResult = -1;
        }else{
            baseResult = super.onGetSetting(results, object, result);

            // A base result of 0 clears the failed flag and reports completion; any other base
            // result is returned without a completion call.
            if (baseResult == 0) {
                setMfpConnectFailed(false);
                super.getDeviceInfoComplete(result, 0, null, false);
            }
            Logger.logNote(CLASS_NAME);
        }

        return baseResult;
    }

    private void setDeviceCapability() {
        // The casts assume a ScanActivity host and the ScanSettingAdapter created in this class.
        // Nothing happens when either is null, and a null capability from the host is passed on as
        // it is.
        ScanActivity activity = (ScanActivity)getActivity();
        ScanSettingAdapter adapter = (ScanSettingAdapter)getPrintScanSettingListAdapter();
        if ((null != adapter) && (null != activity)) {
            ScanActivity.DeviceCapability CSDeviceCapability = activity.getDeviceCapability();
            adapter.setDeviceCapability(CSDeviceCapability);
        }
    }

    /**
     * Checks whether the value of item id clashes with another setting. On a clash it shows a
     * prohibited-combination dialog, writes favoriteName back into the item and returns true. Only
     * ids 4 and 7 are checked; any other id returns false.
     */
    public boolean checkProhibit(int id, String favoriteName) {

        SettingItem item =
                getPrintScanSettingListAdapter().findItem(id);

        String    mMessageBody = "";
        String    mDpiSetting = "";
        ArrayList<String> mItemList = new ArrayList<String>();

        boolean    mOptionalPdfFlg = true;
        boolean mRet = false;

        ScanActivity activity = (ScanActivity)getActivity();

        // Compact PDF counts as supported unless the host reports optional functions whose
        // isCompactPDFSupport is false; a detached fragment or a missing capability keeps the
        // default true.
        if(null != activity){
            ScanActivity.DeviceCapability CSDeviceCapability = activity.getDeviceCapability();
            if((null != CSDeviceCapability) && (null != CSDeviceCapability.mOptFunc))
                mOptionalPdfFlg = CSDeviceCapability.mOptFunc.isCompactPDFSupport;
        }

        if(4 == id){
            if((null != item) && (null != item.setting)){
                String    mSettingValue = item.setting.g;
                try{
                    // The number is read by removing "dpi" from the resolution label. Example:
                    // "600dpi" gives 600, which is above 300, so clashes are collected; "300dpi"
                    // gives 300 and nothing is checked. Other text throws NumberFormatException,
                    // which is printed and ends the check without a dialog.
                    int mXDpi = Integer.valueOf(mSettingValue.replace("dpi", ""));
                    // コンパクトPDF、サーチャブルPDFは300dpi以下は禁則項目にしない
                    if(300 < mXDpi){
                            // Compact PDF is listed only when the device lacks support for it and
                            // item 7 holds COMPACT_PDF; searchable PDF is listed whenever item 24
                            // holds ON.
                            SettingItem settingitem;
                            // コンパクトPDF
                            if(!mOptionalPdfFlg){
                                settingitem =
                                        getPrintScanSettingListAdapter().findItem(7);
                                if((null != settingitem) && (null != settingitem.setting) &&
                                    "COMPACT_PDF".equals(settingitem.setting.g)){
                                    FragmentActivity context = getActivity();
                                    if(null != context){
                                        mItemList.add(ProhibitCombHelper.getScanProhibitCombMessage(activity, 7, ScanMenuLabels.getLabel(activity, "COMPACT_PDF")));
                                    }
                                }
                            }
                            // サーチャブルPDF
                            settingitem =
                                    getPrintScanSettingListAdapter().findItem(24);
                            if((null != settingitem) && (null != settingitem.setting) &&
                                    "ON".equals(settingitem.setting.g)){
                                FragmentActivity context = getActivity();
                                if(null != context){
                                    mItemList.add(ProhibitCombHelper.getScanProhibitCombMessage(activity, 24, getString(R.string.print_menu_wording026)));
                                }
                            }
                        // The message body is built whenever the resolution is above 300, but the
                        // dialog appears only if at least one clash was listed.
                        mMessageBody = ProhibitCombHelper.getScanProhibitCombMessage(activity, id, mSettingValue);
                    }
                }catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }else if(7 == id){
            if((null != item) && (null != item.setting)){
                String    mSettingValue = item.setting.g;
                try{
                    // From the format side the roles swap: an unsupported COMPACT_PDF becomes the
                    // subject, and a resolution above 300 from item 4 is the listed clash.
                    // Example: COMPACT_PDF with "400dpi" lists 400dpi.
                    if((!mOptionalPdfFlg) &&
                            ("COMPACT_PDF".equals(mSettingValue))){
                        SettingItem settingitem =
                                getPrintScanSettingListAdapter().findItem(4);
                        mDpiSetting = settingitem.setting.g;
                        String mResolution = settingitem.setting.g;
                        int mDpi = Integer.valueOf(mResolution.replace("dpi", ""));
                        if(300 < mDpi){
                            FragmentActivity context = getActivity();
                            if(null != context){
                                mMessageBody = ProhibitCombHelper.getScanProhibitCombMessage(activity, id, ScanMenuLabels.getLabel(activity, "COMPACT_PDF"));
                                mItemList.add(ProhibitCombHelper.getScanProhibitCombMessage(activity, 4, mDpiSetting));
                            }
                        }
                    }
                }catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // Entries are added only in branches that have already checked item and item.setting for
        // null, so the reset below never meets a null item. The dialog uses the tag
        // prohibit_comb_dialog, then the item reverts to favoriteName and the list refreshes
        // before true is returned.
        if(0 < mItemList.size()){
            ProhibitCombDialogFragment fragment =
                    ProhibitCombDialogFragment.newInstance(
                            1, 0, mMessageBody, mItemList, null);
            fragment.show(getFragmentManager(), "prohibit_comb_dialog");
            item.setting.g = favoriteName;
            getPrintScanSettingListAdapter().refreshData();
            mRet = true;
        }
        return mRet;
    }

    @Override
    public void onChangingExpandFlag() {
        // Called by the adapter, which registered this fragment in
        // createPrintScanSettingListAdapter; it only asks the base class to rebuild the expanded
        // view.
        super.updateExpandView();
    }

}
