// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Plain TCP connect with a timeout. */
public class SocketUtil {
	private int timeout = 3000;

	public void setTimeout(int milliseconds) {
		this.timeout = milliseconds;
	}

	public Socket connect(InetSocketAddress address) throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(address, timeout);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		return socket;
	}

	public void close(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
