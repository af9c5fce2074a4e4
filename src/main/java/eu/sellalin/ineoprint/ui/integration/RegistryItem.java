package eu.sellalin.ineoprint.ui.integration;

/**
 * Class describing a single line in the application registry list. Holds:
 * - An ID of the item
 * - The app information item
 * - The flag if it's currently shown as selected (standard app)
 * - The flag if it's currently set as checked (currently selected in the current action mode)
 */
public class RegistryItem {
    private int id;
    private IntegrationAppInfo appInfo;
    private boolean selected;
    private boolean checked;

    /**
     * Creates a new registry item for the adapter. The checked flag is initially false and the
     * selected flag is set to true only if the passed app is the standard app.
     */
    public RegistryItem(int id, IntegrationAppInfo info) {
        // info must not be null, because the constructor reads isStandardApp from it.
        this.id = id;
        this.appInfo = info;

        this.checked = false;
        // Only the standard app starts out selected. Every item starts unchecked until a long
        // press in action mode checks it.
        this.setSelected(appInfo.isStandardApp());
    }

    /**
     * Getters and setters
     */
    public int getId() {
        return id;
    }

    public IntegrationAppInfo getAppInfo() {
        return appInfo;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
