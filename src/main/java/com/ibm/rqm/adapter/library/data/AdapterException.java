package com.ibm.rqm.adapter.library.data;

/**
 * A failure talking to the server; the code says which kind, with the numbering the adapters map
 * to names (1 login ... 13 internal error).
 */
public class AdapterException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final long FAILED_LOGIN = 1;
	public static final long FAILED_REGISTRATION = 2;
	public static final long FAILED_POLLING = 3;
	/**
	 * Codes 4 and 7 to 9 have no constant here. Keep the numbers as they are, since adapters map
	 * them to names.
	 */
	public static final long FAILED_HTTP_CLIENT = 5;
	public static final long FAILED_RESOURCE_UPLOAD = 6;
	public static final long FAILED_RETRIEVING_ADAPTER_INFO = 10;

	private final long code;

	/**
	 * This constructor takes no cause, so getCause returns null.
	 */
	public AdapterException(long code, String message) {
		this(code, message, null);
	}

	public AdapterException(long code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public long getCode() {
		return code;
	}
}
