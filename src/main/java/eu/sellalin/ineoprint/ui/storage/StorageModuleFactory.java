/*
 * Builds the folder source for a stored account by choosing the storage class from the account's
 * integer storage type and casting the AccountDataInfo to the matching account-info subclass.
 * Callers reach it through the instance created when the class loads, returned by getInstance, and
 * then call createStorageModule. That method returns null for a null account, an unknown type, a
 * missing Context for SMB, or a Dropbox connection that fails. Only the Dropbox path calls
 * connect() here; the other sources are only constructed.
 */
package eu.sellalin.ineoprint.ui.storage;

import android.content.Context;
import android.util.Log;

import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.dropbox.DropboxAccountInfo;
import eu.sellalin.ineoprint.ui.storage.dropbox.DropboxStorage;
import eu.sellalin.ineoprint.ui.storage.evernote.EvernoteAccountInfo;
import eu.sellalin.ineoprint.ui.storage.evernote.EvernoteStorage;
import eu.sellalin.ineoprint.ui.storage.googledocs.GoogleDocsAccountInfo;
import eu.sellalin.ineoprint.ui.storage.googledocs.KMAppGoogleDocs;
import eu.sellalin.ineoprint.ui.storage.lightstorage.LightStorage;
import eu.sellalin.ineoprint.ui.storage.lightstorage.LightStorageAccountInfo;
import eu.sellalin.ineoprint.ui.storage.local.LocalStorage;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointAccountInfo;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointStorage;
import eu.sellalin.ineoprint.ui.storage.smb.SmbAccountInfo;
import eu.sellalin.ineoprint.ui.storage.smb.SmbStorage;

/**
 * @class StorageModuleFactory
 */
public class StorageModuleFactory {

    /**
     * Singleton factory instance
     */
    static StorageModuleFactory instance = new StorageModuleFactory();

    /**
     * Returns the instance created by the static field initializer when the class loads, with no
     * lazy setup.
     */
    public static StorageModuleFactory getInstance() {
        SimpleLog.debugLog("StorageModuleFactory", "getInstance In");

        SimpleLog.debugLog("StorageModuleFactory", "getInstance Out End");
        return instance;
    }

    /**
     * Create the storage module implementation for the given account info
     */
    public FolderSource createStorageModule(AccountDataInfo storageInfo, Context context) {
        SimpleLog.debugLog("StorageModuleFactory", "getInstance In");
        FolderSource storageModule = null;
        // A null account skips the switch, and the method returns null.
        if (storageInfo != null) {

            // The type code must match the runtime class of storageInfo. Each create method except
            // createLocalStorage casts to its own account-info subclass, and a mismatch throws
            // ClassCastException.
            switch (storageInfo.getStorageType()) {
                case 0:
                    storageModule = createGoogleDocsStorage(storageInfo);
                    break;
                case 3:
                    storageModule = createDropboxStorage(storageInfo);
                    break;
                case 1:
                    storageModule = createSharePointStorage(storageInfo);
                    break;
                case 2:
                    storageModule = createEvernoteStorage(storageInfo, context);
                    break;
                case 5:
                    storageModule = createLocalStorage(storageInfo);
                    break;
                case 4:
                    // Only the SMB case checks for a Context; case 2 passes context straight on to
                    // the Evernote storage.
                    if (context != null) {
                        storageModule = createSmbStorage(storageInfo, context);
                    } else {
                        Log.e("StorageModuleFactory", "createStorageModule cant create SMB 'cause context is null");
                    }
                    break;
                case 6:
                    storageModule = createLightStorage(storageInfo);
                    break;
                // Unknown codes log an error and leave storageModule null.
                default:
                    Log.e("StorageModuleFactory", "createStorageModule not supported storage");
                    break;
            }
        }
        SimpleLog.debugLog("StorageModuleFactory", "getInstance Out End");
        return storageModule;
    }

    /**
     * Create KMApp Dropbox source
     */
    private DropboxStorage createDropboxStorage(AccountDataInfo storageInfo) {
        SimpleLog.debugLog("StorageModuleFactory", "createKMAppDropboxIn");
        DropboxStorage dropbox = new DropboxStorage();
        if (dropbox != null) {
            // The application key pair and the account's stored key pair are both set before
            // connect() is called.
            dropbox.setAppKeys(KMAppApplicationBase.getDropBoxAppKey(), KMAppApplicationBase.getDropBoxSecretKey());
            // This cast is only valid because createStorageModule routes type code 3 here.
            DropboxAccountInfo info = (DropboxAccountInfo) storageInfo;
            dropbox.setStoredKeys(info.getAppKey(), info.getSecretKey());
            // connect and return
            if (!dropbox.connect()) {
                dropbox = null;
            }
        }
        SimpleLog.debugLog("StorageModuleFactory", "createKMAppDropbox Out End");
        return dropbox;
    }

    /**
     * Create KMApp GoogleDocs source
     */
    private KMAppGoogleDocs createGoogleDocsStorage(AccountDataInfo storageInfo) {
        SimpleLog.debugLog("StorageModuleFactory", "createKMAppGoogleDocsIn");
        // The account info is handed to the source as its constructor argument, with no connect
        // step here.
        KMAppGoogleDocs googledocs = new KMAppGoogleDocs((GoogleDocsAccountInfo) storageInfo);
        SimpleLog.debugLog("StorageModuleFactory", "createKMAppGoogleDocs Out End");
        return googledocs;
    }

    /**
     * Create KMApp Evernote source
     */
    private EvernoteStorage createEvernoteStorage(AccountDataInfo storageInfo, Context context) {
        SimpleLog.debugLog("StorageModuleFactory", "createKMAppEvernoteIn");
        EvernoteStorage evernote = new EvernoteStorage((EvernoteAccountInfo) storageInfo, context);
        SimpleLog.debugLog("StorageModuleFactory", "createKMAppEvernote Out End");
        return evernote;
    }

    /**
     * Create KMApp SharePoint source
     */
    private SharePointStorage createSharePointStorage(AccountDataInfo storageInfo) {
        SimpleLog.debugLog("StorageModuleFactory", "createKMAppSharePointIn");
        SharePointStorage sharepoint = new SharePointStorage((SharePointAccountInfo) storageInfo);
        SimpleLog.debugLog("StorageModuleFactory", "createKMAppSharePoint Out End");
        return sharepoint;
    }

    /**
     * Created KMApp local source
     */
    private LocalStorage createLocalStorage(AccountDataInfo info) {
        SimpleLog.debugLog("StorageModuleFactory", "createKMAppLocalStorageIn");
        // The account info is not used, so every local source is built the same way.
        LocalStorage localStorage = new LocalStorage();
        SimpleLog.debugLog("StorageModuleFactory", "createKMAppLocalStorage Out End");
        return localStorage;
    }

    /**
     * Create KMApp Smb source
     */
    private SmbStorage createSmbStorage(AccountDataInfo storageInfo, Context context) {
        SimpleLog.debugLog("StorageModuleFactory", "createKMAppSmbIn");
        // Context comes first here and account info second, the reverse of the Evernote
        // constructor's argument order.
        SmbStorage smb = new SmbStorage(context, (SmbAccountInfo) storageInfo);
        SimpleLog.debugLog("StorageModuleFactory", "createKMAppSmb Out End");
        return smb;
    }

    /**
     * Create KMApp light-storage source
     */
    private LightStorage createLightStorage(AccountDataInfo info) {
        SimpleLog.debugLog("StorageModuleFactory", "createKMAppLightStorageIn");
        LightStorage lightStorage = new LightStorage((LightStorageAccountInfo) info);
        SimpleLog.debugLog("StorageModuleFactory", "createKMAppLightStorage Out End");
        return lightStorage;
    }
}
