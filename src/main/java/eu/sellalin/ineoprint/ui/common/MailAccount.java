package eu.sellalin.ineoprint.ui.common;

/**
 * Class used to represent a single mail account with the mail parameters for the mail
 * account.  This includes the mail account id as well as the user name and password
 * for the account.
 */
public class MailAccount
{
    /**
     * Account type values: pop is 0, imap is 1 and outlook is 2. These are plain mutable statics,
     * so any code can change them.
     */
    public static int typePop = 0;
    public static int typeImap = 1;
    public static int typeOutlook = 2;
	/**
	 * 993 is the standard port for IMAP over SSL. No constructor applies it as a default, so the
	 * port is always whatever the caller passes.
	 */
	public static int imapSslPort = 993;
    
    public static String popName  = "pop";
    public static String imapName = "imap";
    /**
     * Host name paired with the outlook account type.
     */
    public static String outlookHost  = "m.outlook.com";
    
	/**
	 * Set only by the constructor that takes secondaryHost and secondaryUser, or by their setters.
	 * In every other case they stay null.
	 */
	private String secondaryHost = null;
	private String secondaryUser = null;
    /**
     * Imap flags
     */
    private int flags = 0;

    /**
     * Account id
     */
    private int accountId;
    
    /**
     * Server host/IP
     */
    private String serverHost;
    
    /**
     * Account user name
     */
    private String userName;
    
    /**
     * Password
     */
    private String password;
    
    /**
     * Flag marking the default account
     */
    private boolean defaultAccount;
    
    /**
     * Flag indicating if startTLS is used or not used by the mail protocol
     */
    private boolean useStartTls;
    
    /**
     * Mail address
     */
    private String mailAddress;
    
    /**
     * Port number for the mail server
     */
    private int port;
    
    /**
     * Protocol version
     */
    private int protocolVersion;
    
    /**
     * Server delete setting (1 deletes mails on the server)
     */
    private int serverDelete;
    
    /**
     * Imap folder name
     */
    private String folder;
    
    /**
     * Mailbox id
     */
    private String mailbox;
    
    /**
     * Sync mode
     */
    private int syncMode;


    /**
     * A separate id from accountId. Every constructor except the empty one sets it.
     */
    private long recordId;

    
    /**
     * MailAccount empty constructor.
     */
    public MailAccount()
    {
    }

    
    /**
     * MailAccount full constructor.  This is used to define the class with all the
     * necessary data fields.
     * 
     * @param accountId    Mail account id
     * @param serverHost   Server host/IP (FQDN, IPv4, IPv6)
     * @param userName     Account user name
     * @param password     Password
     * @param defaultAccount Flag marking the default account
     * @param mailAddress  Mail address
     * @param port         Port number
     */
    public MailAccount(long recordId, int accountId, String serverHost, String userName, String password,
                       boolean defaultAccount, boolean useStartTls, String mailAddress, int port, int protocolVersion)
    {
        // This constructor fixes serverDelete to 0 and flags and syncMode to 0, and sets folder and
        // mailbox to empty strings. The empty constructor instead leaves every string field null,
        // so readers must not assume non-null strings.
        this.accountId       = accountId;
        this.serverHost      = serverHost;
        this.userName        = userName;
        this.password        = password;
        this.defaultAccount  = defaultAccount;
        this.useStartTls     = useStartTls;
        this.mailAddress     = mailAddress;
        this.port            = port;
        this.protocolVersion = protocolVersion;
        // serverDelete is always 0 here. Use the constructor that takes serverDelete to store another
        // value.
        this.serverDelete    = 0;
        this.folder          = "";
        this.flags           = 0;
        this.mailbox         = "";
        this.syncMode        = 0;
        this.recordId        = recordId;
    }

    /**
     * MailAccount full constructor.  This is used to define the class with all the
     * necessary data fields.
     * 
     * @param accountId    Mail account id
     * @param serverHost   Server host/IP (FQDN, IPv4, IPv6)
     * @param userName     Account user name
     * @param password     Password
     * @param defaultAccount Flag marking the default account
     * @param mailAddress  Mail address
     * @param port         Port number
     */
    public MailAccount(long recordId, int accountId, String serverHost, String userName, String password,
                       boolean defaultAccount, boolean useStartTls, String mailAddress, int port, int protocolVersion, int serverDelete)
    {
        // Same as the first full constructor, except serverDelete comes from the caller.
        this.accountId       = accountId;
        this.serverHost      = serverHost;
        this.userName        = userName;
        this.password        = password;
        this.defaultAccount  = defaultAccount;
    	this.useStartTls     = useStartTls;
        this.mailAddress     = mailAddress;
        this.port            = port;
        this.protocolVersion = protocolVersion;
        this.serverDelete    = serverDelete;
        this.folder          = "";
        this.flags           = 0;
        this.mailbox         = "";
        this.syncMode        = 0;
        this.recordId        = recordId;
    }

    /**
     * MailAccount full constructor.  This is used to define the class with all the
     * necessary data fields.
     * 
     * @param accountId    Mail account id
     * @param serverHost   Server host/IP (FQDN, IPv4, IPv6)
     * @param userName     Account user name
     * @param password     Password
     * @param defaultAccount Flag marking the default account
     * @param mailAddress  Mail address
     * @param port         Port number
     */
    public MailAccount(long recordId, int accountId, String serverHost, String userName, String password,
                       boolean defaultAccount, boolean useStartTls, String mailAddress, int port, int protocolVersion, String folder)
    {
        this.accountId       = accountId;
        this.serverHost      = serverHost;
        this.userName        = userName;
        this.password        = password;
        this.defaultAccount  = defaultAccount;
    	this.useStartTls     = useStartTls;
        this.mailAddress     = mailAddress;
        this.port            = port;
        this.protocolVersion = protocolVersion;
        this.serverDelete    = 0;
        // folder is stored exactly as passed, including null. The other constructors store an
        // empty string here.
        this.folder          = folder;
        this.flags           = 0;
        this.mailbox         = "";
        this.syncMode        = 0;
        this.recordId        = recordId;
    }

    public MailAccount(long recordId, int accountId					, String serverHost				, String userName, String password,
                       boolean defaultAccount	 , boolean useStartTls	, String secondaryHost			, String secondaryUser)
    {
        // This variant takes no mail address, port or protocol version. Those stay null or 0, and
        // serverDelete stays 0.
        this.accountId       = accountId;
        this.serverHost      = serverHost;
        this.userName        = userName;
        this.password        = password;
        this.defaultAccount  = defaultAccount;
    	this.useStartTls     = useStartTls;
        // This is the only constructor that fills the secondary host and user.
        this.secondaryHost   = secondaryHost;
        this.secondaryUser   = secondaryUser;
        this.folder          = "";
        this.flags           = 0;
        this.mailbox         = "";
        this.syncMode        = 0;
        this.recordId        = recordId;
    }

    
    
    
    /**
     * Retrieve the account Id.
     * =============================================================================
     *
     *
     * @return accountId value.
     */
    public int getAccountId()
    {
        return this.accountId;
    }

    /**
     * Change the account Id.
     * =============================================================================
     *
     *
     * @param accountId the account Id to set
     */
    public void setAccountId(int accountId)
    {
        this.accountId = accountId;
    }

    /**
     * Retrieve the server host value.
     * =============================================================================
     *
     *
     * @return server host value.
     */
    public String getServerHost()
    {
        return this.serverHost;
    }

    /**
     * Change the server host value.
     * =============================================================================
     *
     *
     * @param serverHost server host value
     */
    public void setServerHost(String serverHost)
    {
        this.serverHost = serverHost;
    }

    /**
     * Retrieve the user name value.
     * =============================================================================
     *
     *
     * @return user name value.
     */
    public String getUserName()
    {
        return this.userName;
    }

    /**
     * Change the user name value.
     * =============================================================================
     *
     *
     * @param userName user name value
     */
    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * Retrieve the password value.
     * =============================================================================
     *
     *
     * @return password value.
     */
    public String getPassword()
    {
        return this.password;
    }

    /**
     * Change the password value.
     * =============================================================================
     *
     *
     * @param password password value
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Retrieve the default account flag.
     * =============================================================================
     *
     *
     * @return default account flag.
     */
    public boolean isDefaultAccount()
    {
        return this.defaultAccount;
    }

    /**
     * Change the default account flag.
     * =============================================================================
     *
     *
     * @param defaultAccount default account flag
     */
    public void setDefaultAccount(boolean defaultAccount)
    {
        this.defaultAccount = defaultAccount;
    }

    /**
     * 返回 useStartTls 属性值
     *
     * @return the useStartTls
     */
    public boolean isUseStartTls() {
        return useStartTls;
    }

    /**
     * 设置 useStartTls 属性值
     *
     * @param useStartTls the useStartTls to set
     */
    public void setUseStartTls(boolean useStartTls) {
        this.useStartTls = useStartTls;
    }

    /**
     * Retrieve the mail address.
     * =============================================================================
     *
     *
     * @return mail address.
     */
    public String getMailAddress()
    {
        return this.mailAddress;
    }

    /**
     * Change the mail address.
     * =============================================================================
     *
     *
     * @param mailAddress mail address
     */
    public void setMailAddress(String mailAddress)
    {
        this.mailAddress = mailAddress;
    }
    
    public int getPort()
    {
        // Returns 0 when no constructor or setter supplied a port. No protocol default is filled
        // in.
        return this.port;
    }
    
    public void setPort(int port)
    {
        this.port = port;
    }
    
    /**
     * Retrieve the protocol version.
     * =============================================================================
     *
     *
     * @return protocol version.
     */              
    public int getProtocolVersion()
    {
        return this.protocolVersion;
    }

    /**
     * Change protocol version.
     * =============================================================================
     *
     *
     * @param protocolVersion protocol version
     */
    public void setProtocolVersion(int protocolVersion)
    {
        this.protocolVersion = protocolVersion;
    }

    /**
     * Retrieve the server delete setting.
     * =============================================================================
     *
     *
     * @return server delete setting 
     */              
    public int getServerDelete()
    {
        return this.serverDelete;
    }

    /**
     * Change the server delete setting.
     * =============================================================================
     *
     *
     * @param serverDelete server delete setting
     */
    public void setServerDelete(int serverDelete)
    {
        this.serverDelete = serverDelete;
    }
    
    /**
     * Retrieve the imap folder name
     * =============================================================================
     *
     *
     * @return folder name
     */              
    public String getFolder()
    {
        return this.folder;
    }

    /**
     * Change folder name
     * =============================================================================
     *
     *
     * @param folder folder name
     */
    public void setFolder(String folder)
    {
        this.folder = folder;
    }
    
    /**
     * Retrieve the imap flags
     * =============================================================================
     *
     *
     * @return Imap flags
     */              
    public int getFlags()
    {
        return this.flags;
    }

    /**
     * Change imap flags
     * =============================================================================
     *
     *
     * @param flags imap flags
     */
    public void setFlags(int flags)
    {
       // Every constructor starts flags at 0, so a nonzero value can only come from this setter.
       this.flags = flags;
    }
    
    /**
     * Retrieve the mailbox id
     * =============================================================================
     *
     *
     * @return mailbox id
     */              
    public String getMailbox()
    {
        return this.mailbox;
    }

    /**
     * Change mailbox id
     * =============================================================================
     *
     *
     * @param mailbox mailbox id
     */
    public void setMailbox(String mailbox)
    {
        this.mailbox = mailbox;
    }
    
    /**
     * Retrieve the sync mode
     * =============================================================================
     *
     *
     * @return sync mode
     */              
    public int getSyncMode()
    {
        return this.syncMode;
    }

    /**
     * Change sync mode
     * =============================================================================
     *
     *
     * @param syncMode sync mode
     */
    public void setSyncMode(int syncMode)
    {
        this.syncMode = syncMode;
    }


    public void setRecordId(long recordId)
    {
        // Replaces the id given at construction. The two ids are not kept in step with each other.
        this.recordId = recordId;
    }

    public long getRecordId()
    {
        return this.recordId;
    }


	public void setSecondaryHost(String secondaryHost) {
		this.secondaryHost = secondaryHost;
	}

	public String getSecondaryHost() {
		return secondaryHost;
	}


	public void setSecondaryUser(String secondaryUser) {
		this.secondaryUser = secondaryUser;
	}

	public String getSecondaryUser() {
		return secondaryUser;
	}	
}
