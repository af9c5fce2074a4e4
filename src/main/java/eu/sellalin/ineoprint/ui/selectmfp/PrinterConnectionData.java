/*
 * Holds the connection details of one printer in static fields shared across the process: address,
 * host, name, MAC and optional wireless settings. They are filled from a JSON string, which first
 * clears all of them, from an NFC tag analysis result, or through the individual setters, and are
 * read back through the static getters. Strings read from JSON become null when empty.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.text.TextUtils;

import com.kmbt.pagescopemobile.NativeLibrary;

import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAnalyzeData;

import org.json.JSONException;
import org.json.JSONObject;

public class PrinterConnectionData {
    private static String host = null;
    private static String ip = null;
    private static String logTag = PrinterConnectionData.class.getSimpleName();
    private static String mac = null;
    private static String name = null;
    private static WirelessSettings wirelessSettings = null;

    /**
     * Wireless details read from the wd object or the NFC tag. type starts at 3, the same value
     * used when the JSON gives no type.
     */
    public static class WirelessSettings {
        public String host = null;
        public String ipAddress = null;
        public String mode = null;
        public String password = null;
        public String preSsid = null;
        public String ssid = null;
        public int type = 3;
    }

    public static String getIp() {
        return ip;
    }

    public static String getHost() {
        return host;
    }

    public static String getName() {
        return name;
    }

    public static String getMac() {
        return mac;
    }

    public static WirelessSettings getWirelessSettings() {
        return wirelessSettings;
    }

    public static void setIp(String ipAddress) {
        ip = ipAddress;
    }

    public static void setHost(String host) {
        PrinterConnectionData.host = host;
    }

    public static void setName(String name) {
        PrinterConnectionData.name = name;
    }

    public static void setWirelessSettings(WirelessSettings wirelessSettings) {
        PrinterConnectionData.wirelessSettings = wirelessSettings;
    }

    public static void setDataFromJson(String jsonString) {
        // Clearing first means that a null string or unparsable JSON leaves all fields null rather
        // than keeping values from an earlier call.
        clear();
        if (jsonString != null) {
            try {
                JSONObject jsonRoot = new JSONObject(jsonString);
                ip = getStringFromJson(jsonRoot, "ip");
                host = getStringFromJson(jsonRoot, "host");
                name = getStringFromJson(jsonRoot, "name");
                mac = getStringFromJson(jsonRoot, "mac");
                // getJSONObject throws when wd is missing or is not an object. The catch below
                // then leaves the top-level fields set and wirelessSettings null.
                JSONObject object = jsonRoot.getJSONObject("wd");
                if (object != null) {
                    wirelessSettings = new WirelessSettings();
                    wirelessSettings.ipAddress = getStringFromJson(object, "ip");
                    wirelessSettings.host = getStringFromJson(object, "host");
                    wirelessSettings.mode = getStringFromJson(object, "mode");
                    wirelessSettings.ssid = getStringFromJson(object, "ssid");
                    wirelessSettings.preSsid = getStringFromJson(object, "PreSSID");
                    String encryptedPassword = getStringFromJson(object, "p_pass");
                    // A non-empty p_pass is decrypted through the native library with the fixed
                    // string argument, and the decrypted text is what ends up in password.
                    if (!TextUtils.isEmpty(encryptedPassword)) {
                        encryptedPassword = new NativeLibrary().DecryptPassWord("E2663E88712F3329D34537F0B5517FE488C1803F8168D77281D108FF79B7ED171112D9D929916BDF46B332CDC39B6D3C", encryptedPassword);
                    }
                    String type = getStringFromJson(object, "type");
                    // A missing or empty type falls back to 3; otherwise EasyConnectUtil maps the
                    // text to a number.
                    if (TextUtils.isEmpty(type)) {
                        wirelessSettings.type = 3;
                    } else {
                        wirelessSettings.type = EasyConnectUtil.getSecurityType(type);
                    }
                    wirelessSettings.password = encryptedPassword;
                }
            } catch (JSONException e) {
            }
        } else {
            Logger.logError(logTag, "data is null at setData");
        }
    }

    private static String getStringFromJson(JSONObject jsonObject, String key) {
        String value = null;
        if (jsonObject != null) {
            if (key != null) {
                try {
                    value = jsonObject.getString(key);
                    // getString coerces non-string values, so a number such as 5 comes back as the
                    // text 5. An empty string is turned into null.
                    if (value.length() <= 0) {
                        value = null;
                    }
                } catch (JSONException e) {
                }
            } else {
                Logger.logError(logTag, "key is null at getStringFromJsonObject");
            }
        } else {
            Logger.logError(logTag, "jsonObject is null at getStringFromJsonObject");
        }
        return value;
    }

    public static boolean hasConnectionInfo() {
        // Either a non-empty address or a non-empty host is enough: ip null with host printer1
        // gives true, while both null or empty gives false.
        if ((ip != null && ip.length() > 0) || (host != null && host.length() > 0)) {
            return true;
        }
        return false;
    }

    public static void clear() {
        ip = null;
        host = null;
        name = null;
        mac = null;
        wirelessSettings = null;
    }

    /**
     * Copies tag fields into the static state through a fixed getter mapping without clearing
     * first, so mac keeps its earlier value.
     */
    public static void setDataFromNfc(NfcTagAnalyzeData data) {
        setIp(data.getUserId());
        setHost(data.getUserPass());
        setName(data.getAccountId());
        // A tag without additional info leaves wirelessSettings null, which replaces any earlier
        // value.
        WirelessSettings wd = null;
        if (data.isAddInfoPresent()) {
            wd = new WirelessSettings();
            wd.ipAddress = data.getTagAddInfo();
            wd.host = data.getSecondaryKey();
            // The account-auth flag picks the mode text: adapter when set, ap otherwise.
            if (data.isAccountAuthEnabled()) {
                wd.mode = "adapter";
            } else {
                wd.mode = "ap";
            }
            wd.ssid = data.getMachineName();
            wd.password = data.getPrinterAddr();
            wd.type = data.getAuthType();
            wd.preSsid = data.getPrinterName();
        }
        setWirelessSettings(wd);
    }
}
