/*
 * Drives the print settings screen. It owns the PrintSetting list adapter and opens the value
 * dialogs for copies, page range, N-up and secure print, then writes what those dialogs return
 * back into the adapter's items. Favorites for the current MFP id are read and stored through
 * FavoriteManager. On a special model whose favorite is not yet loaded, a favorite holding
 * LANDSCAPE for item 115 is refused and the previous choice is restored. The adapter's state is
 * rebuilt into a fresh MfpPrintParam on each request, and that param feeds the PJL header, the
 * preview layout indices and the print image. Page and N-up edits are snapshotted before they are
 * applied, so a prohibited-combination result can put the old values back.
 */
package eu.sellalin.ineoprint.ui.print;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AbsPrintScanActivity;
import eu.sellalin.ineoprint.ui.common.PrintLayout;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.common.SelectionHolder;
import eu.sellalin.ineoprint.ui.common.SettingsRequest;
import eu.sellalin.ineoprint.ui.common.setting.AbsSettingFragment;
import eu.sellalin.ineoprint.ui.common.setting.AbsSettingValue;
import eu.sellalin.ineoprint.ui.common.setting.DeviceInfoFetcher;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter.SettingItem;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanValueSettingDialogFragment;
import eu.sellalin.ineoprint.ui.common.setting.SettingEntry;
import eu.sellalin.ineoprint.ui.common.setting.favorite.AbsPrintScanFavoriteDialogFragment;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteData;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteDataList;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteManager;
import eu.sellalin.ineoprint.ui.common.setting.favorite.PrintScanFavoriteDetailData;
import eu.sellalin.ineoprint.ui.common.setting.favorite.PrintScanFavoriteDetailListData;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.MfpParamBase;
import jp.co.dalvolor.sdk.common.MfpSettingBoolean;
import jp.co.dalvolor.sdk.common.MfpSettingInteger;
import jp.co.dalvolor.sdk.print.MfpPrintParam;

/**
 * Implements OnUpdateValuesListener so that every value dialog opened here can take this fragment
 * as its callback. Results come back through onUpdateValues, which tells them apart by the simple
 * class name of the dialog that produced them.
 */
public class PrintSettingFragment extends AbsSettingFragment implements PrintScanValueSettingDialogFragment.OnUpdateValuesListener {

	private static final long serialVersionUID = 8228735651938419621L;
	/**
	 * Tag passed to every Logger call in this class, so trace, note and error lines can be matched
	 * to this fragment.
	 */
	private static final String CLASS_NAME = PrintSettingFragment.class.getSimpleName();
	/**
	 * Set only by createPrintScanSettingListAdapter. The dialog, backup and prohibited-combination
	 * methods read it without a null check, so the adapter must be created before any of them run.
	 */
	private PrintSetting mPrintSettingAdapter;
	/**
	 * Either created by createFavoriteDialogFragment or handed in through
	 * setFavoriteDialogFragment, and returned by getFavoriteDialogFragment.
	 */
	private PrintFavoriteDialogFragment mPrintFavoriteDialogFragment;
	/**
	 * Holds the most recent dialog shown by this fragment. Each show method overwrites it.
	 */
	private DialogFragment mDialogFragment;
	/**
	 * Parameter for automatic execution. setAutoExecutionParam consumes it once and then sets it
	 * back to null, so later calls do nothing.
	 */
	private MfpPrintParam mMfpPrintParamforPrintActivity = null;

	public static PrintSettingFragment newInstance() {
		// The arguments come from the base class's createBundle, so the base fragment finds its
		// expected bundle on creation.
		PrintSettingFragment fragment = new PrintSettingFragment();
		if (fragment != null) {
			fragment.setArguments(createBundle());
		}
		return fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		Spinner spinner = (Spinner) parent;
		if (spinner == null) {
			return;
		}

		Object selectObj = spinner.getSelectedItem();
		if (selectObj == null) {
			return;
		}

		// The cast assumes every spinner entry is a String. Any other item type would throw
		// ClassCastException.
		String selected = (String) selectObj;

		/* 先頭項目の選択時はお気に入り設定ボタンを押下不能へ */
		String selectLabel = getString(R.string.print_setting_printer_header_label);
		View tool = getActivity().findViewById(R.id.print_scan_setting_favorite_setting);
		if (tool != null) {
			// The button stays enabled for every label except the header label, which
			// getDefaultFavoriteName also returns.
			tool.setEnabled(!selectLabel.equals(selected));
		}

		FavoriteDataList favoriteList = getFavoriteListData();
		if (favoriteList != null) {
			int count = favoriteList.getFavoriteCount();
			// Scans the favorites in order and stops at the first name match because of the break
			// below. If two favorites share a name, the earlier one wins.
			for (int i = 0; i < count; i++) {
				FavoriteData data = favoriteList.getFavoriteAt(i);
				if (data != null) {
					if (data.getName().equals(selected)) {
						// On a special model whose favorite is not loaded yet, each favorite is
						// first checked for a landscape orientation. Every other case saves the
						// favorite as current, sends ResultCode(16) to the listener and drops the
						// temporary favorite name.
						if (mPrintSettingAdapter != null && mPrintSettingAdapter.isSpecialModel()
								&& ! mPrintSettingAdapter.favoriteLoaded) {
							/* 縦向き・横向き読み込み可否の確認 */
							if (checkOrientationFromCurrentFavoriteData(data)) {
								/* 読み込み不可のお気に入りを選択した場合 */
								/* 元の状態に戻すため、お気に入りの状態を読み込む。 */
								String oldCurrentFavorite = FavoriteManager.loadCurrentFavoriteName(getActivity(), mMfpId, 0);
								/* 通知ダイアログ表示 */
								ArrayList<String> prohibitList = new ArrayList<String>();
								// A one-entry message list for the load-failed dialog. The
								// previous current favorite name was read on the line above,
								// before anything was saved, so it still names the earlier choice.
								prohibitList.add(ProhibitCombHelper.getProhibitCombMessage(getActivity(), 117));
								showFavoriteLoadFailedDialog(selected, prohibitList);
								/* スピナーを戻す。 */
								String[] list = getFavoriteNameList();
								if (list != null) {
									// 復帰するお気に入りインデックス
									int loadFavorite = 0;
									// Looks for the earlier favorite in the name list. The last
									// match wins, and if nothing matches the spinner returns to
									// index 0. Example: the list [X, A, B] with old name B gives
									// index 2.
									for (int j = 0; j < list.length; j++){
										if (list[j] != null) {
											if (list[j].equals(oldCurrentFavorite)) {
												loadFavorite = j;
											}
										}
									}
									// Spinner.setSelection may fire onItemSelected again. That
									// second call takes the restored name through the normal
									// matching path.
									spinner.setSelection(loadFavorite);
								}
							}
							else {
								/* その他のお気に入りを選択した場合 */
								/* 状態を保存 */
								FavoriteManager.saveCurrentFavoriteId(getActivity(), mMfpId, 0, data.getId());
								/* 画面を更新 */
								mListener.accept(new ResultCode(16));
								/* 一時保存データを削除 */
								deleteTempFavoriteName();
							}
						}
						else {
							/* 状態を保存 */
							FavoriteManager.saveCurrentFavoriteId(getActivity(), mMfpId, 0, data.getId());
							/* 画面を更新 */
							mListener.accept(new ResultCode(16));
							/* 一時保存データを削除 */
							deleteTempFavoriteName();
						}
						// Leaving the loop after the first match keeps the save and the refresh
						// from running twice.
						break;
					}
				}
			}
		}

		/* 自動実行用のパラメータがあれば適用する */
		setAutoExecutionParam();
	}

	@Override
	protected AbsSettingValue getSettingWorker(int kind) {
		// The cast requires the host to be an AbsPrintScanActivity. When the fragment is detached,
		// null is returned and no worker is built.
		AbsPrintScanActivity activity = (AbsPrintScanActivity) getActivity();

		if (activity != null) {
			return new MfpProductSetting(getActivity(), activity.getMfpInfo(), kind);
		}
		return null;
	}

	/**
	 * Show copies select dialog.
	 */
	public void showCopiesSelectDialog(SettingItem settingItem) {
		// Parses the item's g field and the first two entries of its e list with Integer.parseInt.
		// A non-numeric string throws NumberFormatException before the dialog is created. The
		// result comes back through the copies branch of onUpdateValues.
		mDialogFragment = PrintCopiesSelectDialogFragment.newInstance(settingItem.setting.a,
				Integer.parseInt(settingItem.setting.g),
				Integer.parseInt((String) settingItem.setting.e.get(0)), Integer.parseInt((String) settingItem.setting.e.get(1)), this);
		if (mDialogFragment != null) {
			mDialogFragment.show(getFragmentManager(), PrintCopiesSelectDialogFragment.class.getSimpleName());
		}
	}

	/**
	 * Show page select dialog.
	 */
	public void showPageSelectDialog(SettingItem settingItem) {
		// Items 111 and 112 are the keys that backupPageSetting saves as start and end page. Each
		// one falls back to 1 when the item, its setting or its g field is missing.
		SettingItem pageInputStart = mPrintSettingAdapter.findItem(111);
		SettingItem pageInputEnd = mPrintSettingAdapter.findItem(112);

		int startPage = 1;
		if ( pageInputStart != null && pageInputStart.setting != null && pageInputStart.setting.g != null ) {
			startPage = Integer.parseInt(pageInputStart.setting.g);
		}

		int endPage = 1;
		if ( pageInputEnd != null && pageInputEnd.setting != null && pageInputEnd.setting.g != null ) {
			endPage = Integer.parseInt(pageInputEnd.setting.g);
		}

		// The dialog starts in all-pages mode only when g is exactly "ALL". The size of the e list
		// is passed as the third argument.
		mDialogFragment = PrintSettingPageSelectDialogFragment.newInstance(settingItem.setting.a,
				settingItem.setting.g.equals("ALL"), settingItem.setting.e.size(), startPage, endPage, this );
		if (mDialogFragment != null) {
			mDialogFragment.show(getFragmentManager(), PrintSettingPageSelectDialogFragment.class.getSimpleName());
		}
	}

	/**
	 * Show nup setting dialog.
	 */
	public void showNupSettingDialog() {
		// Items 32, 33 and 35 are the same three that the N-up branch of onUpdateValues rewrites
		// and backupNupSetting snapshots. A key that is not found goes into the array as null.
		SettingItem[] list = new SettingItem[] {
				mPrintSettingAdapter.findItem(32),
				mPrintSettingAdapter.findItem(33),
				mPrintSettingAdapter.findItem(35)

		};
		mDialogFragment = PrintNupSettingDialogFragment.newInstance(list, this);
		if (mDialogFragment != null) {
			mDialogFragment.show(getFragmentManager(), PrintNupSettingDialogFragment.class.getSimpleName());
		}
	}

	/**
	 * Interface method to update changed setting values.
	 */
	@Override
	public void onUpdateValues(SettingEntry settingItem) {
		// Chooses a branch by comparing the entry's name with each dialog's simple class name. The
		// page and N-up branches return on their own, so only the copies branch reaches the final
		// update check. An unknown name does nothing because update stays false.
		boolean update = false;
		boolean isNup = false; /* Nup OFFの選択フラグ */
		if (settingItem.name.equals(PrintCopiesSelectDialogFragment.class.getSimpleName())) {
			// value2 holds the new count, and settingItem.value is the key of the item to change.
			int newValue = ((IntPrintSetting) settingItem).value2;
			SettingItem existItem = mPrintSettingAdapter.findItem(settingItem.value);
			// A count of zero or less, or a key with no item, is ignored.
			if (existItem != null && newValue > 0) {
				String newVal = Integer.toString(newValue);
				// An unchanged value leaves update false, so the listener gets nothing. The list
				// is still invalidated below.
				if (!existItem.setting.g.equals(newVal)) {
					/* 値の変更 */
					update = true;
					SettingItem[] items = new SettingItem[] { existItem };
					String[] oldVal = new String[] { existItem.setting.g };
					existItem.setting.g = newVal;
					//存在するが同じ値の場合に変更なしと判定する。
				}
				mPrintSettingAdapter.notifyDataSetInvalidated();
			}
		} else if (settingItem.name.equals(PrintSettingPageSelectDialogFragment.class.getSimpleName())) {
			// Any further step would dereference the adapter, so a missing adapter ends here
			// without a callback.
			if (mPrintSettingAdapter == null) {
				return;
			}

			MultiValuePrintSetting pageSetting = (MultiValuePrintSetting)settingItem;

			SettingItem[] items = new SettingItem[] { null, null, null };
			String[] oldVal = new String[] { null, null, null };

			// 設定値チェック
			int startPage = pageSetting.firstValue;
			int endPage = pageSetting.secondValue;
			// A page number of zero or less rejects the whole change before any item is touched.
			if ( startPage<=0 || endPage<= 0 ){
				return;
			}

			// ページ範囲(全ページ or ページ指定)
			SettingItem pageRangeSetting = mPrintSettingAdapter.findItem(pageSetting.value);

			/* Backup */
			PageBackup backup = null;
			if ( pageRangeSetting != null ){
				// The snapshot is taken before any item changes, so a rejected combination can
				// restore all three values together.
				backup = backupPageSetting();

				// 全ページ or ページ指定判定
				String newRange = null;
				// When enabled is set, the all-pages choice is the first entry of the e list.
				// Otherwise the second entry is used, falling back to the first when there is only
				// one.
				if ( pageSetting.enabled ){
					// 全ページ
					newRange = (String) pageRangeSetting.setting.e.get(0);
				} else {
					// ページ指定
					if ( 1 < pageRangeSetting.setting.e.size() ){
						newRange = (String) pageRangeSetting.setting.e.get(1);
					} else {
						// 候補が1件以下の場合、取得値の先頭
						newRange = (String) pageRangeSetting.setting.e.get(0);
					}
				}
				// The item is rewritten, and update is flagged, only when the chosen range string
				// differs from the current g.
				if (!pageRangeSetting.setting.g.equals(newRange)) {
					update = true;
					items[0] = pageRangeSetting;
					oldVal[0] = pageRangeSetting.setting.g;
					pageRangeSetting.setting.g = newRange;
				}
			}

			// 開始ページ・終了ページ
			SettingItem startPageSetting = mPrintSettingAdapter.findItem(111);
			SettingItem endPageSetting = mPrintSettingAdapter.findItem(112);

			// nullチェック
			if ( startPageSetting != null && endPageSetting != null ){
				// 大小チェック
				String newStartPage = null;
				String newEndPage = null;
				// The pages are ordered so the smaller one becomes the start. Example: first 9 and
				// second 3 give start 3 and end 9. Equal values take the else branch and set both
				// to the same number.
				if ( pageSetting.firstValue < pageSetting.secondValue ){
					newStartPage = String.valueOf(pageSetting.firstValue);
					newEndPage = String.valueOf(pageSetting.secondValue);
				} else {
					newStartPage = String.valueOf(pageSetting.secondValue);
					newEndPage = String.valueOf(pageSetting.firstValue);
				}

				// 開始ページ設定
				if (!startPageSetting.setting.g.equals(newStartPage)) {
					update = true;
					items[1] = pageRangeSetting;
					oldVal[1] = pageRangeSetting.setting.g;
					startPageSetting.setting.g = newStartPage;
				}

				// 終了ページ設定
				if (!endPageSetting.setting.g.equals(newEndPage)) {
					update = true;
					items[2] = pageRangeSetting;
					oldVal[2] = pageRangeSetting.setting.g;
					endPageSetting.setting.g = newEndPage;
				}
			}

			// Checks prohibited combinations using the page range item's a field. A selected value
			// of 0 means no conflict, so ResultCode(1) and a SettingsRequest are sent. Otherwise
			// only the request is sent and the backup is written back.
			if (update) {
				/* Check prohibit comb. */
				SelectionHolder prohibitCombResult = updateProhibitComb(pageRangeSetting.setting.a);

				if (prohibitCombResult.getSelected() == 0) {
					mListener.accept(new ResultCode(1));
					mListener.accept(new SettingsRequest(settingItem.value, null, null));
				}
				else {
					mListener.accept(new SettingsRequest(settingItem.value, null, null));
					// Restores range, start page and end page from the snapshot taken before the
					// edit.
					loadBackPageSetting(backup);
				}
			}
			// The list is invalidated even when nothing changed, so the rows redraw after the
			// dialog closes.
			mPrintSettingAdapter.notifyDataSetInvalidated();
			return;
		} else if (settingItem.name.equals(PrintNupSettingDialogFragment.class.getSimpleName())) {
			// The dialog returns the N-up value in label, the page order in valueText and the
			// border in description.
			StringPrintSetting nup = (StringPrintSetting)settingItem;
			ArrayList<SettingItem> itemArray = new ArrayList<SettingItem>();
			ArrayList<String> oldValArray = new ArrayList<String>();

			/* Backup */
			mBackupNup = backupNupSetting();

			// Nup (１面へ集約)上段
			SettingItem nupSetting = mPrintSettingAdapter.findItem(32);
			if (nupSetting != null && nupSetting.setting != null) {
				itemArray.add(nupSetting);
				oldValArray.add(nupSetting.setting.g);
				nupSetting.setting.g = nup.label;
				// OFF選択は表裏集約解除OFF
				if ("OFF".equals(nup.label)) {
					isNup = true;
				}
			}

			// Nup (１面へ集約)下段
			SettingItem pageOrderSetting = mPrintSettingAdapter.findItem(33);
			if (pageOrderSetting != null && pageOrderSetting.setting != null) {
				itemArray.add(pageOrderSetting);
				oldValArray.add(pageOrderSetting.setting.g);
				// ラジオボタンのノッチ位置の連動 (Nup OFF時：LTR)
				if (isNup) {
					pageOrderSetting.setting.g = "FROM_LEFT_TO_RIGHT";
				}
				else {
					pageOrderSetting.setting.g = nup.valueText;
				}
			}

			// Nup (ページごとに枠線)
			SettingItem pageBorderSetting = mPrintSettingAdapter.findItem(35);
			if (pageBorderSetting != null && pageBorderSetting.setting != null) {
				itemArray.add(pageBorderSetting);
				oldValArray.add(pageBorderSetting.setting.g);
				// ラジオボタンのノッチ位置の連動 (Nup OFF時：OFF)
				if (isNup) {
					pageBorderSetting.setting.g = "OFF";
				}
				else {
					pageBorderSetting.setting.g = nup.description;
				}
			}
			// Unlike the page branch, N-up sends both callbacks unconditionally, with no
			// prohibited-combination check here.
			mListener.accept(new ResultCode(1));
			mListener.accept(new SettingsRequest(settingItem.value, null, null));
			mPrintSettingAdapter.notifyDataSetInvalidated();
			return;
		}

		// Only the copies branch arrives here, and it notifies the listener only when the count
		// actually changed.
		if (update) {
			mListener.accept(new ResultCode(1));
			mListener.accept(new SettingsRequest(settingItem.value, null, null));
		}
	}

	/**
	 * 現在の機能設定のデータを取得します。
	 * @return	印刷設定のIDと選択中の値のMAPです。
	 */
	public SparseArray<SettingItem> getPrintSettingMap() {
		Logger.logTrace(CLASS_NAME);

		// PrintParamConverter gathers the adapter's items into a map keyed by setting id. The
		// Logger trace and note calls bracket the work.
		SparseArray<SettingItem> ret = PrintParamConverter.collectSettings(mPrintSettingAdapter);

		Logger.logNote(CLASS_NAME);
		return ret;

	}

	/**
	 * 現在の選択設定の状態からMfpPrintParamを構築します。
	 * インスタンスをそのまま返さず、随時最新の情報でMfpPrintParamを構築して返します。
	 * @return	印刷設定の各パラメータが設定されたMfpPrintParamインスタンスです。
	 */
	public MfpPrintParam getMfpPrintParam() {

        Logger.logTrace(CLASS_NAME);
        FragmentActivity context = getActivity();
        MfpPrintParam ret = null;
        // A fresh param is built from the adapter on every call. When the activity or the adapter
        // is missing, an error is logged and the param from MfpPrintParam.a().a() is returned
        // instead.
        if(context != null && mPrintSettingAdapter != null) {
            MfpInfo mfpInfo = getMfpInfo();
            // Both mfpInfo and encKey may be null here. They are passed to the converter as they
            // are.
            String encKey = getEncKey(mfpInfo);
            ret = PrintParamConverter.buildPrintParam(context, mPrintSettingAdapter, mfpInfo, encKey);

        } else {
            Logger.logError(CLASS_NAME, "context or mPrintSettingAdapter is null.");
            ret = new MfpPrintParam.a().a();
        }

        Logger.logNote(CLASS_NAME);
        return ret;
	}

    /**
     * Return to the MfpInfo from inside activity.
     * If there is not, registered MFP to select and return.
     * @return mfpInfo
     */
    private MfpInfo getMfpInfo() {
        MfpInfo mfpInfo = null;
        AbsPrintScanActivity activity = (AbsPrintScanActivity) getActivity();
        if (activity != null) {
            mfpInfo = activity.getMfpInfo();
            // When the activity has no MfpInfo, the MFP currently selected in RegisteredMfpDao is
            // used instead.
            if (mfpInfo == null) {
                RegisteredMfpDao dao = new RegisteredMfpDao(activity);
                mfpInfo = dao.getSelectedMfpInfo();
            }
        }
        return mfpInfo;
    }

    /**
     * Return the encryption word of the MFP.
     * @param mfpInfo MfpInfo
     * @return encryption word
     */
    private String getEncKey(MfpInfo mfpInfo) {
		AbsPrintScanActivity act = (AbsPrintScanActivity) getActivity();
        String escKey = null;
        // Returns null when there is no MFP or the fragment is detached.
        if (mfpInfo != null && act != null) {
            escKey = mfpInfo.getEncryptionWord(act);
        }
        return escKey;
    }

	/**
	 * PJLヘッダーを構築して返します。
	 * ジョブ送信において、PJLヘッダを取得したい場合は、当メソッドを利用します。
	 *
	 * @return MFPへ送信するPJL文字列
	 */
	public String getMfpPrintParamPjlHeader() {

		MfpPrintParam mfpPrintParam = getMfpPrintParam();
		// If the built param is null, an empty header is returned instead of throwing.
		String ret = mfpPrintParam != null ? mfpPrintParam.getPjlHeaderData() : "";

		return ret;
	}

	/**
	 * PJLフッダーを構築して返します。
	 * ジョブ送信において、PJLフッダを取得したい場合は、当メソッドを利用します。
	 *
	 * @return MFPへ送信するPJL文字列
	 */
	public String getMfpPrintParamPjlFooter() {
		// The footer comes from a static SDK call and does not depend on the current settings.
		String ret = MfpPrintParam.getPjlFooterData(new jp.co.dalvolor.sdk.util.o());

		return ret;
	}

	/**
	 * 自動実行用の印刷パラメータを設定します。
	 * @param param print param
	 */
	public void setmMfpPrintParamforPrintActivity(MfpPrintParam param) {
		mMfpPrintParamforPrintActivity = param;
	}

	/**
	 * 出力イメージの設定を返す
	 */
	public PrintLayout getPreviewPrintInfo() {
		// Turns SDK setting values into zero-based indices for the preview. A null or disabled
		// setting, or a value not listed in its switch, keeps the initial index. Circulation
		// starts at 1, and every other index starts at 0.
		MfpPrintParam param = getMfpPrintParam();
		int planeIndex = 0;
		int nupIndex = 0;
		int numberingIndex = 0;
		int borderIndex = 0;
		int orientationIndex = 0;
		int colorIndex = 0;
		int bindingEdgeIndex = 0;
		int staplIndex = 0;
		int holeIndex = 0;
		int colorSetIndex = 0;
		int sortIndex = 0;
		int sheetShiftIndex = 0;
		int circulationIndex = 1;
		int halfFoldIndex = 0;

		MfpSettingInteger planeInUseValue = param.getParamPrintKind();
		if (planeInUseValue != null && planeInUseValue.isIsEnable()) {
			// Print kind values 1, 2 and 3 map to plane indices 0, 1 and 2.
			switch (planeInUseValue.getValue()) {
				case 1:
					planeIndex = 0;
					break;
				case 2:
					planeIndex = 1;
					break;
				case 3:
					planeIndex = 2;
					break;
			}
		}

		MfpSettingInteger paperDirectionValue = param.getParamPaperDirection();
		if (paperDirectionValue != null && paperDirectionValue.isIsEnable()) {
			switch (paperDirectionValue.getValue()) {
				case 1:
					orientationIndex = 0;
					break;
				case 2:
					orientationIndex = 1;
					break;
			}
		}

		MfpSettingInteger nupValue = param.getParamNup();
		if (nupValue != null && nupValue.isIsEnable()) {
			// N-up values 2, 4, 6, 9 and 16 map to indices 1 through 5. Any other value, including
			// 1, stays at 0.
			switch (nupValue.getValue()) {
				case 2:
					nupIndex = 1;
					break;
				case 4:
					nupIndex = 2;
					break;
				case 6:
					nupIndex = 3;
					break;
				case 9:
					nupIndex = 4;
					break;
				case 16:
					nupIndex = 5;
					break;
			}
		}

		MfpSettingInteger numberingOrderValue = param.getParamNupOrder();
		if (numberingOrderValue != null && numberingOrderValue.isIsEnable()) {
			switch (numberingOrderValue.getValue()) {
				case 1:
					numberingIndex = 1;
					break;
				case 2:
					numberingIndex = 2;
					break;
				case 3:
					numberingIndex = 3;
					break;
				default:
					numberingIndex = 0;
					break;
			}
		}

		MfpSettingBoolean pageBorderValue = param.getParamNupBorder();
		if (pageBorderValue != null && pageBorderValue.isIsEnable()) {
			borderIndex = pageBorderValue.getValue() ? 1 : 0;
		}

		MfpSettingInteger colorValue = param.getParamColorChoice();
		if (colorValue != null && colorValue.isIsEnable()) {
			switch (colorValue.getValue()) {
				case 1:
					colorIndex = 0;
					break;
				case 2:
					colorIndex = 1;
					break;
			}
		}

		MfpSettingInteger bindingEdgeValue = param.getParamBinding();
		if (bindingEdgeValue != null && bindingEdgeValue.isIsEnable()) {
			// Binding value 1 gives index 1 and value 3 gives index 0. This must be computed
			// before staple and punch, because both read bindingEdgeIndex.
			switch (bindingEdgeValue.getValue()) {
				case 1:
					bindingEdgeIndex = 1;
					break;
				case 3:
					bindingEdgeIndex = 0;
					break;
			}
		}

		MfpSettingInteger stapleValue = param.getParamStaple();
		if (stapleValue != null && stapleValue.isIsEnable()) {
			// Staple values 2 and 4 give index 1, value 5 gives 4, and value 6 depends on the
			// binding. Example: binding value 1 sets bindingEdgeIndex to 1, so staple value 6
			// gives index 3. Value 1 leaves the index at 0.
			switch (stapleValue.getValue()) {
				case 1:
					break;
				case 2:
					staplIndex = 1;
					break;
				case 4:
					staplIndex = 1;
					break;
				case 5:
					staplIndex = 4;
					break;
				case 6:
					switch (bindingEdgeIndex) {
						case 0:
							staplIndex = 2;
							break;
						case 1:
							staplIndex = 3;
							break;
					}
					break;
			}
		}

		MfpSettingInteger punchValue = param.getParamPunch();
		if (punchValue != null && punchValue.isIsEnable()) {
			// Punch value 1 gives hole index 1 with binding index 0, and 2 with binding index 1.
			// Value 0 leaves it at 0.
			switch (punchValue.getValue()) {
				case 0:
					break;
				case 1:
					switch (bindingEdgeIndex) {
						case 0:
							holeIndex = 1;
							break;
						case 1:
							holeIndex = 2;
							break;
					}
					break;
			}
		}

		MfpSettingInteger colorSetValue = param.getParamColorSet();
		if (colorSetValue != null && colorSetValue.isIsEnable()) {
			switch (colorSetValue.getValue()) {
				case 1:
					colorSetIndex = 0;
					break;
				case 2:
					colorSetIndex = 1;
					break;
				case 3:
					colorSetIndex = 2;
					break;
				case 4:
					colorSetIndex = 3;
					break;
				case 5:
					colorSetIndex = 4;
					break;
			}
		}

		MfpSettingBoolean sortValue = param.getParamSort();
		if (sortValue != null && sortValue.isIsEnable()) {
			sortIndex = sortValue.getValue() ? 1 : 0;
		}

		MfpSettingBoolean shiftValue = param.getParamShift();
		if (shiftValue != null && shiftValue.isIsEnable()) {
			sheetShiftIndex = shiftValue.getValue() ? 1 : 0;
		}

		MfpSettingInteger CirculationValue = param.getParamCirculation();
		if (CirculationValue != null && CirculationValue.isIsEnable()) {
			// Circulation is copied as the raw value, with no mapping.
			circulationIndex = CirculationValue.getValue();
		}

		MfpSettingBoolean halfFoldValue = param.getParamHalfFold();
		if (halfFoldValue != null && halfFoldValue.isIsEnable()) {
			halfFoldIndex = halfFoldValue.getValue() ? 1 : 0;
		}

		// The arguments follow the constructor's order, not the order the locals were declared in.
		// orientationIndex goes third from last.
		return new PrintLayout(planeIndex, nupIndex, numberingIndex, borderIndex, colorIndex, staplIndex, holeIndex, bindingEdgeIndex, colorSetIndex,
				sortIndex, sheetShiftIndex, circulationIndex, orientationIndex, halfFoldIndex);
	}

	/**
	 * Create print scan setting list adapter.
	 */
	@Override
	protected PrintScanSettingListAdapter createPrintScanSettingListAdapter() {
		// Replaces the field on every call, so later reads use the adapter most recently created.
		mPrintSettingAdapter = new PrintSetting(getActivity(), mListener, null);
		return mPrintSettingAdapter;
	}

	@Override
	protected PrintScanSettingListAdapter getPrintScanSettingListAdapter() {
		return mPrintSettingAdapter;
	}

	@Override
	protected void showDialog(SettingItem settingItem) {

		// Picks a dialog by the item's a field. Any other value opens nothing. Key 32 ignores
		// settingItem and rebuilds its items from the adapter.
		switch (settingItem.setting.a) {
		case 4:
			showCopiesSelectDialog(settingItem);
			break;
		case 2:
			showPageSelectDialog(settingItem);
			break;
		case 32:

			showNupSettingDialog();
			break;
		case 7:
			showSecurePrintDialog(settingItem.setting.g);
			break;
		}
	}

	/**
	 * Create favorite dialog fragment.
	 */
	@Override
	protected AbsPrintScanFavoriteDialogFragment createFavoriteDialogFragment() {
		mPrintFavoriteDialogFragment = PrintFavoriteDialogFragment.newInstance(mMfpId);
		return mPrintFavoriteDialogFragment;
	}

	@Override
	public void setFavoriteDialogFragment(AbsPrintScanFavoriteDialogFragment fragment) {
		// A null argument keeps the current dialog. A non-null one must be a
		// PrintFavoriteDialogFragment, or the cast throws.
		if (fragment != null) {
			mPrintFavoriteDialogFragment = (PrintFavoriteDialogFragment)fragment;
		}
	}

	@Override
	protected AbsPrintScanFavoriteDialogFragment getFavoriteDialogFragment() {
		return mPrintFavoriteDialogFragment;
	}

	@Override
	protected FavoriteDataList getFavoriteListData() {
		FavoriteDataList list = null;
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// Every FavoriteManager call in this class passes the same 0 alongside mMfpId. The
			// list is reloaded on each call rather than cached.
			list = FavoriteManager.loadFavoriteList(activity, mMfpId, 0);
		}
		return list;
	}

	@Override
	protected String[] getFavoriteNameList() {
		String[] nameList = null;
		FragmentActivity activity = getActivity();
		if (activity != null) {
			FavoriteDataList dataList = FavoriteManager.loadFavoriteList(activity, mMfpId, 0);
			if (dataList != null) {
				// Returns null when detached or when no list is stored.
				nameList = dataList.getFavoriteNames();
			}
		}
		return nameList;
	}

	@Override
	protected String getCurrentFavoriteName() {
		String name = null;
		FragmentActivity activity = getActivity();
		if (activity != null) {
			name = FavoriteManager.loadCurrentFavoriteName(getActivity(), mMfpId, 0);
		}
		return name;
	}

	@Override
	protected void updateSettingData(PrintScanFavoriteDetailListData detailData) {
		updateSettingDataFromFavoriteData(detailData);
	}

	@Override
	protected void updateSettingDataFromMfpParam() {
		// The host must be a PrintActivity. Settings are applied only when it carries a
		// printParam.
		PrintActivity activity = ((PrintActivity) getActivity());
		if (activity != null && activity.printParam != null) {
			updateSettingDataFromMfpPrintParam(activity.printParam);
		}
	}

	@Override
	protected void updateSettingDataFromCurrrentFavorite() {
		// Applies the same landscape refusal as onItemSelected. When the current favorite is
		// refused, the first favorite is saved as current, so the load on the last line reads that
		// one instead.
		if(mPrintSettingAdapter != null && mPrintSettingAdapter.isSpecialModel() && ! mPrintSettingAdapter.favoriteLoaded){
			FavoriteData dataSelected = FavoriteManager.loadCurrentFavorite(getActivity(), mMfpId, 0);
			/* 縦向き・横向き読み込み可否の確認 */
			if (checkOrientationFromCurrentFavoriteData(dataSelected)) {
				/* 読み込み不可のお気に入りを選択した場合 */
				/* 元の状態に戻すため、お気に入りの状態を読み込む。 */
				String oldCurrentFavorite = FavoriteManager.loadCurrentFavoriteName(getActivity(), mMfpId, 0);
				/* 初期データとして、先頭のお気に入りを読み込み */
				FavoriteDataList favoriteList = FavoriteManager.loadFavoriteList(getActivity(), mMfpId, 0);
				FavoriteData favoriteData = favoriteList.getFavoriteAt(0);
				FavoriteManager.saveCurrentFavoriteId(getActivity(), mMfpId, 0, favoriteData.getId());
				/* 通知ダイアログ表示 */
				ArrayList<String> prohibitList = new ArrayList<>();
				prohibitList.add(ProhibitCombHelper.getProhibitCombMessage(getActivity(), 117));
				// The dialog names the refused favorite, whose name was read before the first
				// favorite was saved over it.
				showFavoriteLoadFailedDialog(oldCurrentFavorite, prohibitList);
			}
		}
		// Runs on every path, loading whatever favorite is current at this point.
		updateSettingDataFromCurrentFavoriteData(getActivity(), mMfpId, 0);
	}

	@Override
	protected void initFavoriteData() {
		Logger.logTrace(CLASS_NAME);

		// Makes sure a default favorite exists before any favorite is read.
		FavoriteManager.ensureDefaultFavorite(getActivity(), mMfpId, 0);

		Logger.logTrace(CLASS_NAME);
	}

	/**
	 * showSecurePrintDialog.
	 */
	public void showSecurePrintDialog(String selectedkey){
		// Item 7 is passed to the dialog as it is. Items 113 and 114 supply its starting strings,
		// which default to empty when the item is missing. Nothing is shown when the fragment is
		// detached.
		SettingItem settingItem = mPrintSettingAdapter.findItem(7);
		FragmentActivity activity = getActivity();
		if (activity != null) {
			SettingItem printSetting = null;
			String printIdVal = "";
			printSetting = mPrintSettingAdapter.findItem(113);
			if (printSetting != null) {
				printIdVal = printSetting.setting.g;
			}
			SettingItem userPasswordSetting = null;
			String userPasswordVal = "";
			userPasswordSetting = mPrintSettingAdapter.findItem(114);
			if (userPasswordSetting != null) {
				userPasswordVal = userPasswordSetting.setting.g;
			}
			PrintSettingSecurityPrintIdDialogFragment.newInstance(printIdVal, userPasswordVal, settingItem).show(activity.getSupportFragmentManager(), PrintSettingSecurityPrintIdDialogFragment.class.getSimpleName()) ;
		}
	}

	public void updateSecurityPrintData(String key,String printId,String printPassword){
		// Null id and password are stored as empty strings, and key is written into item 7. Any
		// missing item is skipped.
		SettingItem printIdItem = mPrintSettingAdapter.findItem(113);
		if (printIdItem != null) {
			if (printId == null) {
				printId = "";
			}
			printIdItem.setting.g = printId;
		}
		SettingItem printPasswordItem = mPrintSettingAdapter.findItem(114);
		if (printPasswordItem != null) {
			if (printPassword == null) {
				printPassword = "";
			}
			printPasswordItem.setting.g = printPassword;
		}
		SettingItem secureItem = mPrintSettingAdapter.findItem(7);
		if (secureItem != null) {
			secureItem.setting.g = key;
		}
	}

	/**
	 * PRINT用イメージ更新
	 */
	@Override
	public void updatePrintImage() {

    // Parses the current PJL header back into a PrintLayout. For side 0, N-up indices 1 and 2 get
    // their own full images and every other index uses the single-page one. For side 1, only
    // indices 1 and 2 replace the gray default. Any other side sets the id to 0, so the image is
    // left alone.
    int resId = R.drawable.nup_0_color_gray;
    Activity activity = getActivity();
    if (activity != null) {
      String printPjlHeader = getMfpPrintParamPjlHeader();
      PrintLayout layout = new PrintLayout(printPjlHeader);
      int side = layout.getPlanesInUse();
      int nup = layout.getNupIndex();
      if (side == 0) {
        switch (nup) {
          case 0:
            resId = R.drawable.nup_0_color_full;
            break;
          case 1:
            resId = R.drawable.nup_2_color_full;
            break;
          case 2:
            resId = R.drawable.nup_4_color_full;
            break;
          case 3:
            resId = R.drawable.nup_0_color_full;
            break;
          case 4:
            resId = R.drawable.nup_0_color_full;
            break;
          case 5:
            resId = R.drawable.nup_0_color_full;
            break;
          default:
            resId = R.drawable.nup_0_color_full;
            break;
        }
      } else if (1 == side) {
        switch (nup) {
          //0:通常
          case 1:
            resId = R.drawable.nup_2_color_gray;
            break;
          case 2:
            resId = R.drawable.nup_4_color_gray;
            break;
        }
      } else {
        resId = 0;
      }
      // A resource id of 0 means no change, so the ImageView keeps its previous picture.
      if (resId > 0) {
        ImageView layoutEdge = (ImageView) activity.findViewById(R.id.print_scan_setting_print_image);
        if (layoutEdge != null) {
          layoutEdge.setImageResource(resId);
        }
      }
    }

  }


	private void updateSettingDataFromMfpPrintParam(MfpPrintParam mfpPrintParam) {
		Logger.logTrace(CLASS_NAME);

		PrintScanSettingListAdapter printScanSettingListAdapter = getPrintScanSettingListAdapter();

		// Both the param and the adapter must be present. If either is null, the adapter stays
		// untouched and an error is logged.
		if (mfpPrintParam != null && printScanSettingListAdapter != null) {
			PrintParamConverter.applyPrintParam(printScanSettingListAdapter, mfpPrintParam);
		} else {
			Logger.logError(CLASS_NAME, "mfpPrintParam or printScanSettingListAdapter is null.");
		}

		Logger.logNote(CLASS_NAME);
		return;
	}

	/**
	 * Update prohibit comb.
	 * 混在結果のオブジェクトを返す
	 * @param kind	選択項目の設定
	 * @return 混在データ
	 */
	public SelectionHolder updateProhibitComb(int kind) {
		// Checks against this fragment's own adapter.
		return updateProhibitCombData(kind, mPrintSettingAdapter);
	}

	/**
	 * Update prohibit comb.
	 * 混在結果のオブジェクトを返す
	 * @param kind	選択項目の設定
	 * @return 混在データ
	 */
	public static SelectionHolder updateProhibitComb(int kind, PrintSetting adapter) {
		// Static form for callers that hold a PrintSetting without this fragment.
		return updateProhibitCombData(kind, adapter);
	}

	/**
	 * Update prohibit comb data.
	 */
	private static SelectionHolder updateProhibitCombData(int kind  , PrintSetting adapter) {
		// Compares the adapter's current code for the given kind with the value each case skips.
		// When they match, or the kind is not listed, the fresh holder is returned as it is. Kinds
		// 9, 10, 11 and 32 check in two steps, running the second check only when the first
		// selected 0.
		Logger.logTrace(CLASS_NAME);

		SelectionHolder result = new SelectionHolder();
		switch (kind) {
		case 2:
			if (!adapter.isAllPages() && adapter.getPageRangeCode() != 58) {
				result = ProhibitCombHelper.checkProhibitComb(59, 59);
			}
			break;
		case 3:
			int item3Code = adapter.getCollateCode();
			if (item3Code != 22) {
				result = ProhibitCombHelper.checkProhibitComb(22, item3Code);
			}
			break;
		case 4:
			int copies = adapter.getCopiesValue();
			if (copies != 21) {
				result = ProhibitCombHelper.checkProhibitComb(21, copies);
			}
			break;
		case 6:
			int item6Code = adapter.getJobOffsetCode();
			if (item6Code != 25) {
				result = ProhibitCombHelper.checkProhibitComb(25, item6Code);
			}
			break;
		case 7:
			int securePrint = adapter.getOutputMethodCode();
			if (securePrint != 9) {
				result = ProhibitCombHelper.checkProhibitComb(9, securePrint);
			}
			break;
		case 9:
			int staple = adapter.getStapleCode();
			// Staple code 47 first checks 44 against 45 and, only if that passes, 47 against 0.
			// Any other code is checked as a pair with 44.
			if (staple == 47) {
				result = ProhibitCombHelper.checkProhibitComb(44, 45);
				if (result.getSelected() == 0) {
					result = ProhibitCombHelper.checkProhibitComb(47, 0);
				}
			} else {
				result = ProhibitCombHelper.checkProhibitCombPair(44, staple);
			}
			break;
		case 10:
			int holePunch = adapter.getHolePunchCode();
			// Punch code 55 checks 52 against 53 and then 55 against 0. Any other code checks 52
			// against 54.
			if (holePunch == 55) {
				result = ProhibitCombHelper.checkProhibitComb(52, 53);
				if (result.getSelected() == 0) {
					result = ProhibitCombHelper.checkProhibitComb(55, 0);
				}
			} else {
				result = ProhibitCombHelper.checkProhibitComb(52, 54);
			}
			break;
		case 11:
			int stapleType = adapter.getCenterStapleCode();
			// Center staple code 112 checks 112 against 113 and then 112 against 0. Any other code
			// checks 112 against 114.
			if (stapleType == 112) {
				result = ProhibitCombHelper.checkProhibitComb(112, 113);
				if (result.getSelected() == 0) {
					result = ProhibitCombHelper.checkProhibitComb(112, 0);
				}
			} else {
				result = ProhibitCombHelper.checkProhibitComb(112, 114);
			}
			break;
		case 28:
			int item28Code = adapter.getColorCode();
			if (item28Code != 60) {
				result = ProhibitCombHelper.checkProhibitComb(60, item28Code);
			}
			break;
		case 29:
			int item29Code = adapter.getDocumentTypeCode();
			if (item29Code != 65) {
				result = ProhibitCombHelper.checkProhibitComb(65, item29Code);
			}
			break;
		case 31:
			int item31Code = adapter.getDoubleSidesCode();
			if (item31Code != 37) {
				result = ProhibitCombHelper.checkProhibitComb(37, item31Code);
			}
			break;
		case 32:
			int nup = adapter.getNupCode();
			// N-up code 28 checks 28 against 29 and then 31 against 0. Any other code is checked
			// as a pair with 28.
			if (nup == 28) {
				result = ProhibitCombHelper.checkProhibitComb(28, 29);
				if (result.getSelected() == 0) {
					result = ProhibitCombHelper.checkProhibitComb(31, 0);
				}
			} else {
				result = ProhibitCombHelper.checkProhibitCombPair(28, nup);
			}
			break;
		case 34:
			int item34Code = adapter.getBindingEdgeCode();
			if (item34Code != 41) {
				result = ProhibitCombHelper.checkProhibitComb(41, item34Code);
			}
			break;
		case 44:
			int item44Code = adapter.getInTrayCode();
			if (item44Code != 1) {
				result = ProhibitCombHelper.checkProhibitComb(1, item44Code);
			}
			break;
		case 115:
			int orientation = adapter.getOrientationCode();
			if (orientation != 115) {
				result = ProhibitCombHelper.checkProhibitComb(115, orientation);
			}
			break;
		default:
			// 該当無し
			break;
		}
		// When there is a conflict, every 46 in the list is replaced with the adapter's actual
		// staple code, or removed by index if that code is already listed. Example: [46, 30] with
		// staple 44 becomes [44, 30], and with staple 30 becomes [30].
		if (result != null) {
			if (result.getSelected() != 0) {
				ArrayList<Integer> errList = result.getItems();
				if (errList != null && errList.size() != 0) {
					for (int i = 0; i < errList.size(); i++) {
						if (errList.get(i).intValue() == 46) {
							int stapleVal = adapter.getStapleCode();

							if (errList.contains(stapleVal)) {
								errList.remove(i);
								Logger.logError(CLASS_NAME, "staple is already exist in list");
							}
							else {
								errList.set(i, stapleVal);
							}
						}
					}
				}
			}
		}
		else {
			Logger.logError(CLASS_NAME, "checProhibitComb is result null.");
		}
		Logger.logNote(CLASS_NAME);
		return result;
	}

	@Override
	protected String getDefaultFavoriteName(Context context) {
		String defaultFavoriteName = null;
		if (context != null) {
			// The same header label that onItemSelected uses to disable the favorite-setting
			// button.
			defaultFavoriteName = context.getString(R.string.print_setting_printer_header_label);
		}
		return defaultFavoriteName;
	}

	/**
	 * 指定した設定項目の値を戻します。
	 */
	public void revertValue(int key, String value){
		// A missing key throws inside the try and is only printed, so refreshData is skipped and
		// nothing changes.
		try{ mPrintSettingAdapter.findItem(key).setting.g = value;
		mPrintSettingAdapter.refreshData();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * MFPとの接続結果を保持してから共通処理を呼び出します。
	 */
	@Override
	public void onGetDeviceInfo(int result, int option, int timeoutType,
			ArrayList<String> availableSetting,
			boolean isAutoExecution) {

		Logger.logTrace(CLASS_NAME);

		/* アクティビティが存在しない場合は処理しない */
		if( isActivityExist() == false ) {
			Logger.logNote(CLASS_NAME);
			return;
		}

		// The connection state is recorded only when the activity still exists. A result of -1
		// marks it failed and any other result clears the flag before the base handling runs.
		if (result == -1) {
			setMfpConnectFailed(true);
		} else {
			setMfpConnectFailed(false);
		}
		super.onGetDeviceInfo(result, option, timeoutType,
				availableSetting, isAutoExecution);
	}

	@Override
	public int onGetSetting(ArrayList<Object> availableSetting, Object amopnmt, int kind) {
		int ret = super.onGetSetting(availableSetting, amopnmt, kind);
		// Follow-up work runs only when the base returns 0. The device info fetch starts only when
		// at least one MFP is registered, but the orientation is passed to the adapter either way.
		if (ret == 0) {
			FragmentActivity activity  = getActivity();
			if (activity != null) {
				RegisteredMfpDao dao = new RegisteredMfpDao(activity);
				if (0 < dao.getCount() ) {
					DeviceInfoFetcher fetcher = new DeviceInfoFetcher(activity, this, kind);
					fetcher.start();
				}
				// 縦向きと横向きを切り替えする為に必要な情報
				if (mPrintSettingAdapter != null)
				{
					mPrintSettingAdapter.setOrientationPrint(getOrientationPrint());
				}
			}
		}
		return ret;
	}

	// backup と loadBack で使う。
	private String getCurrentVal(int id){
		// Returns null for a key with no item, and restoring that null writes it back into g.
		SettingItem item = mPrintSettingAdapter.findItem(id);
		return (item != null) ? item.setting.g : null;
	}
	// 値だけを設定し直す。
	private void setCurrentVal(int id, String val){
		SettingItem item = mPrintSettingAdapter.findItem(id);
		// A key with no item is skipped without any error.
		if(item != null) item.setting.g = val;
	}

	// 「ページを印刷」のバックアップ・リストア用
	private class PageBackup {
		/**
		 * The g values of items 2, 111 and 112, taken just before a page edit.
		 */
		public String pageRange;
		public String startPage;
		public String endPage;
	}

	// 「ページを印刷」のバックアップ
	private PageBackup backupPageSetting(){
		// Must run before the page branch changes any item, or it would capture the new values.
		PageBackup backup = new PageBackup();
		backup.pageRange = getCurrentVal(2);
		backup.startPage = getCurrentVal(111);
		backup.endPage = getCurrentVal(112);

		return backup;
	}
	// 「ページを印刷」のロード
	private void loadBackPageSetting(PageBackup backup){
		// Writes back all three values, even those the edit did not change.
		setCurrentVal(2, backup.pageRange);
		setCurrentVal(111, backup.startPage);
		setCurrentVal(112, backup.endPage);
	}

	// Nup設定
	private NupBackup mBackupNup;
	// nupのバックアップ・リストア用
	private class NupBackup {
		/**
		 * The g values of items 32, 33 and 35 before an N-up edit.
		 */
		public String nup;
		public String order;
		public String border;
	}

	// nupのバックアップ
	private NupBackup backupNupSetting() {
		// 現在の値を返す
		NupBackup ret = new NupBackup();
		// The same three keys that showNupSettingDialog passes and the N-up branch rewrites.
		ret.nup = getCurrentVal(32);
		ret.order = getCurrentVal(33);
		ret.border = getCurrentVal(35);
		return ret;
	}

	public void loadBackNupSetting() {
		// 値のリストアが必要な時
		if( mBackupNup != null ){
			// Writes back the last snapshot. It is not cleared afterwards, so repeated calls
			// restore the same values. A null snapshot is only logged.
			setCurrentVal(32, mBackupNup.nup);
			setCurrentVal(33, mBackupNup.order);
			setCurrentVal(35, mBackupNup.border);
		} else {
			Logger.logError(CLASS_NAME, "mBackupNup is null.");
		}
	}

	/**
	 * Implements setAutoExecutionParam().
	 */
	@Override
	protected void setAutoExecutionParam() {
		// Loads the pending param into the adapter once and then clears it, so later calls, such
		// as the one from every spinner selection, do nothing. The adapter is set on the list
		// again so the rows show the loaded values. A temporary favorite name is set at the end.
		if (mMfpPrintParamforPrintActivity != null) {
			mPrintSettingAdapter.loadMfpPrintParam(mMfpPrintParamforPrintActivity, false);
			mMfpPrintParamforPrintActivity = null;
			PrintScanSettingListAdapter adapter = getPrintScanSettingListAdapter();

			if (adapter != null) {
				ExpandableListView listView = (ExpandableListView) this.getView().findViewById(R.id.print_scan_setting_value_list);
				if (listView != null)
				{
					listView.setAdapter(adapter);
					initExpandableList(listView, adapter);
				}
			}

			setTempFavoriteName();
		}
	}

	@Override
	protected MfpParamBase getAutoExecutionParam() {
		//MfpPrintParamのNULL可
		return mMfpPrintParamforPrintActivity;
	}

	/**
	 * 混在確認用のコンボIDを取得します。
	 *
	 * @return 混在確認用のコンボID
	 */
	public int getProhibitCombId(int msc) {
		Logger.logTrace(CLASS_NAME);
		// Returns the comb id for a settings kind. Kinds 9, 10, 11 and 32 remap 47 to 45, 55 to
		// 53, 112 to 113 and 28 to 29, matching the second argument of the first check in
		// updateProhibitCombData. Kind 2 gives 0 when all pages are chosen. An unlisted kind is
		// logged and gives 0.
		int combId = 0;
		PrintSetting adapter = this.mPrintSettingAdapter;
		switch (msc) {
		case 2:
			if (!adapter.isAllPages()) {
				combId = adapter.getPageRangeCode();
			}
			break;
		case 3:
			combId = adapter.getCollateCode();
			break;
		case 4:
			combId = 21;
			break;
		case 6:
			combId = adapter.getJobOffsetCode();
			break;
		case 7:
			combId = adapter.getOutputMethodCode();
			break;
		case 9:
			combId = adapter.getStapleCode();
			if(combId == 47) {
				combId = 45;
			}
			break;
		case 10:
			combId = adapter.getHolePunchCode();
			if(combId == 55) {
				combId = 53;
			}
			break;
		case 11:
			combId = adapter.getCenterStapleCode();
			if (combId == 112) {
				combId = 113;
			}
			break;
		case 28:
			combId = adapter.getColorCode();
			break;
		case 29:
			combId = adapter.getDocumentTypeCode();
			break;
		case 31:
			combId = adapter.getDoubleSidesCode();
			break;
		case 32:
			combId = adapter.getNupCode();
			if(combId == 28) {
				combId = 29;
			}
			break;
		case 34:
			combId = adapter.getBindingEdgeCode();
			break;
		case 44:
			combId = adapter.getInTrayCode();
			break;
		case 115:
			combId = adapter.getOrientationCode();
			break;
		default:
			Logger.logError(CLASS_NAME,"getProhibitCombId() no id menu");
			break;
		}
		Logger.logNote(CLASS_NAME);
		return combId;
	}

	/**
	 * 混在IDリストの各IDを設定値に変換して設定に反映し、混在チェックを行う
	 * @param prohibitCombAfterData 混在状態がある設定値が入っているIDリスト(NullはNG)
	 */
	public void setProhibitCombChangeData(ArrayList<Integer> prohibitCombAfterData) {
		// Each id is converted to a code and value pair and applied, then rechecked. An entry with
		// code -1 or an empty value is logged and skipped. A remaining conflict is only logged,
		// and the applied value stays in place.
		if (prohibitCombAfterData == null) {
			Logger.logError(CLASS_NAME, "setProhibitCombAfterData parameter error");
		} else {
			// IDを設定値に変換して反映
			for (Integer prohibit : prohibitCombAfterData) {
				ProhibitIdConverter.ConvEntry result = ProhibitIdConverter
						.findEntry(prohibit);
				if (result.getCode() != -1
						&& !TextUtils.isEmpty(result.getValue())) {
					// 設定に反映
					setCurrentVal(result.getCode(), result.getValue());
					// 混在チェック
					SelectionHolder prohibitCombResult = updateProhibitComb(result
							.getCode());
					if (prohibitCombResult.getSelected() != 0) {
						Logger.logError(
								CLASS_NAME,
								"updateProhibitComb result is not CHECK_PROHIBIT_RESULT_OK in setProhibitCombAfterData");
						ArrayList<Integer> items = prohibitCombResult.getItems();
						if (items != null) {
							for (Integer item : items) {
								Logger.logError(
										CLASS_NAME,
										"updateProhibitComb prohibit id is equal to "
												+ item.intValue());
							}
						}
					}

				} else {
					Logger.logError(CLASS_NAME,
							"updateProhibitComb prohibit convert error");
				}
			}
		}
	}

	/**
	 * Intentの値から縦向き・横向きかを判定する。
	 * @return	true:横向き false:縦向き
	 */
	public boolean getOrientationPrint()
	{
		boolean ret = false;
		Activity activity = getActivity();
		if (activity == null)
		{
			Logger.logError(CLASS_NAME, "getActivity() return null");
			return ret;
		}
		Intent i = activity.getIntent();
		// Reports landscape whenever the intent has a non-null parcelable under that key, whatever
		// that parcelable contains. A detached fragment returns false.
		if ((i != null) && (i.getParcelableExtra("extra_print_file_landscape")) != null)
		{
			ret = true;
		}
		return ret;
	}

	/**
	 * Show favorite load failed dialog.
	 */
	public void showFavoriteLoadFailedDialog(String name, ArrayList<String> prohibitList) {
		// Always shown under the fixed tag, and stored in mDialogFragment like the other dialogs.
		mDialogFragment = PrintFavoriteLoadFailedDialogFragment.newInstance(name, prohibitList);
		if (mDialogFragment != null) {
			mDialogFragment.show(getFragmentManager(), "print_favorite_load_error_dialog");
		}
	}

	/**
	 * 選択中のお気に入りの縦向き・横向きの有効不能確認
	 *
	 * @return	true:無効 false:有効
	 */
	public boolean checkOrientationFromCurrentFavoriteData(FavoriteData favorite) {
		/* 引数チェック */
		if (favorite == null) {
			// A null favorite, or a favorite with no detail list, counts as loadable.
			return false;
		}
		PrintScanFavoriteDetailListData favoriteData = favorite.getDetailListData();
		if (favoriteData == null) {
			return false;
		}

		ArrayList<PrintScanFavoriteDetailData> mList = favoriteData.mList;
		if (mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				PrintScanFavoriteDetailData data = mList.get(i);
				// The favorite is refused as soon as any detail with id 115 has the value
				// LANDSCAPE. Other ids, or other values under 115, leave it allowed.
				if (data != null && data.getId() == 115
						&& "LANDSCAPE".equals(data.getValue())) {
					/* 無効 */
					return true;
				}
			}
		}
		/* 有効 */
		return false;
	}
}
