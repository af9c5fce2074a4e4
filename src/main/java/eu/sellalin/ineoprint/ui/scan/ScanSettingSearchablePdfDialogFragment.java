/*
 * Edits the searchable-PDF setting with an on/off checkbox and a language spinner. languageList
 * holds the raw language values in the order given to setSettings. The spinner shows their
 * ScanMenuLabels labels in that same order, so a spinner position indexes straight back into the
 * list. The switch counts as on only when switchState equals "ON", and the checkbox is wired to
 * SearchablePdfSwitchListener. Switch string, selected language, list and dpi are saved in
 * instance state. OK sends the switch string and the selected raw language to the ResultListener.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;

import java.util.ArrayList;

/**
 * Dialog that allow user to edit searchable pdf  settings.
 */
public class ScanSettingSearchablePdfDialogFragment
        extends PSMDialogFragment
        implements 
        DialogInterface.OnClickListener { // interfaces.
    /** switch状態文字列 */
    String switchState = null;
    /** 言語設定 */
    private String language = null;

    /** 設定可能な言語一覧.保存時に一致させる必要があるので並び順を変えないようにする */
    private ArrayList<String> languageList = new ArrayList<String>();
    /** 現在のスキャン設定dpi */
    String scanDpi = null;

    /** 設定値コールバック */
    private ResultListener resultListener = null;
    /** Viewインスタンス変数 */
    View dialogView = null;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Bundle values, including the whole language list, replace those given to setSettings.
        if (savedInstanceState != null) {
            // 復元前の状態を取得
            switchState = savedInstanceState.getString("mOnOff");
            language = savedInstanceState.getString("mLanguage");
            languageList = savedInstanceState.getStringArrayList("mLanguageList");
            scanDpi = savedInstanceState.getString("mScanDpi");
        }

        dialogView = getActivity().getLayoutInflater().inflate(
                R.layout.scan_setting_searchable_pdf_dialog, null);
        
        CheckBox cb = (CheckBox) dialogView.findViewById(R.id.on_off_switch);

        if (cb != null) {
            // Null or any string other than "ON" leaves the box unchecked and the spinner
            // disabled.
            boolean state = "ON".equals(switchState);
            cb.setChecked(state);
            setSpinnerEnabled(state);
            cb.setOnCheckedChangeListener(new SearchablePdfSwitchListener(this));
        }
        
        // Runs after the enabled state is set, and builds a fresh adapter each time the dialog is
        // created.
        populateLanguages(language, languageList);
        
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.dialog_info)
                .setTitle(R.string.scan_menu_wording093).setPositiveButton(R.string.dialog_ok, this)
                .setNegativeButton(R.string.dialog_cancel, null).setOnCancelListener(this)
                .setView(dialogView).create();
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mOnOff", switchState);

        // Reads the live spinner, so an unconfirmed choice survives recreation.
        language = getSelectedLanguage();
        outState.putString("mLanguage", language);
        outState.putStringArrayList("mLanguageList", languageList);
        
        outState.putString("mScanDpi", scanDpi);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // okボタンなら、コールバックに結果を返す.
        if (DialogInterface.BUTTON_POSITIVE == which && resultListener != null) {
            if (null != dialogView) {
                // Without a view, the stored language is sent unchanged.
                language = getSelectedLanguage();
            }
            resultListener.onSettingConfirmed(which, switchState, language);
        }
    }
    
    /**
     * ダイアログの設定値をセットする.
     */
    public void setSettings(String switchStatus, String language, ArrayList<Object> languageList, String scanDpi) {
        switchState = switchStatus;
        // Null or empty becomes "", which then matches no list entry in selectLanguage unless the
        // list contains "".
        this.language = TextUtils.isEmpty(language) ? "" : language;
        // copy language list
        this.languageList.clear();
        for (Object item : languageList) {
            this.languageList.add(item.toString());
        }
        this.scanDpi = scanDpi;
    }
    
    /**
     * コールバックをセットする.
     */
    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }
    
    /**
     * 言語スピナーの有効・無効を切り替える.
     */
    void setSpinnerEnabled(boolean state) {
        // Toggles the view with id password_label as well as the spinner. This is a no-op before
        // the view exists.
        if (null != dialogView) {
            // enable password label.
            View v = dialogView.findViewById(R.id.password_label);
            if (v != null) {
                v.setEnabled(state);
            }

            // enable spinner.
            v = dialogView.findViewById(R.id.language_spinner);
            if (v != null) {
                v.setEnabled(state);
            }
        }
    }
    /**
     * 言語リストを画面にセットする.
     */
    private void populateLanguages(String language, ArrayList<String> languageStrings) {
        final Spinner spinner = (Spinner) dialogView.findViewById(R.id.language_spinner);
        // set the strings to the spinner adapter
        if (null != spinner) {
            // reinstall new adapter.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            
            for (String languageString : languageStrings) {
                adapter.add(ScanMenuLabels.getLabel(getActivity(), languageString));
            }
            spinner.setAdapter(adapter);
        }
        // Selection runs after setAdapter, so the index refers to the adapter just installed.
        selectLanguage(language); 
    }
    /**
     * 言語スピナーの選択値を返す.
     */
    private String getSelectedLanguage() {
        String language = "";
        if (null != dialogView) {
            final Spinner spinner = (Spinner) dialogView.findViewById(R.id.language_spinner);
            if (null != spinner) {
                int position = spinner.getSelectedItemPosition();
                // A position at or beyond the list size yields "", as does a missing list.
                if (null != languageList && position < languageList.size()) {
                    language = languageList.get(position);
                }
            }
        }
        return language;
    }
    /**
     * 言語スピナーを選択する.
     */
    private void selectLanguage(String language) {
        // Matching is exact and case-sensitive, and the first matching index wins; for example,
        // list ["a","b"] with "b" selects 1. With no match, the spinner keeps its current
        // selection.
        if (null != dialogView && null != language && null != languageList) {
            final Spinner spinner = (Spinner) dialogView.findViewById(R.id.language_spinner);
            if (null != spinner) {
                final int count = languageList.size();
                for (int i = 0; i < count; i++) {
                    if (languageList.get(i).equals(language)) {
                        spinner.setSelection(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 設定値を返すコールバックインタフェース.
     */
    interface ResultListener {
        /**
         * which is the positive-button constant, and language is the raw list value, not the shown
         * label.
         */
        void onSettingConfirmed(int which, String sw, String language);
    }
}
