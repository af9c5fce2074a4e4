/*
 * Abstract base for a mail back end. A subclass logs into the account held in the account field
 * and implements folder listing, message search and fetch, deletion, flagging and logout. Two
 * trust managers from Commons Net are shared by all subclasses. The folder names are static, so
 * one value applies to every provider at once.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.ui.common.PageMobileException;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;

import org.apache.commons.net.util.TrustManagerUtils;

abstract public class MailProvider {
    protected static final TrustManager validateTrustManager = TrustManagerUtils.getValidateServerCertificateTrustManager();

    protected static final TrustManager acceptAllTrustManager = TrustManagerUtils.getAcceptAllTrustManager();

    protected PsMailAccount account;

    public static String inboxFolder = "INBOX";
    /**
     * Null by default; only the inbox has a preset name.
     */
    public static String draftsFolder = null;
    public static String trashFolder = null;
    public static String sentFolder = null;

    protected MailProvider(final PsMailAccount account) {
        this.account = account;
    }

    public abstract boolean login() throws PageMobileException;
    /**
     * Checks an account by logging in and straight out again, and is synchronized so two checks
     * cannot interleave on one provider. The new account stays in the field afterwards. If login
     * throws, logout is skipped.
     */
    public synchronized boolean useAccount(final PsMailAccount account) throws PageMobileException {
        this.account = account;
        final boolean loggedIn = login();
        logout();
        return loggedIn;
    }

    /**
     * Every method below except setMessageFlag may fail with PageMobileException.
     */
    public abstract List<String> searchUids(String folderName, String[] searchTerms) throws PageMobileException;
    public abstract ArrayList<MailFolder> listFolders() throws PageMobileException;
    public abstract boolean deleteMessage(String messageId) throws PageMobileException;
    public abstract ArrayList<MailMessage> searchMessages(String folderName, List<String> criterias, int arrayPos, int searchSize) throws PageMobileException;
    public abstract ArrayList<MailMessage> searchMessagesByTerms(String folderName, String[] searchTerms, int arrayPos, int searchSize) throws PageMobileException;
    public abstract ArrayList<MailMessage> fetchMessages(String folderName, int arrayPos, int fetchSize) throws PageMobileException;
    public abstract int getMessageCount(String currentFolder) throws PageMobileException;
    public abstract MailMessage fetchMessage(String folderName, int msgNr) throws PageMobileException;
    public abstract MailMessage fetchMessageBody(String folderName, String messageUID) throws PageMobileException;
    public abstract void setMessageFlag(String messageUID, String folderName);
    public abstract void logout() throws PageMobileException;
}
