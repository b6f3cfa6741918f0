/*
 * Audit activity model holding an id, a display name and an optional count, written as snake_case
 * JSON by toJSONObject and as PascalCase ARM JSON by toARMJSON.
 */
package com.zoho.zohoone.vo.audit;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import org.json.JSONObject;

public class ZODActivity extends ZODAuditEntity implements ZODARMConvertible {
	
	public ZODActivity() {}
	
	/**
	 * Throws INVALID_REQUST_DATA when IAMUtil.isValid rejects the id and name.
	 */
	public ZODActivity(String activityId, String displayName, int count) throws ZohoOneException {
		if(!IAMUtil.isValid(new Object[]{activityId, displayName})) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.entityId = activityId;
		this.displayName = displayName;
		this.count = count;
	}
	
	/**
	 * Reads snake_case keys and keeps the input as json; fromARMJSON reads PascalCase keys and
	 * leaves json untouched.
	 */
	public ZODActivity(JSONObject relatedAuditJSON) throws ZohoOneException {
		if(ZODUtil.isEmpty(relatedAuditJSON)) {
			return;
		}
		this.entityId = relatedAuditJSON.optString("id", null);
		this.displayName = relatedAuditJSON.optString("display_name", null);
		this.count = relatedAuditJSON.optInt("count", -1);
		this.json = relatedAuditJSON;
	}
	
	@Override
	public void fromARMJSON(JSONObject relatedAuditJSON) throws ZohoOneException {
		if(ZODUtil.isEmpty(relatedAuditJSON)) {
			return;
		}
		this.entityId = relatedAuditJSON.optString("ID", null);
		this.displayName = relatedAuditJSON.optString("DisplayName", null);
		this.count = relatedAuditJSON.optInt("Count", -1);
	}
	
	/**
	 * -1 means no count. This initializer runs before every constructor body, and both writers
	 * omit the key only for -1, so a count of 0 is still written.
	 */
	protected int count = -1;

	public int getCount() {
		return this.count;
	}

	public ZODActivity setCount(int count) {
		this.count = count;
		return this;
	}

	@Override
	public JSONObject toJSONObject() {
		addProperty("id", this.entityId);
		addProperty("display_name", this.displayName);
		addProperty("count", this.count != -1 ? this.count : null);
		return this.json;
	}
	
	@Override
	public JSONObject toARMJSON() {
		JSONObject activityJSON = new JSONObject();
		activityJSON.putOpt("ID", this.entityId);
		activityJSON.putOpt("DisplayName", this.displayName);
		activityJSON.putOpt("Count", this.count != -1 ? this.count : null);
		return activityJSON;
	}
}
