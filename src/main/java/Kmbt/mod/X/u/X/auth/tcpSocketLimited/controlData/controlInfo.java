/*
 * Holds one login-screen control's metadata and hands everything value-related to its
 * IControlDetail, cd. A caller fills it with setData and gets a view, optionally seeded from a
 * stored value list. It then calls view2Value before reading getCLValueList or checkInputValue.
 * Every delegating method tolerates a null cd: there is no view, an empty value list or a passing
 * check.
 */
package Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData;

import android.content.Context;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One control of a customized login screen: its ID, type, labels and layout data, and the detail
 * (IControlDetail) that holds and shows its value.
 */
public class controlInfo implements Serializable {

    private static final long serialVersionUID = 187265498714L;

    /** 用途 (1: input, 2: display only, 3: hidden input) */
    int usage;

    /** 制御ID */
    String controlID;

    /** 表示名(長) */
    String labelLng;

    /** 表示名(短) */
    String labelSht;

    /** メッセージ */
    String message;

    /** 配置 */
    int alignment;

    /** 制御種別 */
    int controlType;

    /** 制御内容 */
    IControlDetail cd;

    /**
     * Replaces all fields at once without checking any of them, so a null cd is allowed and every
     * later call handles it.
     */
    public void setData(int usage, String controlID, String labelLng, String labelSht,
            String message, int alignment, int controlType, IControlDetail cd) {
        this.usage = usage;
        this.controlID = controlID;
        this.labelLng = labelLng;
        this.labelSht = labelSht;
        this.message = message;
        this.alignment = alignment;
        this.controlType = controlType;
        this.cd = cd;
    }

    /**
     * Numeric-ID variant: 42 is stored as the string "42", so getControlID always returns a
     * String.
     */
    public void setData(int usage, int controlID, String labelLng, String labelSht,
            String message, int alignment, int controlType, IControlDetail cd) {
        setData(usage, String.valueOf(controlID), labelLng, labelSht, message, alignment,
                controlType, cd);
    }

    public String getControlID() {
        return controlID;
    }

    public int getControlType() {
        return controlType;
    }

    public IControlDetail getControlDetail() {
        return cd;
    }

    /**
     * The view of the control with its current value; the long label is the title.
     */
    public View getView(Context context) {
        if (cd == null) {
            return null;
        }
        // Falls back to the short label only when the long one is null; an empty long label is
        // still used.
        String title = labelLng != null ? labelLng : labelSht;
        return cd.getView(context, title, message);
    }

    /**
     * The view of the control after its value was set from the first entry of values (as stored
     * in a customized login). An empty or null list keeps the current value.
     */
    public View getView(Context context, ArrayList<String> values) {
        // Only the first entry counts: with ["5", "7"] the value becomes "5" and "7" is ignored.
        if (cd != null && values != null && !values.isEmpty() && values.get(0) != null) {
            setValue(values.get(0));
        }
        return getView(context);
    }

    private void setValue(String value) {
        // setValue is not part of IControlDetail, so each known concrete type is cast in turn; a
        // detail of any other type ignores the value.
        if (cd instanceof stringControl) {
            ((stringControl) cd).setValue(value);
        } else if (cd instanceof searchStringControl) {
            ((searchStringControl) cd).setValue(value);
        } else if (cd instanceof staticSingleSelectionControl) {
            ((staticSingleSelectionControl) cd).setValue(value);
        } else if (cd instanceof dynamicSingleSelectionControl) {
            ((dynamicSingleSelectionControl) cd).setValue(value);
        } else if (cd instanceof toggleControl) {
            ((toggleControl) cd).setValue(value);
        } else if (cd instanceof dateTimeControl) {
            ((dateTimeControl) cd).setValue(value);
        } else if (cd instanceof numericControl) {
            // The stored text is trimmed before parsing, so " 12 " sets 12; text outside the long
            // range also throws NumberFormatException and is ignored.
            try {
                ((numericControl) cd).setValue(Long.parseLong(value.trim()));
            } catch (NumberFormatException e) {
                // not a number: keep the current value
            }
        }
    }

    public void view2Value() {
        if (cd != null) {
            cd.view2Value();
        }
    }

    /**
     * The values sent in the customized login for this control (one entry).
     */
    public List<String> getCLValueList() {
        // A new list is built on each call; it holds exactly one entry when cd exists and none
        // otherwise.
        ArrayList<String> list = new ArrayList<String>();
        if (cd != null) {
            list.add(cd.getCLValue());
        }
        return list;
    }

    public boolean checkInputValue() {
        // Short-circuit: a control with no detail always passes.
        return cd == null || cd.checkInputValue();
    }

    public void enableControl(Context context, boolean enable) {
        if (cd != null) {
            cd.enableControl(context, enable);
        }
    }

    public String debOut() {
        return "controlInfo id: " + controlID + " type: " + controlType + " usage: " + usage
                + (cd != null ? cd.debOut() : "");
    }
}
