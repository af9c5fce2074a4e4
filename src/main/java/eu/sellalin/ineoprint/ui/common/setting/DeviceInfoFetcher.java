/*
 * Background thread that queries the currently selected registered MFP over SNMP v2c and reports
 * once to an OnGetDeviceInfoListener. run reads the address, the community (from getComment) and a
 * dotted ID (from getDomain) through RegisteredMfpDao. It walks a vendor table, OR-ing values into
 * featureFlags, then walks one of two storage columns to decide hasFormats. Next it walks two
 * printer-language tables whose bindings drive k calls; on success the k.c() list is saved as the
 * printer's supported files. Finally it walks a format table into formats. The static helpers turn
 * language strings and codes into k.a calls.
 */
package eu.sellalin.ineoprint.ui.common.setting;

import android.content.Context;
import android.text.TextUtils;

import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.selectmfp.SearchMfpTask;
import eu.sellalin.ineoprint.ui.common.PSMThread;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.dalvolor.sdk.util.j;
import jp.co.dalvolor.sdk.util.k;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class DeviceInfoFetcher extends PSMThread {

    private static final String TAG = DeviceInfoFetcher.class.getSimpleName();

    private Context context;
    private String address;
    private String community;
    private int deviceId;
    private int featureFlags;
    private ArrayList<String> formats;
    private boolean hasFormats;
    private boolean isLegacy;
    private OnGetDeviceInfoListener listener;

    /**
     * Only stores its arguments; all network and database work happens in run.
     */
    public DeviceInfoFetcher(Context context,
            OnGetDeviceInfoListener onGetDeviceInfoListener,
            int deviceId) {
        Logger.logTrace(TAG);
        this.listener = onGetDeviceInfoListener;
        this.deviceId = deviceId;
        this.context = context;
        featureFlags = 0;
        // formats is created here, so the listener never receives a null list.
        formats = new ArrayList<String>();
        Logger.logNote(TAG);
    }

    @Override
    public void run() {
        Logger.logTrace(TAG);
        super.run();
        int result = 0;
        Snmp snmp = null;
        try {
            RegisteredMfpDao dao = new RegisteredMfpDao(context);
            PrinterInfo2 printer = dao.getSelected();
            address = printer.getAddress();
            community = printer.getComment();
            String oid = printer.getDomain();

            // index stays 0 unless j.b(oid) returns 0, in which case the 13th dot-separated part
            // is parsed. For example "1.2.3.4.5.6.7.8.9.10.11.12.130" gives 130, which selects the
            // first storage walk below; 0 selects the second.
            int index = 0;
            if (j.b(oid) == 0) {
                String[] arr = oid.split("\\.");
                index = Integer.parseInt(arr[12]);
            }
            // isLegacy is used only in finally, where it forces hasFormats to true.
            isLegacy = j.j(oid);
            DefaultUdpTransportMapping udp = new DefaultUdpTransportMapping();
            snmp = new Snmp(udp);
            // listen starts the UDP transport so replies to the synchronous send calls below can
            // be received.
            snmp.listen();

            CommunityTarget cTarget = new CommunityTarget();
            cTarget.setCommunity(new OctetString(community));
            // 161 is the standard SNMP port; "host/port" is the UdpAddress text form.
            // The port is the MFP search's SNMP port setting, 161 unless set
            int port = AppPreferences.getInstance().loadInt(context, SearchMfpTask.PREF_SNMP_PORT, 161);
            cTarget.setAddress(new UdpAddress(address + "/" + port));
            // Each request waits 1100 ms and is sent at most twice, so an unreachable device costs
            // roughly 2.2 s per request before getResponse returns null.
            cTarget.setRetries(1);
            cTarget.setTimeout(1100);
            cTarget.setVersion(SnmpConstants.version2c);


            PDU request = new PDU();
            boolean loop = true;
            // FeatureFlag
            oid = "1.3.6.1.4.1.18334.1.1.1.5.6.4.1.3";
            OID root = new OID(oid);
            // GETNEXT walk: each reply's OID becomes the next request's start. The walk stops when
            // a reply is missing, its OID is empty or it leaves the subtree prefix. A missing
            // reply here does not change result, so feature flags are gathered as far as the walk
            // gets. Values OR together, e.g. 0x1 then 0x4 gives 0x5.
            while (loop) {
                request.clear();
                request.add(new VariableBinding(root));
                request.setType(PDU.GETNEXT);
                request.setMaxRepetitions(1);
                ResponseEvent responseEvent = snmp.send(request, cTarget, null);
                if (responseEvent.getResponse() == null) {
                    break;
                }
                VariableBinding binding = responseEvent.getResponse().get(0);
                root = binding.getOid();
                if (root != null && !TextUtils.isEmpty(root.toString())) {
                    String _oid = root.toString();
                    if (_oid.startsWith(oid)) {
                        Variable variable = binding.getVariable();
                        if (variable != null) {
                            featureFlags |= variable.toInt();
                        }
                    } else {
                        loop = false;
                    }
                } else {
                    loop = false;
                }
            } // end while
            // Whichever column is walked, the first matching row sets hasFormats and stops the
            // loop. A missing reply sets result to -1.
            if (index >= 122) {
                oid = "1.3.6.1.2.1.25.2.3.1.5";
                root = new OID(oid);
                loop = true;
                while (loop) {
                    request.clear();
                    request.add(new VariableBinding(root));
                    request.setType(PDU.GETNEXT);
                    request.setMaxRepetitions(1);
                    ResponseEvent responseEvent = snmp.send(request, cTarget, null);
                    if (responseEvent.getResponse() == null) {
                        result = -1;
                        break;
                    }
                    VariableBinding binding = responseEvent.getResponse().get(0);
                    root = binding.getOid();
                    String _oid = root.toString();
                    if (_oid.startsWith(oid)) {
                        // Only instance .2 is examined; a zero value there does not stop the walk,
                        // which goes on until it leaves the column.
                        if (_oid.equals("1.3.6.1.2.1.25.2.3.1.5.2")) {
                            int unitUsedDefault = binding.getVariable().toInt();
                            if (unitUsedDefault != 0) {
                                hasFormats = true;
                                loop = false;
                            }
                        }
                    } else {
                        loop = false;
                    }
                } // end while
            } else {
                oid = "1.3.6.1.2.1.25.2.3.1.2";
                root = new OID(oid);
                loop = true;
                while (loop) {
                    request.clear();
                    request.add(new VariableBinding(root));
                    request.setType(PDU.GETNEXT);
                    request.setMaxRepetitions(1);
                    ResponseEvent responseEvent = snmp.send(request, cTarget, null);
                    if (responseEvent.getResponse() == null) {
                        result = -1;
                        break;
                    }
                    VariableBinding binding = responseEvent.getResponse().get(0);
                    root = binding.getOid();
                    String _oid = root.toString();

                    if (_oid.startsWith(oid)) {
                        Variable variable = binding.getVariable();
                        // The value's text is compared with a fixed OID string; the first row
                        // carrying it sets hasFormats.
                        if (variable.toString().equals("1.3.6.1.2.1.25.2.1.4")) {
                            hasFormats = true;
                            loop = false;
                        }
                    } else {
                        loop = false;
                    }
                } // end while
            }

            // walkSupportTables returns 0 unless both language walks fail, and only then is the
            // k.c() list written to the database.
            int ret = walkSupportTables(snmp, cTarget);
            if (ret == 0) {
                ArrayList<String> formats1 = k.c();
                saveFormats(formats1);
            }
            // a failed storage walk takes precedence
            if (result != 0) {
                ret = result;
            }
            // For example, storage failure (-1) with support success (0) gives -1, and support
            // failure with storage success also gives -1; in both cases the format walk is
            // skipped.
            result = ret;

            // The format walk runs only if everything before succeeded, so after any failure the
            // listener receives an empty formats list.
            if (result == 0) {
                result = walkFormatList(snmp, cTarget, formats);
            }

        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        } finally {
            // snmp is still null if the failure happened before it was created; errors while
            // closing are only printed.
            if (snmp != null) {
                try {
                    snmp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (listener != null) {
                // This holds even when the walks failed.
                if (isLegacy) {
                    hasFormats = true;
                }
                // result is always 0 or -1: every walk and the catch yield one of those two
                // values.
                listener.onGetDeviceInfo(result, deviceId, featureFlags, formats, hasFormats);
            }
            super.finishThread();
        }
        Logger.logNote(TAG);
    }

    /**
     * k.a() is called before either walk. Both tables are walked with the same PDU and no list
     * (extra is null), so their rows take effect only through handleBinding. If the first walk
     * fails and the second succeeds, the method returns 0.
     */
    private int walkSupportTables(Snmp snmp, CommunityTarget cTarget) throws IOException{

        int ret = 0;
        PDU request = new PDU();
        k.a();

        {
            String pdlTableOID = "1.3.6.1.2.1.43.15.1.1.2";
            ret = walkOid(snmp, pdlTableOID, request, cTarget, null);


            String headOID = "1.3.6.1.2.1.43.15.1.1.5";
            int ret2 = walkOid(snmp, headOID, request, cTarget, null);

            // fails only if both walks fail
            if (ret != 0 && ret2 != 0) {
                ret = -1;
            }  else {
                ret = 0;
            }
        }

        return ret;
    }

    /**
     * Get Device information about supported formats
     *
     * @param snmp    SNMP
     * @param cTarget CommunityTarget
     * @param formats list that receives the formats
     * @return 0 if success
     * @throws IOException
     */
    private int walkFormatList(Snmp snmp, CommunityTarget cTarget, ArrayList<String> formats) throws IOException{

        // The formats list is passed as extra; collectFormat fills it because this OID matches its
        // prefix test.
        int result = 0;
        PDU request = new PDU();
        String oid = "1.3.6.1.4.1.18334.1.1.1.5.6.2.1.3";

        result = walkOid(snmp, oid, request, cTarget, formats);

        return result;
    }


    /**
     * Walks one subtree with GETNEXT and returns 0 once a reply leaves the subtree. It returns -1
     * when a request gets no reply or an empty one, even if earlier rows were already processed.
     * Every in-subtree binding goes to handleBinding and collectFormat, both of which dispatch on
     * the root oid string, so only the roots they test have any effect. extra must be an
     * ArrayList<String> when oid is the format table.
     */
    private int walkOid(Snmp snmp, String oid, PDU request, CommunityTarget cTarget, Object extra) throws IOException {

        int result = 0;
        OID root = new OID(oid);
        while (true) {
            prepareRequest(root, request);

            ResponseEvent responseEvent = snmp.send(request, cTarget, null);
            VariableBinding binding = firstBinding(responseEvent);
            if (binding == null) {
                result = -1;
                break;
            }

            // Moving root to the returned OID advances the walk one row per request.
            root = binding.getOid();
            if (!root.toString().startsWith(oid)) {
                break;
            }

            handleBinding(oid, binding);


            collectFormat(oid, binding, extra);
        }

        return result;
    }

    /**
     * A null or empty list writes nothing, and neither does a selected printer whose index is not
     * above 0. The stored text is each format followed by a comma, e.g. [pdf, jpeg] becomes
     * "pdf,jpeg,".
     */
    private void saveFormats(ArrayList<String> formats1) {

        if (formats1 != null && formats1.size() > 0) {
            RegisteredMfpDao dao = new RegisteredMfpDao(DeviceInfoFetcher.this.context);
            PrinterInfo2 printer = dao.getSelected();
            // write to db
            if (printer.getIndex() > 0) {
                StringBuffer buffer = new StringBuffer();
                for (String format : formats1) {
                    buffer.append(format);
                    buffer.append(",");
                }
                printer.setFeatures(buffer.toString());
                dao.updateSupportedFiles(printer);
            }
        }
    }

    /**
     * Rows of the first table pass through handlePjl and are then split by enableFormats. Rows of
     * the second table go to handleFormatCode, and a known code is followed by another k.b() call
     * here.
     */
    private void handleBinding(String oid, VariableBinding binding) {
        if (oid.startsWith("1.3.6.1.2.1.43.15.1.1.5")) {
            handlePjl(binding);
            enableFormats(getBindingString(binding));

        } else if (oid.startsWith("1.3.6.1.2.1.43.15.1.1.2")) {
            if (handleFormatCode(binding)) {

                k.b();
            }
        }

    }

    private void collectFormat(String oid, VariableBinding binding, Object extra) {
        if (oid.startsWith("1.3.6.1.4.1.18334.1.1.1.5.6.2.1.3")) {
            // Unchecked cast; walkOid's caller must pass the list. Empty strings are skipped.
            ArrayList<String> formats = (ArrayList<String>) extra;

            String format = getBindingString(binding);
            if (!TextUtils.isEmpty(format)) {
                formats.add(format);
            }
        }
    }

    private void prepareRequest(OID oid, PDU request) {

        request.clear();
        request.add(new VariableBinding(oid));
        request.setType(PDU.GETNEXT);
        request.setMaxRepetitions(1);
    }

    /**
     * Returns null for a null event, a null response (as after a timeout) or an empty PDU; walkOid
     * treats null as failure.
     */
    private VariableBinding firstBinding(ResponseEvent responseEvent) {

        VariableBinding result = null;

        if (responseEvent != null) {
            PDU response = responseEvent.getResponse();
            if (response != null && response.size() != 0) {
                result = response.get(0);
            }
        }

        return result;
    }

    private void handlePjl(VariableBinding binding) {
        String test = getBindingString(binding);
        // Case-insensitive exact match, so "PJL" calls k.b() but "pjl5" does not.
        if (test != null && test.toLowerCase().equals("pjl")) {
            k.b();
        }
    }


    /**
     * Adds the format of a known language code.
     *
     * @param binding binding holding the code
     * @return true if the code was known
     */
    private static boolean handleFormatCode(VariableBinding binding) {

        boolean ret = true;

        // For example code 54 calls k.b() and k.a("pdf") and returns true, while any code other
        // than 54, 61 or 40 makes no k call and returns false.
        switch (getBindingInt(binding)) {
            case 54:
                k.b();
                k.a("pdf");
                break;
            case 61:
                k.b();
                k.a("jpeg");
                break;
            case 40:
                k.b();
                k.a("tif");
                break;
            default:
                // unknown code
                ret = false;
                break;
        } // end switch

        return ret;
    }

    public static void enableFormats(String printJobStrings) {

        // Splits on commas, drops empty pieces and lowercases each piece. If a dot-stripped entry
        // of k.a_4 occurs inside a piece, that entry is enabled instead of the whole piece. null
        // input does nothing.
        if (printJobStrings != null) {
            String[] formats = printJobStrings.split(",");
            for (String format : formats) {
                if (TextUtils.isEmpty(format)) {
                    continue;
                }

                format = format.toLowerCase();
                // if format contains extension only handle it specially
                String extension = findKnownFormat(format);
                if (extension != null) {
                    enableFormat(extension);
                } else {
                    enableFormat(format);
                }
            }
        }
    }

    private static String findKnownFormat(String format) {

        String result = null;
        // Entries are tried in k.a_4 order and the first contained one wins, so order matters when
        // one entry is a substring of another; dots are removed before the contains test.
        for (String extension : k.a_4) {
            // strip off '.'
            extension = extension.replace(".", "");
            if (format.contains(extension)) {
                // found
                result = extension;
                break;
            }
        }

        return result;
    }

    private static void enableFormat(String format) {

        // Names containing pcl, pjl or postscript are dropped. Either spelling of tiff/tif or
        // jpeg/jpg enables both forms, e.g. "jpg" adds "jpeg" and "jpg".
        if (isSupportedLanguage(format)) {
            format = format.toLowerCase();
            if (format.equals("tiff")
                    || format.equals("tif")) {
                k.a("tiff");
                k.a("tif");
            } else if (format.equals("jpeg")
                    || format.equals("jpg")) {
                k.a("jpeg");
                k.a("jpg");
            } else {
                k.a(format);
            }
        }
    }

    private static boolean isSupportedLanguage(String language) {

        // Substring tests, so "pcl6" or "postscript3" are also rejected; null is rejected.
        return (language != null
                && language.indexOf("pcl") == -1
                && language.indexOf("pjl") == -1
                && language.indexOf("postscript") == -1);
    }

    private static String getBindingString(VariableBinding binding) {
        return binding.getVariable().toString();
    }

    private static int getBindingInt(VariableBinding binding) {
        return binding.getVariable().toInt();
    }

    /**
     * result is 0 on success and -1 on failure; deviceId is the value given to the constructor.
     */
    public interface OnGetDeviceInfoListener {
        void onGetDeviceInfo(int result, int deviceId, int featureFlag, ArrayList<String> formats, boolean hasFormats);
    }
}
