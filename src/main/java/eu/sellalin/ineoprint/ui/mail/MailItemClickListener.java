/*
 * Attachment list click listener that forwards the clicked position to the fragment's
 * itemClickListener as onOpenAttachment; clicks are dropped while no listener is set.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.view.View;
import android.widget.AdapterView;

class MailItemClickListener implements AdapterView.OnItemClickListener {
    final MailBodyFragment owner;

    MailItemClickListener(MailBodyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (owner.itemClickListener != null) {
            owner.itemClickListener.onOpenAttachment(position);
        }
    }
}
