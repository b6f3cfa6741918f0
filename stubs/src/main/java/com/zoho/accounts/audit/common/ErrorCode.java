// Stand-in for the outside ARM audit library: only the members this code calls.
package com.zoho.accounts.audit.common;

/**
 * Why the ARM agent could not take an audit message.
 */
public enum ErrorCode {
	SERVICE_UNAVAILABLE("The audit service did not accept the message");

	private final String description;

	ErrorCode(String description) {
		this.description = description;
	}

	public String getName() {
		return name();
	}

	public String getDescription() {
		return description;
	}
}
