/*
 * Shows an AlertDialog for choosing a community name: a checkbox selects public, and otherwise the
 * edit box text is used. Callers construct it with a CommunityListener, can set the name and
 * message, and then call showDialog. showDialog inflates the views and stores them here for the
 * helper listeners to read. The positive button is guarded twice: a touch check reports invalid
 * names, and a click check drops them.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

/**
 * Provides the community name setting dialog built on an AlertDialog.
 */
public class MessageDialog {
    /**
     * Compared case-insensitively with public, so PUBLIC also opens with the checkbox checked and
     * the edit box disabled.
     */
    private String communityName = "public";    // default is public
    private String communityMessage = null;
    CommunityListener listener;
    Context context;
    /**
     * Assigned only in showDialog; the helper listeners read them, so they are usable only after
     * it has run.
     */
    EditText communityEdit;
    TextView publicTitle;
    CheckBox publicCheckBox;

    /**
     * Provides Community Dialog Listener interface.
     */
    public interface CommunityListener {
        void onCommunitySelected(String community);
        void onCancelled();
    }

    /**
     * Represents searchSetting dialog.
     * @param context Current activity context
     * @param l Custom dialog listener
     */
    public MessageDialog(Context context, CommunityListener l) {
        this.context = context;
        this.listener = l;
    }

    /**
     * Sets current community name.
     * @param name Community name
     */
    public void setCommunityName(String name) {
        this.communityName = name;
    }

    /**
     * Sets the message shown in the dialog.
     * @param msg Message text
     */
    public void setCommunityMessage(String msg) { this.communityMessage = msg; }

    /**
     * Shows dialog.
     */
    public void showDialog() {
        final View view = LayoutInflater.from(context).inflate(R.layout.select_mfp_search_setting_dialog, null);

        boolean dialogPublicChecked;
        if (communityName.equalsIgnoreCase("public")) {
            dialogPublicChecked = true;
        } else {
            dialogPublicChecked = false;
        }

        publicTitle = (TextView)view.findViewById(R.id.public_title);
        // Gives the title focus so the edit box does not start focused; PublicCheckListener moves
        // focus back here.
        publicTitle.setFocusableInTouchMode(true);
        publicTitle.requestFocusFromTouch();

        if(!TextUtils.isEmpty(communityMessage)) {
            TextView msgTextView = (TextView)view.findViewById(R.id.community_message);
            msgTextView.setText(communityMessage);
            msgTextView.setVisibility(View.VISIBLE);
        }

        // public checkbox
        publicCheckBox = (CheckBox)view.findViewById(R.id.public_btn);
        publicCheckBox.setChecked(dialogPublicChecked);
        publicCheckBox.setOnCheckedChangeListener(new PublicCheckListener(this));

        // community edit box
        communityEdit = (EditText)view.findViewById(R.id.community_edit);
        communityEdit.setText(communityName);
        communityEdit.setEnabled(dialogPublicChecked ? false : true);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.search_setting_dlg_title);
        builder.setPositiveButton(context.getString(R.string.confirm_dlg_positive_btn), new PositiveClickListener(this));
        builder.setNegativeButton(context.getString(R.string.confirm_dlg_negative_btn), new NegativeClickListener(this));
        builder.setCancelable(true);
        builder.setOnCancelListener(new CancelListener(this));
        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        dialog.show();

        // getButton needs the dialog shown, so this follows show(); consuming ACTION_UP on an
        // invalid name stops the click.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnTouchListener(new TouchValidateListener(this));
    }

    /**
     * Both patterns must match: 1 to 15 printable ASCII characters, with none that
     * forbiddenCharPattern excludes. For example, private passes, while my name fails on its
     * space.
     */
    final boolean isValidCommunityName(String cName) {
        return MfpUtils.matchesPattern(cName, MfpUtils.asciiNamePattern) &&
                MfpUtils.matchesPattern(cName, MfpUtils.forbiddenCharPattern);
    }
}
