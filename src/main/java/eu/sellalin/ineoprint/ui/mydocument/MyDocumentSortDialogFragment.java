/*
 * Builds a sort dialog of six option buttons, tracks the picked option in sortIndex, and saves it
 * through SortPreferences only when OK is pressed. The listener comes from newInstance. If the
 * system recreates the fragment, the host activity is used instead, provided it implements
 * SortChangeListener. onCreateDialog inflates the layout, wires each button that is found to its
 * option listener, collects them in sortButtons and highlights the stored option. OK saves
 * sortIndex and notifies the listener; the negative button, back and cancel only notify it,
 * leaving the stored option unchanged.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;

import java.util.ArrayList;

/**
 * Sort Dialog
 */
public class MyDocumentSortDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {
    /**
     * Option currently picked in the dialog. onCreateDialog loads it from SortPreferences, OK
     * writes it back, and it also serves as an index into sortButtons.
     */
    int sortIndex = 0;

    /** Button for sort day, option 1 */
    Button sortDayButton1;
    /** Button for sort day, option 2 */
    Button sortDayButton2;
    /** Button for sort name, option 1 */
    Button sortNameButton1;
    /** Button for sort name, option 2 */
    Button sortNameButton2;
    /** Button for sort size, option 1 */
    Button sortSizeButton1;
    /** Button for sort size, option 2 */
    Button sortSizeButton2;

    // listener
    private SortChangeListener listener = null;
    /**
     * Buttons in the order they are found: day1, day2, name1, name2, size1, size2. Index i matches
     * option i only when all six exist in the layout, because missing ones are skipped.
     */
    ArrayList<Button> sortButtons = new ArrayList<Button>();

    /**
     * Rejects a null listener with IllegalArgumentException. The listener is held only in a field,
     * not in the fragment arguments, so a system-recreated instance starts without it and onAttach
     * fills the gap.
     */
    public static MyDocumentSortDialogFragment newInstance(SortChangeListener listener) {
        if (null == listener) {
            throw new IllegalArgumentException("Sort Setting Error");
        }

        MyDocumentSortDialogFragment fragment = new MyDocumentSortDialogFragment();

        fragment.listener = listener;

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A dialog recreated by the system did not pass through newInstance; the host is the listener
        if (null == listener && activity instanceof SortChangeListener) {
            listener = (SortChangeListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // create dialog
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.mydoc_sort_dialog_fragment, null);

        // Each button is optional. A missing id is skipped, so that button gets no listener and is
        // not added to sortButtons.
        if (null != dialogView) {
            sortDayButton1 = (Button) dialogView.findViewById(R.id.sort_day_button1);
            if (null != sortDayButton1) {
                sortDayButton1.setOnClickListener(new SortDialogOption0Listener(this));
                sortButtons.add(sortDayButton1);
            }
            sortDayButton2 = (Button) dialogView.findViewById(R.id.sort_day_button2);
            if (null != sortDayButton2) {
                sortDayButton2.setOnClickListener(new SortDialogOption1Listener(this));
                sortButtons.add(sortDayButton2);
            }
            sortNameButton1 = (Button) dialogView.findViewById(R.id.sort_name_button1);
            if (null != sortNameButton1) {
                sortNameButton1.setOnClickListener(new SortDialogOption2Listener(this));
                sortButtons.add(sortNameButton1);
            }
            sortNameButton2 = (Button) dialogView.findViewById(R.id.sort_name_button2);
            if (null != sortNameButton2) {
                sortNameButton2.setOnClickListener(new SortDialogOption3Listener(this));
                sortButtons.add(sortNameButton2);
            }
            sortSizeButton1 = (Button) dialogView.findViewById(R.id.sort_size_button1);
            if (null != sortSizeButton1) {
                sortSizeButton1.setOnClickListener(new SortDialogOption4Listener(this));
                sortButtons.add(sortSizeButton1);
            }
            sortSizeButton2 = (Button) dialogView.findViewById(R.id.sort_size_button2);
            if (null != sortSizeButton2) {
                sortSizeButton2.setOnClickListener(new SortDialogOption5Listener(this));
                sortButtons.add(sortSizeButton2);
            }
        }

        // Loads the saved option and highlights its button before the dialog is built, so the
        // current choice shows when the dialog opens.
        sortIndex = SortPreferences.getSortOption(getActivity());
        highlightButtonAt(sortIndex);

        // create alert dialog
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.settings_sort_title).setView(dialogView).setPositiveButton(R.string.dialog_ok, this).setNegativeButton(
                R.string.dialog_cancel, this).setOnCancelListener(this).create();

        // Taps outside the dialog do not dismiss it, so it closes only through OK, Cancel or back.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK persists sortIndex first and then notifies. Nothing is saved when no listener exists.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            if (null != listener) {
                SortPreferences.setSortOption(getActivity(), sortIndex);
                listener.onSortChanged();
            }
        } else if (DialogInterface.BUTTON_NEGATIVE == which) {
            // The negative button takes the same path as a cancel, so it notifies without saving.
            onCancel(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener is told on cancel as well, even though the stored option has not changed.
        if (null != listener) {
            listener.onSortChanged();
        }
    }

    /**
     * Marks exactly the given button as selected and clears the rest. Buttons are compared by
     * identity, so a button that is not in sortButtons leaves every button unselected.
     */
    void highlightButton(Button highlighted) {
        for (Button button : sortButtons) {
            if (highlighted == button) {
                button.setSelected(true);
            } else {
                button.setSelected(false);
            }
        }
    }

    /**
     * index must be below sortButtons.size(), otherwise get throws IndexOutOfBoundsException. For
     * example, with all six buttons present, stored option 3 highlights sortNameButton2.
     */
    private void highlightButtonAt(int index) {
        highlightButton(sortButtons.get(index));
    }

    /**
     * Fired after OK, and also after Cancel, the negative button or back, which reach it through
     * onCancel.
     */
    public interface SortChangeListener {
        void onSortChanged();
    }

}
