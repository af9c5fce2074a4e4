/*
 * Shows an N-up setting dialog with a layout spinner, an order spinner and a border check box.
 * newInstance seeds the values and the listener from a three-entry SettingItem array. After
 * recreation, onCreateDialog takes the values from the saved Bundle instead. Each control's
 * selection listener is built with this fragment, and pressing OK packs the current fields into a
 * StringPrintSetting for the listener. setOptionsEnabled works only once onCreateDialog has stored
 * contentView.
 */
package eu.sellalin.ineoprint.ui.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanValueSettingDialogFragment;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter.SettingItem;
import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * N-Up setting dialog.
 *
 */
public class PrintNupSettingDialogFragment extends PrintScanValueSettingDialogFragment
										implements DialogInterface.OnClickListener{

	/** @see java.lang.Object#getClass() */
	private static final String TAG = PrintNupSettingDialogFragment.class.getSimpleName();

	/***** Member Variables *****/
    /** 設定項目ID */
    private int mode = 0;
    /** レイアウト */
    String layoutValue = null;
    /** レイアウト順 */
    String orderValue = null;
    /** Border setting value */
    String borderValue = null;

    /** Dialog content view */
    private View contentView = null;
    /** レイアウト順コントロール */
    Spinner orderSpinner = null;
	/** Border switch */
    CheckBox borderSwitch = null;

	public static PrintNupSettingDialogFragment newInstance(SettingItem[] checkers,
			OnUpdateValuesListener listener) {

		final PrintNupSettingDialogFragment instance = new PrintNupSettingDialogFragment();
		// Only an array of exactly three entries is read. Any other input returns an instance with
		// default fields and no listener, so OK then reports nothing.
		if (null != checkers && 3 == checkers.length) {
			if (null != checkers[0]) {
				// The first entry supplies both mode and the layout value. The second supplies the
				// order and the third the border.
				instance.mode = checkers[0].setting.a;
				instance.layoutValue = checkers[0].setting.g;
			}
			if (null != checkers[1]) {
				instance.orderValue = checkers[1].setting.g;
			}
			if (null != checkers[2]) {
				instance.borderValue = checkers[2].setting.g;
			}
			instance.listener = listener;
		}
		return instance;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){

		// The dialog returned by the superclass is discarded; the one built below is returned
		// instead.
		super.onCreateDialog(savedInstanceState);

		final Activity activity = getActivity();
		if (null == activity || null == activity.getLayoutInflater()) {
			Logger.logError(TAG, "Failed to create dialog.");
			return null;
		}
		// Saved state overrides the values set by newInstance. The keys must match those written
		// in onSaveInstanceState.
		if (null != savedInstanceState) {
			mode = savedInstanceState.getInt("mId");
			layoutValue = savedInstanceState.getString("mLayoutValue");
			orderValue = savedInstanceState.getString("mOrderValue");
			borderValue = savedInstanceState.getString("mBorderValue");
		}

		final View content = activity.getLayoutInflater()
									.inflate(R.layout.print_n_up_setting_dialog, null);
		if (null == content) {
			return null;
		}

		Spinner spinner;
		String[] itemTexts;
		ArrayAdapter<String> adapter;

		// Layout spinner
		spinner = (Spinner)content.findViewById(R.id.print_n_up_allocation_spinner);
		if (null != spinner) {
			adapter = createAdapter(activity);
			itemTexts = activity.getResources().getStringArray(R.array.print_nup_detail_allocation);
			for (String item : itemTexts) {
				adapter.add(item);
			}
			spinner.setAdapter(adapter);
			// Positions assume the array order OFF, 2in1, 4in1, 6in1, 9in1, 16in1, so "9in1"
			// selects index 4. A null or unknown value falls back to index 0.
			if ("OFF".equals(layoutValue)) {
				spinner.setSelection(0);
			} else if ("2in1".equals(layoutValue)) {
				spinner.setSelection(1);
			} else if ("4in1".equals(layoutValue)) {
				spinner.setSelection(2);
			} else if ("6in1".equals(layoutValue)) {
				spinner.setSelection(3);
			} else if ("9in1".equals(layoutValue)) {
				spinner.setSelection(4);
			} else if ("16in1".equals(layoutValue)) {
				spinner.setSelection(5);
			} else {
				spinner.setSelection(0);
			}
			spinner.setOnItemSelectedListener(new NupItemSelectedListener(this));
		}
		// Order spinner
		spinner = (Spinner)content.findViewById(R.id.print_n_up_order_spinner);
		// Kept in a field even when null, so other code must check it before use.
		orderSpinner = spinner;
		if (null != spinner) {
			adapter = createAdapter(activity);
			itemTexts = activity.getResources().getStringArray(R.array.print_nup_detail_order);
			for (String item : itemTexts) {
				adapter.add(item);
			}
			spinner.setAdapter(adapter);
			// Positions follow the order array. A null or unknown order selects index 0,
			// FROM_LEFT_TO_RIGHT.
			if ("FROM_LEFT_TO_RIGHT".equals(orderValue)) {
				spinner.setSelection(0);
			} else if ("VERTICALLY_FROM_TOP_LEFT".equals(orderValue)) {
				spinner.setSelection(1);
			} else if ("FROM_RIGHT_TO_LEFT".equals(orderValue)) {
				spinner.setSelection(2);
			} else if ("VERTICALLY_FROM_TOP_RIGHT".equals(orderValue)) {
				spinner.setSelection(3);
			} else {
				spinner.setSelection(0);
			}
			spinner.setOnItemSelectedListener(new NupOrderSelectedListener(this));
		}
		// Border switch
		CheckBox checkBox = (CheckBox)content.findViewById(R.id.print_n_up_border_switch);
		borderSwitch = checkBox;
		if (null != checkBox) {
			// Only the exact string "ON" checks the box; null or any other value leaves it
			// unchecked.
			checkBox.setChecked("ON".equals(borderValue));
			checkBox.invalidate();
			checkBox.setOnCheckedChangeListener(new NupCheckedListener(this));
		}

		// ダイアログ構築
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.print_menu_wording060)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(R.string.dialog_cancel, this)
				.setView(content)
				.create();

		// Only the OK and Cancel buttons close the dialog this way.
		dialog.setCanceledOnTouchOutside(false);

		// setOptionsEnabled does nothing until this assignment has run.
		contentView = content;

		return dialog;
	}

	/** @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle) */
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);

		// These keys are the ones onCreateDialog reads back.
		outState.putInt("mId", mode);
		outState.putString("mLayoutValue", layoutValue);
		outState.putString("mOrderValue", orderValue);
		outState.putString("mBorderValue", borderValue);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Cancel and any other button report nothing to the listener.
		if (Dialog.BUTTON_POSITIVE == which) {

			final String tag = PrintNupSettingDialogFragment.class.getSimpleName();
			// The tag identifies this dialog as the source. The layout goes into label, the border
			// into description and the order into valueText.
			final StringPrintSetting values = new StringPrintSetting(tag, this.mode);
			values.label = this.layoutValue;
			values.description = this.borderValue;
			values.valueText = this.orderValue;

			if (null != listener) {
				listener.onUpdateValues(values);
			}
		}
	}

	/**
	 * Enables or disables the order and border controls.
	 *
	 * @param enabled : 活性フラグ
	 */
	void setOptionsEnabled(boolean enabled) {

		// The layout spinner is not in this list, so it stays enabled whatever is passed.
		int[] targets = new int[] {
				R.id.print_n_up_order_textview,
				R.id.print_n_up_order_spinner,
				R.id.print_n_up_border_textview,
				R.id.print_n_up_border_switch,
		};

		if (null != contentView) {
			View view = null;
			for (int id : targets) {
				view = contentView.findViewById(id);
				// Views missing from the layout are skipped.
				if (null != view) {
					view.setEnabled(enabled);
				}
			}
		}
	}

	/**
	 * Creates an adapter for the spinners.
	 */
	private ArrayAdapter<String> createAdapter(Context context) {

		// Returns an empty adapter, which the caller fills from a string array. Items use the
		// app's own layout, while the drop-down rows use the platform layout.
		ArrayAdapter<String> adapter
			= new ArrayAdapter<String>(context, R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		return adapter;
	}
}
