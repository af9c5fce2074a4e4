/*
 * Long-click handler for account tree rows. It reads the bound TreeEntry through the row's
 * ViewHolder tag and passes account entries to onAccountDataLongClick, whose return value decides
 * whether the press is consumed.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.view.View;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

class ItemLongClickListener implements View.OnLongClickListener {
	final AccountTreeAdapter adapter;
	
	/**
	 * ItemLongClickListener
	 * @param adapter
	 * 
	 * 
	 */
	ItemLongClickListener(final AccountTreeAdapter adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * 
	 * onLongClick
	 * @param view
	 * @return boolean
	 * 
	 */
	@Override
	public boolean onLongClick(View view) {
		SimpleLog.debugLog("AccountTreeAdapter", "View onLongClick In");
		// Stays false when no listener is set or the tag is not a ViewHolder, so the long press is
		// left unconsumed.
		boolean ret = false;
		if (adapter.listener != null) {
			SimpleLog.debugLog("AccountTreeAdapter", "View onLongClick mEventListener != null");
			Object tag = view.getTag();
			if (tag instanceof AccountTreeAdapter.ViewHolder) {
				SimpleLog.debugLog("AccountTreeAdapter", "View onLongClick tag instanceof ViewHolder");
				AccountTreeAdapter.ViewHolder viewHolder = (AccountTreeAdapter.ViewHolder)tag;
				BaseTreeAdapter.TreeEntry entry = (BaseTreeAdapter.TreeEntry)viewHolder.tag;
				Object obj = entry.getData();
				if (obj instanceof AccountTypeInfo) {
					SimpleLog.debugLog("AccountTreeAdapter", "View onLongClick obj instanceof AccountTypeInfo");
					// Type rows are never consumed, so the view may still deliver the normal row
					// click after the press.
					ret = false;
				} else if (obj instanceof AccountDataInfo) {
					SimpleLog.debugLog("AccountTreeAdapter", "View onLongClick obj instanceof KMAppAccountDataInfo");
					// The whole entry is passed, not only its data, so the listener can act on the
					// entry, such as setting its highlight.
					ret = adapter.listener.onAccountDataLongClick(entry);
				}
			}
		}
		SimpleLog.debugLog("AccountTreeAdapter", "View onLongClick Out End");
		return ret;
	}
}
