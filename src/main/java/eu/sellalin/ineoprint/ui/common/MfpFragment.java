/*
 * Inflates the MFP selection layout, changes its label when the host is a ScanActivity, and
 * forwards a tap on the container to the host's controller. On attach, the fragment registers
 * itself with the host through setMfpFragment. Once the activity is created, it caches the
 * controller from the host's self(). A tap before that point does nothing because printController
 * is still null.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.scan.ScanActivity;

/**
 * Shows the MFP selection area, and a tap sends ResultCode(9) to the controller. The host must be
 * an AbsPrintScanActivity, because onAttach and findController cast to it.
 */
public class MfpFragment extends Fragment
        implements View.OnClickListener {
    /**
     * Stays null until onActivityCreated. onClick checks it, so early or detached clicks are
     * dropped.
     */
    protected PSMCallback printController = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.print_selectmfp_fragment,
                container, false);
        if (view != null) {
            View v = view.findViewById(R.id.print_selectmfp_container);
            if ( v != null ) {
                v.setOnClickListener(this);
            }
            v = view.findViewById(R.id.print_selectmfp_app_label);
            // The scanner label is used only under ScanActivity; any other host keeps the label
            // text from the layout.
            if ( v != null  &&  getActivity() instanceof ScanActivity ) {
                ((TextView)v).setText(R.string.print_selectmfp_scaner_label);
            }
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            AbsPrintScanActivity psa = (AbsPrintScanActivity)activity;
            attachTo(psa);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onAttach, so setMfpFragment has already been called on the host before the
        // controller is looked up.
        printController = findController();
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.print_selectmfp_container:
                if ( printController != null ) {
                    printController.accept(new ResultCode(9));
                }
                break;
        }
    }

    private PSMCallback findController() {
        // A controller that is already cached is kept. For example, a second onActivityCreated
        // keeps the first controller instead of asking the host again.
        PSMCallback c = printController;
        if (c == null) {
            // getActivity is null when the fragment is detached, in which case null is returned
            // and clicks stay ignored.
            AbsPrintScanActivity psa = (AbsPrintScanActivity) super.getActivity();
            if (psa != null) {
                c = psa.self();
            }
        }
        return c;
    }

    private void attachTo(AbsPrintScanActivity psa) {
        if (psa != null) {
            psa.setMfpFragment(this);
        }
    }
}
