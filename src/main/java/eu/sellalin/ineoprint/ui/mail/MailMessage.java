/*
 * Plain data holder with only public mutable fields and no logic. The top-level fields describe
 * the whole mail, while the nested Attachment and MailPart records describe its pieces. A MailPart
 * refers to its image through an index into the attachments list.
 */
package eu.sellalin.ineoprint.ui.mail;

import java.util.ArrayList;

/**
 * One mail: the header fields, its body parts and its attachments, plus the values the mail lists
 * keep for it (list number, server uid, read flag).
 * MailFactoryService.convertBeanToList and MailFactoryClient.parseResult carry it between the
 * service and the screens in the order of the fields below.
 */
public class MailMessage {

	/** One attachment of a mail. part holds the mime4j body the content is read from. */
	public static class Attachment {
		public String id;
		public String contentType;
		public String encoding;
		public String disposition;
		public String fileName;
		public String contentId;
		/**
		 * The attachment size is kept as text here, while the message's own size is an int.
		 */
		public String size;
		/**
		 * Declared as Object, so a reader must cast it before use.
		 */
		public Object part;
		public String charset;
		public String path;
	}

	/** One part of the mail body: html text, or an image shown from attachment attachmentIndex. */
	public static class MailPart {
		public String content;
		public String charset;
		public String contentType;
		/**
		 * Meaningful only for an image part: it indexes the owning message's attachments list, so
		 * it points at a different attachment if that list is reordered.
		 */
		public int attachmentIndex;
		public String partName;
		public String partId;
		public boolean inline;
		/** true when the text came from a text/plain part (then escaped to html) */
		public boolean plain;
	}

	public int id;
	public String from;
	public String to;
	public String cc;
	public String bcc;
	public String subject;
	public String date;
	public String messageId;
	public String replyTo;
	public String sender;
	public String inReplyTo;
	public String references;
	public String contentType;
	public String charset;
	public int size;
	public int lineCount;
	/**
	 * flags is a separate int from the flag field below; nothing in this class keeps the two in
	 * step.
	 */
	public int flags;
	public String folderName;
	public String accountName;
	/**
	 * Both lists start empty rather than null, so a new message can be iterated and appended to at
	 * once.
	 */
	public ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	public ArrayList<MailPart> bodyParts = new ArrayList<MailPart>();
	public String bodyText;
	public String signature;

	/** number of the mail in its list: POP3 message number, IMAP sequence number, EWS list number */
	public int mid;
	/** server id: IMAP UID, EWS item id; for POP3 the message number as text */
	public String uid;
	/** POP3 unique id (UIDL) */
	public String uniqueId;
	/** EWS change key */
	public String changeKey;
	/** read flag: 1 read, 0 unread */
	public int flag;
	public String receiver;
	public String message;
	/** 1 when the mail has attachments */
	public int attachment;
	public int status;

	public String transferEncoding;
	public String description;
	public String disposition;
	public String contentId;
	public int nonText;
	public int multipart;
	public String preamble;
	public String epilogue;

	/** list values an Exchange FindItem response gives */
	public String language;
	public int priority;
	public String attachmentList;
	public String searchingSubject;
	public String searchingBody;
	public String searchingFrom;
}
