/*
 * Backs a list that mixes two kinds of row: service-name header rows and account rows, which show
 * a name and an optional icon. The caller hands over the row list with setListItems, and the
 * ListView then calls getCount, getItem and getView. Each row view is tagged with a string naming
 * its kind. A recycled view is reused only for a row of the same kind and is re-inflated
 * otherwise, since the two layouts hold different child views.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

import java.util.ArrayList;

public class AccountListAdapter extends BaseAdapter {
	private static final String TAG = "AccountListAdapter";
	private static final String SAAS_SERVICE_NAME_TAG = "saas_service_name_tag";
	private static final String ACCOUNT_NAME_TAG = "account_name";

	/**
	 * Null until setListItems is called; the caller's list is kept by reference, so later changes
	 * to it show up here.
	 */
	private ArrayList<AccountListItem> items = null;
	private Context context = null;
	/**
	 * Stays null when the constructor is given a null context, and getView then returns null for
	 * every row.
	 */
	private LayoutInflater inflater = null;

	public AccountListAdapter(final Context context) {
		SimpleLog.debugLog(TAG, "AccountListAdapter In");
		this.context = context;
		if (this.context != null) {
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		SimpleLog.debugLog(TAG, "AccountListAdapter Out End");
	}

	@Override
	public int getCount() {
		SimpleLog.debugLog(TAG, "getCount In");
		// With no list set the adapter reports zero rows, so the ListView never asks for a view.
		int count = (items != null) ? items.size() : 0;
		SimpleLog.debugLog(TAG, "getCount Out End");
		return count;
	}

	@Override
	public Object getItem(final int position) {
		SimpleLog.debugLog(TAG, "getItem In");
		Object item = (items != null) ? items.get(position) : null;
		SimpleLog.debugLog(TAG, "getItem Out End");
		return item;
	}

	@Override
	public long getItemId(final int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		SimpleLog.debugLog(TAG, "getView In");
		if (inflater == null) {
			SimpleLog.debugLog(TAG, "getView mInflater is null");
			convertView = null;
			return convertView;
		}

		AccountListItem item = items.get(position);
		if (item == null) {
			SimpleLog.debugLog(TAG, "getView item is null");
			convertView = null;
			return convertView;
		}

		// A header row reuses the recycled view only when its tag marks it as a header; otherwise
		// a fresh header layout is inflated.
		if (item.getItemType() == AccountListItem.ItemType.SERVICE_NAME) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.finder_account_list_service_tag, null);
			} else if (convertView.getTag().equals(SAAS_SERVICE_NAME_TAG) == false) {
				convertView = inflater.inflate(R.layout.finder_account_list_service_tag, null);
			}

			TextView tvService = (TextView) convertView.findViewById(R.id.saas_service_name_text);
			if (tvService != null) {
				tvService.setText(item.getSaasName());
			}

			convertView.setBackgroundColor(context.getResources().getColor(R.color.account_service_title));
			// The tag is set after filling so that the next recycle can tell which layout this
			// view holds.
			convertView.setTag(SAAS_SERVICE_NAME_TAG);
		} else {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_icon_and_text, null);
			} else if (convertView.getTag().equals(SAAS_SERVICE_NAME_TAG) == true) {
				convertView = inflater.inflate(R.layout.list_item_icon_and_text, null);

			}

			TextView tvName = (TextView) convertView.findViewById(R.id.list_item_text);
			if (tvName != null) {
				tvName.setText(item.getAccountName());
			}
			Bitmap icon = item.getIcon();
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.list_item_icon);

			if (icon != null && ivIcon != null) {

				ivIcon.setImageBitmap(icon);

			}

			// Both branches set the background on every call, so a recycled view never keeps the
			// colour of its other kind.
			convertView.setBackgroundColor(context.getResources().getColor(R.color.account_item_name));

			convertView.setTag(ACCOUNT_NAME_TAG);
		}
		SimpleLog.debugLog(TAG, "getView Out End");
		return convertView;
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so a shown list redraws
	 * only when something else triggers it.
	 */
	public void setListItems(final ArrayList<AccountListItem> items) {
		SimpleLog.debugLog(TAG, "setListItems In");
		this.items = items;
		SimpleLog.debugLog(TAG, "setListItems Out End");
	}

}
