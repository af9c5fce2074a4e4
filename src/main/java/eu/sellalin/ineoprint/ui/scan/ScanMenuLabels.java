/*
 * Maps the setting keys found in a device's scan capability data to string resources for the scan
 * menu. Two parallel arrays pair each key with the resource id at the same index. They are copied
 * into a static map on the first lookup, and getLabel and getLabelResId both read from that map.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.content.Context;

import eu.sellalin.ineoprint.R;

import java.util.HashMap;

/**
 * スキャン設定メニューのラベルを定義するクラス。 装置のスキャン機能情報内の定数のキーとスキャンメニューのラベルとの対応を定義します。
 * 
 */
public class ScanMenuLabels {
    /**
     * Shared by all callers and filled once; an empty map is what triggers initLabelMap.
     */
    private static final HashMap<String, Integer> resIdByKey = new HashMap<String, Integer>();
    /**
     * Must stay index-aligned with labelKeys, since entry i is the label for labelKeys[i]; both
     * arrays hold 49 entries. The password key reuses print_security_print_password from the print
     * strings.
     */
    private static final int[] labelResIds = {
            // スキャン設定メニュー
            R.string.scan_menu_wording001, R.string.scan_menu_wording005, R.string.scan_menu_wording006,
            R.string.scan_menu_wording008, R.string.scan_menu_wording009, R.string.scan_menu_wording010,
            R.string.scan_menu_wording019, R.string.scan_menu_wording020, R.string.scan_menu_wording021,
            R.string.scan_menu_wording045, R.string.scan_menu_wording047, R.string.scan_menu_wording048,
            R.string.scan_menu_wording049, R.string.scan_menu_wording050, R.string.scan_menu_wording051,
            R.string.scan_menu_wording053, R.string.scan_menu_wording054, R.string.scan_menu_wording055,
            R.string.scan_menu_wording056, R.string.scan_menu_wording057, R.string.scan_menu_wording058,
            R.string.scan_menu_wording059, R.string.scan_menu_wording060, R.string.scan_menu_wording061,
            R.string.scan_menu_wording062, R.string.scan_menu_wording063, R.string.scan_menu_wording064,
            R.string.scan_menu_wording065, R.string.scan_menu_wording067, R.string.scan_menu_wording074,
            R.string.scan_menu_wording075, R.string.scan_menu_wording076, R.string.scan_menu_wording089,
            R.string.scan_menu_wording090, R.string.scan_menu_wording091, R.string.scan_menu_wording092,
            R.string.print_security_print_password, R.string.scan_menu_wording093, R.string.scan_menu_wording094,
            R.string.scan_menu_wording095, R.string.scan_menu_wording096, R.string.scan_menu_wording097,
            R.string.scan_menu_wording098, R.string.scan_menu_wording099, R.string.scan_menu_wording100,
            R.string.scan_menu_wording101, R.string.scan_menu_wording102, R.string.scan_menu_wording103,
            R.string.scan_menu_wording104

    };

    /**
     * PLACE_DOCUMENT appears at indexes 29 and 30; HashMap.put keeps the later one, so lookups for
     * that key give scan_menu_wording075 instead of scan_menu_wording074.
     */
    private static final String[] labelKeys = {
            // スキャン設定メニュー
            "BASIC_SETUP", "SCAN_SIZE", "AUTO_DETECT",
            "A3 SEF", "A4 SEF", "A4 LEF",
            "8 1/2x14 SEF", "8 1/2x11 SEF",
            "8 1/2x11 LEF", "RESOLUTION",
            "200dpi", "300dpi",
            "400dpi", "600dpi",
            "COLOR_MODE", "GRAYSCALE", "FULL_COLOR",
            "ORIGINAL_TYPE", "TEXT", "PRINTED_PHOTO",
            "TEXT-PRINTED_PHOTO", "PHOTO_PAPER",
            "TEXT-PHOTO_PAPER", "DOT_MATRIX", "MAP",
            "COPIED_PAPER", "FILE_FORMAT", "JPEG",
            "PDF", "PLACE_DOCUMENT", "PLACE_DOCUMENT",
            "PLATEN", "FEEDER_SIMPLEX", "FEEDER_DUPLEX",
            "PDF_SETUP", "ENCRYPTING_PDF",
            "ENCRYPTING_PDF_PASSWORD", "SEARCHABLE_PDF",
            "COMPACT_PDF", "SEARCHABLE_PDF_LANGUAGE",
            "SEARCHABLE_PDF_JAPANESE", "SEARCHABLE_PDF_ENGLISH",
            "SEARCHABLE_PDF_GERMAN", "SEARCHABLE_PDF_FRENCH",
            "SEARCHABLE_PDF_ITALIAN", "SEARCHABLE_PDF_SPANISH",
            "SEARCHABLE_PDF_CHINESE_SIMPLIFIED", "SEARCHABLE_PDF_KOREAN",
            "SEARCHABLE_PDF_CHINESE_SHIGETAIGE"

    };

    public static String getLabel(Context context, String key) {
        if (resIdByKey.size() == 0) {
            initLabelMap(context);
        }
        // -1 marks a missing key, so an unknown key returns null instead of throwing.
        int labelResId = -1;
        if (resIdByKey.containsKey(key)) {
            labelResId = resIdByKey.get(key);
        }
        if (labelResId != -1) {
            return context.getResources().getText(labelResId).toString();
        } else {
            return null;
        }
    }

    public static int getLabelResId(Context context, String key) {
        if (resIdByKey.size() == 0) {
            initLabelMap(context);
        }
        // Callers get -1 for a key not in the table and must check for it before using the value
        // as a resource id.
        int labelResId = -1;
        if (resIdByKey.containsKey(key)) {
            labelResId = resIdByKey.get(key);
        }
        return labelResId;
    }

    private static void initLabelMap(Context context) {
        int size = labelKeys.length;
        // Only min(labelKeys.length, labelResIds.length) pairs are stored, so any extra entries in
        // the longer array are ignored instead of reading past the shorter one.
        if (labelResIds.length < size) {
            size = labelResIds.length;
        }
        for (int i = 0; i < size; i++) {
            int labelResId = labelResIds[i];
            String key = labelKeys[i];
            resIdByKey.put(key, labelResId);
        }
    }

}
