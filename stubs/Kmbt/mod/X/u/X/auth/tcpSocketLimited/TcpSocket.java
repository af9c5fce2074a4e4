// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package Kmbt.mod.X.u.X.auth.tcpSocketLimited;

public class TcpSocket {
}
