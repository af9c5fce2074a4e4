package eu.sellalin.ineoprint.ui.selectmfp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.selectmfp.printing.RegistAppItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility methods for MFP selection.
 */
public class MfpUtils {
    /**
     * Printable ASCII only, 1 to 15 characters: "public" (6) passes; an empty string or a
     * 16-character name fails.
     */
    public static final Pattern asciiNamePattern = Pattern.compile("^[\\x20-\\x7E]{1,15}$");
    /**
     * Matches only when there is no space, backslash, single quote, double quote, '#' or '^'. The
     * empty string matches, so length is left to asciiNamePattern.
     */
    public static final Pattern forbiddenCharPattern = Pattern.compile("^[^\\x20^\\x5c^\\x27^\\x22^\\x23]*$");
    /**
     * Any 1 to 253 characters, line breaks included.
     */
    public static final Pattern anyTextPattern = Pattern.compile("(^[\\S\\s]{1,253}$)");
    public static final Pattern ipv4Pattern = Pattern.compile("^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");

    /**
     * A process-wide flag shared by all callers through the static accessors.
     */
    private static boolean debugMode = false;

    /**
     * Converts PrinterInfo2 list to PrinterInfo list.
     *
     * @param polist PrinterInfo2 list
     * @return PrinterInfo list
     *
     * @see PrinterInfo2
     */
    public static ArrayList<PrinterInfo> toListItems(List<PrinterInfo2> polist) {
        int count;
        ArrayList<PrinterInfo> ret = new ArrayList<PrinterInfo>();
        // A null list yields an empty list, never null; order is kept.
        count = (polist!=null) ?  polist.size() : 0;
        for (int i = 0; i < count; i++) {
            PrinterInfo pli = new PrinterInfo(polist.get(i));
            ret.add(pli);
        }
        return ret;
    }

    /**
     * Converts PrinterInfo2/IntegrationAppInfo list to PrinterListItem list.
     *
     * @param polist PrinterInfo2 list
     * @param applist IntegrationAppInfo list
     * @return PrinterListItem list
     *
     * @see PrinterInfo2
     */
    public static ArrayList<PrinterInfo> combineListItems(List<PrinterInfo2> polist, List<IntegrationAppInfo> applist) {
        int count;
        ArrayList<PrinterInfo> ret = new ArrayList<PrinterInfo>();
        // Printers come first, then apps; each item holds one source and null for the other. A
        // null list adds nothing.
        count = (polist!=null) ?  polist.size() : 0;
        for (int i = 0; 0<count && i < polist.size(); i++) {
            // PrinterListItemに入れる
            PrinterInfo pli = new RegistAppItem(polist.get(i),null);
            ret.add(pli);
        }
        count = (applist!=null) ?  applist.size() : 0;
        for (int i = 0; 0<count && i < applist.size(); i++) {
            // PrinterListItemに入れる
            PrinterInfo pli = new RegistAppItem(null,applist.get(i));
            ret.add(pli);
        }
        return ret;
    }

    /**
     * Converts PrinterInfoBundle to PrinterInfo2.
     *
     * @param pb PrinterInfoBundle
     * @return PrinterInfo2
     *
     * @see PrinterInfo2
     */
    public static PrinterInfo2 toMfpDevice(PrinterInfoBundle pb) {
        // pb must not be null. Only these seven fields are copied; the rest keep whatever new
        // PrinterInfo2() sets.
        PrinterInfo2 po = new PrinterInfo2();
        po.setAddress(pb.ipAddress);
        po.setGroup(pb.deviceName);
        po.setDomain(pb.sysObjectId);
        po.setLocation(pb.dnsName);
        po.setExtra(pb.macAddress);
        po.setFeatures(pb.label);
        po.setSerial(pb.locate);

        return po;
    }

    /**
     * Shows general purpose dialog with YES and NO buttons.
     *
     * @param context     Activity context
     * @param title       Dialog title
     * @param message     Dialog message
     * @param okListener  YES Listener
     * @param nokListener NO Listener
     * @return AlertDialog
     */
    public static AlertDialog showYesNoDialog(Context context, String title, String message,
                                              DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener nokListener) {
        return buildConfirmDialog(context, title, message, okListener, nokListener, 1);
    }

    /**
     * Shows general purpose dialog with OK and Cancel buttons.
     *
     * @param context     Activity context
     * @param title       Dialog title
     * @param message     Dialog message
     * @param okListener  OK Listener
     * @param nokListener Cancel Listener
     * @return AlertDialog  AlertDialog
     */
    public static AlertDialog showOkDialog(Context context, String title, String message,
                                           DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener nokListener) {
        return buildConfirmDialog(context, title, message, okListener, nokListener, 0);
    }

    public static AlertDialog buildConfirmDialog(Context context, String title, String message,
                                                 DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener nokListener, int type) {

        String positiveBtnText = context.getString(R.string.confirm_dlg_positive_btn);
        String negativeBtnText = context.getString(R.string.confirm_dlg_negative_btn);
        // Type 1 picks yes/no labels; every other value keeps the plain positive and negative
        // labels.
        if (type==1) {
            positiveBtnText = context.getString(R.string.confirm_dlg_yn_positive_btn);
            negativeBtnText = context.getString(R.string.confirm_dlg_yn_negative_btn);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.dialog_info);
        // A null listener omits its button; with both null the dialog has no buttons and closes
        // only by cancelling.
        if (okListener != null) {
            builder.setPositiveButton(positiveBtnText, okListener);
        }
        if (nokListener != null) {
            builder.setNegativeButton(negativeBtnText, nokListener);
        }
        // Cancelling calls neither listener.
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        // Returned already showing, so callers must not show it again.
        dialog.show();

        return dialog;
    }

    /**
     * Checks if network is available.
     *
     * @param context Activity context
     * @return true if connected, otherwise false
     */
    public static boolean isNetworkAvailable(Context context) {
        return AppUtility.isNetworkConnected(context);
    }

    public static void logEvent(String tag, String message) {
    }

    public static boolean matchesPattern(String target, Pattern theRegex) {
        // matches() requires the whole string to fit, not a substring; a null target throws.
        Matcher patternMatcher = theRegex.matcher(target);
        return patternMatcher.matches();
    }

    public static boolean isScannerDisabled(String ip) {
        // A null ip never disables scanning; the check runs only on a non-null ip.
        if ( (ip!=null) && !jp.co.dalvolor.sdk.util.j.e(ip)) {
            // true: sdkがスキャン機能に未対応のプリンタ
            // そのため、スキャン機能をdisableにする
            Logger.logDebug("SelectMfpUtil","Scanner disable : "+jp.co.dalvolor.sdk.util.j.d(ip));
            return true;
        }
        return false;
    }

    public static boolean isValidAddress(String address) {
        // Null is rejected before the call below, which never sees it.
        if (address == null) {
            return false;
        }

        if (jp.co.dalvolor.sdk.util.j.c(address)) {
            return true;
        }

        return false;
    }

    public static void setDebugMode(boolean mode) {
        debugMode = mode;
    }
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Serializes an object.
     * @param target object to serialize
     * @return serialized bytes, or null on failure
     */
    public static byte[] serialize(Object target) {
        // Any failure, including a target that is not Serializable, returns null. A null target
        // still gives bytes, so null here always means failure.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(target);
            byte[] yourBytes = bos.toByteArray();
            out.close();
            bos.close();
            return yourBytes;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Deserializes an object.
     * @param bytes serialized bytes
     * @return deserialized object, or null on failure
     */
    public static Object deserialize(byte[] bytes) {
        try {
            // Null or corrupt bytes land in the catch and return null, so a null result cannot be
            // told apart from a serialized null.
            ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return in.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
