/*
 * Forwards a long click on a list item to the owning fragment's attachment long-click listener,
 * passing only the position, and returns false when no listener is set so the click is not
 * consumed.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickHandler implements AdapterView.OnItemLongClickListener {
    final MailBodyFragment owner;

    ItemLongClickHandler(MailBodyFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (owner.itemLongClickListener != null) {
            return this.owner.itemLongClickListener.onAttachmentLongClick(position);
        }
        return false;
    }
}
