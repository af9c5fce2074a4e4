/*
 * Base dialog fragment for editing a numeric print/scan setting. Callers build its arguments with
 * newArguments, and onActivityCreated copies that "id" int into valueId. onAttach takes the host
 * AbsPrintScanActivity's setting fragment as the listener when it implements
 * OnUpdateValuesListener, so subclasses can report a SettingEntry through onUpdateValues.
 * setValueText writes an int into an EditText.
 */
package eu.sellalin.ineoprint.ui.common.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import eu.sellalin.ineoprint.ui.common.AbsPrintScanActivity;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;
import eu.sellalin.ineoprint.ui.log.Logger;

import java.io.Serializable;

public class PrintScanValueSettingDialogFragment extends PSMDialogFragment {
    private static final String TAG = PrintScanValueSettingDialogFragment.class.getSimpleName();

    /**
     * Stays 0 until onActivityCreated reads the arguments, and stays 0 if none were set.
     */
    protected int valueId;          // value ID
    /**
     * Null when the host is not an AbsPrintScanActivity or its setting fragment does not implement
     * the interface; subclasses must check before calling it.
     */
    protected OnUpdateValuesListener listener;

    /**
     * Create arguments to attach fragment.
     * @param printerKindID ID stored under "id"
     */
    public static Bundle newArguments(int printerKindID) {
        Logger.logTrace(TAG);

        Bundle b = new Bundle();
        // The key must match the getInt("id") in onActivityCreated.
        b.putInt("id", printerKindID);

        Logger.logNote(TAG);
        return b;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            valueId = b.getInt("id");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // get the setting fragment to update value
        if (activity instanceof AbsPrintScanActivity) {
            AbsPrintScanActivity psActivity = (AbsPrintScanActivity) activity;
            if (psActivity.getSettingFragment() instanceof OnUpdateValuesListener) {
                listener = (OnUpdateValuesListener) psActivity.getSettingFragment();
            }
        }
    }

    /**
     * Set input value to EditText view.
     */
    protected void setValueText(EditText editText, int value) {
        if (editText != null) {
            String text = Integer.toString(value);
            editText.setText(text);
            // Puts the cursor after the last digit, e.g. 150 becomes "150" with the selection at
            // 3, so typing appends.
            editText.setSelection(text.length());
        }
    }

    public interface OnUpdateValuesListener extends Serializable {
        /**
         * Called with the updated value.
         * @param item SettingEntry
         */
        void onUpdateValues(SettingEntry item);
    }
}
