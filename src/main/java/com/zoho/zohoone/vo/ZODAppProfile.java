package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import org.json.JSONObject;

/**
 * Specifies the details of the Profile
 *
 */
public class ZODAppProfile extends ZODResourceObject {
    private String profileName;
    private String profileId;
    /**
     * -1 marks the role as unset. The three-argument constructor rejects it, and toJSONObject
     * leaves iam_sorg_role out while it holds.
     */
    private int iAMSOrgRole			=	-1;
    private Boolean allDepartmentSelected;
    private Boolean supportedForPendingUser;
    private String departmentId;
    private Boolean exclude;
    /**
     * These are plain booleans, so an absent key and false look the same, and both are always
     * written out.
     */
    private boolean isDefault;
    private boolean hasPermission;
    
    public ZODAppProfile(String profileName, String profileId, int iAMSOrgRole) throws ZohoOneException {
        // All three arguments are checked before any field is set, so a rejected call assigns
        // nothing.
        if(profileName == null || profileId == null || iAMSOrgRole == -1) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        this.profileName = profileName;
        this.profileId = profileId;
        this.setIAMSOrgRole(iAMSOrgRole);
    }

    public ZODAppProfile(JSONObject json) throws ZohoOneException {
        // Only one of profile_name or profile_id has to be present, so the other may stay null.
        if(json == null || !(json.has("profile_name") || json.has("profile_id"))) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        this.profileName = json.optString("profile_name", this.profileName);
        this.profileId = json.optString("profile_id", this.profileId);
        this.departmentId = json.optString("department_id", this.departmentId);
        this.exclude = json.optBooleanObject("exclude", this.exclude);
        this.allDepartmentSelected = json.optBooleanObject("all_department_selected", this.allDepartmentSelected);
        this.supportedForPendingUser = json.optBooleanObject("supported_for_pending_user", this.supportedForPendingUser);
        this.iAMSOrgRole = ZODUtil.getInt(json.opt("iam_sorg_role"), this.iAMSOrgRole);
        // optBoolean without a default yields false when the key is absent or not a boolean.
        this.isDefault = json.optBoolean("is_default");
        this.hasPermission = json.optBoolean("has_permission");
        this.json = json;
    }
    
    /**
     * Writes profileId, the same field serialized as profile_id; this class has no separate role
     * field.
     */
    public ZODAppProfile setRoleId(String profileId) {
    	this.profileId				=	profileId;
    	return this;
    }

    /**
     * Get the value of profileId
     *
     * @return the value of profileId
     */
    public String getProfileId() {
        return profileId;
    }

    /**
     * Get the value of profileName
     *
     * @return the value of profileName
     */
    public String getProfileName() {
        return profileName;
    }

    /**
     * Set the value of profileName
     *
     * @param profileName new value of profileName
     */
    public ZODAppProfile setProfileName(String profileName) {
    	this.profileName = profileName;
    	return this;
    }
    
    /**
     * Get the value of iAMSOrgRole
     *
     * @return the value of iAMSOrgRole
     */
    public int getIAMSOrgRole() {
        return iAMSOrgRole;
    }

    /**
     * Set the value of iAMSOrgRole
     *
     * @param iAMSOrgRole new value of iAMSOrgRole
     */
    public ZODAppProfile setIAMSOrgRole(int iAMSOrgRole) {
    	this.iAMSOrgRole = iAMSOrgRole;
    	return this;
    }
    
    /**
     * Get the value of allDepartmentSelected
     *
     * @return the value of allDepartmentSelected
     */
    public boolean getAllDepartmentSelected() {
        // An unset value reads as false.
        return allDepartmentSelected == null ? false : allDepartmentSelected;
    }

    /**
     * Set the value of allDepartmentSelected
     *
     * @param allDepartmentSelected new value of allDepartmentSelected
     */
    public ZODAppProfile setAllDepartmentSelected(boolean allDepartmentSelected) {
    	this.allDepartmentSelected = allDepartmentSelected;
    	return this;
    }
    
    /**
     * Get the value of supportedForPendingUser
     *
     * @return the value of supportedForPendingUser
     */
    public boolean getSupportedForPendingUser() {
        // An unset value reads as true, unlike allDepartmentSelected and exclude, which default to
        // false.
        return supportedForPendingUser == null ? true : supportedForPendingUser;
    }

    /**
     * Set the value of supportedForPendingUser
     *
     * @param supportedForPendingUser new value of supportedForPendingUser
     */
    public ZODAppProfile setSupportedForPendingUser(boolean supportedForPendingUser) {
    	this.supportedForPendingUser = supportedForPendingUser;
    	return this;
    }
    
    /**
     * Get the value of exclude
     *
     * @return the value of exclude
     */
    public boolean getExclude() {
        return this.exclude == null ? false : this.exclude;
    }

    /**
     * Set the value of exclude
     *
     * @param exclude new value of exclude
     */
    public ZODAppProfile setExclude(boolean exclude) {
    	this.exclude = exclude;
    	return this;
    }
    
    @Override
    public JSONObject toJSONObject() {
    	addProperty("profile_name", this.profileName);
    	addProperty("profile_id", this.profileId);
    	addProperty("department_id", this.departmentId);
    	addProperty("exclude", this.exclude);
    	addProperty("all_department_selected", this.allDepartmentSelected);
    	addProperty("supported_for_pending_user", this.supportedForPendingUser);
    	addProperty("is_default", this.isDefault);
    	addProperty("has_permission", this.hasPermission);
    	// Skips the key while the role still holds the -1 sentinel, for example after the JSON
    	// constructor found no iam_sorg_role.
    	if(this.iAMSOrgRole != -1) {
    		addProperty("iam_sorg_role", this.iAMSOrgRole);
    	}
    	return super.toJSONObject();
    }
    
    /**
     * Get the value of isDefault
     *
     * @return the value of isDefault
     */
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Set the value of isDefault
     *
     * @param isDefault new value of isDefault
     */
    public ZODAppProfile setDefault(boolean isDefault) {
    	this.isDefault = isDefault;
    	return this;
    }
    
    /**
     * Get the value of hasPermission
     *
     * @return the value of hasPermission
     */
    public boolean hasPermission() {
        return hasPermission;
    }

    /**
     * Set the value of hasPermission
     *
     * @param hasPermission new value of hasPermission
     */
    public ZODAppProfile setHasPermission(boolean hasPermission) {
    	this.hasPermission = hasPermission;
    	return this;
    }
}
