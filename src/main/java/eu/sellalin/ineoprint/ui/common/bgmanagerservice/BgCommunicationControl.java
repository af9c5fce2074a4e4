/*
 * Carries short string commands over an Android local socket in one framing: two length bytes, low
 * byte first, then 1 to 1024 payload bytes. On the server side, listen accepts one connection at a
 * time, reads one framed message and passes it, with the connection's output stream, to the
 * CommandListener. It closes the connection when the handler returns, and the handler can answer
 * with sendString. On the client side, doCommand opens a fresh connection per call, writes one
 * frame and, if a reply is wanted, reads one framed reply through readReply and readBytes. Both
 * sides use the address given at construction.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Process;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BgCommunicationControl {

    DebugLog logger = new DebugLog();

    private final String tag = "BGCommunicationControl";


    /**
     * Name of the local socket: listen binds a server to it and doCommand connects to it, so both
     * ends must be built with the same string.
     */
    private String address = null;

    /**
     * Receives each message listen accepts; no other method reads it.
     */
    private CommandListener handler = null;

    /**
     * doCommand reads replies into this shared buffer, so commands must not run at the same time
     * on one instance.
     */
    byte[] buffer = new byte[1024];


    /**
     * Only stores the address and handler and switches off the instance logger's levels; no socket
     * is opened until listen or doCommand runs.
     */
    BgCommunicationControl(String address, CommandListener handler) {
        DebugLog.logVerbose(tag, "BGCommunicationControl()" + "Str address = " + address);

        this.address = address;
        this.handler = handler;
        logger.errorEnabled = false;
        logger.warnEnabled = false;
        logger.infoEnabled = false;
        logger.debugEnabled = false;
        logger.verboseEnabled = false;
        DebugLog.logVerbose(tag, "BGCommunicationControl()" + "End");
    }

    /**
     * Blocks for good, serving one framed message per connection. The handler replies on the
     * stream, which is closed once the handler returns. A read result of 0 or less, including -2
     * for a bad length, drops that connection and the loop goes on to the next one.
     */
    public void listen() {
        DebugLog.logVerbose(tag, "listen()" + "Str");

        byte[] message = new byte[1024];
        LocalServerSocket lss = null;
        LocalSocket ls = null;
        InputStream is = null;
        OutputStream os = null;

        try {
            // If binding throws, lss stays null, which lets the catch block tell a bind failure
            // from one raised later in the loop.
            lss = new LocalServerSocket(this.address);
            while (true) {
                // accept blocks until a client connects; ls is reassigned each round, so the
                // finally block closes only the last connection.
                ls = lss.accept();
                DebugLog.logVerbose(tag, "listen.accept()" + "end mAddress = " + address);

                // Only this app's own processes may send commands; another app's connection is
                // dropped unread.
                if (ls.getPeerCredentials().getUid() != Process.myUid()) {
                    disconnect(ls, null, null);
                    continue;
                }

                is = ls.getInputStream();
                os = ls.getOutputStream();
                // message is reused across connections, but the string below is built from its
                // first len bytes only, so older payload bytes never reach the handler.
                int len = readMessage(is, message);
                if (len <= 0) {
                    DebugLog.logError(tag, "read() error:" + len);
                    disconnect(ls, is, os);
                    continue;
                }
                // Decoded with the platform default charset, the same one the client's
                // cmd.getBytes() encodes with.
                String recv = new String(message, 0, len);
                DebugLog.logVerbose(tag, "Recive " + len + " byte data = " + recv);

                // The handler must write any reply before it returns, since the streams are closed
                // right after.
                handler.handleCommand(recv, os);
                disconnect(ls, is, os);
            }
        } catch (IOException ex) {
            if (lss == null) {
                DebugLog.logError(tag, "LocalServerSocket error:" + ex);
            } else {
                DebugLog.logError(tag, "LocalServerSocket.Close() error:" + ex);
            }
        } finally {
            disconnect(ls, is, os);
            if (lss != null) {
                try {
                    lss.close();
                } catch (IOException ex) {
                }
            }
        }

        DebugLog.logVerbose(tag, "listen()" + "End");
    }

    /**
     * Reads one frame for listen, using one read call for the two length bytes and one for the
     * payload. Returns the byte count read, 0 when the stream has ended or the header read throws,
     * and -2 when the length lies outside 1..1024.
     */
    private int readMessage(InputStream is, byte[] message) {
        DebugLog.logVerbose(tag,"readCmplete()" + "Str");

        int ret;

        byte[] len = new byte[2];
        ret = 0;
        int len_ret;
        try {
            len_ret = is.read(len, 0, 2);
        } catch (IOException e) {
            DebugLog.logError(tag, "read exception:" + e);
            return ret;
        }
        if (len_ret < 0) {
            ret = 0;
            message[0] = 0;
            DebugLog.logVerbose(tag, "readCmplete()" + "End ret = " + ret);
        } else {
            int lenH = len[0] & 0xff;
            int lenL = len[1] & 0xff;
            // Byte 0 is the low byte and byte 1 the high byte, so header bytes 0x2C, 0x01 give
            // 0x012C = 300.
            int msglen = (lenL << 8) | lenH;

            if (msglen < 1 || msglen > 1024) {
                DebugLog.logError(tag, "invalid reply length (" + msglen + ")");
                ret = -2;
            } else {
                try {
                    ret = is.read(message, 0, msglen);
                    if (ret < 0) ret = 0;
                } catch (IOException e) {
                    DebugLog.logError(tag, "read exception:" + e);
                    return len_ret;
                }
                // terminate only when the message did not fill the buffer
                if (ret < message.length) message[ret] = 0;
                DebugLog.logVerbose(tag, "readCmplete()" + "End ret = " + ret);
            }
        }
        return ret;
    }

    /**
     * Closes each non-null argument on its own and ignores close errors, so one failing close does
     * not skip the rest; listen passes null streams when it drops a connection unread.
     */
    private void disconnect(LocalSocket localSocket, InputStream is ,OutputStream os) {
        DebugLog.logVerbose(tag, "disconnect()" + "Str");

        try {
            if (localSocket != null) localSocket.close();
        } catch (IOException ex) {
        }
        try {
            if (is != null) is.close();
        } catch (IOException ex) {
        }
        try {
            if (os != null) os.close();
        } catch (IOException ex) {
        }

        DebugLog.logVerbose(tag, "disconnect()" + "End");
    }

    /**
     * Writes one frame in the layout readReply expects and returns the payload length, or -1 if a
     * write throws. A null string sends a zero-length header and no payload.
     */
    public int sendString(OutputStream os, String str) {

        DebugLog.logVerbose(tag, "sendStream()" + "Str param = " + str);

        byte[] message = null;
        int len = 0;
        if (str != null) {
            message = str.getBytes();
            len = message.length;
        }
        byte[] header = new byte[2];
        // The header keeps only the low 16 bits of the length; 300 bytes give header 0x2C, 0x01.
        header[0] = (byte) (len & 0xFF);
        header[1] = (byte) ((len >> 8) & 0xFF);

        int ret = len;
        try {
            os.write(header, 0, 2);
            if (len > 0) {
                os.write(message, 0, len);
            }
        } catch (IOException e) {
            DebugLog.logError(tag, "write exception:" + e);
            ret = -1;
        }
        DebugLog.logVerbose(tag, "sendStream()" + "End ret = " + ret);
        return ret;
    }

    /**
     * Sends without reading any reply; the local response array only receives an empty string.
     * Returns 0 on success and -1 on failure.
     */
    public int sendCommand(String message) {
        DebugLog.logVerbose(tag, "sendCommand()" + "Str cmd = " + message);
        String[] response = new String[1];
        int ret = doCommand(false, message, response);
        DebugLog.logVerbose(tag, "sendCommand()" + "End ret = " + ret);
        return ret;
    }

    /**
     * Blocks until the peer sends one framed reply, which is stored in response[0], so response
     * needs at least one element. Returns 0 once the exchange completes, or -1.
     */
    public int sendCommandWithReply(String message, String[] response) {
        DebugLog.logVerbose(tag, "sendCommandReply()" + "Str cmd = " + message);
        int ret = 0;
        ret = doCommand(true, message, response);
        DebugLog.logVerbose(tag, "sendCommandReply()" + "End ret = " + ret);
        return ret;
    }


    /**
     * Opens a new connection on every call and closes it in finally. ret starts at -1 and becomes
     * 0 only after the frame is written and, when asked, the reply is read. The do-while(false)
     * gives the write-error path a break that skips ret = 0.
     */
    public int doCommand(boolean haveRecive, String cmd, String[] response) {
        DebugLog.logVerbose(tag, "sendCommand()" + "Str haveRecive = " + haveRecive + " cmd = " + cmd);

        byte[] header = new byte[2];
        int len;
        int ret = -1;

        LocalSocket localSocket = null;
        OutputStream os = null;
        InputStream is = null;

        try {
            do {
                try {
                    localSocket = new LocalSocket();
                    DebugLog.logVerbose(tag, "mAddress:" + address);
                    localSocket.connect(new LocalSocketAddress(address));
                    is = localSocket.getInputStream();
                    os = localSocket.getOutputStream();
                    byte[] message = cmd.getBytes();
                    len = message.length;
                    // A 1500-byte command, for example, returns -1 here after the socket is
                    // already connected; the finally block still closes it.
                    if (len < 1 || len > 1024) {
                        DebugLog.logVerbose(tag, "len over error:" + len);
                        DebugLog.logVerbose(tag, "doCommand()" + "End ret = " + ret);
                        return ret;
                    }
                    header[0] = (byte) (len & 0xFF);
                    header[1] = (byte) ((len >> 8) & 0xFF);

                    try {
                        os.write(header, 0, 2);
                        os.write(message, 0, len);
                        DebugLog.logVerbose(tag, "send: '" + cmd + "'");
                        if (haveRecive) {
                            // readReply returns 0 on a short read or a bad length, in which case
                            // resp becomes an empty string.
                            int response_len = readReply(is, buffer);
                            if (len != 0) {
                                String resp = new String(buffer, 0, response_len);
                                DebugLog.logVerbose(tag, "recv: '" + resp + "'");
                                response[0] = resp;
                            } else {
                                DebugLog.logVerbose(tag, "recv: none");
                                response[0] = "";
                            }
                            // Replacing the shared buffer drops the previous reply's bytes before
                            // the next call.
                            buffer = new byte[1024];
                        } else {
                            DebugLog.logVerbose(tag, "recv: none");
                            response[0] = "";
                        }
                    } catch (IOException ex) {
                        DebugLog.logError(tag, "write error:" + ex);
                        break;
                    }
                    ret = 0;
                } catch (IOException ex) {
                    DebugLog.logError(tag, "socket error:" + ex);
                }
            } while (false);
        } finally {
            disconnect(localSocket, is, os);
        }
        DebugLog.logVerbose(tag, "sendCommand()" + "End ret = " + ret);
        return ret;
    }

    /**
     * Reads the two header bytes into the start of buffer, then reads the payload over them, so
     * buffer must hold up to 1024 bytes. Returns the payload length, or 0 if the stream ends
     * early, a read throws or the length falls outside 1..1024.
     */
    public int readReply(InputStream is, byte[] buffer) {
        DebugLog.logVerbose(tag, "readReply()" + "Str");

        byte[] header=buffer;
        if (!readBytes(is, header, 2)) {
            return 0;
        }
        int lenH = header[0] & 0xff;
        int lenL = header[1] & 0xff;

        int len = (lenL << 8) | lenH;
        if (len < 1 || len > 1024) {
            DebugLog.logError(tag, "invalid reply length (" + len + ")");
            return 0;
        }
        if (!readBytes(is, buffer, len)) {
            return 0;
        }
        DebugLog.logVerbose(tag, "readReply()" + "End");
        return len;
    }

    /**
     * Loops until exactly len bytes fill buffer from index 0, since one read may return fewer. A
     * read returning 0 or -1, or throwing, stops the loop and gives false; len 0 returns true at
     * once.
     */
    public boolean readBytes(InputStream is, byte[] buffer, int len) {
        DebugLog.logVerbose(tag, "readBytes()" + "Str");

        if (len < 0) {
            DebugLog.logVerbose(tag, "readBytes()" + "End ret = false");
            return false;
        }

        int offset = 0;
        while (offset != len) {
            try {
                int nbytes = is.read(buffer, offset, len - offset);
                if (nbytes > 0) {
                    offset += nbytes;
                } else {
                    DebugLog.logError(tag, "read error or none" +  nbytes);
                    break;
                }
            } catch (IOException e) {
                DebugLog.logError(tag, "read exception:" + e);
                break;
            }
        }

        DebugLog.logVerbose(tag, "read " + len + " bytes");
        if (offset != len) {
            DebugLog.logVerbose(tag, "readBytes()" + "End false");
            return false;
        }
        return true;
    }
}
