/*
 * Calls the bundle's internal service-integration REST endpoints to create, update and revoke an
 * org's support access for a zaaid, and to assign, transfer and remove support members under it.
 * Every public method first runs validateRequestData, then checks its own numeric arguments,
 * builds a URL from the internal base URL and bundle org id, and sends JSON through
 * ZohoOneAPIUtil. Creates and updates return whatever getRequestStatus reports. The two DELETE
 * calls parse the response themselves and return true only on a 204 status code. ZohoOneExceptions
 * pass through unchanged, and any other exception is wrapped as UNKNOWN_ERROR.
 */
package com.zoho.zohoone.api;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsUtil;
import com.zoho.zohoone.ZohoOneAPIUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZohoOneOrg;

import java.net.HttpURLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZODSupportAccessAPI {

	private static final Logger LOGGER = Logger.getLogger(ZODSupportAccessAPI.class.getName());

	/**
	 * Shared guard for every public call: a null org is rejected as UNSUPPORTED_OPERATION, while a
	 * bundle org id of -1, an app name rejected by IAMUtil.isValid, or a zaaid of zero or below is
	 * rejected as INVALID_REQUST_DATA.
	 */
	private static void validateRequestData(ZohoOneOrg zoOrg, String appName, long zaaid) throws ZohoOneException {
		if(zoOrg == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		long orgId = zoOrg.getBundleOrgId();
		if(orgId == -1 || !IAMUtil.isValid(appName) || zaaid <= 0) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
	}

	public static boolean createSupportAccess(ZohoOneOrg zoOrg, String appName, long zaaid, long duration) throws ZohoOneException {
		validateRequestData(zoOrg, appName, zaaid);
		// A duration of zero or less is rejected before any URL or body is built.
		if(duration <= 0) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		long orgId = zoOrg.getBundleOrgId();
		try {
			String apiURL = ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL(zoOrg)+ "/serviceinteg/orgs/" + orgId + "/supportaccess";
			JSONObject resourceJSON = new JSONObject();
			resourceJSON.put("duration", duration);
			resourceJSON.put("zaaid", zaaid);
			resourceJSON.put("app_name", appName);
			// The body is wrapped as {"supportaccess": {duration, zaaid, app_name}}, so the zaaid
			// travels in the body here, whereas the update and delete calls put it in the URL
			// path.
			JSONObject dataJSON = new JSONObject().put("supportaccess", resourceJSON);
			return ZohoOneAPIUtil.getRequestStatus(apiURL, null, "POST", dataJSON, true);
		}
		catch(Exception e) {
			// ZohoOneExceptions from the helper are rethrown unchanged so their error codes
			// survive; only other exceptions become UNKNOWN_ERROR.
			if(e instanceof ZohoOneException) {
				throw (ZohoOneException) e;
			}
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}
	}

	public static boolean updateSupportAccess(ZohoOneOrg zoOrg, String appName, long zaaid, long duration) throws ZohoOneException {
		validateRequestData(zoOrg, appName, zaaid);
		if(duration <= 0) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		long orgId = zoOrg.getBundleOrgId();
		try {
			// The zaaid identifies the existing access in the path, so the body carries only
			// duration and app_name.
			String apiURL = ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL(zoOrg)+ "/serviceinteg/orgs/" + orgId + "/supportaccess/"+zaaid;
			JSONObject resourceJSON = new JSONObject();
			resourceJSON.put("duration", duration);
			resourceJSON.put("app_name", appName);
			JSONObject dataJSON = new JSONObject().put("supportaccess", resourceJSON);
			return ZohoOneAPIUtil.getRequestStatus(apiURL, null, "PUT", dataJSON, true);
		}
		catch(Exception e) {
			if(e instanceof ZohoOneException) {
				throw (ZohoOneException) e;
			}
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}
	}

	public static boolean revokeSupportAccess(ZohoOneOrg zoOrg, String appName, long zaaid) throws ZohoOneException {
		validateRequestData(zoOrg, appName, zaaid);
		long orgId = zoOrg.getBundleOrgId();
		try {
			String apiURL = ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL(zoOrg)+ "/serviceinteg/orgs/" + orgId + "/supportaccess/"+zaaid;
			// A DELETE carries no body here, so the app name is passed as the x_app_name URL
			// parameter instead.
			StringBuilder urlParamsSB = new StringBuilder().append("&x_app_name=").append(appName);
			String responseStr = ZohoOneAPIUtil.getResponseAsString(apiURL, urlParamsSB.toString(), "DELETE", null, true, true);
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response : {1}", new Object[]{apiURL, responseStr});
			JSONObject responseJSON = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(responseJSON.opt("status_code"));
			// Only 204 No Content counts as success; any other status code throws
			// INVALID_API_RESPONSE with the whole response attached as error info.
			if(statusCode != HttpURLConnection.HTTP_NO_CONTENT) {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				ZohoOneException zex = new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
				if(responseJSON.has("errors")) {
					// The custom error code is taken from the first entry of the errors array, so
					// a response like {"errors":[{"code":"X"}]} sets X.
					zex.setCustomErrorCode(responseJSON.optJSONArray("errors").optJSONObject(0).optString("code"));
				}
				zex.setErrorInfo(responseJSON);
				throw zex;
			}
			return true;
		}
		catch(Exception e) {
			if(e instanceof ZohoOneException) {
				throw (ZohoOneException) e;
			}
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}
	}

	public static boolean assignSupportMember(ZohoOneOrg zoOrg, String appName, long zaaid, long zuid) throws ZohoOneException {
		validateRequestData(zoOrg, appName, zaaid);
		// zuid names the member to assign under this support access and must be positive.
		if(zuid <= 0) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		long orgId = zoOrg.getBundleOrgId();
		try {
			String apiURL = ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL(zoOrg)+ "/serviceinteg/orgs/" + orgId + "/supportaccess/"+zaaid+"/supportmember";
			JSONObject resourceJSON = new JSONObject();
			resourceJSON.put("zuid", zuid);
			resourceJSON.put("app_name", appName);
			JSONObject dataJSON = new JSONObject().put("supportmember", resourceJSON);
			return ZohoOneAPIUtil.getRequestStatus(apiURL, null, "POST", dataJSON, true);
		}
		catch(Exception e) {
			if(e instanceof ZohoOneException) {
				throw (ZohoOneException) e;
			}
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}
	}

	public static boolean transferSupportMember(ZohoOneOrg zoOrg, String appName, long zaaid, long zuid, long transferZuid) throws ZohoOneException {
		validateRequestData(zoOrg, appName, zaaid);
		// zuid is the current member and goes into the URL path, while transferZuid is sent as the
		// body's zuid; both must be positive.
		if(zuid <= 0 || transferZuid <= 0) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		long orgId = zoOrg.getBundleOrgId();
		try {
			String apiURL = ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL(zoOrg)+ "/serviceinteg/orgs/" + orgId + "/supportaccess/"+zaaid+"/supportmember/"+zuid;
			JSONObject resourceJSON = new JSONObject();
			resourceJSON.put("zuid", transferZuid);
			resourceJSON.put("app_name", appName);
			JSONObject dataJSON = new JSONObject().put("supportmember", resourceJSON);
			return ZohoOneAPIUtil.getRequestStatus(apiURL, null, "PUT", dataJSON, true);
		}
		catch(Exception e) {
			if(e instanceof ZohoOneException) {
				throw (ZohoOneException) e;
			}
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}
	}

	public static boolean unAssignSupportMember(ZohoOneOrg zoOrg, String appName, long zaaid, long zuid) throws ZohoOneException {
		validateRequestData(zoOrg, appName, zaaid);
		if(zuid <= 0) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		long orgId = zoOrg.getBundleOrgId();
		try {
			String apiURL = ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL(zoOrg)+ "/serviceinteg/orgs/" + orgId + "/supportaccess/"+zaaid+"/supportmember/"+zuid;
			StringBuilder urlParamsSB = new StringBuilder().append("&x_app_name=").append(appName);
			// Same DELETE handling as revokeSupportAccess: the app name goes as a URL parameter,
			// and success requires a 204 status code.
			String responseStr = ZohoOneAPIUtil.getResponseAsString(apiURL, urlParamsSB.toString(), "DELETE", null, true, true);
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response : {1}", new Object[]{apiURL, responseStr});
			JSONObject responseJSON = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(responseJSON.opt("status_code"));
			if(statusCode != HttpURLConnection.HTTP_NO_CONTENT) {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				ZohoOneException zex = new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
				if(responseJSON.has("errors")) {
					zex.setCustomErrorCode(responseJSON.optJSONArray("errors").optJSONObject(0).optString("code"));
				}
				zex.setErrorInfo(responseJSON);
				throw zex;
			}
			return true;
		}
		catch(Exception e) {
			if(e instanceof ZohoOneException) {
				throw (ZohoOneException) e;
			}
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}
	}
}
