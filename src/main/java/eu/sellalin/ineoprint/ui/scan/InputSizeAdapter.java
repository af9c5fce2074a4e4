/*
 * Feeds the input-size spinner with already localized labels, showing an orientation icon in place
 * of a SEF or LEF text token. Callers fill it with setItems and mark the current choice with
 * setSelectedPosition. getView and getDropDownView inflate their own layouts and share bindView
 * for the label and icon, while the drop-down also checks the row that matches selectedPosition.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.util.ArrayList;

/**
 * Spinnerの文字列の後ろのSEFとLEFの処理変更
 */
public class InputSizeAdapter extends BaseAdapter {
    /**
     * Row whose CheckedTextView is checked in the drop-down; it changes only through
     * setSelectedPosition.
     */
    private int selectedPosition = 0;
    private Context context;
    private ArrayList<String> items;

    /**
     * Constructor
     * @param context
     */
    public InputSizeAdapter(Context context) {
        this.context = context;
        this.items = null;
    }

    /**
     *　Itemsをセットする
     * @param items
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    /**
     * select position をセットする
     * @param position
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        // Null items, the state right after construction, yields an empty spinner.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.scan_setting_inputsize_spinner_item, null);
        }

        return bindView(position, convertView, (TextView) convertView.findViewById(android.R.id.text1));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.scan_setting_inputsize_spinner_dropdown, null);
        }

        // Spinner項目の書き換え
        CheckedTextView ctv = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        if (ctv != null) {
            // Only the row at selectedPosition is checked; recycled views are unchecked explicitly
            // so a stale check does not carry over.
            if (selectedPosition == position) {
                ctv.setChecked(true);
            } else {
                ctv.setChecked(false);
            }
        }

        return bindView(position, convertView, ctv);
    }

    private View bindView(int position, View convertView, TextView tv) {
        if (items != null) {
            String data = items.get(position);
            if (tv != null) {
                // SEFとLEFを切り取る
                String label = data;
                // Example: "A4SEF" contains SEF, so the label becomes "A4"; every occurrence of
                // the matched token is removed, and LEF is tested before SEF.
                if (data.contains("LEF")) {
                    label = data.replace("LEF", "");
                } else if (data.contains("SEF")){
                    label = data.replace("SEF", "");
                }

                tv.setText(label);
            }

            // アイコン
            ImageView iv = (ImageView) convertView.findViewById(R.id.scan_setting_inputsize_icon);
            if (iv != null) {
                // The icon looks only at the suffix, so a token in the middle of the text is
                // stripped from the label but shows no icon.
                if (data.endsWith("SEF")) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.scan_setting_icon_sef);
                } else if (data.endsWith("LEF")) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.scan_setting_icon_lef);
                } else {
                    iv.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }
}
