/*
 * Parses SNMP responses from printers answering a discovery query into a PrinterInfoBundle and
 * passes each accepted device to the SearchMfpTask through onMfpFound. onResponse walks the
 * response's variable bindings in order and dispatches on each binding's OID to fill in identity,
 * status, capabilities, supported languages and network addresses. It drops the device by
 * returning early when the sysObjectID is outside the expected enterprise prefix, when data is
 * malformed, or when no supported language has been seen by the task's cutoff index. A response
 * without a PDU is counted as a failure instead. Some branches read values set by earlier ones, so
 * sysObjectID, printer status and the interface address rows must come before sysLocation, device
 * status and the MAC rows.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Vector;

import eu.sellalin.ineoprint.ui.log.Logger;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.UdpAddress;

class MfpDiscoveryListener implements org.snmp4j.event.ResponseListener {

    private static final String TAG =
        MfpDiscoveryListener.class.getSimpleName();

    /**
     * Set to true when a response arrives without a PDU; this class never sets it back to false.
     */
    private boolean noResponse;
    
    private SearchProgressHelper errorSink;
    
    private SearchMfpTask resultSink;

    /**
     * Changed only through incrementRetryCount, which callers drive.
     */
    private int retryCount;
    /**
     * Counts responses that arrived without a PDU.
     */
    private int failureCount;
    /**
     * Interface (1 or 2) whose address equals the peer IP; it starts at 0 and is never reset in
     * this class, so a match from an earlier response carries into later ones.
     */
    private int ipMatchIndex;

    MfpDiscoveryListener(SearchProgressHelper errorSink,
                         SearchMfpTask resultSink) {
        super();
        this.errorSink = errorSink;
        this.resultSink = resultSink;
        noResponse = false;
        failureCount = 0;
        retryCount = 0;
    }
    
    @Override
    public void onResponse(ResponseEvent event) {
        // SNMP4J reports a timeout as a null response PDU; that path only updates the failure
        // state.
        if (event.getResponse() != null) {
            PrinterInfoBundle newMfpInfo = new PrinterInfoBundle();
            Vector vbs =
                    event.getResponse().getVariableBindings();
            boolean xpsfound = false;

            new Object();
            int task_id = SearchMfpTask.getTaskId();
            // The result code is set on resultSink before parsing. Malformed data sets -2 there
            // too and drops the device.
            resultSink.setResultCode(-3);
            // Bounded by the expected OID count rather than vbs.size(), so a response shorter than
            // expected is rejected by the size check below instead of being parsed partly.
            for (int i = 0; i < SearchMfpTask.getOidCount(); i++) {
                // Past the task's cutoff index, parsing continues only if a supported language was
                // seen; otherwise the device is dropped with -3 still set. E.g. with task_id 8,
                // reaching i = 9 without the flag returns.
                if (i > task_id && !xpsfound) return;

                if (i >= vbs.size()) {
                    resultSink.setResultCode(-2);
                    return;
                }
                // SNMP4J prints a binding as "oid = value", so token 0 is the OID and tokens 2
                // onward are the value, which is why each branch checks for at least three tokens
                // before reading it.
                String aoId = vbs.elementAt(i).toString();
                String[] splitedOidName = aoId.split(" ");
                String response = splitedOidName[0];
                
                // sysObjectID gate: a missing value or one outside the enterprise prefix returns
                // without setting -2, so the device is dropped with -3.
                if (response.equals("1.3.6.1.2.1.1.2.0")) {
                    if (splitedOidName.length >= 3
                            && splitedOidName[2].startsWith("1.3.6.1.4.1.18334.1")) {
                        newMfpInfo.sysObjectId = splitedOidName[2];
                        newMfpInfo.supportsColor = false;
                        // The IP comes from the UDP peer that answered, not from a binding.
                        // Without it the device is rejected, since the interface-address branch
                        // compares against this value.
                        UdpAddress udpAddress =
                                (UdpAddress) event.getPeerAddress();
                        if (null != udpAddress) {
                            InetAddress address =
                                    udpAddress.getInetAddress();
                            if (null != address)
                                newMfpInfo.ipAddress = address
                                        .getHostAddress();
                        }

                        if (newMfpInfo.ipAddress == null) {
                            resultSink.setResultCode(-2);
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (response.startsWith("1.3.6.1.2.1.43.15.1.1.2")) {
                    // Language-family values 54, 61 and 40 append the suffix shown below to the
                    // label and set the language flag; other values leave both as they were.
                    if (splitedOidName.length >= 3
                            && !splitedOidName[2].equals("1")
                            && (splitedOidName[2].equals("54")
                                    || splitedOidName[2].equals("61") || splitedOidName[2]
                                        .equals("40"))) {
                        if (splitedOidName[2].equals("54")) {
                            newMfpInfo.label += ",PDF";
                        } else if (splitedOidName[2].equals("61")) {
                            newMfpInfo.label += ",JPEG";
                        } else if (splitedOidName[2].equals("40")) {
                            newMfpInfo.label += ",TIFF";
                        }
                        xpsfound = true;
                    }

                } else if (response.equals("1.3.6.1.2.1.1.1.0")) {
                    // Tokens 2 onward are rejoined with single spaces, which restores the text
                    // except for trailing spaces that split drops.
                    if (splitedOidName.length >= 3) {
                        newMfpInfo.deviceName = splitedOidName[2];
                        for (int j = 3; j < splitedOidName.length; j++) {
                            newMfpInfo.deviceName += " ";
                            newMfpInfo.deviceName += splitedOidName[j];
                        }
                    }
                } else if (response.equals("1.3.6.1.2.1.1.6.0")) {
                    if (splitedOidName.length >= 3) {
                        // The device-type lookup uses sysObjectId from an earlier binding. Only a
                        // one-token value on types 1 or 3 is tried as colon-separated hex;
                        // decodeColonHex returns non-hex text unchanged.
                        int id = jp.co.dalvolor.sdk.util.DeviceTypeUtil.getDeviceType(newMfpInfo.sysObjectId);
                        if(splitedOidName.length == 3 && (id == 1 || id == 3)){
                            newMfpInfo.locate = decodeColonHex(splitedOidName[2]);
                        } else {
                            newMfpInfo.locate = splitedOidName[2];
                            for(int j = 3;j < splitedOidName.length;j++){
                                newMfpInfo.locate += " ";
                                newMfpInfo.locate += splitedOidName[j];
                            }
                        }
                    }

                } else if (response.equals("1.3.6.1.2.1.25.3.5.1.1.1")) {
                    // hrPrinterStatus: error is reset to 0, and a missing value is stored as the
                    // marker "Retry" that the hrDeviceStatus branch reads.
                    newMfpInfo.error = 0;

                    if (splitedOidName.length >= 3) {
                        newMfpInfo.status = splitedOidName[2];
                    } else {
                        newMfpInfo.status = "Retry";
                    }
                } else if (response.equals("1.3.6.1.2.1.25.3.5.1.2.1")) {
                    // value not used
                } else if (response.startsWith("1.3.6.1.2.1.25.3.2.1.5")) {
                    // hrDeviceStatus: "Retry" or a missing value gives -1; value 5 (down) gives 1
                    // when printer status is 1 (other), else 0; any other value leaves error
                    // unchanged.
                    if (newMfpInfo.status.equals("Retry")) {
                        newMfpInfo.error = -1;
                    } else {
                        if (splitedOidName.length >= 3) {
                            if (splitedOidName[2].equals("5")) {
                                if (newMfpInfo.status.equals("1")) {
                                    newMfpInfo.error = 1;
                                } else {
                                    newMfpInfo.error = 0;
                                }
                            }
                        } else {
                            newMfpInfo.error = -1;
                        }
                    }
                } else if (response
                        .startsWith("1.3.6.1.4.1.18334.1.1.2.1.5.7.1.1.1.3")) {
                    // Each address row is compared with the peer IP; a match records interface 1
                    // or 2 for the MAC branch further down. Other rows under this prefix are only
                    // logged.
                    String response_addr = null;
                    if (response
                            .startsWith("1.3.6.1.4.1.18334.1.1.2.1.5.7.1.1.1.3.1")) {
                        if (splitedOidName.length >= 3) {
                            response_addr = splitedOidName[2];
                        } else {
                            Logger.logError(TAG,"IPAddr error");
                        }

                        if (!TextUtils.isEmpty(response_addr)) {
                            if (response_addr.equals(newMfpInfo.ipAddress)) {
                                ipMatchIndex = 1;
                            }
                        }
                    } else if (response
                            .startsWith("1.3.6.1.4.1.18334.1.1.2.1.5.7.1.1.1.3.2")) {
                        if (splitedOidName.length >= 3) {
                            response_addr = splitedOidName[2];
                        } else {
                            Logger.logError(TAG,"IPAddr error");
                        }

                        if (!TextUtils.isEmpty(response_addr)) {
                            if (response_addr.equals(newMfpInfo.ipAddress)) {
                                ipMatchIndex = 2;
                            }
                        }
                    } else {
                        Logger.logDebug(TAG,"IPAddr else");
                    }

                } else if (response
                        .startsWith("1.3.6.1.4.1.18334.1.1.2.1.5.7.1.1.1.12")) {
                    if (splitedOidName.length >= 3) {
                        newMfpInfo.dnsName = splitedOidName[2];
                    }

                } else if (response.startsWith("1.3.6.1.2.1.43.13.4.1.9.1")) {
                    // Once one channel row marks the device online, later rows are skipped, so a
                    // single value 4 is enough.
                    if (newMfpInfo.online)
                        continue;

                    if (splitedOidName.length < 3) {
                        resultSink.setResultCode(-2);
                        return;
                    }
                    if (splitedOidName[2].equals("4")) {
                        newMfpInfo.online = true;
                    } else {
                        newMfpInfo.online = false;
                    }
                } else if (response.startsWith("1.3.6.1.4.1.18334.1.1.1.5.6.4.1.3")) {
                    // Capability rows are combined: each flag latches true and is re-evaluated
                    // only while false; once both are true the remaining rows are skipped.
                    if (newMfpInfo.supportsColor && newMfpInfo.duplex)
                        continue;

                    if (splitedOidName.length < 3) {
                        resultSink.setResultCode(-2);
                        return;
                    }

                    int capability;
                    try {
                        capability = Integer.parseInt(splitedOidName[2]);
                    } catch (NumberFormatException e) {
                        resultSink.setResultCode(-2);
                        return;
                    }

                    if (!newMfpInfo.supportsColor) {
                        // Color needs any bit of 0x180070, duplex bit 0x4 or 0x8. E.g. capability
                        // 20 (0x14): 0x14 & 0x180070 = 0x10, so color; 0x14 & 0xC = 0x4, so
                        // duplex.
                        if ((capability & 0x180070) >= 1) {
                            newMfpInfo.supportsColor = true;
                        } else
                            newMfpInfo.supportsColor = false;
                    }

                    if (!newMfpInfo.duplex) {
                        if ((capability & 0xC) >= 1) {
                            newMfpInfo.duplex = true;
                        } else
                            newMfpInfo.duplex = false;
                    }
                } else if (response.startsWith("1.3.6.1.2.1.43.11.1.1.5")) {
                    if (newMfpInfo.duplex)
                        continue;

                    if (splitedOidName.length < 3) {
                        resultSink.setResultCode(-2);
                        return;
                    }

                    // This branch runs only while duplex is false, so it can set duplex but never
                    // clear one set by the capability branch; value 32 sets it.
                    if (splitedOidName[2].equals("32")) {
                        newMfpInfo.duplex = true;
                    } else {
                        newMfpInfo.duplex = false;
                    }
                } else if (response.startsWith("1.3.6.1.2.1.43.10.2.1.6.1.1")) {
                    if (splitedOidName.length < 3) {
                        resultSink.setResultCode(-2);
                        return;
                    }
                    int securityLevel;
                    try {
                        securityLevel = Integer.parseInt(splitedOidName[2]);
                    } catch (NumberFormatException e) {
                        resultSink.setResultCode(-2);
                        return;
                    }
                    // E.g. "3" marks the device secure and "1" does not; a non-numeric value
                    // rejected it above with -2.
                    if (securityLevel >= 2) {
                        newMfpInfo.secure = true;
                    } else {
                        newMfpInfo.secure = false;
                    }

                } else if (response.startsWith("1.3.6.1.2.1.43.15.1.1.5.1")) {
                    // The value is read twice: token 2, the first word only, decides the language
                    // flag, while the text after " = " is appended whole to the label. E.g. "... =
                    // XPS" appends ",XPS" and sets the flag.
                    String[] replace = aoId.split(" = ");
                    if (splitedOidName.length < 3 || replace.length < 2) {
                        resultSink.setResultCode(-2);
                        return;
                    }
                    if (splitedOidName[2].equals("XPS")) {
                        xpsfound = true;
                    } else if (splitedOidName[2].equals("DOCX")) {
                        xpsfound = true;
                    } else if (splitedOidName[2].equals("XLSX")) {
                        xpsfound = true;
                    } else if (splitedOidName[2].equals("PPTX")) {
                        xpsfound = true;
                    }
                    newMfpInfo.label += "," + replace[1];

                } else if (response.startsWith("1.3.6.1.2.1.2.2.1.6")) {
                    // Only the ifPhysAddress row of the interface matched earlier is kept; with no
                    // match (0) each row just logs an error and macAddress stays unset.
                    switch (ipMatchIndex) {
                    case 1:
                        if(response.startsWith("1.3.6.1.2.1.2.2.1.6.1")){
                            if (splitedOidName.length >= 3) {
                                newMfpInfo.macAddress = splitedOidName[2];
                            } else {
                                Logger.logError(TAG,"macAddr error");
                            }
                        }
                        break;
                    case 2:
                        if(response.startsWith("1.3.6.1.2.1.2.2.1.6.2")){
                            if (splitedOidName.length >= 3) {
                                newMfpInfo.macAddress = splitedOidName[2];
                            } else {
                                Logger.logError(TAG,"macAddr error");
                            }
                        }
                        break;
                    default:
                        Logger.logError(TAG,"mIpMacIndex default case");
                        break;
                    }
                } else {
                    // An unrecognised OID ends parsing and drops the device unless a language was
                    // seen; if it was, i jumps to task_id and the loop increment resumes there.
                    // E.g. task_id 10 and an unknown OID at i = 4: the next binding read is 11.
                    if (!xpsfound) {
                        return;
                    }
                    // skip ahead to the bindings after the task's range
                    if (i < task_id) {
                        i = task_id;
                    }
                }
            }

            Logger.logDebug(TAG,"Find MFP / NAME : " + newMfpInfo.deviceName);
            Logger.logDebug(TAG, "Find MFP / IP : " + newMfpInfo.ipAddress);
            Logger.logDebug(TAG, "Find MFP / DNS : " + newMfpInfo.dnsName);
            // Reached only when the loop runs to the OID count without an early return; this
            // method leaves the result code at -3.
            resultSink.onMfpFound(newMfpInfo);

        } else {
            // Nothing is passed to resultSink for a response without a PDU.
            noResponse = true;
            ++failureCount;
        }
    }
    public int getFailureCount() {
        return failureCount;
    }

    public void incrementRetryCount() {
        ++retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }
    
    // Decodes a colon-separated lowercase hex string (e.g. "e3:81:82") as UTF-8;
    // returns the input unchanged if it is not in that form.
    private String decodeColonHex(String str){
      // Works on the platform-default bytes of the string; any byte that is not 0-9 or a-f,
      // uppercase included, returns the input.
      byte[] in = str.getBytes();
      byte[] tmp_out = new byte[in.length];
      // At least five bytes, i.e. two pairs such as "4a:4b", are needed; a lone pair like "4a" is
      // left as is.
      if(5 > in.length){
        return str;
      }
      int num = 0;
      byte value = 0;
      // Steps three bytes per pair and needs a colon after each pair except the last, where a
      // trailing colon is tolerated. E.g. "41:42:" gives two bytes, while "41:42:4" returns the
      // input because the last pair is incomplete.
      for(int i = 0;i < in.length;i += 3){
        if(i + 1 >= in.length){
          return str;
        }
        if(i + 2 < in.length){
          if(in[i + 2] != 0x3a){
            return str;
          }
        }

        if(0x30 <= in[i] && 0x39 >= in[i]){
          value = (byte)(in[i] - 0x30);
        } else if(0x61 <= in[i] && 0x66 >= in[i]){
          value = (byte)(in[i] - 0x61 + 10);
        } else {
          return str;
        }

        if(0x30 <= in[i + 1] && 0x39 >= in[i + 1]){
          // The byte casts keep the low 8 bits, which still gives the right value: for "ff", 15 *
          // 16 = 240 casts to -16, plus 15 gives -1, i.e. 0xff.
          value = (byte)((byte)(value * 16) + (byte)(in[i + 1] - 0x30));
        } else if(0x61 <= in[i + 1] && 0x66 >= in[i + 1]){
          value = (byte)((byte)(value * 16) + (byte)(in[i + 1] - 0x61 + 10));
        } else {
          return str;
        }

        tmp_out[num] = value;
        num++;
      }

      // tmp_out was sized to the input length, so only the first num bytes are copied out before
      // decoding.
      byte[] out = new byte[num];
      for(int i = 0 ;i < num;i++){
        out[i] = tmp_out[i];
      }
      
      try {
        // Invalid UTF-8 sequences decode to replacement characters rather than failing; only a
        // missing charset gives null, which the caller then stores in locate.
        str = new String(out, "UTF8");
      } catch(UnsupportedEncodingException e){
        e.printStackTrace();
        str = null;
      }

      return str;
    }
}
