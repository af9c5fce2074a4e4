/*
 * Holds a read-only text control: setData stores a string, and getView shows it in a plain
 * TextView under the given title and message. There is no input, so view2Value and setCopyValue
 * leave value untouched and checkInputValue always passes. The views are transient and set only by
 * getView, which must run before enableControl.
 */
package Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.io.Serializable;

public class textControl implements IControlDetail, Serializable {
	/** 制御内容の値 */
	String value;

	transient TextView textView ;

	transient  TextView titleView;

	transient TextView messageView;

	private static final long serialVersionUID = 187265498714L;

    /**
     * 制御値セット
     * @param valueMode    制御値
     */
	public void setData(String valueMode){
		value = valueMode ;
	}
	public View getView(Context context, String title, String message) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.select_mfp_custom_text,null);

        //タイトルとメッセージを設定
        titleView = (TextView) layout.findViewById(R.id.title);
        titleView.setText(title);
        messageView = (TextView)layout.findViewById(R.id.message);
        messageView.setText(message);

        textView = (TextView)layout.findViewById(R.id.text) ;
        textView.setText(value) ;

        return layout ;
	}

	public String getMM(){
    	return "" ;
    }

	public void view2Value() {
	}

	/**
	 * objCont is ignored, so a copy never overwrites the displayed text.
	 */
	public boolean setCopyValue(IControlDetail objCont){
		//値操作なし
		return true ;
	}

	public String getCLValue(){
		return value ;
	}

	public String debOut(){
		StringBuilder sb = new StringBuilder();
		sb.append("\n" + "textControl");
		sb.append(" value " + value) ;
		return sb.substring(0);
	}

	public void enableControl(Context mContext, boolean flag) {
		titleView.setEnabled(flag) ;
		messageView.setEnabled(flag) ;
		// Only enables or disables the views; a TextView takes no input, so no focus settings are
		// changed.
		textView.setEnabled(flag) ;
	}

	public boolean checkInputValue(){
		return true ;
	}
}
