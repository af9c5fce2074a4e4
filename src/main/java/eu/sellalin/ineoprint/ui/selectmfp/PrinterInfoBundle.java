/*
 * Carries printer discovery fields and converts them to and from an Android Bundle under fixed
 * keys. Only eight fields take part in the round trip; duplex, online, supportsColor, secure and
 * label are never read from or written to a bundle.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.os.Bundle;

public class PrinterInfoBundle {
    public String deviceName;
    public String dnsName;
    public boolean duplex;

    public int error;
    public boolean online;
    public String status;
    public boolean supportsColor;
    public boolean secure;

    public PrinterInfoBundle() {}

    public PrinterInfoBundle(Bundle bundle) {
        // The bundle must not be null, since readFromBundle dereferences it at once.
        readFromBundle(bundle);
    }

    public String ipAddress;
    public String locate;
    public String macAddress;
    /**
     * label starts as an empty string, not null.
     */
    public String label = "";

    public void readFromBundle(Bundle bundle) {
        this.ipAddress = bundle.getString("ipAddr");
        this.locate = bundle.getString("locate");
        this.dnsName = bundle.getString("dnsName");
        this.deviceName = bundle.getString("deviceName");
        this.sysObjectId = bundle.getString("sysObjectID");
        this.status = bundle.getString("status");
        // A missing error key reads as 0, while missing string keys read as null.
        this.error = bundle.getInt("error");
        this.macAddress = bundle.getString("macAddr");
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("ipAddr", this.ipAddress);
        bundle.putString("locate", this.locate);
        bundle.putString("dnsName", this.dnsName);
        bundle.putString("deviceName", this.deviceName);
        bundle.putString("sysObjectID", this.sysObjectId);
        bundle.putString("status", this.status);
        bundle.putInt("error", this.error);
        bundle.putString("macAddr", this.macAddress);
        return bundle;
    }

    public String sysObjectId;
}
