/*
 * Adapts account rows into a ListView and keeps a per-position checked flag beside the list. The
 * row highlight depends on the checked flag together with tablet layout or multi-select mode, and
 * setListEnabled greys out the title and edit icon. The click listeners change the flags through
 * selectOnly, toggleChecked and setMultiSelectMode, then call notifyDataSetChanged to redraw.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.util.ArrayList;
import java.util.Arrays;

public class MailAccountListAdapter extends ArrayAdapter<MailAccountItem> {

    private ArrayList<MailAccountItem> accounts = null;
    private LayoutInflater inflater = null;
    private boolean multiSelectMode = false;
    private boolean enabled = true;
    /**
     * checkedStates is sized once, from the list as it is at construction, so every position
     * passed to the methods below must be below that count.
     */
    private boolean[] checkedStates;

    public MailAccountListAdapter(Context context, int textViewResourceId, ArrayList<MailAccountItem> accounts) {
        super(context, textViewResourceId, accounts);

        this.accounts = accounts;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedStates = new boolean[this.accounts.size()];
    }

    /**
     * Reads the is_tablet boolean resource through the inflater's context.
     */
    private boolean isTablet(){
        final Context c = inflater.getContext();
        final Resources   res  = c.getResources();
        final boolean     flag = res.getBoolean(R.bool.is_tablet);
        return( flag );
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            // The row is inflated without a parent, and convertView is reused when the list
            // recycles rows.
            view = inflater.inflate(R.layout.mail_account_list_row, null);
        }

        MailAccountItem account = this.accounts.get(position);
        if (account != null) {

            TextView titleText = (TextView) view.findViewById(R.id.settings_mail_account_text_view);
            titleText.setText(account.getName());
            // Because && binds tighter than ||, a row is highlighted when it is checked and either
            // the device is a tablet or multi-select mode is on. Otherwise it is transparent,
            // which also clears a highlight left on a recycled view.
            if( this.checkedStates[position] && isTablet() || this.checkedStates[position] && this.multiSelectMode ) {
                view.setBackgroundColor(getContext().getResources().getColor(R.color.bookmark_selection));
            }
            else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }

            ImageView editImageView = (ImageView) view.findViewById(R.id.image_view);
            titleText.setEnabled(this.enabled);

            if (this.enabled) {
                editImageView.setImageResource(R.drawable.list_icon_edit);
            } else {
                editImageView.setImageResource(R.drawable.list_icon_edit_gray);
            }
        }

        return view;
    }

    /**
     * Changes the enabled look of every row and redraws immediately.
     */
    public void setListEnabled(Boolean enabled) {
        this.enabled = enabled.booleanValue();
        notifyDataSetChanged();
    }

    /**
     * This changes only the flag. Callers must call notifyDataSetChanged to show the change.
     */
    public void setMultiSelectMode(boolean value) {
        this.multiSelectMode = value;
    }

    public void toggleChecked(int position) {
        boolean checked = this.checkedStates[position];
        this.checkedStates[position] = !checked;
    }

    /**
     * Clears every flag and then sets this position to the opposite of its former state. For
     * example, if only row 2 was checked, selectOnly(2) leaves nothing checked, while
     * selectOnly(0) leaves only row 0 checked.
     */
    public void selectOnly(int position) {
        boolean checked = this.checkedStates[position];
        Arrays.fill(this.checkedStates, false);
        this.checkedStates[position] = !checked;
    }

    /**
     * Stops at the first checked flag. An empty list gives false.
     */
    public boolean hasCheckedItems() {
        boolean ret = false;
        for (boolean isChecked: this.checkedStates) {
            if (isChecked) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the indices of checked flags in ascending order, for example [0, 3]. It returns an
     * empty list when none are checked.
     */
    public ArrayList<Integer> getCheckedPositions() {
        ArrayList<Integer> ret = new ArrayList<Integer>();
        int i = 0;
        for (boolean isChecked: this.checkedStates) {
            if (isChecked) {
                ret.add(new Integer(i));
            }
            i++;
        }
        return ret;
    }
}
