/*
 * Holds a two-state control shown as a pair of buttons labelled trueBName and falseBName. value is
 * the single boolean that both buttons write: each click handler sets it and calls toggleButton to
 * mark the pressed button, so the view and value stay in step without view2Value. getCLValue turns
 * value into "true" or "false", and setValue parses such a string back. The buttons are transient
 * and set only in getView, so toggleButton and enableControl need getView to have run first.
 */
package Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.io.Serializable;

public class toggleControl implements IControlDetail, Serializable {

    /** 制御内容の値 */
    boolean value;

    /** 有効表示名 */
    String trueBName;

    /** 無効表示名 */
    String falseBName;

    transient  TextView titleView;

	transient TextView messageView;

	private transient Button mTrueBtn;

	private transient Button mFalseBtn;

    private static final String TOGGLE_TRUE = "true";

    private static final long serialVersionUID = 187265498714L;

    // **************************************************
    // getter/setter
    // **************************************************
    public boolean getValue() {
        return value;
    }

    public void setValue(String value) {
    	// Case-insensitive match: "TRUE" or "True" give true, and any other text, such as "1" or
    	// "yes", gives false. value must not be null, because compareToIgnoreCase throws on a null
    	// argument.
    	this.value = TOGGLE_TRUE.compareToIgnoreCase(value) == 0 ;
    }

    // **************************************************
    // method
    // **************************************************

    /**
     * 制御値セット
     *
     * @param valueMode
     *            制御値
     * @param trueBName
     *            有効表示名
     * @param falseBName
     *            無効表示名
     */
    public void setData(int valueMode, String trueBName, String falseBName)
    {

    	// Any non-zero int counts as on, so 2 or -1 give true and only 0 gives false.
    	value = valueMode != 0;
        this.trueBName = trueBName;
        this.falseBName = falseBName;
    }

    public void setData(boolean valueMode, String trueBName,
        String falseBName)
    {

    	this.value = valueMode;
        this.trueBName = trueBName;
        this.falseBName = falseBName;
    }

    public String debOut(){
		StringBuilder sb = new StringBuilder();

		sb.append("\n" + "toggleControl");
		sb.append(" value: " + value);
		sb.append(" trueBName: " + trueBName);
		sb.append(" falseBName: " + falseBName);
		return sb.substring(0);
	}

	public View getView(Context context, String title, String message)
    {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //カスタムダイアログの設定
        LinearLayout layout = (LinearLayout) inflater.inflate(
						R.layout.select_mfp_custom_toggle, null);

        //タイトルとメッセージを設定
        titleView = (TextView) layout.findViewById(R.id.title);
        titleView.setText(title);
        messageView = (TextView)layout.findViewById(R.id.message);
        messageView.setText(message);

        // 有効にするボタンの設定
        mTrueBtn = (Button)layout.findViewById(R.id.switch_true);
        mTrueBtn.setText(trueBName);
        mTrueBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		value = true;
        		toggleButton();
        	}
        });

        // 無効にするボタンの設定
        mFalseBtn = (Button)layout.findViewById(R.id.switch_false);
        mFalseBtn.setText(falseBName);
        mFalseBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		value = false;
        		toggleButton();
        	}
        });

        // ボタンの背景を切り替える
        toggleButton();

        return layout;
    }

	public String getMM(){
		// Shows both labels as a hint; with "On" and "Off" this gives " (On/Off)".
		return " ("+trueBName+"/"+falseBName+")" ;
	}

    public void view2Value() {
		//選択ボタンの切替時に値の捕捉を行っているため何もなし
   	}

    public boolean setCopyValue(IControlDetail objCont){
		// The cast assumes objCont is a toggleControl; only the boolean is copied, not the labels.
		// The buttons are not redrawn until the next toggleButton call.
		value = ((toggleControl)objCont).getValue() ;
		return true ;
	}

    public String getCLValue(){
		return value? TOGGLE_TRUE : "false" ;
	}

	/**
	 * ボタンの状態を切り替える
	 */
	public void toggleButton() {
		// Gives the selected drawable to the button that matches value and the plain one to the
		// other, so exactly one button looks chosen.
		if (value) {
			mTrueBtn.setBackgroundResource(R.drawable.select_mfp_custom_switch_select_drawable);
			mFalseBtn.setBackgroundResource(R.drawable.select_mfp_custom_switch_drawable);
		} else {
			mTrueBtn.setBackgroundResource(R.drawable.select_mfp_custom_switch_drawable);
			mFalseBtn.setBackgroundResource(R.drawable.select_mfp_custom_switch_select_drawable);
		}
	}

	public void enableControl(Context mContext, boolean flag) {
		titleView.setEnabled(flag) ;
		messageView.setEnabled(flag) ;
		mTrueBtn.setEnabled(flag) ;
		mFalseBtn.setEnabled(flag) ;
	}

	public boolean checkInputValue(){
		return true ;
	}
}
