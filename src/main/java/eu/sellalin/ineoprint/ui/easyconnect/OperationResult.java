/*
 * Holds the integer outcome of a finished flow, which the activity reads to set its result code.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

public class OperationResult {
    protected int value = 1;

    public OperationResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
