/*
 * Value pair for one choice of a static selection: ID is what gets sent and name is what the user
 * sees. setData fills both, and debOut formats them for logging.
 */
package Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData;

import java.io.Serializable;

/**
 * One entry of a static single selection control: the ID that is sent and the name that is shown.
 */
public class selection implements Serializable {

    private static final long serialVersionUID = 187265498714L;

    /** 選択肢ID */
    String ID;

    /** 選択肢表示名 */
    String name;

    public void setData(String ID, String name) {
        this.ID = ID;
        this.name = name;
    }

    public String getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String debOut() {
        return "ID: " + ID + " name: " + name;
    }
}
