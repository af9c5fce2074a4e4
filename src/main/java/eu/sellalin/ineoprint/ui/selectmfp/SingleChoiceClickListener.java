/*
 * Handles a tap on a row's radio button so that the tapped item becomes the checked one, and
 * tracks the current choice in the adapter's selectedRadioState. The first choice clears every
 * checked item and creates that state. A later choice of a different row unchecks the previous
 * item and its button, then moves the state. Both paths tell the adapter's listener, if one is
 * set, and redraw; tapping the row that is already chosen does nothing.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.view.View;
import android.widget.RadioButton;

/**
 * 	単一選択ボタン用クリックリスナ.
 */
class SingleChoiceClickListener implements View.OnClickListener
{
	final PrinterListAdapter adapter;

	/**
	 * コンストラクタ.
	 * @param adapter リストアダプタ
	 */
	SingleChoiceClickListener( final PrinterListAdapter adapter )
	{
		this.adapter = adapter;
	}
	
	/**
	 * 	選択ボタン押下時の処理.
	 * @param v ビュー
	 * @see android.view.View.OnClickListener
	 */
	public void onClick(final View v)
	{
		final int position = (Integer)v.getTag();
		// まだ選択された選択肢がない場合
		if ( adapter.selectedRadioState == null )
		{
			// No choice is recorded yet, so any item checked earlier is cleared first.
			final int size = adapter.getCount();
			for ( int ii = 0; ii < size; ++ii )
			{
				final PrinterInfo info = (PrinterInfo)adapter.getItem(ii);
				if ( info.isChecked() )
					info.setChecked(false);
			}
			final PrinterInfo info = (PrinterInfo)adapter.getItem(position);
			info.setChecked(true);
			adapter.selectedRadioState = adapter.new SelectedRadioState( position, (RadioButton)v );
			((RadioButton)v).setChecked(true);
			if ( adapter.listener != null )
				adapter.listener.onItemSelected(info);
			adapter.notifyDataSetChanged();
		}
		// すでに選択されている選択肢と異なる選択肢が選択された場合
		else if ( adapter.selectedRadioState != null && position != adapter.selectedRadioState.position )
		{
			adapter.selectedRadioState.radioButton.setChecked(false);
			((PrinterInfo)adapter.getItem(adapter.selectedRadioState.position)).setChecked(false);
			final PrinterInfo info = (PrinterInfo)adapter.getItem(position);
			info.setChecked(true);
			adapter.selectedRadioState.position = position;;
			adapter.selectedRadioState.radioButton = (RadioButton)v;
			if ( adapter.listener != null )
				adapter.listener.onItemSelected(info);
			adapter.notifyDataSetChanged();
		}
	}
}
