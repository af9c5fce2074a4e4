/*
 * Row model for the printer list, copied once from a PrinterInfo2. Each field takes its value from
 * one getter of the source, and three flags are true only when their integer getter returns
 * exactly 1. Only checked and favorite can change afterwards, through setters.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

public class PrinterInfo {
    private boolean checked;
    private String displayName;
    private boolean favorite;
    private boolean flagged;
    private String ipAddress;
    private String location;
    private String modelName;
    private boolean online;
    private String errorMessage;

    public PrinterInfo(PrinterInfo2 printer) {
        // A null source yields an item with null text and every flag false instead of throwing.
        if (printer == null) {
            this.ipAddress = null;
            this.location = null;
            this.displayName = null;
            this.modelName = null;
            this.checked = false;
            this.favorite = false;
            this.online = false;
            this.flagged = false;
            this.errorMessage = null;
            return;
        }
        this.ipAddress = printer.getAddress();
        this.location = printer.getSerial();
        this.displayName = printer.getMac();
        this.modelName = printer.getGroup();
        // Any value other than 1 counts as false, so a getSides of 2 leaves favorite false.
        this.checked = printer.getCopies() == 1;
        this.favorite = printer.getSides() == 1;
        this.online = printer.getTimeout() == 1;
        // Unlike the other flags, flagged copies a boolean directly.
        this.flagged = printer.isEnabled();
        this.errorMessage = printer.getDescription();
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public String getLocation() {
        return this.location;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getModelName() {
        return this.modelName;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public boolean isOnline() {
        return this.online;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public boolean isFlagged() {
        return this.flagged;
    }
}
