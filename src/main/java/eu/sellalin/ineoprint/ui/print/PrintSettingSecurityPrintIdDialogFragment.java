/*
 * Dialog that picks an output option from a setting item's values in a spinner. When the chosen
 * label is the print-ID option, it also collects an ID of up to 16 and a password of up to 8
 * printable ASCII characters. The OK button's listener is replaced in onStart so the view click
 * handler can reject an empty ID and keep the dialog open. On success it calls the dialog click
 * handler, which writes the choice back into the setting and reports through the host's
 * PSMCallback. It sends a ResultCode and SettingsRequest when the option changed, and a
 * PrintMessage for the print-ID option.
 */
package eu.sellalin.ineoprint.ui.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.CmnAlertDialogFragment;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.common.SettingsRequest;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter.SettingItem;
import eu.sellalin.ineoprint.ui.log.Logger;

public class PrintSettingSecurityPrintIdDialogFragment extends PSMDialogFragment implements
        DialogInterface.OnClickListener, View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    private static final String TAG = PrintSettingSecurityPrintIdDialogFragment.class.getSimpleName();

    private Spinner outputSpinner;
    private EditText idEdit;
    private EditText passwordEdit;
    private TextView idTitle;
    private TextView passwordTitle;
    /**
     * Position before the latest spinner change; onItemSelected uses it to tell when the user
     * leaves the print-ID option.
     */
    private int selected_position;

    /**
     * Set only when the host activity implements PSMCallback; without it OK sends nothing.
     */
    private PSMCallback listener;

    /**
     * Initial ID and password from the arguments or saved state, with null replaced by an empty
     * string.
     */
    String printId = null;
    String printPassword = null;
    /**
     * Typed ID and password stashed while the fields are hidden, restored when the print-ID option
     * is selected again.
     */
    String IdStr = null;
    String PwdStr = null;
    String oldValue = null;

    private SettingItem setting = null;

    /**
     * Copied from the host activity; when set, the ID field stays disabled and an empty ID is
     * allowed on OK.
     */
    boolean idLocked = false;

    /**
     * The setting is kept in a field, not in the bundle, so the dialog closes when it is recreated.
     * mOldValue is the option selected at creation, or "" without a setting. OK compares against
     * it to decide whether to send a SettingsRequest.
     */
    static public PrintSettingSecurityPrintIdDialogFragment newInstance(String id,
                                                                            String password,
                                                                            SettingItem setting) {

        PrintSettingSecurityPrintIdDialogFragment fragment =
                new PrintSettingSecurityPrintIdDialogFragment();

        Bundle args = new Bundle();

        args.putString("id", id);
        args.putString("password", password);
        args.putString("mOldValue", (setting != null) ? setting.setting.g : "");
        fragment.setting = setting;

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (setting == null) {
            // The setting is not saved in the bundle, so a restored instance could not build its
            // options and closes itself instead.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // First creation reads the argument keys; a recreated instance reads the m-prefixed keys
        // written by onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                printId = args.getString("id");
                printPassword = args.getString("password");
                oldValue = args.getString("mOldValue");
            }
        } else {
            printId = savedInstanceState.getString("mId");
            printPassword = savedInstanceState.getString("mPassword");
            oldValue = savedInstanceState.getString("mOldValue");
        }

        if (printId == null) {
            printId = "";
        }
        if (printPassword == null) {
            printPassword = "";
        }

        // The host must be a PrintActivity; the cast fails otherwise.
        PrintActivity parent = (PrintActivity)getActivity();
        idLocked = parent.isSecurityIdLocked();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (builder != null) {
            View layout =
                    getActivity().getLayoutInflater().inflate(R.layout.print_security_print_id_dialog, null);

            Spinner spinner = (Spinner) layout.findViewById(R.id.output_spinner);

            // The spinner is filled before print_id is computed, since print_id depends on the
            // selected label.
            populateOutputSpinner(super.getActivity(), spinner, setting);

            spinner.setOnItemSelectedListener(this);
            outputSpinner = spinner;

            boolean print_id = isPrintIdSelected(outputSpinner.getSelectedItemPosition());

            idEdit = (EditText) layout.findViewById(R.id.print_security_print_id);
            if (idEdit != null) {
                // IdStr and PwdStr take the initial values even when the fields stay empty, so
                // selecting the print-ID option later fills them in.
                IdStr = printId;
                if (print_id) {
                    idEdit.setText(printId);
                }
                // Besides the length limits of 16 and 8, the filter rejects input with characters
                // outside printable ASCII.
                setMaxLength(idEdit, 16);
            }

            passwordEdit = (EditText) layout.findViewById(R.id.print_security_print_password);
            if (passwordEdit != null) {
                PwdStr = printPassword;
                if (print_id) {
                    passwordEdit.setText(printPassword);
                }
                setMaxLength(passwordEdit, 8);
            }

            idTitle = (TextView) layout.findViewById(R.id.print_security_print_id_title);
            passwordTitle = (TextView) layout.findViewById(R.id.print_scan_edit_text_title);

            // Fields are made visible only here; otherwise they keep the layout's visibility until
            // onItemSelected sets it.
            if (print_id) {
                setFieldsVisibility(View.VISIBLE);
            }

            // A locked ID is still shown but cannot be edited.
            if (idLocked) {
                idEdit.setEnabled(false);
            }

            builder.setTitle(R.string.print_menu_wording118);
            // No listener here; onStart installs the real one on the button.
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setNegativeButton(R.string.dialog_cancel, this);
            builder.setView(layout);
        }
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof PSMCallback) {
            listener = (PSMCallback)activity;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the initial ID and password, not the current text of the fields, plus the old
        // option value.
        outState.putString("mId", printId);
        outState.putString("mPassword", printPassword);
        outState.putString("mOldValue", oldValue);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only OK acts; cancel and the negative button pass through with nothing sent.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (listener != null) {
                String id;
                String password;
                Editable editable;

                // Missing fields or text count as empty strings.
                if (idEdit != null) {
                    editable = idEdit.getText();
                    if (editable != null) {
                        id = editable.toString();
                    } else {
                        id = "";
                    }
                } else {
                    id= "";
                }
                if (passwordEdit != null) {
                    editable = passwordEdit.getText();
                    if (editable != null) {
                        password = editable.toString();
                    } else {
                        password = "";
                    }
                } else {
                    password = "";
                }

                int selected_position = outputSpinner.getSelectedItemPosition();
                // The chosen value is written into the setting before the comparison, so the
                // SettingsRequest carries the new value alongside the old one.
                String mValue = (String) setting.setting.e.get(selected_position);
                setting.setting.g = mValue;

                // E.g. old value "A" and chosen "B": a ResultCode(1), then a SettingsRequest with
                // this item and "A", are sent; keeping "A" sends neither.
                if (!mValue.equals(oldValue)) {
                    ResultCode code = new ResultCode(1);

                    listener.accept(code);

                    SettingItem [] settings = new SettingItem[1];
                    settings[0] = setting;
                    String [] oldValues = new String[1];
                    oldValues[0] = oldValue;

                    SettingsRequest request = new SettingsRequest(
                                            setting.setting.a,
                                            settings, oldValues
                                        );

                    listener.accept(request);
                }

                // Independent of the change check: whenever the chosen label is the print-ID
                // option, the value, ID and password are sent, even if that option was already
                // selected.
                if (isPrintIdOption((String)outputSpinner.getItemAtPosition(selected_position))) {
                    listener.accept(new PrintMessage(setting.setting.g, id, password));
                }
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Routes cancel through the click handler as the negative button, which sends nothing.
        super.onCancel(dialog);
        onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * The ID field stays disabled whenever idLocked is set, whatever enabled says.
     */
    private void setInputValues(boolean enabled, String id, String password) {
        idEdit.setText(id);
        passwordEdit.setText(password);
        passwordTitle.setEnabled(enabled);
        idTitle.setEnabled(enabled);
        if (idLocked) {
            idEdit.setEnabled(false);
        } else {
            idEdit.setEnabled(enabled);
        }
        passwordEdit.setEnabled(enabled);
    }

    /**
     * Adds the localized label of each entry in setting.setting.e and selects the entry equal to
     * setting.setting.g, or position 0 if none matches. Returns the matched value or null, and
     * records the starting position in selected_position.
     */
    private String populateOutputSpinner(Context context,
                                         Spinner spinner,
                                         SettingItem setting) {
        String option = null;

        if (spinner != null) {
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(context, R.layout.simple_spinner_item);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            int position = 0;

            for (int i = 0; i < setting.setting.e.size(); ++i) {
                String label = (String) setting.setting.e.get(i);
                adapter.add(localizeOption(context, label));
                if (label.equals(setting.setting.g)) {
                    position = i;
                    option = setting.setting.g;
                }
            }

            spinner.setAdapter(adapter);
            spinner.setSelection(position);

            this.selected_position = position;
        }

        return option;
    }

    private String localizeOption(Context context, String label) {
        // Labels with no text from PrintMenuStrings show as a single space.
        String localized = PrintMenuStrings.getText2(context, label);
        if (localized==null) {
            localized=" ";
        }
        return localized;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        String password="";
        String pid="";

        Spinner spinner = (Spinner) parent;
        if (spinner != null) {

            boolean enabled;

            // Entering the print-ID option restores the stashed ID and password. Leaving it first
            // stashes the typed text, but only when the previous position was the print-ID option,
            // then clears and hides the fields.
            if (isPrintIdSelected(position)) {
                enabled = true;
                pid = IdStr;
                password = PwdStr;
                setFieldsVisibility(View.VISIBLE);
            } else {
                if (isPrintIdOption((String)spinner.getItemAtPosition(selected_position))) {
                    IdStr = readText(idEdit);
                    PwdStr = readText(passwordEdit);
                }
                enabled = false;
                setFieldsVisibility(View.GONE);
            }
            setInputValues(enabled, pid, password);
        }
        // Recorded last so the next change can check the position being left.
        selected_position = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Compares with the localized string resource, matching the localized spinner labels; false
     * when detached from the activity.
     */
    private boolean isPrintIdOption(String label) {
        boolean result = false;
        FragmentActivity activity = getActivity();

        if (activity != null) {
            result =
                    activity.getResources().getString(R.string.print_menu_wording039).equals(label);
        }
        return result;
    }

    private boolean isPrintIdSelected(int position) {
        // Checks the spinner's current selection.
        int selected_position = outputSpinner.getSelectedItemPosition();
        return isPrintIdOption((String) outputSpinner.getItemAtPosition(selected_position));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Setting the listener after the dialog is shown stops AlertDialog from closing itself on
        // OK, so onClick(View) decides when to dismiss.
        AlertDialog dialog = (AlertDialog) getDialog();
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        boolean success = true;

        int selected_position = outputSpinner.getSelectedItemPosition();

        if (isPrintIdSelected(selected_position)) {
            if (idEdit != null && passwordEdit != null) {
                // An empty ID is rejected only when the ID is editable: the error dialog is shown
                // and this dialog stays open. Without an activity the check is passed over and the
                // dialog closes as on success.
                if (!idLocked) {
                    boolean id_empty = TextUtils.isEmpty(idEdit.getText());
                    if (id_empty == true) {
                        CmnAlertDialogFragment dialog =
                                CmnAlertDialogFragment.newInstance(R.string.common_error_dialog_title,
                                        R.string.print_security_print_id_empty_error_message);
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            dialog.show(activity.getSupportFragmentManager(),
                                    CmnAlertDialogFragment.class.getName());
                            return;
                        }
                    }
                }
            } else {
                // Without the fields the negative button is sent instead, so nothing reaches the
                // listener, and the dialog still closes.
                Logger.logError(TAG, "EditText for Id/Password are null");
                success = false;
            }
        }

        onClick(getDialog(), success ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);

        getDialog().dismiss();
    }

    private void setMaxLength(EditText editText, final int max) {
        // Replaces any filters already on the field.
        InputFilter filter = new MaxLengthAsciiFilter(max);
        editText.setFilters(new InputFilter[] { filter });
    }

    /**
     * Returns null, not an empty string, when the field or its text is missing.
     */
    private String readText(EditText editText) {
        String result = null;
        if (editText != null) {
            Editable editable = editText.getText();
            if (editable != null) {
                result = editable.toString();
            }
        }
        return result;
    }

    /**
     * Used both to show and to hide the ID section, so all four views must be present.
     */
    private void setFieldsVisibility(int visibility) {
        idTitle.setVisibility(visibility);
        idEdit.setVisibility(visibility);
        passwordTitle.setVisibility(visibility);
        passwordEdit.setVisibility(visibility);
    }

    /**
     * Drops the whole insertion when the field has no room left, or when the inserted text has any
     * character outside 0x20–0x7E; otherwise trims it to the room left. A deletion has empty src;
     * returning "" still lets it through.
     */
    class MaxLengthAsciiFilter implements InputFilter {
        private final int mMaxLength;
        public MaxLengthAsciiFilter(int max) {
            mMaxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence src, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            CharSequence result = src;
            // Room left after the replaced range: with max 8, 6 characters present and none
            // replaced, keep = 2, so pasting "abcd" yields "ab".
            int keep = mMaxLength - (dest.length() - (dend - dstart));
            if (keep <= 0) {
                result = "";
            } else if (!src.toString().matches("^[\\x20-\\x7E]+$")) {
                Logger.logInfo(TAG, "entered unusable character");
                result = "";
            } else if (keep < end - start) {
                result = src.subSequence(start, start + keep);
            }

            return result;
        }
    }
}
