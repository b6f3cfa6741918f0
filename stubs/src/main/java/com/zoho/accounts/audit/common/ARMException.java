// Stand-in for the outside ARM audit library: only the members this code calls.
package com.zoho.accounts.audit.common;

public class ARMException extends Exception {

	private final ErrorCode errorCode;

	public ARMException(ErrorCode errorCode) {
		super(errorCode.getDescription());
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
