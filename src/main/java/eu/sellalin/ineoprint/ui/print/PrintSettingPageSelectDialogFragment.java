/*
 * Dialog that lets the user print either all pages or a start–end range. Values come from the
 * arguments on first creation and from saved state after recreation. While the dialog is open, the
 * radio buttons and plus/minus buttons update the fields and widgets. Pressing OK reads both text
 * fields, forces each page into 1–9999, repairs an inverted range and hands the result to the
 * listener as a MultiValuePrintSetting.
 */
package eu.sellalin.ineoprint.ui.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanValueSettingDialogFragment;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

public class PrintSettingPageSelectDialogFragment extends PrintScanValueSettingDialogFragment implements DialogInterface.OnClickListener,
                                                                         View.OnClickListener {

    private final static String TAG = PrintSettingPageSelectDialogFragment.class.getSimpleName();

    boolean allPages = false; // indicates whether all pages should be printed
    /**
     * Only used to enable the range radio button: with one page or fewer it stays disabled.
     */
    private int totalPages = 0; // total number of pages in document
    private int startPage = 0; // indicates the start page
    private int endPage = 0; // indicates the end page

    private RadioButton allRadioButton = null;
    private RadioButton selectRadioButton = null;
    /**
     * Package-visible; showKeyboardDelayed focuses this field when range mode is chosen.
     */
    EditText startPageEdit = null;
    private EditText endPageEdit = null;
    private View startPlusButton = null;
    private View startMinusButton = null;
    private View endPlusButton = null;
    private View endMinusButton = null;
    /**
     * Set by onCreateDialog; kept in a field so the fallback check can tell whether the full
     * dialog was built.
     */
    Dialog dialog = null;

    /**
     * Stores the page choice under the same keys that onCreateDialog and onSaveInstanceState use;
     * if the base class returns no bundle, the error is only logged and the fragment gets no
     * arguments.
     */
    static public PrintSettingPageSelectDialogFragment newInstance(int valueId,
                                                            boolean allPages,
                                                            int listSize,
                                                            int startPage,
                                                            int endPage,
                                                            OnUpdateValuesListener listener) {

        PrintSettingPageSelectDialogFragment fragment = new PrintSettingPageSelectDialogFragment();

        Bundle args = PrintScanValueSettingDialogFragment.newArguments(valueId);
        if (args!=null) {
            args.putBoolean("is_all", allPages);
            args.putInt("list_size", listSize);
            args.putInt("start_page", startPage);
            args.putInt("end_page", endPage);

            fragment.setArguments(args);
        } else {
            Logger.logError(TAG, "createArguments returns null.");
        }
        return fragment;
    }

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The base class's return value is ignored; only the dialog built below is returned.
        super.onCreateDialog(savedInstanceState);

        // Saved state wins over the arguments, so after recreation the values last written by
        // onSaveInstanceState are restored.
        if (savedInstanceState == null) {
            allPages = getArguments().getBoolean("is_all");
            totalPages = getArguments().getInt("list_size");
            startPage = getArguments().getInt("start_page");
            endPage = getArguments().getInt("end_page");
        } else {
            allPages = savedInstanceState.getBoolean("is_all");
            totalPages = savedInstanceState.getInt("list_size");
            startPage = savedInstanceState.getInt("start_page");
            endPage = savedInstanceState.getInt("end_page");
        }

        Activity activity = getActivity();
        if (activity == null) {
            Logger.logError(TAG, "getActivity() returns null.");
            return dialog;
        }

        LayoutInflater layoutInflater = activity.getLayoutInflater();

        if (layoutInflater != null) {
            View layout = layoutInflater.inflate(R.layout.print_page_select_dialog, null);
            if (layout != null) {
                ScrollView scrollView = (ScrollView) layout.findViewById(R.id.print_setting_page_select_scrollview);
                if (scrollView != null) {
                    scrollView.scrollTo(0, 0);
                }
                allRadioButton = (RadioButton) layout.findViewById(R.id.print_setting_page_select_radioButton_all);
                if (allRadioButton != null) {
                    allRadioButton.setChecked(allPages);
                    allRadioButton.setOnClickListener(this);
                }

                selectRadioButton = (RadioButton) layout.findViewById(R.id.print_setting_page_select_radioButton_select);
                if (selectRadioButton != null) {
                    selectRadioButton.setChecked(allPages == false);
                    selectRadioButton.setOnClickListener(this);
                    // Range mode is offered only for documents with more than one page; e.g.
                    // totalPages 1 leaves only the all-pages choice.
                    selectRadioButton.setEnabled(1 < totalPages);
                }

                // Each step button is enabled only in range mode; setAllPagesMode toggles the same
                // widgets later.
                Button button = (Button) layout.findViewById(R.id.print_start_page_plus);
                if (button != null) {
                    button.setOnClickListener(this);
                    startPlusButton = button;
                    startPlusButton.setEnabled(allPages == false);
                }

                button = (Button) layout.findViewById(R.id.print_start_page_minus);
                if (button != null) {
                    button.setOnClickListener(this);
                    startMinusButton = button;
                    startMinusButton.setEnabled(allPages == false);
                }

                button = (Button) layout.findViewById(R.id.print_end_page_plus);
                if (button != null) {
                    button.setOnClickListener(this);
                    endPlusButton = button;
                    endPlusButton.setEnabled(allPages == false);
                }

                button = (Button) layout.findViewById(R.id.print_end_page_minus);
                if (button != null) {
                    button.setOnClickListener(this);
                    endMinusButton = button;
                    endMinusButton.setEnabled(allPages == false);
                }

                startPageEdit = (EditText)layout.findViewById(R.id.print_start_page_edit);
                if (startPageEdit != null) {
                    startPageEdit.setText(Integer.toString(startPage));
                    startPageEdit.setEnabled(allPages == false);
                    startPageEdit.setFocusable(allPages == false);
                    startPageEdit.setOnFocusChangeListener(new PageSelectFocusListener(this));
                }

                endPageEdit = (EditText)layout.findViewById(R.id.print_end_page_edit);
                if (endPageEdit != null) {
                    endPageEdit.setText(Integer.toString(endPage));
                    endPageEdit.setEnabled(allPages == false);
                    endPageEdit.setFocusable(allPages == false);
                    endPageEdit.setOnFocusChangeListener(new PageSelectFocusOutListener(this));
                }

                // Full dialog: OK and Cancel both go to onClick(DialogInterface, int), which acts
                // on OK only.
                dialog =
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.print_setting_page_select_title)
                                .setPositiveButton(android.R.string.ok, this)
                                .setNegativeButton(R.string.dialog_cancel, this)
                                .setView(layout)
                                .create();
            }
        }
        // Fallback when the layout could not be inflated: a title and OK with no page fields, so
        // OK reports the values from arguments or saved state, changed only if start exceeds end.
        if (dialog == null) {
            dialog =
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.print_setting_page_select_title)
                            .setPositiveButton(android.R.string.ok, this)
                            .create();
        }
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the current values under the keys read back in onCreateDialog; startPage and
        // endPage change only through the step buttons and OK.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("is_all", allPages);
            outState.putInt("list_size", totalPages);
            outState.putInt("start_page", startPage);
            outState.putInt("end_page", endPage);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel, and any other button, leaves the values and the listener untouched.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (startPageEdit != null) {
                Editable editable = startPageEdit.getText();
                if (editable != null) {
                    // Start page: parsed with 1 as the fallback, and anything below 1 or above
                    // 9999 becomes 1.
                    startPage = ProhibitCombHelper.parseIntOrDefault(editable.toString(),1);
                    if (startPage < 1) {
                        startPage=1;
                    }
                    if (9999 < startPage) {
                        startPage=1;
                    }
                }
            }

            if (endPageEdit != null) {
                Editable editable = endPageEdit.getText();
                if (editable != null) {
                    // End page: parsed with 0 as the fallback, so a field that yields the fallback
                    // drops below 1 and becomes 9999; anything above 9999 is capped at 9999.
                    endPage= ProhibitCombHelper.parseIntOrDefault(editable.toString(), 0);
                    if (endPage < 1) {
                        endPage= 9999;
                    }
                    if (9999 < endPage) {
                        endPage= 9999;
                    }
                }
            }

            // An inverted range keeps the start and opens the end: start 5, end 3 gives 5–9999.
            if (startPage > endPage) {
                endPage = 9999;
            }

            // The range is sent together with allPages, also when all pages are chosen.
            if (listener != null) {
                listener.onUpdateValues(new MultiValuePrintSetting(getTag(), valueId, allPages, startPage, endPage));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each step button first re-reads its field, so a typed value is the base of the step,
        // then writes the clamped result back through setValueText.
        if (view != null) {
            switch (view.getId()) {
                case R.id.print_setting_page_select_radioButton_all:
                    setAllPagesMode(true);
                    break;

                case R.id.print_setting_page_select_radioButton_select:
                    setAllPagesMode(false);
                    break;

                // Start minus: text parsed with fallback 1, so an empty field gives 1 - 1 = 0,
                // clamped back to 1.
                case R.id.print_start_page_minus:
                    if (startPageEdit != null) {
                        Editable editable = startPageEdit.getText();
                        if (editable != null) {
                            startPage = ProhibitCombHelper.parseIntOrDefault(editable.toString(), 1);
                        }
                        --startPage;
                        if (startPage < 1) {
                            startPage = 1;
                        }
                        super.setValueText(startPageEdit, startPage);
                    }
                    break;

                // Start plus: capped at 9999; e.g. 9999 stays 9999, and an empty field becomes 2.
                case R.id.print_start_page_plus:
                    if (startPageEdit != null) {
                        Editable editable = startPageEdit.getText();
                        if (editable != null) {
                            startPage = ProhibitCombHelper.parseIntOrDefault(editable.toString(), 1);
                        }
                        ++startPage;
                        if (startPage >= 9999) {
                            startPage = 9999;
                        }
                        super.setValueText(startPageEdit, startPage);
                    }
                    break;

                // End minus: floor of 1 as for the start; the end is not kept at or above the
                // start here, which is only repaired on OK.
                case R.id.print_end_page_minus:
                    if (endPageEdit != null) {
                        Editable editable = endPageEdit.getText();
                        if (editable != null) {
                            endPage= ProhibitCombHelper.parseIntOrDefault(editable.toString(), 1);
                        }
                        --endPage;
                        if (endPage <= 1) {
                            endPage=1;
                        }
                        super.setValueText(endPageEdit, endPage);
                    }
                    break;

                // End plus: fallback 1 then +1, capped at 9999.
                case R.id.print_end_page_plus:
                    if (endPageEdit != null) {
                        Editable editable = endPageEdit.getText();
                        if (editable != null) {
                            endPage= ProhibitCombHelper.parseIntOrDefault(editable.toString(), 1);
                        }
                        ++endPage;
                        if (endPage >= 9999) {
                            endPage= 9999;
                        }
                        super.setValueText(endPageEdit, endPage);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Switches between all-pages and range mode, keeping the two radio buttons opposite and
     * enabling the range widgets only in range mode. Unlike onCreateDialog it also sets
     * focusable-in-touch-mode, and entering range mode moves focus to the start field and raises
     * the keyboard.
     */
    private void setAllPagesMode(boolean allPages) {
        this.allPages = allPages;
        if (allRadioButton != null) {
            allRadioButton.setChecked(this.allPages);
            allRadioButton.invalidate();
        }
        if (selectRadioButton != null) {
            selectRadioButton.setChecked(this.allPages == false);
            selectRadioButton.invalidate();
        }
        if (startPageEdit != null) {
            startPageEdit.setEnabled(this.allPages == false);
            startPageEdit.setFocusable(this.allPages == false);
            startPageEdit.setFocusableInTouchMode(this.allPages == false);
            if (this.allPages == false) {
                showKeyboardDelayed();
            }
        }
        if (endPageEdit != null) {
            endPageEdit.setEnabled(this.allPages == false);
            endPageEdit.setFocusable(this.allPages == false);
            endPageEdit.setFocusableInTouchMode(this.allPages == false);
        }
        if (startPlusButton != null) {
            startPlusButton.setEnabled(this.allPages == false);
        }
        if (startMinusButton != null) {
            startMinusButton.setEnabled(this.allPages == false);
        }
        if (endPlusButton != null) {
            endPlusButton.setEnabled(this.allPages == false);
        }
        if (endMinusButton != null) {
            endMinusButton.setEnabled(this.allPages == false);
        }
    }

    /**
     * Hides the soft keyboard for the window holding the given field; does nothing once detached
     * from the activity. HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
     */
    void hideKeyboard(EditText editText) {
        Context context = getActivity();
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    // focuses the start page field, then runs ShowKeyboardTask after 100 ms
    final void showKeyboardDelayed() {
        // The Handler binds to the calling thread's looper, so this must run on a looper thread
        // such as the UI thread of the click handlers.
        Handler handler = new Handler();
        if (handler != null) {
            startPageEdit.requestFocus();
            handler.postDelayed(new ShowKeyboardTask(this), 100);
        }
    }
}
