/*
 * Shows a chooser that lists the activities able to handle a given Intent and launches the one
 * picked. The constructor does all the work at once. showChooser filters the ResolveInfo list
 * through buildItems, then shows an info dialog when nothing is left, starts the only candidate
 * directly, or fills a ListView through AppListAdapter inside an AlertDialog. A tap is handled by
 * AppChooserItemClickListener, which asks the adapter for the launch Intent and then calls
 * dismiss. The caller's Intent object is reused and changed in place: its component is cleared or
 * set, and launch flags are added according to alternateFlags.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.print.PrintActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * アプリを選択するダイアログ
 *
 * アプリを選択するダイアログ処理を独自実装。
 * Intentで指定するFLAG_ACTIVITY_FORWARD_RESULTと
 * FLAG_ACTIVITY_PREVIOUS_IS_TOPの指定を呼び出し側の
 * 指定に即したものに変更する。
 *
 */
public class AppChooserDialog {

	/**
	 * Used by buildItems to resolve and label activities and by bindView to load icons.
	 */
	private PackageManager packageManager;
	/**
	 * Package-private, together with adapter, so AppChooserItemClickListener can read the chosen
	 * Intent and start it through this context.
	 */
	Context context;
	AppListAdapter adapter;

	private ListView listView;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Created only when two or more apps remain; it stays null otherwise, which dismiss checks
	 * for.
	 */
	private AlertDialog dialog;

    // 除外するコンポーネント
    private ComponentName excludedComponent = null;
    // 起動Intentに付与するフラグの切り替え
   private boolean alternateFlags = true;


	public AppChooserDialog(Context context
			, List<ResolveInfo> aListResolveInfo
			, Intent aIntent
			, int aTitle								// タイトル
			, int aMessage								// メッセージ
			, boolean aAlterFlag						// フラグ調整有無
	) {
		this.context = context;
		packageManager = this.context.getPackageManager();
		// When true, launches also carry FLAG_ACTIVITY_FORWARD_RESULT, so a result from the chosen
		// activity goes to whoever started the current activity; when false, only
		// FLAG_ACTIVITY_PREVIOUS_IS_TOP is added.
		alternateFlags = aAlterFlag;

		// The dialog or the launch happens inside the constructor, so creating an instance is what
		// shows it; there is no separate show call.
		showChooser(aListResolveInfo, aIntent, aTitle, aMessage);
	}

	private void showChooser(List<ResolveInfo> aListResolveInfo, Intent aIntent, int aTitle, int aMessage) {
		// An empty input list and a list emptied by buildItems both end in the same info dialog,
		// built from aTitle and aMessage.
		if (aListResolveInfo.size() == 0) {			// 送信するインテントを呼び出せるアプリが無い場合
			Util.showInfoDialog(this.context
					, aTitle
					, this.context.getString(aMessage)
			);
			return ;
		}
		ArrayList<AppItem> tItems = buildItems(aListResolveInfo);
		int tListCount = tItems.size();
		// コンポーネントとして除外すべきものを除外した結果0個
		if (tListCount == 0) {
			Util.showInfoDialog(this.context
					, aTitle
					, this.context.getString(aMessage)
			);
		} else {
			// アプリケーションが複数ある
			if (tListCount > 1) {
				// Two or more candidates: the list view built here lives as long as this chooser.
				listView = new ListView(this.context);
				listView.setOnItemClickListener(new AppChooserItemClickListener(this));
				// Building the adapter clears the component of aIntent, so the Intent is bound
				// only to whichever app the user later picks.
				adapter = new AppListAdapter(this.context, tItems, aIntent);
				listView.setAdapter(adapter);
				listView.setDrawSelectorOnTop(false);
				listView.setScrollingCacheEnabled(false);

				dialogBuilder = new AlertDialog.Builder(this.context).setTitle(R.string.common_whichApplication);
				dialogBuilder.setInverseBackgroundForced(true);
				dialogBuilder.setView(listView);
				dialog = dialogBuilder.create();
				dialog.show();
			// アプリが1つしかない場合は、
			// ダイアログを表示せずに即起動
			} else {
				// Exactly one candidate: it is started without any dialog, so dialog stays null.
				AppItem tAppItem = (AppItem)tItems.get(0);

				// addFlags only ORs bits in, so flags already on aIntent are kept;
				// AppListAdapter.getIntent makes the same choice.
				if (alternateFlags) {
					aIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				} else {
					aIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				}
				ActivityInfo tActInfo = tAppItem.resolveInfo.activityInfo;
				// Setting the component makes aIntent explicit, so it starts exactly this activity
				// instead of being resolved again.
				aIntent.setComponent(new ComponentName(tActInfo.applicationInfo.packageName, tActInfo.name));
				this.context.startActivity(aIntent);
			}
		}
	}

	/**
	 * ActivityInfoからIntentの作成
	 */
    private Intent createIntent(ActivityInfo activityInfo) {
        // Builds an explicit Intent naming only the activity's package and class; buildItems uses
        // it to compare components and to resolve the ActivityInfo.
        Intent intent = new Intent();

        intent.setClassName(activityInfo.packageName, activityInfo.name);
        return intent;
    }

    /**
     * リストアップされたActivityをダイアログに表示する形式に変換
     */
    private ArrayList<AppItem> buildItems(List<ResolveInfo> aListResolveInfo) {
        ArrayList<AppItem> items = new ArrayList<AppItem>();
        ResolveInfo rii;
        for (int i = 0; i < aListResolveInfo.size(); i++) {
        	rii = aListResolveInfo.get(i);
            Intent actionIntent = createIntent(rii.activityInfo);
            // An entry is dropped when it equals excludedComponent or when its activity is not
            // exported, since a non-exported activity of another app cannot normally be started
            // from here.
            if ((actionIntent == null) ||
                (excludedComponent != null && excludedComponent.equals(actionIntent.getComponent())) ||
                !actionIntent.resolveActivityInfo(packageManager, 0).exported) {
                continue;
            }
            // A new ResolveInfo carries only the resolved activityInfo; the label comes from
            // loadLabel and the summary is left null.
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = actionIntent.resolveActivityInfo(packageManager, 0);
            items.add(new AppItem(info, info.loadLabel(packageManager), null));
        }
        return items;
    }

	/**
	 * 表示中のダイアログを閉じる
	 */
	public void dismiss() {
		// Does nothing when no dialog was created (zero or one candidate) or when it is already
		// closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * アプリ選択表示用のAdpter
	 *
	 */
	class AppListAdapter extends BaseAdapter {
	    private final LayoutInflater inflater;
	    // 起動先のIntent
	    private final Intent launchIntent;
	    // アプリリスト
	    private List<AppItem> items;

	    public AppListAdapter(Context context, ArrayList<AppItem> aItems, Intent actionIntent) {
	    	launchIntent = actionIntent;
	    	// launchIntent is the same object the caller passed in, so clearing its component here
	    	// changes the caller's Intent too.
	    	launchIntent.setComponent(null);
	        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        items = aItems;
	    }

	    /**
	     * クリックされたアプリに対応するIntent
	     *
	     * @param position	クリックされたアプリ
	     * @return			起動先Intent
	     */
	    public Intent getIntent(int position) {
	    	// Returns null only when no item list was given; the click listener then does nothing.
	    	if (items == null) {
	    		return null;
	    	}
	    	// 選択されたアプリ(ResolveInfo)を取得
	        final AppItem item = items.get(position);

			// Every call adds flags to the same shared Intent, sets its component and returns that
			// instance, so the last clicked position wins.
			if (alternateFlags) {
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			} else {
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			}
	    	ActivityInfo tActInfo = item.resolveInfo.activityInfo;
	    	launchIntent.setComponent(new ComponentName(tActInfo.applicationInfo.packageName, tActInfo.name));
	        return launchIntent;
	    }
	    @Override
	    public int getCount() { return items != null ? items.size() : 0; }

	    @Override
	    public Object getItem(int position) { return position; }

	    @Override
	    public long getItemId(int position) { return position; }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        // Rows are inflated from resolve_list_item only when no recycled view is offered; a
	        // recycled row is rebound below.
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.resolve_list_item, parent, false);
	        }
	        bindView(convertView, items.get(position));
	        return convertView;
	    }

	    private final void bindView(View view, AppItem item) {
	        TextView text = (TextView)view.findViewById(R.id.text1);
	        TextView text2 = (TextView)view.findViewById(R.id.text2);
	        ImageView icon = (ImageView)view.findViewById(R.id.icon);
	        text.setText(item.label);
	        // The second line is shown only for a non-null summary and set to GONE otherwise, so
	        // recycled rows do not keep old text.
	        if (item.summary != null) {
	        	text2.setVisibility(View.VISIBLE);
	        	text2.setText(item.summary);
	        } else {
	        	text2.setVisibility(View.GONE);
	            
	        }
	        // Icons are loaded on first display and cached in the AppItem, so scrolling does not
	        // reload them; an item with a preset icon skips loading.
	        if (item.icon == null) {
	            item.icon = item.resolveInfo.loadIcon(packageManager);
	        }
	        icon.setImageDrawable(item.icon);
	    }

	}

	//データクラス
	private final class AppItem {
		AppItem(ResolveInfo aResolveInfo, CharSequence aLabel, CharSequence aSumm) {
			this.resolveInfo = aResolveInfo;
			this.label = aLabel;
			this.summary = aSumm;
			// 本アプリの印刷呼び出し部
	    	if (PrintActivity.class.getName().equals(aResolveInfo.activityInfo.name)) {
	    		// For this app's own print activity, the ResolveInfo's icon resource id and the
	    		// label are replaced; icon stays null, so bindView loads it through that
	    		// ResolveInfo.
	    		this.resolveInfo.icon = R.drawable.ic_km_launcher;
	    		this.label = context.getString(R.string.intent_lable_print);
			// ineo My Printの印刷呼び出し部
			} else if (aResolveInfo.activityInfo.name.equals("eu.sellalin.ineoMyPrintManagerPort.print.PrintActivity")) {
	    		// For the ineo My Print activity, matched by class name, the icon drawable and
	    		// label are set directly, so bindView never calls loadIcon for it.
	    		this.icon = context.getResources().getDrawable(R.drawable.ic_km_launcher_mpma);
	    		this.label = "ineo My Print";
	    	}
		}
	    ResolveInfo resolveInfo;
	    CharSequence label;
	    Drawable icon;
	    CharSequence summary;
	}


}
