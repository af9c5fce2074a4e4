/*
 * Holds a free-text control, optionally shown as a password, with a character-class rule and
 * length bounds, and builds the EditText that edits it. setData stores the settings. getView
 * inflates the layout, puts value into a single-line EditText and masks it when displayType is 2.
 * It then installs a length filter plus, for inputChar 2 or 3, a character filter. view2Value
 * copies the text back into value, and checkInputValue tests its length against min and max. The
 * views are transient, so they are null after deserialization until getView runs, and each getView
 * call rebuilds them and the filter array.
 */
package Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.io.Serializable;

public class stringControl implements IControlDetail, Serializable {

    /** 制御内容の値 */
    String value;

    /** 表示タイプ */
    int displayType;

    /** 入力可能な文字 */
    int inputChar;

    /** 入力文字数の最小値 */
    int min;

    /** 入力文字数の最大値 */
    int max;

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
     * @param displayType
     *            表示タイプ
     * @param inputChar
     *            入力可能な文字
     * @param min
     *            入力文字数の最小値
     * @param max
     *            入力文字数の最大値
     */
    public void setData(String valueMode, int displayType, int inputChar,
        int min, int max)
    {

    	value = valueMode;
        this.displayType = displayType;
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
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        editText.setSingleLine();
        //パスワード表示
        if(displayType == 2){
        	editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        	editText.setEllipsize(TextUtils.TruncateAt.END);
        	editText.setTransformationMethod(new PasswordTransformationMethod());
        }
        //文字数と入力可能な文字の制限
        if(inputChar == 2){
           	mFilters = new InputFilter[2] ;
           	mFilters[1] = new AsciiFilter() ;

        }else if(inputChar == 3){
           	mFilters = new InputFilter[2] ;
           	mFilters[1] = new AlphaNumericFilter() ;
        }else{
           	mFilters = new InputFilter[1] ;
        }
        // With max 10, input beyond ten characters is cut off; the same max is the upper bound
        // used in checkInputValue.
        mFilters[0] = new InputFilter.LengthFilter(max) ;
        editText.setFilters(mFilters) ;

        return layout;
    }

    /**
     * Tests the whole source text, not just start to end, and drops all of it if any character is
     * outside a-z, A-Z and 0-9, so pasting "ab-c" inserts nothing. An empty source, as on
     * deletion, yields "", which leaves the deletion in place.
     */
    class AlphaNumericFilter implements InputFilter{
    	public CharSequence filter(CharSequence source, int start, int end,
    			                   Spanned dest, int dstart, int dend)
    	{
    		String regex = "^[a-zA-Z0-9]+$" ;
    		if(!source.toString().matches(regex)){
    			return "" ;
    		}
    		return source ;
    	}
    }
    /**
     * Same rule over code points 0x01 to 0x7F, so a single non-ASCII character, such as an
     * accented letter, rejects the whole inserted chunk.
     */
    class AsciiFilter implements InputFilter{
    	public CharSequence filter(CharSequence source, int start, int end,
    			                   Spanned dest, int dstart, int dend)
    	{
    		String regex ="^[\\x01-\\x7f]+$" ;
    		if(!source.toString().matches(regex)){
    			return "" ;
    		}
    		return source ;
    	}
    }

    /**
     * Rebuilt in each getView call; its length is 1 or 2 depending on inputChar.
     */
    private InputFilter[] mFilters ;

    public void view2Value() {
    	value = editText.getText().toString();
	}

    public String getMM(){
		return " (Min,Max):("+min+","+max+")" ;
	}

	public boolean setCopyValue(IControlDetail objCont){
		value = ((stringControl)objCont).getValue() ;
		return true ;
	}

	public String getCLValue(){
		return value ;
	}

	public String debOut(){
		StringBuilder sb = new StringBuilder();

		sb.append("\n" + "stringControl");
		sb.append(" value: " + value);
		sb.append(" displayType: " + displayType);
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

	public boolean checkInputValue(){
		// Before getView or setEt there is no view to read, so the check logs and fails rather
		// than passing.
		if(editText == null){
			Log.e(this.getClass().getName(),"Control is not found.") ;
			return false ;
		}
		String checkValue = editText.getText().toString() ;
		int len = checkValue.length() ;
		// Reads the live EditText, not value, so it can run before view2Value; with min 4 and max
		// 8, "abc" fails and "abcd" passes.
		return (min <= len && len <= max) ;
	}



}
