/*
 * Immutable holder that carries the parameters of one fetch from fetchMails to
 * MailServiceConnection, which passes them to the service's start call.
 */
package eu.sellalin.ineoprint.ui.mail.service;

import eu.sellalin.ineoprint.ui.mail.PsMailAccount;

public class MailRequest {
	/**
	 * MailServiceConnection dispatches only type 0, which it runs as a call to start.
	 */
	private int type;
	private String user = null;
	private int number = 0;
	
	private PsMailAccount account = null;
	private String password = null;
	private String address = null;

	/**
	 * コンストラクタ
	 * @param type
	 * @param account
	 * @param user
	 * @param number
	 * @param password
	 * @param address
	 */
	MailRequest( int type, PsMailAccount account, String user,
			int number, String password, String address) {
		this.type = type;
		this.account = account;
		this.user = user;
		this.number = number;
		this.address = address;
		this.password = password;
	}

	public int getType() {
		return type;
	}

	public String getUser() {
		return user;
	}

	public int getNumber() {
		return number;
	}

	public PsMailAccount getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public String getAddress() {
		return address;
	}
}
