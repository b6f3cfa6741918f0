/*
 * Calls a remote bundle server's internal REST API on behalf of this service. It finds the bundle
 * org that a local org or app account belongs to, fetches and caches that org, loads shared system
 * properties, and sends user, integration, notification, SSO and signup-check requests. Most
 * methods build an endpoint from a root chosen by getZOInternalURL, the account-type lookup or the
 * configured default. They pass it to getResponseAsString, which adds current_user, ticket and
 * servicename query parameters plus a system signature, and then read status_code from the
 * returned JSON. Static state is shared by all calls: systemProperties, refreshed once its
 * expire_time passes; customURLsJson, set by setCommunicationURLs and merged into those
 * properties; and several LRU maps with a two-minute lifetime. The _activateUsers and
 * _sendServiceNotification variants take the acting user, ticket and IP as arguments instead of
 * reading the current request.
 */
package com.zoho.zohoone;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.security.LRUCacheMap;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.resource.util.RESTUtil;
import com.zoho.zohoone.vo.ZohoOneOrg;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the caches, system properties and custom URLs below are shared by all
 * callers of this class in the same class loader.
 */
public class ZohoOneAPIUtil {

	private static final Logger LOGGER = Logger.getLogger(ZohoOneAPIUtil.class.getName());
	
	/**
	 * Lifetime in milliseconds, 120000 or two minutes. It is the expiry of every LRU map below and
	 * is also used by isCacheExpired against the validated_time stamped on cached entries.
	 */
	private static final int SERVICE_CACHE_VALIDITY = 120000; //Immutable
	/**
	 * Org objects from the direct fetch path in getZohoOneOrgByOrgId, keyed by bundle org id. A
	 * stale entry still found here is returned when the server answers 502 or 503 or refuses the
	 * connection.
	 */
	private static final LRUCacheMap<Long, ZohoOneOrg> ZOHO_ONE_ORG_CACHE = new LRUCacheMap(10000, 500, SERVICE_CACHE_VALIDITY, TimeUnit.MILLISECONDS);
	/**
	 * Org objects built by getZohoOneOrgByOrgIdFromCache, held in a separate map so the direct
	 * path and the agent cache path do not overwrite each other's entries.
	 */
	private static final LRUCacheMap<Long, ZohoOneOrg> ZOHO_ONE_ORG_AGENTCACHE = new LRUCacheMap(10000, 500, SERVICE_CACHE_VALIDITY, TimeUnit.MILLISECONDS);

	/**
	 * Per org id, a map of zuid to the old-version flag. isUnifiedUIOldVersion stores only true
	 * results, so a missing zuid means the server is asked again.
	 */
	private static final LRUCacheMap<Long, Map<Long, Boolean>> UNIFIEDUI_OLD_VERSION = new LRUCacheMap(10000, 500, SERVICE_CACHE_VALIDITY, TimeUnit.MILLISECONDS);
	/**
	 * Last good system properties object, or null until one arrives. Its expire_time field decides
	 * when getSystemProperties refetches, and overWriteWithCustomURLs writes custom URL keys into
	 * it.
	 */
	private static JSONObject systemProperties = null;
	/**
	 * SSO checker results keyed by getSSOCacheKey. An entry holding only validated_time records
	 * that the server answered 404 for that org and app.
	 */
	private static final LRUCacheMap<String, JSONObject> SSO_DATA_CACHE = new LRUCacheMap(10000, 500, SERVICE_CACHE_VALIDITY, TimeUnit.MILLISECONDS);
	/**
	 * App names split from the comma-separated force_allowed_to_create_check property;
	 * isAllowedToCreate checks users without an org only for services in this list. Entries are
	 * not trimmed, so a space after a comma stays part of the name.
	 */
	private static List<String> forceAllowedToCreateCheckApps;
	
	/**
	 * URL overrides stored by setCommunicationURLs; read by getCustomActionURL and merged into
	 * systemProperties when the server allows custom URLs.
	 */
	private static JSONObject customURLsJson = null;
	
	/**
	 * Returns the parent zaaid of an app account or service org only when the parent's org type is
	 * one of five accepted types (ZBSMSORG, 16, DIRECTORY, ONE, ZBSM). It returns -1 when the
	 * lookup gives null or the parent type is anything else, and getZohoOneOrg treats -1 as no
	 * bundle org.
	 */
	public static long getAssociatedOrgId(int orgType, long zaaid) throws ZohoOneException {
		long parentZaaid = -1;

		// App account types are read through AppAccount and all other types through ServiceOrg;
		// both branches test the same parent types.
		if (AccountsConstants.OrgType.isAppAccountType(orgType)) {
			AppAccount aa = ZohoOneUtil.getAppAccount(orgType, zaaid);
				// Example: a parent of type DIRECTORY with parent zaaid 500 yields 500, while an
				// unlisted parent type yields -1 even though a parent exists.
				parentZaaid = aa != null && (aa.getParentOrgType() == AccountsConstants.OrgType.ZBSMSORG.getType()
				|| aa.getParentOrgType() == 16
				|| aa.getParentOrgType() == AccountsConstants.OrgType.DIRECTORY.getType()
				|| aa.getParentOrgType() == AccountsConstants.OrgType.ONE.getType()
                                                        || aa.getParentOrgType() == AccountsConstants.OrgType.ZBSM.getType()
				
				
				) ? aa.getParentZaaid() : -1;
		}
		else {
			ServiceOrg sorg = ZohoOneUtil.getServiceOrg(orgType, zaaid);
			parentZaaid = sorg != null && (sorg.getParentOrgType() == AccountsConstants.OrgType.ZBSMSORG.getType()
			|| sorg.getParentOrgType() == 16
			|| sorg.getParentOrgType() == AccountsConstants.OrgType.DIRECTORY.getType()
			|| sorg.getParentOrgType() == AccountsConstants.OrgType.ONE.getType()

                                                        || sorg.getParentOrgType() == AccountsConstants.OrgType.ZBSM.getType()
			
			) ? sorg.getParentZaaid() : -1;

		}
		return parentZaaid;

	}

	/**
	 * Same as the three-argument form with no AppAccount supplied, so the account is looked up
	 * from orgType and zaaid.
	 */
	public static long getAssociatedClientPortalId(int orgType, long zaaid) throws ZohoOneException {
		return getAssociatedClientPortalId(orgType, zaaid, null);
	}

	/**
	 * Narrower than getAssociatedOrgId: only app accounts are read, and only ONE and DIRECTORY
	 * parents count. A caller already holding the AppAccount passes it to skip a second lookup;
	 * orgType and zaaid are then used only when aa is null.
	 */
	public static long getAssociatedClientPortalId(int orgType, long zaaid, AppAccount aa) throws ZohoOneException {

		long mappedPortalId = -1;

		if (aa == null) {
			aa = ZohoOneUtil.getAppAccount(orgType, zaaid);
		}

		if (aa != null) {
			if (aa.getParentOrgType() == AccountsConstants.OrgType.ONE.getType()
					|| aa.getParentOrgType() == AccountsConstants.OrgType.DIRECTORY.getType()) {
				return aa.getParentZaaid();
			}
		}

		return mappedPortalId;
	}

	/**
	 * Returns the cached system properties and refetches them once expire_time has passed. appName
	 * only shapes the refetch request; the result is shared by every app until its next expiry.
	 */
	public static JSONObject getSystemProperties(String appName) throws ZohoOneException {
		try {
			// With no properties yet, expireTime is -1, so -1 minus the current time is negative
			// and a fetch is forced. With expire_time set to now plus 60000, the difference is
			// positive and the cached object is returned.
			long expireTime = systemProperties != null ? AccountsUtil.getLong(systemProperties.opt("expire_time")) : -1;
			boolean isExpired = (expireTime - System.currentTimeMillis()) < 0;
			if (isExpired) {
				String apiURL = ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL() + "/serviceinteg/systemproperties";
				StringBuilder paramsBuilder = new StringBuilder();
				if (appName != null) {
					paramsBuilder.append("app_name=").append(appName);
				}
				String responseStr = getResponseAsString(apiURL, paramsBuilder.toString(), true, false);
				LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response : {1}", new Object[] {apiURL, responseStr});

				JSONObject json = new JSONObject(responseStr);
				int statusCode = AccountsUtil.getInt(json.opt("status_code"));
				// A non-200 answer keeps the previous object, which may still be null, and leaves
				// its expire_time unchanged, so the next call tries again.
				if (statusCode != HttpURLConnection.HTTP_OK) {
					LOGGER.log(Level.WARNING, "Invalid API Response. Status Code : {0}", statusCode);
				}
				else {
					JSONArray systemPropertiesArray = json.optJSONArray("systemproperties");
					// Only the first array element is used; a missing array throws here and ends
					// in the catch below.
					systemProperties = (JSONObject) systemPropertiesArray.get(0);
					// The force list is replaced only when the property is present and not null;
					// otherwise the list from an earlier load stays in effect.
					if(systemProperties.has("force_allowed_to_create_check") && !systemProperties.isNull("force_allowed_to_create_check")) {
						forceAllowedToCreateCheckApps = Arrays.asList(systemProperties.optString("force_allowed_to_create_check").split(","));
					}
					overWriteWithCustomURLs(); //If custom url loaded when not available, its been overwritten on load with reloaded properties
				}
			}
		}
		catch(Exception e) {
			//If any issue in connecting to Server, then we have to hold the old objects for 5 more minutes so that this call doesn't trigger again.
			if (systemProperties != null) {
				// With no earlier object there is nothing to extend, so each following call
				// retries the fetch.
				systemProperties.put("expire_time", System.currentTimeMillis() + 300000L);
			}
			LOGGER.log(Level.WARNING, "ZOHOONE Server not connected - exception {0}", e);
		}
		return systemProperties;
	}
	
	/**
	 * Copies every custom URL key into systemProperties, overriding the server's value, but only
	 * when the server sets allow_custom_urls to true. Values are read with optString, so each is
	 * stored as a string.
	 */
	private static void overWriteWithCustomURLs() {
		if (systemProperties!=null && systemProperties.optBoolean("allow_custom_urls")) {
			if(!ZODUtil.isEmpty(customURLsJson)) {
				LOGGER.log(Level.INFO, "Custom URLS are being loaded from agent data");
				Iterator<String> keys = customURLsJson.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					systemProperties.put(key, customURLsJson.optString(key));
				}
			}
			return;
		}
		// Reached when properties are missing or custom URLs are disabled. A setCommunicationURLs
		// call made before the first property load lands here, and getSystemProperties applies the
		// stored URLs once properties arrive.
		LOGGER.log(Level.WARNING, "System property is {0}, So unable to include custom URLs.", (systemProperties == null) ? "NULL":"Disabled");
	}

	/**
	 * Tells whether a user sees the old unified UI in an org. A null org throws, and an org id or
	 * zuid of -1 answers false. Any failure, including a non-200 answer or a connection error, is
	 * turned into false.
	 */
	public static boolean isUnifiedUIOldVersion(ZohoOneOrg zoOrg, long zuid) throws ZohoOneException {
		if(zoOrg == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		try {
			long orgId = zoOrg.getOrgId();
			if (orgId == -1 || zuid == -1) {
				return false;
			} 
			
			// Only true results live in the cache, so a hit here returns true, and a false result
			// is asked for again on each call.
			if(UNIFIEDUI_OLD_VERSION.containsKey(orgId)){
				Map<Long, Boolean> map = UNIFIEDUI_OLD_VERSION.get(orgId);
				if(map != null && map.containsKey(zuid)){
					return map.get(zuid);
				}
			}

			String apiURL = ZohoOneAPIUtil.getFetchOrgURL(zoOrg.getOrgId()) + "/users/" + zuid + "/unifieduiproperties";
			String responseStr = getResponseAsString(apiURL, null, true, false);
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response : {1}", new Object[] {apiURL, responseStr});

			JSONObject json = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(json.opt("status_code"));
			if (statusCode != HttpURLConnection.HTTP_OK) {
				LOGGER.log(Level.WARNING, "Invalid API Response. Status Code : {0}", statusCode);
				return false;
			}
			
			// Reads is_old_version from the first array element; a missing array throws and the
			// catch answers false.
			JSONArray unifieduiPropertiesArray = json.optJSONArray("unifieduiproperties");
			JSONObject jsonObj = (JSONObject) unifieduiPropertiesArray.get(0);
			boolean isOldVersion = jsonObj.optBoolean("is_old_version");
			if(!isOldVersion) {
				return false;
			}
			// The per-org map is created on first use and stored once; later zuids are added to
			// the map the cache already holds.
			Map<Long, Boolean> map = UNIFIEDUI_OLD_VERSION.containsKey(orgId)? UNIFIEDUI_OLD_VERSION.get(orgId) : new HashMap<Long, Boolean>();
			map.put(zuid,isOldVersion);
			if(!UNIFIEDUI_OLD_VERSION.containsKey(orgId)) {
				UNIFIEDUI_OLD_VERSION.put(orgId, map);
			}
			return isOldVersion;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "ZOHOONE Server not connected - exception {0}", e);
			return false;
		}
	}

	/**
	 * Resolves the parent bundle org of a local org and fetches it. Returns null when there is no
	 * accepted parent or no org is built; fetch errors propagate to the caller.
	 */
	public static ZohoOneOrg getZohoOneOrg(int orgType, long zaaid) throws Exception {
		long associatedOrgId = getAssociatedOrgId(orgType, zaaid);
		if (associatedOrgId == -1) {
			return null;
		}
		
		ZohoOneOrg zoOrg = ZohoOneAPIUtil.getZohoOneOrgByOrgId(associatedOrgId);
		if (zoOrg == null) {
			LOGGER.log(Level.WARNING, "Unknown ZohoONE Org. ZSOID : {0}, ZohoOne ZAAID : {1}", new Object[] {zaaid, associatedOrgId});
			return null;
		}

		return zoOrg;

	}

	/**
	 * Fetches the bundle org behind a client portal app account. It reads the AppAccount once and
	 * reuses it for both the parent lookup and the parent-type filter. A null account yields -1
	 * from getAssociatedClientPortalId, so the method returns before aa.getParentOrgType() is
	 * reached.
	 */
	public static ZohoOneOrg getClientPortalOrg(int orgType, long zaaid) throws Exception {

		AppAccount aa = ZohoOneUtil.getAppAccount(orgType, zaaid);
		
		long associatedOrgId = getAssociatedClientPortalId(orgType, zaaid, aa);

		if (associatedOrgId == -1) {
			return null;
		}
		
		// The parent org type is sent to the server as filter_cp_parent_orgtype.
		ZohoOneOrg zoOrg = ZohoOneAPIUtil.getZohoOneOrgByOrgId(associatedOrgId, aa.getParentOrgType());
		if (zoOrg == null) {
			LOGGER.log(Level.WARNING, "UNknown Bundle Org. Service Portal ZAAID : {0}, Mapped bundle portal ZAAID : {1}", new Object[] {zaaid, associatedOrgId});
			return null;
		}
		return zoOrg;
	}

	/**
	 * Builds the internal API root for one endpoint. A URL under urlKey in system properties that
	 * IAMUtil.isValid accepts gets the internal suffix, so a value X becomes X/api/v1/internal;
	 * otherwise the configured default internal base URL is used.
	 */
	private static String getZOInternalURL(String urlKey) throws ZohoOneException {
		JSONObject systemProperties = getSystemProperties(null);
		String apiURL = systemProperties != null ? systemProperties.optString(urlKey) : null;
		if (!IAMUtil.isValid(apiURL)) {
			apiURL = getZohoOneInternalAPIBaseURL();
		}
		else {
			apiURL = apiURL + ZohoOneAPIUtil.getZohoOneInternalAPIURLSuffix();
		}
		return apiURL;
	}

	
	/**
	 * Example: org id 77 gives the root plus /serviceinteg/orgs/77; getFetchOrgPropertiesURL and
	 * isUnifiedUIOldVersion extend this path.
	 */
	private static String getFetchOrgURL(long zohoOneOrgId) throws ZohoOneException {
		String apiURL = getZOInternalURL("fetch_org_url");
		apiURL += "/serviceinteg/orgs/" + zohoOneOrgId;
		return apiURL;
	}

	public static String getFetchOrgPropertiesURL(long zohoOneOrgId) throws ZohoOneException {
		return getFetchOrgURL(zohoOneOrgId) + "/orgproperties";
	}

	/**
	 * The allowed_to_create_url property may point signup checks at a root different from the one
	 * used for org fetches.
	 */
	private static String getAllowedToCreateURL(long zuid) throws ZohoOneException{
		String apiURL = getZOInternalURL("allowed_to_create_url");
		apiURL += "/serviceinteg/allowedtocreate/" + zuid;
		return apiURL;
		
	}
	
	/**
	 * Domain list endpoint for an org, rooted at the domains_url override when one is set.
	 */
	public static String getOrgDomainURL(long zohoOneOrgId) throws ZohoOneException {
		String apiURL = getZOInternalURL("domains_url");
		apiURL += "/serviceinteg/orgs/" + zohoOneOrgId + "/domains";
		return apiURL;
	}
	
	/**
	 * Stores per-action URL overrides and applies them to system properties. A defaultURL that
	 * IAMUtil.isValid rejects throws before anything changes. Each CustomAgentURL config name is
	 * offered to ZODUtil.copyPropertyIfExists with defaultURL, and the resulting object replaces
	 * the previous overrides as a whole rather than merging with them.
	 */
	public static void setCommunicationURLs(String defaultURL, JSONObject urlJson) throws ZohoOneException {
		if(!IAMUtil.isValid(defaultURL)) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		JSONObject customPropertiesJson = new JSONObject();
		for (ZODUtil.CustomAgentURL urlProp : ZODUtil.CustomAgentURL.values()) {
			ZODUtil.copyPropertyIfExists(urlJson, customPropertiesJson, urlProp.getConfigName(), defaultURL);
		}
		customURLsJson = customPropertiesJson;
		overWriteWithCustomURLs();
	}


	/**
	 * Returns the override for one action, falling back to defaultURL when no overrides are stored
	 * or the action's key is absent.
	 */
	public static String getCustomActionURL(ZODUtil.CustomAgentURL action, String defaultURL) {
		if(ZODUtil.isEmpty(customURLsJson)) { 
			return defaultURL;
		}
		return customURLsJson.optString(action.getConfigName(), defaultURL);
	}
	
	/**
	 * Decides whether the agent cache path serves this org by parsing the comma-separated
	 * agent_cache_supported property. A plain entry matches all, this service's name ignoring
	 * case, or the exact org id. An entry orgId:svcA-svcB matches when the org id is equal and one
	 * dash-separated name equals this service ignoring case. Example: 77:alpha-beta with org 77
	 * and service BETA returns true.
	 */
	private static boolean isAgentCacheEnabled(long zohoOneOrgId) throws ZohoOneException {

		String zohoOneOrgIdString = String.valueOf(zohoOneOrgId);
		JSONObject systemProperties = getSystemProperties(null);
		String agentCacheEnabledStr = (systemProperties != null) ? systemProperties.optString("agent_cache_supported") : null;
		
		if(agentCacheEnabledStr != null) {
			
			String serviceName = IAMProxy.getServiceName();
			String[] entries = agentCacheEnabledStr.split(",");
			
			for(String entry : entries) {
				entry = entry.trim();
				
				if(!entry.contains(":")) {	
					/* Accepts "all", servicename or orgId */	
					
					entry = entry.trim();
					if(entry.equals("all")) {
						return true;
					} else if(entry.equalsIgnoreCase(serviceName)) {
						return true;
					}
					else if(entry.equals(zohoOneOrgIdString)) {			
						return true;
					}
				
				} else {		
					
					String[] parts = entry.split(":");
					
					// An entry with more than one colon splits into more than two parts and is
					// skipped.
					if(parts.length == 2) {
						String orgIdStr = parts[0].trim();
						String services = parts[1].trim();
						
						if(orgIdStr.equals(zohoOneOrgIdString)) {
							String[] serviceList = services.split("-");
							for(String service : serviceList) {
								if(service.equalsIgnoreCase(serviceName)) {
									return true;
								}
							}
						}
					}
				}
				
			}
		}
		return false;
	}

        
	/**
	 * Fetches an org without a parent-type filter.
	 */
	public static ZohoOneOrg getZohoOneOrgByOrgId(long zohoOneOrgId) throws Exception {
            return getZohoOneOrgByOrgId(zohoOneOrgId, -1);
        }
        
	/**
	 * Returns a bundle org in one of three ways. It uses the agent cache path when that is enabled
	 * for this org. Otherwise it returns a local entry under two minutes old, and failing that it
	 * asks the server. The entry read before the request is the fallback when the server answers
	 * 502 or 503 or refuses the connection. Other failures throw, and null comes back only for id
	 * -1 or from the agent path.
	 */
	public static ZohoOneOrg getZohoOneOrgByOrgId(long zohoOneOrgId, int orgType) throws Exception {
		
		if(zohoOneOrgId == -1) {
			return null;
		}
		
		if(isAgentCacheEnabled(zohoOneOrgId)) {
			return getZohoOneOrgByOrgIdFromCache(zohoOneOrgId, orgType, true);
		}
		
		// Read before the freshness check so the same entry is still at hand as a fallback after a
		// failed request, even when it is too old to return directly.
		ZohoOneOrg zohoOneOrg = ZOHO_ONE_ORG_CACHE.get(zohoOneOrgId);
		if (ZohoOneUtil.isInMemoryCacheEnabled() && ZOHO_ONE_ORG_CACHE.containsKey(zohoOneOrgId)) {
			// Example: a validated_time 130000 ms ago exceeds the 120000 ms window, so the server
			// is asked again.
			long startTime = AccountsUtil.getLong(zohoOneOrg.getProperty("validated_time"));
			if (!isCacheExpired(startTime)) {
				return zohoOneOrg;
			}
		}

		try {
			String apiURL = getFetchOrgURL(zohoOneOrgId);
			String params = null;
                        // -1 means no filter; any other type is sent as a query pair such as
                        // filter_cp_parent_orgtype=5.
                        if(orgType != -1) {
                            StringBuilder paramsSB = new StringBuilder("filter_cp_parent_orgtype="); //No I18N
                            paramsSB.append(orgType);
                            params =  paramsSB.toString();
                        }
			String responseStr = getResponseAsString(apiURL, params, true, false);
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response : {1}", new Object[] {apiURL, responseStr});

			JSONObject json = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(json.opt("status_code"));
			// If ZohoOne Service Gateway returns ConnectException symbolizes as either 503 or 502 error codes, then Old values 
			// that is stored in local ZOHO_ONE_ORG_CACHE map will be sent in response.
			if ((statusCode == HttpURLConnection.HTTP_UNAVAILABLE || statusCode == HttpURLConnection.HTTP_BAD_GATEWAY) && zohoOneOrg != null) {
				LOGGER.log(Level.WARNING, "Response received from ZOHO_ONE_ORG_CACHE. Status Code : {0}, Org ID : {1}", new Object[] {statusCode, zohoOneOrg.getOrgId()});
				return zohoOneOrg;
			}
			else if (statusCode != HttpURLConnection.HTTP_OK) {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
			}
			else {
				// Each fresh org is stamped with validated_time, which the freshness check above
				// compares with the validity window.
				ZohoOneOrg zoOrg = new ZohoOneOrg(json.optJSONObject("serviceintegorgs"));
				zoOrg.addProperty("validated_time", System.currentTimeMillis());
				if (ZohoOneUtil.isInMemoryCacheEnabled()) {
					ZOHO_ONE_ORG_CACHE.put(zohoOneOrgId, zoOrg);
				}
				return zoOrg;
			}

		}
		catch (ZohoOneException e) {
			// Exceptions that already carry an error code pass through unchanged; only the
			// catch-alls below wrap their cause as UNKNOWN_ERROR.
			throw e;
		}
		catch (ConnectException ce) {
			if (zohoOneOrg != null) {
				LOGGER.log(Level.WARNING, "Response received from ZOHO_ONE_ORG_CACHE. Reason : Connection Refused. Org ID : {0}", zohoOneOrg.getOrgId());
				return zohoOneOrg;
			}
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ce);
		}
		catch (Exception e) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}
	}
	
	
	/**
	 * Builds an org from parts cached in the cache-validation helper and asks the server only for
	 * the parts that are missing. The local agent map answers first when its entry is under two
	 * minutes old. If subscription members are required, that entry must also carry
	 * allowed_to_subscription_members. Org details and members are cached under separate keys and
	 * fetched with cache_type all, org or subsmembers to match what is absent. Org properties are
	 * fetched separately when the org details set fetch_org_properties.
	 */
	private static ZohoOneOrg getZohoOneOrgByOrgIdFromCache(long zohoOneOrgId, int orgType, boolean isSubscriptionMembersRequired) throws Exception {
		
		if(zohoOneOrgId == -1) {
			return null;
		}
		
		ZohoOneOrg zohoOneOrg = ZOHO_ONE_ORG_AGENTCACHE.get(zohoOneOrgId);
		if (ZohoOneUtil.isInMemoryCacheEnabled() && zohoOneOrg != null) {
			long startTime = AccountsUtil.getLong(zohoOneOrg.getProperty("validated_time"));
			if (!isCacheExpired(startTime)) {
				//The cached org is used only if it carries allowed_to_subscription_members whenever they are required
				if(isSubscriptionMembersRequired && IAMUtil.isValid(zohoOneOrg.getProperty("allowed_to_subscription_members"))){
					return zohoOneOrg;
				} else if(!isSubscriptionMembersRequired) {
					return zohoOneOrg;
				}
			}
		}

		try {
			JSONObject dbValueJson = null;
			JSONObject subscriptionMembersJson = null;
			
			String zoAgentOrgKey = ZohoOneCacheValidation.constructCacheKey(ZohoOneCacheValidation.KeyPrefix.ZO_AGENT_DB, zohoOneOrgId);
			dbValueJson = ZohoOneCacheValidation.getValueFromCache(zoAgentOrgKey);
			
			// When members are not required this stays null, so scenario 1 is also the branch
			// taken when only the org details are missing.
			if(isSubscriptionMembersRequired) {
				String subscriptionMembersCacheKey = ZohoOneCacheValidation.constructCacheKey(ZohoOneCacheValidation.KeyPrefix.ZO_AGENT_SUBS_MEMBERS, zohoOneOrgId);
				subscriptionMembersJson = ZohoOneCacheValidation.getValueFromCache(subscriptionMembersCacheKey);
			}

			String apiURL = getFetchOrgURL(zohoOneOrgId);
			String params = null;
			
			if(orgType != -1) {
				StringBuilder paramsSB = new StringBuilder("filter_cp_parent_orgtype="); //No I18N
				paramsSB.append(orgType);
			    params =  paramsSB.toString();
			}
			/*
			  SCENARIO 1 : If both values are not present, then fetching with cache_type as all (or org when subscription members are not required)
			 */
			if (dbValueJson == null && subscriptionMembersJson == null) {
				
				// Example: with both parts absent and members required, one request with
				// cache_type all returns the org details, and the members are copied out of them
				// under allowed_to_subscription_members.
				String cacheType = isSubscriptionMembersRequired? "all" : "org";
				JSONObject jsonResponse = getResponseAsJson(apiURL, getAgentCacheParams(cacheType, params), true, false );

				dbValueJson = jsonResponse.optJSONObject("serviceintegorgs");
				if(isSubscriptionMembersRequired && dbValueJson != null && dbValueJson.has("allowed_to_subscription_members")) {
					subscriptionMembersJson = new JSONObject().putOpt("allowed_to_subscription_members", dbValueJson.optJSONArray("allowed_to_subscription_members")); //No I18N
				}
			} 
			/*
			  SCENARIO 2 : If dbValueJson is not present, then fetching with cache_type as org
			 */
			else if (dbValueJson == null) {
				
				// Members are already cached here, so only the org details are requested.
				JSONObject jsonResponse = getResponseAsJson(apiURL, getAgentCacheParams("org", params), true, false);
				dbValueJson = jsonResponse.optJSONObject("serviceintegorgs");
			}
			/*
			  SCENARIO 3 : If subscription members is not present but required, then fetching subscription members
			 */
			else if(isSubscriptionMembersRequired && subscriptionMembersJson == null) {
				
				// Org details are cached but members are not. This request carries only the
				// cache_type pair, without the parent-type filter, and getJSONObject throws if the
				// response lacks serviceintegorgs.
				JSONObject jsonResponse = getResponseAsJson(apiURL, ZODUtil.join("cache_type=", "subsmembers"), true, false); 
				
				subscriptionMembersJson = jsonResponse.getJSONObject("serviceintegorgs");
			}


			JSONObject orgPropertiesJson = new JSONObject();
			// Org properties are consulted only when the org details set fetch_org_properties;
			// otherwise an empty object is passed on.
			if(dbValueJson != null && dbValueJson.optBoolean("fetch_org_properties")) {

				String runtimeCacheKey = ZohoOneCacheValidation.constructCacheKey(ZohoOneCacheValidation.KeyPrefix.ZO_AGENT_ORGPROPERTIES, zohoOneOrgId);
				orgPropertiesJson = ZohoOneCacheValidation.getValueFromCache(runtimeCacheKey);

				long expireTime = orgPropertiesJson != null ? AccountsUtil.getLong(orgPropertiesJson.opt("expire_time")) : -1;
				// A missing cache entry gives -1 and counts as expired; an entry whose expire_time
				// is in the past is also refetched.
				boolean isExpired = (expireTime - System.currentTimeMillis()) < 0;

				if (orgPropertiesJson == null || isExpired) {

					String orgApiURL = getFetchOrgPropertiesURL(zohoOneOrgId);
					JSONObject jsonResponse = getResponseAsJson(orgApiURL, null, true, false);
					JSONArray orgPropertiesArray = jsonResponse.optJSONArray("orgproperties");

					// If the server returns no properties, orgPropertiesJson keeps the cached
					// value, which may be null or expired.
					if(!ZODUtil.isEmptyUsingJSONArray(orgPropertiesArray)) {

						orgPropertiesJson = orgPropertiesArray.getJSONObject(0);
					}
				}
			}
			
			// Merges the three parts into the org JSON. A null result means no org could be built,
			// and null is returned without touching the local map.
			JSONObject zohoOneOrgJson = ZohoOneCacheValidation.getZohoOneOrgJsonByCache(zohoOneOrgId, dbValueJson, orgPropertiesJson, subscriptionMembersJson);
			if(zohoOneOrgJson == null) {
				return null;
			}
			
			ZohoOneOrg zoOrg = new ZohoOneOrg(zohoOneOrgJson);
			zoOrg.addProperty("validated_time", System.currentTimeMillis());
			if (ZohoOneUtil.isInMemoryCacheEnabled()) {
				ZOHO_ONE_ORG_AGENTCACHE.put(zohoOneOrgId, zoOrg);
			}
			return zoOrg;
		}
		catch (ZohoOneException e) {
			throw e;
		}
		catch (ConnectException ce) {
			if (zohoOneOrg != null) {
				LOGGER.log(Level.WARNING, "Response received from ZOHO_ONE_ORG_CACHE. Reason : Connection Refused. Org ID : {0}", zohoOneOrg.getOrgId());
				return zohoOneOrg;
			}
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ce);
		}
		catch (Exception e) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}
		
	}
	
	/**
	 * Puts the caller's query, if any, before the cache_type pair. Example: params
	 * filter_cp_parent_orgtype=5 with type org gives filter_cp_parent_orgtype=5& followed by the
	 * pair that ZODUtil.join builds from cache_type= and org.
	 */
	private static String getAgentCacheParams(String cacheType, String params) {
		
		return (params != null ? params + "&" : "") + ZODUtil.join("cache_type=", cacheType);
	}

	/**
	 * True once more than 120000 ms have passed since startTime. A start 119000 ms ago is still
	 * fresh and one 121000 ms ago is expired; a startTime of 0 counts as expired.
	 */
	public static boolean isCacheExpired(long startTime) {
		return (System.currentTimeMillis() - startTime) > SERVICE_CACHE_VALIDITY;
	}

	/**
	 * Chooses a root by the org's account type. The lower-cased type plus _server_url names a
	 * system property, so type ONE reads one_server_url. A usable value gets the internal suffix;
	 * otherwise, and for a null org, the default internal base URL is used.
	 */
	public static String getZohoOneInternalAPIBaseURL(ZohoOneOrg zoOrg) throws ZohoOneException {
		if (zoOrg == null) {
			return getZohoOneInternalAPIBaseURL();
		}
		else {
			String apiURL = null;
			String accountType = zoOrg.getAccountType().toLowerCase();
			JSONObject systemProperties = getSystemProperties(null);
			String serverURLKey = accountType + "_server_url";
			apiURL = systemProperties != null ? systemProperties.optString(serverURLKey) : null;
			if (!IAMUtil.isValid(apiURL)) {
				apiURL = getZohoOneInternalAPIBaseURL();
			}
			else {
				apiURL = apiURL + ZohoOneAPIUtil.getZohoOneInternalAPIURLSuffix();
			}
			return apiURL;
		}
	}

	
	/**
	 * Asks the server to activate users in the org's bundle. The path carries the bundle org id
	 * and, for a unified client portal, the portal's own org id as well. At least one non-empty
	 * zuid or email list is required. The call goes out as PUT through getRequestStatus, which
	 * sends it as POST with a method override header, and it returns true or throws.
	 */
	public static boolean activateUsers(ZohoOneOrg zoOrg, List<Long> zuids, List<String> emails, long currentUserId, String appName, long zaaid, JSONObject params) throws ZohoOneException {
		if(zoOrg == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		long zohoOneOrgId = zoOrg.getBundleOrgId();
		if (zohoOneOrgId == -1) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		else if( (emails == null || emails.isEmpty()) && (zuids == null || zuids.isEmpty()) ) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		try {
			
			String apiURL = getZohoOneInternalAPIBaseURL(zoOrg) +  "/serviceinteg/orgs/" + zohoOneOrgId  + (zoOrg.isUnifiedClientPortal()?("/portals/"+ zoOrg.getOrgId()) : "") +  "/activateusers";
			StringBuilder requestParams = new StringBuilder();
			// zaaid and x_app_name travel as query parameters, while the users and the acting user
			// go in the JSON body under activateusers.
			requestParams.append("zaaid=").append(zaaid).append("&x_app_name=").append(appName);
			
			JSONObject resourceJson = new JSONObject();
			resourceJson = params != null ? resourceJson.putOpt("other_info", params) : resourceJson;
			resourceJson.putOpt("current_user", currentUserId);
			// A non-null but empty list still goes into the body as an empty array when the other
			// list carries the users.
			resourceJson = (zuids != null) ? resourceJson.putOpt("zuids", new JSONArray(zuids)) : resourceJson;
			resourceJson = (emails != null) ? resourceJson.putOpt("emails", new JSONArray(emails)) : resourceJson;			
			JSONObject data = new JSONObject().putOpt("activateusers", resourceJson);
			return getRequestStatus(apiURL, requestParams.toString(), "PUT", data, true);
		}
		catch(ZohoOneException e) {
			throw e;
		}
		catch(Exception e) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}
	}

	/**
	 * Scheduler variant of activateUsers. The acting user id, ticket and remote IP come from the
	 * arguments and nothing is read from the current request. The ticket is sent as a ticket query
	 * parameter, and the call returns true or throws.
	 */
	public static boolean _activateUsers(ZohoOneOrg zoOrg, List<Long> zuids, List<String> emails, long currentUserId, String appName, long zaaid, String ticket, String remoteIP,JSONObject params) throws ZohoOneException {
		if(zoOrg == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		long zohoOneOrgId = zoOrg.getBundleOrgId();
		if (zohoOneOrgId == -1) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		else if( ZODUtil.isEmpty(emails) && ZODUtil.isEmpty(zuids) ) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		try {
			
			String apiURL = getZohoOneInternalAPIBaseURL(zoOrg) +  "/serviceinteg/orgs/" + zohoOneOrgId  + (zoOrg.isUnifiedClientPortal()?("/portals/"+ zoOrg.getOrgId()) : "") +  "/activateusers";
			StringBuilder requestParams = new StringBuilder();
			requestParams.append("zaaid=").append(zaaid).append("&x_app_name=").append(appName);
			
			JSONObject resourceJson = new JSONObject();
			resourceJson = params != null ? resourceJson.putOpt("other_info", params) : resourceJson;
			resourceJson.putOpt("current_user", currentUserId);
			resourceJson = (zuids != null) ? resourceJson.putOpt("zuids", new JSONArray(zuids)) : resourceJson;
			resourceJson = (emails != null) ? resourceJson.putOpt("emails", new JSONArray(emails)) : resourceJson;			
			JSONObject data = new JSONObject().putOpt("activateusers", resourceJson);
			return _processRequestFromScheduler(apiURL, requestParams.toString(), "PUT", String.valueOf(currentUserId),remoteIP, ticket, data, true, true);

		}
		catch(ZohoOneException e) {
			throw e;
		}
		catch(Exception e) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}
	}


	/**
	 * Changes the user type of the listed users. Unlike activateUsers, it uses getOrgId rather
	 * than the bundle org id and adds no portal segment. The query builder stays empty, so
	 * getResponseAsString adds no caller parameters.
	 */
	public static boolean changeUsersType(ZohoOneOrg zoOrg, int userType, List<Long> zuids, List<String> emails, long zaaid, JSONObject params) throws ZohoOneException {
		if(zoOrg == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		long zohoOneOrgId = zoOrg.getOrgId();
		if (zohoOneOrgId == -1) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		else if( (emails == null || emails.isEmpty()) && (zuids == null || zuids.isEmpty()) ) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		try {
			
			String apiURL = getZohoOneInternalAPIBaseURL(zoOrg) +  "/serviceinteg/orgs/" + zohoOneOrgId + "/changeuserstype";
			StringBuilder requestParams = new StringBuilder();
			
			JSONObject resourceJson = getResourceObjectOfChangeUsersType(zaaid, userType, zuids, emails, params);
			JSONObject data = new JSONObject().putOpt("changeuserstype", resourceJson);
			return getRequestStatus(apiURL, requestParams.toString(), "PUT", data, true);
		}
		catch(ZohoOneException e) {
			throw e;
		}
		catch(Exception e) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}
	}
	
	/**
	 * Builds the changeuserstype body. other_info, zuids and emails are included only when
	 * non-null, while user_type and zaaid are always set.
	 */
	public static JSONObject getResourceObjectOfChangeUsersType(long zaaid, int userType, List<Long> zuids, List<String> emails, JSONObject params) throws JSONException {

		JSONObject resourceJson = new JSONObject();
		resourceJson = (params != null ? resourceJson.putOpt("other_info", params) : resourceJson);
		resourceJson = (zuids != null) ? resourceJson.putOpt("zuids", new JSONArray(zuids)) : resourceJson;
		resourceJson = (emails != null) ? resourceJson.putOpt("emails", new JSONArray(emails)) : resourceJson;			
		resourceJson.putOpt("user_type", userType);
		resourceJson.putOpt("zaaid", zaaid);
			
		return resourceJson;

	}
	
	/**
	 * Enables an integration of appName for the org and returns the object the server sends back
	 * under the appName key. Only 201 counts as success; any other status throws with the first
	 * error code and the whole response attached.
	 */
	public static JSONObject enableIntegration(ZohoOneOrg zoOrg, String appName, JSONObject data) throws ZohoOneException {
		if(zoOrg == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		long bundleId = zoOrg.getOrgId();
		String bundleName = zoOrg.getAccountType();
		
		if(bundleId == -1 || bundleName == null || appName == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		else if(IAMUtil.getCurrentTokenType() == null || IAMUtil.getCurrentTicket() == null ) {
			LOGGER.log(Level.WARNING, "API has been invoked without authtication. Bundle ID : {0}, Bundle Name : {1}", new Object[] {bundleId, bundleName});
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		
		String zohoOneAPIBaseURL = getZohoOneInternalAPIBaseURL(zoOrg);
		// Example: org 77 and app app1 post to the root plus
		// /serviceinteg/orgs/77/integration/app1.
		String actionURL = (zohoOneAPIBaseURL + "/serviceinteg/orgs/" + bundleId + "/integration/" + appName);
		
		try {
			String responseStr = getResponseAsString(actionURL, null, "POST", data, true, true);
			
			JSONObject json = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(json.opt("status_code"));
			if (statusCode != HttpURLConnection.HTTP_CREATED) {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				ZohoOneException zex = new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
				
				if(json.has("errors")) {
					zex.setCustomErrorCode(json.optJSONArray("errors").optJSONObject(0).optString("code"));
				}
				zex.setErrorInfo(json);
				throw zex;
			}
			return json.optJSONObject(appName);

		}
		catch(ZohoOneException ex) {
			throw ex;
		}
		catch(Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
	}
	
	/**
	 * Reads integration records for one action. filter_action is always sent, followed by the
	 * caller's raw queryParam when given. A 404, a missing array and an empty array all give null,
	 * and entries that are not JSON objects are skipped.
	 */
	public static List<JSONObject> getIntegrationDetails(ZohoOneOrg zoOrg, String appName, String action, String queryParam) throws ZohoOneException {
		if(zoOrg == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		long bundleId = zoOrg.getOrgId();
		String bundleName = zoOrg.getAccountType();
		
		if(bundleId == -1 || bundleName == null ) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		else if(appName == null || action == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		String zohoOneAPIBaseURL = getZohoOneInternalAPIBaseURL(zoOrg);
		String actionURL = (zohoOneAPIBaseURL + "/serviceinteg/orgs/" + bundleId + "/integration/" + appName);
		StringBuilder queryParamStrBuilder = new StringBuilder("filter_action=").append(action);
		if(queryParam != null) {
			queryParamStrBuilder.append("&").append(queryParam);
		}
		
		try {
			String responseStr = getResponseAsString(actionURL, queryParamStrBuilder.toString(), true, true);
			JSONObject json = new JSONObject(responseStr);
			
			int statusCode = AccountsUtil.getInt(json.opt("status_code"));
			if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
				return null;
			}
			else if (statusCode != HttpURLConnection.HTTP_OK) {
				LOGGER.log(Level.WARNING, "Invalid API Response. Status Code : {0}, Response: {1}", new Object[] {statusCode, json});
				throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
			}
			else {
				JSONArray integrationJsonArr = json.optJSONArray(appName);
				
				if(integrationJsonArr == null || integrationJsonArr.length() <= 0) {
					return null;
				}
				
				List<JSONObject> output = new ArrayList<>();
				for(int i = 0; i < integrationJsonArr.length(); i++) {
					JSONObject integrationJson = integrationJsonArr.optJSONObject(i);
					if(integrationJson != null) {
						output.add(integrationJson);
					}
				}
				return output;
				
			}
		}
		catch(ZohoOneException ex) {
			throw ex;
		}
		catch(Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
	}


	/**
	 * Posts a service notification for a resource, using the bundle org id and, for a unified
	 * client portal, the portal segment. If the caller passes params, action, operation, zaaid,
	 * resource_object and app_name are written into that same object before it is wrapped under
	 * servicenotification. Any of those keys the caller set are therefore overwritten. Returns
	 * true or throws.
	 */
	public static boolean sendServiceNotification(ZohoOneOrg zoOrg, long zaaid, String appName, String action, ZohoOneUtil.Operation operation, JSONObject resourceObject, JSONObject params) throws ZohoOneException {
		if(zoOrg == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		long bundleId = zoOrg.getBundleOrgId();
		String bundleName = zoOrg.getAccountType();
		
		if(bundleId == -1 || bundleName == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		else if(resourceObject == null || action == null || operation == null || zaaid == -1 || appName == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		
		try {
			String zohoOneAPIBaseURL = getZohoOneInternalAPIBaseURL(zoOrg);
			String actionURL = (zohoOneAPIBaseURL + "/serviceinteg/orgs/" + bundleId + (zoOrg.isUnifiedClientPortal()?("/portals/"+ zoOrg.getOrgId()) : "") + "/servicenotification");
			
			JSONObject dataJson = params;
			if(dataJson == null) {
				dataJson = new JSONObject();
			}
			
			// Action and operation are sent in lower case; for example, a constant named ADD is
			// sent as add.
			dataJson.put("action", action.toLowerCase()); //No I18N
			dataJson.put("operation", operation.name().toLowerCase()); //No I18N
			dataJson.put("zaaid", zaaid);
			dataJson.put("resource_object", resourceObject);
			dataJson.put("app_name", appName);
			dataJson = new JSONObject().put("servicenotification", dataJson);
			
			return getRequestStatus(actionURL, null, "POST", dataJson, true);
		}
		catch(ZohoOneException ex) {
			throw ex;
		}
		catch(Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
	}

	/**
	 * Scheduler variant of sendServiceNotification, with the acting zuid, ticket and remote IP
	 * taken from the arguments; the body is built the same way.
	 */
	public static boolean _sendServiceNotification(ZohoOneOrg zoOrg, long zaaid, String appName, String action, ZohoOneUtil.Operation operation, JSONObject resourceObject, String currentUsrZUID, String ticket, String remoteIP, JSONObject params) throws ZohoOneException {
		if(zoOrg == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		long bundleId = zoOrg.getBundleOrgId();
		String bundleName = zoOrg.getAccountType();
		
		if(bundleId == -1 || bundleName == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		else if(resourceObject == null || action == null || operation == null || zaaid == -1 || appName == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		
		try {
			String zohoOneAPIBaseURL = getZohoOneInternalAPIBaseURL(zoOrg);
			String actionURL = (zohoOneAPIBaseURL + "/serviceinteg/orgs/" + bundleId + (zoOrg.isUnifiedClientPortal()?("/portals/"+ zoOrg.getOrgId()) : "") + "/servicenotification");
			
			JSONObject dataJson = params;
			if(dataJson == null) {
				dataJson = new JSONObject();
			}
			
			dataJson.put("action", action.toLowerCase()); //No I18N
			dataJson.put("operation", operation.name().toLowerCase()); //No I18N
			dataJson.put("zaaid", zaaid);
			dataJson.put("resource_object", resourceObject);
			dataJson.put("app_name", appName);
			dataJson = new JSONObject().put("servicenotification", dataJson);
			
			return _processRequestFromScheduler(actionURL,null, "POST", currentUsrZUID, remoteIP, ticket, dataJson, true, true); 
		}
		catch(ZohoOneException ex) {
			throw ex;
		}
		catch(Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
	}

	/**
	 * Uploads an image with a notification as multipart form data over its own HTTP connection. It
	 * uses getOrgId rather than the bundle id and adds no portal segment. Authentication is the
	 * ticket query parameter from appendTicketParam plus the signed system header. No Bearer
	 * header is added, so a caller holding an OAuth token sends no ticket.
	 */
	public static boolean sendServiceImageNotification(ZohoOneOrg zoOrg, long zaaid, String appName, String action, ZohoOneUtil.Operation operation, byte[] bytes) throws ZohoOneException {
		if(zoOrg == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		long bundleId = zoOrg.getOrgId();
		String bundleName = zoOrg.getAccountType();
		
		if(bundleId == -1 || bundleName == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		else if(bytes == null || action == null || operation == null || zaaid == -1 || appName == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		DataOutputStream dataOutputStream = null;
				
		try {
			String zohoOneAPIBaseURL = getZohoOneInternalAPIBaseURL(zoOrg);
			
			StringBuilder urlSB = new StringBuilder(zohoOneAPIBaseURL).append("/serviceinteg/orgs/").append(bundleId).append("/servicenotification?");
			appendTicketParam(urlSB);
			
			// sign() sits outside the inner try, so a signing failure aborts the upload as
			// UNKNOWN_ERROR; getResponseAsString instead only omits the header.
			String iscSignature = SecurityUtil.sign();
			if(IAMUtil.getCurrentActualUser() != null) {
				urlSB.append("current_user=").append(IAMUtil.getCurrentActualUser().getZuid()).append('&');
			}
			urlSB.append("servicename=").append(IAMProxy.getServiceName());
			
			URL url = new URL(urlSB.toString());
			LOGGER.log(Level.FINE, "Uploading file to URL : {0}", new Object[] {url});

			/* Multipart upload of the image along with the notification fields */
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(120000);

			connection.setRequestProperty("Connection", "Keep-Alive");
			// The fixed boundary __BOUNDARY__ must match the separators written below.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=__BOUNDARY__");

			try {
				connection.addRequestProperty("ZS-SystemAuthorization", "SystemAuth "+ iscSignature);
			}
			catch (Exception e) {
				LOGGER.log(Level.FINE, null, e);
			}
			HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
			if (currentRequest != null) {
				String remoteIp = IAMUtil.getRemoteUserIPAddress(currentRequest);
				connection.addRequestProperty("X-Forwarded-For", remoteIp);
				connection.addRequestProperty("REMOTE_USER_IP", remoteIp);
				connection.addRequestProperty("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(currentRequest));
			}
			
			// The parts are, in order: file_image, named after the org id with a .png suffix, then
			// action, app_name, operation and zaaid, each under the servicenotification prefix.
			// writeBytes keeps only the low eight bits of each character.
			dataOutputStream = new DataOutputStream(connection.getOutputStream());
			dataOutputStream.writeBytes("--__BOUNDARY__\r\n");
			dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"servicenotification[file_image]\"; filename=\"" + bundleId + ".png\"\r\nContent-Type:application/octet-stream\r\n\r\n");
			dataOutputStream.write(bytes, 0, bytes.length);
			
			dataOutputStream.writeBytes("\r\n--__BOUNDARY__\r\n");
			dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"servicenotification[action]\"\r\n\r\n");
			dataOutputStream.writeBytes(action.toLowerCase());
			
			dataOutputStream.writeBytes("\r\n--__BOUNDARY__\r\n");
			dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"servicenotification[app_name]\"\r\n\r\n");
			dataOutputStream.writeBytes(appName);
			
			dataOutputStream.writeBytes("\r\n--__BOUNDARY__\r\n");
			dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"servicenotification[operation]\"\r\n\r\n");
			dataOutputStream.writeBytes(operation.name().toLowerCase());
			
			dataOutputStream.writeBytes("\r\n--__BOUNDARY__\r\n");
			dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"servicenotification[zaaid]\"\r\n\r\n");
			dataOutputStream.writeBytes(String.valueOf(zaaid));
			
			// The closing boundary carries the trailing -- that ends the multipart body.
			dataOutputStream.writeBytes("\r\n--__BOUNDARY__--\r\n\r\n");
			dataOutputStream.flush();

			dataOutputStream.close();
			
			connection.connect();
			int responseCode = connection.getResponseCode();

			LOGGER.log(Level.FINE, "URL : {0}, Response Code : {1}", new Object[] {urlSB.toString(), responseCode});
				// getInputStream throws for status codes of 400 and above, so such a response
				// reaches the catch as UNKNOWN_ERROR without being parsed; only successful bodies
				// get the status_code check.
				String responseStr = AccountsUtil.convertToString(connection.getInputStream());
				LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response : {1}", new Object[] {urlSB.toString(), responseStr});
				
				JSONObject json = new JSONObject(responseStr);
				int statusCode = AccountsUtil.getInt(json.opt("status_code"));
				
				if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_CREATED) {
				
					LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
					ZohoOneException exception = new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
					if(json.has("errors")) {
						JSONArray errorArray = json.optJSONArray("errors");			
						exception.setCustomErrorCode(errorArray.optJSONObject(0).optString("code"));
					}
					// getString throws when message is missing, and the catch below then reports
					// UNKNOWN_ERROR instead of the built exception.
					exception.setErrorMessage(json.getString("message"));
					throw exception;
				}
				return true;
			
		}
		catch(ZohoOneException ex) {
			throw ex;
		}
		catch(Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
		finally {
			RESTUtil.safeClose(dataOutputStream);
		}
	}

	/**
	 * Sends a request and returns true when the body's status_code is 200 or 201. Anything else
	 * throws, so false is never returned. The custom error code comes from the first entry of
	 * errors. If message is absent, getString throws and the failure surfaces as UNKNOWN_ERROR
	 * instead.
	 */
	public static boolean getRequestStatus(String uri, String params, String method, JSONObject data, boolean isAuthRequired) throws ZohoOneException {
		
		try {
			String responseStr = getResponseAsString(uri, params, method, data, true, isAuthRequired);
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response : {1}", new Object[] {uri, responseStr});
			
			JSONObject json = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(json.opt("status_code"));
			
			if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_CREATED) {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				ZohoOneException exception = new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
				if(json.has("errors")) {
					JSONArray errorArray = json.optJSONArray("errors");			
					exception.setCustomErrorCode(errorArray.optJSONObject(0).optString("code"));
				}
				exception.setErrorMessage(json.getString("message"));
				throw exception;
			}
			return true;	
		}
		catch(ZohoOneException ex) {
			throw ex;
		}
		catch(Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}

	}

	/**
	 * Performs one HTTP call and returns the body as text, using the error stream for non-2xx
	 * codes so callers can still read status_code from the JSON. Methods other than GET and POST
	 * are sent as POST with X-HTTP-Method-Override. The query string is built in a fixed order:
	 * caller params, current_user, ticket or authtoken, then servicename, for example
	 * U?a=1&current_user=9&servicename=S.
	 */
	public static String getResponseAsString(String url, String params, String method, JSONObject data, boolean includeISCSign, boolean isAuthRequired) throws Exception {
		OutputStream os = null;

		StringBuilder urlSB = new StringBuilder(url).append('?');
		String overrideMethod = null;
		if(!method.equals("GET") && !method.equals("POST")) {
			overrideMethod = method;
			method = "POST";
		}
		
		if(params != null && !params.isEmpty()) {
			urlSB.append(params).append('&');
		}
		String iscSignature = null;
		// A signing failure is only logged, and the request goes out without
		// ZS-SystemAuthorization.
		if(includeISCSign) {
			try {
				iscSignature = SecurityUtil.sign();
			}catch (Exception e) {
				LOGGER.log(Level.FINE, null, e);
			}
		}
		if(IAMUtil.getCurrentActualUser() != null) {
			urlSB.append("current_user=").append(IAMUtil.getCurrentActualUser().getZuid()).append('&');
		}
		
		boolean foundTicket = false;
		// appendTicketParam is tried only when a token type exists; if it adds nothing, the header
		// fallback below gets a chance.
		if(isAuthRequired && IAMUtil.getCurrentTokenType() != null) {
			foundTicket = appendTicketParam(urlSB);
		}
		urlSB.append("servicename=").append(IAMProxy.getServiceName());
		HttpURLConnection connection = null;

		try {
                        connection = (HttpURLConnection) new URL(urlSB.toString()).openConnection();	
			// The ticket is redacted from the URL before it is logged.
			String urlStr = IAMUtil.redActTicketParam(urlSB.toString());
			LOGGER.log(Level.FINE, "Connecting to {0}", urlStr);
			connection.setRequestMethod(method);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(120000);

			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			if(overrideMethod != null) {
				connection.setRequestProperty("X-HTTP-Method-Override", overrideMethod);
			}
			if(iscSignature != null) {
				connection.addRequestProperty("ZS-SystemAuthorization", "SystemAuth "+ iscSignature);
			}
			// Reached only when no query ticket was added, so an OAuth token is sent here as a
			// Bearer header.
			if (isAuthRequired && !foundTicket) {
				foundTicket = appendTicketToHttpURLConnection(connection);
			}
			if (isAuthRequired && !foundTicket) {
				LOGGER.log(Level.FINE, "Request might needs to be authenticated but couldn't find any ticket", url);
			}

			// Inside a request, the caller's IP is forwarded together with a signature of it, and
			// an X-MDM-Token header is passed through when present.
			HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
			if (currentRequest != null) {
				String remoteIp = IAMUtil.getRemoteUserIPAddress(currentRequest);
				connection.addRequestProperty("X-Forwarded-For", remoteIp);
				connection.addRequestProperty("REMOTE_USER_IP", remoteIp);
				connection.addRequestProperty("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(currentRequest));
				if(IAMUtil.isValid(currentRequest.getHeader("X-MDM-Token"))) {
					connection.addRequestProperty("X-MDM-Token", currentRequest.getHeader("X-MDM-Token"));
				}
			}

			// The JSON body is written only for POST, including overridden methods; data given
			// with GET is ignored.
			if (method.equals("POST") && data != null) {
				os = connection.getOutputStream();
				os.write(data.toString().getBytes());
				os.flush();
			}

			connection.connect();
			int responseCode = connection.getResponseCode();
			LOGGER.log(Level.FINE, "URL : {0}, Response Code : {1}", new Object[] {urlStr, responseCode});
			// Reading the error stream avoids the exception getInputStream raises for error codes,
			// so a 404 or 503 body is returned like any other.
			if (responseCode < 200 || responseCode >= 300) {
				return AccountsUtil.convertToString(connection.getErrorStream());
			}
			else {
				return AccountsUtil.convertToString(connection.getInputStream());
			}
		}
		finally {
			// Only the output stream is closed here; the connection is not disconnected.
			RESTUtil.safeClose(os);
		}
	}

	/**
	 * GET without a body.
	 */
	public static String getResponseAsString(String url, String params, boolean includeISCSign, boolean isAuthRequired) throws Exception {

		return getResponseAsString(url, params, "GET", null, includeISCSign, isAuthRequired);

	}
	
	/**
	 * GET that parses the body and accepts only status_code 200, throwing INVALID_API_RESPONSE
	 * otherwise; the agent cache path fetches through it.
	 */
	public static JSONObject getResponseAsJson(String apiURL, String params, boolean includeISCSign, boolean isAuthRequired) throws Exception {
		
		String responseStr = getResponseAsString(apiURL, params, includeISCSign, isAuthRequired);
		
		LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response : {1}", new Object[] {apiURL, responseStr});

		JSONObject json = new JSONObject(responseStr);
		int statusCode = AccountsUtil.getInt(json.opt("status_code"));

		if (statusCode != HttpURLConnection.HTTP_OK) {
			LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
		}
		else {
			return json;
		}
	} 

	/**
	 * Request path for scheduled jobs without a live request: the acting user, ticket and client
	 * IP are arguments. The ticket goes as a ticket= query parameter whatever its kind, and no
	 * Bearer header is added. The IP signature comes from SecurityUtil with the ISC type. Like
	 * getRequestStatus, it returns true for 200 or 201 and otherwise throws with the first error
	 * code and the message.
	 */
	private static boolean _processRequestFromScheduler(String url, String params,String method,String currentUserZUID, String remoteIP, String ticket,JSONObject data,boolean includeISCSign, boolean isAuthRequired) throws Exception {

		StringBuilder urlSB = new StringBuilder(url).append('?');
		String overrideMethod = null;
		if(!method.equals("GET") && !method.equals("POST")) {
			overrideMethod = method;
			method = "POST";
		}
		if(params != null && !params.isEmpty()) {
			urlSB.append(params).append('&');
		}
		String iscSignature = null;
		if(includeISCSign) {
			try {
				iscSignature = SecurityUtil.sign();
			}catch (Exception e) {
				LOGGER.log(Level.FINE, null, e);
			}
		}
		if(currentUserZUID != null) {
			urlSB.append("current_user=").append(currentUserZUID).append('&');
		}
		boolean foundTicket = false;
		if(isAuthRequired && ticket != null) {
			urlSB.append("ticket="+ ticket).append("&");
			foundTicket = true;
		}
		urlSB.append("servicename=").append(IAMProxy.getServiceName());
		HttpURLConnection connection = null;
		OutputStream os = null;

		try {
			connection = (HttpURLConnection) new URL(urlSB.toString()).openConnection();

			String urlStr = IAMUtil.redActTicketParam(urlSB.toString());
			LOGGER.log(Level.FINE, "Connecting to {0}", urlStr); //No I18N
			connection.setRequestMethod(method);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(120000);

			
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			if(overrideMethod != null) {
				connection.setRequestProperty("X-HTTP-Method-Override", overrideMethod);
			}
			if(iscSignature != null) {
				connection.addRequestProperty("ZS-SystemAuthorization", "SystemAuth "+ iscSignature);
			}
			if (isAuthRequired && !foundTicket) {
				LOGGER.log(Level.FINE, "Request might needs to be authenticated but couldn't find any ticket", url);
			}

			if(remoteIP != null) {
				connection.addRequestProperty("X-Forwarded-For", remoteIP);
				connection.addRequestProperty("REMOTE_USER_IP", remoteIP);
				connection.addRequestProperty("Z-SIGNED_REMOTE_USER_IP", SecurityUtil.generateSignature(remoteIP, SecurityUtil.SystemAuthType.ISC));
			}

			if (method.equals("POST") && data != null) { //No I18N
				os = connection.getOutputStream();
				os.write(data.toString().getBytes());
				os.flush();
			}

			connection.connect();
			int responseCode = connection.getResponseCode();
			LOGGER.log(Level.FINE, "URL : {0}, Response Code : {1}", new Object[] {urlStr, responseCode});
			String responseStr = null;
			if (responseCode < 200 || responseCode >= 300) {
				responseStr = AccountsUtil.convertToString(connection.getErrorStream());
			}
			else {
				responseStr = AccountsUtil.convertToString(connection.getInputStream());
			}
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response : {1}", new Object[] {url, responseStr});

			JSONObject json = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(json.opt("status_code"));

			if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_CREATED) {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				ZohoOneException exception = new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
				if(json.has("errors")) {
					JSONArray errorArray = json.optJSONArray("errors");			
					exception.setCustomErrorCode(errorArray.optJSONObject(0).optString("code"));
				}
				exception.setErrorMessage(json.getString("message"));
				throw exception;
			}
			return true;
		}
		finally {
			RESTUtil.safeClose(os);
		}

	}

	


	/**
	 * Public API root: the configured internal server URL, replaced by the INTERNAL_API_URL
	 * override when one is stored, plus /api/v1.
	 */
	public static String getZohoOneAPIBaseURL() {
		String zoInternalURL = (String)AccountsConfiguration.ZOHOONE_INTERNAL_SERVER_URL.getValue();
		zoInternalURL = getCustomActionURL(ZODUtil.CustomAgentURL.INTERNAL_API_URL, zoInternalURL);
		return zoInternalURL + "/api/v1"; //Hardcoded version string
	}

	/**
	 * Appended to per-key roots taken from system properties, giving the same ending as the
	 * default path's /api/v1 plus /internal.
	 */
	public static String getZohoOneInternalAPIURLSuffix() {
		return "/api/v1/internal"; //Hardcoded version string
	}
	
	
	/**
	 * Builds the launcher script URL for an app. The root is the WEB_REDIRECT_URL override or the
	 * configured server URL, followed by /zd/library.js, with app_name, org_id and zaaid appended
	 * as given.
	 */
	public static String getZohoOneLauncherURL(ZohoOneOrg zoOrg, String zaaid, String appName) throws ZohoOneException {
		if (zoOrg == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		long orgId = zoOrg.getOrgId();
		StringBuilder launcherURLSB = new StringBuilder();
		String serverURL = getCustomActionURL(ZODUtil.CustomAgentURL.WEB_REDIRECT_URL, AccountsConfiguration.ZOHOONE_SERVER_URL.getValue().toString());
		launcherURLSB.append(serverURL);
		launcherURLSB.append("/zd/library.js");
		launcherURLSB.append("?app_name=").append(appName).append("&org_id=").append(orgId).append("&zaaid=").append(zaaid);
		return launcherURLSB.toString();
	}

	/**
	 * Returns the unified UI library URL only when the org supports unified UI for this app. A
	 * null org, an unsupported app or missing properties give null, and a missing key gives the
	 * empty string from optString.
	 */
	public static String getUnifiedUIURL(ZohoOneOrg zoOrg, String appName) throws Exception {
		boolean unifiedUISupported = (zoOrg != null) ? zoOrg.isUnifiedUISupported(appName) : false;
		if (unifiedUISupported) {
			JSONObject systemProperties = ZohoOneAPIUtil.getSystemProperties(appName);
			if (systemProperties != null) {
				return systemProperties.optString("unified_ui_library_url");
			}
		}
		return null;
	}
	
	/**
	 * Same lookup for the service communication library, without any org check.
	 */
	public static String getServiceCommunicationLibURL(String appName) throws Exception {
		JSONObject systemProperties = ZohoOneAPIUtil.getSystemProperties(appName);
		if (systemProperties != null) {
			return systemProperties.optString("service_communication_library_url");
		}
		return null;
	}
	

	/**
	 * Default internal root; a configured server X gives X/api/v1/internal.
	 */
	public static String getZohoOneInternalAPIBaseURL() {
		return ZohoOneAPIUtil.getZohoOneAPIBaseURL()+"/internal";
	}

	
	/**
	 * Runs the allowed-to-create check with filter_allowed_to_join=true and the service zaaid as
	 * filters. It returns null when the user is allowed or the check is skipped, and the redirect
	 * URL when refused.
	 */
	public static String isAllowedToJoin(long zuid, String serviceName, long serviceZaaid) throws ZohoOneException {
		JSONObject respJson = isAllowedToCreate(zuid, serviceName, "filter_allowed_to_join=true&filter_zaaid="+serviceZaaid);
		return processAllowedToCreateResponse(zuid, respJson);
	}
	
	/**
	 * Adds the URL-encoded custom signup URL as signup_url.
	 */
	public static String isAllowedToCreateWithCustomURL(long zuid, String serviceName, String customSignupURL) throws ZohoOneException, Exception{
		JSONObject respJson = isAllowedToCreate(zuid, serviceName, "signup_url=" + IAMEncoder.encodeURL(customSignupURL));
		return processAllowedToCreateResponse(zuid, respJson);
	}
	
	/**
	 * Returns null when creation is allowed or the check is skipped, and the server's redirect URL
	 * when it is refused.
	 */
	public static String isAllowedToCreate(long zuid, String serviceName) throws ZohoOneException {
		JSONObject respJson = isAllowedToCreate(zuid, serviceName, null);
		return processAllowedToCreateResponse(zuid, respJson);
	}

	/**
	 * Returns the full server response when is_allowed is true, and null when it is false.
	 */
	public static JSONObject _isAllowedToCreateAsJson(long zuid, String serviceName) throws ZohoOneException {
		JSONObject respJson = isAllowedToCreate(zuid, serviceName, null);
		boolean isAllowed = respJson.optBoolean("is_allowed");
		if(isAllowed){
			return respJson;
		}
		return null;
	}
	
	/**
	 * Runs the allowed-to-create check and returns the allowedtocreate object, or null when the
	 * check is skipped. It is skipped when the config switch is off or the service is in the skip
	 * list. It is also skipped when the user has no org (zoid -1) and the service is not in the
	 * force list from system properties. Any failure, including a non-200 answer, is wrapped as
	 * UNKNOWN_ERROR.
	 */
	public static JSONObject isAllowedToCreate(long zuid, String serviceName, String params) throws ZohoOneException {
		try {
			if (!AccountsConfiguration.ZOHOONE_CHECK_ALLOWD_TO_SIGNUP.toBooleanValue()) {
				return null;
			}
			
			if (AccountsConfiguration.ZOHOONE_SKIP_ALLOWED_TO_CREATE_CHECK.checkCommaSpearatedList(serviceName.toLowerCase(), false)) {
				return null;
			}
			
			long zoid = IAMProxy._getIAMInstance().getUserAPI().getZOID(zuid);
			boolean forceAllowedToCreateCheck = false;
			if(zoid == -1) {
				// System properties are loaded only for users without an org, because only they
				// need the force list. The return value is unused since the static fields are read
				// directly.
				getSystemProperties(serviceName);
				if(systemProperties != null && forceAllowedToCreateCheckApps != null) {
					forceAllowedToCreateCheck = forceAllowedToCreateCheckApps.contains(serviceName.toLowerCase());
				}
			}
			
			if((zoid == -1) && (!forceAllowedToCreateCheck )) {
				return null;
			}
			
			String apiURL = ZohoOneAPIUtil.getAllowedToCreateURL(zuid);
			// filter_appname is appended after any caller filters, for example
			// signup_url=...&filter_appname=app1.
			params = ( (params != null ? params + "&" : "") ) + "filter_appname="+serviceName;
			// Sent with the system signature but without a user ticket.
			String responseStr = getResponseAsString(apiURL, params, true, false);
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Params : {1} Response : {2}", new Object[] {apiURL, params,responseStr});

			JSONObject responseJSON = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(responseJSON.opt("status_code"));
			if(statusCode != HttpURLConnection.HTTP_OK) {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
			}
			
			return responseJSON.optJSONObject("allowedtocreate");
		}
		catch (ConnectException ex) {
			 LOGGER.log(Level.WARNING, "Connection Refused Exception in isAllowedToCreate method. ZUID : " + zuid, ex);
			 throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
		catch (Exception e) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}
	}
	
	/**
	 * Confirms a pending user for an app. zaaid is sent as a string in the body. Only 201 counts
	 * as success; otherwise the first error code and the full response are attached to the thrown
	 * exception.
	 */
	public static JSONObject confirmPendingUser(ZohoOneOrg zoOrg, String appName, long zsoid, String emailId, JSONObject params) throws ZohoOneException {
		if(zoOrg == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		long orgId = zoOrg.getOrgId();
		if (orgId == -1 || zsoid == -1 || emailId == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		try {
			String apiURL = getZohoOneInternalAPIBaseURL(zoOrg) + "/serviceinteg/orgs/" + orgId + "/confirmpendingusers";

			JSONObject resourceJson = new JSONObject();
			resourceJson.put("app_name", appName);
			resourceJson.put("zaaid", String.valueOf(zsoid));
			resourceJson.put("email_id", emailId);
			if(params != null) {
				resourceJson.putOpt("other_info",params);
			}
			JSONObject dataJSON = new JSONObject().put("confirmpendingusers", resourceJson);
			String responseStr = getResponseAsString(apiURL, null, "POST", dataJSON, true, true);
			
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, JSON : {1} Response : {2}", new Object[] { apiURL, dataJSON, responseStr });
			
			JSONObject responseJSON = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(responseJSON.opt("status_code"));
			
			LOGGER.log(Level.FINE, "ZSOID :{0}, Response JSON : {1}", new Object[] { zsoid, responseJSON });
			
			if (statusCode != HttpURLConnection.HTTP_CREATED) {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				ZohoOneException zex = new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
				if(responseJSON.has("errors")) {
					zex.setCustomErrorCode(responseJSON.optJSONArray("errors").optJSONObject(0).optString("code"));
				}
				zex.setErrorInfo(responseJSON);
				throw zex;
			}
			return responseJSON.optJSONObject("confirmpendingusers");

		}catch (Exception e) {
			// Exceptions that already carry an error code are rethrown as they are; everything
			// else is wrapped as UNKNOWN_ERROR.
			if(e instanceof ZohoOneException) {
				throw (ZohoOneException)e;
			}
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}

	}
	
	/**
	 * Adds a user to the bundle org, with the portal segment for a unified client portal. When
	 * otherParams is given, that object itself becomes the body, so email_id, first_name and
	 * last_name are written into it. Only 201 counts as success.
	 */
	public static JSONObject addUser(ZohoOneOrg zoOrg, String appName, long zaaid, String emailId, String firstName, String lastName, JSONObject otherParams) throws ZohoOneException {
		if(zoOrg == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		long orgId = zoOrg.getBundleOrgId();
		if (orgId == -1 || zaaid == -1 || emailId == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		try {
			String apiURL = getZohoOneInternalAPIBaseURL(zoOrg) +  "/serviceinteg/orgs/" + orgId +  (zoOrg.isUnifiedClientPortal()?("/portals/"+ zoOrg.getOrgId()) : "") + "/addusers";
			
			JSONObject resourceJson = (otherParams != null) ? otherParams : new JSONObject();
			resourceJson.put("email_id", emailId);
			resourceJson.put("first_name", firstName);
			resourceJson.put("last_name", lastName);
			JSONObject dataJSON = new JSONObject().put("addusers", resourceJson);
			// zaaid and x_app_name go in the query string; the user fields go in the JSON body
			// under addusers.
			StringBuilder urlParamsSB = new StringBuilder()
										.append("&zaaid=").append(zaaid)
										.append("&x_app_name=").append(appName);
			 
			String responseStr = getResponseAsString(apiURL, urlParamsSB.toString(), "POST", dataJSON, true, true);
			
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, JSON : {1} Response : {2}", new Object[] { apiURL, dataJSON, responseStr });
			JSONObject responseJSON = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(responseJSON.opt("status_code"));
			
			LOGGER.log(Level.FINE, "ZSOID :{0}, Response JSON : {1}", new Object[] { zaaid, responseJSON });
			
			if (statusCode != HttpURLConnection.HTTP_CREATED) {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				ZohoOneException zex = new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
				if(responseJSON.has("errors")) {
					zex.setCustomErrorCode(responseJSON.optJSONArray("errors").optJSONObject(0).optString("code"));
				}
				zex.setErrorInfo(responseJSON);
				throw zex;
			}
			return responseJSON.optJSONObject("addusers");

		}catch (Exception e) {
			if(e instanceof ZohoOneException) {
				throw (ZohoOneException)e;
			}
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}

	}
	
	/**
	 * Lists org users one page at a time; page and perPage must be positive. A null isActive sends
	 * no status filter, true sends active and false sends inactive. A 404 gives null. Otherwise
	 * the users array is wrapped in a new object, which stays empty when the array is absent
	 * because putOpt skips null values.
	 */
	public static JSONObject getUsers(ZohoOneOrg zoOrg, String appName, Boolean isActive, String userType, int page, int perPage, JSONObject params) throws ZohoOneException {
		if(zoOrg == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		long orgId = zoOrg.getOrgId();
		
		if(orgId == -1 || appName == null || page <= 0 || perPage <= 0) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		try {
			
			String apiURL = getZohoOneInternalAPIBaseURL(zoOrg) +  "/serviceinteg/orgs/" + orgId + "/users";
			
			StringBuilder paramsBuilder = new StringBuilder();
			if(isActive != null) {
				paramsBuilder.append("filter_status=").append(isActive ? "active":"inactive").append("&");
			}
			if(userType != null) {
				paramsBuilder.append("filter_usertype=").append(userType).append("&");
			}
			paramsBuilder.append("page=").append(page).append("&per_page=").append(perPage);
			
			
			String responseStr = getResponseAsString(apiURL, paramsBuilder.toString(), true, true);
			
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response : {1}", new Object[] {apiURL, responseStr});

			JSONObject json = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(json.opt("status_code"));
			if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
				return null;
			}
			else if (statusCode != HttpURLConnection.HTTP_OK) {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
			}
			else {
				JSONArray users = json.optJSONArray("users");
				return new JSONObject().putOpt("users", users);
			}

		}catch (ZohoOneException e) {
			throw e;
		}
		catch (Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
		
	}

	/**
	 * Returns true on 200 and false on 404 for the app account customAppId in the org; any other
	 * status throws.
	 */
	public static boolean isCustomAppPublishedInZO(ZohoOneOrg zoOrg, String customAppId) throws ZohoOneException {
		if(zoOrg == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		long bundleId = zoOrg.getOrgId();
		if(bundleId == -1 || customAppId == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		try {
			String apiURL = getZohoOneInternalAPIBaseURL(zoOrg) +  "/serviceinteg/orgs/" + bundleId + "/appaccounts/" + customAppId;
			String responseStr = getResponseAsString(apiURL, null, true, true);
			
			JSONObject json = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(json.opt("status_code"));
			
			if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
				return false;
			}
			else if (statusCode != HttpURLConnection.HTTP_OK) {
				LOGGER.log(Level.WARNING, "Invalid API Response. Status Code : {0}, Response: {1}", new Object[] {statusCode, json});
				throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
			}
			else {
				return true;
			}
			
		}catch (ZohoOneException e) {
			throw e;
		}
		catch (Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
	}

	/**
	 * Returns the zaaid strings of the org's custom app accounts, or null on a 404 or when the
	 * appaccounts array is absent.
	 */
	public static List<String> getCustomApps(ZohoOneOrg zoOrg) throws ZohoOneException {
		if(zoOrg == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		long bundleId = zoOrg.getOrgId();
		String bundleName = zoOrg.getAccountType();
		if (bundleId == -1 || bundleName == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		try {
			String apiURL = getZohoOneInternalAPIBaseURL(zoOrg) +  "/serviceinteg/orgs/" + bundleId + "/appaccounts";
			StringBuilder paramsBuilder = new StringBuilder();
			paramsBuilder.append("filter_custom_apps=true");
			String responseStr = getResponseAsString(apiURL, paramsBuilder.toString(), true, true);
			
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response: {1}", new Object[] {apiURL, responseStr});

			JSONObject json = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(json.opt("status_code"));			
			if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
				return null;
			}
			if (statusCode != HttpURLConnection.HTTP_OK) {
				LOGGER.log(Level.WARNING, "Invalid API Response. Status Code : {0}, Response: {1}", new Object[] {statusCode, json});
				throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
			}
			
			JSONArray appAccounts = json.optJSONArray("appaccounts");
			if(appAccounts == null) {
				return null;
			}
			
			List<String> customApps = new ArrayList<>();
			for(int i = 0; i<appAccounts.length(); i++) {
				customApps.add(appAccounts.optJSONObject(i).optString("zaaid"));
			}
			
			return customApps;
		}
		catch (ZohoOneException e) {
			throw e;
		}
		catch (Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
		
	}
	
	/**
	 * Appends the current request's ticket as a query parameter unless it is an OAuth token. The
	 * parameter is named authtoken when an ISC ticket hash exists and ticket otherwise. The result
	 * tells callers whether to fall back to a header.
	 */
	public static boolean appendTicketParam(StringBuilder urlSB) {
		if (IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.OAUTHTOKEN && IAMUtil.getCurrentTicket() != null) {
			String ticketParamName = (IAMUtil.getCurrentISCTicketHash() != null) ? "authtoken=" : "ticket=";
			urlSB.append(ticketParamName + IAMUtil.getCurrentTicket()).append("&");
			return true;
		}
		return false;
	}
	
	/**
	 * Adds the current OAuth token as a Bearer Authorization header. Returns false for a null
	 * connection, a non-OAuth token or a missing ticket.
	 */
	public static boolean appendTicketToHttpURLConnection(HttpURLConnection connection) {
		if (connection == null) {
			return false;
		} 
		else if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN && IAMUtil.getCurrentTicket() != null) {
				connection.addRequestProperty("Authorization", "Bearer " + IAMUtil.getCurrentTicket());
				return true;
		}
		return false;
	}

	/**
	 * Drops an entry from the direct org cache only; the agent cache map is not touched.
	 */
	public static void removeFromZohoOneOrgCache(long zaaid){
		ZOHO_ONE_ORG_CACHE.remove(zaaid);
	}
	
	/**
	 * A zuid of -1 clears the whole org's map; any other zuid removes only that user's flag.
	 */
	public static void removeUnifiedUICache(long orgId, long zuid)
	{
		if(UNIFIEDUI_OLD_VERSION.containsKey(orgId)){
			if(zuid != -1){
				Map<Long, Boolean> map = UNIFIEDUI_OLD_VERSION.get(orgId);
				if(map != null && map.containsKey(zuid)){
					map.remove(zuid);
				}
			}
			else{
				UNIFIEDUI_OLD_VERSION.remove(orgId);
			}
		}
	}

	
	/**
	 * Returns an SSO redirect URL for an app in the org, with the caller's redirectURL appended
	 * URL-encoded as serviceurl. A cached result under two minutes old is answered locally, and a
	 * stale cached URL still serves when the server answers 502 or 503. A 404 is cached as a
	 * marker and gives null, and a refused connection also gives null.
	 */
	public static String getSSOUrl(ZohoOneOrg zoOrg, String appName, long zaaid, String redirectURL, String params) throws ZohoOneException {
		if (zoOrg == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		long orgId = zoOrg.getOrgId();
		try {
			
			if(!IAMUtil.isValid(appName) || orgId == -1 || zaaid == -1 || !IAMUtil.isValid(redirectURL)) {
				// Thrown inside the try, so the catch-all below reports it as UNKNOWN_ERROR with
				// this exception as its cause.
				throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
			}
			String ssoCacheKey = getSSOCacheKey(orgId, appName);
			String ssoURL = null;
			if (ZohoOneUtil.isInMemoryCacheEnabled()) {			
				JSONObject ssoData = SSO_DATA_CACHE.containsKey(ssoCacheKey)? SSO_DATA_CACHE.get(ssoCacheKey) : null;
				if (IAMUtil.isValid(ssoData)) {
					// ssoURL is kept even when the entry turns out stale, so the 502/503 branch
					// below can reuse it.
					ssoURL = ssoData.optString("plain_url_to_redirect");
					if (!isCacheExpired(AccountsUtil.getLong(ssoData.opt("validated_time")))) {
						return IAMUtil.isValid(ssoURL) ? (ssoURL + "&serviceurl=" + IAMEncoder.encodeURL(redirectURL)) : null;
					}
				}
			} 
			
			String apiURL = getZohoOneInternalAPIBaseURL(zoOrg) +  "/serviceinteg/orgs/" + orgId + "/ssochecker";
			// Example: app app1, redirect R and zaaid 5 give
			// filter_app_name=app1&filter_redirect_url= followed by R encoded and &filter_zaaid=5,
			// after any caller params.
			params = (params != null ? params + "&" : "") + "filter_app_name=" + appName + "&filter_redirect_url=" + IAMEncoder.encodeURL(redirectURL)
					+ "&filter_zaaid=" + zaaid;
			String responseStr = getResponseAsString(apiURL, params, true, false);
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Params : {1} Response : {2}", new Object[] {apiURL, params, responseStr});

			JSONObject responseJSON = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(responseJSON.opt("status_code"));
			if(statusCode == HttpURLConnection.HTTP_BAD_GATEWAY || statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
				LOGGER.log(Level.WARNING, "HTTP Connection Exception skipped for getSSOUrl method. Status Code : {0}, orgId : {1}", new Object[] {statusCode, orgId});
				return IAMUtil.isValid(ssoURL)? (ssoURL + "&serviceurl=" + IAMEncoder.encodeURL(redirectURL)) : null;
			}
			if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
				JSONObject ssoResponse = new JSONObject();
				ssoResponse.putOpt("validated_time", System.currentTimeMillis());
				// The 404 marker is stored even when in-memory caching is off; it holds no
				// plain_url_to_redirect, so reading it later gives no URL.
				SSO_DATA_CACHE.put(ssoCacheKey, ssoResponse);
				return null;
			}
			else if (statusCode != HttpURLConnection.HTTP_OK) {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
			}
			
			
			JSONArray ssoCheckerArr = responseJSON.optJSONArray("ssochecker");
			// Only the first checker entry is used, and it is cached with its validated_time.
			JSONObject ssoResponse = ssoCheckerArr.optJSONObject(0);
			
			if(ZohoOneUtil.isInMemoryCacheEnabled()) {
				ssoResponse.putOpt("validated_time", System.currentTimeMillis());
				SSO_DATA_CACHE.put(ssoCacheKey, ssoResponse);
			}
			
			return ssoResponse.optString("plain_url_to_redirect") + "&serviceurl=" + IAMEncoder.encodeURL(redirectURL);
			
		}  catch (ConnectException ex) {
			LOGGER.log(Level.WARNING, "Connection Refused Exception skipped for getSSOUrl method. orgId : " + orgId, ex);
			return null;
		} catch (Exception e) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}
	}

	/**
	 * Example: org 42 and app app1 give 42_app1.
	 */
	private static String getSSOCacheKey(long orgId, String appName) {
		StringJoiner strJoiner = new StringJoiner("_");
		strJoiner.add(String.valueOf(orgId));
		strJoiner.add(appName);
		return strJoiner.toString();
	}
	
	/**
	 * Maps a check response to the string result: null means allowed or not checked, otherwise the
	 * result is redirect_url, which optString gives as empty when absent. The full response is
	 * logged only when FINE is enabled.
	 */
	private static String processAllowedToCreateResponse(long zuid, JSONObject respJson) {
		if (respJson == null) {
			return null;
		}
		
		boolean isAllowed = respJson.optBoolean("is_allowed");
		
		if(isAllowed){
			return null;
		}else{
			if(LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "{0} user is not allowed to create account. Response JSON : {1}", new Object[] {zuid, respJson});
			}
			else {
				LOGGER.log(Level.INFO, "{0} user is not allowed to create account.", zuid);
			}
			
			return respJson.optString("redirect_url");
		}
	}

	/**
	 * Maps an org type to its service name through AccountsConstants.OrgType. Types of zero or
	 * below give null, as does a type the lookup does not resolve. The two trailing flags are
	 * whether the type is an app account type and the negation of that.
	 */
	public static String getServiceNameFromOrgType(int orgType){
		if(orgType <= 0){
			return null;
		}
		
		boolean isAppAccountType = AccountsConstants.OrgType.isAppAccountType(orgType);		
		AccountsConstants.OrgType orgTypeConstant = AccountsConstants.OrgType.valueOf(orgType, true, isAppAccountType, !isAppAccountType);
		
		return orgTypeConstant != null ? orgTypeConstant.getServiceName() : null;
		
	}
}
