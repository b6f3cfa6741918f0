/*
 * Finds the directory org that a service org or app account belongs to, and passes user,
 * pending-user and SSO operations on to ZohoOneAPIUtil. getCurrentDirectoryAccount first returns
 * the request-bundled org if it is a directory. Otherwise it takes the type and id of the current
 * app account, or else the current service org, and hands them to getDirectoryAccount. That method
 * maps the pair to a directory id through getAssociatedDirectoryId and then loads the org by that
 * id. Throughout, -1 means "no directory". isValidBundleID separately checks an account's
 * "zo.account.type" attribute against a service name.
 */
package com.zoho.zohoone;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.zoho.accounts.AccountsConstants;
import com.zoho.zohoone.vo.ZohoOneOrg;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZohoDirectoryUtil {
	
	private static final Logger LOGGER = Logger.getLogger(ZohoDirectoryUtil.class.getName());

	/**
	 * App-account types are read as an AppAccount and every other type as a ServiceOrg. The result
	 * stays -1 when that lookup returns null.
	 */
	public static long getAssociatedDirectoryId(int orgType, long zaaid) throws ZohoOneException
	{	
		long parentZaaid = -1;
		if (AccountsConstants.OrgType.isAppAccountType(orgType))
		{
			AppAccount aa = ZohoOneUtil.getAppAccount(orgType, zaaid);
			if (aa != null)
			{
				parentZaaid = aa.getDirectoryZaaid();
			}
		}
		else
		{
			ServiceOrg sorg = ZohoOneUtil.getServiceOrg(orgType, zaaid);
			if (sorg != null)
			{
				parentZaaid = sorg.getDirectoryZaaid();
			}
		}
		return parentZaaid;
	}
	
	public static ZohoOneOrg getCurrentDirectoryAccount() throws Exception
	{
		ZohoOneOrg zoRequestBundleOrg = ZohoOneUtil.getOneHandlerRequestBundleOrg();
		if(zoRequestBundleOrg != null && zoRequestBundleOrg.isDirectory()) {
			return zoRequestBundleOrg;
		}
		int orgType = -1;
		long zaaid = -1;
		// When both an app account and a service org are present, the app account's type and ZAAID
		// are used. If neither is present, zaaid stays -1 and null is returned.
		AppAccount aa = IAMUtil.getCurrentAppAccount();
		ServiceOrg sorg = IAMUtil.getCurrentServiceOrg();
		if (aa != null)
		{
			orgType = aa.getOrgType();
			zaaid = aa.getZAAID();
		}
		else if (sorg != null)
		{
			orgType = sorg.getOrgType();
			zaaid = sorg.getZSOID();
		}
		if(zaaid == -1)
		{
			return null;
		}
		return getDirectoryAccount(orgType, zaaid);
	}
	
	/**
	 * Returns null in two cases: when no directory is linked, and when the linked id resolves to
	 * no org. Only the second case is logged.
	 */
	public static ZohoOneOrg getDirectoryAccount(int orgType, long zaaid) throws Exception
	{
		long associatedOrgId = getAssociatedDirectoryId(orgType, zaaid);
		if(associatedOrgId == -1)
		{
			return null;
		}
		ZohoOneOrg zoOrg = getDirectoryAccountById(associatedOrgId);
		if (zoOrg == null)
		{
			LOGGER.log(Level.WARNING, "Unknown ZohoONE Org. ZSOID : {0}, ZohoOne ZAAID : {1}",new Object[]{zaaid, associatedOrgId}); //no i18n
			return null;
		}
		return zoOrg;
	}
	
	public static ZohoOneOrg getDirectoryAccountById(long zohoOneOrgId) throws Exception{
		return ZohoOneAPIUtil.getZohoOneOrgByOrgId(zohoOneOrgId);
	}

	/**
	 * Like the methods below it, this only delegates, so any validation happens in ZohoOneAPIUtil.
	 */
	public static boolean activateUsers(ZohoOneOrg zostore, List<Long> zuids, List<String> emails, long currentUserId,
			String currentServiceName, long currentOrgId,  JSONObject params) throws Exception {
		return ZohoOneAPIUtil.activateUsers(zostore, zuids, emails, currentUserId, currentServiceName, currentOrgId, params);
	}

	public static JSONObject addUser(ZohoOneOrg zohoOneAccount, String currentServiceName, long currentAccountId,
			String emailId, String firstName, String lastName, JSONObject otherParams) throws Exception {
		return ZohoOneAPIUtil.addUser(zohoOneAccount, currentServiceName, currentAccountId, emailId, firstName, lastName, otherParams);
	}

	public static JSONObject confirmPendingUser(ZohoOneOrg zostore, String serviceName, long appDirectoryId,
			String emailId, JSONObject otherInfoJson) throws ZohoOneException {
		return ZohoOneAPIUtil.confirmPendingUser(zostore, serviceName, appDirectoryId, emailId, otherInfoJson);
	}



	public static String getSSOUrl(ZohoOneOrg zostore, String currentServiceName, long currentAppDirectoryId, String returnURL,
			String resource) throws ZohoOneException {
		return ZohoOneAPIUtil.getSSOUrl(zostore, currentServiceName, currentAppDirectoryId, returnURL, resource);
	}

	/**
	 * Returns true only when the account exists and its "zo.account.type" attribute equals
	 * serviceName ignoring case. For example, an attribute of "CRM" with serviceName "crm" gives
	 * true. A null type, a non-positive zsid or an invalid name gives false at once.
	 */
	public static boolean isValidBundleID(long zsid,String serviceName,AccountsConstants.OrgType orgType){
		if(orgType == null || zsid <= 0 || !IAMUtil.isValid(serviceName)){
			return false;
		}
		String attributeKey = "zo.account.type";
		String accountAttribute = null;
		IAMProxy iamInstance = IAMProxy._getIAMInstance();
		int type = orgType.getType();
		try {
			if (orgType.isAppAccountType()) {
				AppAccountVOAPI appAccountVOAPI = iamInstance.getAppAccountVOAPI();
				AppAccount appAccount = appAccountVOAPI.getAppAccount(type, zsid);
				if(appAccount == null){
					return false;
				}
				// App accounts read the attribute through a separate VOAPI call that takes the id
				// as a string, while service orgs read it from the org's properties.
				accountAttribute = iamInstance.getAppAccountVOAPI().getAppAccountAttribute(type, String.valueOf(zsid), attributeKey);
			} else if (orgType.isServiceOrg()) {
				ServiceOrg serviceOrg = iamInstance.getServiceOrgAPI().getServiceOrg(type, zsid);
				if(serviceOrg == null){
					return false;
				}
				accountAttribute = serviceOrg.getProperty(attributeKey);
			}
			// For a type that is neither an app account nor a service org, accountAttribute is
			// still null here, so the result is false.
			if(!IAMUtil.isValid(accountAttribute)){
				return false;
			}
			return serviceName.equalsIgnoreCase(accountAttribute);
		} 
		catch (IAMException ex) {
			// An IAMException is logged and turned into false instead of being thrown to the
			// caller.
			LOGGER.log(Level.SEVERE, ZODUtil.join("[VOAPI] Appaccount does not exist for ZAAID :: ", zsid), ex);
		}
		return false;
		
	}
	
}
