package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;

import org.json.JSONObject;

/**
 * Specifies the Permission Get Details
 *
 */
public class ZODAppPermission extends ZODResourceObject {
    /**
     * Each flag is a Boolean so that null can mean the key was absent from the input, as distinct
     * from an explicit false.
     */
    private Boolean		isCreateApplication;
    private Boolean		isAccountSetup;
    private Boolean		isSubscription;
    private Boolean		isRemoteSupport;
    private Boolean		isUnattendedAccess;
    private Boolean		isRequestApprover;
    private Boolean		isOrderApprover;
    private Boolean		isApprovalTypeUnlimited;
    private Boolean	 	isVIPUser;
    private Boolean		isAdministrator;
    /**
     * -1 is the value kept when no approval_limit is supplied.
     */
    private long 		approvalLimit			=	-1;
    private String 		projectRoleId;
    
    /**
     * The default passed to each optBooleanObject and optString call is the field's current value.
     * That value is still null here, so a missing key leaves its field null.
     */
    public ZODAppPermission (JSONObject json) {
        this.isCreateApplication			=	json.optBooleanObject("create_application", this.isCreateApplication);
        this.isAccountSetup					=	json.optBooleanObject("account_setup", this.isAccountSetup);
        this.isSubscription					=	json.optBooleanObject("subscription", this.isSubscription);
        this.isRemoteSupport				=	json.optBooleanObject("remote_support", this.isRemoteSupport);
        this.isUnattendedAccess				=	json.optBooleanObject("unattended_access", this.isUnattendedAccess);
        this.isRequestApprover				=	json.optBooleanObject("is_request_approver", this.isRequestApprover);
        this.isOrderApprover				=	json.optBooleanObject("is_order_approver", this.isOrderApprover);
        this.isApprovalTypeUnlimited		=	json.optBooleanObject("is_approval_type_unlimited", this.isApprovalTypeUnlimited);
        this.isVIPUser						=	json.optBooleanObject("is_vip_user", this.isVIPUser);
        this.isAdministrator				=	json.optBooleanObject("is_administrator", this.isAdministrator);
        // ZODUtil.getLong is given the -1 initializer as its fallback argument.
        this.approvalLimit					=	ZODUtil.getLong(json.opt("approval_limit"), this.approvalLimit);
        this.projectRoleId					=	json.optString("project_role_id", this.projectRoleId);
        // Keeps the given object itself as the json field of the base class.
        this.json							=	json;
    }
    
	@Override
	public String getId() {
		// This class has no id field, so there is nothing to return.
		return null;
	}

	@Override
	public ZODUtil.ZODResource getResource() {
		return ZODUtil.ZODResource.APP_PERMISSION;
	}
	
	/**
     * Get the value of isCreateApplication
     *
     * @return the value of isCreateApplication
     */
    public Boolean getIsCreateApplication() {
        return isCreateApplication;
    }

    /**
     * Set the value of isCreateApplication
     *
     * @param isCreateApplication new value of isCreateApplication
     */
    public ZODAppPermission setIsCreateApplication(Boolean isCreateApplication) {
    	this.isCreateApplication			=	isCreateApplication;
    	return this;
    }
    
	/**
     * Get the value of isAccountSetup
     *
     * @return the value of isAccountSetup
     */
    public Boolean getIsAccountSetup() {
        return isAccountSetup;
    }

    /**
     * Set the value of isAccountSetup
     *
     * @param isAccountSetup new value of isAccountSetup
     */
    public ZODAppPermission setIsAccountSetup(Boolean isAccountSetup) {
    	this.isAccountSetup					=	isAccountSetup;
    	return this;
    }
    
	/**
     * Get the value of isSubscription
     *
     * @return the value of isSubscription
     */
    public Boolean getIsSubscription() {
        return isSubscription;
    }

    /**
     * Set the value of isSubscription
     *
     * @param isSubscription new value of isSubscription
     */
    public ZODAppPermission setIsSubscription(Boolean isSubscription) {
    	this.isSubscription					=	isSubscription;
    	return this;
    }
    
	/**
     * Get the value of isRemoteSupport
     *
     * @return the value of isRemoteSupport
     */
    public Boolean getIsRemoteSupport() {
        return isRemoteSupport;
    }

    /**
     * Set the value of isRemoteSupport
     *
     * @param isRemoteSupport new value of isRemoteSupport
     */
    public ZODAppPermission setIsRemoteSupport(Boolean isRemoteSupport) {
    	this.isRemoteSupport				=	isRemoteSupport;
    	return this;
    }
    
	/**
     * Get the value of isUnattendedAccess
     *
     * @return the value of isUnattendedAccess
     */
    public Boolean getIsUnattendedAccess() {
        return isUnattendedAccess;
    }

    /**
     * Set the value of isUnattendedAccess
     *
     * @param isUnattendedAccess new value of isUnattendedAccess
     */
    public ZODAppPermission setIsUnattendedAccess(Boolean isUnattendedAccess) {
    	this.isUnattendedAccess				=	isUnattendedAccess;
    	return this;
    }
    
	/**
     * Get the value of isRequestApprover
     *
     * @return the value of isRequestApprover
     */
    public Boolean getIsRequestApprover() {
        return isRequestApprover;
    }

    /**
     * Set the value of isRequestApprover
     *
     * @param isRequestApprover new value of isRequestApprover
     */
    public ZODAppPermission setIsRequestApprover(Boolean isRequestApprover) {
    	this.isRequestApprover				=	isRequestApprover;
    	return this;
    }
    
	/**
     * Get the value of isOrderApprover
     *
     * @return the value of isOrderApprover
     */
    public Boolean getIsOrderApprover() {
        return isOrderApprover;
    }

    /**
     * Set the value of isOrderApprover
     *
     * @param isOrderApprover new value of isOrderApprover
     */
    public ZODAppPermission setIsOrderApprover(Boolean isOrderApprover) {
    	this.isOrderApprover				=	isOrderApprover;
    	return this;
    }
    
	/**
     * Get the value of isApprovalTypeUnlimited
     *
     * @return the value of isApprovalTypeUnlimited
     */
    public Boolean getIsApprovalTypeUnlimited() {
        return isApprovalTypeUnlimited;
    }

    /**
     * Set the value of isApprovalTypeUnlimited
     *
     * @param isApprovalTypeUnlimited new value of isApprovalTypeUnlimited
     */
    public ZODAppPermission setIsApprovalTypeUnlimited(Boolean isApprovalTypeUnlimited) {
    	this.isApprovalTypeUnlimited		=	isApprovalTypeUnlimited;
    	return this;
    }
    
	/**
     * Get the value of isVIPUser
     *
     * @return the value of isVIPUser
     */
    public Boolean getIsVIPUser() {
        return isVIPUser;
    }

    /**
     * Set the value of isVIPUser
     *
     * @param isVIPUser new value of isVIPUser
     */
    public ZODAppPermission setIsVIPUser(Boolean isVIPUser) {
    	this.isVIPUser						=	isVIPUser;
    	return this;
    }
    
	/**
     * Get the value of isAdministrator
     *
     * @return the value of isAdministrator
     */
    public Boolean getIsAdministrator() {
        return isAdministrator;
    }

    /**
     * Set the value of isAdministrator
     *
     * @param isAdministrator new value of isAdministrator
     */
    public ZODAppPermission setIsAdministrator(Boolean isAdministrator) {
    	this.isAdministrator				=	isAdministrator;
    	return this;
    }
    
	/**
     * Get the value of approvalLimit
     *
     * @return the value of approvalLimit
     */
    public long getApprovalLimit() {
        return approvalLimit;
    }

    /**
     * Set the value of approvalLimit
     *
     * @param approvalLimit new value of approvalLimit
     */
    public ZODAppPermission setApprovalLimit(long approvalLimit) {
    	this.approvalLimit					=	approvalLimit;
    	return this;
    }
    
	/**
     * Get the value of projectRoleId
     *
     * @return the value of projectRoleId
     */
    public String getProjectRoleId() {
        return projectRoleId;
    }

    /**
     * Set the value of projectRoleId
     *
     * @param projectRoleId new value of projectRoleId
     */
    public ZODAppPermission setProjectRoleId(String projectRoleId) {
    	this.projectRoleId					=	projectRoleId;
    	return this;
    }
    
    @Override
    public JSONObject toJSONObject() {
    	// All properties are added before delegating to super.toJSONObject(), whose result is
    	// returned.
    	addProperty("create_application", this.isCreateApplication);
    	addProperty("account_setup", this.isAccountSetup);
    	addProperty("subscription", this.isSubscription);
    	addProperty("remote_support", this.isRemoteSupport);
    	addProperty("unattended_access", this.isUnattendedAccess);
    	addProperty("is_request_approver", this.isRequestApprover);
    	addProperty("is_order_approver", this.isOrderApprover);
    	addProperty("is_approval_type_unlimited", this.isApprovalTypeUnlimited);
    	addProperty("is_vip_user", this.isVIPUser);
    	addProperty("is_administrator", this.isAdministrator);
    	// approval_limit is added even while it still holds -1. The profile and role classes
    	// instead skip iam_sorg_role at -1.
    	addProperty("approval_limit", this.approvalLimit);
    	addProperty("project_role_id", this.projectRoleId);
    	return super.toJSONObject();
    }
}
