/*
 * Shows an error dialog that lists the settings which could not be applied when a favorite was
 * loaded. The message is formatted with the favorite name, or with a default string when the name
 * is empty, and each non-empty entry of the name list is inflated as one row. The OK button and
 * cancellation both go to positiveListener. Name and list are set on fields in newInstance rather
 * than in the arguments, so a recreated instance sees null for both. It then shows the default
 * name and an empty list.
 */
package eu.sellalin.ineoprint.ui.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;

import java.util.ArrayList;

/**
 * お気に入りから読み込み時に失敗した設定を通知するダイアログ。
 *
 */
public class PrintFavoriteLoadFailedDialogFragment extends PSMDialogFragment {
    private static final String TAG = PrintFavoriteLoadFailedDialogFragment.class.getName();

    /**
     * May be null when newInstance receives null; it is replaced by an empty list before the rows
     * are built.
     */
    private ArrayList<String> listNames = null;
    private String favoriteName;
    public static PrintFavoriteLoadFailedDialogFragment newInstance(String name, ArrayList<String> listName) {
        PrintFavoriteLoadFailedDialogFragment fragment = new PrintFavoriteLoadFailedDialogFragment();
        fragment.listNames = listName;
        fragment.favoriteName = name;
        return fragment;
    }

    /**
     * Handles OK clicks and, through onCancel, cancellations reported as BUTTON_NEGATIVE; while it
     * is null, both only close the dialog.
     */
    private DialogInterface.OnClickListener positiveListener = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        Activity activity = getActivity();
        if (activity == null) {
            jp.co.dalvolor.sdk.util.a.a(TAG, "getActivity() is null. onCreateDialog() return null.");
        } else {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.print_favorite_load_error_dialog_fragment, null);
            if (null != view) {
                TextView messageView = (TextView) view.findViewById(R.id.favorite_error_msg);
                if (messageView != null) {//favorite name
                    // An empty or null name is replaced once, and the field keeps the replacement
                    // for later calls.
                    if (TextUtils.isEmpty(favoriteName)) {
                        favoriteName = getResources().getString(R.string.print_scan_favorite_save_as_default_message);
                    }
                    // The resource string must contain one format placeholder, which String.format
                    // fills with the favorite name.
                    messageView.setText(String.format(getResources().getString(R.string.print_favorite_load_failed_cause_landscape_message), favoriteName));
                }

                LinearLayout listView = (LinearLayout) view.findViewById(R.id.favorite_error_list_layout);
                if (null != listView) {
                    if (null == listNames) {
                        listNames = new ArrayList<String>();
                    }

                    // Each non-empty name adds one inflated row to the list container, in list
                    // order; duplicates are added again.
                    for (String listName : listNames) {
                        if (!TextUtils.isEmpty(listName)) {
                            View favoriteLayout = layoutInflater.inflate(R.layout.print_favorite_load_error_list, null);

                            if (null != favoriteLayout) {
                                TextView favoriteview = (TextView) favoriteLayout.findViewById(R.id.print_favorite_err_list);
                                if (null != favoriteview) {
                                    favoriteview.setText(listName);
                                }
                                listView.addView(favoriteLayout);
                            }
                        } else {
                            jp.co.dalvolor.sdk.util.a.a(TAG, "listName is null.");
                        }
                    }
                }
            }

            // The title and the custom view are set after create(), and the view may be null if
            // inflation failed.
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setOnCancelListener(this)
                    .setPositiveButton(R.string.dialog_ok, this.positiveListener)
                    .create();
            alertDialog.setTitle(R.string.common_error_dialog_title);
            alertDialog.setView(view);
            // A touch outside the dialog cancels it, which reaches onCancel and the listener as a
            // negative click.
            alertDialog.setCanceledOnTouchOutside(true);

            dialog = alertDialog;
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.positiveListener != null) {
            // Cancelling is reported as a negative click so the listener can treat it like a
            // button press.
            this.positiveListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
