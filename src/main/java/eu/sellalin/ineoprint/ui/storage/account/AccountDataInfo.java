package eu.sellalin.ineoprint.ui.storage.account;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

/**
 * Base data for a storage account: id, account (login) name and display name. Subclasses supply
 * the account type, storage type and root path.
 */
public abstract class AccountDataInfo {
  /** ID */
  private int id = 0;
  /** UserID */
  private String accountName = null;
  /** Display Name */
  private String displayName = null;

  /**
   * for creating new instance
   *
   */
  public AccountDataInfo() {
    
  }

  /**
   * for creating instance with stored values
   *
   * @param id id
   * @param loginName login name
   * @param displayName display name
   */
  public AccountDataInfo(final int id, final String loginName, final String displayName) {
    SimpleLog.debugLog("AccountDataInfo", "AccountDataInfo In");
    this.id = id;
    this.accountName = loginName;
    this.displayName = displayName;
    SimpleLog.debugLog("AccountDataInfo", "AccountDataInfo Out End");
  }

  /**
   * getter of Id.
   * @return iD
   */
  public int getId() {
    SimpleLog.debugLog("AccountDataInfo", "getId In");
    SimpleLog.debugLog("AccountDataInfo", "getId Out End");
    return id;
  }

  /**
   * getter of LoginName.
   * 
   * @return the account name 
   */
  public String getAccountName() {
    SimpleLog.debugLog("AccountDataInfo", "getAccountName In");
    SimpleLog.debugLog("AccountDataInfo", "getAccountName Out End");
    return accountName;
  }

  /**
   * getter of displayName.
   * @return the displayname
   */
  public String getDisplayName() {
    SimpleLog.debugLog("AccountDataInfo", "getDisplayName In");
    SimpleLog.debugLog("AccountDataInfo", "getDisplayName Out End");
    return displayName;
  }

  /**
   * setter of display name and LoginName.
   * 
   * @param accountName Account Name
   * @param dName Display Name
   * @param uName User Name (unused)
   */
  public void setNames(final String accountName, final String dName, final String uName) {
    // uName is ignored. Only the two names change and the id is kept.
    this.accountName = accountName;
    this.displayName = dName;
  }

  /**
   * Invalidate account
   * 
   */
  public void invalidate() {
    SimpleLog.debugLog("AccountDataInfo", "invalidate In");
    // Integer.MIN_VALUE is the invalid marker and differs from the default id 0. Validity checks
    // must compare against this value.
    this.id = Integer.MIN_VALUE;
    SimpleLog.debugLog("AccountDataInfo", "invalidate Out End");
  }

  /**
   * 
   * @return type 
   */
  public abstract String getAccountType();

  /**
   * 
   * @return  type
   */
  public abstract int getStorageType();

  /**
   * 
   * @return path
   */
  public abstract String getRootPath();

}
