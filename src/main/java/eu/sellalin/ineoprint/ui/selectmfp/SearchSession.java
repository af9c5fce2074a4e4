package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 検索セッション.
 */
public class SearchSession
{
	Context context = null;							// 検索設定を読むコンテキスト
	SearchProgressHelper owner = null;				// 検索プロパティ
	SearchMfpTask task = null;						// 検索スレッド
	/**
	 * startBroadcast and startRangeSearch set mode 2, and startMultiSearch sets mode 1. The mode
	 * starts at 0 before any search.
	 */
	private int searchMode;							// 検索モード(1:範囲指定モード, 2:自動検索モード)
	private List<PrinterInfoBundle> results = new ArrayList<PrinterInfoBundle>();	// 検索結果
	private int port = 0;							// 検索ポート番号

	/**
	 * コンストラクタ.
	 * @param owner 検索プロパティ
	 * @param port ポート番号
	 */
	public SearchSession( Context context, SearchProgressHelper owner, int port )
	{
		this.context = context;
		this.owner = owner;
		this.port = port;
	}
	
	/**
	 * [指定] ブロードキャストする.
	 */
	public void startBroadcast(String community)
	{
		searchMode = 2;
	    this.task = new SearchMfpTask( this.owner, port, this );
    // The pair is the broadcast address then the community, the order startRangeSearch passes.
    String[] parameter = { "255.255.255.255", community };
    // Results are cleared before the task starts, so each search begins with an empty list.
    clearResults();
    task.activate(parameter);
	}
	
	/**
	 * [指定] 特定範囲を探索する.
	 */
	public void startRangeSearch(String address, String community)
	{
		searchMode = 2;
	    this.task = new SearchMfpTask( this.owner, port, this );
    String[] parameter = { address, community };
    clearResults();
    task.activate(parameter);
	}
	
	/**
	 * [範囲指定] 特定の複数範囲を探索する.
	 * @param lastRanges 探索データ
	 * */        
  public void startMultiSearch( final String[] lastRanges )
  {
  	searchMode = 1;
      // The array holds address and community pairs back to back. For example, 6 entries give 3 pairs,
      // and an odd last entry is not counted.
      task = new SearchMfpTask( this.owner, port, this, lastRanges.length / 2 );
      // クリア
      clearResults();
      // 検索実行
      task.activate( lastRanges );
      return;
  }
	
	/**
	 * 検索をキャンセルする.
	 */
	public void cancel()
	{
      // Only a task that is still running is cancelled and dropped. An already cancelled task
      // stays referenced.
      if ( this.task != null && !this.task.isCancelled() )
      {
          this.task.cancel( true );
          this.task = null;
      }
	}
	
	/**
	 * 検索結果をクリアする.
	 */
	public void clearResults()
	{
		results.clear();
	}
	
	/**
	 * プリンタ情報を結果に加える.
	 * @param printer プリンタ情報
	 */
	public void addResult( PrinterInfoBundle printer )
	{
		// Results are kept only in mode 2. In mode 1, or before any search, they are discarded.
		if ( searchMode == 2 )
		{
			results.add( printer );
		}
	}
	
	/**
	 * プリンタ情報を取得する.
	 * @param index インデックス
	 */
	public PrinterInfoBundle getResult( int index )
	{
		// An index out of range throws IndexOutOfBoundsException.
		return results.get( index );
	}
	
	/**
	* 検索結果を設定する.
	* @param results 検索結果
	*/
	public void setResults( List<PrinterInfoBundle> results )
	{
		// The list is kept by reference, so clearResults and addResult change the caller's list.
		this.results = results;
	}
	
	/**
	* 検索結果を取得する.
	* @return 検索結果
	*/
	public List<PrinterInfoBundle> getResults()
	{
		return results;
	}
	
	/**
	 * 結果を削除する.
	 */
	public PrinterInfoBundle removeResult( int index )
	{
		return results.remove( index );
	}
	
	/**
	 * Every address is accepted, null included.
	 */
	public boolean isAddressValid( String address )
	{
		// 常に有効とする
		return true;
	}

}
