/*
 * Wires the search-result ListView to a SearchListener and manages its PrinterAdapter. Clicks and
 * long presses are turned into positions in the data by subtracting the header count, so the
 * listener never sees header rows. removeItem and clearItems reach the PrinterAdapter through
 * getPrinterAdapter, because once a header is added the ListView can report a wrapping adapter
 * instead.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import eu.sellalin.ineoprint.R;

/**
 * コントローラ.
 */
public class SearchListController implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	public ListView listView = null;		// リストビュー
	
	public SearchListener listener;
	
	/**
	 * リスナ.
	 */
	public static interface SearchListener
	{
		void onItemSelected(int position);
		void onItemLongPressed(View view, int position);
	}
	
	/**
	 * コンストラクタ.
	 * @param listener リスナ
	 * @param view ビュー
	 */
	public SearchListController(final SearchListener listener, final View view )
	{
		this.listener = listener;
		this.listView = (ListView) view.findViewById( R.id.search_list_view );
		this.listView.setOnItemClickListener( this );
		this.listView.setOnItemLongClickListener( this );
		this.listView.setScrollingCacheEnabled( false );
	}

	/**
	 * ヘッダを追加する.
	 * @param view ビュー
	 */
	public void addHeader( final View view )
	{
		// Passing false makes the header unselectable, so taps on it are not reported as item
		// clicks.
		this.listView.addHeaderView( view, null, false );
	}
	
	
	public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id )
	{
		// ヘッダがある場合, 位置補正
		position -= this.listView.getHeaderViewsCount();
		// For example, with one header the first printer row arrives as position 1 and is reported
		// as 0.
		listener.onItemSelected( position );
	}
	
	
	public boolean onItemLongClick( final AdapterView<?> parent, final View view, int position, final long id )
	{
		position -= this.listView.getHeaderViewsCount();
		listener.onItemLongPressed( view, position );
		return true;
	}
	
	
	/**
	 * リストアダプタを設定する.
	 * @param adapter アダプタ
	 */
	public void setAdapter( final PrinterAdapter adapter )
	{
		if ( listView != null )
			listView.setAdapter( adapter );
		return;
	}
	
	/**
	 * リストアダプタを取得する.
	 * @return リストアダプタ
	 */
	private PrinterAdapter getPrinterAdapter()
	{
		// Unwraps the header wrapper if there is one. It returns null when no adapter is set,
		// because instanceof is false for null and the cast lets null through, which is what the
		// null checks in removeItem and clearItems rely on.
		return listView.getAdapter() instanceof WrapperListAdapter ? ((PrinterAdapter)((WrapperListAdapter)listView.getAdapter()).getWrappedAdapter()) : ((PrinterAdapter)listView.getAdapter());
	}
	
	/**
	 * プリンタを削除する.
	 * @param position 位置
	 */
	public void removeItem( final int position )
	{
		final PrinterAdapter adapter = getPrinterAdapter();
		if ( adapter != null )
		{
			adapter.removeItem( position );
			adapter.notifyDataSetChanged();
		}
		return;
	}
	
	/**
	 * プリンタをクリアする.
	 */
	public void clearItems()
	{
		final PrinterAdapter adapter = getPrinterAdapter();
		if ( adapter != null )
		{
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		return;
	}

	/**
	 * [選択] リストの先頭を選択する.
	 */
	public void selectFirst()
	{
	   listener.onItemSelected( 0 );
	}	
	
}
