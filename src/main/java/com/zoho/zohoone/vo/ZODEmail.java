package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneUtil;
import com.zoho.zohoone.util.EnumUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Specifies the email details to be added to the member or just the email details
 *
 */
public class ZODEmail extends ZODResourceObject{
    
	private static final Logger LOGGER = Logger.getLogger(ZODEmail.class.getName());
	private String 	emailId;
	private Boolean isAlias;
	private Boolean isPrimary;
	private ZohoOneUtil.Operation operation;
	/**
	 * Leaves every field null. isPrimary() then throws until setIsPrimary is called, and both
	 * operation checks return false.
	 */
	public  ZODEmail() {
		
	}
    public ZODEmail(JSONObject memberEmailJSON) throws ZohoOneException {
        // Both email_id and operation must be present; anything else, including null input, is
        // rejected.
        if(memberEmailJSON != null && memberEmailJSON.has("email_id") && memberEmailJSON.has("operation"))   {
    		this.emailId	=	memberEmailJSON.optString("email_id");
    		this.isPrimary	=	memberEmailJSON.optBooleanObject("is_primary", this.isPrimary);
    		this.isAlias	=	memberEmailJSON.optBooleanObject("is_alias", this.isAlias);
    		String operationStr = memberEmailJSON.optString("operation");
    		this.operation 	= EnumUtil._valueOf(ZohoOneUtil.Operation.class, operationStr);
    		// Only CREATE and DELETE are accepted. A null result from EnumUtil._valueOf, or any
    		// other constant, is rejected.
    		if( this.operation == null || (this.operation != ZohoOneUtil.Operation.CREATE && this.operation != ZohoOneUtil.Operation.DELETE)) {
    			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
    		}
    		// json is stored only after the operation has passed the check.
    		this.json	=	memberEmailJSON;
       }
       else {
    	  throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
       }
    }

    /**
     * Get the value of emailId
     *
     * @return the value of emailId
     */
    public String getEmailId() {
        return emailId;
    }

    /**
     * Set the value of emailId
     *
     * @param emailId new value of emailId
     */
    public ZODEmail setEmailId(String emailId) {
    	this.emailId = emailId;
    	return this;
    }
    
	@Override
	public String getId() {
		return getEmailId();
	}

	/**
	 * 
	 * Indicates whether the email id is primary or not.
	 * @return the value of isPrimary
	 */
	public boolean isPrimary() throws ZohoOneException{
		// There is no default here: an unset flag is an error, not false.
		if(this.isPrimary == null){
			LOGGER.log(Level.WARNING, "Value is not set properly for isPrimary property.");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_VALUE);
		}
		return this.isPrimary;
	}
	
	/**
	 * 
	 * Indicates the email id is primary or not.
	 * @param isPrimary
	 * 
	 */
	public ZODEmail setIsPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
		return this;
	}
	 
	/**
	 * 
	 * Indicates the email id is alias or not.
	 * @return isAlias
	 * 
	 */
	public boolean isAlias() {
		// An unset value reads as true.
		return this.isAlias != null ?this.isAlias : true;
	}
	
	/**
	 * 
	 * Indicates the email id is alias or not.
	 * @param isAlias
	 * 
	 */
	public ZODEmail setIsAlias(boolean isAlias) {
		this.isAlias = isAlias;
		return this;
	}
	 
	public boolean isDelete() {
		return this.operation != null && this.operation == ZohoOneUtil.Operation.DELETE;
	}
	
	public boolean isCreateOrUpdate() {
		// Only CREATE yields true; the JSON constructor admits no operation other than CREATE or
		// DELETE.
		return this.operation != null && this.operation == ZohoOneUtil.Operation.CREATE;
	}
	
    @Override
    public JSONObject toJSONObject() {
    	addProperty("email_id", this.emailId);
    	addProperty("is_alias", this.isAlias);
    	addProperty("is_primary", this.isPrimary);
    	if(operation != null) {
    		// Written in lower case, so DELETE becomes "delete".
    		addProperty("operation", this.operation.name().toLowerCase());
    	}
    	return super.toJSONObject();
    }
}
