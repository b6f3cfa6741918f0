/*
 * Models an app department that can be built from ids or parsed from JSON, and turned back into
 * JSON. The id constructors check different sets of ids for null, while the JSON constructor fills
 * every field it finds and builds nested subdepartments by calling itself on each element.
 * toJSONObject passes each field to addProperty and then returns the base class result, recursing
 * into subdepartments the same way. Flag getters turn an unset Boolean into a fixed default, and
 * every setter returns this so calls can be chained.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A department within an app, with optional nested subdepartments, roles, profiles and stages.
 * Boolean flags stay null until set, so an unset flag can be told apart from false.
 */
public class ZODAppDepartment extends ZODResourceObject {

    /**
     * Used only by the id constructors, to record which id was null before they throw.
     */
    private static final Logger LOGGER = Logger.getLogger(ZODAppDepartment.class.getName());

    private String departmentId, departmentName, parentDepartmentId, roleId, profileId;
    private Boolean isChatEnabled, isActive, isDeveloper, isStagingEnabled;
    /**
     * Kept as plain text. Nothing in this class checks the value.
     */
    private String departmentType;
    /**
     * Stages stay a raw JSONArray, while subdepartments, profiles and roles are held as typed
     * lists.
     */
    private JSONArray stages;
    /**
     * Null until set or parsed. The getter returns the stored list itself.
     */
    private List<ZODAppDepartment> subDepartments;
    private List<ZODAppProfile> profiles;
    private List<ZODAppRole> roles;
    
    /**
     * Role and department ids are both required here. Only null is rejected, not empty strings.
     */
    public ZODAppDepartment(String departmentId, String roleId) throws ZohoOneException {
        // The warning logs both values, so the log shows which id was missing, while the exception
        // carries only the error code.
        if (roleId == null || departmentId == null) {
            LOGGER.log(Level.WARNING, "Role ID or Department ID is null. Role ID : {0}, Department ID : {1}", new Object[] {roleId, departmentId});
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }

        this.departmentId = departmentId;
        this.roleId = roleId;
    }

    /**
     * All three ids are required. For example, ("d1", "r1", null) is logged and throws
     * INVALID_REQUST_DATA.
     */
    public ZODAppDepartment(String departmentId, String roleId, String profileId) throws ZohoOneException {
        if (departmentId == null || roleId == null || profileId == null) {
            LOGGER.log(Level.WARNING, "Role ID or Profile ID or Department ID is null. Role ID : {0}, Profile ID : {1}, Department ID : {2}", new Object[] {roleId, profileId, departmentId});
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }

        this.departmentId = departmentId;
        this.roleId = roleId;
        this.profileId = profileId;
    }

    /**
     * No checks here, so a null id is accepted.
     */
    public ZODAppDepartment(String departmentId) {
        this.departmentId = departmentId;
    }

    /**
     * All fields are still null when read here, so each optString or optBooleanObject default is
     * null and absent keys leave the field unset.
     */
    public ZODAppDepartment(JSONObject json) throws ZohoOneException {
        // optString returns the default (null here) when the key is absent or holds JSON null, and
        // turns other values into text, so "department_id": 42 is stored as "42".
        this.departmentId = json.optString("department_id", this.departmentId);
        this.departmentName = json.optString("department_name", this.departmentName);
        this.parentDepartmentId = json.optString("parent_department_id", this.parentDepartmentId);
        this.roleId = json.optString("role_id", this.roleId);
        this.profileId = json.optString("profile_id", this.profileId);
        this.departmentType = json.optString("department_type", this.departmentType);
        // optBooleanObject likewise returns the null default for absent or null keys, which keeps
        // the field unset rather than false.
        this.isChatEnabled = json.optBooleanObject("chat_enabled", isChatEnabled);
        this.isActive = json.optBooleanObject("is_active", isActive);
        this.isDeveloper = json.optBooleanObject("is_developer", isDeveloper);
        this.isStagingEnabled = json.optBooleanObject("is_staging_enabled", isStagingEnabled);
        // Each element becomes a department through this same constructor, so nesting is parsed to
        // any depth. An empty array leaves subDepartments null rather than empty.
        if (json.has("subdepartments")) {
            JSONArray subDepartmentsArray = json.optJSONArray("subdepartments");
            if(!ZODUtil.isEmptyUsingJSONArray(subDepartmentsArray)) {
                // Sized to the array length, since one department is added per element.
                List<ZODAppDepartment> subDepartmentsList = new ArrayList<>(subDepartmentsArray.length());
                for (int i = 0; i < subDepartmentsArray.length(); i++) {
                    JSONObject subDepartmentJson = subDepartmentsArray.optJSONObject(i);
                    // Recursion depth follows the nesting depth of the input JSON.
                    ZODAppDepartment subDepartment = new ZODAppDepartment(subDepartmentJson);
                    subDepartmentsList.add(subDepartment);
                }
                this.subDepartments = subDepartmentsList;
            }
        }
        if (json.has("roles")) {
            // Building the role list is handed to ZODUtil.toResourceList, with the element class
            // passed in.
            this.roles = ZODUtil.toResourceList(json.optJSONArray("roles"), ZODAppRole.class);
        }
        if (json.has("profiles")) {
            this.profiles = ZODUtil.toResourceList(json.optJSONArray("profiles"), ZODAppProfile.class);
        }
        // The array is held as given. An empty one leaves stages null.
        if (json.has("stages")) {
            JSONArray stagesArray = json.optJSONArray("stages");
            if(!ZODUtil.isEmptyUsingJSONArray(stagesArray)) {
                this.stages = stagesArray;
            }
        }
        // The source JSON is kept after the fields are parsed.
        this.json = json;
    }

    /**
     * The department id serves as this resource's id, so a department built without one returns
     * null here.
     */
    @Override
    public String getId() {
        return this.departmentId;
    }

    /**
     * Ties this object to the APP_DEPARTMENT resource kind in ZODUtil.
     */
    @Override
    public ZODUtil.ZODResource getResource() {
        return ZODUtil.ZODResource.APP_DEPARTMENT;
    }

    public String getDepartmentId() {
        return this.departmentId;
    }

    public ZODAppDepartment setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
        return this;
    }

    public String getDepartmentName() {
        return this.departmentName;
    }

    public ZODAppDepartment setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
        return this;
    }

    public String getParentDepartmentId() {
        return this.parentDepartmentId;
    }

    public ZODAppDepartment setParentDepartmentId(String parentDepartmentId) {
        this.parentDepartmentId = parentDepartmentId;
        return this;
    }

    public String getRoleId() {
        return this.roleId;
    }
    
    public ZODAppDepartment setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getProfileId() {
        return this.profileId;
    }
    
    public ZODAppDepartment setProfileId(String profileId) {
        this.profileId = profileId;
        return this;
    }

    public boolean getIsChatEnabled() {
        // An unset flag reads as false.
        return (this.isChatEnabled == null) ? false : this.isChatEnabled;
    }

    /**
     * The setter takes a primitive boolean, so once set a flag cannot be returned to the unset
     * state through it.
     */
    public ZODAppDepartment setIsChatEnabled(boolean isChatEnabled) {
        this.isChatEnabled = isChatEnabled;
        return this;
    }

    public boolean getIsActive() {
        // Unlike the other flags, an unset active flag reads as true.
        return (this.isActive == null) ? true : this.isActive;
    }
    
    public ZODAppDepartment setIsActive(boolean isActive) {
        this.isActive = isActive;
        return this;
    }

    /**
     * Unset reads as false, the same default as chat and staging.
     */
    public boolean getIsDeveloper() {
        return (this.isDeveloper == null) ? false : this.isDeveloper;
    }

    public ZODAppDepartment setIsDeveloper(boolean isDeveloper) {
        this.isDeveloper = isDeveloper;
        return this;
    }

    /**
     * A parsed "is_staging_enabled": false and an absent key both read as false here. Only the
     * field and toJSONObject tell them apart.
     */
    public boolean getIsStagingEnabled() {
        return (this.isStagingEnabled == null) ? false : this.isStagingEnabled;
    }

    public ZODAppDepartment setIsStagingEnabled(boolean isStagingEnabled) {
        this.isStagingEnabled = isStagingEnabled;
        return this;
    }

    public String getDepartmentType() {
        return this.departmentType;
    }

    public ZODAppDepartment setDepartmentType(String departmentType) {
        this.departmentType = departmentType;
        return this;
    }

    public JSONArray getStages() {
        return this.stages;
    }

    /**
     * Stores the given array reference, so later edits by the caller show up in this object and in
     * its JSON.
     */
    public ZODAppDepartment setStages(JSONArray stages) {
        this.stages = stages;
        return this;
    }

    public List<ZODAppDepartment> getSubDepartments() {
        return this.subDepartments;
    }

    /**
     * The list is stored as given. toJSONObject walks it, so every element must be a usable
     * department.
     */
    public ZODAppDepartment setSubDepartments(List<ZODAppDepartment> subDepartments) {
        this.subDepartments = subDepartments;
        return this;
    }

    @Override
    public JSONObject toJSONObject() {
        // Each field is handed to addProperty before the base class result is returned. The order
        // of these calls is the order fields are offered, not a sort.
        addProperty("department_id", this.departmentId);
        addProperty("department_name", this.departmentName);
        addProperty("parent_department_id", this.parentDepartmentId);
        addProperty("role_id", this.roleId);
        addProperty("profile_id", this.profileId);
        // The Boolean fields are written as stored, not through the getters' defaults.
        addProperty("chat_enabled", this.isChatEnabled);
        addProperty("is_active", this.isActive);
        addProperty("is_developer", this.isDeveloper);
        addProperty("is_staging_enabled", this.isStagingEnabled);
        // Stages are passed through as the stored array, whether it came from JSON or from
        // setStages.
        addProperty("stages", this.stages);
        // Nested departments are serialised recursively through their own toJSONObject.
        if (!ZODUtil.isEmpty(this.subDepartments)) {
            JSONArray subDepartmentArr = new JSONArray();
            for ( ZODAppDepartment subDepartment : this.subDepartments) {
                // Each child builds its own JSON here, so a deep tree builds its JSON depth first.
                JSONObject subDepartmentJson = subDepartment.toJSONObject();
                subDepartmentArr.put(subDepartmentJson);
            }
            addProperty("subdepartments", subDepartmentArr);
        }
        // Roles and profiles are written only when ZODUtil.isEmpty reports the list as non-empty,
        // and they are converted by ZODUtil rather than by this class.
        if (!ZODUtil.isEmpty(this.roles)) {
            addProperty("roles", ZODUtil.convertZODResourcesToJSONArray(this.roles));
        }
        if (!ZODUtil.isEmpty(this.profiles)) {
            addProperty("profiles", ZODUtil.convertZODResourcesToJSONArray(this.profiles));
        }
        // The base class produces the returned object, so every addProperty call above has to
        // happen before this line.
        return super.toJSONObject();
    }

    public List<ZODAppProfile> getProfiles() {
        return profiles;
    }

    /**
     * Stored by reference with no checks. toJSONObject later turns the list into the "profiles"
     * array.
     */
    public ZODAppDepartment setProfiles(List<ZODAppProfile> profiles) {
        this.profiles = profiles;
        return this;
    }

    public List<ZODAppRole> getRoles() {
        return roles;
    }

    /**
     * Stored by reference with no checks, like profiles. The "roles" key is written only when this
     * list has items.
     */
    public ZODAppDepartment setRoles(List<ZODAppRole> roles) {
        this.roles = roles;
        return this;
    }

}
