/*
 * Spinner adapter over a list of strings. Its closed view shows the selected item in the platform
 * simple_spinner_item layout, in the longclick_item_focus color while the adapter is inactive.
 * Drop-down rows are left to ArrayAdapter.
 */
package eu.sellalin.ineoprint.ui.print;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.util.List;

public class PrintSpinnerAdapter extends ArrayAdapter<String> {
    private Context context;
    private boolean active;
    private int position;

    public PrintSpinnerAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);

        this.context = context;
        this.active = true;
        this.position = 0;
    }

    /**
     * Takes effect only for views drawn afterwards; nothing here triggers a redraw.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View view = inflater.inflate(android.R.layout.simple_spinner_item, null);
            convertView = view;
        }

        // Reads text1, the TextView of simple_spinner_item, and sets the item's text on it.
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        if (textView != null) {
            textView.setText(getItem(position));

            if (!this.active) {
                textView.setTextColor(this.context.getResources().getColor(R.color.longclick_item_focus));
            }
        }

        return convertView;
    }
}
