/*
 * Runs an SNMP discovery of printers on a background thread and reports each reply to the UI.
 * searchMfp takes address/community pairs and resolves names. It checks a TCP port on each direct
 * host, then sends one GETBULK request per host. It then loops until the discovery listener's
 * failure and counted-reply totals cover the hosts queried. Replies come in through onMfpFound and
 * go through publishProgress to publishMfp on the UI thread, which hands them to the
 * SearchProgressHelper and SearchSession. resultCode is set along the way and passed to the helper
 * when the task ends or is cancelled.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.database.CursorJoiner;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.log.Logger;

public class SearchMfpTask extends PSMAsyncTask {

    private static final String TAG = SearchMfpTask.class.getSimpleName();
    /**
     * Result codes passed to SearchProgressHelper.onSearchFinished; among them the helper treats
     * only -1 (canceled) specially.
     */
    private static final int RESULT_CONNECTION_ERROR = -3;
    private static final int RESULT_ADDRESS_MISMATCH = -4;
    private static final int RESULT_NOT_FOUND = -2;
    private static final int RESULT_NO_ERROR = 0;
    private static final int RESULT_CANCELED = -1;
    private static final int CHECK_PORT = 9100;
    private static final int SNMP_PORT = 161;
    private static final String BROADCAST_ADDRESS = "255.255.255.255";
    /**
     * App settings (AppPreferences) that say where the search goes: the address the automatic
     * search (broadcast) sends its request to, the UDP port of every SNMP request and the TCP port
     * a directly searched host must accept. Unset, they are 255.255.255.255, 161 and 9100; a run
     * on one machine points them at loopback.
     */
    public static final String PREF_SEARCH_ADDRESS = "mfp_search_address";
    public static final String PREF_SNMP_PORT = "mfp_search_snmp_port";
    public static final String PREF_CHECK_PORT = "mfp_search_check_port";
    private static final int TASK_ID = 41;
    /**
     * Every request binds all of these OIDs in this order; getOidCount exposes how many there are.
     */
    private static String[] OID_LIST = new String[] {"1.3.6.1.2.1.1.2",
        "1.3.6.1.2.1.43.15.1.1.2.1.0", "1.3.6.1.2.1.43.15.1.1.2.1.1", "1.3.6.1.2.1.43.15.1.1.2.1.2",
        "1.3.6.1.2.1.43.15.1.1.2.1.3", "1.3.6.1.2.1.43.15.1.1.2.1.4", "1.3.6.1.2.1.43.15.1.1.2.1.5",
        "1.3.6.1.2.1.43.15.1.1.2.1.6", "1.3.6.1.2.1.43.15.1.1.2.1.7", "1.3.6.1.2.1.43.15.1.1.2.1.8",
        "1.3.6.1.2.1.43.15.1.1.2.1.9", "1.3.6.1.2.1.43.15.1.1.2.1.10", "1.3.6.1.2.1.43.15.1.1.2.1.11",
        "1.3.6.1.2.1.43.15.1.1.2.1.12", "1.3.6.1.2.1.43.15.1.1.2.1.13", "1.3.6.1.2.1.43.15.1.1.2.1.14",
        "1.3.6.1.2.1.43.15.1.1.2.1.15", "1.3.6.1.2.1.43.15.1.1.2.1.16", "1.3.6.1.2.1.43.15.1.1.2.1.17",
        "1.3.6.1.2.1.43.15.1.1.2.1.18", "1.3.6.1.2.1.43.15.1.1.2.1.19", "1.3.6.1.2.1.43.15.1.1.2.1.20",
        "1.3.6.1.2.1.43.15.1.1.2.1.21", "1.3.6.1.2.1.43.15.1.1.2.1.22", "1.3.6.1.2.1.43.15.1.1.2.1.23",
        "1.3.6.1.2.1.43.15.1.1.2.1.24", "1.3.6.1.2.1.43.15.1.1.2.1.25", "1.3.6.1.2.1.43.15.1.1.2.1.26",
        "1.3.6.1.2.1.43.15.1.1.2.1.27", "1.3.6.1.2.1.43.15.1.1.2.1.28", "1.3.6.1.2.1.43.15.1.1.2.1.29",
        "1.3.6.1.2.1.43.15.1.1.2.1.30", "1.3.6.1.2.1.43.15.1.1.2.1.31", "1.3.6.1.2.1.43.15.1.1.2.1.32",
        "1.3.6.1.2.1.43.15.1.1.2.1.33", "1.3.6.1.2.1.43.15.1.1.2.1.34", "1.3.6.1.2.1.43.15.1.1.2.1.35",
        "1.3.6.1.2.1.43.15.1.1.2.1.36", "1.3.6.1.2.1.43.15.1.1.2.1.37", "1.3.6.1.2.1.43.15.1.1.2.1.38",
        "1.3.6.1.2.1.43.15.1.1.2.1.39", "1.3.6.1.2.1.43.15.1.1.2.1.40",
        "1.3.6.1.2.1.1.1", "1.3.6.1.2.1.1.6", "1.3.6.1.2.1.25.3.5.1", "1.3.6.1.2.1.25.3.5.1.2",
        "1.3.6.1.4.1.18334.1.1.2.1.5.7.1.1.1.3.0", "1.3.6.1.4.1.18334.1.1.2.1.5.7.1.1.1.3.1",
        "1.3.6.1.2.1.43.13.4.1.9.1.0", "1.3.6.1.2.1.43.13.4.1.9.1.1", "1.3.6.1.2.1.43.13.4.1.9.1.2",
        "1.3.6.1.2.1.43.13.4.1.9.1.3",
        "1.3.6.1.4.1.18334.1.1.1.5.6.4.1.2", "1.3.6.1.4.1.18334.1.1.1.5.6.4.1.3",
        "1.3.6.1.2.1.43.10.2.1.6.1.0", "1.3.6.1.2.1.25.3.2.1.5",
        "1.3.6.1.2.1.43.15.1.1.5.1.0", "1.3.6.1.2.1.43.15.1.1.5.1.1", "1.3.6.1.2.1.43.15.1.1.5.1.2",
        "1.3.6.1.2.1.43.15.1.1.5.1.3", "1.3.6.1.2.1.43.15.1.1.5.1.4", "1.3.6.1.2.1.43.15.1.1.5.1.5",
        "1.3.6.1.2.1.43.15.1.1.5.1.6", "1.3.6.1.2.1.43.15.1.1.5.1.7", "1.3.6.1.2.1.43.15.1.1.5.1.8",
        "1.3.6.1.2.1.43.15.1.1.5.1.9", "1.3.6.1.2.1.43.15.1.1.5.1.10", "1.3.6.1.2.1.43.15.1.1.5.1.11",
        "1.3.6.1.2.1.43.15.1.1.5.1.12", "1.3.6.1.2.1.43.15.1.1.5.1.13", "1.3.6.1.2.1.43.15.1.1.5.1.14",
        "1.3.6.1.2.1.43.15.1.1.5.1.15", "1.3.6.1.2.1.43.15.1.1.5.1.16", "1.3.6.1.2.1.43.15.1.1.5.1.17",
        "1.3.6.1.2.1.43.15.1.1.5.1.18", "1.3.6.1.2.1.43.15.1.1.5.1.19", "1.3.6.1.2.1.43.15.1.1.5.1.20",
        "1.3.6.1.4.1.18334.1.1.2.1.5.7.1.1.1.12",
        "1.3.6.1.4.1.18334.1.1.1.5.2.1.8", "1.3.6.1.2.1.2.2.1.6.0", "1.3.6.1.2.1.2.2.1.6.1"
    };

    /**
     * One Snmp session per queried host, kept so the finally block can close them and onCancelled
     * can cancel their requests.
     */
    private List<Snmp> snmpSessions = new ArrayList();

    /**
     * The last request built; onCancelled passes it to each session's cancel call.
     */
    private PDU pdu;
    private SearchProgressHelper progressHelper;
    private int resultCode = RESULT_NOT_FOUND;
    /**
     * Starts as the number of address/community pairs in params; searchMfp lowers it to the hosts
     * actually queried and then uses it as the wait target.
     */
    private int addressCount = 0;
    /**
     * When non-null, onMfpFound drops replies whose DNS name differs, ignoring case; searchMfp
     * resets it to null at the start.
     */
    private String targetFilter = null;
    /**
     * InetAddress.toString() forms of directly queried hosts, which start with a slash before the
     * IP; broadcast targets are not added.
     */
    private List<String> foundAddresses = new ArrayList();
    private SearchSession callback;
    /**
     * A value of 1 turns on the sysObjectId filter in onMfpFound.
     */
    private int searchMode;
    private MfpDiscoveryListener snmpListener;


    /**
     * Single-host form: params must hold exactly one address/community pair.
     */
    public SearchMfpTask(SearchProgressHelper helper, int searchMode, SearchSession callback) {
        progressHelper = helper;
        this.callback = callback;
        addressCount = 1;
        this.searchMode= searchMode;
    }

    /**
     * count is the number of address/community pairs in params; searchMfp reads params[i*2] and
     * params[i*2+1] for each i below count.
     */
    public SearchMfpTask(SearchProgressHelper helper, int searchMode, SearchSession callback, int count) {
        progressHelper = helper;
        this.callback = callback;
        addressCount = count;
        this.searchMode= searchMode;
    }

    public static int getTaskId() {
        return TASK_ID;
    }
    public static int getOidCount(){
        return OID_LIST.length;
    }


    /**
     * Handles one decoded reply. It applies the name filter and, in search mode 1, the sysObjectId
     * filter. It then sets resultCode by matching the reply's IP against the directly queried
     * hosts and publishes the bundle to the UI thread.
     */
    public void onMfpFound(PrinterInfoBundle info) {
        boolean found = false;
        if (targetFilter != null) {
            if (info.dnsName == null || !info.dnsName.equalsIgnoreCase(targetFilter)) {
                return;
            }
        }

        // filter models that do not support scanning
        if(searchMode == 1) {
            String sysId = info.sysObjectId;
            if (!jp.co.dalvolor.sdk.util.j.e(sysId)) {
                Logger.logDebug(TAG, "sysId = " + sysId + " : this mfp does not support Scan Function");
                // Dropped replies neither change resultCode nor count toward the wait in
                // searchMfp.
                return;
            }
        }

        // Entries have the form slash plus IP, so endsWith matches the bare ipAddress of the
        // reply; with no direct hosts, as in a broadcast-only search, any reply counts as success.
        if (foundAddresses != null && foundAddresses.size() > 0) {
            for (int i = 0; i < foundAddresses.size(); i++) {
                String address = foundAddresses.get(i);
                if (address.endsWith(info.ipAddress)) {
                    found = true;
                    break;
                }
            }
            if (found)
                setResultCode(RESULT_NO_ERROR);
            else
                setResultCode(RESULT_ADDRESS_MISMATCH);
        } else {
            setResultCode(RESULT_NO_ERROR);
        }

        publishProgress(new PrinterInfoBundle[]{info});

        // Only replies matched to a directly queried host add to the listener's retry count, which
        // the wait in searchMfp compares with addressCount.
        if (found)
            snmpListener.incrementRetryCount();
    }


    @Override
    protected void onPreExecute() {
        // Shows the dialog on the UI thread before the background search starts.
        if (progressHelper != null)
            progressHelper.showProgress();
    }


    @Override
    protected Object doInBackground(Object[] params) {
        // params is cast to String[]; each pair is an address followed by its community string.
        return searchMfp((String[]) params);
    }

    /**
     * Returns null on every path; the outcome of the search is carried by resultCode.
     */
    protected CursorJoiner.Result searchMfp(String... params) {
        DefaultUdpTransportMapping transport = null;
        Snmp current = null;
        boolean successfulCheck;
        try {
            // A new listener per run, so the failure and retry counts read below belong to this
            // search.
            snmpListener = new MfpDiscoveryListener(progressHelper, this);
            String searchAddress = AppPreferences.getInstance().loadString(callback.context, PREF_SEARCH_ADDRESS, BROADCAST_ADDRESS);
            int snmpPort = AppPreferences.getInstance().loadInt(callback.context, PREF_SNMP_PORT, SNMP_PORT);
            int checkPort = AppPreferences.getInstance().loadInt(callback.context, PREF_CHECK_PORT, CHECK_PORT);
            targetFilter = null;
            // Stays at connection error if no host passes both resolution and the port check.
            setResultCode(RESULT_CONNECTION_ERROR);


            String hostAddress;
            ConnectionCheckTask connectCheck;
            // Drops by one for each host skipped, so the wait below only expects answers from
            // hosts actually queried; for example, 3 pairs with one unresolved name and one failed
            // port check leave 1.
            int intAddressCount = addressCount;
            for (int i = 0; i < addressCount; i++) {
                // A literal IPv4 address is used as is; anything else is treated as a host name
                // and resolved first.
                if (MfpUtils.matchesPattern(params[i * 2].toString(), MfpUtils.ipv4Pattern))
                    targetFilter = null;
                else {
                    hostAddress = resolveAddress(params[i * 2]);
                    if (hostAddress == null) {
                        if (intAddressCount> 0)
                            intAddressCount--;
                        continue;
                    }
                    // Replaces the name in params with the resolved address, so the later check,
                    // target and toString form all use the IP.
                    params[i * 2] = hostAddress;
                    if (isCancelled()) break;
                }
                //check broadcast address
                if (!params[i * 2].endsWith("255.255.255.255")) {
                    connectCheck = new ConnectionCheckTask(
                            params[i * 2],
                            checkPort,
                            1100);
                    connectCheck.activate(new Void[0]);

                    // Polls every 100 ms until the check finishes or the task is cancelled; an
                    // interrupt ends the wait early, and the check's current connected state is
                    // then read.
                    while (!isCancelled() && !connectCheck.isFinished()) try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }

                    if (isCancelled()) break;
                    successfulCheck = connectCheck.isConnected();
                    if (!successfulCheck) {
                        if (intAddressCount> 0)
                            intAddressCount--;
                        continue;
                    }
                }
                // Each host gets its own UDP transport and session, and the session listens before
                // the send so the reply can be received.
                transport = new DefaultUdpTransportMapping();
                current = new Snmp(transport);
                snmpSessions.add(current);
                current.listen();

                CommunityTarget comtarget = new CommunityTarget();
                comtarget.setCommunity(new OctetString(params[i * 2 + 1]));
                // The broadcast request goes to the search address setting.
                String targetAddress = params[i * 2].endsWith(BROADCAST_ADDRESS) ? searchAddress : params[i * 2];
                comtarget.setAddress(new UdpAddress(targetAddress + "/" + snmpPort));
                comtarget.setRetries(1);
                // toString gives "hostname/address", with an empty hostname for a literal address;
                // this is the form foundAddresses stores and onMfpFound matches by suffix.
                String hostIp = InetAddress.getByName(params[i * 2]).toString();
                if (hostIp.endsWith("255.255.255.255")) {
                    comtarget.setTimeout(5000);
                } else {
                    comtarget.setTimeout(5000);
                    foundAddresses.add(hostIp);
                }
                comtarget.setVersion(SnmpConstants.version2c);

                PDU pdu = new PDU();
                for (int oidIndex = 0 ;oidIndex<OID_LIST.length;oidIndex++) {
                    pdu.add(new VariableBinding(new OID(OID_LIST[oidIndex])));
                }
                // GETBULK with max repetitions 1 returns, for each bound OID, the next object
                // after it in the agent's tree, so OIDs without an instance suffix still yield a
                // value.
                pdu.setType(PDU.GETBULK);
                pdu.setMaxRepetitions(1);
                this.pdu = pdu;
                Logger.logDebug(TAG, "Search MFP : " + hostIp);
                // Sent asynchronously: the reply or failure goes to snmpListener, so the loop
                // moves on to the next host at once.
                current.send(pdu, comtarget, null, snmpListener);
            }

            // From here on, addressCount is the number of hosts that were actually sent a request.
            addressCount =intAddressCount;

            if (addressCount> 0) {
                // Set before waiting; replies that pass the filters in onMfpFound overwrite it.
                setResultCode(RESULT_NOT_FOUND);
                // Ends when failures and counted replies together reach the number of queried
                // hosts, or on cancellation.
                while (!isCancelled() && addressCount> snmpListener.getFailureCount() + snmpListener.getRetryCount()) {
                    // wait until every queried address has been counted
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Sessions are closed only if at least one was created; closing them releases their
            // UDP transports.
            if (current != null && transport != null) {
                if (snmpSessions.size() >= 1) {
                    for (int i = 0; i < snmpSessions.size(); i++) {
                        Snmp snmpTemp = snmpSessions.get(i);
                        if (snmpTemp != null) {
                            try {
                                snmpTemp.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    snmpSessions.clear();
                }
            }
        }

        return null;
    }

    protected void publishMfp(PrinterInfoBundle... info) {

        // Runs on the UI thread and uses only the first bundle; results that arrive after
        // cancellation, or whose sysObjectId the session rejects, are dropped.
        if (!isCancelled() && callback.isAddressValid(info[0].sysObjectId)) {
            progressHelper.handleResult(info[0]);
            callback.addResult(info[0]);
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        publishMfp((PrinterInfoBundle[]) values);
    }

    @Override
    protected void onPostExecute(Object result) {
        // result is always null, because searchMfp returns null.
        finishSearch((CursorJoiner.Result) result);
    }

    protected void finishSearch(CursorJoiner.Result result) {
        super.onPostExecute(result);
        // Passes the final resultCode, for example -3 when no host passed resolution and the port
        // check.
        progressHelper.onSearchFinished(resultCode);
    }

    @Override
    protected void onCancelled() {
        // Cancels the pending request in each session using the last PDU and the listener, clears
        // the list, and then reports -1 so the helper shows the canceled message.
        super.onCancelled();
        if (snmpSessions.size() >= 1) {
            for (int i = 0; i < snmpSessions.size(); i++) {
                Snmp snmpTemp = snmpSessions.get(i);
                if (snmpTemp != null) {
                    try {
                        snmpTemp.cancel(pdu, snmpListener);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        snmpSessions.clear();
        progressHelper.onSearchFinished(RESULT_CANCELED);
    }


    private String resolveAddress(String address) {
        // Tries DNS first with a timeout argument of 500 and falls back to NetBIOS with 6000 only
        // when DNS gives null; null from both makes searchMfp skip that host.
        String result = DnsResolveTask.resolveHost(address, 500);
        if (result == null)
            result = NetBiosHostResolver.resolveIpWithTimeout(address, 6000);

        return result;
    }

    public void setResultCode(int result) {
        resultCode = result;
    }
    
}
