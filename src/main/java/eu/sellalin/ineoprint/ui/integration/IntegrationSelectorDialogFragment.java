/*
 * Shows a dialog listing the integration apps that can receive an action, and decides beforehand
 * whether that dialog is needed at all. newInstance stores the caller's context in a static field
 * shared by every instance, so newInstance must run before handleAutoSelection or onCreateDialog.
 * Both of those rebuild the candidate list through buildResolveList, which uses the preselected
 * app if one was given and otherwise the registry's default app. Each candidate is resolved to an
 * exported activity and wrapped in a ResolveEntry, which ResolveListAdapter then renders. The
 * static helpers build the title and error text for a given app.
 */
package eu.sellalin.ineoprint.ui.integration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>This fragment class is used to show the general-purpose application selection dialog.
 */
public class IntegrationSelectorDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Mode constant declared alongside MODE_CHOOSER; nothing in this class reads either of them.
     */
    public static int MODE_DEFAULT = 0;

    public static int MODE_CHOOSER = 1;
	/**
	 * Holds the dialog built by the latest onCreateDialog call; it is reset to null first, so it
	 * stays null when no host context was set.
	 */
	static AlertDialog currentDialog = null;
	private IntegrationAppManager registry = null;
	ResolveListAdapter adapter;
	private AlertDialog.Builder dialogBuilder;
	private ListView listView;
	private DialogInterface.OnClickListener clickListener = null;
	private AppResolver packageHelper;
	SelectionListener selectionListener = null;
	private ArrayList<IntegrationAppInfo> preselectedApps;
	/**
	 * Static, so the most recent newInstance call sets the context for every instance, including
	 * ones created earlier.
	 */
	private static Context hostContext;
	private static boolean suppressDialog = false;
	static int instanceCount = 0;

	/**
	 * <p>Create a new instance of {@link IntegrationSelectorDialogFragment}.
	 * @param context application context
	 * @param preselectedApp preselected application
	 * @param intent the intent information
	 */
	public static IntegrationSelectorDialogFragment newInstance(Context context, IntegrationAppInfo preselectedApp, Intent intent) {
		// The context and the suppress flag are static, so they are assigned here rather than
		// being passed in as fragment arguments.
		IntegrationSelectorDialogFragment f = new IntegrationSelectorDialogFragment();
		hostContext = context;
		suppressDialog = false;
		if (preselectedApp != null) {
			// A preselected app overrides the registry default in buildResolveList; with a null
			// app the list falls back to that default.
			f.preselectedApps = new ArrayList<IntegrationAppInfo>();
			f.preselectedApps.add(preselectedApp);
		}
		return f;
	}

	/**
	 * <p>Checks if there is a auto-selection. If this is the case, the given listener is automatically called
	 * and no dialog is shown.
	 * @param execAutoselect <code>true</code> if the automatically selection should be executed
	 * 		  otherwise <code>false</code>
	 * @return <code>true</code> if the selection dialog has to be shown otherwise <code>false</code>
	 */
	public boolean handleAutoSelection(boolean execAutoselect) {
		// Returns true only when two or more candidates resolve. With exactly one candidate, the
		// listener receives it; with none, it receives null. In both of those cases false is
		// returned, and the listener is called only when execAutoselect is set. With no host
		// context, it returns false and calls nothing.
		boolean autoSelect = false;
		if (hostContext != null) {
			ArrayList<ResolveEntry> items = buildResolveList();
			if (items != null && items.size() > 0) {
				autoSelect = true;
				// Example: one resolvable app leads to onSelected(appInfo) and a false result, so
				// the caller skips the dialog.
				if (items.size() == 1) {
					ResolveEntry re = items.get(0);
					if (execAutoselect && selectionListener != null) {
						selectionListener.onSelected(re.appInfo);
					}
					autoSelect = false;
				}
			} else {
				autoSelect = true;
				if (execAutoselect && selectionListener != null) {
					selectionListener.onSelected(null);
				}
				autoSelect = false;
			}
		}
		return autoSelect;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Resetting the dialog first means a missing host context yields a null dialog instead of
		// one left over from an earlier call.
		currentDialog = null;
		if (hostContext != null) {
			// Build the intent to be sent into this dialog
			Intent intent = new Intent("eu.sellalin.ineoprint.action.ACTIVATE");
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			ArrayList<ResolveEntry> items = buildResolveList();

			listView = new ListView(hostContext);
			// ItemClickListener is given this fragment so a tapped row can be mapped back to its
			// app through adapter.
			listView.setOnItemClickListener(new ItemClickListener(this));

			// Initialize the list adapter with the data
			adapter = new ResolveListAdapter(hostContext, items, intent);

			listView.setAdapter(adapter);
			listView.setDrawSelectorOnTop(false);
			listView.setScrollingCacheEnabled(false);

			// Build the window title
			dialogBuilder = new AlertDialog.Builder(hostContext).setTitle(R.string.common_whichApplication);
			dialogBuilder.setInverseBackgroundForced(true);
			dialogBuilder.setView(listView);

			AlertDialog dialog = dialogBuilder.create();
			// Only a row tap can close the dialog; a touch outside it does not.
			dialog.setCanceledOnTouchOutside(false);
			currentDialog = dialog;
		}
		return currentDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Forwards dialog button clicks only when a click listener has been set.
		if (clickListener != null) {
			clickListener.onClick(dialog, which);
		}
	}

	/**
	 * <p>An instance of this user interface listener interface is required by automatically called if the user
	 * selects one of the integration application items.
	 * @param selectionListener listener instance
	 */
	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * Rebuilds the registry and resolver on every call, so each call reflects the current
	 * registry. The preselected apps take priority; otherwise the single default app is used, if
	 * there is one. An app whose package has no exported activity is dropped. So an empty result
	 * means there was no candidate or none of them resolved.
	 */
	private ArrayList<ResolveEntry> buildResolveList() {
		registry = IntegrationAppManager.getInstance(hostContext, false);
		packageHelper = new AppResolver(hostContext);

		// Build the index of integration applications
		ArrayList<IntegrationAppInfo> intentApps = new ArrayList<IntegrationAppInfo>();
		if (preselectedApps != null && preselectedApps.size() > 0) {
			for (IntegrationAppInfo preselected : preselectedApps) {
				intentApps.add(preselected);
			}
		} else if (registry.getDefaultApp() != null) {
			intentApps.add(registry.getDefaultApp());
		}
		ArrayList<ResolveEntry> items = new ArrayList<ResolveEntry>();
    	for (IntegrationAppInfo appInfo : intentApps) {
    		ResolveInfo ri = packageHelper.getExportedResolveInfo(packageHelper.findActivityByPackage(appInfo.getPackageName()));
    		if (ri != null) {
			    items.add(new ResolveEntry(ri, appInfo.getAppName(), null, appInfo));
		    }
    	}
		return items;
	}

	/**
	 * One row of the dialog: the resolved activity, the label taken from the app's name, a
	 * subtitle (always null from buildResolveList), a lazily loaded icon, and the app record
	 * returned on selection.
	 */
	private final class ResolveEntry {
		ResolveInfo info;
		CharSequence label;
		Drawable icon;
		CharSequence subtitle;
		boolean enabled;
		IntegrationAppInfo appInfo;

		ResolveEntry(ResolveInfo i, CharSequence pLabel, CharSequence pSubtitle, IntegrationAppInfo pAppInfo) {
			info = i;
			label = pLabel;
			this.subtitle = pSubtitle;

			// Only an icon display value of 1 shows the icon; any other value, or a null app,
			// leaves enabled false.
			if (pAppInfo != null) {
				if (pAppInfo.getIconDisplay() == 1) {
					enabled = true;
				} else {
					enabled = false;
				}
			}
			appInfo = pAppInfo;
		}
	}

	/**
	 * A user interface adapter that binds the result list of possible applications to be used for the action.
	 */
	class ResolveListAdapter extends BaseAdapter {
		/**
		 * Carried for the adapter's lifetime; the constructor clears its component so no explicit
		 * target stays on it.
		 */
		private final Intent intent;
		private List<ResolveEntry> entries;
		private final LayoutInflater inflater;

		public ResolveListAdapter(Context context, ArrayList<ResolveEntry> items, Intent intent) {
			this.intent = intent;
			this.intent.setComponent(null);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			entries = items;
		}

		/**
		 * Maps a list position back to its app record, which is what the selection listener
		 * receives.
		 */
		public IntegrationAppInfo getAppAt(int position) {
			return (entries != null) ? entries.get(position).appInfo : null;
		}

		@Override
		public int getCount() {
			return (entries != null) ? entries.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the entry; callers use getAppAt to get the
			// app.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Views are inflated only when there is none to recycle; bindView then overwrites
				// every field it uses.
				convertView = inflater.inflate(R.layout.resolve_list_item, parent, false);
			}

			ResolveEntry item = entries.get(position);
			bindView(convertView, item);
			return convertView;
		}

		private final void bindView(View view, ResolveEntry info) {
			TextView text = (TextView) view.findViewById(R.id.text1);
			TextView text2 = (TextView) view.findViewById(R.id.text2);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

			text.setText(info.label);

			if (info.subtitle != null) {
				text2.setVisibility(View.VISIBLE);
				text2.setText(info.subtitle);
			} else {
				// GONE removes the subtitle line, so the label fills the row when there is no
				// subtitle.
				text2.setVisibility(View.GONE);
			}

			if (info.icon == null) {
				// The icon is looked up once and cached on the entry; a package that cannot be
				// found gives an empty image.
				try {
					info.icon = packageHelper.getAppIcon(info.info.activityInfo.packageName);
				} catch (PackageManager.NameNotFoundException ne) {
					info.icon = null;
				}
			}
			icon.setImageDrawable(info.icon);

			if (!info.enabled) {
				// INVISIBLE hides the icon but keeps its space, so labels stay aligned whether
				// icons are shown or not.
				icon.setVisibility(View.INVISIBLE);
			} else {
				icon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * <p>An instance of a user interface listener supporting the <code>onSelected</code> implementation which is
	 * called if the user selects one of the integration applications.
	 */
	public interface SelectionListener {

		/**
		 * <p>This method is executed if the user selects one of the integration applications. The application info
		 * contains the collected data of the selected applications.
		 * @param appInfo integration application
		 */
		public void onSelected(IntegrationAppInfo appInfo);
	}

	/**
	 * <p>Return currently error message for a given integration application.
	 * @param context application context
	 * @param isImage <code>true</code> to use the file type message
	 * @param appInfo applications to be validated
	 * @return error messages otherwise empty string
	 */
	public static String buildErrorMessage(Context context, boolean isImage, IntegrationAppInfo appInfo) {
		// Maps status -1, -2 and -3 to their messages, each formatted with the app name; -2 uses
		// the file-type message when isImage is set. Every other status returns the empty string.
		String error = "";
		switch (appInfo.getStatus()) {
			case -1:
				error = String.format(context.getString(R.string.msg_err_intent_app_nosupport_multi_files), appInfo.getAppName());
				break;
			case -2:
				if (isImage) {
					error = String.format(context.getString(R.string.msg_err_intent_app_nosupport_file_type_message), appInfo.getAppName());
				} else {
					error = String.format(context.getString(R.string.msg_err_intent_app_nosupport_file_message), appInfo.getAppName());
				}
				break;
			case -3:
				error = String.format(context.getString(R.string.msg_err_intent_app_nosupport_files_message), appInfo.getAppName());
				break;
			default:
		}
		return error;
	}

	/**
	 * <p>Builds the title text for the given integration application.
	 * @param context application context, which provides a default title
	 * @param appInfo integration application
	 * @return title
	 */
	public static String buildTitle(Context context, IntegrationAppInfo appInfo) {
		String defaultName = context.getString(R.string.mydoc_filer_action_bar_intent_apptitle_default);
		String appName;
		// A null app or a null app name both fall back to the default title text; for example,
		// buildTitle(ctx, null) formats the default name into the title template.
		if (appInfo == null || (appName = appInfo.getAppName()) == null) {
			appName = defaultName;
		}
		return String.format(context.getString(R.string.mydoc_filer_action_bar_intent_app), appName);
	}

}
