/*
 * Wraps an Evernote session behind the app's folder-source and folder-opener interfaces, so
 * notebooks and notes can be browsed as folders, and exposes calls to read, create, update and
 * delete notes, notebooks and resources. Both constructors build the session from the consumer
 * credentials and an Evernote temp cache folder. The account-info constructor also logs in with
 * stored tokens; the context-only one leaves login or interactive authentication to the caller.
 * Each remote call opens a store from the session, sends the session's auth token and closes the
 * store in a finally block. The throw helpers map library errors to the app's own exception types.
 */
package eu.sellalin.ineoprint.ui.storage.evernote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.evernote.client.oauth.android.AuthenticationResult;
import com.evernote.client.oauth.android.EvernoteSession;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.User;
import com.evernote.edam.userstore.UserStore;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;

import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataNotExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppMemoryFullException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.FolderOpener;
import eu.sellalin.ineoprint.ui.storage.FolderSource;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.account.EvernoteRelinkActivity;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The session field is shared by every remote call. Root is built lazily by getFolder and reused
 * after that.
 */
public class EvernoteStorage implements FolderSource, FolderOpener {
	private Context context;
	private EvernoteSession session;	
    private EvernoteAccountInfo accountInfo;
    private EvernoteNotebooks root;
    
    /**
     * Both values are passed to EvernoteSession.init in setupSession. The session is built from
     * whatever they hold when a constructor runs.
     */
    private String consumerKey = "YOUR_CONSUMER_KEY";
    private String consumerSecret = "YOUR_CONSUMER_SECRET";
	
    /**
     * Builds only the session and does not log in. The caller must call setAccountInfo and login,
     * or authenticate, before making remote calls.
     */
    public EvernoteStorage(Context context) {
    	SimpleLog.debugLog("KMAppEvernote", "KMAppEvernote In");
		this.context = context;
		this.setupSession();
		SimpleLog.debugLog("KMAppEvernote", "KMAppEvernote Out End");		
    }
    
    /**
     * The order matters. The session must exist and accountInfo must be set before login reads
     * both, so the fields are assigned first.
     */
    public EvernoteStorage(EvernoteAccountInfo accountInfo, Context context2) {
    	SimpleLog.debugLog("KMAppEvernote", "KMAppEvernote In");
		this.context = context2;
		this.accountInfo = accountInfo;
		this.setupSession();
		this.login();
		SimpleLog.debugLog("KMAppEvernote", "KMAppEvernote Out End");		
	}

    /**
     * Only stores the account. Nothing is sent to the session until login is called.
     */
    public void setAccountInfo(EvernoteAccountInfo account) {
    	SimpleLog.debugLog("KMAppEvernote", "setAccountInfo In");
    	
		accountInfo = account;
		
		SimpleLog.debugLog("KMAppEvernote", "setAccountInfo Out End");
	}

	/**
	 * Returns null when no session was built. Every NoteStore call in this class sends this token.
	 */
	public String getAuthToken() {
	    SimpleLog.debugLog("KMAppEvernote", "getAuthToken In");
		String ret = null;
		if(session != null){
			ret = session.getAuthToken();
		}
		SimpleLog.debugLog("KMAppEvernote", "getAuthToken Out End");
    	return ret;
    }
    
    /**
     * Any existing login is dropped first, so each call starts a fresh authentication. The logout
     * uses the stored context, while the new authentication uses the given one. Throws
     * KMAppAuthException when no session exists.
     */
    public void authenticate(Context con) throws KMAppAuthException {
    	SimpleLog.debugLog("KMAppEvernote", "authenticate In");
    	if(session == null){
    		SimpleLog.debugLog("KMAppEvernote", "authenticate Error");
    		throw new KMAppAuthException();
    	}
    	if(session.isLoggedIn()){
    		session.logOut(context);
    	}
    	session.authenticate(con);
    	SimpleLog.debugLog("KMAppEvernote", "authenticate Out End");
    }
    
    public EvernoteSession getEvernoteSession() {
    	SimpleLog.debugLog("KMAppEvernote", "getEvernoteSession In");
    	SimpleLog.debugLog("KMAppEvernote", "getEvernoteSession Out End");
    	return session;
    }
    
	/**
	 * Returns null when no session exists. Otherwise the session supplies the result kept from its
	 * last authentication.
	 */
	public AuthenticationResult getAuthenticationResult() {
	    SimpleLog.debugLog("KMAppEvernote", "getAuthenticationResult In");
	    AuthenticationResult result = null;
	    if(session != null){
	    	result = session.getmAuthenticationResult();
	    }
	    SimpleLog.debugLog("KMAppEvernote", "getAuthenticationResult Out End");
	    return result;
	}
	
	/**
	 * The cache directory may be null when StorageFolders has no instance or no Evernote temp
	 * path. Init receives that null as it is.
	 */
	private void setupSession() {
		SimpleLog.debugLog("KMAppEvernote", "setupSession In");
		this.session = EvernoteSession.init(context, consumerKey, consumerSecret, "www.evernote.com", getCacheDirectory());
		SimpleLog.debugLog("KMAppEvernote", "setupSession Out End");
	}

	private File getCacheDirectory() {
		File ret = null;
		StorageFolders folders = StorageFolders.getInstance();
		if(folders != null){
			String path = folders.getEvernoteTempFolder();
			if(path != null){
				ret = new File(path);
			}
		}
		return ret;
	}
	
	/**
	 * The name comes from ResourceUtil, looked up by a fixed account-type code.
	 */
	public String getStorageName() {
		SimpleLog.debugLog("KMAppEvernote", "getStorageName In");
		SimpleLog.debugLog("KMAppEvernote", "getStorageName Out End");		
		return ResourceUtil.getStringStorageNameFromAccountType(2);
	}
	
	/**
	 * The notebook tree is created once on first call. Later calls return the same cached object,
	 * so its state persists across calls.
	 */
	@Override
	public Folder getFolder() {		
		SimpleLog.debugLog("KMAppEvernote", "getRoot In");
		if(root == null){
			root = new EvernoteNotebooks(this); 
		}		
		SimpleLog.debugLog("KMAppEvernote", "getRoot Out End");		
		return root;
	}
		
	/**
	 * Passes withData and withAttributes through. Recognition and alternate data are never
	 * requested. Returns null without a session. Each throw helper always throws, so a null return
	 * on failure comes only from the missing-session case.
	 */
	public Resource getResource2(String guid, Boolean withData, Boolean withAttributes)
			throws KMAppAuthException, KMAppNetworkException,
			KMAppDataNotExist, KMAppException {
		
		Resource rc = null;
		try {
			if(getEvernoteSession() != null){
			    NoteStore.Client noteStore = getEvernoteSession().createNoteStore();
				
			    rc = noteStore.getResource(getAuthToken(), guid, withData, false, withAttributes, false);
			} 
		} catch (EDAMUserException te) {
			Log.e("KMAppEvernote", "getNote_"+te.toString());
			throwUserException(te);
		} catch (EDAMSystemException te) {
			Log.e("KMAppEvernote", "getNote_"+te.toString());
			throwSystemException(te);
		} catch (EDAMNotFoundException te) {
			Log.e("KMAppEvernote", "getNote_"+te.toString());
			throwNotFoundException(te);
		} catch (TException t) {
			Log.e("KMAppEvernote", "getNote_"+t.toString());
			throw new KMAppNetworkException();
		} finally{
        	if(getEvernoteSession() != null){
        		getEvernoteSession().closeStore();
        	}
        }
		return rc;
	}
	
	/**
	 * 100 * 1024 * 1024 = 104,857,600 bytes, a fixed value that fits in an int.
	 */
	public int getQuotaBytes() {
		return 100*1024*1024;
	}
	
	/**
	 * Returns null whenever fetchUser fails or no session exists, because fetchUser swallows its
	 * exceptions.
	 */
	public String getAccountName() {
		SimpleLog.debugLog("KMAppEvernote", "getAccountName In");
		String ret = null;
		User user = fetchUser();
		if(user != null){
			ret = user.getUsername();
		}
		SimpleLog.debugLog("KMAppEvernote", "getAccountName Out End");
		return ret;
	}
	
	/**
	 * The user is fetched with the account's stored OAuth token, not the session token. Every
	 * library exception is printed and swallowed, so callers only ever see null. The store is
	 * closed in finally whether or not the call succeeded.
	 */
	private User fetchUser(){
		SimpleLog.debugLog("KMAppEvernote", "getUser In");
		User ret = null;
		if(session != null){			
			try {
				UserStore.Client noteStore = session.createUserStore();
				
				if(noteStore != null){
					ret = noteStore.getUser(this.accountInfo.getOAuthToken());
				}
			} catch (TTransportException e) {
				e.printStackTrace();
			} catch (EDAMUserException e) {
				e.printStackTrace();
			} catch (EDAMSystemException e) {
				e.printStackTrace();
			} catch (TException e) {
				e.printStackTrace();
			}finally{
				session.closeStore();
			}			 	
		}
		SimpleLog.debugLog("KMAppEvernote", "getUser Out End");
		return ret;
	}

	/**
	 * The handler is ignored. The lookup runs synchronously on the calling thread.
	 */
	public DownloadItem loadItem(String key, Handler h) throws KMAppException {
    	return resolvePath(key);
    }
    
    /**
     * Walks the key down at most two levels. Example: a key that splits into ["", ...] returns the
     * root. A key splitting into [nb, ""] returns that notebook, and [nb, n] returns the note
     * inside it. A null key returns null, and if the notebook is not found, null is returned
     * without looking up the note.
     */
    private DownloadItem resolvePath(String key) throws KMAppException {
		Folder ret = null;
		
		SimpleLog.debugLog("KMAppEvernote", "doGetData In");
		
		if(key != null){
			ret = this.getFolder();
			if(ret != null){
				String path[] = AppUtility.splitLengthPrefixed(key);
				if(!path[0].equals("")){
					ret = ((EvernoteNotebooks)ret).getNotebook(path[0]);
					if(ret != null){
						if(!path[1].equals("")){
							ret = ((EvernoteNotebookData)ret).getNote(path[1]);
						}
					}					
				}
			}
		}
		
		SimpleLog.debugLog("KMAppEvernote", "doGetData Out");
		
		return ret;
    }

	/**
	 * Casts whatever resolvePath found. A note key therefore yields the note object typed as
	 * Folder.
	 */
	@Override
	public Folder openFolder(String path, Handler handler) throws KMAppException {
		return (Folder) loadItem(path, handler);
	}
	
	/**
	 * The note's content is fetched only when withData is true. Resource data, recognition and
	 * alternate data are never fetched.
	 */
	public Note getNote2(String guid, Boolean withData) throws KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		Note note = null;
		try {
			if(getEvernoteSession() != null){
			    NoteStore.Client noteStore = getEvernoteSession().createNoteStore();
				
			    note = noteStore.getNote(getAuthToken(), guid, withData, false, false, false);			    
			} 
		} catch (EDAMUserException te) {
			Log.e("KMAppEvernote", "getNote_"+te.toString());
			throwUserException(te);
		} catch (EDAMSystemException te) {
			Log.e("KMAppEvernote", "getNote_"+te.toString());
			throwSystemException(te);
		} catch (EDAMNotFoundException te) {
			Log.e("KMAppEvernote", "getNote_"+te.toString());
			throwNotFoundException(te);
		} catch (TException t) {
			Log.e("KMAppEvernote", "getNote_"+t.toString());
			throw new KMAppNetworkException();
		} finally{
        	if(getEvernoteSession() != null){
        		getEvernoteSession().closeStore();
        	}
        }
		return note;
	}
	
	/**
	 * The filter sorts by last update, newest handling left to the server. A null or empty guid
	 * searches all notebooks. Returns null only when no session exists.
	 */
	public List<Note> listNotes(String notebook_guid) throws KMAppMemoryFullException, KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		List<Note> notes = null;
		try {
			if(getEvernoteSession() != null){				

            	NoteFilter nf = new NoteFilter();
            	nf.setOrder(NoteSortOrder.UPDATED.getValue());
            		
            	// check for empty.
            	if(notebook_guid != null && notebook_guid.length() != 0){
            		nf.setNotebookGuid(notebook_guid);	
            	}            			
            		
            	// appendCount is both the offset for the next page and the running total. Example:
            	// with 250,000 total notes and pages of 100,000, the offsets are 0, 100,000 and
            	// 200,000, and the loop stops once appendCount reaches 250,000.
            	int appendCount = 0;
            	int pageSize = 1000*100;
            	NoteList  nl = null;
            	notes = new ArrayList<Note>();
            	// page through the results until every note has been fetched
            	do{
            	    // A new store is opened for each page and closed right after the call. No
            	    // store stays open between pages.
            	    nl = getEvernoteSession().createNoteStore().findNotes(getAuthToken(), nf, appendCount, pageSize);
            	    getEvernoteSession().closeStore();
            	    
            		for(Note n : nl.getNotes()){
            			notes.add(n);
            		}
            		// The offset advances by the number of notes actually returned, not by
            		// pageSize, because the server may return fewer than requested.
            		appendCount += nl.getNotesSize();
            	}while(nl.getTotalNotes()>appendCount);
			}
		} catch (EDAMUserException te) {
			Log.e("KMAppEvernote", "findNotes_"+te.toString());
			throwUserException(te);
		} catch (EDAMSystemException te) {
			Log.e("KMAppEvernote", "findNotes_"+te.toString());
			throwSystemException(te);
		} catch (EDAMNotFoundException te) {
			Log.e("KMAppEvernote", "findNotes_"+te.toString());
			throwNotFoundException(te);
		} catch (TException t) {
			Log.e("KMAppEvernote", "findNotes_"+t.toString());
			throw new KMAppNetworkException();
		} finally{
        	if(getEvernoteSession() != null){
        		getEvernoteSession().closeStore();
        	}
        }
		return notes;
	}
	
	/**
	 * Returns the notebook metadata for the given guid, or null without a session.
	 */
	public com.evernote.edam.type.Notebook getNotebook2(String guid) throws KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		com.evernote.edam.type.Notebook note = null;
		try {
			if(getEvernoteSession() != null){	
				NoteStore.Client noteStore = getEvernoteSession().createNoteStore();
				
				note = noteStore.getNotebook(getAuthToken(), guid);		            		
			}
		} catch (EDAMUserException te) {
			Log.e("KMAppEvernote", "getNotebook_"+te.toString());
			throwUserException(te);
		} catch (EDAMSystemException te) {
			Log.e("KMAppEvernote", "getNotebook_"+te.toString());
			throwSystemException(te);
		} catch (EDAMNotFoundException te) {
			Log.e("KMAppEvernote", "getNotebook_"+te.toString());
			throwNotFoundException(te);
		} catch (TException t) {
			Log.e("KMAppEvernote", "getNotebook_"+t.toString());
			throw new KMAppNetworkException();
		} finally{
        	if(getEvernoteSession() != null){
        		getEvernoteSession().closeStore();
        	}
        }
		return note;
	}
	
	/**
	 * Calls expungeNotebook, which in the Evernote API removes the notebook permanently rather
	 * than moving it to trash.
	 */
	public void expungeNotebook2(String guid) throws KMAppMemoryFullException, KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		try {
			if(getEvernoteSession() != null){	
				NoteStore.Client noteStore = getEvernoteSession().createNoteStore();
				
				noteStore.expungeNotebook(getAuthToken(), guid);		            		
			}
		} catch (EDAMUserException te) {
			Log.e("KMAppEvernote", "expungeNotebook_"+te.toString());
			throwUserException(te);
		} catch (EDAMSystemException te) {
			Log.e("KMAppEvernote", "expungeNotebook_"+te.toString());
			throwSystemException(te);
		} catch (EDAMNotFoundException te) {
			Log.e("KMAppEvernote", "expungeNotebook_"+te.toString());
			throwNotFoundException(te);
		} catch (TException t) {
			Log.e("KMAppEvernote", "expungeNotebook_"+t.toString());
			throw new KMAppNetworkException();
		} finally{
        	if(getEvernoteSession() != null){
        		getEvernoteSession().closeStore();
        	}
        }
		return;
	}
	
	/**
	 * Calls deleteNote, which in the Evernote API moves the note to trash; it does not expunge it.
	 */
	public void deleteNote2(String guid) throws KMAppMemoryFullException, KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		try {
			if(getEvernoteSession() != null){	
				NoteStore.Client noteStore = getEvernoteSession().createNoteStore();
				
				noteStore.deleteNote(getAuthToken(), guid);		            		
			}
		} catch (EDAMUserException te) {
			Log.e("KMAppEvernote", "deleteNote_"+te.toString());
			throwUserException(te);
		} catch (EDAMSystemException te) {
			Log.e("KMAppEvernote", "deleteNote_"+te.toString());
			throwSystemException(te);
		} catch (EDAMNotFoundException te) {
			Log.e("KMAppEvernote", "deleteNote_"+te.toString());
			throwNotFoundException(te);
		} catch (TException t) {
			Log.e("KMAppEvernote", "deleteNote_"+t.toString());
			throw new KMAppNetworkException();
		} finally{
        	if(getEvernoteSession() != null){
        		getEvernoteSession().closeStore();
        	}
        }
		return;
	}
	
	/**
	 * Returns the note as the server created it, including the guid the server assigned.
	 */
	public Note createNote2(Note note) throws KMAppMemoryFullException, KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		Note ret = null;
		
		try {
			if(getEvernoteSession() != null){
			    NoteStore.Client noteStore = getEvernoteSession().createNoteStore();				
				
			    ret = noteStore.createNote(getAuthToken(), note);
			} 
		} catch (EDAMUserException te) {
			Log.e("KMAppEvernote", "createNote_"+te.toString());
			throwUserException(te);
		} catch (EDAMSystemException te) {
			Log.e("KMAppEvernote", "createNote_"+te.toString());
			throwSystemException(te);
		} catch (EDAMNotFoundException te) {
			Log.e("KMAppEvernote", "createNote_"+te.toString());
			throwNotFoundException(te);
		} catch (TException t) {
			Log.e("KMAppEvernote", "createNote_"+t.toString());
			throw new KMAppNetworkException();
		} finally{
        	if(getEvernoteSession() != null){
        		getEvernoteSession().closeStore();
        	}
        }
		return ret;
	}
	
	/**
	 * The passed note must carry the guid of an existing note. The server's updated copy is
	 * returned.
	 */
	public Note updateNote2(Note noteInfo) throws KMAppMemoryFullException, KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		Note ret = null;
		
		try {
			if(getEvernoteSession() != null){
			    NoteStore.Client noteStore = getEvernoteSession().createNoteStore();				
				
			    ret = noteStore.updateNote(getAuthToken(), noteInfo);
			} 
		} catch (EDAMUserException te) {
			Log.e("KMAppEvernote", "updateNote_"+te.toString());
			throwUserException(te);
		} catch (EDAMSystemException te) {
			Log.e("KMAppEvernote", "updateNote_"+te.toString());
			throwSystemException(te);
		} catch (EDAMNotFoundException te) {
			Log.e("KMAppEvernote", "updateNote_"+te.toString());
			throwNotFoundException(te);
		} catch (TException t) {
			Log.e("KMAppEvernote", "updateNote_"+t.toString());
			throw new KMAppNetworkException();
		} finally{
        	if(getEvernoteSession() != null){
        		getEvernoteSession().closeStore();
        	}
        }
		return ret;
	}
	
	/**
	 * The library's createNotebook does not declare a not-found error, so only user, system and
	 * transport failures are mapped.
	 */
	public Notebook createNotebook2(Notebook notebook) throws KMAppMemoryFullException, KMAppAuthException, KMAppNetworkException, KMAppException {
		Notebook ret = null;
		
		try {
			if(getEvernoteSession() != null){
			    NoteStore.Client noteStore = getEvernoteSession().createNoteStore();				
				
			    ret = noteStore.createNotebook(getAuthToken(), notebook);
			} 
		} catch (EDAMUserException te) {
			Log.e("KMAppEvernote", "createNotebook_"+te.toString());
			throwUserException(te);
		} catch (EDAMSystemException te) {
			Log.e("KMAppEvernote", "createNotebook_"+te.toString());
			throwSystemException(te);
		} catch (TException t) {
			Log.e("KMAppEvernote", "createNotebook_"+t.toString());
			throw new KMAppNetworkException();
		} finally{
        	if(getEvernoteSession() != null){
        		getEvernoteSession().closeStore();
        	}
        }
		return ret;
	}
    
	/**
	 * Returns every notebook in the account in one call. The result is null only when no session
	 * exists.
	 */
	public List<Notebook> listNotebooks2() throws KMAppAuthException, KMAppNetworkException, KMAppException {
		List<Notebook> list = null;
		
		try {
			if(getEvernoteSession() != null){
			    NoteStore.Client noteStore = getEvernoteSession().createNoteStore();				
				
			    list = noteStore.listNotebooks(getAuthToken());
			} 
		} catch (EDAMUserException te) {
			Log.e("KMAppEvernote", "getList_"+te.toString());
			throwUserException(te);
		} catch (EDAMSystemException te) {
			Log.e("KMAppEvernote", "getList_"+te.toString());
			throwSystemException(te);
		} catch (TException t) {
			Log.e("KMAppEvernote", "getList_"+t.toString());
			throw new KMAppNetworkException();
		} finally{
        	if(getEvernoteSession() != null){
        		getEvernoteSession().closeStore();
        	}
        }
		
		return list;
	}
	
    /**
     * Always throws, which is why callers fall through to their return only on success.
     * QUOTA_REACHED and LIMIT_REACHED become KMAppMemoryFullException, AUTH_EXPIRED becomes
     * KMAppAuthException, and any other code becomes KMAppException.
     */
    public void throwUserException(EDAMUserException te) throws KMAppMemoryFullException, KMAppAuthException, KMAppException {
        Log.e("KMAppEvernote", "throwOfUserException code=" + te.getErrorCode() + " parameter="
                + te.getParameter() + " message="+te.getMessage());
        if (te.getErrorCode() == EDAMErrorCode.QUOTA_REACHED ||
        		te.getErrorCode() == EDAMErrorCode.LIMIT_REACHED) {
            throw new KMAppMemoryFullException();
        } else if (te.getErrorCode() == EDAMErrorCode.AUTH_EXPIRED) {
        	throw new KMAppAuthException();
        } else {
        	throw new KMAppException();
        }
    }

    /**
     * Always throws KMAppException. The error code is logged but not used to pick the exception
     * type.
     */
    public void throwSystemException(EDAMSystemException te) throws KMAppException {
        Log.e("KMAppEvernote", "throwOfSystemException code=" + te.getErrorCode() + " message="+te.getMessage());

        throw new KMAppException();
    }
    
    /**
     * Always throws KMAppDataNotExist, so a missing guid reaches callers as a missing-data error.
     */
    public void throwNotFoundException(EDAMNotFoundException te) throws KMAppDataNotExist {
        Log.e("KMAppEvernote", "throwOfSystemException message="+te.getMessage());

        throw new KMAppDataNotExist();
    }
	
	/**
	 * Static, so it can be called without a session. The row id travels to EvernoteRelinkActivity
	 * as the "db_id" intent extra.
	 */
	public static void startRelinkActivity(Activity ctx, int db_id) {
		SimpleLog.debugLog("KMAppEvernote", "startEvernoteRelinkActivity In");
	    Intent intent = new Intent();
	    intent.putExtra("db_id", db_id);
	    intent.setClass(ctx, EvernoteRelinkActivity.class);
	    ctx.startActivity(intent);
	    SimpleLog.debugLog("KMAppEvernote", "startEvernoteRelinkActivity Out End");
	}
	
	/**
	 * Restores a login from stored tokens without any user interaction. It reads accountInfo, so
	 * setAccountInfo or the account constructor must have set it first. Does nothing when no
	 * session exists.
	 */
	public void login() {
		SimpleLog.debugLog("KMAppEvernote", "login In");
		if(session != null){
			session.login(context, accountInfo.getOAuthToken(), accountInfo.getNoteStoreUrl(), accountInfo.getWebApiUrlPrefix(), accountInfo.getAccountUserId());
		}
		SimpleLog.debugLog("KMAppEvernote", "login Out End");
	}

}
