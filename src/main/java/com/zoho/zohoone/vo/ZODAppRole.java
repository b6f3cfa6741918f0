package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import org.json.JSONObject;

/**
 * Specifies the Role Get Details
 *
 */
public class ZODAppRole extends ZODResourceObject {

     private String roleName, roleId;
    private int iAMSOrgRole			=	-1;
    private String parentRoleId;
    private Boolean allDepartmentSelected;
    private Boolean supportedForPendingUser;
    private Boolean exclude;
    private boolean isDefault;
    /**
     * hasPermission is a Boolean here, unlike in the profile class, so it stays null when
     * has_permission is absent.
     */
    private Boolean hasPermission;
    
    public ZODAppRole(String roleName, String roleId, int iAMSOrgRole) throws ZohoOneException {
        // Rejects a null name, a null id or the -1 sentinel before setting any field.
        if(roleName == null || roleId == null || iAMSOrgRole == -1) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        this.setRoleName(roleName);
        this.roleId = roleId;
        this.setIAMSOrgRole(iAMSOrgRole);
    }

    /**
     * Leaves iAMSOrgRole at -1, so toJSONObject omits iam_sorg_role for roles built this way.
     */
    public ZODAppRole(String roleName, String roleId) throws ZohoOneException {
        if(roleName == null || roleId == null) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        this.setRoleName(roleName);
        this.roleId = roleId;
    }
    
    /**
     * Sets parentRoleId.
     */
    public ZODAppRole setParentRoleId(String parentRoleId) {
    	this.parentRoleId = parentRoleId;
    	return this;
    }

    public ZODAppRole(JSONObject json) throws ZohoOneException {
        // Either role_name or role_id is enough; the other may remain null.
        if(json == null || !(json.has("role_name") || json.has("role_id"))) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        this.roleName = json.optString("role_name", this.roleName);
        this.roleId = json.optString("role_id", this.roleId);
        // parent_role_id is optional and stays null when absent.
        this.parentRoleId = json.optString("parent_role_id", this.parentRoleId);
        this.exclude = json.optBooleanObject("exclude", this.exclude);
        this.allDepartmentSelected = json.optBooleanObject("all_department_selected", this.allDepartmentSelected);
        this.supportedForPendingUser = json.optBooleanObject("supported_for_pending_user", this.supportedForPendingUser);
        this.iAMSOrgRole = ZODUtil.getInt(json.opt("iam_sorg_role"), this.iAMSOrgRole);
        // An absent or non-boolean is_default becomes false. has_permission, by contrast, keeps
        // null when absent.
        this.isDefault = json.optBoolean("is_default");
        this.hasPermission = json.optBooleanObject("has_permission", this.hasPermission);
        this.json = json;
    }
    
    /**
     * Get the value of parentRoleId
     *
     * @return the value of parentRoleId
     */
    public String getParentRoleId() {
        return this.parentRoleId;
    }
    
    /**
     * Set the value of roleId
     *
     * @param roleId new value of roleId
     */
    public ZODAppRole setRoleId(String roleId) {
    	this.roleId				=	roleId;
    	return this;
    }

    /**
     * Get the value of roleId
     *
     * @return the value of roleId
     */
    public String getRoleId() {
        return roleId;
    }

    /**
     * Get the value of roleName
     *
     * @return the value of roleName
     */
    public String getRoleName() {
        return roleName;
    }

    /**
     * Set the value of roleName
     *
     * @param roleName new value of roleName
     */
    public ZODAppRole setRoleName(String roleName) {
    	this.roleName = roleName;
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
    public ZODAppRole setIAMSOrgRole(int iAMSOrgRole) {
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
        return allDepartmentSelected == null ? false : this.allDepartmentSelected;
    }

    /**
     * Set the value of allDepartmentSelected
     *
     * @param allDepartmentSelected new value of allDepartmentSelected
     */
    public ZODAppRole setAllDepartmentSelected(boolean allDepartmentSelected) {
    	this.allDepartmentSelected = allDepartmentSelected;
    	return this;
    }
    
    /**
     * Get the value of supportedForPendingUser
     *
     * @return the value of supportedForPendingUser
     */
    public boolean getSupportedForPendingUser() {
        // An unset value reads as true, while the other Boolean getters here default to false.
        return supportedForPendingUser == null ? true : this.supportedForPendingUser;
    }

    /**
     * Set the value of supportedForPendingUser
     *
     * @param supportedForPendingUser new value of supportedForPendingUser
     */
    public ZODAppRole setSupportedForPendingUser(boolean supportedForPendingUser) {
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
    public ZODAppRole setExclude(boolean exclude) {
    	this.exclude				=	exclude;
    	return this;
    }
    
    @Override
    public JSONObject toJSONObject() {
    	addProperty("role_name", this.roleName);
    	addProperty("role_id", this.roleId);
    	addProperty("parent_role_id", this.parentRoleId);
    	addProperty("exclude", this.exclude);
    	addProperty("all_department_selected", this.allDepartmentSelected);
    	addProperty("supported_for_pending_user", this.supportedForPendingUser);
    	addProperty("is_default", this.isDefault);
    	addProperty("has_permission", this.hasPermission);
    	// Same -1 guard as in the profile class: the key is omitted while the role is unset.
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
    public ZODAppRole setDefault(boolean isDefault) {
    	this.isDefault = isDefault;
    	return this;
    }
    
    /**
     * Get the value of hasPermission
     *
     * @return the value of hasPermission
     */
    public Boolean hasPermission() {
        // May return null when has_permission was never set; unboxing the result into a boolean
        // then throws NullPointerException.
        return this.hasPermission;
    }

    /**
     * Set the value of hasPermission
     *
     * @param hasPermission new value of hasPermission
     */
    public ZODAppRole setHasPermission(boolean hasPermission) {
    	this.hasPermission = hasPermission;
    	return this;
    }
}
