// Stand-in for the maker's MFP SDK (TCP socket interface of the login screen, not available here): written from the app's callers.
package Kmbt.mod.X.u.X.auth.tcpSocketLimited;

import java.util.ArrayList;

import Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData.controlBodyData;
import Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData.controlInfo;
import Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData.stringControl;

import jp.co.dalvolor.sdk.StandInDevice;

/**
 * The device's TCP socket interface for the customized login screen. The stand-in device
 * answers from its settings ("login.screen.controls"); no connection is made.
 */
public class TcpSocket {

	private String address;
	private int port;

	/** Opens the interface to the MFP at address:port; false without an address. */
	public boolean initialize(int mode, String address, int port, int timeout) {
		if (address == null || address.length() == 0) {
			return false;
		}
		this.address = address;
		this.port = port;
		return true;
	}

	/** Major version of the interface (from tcp.version), -1 when not open. */
	public int getTCPSocketIFMajorVersion() {
		if (address == null) {
			return -1;
		}
		String v = StandInDevice.get("tcp.version", "");
		try {
			return Integer.parseInt(v.split("\\.")[0]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Login type of the device: 3 customized login screen. */
	public int getUserLoginType() {
		return 3;
	}

	/** The customized login screen: one string control per entry of login.screen.controls. */
	public controlBodyData getCustomizedLoginScreenInfo(int language) {
		if (address == null) {
			return null;
		}
		ArrayList<controlInfo> controls = new ArrayList<controlInfo>();
		for (String entry : StandInDevice.getList("login.screen.controls")) {
			int colon = entry.indexOf(':');
			String id = colon < 0 ? entry : entry.substring(0, colon);
			String label = colon < 0 ? entry : entry.substring(colon + 1);
			stringControl detail = new stringControl();
			detail.setData("", id.endsWith("Pass") ? 2 : 1, 1, 0, 64);
			controlInfo info = new controlInfo();
			info.setData(1, id, label, id, "", 1, 9, detail);
			controls.add(info);
		}
		controlBodyData body = new controlBodyData();
		body.setData(controls.size(), controls);
		body.setLang(language);
		return body;
	}

	public void uninitialize() {
		address = null;
	}
}
