/*
 * Shows the home settings list and opens the dialogs its entries lead to. onCreate loads two
 * parallel resource-id arrays for labels and icons. When both are valid, it attaches
 * SettingListAdapter and SettingItemClickListener to the list. The scan-register dialog starts a
 * picker with request code 777. onActivityResult finds that dialog again, by field or tag, and
 * passes it the chosen local path or cloud location. A static FragmentManager, set in onCreate,
 * lets the static showScanSettingDialog show a dialog without an activity reference.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.PrintScanLayoutSettingDialogFragment;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;
import eu.sellalin.ineoprint.ui.scan.ScanRegisterDirSettingDialogFragment;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountManageActivity;

public class KMLauncherSettingActivity extends PSMFragmentActivity {

	private static final String			logTag 					= KMLauncherSettingActivity.class.getName();
	/**
	 * Static and overwritten on each onCreate, so showScanSettingDialog uses the most recently
	 * created activity's manager.
	 */
	private static FragmentManager fragmentManager = null;

	/**
	 * labelIds and imageIds are parallel: index i gives one list row. loadResourceIds guarantees
	 * equal length when it returns true.
	 */
	private int[] labelIds = null;
	private int[] imageIds = null;
	/**
	 * Set when the register dialog is shown. It is null after recreation, so onActivityResult then
	 * looks the dialog up by tag.
	 */
	private ScanRegisterDirSettingDialogFragment scanDialog  = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home_settings_activity);
		this.fragmentManager = getSupportFragmentManager();

		// When loading fails, the list gets no adapter and no click listener, so it shows nothing.
		if (loadResourceIds()) {
			final ListView settingList = (ListView) this.findViewById(R.id.km_home_setting_list);
			settingList.setAdapter(new SettingListAdapter());
			settingList.setScrollingCacheEnabled(false);
			settingList.setOnItemClickListener(new SettingItemClickListener(this));
		}
	}

	@Override
	protected void onResume() {
		// Directories are ensured before the superclass resume runs.
		Util.ensureDirectories(getApplicationContext());
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSuccess = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent();
			intent.setClass(KMLauncherSettingActivity.this, KMLauncherActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing KMLauncherActivity in the task and
			// removes activities above it, instead of stacking a new launcher.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		default:
			isSuccess = super.onOptionsItemSelected(item);
			break;
		}
		return isSuccess;
	}

	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 777 is the request code passed to ScanRegisterDirSettingDialogFragment.newInstance. The
		// tag searched is the one showScanRegisterDialog uses, so both must change together.
		if (777 == requestCode && this.scanDialog == null) {
			this.scanDialog = (ScanRegisterDirSettingDialogFragment) getSupportFragmentManager()
					.findFragmentByTag(KMLauncherMydocumentSettingDialogFragment.class.getSimpleName());
		}
		if (777 == requestCode && this.scanDialog != null) {
			int selectedStorage = this.scanDialog.getSelectedStorage();
			// Storage 1 takes a local path from the returned Uri. Storage 2 takes an UploadParcel
			// under "SaasPath". Other values, and any non-OK result, are ignored.
			if (1 == selectedStorage) {
				if (RESULT_OK == resultCode) {
					Uri uri = data.getData();
					if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
						String tmpPath = ScanFileUtils.encodeLocalPath(uri.getPath());
						this.scanDialog.setRegDirData(tmpPath);
					} else {

						Log.w(KMLauncherSettingActivity.logTag, "onActivityResult() Path is empty.");
					}
				}
			} else if (2 == selectedStorage) {
				if (RESULT_OK == resultCode) {
					UploadParcel parcel = (UploadParcel) data.getParcelableExtra("SaasPath");
					if (parcel != null) {
						String tmpPath = ScanFileUtils.encodeUploadParcel(parcel);
						this.scanDialog.setRegDirData(tmpPath);
					}
					else {
						Log.w(KMLauncherSettingActivity.logTag, "onActivityResult() UploadParcel is empty.");
					}

				}
			}

		}
	 }

	/**
	 * Returns false at the first entry that is not a resource reference, or when the two arrays
	 * differ in length. The arrays may then be partly filled.
	 */
	private final boolean loadResourceIds() {
		final Resources res = this.getResources();

		final TypedArray imageIdArray = res.obtainTypedArray(R.array.km_home_settings_list_images);
		int length = imageIdArray.length();
		imageIds = new int[length];
		for (int i = 0; i < length; i++) {
			// The default 0 comes back for entries that are not resource references, and 0 is
			// never a valid id.
			int resId = imageIdArray.getResourceId(i, 0);
			if (resId == 0) {
				Log.w(logTag, "Illegal resource.");
				return false;
			}
			imageIds[i] = resId;
		}

		final TypedArray labelArray = res.obtainTypedArray(R.array.km_home_settings_list_labels);
		length = labelArray.length();
		labelIds = new int[length];
		for (int i = 0; i < length; i++) {
			int labelId = labelArray.getResourceId(i, 0);
			if (labelId == 0) {
				Log.w(logTag, "Illegal resource.");
				return false;
			}
			labelIds[i] = labelId;
		}

		if (labelIds.length != imageIds.length) {
			Log.w(logTag, "Illegal resource.");
			return false;
		}
		return true;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// When the activity is kept across a configuration change and the WebDAV dialog holds a
		// view, it is told not to clear that view on destroy. Returning null retains no activity
		// object.
		if (WebDAVScanSettingDialog.hasRetainedView()) {
			WebDAVScanSettingDialog.setClearViewOnDestroy(false);
		}
		return null;
	}

	public static void showScanSettingDialog() {
		// Needs onCreate to have run at least once, since it shows through the static
		// fragmentManager.
		WebDAVScanSettingDialog scanSettingDialog = WebDAVScanSettingDialog.newInstance(R.string.settings_scan);
		scanSettingDialog.show(fragmentManager, logTag);
	}

	void showPrintScanLayoutDialog(int jobType) {
		PrintScanLayoutSettingDialogFragment dialog = PrintScanLayoutSettingDialogFragment.newInstance(null, jobType);
		dialog.show(this.getSupportFragmentManager(), "PrintScanLayoutSettingDialogFragment");
	}

	final void showMydocumentSettingDialog() {
			KMLauncherMydocumentSettingDialogFragment fragment = KMLauncherMydocumentSettingDialogFragment.newInstance();

			fragment.show(getSupportFragmentManager(), "KMLauncherMydocDeleteConfDialogFragment");
	}

	final void showScanRegisterDialog() {
		// The simple name of the document settings fragment is reused as this dialog's tag, and
		// onActivityResult looks it up by that same tag.
		scanDialog = ScanRegisterDirSettingDialogFragment.newInstance(777);
		scanDialog.setHomeButtonType(AccountManageActivity.homeButtonOk);
		scanDialog.show(getSupportFragmentManager(), KMLauncherMydocumentSettingDialogFragment.class.getSimpleName());
	}

	final void showDefaultPaperDialog(){
			KMLauncherEtcDefaultPaperDialogFragment fragment = KMLauncherEtcDefaultPaperDialogFragment.newInstance();
			fragment.show(getSupportFragmentManager(), KMLauncherEtcDefaultPaperDialogFragment.class.getSimpleName());

	}
	/**
	 * One row per entry of labelIds. getItem always returns null and getItemId always returns 0,
	 * so rows are identified through views.
	 */
	class SettingListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return labelIds.length;
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;

			if (convertView == null) {
				// Inflates only when there is no recycled view; recycled rows are refilled below.
				view = getLayoutInflater().inflate(R.layout.home_settings_list_item, null);
			} else {
				view = convertView;
			}
			final TextView text = (TextView) view.findViewById(R.id.km_home_setting_item_text);
			if (text != null) {
				text.setText(getString(labelIds[position]));
			}
			final ImageView image = (ImageView) view.findViewById(R.id.km_home_setting_item_image);
			if (image != null) {
				image.setImageResource(imageIds[position]);
			}
			// Each row's view is tagged with its label resource id.
			view.setTag(labelIds[position]);
			return view;
		}
	}
}
