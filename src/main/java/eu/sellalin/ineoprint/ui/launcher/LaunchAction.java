/*
 * Holds a launch action code kept within 0 to 2, where 0 counts as finished and 2 as the default.
 */
package eu.sellalin.ineoprint.ui.launcher;

public class LaunchAction {

    private static final String logTag = LaunchAction.class.getName();

    private int action = 2;

    public LaunchAction(int action) {
        setAction(action);
    }

    public boolean isFinished() { return action == 0; }

    public boolean isDefault() { return action == 2; }

    public boolean matches(LaunchAction other) { return action == other.action; }

    public int getAction() { return action; }

    public void setAction(int action) {
        // Out-of-range input, e.g. 5 or -1, is logged and replaced by 2.
        if(action < 0|| 2 < action) {
            jp.co.dalvolor.sdk.util.a.a( logTag, "action is " + action);
            action = 2;
        }
        this.action = action;
    }
}
