/*
 * Adapts the shared print/scan settings list to a scanner's abilities. Items are told apart by the
 * type code in setting.a (4 resolution, 5 color, 6 mode, 7 file format, 10 source, 13 and 15
 * density ranges, 21 to 25 PDF options). validateItem first recomputes PDF option lists and
 * enablement from the device capability given to setDeviceCapability. Then, when a scan capability
 * object is passed, it prunes choices the model lacks and loads the density ranges. The adapter
 * also builds the custom views for a few types, including the input-size spinner.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.scan.ScanCapabilityFunc;

/**
 * スキャン設定リストのアダプター
 */
public class ScanSettingAdapter extends PrintScanSettingListAdapter {
    private static final String LOG_TAG = ScanSettingAdapter.class.getSimpleName();
    /**
     * Set through setScanCapability and handed to the base class by applyCapability; it stays null
     * until set.
     */
    private ScanCapabilityFunc.ScanCapability scanCapability = null;
    /**
     * Stays null until setDeviceCapability is called; while it is null, every extended PDF option
     * is treated as unsupported.
     */
    private ScanActivity.DeviceCapability deviceCapability = null;

    /**
     * 生成者
     * @param context
     * @param storage
     * @param data
     */
    public ScanSettingAdapter(Context context, PSMCallback storage, ArrayList<Object> data) {
        super(context, storage, data);
    }

    //====================================================================================================
    // オーバーライド処理
    //====================================================================================================
    @Override
    protected void applyCapability() {
        // Passes whatever scan capability was last set, possibly null, to the base updateItems.
        super.updateItems(scanCapability);
    }

    @Override
    public void setScanCapability(Object obj) {
        // The cast throws ClassCastException for any object that is not a ScanCapability; null is
        // accepted.
        scanCapability = (ScanCapabilityFunc.ScanCapability) obj;
    }

    @Override
    protected String localize(String val) {
        // A value with no label resource shows as a single space rather than null, and a warning
        // is logged.
        String strRet = ScanMenuLabels.getLabel(storage, val);
        if (null == strRet) {
            strRet = " ";
            Logger.logWarning(LOG_TAG, "No word Resource: value = " + val);
        }
        return strRet;
    }

    @Override
    protected View createItemView(int groupPosition, int childPosition, boolean isLastChild, LayoutInflater inflater, ViewGroup parent, SettingItem data) {
        View view = null;

        // Types without a case here leave the returned view null.
        switch (data.setting.a) {
            case 13:
            // The two density-range types show the raw stored value g, not a localized label.
            case 15:
            {
                view = inflater.inflate(R.layout.print_scan_setting_list_child, null);
                setupItemView(view, data);

                // 初期値表示
                TextView valueView = (TextView) view.findViewById(R.id.print_scan_setting_list_child_value);
                if (valueView != null) {
                    valueView.setText(data.setting.g);
                }
            }
            break;

            case 22: // PDF暗号化
                view = inflater.inflate(R.layout.print_scan_setting_list_child, null);
                setupItemView(view, data);
                setItemValue(view, data);
                break;

            case 24: // Searchable PDF
                view = inflater.inflate(R.layout.print_scan_setting_list_child, null);
                setupItemView(view, data);

                // 初期値表示
                setItemValue(view, data);
                break;
        }

        return view;
    }

    @Override
    protected void validateItem(SettingItem item, Object obj) {
        // PDF options are recomputed for every item, even when obj is null, so they follow
        // deviceCapability alone.
        updatePdfOptions(item);

        // Each filter below checks the item's type code itself and returns at once for other
        // items, so all of them can be called unconditionally.
        if (null != obj) {
            // 解像度変更処理
            filterResolutions(item, (ScanCapabilityFunc.ScanCapability) obj);

            // ADF非搭載時はフィーダー読み込みを設定項目から除外する
            removeAdf(item, (ScanCapabilityFunc.ScanCapability) obj);

            // 両面非サポート時は両面スキャンを設定項目から除外する
            removeDuplex(item, (ScanCapabilityFunc.ScanCapability) obj);

            // 色プロファイル変更処理
            filterColorModes(item, (ScanCapabilityFunc.ScanCapability) obj);

            // スキャンモード変更処理
            filterModes(item, (ScanCapabilityFunc.ScanCapability) obj);

            // ファイル形式変更処理
            filterFileFormats(item, (ScanCapabilityFunc.ScanCapability) obj);

            // カラー強度変更処理
            setColorLowDensityRange(item, (ScanCapabilityFunc.ScanCapability) obj);

            // 強度変更処理
            setLowDensityRange(item, (ScanCapabilityFunc.ScanCapability) obj);
        }
    }

    /**
     * 機種が対応していないファイル形式を選択肢から除外する
     */
    private void filterFileFormats(SettingItem item, ScanCapabilityFunc.ScanCapability capability) {
        // Unsupported values are gathered first and cleared afterwards, so clearProhibitCombEntry
        // is never called while setting.e is being iterated.
        if (null != capability && null != item && 7 == item.setting.a) {
            ArrayList<String> unsupported = new ArrayList<>();
            // Each option is cast to String; an entry of another type would throw
            // ClassCastException.
            for (Object option : item.setting.e) {
                String val = (String) option;
                if (!isFileFormatSupported(val, capability)) {
                    unsupported.add(val);
                }
            }
            for (String val : unsupported) {
                ProhibitCombHelper.clearProhibitCombEntry(item.setting, val);
            }
        }
    }

    private boolean isFileFormatSupported(String val, ScanCapabilityFunc.ScanCapability capability) {
        boolean supported = true;
        // Values not named here, such as PDF, count as supported and are kept.
        if (val.equals("RAW")) {
            supported = capability.compress.raw;
        } else if (val.equals("JPEG")) {
            supported = capability.compress.jpeg;
        } else if (val.equals("TIFF")) {
            supported = capability.compress.tiff;
        }
        return supported;
    }

    /**
     * カラー強度の範囲を機種の値で設定する
     */
    private void setColorLowDensityRange(SettingItem item, ScanCapabilityFunc.ScanCapability capability) {
        if (null != capability && null != item && 15 == item.setting.a) {
            // Slot 0 holds the minimum and slot 1 the maximum, both as strings, so the option list
            // needs at least two entries.
            item.setting.e.set(0, String.valueOf(capability.minColorLowDensity));
            item.setting.e.set(1, String.valueOf(capability.maxColorLowDensity));
        }
    }

    /**
     * 強度の範囲を機種の値で設定する
     */
    private void setLowDensityRange(SettingItem item, ScanCapabilityFunc.ScanCapability capability) {
        if (null != capability && null != item && 13 == item.setting.a) {
            // Same two-slot layout as the color density range.
            item.setting.e.set(0, String.valueOf(capability.minLowDensity));
            item.setting.e.set(1, String.valueOf(capability.maxLowDensity));
        }
    }

    /**
     * 機種が対応していないスキャンモードを選択肢から除外する
     */
    private void filterModes(SettingItem item, ScanCapabilityFunc.ScanCapability capability) {
        if (null != capability && null != item && 6 == item.setting.a) {
            ArrayList<String> unsupported = new ArrayList<>();
            for (Object option : item.setting.e) {
                String val = (String) option;
                if (!isModeSupported(val, capability)) {
                    unsupported.add(val);
                }
            }
            for (String val : unsupported) {
                ProhibitCombHelper.clearProhibitCombEntry(item.setting, val);
            }
        }
    }

    private boolean isModeSupported(String val, ScanCapabilityFunc.ScanCapability capability) {
        boolean supported = true;
        // Each known mode string maps to one capability flag; DOT_MATRIX is governed by the
        // lowContrast flag, and unknown strings count as supported.
        if (val.equals("TEXT")) {
            supported = capability.mode.text;
        } else if (val.equals("PRINTED_PHOTO")) {
            supported = capability.mode.printedPhoto;
        } else if (val.equals("TEXT-PRINTED_PHOTO")) {
            supported = capability.mode.text_printPhoto;
        } else if (val.equals("PHOTO_PAPER")) {
            supported = capability.mode.photoPaper;
        } else if (val.equals("TEXT-PHOTO_PAPER")) {
            supported = capability.mode.text_photoPaper;
        } else if (val.equals("DOT_MATRIX")) {
            supported = capability.mode.lowContrast;
        } else if (val.equals("MAP")) {
            supported = capability.mode.map;
        } else if (val.equals("COPIED_PAPER")) {
            supported = capability.mode.copiedPaper;
        }
        return supported;
    }

    /**
     * 機種が対応していない色を選択肢から除外する
     */
    private void filterColorModes(SettingItem item, ScanCapabilityFunc.ScanCapability capability) {
        if (null != capability && null != item && 5 == item.setting.a) {
            ArrayList<String> unsupported = new ArrayList<>();
            for (Object option : item.setting.e) {
                String val = (String) option;
                if (!isColorModeSupported(val, capability)) {
                    unsupported.add(val);
                }
            }
            for (String val : unsupported) {
                ProhibitCombHelper.clearProhibitCombEntry(item.setting, val);
            }
        }
    }

    private boolean isColorModeSupported(String val, ScanCapabilityFunc.ScanCapability capability) {
        boolean supported = true;
        // The first, escaped literal is governed by color.whiteAndBlack; values that match none of
        // the three are kept.
        if (val.equals("\u767d\u9ed22\u5024")) {
            supported = capability.color.whiteAndBlack;
        } else if (val.equals("GRAYSCALE")) {
            supported = capability.color.gray;
        } else if (val.equals("FULL_COLOR")) {
            supported = capability.color.color;
        }
        return supported;
    }

    /**
     * 両面非サポート時に両面スキャンを選択肢から除外する
     */
    private void removeDuplex(SettingItem item, ScanCapabilityFunc.ScanCapability capability) {
        // Only the first FEEDER_DUPLEX entry is cleared, after which the method returns.
        if (null != capability && null != item && 10 == item.setting.a && !capability.isDuplexSupported) {
            Iterator<Object> iterator = item.setting.e.iterator();
            while (iterator.hasNext()) {
                String val = (String) iterator.next();
                if (val.equals("FEEDER_DUPLEX")) {
                    ProhibitCombHelper.clearProhibitCombEntry(item.setting, val);
                    return;
                }
            }
        }
    }

    /**
     * ADF非搭載時にフィーダー読み込みを選択肢から除外する
     */
    private void removeAdf(SettingItem item, ScanCapabilityFunc.ScanCapability capability) {
        if (null != capability && null != item && 10 == item.setting.a && !capability.isAdfSupported) {
            // Walks from the end so earlier indices stay valid if clearing an entry shortens
            // setting.e; both feeder entries go when the model has no ADF.
            for (int i = item.setting.e.size() - 1; i >= 0; i--) {
                String val = (String) item.setting.e.get(i);
                if (val.equals("FEEDER_SIMPLEX") || val.equals("FEEDER_DUPLEX")) {
                    ProhibitCombHelper.clearProhibitCombEntry(item.setting, val);
                }
            }
        }
    }

    /**
     * 機種の範囲外の解像度を選択肢から除外する
     */
    private void filterResolutions(SettingItem item, ScanCapabilityFunc.ScanCapability capability) {
        if (null != capability && null != item && 4 == item.setting.a) {
            ArrayList<String> unsupported = new ArrayList<>();
            for (Object option : item.setting.e) {
                String val = (String) option;
                // Only the X resolution limits are checked.
                if (!isResolutionInRange(val, capability.minResolutionX, capability.maxResolutionX)) {
                    unsupported.add(val);
                }
            }
            for (String val : unsupported) {
                ProhibitCombHelper.clearProhibitCombEntry(item.setting, val);
            }
        }
    }

    /**
     * "xxxdpi" 形式の解像度が範囲内かを判定する
     */
    private boolean isResolutionInRange(String val, int min, int max) {
        boolean inRange = false;
        // Example: "300dpi" gives index 3 and dpi 300, which is in range for limits 100 to 600; a
        // value without "dpi", one starting with it, or one with a non-numeric prefix counts as
        // out of range and is removed.
        int index = val.indexOf("dpi");
        if (index > 0) {
            String strDpi = val.substring(0, index);
            try {
                // A prefix that does not parse leaves inRange false instead of letting the
                // exception propagate.
                int dpi = Integer.parseInt(strDpi);
                if (min <= dpi && max >= dpi) {
                    inRange = true;
                }
            } catch (NumberFormatException e) {
            }
        }
        return inRange;
    }

    @Override
    protected void onDataCleared() {
        // 何もしない
    }

    @Override
    public void reset() {
        // The capability is reapplied before the base reset runs.
        applyCapability();
        super.reset();
    }

    /**
     * Recomputes the option list, default or enablement of the PDF-related items from
     * deviceCapability and the currently chosen file format; items of other types are left
     * untouched.
     */
    private void updatePdfOptions(SettingItem settingItem) {
        if (null == settingItem || null == settingItem.setting) {
            return;
        }

        boolean extendedPdfSupport = false;
        boolean sPdfSupport = false;

        if (null != deviceCapability) {
            extendedPdfSupport = deviceCapability.mIsExtendedPDFSupported;
            // Searchable PDF needs extended PDF support, an mSPdfSupport value of 1 and a
            // non-empty supported language list; for example, mSPdfSupport 1 with an empty list
            // still yields false.
            sPdfSupport = extendedPdfSupport && (1 == deviceCapability.mSPdfSupport)
                    && deviceCapability.mSPdfSupportLang.size() > 0;
        }

        // The file format item must exist; its current value g decides whether the PDF options can
        // be enabled.
        SettingItem formatSetting = findItem(7);
        // Both checks put the literal first, so a null value g simply yields false.
        boolean isPdf = "PDF".equals(formatSetting.setting.g);
        boolean isCompactPdf = "COMPACT_PDF".equals(formatSetting.setting.g);

        // The format list is rebuilt from a copy of the format item's options, so the item gets a
        // new list object on each call.
        if (7 == settingItem.setting.a) {
            // ファイル形式
            if (!extendedPdfSupport) {
                // ファイル形式の選択肢をコピーする
                ArrayList<Object> szOptions = new ArrayList<Object>(formatSetting.setting.e);

                // コンパクトPDFを含むデータレコードを検索する
                int len = szOptions.size();
                // Only the first COMPACT_PDF entry is dropped; the loop stops right after the
                // removal, so the shifted indices are never read.
                for (int i = 0; i < len; i++) {
                    if ("COMPACT_PDF".equals(szOptions.get(i).toString())) {
                        // 選択情報を削除する
                        szOptions.remove(i);
                        break;
                    }
                }
                settingItem.setting.e = szOptions;
            } else {
                // データレコードをコピーする
                ArrayList<Object> szOptions = new ArrayList<Object>(formatSetting.setting.e);
                // With extended support, the full format list, COMPACT_PDF included, is copied
                // unchanged.
                settingItem.setting.e = szOptions;
            }
        }

        // Types 21 and 22 are enabled only when extended PDF is supported and the chosen format is
        // PDF or COMPACT_PDF.
        if (21 == settingItem.setting.a) {
            if (extendedPdfSupport) {
                // 拡張PDF設定有効の場合
                settingItem.enabled = isPdf | isCompactPdf;
            } else {
                // 拡張PDF設定無効の場合
                settingItem.enabled = false;
            }
        }
        // ##############################################################
        // ### PDF暗号化 ###
        // ##############################################################
        if (22 == settingItem.setting.a) {
            if (extendedPdfSupport) {
                // PDF暗号化
                settingItem.enabled = isPdf | isCompactPdf;
            } else {
                // 拡張PDF設定無効の場合
                settingItem.enabled = false;
            }
        }
        // ##############################################################
        // ### Searchable PDF ###
        // ##############################################################
        if (24 == settingItem.setting.a) {
            // Searchable PDF also requires sPdfSupport; for example, a PDF format on a device with
            // extended PDF but no searchable support stays disabled.
            if (extendedPdfSupport && sPdfSupport) {
                settingItem.enabled = isPdf | isCompactPdf;
            } else {
                // 拡張PDF設定無効の場合
                settingItem.enabled = false;
            }
        }
        // ##############################################################
        // ### Searchable PDF Language ###
        // ##############################################################
        if (25 == settingItem.setting.a) {
            // The language item is always left disabled here; only its option list and default h
            // change.
            settingItem.enabled = false;
            if (!extendedPdfSupport || !sPdfSupport) {
                settingItem.enabled = false;
                // Without searchable support, the language options are copied from the type-25
                // item found in the list.
                SettingItem langSetting = findItem(25);
                ArrayList<Object> szOptions = new ArrayList<Object>(langSetting.setting.e);
                settingItem.setting.e = szOptions;
                // The default h is likewise taken from that type-25 item.
                String strDefault = new String(langSetting.setting.h);
                settingItem.setting.h = strDefault;
            } else {
                SettingItem langSetting = findItem(25);
                // データレコードをコピーする
                ArrayList<Object> srcOptions = new ArrayList<Object>(langSetting.setting.e);
                int len = srcOptions.size();
                // Walks backwards so that removing an unsupported language does not shift entries
                // still to be checked.
                for (int i = len; i > 0; i--) {
                    int idx = i - 1;
                    if (!ScanFileUtils.containsLanguage(srcOptions.get(idx).toString(), deviceCapability.mSPdfSupportLang)) {
                        // サポートしていない言語は除去する
                        srcOptions.remove(idx);
                    }
                }
                settingItem.setting.e = srcOptions;
                // The default h prefers the language that matches the system locale; for example,
                // a German locale on a device whose list lacks German finds no match, so the first
                // remaining option becomes the default.
                if (!TextUtils.isEmpty(searchablePdfLanguage(settingItem))) {
                    settingItem.setting.h = searchablePdfLanguage(settingItem);
                } else {
                    // locale設定を無視して、機種が対応する最優先言語を選択する。
                    if (null != srcOptions && srcOptions.size() > 0) {
                        // If every language was removed, h keeps its earlier value.
                        settingItem.setting.h = srcOptions.get(0).toString();
                    }
                }
            }
        }
    }

    /**
     * Maps the system locale's language to a searchable PDF language key and returns it only if
     * containsLanguage finds it in the device list; otherwise, and for languages not handled here,
     * it returns null. It is reached only when sPdfSupport is true, which implies deviceCapability
     * is set.
     */
    private String searchablePdfLanguage(SettingItem item) {
        String language = null;
        String systemLang = Locale.getDefault().getLanguage();

        if (Locale.ENGLISH.getLanguage().equals(systemLang)) {
            if (ScanFileUtils.containsLanguage("SEARCHABLE_PDF_ENGLISH", deviceCapability.mSPdfSupportLang)) {
                language = "SEARCHABLE_PDF_ENGLISH";
            }
        } else if (Locale.JAPANESE.getLanguage().equals(systemLang)) {
            if (ScanFileUtils.containsLanguage("SEARCHABLE_PDF_JAPANESE", deviceCapability.mSPdfSupportLang)) {
                language = "SEARCHABLE_PDF_JAPANESE";
            }
        } else if (Locale.GERMAN.getLanguage().equals(systemLang)) {
            if (ScanFileUtils.containsLanguage("SEARCHABLE_PDF_GERMAN", deviceCapability.mSPdfSupportLang)) {
                language = "SEARCHABLE_PDF_GERMAN";
            }
        } else if (Locale.FRENCH.getLanguage().equals(systemLang)) {
            if (ScanFileUtils.containsLanguage("SEARCHABLE_PDF_FRENCH", deviceCapability.mSPdfSupportLang)) {
                language = "SEARCHABLE_PDF_FRENCH";
            }
        } else if (Locale.ITALIAN.getLanguage().equals(systemLang)) {
            if (ScanFileUtils.containsLanguage("SEARCHABLE_PDF_ITALIAN", deviceCapability.mSPdfSupportLang)) {
                language = "SEARCHABLE_PDF_ITALIAN";
            }
        } else if ("es".equals(systemLang)) {
            if (ScanFileUtils.containsLanguage("SEARCHABLE_PDF_SPANISH", deviceCapability.mSPdfSupportLang)) {
                language = "SEARCHABLE_PDF_SPANISH";
            }
        } else if (Locale.KOREAN.getLanguage().equals(systemLang)) {
            if (ScanFileUtils.containsLanguage("SEARCHABLE_PDF_KOREAN", deviceCapability.mSPdfSupportLang)) {
                language = "SEARCHABLE_PDF_KOREAN";
            }
        } else if (Locale.CHINESE.getLanguage().equals(systemLang)) {
            String systemCty = Locale.getDefault().getCountry();
            // Chinese with country HANT, HK, TW or MO selects the traditional key; any other
            // country, including an empty one, selects simplified.
            if ("HANT".equals(systemCty) || "HK".equals(systemCty)
                    || "TW".equals(systemCty) || "MO".equals(systemCty)) {
                if (ScanFileUtils.containsLanguage("SEARCHABLE_PDF_CHINESE_SHIGETAIGE", deviceCapability.mSPdfSupportLang)) {
                    language = "SEARCHABLE_PDF_CHINESE_SHIGETAIGE";
                }
            } else {
                if (ScanFileUtils.containsLanguage("SEARCHABLE_PDF_CHINESE_SIMPLIFIED", deviceCapability.mSPdfSupportLang)) {
                    language = "SEARCHABLE_PDF_CHINESE_SIMPLIFIED";
                }
            }
        }
        return language;
    }

    @Override
    public void notifyChanged() {
        // Forwards to notifyDataSetChanged, so the result listeners' notifyChanged calls redraw
        // the list.
        notifyDataSetChanged();
    }

    //====================================================================================================
    // 内部インタフェース処理
    //====================================================================================================
    public void setDeviceCapability(ScanActivity.DeviceCapability mDelivery) {
        // Must be set before validateItem for the PDF options to reflect the device;
        // updatePdfOptions reads this field on each call.
        deviceCapability = mDelivery;
    }

    //====================================================================================================
    // 非公開処理
    //====================================================================================================
    /**
     * 選択肢エントリー
     * @param inflater           レイアウトをXMLファイルから読み込むやつ
     * @param settingItem       設定データ
     * @return        Viewを返す
     */
    @Override
    protected View createSpinnerView(LayoutInflater inflater, SettingItem settingItem) {
        View view = null;
        // Only type 3 gets the custom input-size spinner; every other type uses the base spinner
        // view.
        if (3 == settingItem.setting.a) {
            //------------------------------------------------------------------------------
            // 選択肢エントリー単独
            view = inflater.inflate(R.layout.print_scan_setting_list_array_string, null);

            // 選択肢エントリーのタイトルを設定
            setupItemView(view, settingItem);

            // 選択肢エントリー
            Spinner sp = (Spinner) view.findViewById(R.id.print_scan_setting_list_array_string_list);
            if (null == sp) {
                return view;
            }

            // storageからgetApplicationContext()を使用してContextを取得する。
            Context context = null;
            // The spinner adapter inflates its rows with this application context.
            if (null != storage) {
                context = storage.getApplicationContext();
            }
            InputSizeAdapter selSrcSizeSpinnerAdapter = new InputSizeAdapter(context);
            // The listener only moves the drop-down check mark; it does not write the choice back
            // to setting.g.
            sp.setOnItemSelectedListener(new ScanSpinnerSelectListener(this));

            int sel = 0;
            ArrayList<String> arrayList = new ArrayList<>();
            // Labels are localized in option order, so spinner position i matches setting.e index
            // i.
            for (int i = 0; i < settingItem.setting.e.size(); i++) {
                String val = (String) settingItem.setting.e.get(i);
                arrayList.add(localize(val));

                // sel is the index of the option equal to the current value g, or 0 if none
                // matches; with duplicates the last match wins.
                if (val.equals(settingItem.setting.g)) {
                    sel = i;
                }
            }
            selSrcSizeSpinnerAdapter.setItems(arrayList);
            // The adapter's check mark and the spinner's selection are both set to sel, so the
            // drop-down and the closed spinner agree.
            selSrcSizeSpinnerAdapter.setSelectedPosition(sel);
            sp.setAdapter(selSrcSizeSpinnerAdapter);
            sp.setSelection(sel);
        } else {
            view = super.createSpinnerView(inflater, settingItem);
        }
        return view;
    }
}
