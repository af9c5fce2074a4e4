/*
 * Lets the user edit two launcher preferences: whether the register chooser is enabled, and the
 * default register directory. Both are written back to LauncherSettingPrefs only when OK is
 * pressed. The change button opens a storage selector that reports its choice to a
 * DirSettingClickListener bound to this fragment. startMyDocumentActivity and
 * startOnlineStorageActivity start folder pickers on the host activity with the stored request
 * code, and setRegDirData is how a new directory is kept and shown. The checkbox, the shown path
 * and the fields are saved under fixed bundle keys, so the dialog survives recreation.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentStorageSelectorDialogFragment;
import eu.sellalin.ineoprint.ui.mydocument.OnlineStorageActivity;

public class ScanRegisterDirSettingDialogFragment extends PSMDialogFragment implements
        DialogInterface.OnClickListener, View.OnClickListener {
    /** 結果を受け取るリクエストコード */
    private int requestCode = 0;

    /**
     * Nothing in this class changes it. It is package-private so other classes in the package can
     * set it, and it is saved and restored with the instance state.
     */
    int selectedStorage = 0;

    /**
     * Raw directory value as stored in preferences. It is decoded only for display and written
     * back unchanged on OK.
     */
    private String regDirData = null;

    /** ダイアログで設定した登録ダイアログの有効性 */
    private CheckBox enableSwitch = null;

    /** 現在のデフォルトパス */
    private TextView defaultPathText = null;

    /** ホームボタンを押した時の動作(確認有無) */
    private int homeButtonType = 0;

    /**
     * The request code set here is later used for both folder pickers. It is also saved in
     * instance state because a recreated fragment is built without this factory.
     */
    public static ScanRegisterDirSettingDialogFragment newInstance(int requestCode) {
        ScanRegisterDirSettingDialogFragment frg = new ScanRegisterDirSettingDialogFragment();
        frg.requestCode = requestCode;
        return frg;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        View inflate = getActivity().getLayoutInflater().inflate(
                R.layout.scan_register_dir_setting_dialog_frgment, null);
        View btn = inflate.findViewById(R.id.scan_register_dir_setting_dialog_default_change_button);
        if (null != btn) {
            btn.setOnClickListener(this);
        }

        enableSwitch = (CheckBox) inflate
                .findViewById(R.id.scan_register_dir_setting_dialog_chooser_enable_switch);

        if (null != enableSwitch) {
            // On first creation the checkbox shows the stored preference. After recreation it
            // keeps the user's unsaved tick from the bundle.
            if (null == savedInstanceState) {
                boolean enable = LauncherSettingPrefs
                        .getScanRegisterChooserEnable(getActivity());
                enableSwitch.setChecked(enable);
            } else {
                enableSwitch.setChecked(savedInstanceState.getBoolean("mCheckBox"));
            }
        }

        defaultPathText = (TextView) inflate
                .findViewById(R.id.scan_register_dir_setting_dialog_default_path_text);

        if (null != defaultPathText) {
            if (null == savedInstanceState) {
                // The stored value is decoded and rewritten as a My Documents path for display
                // only. regDirData keeps the raw form that OK saves.
                regDirData = LauncherSettingPrefs.getScanRegisterDefaultDirectory(getActivity());

                String path = ScanFileUtils.decodeDisplayPath(regDirData);
                path = ScanFileUtils.toMyDocumentsPath(path);
                defaultPathText.setText(path);
            } else {
                // After recreation the shown text comes straight from the bundle and is not
                // recomputed from regDirData.
                defaultPathText.setText(savedInstanceState.getString("mTextView"));
            }
        }

        // Fields are restored after the views are set up. So the regDirData read at first creation
        // is replaced only when a bundle exists.
        if (null != savedInstanceState) {
            requestCode = savedInstanceState.getInt("mRequestCode");
            selectedStorage = savedInstanceState.getInt("mSelectedStorage");
            regDirData = savedInstanceState.getString("mRegDirData");
            homeButtonType = savedInstanceState.getInt("mHomeButtonType");
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.km_home_settings_register_dir_default_setting)
                .setView(inflate).setPositiveButton(R.string.dialog_ok, this)
                .setNegativeButton(R.string.dialog_cancel, null).create();
        // Touching outside does not dismiss, so unsaved edits are dropped only through Cancel or
        // back.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (null != enableSwitch) {
            outState.putBoolean("mCheckBox", enableSwitch.isChecked());
        }
        if (null != defaultPathText) {
            outState.putString("mTextView", defaultPathText.getText().toString());
        }

        // requestCode and homeButtonType are saved too, since newInstance and setHomeButtonType
        // set them only on the first instance.
        outState.putInt("mRequestCode", requestCode);
        outState.putInt("mSelectedStorage", selectedStorage);
        outState.putString("mRegDirData", regDirData);
        outState.putInt("mHomeButtonType", homeButtonType);

        super.onSaveInstanceState(outState);
    }

    /**
     * Call this before a folder picker is launched. A value matching neither OK ordinal makes the
     * picker receive HOME_NG_ORDINAL.
     */
    public void setHomeButtonType(int homeButtonType) {
        this.homeButtonType = homeButtonType;
    }

    @Override
    public void onClick(View v) {
        // Does nothing while the fragment is detached from its activity.
        if (getActivity() != null) {
            final MyDocumentStorageSelectorDialogFragment fragment = MyDocumentStorageSelectorDialogFragment.newInstance();
            fragment.show(getActivity().getSupportFragmentManager(),
                    MyDocumentStorageSelectorDialogFragment.class.getSimpleName());
            // The selector's choice goes to a DirSettingClickListener that holds this fragment.
            fragment.setListener(new DirSettingClickListener(this));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only OK saves, and both preferences are written in the same click.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            if (null != enableSwitch) {
                LauncherSettingPrefs.setScanRegisterChooserEnable(getActivity(),
                        enableSwitch.isChecked());
            }
            if (null != defaultPathText) {
                // Writes regDirData. That is the value read at creation, the restored value, or
                // the last non-empty value passed to setRegDirData.
                LauncherSettingPrefs.setScanRegisterDefaultDirectory(getActivity(),
                        regDirData);
            }
        }
    }

    public void setRegDirData(String dirData) {
        // Null or empty input is ignored, keeping the previous directory and displayed path.
        if (!TextUtils.isEmpty(dirData)) {
            regDirData = dirData;

            if (null != defaultPathText) {
                String path = ScanFileUtils.decodeDisplayPath(this.regDirData);
                path = ScanFileUtils.toMyDocumentsPath(path);
                defaultPathText.setText(path);
            }
        }
    }

    public int getSelectedStorage() {
        return selectedStorage;
    }

    /**
     * マイドキュメントのフォルダ選択画面を呼び出します.
     */
    final void startMyDocumentActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MyDocumentActivity.class);
        intent.putExtra("FunctionType",
                MyDocumentActivity.FUNCTION_FOLDER_SELECT_ORDINAL);

        // Maps homeButtonType onto the picker's extra. For example,
        // HOME_OK_AFTER_CONFIRMING_ORDINAL passes through unchanged, while any value matching
        // neither known ordinal becomes HOME_NG_ORDINAL.
        if (homeButtonType == MyDocumentActivity.HOME_OK_ORDINAL) {
            intent.putExtra("HomeButtonType",
                    MyDocumentActivity.HOME_OK_ORDINAL);
        } else if (homeButtonType == MyDocumentActivity.HOME_OK_AFTER_CONFIRMING_ORDINAL) {
            intent.putExtra("HomeButtonType",
                    MyDocumentActivity.HOME_OK_AFTER_CONFIRMING_ORDINAL);
        } else {
            intent.putExtra("HomeButtonType",
                    MyDocumentActivity.HOME_NG_ORDINAL);
        }

        try {
            // Started from the activity, not the fragment, so the result reaches the activity's
            // onActivityResult with requestCode. A missing target activity is only printed.
            getActivity().startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * クラウド連携機能の格納先選択画面を呼び出します.
     */
    final void startOnlineStorageActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), OnlineStorageActivity.class);
        intent.putExtra("FunctionType",
                MyDocumentActivity.FUNCTION_FOLDER_SELECT_ORDINAL);

        // Uses the same home-button mapping as the My Documents picker, so both pickers get the
        // same extra for a given homeButtonType.
        if (homeButtonType == MyDocumentActivity.HOME_OK_ORDINAL) {
            intent.putExtra("HomeButtonType",
                    MyDocumentActivity.HOME_OK_ORDINAL);
        } else if (homeButtonType == MyDocumentActivity.HOME_OK_AFTER_CONFIRMING_ORDINAL) {
            intent.putExtra("HomeButtonType",
                    MyDocumentActivity.HOME_OK_AFTER_CONFIRMING_ORDINAL);
        } else {
            intent.putExtra("HomeButtonType",
                    MyDocumentActivity.HOME_NG_ORDINAL);
        }

        try {
            getActivity().startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * ロックファイルPW入力・ロック解除処理を実行する為、マイドキュメントのPWダイアログを呼び出します.
     * 当ダイアログのResultListerを受け取ります.
     */
    final void showLockPasswordDialog() {
        // The password dialog reports to a DirPasswordListener built on this fragment.
        // ScanRegisterDirLockListener later calls startMyDocumentActivity through it on step 0.
        final MyDocumentLockPasswordDialogFragment fragment = MyDocumentLockPasswordDialogFragment
                .newInstance(6, null,
                        new DirPasswordListener(this));
        fragment.show(getActivity().getSupportFragmentManager(), fragment.getClass().getName());
    }
}
