/*
 * Holds the shared save logic for mail account screens. A subclass fills the form fields and calls
 * save(), which turns accountMode and protocol into an account type, validates the widgets that
 * type needs, builds a MailAccount and runs it through SaveAccountTask. The task calls
 * buildAccount on a background thread to test the connection. A null result means success: the
 * account is then checked for duplicates, inserted into or updated in AccountDatabase, and the
 * subclass's onSaveFinished is called. Validation codes and connection errors become error
 * dialogs, and the task's finished flag allows only one save at a time.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.MailAccount;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.PageMobileException;
import eu.sellalin.ineoprint.ui.mail.ExchangeMail;
import eu.sellalin.ineoprint.ui.mail.ImapMailService;
import eu.sellalin.ineoprint.ui.mail.Pop3MailAccess;
import eu.sellalin.ineoprint.ui.mail.PsMailAccount;

public abstract class BaseMailSettingActivity extends PSMFragmentActivity {
    /**
     * Context used for strings and dialogs
     */
    public Context context = null;
    /**
     * Set once the account has been saved
     */
    protected boolean saved = false;
    /**
     * Account mode passed in by the caller
     */
    int accountMode = 0;
    /**
     * Mail protocol
     */
    protected int protocol = 2;
    /**
     * Save account task
     */
    protected SaveAccountTask saveTask = null;
    /**
     * Default checkbox
     */
    protected CheckBox defaultCheckBox = null;
    /**
     * Default state
     */
    protected boolean isDefault = false;
    /**
     * Account ID
     */
    protected long accountId = 0;
    /**
     * Address field
     */
    protected EditText addressField = null;
    /**
     * Address entry
     */
    protected String address = null;
    /**
     * User field
     */
    protected EditText userField = null;
    /**
     * User entry
     */
    protected String user = null;
    /**
     * Password field
     */
    protected EditText passwordField = null;
    /**
     * Password entry
     */
    protected String password = null;
    /**
     * Security spinner
     */
    protected Spinner securitySpinner = null;
    /**
     * Selected security index
     */
    protected int securityIndex = 0;
    /**
     * Delete spinner
     */
    protected Spinner deleteSpinner = null;
    /**
     * Selected delete option index
     */
    protected int deleteIndex = 0;

    /**
     * Server host box. A subclass may leave it null, and readText then gives an empty string.
     */
    protected EditText serverField = null;
    /**
     * Server entry
     */
    protected String server = null;
    /**
     * Port field
     */
    protected EditText portField = null;
    /**
     * Port number
     */
    protected int port = 0;

    /**
     * Prefix entry
     */
    protected String prefix = null;
    /**
     * Prefix field
     */
    protected EditText prefixField = null;
    /**
     * EWS field
     */
    protected EditText ewsUrlField = null;
    /**
     * EWS entry
     */
    protected String ewsUrl = null;
    /**
     * Progress bar
     */
    protected ProgressDialog progressDialog = null;
    /**
     * Server type
     */
    protected int serverType = 0;
    /**
     * Message
     */
    protected String pendingMessage = null;
    /**
     * Error code
     */
    protected int pendingErrorCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Modes 0, 1, 3 and 5 are not address-based; every other value, including the 2 and 4 used by
     * the account screen, is address-based.
     */
    protected boolean isAddressBased() {
        boolean addressBased = true;

        switch(accountMode) {
            case 0:
            case 1:
            case 3:
            case 5:
                addressBased = false;
                break;
        }
        return addressBased;
    }

    /**
     * Chooses a save path for save(). For address-based modes, protocol 0 gives 3, protocol 1
     * gives 4 and any other protocol gives 5. Otherwise protocol 0 gives 0, 1 gives 1, 3 gives 7
     * and any other gives 6. Example: accountMode 2 with protocol 1 is address-based, so the
     * result is 4 and save() goes to saveWithServer.
     */
    private int resolveAccountType() {
        int type = 3;

        if( isAddressBased() ) {
            if( protocol != 0) {
                if( protocol == 1 ) {
                    type = 4;
                }
                else {
                    type = 5;
                }
            }
        }
        else {
            if( protocol == 0)
                type = 0;

            else if( protocol == 1 ) {
                type = 1;

            }
            else if (protocol == 3) {
                type = 7;
            }
            else
                type = 6;
        }

        return type;
    }

    /**
     * Save an account
     */
    protected void save() {
        // While a save is in progress this is a no-op, so repeated OK taps cannot start a second
        // check.
        if( saveTask == null || saveTask.isFinished() ) {
            // Types 0 to 2 and type 6 both go through saveAddressAccount, but each first sets
            // serverType, because that method chooses its host rules from it.
            switch( resolveAccountType() ) {
                case 0:
                case 1:
                case 2:
                    serverType = MailAccount.typePop;
                    saveAddressAccount();
                    break;

                case 6:
                    serverType = MailAccount.typeImap;
                    saveAddressAccount();
                    break;

                case 5:
                    saveImapAccount();
                    break;

                case 4:
                    saveWithServer();
                    break;

                // The Exchange path does not assign serverType, so it keeps the value from any
                // earlier save, which is 0 at first.
                case 7:
                    saveExchangeAccount();
                    break;

                case 3:
                    saveWithPrefix();
                    break;
            }
        }
    }
    private void saveExchangeAccount() {
        int errorCode = validateExchange();
        if( errorCode == 0 ) {
            // Save the field values
            user    = readText(userField);
            ewsUrl  = readText(ewsUrlField);
            MailAccount newAccount = new MailAccount(accountId,
                    protocol,
                    user,
                    user,
                    readText(passwordField),
                    isDefault,
                    isAddressBased(),
                    ewsUrl,
                    MailValidator.getDomain(user));

            newAccount.setSyncMode(serverType);
            startSave(newAccount);
        }
        else{
            showErrorByCode(errorCode);
        }
    }

    /**
     * The checks run in order and the first failure wins: missing EWS URL gives 17, missing user
     * gives 10, missing password gives 12, and 0 means all passed.
     */
    private int validateExchange() {
        int errorCode = 0;

        if( !MailValidator.hasTextEntry(ewsUrlField) ) {
            errorCode = 17;
        }
        else if( !MailValidator.hasText(userField) ) {
            errorCode = 10;
        }
        else if( !MailValidator.hasTextValue(passwordField) ) {
            errorCode = 12;
        }

        return errorCode;
    }

    /**
     * Save an account with server address and port
     */
    private void saveWithServer() {
        int errorCode = validatePopAccount();
        if( errorCode == 0 ) {
            MailAccount newAccount = new MailAccount(accountId,
                    protocol,
                    readText(addressField),
                    readText(userField),
                    readText(passwordField),
                    isDefault,
                    isAddressBased(),
                    readText(serverField),
                    readIntField(portField),
                    securityIndex,
                    deleteIndex);
            startSave(newAccount);
        }
        else{
            showErrorByCode(errorCode);
        }
    }

    /**
     * A null widget, null text or empty text gives 0. Any other text goes to Integer.parseInt
     * unchanged, so callers validate the port box first.
     */
    private int readIntField(EditText edit) {
        int value = 0;

        if( ( edit != null ) && ( edit.getText() != null ) ) {
            String entry = edit.getText().toString();

            if( entry.length() != 0 ) {
                value = Integer.parseInt(entry);
            }
        }
        return value;
    }

    /**
     * Never returns null: a missing widget or missing text gives an empty string.
     */
    private String readText(EditText field) {
        String text = "";

        if( ( field != null ) && ( field.getText() != null ) )
            text = field.getText().toString();

        return text;
    }

    /**
     * Show user error dialog box
     */
    private void showError(String errText){
        // Null text shows nothing. context must already have been set by the subclass.
        if( errText != null ) {
            ErrorDialogHelper helper = new ErrorDialogHelper();
            helper.showErrorDialog(context, errText, null);
        }
    }
    /**
     * Turns a code into a message, usually the shared not-entered template filled with the field's
     * label, and moves focus to the matching widget. Codes 2 and 3 choose the login-failure text
     * by isAddressBased. Code 0 and unknown codes set no text, so no dialog appears.
     */
    private void showErrorByCode(int errorCode){
        String errText;
        errText = null;
        switch( errorCode ) {
            case 11:
                errText = String.format(getString(R.string.common_err_mail_not_entered_msg),getString(R.string.settings_email_mail_address));
                addressField.requestFocus();
                break;
            case 9:
                errText = getString(R.string.common_err_invalid_copies);
                addressField.requestFocus();
                break;
            case 12:
                errText = String.format(getString(R.string.common_err_mail_not_entered_msg),getString(R.string.settings_email_password));
                passwordField.requestFocus();
                break;
            case 10:
                errText = String.format(getString(R.string.common_err_mail_not_entered_msg),getString(R.string.settings_email_user_name));
                userField.requestFocus();
                break;
            case 4:
                errText = getString(R.string.common_err_mail_invalid_port_recovery);
                portField.requestFocus();
                break;
            case 15:
                errText = String.format(getString(R.string.common_err_mail_not_entered_msg),getString(R.string.settings_email_port));
                portField.requestFocus();
                break;
            case 13:
                errText = String.format(getString(R.string.common_err_mail_not_entered_msg),getString(R.string.settings_email_pop_server));
                serverField.requestFocus();
                break;
            case 14:
                errText = String.format(getString(R.string.common_err_mail_not_entered_msg),getString(R.string.settings_email_imap_server));
                serverField.requestFocus();
                break;
            case 2:
                if( isAddressBased() ) {
                    errText = getString(R.string.common_err_mail_login_fail_recovery);
                } else {
                    errText = getString(R.string.common_err_mailaddr_login_fail_recovery);
                }
                break;
            case 3:
                if( isAddressBased() ) {
                    errText = getString(R.string.common_err_mail_login_fail_recovery);
                } else {
                    errText = getString(R.string.common_err_mailaddr_login_fail_recovery);
                }
                break;
            case 5:
                errText = getString(R.string.common_err_webdav_missing_settings_recov);
                break;
            case 16:
                errText = getString(R.string.settings_account_duplicate_error);
                break;
            case 17:
                errText = String.format(getString(R.string.common_err_mail_not_entered_msg),getString(R.string.settings_email_mail_url));
                portField.requestFocus();
                break;
            case 7:
                errText = getString(R.string.common_err_webdav_missing_settings_recov);
                break;
            case 6:
                errText = getString(R.string.common_err_webdav_missing_settings_recov);
                break;
            case 0:
            default:
                errText = null;
                break;

        }
        if( errText != null ) {
            showError(errText);
        }

    }

    /**
     * Save an account with an explicit server and port
     */
    private void saveImapAccount() {
        // Uses the port value the subclass already stored, not a fresh read of portField, and
        // passes no delete option.
        int errorCode = validateMailAddress();
        if( errorCode == 0 ) {
            MailAccount newAccount;

            newAccount = new MailAccount(accountId,
                    protocol,
                    readText(addressField),
                    readText(userField),
                    readText(passwordField),
                    isDefault,
                    isAddressBased(),
                    readText(serverField),
                    port,
                    securityIndex);

            startSave(newAccount);
        }else{
            showErrorByCode(errorCode);
        }
    }

    /**
     * Checked in this order: empty address gives 11, malformed address gives 9, missing password
     * gives 12.
     */
    private int validateMailAddress() {
        int errorCode = 0;

        if (!MailValidator.isNotEmpty(addressField)) {
            errorCode = 11;
        }
        else if( !MailValidator.isValidEmail(addressField) ) {
            errorCode = 9;
        }
        else if( !MailValidator.hasTextValue(passwordField)) {
            errorCode = 12;
        }

        return errorCode;
    }

    /**
     * The first failure wins: user 10, password 12, POP server 13, empty port 15, invalid port 4.
     * Code 4 is only reached when the port box has text.
     */
    private int validatePopAccount() {
        int errorCode = 0;
        if( !MailValidator.hasText(userField) ) {
            errorCode = 10;
        }
        else if( !MailValidator.hasTextValue(passwordField) ) {
            errorCode = 12;
        }
        else if( !MailValidator.hasTextInput(serverField) ) {
            errorCode = 13;
        }
        else if( !MailValidator.hasTextContent(portField) ) {
            errorCode = 15;
        }
        else if( !MailValidator.isValidPort(portField) ) {
            errorCode = 4;
        }

        return errorCode;
    }

    /**
     * Save an account
     */
    private void saveAddressAccount() {
        // savePort and securityIndex2 start from the form values and keep them unless a provider
        // rule below replaces them.
        int errorCode = validateAddress();
        int savePort = port;
        int securityIndex2 = securityIndex;
        String serverHost;

        if( errorCode == 0 ) {
            // Save the address value
            address = readText(addressField);
            // The default user name is the local part of the address; some branches below replace
            // it with the whole address.
            String user = MailValidator.getLocalPart(address);

            StringBuilder sb = new StringBuilder();

            // Outlook takes the host from the server box and keeps the form's port and security.
            if(serverType == MailAccount.typeOutlook) {
                user = address;
                sb.append(serverField.getText().toString());
            }else if(serverType == MailAccount.typeImap){
                user = address;
                String imap = "imap.gmail.com";
                int portIMap = 993;
                String gmailPOP = "pop.gmail.com";

                if (protocol == 1) {
                    portIMap = 995;
                    imap = gmailPOP;
                }

                sb.append(imap);
                securityIndex2 = 1;
                savePort = portIMap;
            }else {
                String domain;
                domain = MailValidator.getDomain(address);

                // Matching uses the lower-cased domain, but the host is built from the domain as
                // it was typed.
                String lCaseDomain = domain.toLowerCase();
                if( lCaseDomain.startsWith("yahoo.") ) {
                    serverHost = "mail." + domain;
                    if( protocol == 1) {
                        savePort = 995;
                        securityIndex2 = 1;
                    } else {
                        savePort = 993;
                        securityIndex2 = 1;
                    }

                } else if( lCaseDomain.startsWith("aol.") ) {
                    // Only aol. domains other than aol.com keep the full address as the user name.
                    // Their POP setting is port 110 with security 0.
                    if( !lCaseDomain.startsWith("aol.com") ) {
                        user = user+"@"+domain;
                    }
                    serverHost = "aol.com";

                    if( protocol == 1) {
                        savePort = 110;
                        securityIndex2 = 0;
                    } else {
                        savePort = 993;
                        securityIndex2 = 1;
                    }
                } else if( lCaseDomain.startsWith("me.") || ( lCaseDomain.startsWith("mac.") ) ) {
                    serverHost = "mail.me.com";

                    if( protocol == 1) {
                        savePort = 995;
                        securityIndex2 = 1;
                    } else {
                        savePort = 993;
                        securityIndex2 = 1;
                    }
                } else if( lCaseDomain.startsWith("msn.") || lCaseDomain.startsWith("hotmail.") || lCaseDomain.startsWith("live.") ) {
                    // With protocol 1 the host pop3.live.com is kept as is below, because it
                    // starts with pop3. Other protocols keep the host as the domain and the form's
                    // port and security.
                    user = user+"@"+domain;
                    serverHost = domain;
                    if( protocol == 1) {
                        serverHost = "pop3.live.com";
                        savePort = 995;
                        securityIndex2 = 1;
                    } else {
                        savePort = port;
                        securityIndex2 = securityIndex;
                    }
                } else if( lCaseDomain.startsWith("gmail.") ) {
                    serverHost = domain;

                    if( protocol == 1) {
                        savePort = 995;
                        securityIndex2 = 1;
                    } else {
                        savePort = 993;
                        securityIndex2 = 1;
                    }

                } else {
                    // An unknown domain becomes the host and keeps the form's port and security.
                    serverHost = domain;
                }

                // A host that does not start with pop3 gets a name prefix and a dot: popName when
                // protocol is 1, imapName otherwise.
                if(!serverHost.startsWith("pop3")){
                    if( protocol == 1) {
                        sb.append(MailAccount.popName).append(".").append(serverHost);
                    } else {
                        sb.append(MailAccount.imapName).append(".").append(serverHost);
                    }
                }else{
                    sb.append(serverHost);
                }
            }
            MailAccount newAccount = new MailAccount(accountId,
                    protocol,
                    address,
                    user,
                    readText(passwordField),
                    isDefault,
                    isAddressBased(),
                    sb.toString(),
                    savePort,
                    securityIndex2);
            newAccount.setSyncMode(serverType);
            startSave(newAccount);
        }
        else{
            showErrorByCode(errorCode);
        }
    }

    private int validateAddress() {
        int errorCode = 0;

        if (!MailValidator.isNotEmpty(addressField)) {
            errorCode = 11;
        }
        else if( !MailValidator.isValidEmail(addressField) ) {
            errorCode = 9;
        }
        else if( !MailValidator.hasTextValue(passwordField)) {
            errorCode = 12;
        }

        return errorCode;
    }

    /**
     * Runs on the task's background thread. It copies the account into a PsMailAccount, opens it
     * with the client that matches getAccountId, and returns null when that succeeds or an error
     * text when it fails.
     */
    private String buildAccount(MailAccount account) {
        PsMailAccount testAccount = new PsMailAccount();
        testAccount.setMailAddress(account.getMailAddress());
        testAccount.setPort(account.getPort());
        // the mail list's field use: server holds the user name, userName the password
        testAccount.setServer(account.getUserName());
        testAccount.setUserName(account.getPassword());
        testAccount.setAddressBased(isAddressBased());
        testAccount.setSecondaryHost(account.getSecondaryHost());
        testAccount.setSecondaryUser(account.getSecondaryUser());

        // For id 4, the server slot holds the real host instead of the user name.
        if( account.getAccountId() == 4 )
            testAccount.setServer(account.getServerHost());

        // The protocol label follows the id: 1 is POP, 3 is MSEXCHANGE, and any other id is IMAP.
        String protocol = "IMAP";
        if( account.getAccountId() == 1 )
            protocol = "POP";
        else if( account.getAccountId() == 3 )
            protocol = "MSEXCHANGE";

        testAccount.setProtocol(protocol);
        testAccount.setProtocolVersion(account.getProtocolVersion());

        String errorMessage = null;

        try {
            // Ids 0 and 2 use the IMAP client. Any id other than 0 to 3 opens no connection, so
            // the method returns null and the save goes ahead.
            switch( account.getAccountId() ) {
                case 1:
                    Pop3MailAccess pop3ma = new Pop3MailAccess(testAccount);
                    pop3ma.useAccount(testAccount);
                    break;

                case 3:
                    ExchangeMail exchangeMail = new ExchangeMail(testAccount);
                    exchangeMail.useAccount(testAccount);
                    break;

                case 0:
                case 2:
                    ImapMailService imapMailService = new ImapMailService(testAccount);
                    imapMailService.useAccount(testAccount);
                    break;
            }
        }
        catch( PageMobileException pme ) {
            // A non-zero message resource id is used before the exception's own text.
            int resID = pme.getMessageResID();

            if( resID != 0 )
                errorMessage = context.getString(resID);
            else
                errorMessage = pme.getMessage();
        }

        return errorMessage;
    }

    /**
     * Save account with PS mail server prefix
     */
    private void saveWithPrefix() {
        // Reads the prefix box in addition to the server, port and security that saveWithServer
        // uses.
        int errorCode = validatePrefixAccount();
        if( errorCode == 0 ) {
            MailAccount newAccount = new MailAccount(accountId,
                    protocol,
                    readText(addressField),
                    readText(userField),
                    readText(passwordField),
                    isDefault,
                    isAddressBased(),
                    readText(serverField),
                    readIntField(portField),
                    securityIndex,
                    readText(prefixField));
            startSave(newAccount);
        }
        else{
            showErrorByCode(errorCode);
        }
    }
    /**
     * Same checks and order as validatePopAccount, except that a missing server reports 14, the
     * IMAP server message.
     */
    private int validatePrefixAccount() {
        int errorCode = 0;

        if( !MailValidator.hasText(userField) ) {
            errorCode = 10;
        }
        else if ( !MailValidator.hasTextValue(passwordField) ) {
            errorCode = 12;
        }
        else if( !MailValidator.hasTextInput(serverField) ) {
            errorCode = 14;
        }
        else if( !MailValidator.hasTextContent(portField) ) {
            errorCode = 15;
        }
        else if( !MailValidator.isValidPort(portField) ) {
            errorCode = 4;
        }

        return errorCode;
    }

    /**
     * Start the async save task
     */
    private void startSave(MailAccount account) {
        // Each save gets a new task. While one is running, the request is dropped without a
        // message.
        if( saveTask == null || saveTask.isFinished() ) {
            saveTask = new SaveAccountTask();

            saveTask.start(progressDialog,
                    getString(R.string.settings_email_register_account_progress_title),
                    getString(R.string.settings_account_confirm_progress),
                    account);
        }
    }

    protected abstract void onSaveFinished();

    //~~~ INNER CLASSES -----------------------//

    protected class SaveAccountTask extends PSMAsyncTask {
        /**
         * True before start and again after a result or cancellation; isFinished reads it to allow
         * or refuse a new save.
         */
        private ProgressDialog progressDialog = null;
        private MailAccount account = null;
        private boolean finished = true;

        @Override
        protected Object doInBackground(Object[] params) {
            // start passes a one-element Void array to activate, which this cast expects.
            return saveInBackground((Void[]) params);
        }

        /**
         * Constructor
         */
        public SaveAccountTask() {}

        /**
         * Activate the async task
         */
        public void start(ProgressDialog dlg, String title, String message, MailAccount account) {
            // The flag is cleared before the dialog is shown, so save() and startSave refuse new
            // work from this point.
            finished = false;
            this.account = account;

            // Assign the dialog -- and update its properties
            this.progressDialog = dlg;
            this.progressDialog.setTitle(title);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setMessage(message);
            // The dialog cannot be dismissed while the check runs; onResult hides it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();

            activate(new Void[]{null});
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String)result);
        }

        protected void onResult(String result) {
            // Hides the dialog and clears the busy flag before handling the outcome, so after an
            // error the form can be used again and the save retried.
            super.onPostExecute(result);

            progressDialog.hide();
            finished = true;

            // Result code represents error text
            if( result == null ) {
                AccountDatabase.getInstance(context).getWritableDatabase();

                // Need to set the user email address
                if( ( account.getServerHost() == null ) || account.getServerHost().matches("") ) {
                    if( account.getUserName().contains("@") ) {
                        String domain = MailValidator.getDomain(account.getUserName()).toLowerCase();
                        String smtp = account.getMailAddress().toLowerCase();

                        if( domain.startsWith("gmail.") || ( !domain.startsWith("gmail.") && smtp.indexOf(".gmail.com") < 0) ) {
                            account.setUserName(account.getUserName());
                        }
                    }
                }

                // For a duplicate, code 16 is shown, nothing is written and the screen stays open.
                if(AccountDatabase.getInstance(context).isDuplicate(accountId, account))
                    showErrorByCode(16);

                else{
                    // accountId 0 inserts a new account; any other id updates that account.
                    if(accountId == 0)
                        AccountDatabase.getInstance(context).insertAccount(account);
                    else
                        AccountDatabase.getInstance(context).updateAccount(account);
                     // Resetting accountId and accountMode makes a later save on this instance
                     // start as a new account.
                     accountId   = 0;
                    saved       = true;
                     accountMode = 0;

                    // Called only after the write, so the subclass can close the screen knowing
                    // the account is stored.
                    onSaveFinished();
                }
            }
            else
            {
                // A non-null result is the connection error text returned by buildAccount.
                showError(result);
            }
        }

        protected String saveInBackground(Void... param) {
            return buildAccount(account);
        }

        public boolean isFinished() {
            return finished;
        }

        @Override
        protected void onCancelled() {
            // Clearing the flag on cancellation lets save() start a new task.
            super.onCancelled();
            finished = true;
        }
    }
}
