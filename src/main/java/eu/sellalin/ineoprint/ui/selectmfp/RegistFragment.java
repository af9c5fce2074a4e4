/*
 * Shows and edits the list of registered printers. It loads them from RegisteredMfpDao into
 * mfpList and renders them through PrinterListAdapter and RegistListController. Each add, update,
 * remove, select or favorite change is written to the store, and onPause writes the whole list
 * with updateAll. In mfpList the selected entry is the one whose getCopies() is 1. The state field
 * records whether the startup selection or the list changed. The store and adapter are only
 * created in onCreateView, and the activity is always cast to SelectMfpActivity, so other methods
 * need both conditions met.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;

import java.util.Collections;
import java.util.List;

import jp.co.dalvolor.sdk.MfpInfo;

public class RegistFragment extends Fragment implements
		PrinterListAdapter.PrinterActionListener,
		RegistListController.RegistListener {

	/**
	 * Set in onAttach; attaching to an activity that does not implement the interface throws.
	 */
	protected OnRegistListEventListener listener;
	protected RegistListController presenter = null;
	protected PrinterListAdapter adapter = null;
	private List<PrinterInfo2> mfpList = null;
	private RegisteredMfpDao storage = null;
	public Context context = null;

	/**
	 * フラグメントの状態（0:未変更、1:起動時に選択を変更、2:リストを変更）
	 */
	private int state = 0;


	// UI Fragment callbacks and methods
	public interface OnRegistListEventListener {
		public void onFragmentReady(Fragment f);
		public void onItemButtonClick2(View clickedView, int pos);
		public void onMfpSelected(PrinterInfo2 info);
	}

	public static RegistFragment newInstance() {
		RegistFragment f = new RegistFragment();
		return f;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;

		try {
			listener = (OnRegistListEventListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnRegistListEventListener");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_mfp_regist_fragment, container, false);
		initViews(view, inflater);
		// The host is told only after initViews has built the adapter and loaded the list, so it
		// can call back into the fragment right away.
		listener.onFragmentReady(this);
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Writes the whole in-memory list back on every pause; storage is set only by loadList, so
	 * this relies on onCreateView having run.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// 変更分をデータベースに保存
		storage.updateAll(mfpList);
	}


	private void initViews(View v, LayoutInflater inflater) {
		presenter = new RegistListController(this, v);

		// アダプタの作成
		adapter = new PrinterListAdapter(getActivity(), this, R.layout.select_mfp_regist_list_item);
		// The initial highlight comes from the activity's selected position, not from the list
		// data.
		adapter.setSelectedPosition(((SelectMfpActivity)getActivity()).getSelectedPosition());

		presenter.setAdapter(adapter);

		// リストを読み込み
		loadList();

		// リストを表示
		refreshList(this.mfpList);
	}


	/**
	 * Creates a fresh store each call. On a first load it upgrades the schema and backs up the
	 * database; neither happens when the activity reports a reload. Any exception while reading is
	 * only printed and leaves mfpList as it was, which is null before the first successful load.
	 */
	protected void loadList() {

		// ストレージの初期化
		storage = new RegisteredMfpDao(getActivity());

		// DB スキーマのアップグレード。
		if(!((SelectMfpActivity)getActivity()).isReloading()) {
			storage.upgradeSchema();
		}


		// データを取得
		try {
			// データベースの読み込み
			mfpList = storage.getAll();

			// DBバックアップ。
			if(!((SelectMfpActivity)getActivity()).isReloading()) {
				// Only taken on a first load; reload() later calls restoreDatabase() on the store.
				storage.backupDatabase();
			}

			// 起動モードに応じてリストを絞り込む
			filterAndSelectDefault(mfpList);

		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 起動モードが1の場合、スキャンコピー未対応のMFPを除外し、
	 * 除外したMFPが選択されていた場合は先頭のMFPを選択する
	 */
	private void filterAndSelectDefault(List<PrinterInfo2> items) {

		// A detached fragment returns here with items left unfiltered.
		FragmentActivity activity = getActivity();
		if( activity == null ){
			return ;
		}

		if(((SelectMfpActivity)activity).getLaunchMode()!= 1) {
			// 起動モードが1の場合のみ、処理を行う
			return;
		}

		boolean selected = false;
		// Walking from the end keeps the indices of unvisited entries valid while removing. For
		// example, with A,B,C and B removed at i=1, i moves on to 0 and A is unaffected.
		for(int i=items.size()-1; i>=0; i--) {
			 PrinterInfo2 c = items.get(i);
			if(MfpUtils.isScannerDisabled(c.getDomain())) {
				// スキャンコピー未対応のMFP
				selected = selected ||( (c.getCopies()==1));
				items.remove(i);
			}
		}

		// The first remaining entry becomes selected in memory and in the store, and state 1
		// records that the startup selection changed.
		if(selected ){
			// スキャンコピー未対応のMFPが選択されていた場合、先頭のMFPを選択する
			PrinterInfo2 c = items.get(0);
			c.setCopies(1);
			storage.setSelected(c);

			this.state = 1;
		}
	}


	/**
	 * Rebuilds the adapter contents from items through MfpUtils.toListItems and reattaches it;
	 * every list change ends here.
	 */
	public void refreshList(List<PrinterInfo2> items) {
		adapter.clear();

		// プリンターリストをアダプターに登録
		adapter.addPrinters(MfpUtils.toListItems(items));
		presenter.setAdapter(adapter);
	}


	public List<PrinterInfo2> getList() {
		return mfpList;
	}


	/**
	 * Returns 0 when the list has not been loaded.
	 */
	public int getCount() {
		return mfpList != null ? mfpList.size() : 0;
	}


	public boolean addMfp(
		PrinterInfo2 item,
		DeviceSession info,
		MfpInfo mibinfo
	) {
		// Only item and mibinfo are required; info may be null here.
		if(item==null ||
			mibinfo == null) {
			return false;
		}

		// dev info の更新時間をリセット
		item.setTimestamp(System.currentTimeMillis());

		// 手動追加アイテムは優先度3とする
		item.setPriority(3);

		// DBに追加
		long result = storage.insert(item, info, mibinfo);
		// A negative id from insert means failure: an error dialog is shown, the list is unchanged
		// and false is returned.
		if(result<0) {
			new ErrorDialogHelper().showErrorDialogById(getActivity(), R.string.error_dlg_message_402, null);

		} else {
			// The store's row id becomes the item's index, which deleteById and getLoginInfo use
			// later.
			item.setIndex((int)result);
			// New items go before the first entry whose getSides() is 0; with sides values 1,1,0
			// the item lands at index 2.
			int index = findInsertIndex();
			mfpList.add(index, item);
			// A new item that arrives selected clears every other entry, so only one entry has
			// copies 1.
			if(item.getCopies()==1) {
				markSelected(index);
				storage.setSelected(item);
			}

			refreshList(this.mfpList);

			this.state = 2;
			return true;
		}

		return false;
	}


	/**
	 * index must be a valid position in mfpList. After the replace the list is re-sorted, so the
	 * item may move.
	 */
	public void updateMfp(
		PrinterInfo2 item,
		DeviceSession info,
		MfpInfo mibinfo,
		int index
	) {
		if(item == null ||
			info == null ||
			mibinfo == null) {
			return;
		}

		// dev info の更新時間をリセット
		item.setTimestamp(System.currentTimeMillis());

		// アイテム（一時的に表示するためのオブジェクト）をセット
		mfpList.set(index, item);

		// 手動追加アイテムは優先度3とする
		item.setPriority(3);

		// 変更分をDBに保存
		storage.update(item, info, mibinfo);

		sortList();
		refreshList(this.mfpList);

		this.state = 2;
	}


	/**
	 * Marks exactly the entry at index and clears all the others, in memory only; the caller
	 * persists the choice.
	 */
	private void markSelected(int index) {

		int size = mfpList.size();
		for(int i=0; i<size; i++) {
			PrinterInfo2 entry = mfpList.get(i);
			if(i == index) {	// 選択プリンタであれば
				entry.setCopies(1);
			} else {
				entry.setCopies(0);
			}
		}
	}

	/**
	 * Matches on address. Each match is marked and persisted, all others are cleared, and state
	 * becomes 2 only if something matched.
	 */
	private void selectByName(String endpoint) {

		int size = mfpList.size();
		for(int i=0; i<size; i++) {
			PrinterInfo2 entry = mfpList.get(i);
			if( entry.getAddress().equals(endpoint)) {
				// メモリ上にマーク
				entry.setCopies(1);
				storage.setSelected(entry);	// DBに永続化

				this.state = 2;
			} else {
				entry.setCopies(0);
			}
		}
	}



	/**
	 * プリンターを選択
	 * 指定したプリンターのアドレスに一致するものを選択状態にする。
	 * @param foundItem 選択するプリンター
	 */
	public void selectMfp(PrinterInfo2 foundItem) {

		// 一致するアイテムのみを選択状態にする
		selectByName(foundItem.getAddress());

		// プリンタリストの表示を更新
		refreshList(this.mfpList);

	}

	/**
	 * プリンタの登録を解除
	 * @param index 解除するプリンタの位置
	 */
	public void removeMfp(int index) {

		if(index < 0 ||
			getCount() <= index) {
			// 範囲外指定のため、無視する
			return;
		}

		PrinterInfo2 item = mfpList.get(index);
		// データソースから削除
		mfpList.remove(index);
		// getIndex() is the store row id, not the list position.
		storage.deleteById(item.getIndex()); // DBから削除

		// もし選択済みだった場合、リストの先頭を選択状態に
		if(item.getCopies()==1 &&
				mfpList.size()>0) {
			// Reached only when the removed entry was selected and entries remain; if the list is
			// now empty, nothing is selected.
			PrinterInfo2 first = mfpList.get(0);
			first.setCopies(1);
			storage.setSelected(first);
		}

		refreshList(this.mfpList);

		this.state = 2;

	}


	/**
	 * Reads the selection from the store, not from mfpList.
	 */
	public PrinterInfo2 getDefaultMfp() {
		return storage.getSelected();
	}


	public PrinterInfo2 getMfp(int index) {

		if(index < 0 ||
			getCount() <= index) {
			// 範囲外指定のため、無視する
			return null;
		}

		return mfpList.get(index);
	}


	public DeviceSession getMfpInfo(int index) {

		if(index < 0 ||
			getCount() <= index) {
			// 範囲外指定のため、無視する
			return null;
		}

		PrinterInfo2 item = mfpList.get(index);

		// Login details are looked up in the store by row id.
		return storage.getLoginInfo(item.getIndex());
	}


	/**
	 * リストデータの変更状態を取得
	 */
	public int getState() {
		return state;
	}


	/**
	 * リストを読み込み直す
	 */
	public void reload() {
		// バックアップからデータベースを復元
		try {
			// Exceptions from the restore are only printed; the list is then read from whatever
			// the store now holds.
			storage.restoreDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// データを取得
		mfpList = storage.getAll();

		// データ変化フラグを初期化
		this.state = 0;
	}


	/**
	 * Sorts with PrinterComparator while keeping the selection on the same printer. The address at
	 * the activity's selected position is saved, found again after sorting, and that new position
	 * is written to the activity and the adapter. For example, if index 3 holds address X and X
	 * lands at 1, both positions become 1.
	 */
	private void sortList() {

        // 選択アイテムのアドレスを一時的に保存
        int selIndex = ((SelectMfpActivity)getActivity()).getSelectedPosition();
        String selAddr = null;
        // A negative selected position means nothing is selected, so no reselection takes place.
        if( 0 <= selIndex ){
            PrinterInfo2 info = mfpList.get(selIndex);
            if( info != null ){
                selAddr = info.getAddress();
            }
        }


		Collections.sort(mfpList, new PrinterComparator(this));

        // 再選択
        if( !TextUtils.isEmpty( selAddr )){
            for( int i=0; i<mfpList.size(); ++i ){
                PrinterInfo2 info = mfpList.get(i);
                if( info != null && selAddr.equals( info.getAddress() )){
                    ((SelectMfpActivity)getActivity()).setSelectedPosition(i);

                    if(adapter!=null){
                        adapter.setSelectedPosition(i);
                    }
                    break;
                }
            }
        }
	}


	private int findInsertIndex() {

		// お気に入り以外のプリンターが現れる位置を返す
		int index = 0;
		for(PrinterInfo2 info : mfpList) {

			if(info.getSides()==0) {
				return index;
			}
			index ++;
		}

		return index;
	}


	public void setState(int state) {
		this.state = state;
	}


	/** コールバック 親Activityへ */
	@Override
	public void onItemSelected(int pos) {
		// pos indexes mfpList directly.
		listener.onMfpSelected(mfpList.get(pos));
	}


	@Override
	public void onItemLongPressed(View clickedView, int pos) {
		listener.onItemButtonClick2(clickedView, pos);
	}


	/**
	 * Favoriteボタンをクリック
	 */
	@Override
	public void onFavoriteClicked(PrinterInfo printerInfo) {

		// The stored address is compared with the tapped item's IP address, and only the first
		// match is changed. The list is re-sorted and refreshed even when nothing matched.
		for( int i=0; i<mfpList.size(); ++i ){

			PrinterInfo2 registed = mfpList.get(i);
			if( registed.getAddress().equals( printerInfo.getIpAddress())) {

				// お気に入り状態を更新
				registed.setSides( printerInfo.isFavorite()?1:0 );

				storage.setFavorite(registed);	// DBに永続化

				this.state = 2;
				break;
			}
		}

		// 変更されたアイテムのソート
		sortList();

		// リストを更新
		refreshList(this.mfpList);
	}


	@Override
	public void onItemSelected(PrinterInfo printerInfo) {
		// Unlike selectMfp, this does not refresh the list display.
		selectByName(printerInfo.getIpAddress());
	}


	/**
	 * アダプタ、リストをリフレッシュ
	 */
	public void refreshAll() {
		// Reloads from a new store, repeating the first-load steps unless the activity is
		// reloading.
		presenter.setAdapter(adapter);
		loadList();
		refreshList(this.mfpList);
	}



	public void refreshItem(int refreshedIndex) {
		// Only the adapter highlight changes; mfpList and the store are untouched.
		if( adapter != null ){
			// 選択状態の変更
			adapter.setSelectedPosition( refreshedIndex);

			// アダプタの表示更新
			adapter.notifyDataSetChanged();
		}
	}

}
