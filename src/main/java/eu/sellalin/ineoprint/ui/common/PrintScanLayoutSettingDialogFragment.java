/*
 * Dialog that toggles scan or print layout options kept in a SharedPreferences file chosen by
 * mode. onCreate loads three flags from that file, and onCreateDialog binds two of them to
 * checkboxes whose listeners receive this fragment. OK writes all three flags back and reports
 * result code 11 to the listener; Cancel writes nothing.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import eu.sellalin.ineoprint.R;

public class PrintScanLayoutSettingDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {

	/**
	 * Set by newInstance and never saved. After recreation it is taken back from the host
	 * activity when that is a PSMCallback.
	 */
	PSMCallback listener = null;

	/**
	 * 0 selects the scan preferences and layout; any other value uses the print preferences, while
	 * only 1 picks the print layout.
	 */
	int mode = 0;

	/**
	 * Each flag defaults to true when its preference is absent.
	 */
	boolean appNameSwitch = true;

	boolean previewSwitch = true;

	/**
	 * No checkbox is bound to this flag here, so OK writes back the value that was loaded.
	 */
	boolean printImageSwitch = true;

	/**
	 * 
	 * @param listener
	 * @param mode 0 Scan Mode Layout Setting, 1 Print Mode Layout Setting
	 */
	public static PrintScanLayoutSettingDialogFragment newInstance(PSMCallback listener, int mode ) {
		PrintScanLayoutSettingDialogFragment frag = new PrintScanLayoutSettingDialogFragment();
		frag.listener = listener;
		frag.mode = mode;

		Bundle bundle = new Bundle();
		// Mode also goes into the arguments because the field is lost when the fragment is
		// recreated.
		bundle.putInt("mode", mode);
		frag.setArguments(bundle);

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first creation, newInstance set mode and listener directly. After recreation the
		// fields start empty again, so mode is reloaded from the arguments and the listener is
		// the host activity.
		if (savedInstanceState != null) {
			mode = this.getArguments().getInt("mode");
			if (getActivity() instanceof PSMCallback) {
				listener = (PSMCallback) getActivity();
			}
		}

		String keyActivity = null;
		if (mode == 0) {
			keyActivity = "layout_setting_scan";
		} else
			keyActivity = "layout_setting_print";

		// Mode 0 reads the scan file and every other mode reads the print file, both opened in
		// private mode 0.
		SharedPreferences sPref = getActivity().getSharedPreferences(keyActivity, 0);
		if (sPref != null) {
			appNameSwitch = sPref.getBoolean("layout_setting_switch_appname", true);
			previewSwitch = sPref.getBoolean("layout_setting_switch_preview", true);
			printImageSwitch = sPref.getBoolean("layout_setting_switch_print_image", true);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int id = R.layout.scan_layout_setting_dialog_frgment;
		if (1 == mode) {
			id = R.layout.print_layout_setting_dialog_frgment;
		}
		View view = getActivity().getLayoutInflater().inflate(id, null);
		if (view != null) {
			CheckBox sw = (CheckBox) view.findViewById(R.id.print_scan_layout_setting_dialog_appname_switch);
			if (sw != null) {
				sw.setChecked(appNameSwitch);
				sw.setOnCheckedChangeListener(new PrintScanFirstCheckListener(this));
			}
			sw = (CheckBox) view.findViewById(R.id.print_scan_layout_setting_dialog_preview_switch);
			if (sw != null) {
				sw.setChecked(previewSwitch);
				sw.setOnCheckedChangeListener(new PrintScanSecondCheckListener(this));
			}
		}
		// Both modes use the same title resource, and both buttons are handled by onClick.
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.menu_scan_layout_setting).setView(view)
				.setPositiveButton(R.string.dialog_ok, this).setNegativeButton(R.string.dialog_cancel, this).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (Dialog.BUTTON_POSITIVE == which) {
			String keyActivity = null;
			if (mode == 0) {
				keyActivity = "layout_setting_scan";
			} else
				keyActivity = "layout_setting_print";

			SharedPreferences sPref = getActivity().getSharedPreferences(keyActivity, 0);
			if (sPref != null) {
				// Three separate edits, each committed synchronously on the calling thread.
				sPref.edit().putBoolean("layout_setting_switch_appname", appNameSwitch).commit();
				sPref.edit().putBoolean("layout_setting_switch_preview", previewSwitch).commit();
				sPref.edit().putBoolean("layout_setting_switch_print_image", printImageSwitch).commit();
			}

			// A recreated fragment whose activity is not a PSMCallback has no listener, so the
			// settings are saved without any result being sent.
			if (listener != null) {
				listener.accept(new ResultCode(11));
			}
		}
	}
}
