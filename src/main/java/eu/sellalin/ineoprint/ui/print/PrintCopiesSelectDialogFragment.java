/*
 * Lets the user pick a copy count with a text field and plus and minus buttons, inside an
 * OK/Cancel alert. The start value and the bounds come from the arguments on first creation and
 * from the saved state afterwards. onSaveInstanceState writes the same three keys, so the values
 * survive recreation. The plus and minus handler re-reads the field, steps the value and clamps
 * it. A positive click parses the field, range-checks the value and reports it as an
 * IntPrintSetting through the inherited listener. Cancel takes no action here.
 */
package eu.sellalin.ineoprint.ui.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanValueSettingDialogFragment;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

/**
 * 部数選択ダイアログクラス。
 */
public class PrintCopiesSelectDialogFragment extends PrintScanValueSettingDialogFragment implements
        DialogInterface.OnClickListener,
        View.OnClickListener {
    private static final String TAG4 = PrintCopiesSelectDialogFragment.class.getSimpleName();
    private static final String KEY_START_NUM = "start_num";
    private static final String KEY_MIN_NUM = "min_num";
    private static final String KEY_MAX_NUM = "max_num";

    /**
     * These three fields hold the working value and its inclusive bounds. They are public and are
     * overwritten on every dialog creation.
     */
    public int copies;                    // 部数
    public int minCopies;
    public int maxCopies;

    private EditText copiesEdit;

    /**
     * This field stays null when the activity, the inflater or the layout is missing, and
     * onCreateDialog then returns null.
     */
    Dialog dialog = null;

    /**
     * 新規インスタンスを生成する。
     * @param requestCode       リクエストコード
     * @param startNum          開始コピー枚数
     * @param minNum            最小コピー枚数
     * @param maxNum            最大コピー枚数
     * @param listener          ダイアログの結果通知先インターフェース（未使用）
     */
    public static PrintCopiesSelectDialogFragment newInstance(int requestCode, int startNum, int minNum, int maxNum, OnUpdateValuesListener listener) {
        Logger.logTrace(TAG4);
        PrintCopiesSelectDialogFragment fragment = new PrintCopiesSelectDialogFragment();
        Bundle args = newArguments(requestCode);
        if (args != null) {
            args.putInt(KEY_START_NUM, startNum);
            args.putInt(KEY_MIN_NUM, minNum);
            args.putInt(KEY_MAX_NUM, maxNum);
            fragment.setArguments(args);
        } else {
            Logger.logError(TAG4, "bundle is null.");
        }
        Logger.logNote(TAG4);
        return fragment;
    }

    /**
     * ダイアログ生成
     * イベントリスナーをセットする。
     * ダイアログのデータは前回データを書き戻す。
     *
     * @param savedInstanceState savedInstance
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The superclass setup runs first, but the dialog returned is the one built below.
        super.onCreateDialog(savedInstanceState);
        Logger.logTrace(TAG4);

        Activity activity = this.getActivity();
        if (activity == null) {
            Logger.logError(TAG4, "getActivity() returns null.");
        } else {
            // The saved state uses the same keys as the arguments, so a recreated dialog resumes
            // with the last value stored in copies.
            if (savedInstanceState == null) {
                Bundle args = getArguments();
                if (args != null) {
                    copies = args.getInt(KEY_START_NUM);
                    minCopies = args.getInt(KEY_MIN_NUM);
                    maxCopies = args.getInt(KEY_MAX_NUM);
                }
            } else {
                copies = savedInstanceState.getInt(KEY_START_NUM);
                minCopies = savedInstanceState.getInt(KEY_MIN_NUM);
                maxCopies = savedInstanceState.getInt(KEY_MAX_NUM);
            }
            LayoutInflater inflater = activity.getLayoutInflater();
            if (inflater == null) {
                Logger.logError(TAG4, "getLayoutInflater() return null.");
            } else {
                View layout = inflater.inflate(R.layout.print_copies_select_dialog, null);
                if (layout != null) {
                    Button plusButton = (Button) layout.findViewById(R.id.print_plus);
                    if (plusButton == null) {
                        Logger.logError(TAG4, "R.id.print_plus is null.");
                    } else {
                        plusButton.setOnClickListener(this);

                        // The minus button is looked up only when the plus button exists, and the
                        // two share this fragment as their click handler.
                        Button minusButton = (Button) layout.findViewById(R.id.print_minus);
                        minusButton.setOnClickListener(this);
                    }

                    copiesEdit = (EditText) layout.findViewById(R.id.print_copies_num_edit);
                    if (copiesEdit == null) {
                        Logger.logError(TAG4, "R.id.print_copies_num_edit is null.");
                    } else {
                        // The field starts from copies, so after recreation it shows the saved
                        // value rather than the original start number.
                        copiesEdit.setText(Integer.toString(copies));
                        copiesEdit.setOnFocusChangeListener(new CopiesFocusListener(this));
                    }

                    // The positive and negative buttons both route to onClick(DialogInterface,
                    // int), but only BUTTON_POSITIVE is acted on.
                    dialog = new AlertDialog.Builder(activity)
                            .setTitle(R.string.print_setting_copies_num_select_title)
                            .setPositiveButton(android.R.string.ok, this)
                            .setNegativeButton(R.string.dialog_cancel, this)
                            .setView(layout)
                            .create();
                }
            }
        }
        Logger.logNote(TAG4);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.logTrace(TAG4);
        super.onSaveInstanceState(outState);

        if (outState == null) {
            Logger.logWarning(TAG4, "bundle is null.");
        } else {
            outState.putInt(KEY_START_NUM, this.copies);
            outState.putInt(KEY_MIN_NUM, this.minCopies);
            outState.putInt(KEY_MAX_NUM, this.maxCopies);
        }
        Logger.logNote(TAG4);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Logger.logTrace(TAG4);
        Logger.logDebug(TAG4, "which is " + which + ".");
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (this.copiesEdit != null) {
                Editable value = copiesEdit.getText();
                if (value != null) {
                    // The fallback here is minCopies - 1, which lies below the range, so
                    // unreadable text ends up failing the check below. Example with min 1 and max
                    // 99: empty text gives 0, and "150" gives 150; both are out of range.
                    this.copies = ProhibitCombHelper.parseIntOrDefault(value.toString(), minCopies - 1);
                    if (this.copies < this.minCopies || this.maxCopies < this.copies) {
                        // An out-of-range value is replaced by 1, not by minCopies; with min 1,
                        // max 99 and text "150" the reported count is 1.
                        this.copies = 1;
                    }
                    if (this.listener != null) {
                        // The accepted count is reported together with the fragment tag and the
                        // inherited valueId, so the receiver can tell which setting changed.
                        this.listener.onUpdateValues(new IntPrintSetting(getTag(), valueId, this.copies));
                    } else {
                        Logger.logWarning(TAG4, "mListener is null.");
                    }
                }
            }
        }
        Logger.logNote(TAG4);
    }

    // +/-ボタンタップ
    @Override
    public void onClick(View v) {
        Logger.logTrace(TAG4);
        if (v == null) {
            Logger.logWarning(TAG4, "v is null.");
        } else {
            int viewId = v.getId();
            if (this.copiesEdit != null) {
                Editable value = copiesEdit.getText();
                if (value != null) {
                    // Here unreadable text falls back to minCopies itself, so a plus or minus step
                    // starts from the lower bound.
                    this.copies = ProhibitCombHelper.parseIntOrDefault(value.toString(), this.minCopies);
                }

                if (viewId == R.id.print_plus) {
                    this.copies = this.copies + 1;
                    // The upper clamp: with max 99 and text "99", the step gives 100, which is set
                    // back to 99.
                    if (this.copies >= this.maxCopies) {
                        this.copies = this.maxCopies;
                    }
                } else if (viewId == R.id.print_minus) {
                    this.copies = this.copies - 1;
                    // The lower clamp triggers only when the value reaches zero or less. With min
                    // 1 and text "1", the step gives 0, which becomes 1.
                    if (this.copies <= 0) {
                        this.copies = this.minCopies;
                    }
                }
                // The stepped value is written back to the field through the inherited helper, so
                // the field and copies agree again.
                super.setValueText(this.copiesEdit, this.copies);
            }
        }
        Logger.logNote(TAG4);
    }
}
