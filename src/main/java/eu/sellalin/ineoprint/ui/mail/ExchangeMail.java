/*
 * Turns each mail operation into one EWS request built fresh from the account fields and sends it,
 * parsing the reply into folders, mails or counts. No connection is held between calls: every
 * request carries the credentials, so login only proves they work and logout has nothing to close.
 * Listing, searching and counting all go through findRequest, so a folder stored by setMessageFlag
 * applies to all of them until it is changed. Reading a full mail parses its MIME text and may
 * send an update request for it.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PageMobileException;
import eu.sellalin.ineoprint.ui.mail.exchange.DeleteItemCommand;
import eu.sellalin.ineoprint.ui.mail.exchange.FindItemRequest;
import eu.sellalin.ineoprint.ui.mail.exchange.GetItemRequest;
import eu.sellalin.ineoprint.ui.mail.exchange.SyncFolderHierarchyRequest;
import eu.sellalin.ineoprint.ui.mail.exchange.UpdateItemRequest;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Exchange (EWS) MailProvider, over the exchange commands. The account fields are read as
 * the mail list stores them: server is the user name, userName the password, ewsUrl the service
 * address and ewsDomain the domain. The commands take (user, password, url, domain) in this
 * order. setMessageFlag(folderId, changeKey) chooses the folder the list reads, deleteMessage(id)
 * deletes the item with that id.
 */
public class ExchangeMail extends MailProvider {

	private static final String INBOX = "inbox";

	/**
	 * Null until setMessageFlag runs; while null, requests go to the distinguished inbox.
	 */
	private String folderId;
	private String folderChangeKey;

	public ExchangeMail(PsMailAccount account) {
		super(account);
	}

	private String user() {
		return account.server;
	}

	private String password() {
		return account.userName;
	}

	/**
	 * Checks the account with a folder hierarchy request.
	 */
	@Override
	public boolean login() throws PageMobileException {
		try {
			new SyncFolderHierarchyRequest(user(), password(), account.ewsUrl, account.ewsDomain).send();
		} catch (PageMobileException e) {
			// Any failure of the check becomes the Exchange login-failure message, with the
			// original exception kept as cause.
			throw new PageMobileException(R.string.common_err_mailaddr_exchange_login_fail_recovery, e);
		}
		return true;
	}

	@Override
	public void logout() throws PageMobileException {
	}

	@Override
	public List<String> searchUids(String folderName, String[] searchTerms) throws PageMobileException {
		// Always null for this provider; term searches go through searchMessagesByTerms.
		return null;
	}

	@Override
	public ArrayList<MailFolder> listFolders() throws PageMobileException {
		SyncFolderHierarchyRequest request = new SyncFolderHierarchyRequest(user(), password(), account.ewsUrl, account.ewsDomain);
		return request.parseFolders(request.send());
	}

	@Override
	public boolean deleteMessage(String itemId) throws PageMobileException {
		String response = new DeleteItemCommand(user(), password(), account.ewsUrl, account.ewsDomain, itemId).send();
		// Success means a reply came back and it contains no ResponseClass="Error"; a null reply
		// counts as failure.
		return response != null && response.indexOf("ResponseClass=\"Error\"") < 0;
	}

	private FindItemRequest findRequest(int max, int offset) {
		FindItemRequest request = new FindItemRequest(user(), password(), account.ewsUrl, account.ewsDomain,
				max, offset, INBOX, folderId, folderChangeKey);
		// With no folder chosen the request names the distinguished inbox; once setMessageFlag
		// stored an id, that id and its change key are used instead.
		request.setUseDistinguishedFolder(folderId == null);
		return request;
	}

	@Override
	public ArrayList<MailMessage> searchMessages(String folderName, List<String> criterias, int arrayPos, int searchSize) throws PageMobileException {
		return null;
	}

	/**
	 * Searches the chosen folder: searchTerms is {field, text}; searchSize mails from arrayPos.
	 */
	@Override
	public ArrayList<MailMessage> searchMessagesByTerms(String folderName, String[] searchTerms, int searchSize, int arrayPos) throws PageMobileException {
		FindItemRequest request = findRequest(searchSize, arrayPos);
		request.setSearchMode(true);
		// searchTerms must hold at least two entries; a shorter array throws before any request is
		// sent.
		request.setSearchFilter(searchTerms[0], searchTerms[1]);
		return listItems(request);
	}

	/**
	 * Reads fetchSize mails of the chosen folder from position arrayPos.
	 */
	@Override
	public ArrayList<MailMessage> fetchMessages(String folderName, int fetchSize, int arrayPos) throws PageMobileException {
		return listItems(findRequest(fetchSize, arrayPos));
	}

	private ArrayList<MailMessage> listItems(FindItemRequest request) throws PageMobileException {
		return request.parseMailItems(request.send());
	}

	@Override
	public int getMessageCount(String currentFolder) throws PageMobileException {
		// One item at offset 0 is enough: the count is the total the reply reports, not the number
		// of items returned.
		FindItemRequest request = findRequest(1, 0);
		return request.getTotalItemCount(request.send());
	}

	@Override
	public MailMessage fetchMessage(String folderName, int msgNr) throws PageMobileException {
		return null;
	}

	/**
	 * Reads the whole mail (its MIME content) and marks it read.
	 */
	@Override
	public MailMessage fetchMessageBody(String itemId, String changeKey) throws PageMobileException {
		GetItemRequest request = new GetItemRequest(user(), password(), account.ewsUrl, account.ewsDomain, itemId, changeKey);
		// parseItem fills both slots: [0] becomes the message size and [1] decides below whether
		// the update request is sent.
		int[] values = new int[2];
		String mime = request.parseItem(request.send(), values);
		// No MIME content in the reply gives null, and no update request is sent.
		if (mime == null) {
			return null;
		}
		MailMessage message;
		try {
			MailParser parser = new MailParser(account.server);
			// The MIME text is turned into UTF-8 bytes for the parser; UTF-8 is always supported
			// by Java, so the catch only satisfies the checked exception.
			message = parser.parseMessage2(new ByteArrayInputStream(mime.getBytes("UTF-8")));
			parser.reset();
		} catch (UnsupportedEncodingException e) {
			throw new PageMobileException(e);
		}
		// The item id and change key of the call are put on the message so callers can reference
		// the same item again.
		message.uid = itemId;
		message.changeKey = changeKey;
		message.size = values[0];
		// The update request goes out only when values[1] is 0; the returned message carries flag
		// 1 either way.
		if (values[1] == 0) {
			new UpdateItemRequest(user(), password(), account.ewsUrl, account.ewsDomain, itemId, changeKey).send();
		}
		message.flag = 1;
		return message;
	}

	@Override
	public void setMessageFlag(String folderId, String changeKey) {
		// Both are stored as given; passing a null folderId switches later requests back to the
		// inbox.
		this.folderId = folderId;
		this.folderChangeKey = changeKey;
	}
}
