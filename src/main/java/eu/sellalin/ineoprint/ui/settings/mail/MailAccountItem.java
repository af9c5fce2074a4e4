/*
 * Row model for the account list: a display name, a record id and an account type code, filled by
 * MailSettingsFragment.buildAccountItems.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

public class MailAccountItem {

    String name = null;
    long id = 0;
    int type = 0;


    public MailAccountItem(String name, long id, int type) {
        super();

        this.name = name;
        this.id = id;
        this.type = type;
    }

    /**
     * Defaults to an empty name with id and type 0.
     */
    public MailAccountItem() {
        this("", 0, 0);
    }


    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }
}
