/*
 * Shows account-type entries and account entries as rows of a list, using BaseTreeAdapter to turn
 * the visible part of the tree into positions. getView gets a fresh or recycled row from
 * getViewHolder and binds the TreeEntry at that position. Type rows get the add icon and a type
 * icon. Account rows get the edit icon, a name and an optional highlight. The row and its edit
 * button carry the bound entry as tags. ExpandToggleListener, ItemLongClickListener and
 * ItemClickListener read those tags on touch and forward to the TreeEventListener given to
 * setEventListener.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;

/**
 * Tree adapter listing account types and the accounts registered under them.
 *
 */
public class AccountTreeAdapter extends BaseTreeAdapter {
	/**
	 * Row callbacks. onAccountDataLongClick is called only for account rows, and its return value
	 * decides whether the long click is consumed.
	 */
	public interface TreeEventListener {
		void onAccountTypeClicked(AccountTypeInfo item);
		void onAccountClicked(AccountDataInfo item);
		boolean onAccountDataLongClick(TreeEntry entry);
	}
	
	/**
	 * Fetched from the parent's context the first time a row is inflated, then reused for every
	 * later row.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Package-visible so ItemClickListener and ItemLongClickListener can read it. It stays null
	 * until setEventListener is called, and both listeners skip their callbacks while it is null.
	 */
	TreeEventListener listener;
	
	/**
	 * Kept as the row view's tag. Its tag field holds the TreeEntry currently bound to that row.
	 */
	class ViewHolder {
		public Object tag;
		public TextView text;
		public ImageView icon;
		public ImageView editButton;
		
		private ViewHolder() {
		}
		
		/**
		 * The entry is also copied onto the edit button, because ItemClickListener reads it from
		 * the clicked button. The row listeners instead reach it through this holder.
		 */
		void setTag(Object tag) {
			SimpleLog.debugLog("AccountTreeAdapter#ViewHolder", "setTag In");
			this.tag = tag;
			editButton.setTag(tag);
			SimpleLog.debugLog("AccountTreeAdapter#ViewHolder", "setTag Out End");
		}
	}
	
	/**
	 * Per-call pair of the row view and its holder, returned by getViewHolder to getView.
	 */
	private class ItemHolder {
		public View view;
		public ViewHolder viewHolder;
	}

	/**
	 * 
	 * setEventListener
	 * @param listener
	 * 
	 */
	public void setEventListener(TreeEventListener listener) {
		SimpleLog.debugLog("AccountTreeAdapter", "setEventListener In");
		this.listener = listener;
		SimpleLog.debugLog("AccountTreeAdapter", "setEventListener Out End");
    }
	
	/**
	 * 
	 * getViewHolder
	 * @param convertView
	 * @param parent
	 * @return viewHolder
	 * 
	 */
	private ItemHolder getViewHolder(View convertView, final ViewGroup parent) {
		SimpleLog.debugLog("AccountTreeAdapter", "getViewHolderIn");
		ItemHolder holder = new ItemHolder();
		// A non-null convertView is assumed to be a row built here, since its tag is cast straight
		// to ViewHolder.
		if (convertView == null) {
			SimpleLog.debugLog("AccountTreeAdapter", "getViewHolderconvertView == null");
			holder.viewHolder = new ViewHolder();
			
			if (inflater == null) {
				SimpleLog.debugLog("AccountTreeAdapter", "getViewHolderinflater == null");
				inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			
			View icon_view = inflater.inflate(R.layout.list_item_icon_and_text, null);
			holder.viewHolder.icon = (ImageView)icon_view.findViewById(R.id.list_item_icon);
			holder.viewHolder.text = (TextView)icon_view.findViewById(R.id.list_item_text);
			
			View itemView = inflater.inflate(R.layout.list_item_account_mng_item, null);
			holder.viewHolder.editButton = (ImageView)itemView.findViewById(R.id.account_edit);
			// The edit button dispatches item clicks. The row itself toggles expansion on click
			// and handles long clicks.
			holder.viewHolder.editButton.setOnClickListener(new ItemClickListener(this));
			/* The icon and text view is placed inside the row's item field */
			FrameLayout child_layout = (FrameLayout)itemView.findViewById(R.id.itemfield);
			child_layout.addView(icon_view);
			itemView.setOnClickListener(new ExpandToggleListener(this));
			SimpleLog.debugLog("AccountTreeAdapter", "getViewHolderm" + "IsLongTap");
			itemView.setOnLongClickListener(new ItemLongClickListener(this));
			// The recycling branch and ExpandToggleListener and ItemLongClickListener all find the
			// holder through this tag.
			itemView.setTag(holder.viewHolder);
			holder.view = itemView;
		} else {
			SimpleLog.debugLog("AccountTreeAdapter", "getViewHolderconvertView == null else");
			holder.view = convertView;
			holder.viewHolder = (ViewHolder)convertView.getTag();
		}
		SimpleLog.debugLog("AccountTreeAdapter", "getViewHolderOut End");
		return holder;
	}
	
	/**
	 * 
	 * getView
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return View
	 * 
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleLog.debugLog("AccountTreeAdapter", "getView In");
		ItemHolder holder = getViewHolder(convertView, parent);
		ViewHolder viewHolder = holder.viewHolder;
		
		// Bind
		TreeEntry treeEntry = (TreeEntry)getItem(position);
		
		TextView text = viewHolder.text;
		ImageView icon = viewHolder.icon;
		Object data = treeEntry.getData();
		// Rebinding on every call matters: a recycled row would otherwise still point its
		// listeners at the entry it last showed.
		viewHolder.setTag(treeEntry);
		String name = "";
		
		if(data instanceof AccountTypeInfo) {
			SimpleLog.debugLog("AccountTreeAdapter", "getView data instanceof AccountTypeInfo");
			viewHolder.editButton.setImageResource(R.drawable.list_icon_add);
			AccountTypeInfo accountType = (AccountTypeInfo)data;
			name = accountType.getName();
			int resId = ResourceUtil.getIconResourceIdFromSaaSType(accountType.getTypeId());
			// The type icon is shown only when ResourceUtil returns a positive resource id for the
			// type.
			if (resId > 0) {
				SimpleLog.debugLog("AccountTreeAdapter", "getView resId > 0");
				viewHolder.icon.setVisibility(View.VISIBLE);
				viewHolder.icon.setImageResource(resId);
			}
			
			// Type rows never show the long-click highlight, so any background left by a recycled
			// account row is cleared.
			if (holder != null && holder.view != null) {
				holder.view.setBackgroundDrawable(null);
			}
			
		} else if(data instanceof AccountDataInfo) {
			SimpleLog.debugLog("AccountTreeAdapter", "getView data instanceof KMAppAccountDataInfo");
			viewHolder.editButton.setImageResource(R.drawable.list_icon_edit);
			// INVISIBLE rather than GONE keeps the icon's space in the layout, so the depth
			// padding below still indents the text.
			viewHolder.icon.setVisibility(View.INVISIBLE);
			AccountDataInfo account = (AccountDataInfo)data;
			String displayName = account.getDisplayName();
			// A null or empty display name falls back to the account name. For example, a display
			// name of "" shows the account name instead.
			if (displayName == null || displayName.equals("")) {
				name = account.getAccountName();
			} else {
				name = displayName;
			}
			if (holder != null && holder.view != null) {
				// Highlighted account rows take the long-click focus colour. Otherwise the
				// background is reset, so the colour does not carry over to a recycled row.
				if (treeEntry.isHighlighted()) {
					holder.view.setBackgroundColor(parent.getResources().getColor(R.color.longclick_item_focus));
				} else {
					holder.view.setBackgroundDrawable(null);
				}
			}
		}
		text.setText(name);
		// Indents by depth: a top-level entry at depth 0 gets 0 px of left padding, and a child at
		// depth 1 gets 20 px.
		icon.setPadding(treeEntry.getDepth() * 20, icon.getPaddingTop(), icon.getPaddingRight(), icon.getPaddingBottom());
		SimpleLog.debugLog("AccountTreeAdapter", "getView Out End");
		
		return holder.view;
	}
	
}
