/*
 * Shows an edit form for one mail account inside a host Activity and reports its OK, Cancel and
 * Delete actions back to that Activity through three callback interfaces. onAttach requires the
 * host to implement all three and keeps it as both context and listener. onCreateView inflates the
 * layout and reads "mode" and "index" from the fragment arguments. It then calls configureMode to
 * pick the visible rows and the field references, and restoreState to put saved values back. Field
 * references stay null for rows a mode hides, so saveState, restoreState and readText check each
 * one before use. For an existing account the delete button is shown and wired to
 * DeleteClickListener, which reads the account loaded here.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.MailAccount;

/**
 * Most members are package-visible so the separate listener classes in this package can reach the
 * callbacks, rootView, account and hideKeyboard.
 */
public class AccountDetailFragment extends Fragment
{
    /**
     * Invoked by CancelClickListener when the Cancel button is pressed; the host Activity must
     * implement it or onAttach throws.
     */
    public interface OnCancelClickListener {

        public void onCancelClicked();
    }

    /**
     * Invoked through DeleteConfirmListener only after the user accepts the confirm dialog, and
     * only after the record has already been removed from AccountDatabase.
     */
    public interface OnDeleteClickListener {

        public void onDeleteClicked();
    }
    /**
     * Invoked by OkClickListener; on OK the fragment itself writes nothing to AccountDatabase, the
     * host receives only this callback.
     */
    public interface OnOkClickListener {
        public void onOkClicked();
    }
    /**
     * All three listeners are set in onAttach to the same host object; the click listeners still
     * check them for null before calling.
     */
    OnOkClickListener okListener;
    OnCancelClickListener cancelListener;
    OnDeleteClickListener deleteListener;
    Activity hostActivity = null;
    /**
     * Set in onCreateView. configureMode searches inside it and the delete listeners take their
     * context from it, so it must be inflated before either runs.
     */
    View rootView = null;
    /**
     * The host Activity itself, used as the context for AccountDatabase lookups.
     */
    private Context context;
    /**
     * Each field reference is assigned only in the configureMode branches that show its row and
     * stays null otherwise; for example addressField is set only in modes 0, 1 and 3.
     */
    private EditText addressField = null;
    private EditText passwordField = null;
    private EditText userField = null;
    private EditText serverField = null;
    private EditText portField = null;
    private Spinner securityField = null;
    private Spinner serverDeleteField = null;
    private EditText imapPrefixField = null;
    private CheckBox defaultCheckBox = null;
    private EditText ewsUrlField = null;
    /**
     * Loaded from AccountDatabase only when the index argument is 0 or more; for a new account it
     * stays null and the delete button gets no listener.
     */
    MailAccount account = null;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnOkClickListener == false) {
            throw new ClassCastException(
                    "unimplemented instance 'OnAttachOkClickListener'");
        }

        if (activity instanceof OnCancelClickListener == false) {
            throw new ClassCastException(
                    "unimplemented instance 'OnAttachCancelClickListener'");
        }

        if (activity instanceof OnDeleteClickListener == false) {
            throw new ClassCastException(
                    "unimplemented instance 'OnAttachDelClickListener'");
        }

        context = activity;
        okListener = (OnOkClickListener)activity;
        cancelListener = (OnCancelClickListener)activity;
        deleteListener = (OnDeleteClickListener)activity;
    }

    /**
     * Runs after onAttach, so context and the listeners are already set when configureMode uses
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a container there is nothing to attach to, so no view is created.
        if (container == null)
        {
            return null;
        } else
        {
            // attachToRoot is false because the framework adds the returned view to the container
            // itself.
            rootView = inflator.inflate(R.layout.settings_mail_account_detail, container, false);
            Bundle bundle = getArguments();
            // configureMode must run before restoreState because it assigns the field references
            // restoreState fills; Bundle.getInt gives 0 for a missing key, which selects mode 0
            // and the first account.
            configureMode(bundle.getInt("mode"), bundle.getInt("index"));
            if (bundle != null)
            {
                // Values stored in the arguments under saveState's keys overwrite what
                // configureMode loaded from the database.
                restoreState(bundle);
            }
            // Both buttons live inside the settings_account_button LinearLayout and are looked up
            // within it.
            Button okButton = (Button)((LinearLayout)rootView.findViewById(R.id.settings_account_button)).findViewById(R.id.settings_mail_account_button_layout_ok);
            okButton.setOnClickListener(new OkClickListener(this));
            ((Button)((LinearLayout)rootView.findViewById(R.id.settings_account_button)).findViewById(R.id.settings_mail_account_button_layout_cancel)).setOnClickListener(new CancelClickListener(this));
            return rootView;
        }
    }

    // Shows the fields of the given account type and, for an existing account index, fills them in
    private void configureMode(int i, int j)
    {
        // Raw adapter reused by both spinner setups; the order in which items are added fixes the
        // positions later stored as security_type and server_del.
        android.widget.ArrayAdapter arrayadapter;
        // Every row is looked up whatever the mode, so each branch only changes visibility and
        // picks the field references it needs.
        TextView settingsAccountTitle = (TextView)rootView.findViewById(R.id.setting_mail_detail_account_title);
        final View settingsAccountAddress = rootView.findViewById(R.id.settings_account_address);
        final View settingsAccountUser  = rootView.findViewById(R.id.settings_account_user);
        final View settingsAccountPassword = rootView.findViewById(R.id.settings_account_password);
        final View settingsAccountPopServer = rootView.findViewById(R.id.settings_account_pop_svr);
        final View settingsAccountImapServer = rootView.findViewById(R.id.settings_account_imap_svr);
        final View settingsAccountPort = rootView.findViewById(R.id.settings_account_port);
        final View settingsAccountSecurity = rootView.findViewById(R.id.settings_account_security);
        final View settingsAccountServerDelete = rootView.findViewById(R.id.settings_account_server_del);
        final View settingsAccountPrefix = rootView.findViewById(R.id.settings_account_prefix);
        final View settingsAccountDefault = rootView.findViewById(R.id.settings_account_default);
        final View settingsAccountEWSUrl = rootView.findViewById(R.id.settings_account_ews_url);

        // Modes follow the titles set below: 0 Gmail, 1 POP auto, 2 POP manual, 3 IMAP auto, 4
        // IMAP manual, 5 Exchange.
        switch (i) {
            // A mode outside 0 to 5 gets the same title and hidden rows as mode 0 but assigns no
            // field reference, so every field stays null.
            default:
                settingsAccountTitle.setText(R.string.settings_account_type_gmail_title);
                settingsAccountUser.setVisibility(View.GONE);
                settingsAccountPopServer.setVisibility(View.GONE);
                settingsAccountImapServer.setVisibility(View.GONE);
                settingsAccountPort.setVisibility(View.GONE);
                settingsAccountSecurity.setVisibility(View.GONE);
                settingsAccountServerDelete.setVisibility(View.GONE);
                settingsAccountPrefix.setVisibility(View.GONE);
                settingsAccountEWSUrl.setVisibility(View.GONE);
                break;

            case 0:
                settingsAccountTitle.setText(R.string.settings_account_type_gmail_title);
                settingsAccountUser.setVisibility(View.GONE);
                settingsAccountPopServer.setVisibility(View.GONE);
                settingsAccountImapServer.setVisibility(View.GONE);
                settingsAccountPort.setVisibility(View.GONE);
                settingsAccountSecurity.setVisibility(View.GONE);
                settingsAccountServerDelete.setVisibility(View.GONE);
                settingsAccountPrefix.setVisibility(View.GONE);
                settingsAccountEWSUrl.setVisibility(View.GONE);
                // Modes 0, 1 and 3 leave only the address, password and default rows visible, and
                // only those three references are set.
                addressField = (EditText)settingsAccountAddress.findViewById(R.id.settings_account_addr_edittext_value);
                passwordField = (EditText)settingsAccountPassword.findViewById(R.id.settings_account_password_edittext_value);
                defaultCheckBox = (CheckBox)settingsAccountDefault.findViewById(R.id.settings_account_default_checkbox_value);
                break;

            case 1:
                settingsAccountTitle.setText(R.string.settings_account_type_pop_auto_title);
                settingsAccountUser.setVisibility(View.GONE);
                settingsAccountPopServer.setVisibility(View.GONE);
                settingsAccountImapServer.setVisibility(View.GONE);
                settingsAccountPort.setVisibility(View.GONE);
                settingsAccountSecurity.setVisibility(View.GONE);
                settingsAccountServerDelete.setVisibility(View.GONE);
                settingsAccountPrefix.setVisibility(View.GONE);
                settingsAccountEWSUrl.setVisibility(View.GONE);
                addressField = (EditText)settingsAccountAddress.findViewById(R.id.settings_account_addr_edittext_value);
                passwordField = (EditText)settingsAccountPassword.findViewById(R.id.settings_account_password_edittext_value);
                defaultCheckBox = (CheckBox)settingsAccountDefault.findViewById(R.id.settings_account_default_checkbox_value);
                break;

            case 2:
                settingsAccountTitle.setText(R.string.settings_account_type_pop_manual_title);

                // The POP server box is prefilled from a string resource; a loaded account or
                // restored state replaces it later.
                EditText popServerText = (EditText) settingsAccountPopServer.findViewById(R.id.settings_account_popserver_edittext_value);
                popServerText.setText(getString(R.string.settings_email_pop_server_text));
                // Manual POP hides the address row and keeps the user, server, port, security and
                // delete-on-server rows visible.
                settingsAccountAddress.setVisibility(View.GONE);
                settingsAccountImapServer.setVisibility(View.GONE);
                settingsAccountPrefix.setVisibility(View.GONE);
                settingsAccountEWSUrl.setVisibility(View.GONE);
                userField = (EditText)settingsAccountUser.findViewById(R.id.settings_account_user_edittext_value);
                passwordField = (EditText)settingsAccountPassword.findViewById(R.id.settings_account_password_edittext_value);
                serverField = (EditText)settingsAccountPopServer.findViewById(R.id.settings_account_popserver_edittext_value);
                portField = (EditText)settingsAccountPort.findViewById(R.id.settings_account_port_edittext_value);


                // Five security choices are added in a fixed order, so their positions run from 0
                // to 4; these are the values setSelection receives from getProtocolVersion and
                // saveState writes as security_type.
                securityField = (Spinner)settingsAccountSecurity.findViewById(R.id.settings_account_security_list_array_string_list);
                if (securityField != null)
                {
                    Activity activity = getActivity();
                    // If the fragment is not attached to an Activity, the spinner gets no adapter
                    // and shows no choices.
                    if (activity != null)
                    {
                        arrayadapter = new ArrayAdapter(activity, R.layout.simple_spinner_item);
                        arrayadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        arrayadapter.add(activity.getResources().getString(R.string.settings_email_sec_no));
                        arrayadapter.add(activity.getResources().getString(R.string.settings_email_sec_ssl));
                        arrayadapter.add(activity.getResources().getString(R.string.settings_email_sec_sslcert));
                        arrayadapter.add(activity.getResources().getString(R.string.settings_email_sec_tls));
                        arrayadapter.add(activity.getResources().getString(R.string.settings_email_sec_tlscert));
                        securityField.setAdapter(arrayadapter);
                    }
                }
                // Two choices are added, so server_del positions are 0 or 1.
                serverDeleteField = (Spinner)settingsAccountServerDelete.findViewById(R.id.settings_account_popdel_list_array_string_list);
                if (serverDeleteField != null)
                {
                    Activity activity = getActivity();
                    if (activity != null)
                    {
                        arrayadapter = new ArrayAdapter(activity, R.layout.simple_spinner_item);
                        arrayadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        arrayadapter.add(activity.getResources().getString(R.string.settings_email_del_email_no));
                        arrayadapter.add(activity.getResources().getString(R.string.settings_email_del_email_del));
                        serverDeleteField.setAdapter(arrayadapter);
                    }
                }
                defaultCheckBox = (CheckBox)settingsAccountDefault.findViewById(R.id.settings_account_default_checkbox_value);
                break;

            case 3:
                settingsAccountTitle.setText(R.string.settings_account_type_imap_auto_title);
                settingsAccountUser.setVisibility(View.GONE);
                settingsAccountPopServer.setVisibility(View.GONE);
                settingsAccountImapServer.setVisibility(View.GONE);
                settingsAccountPort.setVisibility(View.GONE);
                settingsAccountSecurity.setVisibility(View.GONE);
                settingsAccountServerDelete.setVisibility(View.GONE);
                settingsAccountPrefix.setVisibility(View.GONE);
                settingsAccountEWSUrl.setVisibility(View.GONE);
                addressField = (EditText)settingsAccountAddress.findViewById(R.id.settings_account_addr_edittext_value);
                passwordField = (EditText)settingsAccountPassword.findViewById(R.id.settings_account_password_edittext_value);
                defaultCheckBox = (CheckBox)settingsAccountDefault.findViewById(R.id.settings_account_default_checkbox_value);
                break;

            case 4:
                settingsAccountTitle.setText(R.string.settings_account_type_imap_manual_title);

                // Manual IMAP keeps the port, security and prefix rows but hides the
                // delete-on-server row, so serverDeleteField stays null in this mode.
                EditText imapServerText = (EditText) settingsAccountImapServer.findViewById(R.id.settings_account_imapserver_edittext_value);
                imapServerText.setText(getString(R.string.settings_email_imap_server_text));
                settingsAccountAddress.setVisibility(View.GONE);
                settingsAccountPopServer.setVisibility(View.GONE);
                settingsAccountServerDelete.setVisibility(View.GONE);
                settingsAccountEWSUrl.setVisibility(View.GONE);
                userField = (EditText)settingsAccountUser.findViewById(R.id.settings_account_user_edittext_value);
                passwordField = (EditText)settingsAccountPassword.findViewById(R.id.settings_account_password_edittext_value);
                serverField = (EditText)settingsAccountImapServer.findViewById(R.id.settings_account_imapserver_edittext_value);
                portField = (EditText)settingsAccountPort.findViewById(R.id.settings_account_port_edittext_value);
                securityField = (Spinner)settingsAccountSecurity.findViewById(R.id.settings_account_security_list_array_string_list);
                if (securityField != null)
                {
                    Activity activity = getActivity();
                    if (activity != null)
                    {
                        arrayadapter = new ArrayAdapter(activity, R.layout.simple_spinner_item);
                        arrayadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        arrayadapter.add(activity.getResources().getString(R.string.settings_email_sec_no));
                        arrayadapter.add(activity.getResources().getString(R.string.settings_email_sec_ssl));
                        arrayadapter.add(activity.getResources().getString(R.string.settings_email_sec_sslcert));
                        arrayadapter.add(activity.getResources().getString(R.string.settings_email_sec_tls));
                        arrayadapter.add(activity.getResources().getString(R.string.settings_email_sec_tlscert));
                        securityField.setAdapter(arrayadapter);
                    }
                }
                // Only manual IMAP sets imapPrefixField; in every other mode imap_prefix is saved
                // as null and ignored on restore.
                imapPrefixField = (EditText)settingsAccountPrefix.findViewById(R.id.settings_account_imapprefix_edittext_value);
                defaultCheckBox = (CheckBox)settingsAccountDefault.findViewById(R.id.settings_account_default_checkbox_value);
                break;

            case 5:
                // Exchange shows the user, password, EWS URL and default rows and hides the
                // address and server rows.
                settingsAccountTitle.setText(R.string.settings_account_type_Exchange_title);
                settingsAccountAddress.setVisibility(View.GONE);
                settingsAccountPopServer.setVisibility(View.GONE);
                settingsAccountImapServer.setVisibility(View.GONE);
                settingsAccountPort.setVisibility(View.GONE);
                settingsAccountSecurity.setVisibility(View.GONE);
                settingsAccountServerDelete.setVisibility(View.GONE);
                settingsAccountPrefix.setVisibility(View.GONE);
                ewsUrlField = (EditText)settingsAccountEWSUrl.findViewById(R.id.settings_account_ews_url_edittext_value);
                userField = (EditText)settingsAccountUser.findViewById(R.id.settings_account_user_edittext_value);
                passwordField = (EditText)settingsAccountPassword.findViewById(R.id.settings_account_password_edittext_value);
                defaultCheckBox = (CheckBox)settingsAccountDefault.findViewById(R.id.settings_account_default_checkbox_value);
                break;
        }

        // A negative index means a new account: nothing is loaded and the delete button is left as
        // the layout defines it.
        if (j >= 0)
        {
            // The index is a position in the list returned by getAllAccounts, so it must be within
            // that list's size; for example, index 2 picks the third account returned.
            List list = AccountDatabase.getInstance(context).getAllAccounts();
            account = (MailAccount)list.get(j);
            switch (i)
            {
                // Modes 1 and 3 copy nothing into the fields, but account is still set and the
                // delete button is still shown.
                default:
                    break;

                case 0:
                    // In mode 0 the address box is filled from getServerHost, not from
                    // getMailAddress.
                    addressField.setText(account.getServerHost());
                    passwordField.setText(account.getPassword());
                    defaultCheckBox.setChecked(account.isDefaultAccount());
                    break;

                case 2:
                    userField.setText(account.getUserName());
                    passwordField.setText(account.getPassword());
                    // In both manual modes the server box is filled from getMailAddress.
                    serverField.setText(account.getMailAddress());
                    // The port is shown as decimal text, for example 110 becomes "110", and
                    // saveState later stores that text, not the number.
                    portField.setText(Integer.toString(account.getPort()));
                    // The stored value is used directly as a spinner position, so it must lie
                    // between 0 and 4 to match the adapter built above.
                    securityField.setSelection(account.getProtocolVersion());
                    serverDeleteField.setSelection(account.getServerDelete());
                    defaultCheckBox.setChecked(account.isDefaultAccount());
                    break;

                case 4:
                    userField.setText(account.getUserName());
                    passwordField.setText(account.getPassword());
                    serverField.setText(account.getMailAddress());
                    portField.setText(Integer.toString(account.getPort()));
                    securityField.setSelection(account.getProtocolVersion());
                    imapPrefixField.setText(account.getFolder());
                    defaultCheckBox.setChecked(account.isDefaultAccount());
                    break;

                case 5:
                    userField.setText(account.getUserName());
                    passwordField.setText(account.getPassword());
                    ewsUrlField.setText(account.getSecondaryHost());
                    defaultCheckBox.setChecked(account.isDefaultAccount());
                    break;
            }

            // Shown only for an existing account, because DeleteClickListener and
            // DeleteConfirmListener both read account.
            ImageButton imagebutton = (ImageButton)rootView.findViewById(R.id.mail_details_btn_delete);
            imagebutton.setVisibility(View.VISIBLE);
            imagebutton.setOnClickListener(new DeleteClickListener(this));
        }
    }

    /**
     * Uses getActivity without a null check, so the fragment must be attached; it does nothing
     * when no view has focus, since there is then no window token to pass.
     */
    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Writes each form value under a fixed key. Text fields missing in this mode are written as
     * null through readText, while the spinner, checkbox and EWS values are skipped when their
     * reference is null.
     */
    public void saveState(Bundle bundle)
    {
        if (bundle != null)
        {
            bundle.putString("user_name", readText(userField));
            bundle.putString("password", readText(passwordField));
            bundle.putString("mail_address", readText(addressField));
            bundle.putString("server", readText(serverField));
            // The port is kept as the typed text, so restoreState puts back exactly what was
            // entered even if it is not a number.
            bundle.putString("port",readText(portField));
            if (securityField != null)
            {
                bundle.putInt("security_type", securityField.getSelectedItemPosition());
            }
            bundle.putString("imap_prefix", readText(imapPrefixField));
            if (serverDeleteField != null)
            {
                bundle.putInt("server_del", serverDeleteField.getSelectedItemPosition());
            }
            if (defaultCheckBox != null)
            {
                bundle.putBoolean("default_account", defaultCheckBox.isChecked());
            }
            if (ewsUrlField != null)
            {
                bundle.putString("ews_url", readText(ewsUrlField));
            }
        }
    }

    /**
     * Applies only keys that are present with a usable value and only to fields this mode created,
     * so keys for rows hidden in this mode are ignored.
     */
    public void restoreState(Bundle bundle)
    {
        if (bundle != null)
        {
            String s = bundle.getString("user_name");
            if (userField != null && s != null)
            {
                userField.setText(s);
            }
            s = bundle.getString("password");
            if (passwordField != null && s != null)
            {
                passwordField.setText(s);
            }
            s = bundle.getString("mail_address");
            if (addressField != null && s != null)
            {
                addressField.setText(s);
            }
            s = bundle.getString("server");
            if (serverField != null && s != null)
            {
                serverField.setText(s);
            }
            s = bundle.getString("port");
            if (portField != null && s != null)
            {
                portField.setText(s);
            }
            // -1 is the default for a missing key, so only positions of 0 or more are applied.
            int i = bundle.getInt("security_type", -1);
            if (securityField != null && i >= 0)
            {
                securityField.setSelection(i);
            }
            s = bundle.getString("imap_prefix");
            if (imapPrefixField != null && s != null)
            {
                imapPrefixField.setText(s);
            }
            i = bundle.getInt("server_del", -1);
            if (serverDeleteField != null && i >= 0)
            {
                serverDeleteField.setSelection(i);
            }
            // Only a true value is applied: a saved false leaves the checkbox as configureMode set
            // it, for example still checked when the loaded account is the default.
            boolean flag = bundle.getBoolean("default_account");
            if (defaultCheckBox != null && flag)
            {
                defaultCheckBox.setChecked(true);
            }
            s = bundle.getString("ews_url");
            if (ewsUrlField != null && s != null)
            {
                ewsUrlField.setText(s);
            }
        }
    }

    /**
     * Returns null when the field reference or its Editable is null, otherwise the text currently
     * in the field.
     */
    private String readText(EditText edittext)
    {
        String s = null;
        if (edittext != null)
        {
            Editable editable = edittext.getText();
            if (editable != null)
            {
                s = editable.toString();
            }
        }
        return s;
    }

}
