/*
 * A dialog that lets the user choose the camera action used at launch: a single-shot radio (action
 * 0) or a multi radio (action 1), plus a checkbox to keep the choice. showIfDefault decides
 * whether to show the dialog at all. If CameraActionManager's current action is the default, the
 * fragment is added; otherwise the listener gets the stored action straight away. The action and
 * checkbox state survive recreation through the instance-state bundle. Pressing OK builds a
 * LaunchAction, stores it when the box is checked, and passes it to the listener; cancel passes
 * null.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;

import jp.co.dalvolor.sdk.util.Logger;

/**
 * 起動アクション選択ダイアログ
 * <p>
 * 起動時のカメラアクションを選択するダイアログ
 * </p>
 *
 */
public class CameraActionSelectDialogFragment extends PSMDialogFragment
        implements DialogInterface.OnClickListener, View.OnClickListener {

    /** ログ用のタグ */
    private static final String LOG_TAG
            = CameraActionSelectDialogFragment.class.getName();

    /**
     * 1枚ラジオボタン.
     */
    private RadioButton firstRadio = null;

    /**
     * マルチラジオボタン.
     */
    private RadioButton secondRadio = null;

    /**
     * Instance.
     * @return Instance.
     */
    public static CameraActionSelectDialogFragment newInstance(final ActionSelectionListener listener) {
        // Starts with action 0 and the box unchecked; the listener is set directly rather than
        // through arguments.
        CameraActionSelectDialogFragment fragment
                = new CameraActionSelectDialogFragment();
        fragment.listener = listener;
        fragment.checked = false;
        fragment.action = 0;
        return fragment;
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.DialogFragment
     * #onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the values saved by onSaveInstanceState; the keys must match the ones used
            // there.
            action = savedInstanceState.getInt("mAction", 0);
            checked = savedInstanceState.getBoolean("mCheck", false);
        }
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.DialogFragment
     * #onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        View view = null;
        Dialog dialog = null;
        // Without an activity no dialog can be built, and null is returned.
        if (getActivity() == null) {
            Logger.log(LOG_TAG,
                    "getActivity() is null. onCreateDialog() return null.");
        } else {
            // レイアウトの取得
            view = getActivity().getLayoutInflater().inflate(
                    R.layout.camera_action_select_dialog_fragment, null);
            if (view != null) {
                // radio
                firstRadio = (RadioButton) view
                        .findViewById(R.id.camera_action_select_dialog_radio_01);
                if (firstRadio != null) {
                    firstRadio.setOnClickListener(this);
                }
                secondRadio = (RadioButton) view
                        .findViewById(R.id.camera_action_select_dialog_radio_02);
                if (secondRadio != null) {
                    secondRadio.setOnClickListener(this);
                }
                // Runs after both radios are found, so a restored action shows the right button as
                // checked.
                updateRadios(action);

                // check box
                CheckBox cb = (CheckBox) view
                        .findViewById(R.id.camera_action_select_display_checkbox);
                if (cb != null) {
                    cb.setChecked(checked);
                    // The checkbox starts from the saved checked flag.
                    cb.setOnCheckedChangeListener(new CameraActionCheckListener(this));
                }
                // 説明
                TextView text = (TextView) view
                        .findViewById(R.id.camera_action_select_display_hint);
                String menu = getString(R.string.km_home_menu_main_settings);
                String system_settings = getString(R.string.km_home_settings_other_settings);
                String actionLabel = getString(R.string.km_home_settings_etc_camera_action_label);
                text.setText(String.format(getString(R.string.camera_action_select_dialog_label_02),
                        menu, system_settings, actionLabel));
            }
            // If inflation returned null, the dialog is still built, only without the custom view.
            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.camera_action_select_dialog_title))
                    .setView(view)
                    .setPositiveButton(getString(R.string.dialog_ok), this)
                    .setNegativeButton(getString(R.string.dialog_cancel), this)
                    .create();
        }
        return dialog;
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.DialogFragment
     * #onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        if (outState != null) {
            // Saved under the same keys that onCreate reads back.
            outState.putInt("mAction", action);
            outState.putBoolean("mCheck", checked);
        }
    }

    /* (非 Javadoc)
     * @see android.content.DialogInterface.OnClickListener
     * #onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Stays null unless OK was pressed, so on cancel or any other button the listener receives
        // null.
        LaunchAction act = null;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                act = new LaunchAction(action);
                // Only a checked box persists the choice; either way the listener receives act.
                if (checked) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        CameraActionManager.getInstance().setCurrentAction(activity, act);
                    } else {
                        Logger.log(LOG_TAG, "getActivity() is null. setDefaultAction() failed.");
                    }
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onActionSelected(act);
        }
    }

    /** 選択中のアクション (0: 1枚ラジオボタン, 1: マルチラジオボタン) */
    private int action;
    /**
     * Whether the choice should be stored as the current action on OK; it is saved and restored
     * together with action.
     */
    boolean checked;

    /*
     * (非 Javadoc)
     * @see android.view.View.OnClickListener
     * #onClick(android.view.View)
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            // Only the two radios register this listener, so any id other than the first radio
            // means the second radio was pressed (action 1).
            switch (view.getId()) {
                case R.id.camera_action_select_dialog_radio_01:
                    action = 0;
                    updateRadios(action);
                    break;
                default:
                    action = 1;
                    updateRadios(action);
                    break;
            }
        }
    }

    private void updateRadios(final int action) {
        boolean firstChecked = false;
        boolean secondChecked = false;
        // Does nothing until both radios exist; any action other than 0 checks the second radio,
        // e.g. action 5 behaves as 1.
        if (firstRadio != null && secondRadio != null) {
            switch (action) {
                case 0:
                    firstChecked = true;
                    secondChecked = false;
                    break;
                default:
                    firstChecked = false;
                    secondChecked = true;
                    break;
            }
            firstRadio.setChecked(firstChecked);
            secondRadio.setChecked(secondChecked);
        }
    }

    /**
     * 現在のアクションが既定であればダイアログを表示し、そうでなければそのアクションを通知する。
     */
    public void showIfDefault(Context context, final FragmentManager manager, final String tag) {
        // Requires a listener when the stored action is not the default, because the else branch
        // calls it without a null check.
        LaunchAction act = CameraActionManager.getInstance().getCurrentAction(context);
        if (act.isDefault()) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            // Unlike commit, this does not throw after the activity has saved its state, but the
            // add may be lost if that state is later restored.
            transaction.commitAllowingStateLoss();
        } else {
            listener.onActionSelected(act);
        }
    }

    /**
     * 起動アクションが選択された事を通知するリスナー
     */
    public interface ActionSelectionListener {
        /**
         * アクションが選択された。
         * @param action アクション
         */
        void onActionSelected(final LaunchAction action);
    }

    /**
     * Not saved in the bundle, so a fragment recreated by the system has no listener until
     * setListener is called; onClick guards against that.
     */
    private ActionSelectionListener listener;

    public void setListener(final ActionSelectionListener listener) {
        this.listener = listener;
    }
}
