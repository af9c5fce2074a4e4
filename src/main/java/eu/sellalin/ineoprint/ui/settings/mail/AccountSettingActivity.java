/*
 * Runs the screen for editing one mail account. onCreate copies the mode, index, protocol and
 * account id extras from the launching intent into fields, builds a FrameLayout container in code
 * and places an AccountSettingFragment made from those values in it. The fragment's OK, Cancel and
 * Delete callbacks arrive here. OK reads every form widget back into the inherited base-class
 * fields and then calls save(); when the asynchronous check and database write succeed, the base
 * class calls onSaveFinished, which closes the screen with RESULT_OK. onConfigurationChanged
 * rebuilds the container and the fragment, and carries the fragment's saved state across.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.CancelableProgressDialog;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;

public class AccountSettingActivity extends BaseMailSettingActivity
        implements AccountDetailFragment.OnCancelClickListener, AccountDetailFragment.OnDeleteClickListener,
        AccountDetailFragment.OnOkClickListener {
    /**
     * Screen mode taken from the "mode" extra. The base class treats 0, 1, 3 and 5 as not
     * address-based and treats every other value as address-based.
     */
    int mode = 0;
    /**
     * Only passed through to the fragment; no code in this class reads it.
     */
    int index = 0;
    /**
     * Holds the current fragment. It is replaced on each configuration change, and onOkClicked
     * finds the form widgets through its activity.
     */
    AccountSettingFragment settingsFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base class shows error dialogs and opens AccountDatabase through context, so it must
        // be set before any save can run.
        context = this;

        // getInt and getLong return 0 for a missing key. With no extras at all the fields keep
        // their initial values, so protocol stays at the base default of 2.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mode = bundle.getInt("mode");
        }

        if (bundle != null) {
            index = bundle.getInt("index");
        }

        if (bundle != null) {
            protocol = bundle.getInt("protocol");
        }

        if (bundle != null) {
            accountId = bundle.getLong("mId");
        }

        // The container is created in code and given the layout id, so the fragment transaction
        // below has a target to replace into.
        FrameLayout fl = new FrameLayout(this);
        fl.setId(R.id.setting_mail_account_container);
        setContentView(fl);
        // Built here so that SaveAccountTask.start can retitle and show this same dialog instance.
        progressDialog = new CancelableProgressDialog(this, new AccountSettingBackHandler(this),false);

        settingsFragment = AccountSettingFragment.newInstance(mode, protocol, accountId, index);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.setting_mail_account_container, settingsFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setContentView with a new container discards the old view tree, so the fragment has to
        // be added again below.
        FrameLayout fl = new FrameLayout(this);
        fl.setId(R.id.setting_mail_account_container);
        setContentView(fl);

        // Retrieve the saved info and state from the fragment before destroying it
        Bundle state = new Bundle();
        // saveState has to run before newInstance, because the new fragment takes this bundle as
        // its arguments and the four identifying keys are written on top of it.
        if (settingsFragment != null) {
            settingsFragment.saveState(state);
        }
        settingsFragment = AccountSettingFragment.newInstance(mode, protocol, accountId, index, state);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.setting_mail_account_container, settingsFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                /*
				 * The Up button will bring you back to the Launcher Screen.
				 */
                Intent upIntent = new Intent(AccountSettingActivity.this, KMLauncherActivity.class);
                // CLEAR_TOP together with SINGLE_TOP reuses an existing launcher instance in the
                // task and removes the screens above it, instead of stacking a new one.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(upIntent);
                break;
        }
        // Every menu item is reported as handled, not only Up.
        return true;
    }

    @Override
    public void onOkClicked() {
        hideKeyboard();
        // Widgets are found through the fragment's host activity. Each block copies a value only
        // when its widget is found; otherwise the base field keeps its previous value.
        Activity activity = settingsFragment.getActivity();

        View addrView = activity.findViewById(R.id.settings_account_address);
        addressField = (EditText)addrView.findViewById(R.id.settings_account_addr_edittext_value);
        if(addressField != null)
            address = addressField.getText().toString();

        View userView = activity.findViewById(R.id.settings_account_user);
        userField = (EditText)userView.findViewById(R.id.settings_account_user_edittext_value);
        if(userField != null)
            user = userField.getText().toString();

        View pwdView = activity.findViewById(R.id.settings_account_password);
        passwordField = (EditText) pwdView.findViewById(R.id.settings_account_password_edittext_value);
        if(passwordField != null)
            password = passwordField.getText().toString();

        View svrView = activity.findViewById(R.id.settings_account_pop_svr);
        View svrIMView = activity.findViewById(R.id.settings_account_imap_svr);
        serverField = null;

        // Mode is read again from the intent. Mode 2 selects the POP server box and mode 4 the
        // IMAP one; any other mode leaves serverField null, so server is not updated.
        Bundle bundle = getIntent().getExtras();
        int mode = 0;
        if (bundle != null) {
            mode = bundle.getInt("mode");
        }
        if(mode == 2)
            serverField = (EditText) svrView.findViewById(R.id.settings_account_popserver_edittext_value);
        else if(mode == 4)
            serverField = (EditText) svrIMView.findViewById(R.id.settings_account_imapserver_edittext_value);

        if(serverField != null)
            server = serverField.getText().toString();

        View portView = activity.findViewById(R.id.settings_account_port);
        portField = (EditText) portView.findViewById(R.id.settings_account_port_edittext_value);
        // An empty port entry leaves port unchanged; any other text is passed to Integer.parseInt.
        if(portField != null){
            String temp = portField.getText().toString();
            if(temp != null && !temp.equals("")){
                port = Integer.parseInt(temp);
            }
        }
        View securityView = activity.findViewById(R.id.settings_account_security);
        securitySpinner = (Spinner)securityView.findViewById(R.id.settings_account_security_list_array_string_list);
        if(securitySpinner != null)
            securityIndex = securitySpinner.getSelectedItemPosition();

        View delView = activity.findViewById(R.id.settings_account_server_del);
        deleteSpinner = (Spinner)delView.findViewById(R.id.settings_account_popdel_list_array_string_list);
        if(deleteSpinner != null)
            deleteIndex = deleteSpinner.getSelectedItemPosition();

        View prefixView = activity.findViewById(R.id.settings_account_prefix);
        prefixField = (EditText)prefixView.findViewById(R.id.settings_account_imapprefix_edittext_value);
        if(prefixField != null)
            prefix = prefixField.getText().toString();

        View defaultView = activity.findViewById(R.id.settings_account_default);
        defaultCheckBox = (CheckBox) defaultView.findViewById(R.id.settings_account_default_checkbox_value);

        if(defaultCheckBox != null)
            isDefault = defaultCheckBox.isChecked();

        View ewsView = activity.findViewById(R.id.settings_account_ews_url);
        ewsUrlField = (EditText)ewsView.findViewById(R.id.settings_account_ews_url_edittext_value);
        if(ewsUrlField != null)
            ewsUrl = ewsUrlField.getText().toString();

        // isAddressBased and resolveAccountType in the base class read accountMode, so it has to
        // be set before save() is called.
        accountMode = mode;
        // save() does nothing while an earlier save task is still running. Otherwise it validates
        // the fields and starts the asynchronous connection check.
        save();
    }

    @Override
    public void onCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDeleteClicked() {
        // Hides the keyboard and leaves with RESULT_CANCELED, the same as Cancel; this method
        // removes no account.
        hideKeyboard();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onSaveFinished() {
        // The base class calls this after the account is inserted or updated. The empty intent
        // carries no data, only the RESULT_OK code.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // With no focused view there is no window token, so the keyboard is left as it is.
        if (getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static class AccountSettingFragment extends AccountDetailFragment {

        public static AccountSettingFragment newInstance(int mode, int protocol, long mId, int index) {
            // Passes a new Bundle, so the fragment always gets arguments on this path.
            return newInstance(mode, protocol, mId, index, new Bundle());
        }

        public static AccountSettingFragment newInstance(int mode, int protocol, long mId, int index, Bundle state) {
            AccountSettingFragment f = new AccountSettingFragment();

            // A null state leaves the fragment without arguments. The identifying keys are written
            // after the saved state is already in the bundle, so they override any saved values
            // with the same names.
            if( state != null ) {
                state.putInt("mode", mode);
                state.putInt("index", index);
                state.putInt("protocol", protocol);
                state.putLong("mId", mId);
                f.setArguments(state);
            }

            return f;
        }
    }
}
