/*
 * Base class a product extends: it implements ZohoOneCommonHandler, fills in some of its methods,
 * and adds optional hooks for application association and properties, org domains and DKIM keys,
 * integrations, service messages, Zapp actions, gallery apps and license usage.
 * handleSubscriptionChange is the one abstract method declared here, and interface methods given
 * no body, such as createAccount, remain abstract too. The other methods throw ZohoOneException
 * with UNSUPPORTED_OPERATION, return null, false or -1, or hand back their input unchanged. The
 * handler-class getters return null, so a subclass opts in to a sub-handler by returning that
 * handler's class.
 */
package com.zoho.zohoone;

import com.zoho.zohoone.audit.ZODAuditHandler;
import com.zoho.zohoone.uno.ZODUNOHandler;
import com.zoho.zohoone.vo.ZODAppLicense;
import com.zoho.zohoone.vo.ZODCreatorCustomApp;
import com.zoho.zohoone.vo.ZODOrgDomain;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZohoOneAccountMember;
import com.zoho.zohoone.ziaagent.ZDAgentStudioHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract class which has to be extended by the product to support the operations related to the Account data.
 *
 */
public abstract class ZohoOneHandler implements ZohoOneCommonHandler
{
	/**
	 * Takes association details for several applications as one JSONArray, while
	 * disassociateApplication below removes one childServiceID per call.
	 */
	public boolean associateApplications(ZohoOneURI oneURI, long zid, JSONArray assoicationInfo, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public boolean disassociateApplication(ZohoOneURI oneURI, long zid, long childServiceID, boolean notifyAction, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public List<JSONObject> getApplicationProperties(ZohoOneURI oneURI, long zid, String[] fields, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public boolean updateApplicationProperties(ZohoOneURI oneURI, long zid, String action, JSONObject propertyJSON, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public boolean updateApplicationSpecificFields(ZohoOneURI oneURI, long zid, String action, JSONObject applicationSpecificFieldJson, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Gives the abstract interface method a body, which makes it optional for subclasses; the
	 * ZODAppMember overload of changeOwner in the interface still throws on its own.
	 */
	@Override
	public boolean changeOwner(ZohoOneURI oneURI, long zid, ZohoOneAccountMember newOwnerEntry, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Returns null rather than an empty JSONObject, so a caller must check for null before reading
	 * fields.
	 */
	@Override
	public JSONObject getAccountInfo(ZohoOneURI oneURI, long zid, String fields, JSONObject params) throws ZohoOneException
	{
		return null;
	}
	
	/**
	 * Both getMembersInfo overloads return null by default, whether the lookup is by zuids or by
	 * email ids.
	 */
	@Override
	public List<JSONObject> getMembersInfo(ZohoOneURI oneURI, long zid, String fields, JSONObject params, Long[] zuids) throws ZohoOneException
	{
		return null;
	}
	
	@Override
	public List<JSONObject> getMembersInfo(ZohoOneURI oneURI, long zid, String fields, JSONObject params, String[] emailIds) throws ZohoOneException
	{
		return null;
	}

	@Override
	public boolean updateAccountInfo(ZohoOneURI oneURI, long zid, String fields, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	@Override
	public List<JSONObject>  updateMembersInfo(ZohoOneURI oneURI, long zid, String module, List<JSONObject> dataList) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Each of the four org domain methods takes one zid per call and throws UNSUPPORTED_OPERATION
	 * until overridden.
	 */
	public List<ZODOrgDomain> getAllOrgDomains(ZohoOneURI oneURI, long zid) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public void addOrgDomain(ZohoOneURI oneURI, long zid, ZODOrgDomain orgDomain) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public void updateOrgDomain(ZohoOneURI oneURI, long zid, ZODOrgDomain orgDomain) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public void deleteOrgDomain(ZohoOneURI oneURI, long zid, String orgDomain) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Unlike the org domain methods it takes no zid, only the domain, the selector, a key size and
	 * a regenerate flag.
	 */
	public JSONObject getDomainDkimKey(ZohoOneURI oneURI, String orgDomain, String selector, int keySize, boolean needToRegenerate) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public boolean verifyDomainDkimKey(ZohoOneURI oneURI, String orgDomain, String selector) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * The only abstract method declared in this class, so every concrete subclass must handle
	 * subscription changes for the given services and meta info.
	 */
	public abstract boolean handleSubscriptionChange(ZohoOneURI oneURI, long zid, JSONArray services, JSONObject metaInfo) throws ZohoOneException;
	
	public JSONObject getIntegrationDetails(ZohoOneURI oneURI, long zid, String action, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public JSONArray updateIntegrationDetails(ZohoOneURI oneURI, long zid, String action, JSONArray modifiedEntries, JSONObject AllEntries) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public JSONObject processServiceMessage(ZohoOneURI oneURI, long zid, String identifier, JSONObject message) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	@Override
	public JSONObject handleNotification(ZohoOneURI oneURI, long zid, String module, JSONObject data) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Returns its first argument unchanged and ignores orgID, so an org type of 3 in gives 3 out
	 * unless a subclass overrides it. It declares no checked exception, so an override cannot
	 * throw ZohoOneException.
	 */
	public int getServiceOrgType(int orgTypeBeforeRequestProcessing, long orgID)
	{
		return orgTypeBeforeRequestProcessing;
	}
	
	/**
	 * A null class means the product offers no integration handler; the getters below follow the
	 * same rule for client portal, unified groups, widget, UNO, agent studio and audit handlers.
	 */
	public Class<? extends ZOIntegrationHandler> getIntegrationHandlerClass()
	{
		return null;
	}
	
	public Class<? extends ZOClientPortalHandler> getClientPortalHandlerClass()
	{
		return null;
	}
	
	public Class<? extends ZODGroupHandler> getUnifiedGroupsHandlerClass()
	{
		return null;
	}
	
	public Class<? extends ZOWidgetHandler> getWidgetHandlerClass()
	{
		return null;
	}
	
	public Class<? extends ZODUNOHandler> getUNOHandlerClass()
	{
		return null;
	}
	
	public Class<? extends ZDAgentStudioHandler> getAgentStudioHandlerClass()
	{
		return null;
	}

	public Class<? extends ZODAuditHandler> getAuditHandlerClass() {
		return null;
	}
	
	/**
	 * Returns -1 by default and drops the throws clause, which Java allows in an override. Code
	 * holding a ZohoOneHandler need not catch here, but calls through ZohoOneCommonHandler still
	 * must.
	 */
	@Override
	public long getBundleID(long orgID)
	{
		return -1;
	}
	
	/**
	 * Declares no checked exception, so an override cannot throw ZohoOneException and reports
	 * failure only through its boolean, which is false by default.
	 */
	public boolean syncUsersInfo(ZohoOneURI oneURI, long zid, JSONArray syncedUsers)
	{
		return false;
	}

	/**
	 * Defaults here are null or false rather than an exception, so callers cannot tell an
	 * unsupported call from an empty answer by error code.
	 */
	public JSONObject getServiceDetails(ZohoOneURI oneURI, String serviceName, JSONObject addParams) throws ZohoOneException
	{
		return null;
	}
	
	public boolean enableBundleIntegration(ZohoOneURI oneURI,long organizationID, JSONObject bundleDetailsJson) throws ZohoOneException
	{
		return false;
	}

	public List<ZODResourceObject> getCurrentUserAppSpecificPermissions(ZohoOneURI oneURI, long zid, List<String> permissionPropertyIdentifier, JSONObject params) throws ZohoOneException {
		return null;
	}
	/**
	 * The Zapp action methods, like the gallery, license and free plan methods below, throw
	 * UNSUPPORTED_OPERATION until a subclass overrides them.
	 */
	public List<String> getZappActionsYMLPath(ZohoOneURI oneURI, long zid,JSONObject zuidList) throws ZohoOneException {
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

	public JSONObject getZappActionsData(ZohoOneURI oneURI, long zid,JSONObject inputs) throws ZohoOneException {
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

	public JSONObject getZappActionDynamicData(ZohoOneURI oneURI, long zid,JSONObject dynamicAction) throws ZohoOneException {
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

	public JSONObject getPermissionObject(ZohoOneURI oneURI, long zid, JSONObject zuidMap) throws ZohoOneException {
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

	public List<ZODCreatorCustomApp> getGalleryApps(ZohoOneURI oneURI, long zid, String action, boolean needCurrentUserValidation) throws ZohoOneException {
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

	public void createGalleryApp(ZohoOneURI oneURI, long zid, String action, boolean needCurrentUserValidation, ZODCreatorCustomApp customApp) throws ZohoOneException {
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

	public List<ZODAppLicense> getAppLicenseUsage(ZohoOneURI oneURI, long zid, JSONObject data) throws ZohoOneException {
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

	public boolean handleFreePlanChange(ZohoOneURI oneURI, long zid, JSONObject data) throws ZohoOneException {
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
}
