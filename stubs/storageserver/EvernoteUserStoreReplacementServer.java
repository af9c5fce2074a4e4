// Replacement for Evernote's user store and note store services (not reachable here): a small
// HTTP server on loopback speaking Thrift binary. The user store answers getUser; the note store
// (at /shard/s1/notestore, the URL the EvernoteSession stand-in hands out) keeps notebooks and
// notes with their resources in memory and answers the calls an upload makes (getNotebook,
// createNotebook, getNote, createNote, updateNote) and those of browsing, download and delete
// (listNotebooks, findNotes, getResource, deleteNote to the trash, expungeNotebook). Only tokens of
// the EvernoteSession stand-in are accepted (any other token gets INVALID_AUTH); other calls get
// UNKNOWN_METHOD.
package storageserver;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.User;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EvernoteUserStoreReplacementServer {
    private static final List<String> CALLS = Arrays.asList("getUser", "getNotebook", "createNotebook", "getNote",
            "createNote", "updateNote", "listNotebooks", "findNotes", "getResource", "deleteNote", "expungeNotebook");
    private final HttpServer server;
    private final String userName;
    private final Map<String, Notebook> notebooks = new LinkedHashMap<String, Notebook>();
    private final Map<String, Note> notes = new LinkedHashMap<String, Note>();
    private int updateCount = 0;

    public EvernoteUserStoreReplacementServer(String userName) throws IOException {
        this.userName = userName;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/edam/user", this::handle);
        server.createContext("/shard/s1/notestore", this::handle);
        server.start();
    }

    /** The value for the "evernote.server" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Copies of the notes held, with their resources' data. */
    public synchronized List<Note> notes() {
        List<Note> list = new ArrayList<Note>();
        for (Note note : notes.values()) {
            list.add(new Note(note));
        }
        return list;
    }

    /** The notebook of a guid, or null. */
    public synchronized Notebook notebook(String guid) {
        Notebook notebook = notebooks.get(guid);
        return notebook != null ? new Notebook(notebook) : null;
    }

    private void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try {
            TBinaryProtocol in = new TBinaryProtocol(new StreamTransport(ex.getRequestBody(), null));
            TBinaryProtocol out = new TBinaryProtocol(new StreamTransport(null, reply));
            TMessage message = in.readMessageBegin();
            if (!CALLS.contains(message.name)) {
                TProtocolUtil.skip(in, TType.STRUCT);
                in.readMessageEnd();
                out.writeMessageBegin(new TMessage(message.name, TMessageType.EXCEPTION, message.seqid));
                new TApplicationException(TApplicationException.UNKNOWN_METHOD, "not supported: " + message.name).write(out);
                out.writeMessageEnd();
            } else {
                Map<Short, Object> args = readArgs(in, message.name);
                in.readMessageEnd();
                out.writeMessageBegin(new TMessage(message.name, TMessageType.REPLY, message.seqid));
                out.writeStructBegin(new TStruct(message.name + "_result"));
                try {
                    Object result = call(message.name, args);
                    if (result instanceof Integer) {
                        out.writeFieldBegin(new TField("success", TType.I32, (short) 0));
                        out.writeI32((Integer) result);
                    } else if (result instanceof List) {
                        out.writeFieldBegin(new TField("success", TType.LIST, (short) 0));
                        out.writeListBegin(new TList(TType.STRUCT, ((List<?>) result).size()));
                        for (Object item : (List<?>) result) {
                            ((TBase<?>) item).write(out);
                        }
                        out.writeListEnd();
                    } else {
                        out.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
                        ((TBase<?>) result).write(out);
                    }
                } catch (EDAMUserException e) {
                    out.writeFieldBegin(new TField("userException", TType.STRUCT, (short) 1));
                    e.write(out);
                } catch (EDAMNotFoundException e) {
                    out.writeFieldBegin(new TField("notFoundException", TType.STRUCT, (short) 3));
                    e.write(out);
                }
                out.writeFieldEnd();
                out.writeFieldStop();
                out.writeStructEnd();
                out.writeMessageEnd();
            }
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

    /** The call's argument fields by id: strings, booleans, numbers, and its Note, Notebook or NoteFilter. */
    private static Map<Short, Object> readArgs(TBinaryProtocol in, String call) throws TException {
        Map<Short, Object> args = new HashMap<Short, Object>();
        in.readStructBegin();
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.type == TType.STRING) {
                args.put(field.id, in.readString());
            } else if (field.type == TType.BOOL) {
                args.put(field.id, in.readBool());
            } else if (field.type == TType.I32) {
                args.put(field.id, in.readI32());
            } else if (field.type == TType.STRUCT) {
                TBase<?> struct = call.equals("createNotebook") ? new Notebook()
                        : call.equals("findNotes") ? new NoteFilter() : new Note();
                struct.read(in);
                args.put(field.id, struct);
            } else {
                TProtocolUtil.skip(in, field.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
        return args;
    }

    private synchronized Object call(String name, Map<Short, Object> args)
            throws EDAMUserException, EDAMNotFoundException {
        String token = (String) args.get((short) 1);
        // Any token containing "stub-token" is accepted, and all such tokens share one user and
        // one in-memory store; the real service accepts only tokens it issued, each bound to its
        // own account.
        if (token == null || !token.contains("stub-token")) {
            throw new EDAMUserException(EDAMErrorCode.INVALID_AUTH);
        }
        if (name.equals("getUser")) {
            // Only the id, always 1, and the username are filled in; the real service returns the
            // account's own id and many more User fields.
            User user = new User();
            user.setId(1);
            user.setUsername(userName);
            return user;
        } else if (name.equals("getNotebook")) {
            return new Notebook(find(notebooks, (String) args.get((short) 2), "Notebook.guid"));
        } else if (name.equals("createNotebook")) {
            Notebook notebook = new Notebook((Notebook) args.get((short) 2));
            if (notebook.getName() == null || notebook.getName().trim().isEmpty()) {
                throw userException(EDAMErrorCode.BAD_DATA_FORMAT, "Notebook.name");
            }
            for (Notebook held : notebooks.values()) {
                if (held.getName().equalsIgnoreCase(notebook.getName())) {
                    throw userException(EDAMErrorCode.DATA_CONFLICT, "Notebook.name");
                }
            }
            notebook.setGuid(UUID.randomUUID().toString());
            notebook.setUpdateSequenceNum(++updateCount);
            notebook.setServiceCreated(System.currentTimeMillis());
            notebook.setServiceUpdated(System.currentTimeMillis());
            notebooks.put(notebook.getGuid(), notebook);
            return new Notebook(notebook);
        } else if (name.equals("getNote")) {
            // Fields 5 and 6 (the resources' recognition and alternate data) are ignored, and such
            // data is never stored, so it never comes back.
            return copy(find(notes, (String) args.get((short) 2), "Note.guid"), Boolean.TRUE.equals(args.get((short) 3)),
                    Boolean.TRUE.equals(args.get((short) 4)));
        } else if (name.equals("listNotebooks")) {
            List<Notebook> list = new ArrayList<Notebook>();
            for (Notebook notebook : notebooks.values()) {
                list.add(new Notebook(notebook));
            }
            return list;
        } else if (name.equals("findNotes")) {
            // The filter's words, tagGuids, order and ascending fields are ignored: there is no
            // search, and the result is always sorted by updated, newest first, where the real
            // service searches by words and tags and sorts as order and ascending ask.
            return findNotes((NoteFilter) args.get((short) 2), (Integer) args.get((short) 3), (Integer) args.get((short) 4));
        } else if (name.equals("getResource")) {
            String guid = (String) args.get((short) 2);
            for (Note note : notes.values()) {
                if (note.getResources() != null) {
                    for (Resource resource : note.getResources()) {
                        if (resource.getGuid().equals(guid)) {
                            Resource copy = new Resource(resource);
                            // Field 4 (withRecognition) and field 6 (withAlternateData) are
                            // ignored, unlike the real getResource, which can return recognition
                            // and alternate data.
                            if (!Boolean.TRUE.equals(args.get((short) 3))) {
                                copy.getData().unsetBody();
                            }
                            if (!Boolean.TRUE.equals(args.get((short) 5))) {
                                copy.unsetAttributes();
                            }
                            return copy;
                        }
                    }
                }
            }
            throw notFound("Resource.guid", guid);
        } else if (name.equals("deleteNote")) {
            Note note = find(notes, (String) args.get((short) 2), "Note.guid");
            note.setActive(false);
            note.setDeleted(System.currentTimeMillis());
            note.setUpdateSequenceNum(++updateCount);
            return updateCount;
        } else if (name.equals("expungeNotebook")) {
            String guid = (String) args.get((short) 2);
            notebooks.remove(find(notebooks, guid, "Notebook.guid").getGuid());
            for (Note note : new ArrayList<Note>(notes.values())) {
                if (guid.equals(note.getNotebookGuid())) {
                    notes.remove(note.getGuid());
                }
            }
            return ++updateCount;
        }
        // createNote, updateNote
        Note note = new Note((Note) args.get((short) 2));
        Note held = null;
        if (name.equals("updateNote")) {
            held = find(notes, note.getGuid(), "Note.guid");
            if (!note.isSetNotebookGuid()) {
                note.setNotebookGuid(held.getNotebookGuid());
            }
            if (!note.isSetContent()) {
                note.setContent(held.getContent());
            }
            if (!note.isSetResources()) {
                note.setResources(held.getResources());
            }
            note.setCreated(note.isSetCreated() ? note.getCreated() : held.getCreated());
        } else {
            note.setGuid(UUID.randomUUID().toString());
        }
        // An unset notebookGuid fails here with a not-found error on Note.notebookGuid, whereas
        // the real service puts such a new note in the default notebook; title and ENML content
        // are not checked at all, where the real service rejects a missing or malformed one with
        // BAD_DATA_FORMAT.
        find(notebooks, note.getNotebookGuid(), "Note.notebookGuid");
        List<Resource> resources = new ArrayList<Resource>();
        if (note.isSetResources()) {
            for (Resource resource : note.getResources()) {
                resources.add(resource.isSetGuid() ? heldResource(held, resource.getGuid()) : newResource(note, resource));
            }
        }
        note.setResources(resources);
        note.setUpdated(System.currentTimeMillis());
        if (!note.isSetActive()) {
            note.setActive(held == null || held.isActive());
        }
        if (!note.isSetCreated()) {
            note.setCreated(note.getUpdated());
        }
        note.setUpdateSequenceNum(++updateCount);
        notes.put(note.getGuid(), note);
        return copy(note, false, false);
    }

    /** The notes in the trash or not, as the filter asks, of its notebook (or all), last updated first. */
    private NoteList findNotes(NoteFilter filter, int offset, int maxNotes) {
        List<Note> found = new ArrayList<Note>();
        for (Note note : notes.values()) {
            if (note.isActive() != filter.isInactive()
                    && (!filter.isSetNotebookGuid() || filter.getNotebookGuid().equals(note.getNotebookGuid()))) {
                found.add(note);
            }
        }
        found.sort((a, b) -> Long.compare(b.getUpdated(), a.getUpdated()));
        NoteList list = new NoteList();
        list.setStartIndex(offset);
        list.setTotalNotes(found.size());
        list.setNotes(new ArrayList<Note>());
        for (int i = offset; i < found.size() && i < offset + maxNotes; i++) {
            list.getNotes().add(copy(found.get(i), false, false));
        }
        return list;
    }

    private Resource newResource(Note note, Resource resource) throws EDAMUserException {
        if (resource.getData() == null || resource.getData().getBody() == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "Resource.data");
        }
        byte[] body = resource.getData().getBody();
        byte[] hash = md5(body);
        if (resource.getData().isSetBodyHash() && !Arrays.equals(hash, resource.getData().getBodyHash())) {
            throw userException(EDAMErrorCode.BAD_DATA_FORMAT, "Resource.data.bodyHash");
        }
        Resource made = new Resource(resource);
        made.getData().setBodyHash(hash);
        made.getData().setSize(body.length);
        made.setGuid(UUID.randomUUID().toString());
        made.setNoteGuid(note.getGuid());
        made.setUpdateSequenceNum(++updateCount);
        return made;
    }

    private static Resource heldResource(Note held, String guid) throws EDAMNotFoundException {
        if (held != null && held.getResources() != null) {
            for (Resource resource : held.getResources()) {
                if (resource.getGuid().equals(guid)) {
                    return resource;
                }
            }
        }
        throw notFound("Resource.guid", guid);
    }

    /** A copy of a note, with its content and its resources' bodies only where asked for. */
    private static Note copy(Note note, boolean withContent, boolean withResourcesData) {
        Note copy = new Note(note);
        if (!withContent) {
            copy.unsetContent();
        }
        if (!withResourcesData && copy.getResources() != null) {
            for (Resource resource : copy.getResources()) {
                resource.getData().unsetBody();
            }
        }
        return copy;
    }

    private static <T> T find(Map<String, T> map, String guid, String identifier) throws EDAMNotFoundException {
        T found = guid != null ? map.get(guid) : null;
        if (found == null) {
            throw notFound(identifier, guid);
        }
        return found;
    }

    private static EDAMNotFoundException notFound(String identifier, String key) {
        EDAMNotFoundException e = new EDAMNotFoundException();
        e.setIdentifier(identifier);
        e.setKey(key);
        return e;
    }

    private static EDAMUserException userException(EDAMErrorCode code, String parameter) {
        EDAMUserException e = new EDAMUserException(code);
        e.setParameter(parameter);
        return e;
    }

    private static byte[] md5(byte[] body) {
        try {
            return MessageDigest.getInstance("MD5").digest(body);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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
