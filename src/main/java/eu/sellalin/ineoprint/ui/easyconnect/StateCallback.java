/*
 * Reports a step result; the activity forwards it to the flow's onStepChanged.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

public interface StateCallback {
    void onStateChanged2(int i);
}
