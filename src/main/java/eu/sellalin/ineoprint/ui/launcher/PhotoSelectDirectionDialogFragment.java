/*
 * Shows a dialog asking for an output direction with a two-item spinner. On OK it passes the
 * current direction to the listener given to newInstance. The file list and direction are saved in
 * the Bundle and restored in onCreate. The listener is set only by newInstance, and Cancel does
 * nothing.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;
import jp.co.dalvolor.sdk.util.Logger;

import java.util.ArrayList;

public class PhotoSelectDirectionDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {
	
	private static final String			logTag 					= PhotoSelectDirectionDialogFragment.class.getName();
	
	public static interface DirectionSelectListener {
		void onDirectionSelected(DialogInterface dialog, int which, int direction);
	}
	private PhotoSelectDirectionDialogFragment.DirectionSelectListener listener;
	/**
	 * Static, so one value is shared by every instance and kept after a dialog is gone. onCreate
	 * overwrites it only when restoring from a Bundle.
	 */
	static int direction = 0;
	/**
	 * An ArrayList of Parcelable PhotoFileInfo, as putParcelableArrayList requires.
	 */
	private ArrayList<PhotoFileInfo> fileList ;

	/**
	 * Fields are assigned directly rather than through fragment arguments, so the listener exists
	 * only on instances created here.
	 */
	public static PhotoSelectDirectionDialogFragment newInstance(DirectionSelectListener listener, ArrayList<PhotoFileInfo> fileList) {
		PhotoSelectDirectionDialogFragment fragment = new PhotoSelectDirectionDialogFragment();
		fragment.listener = listener;
		fragment.fileList = fileList;
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only recreated instances restore direction and the file list.
		if( savedInstanceState != null ) {
			direction = savedInstanceState.getInt("KEY_DIRECTION", 0);
			fileList = savedInstanceState.getParcelableArrayList("KEY_FILELIST");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog dialog = null;
		
		if (getActivity() == null) {
			Logger.log(logTag,"getActivity() is null. onCreateDialog() return null.");
		} else {
			View dialogView = (View) getActivity().getLayoutInflater().inflate(R.layout.photo_select_direction_dialog_fragment, null);
			if(dialogView != null) {

				// 出力方向を指定
				Spinner DirectionSpinner = (Spinner) dialogView.findViewById(R.id.photo_select_direction_dialog_spinner);
				if (DirectionSpinner != null) {
					final Activity activity = this.getActivity();
					if (activity != null) {
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.simple_spinner_item);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// Index 0 is wording076 and index 1 is wording115, which fixes what each
						// direction value means.
						adapter.add(activity.getResources().getString(R.string.print_menu_wording076));
						adapter.add(activity.getResources().getString(R.string.print_menu_wording115));
						DirectionSpinner.setAdapter(adapter);
					}
					// The spinner always starts on index 0, even when a different direction was
					// restored.
					DirectionSpinner.setSelection(0);
					DirectionSpinner.setOnItemSelectedListener(new PhotoSelectDirectionListener(this));
				}
			}
			
			dialog = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.print_menu_wording091)
			.setView(dialogView)
			.setPositiveButton(R.string.dialog_ok, this)
			.setNegativeButton(R.string.dialog_cancel, this)
			.create();
		}
		return dialog;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("KEY_DIRECTION", direction);
		outState.putParcelableArrayList("KEY_FILELIST", fileList);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case Dialog.BUTTON_POSITIVE:
			// Passes the static direction with the dialog and button. Without a listener, OK just
			// closes the dialog.
			if (listener != null){
				listener.onDirectionSelected(dialog,which,direction);
			}
			break;
		case Dialog.BUTTON_NEGATIVE:
			break;
		}
	}

}
