/*
 * Lets the user either keep a density value on automatic or set it by hand on a seek bar, then
 * reports the choice to the listener inherited from the base class. onCreateDialog reads mode, the
 * auto flag, the numeric range and childId from the arguments. It maps the range onto the seek bar
 * by subtracting minNum and hides the manual controls while auto is on. The title is the base
 * adjustment label for mode 0 and the yellowing adjustment label for mode 1. onCheckedChanged
 * keeps isAuto and that visibility in step with the check box, and OK packs the tag, valueId,
 * childId, isAuto and the seek bar position into a ScanSettingItem.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanValueSettingDialogFragment;

/**
 * 低濃度画像除去項目ダイアログフラグメントクラス
 */
public class ScanLowDensitySelectDialogFragment extends PrintScanValueSettingDialogFragment
        implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = ScanLowDensitySelectDialogFragment.class.getSimpleName();
    private boolean isAuto;
    private int startNum;
    private int minNum;
    private int maxNum;
    private int mode;
    private int childId;

    private CheckBox autoCheckBox;
    private SeekBar densitySeekBar;
    private LinearLayout manualLayout;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);
        // Each build reads the arguments again, so these fields always start from the values the
        // caller passed in.
        mode = getArguments().getInt("mode");
        isAuto = getArguments().getBoolean("is_auto");
        startNum = getArguments().getInt("start_num");
        minNum = getArguments().getInt("min_num");
        maxNum = getArguments().getInt("max_num");
        childId = getArguments().getInt("child_id");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contextView =
            inflater.inflate(R.layout.scan_low_density_dialog_fragment, null);
        autoCheckBox = (CheckBox) contextView.findViewById(R.id.scan_is_auto);
        autoCheckBox.setChecked(isAuto);
        autoCheckBox.setOnCheckedChangeListener(this);

        densitySeekBar = (SeekBar) contextView.findViewById(R.id.scan_low_density);
        // The bar runs from 0 to maxNum - minNum, so progress is the offset from minNum; for
        // example min 1, max 5 and start 3 give a bar maximum of 4 and progress 2.
        densitySeekBar.setMax(maxNum - minNum);
        densitySeekBar.setProgress(startNum - minNum);

        manualLayout = (LinearLayout) contextView.findViewById(R.id.scan_low_density_layout_manual);
        if (isAuto) {
            // INVISIBLE rather than GONE keeps the layout space, so the dialog does not change
            // size when the box is toggled.
            manualLayout.setVisibility(View.INVISIBLE);
        }

        int titleResId = 0;
        if (mode == 0) {
            titleResId = R.string.print_setting_item_base_adjustment_label;
        } else if (mode == 1) {
            titleResId = R.string.print_setting_item_yellowing_adjustment_label;
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(titleResId)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(R.string.dialog_cancel, this)
                .setView(contextView)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE) {
            // OK
            if (listener != null) {
                // startNum is overwritten with the raw progress, the offset from minNum; in the
                // example above, leaving the bar untouched sends 2. The value is sent even when
                // isAuto is true, and Cancel sends nothing.
                startNum = densitySeekBar.getProgress();
                ScanSettingItem newValue =
                    new ScanSettingItem(getTag(), valueId, childId, isAuto, startNum);

                listener.onUpdateValues(newValue);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // This is the flag that OK sends, so toggling the box changes the reported mode without
        // moving the seek bar.
        isAuto = isChecked;
        if (isAuto) {
            // trueの場合はSeekBarをいじらせない
            manualLayout.setVisibility(View.INVISIBLE);
        } else {
            manualLayout.setVisibility(View.VISIBLE);
        }
    }
}
