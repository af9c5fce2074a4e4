/*
 * Plain data record with public fields and no behavior; other code fills and reads it, and
 * parentId with parentChangeKey point at the folder one level up.
 */
package eu.sellalin.ineoprint.ui.mail;

/**
 * One folder of an IMAP or Exchange mailbox, as listed by MailProvider.listFolders and kept in
 * MailFolderDatabase. id names the folder the list reads (the IMAP folder name, the EWS folder id).
 */
public class MailFolder {
	/** sort order; the folder list is read in descending order */
	public int order;
	public String id;
	public String changeKey;
	/** name shown in the list (indented by level) */
	public String displayName;
	public int unreadCount;
	public boolean notSelectable;
	public int level;
	public String parentId;
	public String parentChangeKey;
}
