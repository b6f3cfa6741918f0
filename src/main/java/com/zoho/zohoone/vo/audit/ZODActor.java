/*
 * Audit actor model: an entity id, a type, two info strings and an optional role held as a nested
 * ZODAuditEntity. Its snake_case form is read by the JSONObject constructor and written by
 * toJSONObject. Its PascalCase ARM form is read by fromARMJSON and written by toARMJSON. The ARM
 * writer nests the role under Role, the same key fromARMJSON hands to ZODAuditEntity.fromARMJSON.
 */
package com.zoho.zohoone.vo.audit;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import org.json.JSONObject;

public class ZODActor extends ZODAuditEntity implements ZODARMConvertible {
	
	protected ZODAuditEntity roleInfo;

	public ZODActor() {}
	
	public ZODActor(String actorId, String primaryInfo, String secondaryInfo) throws ZohoOneException {
		super(actorId);
		this.primaryInfo = primaryInfo;
		this.secondaryInfo = secondaryInfo;
	}
	
	public ZODActor(JSONObject actorJSON) throws ZohoOneException {
		if(ZODUtil.isEmpty(actorJSON)) {
			return;
		}
		this.entityId = actorJSON.optString("id", null);
		this.entityType = actorJSON.optString("type", null);
		this.primaryInfo = actorJSON.optString("primary_info", null);
		this.secondaryInfo = actorJSON.optString("secondary_info", null);
		// roleInfo is created on every non-empty input, even when role_info is absent.
		this.roleInfo = new ZODAuditEntity(actorJSON.optJSONObject("role_info"));
	}
	
	/**
	 * Reads PascalCase keys. roleInfo is replaced on every non-empty call, read from "Role", or
	 * left empty when that key is absent. Empty input leaves current values untouched.
	 */
	@Override
	public void fromARMJSON(JSONObject actorJSON) throws ZohoOneException {
		if(ZODUtil.isEmpty(actorJSON)) {
			return;
		}
		this.entityId = actorJSON.optString("ID", null);
		this.entityType = actorJSON.optString("Type", null);
		this.primaryInfo = actorJSON.optString("PrimaryInfo", null);
		this.secondaryInfo = actorJSON.optString("SecondaryInfo", null);
		this.roleInfo = new ZODAuditEntity();
		this.roleInfo.fromARMJSON(actorJSON.optJSONObject("Role"));
	}
	
	/**
	 * Replaces any existing role with a new entity built from the three values.
	 */
	public ZODActor setRoleInfo(String roleId, String roleName, boolean isCustom) {
		this.roleInfo = new ZODAuditEntity();
		this.roleInfo.setEntityId(roleId).setDisplayName(roleName).setCustom(isCustom);
		return this;
	}

	public ZODAuditEntity getRoleInfo() {
		return this.roleInfo;
	}

	public String getActorId() {
		return this.entityId;
	}

	@Override
	public JSONObject toJSONObject() {
		addProperty("id", this.entityId);
		addProperty("type", this.entityType);
		addProperty("primary_info", this.primaryInfo);
		addProperty("secondary_info", this.secondaryInfo);
		// The role object is attached only when at least one of its fields is non-null after
		// putOpt, so a role with every field null adds no role_info.
		if (this.roleInfo != null) {
			JSONObject roleInfo = new JSONObject();
			roleInfo.putOpt("id", this.roleInfo.getId());
			roleInfo.putOpt("display_name", this.roleInfo.getDisplayName());
			roleInfo.putOpt("is_custom", this.roleInfo.isCustom());
			if (!ZODUtil.isEmpty(roleInfo)) {
				addProperty("role_info", roleInfo);
			}
		}
		return super.toJSONObject();
	}
	
	@Override 
	public JSONObject toARMJSON() {
		// Builds a fresh object on each call, and putOpt skips null fields. Role follows the same
		// non-empty rule that role_info follows in toJSONObject.
		JSONObject actorJSON = new JSONObject();
		actorJSON.putOpt("ID", this.entityId);
		actorJSON.putOpt("Type", this.entityType);
		actorJSON.putOpt("PrimaryInfo", this.primaryInfo);
		actorJSON.putOpt("SecondaryInfo", this.secondaryInfo);
		if (this.roleInfo != null) {
			JSONObject roleInfo = new JSONObject();
			roleInfo.putOpt("ID", this.roleInfo.getId());
			roleInfo.putOpt("DisplayName", this.roleInfo.getDisplayName());
			roleInfo.putOpt("IsCustom", this.roleInfo.isCustom());
			if (!ZODUtil.isEmpty(roleInfo)) {
				actorJSON.putOpt("Role", roleInfo);
			}
		}
		return actorJSON;
	}
}
