/*
 * Represents one error of a response. It is built either from an ErrorCode or by parsing a
 * server's JSON error entry, and both forms serialize under the same fixed keys through
 * toJSONObject. Chained setters fill in the optional details.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZohoOneException;

import org.json.JSONObject;

/**
 * One error of a response. Added properties sit in the backing JSON next to the fixed keys.
 */
public class ZODErrorObject extends ZODResourceObject {

	private ZohoOneException.ErrorCode errorCode;
	private String errorMessage, customErrorCode, fieldName, helpLink;

	public ZODErrorObject(ZohoOneException.ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Parses one entry of a server's errors array. The server's "message" and "code" stand in for
	 * error_message and custom_error_code; an unknown error_code becomes UNKNOWN_ERROR.
	 */
	public ZODErrorObject(JSONObject json) {
		super(json);
		String code = json.optString("error_code");
		// UNKNOWN_ERROR is set first and stays whenever no constant's name equals the code,
		// including when error_code is absent.
		this.errorCode = ZohoOneException.ErrorCode.UNKNOWN_ERROR;
		for (ZohoOneException.ErrorCode value : ZohoOneException.ErrorCode.values()) {
			// The match is case-sensitive and exact, so a lowercased code stays UNKNOWN_ERROR.
			if (value.name().equals(code)) {
				this.errorCode = value;
			}
		}
		// error_message wins when present, message is the fallback, and with neither key the value
		// is null.
		this.errorMessage = json.optString("error_message", json.optString("message", null));
		this.customErrorCode = json.optString("custom_error_code", json.optString("code", null));
		this.fieldName = json.optString("field_name", null);
		this.helpLink = json.optString("help_link", null);
	}

	public ZohoOneException.ErrorCode getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * The setters return this so the details can be chained onto a new error.
	 */
	public ZODErrorObject setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		return this;
	}

	public String getCustomErrorCode() {
		return customErrorCode;
	}

	public ZODErrorObject setCustomErrorCode(String customErrorCode) {
		this.customErrorCode = customErrorCode;
		return this;
	}

	public String getFieldName() {
		return fieldName;
	}

	public ZODErrorObject setFieldName(String fieldName) {
		this.fieldName = fieldName;
		return this;
	}

	public String getHelpLink() {
		return helpLink;
	}

	public ZODErrorObject setHelpLink(String helpLink) {
		this.helpLink = helpLink;
		return this;
	}

	@Override
	public JSONObject toJSONObject() {
		// errorCode must be non-null here. The JSON constructor always sets it, and the ErrorCode
		// constructor takes it as given.
		addProperty("error_code", this.errorCode.name());
		addProperty("error_message", this.errorMessage);
		addProperty("custom_error_code", this.customErrorCode);
		addProperty("field_name", this.fieldName);
		addProperty("help_link", this.helpLink);
		return super.toJSONObject();
	}
}
