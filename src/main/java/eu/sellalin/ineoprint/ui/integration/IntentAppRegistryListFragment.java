/*
 * Lists the registered integration apps and can also register a new app from the fragment's
 * arguments. onCreateView inflates the layout, gets the IntegrationAppManager and builds the
 * selection checkbox and the list adapter. onActivityCreated then checks the arguments, adds the
 * app and reports a result code to the host activity through OnRegistListener, which onAttach
 * requires the host to implement. The adapter's items list is shared state that onPositive and
 * getSelectedItem index by position, and reloadList swaps in a whole new adapter. confirmRelease,
 * reached through refreshSelection, opens a dialog whose positive answer removes the app and
 * rebuilds the list.
 */
package eu.sellalin.ineoprint.ui.integration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ToastHelper;

import java.util.ArrayList;

/**
 * This fragment class represents a list view instance to manage all available integration applications.
 */
public class IntentAppRegistryListFragment extends Fragment implements IntentMessageDialogFragment.Listener {
	private View rootView = null;
	Context context;
	Activity activity;
	LinearLayout settingsLayout = null;
	AppListAdapter adapter = null;
	IntegrationAppManager registry = null;
	private Bundle arguments = null;
	/**
	 * -1 means no row is selected, and getSelectedItem returns null for it.
	 */
	int selectedPosition = -1;

	/**
	 * <p>An instance of an listener interface which will be executed after first interaction of incoming calls.
	 */
	public interface OnRegistListener {

		/**
		 * <p>Notifies the caller that the registry has executed the parameter.
		 * @param resultCode successful run information
		 * @param resultMessage run error information
		 */
		public void onRegistResult(int resultCode, String resultMessage);
	}

	/**
	 * Set in onAttach from the host activity; it receives every registration outcome and the
	 * values of a cancelled dialog.
	 */
	private OnRegistListener registListener = null;

	/**
	 * <p>Creates the user interface elements of this fragment.
	 * @param inflater inflater instance
	 * @param container the parent layout container
	 * @param savedInstanceState handle key
	 * @return the created view instance
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settings_intent_app_fragment, container, false);

		// Kept for onActivityCreated, which runs after onCreateView; null arguments mean the
		// fragment only shows the list and registers nothing.
		arguments = getArguments();

		context = rootView.getContext();
		settingsLayout = (LinearLayout) rootView.findViewById(R.id.settings_intent_app_fragment_layout);

		// Must be set before setupSwitch and reloadList, because both read the registry.
		registry = IntegrationAppManager.getInstance(context, false);

		setupSwitch();
		reloadList();

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// A host that does not implement OnRegistListener makes attaching fail at once with
		// ClassCastException.
		if (!(activity instanceof OnRegistListener)) {
			throw new ClassCastException("unimplemented instance 'OnRegistListener'");
		} else {
			registListener = (OnRegistListener) activity;
		}
	}

	@Override
	public void onActivityCreated(Bundle activityState) {
		super.onActivityCreated(activityState);
		// Result codes are 1 for a bad parameter, 2 for a duplicate, 3 when the limit is reached,
		// 4 when adding fails, and Activity.RESULT_OK on success; each path reports exactly once.
		if (arguments != null && registListener != null) {
			String msg;
			if (registry.isAppLimitReached()) {
				msg = "The maximum which can be registered was exceeded";
				registListener.onRegistResult(3, msg);
				return;
			}
			IntegrationAppInfo app = new IntegrationAppInfo();

			String name = arguments.getString("param_app_name");
			if (name != null) {
				app.setAppName(name);
			}

			// Missing flags default to 2, and only 1 or 2 pass the check below, so passing 0 for
			// any flag gives result code 1.
			int disp = arguments.getInt("param_icon_disp", 2);
			app.setIconDisplay(disp);

			disp = arguments.getInt("param_menu_disp", 2);
			app.setMenuDisplay(disp);

			disp = arguments.getInt("param_multi_files", 2);
			app.setMultiFiles(disp);

			name = arguments.getString("param_support_files");
			if (name != null) {
				app.setSupportFiles(name);
			}

			// Expects "package,class" and splits at the first comma, so "a.b,a.b.C" gives package
			// a.b and class a.b.C; without a comma both stay empty and the check below fails.
			String packAndCls = arguments.getString("param_package_class_name");
			String pack = "";
			String cls = "";
			if (packAndCls != null) {
				int i = packAndCls.indexOf(",");
				if (i >= 0) {
					pack = packAndCls.substring(0, i);
					cls = packAndCls.substring(i + 1);
				}
			}
			app.setPackageName(pack);
			app.setClassName(cls);
			app.setInstalled(1);

			// An empty name, package or class, or any flag outside 1..2, rejects the app before
			// the registry is consulted.
			if (app.getAppName().equals("") ||
					pack.equals("") ||
					cls.equals("") ||
					(app.getIconDisplay() != 1 && app.getIconDisplay() != 2) ||
					(app.getMenuDisplay() != 1 && app.getMenuDisplay() != 2) ||
					(app.getMultiFiles() != 1 && app.getMultiFiles() != 2)) {
				msg = "A parameter has an error";
				registListener.onRegistResult(1, msg);
				return;
			}

			// Checked before adding, so registering the same app again reports 2 and adds no
			// second entry.
			if (registry.containsApp(app)) {
				msg = "Already registered";
				registListener.onRegistResult(2, msg);
				return;
			}

			if (registry.addApp(app)) {
				// The existing adapter is refilled in place instead of being replaced, so the
				// ListView keeps the same adapter.
				if (adapter != null) {
					ArrayList<RegistryItem> items = buildItems();
					adapter.setItems(items);
					adapter.refresh();
				}
				msg = "Success";
				registListener.onRegistResult(Activity.RESULT_OK, msg);
			} else {
				msg = "Internal error";
				registListener.onRegistResult(4, msg);
				return;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt only when refreshAppList reports a change; the null checks skip this
		// when the view has not been created.
		boolean refreshNeedrefresh = false;
		if (registry != null) {
			if (adapter != null) {
				refreshNeedrefresh = registry.refreshAppList();
				if (refreshNeedrefresh) {
					reloadList();
				}
			}
		}
	}

	/**
	 * The checkbox shows the stored selection, where 1 means checked, and it can be toggled only
	 * while a default app exists; otherwise it is disabled.
	 */
	public void setupSwitch() {
		CheckBox intentAppSelection = (CheckBox) rootView.findViewById(R.id.settings_intent_selection_switch);
		IntegrationInfoDbHelper dbHelper = IntegrationInfoDbHelper.getInstance(context);
		int selection = dbHelper.getSelection();
		if (selection == 1) {
			intentAppSelection.setChecked(true);
		} else {
			intentAppSelection.setChecked(false);
		}

		if (registry.getDefaultApp() != null) {
			intentAppSelection.setOnCheckedChangeListener(new RegistryCheckedListener(this));
		} else {
			intentAppSelection.setEnabled(false);
		}
	}

	/**
	 * Each call creates a new adapter, so code must reach items through the adapter field and not
	 * through an older reference; the long-click listener is attached again each time.
	 */
	public void reloadList() {

		ListView screenItemsList = (ListView) rootView.findViewById(R.id.intent_app_registry_listview);
		ArrayList<RegistryItem> items = buildItems();
		adapter = new AppListAdapter(context, R.layout.settings_intent_app_list_item, items);
		adapter.setLongClickListener(new RegistryLongClickListener(this));
		screenItemsList.setAdapter(adapter);
	}

	/**
	 * Item ids are 0-based positions in getPrintableApps order; they become the row tags and are
	 * used as list positions by onPositive and getSelectedItem.
	 */
	protected ArrayList<RegistryItem> buildItems() {
		ArrayList<RegistryItem> items = new ArrayList<RegistryItem>();
		ArrayList<IntegrationAppInfo> allInfo = registry.getPrintableApps();
		for (int i = 0; i < allInfo.size(); i++) {
			IntegrationAppInfo info = allInfo.get(i);
			int id = i;
			RegistryItem item = new RegistryItem(id, info);
			items.add(item);
		}
		return items;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public class AppListAdapter extends ArrayAdapter<RegistryItem> {
		final IntentAppRegistryListFragment fragment = IntentAppRegistryListFragment.this;
		ArrayList<RegistryItem> items;
		private LayoutInflater inflater;
		private View.OnLongClickListener longClickListener = null;

		public AppListAdapter(Context context, int resourceId, ArrayList<RegistryItem> items) {
			super(context, resourceId, items);
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Clears and refills the same list object given to the ArrayAdapter constructor, so the
		 * base adapter sees the new contents too.
		 */
		public void setItems(ArrayList<RegistryItem> items) {
			this.items.clear();
			this.items.addAll(items);
		}

		/**
		 * invalidateViews makes the visible rows bind their data again, including recycled ones.
		 */
		public void refresh() {
			notifyDataSetChanged();
			ListView list = (ListView) rootView.findViewById(R.id.intent_app_registry_listview);
			list.invalidateViews();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			if (view == null) {
				view = inflater.inflate(R.layout.settings_intent_app_list_item, null);
			}
			if (position >= 0 && position < items.size()) {
				RegistryItem item = items.get(position);
				if (item != null) {
					LinearLayout checkedlayout;
					checkedlayout = (LinearLayout) view.findViewById(R.id.settings_intent_app_line);
					TextView textView;
					textView = (TextView) view.findViewById(R.id.settings_intent_app_display_name);
					CheckBox checkBox;
					checkBox = (CheckBox) view.findViewById(R.id.settings_intent_app_default_checkbox);

					IntegrationAppInfo info;
					info = item.getAppInfo();
					// Rows of standard apps have their listener cleared, because a recycled view
					// may still carry one from an earlier row.
					if (!info.isStandardApp()) {
						checkedlayout.setOnLongClickListener(longClickListener);
					} else {
						checkedlayout.setOnLongClickListener(null);
					}
					checkedlayout.setTag(Integer.valueOf(item.getId()));
					// Cleared before setChecked so that binding a recycled row does not fire the
					// previous row's ItemCheckedListener.
					checkBox.setOnCheckedChangeListener(null);
					textView.setText(info.getAppName());

					if (IntegrationAppManager.isDefaultApp(info)) {
						checkBox.setChecked(true);
					} else {
						checkBox.setChecked(false);
					}

					checkBox.setOnCheckedChangeListener(new ItemCheckedListener(this));

					// The host activity must be an IntentAppSettingsActivity, or this cast throws;
					// the checkboxes are locked while action mode is active.
					if (((IntentAppSettingsActivity) activity).isActionModeActive()) {
						checkBox.setEnabled(false);
					} else {
						checkBox.setEnabled(true);
					}
					checkBox.setTag(Integer.valueOf(item.getId()));
					// Rows marked checked get the highlight colour; other rows have their
					// background reset because views are recycled.
					if (item.getChecked()) {
						view.setBackgroundColor(parent.getResources().getColor(R.color.longclick_item_focus));
					} else {
						view.setBackgroundDrawable(null);
					}
				}
			}
			return view;
		}

		/**
		 * The position is passed as the dialog parameter so that onPositive knows which row to
		 * remove; dialog id 2 marks a release confirmation.
		 */
		public void confirmRelease(int position) {
			IntegrationAppInfo info = items.get(position).getAppInfo();
			IntentMessageDialogFragment msgFrag = IntentMessageDialogFragment.newInstance(
					2,
					String.format(getString(R.string.msg_settings_intent_app_release_confirm), info.getAppName()),
					position,
					0,
					null
			);
			msgFrag.setListener(IntentAppRegistryListFragment.this);
			msgFrag.show(getActivity().getSupportFragmentManager(), "DelDialogFragment");
		}

		public void setLongClickListener(View.OnLongClickListener longClickListener) {
			this.longClickListener = longClickListener;
		}

	}

	@Override
	public void onPositive(int dialogId, int dialogParam, int requestCodeStart, String iconPath) {
		// Only dialog id 2 acts here; dialog id 1, the failure message, needs no further action.
		if (dialogId == 2) {
			// For a position out of range, appId stays -1 and is passed to removeApp as it is.
			long appId = -1L;
			int position = dialogParam;
			if (position >= 0 && position < adapter.items.size()) {
				appId = adapter.items.get(position).getAppInfo().getId();
			}

			if (registry.removeApp(appId)) {
				adapter.items.remove(position);
				// When no default app remains, the stored selection is set to 0 and the switch is
				// rebuilt, so it shows unchecked and disabled.
				if (registry.getDefaultApp() == null) {
					IntegrationInfoDbHelper.getInstance(context).updateSelection(0);
					setupSwitch();
				}
				reloadList();
				ToastHelper.showToastById(context, R.string.msg_settings_intent_app_release_complete);
			} else {
				IntentMessageDialogFragment msgFrag = IntentMessageDialogFragment.newInstance(
						1,
						getString(R.string.msg_settings_intent_app_release_failed),
						position,
						0,
						null);
				msgFrag.setListener(this);
				msgFrag.show(getActivity().getSupportFragmentManager(), "DelNgDialogFragment");
			}
		}
	}

	@Override
	public void onNegative(int dialogId, int dialogParam, int requestCodeStart, String iconPath) {
	}

	@Override
	public void onCancel(int dialogId, int dialogParam, int requestCodeStart, String iconPath) {
		// Passes the dialog's requestCodeStart and iconPath on as the result code and message.
		registListener.onRegistResult(requestCodeStart, iconPath);
	}

	/**
	 * Returns null when no valid row is selected.
	 */
	public RegistryItem getSelectedItem() {
		int position = getSelectedPosition();
		if (position >= 0 && position < adapter.items.size()) {
			return adapter.items.get(position);
		}
		return null;
	}

	public void notifyListChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * confirmRelease indexes items directly, so a valid selection must be set before this is
	 * called.
	 */
	public void refreshSelection() {
		adapter.confirmRelease(getSelectedPosition());
	}
}
