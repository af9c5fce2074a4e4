/*
 * Process-wide accessor for the saved camera action: reads and writes go straight to
 * AppPreferences under one key, and every read builds a fresh LaunchAction from the stored int.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.content.Context;

import eu.sellalin.ineoprint.ui.common.AppPreferences;

/**
 * Keeps the camera action chosen in the settings (0: print, 1: save to My Documents, 2: ask each
 * time, the default) in the app preferences.
 */
public class CameraActionManager {

    private static final String cameraActionKey = "other_camera_action";

    /**
     * Created eagerly and holds no fields, so every caller shares the same stateless instance.
     */
    private static final CameraActionManager instance = new CameraActionManager();

    public static CameraActionManager getInstance() {
        return instance;
    }

    public LaunchAction getCurrentAction(Context context) {
        // When nothing has been saved yet, the value 2 is used.
        return new LaunchAction(AppPreferences.getInstance().loadInt(context, cameraActionKey, 2));
    }

    public void setCurrentAction(Context context, LaunchAction action) {
        setCurrentActionId(context, action.getAction());
    }

    public void setCurrentActionId(Context context, int action) {
        // Saves the value LaunchAction reports back rather than the raw argument, so both setters
        // store the same form.
        AppPreferences.getInstance().saveInt(context, cameraActionKey, new LaunchAction(action).getAction());
    }
}
