/*
 * Edits one long value through a single-line numeric text field with a min and max range. getView
 * fills the field from value, view2Value parses the text back, and checkInputValue tests the field
 * text against the range without changing value. getCLValue returns value as a decimal string. The
 * field is transient, so getView must run before view2Value, checkInputValue or enableControl.
 */
package Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.io.Serializable;

public class numericControl implements IControlDetail,Serializable {
    private static final long serialVersionUID = 187265498714L;
    long value;
    int displayType;
    /**
     * Inclusive bounds used by checkInputValue and shown by getMM; nothing clamps value to them.
     */
    long min;
    long max;
    transient TextView tvt;
    transient TextView tvm;
    transient EditText et;


    public long getValue(){
        return value ;
    }

    public void setValue(long value){
        this.value = value;
    }

    public void setData( long  value, int displayType, long min,long max){
        this.value = value;
        this.displayType = displayType;
        this.min = min;
        this.max = max;
    }
    public EditText getEt() {
        return et;
    }

    public void setEt(EditText et) {
        this.et = et;
    }

    @Override
    public View getView(Context conext, String title, String message){

        LayoutInflater vi =
                (LayoutInflater)conext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        LinearLayout vParentLayout = (LinearLayout)vi.inflate( R.layout.select_mfp_custom_numeric, null);
        tvt = (TextView)vParentLayout.findViewById(R.id.title);
        tvt.setText(title);
        tvm = (TextView)vParentLayout.findViewById(R.id.message);
        tvm.setText(message);

        et = (EditText)vParentLayout.findViewById(R.id.edit);
        // The initial text is the stored value, so a control never given a value shows "0".
        et.setText(Long.toString(this.value));
        et.setGravity(Gravity.TOP | Gravity.LEFT);
        et.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        et.setSingleLine();
        // TYPE_CLASS_NUMBER without the signed or decimal flags asks the keyboard for plain
        // digits, with no sign or decimal point.
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        return vParentLayout;
    }

    @Override
    public void view2Value() {
        // Empty or non-numeric text makes Long.parseLong throw NumberFormatException here,
        // uncaught; out-of-range numbers are stored as typed.
        value = Long.parseLong(et.getText().toString());
    }
    @Override
    public String getMM(){
        String mm = " (Min,Max):(" + min + "," + max + ")";
        return mm;
    }

    @Override
    public boolean setCopyValue(IControlDetail copy) {
        // copy must be a numericControl or the cast throws; only value is copied, not the bounds.
        numericControl org = (numericControl)copy;
        this.value = org.getValue();
        return true;
    }
    @Override
    public String getCLValue() {
        // Returns the stored value, not the field text, so edits show up here only after
        // view2Value.
        return Long.toString(this.value);
    }

    @Override
    public String debOut() {
        String retval = "\nnumericControl";
        retval =retval + " value: " + value + " displayType: " + displayType + " min: " + min + " max: " + max;
        return retval;
    }

    @Override
    public void enableControl(Context mContext, boolean mControlEnable) {
        tvt.setEnabled(mControlEnable);
        tvm.setEnabled(mControlEnable);
        et.setEnabled(mControlEnable);
        et.setFocusable(mControlEnable);
        et.setFocusableInTouchMode(mControlEnable);
    }

    @Override
    public boolean checkInputValue() {
        // Reads the text field, not value, so it checks the current unsaved input. With min 1 and
        // max 10, "10" passes and "11" fails; empty or unparsable text fails.
        long val;
        try {
            val = Long.parseLong(et.getText().toString());
        } catch (NumberFormatException e) {
            return false;
        }
        return (val >= min && max >= val);
    }
}
