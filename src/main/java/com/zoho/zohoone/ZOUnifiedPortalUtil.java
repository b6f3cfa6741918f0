/*
 * Wraps client-portal operations on a ZohoOneOrg and builds redirect URLs for service portals. The
 * activate, add and notify methods first call validateAccess, which rejects a null org or one that
 * is not a unified client portal with UNSUPPORTED_OPERATION, and then delegate to ZohoOneAPIUtil.
 * getRedirectURL looks up the service's app account through IAMProxy and takes its parent bundle
 * org type and portal id. It appends these, the service ids and URL-encoded values to the server's
 * "/credirect" path.
 */
package com.zoho.zohoone;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.ZohoOneUtil.Operation;
import com.zoho.zohoone.vo.ZohoOneOrg;

import java.util.List;

import org.json.JSONObject;

public class ZOUnifiedPortalUtil {

	public static ZohoOneOrg getPortalOrg(int orgType, long zaaid) throws Exception{
		// A value of -1 for either argument counts as unset, and the call is rejected instead of
		// being passed on.
		if(orgType != -1 && zaaid != -1){
			return ZohoOneAPIUtil.getClientPortalOrg(orgType, zaaid);
		}else {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
	}
	public static boolean activateClients(ZohoOneOrg zoOrg,List<Long> zuids,List<String> emails,long currentUserId,String appName,long zaaid,JSONObject params) throws Exception{
		validateAccess( zoOrg );
		return ZohoOneAPIUtil.activateUsers(zoOrg, zuids, emails, currentUserId, appName, zaaid, params);
	}

	public static JSONObject addClient(ZohoOneOrg zoOrg,String appName,long zaaid,String emailId,String firstName,String lastName,JSONObject otherParams ) throws Exception{
		validateAccess( zoOrg );
		return ZohoOneAPIUtil.addUser(zoOrg, appName, zaaid, emailId, firstName, lastName, otherParams);
	}

	public static boolean sendServiceNotification(ZohoOneOrg postedZOOrg,long zaaid,String appName,String action,Operation operation,JSONObject resourceObject,JSONObject params) throws ZohoOneException{
		validateAccess( postedZOOrg );
		return ZohoOneAPIUtil.sendServiceNotification(postedZOOrg,zaaid,appName,action,operation,resourceObject,params);
	}

	/**
	 * Returns null when no app account exists for the org type and portal id. Throws
	 * INVALID_REQUST_DATA when the lookup fails, when action or serviceName is null, or when the
	 * account has no parent bundle (org type or id of -1). serviceurl is added only when it is
	 * non-empty, while extraParam is appended as given, without encoding.
	 */
	public static String getRedirectURL(int orgType, long servicePortalId, String action, String serviceName,
			String serviceURL, String extraParam) throws ZohoOneException {
		AppAccount appAccount = null;
		try {
			appAccount = IAMProxy.getInstance().getAppAccountVOAPI().getAppAccount(orgType, servicePortalId);
		} catch (IAMException e) {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA, "Facing Issue fetching the AppAccount orgType : "+orgType+" (or) portal ID : "+servicePortalId);
		}
		if(appAccount == null) {
			return null;
		}
		int bundleOrgType=appAccount.getParentOrgType();
		long bundlePortalId=appAccount.getParentZaaid();
		if(action == null || serviceName == null || bundleOrgType == -1 || bundlePortalId == -1){
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA,"These param values should not be null action : "+action+" serviceName : "+serviceName+" AppAccount : "+appAccount+" Bundle OrgType : "+bundleOrgType+" Bundle Portal ID : "+bundlePortalId);
		}
		String serverURL = ZohoOneAPIUtil.getCustomActionURL(ZODUtil.CustomAgentURL.WEB_REDIRECT_URL, (String) AccountsConfiguration.ZOHOONE_SERVER_URL.getValue());
		StringBuilder sb = new StringBuilder(serverURL).append("/credirect");
		// Example: bundle 10/555 and service 20/777 give
		// "/credirect?org_type=10&portal_id=555&service_org_type=20&service_portal_id=777"
		// followed by the URL-encoded action, servicename and serviceurl parameters.
		sb.append("?org_type="+bundleOrgType);
		sb.append("&portal_id="+bundlePortalId);
		sb.append("&service_org_type="+orgType);
		sb.append("&service_portal_id="+servicePortalId);
		sb.append("&action="+IAMEncoder.encodeURL(action));
		sb.append("&servicename="+IAMEncoder.encodeURL(serviceName));
		if(serviceURL != null && !serviceURL.isEmpty()){
			sb.append("&serviceurl="+IAMEncoder.encodeURL(serviceURL));
		}
		
		if(extraParam != null){
			// Example: extraParam "a=1" becomes "&a=1", "&a=1" is kept as is, and an empty string
			// adds nothing.
			if(!extraParam.isEmpty() && extraParam.charAt(0) != '&'){
				sb.append('&');	
			}
			sb.append(extraParam);
		}
		return sb.toString();
	}

	private static void validateAccess( ZohoOneOrg zoOrg ) throws ZohoOneException{
		if( zoOrg == null || !zoOrg.isUnifiedClientPortal()){
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);	
		}
	}
	
}
