/*
 * Keeps the saved storage accounts in one SQLite table and mirrors them in an in-memory list of
 * AccountDataInfo objects. initialize loads the table once, decrypting each row's authparam and
 * building a typed info object per storage type; rows that cannot be decoded are deleted. Inserts,
 * updates and deletes write the table first and then patch the cached list, encrypting the last
 * string field on the way in; they notify registered AccountDbChangedListener objects, and inserts
 * and deletes also report to AppAnalyticsManager. The shared instance from getInstance must be
 * initialized with a Context before any database call.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.dropbox.DropboxAccountInfo;
import eu.sellalin.ineoprint.ui.storage.evernote.EvernoteAccountInfo;
import eu.sellalin.ineoprint.ui.storage.googledocs.GoogleDocsAccountInfo;
import eu.sellalin.ineoprint.ui.storage.lightstorage.LightStorageAccountInfo;
import eu.sellalin.ineoprint.ui.storage.local.LocalStorageAccountInfo;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointAccountInfo;
import eu.sellalin.ineoprint.ui.storage.smb.SmbAccountInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.dalvolor.sdk.util.CryptoUtil;

public class AccountManager
{

    /**
     * Creates the table on first open; the version is fixed at 1 and onUpgrade changes nothing.
     */
    public class AccountDbHelper extends SQLiteOpenHelper
    {

        public void onCreate(SQLiteDatabase sqlitedatabase)
        {
            SimpleLog.debugLog("AccountManager", "onCreate In");
            // _id is the autoincrement key used as the account id, type selects the info subclass
            // in createAccountInfo, and authparam holds the encrypted string and is the only
            // nullable column.
            sqlitedatabase.execSQL("create table storage_accounts(_id integer primary key autoincrement not null, type integer not null, account_name text not null, display_name text not null, authparam text );");
            SimpleLog.debugLog("AccountManager", "onCreate Out End");
        }

        public void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j)
        {
            SimpleLog.debugLog("AccountManager", "onUpgrade In");
            SimpleLog.debugLog("AccountManager", "onUpgrade Out End");
        }

        public AccountDbHelper(Context context)
        {
            super(context, "KMAppSaaSAccount.db", null, 1);
            SimpleLog.debugLog("AccountManager", "AccountDbHelper In");
            SimpleLog.debugLog("AccountManager", "AccountDbHelper Out End");
        }
    }

    /**
     * Callback for table changes; the int is the affected row id, or 0x80000000 after an insert.
     */
    public static interface AccountDbChangedListener
    {

        public abstract void onAccountChanged(int i);
    }


    /**
     * Starts with no helper and a null account list; both are set up only by initialize.
     */
    public AccountManager()
    {
        super();
        dbHelper = null;
        listeners = new ArrayList<>();
        accountList = null;
        SimpleLog.debugLog("AccountManager", "KMAppAccountManager In");
        SimpleLog.debugLog("AccountManager", "KMAppAccountManager Out End");
    }

    /**
     * Registration is by identity: the loop walks the list and returns early if the same object is
     * already present, so this method never adds a listener twice.
     */
    public void registerAccountDbChangedListener(AccountDbChangedListener accountdbchangedlistener)
    {
        SimpleLog.debugLog("AccountManager", "registerAccountDbChangedListener In");
        Iterator<AccountDbChangedListener> iterator = listeners.iterator();
        AccountDbChangedListener accountdbchangedlistener1;
        do
        {
            if(!iterator.hasNext())
            {
                listeners.add(accountdbchangedlistener);
                SimpleLog.debugLog("AccountManager", "registerAccountDbChangedListener Out End");
                return;
            }
            accountdbchangedlistener1 = iterator.next();
        } while(accountdbchangedlistener1 != accountdbchangedlistener);
        SimpleLog.debugLog("AccountManager", "registerAccountDbChangedListener already registered");
    }

    /**
     * Finds the first entry identical to the argument and removes it by index; a listener that was
     * never registered is ignored.
     */
    public void unregisterAccountDbChangedListener(AccountDbChangedListener accountdbchangedlistener)
    {
        SimpleLog.debugLog("AccountManager", "unregisterAccountDbChangedListener In");
        int i;
        int j;
        int k;
        i = listeners.size();
        j = 0;
        k = -1;
        for(; j < i; j++)
        {
            if(listeners.get(j) == accountdbchangedlistener)
            {
                SimpleLog.debugLog("AccountManager", "setAccountDbChangedListener already registered");
                k = j;
                break;
            }
        }
        if(k >= 0)
            listeners.remove(k);
        SimpleLog.debugLog("AccountManager", "unregisterAccountDbChangedListener Out End");
    }

    /**
     * Calls every listener in registration order on the caller's thread. Listeners must not
     * register or unregister from inside the callback, because the live list is being iterated and
     * ArrayList's iterator would throw ConcurrentModificationException.
     */
    private void notifyListeners(int i)
    {
        SimpleLog.debugLog("AccountManager", "unregisterAccountDbChangedListener In");
        AccountDbChangedListener accountdbchangedlistener;
        for(Iterator<AccountDbChangedListener> iterator = listeners.iterator(); iterator.hasNext(); accountdbchangedlistener.onAccountChanged(i))
            accountdbchangedlistener = iterator.next();

        SimpleLog.debugLog("AccountManager", "unregisterAccountDbChangedListener Out End");
    }

    /**
     * Returns the eagerly created singleton; it is never null, but its database calls need
     * initialize to have run.
     */
    public static AccountManager getInstance()
    {
        SimpleLog.debugLog("AccountManager", "getInstance In");
        SimpleLog.debugLog("AccountManager", "getInstance Out End");
        return instance;
    }

    /**
     * Each non-null context replaces the stored context and creates a new helper, but the account
     * list is filled only on the first such call; later calls keep the cached list. A null context
     * leaves everything unchanged.
     */
    public void initialize(Context context1)
    {
        SimpleLog.debugLog("AccountManager", "initializeManager In");
        if(context1 != null)
        {
            SimpleLog.debugLog("AccountManager", "initializeManager context != null");
            context = context1;
            dbHelper = new AccountDbHelper(context);
            if(accountList == null)
            {
                accountList = new ArrayList<>();
                SQLiteDatabase sqlitedatabase = getReadableDb();
                Cursor cursor = sqlitedatabase.rawQuery("select * from storage_accounts;", null);
                if(cursor.moveToFirst())
                {
                    SimpleLog.debugLog("AccountManager", "getInfoList c.moveToFirst()");
                    do
                    {
                        AccountDataInfo accountdatainfo = readAccountFromCursor(cursor);
                        // A row is kept only if it decrypts, its type maps to a subclass (0 to 4
                        // or 6) and its id is not 0x80000000; otherwise the row is deleted by its
                        // _id, which also notifies listeners with that id.
                        if(accountdatainfo != null && accountdatainfo.getId() != 0x80000000)
                            accountList.add(accountdatainfo);
                        else
                            // Rows that cannot be restored are removed
                            deleteAccount(cursor.getInt(cursor.getColumnIndex("_id")));
                    } while(cursor.moveToNext());
                }
                cursor.close();
                sqlitedatabase.close();
            }
        }
        SimpleLog.debugLog("AccountManager", "initializeManager Out End");
    }

    /**
     * Null until initialize has created the helper; callers here dereference the result without a
     * check, so initialize is a precondition of every database method.
     */
    private SQLiteDatabase getReadableDb()
    {
        SimpleLog.debugLog("AccountManager", "getReadableDB In");
        SQLiteDatabase sqlitedatabase;
        if(dbHelper != null)
            sqlitedatabase = dbHelper.getReadableDatabase();
        else
            sqlitedatabase = null;
        SimpleLog.debugLog("AccountManager", "getReadableDB Out End");
        return sqlitedatabase;
    }

    private SQLiteDatabase getWritableDb()
    {
        SimpleLog.debugLog("AccountManager", "getWritableDB In");
        SQLiteDatabase sqlitedatabase;
        if(dbHelper != null)
            sqlitedatabase = dbHelper.getWritableDatabase();
        else
            sqlitedatabase = null;
        SimpleLog.debugLog("AccountManager", "getWritableDB Out End");
        return sqlitedatabase;
    }

    /**
     * Inserts a new row from the object's fields; the argument's id is ignored because the table
     * assigns a fresh one. getRootPath supplies the value that is encrypted into authparam.
     */
    public boolean addAccount(AccountDataInfo accountdatainfo)
    {
        SimpleLog.debugLog("AccountManager", "add In");
        boolean flag;
        if(accountdatainfo != null)
            flag = insertAccount(accountdatainfo.getStorageType(), accountdatainfo.getAccountName(), accountdatainfo.getDisplayName(), accountdatainfo.getRootPath());
        else
            flag = false;
        SimpleLog.debugLog("AccountManager", "add Out End");
        return flag;
    }

    /**
     * Encrypts s2 before touching the database, so a crypto failure returns false with nothing
     * written. On success the plaintext s2, not the ciphertext, goes into the cached object.
     */
    public boolean insertAccount(int i, String s, String s1, String s2)
    {
        SimpleLog.debugLog("AccountManager", "add In");
        String s3;
        try
        {
            s3 = CryptoUtil.encrypt(context, s2, "YOUR_ACCOUNT_ENCRYPTION_KEY");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return false;
        }
        boolean flag;
        SQLiteDatabase sqlitedatabase = getWritableDb();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("type", String.valueOf(i));
        contentvalues.put("account_name", s);
        contentvalues.put("display_name", s1);
        contentvalues.put("authparam", s3);
        // insert returns the new row id, or -1 on failure; cast to int, it becomes the id of the
        // cached object.
        long l = sqlitedatabase.insert("storage_accounts", null, contentvalues);
        sqlitedatabase.close();
        // When the type has no subclass in createAccountInfo, for example 5, the row stays in the
        // table but no object is cached and false is returned.
        if(l >= 0L && accountList != null)
        {
            AccountDataInfo accountdatainfo = createAccountInfo((int)l, i, s, s1, s2);
            if(accountdatainfo != null)
            {
                accountList.add(accountdatainfo);
                flag = true;
            } else
            {
                flag = false;
            }
        } else
        {
            flag = false;
        }
        if(flag)
        {
            // Listeners get 0x80000000 here rather than the new row id; analytics records the
            // stored type as added.
            notifyListeners(0x80000000);
            AppAnalyticsManager.getInstance().sendSaaSAccountChanged(i, eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager.ChangeType.kAdded);
        }
        SimpleLog.debugLog("AccountManager", "add Out End");
        return flag;
    }

    /**
     * Writes through updateAccount, which changes the row matching the object's id and notifies
     * listeners; when no row has that id nothing is written and false is returned.
     */
    public boolean addOrUpdateAccount(AccountDataInfo accountdatainfo)
    {
        SimpleLog.debugLog("AccountManager", "addOrUpdate In");
        boolean flag;
        if(accountdatainfo != null)
            flag = updateAccount(accountdatainfo.getId(), accountdatainfo.getStorageType(), accountdatainfo.getAccountName(), accountdatainfo.getDisplayName(), accountdatainfo.getRootPath());
        else
            flag = false;
        SimpleLog.debugLog("AccountManager", "addOrUpdate Out End");
        return flag;
    }

    /**
     * Same as addOrUpdateAccount except that the flag decides whether listeners are notified;
     * AuthResultTask passes false.
     */
    public boolean saveAccount(AccountDataInfo accountdatainfo, boolean flag)
    {
        SimpleLog.debugLog("AccountManager", "addOrUpdate In");
        boolean flag1;
        if(accountdatainfo != null)
            flag1 = updateAccountRecord(accountdatainfo.getId(), accountdatainfo.getStorageType(), accountdatainfo.getAccountName(), accountdatainfo.getDisplayName(), accountdatainfo.getRootPath(), flag);
        else
            flag1 = false;
        SimpleLog.debugLog("AccountManager", "addOrUpdate Out End");
        return flag1;
    }

    /**
     * Update that always notifies listeners when a row changed.
     */
    public boolean updateAccount(int i, int j, String s, String s1, String s2)
    {
        SimpleLog.debugLog("AccountManager", "update In");
        SimpleLog.debugLog("AccountManager", "update Out End");
        return updateAccountRecord(i, j, s, s1, s2, true);
    }

    /**
     * Encrypts s2 first, and a crypto failure returns false before any write. The row is matched
     * by _id, so i = 5 builds the clause "_id = 5"; only when at least one row changed does it
     * refresh the cached object and, if flag is true, notify listeners with that id. The type j is
     * written to the table but not applied to the cached object.
     */
    public boolean updateAccountRecord(int i, int j, String s, String s1, String s2, boolean flag)
    {
        boolean flag1 = false;
        SimpleLog.debugLog("AccountManager", "update In");
        String s3;
        try
        {
            s3 = CryptoUtil.encrypt(context, s2, "YOUR_ACCOUNT_ENCRYPTION_KEY");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return flag1;
        }
        SQLiteDatabase sqlitedatabase = getWritableDb();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("type", String.valueOf(j));
        contentvalues.put("account_name", s);
        contentvalues.put("display_name", s1);
        contentvalues.put("authparam", s3);
        int k = sqlitedatabase.update("storage_accounts", contentvalues, (new StringBuilder("_id = ")).append(i).toString(), null);
        sqlitedatabase.close();
        if(k > 0)
        {
            flag1 = true;
            refreshAccountInfo(i, j, s, s1, s2);
            if(flag)
                notifyListeners(i);
        }
        SimpleLog.debugLog("AccountManager", "update Out End");
        return flag1;
    }

    /**
     * getInfo runs before the delete so the storage type can still be read for the analytics event
     * afterwards. Listeners are told before the cached entry is removed, so getInfoList inside a
     * listener still contains it. An id that getInfo cannot resolve still notifies listeners but
     * sends no analytics event.
     */
    public void deleteAccount(int i)
    {
        SimpleLog.debugLog("AccountManager", "delete In");
        AccountDataInfo deletedInfo = getInfo(i);
        SQLiteDatabase sqlitedatabase = getWritableDb();
        sqlitedatabase.delete("storage_accounts", (new StringBuilder("_id = '")).append(i).append("';").toString(), null);
        sqlitedatabase.close();
        notifyListeners(i);
        if(accountList != null)
        {
            AccountDataInfo accountdatainfo = null;
            Iterator<AccountDataInfo> iterator = accountList.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                AccountDataInfo accountdatainfo1 = iterator.next();
                if(accountdatainfo1.getId() == i)
                {
                    accountdatainfo = accountdatainfo1;
                    break;
                }
            } while(true);
            // Only the first cached entry with a matching id is removed.
            if(accountdatainfo != null)
                accountList.remove(accountdatainfo);
        }
        if(deletedInfo != null)
            AppAnalyticsManager.getInstance().sendSaaSAccountChanged(deletedInfo.getStorageType(), eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager.ChangeType.kDeleted);
        SimpleLog.debugLog("AccountManager", "delete Out End");
    }

    /**
     * Returns the cached list itself, not a copy, so callers see later changes; it is null before
     * initialize.
     */
    public List<AccountDataInfo> getInfoList()
    {
        SimpleLog.debugLog("AccountManager", "getInfoList In");
        SimpleLog.debugLog("AccountManager", "getInfoList Out End");
        return accountList;
    }

    /**
     * Reads the table on each call and builds a fresh object, so changes to the result do not
     * reach the cached list. The id 0x80000001 is answered without the database with a
     * LocalStorageAccountInfo; an unknown id or an undecodable row gives null.
     */
    public AccountDataInfo getInfo(int i)
    {
        SimpleLog.debugLog("AccountManager", "getInfo In");
        AccountDataInfo accountdatainfo;
        if(i == 0x80000001)
        {
            accountdatainfo = new LocalStorageAccountInfo(0x80000001, "", "");
        } else
        {
            SQLiteDatabase sqlitedatabase = getReadableDb();
            Cursor cursor = sqlitedatabase.rawQuery("select * from storage_accounts where _id = ?;", new String[] {
                String.valueOf(i)
            });
            if(cursor.moveToFirst())
            {
                SimpleLog.debugLog("AccountManager", "getInfo c.moveToFirst()");
                accountdatainfo = readAccountFromCursor(cursor);
            } else
            {
                accountdatainfo = null;
            }
            cursor.close();
            sqlitedatabase.close();
        }
        SimpleLog.debugLog("AccountManager", "getInfo Out End");
        return accountdatainfo;
    }

    /**
     * Maps the cursor's current row to an object; a decrypt failure or an unsupported type gives
     * null, which initialize treats as a row to delete.
     */
    private AccountDataInfo readAccountFromCursor(Cursor cursor)
    {
        SimpleLog.debugLog("AccountManager", "createAccountDataInfo In");
        int i = cursor.getInt(cursor.getColumnIndex("_id"));
        int j = cursor.getInt(cursor.getColumnIndex("type"));
        String s = cursor.getString(cursor.getColumnIndex("account_name"));
        String s1 = cursor.getString(cursor.getColumnIndex("display_name"));
        String s2 = cursor.getString(cursor.getColumnIndex("authparam"));
        String s3;
        try
        {
            s3 = CryptoUtil.decrypt(context, s2, "YOUR_ACCOUNT_ENCRYPTION_KEY");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
        AccountDataInfo accountdatainfo = createAccountInfo(i, j, s, s1, s3);
        SimpleLog.debugLog("AccountManager", "createAccountDataInfo Out End");
        return accountdatainfo;
    }

    /**
     * Picks the subclass from the stored type: 0 GoogleDocsAccountInfo, 1 SharePointAccountInfo, 2
     * EvernoteAccountInfo, 3 DropboxAccountInfo, 4 SmbAccountInfo, 6 LightStorageAccountInfo; any
     * other value, such as 5, logs an error and returns null.
     */
    private AccountDataInfo createAccountInfo(int i, int j, String s, String s1, String s2)
    {
        AccountDataInfo accountdatainfo;
        SimpleLog.debugLog("AccountManager", "createAccountDataInfo 2 In");
        accountdatainfo = null;
        switch(j)
        {
        case 0:
            accountdatainfo = new GoogleDocsAccountInfo(i, s, s1, s2);
            break;
        case 1:
            accountdatainfo = new SharePointAccountInfo(i, s, s1, s2);
            break;
        case 2:
            accountdatainfo = new EvernoteAccountInfo(i, s, s1, s2);
            break;
        case 3:
            accountdatainfo = new DropboxAccountInfo(i, s, s1, s2);
            break;
        case 4:
            accountdatainfo = new SmbAccountInfo(i, s, s1, s2);
            break;
        case 6:
            accountdatainfo = new LightStorageAccountInfo(i, s, s1, s2);
            break;
        default:
            Log.e("AccountManager", "createStorageModule not supported storage");
            break;
        }
        SimpleLog.debugLog("AccountManager", "createAccountDataInfo 2 Out End");
        return accountdatainfo;
    }

    /**
     * Applies the new names and plaintext string to every cached entry with the given id; the
     * entry's type is left as it was, and a null list is skipped.
     */
    private void refreshAccountInfo(int i, int j, String s, String s1, String s2)
    {
        SimpleLog.debugLog("AccountManager", "updateAccountDataInfo In");
        if(accountList != null)
        {
            Iterator<AccountDataInfo> iterator = accountList.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                AccountDataInfo accountdatainfo = iterator.next();
                if(accountdatainfo.getId() == i)
                    accountdatainfo.setNames(s, s1, s2);
            } while(true);
        }
        SimpleLog.debugLog("AccountManager", "updateAccountDataInfo Out End");
    }

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static AccountManager instance = new AccountManager();
    /**
     * Null until the first initialize with a non-null context; afterwards it is the one list that
     * every accessor and mutator works on.
     */
    private ArrayList<AccountDataInfo> accountList;
    /**
     * Needed by CryptoUtil for every encrypt and decrypt, as well as for creating the helper.
     */
    private Context context;
    private AccountDbHelper dbHelper;
    /**
     * Duplicates are kept out by registerAccountDbChangedListener.
     */
    private ArrayList<AccountDbChangedListener> listeners;

}
