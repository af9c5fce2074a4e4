/*
 * Shows a settings dialog with a default-paper choice, a camera-action choice and an analytics
 * opt-out checkbox, and stores them when OK is pressed. On a fresh start, onCreate fills three
 * fields. The paper value and opt-out come from the "setting_pref" preferences, with the paper
 * fallback taken from the device locale through AppPreferences. The camera action comes from
 * CameraActionManager. After recreation the fields come from the Bundle that onSaveInstanceState
 * filled, under the same keys. onCreateDialog shows the fields in two spinners and a checkbox,
 * each wired to a listener object built with this fragment. onClick writes the fields back only
 * for the positive button.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import jp.co.dalvolor.sdk.util.Logger;

import java.util.Locale;

public class KMLauncherEtcDefaultPaperDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {

	private static final String			logTag 					= KMLauncherEtcDefaultPaperDialogFragment.class.getName();

	/**
	 * Index into the two-item paper spinner, so 0 or 1 in practice; saved as "other_def_paper" on
	 * OK. Package-private, so same-package listener classes built with this fragment can reach it.
	 */
	int paperValue  = 0;
	/**
	 * Index into the three-item camera-action spinner, 0 to 2. The 2 set on a fresh start is
	 * replaced by CameraActionManager's current action unless the activity is missing.
	 */
	int actionValue = 0;
	/**
	 * Mirrors the checkbox. On OK it is stored under "other_def_analytics_optout" and passed
	 * unchanged to AppAnalyticsManager.setSendAnalyticsEnable.
	 */
	boolean analyticsOptOut = false;

	public static KMLauncherEtcDefaultPaperDialogFragment newInstance() {
		KMLauncherEtcDefaultPaperDialogFragment frag = new KMLauncherEtcDefaultPaperDialogFragment();
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored values are read only on a fresh creation. After recreation the Bundle holds the
		// on-screen choices, which may not have been confirmed with OK yet.
		if (savedInstanceState == null ) {
			paperValue = 0;
			actionValue = 2;
			analyticsOptOut = false;

			final Context context = this.getActivity();
			// Without an activity the fields keep 0, 2 and false, and the camera action is not
			// read.
			if ( context == null ) {
				Logger.log(logTag,"getActivity is null");
				return ;
			}
			final SharedPreferences sharedPreferences = context.getSharedPreferences("setting_pref", Context.MODE_PRIVATE);

			if ( sharedPreferences != null ) {
				// 　デフォルト値はローケルよりもってくる(=ロケルとペーパーの変換するための設定)
				int defvalue = 0;
				// defvalue is used only when "other_def_paper" has never been stored. If
				// resources, configuration or AppPreferences are unavailable, it stays 0.
				Resources res = this.getResources();
				if ( res != null ) {
					Configuration configuration = res.getConfiguration();
					if ( configuration != null ) {
						Locale	locale = configuration.locale;
						AppPreferences appPreferences = AppPreferences.getInstance();
						if ( appPreferences != null ) {
							defvalue = appPreferences.getOtherDefPaperForLocale(context, locale);
						}
					}
				}

				paperValue = sharedPreferences.getInt("other_def_paper", defvalue);
				analyticsOptOut = sharedPreferences.getBoolean("other_def_analytics_optout", false);
				//棚ボタで現在のカメラ機能値を取得する
			}
			// Runs whenever a context exists, even when the preferences object is null, replacing
			// the 2 assigned above.
			actionValue = CameraActionManager.getInstance().getCurrentAction(context).getAction();

		} else {
			// Keys match onSaveInstanceState. The fallbacks 0, 2 and false repeat the fresh-start
			// defaults.
			paperValue = savedInstanceState.getInt("mValue"     , 0);
			actionValue = savedInstanceState.getInt("mAction"     , 2);
			analyticsOptOut = savedInstanceState.getBoolean("mAnalyticsOptOut", false);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Stays null when there is no activity, and null is then returned as the dialog.
		AlertDialog dialog = null;

		if (getActivity() == null) {
			Logger.log(logTag,"getActivity() is null. onCreateDialog() return null.");
		} else {

			View dialogView = (View) getActivity().getLayoutInflater().inflate(R.layout.home_settings_etc_dialog_fragment, null);
			if(dialogView != null) {

				// デフォルト用紙設定
				Spinner DefaultPaperSpinner = (Spinner) dialogView.findViewById(R.id.km_home_settings_etc_default_paper_spinner);
				Spinner ActionPaperSpinner = (Spinner) dialogView.findViewById(R.id.km_home_settings_etc_camera_action_spinner);
				// Both spinners must be found. If either is missing, neither gets an adapter, a
				// selection or a listener.
				if ((DefaultPaperSpinner != null)&&(ActionPaperSpinner != null)) {
					final Activity activity = this.getActivity();
					if (activity != null) {
						// Item order defines paperValue: index 0 is item_01 and index 1 is
						// item_02.
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.simple_spinner_item);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						adapter.add(activity.getResources().getString(R.string.km_home_settings_etc_default_paper_item_01));
						adapter.add(activity.getResources().getString(R.string.km_home_settings_etc_default_paper_item_02));
						DefaultPaperSpinner.setAdapter(adapter);

						// Three items, so actionValue maps 0 to item_01, 1 to item_02 and 2 to
						// item_03.
						ArrayAdapter<String> aaadapter = new ArrayAdapter<String>(activity, R.layout.simple_spinner_item);
						aaadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						aaadapter.add(activity.getResources().getString(R.string.km_home_settings_etc_camera_action_item_01));
						aaadapter.add(activity.getResources().getString(R.string.km_home_settings_etc_camera_action_item_02));
						aaadapter.add(activity.getResources().getString(R.string.km_home_settings_etc_camera_action_item_03));
						ActionPaperSpinner.setAdapter(aaadapter);
					}

					// デフォルト用紙
					DefaultPaperSpinner.setSelection(paperValue);
					// The selection is restored from the field before the listener object is
					// attached.
					DefaultPaperSpinner.setOnItemSelectedListener(new DefaultPaperFirstSelectionListener(this));

					// アクション
					ActionPaperSpinner.setSelection(actionValue);
					ActionPaperSpinner.setOnItemSelectedListener(new DefaultPaperSecondSelectionListener(this));
				}

				// GA設定
				CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.km_home_settings_etc_ga_opt_in_check_box);
				if (checkBox != null) {
					// Checked state is taken directly from analyticsOptOut.
					checkBox.setChecked(analyticsOptOut);
					checkBox.setOnCheckedChangeListener(new EtcDefaultPaperCheckListener(this));
				}
				TextView messageText = (TextView) dialogView.findViewById(R.id.km_home_settings_etc_ga_opt_message_text);
				AppUtility.setHtmlText(messageText, this.getActivity().getString(R.string.km_home_settings_etc_ga_opt_message_label));
			}
			
			// Built even when inflation returned null, in which case the dialog has no custom
			// view.
			dialog = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.km_home_settings_other_settings)
			.setView(dialogView)
			.setPositiveButton(R.string.dialog_ok, this)
			.setNegativeButton(R.string.dialog_cancel, this)
			.create();
		}
		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys must stay in step with the getInt and getBoolean reads in onCreate.
		outState.putInt("mValue", this.paperValue);
		outState.putInt("mAction", this.actionValue);
		outState.putBoolean("mAnalyticsOptOut", this.analyticsOptOut);
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case Dialog.BUTTON_POSITIVE:
			final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
			if(sharedPreferences != null){
				// Two separate edits, each committed synchronously before the analytics manager is
				// updated.
				sharedPreferences.edit().putInt    ("other_def_paper", paperValue).commit();
				sharedPreferences.edit().putBoolean("other_def_analytics_optout", this.analyticsOptOut).commit();
				// The manager gets the new value first, then checkAndSendMonthlyReport is called.
				AppAnalyticsManager.getInstance().setSendAnalyticsEnable(this.analyticsOptOut);
				AppAnalyticsManager.getInstance().checkAndSendMonthlyReport();
			}
			//OKを押すとき、カメラ機能を設定してメモリに保存
			CameraActionManager.getInstance().setCurrentActionId(this.getActivity(), actionValue);
			break;
		// Cancel persists nothing; the fields are written out only in the positive branch.
		case Dialog.BUTTON_NEGATIVE:
			break;
		}
	}

}
