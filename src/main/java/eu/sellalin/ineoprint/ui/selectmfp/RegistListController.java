/*
 * Wires the registered-printer ListView to a RegistListener. A tap on a row clicks that row's
 * select radio button, so selection runs through the button's own click handling. A long press
 * reports the view and position to the listener, then marks that position as selected in the
 * PrinterListAdapter and asks for a redraw.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import eu.sellalin.ineoprint.R;

/**
 * 登録プリンタリストのコントローラ.<br>
 * <br>
 */
public class RegistListController implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	
	protected ListView listView = null;		// リストビュー

	/**
	 * リスナ.
	 */
	public RegistListener listener;
	
	/**
	 * 	リスナ.
	 * <br>
	 */
	public static interface RegistListener
	{
		void onItemSelected(int position);
		void onItemLongPressed(View view, int position);
	}
	
	/**
	 * コンストラクタ.
	 * @param listener リスナ
	 * @param view ビュー
	 */
	public RegistListController( final RegistListener listener, final View view )
	{
		this.listener = listener;
		this.listView = (ListView) view.findViewById( R.id.regist_list_view );
		this.listView.setOnItemClickListener( this );
		this.listView.setOnItemLongClickListener( this );
		this.listView.setScrollingCacheEnabled( false );
	}
	
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		// Rows without a select_radio view ignore the tap.
		final RadioButton radio = (RadioButton) view.findViewById( R.id.select_radio );
		if ( radio != null )
			radio.performClick();
	}
	
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
    // The casts expect the adapter given through setAdapter to be set on the list directly, with
    // no header wrapper around it.
    this.listener.onItemLongPressed( view, position );
    ((PrinterListAdapter)((ListView)parent).getAdapter()).setSelectedPosition( position );
    ((PrinterListAdapter)((ListView)parent).getAdapter()).notifyDataSetChanged();
    // Returning true marks the long press as handled.
    return true;
	}
	
	/**
	 * リストアダプタを設定する.
	 * @param adapter リストアダプタ
	 */
	public void setAdapter( final PrinterListAdapter adapter )
	{
		if ( this.listView != null )
			this.listView.setAdapter( adapter );
		return;
	}
}
