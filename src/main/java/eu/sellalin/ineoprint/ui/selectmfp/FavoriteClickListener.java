/*
 * Handles a tap on a list row's favorite icon. It reads the row position from the view's tag,
 * flips that item's favorite flag and swaps the icon to match, then tells the adapter's listener
 * if one is set.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.view.View;
import android.widget.ImageView;

import eu.sellalin.ineoprint.R;

/**
 * 	お気に入りボタン用リスナー.
 */
class FavoriteClickListener implements View.OnClickListener
{
	final PrinterListAdapter adapter;

	/**
	 * コンストラクタ.
	 * @param adapter リストアダプタ
	 */
	FavoriteClickListener( final PrinterListAdapter adapter )
	{
		this.adapter = adapter;
	}
	
	/**
	 * 	お気に入りボタン押下時の処理.<br>
	 * 
	 * @see android.view.View.OnClickListener
	 */
	public void onClick(final View v)
	{
		final int position = (Integer)v.getTag();
		final PrinterInfo info = (PrinterInfo)adapter.getItem( position );
		info.setFavorite( !info.isFavorite() );
		// The icon is picked after the flip, so a row that was not a favorite now shows the yellow
		// icon.
		final int resId = info.isFavorite() ? R.drawable.list_icon_favorite1_yellow : R.drawable.list_icon_favorite1;
		((ImageView)v).setImageResource( resId );
		if ( adapter.listener != null )
			adapter.listener.onFavoriteClicked( info );		
		return;
	}

}
