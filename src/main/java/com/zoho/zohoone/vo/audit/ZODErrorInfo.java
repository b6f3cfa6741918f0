/*
 * Describes the error side of an audit event: a source, an error code, a message and a list of
 * ZODFieldData details. It converts between snake_case JSON and ARM JSON. Each direction uses its
 * own helper pair for the nested details list, ZODUtil for snake_case and ZODARMAuditData for ARM.
 */
package com.zoho.zohoone.vo.audit;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODResourceObject;

import java.util.List;

import org.json.JSONObject;

public class ZODErrorInfo extends ZODResourceObject implements ZODARMConvertible {
    
	/**
     * The source name that is responsible for the event.
     */
    private String source;

    /**
     * The ErrorCode associated with this error if it is error event
     */
    private String errorCode;

    /**
     * The Error message if this is an error event
     */
    private String message;

    /**
     * Additional error details if any
     */
    private List<ZODFieldData> details;

    public ZODErrorInfo() {
	}
    
    /**
     * Sets only the code and message. Source and details stay null.
     */
    public ZODErrorInfo(String errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}
    
    public ZODErrorInfo(JSONObject errorInfo) throws ZohoOneException {
    	if (ZODUtil.isEmpty(errorInfo)) {
    		return;
    	}
    	
    	this.source = errorInfo.optString("source", null);
    	this.errorCode = errorInfo.optString("error_code", null);
    	this.message = errorInfo.optString("message", null);
    	// The details array becomes a ZODFieldData list through ZODUtil.toResourceList. The ARM
    	// reader uses ZODARMAuditData.toResourceList for the same job.
    	this.details = ZODUtil.toResourceList(errorInfo.optJSONArray("details"), ZODFieldData.class); 
    	this.json = errorInfo;
	}
    
    @Override
    public void fromARMJSON(JSONObject errorInfo) throws ZohoOneException {
    	if (ZODUtil.isEmpty(errorInfo)) {
    		return;
    	}
    	
    	this.source = errorInfo.optString("Source", null);
    	this.errorCode = errorInfo.optString("ErrorCode", null);
    	this.message = errorInfo.optString("Message", null);
    	this.details = ZODARMAuditData.toResourceList(errorInfo.optJSONArray("Details"), ZODFieldData.class); 
    	// Unlike the ARM readers of ZODAuditEntity, ZODClientContext and ZODIPInfo, this one also
    	// stores its input in json.
    	this.json = errorInfo;
	}

	public String getSource() {
		return source;
	}

	public ZODErrorInfo setSource(String source) {
		this.source = source;
		
		return this;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public ZODErrorInfo setErrorCode(String errorCode) {
		this.errorCode = errorCode;
		
		return this;
	}

	public String getMessage() {
		return message;
	}

	public ZODErrorInfo setMessage(String message) {
		this.message = message;
		
		return this;
	}

	public List<ZODFieldData> getDetails() {
		return details;
	}

	public ZODErrorInfo setDetails(List<ZODFieldData> details) {
		this.details = details;
		
		return this;
	}
    
    @Override
    public JSONObject toJSONObject() {
    	addProperty("source", source);
    	addProperty("error_code", errorCode);
    	addProperty("message", message);
    	// Details are serialised with ZODUtil.convertZODResourcesToJSONArray, the counterpart of
    	// the list conversion in the constructor.
    	addProperty("details", ZODUtil.convertZODResourcesToJSONArray(details));
    	
    	return super.toJSONObject();
    }

	@Override
	public JSONObject toARMJSON() {
    	JSONObject errorInfo = new JSONObject();
    	
    	errorInfo.putOpt("Source", source);
    	errorInfo.putOpt("ErrorCode", errorCode);
    	errorInfo.putOpt("Message", message);
    	// putOpt drops the Details key whenever ZODARMAuditData.convertToARMJSONArray returns
    	// null.
    	errorInfo.putOpt("Details", ZODARMAuditData.convertToARMJSONArray(details));
    	
    	return errorInfo;
	}
}
