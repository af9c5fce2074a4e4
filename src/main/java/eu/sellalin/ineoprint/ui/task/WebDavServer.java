/*
 * Runs a small WebDAV-style HTTP server on a background task that takes files uploaded by PUT and
 * answers OPTIONS and PROPFIND, so a client sees a single root collection. startServer stores the
 * port and Basic credentials in static fields and enters listen. listen polls a ServerSocket every
 * 500 ms, checks the static stopping flag, and hands each connection to a ClientHandler thread.
 * Handlers parse the request line and headers themselves, check credentials and write the body to
 * a file. They report progress through the shared task instance, and reportProgress passes it on
 * to the listener. All instances share the static credentials, paths and listener, and every
 * handler reaches the same cancel flag through instance.
 */
package eu.sellalin.ineoprint.ui.task;

import android.os.Build;
import android.util.Base64;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.common.PSMThread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class WebDavServer extends PSMAsyncTask {
  
  /**
   * The task that last called startServer. listen and every handler reach the upload flags and
   * progress publishing through it, so it must be set before listen runs.
   */
  static WebDavServer instance;
  /**
   * Replaced by the second start parameter. onCancelled also connects to this port on the loopback
   * address.
   */
  static int port = 80;
  /**
   * listen checks this after every accept or 500 ms timeout, and true closes the server socket and
   * ends the loop. onCancelled treats an already-true value as a finished stop and clears it.
   */
  static boolean stopping = false;
  /**
   * Set true at start and false when listen exits, whether by stopping or by an exception. It is
   * volatile, so isRunning on another thread sees the change.
   */
  static volatile boolean running = false;
  /**
   * With an empty username, OPTIONS and PUT accept requests without an Authorization header. A
   * non-empty one requires matching Basic credentials.
   */
  static String username="";
  static String password="";
  String address="";
  /**
   * Cancel flag for the current upload. Each PUT resets it; read timeouts, end of stream and write
   * errors set it; the copy loops read it through instance.
   */
  private boolean cancelled;
  /**
   * Holds only the most recently started handler. Older handlers keep running on their own
   * threads.
   */
  static ClientHandler clientHandler;
  /**
   * False until the first handler starts. listen sets it true after starting each handler, and a
   * serving handler sets it false when it ends. While it is true, only connections from the last
   * served address are served.
   */
  private boolean authEnabled;
  
  /**
   * The constructors and configure write it under lock, and onCancelled and reportProgress read it
   * under lock.
   */
  static TaskCallback listener;
  /**
   * Name passed to the latest publishFileProgress call. reportProgress reads it later, so when two
   * uploads run at once it reflects whichever published last.
   */
  static String currentFile="";
  
  static Object lock=new Object();
  
  /**
   * The task must be started with a String array of address, port, username and password. The
   * parameters are cast to String[] and read by index in startServer.
   */
  @Override
  protected Object doInBackground(Object[] params) {
    return (Object) startServer((String[])params);
  }
  
  /**
   * Progress values always come from publishFileProgress as an Integer array of percent, byte
   * count and content length.
   */
  @Override
  protected void onProgressUpdate(Object[] params) {
    this.reportProgress((Integer[])params);
  }
  
  /**
   * Sets only the shared listener. rootPath and fileBase keep whatever a previous configure call
   * or constructor stored.
   */
  WebDavServer(TaskCallback callback) {
    synchronized(lock) {
      listener=callback;
    }
  }
  
  /**
   * A non-empty rootPath makes PUT write to rootPath followed directly by the file name, so the
   * path needs a trailing separator. listen hands it to each handler.
   */
  static String rootPath="";
  /**
   * A non-empty fileBase replaces the stem of an uploaded name, keeping its extension and any
   * trailing _number.
   */
  static String fileBase="";
  WebDavServer(TaskCallback callback, String docRoot, String base) {
    synchronized(lock) {
      listener=callback;
      rootPath=docRoot;
      fileBase=base;
    }
  }
  
  /**
   * Changes the shared listener and paths without building a task. Handlers started afterwards
   * pick up the new paths.
   */
  public static void configure(TaskCallback callback, String docRoot, String base) {
    synchronized(lock) {
      listener=callback;
      rootPath=docRoot;
      fileBase=base;
    }
  }
  
  public static boolean isRunning() {
    return running;
  }
  
  /**
   * Runs on the background thread and blocks in listen until stopping or a socket error. A
   * non-numeric port makes parseInt throw NumberFormatException out of this method.
   */
  protected Void startServer(String... params) {
    running=true;
    address=params[0];
    WebDavServer.port=Integer.parseInt(params[1]);
    username=params[2];
    password=params[3];
    
    // stopping is cleared here so that a flag left from an earlier stop does not end the new loop
    // at its first check.
    instance=this;
    stopping=false;
    listen();
    
    return null;
  }
  
  /**
   * If stopping is already true, it is cleared. Otherwise, below Honeycomb only, it sets stopping,
   * reports progress 0 and opens a loopback connection, so accept returns at once instead of after
   * its 500 ms timeout.
   */
  @Override
  protected void onCancelled() {
    super.onCancelled();
    
    if(stopping==true) {
      stopping=false;
    }
    else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      stopping=true;
      synchronized(lock) {
        if(listener != null) {
          listener.onProgress(0);
        }
      }
      
      // wake up the blocking accept loop
      try {
        // listen checks stopping as soon as accept returns and closes the server socket, so this
        // connection is never handed to a handler.
        Socket socket=new Socket("127.0.0.1", port);
        try {
          OutputStream os = socket.getOutputStream();
          BufferedOutputStream bos = new BufferedOutputStream(os);
          bos.write("FINISHED".getBytes());
          bos.flush();
          bos.close();
        }
        catch(Exception e) {
          
        }
        socket.close();
      } catch (IOException e) {
      }
      
    }
    
  }
  
  /**
   * Stores the name in the shared currentFile and publishes the three numbers. handlePut publishes
   * a percent of 999 when an upload is cancelled.
   */
  private void publishFileProgress(String file, int percent, int totalBytes, int contentLength) {
    currentFile=file;
    publishProgress(new Integer[]{percent, totalBytes, contentLength});
  }
  
  /**
   * Forwards percent, byte count and content length, together with currentFile, to
   * listener.onComplete. The call is skipped when no listener is set.
   */
  protected void reportProgress(Integer... params) {
    synchronized(lock) {
      if(listener != null) {
        listener.onComplete(currentFile, params[0], params[1], params[2]);
      }
    }
  }
  
  /**
   * handlePut calls this when a write error cancels an upload, before it publishes the 999
   * progress value.
   */
  public void notifyFinished() {
    listener.onCancel();
  }
  
  /**
   * The 500 ms accept timeout is what lets the loop poll stopping: a timed-out accept leaves
   * connectionSocket null and the loop simply repeats. Any other exception, including failure to
   * bind the port, is printed and clears running.
   */
  public static void listen() {
    ServerSocket ss;
    // Address of the last client that was served. It is null until the first connection, which is
    // always served because authEnabled starts false.
    String clientAddress=null;
    int i=1;
    
    try {
      ss = new ServerSocket(port);
      for(;;) {
        Socket connectionSocket = null;

        ss.setSoTimeout(500);
        try {
          connectionSocket=ss.accept();
        } catch (SocketTimeoutException e2) {
        }
        
        if(stopping) {
          ss.close();
          running=false;
          return;
        }
        if(connectionSocket != null) {
          String ca=connectionSocket.getInetAddress().getHostAddress();
          // While a handler is busy, a connection from the same address is served, and any other
          // address gets a handler that only answers 503. Example: client A uploads and
          // authEnabled becomes true; client B then connects and is refused until A's handler
          // finishes.
          if(instance.authEnabled) {
            if( ca.equals( clientAddress ) ) {
              if(rootPath!=null && rootPath!="") {
                clientHandler=new ClientHandler(connectionSocket, i++, false, rootPath, fileBase);
              }
              else {
                clientHandler=new ClientHandler(connectionSocket, i++, false);
              }
              clientAddress=ca;
            } else {
              if(rootPath!=null && rootPath!="") {
                clientHandler=new ClientHandler(connectionSocket, i++, true, rootPath, fileBase);
              }
              else {
                clientHandler=new ClientHandler(connectionSocket, i++, true);
              }
            }
          } else {
            if(rootPath!=null && rootPath!="") {
              clientHandler=new ClientHandler(connectionSocket, i++, rootPath, fileBase);
            }
            else {
              clientHandler=new ClientHandler(connectionSocket, i++);
            }
            clientAddress=ca;
          }
          clientHandler.start();
          // This is set after every start, including a refusing handler. The refusing path does
          // not clear it, so it stays true until a serving handler ends.
          instance.setAuthEnabled(true);
        }
      }
    } catch (Exception e) {
      System.out.println(e);
      running=false;
    }
  }
  
  
  public void setCancelled(boolean cancelled) {
    this.cancelled=cancelled;
  }
  
  public void setAuthEnabled(boolean authEnabled) {
    this.authEnabled=authEnabled;
  }
  

  public void setStopping(boolean stop) {
    stopping=stop;
  }
  
  /**
   * One thread per connection. It handles a single request and sends every reply with Connection:
   * Close.
   */
  static class ClientHandler extends PSMThread {
    Socket connectionSocket;
    int clientId;
    /**
     * True makes the handler answer 503 without reading further. listen sets it for a second
     * client while another one is being served.
     */
    boolean isAuthenticating;
    /**
     * Copies of the static paths taken when the connection is accepted. They stay null when the
     * static rootPath was empty.
     */
    String rootPath=null;
    String fileBase=null;
    
    public ClientHandler(Socket socket, int i) {
      this.connectionSocket=socket;
      this.clientId=i;
      this.isAuthenticating=false;
    }
    
    public ClientHandler(Socket socket, int i, String root, String base) {
      this.connectionSocket=socket;
      this.clientId=i;
      this.isAuthenticating=false;
      this.rootPath=root;
      this.fileBase=base;
    }
    
    public ClientHandler(Socket socket, int i, boolean b) {
      this.connectionSocket=socket;
      this.clientId=i;
      this.isAuthenticating=b;
    }
    
    public ClientHandler(Socket socket, int i, boolean b, String root, String base) {
      this.connectionSocket=socket;
      this.clientId=i;
      this.isAuthenticating=b;
      this.rootPath=root;
      this.fileBase=base;
    }

    /**
     * Dispatches on the method token; tokens 1 and 2 are the path and the HTTP version. A null or
     * short request line makes split or the indexing throw, and the catch falls through to the
     * shared finish, which also clears authEnabled.
     */
    @Override
    public void run() {
      BufferedInputStream input;
      String request;

      try {
        input = new BufferedInputStream(connectionSocket.getInputStream());

        request = this.readLine(input);

        // A refused client still gets the full WebDAV header set, but with status 503 and an empty
        // body.
        if(isAuthenticating) {
          String retstr;
          PrintStream printStream = new PrintStream(connectionSocket.getOutputStream());
          retstr = new String("");
          retstr += "HTTP/1.1 503 Service Unavailable";
          retstr += "\r\n";
          retstr += "Server: PageScopeForAndroid WebDAVServer";
          retstr += "\r\n";
          retstr += "Date: ";
          retstr += httpDate();
          retstr += "\r\n";
          retstr += "Content-Type: text/html";
          retstr += "\r\n";
          retstr += "Connection: Close";
          retstr += "\r\n";
          retstr += "DAV: 1";
          retstr += "\r\n";
          retstr += "MS-Author-Via: DAV";
          retstr += "\r\n";
          retstr += "Public: OPTIONS, GET, HEAD, DELETE, PUT, POST, COPY, MOVE, MKCOL, PROPFIND";
          retstr += "\r\n";
          retstr += "Allow: OPTIONS, GET, HEAD, POST, DELETE, PUT, COPY, MKCOL, MOVE, PROPFIND";
          retstr += "\r\n";
          retstr += "Content-Length: 0";
          retstr += "\r\n";
          retstr += "\r\n";

          printStream.print(retstr);
          printStream.flush();
          printStream.close();

          super.finishThread();
          return;
        }

        String firstTokens[] = request.split(" ");
        if ( firstTokens[0].equals("PUT") ) {
          handlePut(firstTokens[1], firstTokens[2], input);
        } else if ( firstTokens[0].equals("PROPFIND") ) {
          handlePropfind(firstTokens[1], firstTokens[2], input);
        } else if (firstTokens[0].equals("OPTIONS")) {
          handleOptions(firstTokens[1], firstTokens[2], input);
        } else {
          // Other methods get no reply; the handler just clears authEnabled and finishes.
          instance.setAuthEnabled(false);
          super.finishThread();
          return;
        }
        
      } catch (Exception e) {
      }
      // Every dispatched request ends here, releasing the single-client hold so listen serves any
      // address again.
      super.finishThread();
      instance.setAuthEnabled(false);
      return;

    }

    /**
     * Reads one line byte by byte, with a 5 s timeout on each read, and returns it without the CR
     * LF; a CR followed by any other byte keeps both bytes. A timeout, an I/O error or end of
     * stream before the first byte gives null, and end of stream later returns what was read.
     * Example: "PUT /a.pdf HTTP/1.1" followed by CR LF returns "PUT /a.pdf HTTP/1.1", and a bare
     * CR LF returns the empty string that ends the header loops.
     */
    private String readLine(BufferedInputStream input) throws IOException {
      String x;
      String retstr;
      byte c[] = new byte[1];
      int val;

      retstr = "";
      try {
        connectionSocket.setSoTimeout(5000);
        val = input.read(c);
      } catch (SocketTimeoutException e1) {
        return null;
      } catch (IOException e1) {
        return null;
      }
      if (val == -1)
        return null;

      while (val != -1) {
        x = new String(c, "UTF8");
        if (c[0] == 13) { //end line status
          int val2;
          try {
            connectionSocket.setSoTimeout(5000);
            val2 = input.read(c);
          } catch (SocketTimeoutException e1) {
            return null;
          } catch (IOException e1) {
            return null;
          }
          if (val2 == -1 || c[0] == 10) {
            return retstr;
          }
          retstr = retstr + x;
          x = new String(c, "UTF8");
        }
        retstr = retstr + x;
        try {
          connectionSocket.setSoTimeout(5000);
          val = input.read(c);
        } catch (SocketTimeoutException e1) {
          return null;
        } catch (IOException e1) {
          return null;
        }
      }

      return retstr;
    }

    /**
     * Builds the current time in the HTTP date form "Day, DD Mon YYYY HH:MM:SS GMT" from a GMT
     * calendar. Day and month names are spelled out in code, so they do not depend on the default
     * locale. Day, hour, minute and second below 10 get a leading zero, so 5 becomes 05.
     */
    private String httpDate() {
      String retstr;
      Calendar calendar;

      retstr = new String("");

      long time=System.currentTimeMillis();
      calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
      calendar.setTimeInMillis(time);
      switch(calendar.get(Calendar.DAY_OF_WEEK)) {
      case Calendar.SUNDAY:
        retstr += "Sun, ";
        break;
      case Calendar.MONDAY:
        retstr += "Mon, ";
        break;
      case Calendar.TUESDAY:
        retstr += "Tue, ";
        break;
      case Calendar.WEDNESDAY:
        retstr += "Wed, ";
        break;
      case Calendar.THURSDAY:
        retstr += "Thu, ";
        break;
      case Calendar.FRIDAY:
        retstr += "Fri, ";
        break;
      case Calendar.SATURDAY:
        retstr += "Sat, ";
        break;
      default:
        retstr += " , ";
        break;
      }

      if(calendar.get(Calendar.DAY_OF_MONTH)<10)
        retstr+="0";
      retstr += calendar.get(Calendar.DAY_OF_MONTH) + " ";
      switch(calendar.get(Calendar.MONTH)) {
      case Calendar.JANUARY:
        retstr += "Jan ";
        break;
      case Calendar.FEBRUARY:
        retstr += "Feb ";
        break;
      case Calendar.MARCH:
        retstr += "Mar ";
        break;
      case Calendar.APRIL:
        retstr += "Apr ";
        break;
      case Calendar.MAY:
        retstr += "May ";
        break;
      case Calendar.JUNE:
        retstr += "Jun ";
        break;
      case Calendar.JULY:
        retstr += "Jul ";
        break;
      case Calendar.AUGUST:
        retstr += "Aug ";
        break;
      case Calendar.SEPTEMBER:
        retstr += "Sep ";
        break;
      case Calendar.OCTOBER:
        retstr += "Oct ";
        break;
      case Calendar.NOVEMBER:
        retstr += "Nov ";
        break;
      case Calendar.DECEMBER:
        retstr += "Dec ";
        break;
      default:
        retstr += " ";
        break;
      }
      retstr += calendar.get(Calendar.YEAR) + " ";
      if(calendar.get(Calendar.HOUR_OF_DAY)<10)
        retstr+="0";
      retstr += calendar.get(Calendar.HOUR_OF_DAY) + ":";
      if(calendar.get(Calendar.MINUTE)<10)
        retstr+="0";
      retstr += calendar.get(Calendar.MINUTE) + ":";
      if(calendar.get(Calendar.SECOND)<10)
        retstr+="0";
      retstr += calendar.get(Calendar.SECOND) + " " + "GMT";

      return retstr;
    }
    
    /**
     * Reads headers up to the blank line and acts only on an Authorization: Basic header, then
     * answers 200, or 401 with a Basic challenge. Header names must match exactly as written,
     * including the trailing colon.
     */
    private void handleOptions(String filename, String version, BufferedInputStream input) throws IOException {
      String request, firstTokens[];
      PrintStream printStream;
      String retstr;
      boolean reject;
      String authStr;
      
      // With no username configured every client passes. Otherwise a matching Authorization header
      // must clear this flag.
      reject=false;
      if (!username.equals("")) {
        reject = true;
      }
      
      request = readLine(input);
      while (request != null) {
        firstTokens = request.split(" ");
        if (!firstTokens[0].equals("HOST:")) {
          if (firstTokens[0].equals("Content-Length:")) {
            if( Integer.parseInt(firstTokens[1])==0) {
            }
          } else if (firstTokens[0].equals("Authorization:")&& firstTokens[1].equals("Basic")) {
            authStr = firstTokens[2];
            for(int i=3;i<firstTokens.length;i++) {
              authStr+=" "+firstTokens[i];
            }
            // Example: the decoded text u:p splits into u and p and passes when username is u and
            // password is p. The decoded text u: splits into just u, because split drops trailing
            // empty strings, so it passes only with an empty password.
            byte[] decoded=Base64.decode( authStr.getBytes() , Base64.DEFAULT);
            authStr=new String(decoded);
            String[] retels = authStr.split(":");
            if (retels.length != 0 && retels[0].equals(username)) {
              if (retels.length < 2) {
                if (password.equals("")) {
                  reject = false;
                }
              } else if (retels[1].equals(password)) {
                reject = false;
              }
            }
          }
        }
        request = readLine(input);
        if(request.equals("")) {
          break;
        }
      }

      printStream = new PrintStream(connectionSocket.getOutputStream());
      retstr = new String("");

      if (!reject) {
        retstr += "HTTP/1.1 200 OK";
        retstr+="\r\n";
      } else {
        retstr += "HTTP/1.1 401 Unauthorized";
        retstr+="\r\n";
      }
      retstr += "Server: PageScopeForAndroid WebDAVServer";
      retstr+="\r\n";
      retstr += "Date: ";
      retstr += httpDate();
      retstr+="\r\n";
      retstr += "Content-Type: text/html";
      retstr+="\r\n";
      retstr += "Connection: Close";
      retstr+="\r\n";
      retstr += "DAV: 1";
      retstr+="\r\n";
      retstr += "MS-Author-Via: DAV";
      retstr+="\r\n";
      retstr += "Public: OPTIONS, GET, HEAD, DELETE, PUT, POST, COPY, MOVE, MKCOL, PROPFIND";
      retstr+="\r\n";
      retstr += "Allow: OPTIONS, GET, HEAD, POST, DELETE, PUT, COPY, MKCOL, MOVE, PROPFIND";
      retstr+="\r\n";
      if (!reject) {
        retstr += "Content-Length: 0";
        retstr+="\r\n";
        retstr+="\r\n";
      } else {
        retstr += "WWW-Authenticate: Basic realm=\"ScanServer\"";
        retstr+="\r\n";
        retstr += "Content-Length: 0";
        retstr+="\r\n";
        retstr+="\r\n";
      }

      printStream.print(retstr);
      printStream.flush();
      printStream.close();

    }

    /**
     * Consumes the headers and the body, then reports only the root path / as an existing, empty
     * collection in a 207 multistatus. Any other path gets 404.
     */
    private void handlePropfind(String filename, String version, BufferedInputStream input) throws IOException {
      String request, firstTokens[];
      PrintStream printStream;
      PrintStream printStream2;
      String retstr;
      byte c[];
      int contentLen;
      
      request = readLine(input);
      contentLen=0;
      while (request != null) {
        firstTokens = request.split(" ");
        for(int i=0;i<firstTokens.length;i++) {
        }
        if (!firstTokens[0].equals("HOST:")) {
          if (firstTokens[0].equals("Content-Length:")) {
            // Kept so that the body can be read off the socket before the reply is written.
            contentLen=Integer.parseInt(firstTokens[1]);
          }
        }
        request = readLine(input);
        if(request.equals("")) {
          break;
        }
      }

      // skip the request body
      if(contentLen!=0) {
        c=new byte[contentLen+1];
        input.read(c);
      }
      
      printStream = new PrintStream(connectionSocket.getOutputStream(), false);
      // Both replies below are written through printStream2, which encodes with Shift_JIS.
      printStream2 = new PrintStream(connectionSocket.getOutputStream(), false, "Shift_JIS");
      retstr = new String("");

      if (!filename.equals("/")) { // only the root collection exists
        retstr += "HTTP/1.1 404 Not Found";
        retstr+="\r\n";
        retstr += "Server: PageScopeForAndroid WebDAVServer";
        retstr+="\r\n";
        retstr += "Date: ";
        retstr += httpDate();
        retstr+="\r\n";
        retstr += "Content-Type: text/html";
        retstr+="\r\n";
        retstr += "Connection: Close";
        retstr+="\r\n";
        retstr += "Content-Length: 0";
        retstr+="\r\n";

        printStream2.print(retstr+"\r\n");
        
        printStream2.flush();
        printStream2.close();
        return;
      }

      retstr += "HTTP/1.1 207 Multi-Status";
      retstr+="\r\n";
      retstr += "Server: PageScopeForAndroid WebDAVServer";
      retstr+="\r\n";
      retstr += "Date: ";
      retstr += httpDate();
      retstr+="\r\n";
      retstr += "Content-Type: text/xml; charset=\"utf-8\"";
      retstr+="\r\n";
      retstr += "Connection: Close";
      retstr+="\r\n";
      retstr += "Dav: 1";
      retstr+="\r\n";
      retstr += "Content-Location: /";
      retstr+="\r\n";
      String contentstr;
      // The href echoes the request path, which on this branch is always /.
      contentstr=new String("<?xml version=\"1.0\"?>\r\n<D:multistatus xmlns:D=\"DAV:\">\r\n<D:response><D:href>"+filename+"</D:href><D:propstat><D:status>HTTP/1.1 200 OK</D:status><D:prop><D:resourcetype><D:collection></D:collection></D:resourcetype></D:prop></D:propstat></D:response></D:multistatus>");
      // The extra 2 counts the CR LF appended when the reply is printed.
      retstr += "Content-Length: " + (contentstr.length()+2);
      retstr+="\r\n";
      retstr+="\r\n";
      retstr+= contentstr;

      printStream2.print(retstr+"\r\n");
      
      printStream2.flush();
      printStream2.close();

    }

    /**
     * Stores one uploaded body, sent either with Content-Length or chunked, under a derived unique
     * file name, then answers 201. Credentials are checked through checkBasicAuth; a rejected
     * request gets 401 and nothing is written. A request with neither a length nor chunked
     * encoding writes no file.
     */
    private void handlePut(String filename, String version, BufferedInputStream input) throws IOException {
      String request, firstTokens[];
      String retstr;
      byte c[];
      int contentLen;
      
      // Percent escapes are decoded first, so the saved name uses the real characters; a%20b.pdf
      // becomes "a b.pdf".
      filename=decodePercent(filename);
      // Clears any cancel left by an earlier upload, because the flag lives on the shared task.
      instance.setCancelled(false);
      boolean writeError = false;
      boolean reject = !username.equals("");
      
      request = readLine(input);
      boolean chunked=false;
      contentLen=0;
      while (request != null) {
        firstTokens = request.split(" ");
        for(int i=0;i<firstTokens.length;i++) {
        }
        if (!firstTokens[0].equals("HOST:")) {
          if (firstTokens[0].equals("Content-Length:")) {
            contentLen=Integer.parseInt(firstTokens[1]);
          } else if (firstTokens[0].equals("Transfer-Encoding:") && firstTokens[1].equals("chunked")) {
            chunked=true;
          } else if (firstTokens[0].equals("Authorization:") && firstTokens.length > 2 && firstTokens[1].equals("Basic")) {
            if (checkBasicAuth(firstTokens)) {
              reject = false;
            }
          }
        }
        request = readLine(input);
        if(request.equals("")) {
          break;
        }
      }

      if (reject) {
        PrintStream rejectStream = new PrintStream(connectionSocket.getOutputStream(), false, "UTF-8");
        retstr = new String("");
        retstr += "HTTP/1.1 401 Unauthorized";
        retstr+="\r\n";
        retstr += "Server: PageScopeForAndroid WebDAVServer";
        retstr+="\r\n";
        retstr += "Date: ";
        retstr += httpDate();
        retstr+="\r\n";
        retstr += "Content-Type: text/html";
        retstr+="\r\n";
        retstr += "Connection: Close";
        retstr+="\r\n";
        retstr += "WWW-Authenticate: Basic realm=\"ScanServer\"";
        retstr+="\r\n";
        retstr += "Content-Length: 0";
        retstr+="\r\n";
        retstr+="\r\n";

        rejectStream.print(retstr);
        rejectStream.flush();
        rejectStream.close();
        return;
      }

      if(contentLen!=0 || chunked==true) {
        OutputStream fo;
        File f;
        int ctPushSize;
        
        // Removing every slash flattens the path into one name: /scans/doc.pdf becomes
        // scansdoc.pdf.
        filename = filename.replaceAll("/", "");
        if (fileBase != null && fileBase != "") {
          String[] nameSplitter = filename.split("\\.");
          // A name without a dot makes the method return with neither a reply nor a file.
          if (nameSplitter.length < 2) {
            return;
          }
          String baseName = fileBase;
          // keep the number at the end of the sent name if it exists
          String[] numCheck = nameSplitter[nameSplitter.length - 2].split("_");
          // Example with fileBase img: scan_12.pdf gives numCheck of scan and 12, so the name
          // becomes img_0012.pdf. scan.pdf or scan_x.pdf becomes img.pdf, and a number of 0 is
          // dropped as well.
          if (numCheck.length > 1) {
            int targetNumber = -1;
            try {
              targetNumber = Integer.parseInt(numCheck[numCheck.length - 1]);
            }
            catch(Exception e) {
            }
            if (targetNumber > 0) {
              baseName += "_" + String.format("%1$04d", targetNumber);
            }
          }
          filename = baseName + "." + nameSplitter[nameSplitter.length - 1];
        }
        
        // The storage helper picks the directory, unless rootPath is set, in which case the name
        // is appended directly to rootPath.
        String filePath = eu.sellalin.ineoprint.ui.storage.StorageUtil.getFilePath(filename);
        if (rootPath != null && rootPath != "") {
          filePath = rootPath + filename;
        }
        f = new File(filePath);
        File dirPath = new File(f.getParent());
        // With rootPath set, the directory must already exist, or the upload ends with no reply.
        // Without rootPath, one missing directory level is created.
        if (!dirPath.exists()) {
          if (rootPath != null && rootPath != "") {
            return;
          }
          dirPath.mkdir();
        }
        // Candidates are always rebuilt from these original pieces, so /d/img.pdf is followed by
        // /d/img(1).pdf and then /d/img(2).pdf, never img(1)(2). Earlier dotted pieces are joined
        // back, so /d/a.b.pdf becomes /d/a.b(1).pdf.
        String[] names = filePath.split("\\.");
        if (names.length < 2) {
          return;
        }
        // find a free name by appending "(n)" before the extension
        String newName;
        for (int j = 1; j < 65536; j++) {
          if (!f.exists()) {
            String[] nstr=filePath.split("/");
            // Only the last path segment is kept, and it is the name sent with progress reports.
            filename=nstr[nstr.length-1];
            break;
          }
          newName = names[names.length - 2] + "(" + j + ")" + "."
              + names[names.length - 1];
          if (names.length > 2) {
            for (int i = names.length - 3; i >= 0; i--) {
              newName = names[i] + "." + newName;
            }
          }
          filePath = newName;
          f = new File(filePath);
        }

        fo = new FileOutputStream(f);
        int num_Of_Read=0;
        int offset=0;
        int totalBytes=0;
        int val=0;
        if(chunked==false) {
    
        // Reads up to 64 bytes at a time and writes only the bytes actually read. This goes on
        // until 100 percent is published or the cancel flag is set by a timeout, end of stream or
        // write error.
        c = new byte[64];
        boolean finish;
        finish=false;
        while(c!=null && finish==false) {
          try {
            connectionSocket.setSoTimeout(5000);
            val=input.read(c);
          }
          catch(SocketTimeoutException e) {
            instance.setCancelled(true);
          } catch (IOException e) {
            instance.setCancelled(true);
          }
          if(val==-1) {
            finish=true;
            instance.setCancelled(true);
            break;
          }
          num_Of_Read+=val;
          
          if(val<64) {
            try {
              fo.write(c, 0, val);
            } catch (IOException e1) {
              writeError=true;
              instance.setCancelled(true);
            }
          } else {
            try {
              fo.write(c);
            } catch (IOException e1) {
              writeError=true;
              instance.setCancelled(true);
            }
          }

          if( instance.cancelled ) {
            finish = true;
            break;            
          }

          // Progress goes in tenths, and with offset 0 the first read publishes 0 percent. With
          // contentLen 1000, the next reports come at 100, 200 ... 900 bytes, each raising offset
          // by one until it stops at 9. After that, every read from 900 bytes until 1000
          // republishes 90.
          if(num_Of_Read < contentLen/10*offset ) {
          } else {
            // 100% once the whole body is read, which ends the loop (a short body too)
            if(num_Of_Read >= contentLen)
              offset=10;
            instance.publishFileProgress(filename, offset*10, contentLen/10*offset , contentLen);
            if(offset==10)
              break;
            if(offset<9)
              offset++;
          }
        }
        fo.flush();
        fo.close();

        // canceled
        if(instance.cancelled) {
          // Only a write error also tells the listener through onCancel. Every cancel publishes
          // 999, clears the flag for the next upload and deletes the partial file.
          if( writeError ) {
            instance.notifyFinished();
          }
          instance.publishFileProgress(filename, 999, contentLen/10*offset , contentLen);
          instance.setCancelled(false);
          f.delete();
        }
        }
          
        else { // chunked
          // Each round reads a hex size line, copies that many bytes, then expects CR LF before
          // the next size line. A size of 0 ends the body and reports 100 percent without reading
          // any trailers.
          c=new byte[4];
          byte[] lineByte;
          String hexstr;
          String x;
          while(true) {
            hexstr=readLine(input);
            if( hexstr == null ) {
              instance.setCancelled(true);
              break;
            }
            // Hex is parsed by hand: each digit is weighted by 16 to the power of its distance
            // from the end, so 1A gives 1*16 + 10 = 26. Characters outside 0-9, A-F and a-f add 0
            // but still take a digit place.
            int hexValue=0;
            int digitValue=1;
            for(int i=0;i<hexstr.length();i++) {
              int value;
              value=0;
              if( '0' <= hexstr.charAt(i) && '9' >= hexstr.charAt(i)) {
                value=Integer.parseInt(""+hexstr.charAt(i));
              } else if( 'A' <= hexstr.charAt(i) && 'F' >= hexstr.charAt(i) || 'a' <= hexstr.charAt(i) && 'f' >= hexstr.charAt(i)) {
                switch(hexstr.charAt(i)) {
                case 'A':
                case 'a':
                  value=10;
                  break;
                case 'B':
                case 'b':
                  value=11;
                  break;
                case 'C':
                case 'c':
                  value=12;
                  break;
                case 'D':
                case 'd':
                  value=13;
                  break;
                case 'E':
                case 'e':
                  value=14;
                  break;
                case 'F':
                case 'f':
                  value=15;
                  break;
                }
              }
              digitValue=1;
              for(int j=0;j<(hexstr.length()-1-i);j++) {
                digitValue*=16;
              }
              hexValue+=value*digitValue;

            }
            ctPushSize=hexValue;
            if(ctPushSize==0) {
              instance.publishFileProgress(filename, 100, totalBytes, 0);
              break;
            }
            val=4;
            int val2=0;
            // Copies the chunk through the 4-byte buffer. A read shorter than 4 bytes is written
            // and ends this chunk's copy, and a timeout, error or end of stream sets the cancel
            // flag.
            while(val2<ctPushSize) {
              if(val+val2>ctPushSize)
                val=ctPushSize-val2;
              try {
                connectionSocket.setSoTimeout(5000);
                val=input.read(c);
              }
              catch(SocketTimeoutException e) {
                instance.setCancelled(true);
                break;  
              } catch (IOException e) {
                instance.setCancelled(true);
                break;
              }
              if(val==-1) {
                instance.setCancelled(true);
                break;
              }
              val2+=val;
              if(val<4) {
                try {
                  fo.write(c, 0, val);
                } catch (IOException e1) {
                  writeError=true;
                  instance.setCancelled(true);
                }
                break;
              }
              try {
              fo.write(c);
              }
              catch(IOException e) {
                writeError=true;
                instance.setCancelled(true);
                break;
              }
            }
            // Adds the chunk size declared on the size line, not the byte count held in val2.
            totalBytes+=ctPushSize;
  
            // canceled
            if(instance.cancelled) {
              break;
            }

            // The body length is unknown, so progress counts chunks: every 20th chunk publishes
            // offset/20 percent, from 1 at chunk 20 up to 95 at chunk 1900. No further progress is
            // sent until the 100 for the final chunk.
            if(offset<1900) {
              offset++;
              if(offset%20==0) {
                instance.publishFileProgress(filename, offset/20, totalBytes , 0);
              }
            }
            // the chunk data should be followed by CRLF
            lineByte=new byte[1];
            try {
              connectionSocket.setSoTimeout(5000);
              input.read(lineByte);
            }
            catch(SocketTimeoutException e) {
              instance.setCancelled(true);
              break;  
            } catch (IOException e) {
              instance.setCancelled(true);
              break;
            }
            x = "" + lineByte;
            if(lineByte[0]==13) {
              try {
                connectionSocket.setSoTimeout(5000);
                input.read(lineByte);
              }
              catch(SocketTimeoutException e) {
                instance.setCancelled(true);
                break;  
              } catch (IOException e) {
                instance.setCancelled(true);
                break;
              }
              x = x + lineByte;
              if(lineByte[0]==10) {
                continue;
              }
            }
            try {
              fo.write(x.getBytes());
            } catch (IOException e1) {
              writeError=true;
              instance.setCancelled(true);
            }
            // Scans byte by byte until CR LF. Hex digits are held in bufstr, other bytes are
            // written to the file after any held digits, and a CR followed by LF breaks out so the
            // next size line is read.
            String bufstr="";
            while(!instance.cancelled) {
              try {
                connectionSocket.setSoTimeout(5000);
                val=input.read(lineByte);
              }
              catch(SocketTimeoutException e) {
                instance.setCancelled(true);
                break;  
              } catch (IOException e) {
                instance.setCancelled(true);
                break;
              }
              if(val==-1) {
                instance.setCancelled(true);
                break;
              }
              if( ( lineByte[0] >= '0' && lineByte[0] <= '9' ) || ( lineByte[0] >= 'a' && lineByte[0] <= 'f') || ( lineByte[0] >= 'A' && lineByte[0] <= 'F') ) {
                bufstr=bufstr+new String(lineByte);
                continue;
              }
              if(lineByte[0]!=13 && lineByte[0]!=10) {
                try {
                  if(!bufstr.equals(""))
                    fo.write(bufstr.getBytes());
                  fo.write(lineByte);
                  continue;
                } catch (IOException e1) {
                  writeError=true;
                  instance.setCancelled(true);
                  break;
                }
              }
              if(!bufstr.equals("")) {
                try {
                  fo.write(lineByte);
                } catch (IOException e) {
                  writeError = true;
                  instance.setCancelled(true);
                  break;
                }
              }
              if(lineByte[0]==13) {
                if(input.read(lineByte)==-1) {
                  try {
                    fo.write(bufstr.getBytes());
                  } catch (IOException e1) {
                    writeError=true;
                  }
                  instance.setCancelled(true);
                  break;
                }
                if(lineByte[0]!=10) {
                  try {
                    fo.write(bufstr.getBytes());
                    continue;
                  } catch (IOException e1) {
                    writeError=true;
                    instance.setCancelled(true);
                  }
                }
                break;
              }
            }
  
          }
          fo.flush();
          fo.close();
          
          // canceled
          if(instance.cancelled) {
            // Same cleanup as the fixed-length path, with the running totalBytes in the 999
            // report.
            if( writeError )
              instance.notifyFinished();
            instance.publishFileProgress(filename, 999, totalBytes , 0);
            instance.setCancelled(false);
            f.delete();
          }
        }
      }
      // Reached after a stored, a cancelled or a bodiless upload; each of them is answered 201
      // Created.
      PrintStream printStream = new PrintStream(connectionSocket.getOutputStream(), false, "UTF-8");
      retstr = new String("");
      retstr += "HTTP/1.1 201 Created";
      retstr+="\r\n";
      retstr += "Server: PageScopeForAndroid WebDAVServer";
      retstr+="\r\n";
      retstr += "Date: ";
      retstr += httpDate();
      retstr+="\r\n";
      retstr += "Content-Type: text/html";
      retstr+="\r\n";
      retstr += "Connection: Close";
      retstr+="\r\n";
      retstr += "Content-Length: 0";
      retstr+="\r\n";
      retstr+="\r\n";

      printStream.print(retstr);
      printStream.flush();
      printStream.close();
    }
    
    /**
     * Joins the tokens after Basic with single spaces, Base64-decodes them and compares user and
     * password as in handleOptions. A value that cannot be decoded makes Base64.decode throw
     * IllegalArgumentException, which ends the request through run's catch.
     */
    private boolean checkBasicAuth(String[] firstTokens) {
      String authStr = firstTokens[2];
      for(int i=3;i<firstTokens.length;i++) {
        authStr+=" "+firstTokens[i];
      }
      byte[] decoded=Base64.decode( authStr.getBytes() , Base64.DEFAULT);
      authStr=new String(decoded);
      String[] retels = authStr.split(":");
      if (retels.length != 0 && retels[0].equals(username)) {
        if (retels.length < 2) {
          return password.equals("");
        }
        return retels[1].equals(password);
      }
      return false;
    }
    
    /**
     * Decodes %XX escapes that use uppercase hex digits into raw bytes, then reads the bytes as
     * UTF-8, so a multi-byte escape sequence rebuilds one character. A % followed by anything
     * else, lowercase hex included, is copied as is and scanning resumes at the next byte, so %2f
     * stays %2f.
     */
    private String decodePercent(String text) {
      byte[] bytes=text.getBytes();
      byte[] newBuffer=new byte[bytes.length];
      int offset=0;
      for(int i=0;i<bytes.length;i++) {
        if(bytes[i] == '%') {
          byte digit1,digit2,decodeByte;
          if(bytes[i+1] >= '0' && bytes[i+1] <= '9') {
            digit1=(byte) (bytes[i+1]-'0');
          }
          else if(bytes[i+1] >= 'A' && bytes[i+1] <= 'F') {
            digit1=(byte) ((bytes[i+1]-'A')+10);
          }
          else {
            newBuffer[offset++] = bytes[i];
            continue;
          }
          
          if(bytes[i+2] >= '0' && bytes[i+2] <= '9') {
            digit2=(byte) (bytes[i+2]-'0');
          }
          else if(bytes[i+2] >= 'A' && bytes[i+2] <= 'F') {
            digit2=(byte) ((bytes[i+2]-'A')+10);
          }
          else {
            newBuffer[offset++] = bytes[i];
            continue;
          }
          // Example: %4A gives 4*16 + 10 = 74, and i then skips both digits.
          decodeByte=(byte) (digit1*16+digit2);
          newBuffer[offset++] = decodeByte;
          i+=2;
        }
        else {
          newBuffer[offset++] = bytes[i];
        }
      }
      
      // Use a byte buffer of the decoded size
      byte[] appBuffer = new byte[offset];
      for(int i=0;i<offset;i++) {
        appBuffer[i] = newBuffer[i];
      }
      
      // Convert to string
      String outStr = null;
      // Java guarantees UTF-8 support, so the catch is not expected to run; if it did, null would
      // be returned.
      try {
        outStr = new String(appBuffer , "UTF8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } 
      return outStr;
    }
    
    
  }

}
