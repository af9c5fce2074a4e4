/*
 * Holds the settings of a text-entry control (value, display width, target list-box name,
 * character class and length bounds) and builds the dialog view that edits it. setData fills the
 * serializable fields. getView inflates the layout, writes title, message and the stored value
 * into it, and caps input length at max. The view fields are transient, so they are null after
 * deserialization until getView runs again. view2Value and enableControl need getView or setEt to
 * have set them first; view2Value copies the edited text back into value, which getCLValue
 * returns.
 */
package Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.io.Serializable;

public class searchStringControl implements IControlDetail, Serializable {

    /** 制御内容の値 */
    String value;

    /** 表示テキストの横幅 */
    int displayWidth;

    /** 移動先リストボックス名 */
    String toListBName;

    /** 入力可能な文字 */
    int inputChar;

    /** 入力文字数の最小値 */
    int min;

    /** 入力文字数の最大値 */
    int max;

    /**
     * Set by getView or setEt; view2Value dereferences it, so one of those must run before it.
     */
    transient EditText editText;

	transient  TextView titleView;

	transient TextView messageView;
    
    private static final long serialVersionUID = 187265498714L;

    // **************************************************
    // getter/setter
    // **************************************************
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // **************************************************
    // method
    // **************************************************

    /**
     * 制御値セット
     * 
     * @param valueMode
     *            制御値
     * @param displayWidth
     *            表示テキストの横幅
     * @param toListBName
     *            移動先リストボックス名
     * @param inputChar
     *            入力可能な文字
     * @param min
     *            入力文字数の最小値
     * @param max
     *            入力文字数の最大値
     */
    public void setData(String valueMode, int displayWidth, String toListBName,
        int inputChar, int min, int max)
    {

    	value = valueMode;
        this.displayWidth = displayWidth;
        this.toListBName = toListBName;
        this.inputChar = inputChar;
        this.min = min;
        this.max = max;
    }

    public EditText getEt()
	{
		return editText;
	}

	public void setEt(EditText editText)
	{
		this.editText = editText;
	}

    public View getView(Context context, String title, String message)
    {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //カスタムダイアログの設定
        LinearLayout layout = (LinearLayout) inflater.inflate(
						R.layout.select_mfp_custom_string, null);

        //タイトルとメッセージを設定
        titleView = (TextView) layout.findViewById(R.id.title);
        titleView.setText(title);
        messageView = (TextView)layout.findViewById(R.id.message);
        messageView.setText(message);
        
        
        editText = (EditText)layout.findViewById(R.id.edit);
        editText.setText(value);
        // Limits typed text to max characters; with max 8, a ninth typed character is dropped by
        // the LengthFilter.
        editText.setFilters(new InputFilter[]{
        		new InputFilter.LengthFilter(max)
        });
        return layout;
    }

    public void view2Value() {
    	value = editText.getText().toString();
	}

    /**
     * Builds a bounds suffix for display; min 1 and max 8 give " (Min,Max):(1,8)".
     */
    public String getMM(){
		return " (Min,Max):("+min+","+max+")" ;
	}

	public boolean setCopyValue(IControlDetail objCont){
		// The cast assumes objCont is a searchStringControl, otherwise it throws
		// ClassCastException; only value is copied, and this object's own bounds, width and
		// list-box name are kept.
		value = ((searchStringControl)objCont).getValue() ;
		return true ;
	}

	public String getCLValue(){
		return value ;
	}

	public String debOut(){
		StringBuilder sb = new StringBuilder();

		sb.append("\n" + "stringControl");
		sb.append(" value: " + value);
		sb.append(" displayWidth: " + displayWidth);
		sb.append(" toListBName: " + toListBName);
		sb.append(" inputChar: " + inputChar);
		sb.append(" min: " + min);
		sb.append(" max: " + max);
		return sb.substring(0);
	}

	public void enableControl(Context mContext, boolean flag) {
		titleView.setEnabled(flag) ;
		messageView.setEnabled(flag) ;
		editText.setEnabled(flag) ;
		editText.setFocusable(flag) ;
		editText.setFocusableInTouchMode(flag) ;
	}

	/**
	 * Accepts any value: no length or character check is done for this control.
	 */
	public boolean checkInputValue(){
		return true ;
	}
    


}
