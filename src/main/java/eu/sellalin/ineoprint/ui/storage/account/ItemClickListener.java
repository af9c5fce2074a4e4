/*
 * Click handler for a row's edit button. It reads the TreeEntry that ViewHolder.setTag placed on
 * the button, not on the row. It calls onAccountTypeClicked for type data and onAccountClicked for
 * account data.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.view.View;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

class ItemClickListener implements View.OnClickListener {
	final AccountTreeAdapter adapter;
	
	/**
	 * ItemClickListener
	 * @param adapter
	 * 
	 */
	ItemClickListener(final AccountTreeAdapter adapter) {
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
		SimpleLog.debugLog("AccountTreeAdapter", "ViewHolder onClick In");
		// Nothing is dispatched until setEventListener has supplied a listener.
		if (adapter.listener != null) {
			SimpleLog.debugLog("AccountTreeAdapter", "ViewHolder onClick mEventListener != null");
			Object tag = view.getTag();
			// The tag must be the TreeEntry itself. A view tagged with anything else, or an entry
			// whose data is neither type, produces no callback.
			if (tag instanceof BaseTreeAdapter.TreeEntry) {
				SimpleLog.debugLog("AccountTreeAdapter", "ViewHolder onClick tag instanceof TreeEntry");
				BaseTreeAdapter.TreeEntry entry = (BaseTreeAdapter.TreeEntry)tag;
				Object obj = entry.getData();
				if (obj instanceof AccountTypeInfo) {
					SimpleLog.debugLog("AccountTreeAdapter", "ViewHolder onClick obj instanceof AccountTypeInfo");
					adapter.listener.onAccountTypeClicked((AccountTypeInfo) obj);
				} else if (obj instanceof AccountDataInfo) {
					SimpleLog.debugLog("AccountTreeAdapter", "ViewHolder onClick obj instanceof KMAppAccountDataInfo");
					adapter.listener.onAccountClicked((AccountDataInfo)obj);
				}
			}
		}
		SimpleLog.debugLog("AccountTreeAdapter", "onClick Out End");
	}
}
