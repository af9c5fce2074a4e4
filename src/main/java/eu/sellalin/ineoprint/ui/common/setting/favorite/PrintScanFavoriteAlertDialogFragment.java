/*
 * Shows one follow-up dialog for a favorite operation and reports the user's answer to the hosting
 * activity's PSMCallback. The kind travels in the arguments under the "mode" key: 0 asks for a new
 * name, 1 confirms overwriting, 2 confirms deletion and 3 confirms a proposed name. onCreateDialog
 * builds the matching title, message and buttons, and onClick turns the pressed button into a
 * FavoriteNameRequest or a ResultCode.
 */
package eu.sellalin.ineoprint.ui.common.setting.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.log.Logger;

public class PrintScanFavoriteAlertDialogFragment extends PSMDialogFragment implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener {

    private static final String TAG = PrintScanFavoriteAlertDialogFragment.class.getSimpleName();
    private static final String BUNDLE_NAME_KINDS = "mode";
    private static final String BUNDLE_NAME_NAME = "name";
    private static final String BUNDLE_NAME_TEXT = "text";

    private EditText nameInput;

    /**
     * モード | SaveAs, Save, Delete, Name Confirm |
     */
    private int mode;
    private String favoriteName;
    /** 表示される文字列 */
    private String favoriteText;

    private PSMCallback listener;

    /**
     * Passes an empty text, which leaves the name field blank for kind 0.
     */
    public static PrintScanFavoriteAlertDialogFragment newInstance(final int mode, final String name) {
        return PrintScanFavoriteAlertDialogFragment.newInstance(mode, name, "");
    }

    /**
     * name is the current favorite shown in the kind 1 and 2 messages. text is the initial field
     * value for kind 0 and the proposed name for kind 3.
     */
    public static PrintScanFavoriteAlertDialogFragment newInstance(final int mode, final String name, final String text) {
        final PrintScanFavoriteAlertDialogFragment fragment = new PrintScanFavoriteAlertDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(BUNDLE_NAME_KINDS, mode);
        args.putString(BUNDLE_NAME_NAME, name);
        args.putString(BUNDLE_NAME_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        if (activity instanceof PSMCallback) {
            listener = (PSMCallback) activity;
        }
    }

    /**
     * The fields are read from the arguments on every call, so a dialog rebuilt after the fragment
     * is recreated keeps its kind and texts.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        mode = getArguments().getInt(BUNDLE_NAME_KINDS);
        favoriteName = getArguments().getString(BUNDLE_NAME_NAME);
        favoriteText = getArguments().getString(BUNDLE_NAME_TEXT);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        switch (mode) {
            case 0: {
                builder.setTitle(R.string.print_scan_favorite_save_as_title);

                final View view = getActivity().getLayoutInflater().inflate(R.layout.print_scan_favorite_save_as_dialog, null);
                nameInput = (EditText) view.findViewById(R.id.print_scan_favorite_save_name);
                // Only a non-empty text is copied in, so the field starts empty when the
                // two-argument newInstance was used.
                if (favoriteText != null && 0 < favoriteText.length()) {
                    nameInput.setText(favoriteText);
                }

                builder.setView(view);
                builder.setPositiveButton(android.R.string.ok, this);
                builder.setNegativeButton(R.string.dialog_cancel, this);
                break;
            }

            case 1: {
                builder.setTitle(R.string.print_scan_favorite_save_title);
                builder.setMessage(getString(R.string.print_scan_favorite_save_message, favoriteName));
                builder.setPositiveButton(R.string.dialog_yes, this);
                builder.setNegativeButton(R.string.dialog_no, this);
                break;
            }

            case 2: {
                builder.setTitle(R.string.print_scan_favorite_delete_title);
                builder.setMessage(getString(R.string.print_scan_favorite_delete_message, favoriteName));
                builder.setPositiveButton(R.string.dialog_yes, this);
                builder.setNegativeButton(R.string.dialog_no, this);
                break;
            }

            case 3: {
                builder.setTitle(R.string.print_scan_favorite_save_as_title);
                // Kind 3 shows favoriteText, the proposed name, where kind 1 shows favoriteName.
                builder.setMessage(getString(R.string.print_scan_favorite_save_message, favoriteText));
                builder.setPositiveButton(R.string.dialog_yes, this);
                builder.setNegativeButton(R.string.dialog_no, this);
                break;
            }

            // An unknown kind produces a dialog with the icon but no title, message or buttons.
            default: {
                break;
            }
        }

        // Cancelling with back or a touch outside closes the dialog without going through onClick,
        // so no result is sent.
        builder.setCancelable(true);
        builder.setIcon(R.drawable.dialog_info);

        return builder.create();
    }

    /**
     * The keyboard is hidden first; this only has an effect for kind 0, since nameInput is
     * assigned there alone. A positive answer maps kind 0 to a FavoriteNameRequest holding the
     * typed text, or null when there is no field or text. Kind 1 sends result code 14, kind 2
     * sends 15 and kind 3 sends 21. A negative answer sends 22, and only for kind 3.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        InputMethodManager inputMethodManager;
        try {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (null != nameInput && null != inputMethodManager) {
                inputMethodManager.hideSoftInputFromWindow(
                        nameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (which == DialogInterface.BUTTON_POSITIVE) {
                switch (mode) {
                    case 0: {
                        String name = null;
                        if (nameInput != null) {
                            final Editable getName = nameInput.getText();
                            if (getName != null) {
                                name = getName.toString();
                            }
                        }
                        listener.accept(new FavoriteNameRequest(name));
                        break;
                    }
                    case 1: {
                        listener.accept(new ResultCode(14));
                        break;
                    }
                    case 2: {
                        listener.accept(new ResultCode(15));
                        break;
                    }
                    case 3: {
                        listener.accept(new ResultCode(21));
                        break;
                    }
                    default: {
                        /* 後処理なし */
                        break;
                    }
                }
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                switch (mode) {
                    case 3: {
                        listener.accept(new ResultCode(22));
                        break;
                    }
                    default: {
                        /* 後処理なし */
                        break;
                    }
                }
            }
        } catch (final NullPointerException e) {
            // A NullPointerException anywhere above, for example getActivity() returning null
            // after detachment or a missing listener, is logged and the click is dropped.
            Logger.logError(TAG, "Action ignored due to redundancy: " + e);
        }
    }
}
