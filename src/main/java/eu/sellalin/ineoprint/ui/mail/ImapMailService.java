package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ModifiedUtf7;
import eu.sellalin.ineoprint.ui.common.PageMobileException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.apache.commons.net.imap.IMAPClient;
import org.apache.commons.net.util.SSLContextUtils;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The IMAP MailProvider, over the commons-net IMAP client (ImapSslClient for secured
 * connections). The account fields are read as the mail list stores them: address is the server
 * host, server the user name, userName the password (or the token pair for OAuth accounts).
 * Folder names go to the server in modified UTF-7 and are shown decoded.
 * In the MailProvider calls, deleteMessage(uid) deletes the mail with that UID, searchUids
 * returns the UIDs that match the search terms {type, text}, and setMessageFlag marks a mail read.
 */
public class ImapMailService extends MailProvider {

	private static final String CHARSET = "ISO-8859-1";
	private static final Pattern LIST_LINE = Pattern.compile("^\\* LIST \\(([^)]*)\\) (NIL|\"[^\"]*\") (.*)$", Pattern.CASE_INSENSITIVE);
	private static final Pattern FETCH_LINE = Pattern.compile("^\\* (\\d+) FETCH \\(", Pattern.CASE_INSENSITIVE);
	private static final Pattern UID_ITEM = Pattern.compile("UID (\\d+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern FLAGS_ITEM = Pattern.compile("FLAGS \\(([^)]*)\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern LITERAL = Pattern.compile("\\{(\\d+)\\}$");

	private IMAPClient imapClient;
	private String selectedFolder;
	private int selectedCount;

	public ImapMailService(PsMailAccount account) {
		super(account);
	}

	private IMAPClient createClient(int securityType) throws IOException {
		switch (securityType) {
		case 1:
		case 3:
			ImapSslClient client = new ImapSslClient(true, SSLContextUtils.createSSLContext("TLS", null, validateTrustManager));
			client.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			return client;
		case 2:
		case 4:
			return new ImapSslClient(true, SSLContextUtils.createSSLContext("TLS", null, acceptAllTrustManager));
		default:
			return new IMAPClient();
		}
	}

	@Override
	public boolean login() throws PageMobileException {
		selectedFolder = null;
		try {
			imapClient = createClient(account.securityType);
			imapClient.setDefaultTimeout(30000);
			imapClient.setConnectTimeout(30000);
			if (account.port > 0) {
				imapClient.connect(account.address, account.port);
			} else {
				imapClient.connect(account.address);
			}
			imapClient.setSoTimeout(30000);
		} catch (IOException e) {
			imapClient = null;
			throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
		}
		boolean loggedIn;
		try {
			if ("4".equals(account.authType)) {
				String auth = "user=" + account.server + "\u0001auth=Bearer " + account.getAccessToken() + "\u0001\u0001";
				loggedIn = imapClient.doCommand(org.apache.commons.net.imap.IMAPCommand.AUTHENTICATE,
						"XOAUTH2 " + java.util.Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));
			} else {
				loggedIn = imapClient.login(account.server, account.userName);
			}
		} catch (Exception e) {
			loggedIn = false;
		}
		if (!loggedIn) {
			disconnect();
			if (account.isSsl()) {
				throw new PageMobileException(R.string.common_err_mail_login_fail_recovery, null);
			}
			throw new PageMobileException(R.string.common_err_mailaddr_login_fail_recovery, null);
		}
		return true;
	}

	private void disconnect() {
		try {
			if (imapClient != null && imapClient.isConnected()) {
				imapClient.disconnect();
			}
		} catch (IOException e) {
		}
		imapClient = null;
	}

	@Override
	public void logout() throws PageMobileException {
		if (imapClient == null) {
			return;
		}
		try {
			if (imapClient.isConnected()) {
				imapClient.logout();
			}
		} catch (IOException e) {
		} finally {
			disconnect();
			selectedFolder = null;
		}
	}

	private void checkClient() throws PageMobileException {
		if (imapClient == null) {
			throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, null);
		}
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private void select(String folderName) throws PageMobileException {
		checkClient();
		String folder = folderName == null ? "INBOX" : folderName;
		if (folder.equals(selectedFolder)) {
			return;
		}
		try {
			if (!imapClient.select(quote(folder))) {
				throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, null);
			}
		} catch (IOException e) {
			throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
		}
		selectedCount = 0;
		for (String line : imapClient.getReplyStrings()) {
			Matcher m = Pattern.compile("^\\* (\\d+) EXISTS", Pattern.CASE_INSENSITIVE).matcher(line);
			if (m.find()) {
				selectedCount = Integer.parseInt(m.group(1));
			}
		}
		selectedFolder = folder;
	}

	@Override
	public List<String> searchUids(String folderName, String[] searchTerms) throws PageMobileException {
		select(folderName);
		if (searchTerms == null || searchTerms.length < 2) {
			return null;
		}
		String type = searchTerms[0];
		String text = searchTerms[1] == null ? "" : searchTerms[1];
		String criteria;
		if ("TEXT".equals(type)) {
			criteria = "OR OR SUBJECT " + quote(text) + " FROM " + quote(text) + " BODY " + quote(text);
		} else {
			criteria = type + " " + quote(text);
		}
		ArrayList<String> uids = new ArrayList<String>();
		try {
			// the client writes ISO-8859-1: hand it the UTF-8 bytes of the criteria one by one
			criteria = new String(criteria.getBytes("UTF-8"), CHARSET);
			if (!imapClient.uid("SEARCH", "CHARSET UTF-8 " + criteria)) {
				throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, null);
			}
		} catch (IOException e) {
			throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
		}
		for (String line : imapClient.getReplyStrings()) {
			if (line.toUpperCase().startsWith("* SEARCH")) {
				for (String uid : line.substring(8).trim().split("\\s+")) {
					if (uid.length() > 0) {
						uids.add(uid);
					}
				}
			}
		}
		return uids;
	}

	@Override
	public ArrayList<MailFolder> listFolders() throws PageMobileException {
		checkClient();
		ArrayList<MailFolder> folders = new ArrayList<MailFolder>();
		try {
			if (!imapClient.list("\"\"", "\"*\"")) {
				throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, null);
			}
			ArrayList<String> lines = new ArrayList<String>();
			for (String line : imapClient.getReplyStrings()) {
				lines.add(line);
			}
			int order = lines.size();
			for (String line : lines) {
				Matcher m = LIST_LINE.matcher(line);
				if (!m.find()) {
					continue;
				}
				String name = m.group(3).trim();
				if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
					name = name.substring(1, name.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
				}
				MailFolder f = new MailFolder();
				f.order = order--;
				f.id = name;
				f.displayName = ModifiedUtf7.decode(name);
				f.notSelectable = m.group(1).toLowerCase().contains("\\noselect");
				if (!f.notSelectable && imapClient.status(quote(name), new String[] {"UNSEEN"})) {
					for (String s : imapClient.getReplyStrings()) {
						Matcher u = Pattern.compile("UNSEEN (\\d+)", Pattern.CASE_INSENSITIVE).matcher(s);
						if (s.startsWith("*") && u.find()) {
							f.unreadCount = Integer.parseInt(u.group(1));
						}
					}
				}
				folders.add(f);
			}
		} catch (IOException e) {
			throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
		}
		return folders;
	}

	/**
	 * Deletes the mail with the given UID from the selected folder (the inbox folder of the list).
	 */
	@Override
	public boolean deleteMessage(String messageUID) throws PageMobileException {
		select(MailProvider.inboxFolder);
		try {
			if (!imapClient.uid("STORE", messageUID + " +FLAGS.SILENT (\\Deleted)")) {
				return false;
			}
			return imapClient.expunge();
		} catch (IOException e) {
			throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
		}
	}

	@Override
	public ArrayList<MailMessage> searchMessages(String folderName, List<String> uids, int arrayPos, int searchSize) throws PageMobileException {
		select(folderName);
		ArrayList<MailMessage> result = new ArrayList<MailMessage>();
		if (uids == null) {
			return result;
		}
		int end = Math.min(searchSize, uids.size());
		StringBuilder set = new StringBuilder();
		for (int i = Math.max(arrayPos, 0); i < end; i++) {
			if (set.length() > 0) {
				set.append(',');
			}
			set.append(uids.get(i));
		}
		if (set.length() == 0) {
			return result;
		}
		try {
			if (!imapClient.uid("FETCH", set + " (UID FLAGS BODY.PEEK[HEADER])")) {
				throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, null);
			}
		} catch (IOException e) {
			throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
		}
		result = parseFetch(imapClient.getReplyStrings(), false);
		return result;
	}

	@Override
	public ArrayList<MailMessage> searchMessagesByTerms(String folderName, String[] searchTerms, int arrayPos, int searchSize) throws PageMobileException {
		return searchMessages(folderName, searchUids(folderName, searchTerms), arrayPos, searchSize);
	}

	/**
	 * Reads the headers of the mails with sequence numbers first to last.
	 */
	@Override
	public ArrayList<MailMessage> fetchMessages(String folderName, int first, int last) throws PageMobileException {
		select(folderName);
		if (first < 1) {
			first = 1;
		}
		if (last < first) {
			return new ArrayList<MailMessage>();
		}
		try {
			if (!imapClient.fetch(first + ":" + last, "(UID FLAGS BODY.PEEK[HEADER])")) {
				throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, null);
			}
		} catch (IOException e) {
			throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
		}
		return parseFetch(imapClient.getReplyStrings(), false);
	}

	@Override
	public int getMessageCount(String currentFolder) throws PageMobileException {
		selectedFolder = null;
		select(currentFolder);
		return selectedCount;
	}

	@Override
	public MailMessage fetchMessage(String folderName, int msgNr) throws PageMobileException {
		select(folderName);
		try {
			if (!imapClient.fetch(String.valueOf(msgNr), "(UID FLAGS BODY[])")) {
				throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, null);
			}
		} catch (IOException e) {
			throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
		}
		ArrayList<MailMessage> list = parseFetch(imapClient.getReplyStrings(), true);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Reads the whole mail with the given UID; reading it marks it read on the server.
	 */
	@Override
	public MailMessage fetchMessageBody(String folderName, String messageUID) throws PageMobileException {
		select(folderName);
		try {
			if (!imapClient.uid("FETCH", messageUID + " (UID FLAGS BODY[])")) {
				throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, null);
			}
		} catch (IOException e) {
			throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
		} catch (OutOfMemoryError e) {
			throw new PageMobileException(R.string.common_err_mail_size_over, null);
		}
		ArrayList<MailMessage> list = parseFetch(imapClient.getReplyStrings(), true);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void setMessageFlag(String messageUID, String folderName) {
		try {
			select(folderName);
			imapClient.uid("STORE", messageUID + " +FLAGS.SILENT (\\Seen)");
		} catch (PageMobileException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Splits a FETCH reply into its mails: the metadata (sequence number, UID, FLAGS) from the
	 * response lines and the header or whole mail from the literal, parsed with MailParser.
	 */
	private ArrayList<MailMessage> parseFetch(String[] lines, boolean whole) {
		ArrayList<MailMessage> result = new ArrayList<MailMessage>();
		int i = 0;
		while (i < lines.length) {
			String line = lines[i++];
			Matcher fm = FETCH_LINE.matcher(line);
			if (!fm.find()) {
				continue;
			}
			int seq = Integer.parseInt(fm.group(1));
			StringBuilder meta = new StringBuilder(line);
			StringBuilder literal = new StringBuilder();
			Matcher lm = LITERAL.matcher(line);
			if (lm.find()) {
				int size = Integer.parseInt(lm.group(1));
				while (i < lines.length && literal.length() < size) {
					literal.append(lines[i++]).append("\r\n");
				}
				if (literal.length() > size) {
					String rest = literal.substring(size);
					literal.setLength(size);
					meta.append(' ').append(rest);
				}
				if (i < lines.length && !FETCH_LINE.matcher(lines[i]).find() && !lines[i].matches("^[A-Za-z0-9]+ (OK|NO|BAD).*")) {
					meta.append(' ').append(lines[i++]);
				}
			}
			MailMessage msg = null;
			try {
				byte[] data = literal.toString().getBytes(CHARSET);
				MailParser parser = new MailParser(account.server);
				msg = whole ? parser.parseMessage2(new ByteArrayInputStream(data)) : parser.parseHeaders(new ByteArrayInputStream(data));
				parser.reset();
			} catch (UnsupportedEncodingException e) {
			}
			if (msg == null) {
				msg = new MailMessage();
			}
			msg.mid = seq;
			Matcher um = UID_ITEM.matcher(meta);
			if (um.find()) {
				msg.uid = um.group(1);
			}
			Matcher flm = FLAGS_ITEM.matcher(meta);
			if (flm.find()) {
				String flags = flm.group(1).toLowerCase();
				msg.flag = flags.contains("\\seen") ? 1 : 0;
			}
			String header = literal.toString().toLowerCase();
			if (header.contains("multipart/mixed")) {
				msg.attachment = 1;
			} else if (msg.attachments != null && msg.attachments.size() > 0) {
				msg.attachment = 1;
			}
			msg.folderName = selectedFolder;
			msg.size = literal.length();
			result.add(msg);
		}
		return result;
	}
}
