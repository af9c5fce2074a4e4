/*
 * Callback that receives a single integer status on a state change.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

public interface StateListener {
    void onStateChanged(int status);
}
