/*
 * Models one member of an app as a value object that is built either from a JSON payload or from
 * an identifier plus status flags, and is written back to JSON. The JSON constructor copies each
 * known key only when it is present, builds permission and department objects, and recurses into
 * child_services entries as nested members that skip the identifier check. The identifier
 * constructors put the identifier into zuid or emailId according to isConfirmed, and getId then
 * reads zuid first. toJSONObject passes the fields to the inherited addProperty under the same
 * keys the constructor reads, and returns the superclass result. The setters return this so calls
 * can be chained, except setIsActiveForChat.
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
 * Boolean flags are boxed so that a flag never supplied can be told apart from false.
 */
public class ZODAppMember extends ZODResourceObject {
	
	/**
	 * One logger is shared by all instances. It only warns just before a ZohoOneException is
	 * thrown for a null identifier or id, or for a status flag read before it was set.
	 */
	private static final Logger LOGGER = Logger.getLogger(ZODAppMember.class.getName());
	
	/**
	 * zuid and emailId are the two forms of identifier. getId returns zuid whenever it is
	 * non-null, so once both are set, getId never returns emailId.
	 */
	private String zuid;
	private String emailId;
	private String firstName;
	private String lastName;
	/**
	 * isConfirmed and isActive stay null until they are set. Their getters throw in that case
	 * instead of falling back to a default.
	 */
	private Boolean isConfirmed;
	private Boolean isActive;
	/**
	 * Stays -1 unless user_role is present in the parsed JSON.
	 */
	private int userRole = -1;
	private String roleId;
	private String profileId;
	/**
	 * Comes from the permission key or from setPermission. toJSONObject writes it only when it is
	 * non-null.
	 */
	private ZODAppPermission permission;
	/**
	 * Null until a non-empty departments array is parsed, setDepartments is called, or
	 * addDepartment creates the list.
	 */
	private List<ZODAppDepartment> departments;
	/**
	 * Filled from either is_admin or is_org_admin, so one field stands for both keys.
	 */
	private Boolean isAdmin;
	private Boolean isAgent;
	private Boolean isAdvanced;
	private Boolean isLightUser;
	private Boolean isDeveloper;
	private Boolean isMonitorUser;
	private Boolean isSDAdmin;
	private Boolean isSiteAdmin;
	private Boolean isTechnician;
	private Boolean isEmployeeProfile;
	private Boolean isActiveForChat;
	
	private String employeeId;
	private String designationId;
	private String departmentId;
	private String locationId;
	private String jobTitle;
	private String serviceUserType;
	private String userType;
	
	/**
	 * These are kept as raw JSON objects and are not parsed into typed members. The getters return
	 * the stored reference.
	 */
	private JSONObject submittedTo;
	private JSONObject approver;
	private JSONObject contributor;
	private JSONObject reportingManager;
	private String reportingTo;
	
	/**
	 * Raw JSON arrays. Each one is null when its key is absent or holds a value that is not an
	 * array.
	 */
	private JSONArray modules;
	private JSONArray multipleRoles;
	private JSONArray siteIds;
	private JSONArray groupIds;
	private JSONArray contactGroupIds;
	private JSONArray monitorGroupIds;
	
	/**
	 * Members of this same class, parsed with isChildService true. They are written back
	 * recursively by toJSONObject.
	 */
	private List<ZODAppMember> childServices;
	
	private JSONArray stages;
	
	/**
	 * A top-level member must carry a zuid or an email_id key.
	 */
	public ZODAppMember(JSONObject json) throws ZohoOneException {
		// Passing false makes the zuid/email_id check apply to every member built through this
		// constructor.
		this(json, false);
	}
	
	/**
	 * The flag only relaxes the identifier check. The fields are read the same way for child and
	 * top-level members.
	 */
	public ZODAppMember(JSONObject json, boolean isChildService) throws ZohoOneException {
		// Child services skip the identifier requirement. A null object is always rejected.
		if (json == null || (!isChildService && !(json.has("zuid") || json.has("email_id")))) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		// getId prefers zuid when both keys are present.
		zuid = json.has("zuid") ? json.optString("zuid") : zuid;
		emailId = json.has("email_id") ? json.optString("email_id") : emailId;
		firstName = json.has("first_name") ? json.optString("first_name") : firstName;
		lastName = json.has("last_name") ? json.optString("last_name") : lastName;
		// Each key is copied only when present. An absent key keeps the field's initial value:
		// null for objects, -1 for userRole.
		isConfirmed = json.has("is_confirmed") ? Boolean.valueOf(json.optBoolean("is_confirmed")) : isConfirmed;
		isActive = json.has("is_active") ? Boolean.valueOf(json.optBoolean("is_active")) : isActive;
		// The raw value goes through ZODUtil.getInt instead of optInt. The result replaces the -1
		// default only when the key exists.
		userRole = json.has("user_role") ? ZODUtil.getInt(json.opt("user_role")) : userRole;
		isAdmin = json.has("is_admin") ? Boolean.valueOf(json.optBoolean("is_admin")) : isAdmin;
		// is_org_admin is read after is_admin, so it overrides it when both are present.
		// toJSONObject writes this single value back under both keys.
		isAdmin = json.has("is_org_admin") ? Boolean.valueOf(json.optBoolean("is_org_admin")) : isAdmin;
		isAgent = json.has("is_agent") ? Boolean.valueOf(json.optBoolean("is_agent")) : isAgent;
		isAdvanced = json.has("advanced") ? Boolean.valueOf(json.optBoolean("advanced")) : isAdvanced;
		isDeveloper = json.has("is_developer") ? Boolean.valueOf(json.optBoolean("is_developer")) : isDeveloper;
		isMonitorUser = json.has("monitor_user") ? Boolean.valueOf(json.optBoolean("monitor_user")) : isMonitorUser;
		isSDAdmin = json.has("is_sdadmin") ? Boolean.valueOf(json.optBoolean("is_sdadmin")) : isSDAdmin;
		isSiteAdmin = json.has("is_siteadmin") ? Boolean.valueOf(json.optBoolean("is_siteadmin")) : isSiteAdmin;
		isLightUser = json.has("is_light_user") ? Boolean.valueOf(json.optBoolean("is_light_user")) : isLightUser;
		isTechnician = json.has("is_technician") ? Boolean.valueOf(json.optBoolean("is_technician")) : isTechnician;
		isEmployeeProfile = json.has("enable_employee_profile") ? Boolean.valueOf(json.optBoolean("enable_employee_profile")) : isEmployeeProfile;
		isActiveForChat = json.has("active_for_chat") ? Boolean.valueOf(json.optBoolean("active_for_chat")) : isActiveForChat;
		
		roleId = json.has("role_id") ? json.optString("role_id") : roleId;
		profileId = json.has("profile_id") ? json.optString("profile_id") : profileId;
		designationId = json.has("org_designation_id") ? json.optString("org_designation_id") : designationId;
		departmentId = json.has("org_department_id") ? json.optString("org_department_id") : departmentId;
		locationId = json.has("org_location_id") ? json.optString("org_location_id") : locationId;
		employeeId = json.has("employee_number") ? json.optString("employee_number") : employeeId;
		jobTitle = json.has("job_title") ? json.optString("job_title") : jobTitle;
		serviceUserType = json.has("service_user_type") ? json.optString("service_user_type") : serviceUserType;
		reportingTo = json.has("reporting_to") ? json.optString("reporting_to") : reportingTo;
		
		submittedTo = json.has("submittedto") ? json.optJSONObject("submittedto") : submittedTo;
		approver = json.has("approver") ? json.optJSONObject("approver") : approver;
		contributor = json.has("contributor") ? json.optJSONObject("contributor") : contributor;
		reportingManager = json.has("reportingManager") ? json.optJSONObject("reportingManager") : reportingManager;
		
		// optJSONArray and optJSONObject give null when the key holds another type, so a present
		// but mistyped key still leaves the field null.
		modules = json.has("modules") ? json.optJSONArray("modules") : modules;
		stages = json.has("stages") ? json.optJSONArray("stages") : stages;
		multipleRoles = json.has("multiple_roles") ? json.optJSONArray("multiple_roles") : multipleRoles;
		siteIds = json.has("site_ids") ? json.optJSONArray("site_ids") : siteIds;
		groupIds = json.has("group_ids") ? json.optJSONArray("group_ids") : groupIds;
		contactGroupIds = json.has("contact_group_ids") ? json.optJSONArray("contact_group_ids") : contactGroupIds;
		monitorGroupIds = json.has("monitor_group_ids") ? json.optJSONArray("monitor_group_ids") : monitorGroupIds;
		
		userType = json.has("user_type") ? json.optString("user_type") : userType;
		
		// The permission object is built whenever the key exists, even if its value is not a JSON
		// object.
		if (json.has("permission")) {
			this.permission = new ZODAppPermission(json.optJSONObject("permission"));
		}
		
		if (json.has("departments")) {
			JSONArray departmentsArr = json.optJSONArray("departments");
			// A null or empty departments array leaves departments null rather than an empty list.
			if (!ZODUtil.isEmptyUsingJSONArray(departmentsArr)) {
				// Pre-sized to the array length, since every element produces exactly one
				// department.
				List<ZODAppDepartment> departmentsList = new ArrayList<>(departmentsArr.length());
				for (int i = 0; i < departmentsArr.length(); i++) {
					// An element that is not a JSON object reaches ZODAppDepartment as null.
					JSONObject departmentJson = departmentsArr.optJSONObject(i);
					ZODAppDepartment department = new ZODAppDepartment(departmentJson);
					departmentsList.add(department);
				}
				departments = departmentsList;
			}
		}
		
		if (json.has("child_services")) {
			JSONArray childServicesArr = json.optJSONArray("child_services");
			if (!ZODUtil.isEmptyUsingJSONArray(childServicesArr)) {
				List<ZODAppMember> childServiceList = new ArrayList<>(childServicesArr.length());
				for (int i = 0; i < childServicesArr.length(); i++) {
					// A child entry that is not a JSON object comes back as null here. The
					// recursive constructor then throws INVALID_REQUST_DATA, and the parse of the
					// whole member fails.
					JSONObject childServiceJson = childServicesArr.optJSONObject(i);
					// Nested entries are parsed as child services, so they need no zuid or
					// email_id. Nesting depth follows the input.
					ZODAppMember childService = new ZODAppMember(childServiceJson, true);
					childServiceList.add(childService);
				}
				childServices = childServiceList;
			}
		}
		
		// Keeps the source object in the inherited json field.
		this.json = json;
	}
	
	/**
	 * isConfirmed decides where the identifier goes: confirmed means it is stored as zuid,
	 * otherwise as emailId. Only one of the two is set. A role id is required here.
	 */
	public ZODAppMember(String zuidOrEmail, String roleId, boolean isConfirmed, boolean isActive) throws ZohoOneException {
		// Only null is rejected, so an empty identifier or an empty role id still passes. For
		// example, ("1001", "r1", true, false) stores zuid "1001" and leaves emailId null. getId
		// then gives "1001" and getIsActive gives false.
		if (zuidOrEmail == null || roleId == null) {
			LOGGER.log(Level.WARNING, "ZuidOrEmail or Role ID is null. ZuidOrEmail : {0}, Role ID : {1}", new Object[] { zuidOrEmail, roleId });
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		if (isConfirmed) {
			zuid = zuidOrEmail;
		} else {
			emailId = zuidOrEmail;
		}
		this.roleId = roleId;
		// Both flags come from primitives, and no setter accepts null. So getIsConfirmed and
		// getIsActive never throw on an object built here.
		this.isConfirmed = isConfirmed;
		this.isActive = isActive;
	}
	
	/**
	 * Same split as above, with a profile id also required.
	 */
	public ZODAppMember(String zuidOrEmail, String roleId, String profileId, boolean isConfirmed, boolean isActive) throws ZohoOneException {
		// Rejects the call if any of the three arguments is null. The warning logs all three
		// values so the missing one can be seen.
		if (zuidOrEmail == null || roleId == null || profileId == null) {
			LOGGER.log(Level.WARNING, "ZuidOrEmail or Role ID or Profile ID is null. ZuidOrEmail : {0}, Role ID : {1}, Profile ID : {2}", new Object[] { zuidOrEmail, roleId, profileId });
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		// ("user-7", "r1", "p1", false, true) stores emailId "user-7" with a null zuid, so getId
		// returns "user-7".
		if (isConfirmed) {
			zuid = zuidOrEmail;
		} else {
			emailId = zuidOrEmail;
		}
		this.roleId = roleId;
		this.profileId = profileId;
		this.isConfirmed = isConfirmed;
		this.isActive = isActive;
	}
	
	/**
	 * Identifier only; roleId and profileId stay null.
	 */
	public ZODAppMember(String zuidOrEmail, boolean isConfirmed, boolean isActive) throws ZohoOneException {
		// Only the identifier is checked, because roleId and profileId are optional for this form.
		if (zuidOrEmail == null) {
			LOGGER.log(Level.WARNING, "ZuidOrEmail is null.");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		if (isConfirmed) {
			zuid = zuidOrEmail;
		} else {
			emailId = zuidOrEmail;
		}
		this.isConfirmed = isConfirmed;
		this.isActive = isActive;
	}
	
	@Override
	public String getId() {
		// zuid takes precedence over emailId. Returns null when neither is set.
		return zuid != null ? zuid : emailId;
	}
	
	@Override
	public ZODUtil.ZODResource getResource() {
		return ZODUtil.ZODResource.APP_MEMBER;
	}
	
	/**
	 * Changes what getId returns. Setting zuid to null makes getId fall back to emailId.
	 */
	public ZODAppMember setZuid(String zuid) {
		this.zuid = zuid;
		return this;
	}
	
	public String getZuid() {
		return zuid;
	}

	/**
	 * While zuid is non-null, a new emailId has no effect on getId.
	 */
	public ZODAppMember setEmailId(String emailId) {
		this.emailId = emailId;
		return this;
	}

	public String getEmailId() {
		return emailId;
	}

	public ZODAppMember setFirstName(String firstName) {
		this.firstName = firstName;
		return this;
	}

	public String getFirstName() {
		return firstName;
	}

	public ZODAppMember setLastName(String lastName) {
		this.lastName = lastName;
		return this;
	}

	public String getLastName() {
		return lastName;
	}

	/**
	 * Only the flag changes. The identifier stays in whichever field it is already in, unlike in
	 * the constructors, where isConfirmed chooses zuid or emailId.
	 */
	public ZODAppMember setIsConfirmed(boolean isConfirmed) {
		this.isConfirmed = isConfirmed;
		return this;
	}

	/**
	 * Throws INVALID_VALUE when the flag was never set. The role flag getters below instead read
	 * an unset flag as false.
	 */
	public boolean getIsConfirmed() throws ZohoOneException {
		if (isConfirmed == null) {
			LOGGER.log(Level.WARNING, "Value is not set properly for isConfirmed property.");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_VALUE);
		}
		return isConfirmed;
	}

	public ZODAppMember setIsActive(boolean isActive) {
		this.isActive = isActive;
		return this;
	}

	/**
	 * Same rule as getIsConfirmed.
	 */
	public boolean getIsActive() throws ZohoOneException {
		// Only an object parsed from JSON without an is_active key reaches this throw. Setting the
		// flag through setIsActive also avoids it.
		if (isActive == null) {
			LOGGER.log(Level.WARNING, "Value is not set properly for isActive property.");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_VALUE);
		}
		return isActive;
	}

	/**
	 * Accepts null, which the role-checking constructors would reject.
	 */
	public ZODAppMember setRoleId(String roleId) {
		this.roleId = roleId;
		return this;
	}

	public String getRoleId() {
		return roleId;
	}

	public ZODAppMember setProfileId(String profileId) {
		this.profileId = profileId;
		return this;
	}

	public String getProfileId() {
		return profileId;
	}
	
	public String getDesignationId() {
		return designationId;
	}

	public ZODAppMember setDesignationId(String designationId) {
		this.designationId = designationId;
		return this;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public ZODAppMember setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
		return this;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public ZODAppMember setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
		return this;
	}

	public String getLocationId() {
		return locationId;
	}

	public ZODAppMember setLocationId(String locationId) {
		this.locationId = locationId;
		return this;
	}
	
	/**
	 * An unset flag reads as false. The same holds for every role flag getter below.
	 */
	public boolean getIsAdmin() {
		return isAdmin == null ? false : isAdmin;
	}

	/**
	 * One value covers both keys, so it is later written as is_admin and as is_org_admin.
	 */
	public ZODAppMember setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
		return this;
	}

	public boolean getIsAgent() {
		return isAgent == null ? false : isAgent;
	}

	public ZODAppMember setIsAgent(boolean isAgent) {
		this.isAgent = isAgent;
		return this;
	}

	public boolean getIsAdvanced() {
		return isAdvanced == null ? false : isAdvanced;
	}

	public ZODAppMember setIsAdvanced(boolean isAdvanced) {
		this.isAdvanced = isAdvanced;
		return this;
	}

	public boolean getIsLightUser() {
		return isLightUser == null ? false : isLightUser;
	}

	public ZODAppMember setIsLightUser(boolean isLightUser) {
		this.isLightUser = isLightUser;
		return this;
	}

	public boolean getIsDeveloper() {
		return isDeveloper == null ? false : isDeveloper;
	}

	public ZODAppMember setIsDeveloper(boolean isDeveloper) {
		this.isDeveloper = isDeveloper;
		return this;
	}

	public boolean getIsMonitorUser() {
		return isMonitorUser == null ? false : isMonitorUser;
	}

	public ZODAppMember setIsMonitorUser(boolean isMonitorUser) {
		this.isMonitorUser = isMonitorUser;
		return this;
	}

	public boolean getIsSDAdmin() {
		return isSDAdmin == null ? false : isSDAdmin;
	}

	public ZODAppMember setIsSDAdmin(boolean isSDAdmin) {
		this.isSDAdmin = isSDAdmin;
		return this;
	}
	
	public boolean getIsSiteAdmin() {
		return isSiteAdmin == null ? false : isSiteAdmin;
	}

	public ZODAppMember setIsSiteAdmin(boolean isSiteAdmin) {
		this.isSiteAdmin = isSiteAdmin;
		return this;
	}

	public boolean getIsTechnician() {
		return isTechnician == null ? false : isTechnician;
	}

	public ZODAppMember setIsTechnician(boolean isTechnician) {
		this.isTechnician = isTechnician;
		return this;
	}

	public boolean getIsEmployeeProfile() {
		return isEmployeeProfile == null ? false : isEmployeeProfile;
	}

	public ZODAppMember setIsEmployeeProfile(boolean isEmployeeProfile) {
		this.isEmployeeProfile = isEmployeeProfile;
		return this;
	}
	public String getJobTitle() {
		return jobTitle;
	}

	public ZODAppMember setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
		return this;
	}
	
	public String getServiceUserType() {
		return serviceUserType;
	}

	public ZODAppMember setServiceUserType(String serviceUserType) {
		this.serviceUserType = serviceUserType;
		return this;
	}

	public JSONArray getMultipleRoles() {
		return multipleRoles;
	}

	public ZODAppMember setMultipleRoles(JSONArray multipleRoles) {
		this.multipleRoles = multipleRoles;
		return this;
	}

	public JSONArray getSiteIds() {
		return siteIds;
	}

	public ZODAppMember setSiteIds(JSONArray siteIds) {
		this.siteIds = siteIds;
		return this;
	}

	public JSONArray getGroupIds() {
		return groupIds;
	}

	public ZODAppMember setGroupIds(JSONArray groupIds) {
		this.groupIds = groupIds;
		return this;
	}

	public JSONArray getContactGroupIds() {
		return contactGroupIds;
	}

	public ZODAppMember setContactGroupIds(JSONArray contactGroupIds) {
		this.contactGroupIds = contactGroupIds;
		return this;
	}

	public JSONArray getMonitorGroupIds() {
		return monitorGroupIds;
	}

	public ZODAppMember setMonitorGroupIds(JSONArray monitorGroupIds) {
		this.monitorGroupIds = monitorGroupIds;
		return this;
	}
	
	public ZODAppPermission getPermission() {
		return permission;
	}

	public ZODAppMember setPermission(ZODAppPermission permission) {
		this.permission = permission;
		return this;
	}
	
	public List<ZODAppDepartment> getDepartments() {
		return departments;
	}

	/**
	 * Stores the caller's list itself. A later addDepartment appends to that same list, and it
	 * throws if the list cannot be modified.
	 */
	public ZODAppMember setDepartments(List<ZODAppDepartment> departments) {
		this.departments = departments;
		return this;
	}
	
	/**
	 * Creates the list on first use, so this also works after setDepartments(null).
	 */
	public ZODAppMember addDepartment(ZODAppDepartment department) {
		if (departments == null) {
			departments = new ArrayList<>();
		}
		// Adds the department without checking for null or duplicates.
		departments.add(department);
		return this;
	}
	
	public List<ZODAppMember> getChildServices() {
		return childServices;
	}

	/**
	 * Stores the caller's list itself, so addChildService later appends to that same list.
	 */
	public ZODAppMember setChildServices(List<ZODAppMember> childServices) {
		this.childServices = childServices;
		return this;
	}
	
	/**
	 * Creates the list on first use, so this also works after setChildServices(null).
	 */
	public ZODAppMember addChildService(ZODAppMember childService) {
		if (childServices == null) {
			childServices = new ArrayList<>();
		}
		// The child is added as given. It need not carry a zuid or emailId, because no check is
		// applied here.
		childServices.add(childService);
		return this;
	}

	public JSONArray getModules() {
		return modules;
	}

	/**
	 * The array is kept as given and written back under the modules key.
	 */
	public ZODAppMember setModules(JSONArray modules) {
		this.modules = modules;
		return this;
	}
	
	public JSONObject getReportingManager() {
		return reportingManager;
	}

	public ZODAppMember setReportingManager(JSONObject reportingManager) {
		this.reportingManager = reportingManager;
		return this;
	}

	public JSONObject getSubmittedTo() {
		return submittedTo;
	}

	public ZODAppMember setSubmittedTo(JSONObject submittedTo) {
		this.submittedTo = submittedTo;
		return this;
	}

	public JSONObject getApprover() {
		return approver;
	}

	public ZODAppMember setApprover(JSONObject approver) {
		this.approver = approver;
		return this;
	}

	public JSONObject getContributor() {
		return contributor;
	}

	public ZODAppMember setContributor(JSONObject contributor) {
		this.contributor = contributor;
		return this;
	}
	
	/**
	 * An unset chat flag reads as false, the same as the role flags.
	 */
	public boolean getIsActiveForChat() {
		return isActiveForChat == null ? false : isActiveForChat;
	}
	
	/**
	 * Returns void, so unlike the other setters it cannot be chained.
	 */
	public void setIsActiveForChat(boolean isActiveForChat) {
		this.isActiveForChat = isActiveForChat;
	}

	/**
	 * Writes every scalar, object and array field through addProperty. Permission, departments and
	 * child services are added only when present and non-empty, each converted by its own
	 * toJSONObject.
	 */
	@Override
	public JSONObject toJSONObject() {
		
		// Identifier and name fields go first, then the status and role flags, then ids, raw
		// objects, raw arrays, and last the nested typed objects.
		addProperty("zuid", zuid);
		addProperty("email_id", emailId);
		addProperty("first_name", firstName);
		addProperty("last_name", lastName);
		
		// The boxed flags are passed as they are, so an unset flag reaches addProperty as null
		// rather than as false.
		addProperty("is_confirmed", isConfirmed);
		addProperty("is_active", isActive);
		
		addProperty("is_admin", isAdmin);
		// isAdmin goes out under both keys the constructor accepts.
		addProperty("is_org_admin", isAdmin);
		addProperty("is_agent", isAgent);
		addProperty("advanced", isAdvanced);
		addProperty("is_developer", isDeveloper);
		addProperty("monitor_user", isMonitorUser);
		addProperty("is_sdadmin", isSDAdmin);
		addProperty("is_siteadmin", isSiteAdmin);
		addProperty("is_light_user", isLightUser);
		addProperty("is_technician", isTechnician);
		addProperty("enable_employee_profile", isEmployeeProfile);
		addProperty("active_for_chat", isActiveForChat);
		
		// String ids use the same keys the JSON constructor reads, so a parsed member writes them
		// back unchanged.
		addProperty("role_id", roleId);
		addProperty("profile_id", profileId);
		addProperty("org_designation_id", designationId);
		addProperty("org_department_id", departmentId);
		addProperty("org_location_id", locationId);
		addProperty("employee_number", employeeId);
		addProperty("job_title", jobTitle);
		addProperty("service_user_type", serviceUserType);
		addProperty("reporting_to", reportingTo);
		
		// The raw objects are handed over as stored, without copying or checking.
		addProperty("submittedto", submittedTo);
		addProperty("approver", approver);
		addProperty("contributor", contributor);
		addProperty("reportingManager", reportingManager);
		
		// The raw arrays are handed over as stored, under the keys the constructor reads.
		addProperty("modules", modules);
		addProperty("stages", stages);
		addProperty("multiple_roles", multipleRoles);
		addProperty("site_ids", siteIds);
		addProperty("group_ids", groupIds);
		addProperty("contact_group_ids", contactGroupIds);
		addProperty("monitor_group_ids", monitorGroupIds);
		
		addProperty("user_type", userType);
		
		if (permission != null) {
			// The nested permission converts itself, and its result becomes this member's
			// permission value.
			JSONObject permissionJson = permission.toJSONObject();
			addProperty("permission", permissionJson);
		}
		
		if (!ZODUtil.isEmpty(departments)) {
			// A new array is built on every call, so the output follows the current departments
			// list.
			JSONArray departmentsArr = new JSONArray();
			for (ZODAppDepartment department : departments) {
				JSONObject departmentJson = department.toJSONObject();
				departmentsArr.put(departmentJson);
			}
			addProperty("departments", departmentsArr);
		}
		
		if (!ZODUtil.isEmpty(childServices)) {
			// Built fresh each time from the current childServices list, the same way as
			// departments.
			JSONArray childServicesArr = new JSONArray();
			// Recursive: each child also writes its own child services.
			for (ZODAppMember childService : childServices) {
				JSONObject childServiceJson = childService.toJSONObject();
				childServicesArr.put(childServiceJson);
			}
			addProperty("child_services", childServicesArr);
		}
		
		// The JSON returned is the one built by the superclass, which this method returns
		// unchanged.
		return super.toJSONObject();
	}

	public String getUserType() {
		return userType;
	}

	/**
	 * Stored as given and written back under the user_type key.
	 */
	public ZODAppMember setUserType(String userType) {
		this.userType = userType;
		return this;
	}

}
