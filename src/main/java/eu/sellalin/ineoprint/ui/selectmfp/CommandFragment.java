/*
 * Shows the three search choices of the printer selection screen and binds a click listener to
 * each area. The host activity must implement OnCommandButtonClickListener, which onAttach
 * enforces, and onCreateView reports the fragment through onFragmentReady once the listeners are
 * set. An empty-input error can be deferred with setEmptyInputPending and is shown on the next
 * onResume.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;

public class CommandFragment extends Fragment
{
    /**
     * Set in onAttach, which runs before onCreateView uses it.
     */
    OnCommandButtonClickListener listener;
    private AlertDialog errorDialog = null;

    /**
     * Lets the host ask for the empty-input error while the fragment is not resumed.
     */
    private boolean emptyInputPending = false;

    public static CommandFragment newInstance()
    {

        CommandFragment fragment = new CommandFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.select_mfp_command_fragment, container, false);

        setupClickListeners(view);

        // Called after the listeners are bound, so the host receives a fully wired view.
        listener.onFragmentReady(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            listener = (OnCommandButtonClickListener)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnCommandButtonClickListener");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The flag is cleared before the dialog is shown, so one request produces one dialog.
        if (emptyInputPending)
        {
            emptyInputPending = false;
            showEmptyInputError();
        }

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Requires the host to be a SelectMfpActivity, since the cast inside would otherwise
        // throw.
        notifyHostActivity();

        // If the dialog is active close it to prevent a window leak.
        if (errorDialog != null && errorDialog.isShowing())
        {
            errorDialog.dismiss();
        }
    }

    public void setupClickListeners(View view)
    {
        View auto_Search = view.findViewById(R.id.auto_search_area);
        auto_Search.setOnClickListener(new CameraActionClickListener(this));

        View manual_Search = view.findViewById(R.id.manual_search_area);
        manual_Search.setOnClickListener(new StartPreviewClickListener(this));

        View qrcode = view.findViewById(R.id.qrcord_area);
        qrcode.setOnClickListener(new StopPreviewClickListener(this));

    }

    /**
     * Interface the host activity implements to receive the command button events.
     */
    public interface OnCommandButtonClickListener
    {
        public void onManualSearchClick();

        public void onAutoSearchClick();

        public void onQrCodeClick();

        public void onFragmentReady(Fragment fragment);
    }

    /**
     * True if the text matches either the any-text pattern or the IPv4 pattern.
     */
    protected boolean isSearchInputValid(String searchText)
    {
        return (MfpUtils.matchesPattern(searchText, MfpUtils.anyTextPattern)
            || MfpUtils.matchesPattern(searchText.toString(), MfpUtils.ipv4Pattern));
    }

    protected void notifyHostActivity()
    {
        SelectMfpActivity host = (SelectMfpActivity)listener;
    }

    protected void showEmptyInputError()
    {
        ErrorDialogHelper errDialogHelper = new ErrorDialogHelper();
        // This dialog comes from ErrorDialogHelper and is not stored in errorDialog.
        errDialogHelper.showErrorDialogById(this.getActivity(), R.string.error_msg_search_mfp_input_empty, null);
    }

    public boolean isDialogShowing()
    {
        return errorDialog != null && errorDialog.isShowing();
    }

    public void setEmptyInputPending(boolean value)
    {
        emptyInputPending = value;
    }
}
