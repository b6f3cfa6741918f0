/*
 * Models a directory group as a value object whose fields mirror a JSON payload, and writes it
 * back out through the property map kept by ZODResourceObject. An instance comes either from a
 * JSON request, which is parsed and checked in one pass along with any member entries, or from one
 * of the typed constructors. Every path, and both the type and visibility setters, rejects a
 * missing type or visibility, so toJSONObject can call getValue on them. The boolean flags are
 * boxed so that a flag that was never given differs from false, and their getters throw until it
 * is set. toJSONObject writes into the same map the parsing constructor kept, so input keys it
 * does not model pass through unchanged.
 */
package com.zoho.zohoone.vo;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODGroupUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZODGroup extends ZODResourceObject {

	private static final Logger LOGGER = Logger.getLogger(ZODGroup.class.getName());

	private String resourceId = null;
	private String groupName = null;
	private String groupDescription = null;
	/**
	 * This field and groupType are required: every constructor and both setters reject null, which
	 * toJSONObject depends on when it calls getValue.
	 */
	private ZODGroupUtil.GroupVisibility groupVisibility;
	private ZODGroupUtil.GroupType groupType;
	/**
	 * Kept as the array that was received or passed in; assignment stores the reference, so later
	 * edits to that array show up here.
	 */
	private JSONArray parentResourceIds = null;
	/**
	 * Stays null when no members key, or an array that ZODUtil counts as empty, was given;
	 * toJSONObject then writes no members of its own.
	 */
	private List<ZODGroupMember> groupMembers = null;
	/**
	 * Boxed so that null means unset; getIsActive and getIsSynced throw INVALID_VALUE in that case
	 * instead of reporting false.
	 */
	private Boolean isActive;
	private Boolean isSynced;

	public ZODGroup(JSONObject json) throws ZohoOneException {
		// group_name is checked here only with IAMUtil.isValid, while the typed constructors and
		// setGroupName use IAMUtil.isValidGroupName.
		if (json != null && IAMUtil.isValid(json.opt("group_name"))) {
			this.groupName = json.optString("group_name", null);
			this.resourceId = json.optString("resource_id", null);
			this.groupDescription = json.optString("group_description", null);
			// When the key is absent, the ternary yields the field's current value, which is still
			// null during construction, so a missing group_type or group_visibility ends in the
			// exception below.
			this.groupType = json.has("group_type") ? ZODGroupUtil.GroupType.getInstanceOf(json.optInt("group_type")) : groupType;
			this.groupVisibility = json.has("group_visibility") ? ZODGroupUtil.GroupVisibility.getInstanceOf(json.optInt("group_visibility")) : groupVisibility;
			this.parentResourceIds = json.optJSONArray("parent_resource_ids");
			// A missing is_active or is_synced leaves that flag null rather than false, so its
			// getter throws for such groups.
			this.isActive = json.has("is_active") ? Boolean.valueOf(json.optBoolean("is_active")) : isActive;
			this.isSynced = json.has("is_synced") ? Boolean.valueOf(json.optBoolean("is_synced")) : isSynced;
			// This runs after all fields are read, so the warning shows both values; a payload
			// with group_type but no group_visibility logs the type next to null.
			if (groupType == null || groupVisibility == null) {
				LOGGER.log(Level.WARNING, "Value is not set properly for group type or group visibility property.Group Type: {0}, Group Visibility : {1}", new Object[] { groupType, groupVisibility });
				throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
			}
			if (json.has("members")) {
				JSONArray membersArr = json.optJSONArray("members");
				if (!ZODUtil.isEmptyUsingJSONArray(membersArr)) {
					List<ZODGroupMember> membersList = new ArrayList<>(membersArr.length());
					for (int i = 0; i < membersArr.length(); i++) {
						// optJSONObject gives null for a non-object element, and ZODGroupMember
						// rejects null or an entry without an id, so a single bad member makes the
						// whole group fail with INVALID_REQUST_DATA.
						JSONObject memberJson = membersArr.optJSONObject(i);
						ZODGroupMember groupMember = new ZODGroupMember(memberJson);
						membersList.add(groupMember);
					}
					this.groupMembers = membersList;
				}
			}
			// The payload itself becomes the property map, so toJSONObject later writes into this
			// same object and any input keys that are not modelled are kept.
			this.json = json;
		}
		else {
			// Reached for a null payload or for a group_name that is missing or fails
			// IAMUtil.isValid.
			LOGGER.log(Level.WARNING, "Value is not set properly for group name property.");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
	}

	/**
	 * Minimal form: resourceId, parent ids, members and both flags stay null, so getIsActive and
	 * getIsSynced throw until their setters are called.
	 */
	public ZODGroup(String groupName, String groupDescription, ZODGroupUtil.GroupType groupType, ZODGroupUtil.GroupVisibility groupVisibility) throws ZohoOneException {
		if (!IAMUtil.isValidGroupName(groupName) || groupType == null || groupVisibility == null) {
			LOGGER.log(Level.WARNING, "Value is not set properly for groupName or group type or group visibility property." + "Group Name : {0},Group Type: {1}, Group Visibility : {2}",
					new Object[] { groupName, groupType, groupVisibility });
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.groupName = groupName;
		this.groupDescription = groupDescription;
		this.groupType = groupType;
		this.groupVisibility = groupVisibility;
	}

	/**
	 * Sets isActive but leaves resourceId and isSynced null, so getIsSynced throws until
	 * setIsSynced is called.
	 */
	public ZODGroup(String groupName, String groupDescription, ZODGroupUtil.GroupType groupType, ZODGroupUtil.GroupVisibility groupVisibility, JSONArray parentResourceIds, boolean isActive) throws ZohoOneException {
		if (!IAMUtil.isValidGroupName(groupName) || groupType == null || groupVisibility == null) {
			LOGGER.log(Level.WARNING, "Value is not set properly for groupName or group type or group visibility property." + "Group Name : {0},Group Type: {1}, Group Visibility : {2}",
					new Object[] { groupName, groupType, groupVisibility });
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.groupName = groupName;
		this.groupDescription = groupDescription;
		this.groupType = groupType;
		this.groupVisibility = groupVisibility;
		this.parentResourceIds = parentResourceIds;
		this.isActive = isActive;
	}

	/**
	 * Only groupName, type and visibility are checked; resourceId is stored as given and may be
	 * null.
	 */
	public ZODGroup(String resourceId, String groupName, String groupDescription, ZODGroupUtil.GroupType groupType, ZODGroupUtil.GroupVisibility groupVisibility, JSONArray parentResourceIds, boolean isActive, boolean isSynced)
			throws ZohoOneException {
		if (!IAMUtil.isValidGroupName(groupName) || groupType == null || groupVisibility == null) {
			LOGGER.log(Level.WARNING, "Value is not set properly for resourceId or groupName/group type/group visibility property." + "Group Name : {0},Group Type: {1}, Group Visibility : {2}, Resource Id : {3}",
					new Object[] { groupName, groupType, groupVisibility, resourceId });
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.groupName = groupName;
		this.groupDescription = groupDescription;
		this.groupType = groupType;
		this.groupVisibility = groupVisibility;
		this.resourceId = resourceId;
		this.parentResourceIds = parentResourceIds;
		this.isActive = isActive;
		this.isSynced = isSynced;
	}

	public String getGroupName() {
		return this.groupName;
	}

	/**
	 * Applies the same name rule as the typed constructors; when the check fails, the current name
	 * is kept.
	 */
	public ZODGroup setGroupName(String groupName) throws ZohoOneException {
		if (!IAMUtil.isValidGroupName(groupName)) {
			LOGGER.log(Level.WARNING, "Value is not set properly groupName.Group Name : {0}", new Object[] { groupName });
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.groupName = groupName;
		return this;
	}

	public String getGroupDescription() {
		return this.groupDescription;
	}

	public ZODGroup setGroupDescription(String groupDescription) {
		this.groupDescription = groupDescription;
		return this;
	}

	public ZODGroupUtil.GroupVisibility getGroupVisibility() {
		return this.groupVisibility;
	}

	public ZODGroup setGroupVisibility(ZODGroupUtil.GroupVisibility groupVisibility) throws ZohoOneException {
		if (groupVisibility == null) {
			LOGGER.log(Level.WARNING, "Value is not set properly groupVisibility.Group Visibility : {0}", new Object[] { groupVisibility });
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.groupVisibility = groupVisibility;
		return this;
	}

	public ZODGroupUtil.GroupType getGroupType() {
		return this.groupType;
	}

	public ZODGroup setGroupType(ZODGroupUtil.GroupType groupType) throws ZohoOneException {
		if (groupType == null) {
			LOGGER.log(Level.WARNING, "Value is not set properly groupType.Group Type : {0}", new Object[] { groupType });
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.groupType = groupType;
		return this;
	}

	public String getResourceId() {
		return this.resourceId;
	}

	/**
	 * getId returns this field, so this setter also changes the object's id.
	 */
	public ZODGroup setResourceId(String resourceId) {
		this.resourceId = resourceId;
		return this;
	}

	public JSONArray getParentResourceId() {
		return this.parentResourceIds;
	}

	public ZODGroup setParentResourceId(JSONArray parentResourceId) {
		this.parentResourceIds = parentResourceId;
		return this;
	}

	public List<ZODGroupMember> getGroupMembers() {
		return this.groupMembers;
	}

	public ZODGroup setGroupMembers(List<ZODGroupMember> groupMembers) {
		this.groupMembers = groupMembers;
		return this;
	}

	/**
	 * The null check runs before unboxing, so an unset flag surfaces as INVALID_VALUE rather than
	 * as a NullPointerException.
	 */
	public boolean getIsActive() throws ZohoOneException {
		if (isActive == null) {
			LOGGER.log(Level.WARNING, "Value is not set properly for isActive property.");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_VALUE);
		}
		return this.isActive;
	}

	public ZODGroup setIsActive(boolean isActive) {
		this.isActive = isActive;
		return this;
	}

	public boolean getIsSynced() throws ZohoOneException {
		if (isSynced == null) {
			LOGGER.log(Level.WARNING, "Value is not set properly for isSynced property.");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_VALUE);
		}
		return this.isSynced;
	}

	public ZODGroup setIsSynced(boolean isSynced) {
		this.isSynced = isSynced;
		return this;
	}
	
	/**
	 * Returns resourceId instead of the base class id, so ZODResourceObject.setId has no effect on
	 * the value returned here.
	 */
	@Override
	public String getId() {
		return this.resourceId;
	}
	
	@Override
	public ZODUtil.ZODResource getResource() {
		return ZODUtil.ZODResource.GROUP;
	}
	
	@Override
	public JSONObject toJSONObject() {
		
		// putOpt skips null values, so a field that is null leaves any key of that name kept from
		// the parsed payload unchanged rather than clearing it.
		addProperty("group_name", this.groupName);
		addProperty("group_description", this.groupDescription);
		addProperty("group_type", this.groupType.getValue());
		addProperty("group_visibility", this.groupVisibility.getValue());
		addProperty("resource_id", this.resourceId);
		addProperty("parent_resource_ids", this.parentResourceIds);
		addProperty("is_active", this.isActive);
		addProperty("is_synced", this.isSynced);
		// The members array is rebuilt on every call from each member's own map; when there are no
		// members, a members key already in the map is left as it is.
		if(!ZODUtil.isEmpty(groupMembers)) {
			JSONArray membersArr = new JSONArray();
			for (ZODGroupMember groupMember : groupMembers) {
				membersArr.put(groupMember.toJSONObject());
			}
			addProperty("members", membersArr);
		}

		// Returns the live map rather than a copy, so later calls or edits by the caller change
		// the same object.
		return super.toJSONObject();
		
	}
}
