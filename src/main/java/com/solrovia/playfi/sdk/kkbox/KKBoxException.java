/*
 * Checked exception carrying a ResultCode. Callers read it through getErrorCode to tell failures
 * apart.
 */
package com.solrovia.playfi.sdk.kkbox;

public class KKBoxException extends Exception {

	private final ResultCode errorCode;

	public KKBoxException(ResultCode errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public ResultCode getErrorCode() {
		return this.errorCode;
	}
}
