/*
 * Edits one text value through a single-line field. getView inflates the layout, fills it from
 * value and caps the typed length at max characters. view2Value copies the field text back into
 * value, which getCLValue returns unchanged. min appears only in getMM and debOut, and
 * checkInputValue accepts any text. The field is transient, so getView must run before view2Value
 * or enableControl.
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

public class dynamicSingleSelectionControl implements IControlDetail,Serializable{
    private static final long serialVersionUID = 187265498714L;
    String value;
    /**
     * displayWidth, toListBName and inputChar are stored and printed by debOut but not read
     * elsewhere in this class.
     */
    int displayWidth;
    String toListBName;
    int inputChar;
    int min;
    int max;
    transient TextView tvt;
    transient TextView tvm;
    transient EditText et;

    public void setData( String  value,
            int displayWidth,
            String toListBName,
            int inputChar,
            int min,
            int max){

        this.value = value;
        this.displayWidth = displayWidth;
        this.toListBName = toListBName;
        this.inputChar = inputChar;
        this.min = min;
        this.max = max;
    }

    public String getValue(){
        return value ;
    }

    public void setValue(String value){
        this.value = value;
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
        LinearLayout vParentLayout = (LinearLayout)vi.inflate(R.layout.select_mfp_custom_string, null);
        tvt = (TextView)vParentLayout.findViewById(R.id.title);
        tvt.setText(title);
        tvm = (TextView)vParentLayout.findViewById(R.id.message);
        tvm.setText(message);

        et = (EditText)vParentLayout.findViewById(R.id.edit);
        et.setText(this.value);
        et.setSingleLine();
        // max counts characters here, and a max of 0 blocks all typing; min is not enforced while
        // typing.
        et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
        return vParentLayout;
    }
    @Override
    public void view2Value() {
        // Overwrites value with whatever the field holds, including an empty string.
        value = et.getText().toString();
    }
    @Override
    public String getMM(){
        String mm = " (Min,Max):(" + min + "," + max + ")";
        return mm;
    }
    @Override
    public boolean setCopyValue(IControlDetail copy) {
        // copy must be the same class or the cast throws; only value is copied, not the limits or
        // extra fields.
        dynamicSingleSelectionControl org = (dynamicSingleSelectionControl)copy;
        this.value = org.getValue();
        return true;
    }
    @Override
    public String getCLValue() {
        return this.value;
    }

    @Override
    public String debOut() {
        String retval = "\ndynamicSingleSelectionControl";
        retval =retval + " value: " + value + " displayWidth: " + displayWidth + " toListBName: " + toListBName
                + " inputChar: " + inputChar + " min: " + min + " max: " + max;
        return retval;
    }

    @Override
    public void enableControl(Context mContext, boolean mControlEnable) {
        tvt.setEnabled(mControlEnable);
        tvm.setEnabled(mControlEnable);
        et.setEnabled(mControlEnable);
        // Clearing focusability as well as the enabled state keeps a disabled field from taking
        // focus.
        et.setFocusable(mControlEnable);
        et.setFocusableInTouchMode(mControlEnable);
    }

    @Override
    public boolean checkInputValue() {
        return true;
    }
}
