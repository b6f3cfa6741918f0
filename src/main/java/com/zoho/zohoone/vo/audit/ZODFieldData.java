/*
 * An audit entity that also names a field and its value. The inherited entityId serves as the id
 * of the value. Both conversions call the ZODAuditEntity version first and then add or rename keys
 * on top.
 */
package com.zoho.zohoone.vo.audit;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import org.json.JSONObject;

public class ZODFieldData extends ZODAuditEntity implements ZODARMConvertible {
    
	/**
     * The name of the field being edited.
     */
    protected String fieldName;

    /**
     * The value of the field being edited.
     */
    protected String fieldValue;

    public ZODFieldData() {
	}
    
    /**
     * The value id goes into the inherited entityId and the field's display name goes into
     * displayName.
     */
    public ZODFieldData(String fieldName, String fieldDisplayName, String fieldValue, String fieldValueId) {
		this.fieldName = fieldName;
		this.displayName = fieldDisplayName;
		this.fieldValue = fieldValue;
		this.entityId = fieldValueId;
	}
    
    public ZODFieldData(JSONObject fieldJSON) throws ZohoOneException {
    	// The parent reads the entity keys first. The empty check runs again here because the
    	// parent's early return does not stop this constructor.
    	super(fieldJSON);
    	
    	if (ZODUtil.isEmpty(fieldJSON)) {
    		return;
    	}
    	
    	this.fieldName = fieldJSON.optString("field_name", null);
		this.fieldValue = fieldJSON.optString("field_value", null);
	}
    
    @Override
	public void fromARMJSON(JSONObject fieldDataJSON) throws ZohoOneException {
    	super.fromARMJSON(fieldDataJSON);
    	
    	if (ZODUtil.isEmpty(fieldDataJSON)) {
    		return;
    	}
    	
    	// Replaces the entityId the parent read from ID, so only FieldValueID supplies it. A
    	// missing FieldName or FieldValue gives an empty string here, not null.
    	this.entityId = fieldDataJSON.optString("FieldValueID", null);
    	this.fieldName = fieldDataJSON.optString("FieldName");
    	this.fieldValue = fieldDataJSON.optString("FieldValue");
	}
    
    public String getFieldName() {
        return fieldName;
    }

    public ZODFieldData setFieldName(String fieldName) {
        this.fieldName = fieldName;
        
        return this;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public ZODFieldData setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
        
        return this;
    }

    @Override
    public JSONObject toJSONObject() {
    	// Unlike toARMJSON, the entity id stays under id in this shape.
    	JSONObject fieldJSON = super.toJSONObject();
    	fieldJSON.putOpt("field_name", this.fieldName);
    	fieldJSON.putOpt("field_value", this.fieldValue);
    	
    	return fieldJSON;
    }
    
    @Override
    public JSONObject toARMJSON() {
    	JSONObject fieldDataJSON = super.toARMJSON();
	    
    	// The entity ID is sent as the field value ID
    	Object fieldValueId = fieldDataJSON.remove("ID");
    	// For example, an entityId of "42", which the parent writes as ID:"42", leaves as
    	// FieldValueID:"42" with no ID key. A null entityId is skipped by putOpt.
    	fieldDataJSON.putOpt("FieldValueID", fieldValueId);
    	fieldDataJSON.putOpt("FieldName", this.fieldName);
    	fieldDataJSON.putOpt("FieldValue", this.fieldValue);

    	return fieldDataJSON;
	}
}
