/*
 * Contract each control kind implements so controlInfo can drive it without knowing the kind:
 * getView builds the widget, and view2Value pulls the edited value back before getCLValue or
 * checkInputValue read it.
 */
package Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData;

import android.content.Context;
import android.view.View;

/**
 * The detail part of one login screen control (string, numeric, toggle, date/time, text,
 * selection): builds its view, reads the view back into its value and hands the value on.
 */
public interface IControlDetail {

    View getView(Context context, String title, String message);

    /** Reads the value shown in the view back into the control. */
    void view2Value();

    /** Short text describing the allowed input, shown after the title. */
    String getMM();

    /** Copies the value of a control of the same type. */
    boolean setCopyValue(IControlDetail copy);

    /** The value as it is sent in the customized login. */
    String getCLValue();

    String debOut();

    void enableControl(Context context, boolean enable);

    /**
     * Whether the current value is acceptable; controlInfo treats a control with no detail as
     * passing.
     */
    boolean checkInputValue();
}
