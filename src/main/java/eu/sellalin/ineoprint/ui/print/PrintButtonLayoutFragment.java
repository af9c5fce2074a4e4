/*
 * Controls the cancel, OK and print buttons of a button bar, looking each one up in the host
 * activity's view hierarchy. newInstance stores a layout mode, and initViews maps it to a set of
 * visibility and enabled flags. refreshViews attaches this fragment as the print button's click
 * handler, and a print click passes ResultCode 1002 to the inherited listener. setPrintEnabled
 * toggles only the print button. onConfigurationChanged saves that button's enabled flag around
 * the superclass handling and writes it back. A missing activity or view is skipped, and most of
 * these cases are logged.
 */
package eu.sellalin.ineoprint.ui.print;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.common.buttonlayout.AbsButtonLayoutFragment;
import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * ボタンレイアウトのフラグメントクラス。
 * レイアウトモードに応じてボタンの表示を切り替える。
 */
public class PrintButtonLayoutFragment extends AbsButtonLayoutFragment {
    private static final String TAG = PrintButtonLayoutFragment.class.getSimpleName();

    /**
     * 新規インスタンスを生成する。
     *
     * @param layoutMode レイアウトモード
     * @return 新規インスタンス
     */
    public static PrintButtonLayoutFragment newInstance(int layoutMode) {
        Logger.logTrace(TAG);
        Logger.logDebug(TAG, "Mode:" + layoutMode);
        PrintButtonLayoutFragment fragment = new PrintButtonLayoutFragment();
        // The mode is written straight to the inherited field rather than into the arguments, so
        // only this instance carries it.
        fragment.layoutMode = layoutMode;
        Logger.logNote(TAG);
        return fragment;
    }

    /**
     * ボタンのレイアウトを再設定する。
     */
    @Override
    protected void initViews() {
        Logger.logTrace(TAG);
        Logger.logDebug(TAG, "Mode:" + layoutMode);

        // Each case calls setButtonsState with the flags in the order cancel, OK and print
        // visibility, then cancel, OK and print enabled.
        switch (layoutMode) {
            // Mode 0 shows only the print button, and shows it disabled; cancel and OK are hidden
            // but left enabled.
            case 0:
                setButtonsState(View.GONE, View.GONE, View.VISIBLE,
                        true, true, false);
                break;
            // Mode 2 shows cancel and OK, both enabled, and hides the print button while leaving
            // it enabled.
            case 2:
                setButtonsState(View.VISIBLE, View.VISIBLE, View.GONE,
                        true, true, true);
                break;
            // Modes 3 and 1001 get exactly the same flags as mode 0.
            case 3:
            case 1001:
                setButtonsState(View.GONE, View.GONE, View.VISIBLE,
                        true, true, false);
                break;
            // Mode 4 shows cancel and OK but disables them, and hides the print button while
            // leaving it enabled.
            case 4:
                setButtonsState(View.VISIBLE, View.VISIBLE, View.GONE,
                        false, false, true);
                break;
            // Any other mode leaves the buttons in whatever state they already have.
            default:
                break;
        }
        Logger.logNote(TAG);
    }

    /**
     * ボタンレイアウトに配置したボタンの表示・無効を設定する。
     *
     * @param cancelViewVisibility 「キャンセル」ボタンの表示設定
     * @param okViewVisibility     「OK」ボタンの表示設定
     * @param printViewVisibility  「印刷」ボタンの表示設定
     * @param cancelViewEnabled    「キャンセル」ボタンの有効・無効の設定
     * @param okViewEnabled        「OK」ボタンの有効・無効の設定
     * @param printViewEnabled     「印刷」ボタンの有効・無効の設定
     */
    private void setButtonsState(int cancelViewVisibility,
                                 int okViewVisibility,
                                 int printViewVisibility,
                                 boolean cancelViewEnabled,
                                 boolean okViewEnabled,
                                 boolean printViewEnabled) {
        Logger.logTrace(TAG);

        // The buttons are found through the activity, so they must exist in its current layout. A
        // missing button is skipped silently; only a missing activity is logged.
        Activity activity = getActivity();
        if (activity != null) {
            View view = activity.findViewById(R.id.print_scan_button_layout_cancel);
            if (view != null) {
                view.setVisibility(cancelViewVisibility);
                view.setEnabled(cancelViewEnabled);
            }
            view = activity.findViewById(R.id.print_scan_button_layout_ok);
            if (view != null) {
                view.setVisibility(okViewVisibility);
                view.setEnabled(okViewEnabled);
            }
            view = activity.findViewById(R.id.print_scan_button_layout_print);
            if (view != null) {
                view.setVisibility(printViewVisibility);
                view.setEnabled(printViewEnabled);
            }
        } else {
            Logger.logError(TAG, "Activity is null.");
        }
        Logger.logNote(TAG);
    }

    /**
     * 「印刷」ボタンの有効・無効の設定をする。
     *
     * @param is_Enabled 「印刷」ボタン有効可否設定
     */
    public void setPrintEnabled(boolean is_Enabled) {
        Logger.logTrace(TAG);
        Activity activity = getActivity();
        if (activity != null) {
            // Unlike setButtonsState, nothing is logged here when the activity or the view is
            // missing.
            View view = activity.findViewById(R.id.print_scan_button_layout_print);
            if (view != null) {
                view.setEnabled(is_Enabled);
            }
        }
        Logger.logNote(TAG);
    }

    @Override
    protected void refreshViews() {
        Logger.logTrace(TAG);

        Activity activity = getActivity();
        if (activity != null) {
            View view = activity.findViewById(R.id.print_scan_button_layout_print);
            if (view != null) {
                // Only the print button is wired in this method, so the print case in onClick is
                // reached only after refreshViews has run.
                view.setOnClickListener(this);
            } else {
                Logger.logError(TAG, "View is null.");
            }
        } else {
            Logger.logError(TAG, "Activity is null.");
        }
        Logger.logNote(TAG);
    }

    @Override
    protected int getLayoutResId() {
        Logger.logTrace(TAG);
        Logger.logNote(TAG);
        return R.layout.print_buttonlayout_fragment;
    }

    @Override
    public void onClick(View v) {
        Logger.logTrace(TAG);
        // The superclass handles every click first; this class then adds the print case and
        // ignores other IDs.
        super.onClick(v);

        if (v != null) {
            int viewId = v.getId();
            Logger.logDebug(TAG, "View's id is " + viewId);
            switch (viewId) {
                case R.id.print_scan_button_layout_print:
                    if (this.listener != null) {
                        // 1002 is the code this fragment sends for a print press; the receiver
                        // decides what it means.
                        this.listener.accept(new ResultCode(1002));
                    } else {
                        Logger.logError(TAG, "Listener is null.");
                    }
                    break;
            }
        } else {
            Logger.logError(TAG, "View is null.");
        }
        Logger.logNote(TAG);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The flag stays false if the activity or the button is missing, and false is then written
        // back.
        boolean isEnabled = false;
        Activity activity = getActivity();
        if (activity != null) {
            View view = activity.findViewById(R.id.print_scan_button_layout_print);
            if (view != null) {
                isEnabled = view.isEnabled();
            }
        }

        // The enabled flag was read before this call and is reapplied after it, so the value the
        // superclass leaves on the print button is overwritten.
        super.onConfigurationChanged(newConfig);

        setPrintEnabled(isEnabled);
    }
}
