/*
 * Shows printer search results and starts searches. On attach it takes the SearchSession and
 * SearchProgressHelper held by SelectMfpActivity, or creates a new pair. startSearch begins a
 * broadcast discovery, and modifySearchList re-searches registered printers by address. Results
 * are held twice: in the session as PrinterInfoBundle and in the adapter as converted items.
 * onSaveInstanceState and onActivityCreated carry them across recreation, and onDestroy hands the
 * session and helper to the listener.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment
	implements SearchListController.SearchListener {

	private static final String className = SearchFragment.class.getSimpleName();

	// UI Fragment callbacks and methods
	public interface OnSearchListEventListener {
		public void onItemRemoved(int itemIndex);
		public void onItemButtonClick(View clickedView, int pos);
		public void onResultsChanged(List<PrinterInfo2> list);
		public void onFragmentReady(Fragment f);
		public void onSearchReady(
			SearchSession manager,
			SearchProgressHelper progressHelper
		);
	}


	/**
	 * Set in onAttach; the activity must implement the interface.
	 */
	private OnSearchListEventListener listener;
	private SearchListController listController = null;
	private PrinterAdapter adapter = null;

	/**
	 * Created anew for each search and dismissed by stopSearch.
	 */
	protected ProgressDialog progressDialog = null;
	private SearchProgressHelper progressHelper = null;
	private SearchSession searchManager = null;

	private TextView headerMessageView1 = null;
	private TextView headerMessageView2 = null;

	/**
	 * Hold the last text passed to the header setters, which may be null.
	 */
	private String headerMessage1 = "";
	private String headerMessage2 = "";


    public static SearchFragment newInstance() {
        SearchFragment f = new SearchFragment();
        return f;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activityにアタッチ時に、リスナーを登録する
		try {
			listener = (OnSearchListEventListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
				+ " must implement OnSearchListEventListener");
		}

		// 検索マネージャを取得
		this.searchManager = ((SelectMfpActivity)activity).getSearchSession();
		this.progressHelper = ((SelectMfpActivity)activity).getProgressHelper();

        // 起動モードを読み込み
		int launchMode = ((SelectMfpActivity)activity).getLaunchMode();


		// When the activity still holds both search objects, they are reused and the progress helper is
		// re-attached, so a running search reports to this fragment. Otherwise a new pair is
		// created, with the progress helper passed into the manager.
		if( searchManager != null
			&& progressHelper != null ){
			// すでに検索マネージャとセッションが存在する場合

			// 状態を回復し、検索は継続
			progressHelper.attach(this);

		} else {
			// 検索系のインスタンスを新規作成
			progressHelper = new SearchProgressHelper();
			searchManager = new SearchSession(activity, progressHelper, launchMode);
		}
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_mfp_search_fragment, container, false);
        initViews(view, inflater);	// ViewGroupから子要素を取得し、処理を追加（ボタンイベント、リストの表示etc.）
        listener.onFragmentReady(this);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 状態の復元
		if (savedInstanceState != null) {
			// 再作成時、前回の状態に戻す（画面回転等による復帰時）

			// サイズ
			List<PrinterInfoBundle> results = new ArrayList<PrinterInfoBundle>();
			// Each saved entry becomes a bundle for the session and a converted, duplicate-marked
			// item for the adapter. Keys follow onSaveInstanceState; for example, mibInfoSize 2
			// comes with mibInfo0 and mibInfo1.
			List<PrinterInfo2> adapterResults = new ArrayList<PrinterInfo2>();

			int size = savedInstanceState.getInt("mibInfoSize");
			for (int i = 0; i < size; i++) {
				Bundle b = savedInstanceState.getBundle("mibInfo" + String.valueOf(i));
				PrinterInfoBundle r = new PrinterInfoBundle(b);
				results.add(r);
				PrinterInfo2 r2 = MfpUtils.toMfpDevice(r);
				markDuplicate(r2);
				adapterResults.add(r2);
			}

			searchManager.setResults(results);
			updateResults(adapterResults);
		}
    }


    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if( listener != null ){
    		// Passes the current pair to the listener even if no search ever ran.
    		listener.onSearchReady(searchManager, progressHelper);
    	}
    }


	/**
	 * 表示するデバイスに対して重複登録済みかどうかを判定
	 * 重複の定義は以下の通り。
	 *
	 * アドレスが一致
	 * Domain情報が一致
	 *
	 * @param info 判定するデバイス
	 */
	private void markDuplicate(PrinterInfo2 info) {

		// The first registered entry with the same address decides the result; setEnabled(true)
		// only when both extra values are non-empty and equal. For example, registered A with
		// extra x and found A with x gives true, found A with no extra gives false, and an
		// unregistered address gives false.
		List<PrinterInfo2> registedMfpList = ((SelectMfpActivity)getActivity()).getMfpList();

		// リストの重複定義チェック
		int size = registedMfpList.size();
		for(int i=0; i<size; i++) {
			if( ! info.getAddress().equals( registedMfpList.get(i).getAddress())) {
				continue;
			}

			// アドレスが一致をした場合、Domain情報を比較
			String domain1 = registedMfpList.get(i).getExtra();
			String domain2 = info.getExtra();

			// どちらかが空のドメインの場合、重複不一致
			if(TextUtils.isEmpty(domain1) ||
					TextUtils.isEmpty(domain2)) {
				info.setEnabled(false);
				return;
			}

			// 双方ドメインが入っている場合、比較して一致するかどうか
			if(domain2.equals(domain1)) {
				// ドメインが一致していれば、重複あり
				info.setEnabled(true);
				return;
			}

			// ドメインが不一致
			info.setEnabled(false);
			return;
		}

		// この時点で重複していないもの。
		info.setEnabled(false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}


	/**
	 * 画面回転や単純な画面停止時に呼び出される。
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes mibInfoSize plus one mibInfoN bundle per session result, which onActivityCreated
		// reads back.
		List<PrinterInfoBundle> results = searchManager.getResults();
		int size = results.size();

		outState.putInt("mibInfoSize", size);
		for (int i = 0; i < size; i++) {
			outState.putBundle("mibInfo" + String.valueOf(i), results.get(i).toBundle());
		}
	}


	private void initViews(View parentView, LayoutInflater inflater) {
		// テーブルリストの生成
		listController = new SearchListController(this, parentView);

		// 見出し（とヘルプメッセージ）の追加
		LinearLayout header1 = (LinearLayout) inflater.inflate(R.layout.select_mfp_search_list_header_01, null);
		listController.addHeader(header1);
		// The header views are kept for setHeaderMessage1/2, so those setters need onCreateView to
		// have run.
		headerMessageView1 = (TextView) header1.findViewById(R.id.item_msg01);


		LinearLayout header2 = (LinearLayout) inflater.inflate(R.layout.select_mfp_search_list_header_02, null);
		listController.addHeader(header2);
		headerMessageView2 = (TextView) header2.findViewById(R.id.item_msg02);


		// プリンタリストの初期化（アダプタに空をセット）
		adapter = new PrinterAdapter(getActivity(), R.layout.select_mfp_search_list_item);
		listController.setAdapter(adapter);

	}



	/**
	 * 検索を開始
	 */
	public void startSearch(List<PrinterInfo2> registedList, String community) {

		// A call made while a search is running is ignored. The progress helper is started before
		// startBroadcast, which calls into it asynchronously.
		if( !progressHelper.isSearching() ){
			// Earlier results are cleared from both the session and the list before the new
			// search.
			clearSearch();

			// ProgressDialogの初期化（global）
			progressDialog = new ProgressDialog(getActivity());

			progressHelper.start(this, registedList, 2, progressDialog);
			searchManager.startBroadcast(community);	// 非同期でprogressHelperのメソッドを呼び出し
		}
	}


	/**
	 * 実行中の検索処理を停止
	 */
	public void stopSearch() {

		// サーチダイアログの消去
		if(progressDialog != null) {
			// Nulling the field makes a second stopSearch skip the dismiss.
			progressDialog.dismiss();
			progressDialog = null;
		}

		// サーチ実行中スレッドを終了させる
		searchManager.cancel();
	}


	/**
	 * Replaces the adapter contents. The guidance header changes only for non-empty results, so an
	 * empty list keeps the current headers.
	 */
	public void updateResults(List<PrinterInfo2> results) {
		// 前の検索結果をクリア
		adapter.clear();

		// アダプタに最新の検索結果をセット
		adapter.addPrinters(MfpUtils.toListItems(results));

		// リストの表示を更新
		listController.setAdapter(adapter);

		// ガイドメッセージを更新
		if( results != null && 0 < results.size()) {
			setHeaderMessage2("");
			setHeaderMessageRes(R.string.msg_search_mfp_gide_02);
		}
	}


	/**
	 * The session and the list are trimmed at the same position, so both must keep the same order.
	 * Header 1 is hidden once the adapter is empty.
	 */
	public void removeItem(int position) {
		// サーチマネージャ内のアイテムを削除
		searchManager.removeResult(position);

		// サーチリストから指定したアイテムを削除
		listController.removeItem(position);

		// 空になった場合は、見出しも削除
		if( !hasResults() ){
			setHeaderMessage1((String)null);
		}
	}

	public void clearSearch() {
		// サーチマネージャ内の結果情報をクリア
		searchManager.clearResults();

		// サーチリストをクリア
		listController.clearItems();
	}


	/**
	 * プリンタアイテムをアダプタに追加して、リスト表示に即座に反映する。
	 * @param pInfo 追加するプリンタ
	 */
	public void addResult(PrinterInfo2 pInfo) {
		// Appends one row without clearing, unlike updateResults; the session is not changed here.
		adapter.add(new PrinterInfo(pInfo));
		adapter.notifyDataSetChanged();

		// ガイドメッセージを更新
		setHeaderMessage2("");
		setHeaderMessageRes(R.string.msg_search_mfp_gide_02);
	}



	/**
	 * リストのアイテムを取得
	 * @param position アイテムの位置
	 */
	public PrinterInfoBundle getSearchItem(int position) {
		return searchManager.getResult(position);
	}



	/**
	 * 検索されたプリンタリストを取得
	 */
	public List<PrinterInfoBundle> getSearchItems() {
		return searchManager.getResults();
	}


	/**
	 * 検索結果を復元
	 * @param results 復元する検索結果
	 */
	public void restoreResults(List<PrinterInfoBundle> results) {

		List<PrinterInfo2> adapterList = new ArrayList<PrinterInfo2>();
		// Same conversion and duplicate marking as the restore in onActivityCreated.
		for( PrinterInfoBundle r : results ){
			 PrinterInfo2 info = MfpUtils.toMfpDevice(r);
			 markDuplicate(info);

			 adapterList.add(info);
		}

		searchManager.setResults(results);

		// アダプタへの展開
		// 重複登録済みかどうかのプロパティも一緒にセット
		updateResults(adapterList);

		// ガイドメッセージを変更
		if( 0 < adapterList.size() ){
			setHeaderMessage2("");
			setHeaderMessageRes(R.string.msg_search_mfp_gide_02);
		}
	}


	/**
	 * リスト内にデータがあるかどうか
	 */
	public boolean hasResults() {
		// Counts adapter rows, not session results.
		return adapter.getCount() > 0;
	}


	public void notifyResultsChanged(List<PrinterInfo2> results) {
		listener.onResultsChanged(results);
	}


	/**
	 * ユーザーへのメッセージを表示
	 *
	 * @param resId メッセージのリソースID
	 */
	public void showMessageRes(int resId){
		// getString on a fragment that is not attached throws, hence the check.
		if (getActivity() != null) {
			String message = getString(resId);
			showStatus(message);
		}
	}


	/**
	 * ユーザーへのメッセージを表示
	 *
	 * @param message 表示するメッセージ
	 */
	public void showStatus(String message) {
		FragmentActivity activity = getActivity();
		if( activity != null ){
			((SelectMfpActivity)activity).showToast(message);
		}
	}


	public void setHeaderMessageRes(int resId) {
		// A zero or negative id clears header 1.
		if (resId <= 0 ){
			setHeaderMessage1((String)null);

		} else {
			setHeaderMessage1(getString(resId));
		}
	}


	public void setHeaderMessage1(String message) {
		// Empty text hides the view with GONE. Otherwise the text is set and faded from 0 to 1
		// over 1500 ms, and fillAfter holds the final alpha.
		if (message == null || TextUtils.isEmpty(message)){
			headerMessageView1.setText("");
			headerMessageView1.setVisibility(View.GONE);

		} else {
			headerMessageView1.setText(message);
			headerMessageView1.setVisibility(View.INVISIBLE);

			// ヘッダーメッセージをアニメーション
			AlphaAnimation animation = new AlphaAnimation(0, 1);
			animation.setDuration(1500);
			animation.setFillAfter(true);
			headerMessageView1.startAnimation(animation);
		}

		// 現在のメッセージを保持
		headerMessage1 = message;
	}


	public void setHeaderMessage2(String message) {
		// Empty text fades header 2 out but keeps its old text; other text is set and faded in.
		if (message == null || TextUtils.isEmpty(message)){
			// ヘッダーメッセージをアニメーション
			AlphaAnimation animation = new AlphaAnimation(1, 0);
			animation.setDuration(1500);
			animation.setFillAfter(true);
			headerMessageView2.startAnimation(animation);

		} else {
			headerMessageView2.setText(message);

			// ヘッダーメッセージをアニメーション
			AlphaAnimation animation = new AlphaAnimation(0, 1);
			animation.setDuration(1500);
			animation.setFillAfter(true);
			headerMessageView2.startAnimation(animation);
		}

		// 現在のメッセージを保持
		headerMessage2 = message;
	}


	public String getHeaderMessage1() {
		return headerMessage1;
	}

	public String getHeaderMessage2() {
		return headerMessage2;
	}


	/**
	 * 登録済みリスト（選択済み）プリンタを検索
	 */
	public void modifySearchList(List<PrinterInfo2> registedList) {

		// Nothing starts while a search is running, without a progress helper, or with an empty registered
		// list.
		if(progressHelper==null ||
			progressHelper.isSearching()) {
			Logger.logError(className, "execModifySearchAll mSearchCB error");
			return;
		}

		if(registedList == null ||
			registedList.size() < 1) {
			Logger.logError(className, "execModifySearchAll registMfpInfo error");
			return;
		}

		// ProgressDialogの初期化（global）
		progressDialog = new ProgressDialog(getActivity());

		List<PrinterInfo2> tempList = new ArrayList<>(); // 検索対象のプリンタ

		// チェック
		tempList = checkModifyList(registedList);
		if(tempList == null) {
			Logger.logError(className, "execModifySearchAll modifySearchList null");
			return;
		}

		// The progress helper gets the full registered list, but only the printers in tempList are
		// searched.
		progressHelper.start(this, registedList, 1, progressDialog);

		// 再検索の実行
		int hostCount = tempList.size();
		// Pairs are laid out flat: the address at even slots and the comment at the next odd slot.
		// Two printers give [addr0, comment0, addr1, comment1].
		String[] hostNameList = new String[hostCount*2];

		for(int i=0; i<hostCount; i++) {
			PrinterInfo2 info = tempList.get(i);
			hostNameList[i*2] = info.getAddress();
			hostNameList[i*2+1] = info.getComment();
		}

		// 非同期で多数のホスト名からの検索を開始する。
		searchManager.startMultiSearch(hostNameList);
	}


	/**
	 * 再検索対象となるプリンタリストを検索
	 * @param registedList 登録済みプリンタのリスト
	 * @return 検索対象のプリンタのリスト
	 */
	private List<PrinterInfo2> checkModifyList(
			List<PrinterInfo2> registedList) {

		if(registedList == null) {
			// 準備された情報なし
			Logger.logError(className, "checkModifySearchList list null");
			return null;
		}

		// Printers for which hasValidAddress is true get a description message and are left out;
		// all others are searched.
		List<PrinterInfo2> searchList = new ArrayList<>();	// 検索対象アイテム
		for(PrinterInfo2 info : registedList) {
			// 現在のSSIDと一致しないプリンタは、エラーメッセージを設定して検索対象外とする
			if(hasValidAddress(info)) {
				info.setDescription(getString(R.string.error_msg_check_ap));
				FragmentActivity activity = getActivity();
				if( activity != null
						&& AppUtility.hasPrinterName(activity,
							info.getAddress())) {
					// error_msg_check_ap is replaced by error_msg_check_wfd when
					// AppUtility.hasPrinterName matches the address.
					info.setDescription(getString(R.string.error_msg_check_wfd));
				}

				continue;
			}

			searchList.add(info);
		}

		return searchList;
	}


	/**
	 * プリンタのSSIDが登録されており、現在接続中のSSIDと異なるかどうかを判定
	 *
	 * @param info 判定するプリンタ
	 * @return 異なる場合はtrue
	 */
	private boolean hasValidAddress(
			PrinterInfo2 info) {

		// プリンタのprefferedDriverをチェック（ssid情報を保持している。）
		String ssid = info.getPreferredDriver();

		// 登録されていない場合は、チェック対象外とする。
		if(TextUtils.isEmpty(ssid)) {
			// True only when an SSID is stored and is not the current one, so a printer with no
			// SSID is always searched.
			return false;
		}

		// 現在接続されているssidかどうかチェック
		return (!EasyConnectUtil.isCurrentSsid(ssid, getActivity()));
	}


	/**
	 * アイテムを削除
	 */
	@Override
	public void onItemSelected(int position) {
		// Only items that are not flagged are forwarded for removal; taps on flagged items do
		// nothing.
		if(!adapter.getItem(position).isFlagged())
			listener.onItemRemoved(position);
	}


	@Override
	public void onItemLongPressed(View clickedView, int position) {
		listener.onItemButtonClick(clickedView, position);
	}


	public void reloadList() {
		// Unlike clearSearch, this leaves the session's results in place.
		listController.clearItems();
	}

}
