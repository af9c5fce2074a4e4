/*
 * Plain holder that carries a mutable array of string values.
 */
package eu.sellalin.ineoprint.ui.data;

public class ParamHolder {

    public String[] values;

}
