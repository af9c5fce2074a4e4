// Replacement for Evernote's user store service (not reachable here): a small HTTP server on
// loopback that answers the Thrift getUser call the app makes after sign-in, for the token the
// EvernoteSession stand-in hands out (any other token gets INVALID_AUTH).
package storageserver;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.User;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class EvernoteUserStoreReplacementServer {
    private final HttpServer server;
    private final String userName;

    public EvernoteUserStoreReplacementServer(String userName) throws IOException {
        this.userName = userName;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/edam/user", this::handle);
        server.start();
    }

    /** The value for the "evernote.server" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try {
            TBinaryProtocol in = new TBinaryProtocol(new StreamTransport(ex.getRequestBody(), null));
            TBinaryProtocol out = new TBinaryProtocol(new StreamTransport(null, reply));
            TMessage message = in.readMessageBegin();
            if (!"getUser".equals(message.name)) {
                throw new TException("not supported: " + message.name);
            }
            String token = null;
            in.readStructBegin();
            while (true) {
                TField field = in.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 1 && field.type == TType.STRING) {
                    token = in.readString();
                } else {
                    TProtocolUtil.skip(in, field.type);
                }
                in.readFieldEnd();
            }
            in.readStructEnd();
            in.readMessageEnd();

            out.writeMessageBegin(new TMessage("getUser", TMessageType.REPLY, message.seqid));
            out.writeStructBegin(new TStruct("getUser_result"));
            if (token != null && token.contains("stub-token")) {
                User user = new User();
                user.setId(1);
                user.setUsername(userName);
                out.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
                user.write(out);
            } else {
                out.writeFieldBegin(new TField("userException", TType.STRUCT, (short) 1));
                new EDAMUserException(EDAMErrorCode.INVALID_AUTH).write(out);
            }
            out.writeFieldEnd();
            out.writeFieldStop();
            out.writeStructEnd();
            out.writeMessageEnd();
        } catch (TException e) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        byte[] body = reply.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "application/x-thrift");
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** A Thrift transport over the request and response streams. */
    private static class StreamTransport extends TTransport {
        private final InputStream in;
        private final OutputStream out;

        StreamTransport(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        public boolean isOpen() {
            return true;
        }

        public void open() {
        }

        public void close() {
        }

        public int read(byte[] buf, int off, int len) throws TTransportException {
            try {
                int read = in.read(buf, off, len);
                if (read < 0) {
                    throw new TTransportException("end of request");
                }
                return read;
            } catch (IOException e) {
                throw new TTransportException(e);
            }
        }

        public void write(byte[] buf, int off, int len) throws TTransportException {
            try {
                out.write(buf, off, len);
            } catch (IOException e) {
                throw new TTransportException(e);
            }
        }
    }
}
