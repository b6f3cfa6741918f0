/*
 * Carries a ZODErrorObject built from an ErrorCode and exposes its code, message, field name, help
 * link, custom code and properties through delegating methods. The setters return this, so details
 * can be chained onto a new exception before it is thrown. getMessage and toString compose their
 * text from the error object.
 */
package com.zoho.zohoone;

import com.zoho.zohoone.vo.ZODErrorObject;

import org.json.JSONObject;

public class ZohoOneException extends Exception
{
	private static final long serialVersionUID = 6301230691769854787L;
	
	public enum ErrorCode
	{
		UNAUTHORIZED, FORBIDDEN, INVALID_REQUST_DATA, UNKNOWN_ERROR, INVALID_API_RESPONSE, INVALID_VALUE,
		UNSUPPORTED_OPERATION, LICENSE_PLAN_ERROR, RESOURCE_THRESHOLD_LIMIT_EXCEEDED, MEMBER_ALREADY_EXIST, MORE_THAN_ALLOWED_MEMBERS, ADMIN_REQUIRED, CONFLICT_MEMBER, CONFLICT_REPORTING_TO, DUPLICATE_EMP_ID, MORE_THAN_ALLOWED_ACCOUNTS, MORE_THAN_ALLOWED_OWNED_ACCOUNTS,
		MEMBER_ALREADY_PRESENT_AS_CLIENT_USER, MEMBER_ALREADY_PRESENT_AS_DEVELOPER, DOMAIN_ALREADY_EXIST, INVALID_DOMAIN, DOMAIN_UPDATE_NOT_ALLOWED, BUNDLE_CONFLICT,
		ACCOUNT_AVAILABLE_FOR_ORG, INVALID_ZSKEY, ZSKEY_EXPIRED, INVALID_MANDATORY_FIELD, INVALID_FIELD_VALUE, INVALID_ZOID,
		GROUP_ALREADY_EXIST,GROUP_NOT_EXIST,FAILED_ZUIDS, AUDIT_INIT_FAILED, CREATE_AUDIT_FAILED;
	}
	
	private ZODErrorObject errorObject;
	/**
	 * Extra payload kept outside errorObject, so neither toJSONObject nor getMessage includes it.
	 */
	private Object errorInfo;
	
	/**
	 * None of the constructors pass a message to Exception; the text comes from the overridden
	 * getMessage instead.
	 */
	public ZohoOneException(ErrorCode errorCode)
	{
		errorObject = new ZODErrorObject(errorCode);
	}
	
	public ZohoOneException(ErrorCode errorCode, String errorMessage)
	{
		errorObject = new ZODErrorObject(errorCode);
		errorObject.setErrorMessage(errorMessage);
	}

	public Object getErrorInfo() {
		return errorInfo;
	}

	public ZohoOneException setErrorInfo(Object errorInfo) {
		this.errorInfo = errorInfo;
		return this;
	}
	
	/**
	 * The cause goes to the superclass, so getCause and printed stack traces show the wrapped
	 * Throwable.
	 */
	public ZohoOneException(ErrorCode errorCode, Throwable t)
	{
		super(t);
		errorObject = new ZODErrorObject(errorCode);
	}
	
	public ErrorCode getErrorCode() {
		return errorObject.getErrorCode();
	}
	
	public String getErrorMessage() {
		return errorObject.getErrorMessage();
	}
	
	public ZohoOneException setErrorMessage(String errorMessage) {
		errorObject.setErrorMessage(errorMessage);
		return this;
	}
	
	public ZohoOneException setFieldName(String fieldName) {
		errorObject.setFieldName(fieldName);
		return this;
	}

	public String getFieldName() {
		return errorObject.getFieldName();
	}

	public ZohoOneException setHelpLink(String helpLink) {
		errorObject.setHelpLink(helpLink);
		return this;
	}

	public String getHelpLink() {
		return errorObject.getHelpLink();
	}

	public ZohoOneException addProperty(String propertyName, Object propertyValue) {
		errorObject.addProperty(propertyName, propertyValue);
		return this;
	}

	public boolean removeProperty(String propertyName) {
		errorObject.removeProperty(propertyName);
		return true;
	}
	
	public ZohoOneException setCustomErrorCode(String customErrorCode) {
		errorObject.setCustomErrorCode(customErrorCode);
		return this;
	}

	public String getCustomErrorCode() {
		return errorObject.getCustomErrorCode();
	}
	
	/**
	 * Returns the held instance itself, so changes made through it also change what this exception
	 * reports.
	 */
	public ZODErrorObject toErrorObject() {
		return errorObject;
	}
	
	public JSONObject toJSONObject() {
		return errorObject.toJSONObject();
	}
	
	@Override
	public String getMessage()
	{
		// For INVALID_VALUE with message bad and no custom code this yields ZohoOneException:
		// INVALID_VALUE: bad. Adding custom code E1 appends , customErrorCode : E1, and a null
		// message drops the colon part.
		return "ZohoOneException: " + errorObject.getErrorCode().name() + (errorObject.getErrorMessage()!=null?": " + errorObject.getErrorMessage():"") + (errorObject.getCustomErrorCode()!=null? ", customErrorCode : " +errorObject.getCustomErrorCode():"");
	}
	
	@Override
	public String toString()
	{
		return getMessage();
	}
}
