/*
 * Row click handler that toggles expansion of the clicked TreeEntry. It reads the entry through
 * the ViewHolder that AccountTreeAdapter stores as the row's tag.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.view.View;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

class ExpandToggleListener implements View.OnClickListener {
	final AccountTreeAdapter adapter;
	
	/**
	 * ExpandToggleListener
	 * @param adapter
	 * 
	 */
	ExpandToggleListener(final AccountTreeAdapter adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * 
	 * onClick
	 * @param view
	 *
	 */
	@Override
	public void onClick(View view) {
		SimpleLog.debugLog("AccountTreeAdapter", "View onClick In");
		Object tag = view.getTag();
		// Only row views carry a ViewHolder tag. Any other clicked view is ignored.
		if (tag instanceof AccountTreeAdapter.ViewHolder) {
			SimpleLog.debugLog("AccountTreeAdapter", "View onClick tag instanceof ViewHolder");
			AccountTreeAdapter.ViewHolder viewHolder = (AccountTreeAdapter.ViewHolder)tag;
			BaseTreeAdapter.TreeEntry entry = (BaseTreeAdapter.TreeEntry)viewHolder.tag;
			// An expanded entry collapses. A collapsed entry expands only if it has children.
			// Example: the first click on a type row with two accounts shows them, and a second
			// click hides them.
			if (entry.isExpanded()) {
				SimpleLog.debugLog("AccountTreeAdapter", "View onClick entry.isExpanded()");
				entry.collapse();
			} else {
				SimpleLog.debugLog("AccountTreeAdapter", "View onClick entry.isExpanded() else");
				if (entry.hasChild2()) {
					SimpleLog.debugLog("AccountTreeAdapter", "View onClick entry.hasChild()");
					entry.expand();
				}
			}
		}
		SimpleLog.debugLog("AccountTreeAdapter", "View onClick Out End");
	}
}
