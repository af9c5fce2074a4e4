/*
 * Throwable carrying a message, a message resource id or a cause, each kept in its own field.
 * getMessage returns only a string given to a constructor, so it is null when the exception is
 * built from a resource id or a cause alone; getMessageResID is 0 unless the id constructor was
 * used.
 */
package eu.sellalin.ineoprint.ui.common;

public class PageMobileException extends Throwable {
	private static final long serialVersionUID = 1L;

	private String message;
	private int msgid;
	private Throwable throwable;

	public PageMobileException() {
	}

	public PageMobileException(String message) {
		super(message);
		this.message = message;
	}

	public PageMobileException(String message, Throwable cause) {
		super(message, cause);
		this.message = message;
		throwable = cause;
	}

	public PageMobileException(int messageResID, Throwable throwable) {
		msgid = messageResID;
		this.throwable = throwable;
	}

	public PageMobileException(Throwable cause) {
		super(cause);
		throwable = cause;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public int getMessageResID() {
		return msgid;
	}

	public Throwable getThrowable() {
		return throwable;
	}
	
}
