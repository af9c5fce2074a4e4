/*
 * Keeps mail account settings in one SQLite table named list, reached through a single shared
 * helper and one static database handle that each data method opens lazily through
 * getWritableDatabase. MailAccount objects are written by toContentValues on insert and by
 * updateArgs on update, and read back by readAccount, with each getter tied to one fixed column.
 * insertAccount and updateAccount clear default_account on all rows before saving an account
 * flagged as default, and insert and delete report the change to AppAnalyticsManager. The other
 * methods are lookups and checks built on getAccount and getAllAccounts, including a duplicate
 * test that uses matchesServerName to treat pop and imap host names as one server.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager;
import eu.sellalin.ineoprint.ui.common.MailAccount;

import java.util.ArrayList;

/**
 *
 * アカウント情報を管理するクラス
 *
 *
 */
public class AccountDatabase extends SQLiteOpenHelper {

	/** Database version. */
	private static final int DB_VERSION = 2;

	/** Database columns. */
	private static final String[][] COLUMNS = {
			{ "_id", " integer primary key autoincrement not null" },
			{ "protocol", " integer default 0" },
			{ "adress", " text default ''" },
			{ "user_name", " text default ''" },
			{ "pw", " text default ''" },
			{ "default_account", " integer default 0" },
			{ "server_name", " text default ''" },
			{ "port", " integer default 0" },
			{ "server_del", " integer default 0" },
			{ "security_type", " integer default 0" },
			{ "imap_path_prefix", " text default ''" },
			{ "security_auth", " integer default 0" },
			{ "security_pw", " text default ''" },
			{ "unread", " integer default 0" },
			{ "manual", " integer default 0" },
			{ "ews_url", " text default ''" },
			{ "ews_domain", " text default ''" }};

	/** For singleton pattern. */
	private static AccountDatabase instance = null;
	/**
	 * Shared handle used by the data methods; onCreate, the onUpgrade fallback and
	 * getWritableDatabase set it, and it stays null until one of them runs.
	 */
	private static SQLiteDatabase database = null;

	/**
	 * Appends each column name, then its type text (which begins with a space), then a comma, and
	 * finally drops the last comma. The result starts CREATE TABLE list (_id integer primary key
	 * autoincrement not null,protocol integer default 0, and ends ews_domain text default '');. A
	 * new column added to COLUMNS reaches existing databases only through onUpgrade.
	 */
	public static final String createTableSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE list (");
		for (int i = 0, n = COLUMNS.length; i < n; i++) {
			sql.append(COLUMNS[i][0]);
			sql.append(COLUMNS[i][1]);
			sql.append(",");
		}
		sql.deleteCharAt(sql.length() - 1);
		sql.append(");");
		return sql.toString();
	}

	/**
	 * Creates the helper on the first call and returns that same object afterwards, so the context
	 * given on later calls is not used.
	 */
	public static AccountDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new AccountDatabase(context);
		}
		return instance;
	}

	private AccountDatabase(Context context) {
		// Opens the database file named Account at DB_VERSION; SQLiteOpenHelper calls onCreate or
		// onUpgrade when it is first opened.
		super(context, "Account", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Keeps the handle passed in by the framework so the data methods can use it without
		// opening it again.
		database = db;
		database.execSQL(createTableSql());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		// Only an upgrade from version 1 to 2 does anything: it adds the ews_url and ews_domain
		// columns, which hold getSecondaryHost and getSecondaryUser. Any other pair of versions
		// leaves the table as it is.
		switch (arg1) {
		case 1:
			switch (arg2) {
			case 2:
				try{
					db.execSQL("alter table list add ews_url  text default ''");
					db.execSQL("alter table list add ews_domain  text default ''");
				}catch(Exception e) {
					e.printStackTrace();
					database = db;
					// If adding a column throws, the table is dropped and rebuilt from
					// createTableSql, so every stored account is lost but the schema matches
					// COLUMNS.
					database.execSQL("DROP TABLE IF EXISTS list");
					onCreate(database);
				}					
				break;
			}
			break;
		}

	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		// Stores the opened handle in the static field so the methods below, which test that field
		// for null, reuse it.
		database = super.getWritableDatabase();
		return database;
	}

	/**
	 * @param new_account
	 * @return id. -1 is error.
	 */
	public long insertAccount(MailAccount new_account) {

		// Stays -1 when an exception is thrown; SQLiteDatabase.insert also returns -1 when the row
		// cannot be inserted.
		long rc = -1;
		if (database == null) {
			database = getWritableDatabase();
		}
		try {
			// isDefaultAccount() is stored in default_account, so when it is set the flag is first cleared
			// on every row. After this insert only the new row carries it.
			if (new_account.isDefaultAccount()) {
				// この情報を更新する場合はその他の対象有効フラグを更新する
				clearDefaultAccount();
			}
			rc = database.insert("list", null, toContentValues(new_account));
			// Sent whenever insert returns without throwing, including when it returns -1.
			AppAnalyticsManager.getInstance().sendMailAccountChanged(new_account, AppAnalyticsManager.ChangeType.kAdded);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	}

	// UPDATE文のバインド引数（最後が_id）
	private Object[] updateArgs(MailAccount aAccount) {
		// The order must follow the SET list of the UPDATE in updateAccount, one value per
		// placeholder. Values pair with columns as in toContentValues; for example getFolder goes
		// to imap_path_prefix and getMailbox to security_pw.
		return new Object[] {
							aAccount.getAccountId(),
							aAccount.getServerHost(), 
							aAccount.getUserName(),
							aAccount.getPassword(),
							aAccount.isDefaultAccount() ? 1 : 0,
							aAccount.getMailAddress(),
							aAccount.getPort(),
							aAccount.getServerDelete(),
							aAccount.getProtocolVersion(),
							aAccount.getFolder(),
							aAccount.getFlags(),
							aAccount.getMailbox(),
							aAccount.getSyncMode(),
							aAccount.isUseStartTls() ? 1 : 0, 
							aAccount.getSecondaryHost(),
							aAccount.getSecondaryUser(),
							aAccount.getRecordId() };

		}

	public ContentValues toContentValues(MailAccount aAccount) {
		// No _id is put, so SQLite assigns one on insert. getAccountId() goes to protocol and
		// isDefaultAccount() to default_account.
		ContentValues vals = new ContentValues();
		vals.put("protocol", aAccount.getAccountId());
		vals.put("adress", aAccount.getServerHost());
		vals.put("user_name", aAccount.getUserName());
		vals.put("pw", aAccount.getPassword());
		// Written as text 1 or 0 into an integer column; readAccount reads it with getInt, so any
		// non-zero value counts as default.
		vals.put("default_account", aAccount.isDefaultAccount() ? "1" : "0");
		// The boolean goes into the manual column, and readAccount restores it with getInt != 0.
		vals.put("manual", aAccount.isUseStartTls());
		vals.put("imap_path_prefix", aAccount.getFolder());
		vals.put("security_auth", aAccount.getFlags());
		vals.put("security_pw", aAccount.getMailbox());
		vals.put("server_name", aAccount.getMailAddress());
		vals.put("port", aAccount.getPort());
		vals.put("server_del", aAccount.getServerDelete());
		vals.put("security_type", aAccount.getProtocolVersion());
		vals.put("unread", aAccount.getSyncMode());
		vals.put("ews_url", aAccount.getSecondaryHost());
		vals.put("ews_domain", aAccount.getSecondaryUser());
		return vals;
	}

	/**
	 * Returns the account's own record id, not a count of changed rows. The result is the same
	 * whether a row with that _id existed, no row matched, or the statement threw.
	 */
	public long updateAccount(MailAccount account_data) {
		if (database == null) {
			database = getWritableDatabase();
		}
		try {
			if (account_data.isDefaultAccount()) {
				// この情報を更新する場合はその他の対象有効フラグを更新する
				clearDefaultAccount();
			}
			
			// execSQL with bound arguments returns nothing, so no count of changed rows is
			// available here.
			database.execSQL("UPDATE list SET protocol=?,adress=?,user_name=?,pw=?,default_account=?,server_name=?,port=?,server_del=?,security_type=?,imap_path_prefix=?,security_auth=?,security_pw=?,unread=?,manual=?,ews_url=?,ews_domain=? where _id = ?;",
					updateArgs(account_data));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return account_data.getRecordId();
		
	}

	/**
	 * 引数のアカウントを削除する
	 * 
	 * @param id
	 */
	public void deleteAccount(long id) {
		if (database == null) {
			database = getWritableDatabase();
		}
		// Reads the row before deleting it so the analytics event can carry its data; for an id
		// with no row this is null and the delete removes nothing.
		MailAccount aAccount = getAccount(id);
		try {
			// The id is passed as a string bind argument for the _id = ? clause.
			database.delete("list", "_id = ?", new String[] { "" + id });
			AppAnalyticsManager.getInstance().sendMailAccountChanged(aAccount, AppAnalyticsManager.ChangeType.kDeleted);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return ArrayList
	 */
	public ArrayList<MailAccount> getAllAccounts() {
		if (database == null) {
			database = getWritableDatabase();
		}
		ArrayList<MailAccount> ret_val = new ArrayList<MailAccount>();

		// Highest _id first, so the most recently inserted account leads the list. An empty table
		// gives an empty list, and an exception while reading returns the accounts read so far.
		Cursor cursor = database.rawQuery("SELECT * FROM list order by _id desc", null);

		try {
			if (cursor.moveToFirst()) {
				do {
					MailAccount account = readAccount(cursor);
					ret_val.add(account);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret_val;
	}

	/**
	 * Finds each column by the name held in COLUMNS, not by position, so the order of columns in
	 * the table does not matter. For example COLUMNS[6][0] is server_name, which fills
	 * setMailAddress, and COLUMNS[14][0] is manual, which fills setUseStartTls.
	 */
	private MailAccount readAccount(Cursor cursor) {
    	MailAccount account = new MailAccount();
    	account.setAccountId(cursor.getInt(cursor.getColumnIndex(COLUMNS[1][0])));

    	account.setServerHost(cursor.getString(cursor.getColumnIndex(COLUMNS[2][0])));
    	account.setUserName(cursor.getString(cursor.getColumnIndex(COLUMNS[3][0])));
		account.setPassword(cursor.getString(cursor.getColumnIndex(COLUMNS[4][0])));
		account.setDefaultAccount(cursor.getInt(cursor.getColumnIndex(COLUMNS[5][0])) != 0);

		account.setMailAddress(cursor.getString(cursor.getColumnIndex(COLUMNS[6][0])));
		account.setPort(cursor.getInt(cursor.getColumnIndex(COLUMNS[7][0])));

		account.setServerDelete(cursor.getInt(cursor.getColumnIndex(COLUMNS[8][0])));
		account.setProtocolVersion(cursor.getInt(cursor.getColumnIndex(COLUMNS[9][0])));

		account.setFolder(cursor.getString(cursor.getColumnIndex(COLUMNS[10][0])));
		account.setFlags(cursor.getInt(cursor.getColumnIndex(COLUMNS[11][0])));
		account.setMailbox(cursor.getString(cursor.getColumnIndex(COLUMNS[12][0])));
		account.setSyncMode(cursor.getInt(cursor.getColumnIndex(COLUMNS[13][0])));
		account.setUseStartTls(cursor.getInt(cursor.getColumnIndex(COLUMNS[14][0])) != 0);
		
		// _idはint型として読み出す
		account.setRecordId((long) cursor.getInt(cursor.getColumnIndex(COLUMNS[0][0])));
		account.setSecondaryHost(cursor.getString(cursor.getColumnIndex(COLUMNS[15][0])));
		account.setSecondaryUser(cursor.getString(cursor.getColumnIndex(COLUMNS[16][0])));

		return account;
	}
	
	/**
	 * @param id
	 * @return 該当するアカウント。無い場合はnull
	 */
	public MailAccount getAccount(long id) {
		if (database == null) {
			database = getWritableDatabase();
		}
		MailAccount account = null;				
		
		// %d writes the long id into the query as a decimal integer.
		Cursor cursor = database.rawQuery(String.format("SELECT * FROM list where _id=%d", id), null);

		try {
			// Only the first matching row is read; with no match the result stays null.
			if (cursor.moveToFirst()) {
				account = readAccount(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return account;
	}
	
	/**
	 * Whether the account with this id deletes mails on the server (server_del is 1).
	 * 
	 * @param id
	 */
	public boolean isDeleteOnServer(long id){
		boolean rc = false;
		MailAccount account = getAccount(id);
		if(account != null){
			// Compares getServerDelete(), stored in server_del, with 1. A missing id gives false.
			rc = account.getServerDelete() == 1;
		}
		return rc;
	}
	
	/**
	 * デフォルトIDを取得する
	 * 
	 * @return default account
	 */
	public MailAccount getDefaultAccount() {
		// Walks accounts in descending _id order and returns the first one flagged as default. If
		// none is flagged, a lone account is still returned. Two or more unflagged accounts, or
		// none at all, give null; for example three unflagged accounts give null, while one
		// unflagged account is returned.
		ArrayList<MailAccount> accounts  = getAllAccounts();
		int size = accounts.size();
		MailAccount account = size == 1 ?  accounts.get(0) : null;
		for(int i = 0; i < size; i++){
			if(accounts.get(i).isDefaultAccount()){
				account = accounts.get(i);
				break;
			}
		}

		return account;		
	}
	
	/**
	 * デフォルト情報をすべてクリアする
	 */
	public void clearDefaultAccount() {
		// Uses the static handle without opening it, so it must run after database is set;
		// insertAccount and updateAccount open it first.
		database.execSQL("UPDATE list SET default_account=0;");

	}

	/**
	 * 引数のIDがGmailのものかどうかを判別する
	 * 
	 * @param id
	 */
	public boolean isGmailAccount(long id) {
		boolean rc = false;
		MailAccount account = getAccount(id);
		if (account != null) {
			// Case-insensitive substring test on getMailAddress, the server_name column; for
			// example Imap.Gmail.Com lowercases to imap.gmail.com and matches.
			rc = account.getMailAddress().toLowerCase().indexOf("gmail.com") != -1 ? true : false;
		}
		return rc;
	}
	
	/**
	 * 引数のアカウント情報から、重複してるかを判別する
	 * 
	 * @param id
	 * @param data
	 * @return 重複している場合true
	 */
	public boolean isDuplicate(long id, MailAccount data) {
		// For getAccountId 3 the server is getSecondaryHost compared with equalsIgnoreCase; for
		// any other value it is getMailAddress compared through matchesServerName. An id of 0
		// skips the unchanged-account check, and a stored row whose record id equals id is never
		// counted against itself.
		boolean duplicate = false;
		String userName = data.getUserName();
		String mailAddress = data.getMailAddress();

		if (data.getAccountId() == 3) {
			String serverHost = data.getSecondaryHost();

			// userのIDを登録しようとした場合、Listの中から同じ名前のキーが無いかをチェックする。
			// 既存データの場合はユーザー名が同じだったらパス（名前変更の場合は重複チェック外）
			if(id != 0){
				// Needs a row for this id. When the user name (case-sensitive) and the secondary
				// host (ignoring case) are both unchanged, the edit is accepted without scanning.
				MailAccount account = getAccount(id);
				String oldUserName = account.getUserName();
				String oldServerHost = account.getSecondaryHost();
				if (userName.equals(oldUserName) && serverHost.equalsIgnoreCase(oldServerHost)) {
					return false;
				}	
			}

			ArrayList<MailAccount> accounts = getAllAccounts();
			int size = accounts.size();
			// An empty table falls through to the final return, which also gives false.
			if (size != 0) {
				for (int i = 0; i < size; i++) {
					String userNameAtList = accounts.get(i).getUserName();
					String serverHostAtList = accounts.get(i).getSecondaryHost();
					long  accountId = accounts.get(i).getRecordId();

					// Here the user name is compared ignoring case, unlike the case-sensitive
					// unchanged check above.
					if (userName.equalsIgnoreCase(userNameAtList) && serverHost.equalsIgnoreCase(serverHostAtList) 
							&& accountId != id) {
						return true;
					} 
				}
				return false;
			}

		} else {
			// userのIDを登録しようとした場合、Listの中から同じ名前のキーが無いかをチェックする。
			// 既存データの場合はユーザー名が同じだったらパス（名前変更の場合は重複チェック外）
			
			if(id != 0) {
				// Same unchanged check as in the branch above, but on getMailAddress instead of
				// getSecondaryHost.
				MailAccount account = getAccount(id);
				String oldUserName = account.getUserName();
				String oldServerHost = account.getMailAddress();
				if (userName.equals(oldUserName) && mailAddress.equalsIgnoreCase(oldServerHost)) {
					return false;
				}	
			}
				
			ArrayList<MailAccount> accounts = getAllAccounts();
			int size = accounts.size();
			if (size != 0) {
				for (int i = 0; i < size; i++) {
					String userNameAtList = accounts.get(i).getUserName();
					String serverHostAtList = accounts.get(i).getMailAddress();
					long  accountId = accounts.get(i).getRecordId();
					
					// matchesServerName lets pop and imap names count as one server; for example a
					// new pop.example.com clashes with a stored imap.example.com that has the same
					// user name.
					if (userName.equalsIgnoreCase(userNameAtList) && matchesServerName(mailAddress, serverHostAtList)
							&& accountId != id) {
						duplicate = true;
						break;
					} 
				}
			}
		}
		return duplicate;
	
	}

	/**
	 * Returns true when both names are equal ignoring case. It also returns true when the first
	 * dot-separated label of newServerName is pop, pop3 or imap and serverName equals its
	 * counterpart: pop or pop3 plus the rest maps to imap plus the rest, and imap plus the rest
	 * maps to pop plus the rest.
	 */
	public boolean matchesServerName(String newServerName, String serverName) {
		boolean result = true;

		String[] serverNameArray = newServerName.split("\\.");
		String afterFirstReplacingAccount = "";
		// Joins the labels after the first with dots; for pop3.mail.example.com this gives
		// mail.example.com, and for a name with no dot it stays empty.
		for (int i = 1; i < serverNameArray.length; i++) {
			afterFirstReplacingAccount = afterFirstReplacingAccount + serverNameArray[i];
			if (i != serverNameArray.length - 1)
				afterFirstReplacingAccount = afterFirstReplacingAccount + ".";
		}


		// A name with no dot, including an empty string, which split returns as one element, gets
		// only the exact case-insensitive comparison.
		if (serverNameArray.length <= 1) {
			if (!newServerName.equalsIgnoreCase(serverName)) {
				result = false;
			}	
		} else {
			if (serverNameArray[0].equalsIgnoreCase("pop") || serverNameArray[0].equalsIgnoreCase("pop3")) {
				if (!("imap" + "." + afterFirstReplacingAccount).equalsIgnoreCase(serverName) && !newServerName.equalsIgnoreCase(serverName)) {
					result = false;
				}
			} else if (serverNameArray[0].equalsIgnoreCase("imap")) {
				// imap.mail.example.com matches pop.mail.example.com but not
				// pop3.mail.example.com, because only the pop form is built here.
				if (!("pop" + "." + afterFirstReplacingAccount).equalsIgnoreCase(serverName) && !newServerName.equalsIgnoreCase(serverName)) {
					result = false;
				}
			} else {
				if (!newServerName.equalsIgnoreCase(serverName)) {
					result = false;
				}
			}
		}
		return result;
	}
}
