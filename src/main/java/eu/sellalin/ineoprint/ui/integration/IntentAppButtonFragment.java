/*
 * Fragment that holds the settings screen's OK button and reports its clicks to the host activity.
 * onAttach requires the activity to implement OnIntentAppButtonClickListener and fails at once if
 * it does not. onCreateView inflates the layout and wires the button, handing the click handler
 * this fragment so it can reach the listener.
 */
package eu.sellalin.ineoprint.ui.integration;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import eu.sellalin.ineoprint.R;

/**
 * <p>This fragment class represents the OK button element.
 */
public class IntentAppButtonFragment extends Fragment {

    private Button okButton;

    /**
     * Set in onAttach to the host activity; stays null until the fragment is attached.
     */
    OnIntentAppButtonClickListener listener;

	/**
	 * <p>An instance of an object of this interface type is executed by the class if the user clicked
	 * in the corresponding button field.
	 */
	public interface OnIntentAppButtonClickListener {
		/**
		 * This method is called if the user clicked in the corresponding button.
		 * @param dialogParam handle key
		 */
        public void onIntentAppButtonClick(int dialogParam);
    }

	/**
	 * <p>Creates the local user interface elements of this fragment class.
	 * @param inflater inflater instance
	 * @param container the parent layout container
	 * @param savedInstanceState handle key
	 * @return created user interface elements
	 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_intent_app_button_fragment, container, false);
        setupButton(view);
        return view;
    }

	/**
	 * <p>Validates the mandatory implementation of the fragment.
	 * @param activity current parent activity instance
	 */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnIntentAppButtonClickListener) activity;
        } catch (ClassCastException e) {
            // The ClassCastException is rethrown with a message that names the interface, so a
            // host that forgot to implement it fails with a clear reason.
            throw new ClassCastException(activity.toString() + " must implement OnIntentAppButtonClickListener");
        }
    }

    public void setupButton(View view) {

        Button ok = (Button)view.findViewById(R.id.settings_intent_app_button_layout_ok);
        // The handler receives the fragment itself, not the activity, so it can go through
        // listener.
        ok.setOnClickListener(new ButtonClickListener(this));
        okButton = ok;
    }

}
