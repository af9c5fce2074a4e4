/*
 * Hosts the mail settings OK button and forwards its clicks, through OkButtonClickListener, to the
 * host activity. The host must implement OnCommandButtonClickListener, and onAttach enforces this.
 * The button's enabled state is written by saveButtonState under
 * "restore_ok_button_enabled_status". onCreateView reads the same key back from the fragment's
 * arguments, so the saved Bundle must be given as arguments for the state to return.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import eu.sellalin.ineoprint.R;

/**
 * メール設定画面のボタン用のフラグメント
 */
public class MailSettingButtonFragment extends Fragment {

    /** ボタンクリック時のコールバック */
    OnCommandButtonClickListener callback;

    /**
     * Stays null until bindViews runs in onCreateView, so getOkButton and saveButtonState see no
     * button before the view exists.
     */
    private Button okButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_mail_main_button_fragment, container, false);
        // Must run before the restore below, because that step needs okButton to be set.
        bindViews(view);

        Bundle args = getArguments();
        if (null != args) {
            // ボタン有効状態を復帰
            boolean okEnabled = args.getBoolean("restore_ok_button_enabled_status", true);
            // When the key is missing from the arguments the default is true, so the button comes
            // up enabled.
            if (null != okButton) {
                okButton.setEnabled(okEnabled);
            }
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface fails here, at attach time, instead of
            // later on the first click.
            callback = (OnCommandButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCommandButtonClickListener");
        }
    }

    /**
     * OKボタンの有効状態を保存する
     * 
     * @param outState
     *                保存先
     */
    public void saveButtonState(Bundle outState) {
        // With no button yet, or no Bundle, nothing is written, and a later restore falls back to
        // enabled.
        if ((null != outState) && (null != okButton)) {
            outState.putBoolean("restore_ok_button_enabled_status", okButton.isEnabled());
        }
    }

    /**
     * ボタンを取得してクリックリスナーを設定する
     * 
     * @param view
     *                ルートビュー
     */
    public void bindViews(View view) {
        // ok
        Button buttonOk = (Button) view.findViewById(R.id.settings_mail_button_layout_ok);
        // The listener reads the fragment's callback field at click time, so onAttach must already
        // have run.
        buttonOk.setOnClickListener(new OkButtonClickListener(this));
        okButton = buttonOk;
    }

    /**
     * OKボタンを取得する
     * 
     * @return OKボタン
     */
    public Button getOkButton() {
        return okButton;
    }
    /**
     * ボタンクリック時のコールバック
     */
    public interface OnCommandButtonClickListener
    {
        /**
         * ボタンクリック時に呼ばれる
         * 
         * @param view
         *                ボタン種別
         */
        void onCommandButtonClick(int view);
    }
}
