package eu.sellalin.ineoprint.ui.mail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * getCount() returns the cached count, so replace the list through setFolders() to keep the count
 * in step.
 */
public class FolderAdapter extends ArrayAdapter {
    public ArrayList<HashMap<Integer, Boolean>> checkStates;
    protected Context context;
    protected ArrayList<MailFolder> folders;
    protected int count;
    protected int selectedPosition;
    protected LayoutInflater inflater;
    private boolean[] selected;

    public FolderAdapter(Context context, int layoutId, ArrayList<MailFolder> folders) {
        super(context, layoutId, folders);
        this.checkStates = new ArrayList<>();
        this.context = context;
        this.folders = folders;
        if (this.folders != null) {
            this.count = folders.size();
        } else {
            this.count = 0;
        }
        // One map is kept for each of two states, created empty.
        this.checkStates.clear();
        this.checkStates.add(new HashMap<Integer, Boolean>());
        this.checkStates.add(new HashMap<Integer, Boolean>());
        this.selectedPosition = -1;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    /**
     * Clears the selection and allocates a fresh all-false selection array sized to the new list.
     */
    public void setFolders(ArrayList<MailFolder> folders) {
        if (this.folders != null || folders != null) {
            this.folders = folders;
            this.count = this.folders.size();
            this.selectedPosition = -1;
            this.selected = null;
            this.selected = new boolean[folders.size()];
        }
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    public MailFolder getFolder(int position) {
        if (this.folders != null) {
            return this.folders.get(position);
        }
        return null;
    }

    /**
     * Returning false makes the list ask isEnabled() for each row, so disabled folders cannot be
     * clicked.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !folders.get(position).notSelectable;
    }

    /**
     * The id is the position, so ids change when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;

        // Rows are recycled, and each one keeps its view lookups in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mail_folder_item, null);
            holder = new FolderViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.mail_folder_item_name);
            holder.unreadView = (TextView) convertView.findViewById(R.id.mail_folder_item_unreadcount);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        MailFolder folder = this.folders.get(position);
        if (folder != null) {
            holder.nameView.setText(folder.displayName);
            if (this.isEnabled(position)) {
                holder.nameView.setTextColor(convertView.getResources().getColor(android.R.color.secondary_text_dark));
            } else {
                holder.nameView.setTextColor(convertView.getResources().getColor(R.color.dimgray));
            }
            if (folder.unreadCount > 0) {
                holder.unreadView.setVisibility(View.VISIBLE);
                holder.unreadView.setText(String.valueOf(folder.unreadCount));
            } else {
                // INVISIBLE keeps the count's space in the layout, so names stay aligned.
                holder.unreadView.setVisibility(View.INVISIBLE);
            }
            // selected stays null until setFolders() is first called, and until then the
            // background is left untouched.
            if (this.selected != null) {
                if (this.selected[position]) {
                    convertView.setBackgroundColor(convertView.getResources().getColor(R.color.mail_list_selected));
                } else {
                    // A recycled row may still carry the highlight, so it is reset to transparent.
                    convertView.setBackgroundColor(0);
                }
            }
        }
        return convertView;
    }

    static class FolderViewHolder {
        TextView nameView;
        TextView unreadView;
    }
}
