/*
 * Mail settings screen: it lists the stored accounts and holds a history-size spinner and a
 * delete-confirmation checkbox. The host activity must implement the three callback interfaces,
 * and the package-level listener classes route row taps, long presses and the add row to it
 * through the package-visible fields. Spinner and checkbox values start from arguments saved by
 * saveState, or else from AppPreferences, and are kept in historyIndex and deleteConfirm until
 * savePreferences writes them.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.common.MailAccount;

import java.util.ArrayList;

public class MailSettingsFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    public interface OnAccountLongClickListener {
        void onAccountLongClick(int position, boolean bChecked);
    }

    public interface OnAccountClickListener {
        void onAccountClick(int position);
    }

    public interface OnAddClickListener {
        void onAddClick();
    }

    private Context context;
    /**
     * The three listener fields are set only in onAttach and read by the listener classes.
     */
    OnAccountClickListener accountClickListener;
    OnAddClickListener addListener;
    LinearLayout accountsLayout = null;
    OnAccountLongClickListener longClickListener;
    MailAccountListAdapter accountAdapter;
    private View rootView = null;
    boolean deleteConfirm = false;
    private CheckBox deleteConfirmCheckBox = null;
    Spinner historySpinner = null;
    private ArrayList<MailAccount> accounts = null;
    private int historyIndex = 0;
    private AppPreferences prefs = AppPreferences.getInstance();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity that lacks any of the three interfaces throws
        // ClassCastException, so every host activity must implement all of them.
        if (!(activity instanceof OnAccountClickListener)) {
            throw new ClassCastException("unimplemented instance 'OnAttachListItemAccountClickListener'");
        }
        if (!(activity instanceof OnAddClickListener)) {
            throw new ClassCastException("unimplemented instance 'OnAttachListItemAddClickListener'");
        }
        if (!(activity instanceof OnAccountLongClickListener)) {
            throw new ClassCastException("unimplemented instance 'OnAttachListItemLongClickListener'");
        }
        this.addListener = (OnAddClickListener) activity;
        this.accountClickListener = (OnAccountClickListener) activity;
        this.longClickListener = (OnAccountLongClickListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.settings_mail_fragment, container, false);

        context = rootView.getContext();

        accountsLayout =
            (LinearLayout) rootView.findViewById(R.id.settings_bacisInfo_outer_layout);
        // The account list is built before the settings rows, from the account database.
        setupAccountList();

        LinearLayout outerLayout =
            (LinearLayout) rootView.findViewById(R.id.settings_addAcount);
        TextView textView =
            (TextView) outerLayout.findViewById(R.id.settings_mail_add_text_view);
        textView.setText(getString(R.string.settings_email_account_add));
        outerLayout.setOnClickListener(new AddAccountClickListener(this));

        outerLayout =
            (LinearLayout) rootView.findViewById(R.id.settings_show_mail);
        historySpinner = (Spinner) outerLayout.findViewById(R.id.settings_mail_list_array_string_list);
        Activity owner = this.getActivity();
        // The spinner gets five entries. historyIndex stores the selected position, 0 to 4, not
        // the entry's text.
        if( (owner != null) && (historySpinner != null) ) {
            ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(owner, R.layout.simple_spinner_item);
            statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            statusAdapter.add(owner.getResources().getString(R.string.settings_email_disp_history25));
            statusAdapter.add(owner.getResources().getString(R.string.settings_email_disp_history50));
            statusAdapter.add(owner.getResources().getString(R.string.settings_email_disp_history75));
            statusAdapter.add(owner.getResources().getString(R.string.settings_email_disp_history100));
            statusAdapter.add(owner.getResources().getString(R.string.settings_email_disp_history200));
            historySpinner.setAdapter(statusAdapter);
            historySpinner.setOnItemSelectedListener(this);
        }

        outerLayout =
            (LinearLayout) rootView.findViewById(R.id.settings_delete);
        textView =
            (TextView) outerLayout.findViewById(R.id.settings_mail_checkbox_child_title);
        textView.setText(getString(R.string.settings_email_confirm_del));
        deleteConfirmCheckBox =
            (CheckBox) outerLayout.findViewById(R.id.settings_mail_checkbox_value);
        // Listeners are attached before the restore below, so restored values that change the
        // widgets also reach historyIndex and deleteConfirm through them.
        deleteConfirmCheckBox.setOnCheckedChangeListener(new DeleteConfirmListener2(this));

        // Arguments carrying the keys written by saveState take precedence. Without arguments, the
        // stored preferences are loaded.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            int valueInt = bundle.getInt("restore_info_key_mail_history", 0);
            if (historySpinner != null) {
                historySpinner.setSelection(valueInt);
            }
            boolean value = bundle.getBoolean("restore_info_key_delete_confirm", false);
            if (deleteConfirmCheckBox != null) {
                deleteConfirmCheckBox.setChecked(value);
            }
        } else {
            loadPreferences();
        }
        return rootView;
    }


   /**
    * Needs both widgets, and context set by onCreateView, because it dereferences them directly.
    */
   private void loadPreferences() {
        historyIndex = prefs.getMailHistory(context);
        historySpinner.setSelection(historyIndex);
        deleteConfirm = prefs.isMailDelete(context);
        deleteConfirmCheckBox.setChecked(deleteConfirm);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        historyIndex = pos;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * Persists the current spinner position and checkbox state. Nothing here calls it; it only
     * writes what the listeners last recorded.
     */
    public void savePreferences() {
        prefs.saveInt(context, AppPreferences.mailHistory, historyIndex);
        prefs.saveBoolean(context, AppPreferences.mailDelete, deleteConfirm);
    }

    public void setupAccountList() {

        ListView listView = (ListView) rootView.findViewById(R.id.mail_account_listview);

        ArrayList<MailAccountItem> mailaccLists = buildAccountItems();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The list is sized to show every row without scrolling. The cast truncates the per-row
        // dimension before multiplying; for example, 48.5 px with 3 accounts gives 48 * 3 = 144.
        int height = (int) context.getResources().getDimension(R.dimen.listMinHeight) * mailaccLists.size();
        params.height = height;
        listView.setLayoutParams(params);

        // A new adapter replaces any earlier one, so previous checked flags and multi-select mode
        // are discarded.
        accountAdapter =
                new MailAccountListAdapter(context, R.layout.mail_account_list_row, mailaccLists);
        listView.setAdapter(accountAdapter);

        listView.setOnItemClickListener(new AccountItemClickListener(this));
        listView.setOnItemLongClickListener(new AccountItemLongClickListener(this));
    }

    protected ArrayList<MailAccountItem> buildAccountItems() {

        ArrayList<MailAccountItem> lists = new ArrayList<MailAccountItem>();

        // Also keeps the full MailAccount list in accounts, in the same order as the returned
        // items.
        accounts = AccountDatabase.getInstance(context).getAllAccounts();

        for (int i = 0; i < accounts.size(); i++) {
            MailAccountItem item = new MailAccountItem();
            item.setId(accounts.get(i).getRecordId());
            // The row shows the user name when it is non-empty and falls back to the server host
            // otherwise.
            if (accounts.get(i).getUserName() != null && accounts.get(i).getUserName().length() > 0) {
                item.setName(accounts.get(i).getUserName());
            } else {
                item.setName(accounts.get(i).getServerHost());
            }
            // The item's type holds the account's getAccountId value.
            item.setType(accounts.get(i).getAccountId());
            lists.add(item);
        }
        return lists;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Unchecks every checked row by toggling each one. Multi-select mode is left as it is, and the
     * list redraws only when something was checked.
     */
    public void clearSelection() {
        if (this.accountAdapter.hasCheckedItems()) {
            ArrayList<Integer> checkedPositions = this.accountAdapter.getCheckedPositions();
            for (int i = 0; i < checkedPositions.size(); i++) {
                this.accountAdapter.toggleChecked(checkedPositions.get(i).intValue());
            }
            this.accountAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Disables or enables the whole accounts area and the list rows together.
     */
    public void setEnabledState(boolean state) {
        setChildrenEnabled(state, this.accountsLayout);
        if (this.accountAdapter != null) {
            this.accountAdapter.setListEnabled(Boolean.valueOf(state));
        }
    }

    /**
     * Walks the view tree depth-first, enabling each child. An ImageView tagged "AddIcon" also
     * swaps to the normal or grey add icon.
     */
    private void setChildrenEnabled(boolean isEnabled, ViewGroup parent) {
        ImageView imageView;
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                view.setEnabled(isEnabled);
                if (view instanceof ImageView) {
                    imageView = (ImageView) view;
                    String type = (String) imageView.getTag();
                    if ((type != null) && (type.equals("AddIcon"))) {
                        if (isEnabled) {
                            imageView.setImageResource(R.drawable.list_icon_add);
                        } else {
                            imageView.setImageResource(R.drawable.list_icon_add_gray);
                        }
                    }
                }
                if (view instanceof ViewGroup) {
                    setChildrenEnabled(isEnabled, (ViewGroup) view);
                }
            }
        }
    }

    /**
     * Writes the same two keys that onCreateView reads from its arguments. The history position
     * falls back to 0 without a spinner, and the delete flag is skipped without a checkbox.
     */
    public void saveState( Bundle outState ) {
        if( outState != null) {
            int intValue = (historySpinner != null) ? historySpinner.getSelectedItemPosition() : 0;
            outState.putInt("restore_info_key_mail_history", intValue);
            if( deleteConfirmCheckBox != null) {
                boolean value = deleteConfirmCheckBox.isChecked();
                outState.putBoolean("restore_info_key_delete_confirm", value);
            }
        }
    }
}
