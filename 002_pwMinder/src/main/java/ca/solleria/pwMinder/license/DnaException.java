/*
 * Checked exception carrying the numeric result code and error text from the native licensing
 * calls, plus an optional longer detail string.
 */
package ca.solleria.pwMinder.license;

public final class DnaException extends Exception {
	
	private static final long serialVersionUID = -2593636125557347590L;
	
	/**
	 * Package-private, so LicenseManager reads it directly when logging; getErrorCode returns the
	 * same value.
	 */
	int errorCode;
	private String detailedMessage;
	
	public DnaException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
		// An empty string rather than null, so callers can print the detail without a null check.
		this.detailedMessage = "";
	}
	
	public DnaException(int errorCode, String message, String detailedMessage) {
		super(message);
		this.errorCode = errorCode;
		this.detailedMessage = detailedMessage;
	}
	
	private DnaException(int errorCode, String message, String detailedMessage, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
		this.detailedMessage = detailedMessage;
	}
	
	public final int getErrorCode() {
		return errorCode;
	}

	public final String getDetailedMessage() {
		return detailedMessage;
	}
}
