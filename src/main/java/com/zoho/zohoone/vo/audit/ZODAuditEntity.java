/*
 * Holds one audited entity (its id, type, display name, primary and secondary info, and custom and
 * PII flags) and converts it between two JSON shapes. The JSON constructor reads snake_case keys
 * and toJSONObject writes them. fromARMJSON reads capitalised ARM keys and toARMJSON writes them.
 * The setters return this, so calls can be chained. ZODFieldData extends the class and reuses both
 * conversions.
 */
package com.zoho.zohoone.vo.audit;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODResourceObject;

import org.json.JSONObject;

/**
 * Represents the Entity being audited/logged.
 */
public class ZODAuditEntity extends ZODResourceObject implements ZODARMConvertible {
    
	/**
     * The entity_id being audited. Represents the entity primary key in the
     * source system.
     */
    protected String entityId;

    /**
     * The TYPE of the entity being audited.
     */
    protected String entityType;

    /**
     * The display name of the entity.
     */
    protected String displayName;

    /**
     * The information that adds to the primary entity such as Format name, module name,
     * parent entity etc.
     */
    protected String primaryInfo;

    /**
     * The related information that needs to be captured.
     */
    protected String secondaryInfo;
    
    /**
     * Both JSON readers fill this with optBoolean, so an absent is_custom or IsCustom key stores
     * false, not null. The other constructors leave it null.
     */
    protected Boolean isCustom;
    
    /**
     * Follows the same rule as isCustom: an absent is_pii_data or IsPII key parses to false.
     */
    protected Boolean isPiiData;

    /**
     * Leaves every field null. The ZODFieldData constructors that take no JSON reach this
     * implicitly.
     */
    protected ZODAuditEntity() {
    }

    /**
     * Throws INVALID_REQUST_DATA when IAMUtil.isValid rejects the id, and leaves every other field
     * null.
     */
    public ZODAuditEntity(String entityId) throws ZohoOneException {
        if (!IAMUtil.isValid(entityId)) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        this.entityId = entityId;
    }

    /**
     * Both values are checked in one IAMUtil.isValid call. If either fails, the constructor throws
     * before any field is assigned.
     */
    public ZODAuditEntity(String entityId, String displayName) throws ZohoOneException {
        if (!IAMUtil.isValid(new Object[]{entityId, displayName})) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        this.entityId = entityId;
        this.displayName = displayName;
    }

    public ZODAuditEntity(JSONObject auditEntityJSON) throws ZohoOneException {
        if (ZODUtil.isEmpty(auditEntityJSON)) {
            return;
        }
        // A null default makes a missing key give null rather than an empty string. A non-string
        // value is stored in its string form.
        this.entityId = auditEntityJSON.optString("id", null);
        this.entityType = auditEntityJSON.optString("type", null);
        this.displayName = auditEntityJSON.optString("display_name", null);
        this.primaryInfo = auditEntityJSON.optString("primary_info", null);
        this.secondaryInfo = auditEntityJSON.optString("secondary_info", null);
        this.isCustom = auditEntityJSON.optBoolean("is_custom");
        this.isPiiData = auditEntityJSON.optBoolean("is_pii_data");
        // Keeps the input in the inherited json field. fromARMJSON never sets this field.
        this.json = auditEntityJSON;
	}

	@Override
    public void fromARMJSON(JSONObject auditEntityJSON) throws ZohoOneException {
        if (ZODUtil.isEmpty(auditEntityJSON)) {
            return;
        }

        this.entityId = auditEntityJSON.optString("ID", null);
        this.entityType = auditEntityJSON.optString("Type", null);
        this.displayName = auditEntityJSON.optString("DisplayName", null);
        this.primaryInfo = auditEntityJSON.optString("PrimaryInfo", null);
        this.secondaryInfo = auditEntityJSON.optString("SecondaryInfo", null);
        this.isCustom = auditEntityJSON.optBoolean("IsCustom");
        this.isPiiData = auditEntityJSON.optBoolean("IsPII");
    }

    public ZODAuditEntity setEntityId(String id) {
        this.entityId = id;
        
        return this;
    }

    public String getPrimaryInfo() {
        return primaryInfo;
    }

    public ZODAuditEntity setPrimaryInfo(String primaryInfo) {
        this.primaryInfo = primaryInfo;
        
        return this;
    }

    public String getSecondaryInfo() {
        return secondaryInfo;
    }

    public ZODAuditEntity setSecondaryInfo(String secondaryInfo) {
        this.secondaryInfo = secondaryInfo;
        
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ZODAuditEntity setDisplayName(String displayName) {
        this.displayName = displayName;
        
        return this;
    }

    public Boolean isCustom() {
		return isCustom;
	}

	public ZODAuditEntity setCustom(Boolean isCustom) {
		this.isCustom = isCustom;
		
		return this;
	}

	public Boolean isPiiData() {
		return isPiiData;
	}

	public ZODAuditEntity setPiiData(Boolean isPiiData) {
		this.isPiiData = isPiiData;
		
		return this;
	}

	@Override
    public String getId() {
        return entityId;
    }

    @Override
    public JSONObject toJSONObject() {
        // Each field goes through the inherited addProperty under the key the JSON constructor
        // reads, and super.toJSONObject then builds the result.
        addProperty("id", entityId);
    	addProperty("type", entityType);
        addProperty("display_name", displayName);
        addProperty("primary_info", primaryInfo);
        addProperty("secondary_info", secondaryInfo);
        addProperty("is_custom", isCustom);
        addProperty("is_pii_data", isPiiData);

        return super.toJSONObject();
    }

	public String getEntityType() {
		return entityType;
	}

	public ZODAuditEntity setEntityType(String entityType) {
		this.entityType = entityType;
		
		return this;
	}

	@Override
	public JSONObject toARMJSON() {
		// Builds a new object on each call. putOpt skips null values, so unset fields are left out
		// instead of being written as JSON null.
		JSONObject entityJSON = new JSONObject();

        entityJSON.putOpt("ID", entityId);
        entityJSON.putOpt("Type", entityType);
        entityJSON.putOpt("DisplayName", displayName);
        entityJSON.putOpt("PrimaryInfo", primaryInfo);
        entityJSON.putOpt("SecondaryInfo", secondaryInfo);
        entityJSON.putOpt("IsCustom", isCustom);
        entityJSON.putOpt("IsPII", isPiiData);

        return entityJSON;
	}
}
