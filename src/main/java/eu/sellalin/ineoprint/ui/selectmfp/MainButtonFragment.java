/*
 * Hosts the cancel and OK buttons of the printer selection screen. The host activity must
 * implement OnMainButtonClickListener, checked in onAttach, and is told through onFragmentReady
 * once the buttons exist. setButtonEnabled and isButtonEnabled address the buttons by index: 0 is
 * OK and 1 is cancel.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import eu.sellalin.ineoprint.R;

public class MainButtonFragment extends Fragment
{

    OnMainButtonClickListener listener;

    /**
     * Both buttons are null until onCreateView has run setupButtons.
     */
    private Button cancelButton = null;
    private Button okButton = null;

    public static MainButtonFragment newInstance()
    {

        MainButtonFragment fragment = new MainButtonFragment();

        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            listener = (OnMainButtonClickListener)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnCommandButtonClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.select_mfp_main_button_fragment, container, false);
        setupButtons(view);

        // Called after setupButtons, so the host can enable or disable the buttons from this
        // callback.
        listener.onFragmentReady(this);

        return view;
    }


    /**
     * Main Buttons
     */
    public void setupButtons(View view)
    {
        cancelButton = (Button)view.findViewById(R.id.select_mfp_button_layout_cancel);
        // The cancel button gets FirstButtonClickListener and OK gets SecondButtonClickListener,
        // an order that differs from the indexes used by setButtonEnabled.
        cancelButton.setOnClickListener(new FirstButtonClickListener(this));

        okButton = (Button)view.findViewById(R.id.select_mfp_button_layout_ok);
        okButton.setOnClickListener(new SecondButtonClickListener(this));

    }

    /**
     * Interface the host activity implements to receive the main button events.
     */
    public interface OnMainButtonClickListener
    {
        public void onMainButtonClicked(int buttonIndex);

        public void onFragmentReady(Fragment fragment);
    }

    /**
     * Does nothing for an index other than 0 or 1, or before the view exists.
     */
    public void setButtonEnabled(int buttonIndex, boolean enabled)
    {
        if (buttonIndex == 0 && okButton != null)
        {
            okButton.setEnabled(enabled);
        }
        else if (buttonIndex == 1 && cancelButton != null)
        {
            cancelButton.setEnabled(enabled);
        }
    }

    /**
     * Returns false for an unknown index or before the view exists, the same answer as for a
     * disabled button.
     */
    public boolean isButtonEnabled(int buttonIndex)
    {
        if (buttonIndex == 0 && okButton != null)
        {
            return okButton.isEnabled();
        }
        else if (buttonIndex == 1 && cancelButton != null)
        {
            return cancelButton.isEnabled();
        }
        return false;
    }

}
