/*
 * Drives the scan screen's button bar. The layout mode set by newInstance decides, in initViews,
 * which of six buttons are visible and enabled. refreshViews wires the delete, share, save and
 * scan buttons to this fragment, and onClick turns taps on them into messages for the listener.
 * Buttons are looked up in the host activity rather than in the fragment's own view, so every
 * lookup is skipped while the fragment is detached. The scan button's enabled state is carried
 * across configuration changes.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.common.buttonlayout.AbsButtonLayoutFragment;
import eu.sellalin.ineoprint.ui.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScanButtonLayoutFragment extends AbsButtonLayoutFragment {

    private static final String TAG = ScanButtonLayoutFragment.class.getSimpleName();

    /**
     * The mode is stored on the instance, and initViews reads it to choose the button states.
     */
    public static ScanButtonLayoutFragment newInstance(int layoutMode) {
        Logger.logTrace(TAG);
        ScanButtonLayoutFragment fragment = new ScanButtonLayoutFragment();
        fragment.layoutMode = layoutMode;
        Logger.logNote(TAG);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.logTrace(TAG);
        super.onAttach(activity);

        // Registers this fragment with the host activity; the cast assumes the host is a
        // ScanActivity.
        ScanActivity scanActivity = (ScanActivity)activity;
        if (null != scanActivity) {
            scanActivity.setButtonLayoutFragment(this);
        }

        Logger.logNote(TAG);
    }

    @Override
    protected void initViews() {
        Logger.logTrace(TAG);
        // visibility and enabled state of the buttons for each layout mode
        switch (layoutMode) {
            // Modes 0, 3 and 5 show only the scan button; modes 3 and 5 also disable it.
            case 0:
                setButtonVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE,
                        true, true, true, true, true, true);
                break;
            // Modes 2 and 4 show only cancel and print; mode 4 also disables both.
            case 2:
                setButtonVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE,
                        true, true, true, true, true, true);
                break;
            case 3:
                setButtonVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE,
                        true, true, true, true, true, false);
                break;
            case 4:
                setButtonVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE,
                        false, false, true, true, true, true);
                break;
            case 5:
                setButtonVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE,
                        true, true, true, true, true, false);
                break;
            // Mode 2001 shows delete, share and save and hides cancel, print and scan.
            case 2001:
                setButtonVisibility(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE,
                        true, true, true, true, true, true);
                break;
            // Any other mode leaves every button exactly as the layout defined it.
            default:
                break;
        } // end switch
        Logger.logNote(TAG);
    }

    /**
     * Arguments follow the button order cancel, print (the ok id), delete, share, save, scan:
     * first six visibilities, then six enabled flags. A button missing from the activity's layout
     * is skipped without error.
     */
    private void setButtonVisibility(
        int vis_cancel, int vis_print, int vis_delete, int vis_share, int vis_save, int vis_scan,
        boolean ena_cancel, boolean ena_print, boolean ena_delete, boolean ena_share, boolean ena_save, boolean ena_scan) {
        Logger.logTrace(TAG);
        Activity activity = getActivity();
        if (activity != null) {
            View view = activity.findViewById(R.id.print_scan_button_layout_cancel);
            if (view != null) {
                view.setVisibility(vis_cancel);
                view.setEnabled(ena_cancel);
            }
            view = activity.findViewById(R.id.print_scan_button_layout_ok);
            if (view != null) {
                view.setVisibility(vis_print);
                view.setEnabled(ena_print);
            }
            view = activity.findViewById(R.id.print_scan_button_layout_delete);
            if (view != null) {
                view.setVisibility(vis_delete);
                view.setEnabled(ena_delete);
            }
            view = activity.findViewById(R.id.print_scan_button_layout_share);
            if (view != null) {
                view.setVisibility(vis_share);
                view.setEnabled(ena_share);
            }
            view = activity.findViewById(R.id.print_scan_button_layout_save);
            if (view != null) {
                view.setVisibility(vis_save);
                view.setEnabled(ena_save);
            }
            view = activity.findViewById(R.id.print_scan_button_layout_scan);
            if (view != null) {
                view.setVisibility(vis_scan);
                view.setEnabled(ena_scan);
            }
        }
        Logger.logNote(TAG);
    }

    /**
     * Changes only the scan button's enabled state and leaves its visibility alone; it has no
     * effect while detached or if the button is absent.
     */
    public void setScanEnabled(boolean enabled) {
        Logger.logTrace(TAG);
        Activity activity = getActivity();
        if (activity != null) {
            View view = activity.findViewById(R.id.print_scan_button_layout_scan);
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
        Logger.logNote(TAG);
    }

    /**
     * Sets this fragment as the click handler for delete, share, save and scan; cancel and ok are
     * not wired here.
     */
    @Override
    protected void refreshViews() {
        Logger.logTrace(TAG);
        Activity activity = getActivity();
        if (activity != null) {
            View view = activity.findViewById(R.id.print_scan_button_layout_delete);
            if (view != null) {
                view.setOnClickListener(this);
            }
            view = activity.findViewById(R.id.print_scan_button_layout_share);
            if (view != null) {
                view.setOnClickListener(this);
            }
            view = activity.findViewById(R.id.print_scan_button_layout_save);
            if (view != null) {
                view.setOnClickListener(this);
            }
            view = activity.findViewById(R.id.print_scan_button_layout_scan);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
        Logger.logNote(TAG);
    }

    @Override
    protected int getLayoutResId() { return R.layout.scan_buttonlayout_fragment; }

    // OnClickListener
    @Override
    public void onClick(View v) {
        Logger.logTrace(TAG);
        // The superclass handles the click first, then the switch sends messages for the four
        // buttons wired in refreshViews; nothing is sent while the listener is null.
        super.onClick(v);
        switch (v.getId()) {
            // Delete, share and scan send plain result codes 2100, 2101 and 2105; only save sends
            // a richer message.
            case R.id.print_scan_button_layout_delete:
                if (listener != null) {
                    listener.accept(new ResultCode(2100));
                }
                break;
            case R.id.print_scan_button_layout_share:
                if (listener != null) {
                    listener.accept(new ResultCode(2101));
                }
                break;
            case R.id.print_scan_button_layout_save:
                if (listener != null) {
                    // The save name is a timestamp with the activity's file extension appended
                    // when the host is a ScanActivity; otherwise it is the bare timestamp.
                    String filename = createTimestamp();
                    if (getActivity() instanceof ScanActivity) {
                        filename += ((ScanActivity) getActivity()).getFileExtension();
                    }
                    listener.accept(new ScanFileMessage(filename));
                }
                break;
            case R.id.print_scan_button_layout_scan:
                if (listener != null) {
                    listener.accept(new ResultCode(2105));
                }
                break;
            default:
                break;
        } // end switch
        Logger.logNote(TAG);
    }

    /**
     * Builds a 14-digit local-time stamp of year, month, day, hour, minute and second. The kk
     * pattern numbers hours from 1 to 24, so the hour after midnight is written as 24 rather than
     * 00.
     */
    public static String createTimestamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddkkmmss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the scan button's state before the superclass runs and reapplies it afterwards, so
        // the earlier scan state survives whatever the superclass does to the buttons. If the
        // button can't be found beforehand, false is applied.
        boolean enabled = false;
        Activity activity = getActivity();
        if (activity != null) {
            View view = activity.findViewById(R.id.print_scan_button_layout_scan);
            if (view != null) {
                enabled = view.isEnabled();
            }
        }
        super.onConfigurationChanged(newConfig);
        setScanEnabled(enabled);
    }
}
