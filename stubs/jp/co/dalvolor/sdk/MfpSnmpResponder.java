// Stand-in for the MFP device's SNMP agent (the real device is not available here): answers, on
// loopback, the SNMP requests of the app's MFP search and device query from the stand-in device's
// settings (standin-device.properties).
package jp.co.dalvolor.sdk;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * SNMP agent of the stand-in MFP on 127.0.0.1: GET, GETNEXT and GETBULK (v1/v2c, the community of
 * "snmp.community") over the device's objects: system group, interface MAC, host resources
 * status, printer MIB (online state, interpreter languages) and the maker's objects for feature
 * flags, formats, address and DNS name. Optionally it also accepts TCP connections on a RAW print
 * port, which the direct search checks.
 *
 * Start from a test: new MfpSnmpResponder().start(port) (0 picks a free port, see getPort()),
 * stop(). From the command line: java ... jp.co.dalvolor.sdk.MfpSnmpResponder [snmpPort [rawPort]]
 * (defaults 16100 and 0 = no RAW port).
 */
public class MfpSnmpResponder implements CommandResponder {

	private final TreeMap<OID, Variable> mib = new TreeMap<OID, Variable>();
	private Snmp snmp;
	private DefaultUdpTransportMapping transport;
	private ServerSocket rawSocket;
	private Thread rawThread;
	private int port;

	public MfpSnmpResponder() {
		buildMib();
	}

	/** Starts answering SNMP on 127.0.0.1:snmpPort (0: a free port). */
	public synchronized void start(int snmpPort) throws IOException {
		start(snmpPort, 0);
	}

	/** Also accepts TCP connections on 127.0.0.1:rawPort when it is above 0. */
	public synchronized void start(int snmpPort, int rawPort) throws IOException {
		if (snmp != null) {
			return;
		}
		transport = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getLoopbackAddress(), snmpPort));
		snmp = new Snmp(transport);
		snmp.addCommandResponder(this);
		snmp.listen();
		port = transport.getListenAddress().getPort();
		if (rawPort > 0) {
			final ServerSocket listening = new ServerSocket(rawPort, 10, InetAddress.getLoopbackAddress());
			rawSocket = listening;
			rawThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!listening.isClosed()) {
						try {
							Socket s = listening.accept();
							s.close();
						} catch (IOException e) {
							// closed
						}
					}
				}
			}, "standin-raw-port");
			rawThread.setDaemon(true);
			rawThread.start();
		}
	}

	/** The UDP port it answers on. */
	public int getPort() {
		return port;
	}

	public synchronized void stop() {
		try {
			if (snmp != null) {
				snmp.close();
			}
			if (rawSocket != null) {
				rawSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		snmp = null;
		transport = null;
		rawSocket = null;
	}

	private void put(String oid, Variable value) {
		mib.put(new OID(oid), value);
	}

	/** The device's objects, from the settings. */
	private void buildMib() {
		put("1.3.6.1.2.1.1.1.0", new OctetString(StandInDevice.get("description", StandInDevice.get("model.name", ""))));
		put("1.3.6.1.2.1.1.2.0", new OID(StandInDevice.get("product.id", "1.3.6.1.4.1.18334.1")));
		put("1.3.6.1.2.1.1.5.0", new OctetString(StandInDevice.get("host.name", "")));
		put("1.3.6.1.2.1.1.6.0", new OctetString(StandInDevice.get("location", "")));
		put("1.3.6.1.2.1.2.2.1.6.1", OctetString.fromHexString(StandInDevice.get("mac", "00:00:00:00:00:00"), ':'));
		if (StandInDevice.getBoolean("hdd", false)) {
			put("1.3.6.1.2.1.25.2.3.1.5.1", new Integer32(1048576));
		}
		put("1.3.6.1.2.1.25.3.2.1.5.1", new Integer32(2));
		put("1.3.6.1.2.1.25.3.5.1.1.1", new Integer32(3));
		put("1.3.6.1.2.1.25.3.5.1.2.1", new OctetString(new byte[] {0}));
		put("1.3.6.1.2.1.43.10.2.1.6.1.1", new Integer32(1));
		put("1.3.6.1.2.1.43.13.4.1.9.1.1", new Integer32(4));
		// interpreter languages: PJL, then the print formats with a printer MIB code
		List<String> formats = StandInDevice.getList("print.formats");
		int row = 1;
		put("1.3.6.1.2.1.43.15.1.1.2.1." + row, new Integer32(3));
		put("1.3.6.1.2.1.43.15.1.1.3.1." + row, new OctetString("1"));
		put("1.3.6.1.2.1.43.15.1.1.5.1." + row, new OctetString("PJL"));
		String[][] langs = {{"pdf", "54", "PDF"}, {"jpeg", "61", "JPEG"}, {"tif", "40", "TIFF"}};
		for (String[] lang : langs) {
			if (formats.contains(lang[0])) {
				row++;
				put("1.3.6.1.2.1.43.15.1.1.2.1." + row, new Integer32(Integer.parseInt(lang[1])));
				put("1.3.6.1.2.1.43.15.1.1.3.1." + row, new OctetString("1"));
				put("1.3.6.1.2.1.43.15.1.1.5.1." + row, new OctetString(lang[2]));
			}
		}
		int n = 1;
		for (String f : formats) {
			put("1.3.6.1.4.1.18334.1.1.1.5.6.2.1.3." + n++, new OctetString(f));
		}
		put("1.3.6.1.4.1.18334.1.1.1.5.6.4.1.2.1", new Integer32(1));
		put("1.3.6.1.4.1.18334.1.1.1.5.6.4.1.3.1", new Integer32(StandInDevice.getInt("feature.flags", 0)
				| (StandInDevice.getBoolean("color", true) ? 0x10 : 0)));
		put("1.3.6.1.4.1.18334.1.1.2.1.5.7.1.1.1.3.1", new OctetString("127.0.0.1"));
		put("1.3.6.1.4.1.18334.1.1.2.1.5.7.1.1.1.12.1", new OctetString(StandInDevice.get("host.name", "")));
	}

	private VariableBinding next(OID oid) {
		Map.Entry<OID, Variable> e = mib.higherEntry(oid);
		if (e == null) {
			return new VariableBinding(oid, Null.endOfMibView);
		}
		return new VariableBinding(e.getKey(), e.getValue());
	}

	@Override
	public void processPdu(CommandResponderEvent event) {
		PDU request = event.getPDU();
		if (request == null) {
			return;
		}
		String community = new String(event.getSecurityName());
		if (!community.equals(StandInDevice.get("snmp.community", "public"))) {
			return;
		}
		PDU response = (PDU) request.clone();
		response.clear();
		response.setRequestID(request.getRequestID());
		response.setType(PDU.RESPONSE);
		response.setErrorStatus(PDU.noError);
		response.setErrorIndex(0);
		Vector<? extends VariableBinding> vbs = request.getVariableBindings();
		switch (request.getType()) {
		case PDU.GET:
			for (VariableBinding vb : vbs) {
				Variable v = mib.get(vb.getOid());
				response.add(new VariableBinding(vb.getOid(), v != null ? v : Null.noSuchObject));
			}
			break;
		case PDU.GETNEXT:
			for (VariableBinding vb : vbs) {
				response.add(next(vb.getOid()));
			}
			break;
		case PDU.GETBULK: {
			int nonRepeaters = Math.max(0, Math.min(request.getNonRepeaters(), vbs.size()));
			int repetitions = Math.max(1, request.getMaxRepetitions());
			for (int i = 0; i < nonRepeaters; i++) {
				response.add(next(vbs.get(i).getOid()));
			}
			OID[] cursor = new OID[vbs.size() - nonRepeaters];
			for (int i = nonRepeaters; i < vbs.size(); i++) {
				cursor[i - nonRepeaters] = vbs.get(i).getOid();
			}
			for (int r = 0; r < repetitions; r++) {
				for (int i = 0; i < cursor.length; i++) {
					VariableBinding vb = next(cursor[i]);
					cursor[i] = vb.getOid();
					response.add(vb);
				}
			}
			break;
		}
		default:
			return;
		}
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
					event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
					event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
			event.setProcessed(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {
		int snmpPort = args.length > 0 ? Integer.parseInt(args[0]) : 16100;
		int rawPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		MfpSnmpResponder responder = new MfpSnmpResponder();
		responder.start(snmpPort, rawPort);
		System.out.println("Stand-in MFP answering SNMP on 127.0.0.1:" + responder.getPort()
				+ (rawPort > 0 ? ", RAW port " + rawPort : "") + " (Ctrl-C stops)");
		Thread.currentThread().join();
	}
}
