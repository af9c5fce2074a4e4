/*
 * Shows PrinterInfo items in a list, one row per printer with the model name, IP address, location
 * and a status label. getView inflates a row only when no recycled view is passed in, and it
 * caches the row's four text views in a ViewHolder stored as the view's tag. bindView then fills
 * those views from the item at that position. addPrinters and removeItem change the backing list
 * through ArrayAdapter's add and remove.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.util.List;

/**
 *  プリンタリストアダプタ.<br>
 *
 */
public class PrinterAdapter extends ArrayAdapter<PrinterInfo>
{
	
  /**
   * Holds the four text views found once for each inflated row, so a recycled row skips the
   * findViewById lookups.
   */
  static class ViewHolder
	{
		TextView modelNameView;
		TextView ipAddressView;
		TextView locationView;
		TextView statusView;
	}
	
	/**
	 * コンストラクタ.
	 * @param resource リソースID
	 */
	public PrinterAdapter( final Context context, final int resource )
	{
		super( context, resource );
		this.layoutResId = resource;
	}
	
	private int layoutResId;
  
  /**
   *  ビューを取得する.
   *
   * @param position ポジション
   * @param convertView ビュー
   * @param parent 親ビュー
   * @return ビュー
   * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
   */
  @Override
  public View getView( final int position, View view, final ViewGroup parent )
  {
  	ViewHolder holder = null;
    if ( view == null )
    {
      final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
      view = inflater.inflate( this.layoutResId, null );
      holder = new ViewHolder();
      holder.modelNameView = (TextView)view.findViewById( R.id.printer_model_name );
      holder.ipAddressView = (TextView)view.findViewById( R.id.printer_ip_address );
      holder.locationView = (TextView)view.findViewById( R.id.printer_location );
      holder.statusView = (TextView)view.findViewById( R.id.printer_status );
      view.setTag( holder );
    }
    else
    {
    	// A recycled view already carries the holder that the branch above set as its tag.
    	holder = (ViewHolder)view.getTag();
    }
    return bindView( position, view, parent, holder );
  }
  
  protected View bindView( final int position, final View view, final ViewGroup parent, final ViewHolder holder )
  {
  	final PrinterInfo printerInfo = getItem(position);

  	holder.modelNameView.setText( printerInfo.getModelName() );
		holder.ipAddressView.setText( printerInfo.getIpAddress() );
		holder.locationView.setText( printerInfo.getLocation() );
  	// Flagged printers show the registered label. Others get an empty string so that a recycled
  	// row does not keep the label of the printer it showed before.
  	String status = printerInfo.isFlagged() ? this.getContext().getString( R.string.stat_registered ) : "";
  	holder.statusView.setText( status );
  	return view;
  }
  
  /**
   *  プリンタ追加.
   * @param printers プリンタ情報リスト
   */
	public void addPrinters( final List<PrinterInfo> printers )
	{
		for ( int i = 0, size = printers.size(); i < size; i++ )
		{
			add( printers.get(i) );
		}
    return;
	}

  /**
   * 	アイテム削除.
   * @param position 位置
   */
	public void removeItem( final int position )
	{
		remove( (PrinterInfo)getItem(position) );
	}

}
