/*
 * Routes one API request, identified by an Action and an Operation, to the private handler method
 * for that action and returns whatever that handler produces. processZohoOneRequest first decides
 * whether the caller may act as a non-admin and whether authorization can be skipped, then calls
 * ZohoOneUtil.isUserAllowed and throws FORBIDDEN on refusal. Client portal requests then have
 * their org ids swapped inside the data JSON. Only after that does the switch pick a handler. Most
 * handlers accept one or two operations, read either typed resource objects from the URI (new API)
 * or raw JSON from data (legacy API), enforce a 250-item bulk cap, and throw UNSUPPORTED_OPERATION
 * for any other operation.
 */
package com.zoho.zohoone;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.security.ActionRule;
import com.zoho.accounts.AccountsUtil;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.ZohoOneUtil.Action;
import com.zoho.zohoone.ZohoOneUtil.Module;
import com.zoho.zohoone.ZohoOneUtil.Operation;
import com.zoho.zohoone.vo.ZODAppIntegration;
import com.zoho.zohoone.vo.ZODAppMember;
import com.zoho.zohoone.vo.ZODCreatorCustomApp;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.ZODOrgDomain;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZODZappAction;
import com.zoho.zohoone.vo.ZohoOneAccount;
import com.zoho.zohoone.vo.ZohoOneAccountMember;
import com.zoho.zohoone.vo.ZohoOneOrg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state: every method is static and works only on the URI, handler, zid and data
 * passed in.
 */
public class ZohoOneRequestProcessor
{
	private static final Logger LOGGER = Logger.getLogger(ZohoOneRequestProcessor.class.getName());
	
	/**
	 * Upper bound on the number of members, invitations or ids in one bulk request. The checks use
	 * a strict greater-than, so exactly 250 passes and 251 throws
	 * RESOURCE_THRESHOLD_LIMIT_EXCEEDED.
	 */
	private static final int BULK_OPERATION_THRESHOLD_LIMIT = 250;
	/**
	 * Key size passed to getDomainDkimKey when the request sends no key_size or sends 0.
	 */
	private static final int DOMAIN_DKIM_KEY_DEFAULT_SIZE = 1024;
	
	/**
	 * To process the requests.
	 */
	public static Object processZohoOneRequest (ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, ZOClientPortalHandler zoClientPortalHandler, HttpServletRequest request, HttpServletResponse response, long zid, int orgType, ActionRule rule, Action action, Operation operation, JSONObject jsonData, boolean isAuthRequired) throws Exception
	{
		// The real signed-in user, not an impersonated one. It is used only for the
		// self-invitation checks below.
		User currentUser = IAMUtil.getCurrentActualUser();
		// The payload sits under "data". optJSONObject gives null when the key is missing or is
		// not an object, which is why the exemption conditions below test data for null.
		JSONObject data = jsonData.optJSONObject("data");
		/*
		 * Resolving the org type of the requesting service.
		 */
		orgType = zoHandler.getServiceOrgType(orgType, zid);
		// The org from the request bundle. It is passed to isUserAllowed as the org the caller
		// must belong to.
		ZohoOneOrg currentZOOrg = ZohoOneUtil.getOneHandlerRequestBundleOrg();
		
		/*
		 * Updating permission rule for self invitation confirmation.
		 */
		boolean isSelfConfirmInvitation = action == Action.CONFIRM_INVITATION && operation == Operation.UPDATE;
		// A confirm-invitation counts as the caller's own only when pendingusers.zuid equals the
		// caller's ZUID. For example, a caller with ZUID 5 confirming pendingusers {zuid: 5}
		// qualifies. A missing pendingusers object, or any other zuid, does not.
		if (isSelfConfirmInvitation)
		{
			JSONObject json = data.optJSONObject("pendingusers");
			// The comparison uses primitive longs, so a zuid that AccountsUtil.getLong cannot read
			// does not match a real ZUID.
			isSelfConfirmInvitation = (json != null && (AccountsUtil.getLong(json.opt("zuid")) == currentUser.getZUID()));
		}
		
		boolean isSelfDeleteInvitation = action == Action.MEMBER_INVITATION && operation == Operation.DELETE;
		if (isSelfDeleteInvitation)
		{
			JSONObject json = data.optJSONObject("pendingusers");
			// optString returns an empty string for a missing email, so this line needs no null
			// check on the string itself.
			isSelfDeleteInvitation = (json != null && json.optString("email").equals(currentUser.getPrimaryEmail()));
		}
		
		// Lets non-admins through isUserAllowed for these cases: reads, their own invitations,
		// updates to the app account, app properties or app-specific fields, and gallery app
		// creation. The flag only widens what isUserAllowed permits. The call below still runs.
		boolean isAllowNonAdmin = isSelfConfirmInvitation || isSelfDeleteInvitation || operation == Operation.READ
								  || ((operation == Operation.UPDATE && (action == Action.APPACCOUNT || action == Action.APPLICATION_PROPERTIES || action == Action.APPLICATION_SPECIFIC_FIELDS)) || (operation == Operation.CREATE && action == Action.GALLERY_APPS));
		
		/*
		 * Skipping the authorization check for bundle integration and the other exempted requests.
		 */
		if (action == Action.USED_ACCOUNTS || (action == Action.BUNDLE_INTEGRATION && operation == Operation.CREATE) || (action == Action.ACCOUNT_INFO && operation == Operation.READ && data != null && "pending_users".equals(data.optString("action", null))) || (action == Action.ZAPP_ACTIONS && data != null && ("zapp_yml".equals(data.optString("action")) || "zapp_i18n_values".equals(data.optString("action")))))
		{
			// The exemption can only turn authorization off, never on. A caller that passed
			// isAuthRequired=false stays unchecked for every action.
			isAuthRequired = false;
		}

		// Computed from the payload before the permission check because isUserAllowed takes it as
		// its last argument.
		boolean canSkipAssociatedZAAID = ZohoOneUtil.canSkipAssociatedZAAID(data);

		// The check runs before any handler, so a refused caller causes no side effects. Every
		// refusal surfaces as FORBIDDEN.
		if (isAuthRequired && !ZohoOneUtil.isUserAllowed(zoHandler, null, null, currentZOOrg, Module.ZOHANDLER, orgType, zid, isAllowNonAdmin, true, false, canSkipAssociatedZAAID))
		{
			throw new ZohoOneException(ErrorCode.FORBIDDEN);
		}
		LOGGER.fine("User authorized to perform operation");
		
		// Handlers typed to ZohoOneCommonHandler get the portal handler when one is present.
		// Handlers typed to ZohoOneHandler always get zoHandler, even for portal requests.
		ZohoOneCommonHandler zoCommonHandler = zoClientPortalHandler == null ? zoHandler : zoClientPortalHandler;
		/*
		 * For client portal requests the current zid is kept as zsoid and the portal org id from cp_zsoid becomes zid.
		 */
		if (zoClientPortalHandler != null)
		{
			// Order matters: the incoming zid must be saved as zsoid before it is overwritten. For
			// example, zid 100 with cp_zsoid 200 leaves data.zsoid=100 and zid=200.
			data.put("zsoid", zid);
			zid = AccountsUtil.getLong(data.opt("cp_zsoid"));
			// cp_zsoid is removed and isFromZOPortal is set, so handlers see the portal flag
			// instead of the raw id. handleUsedAccounts reads both zsoid and isFromZOPortal.
			data.remove("cp_zsoid");
			data.put("isFromZOPortal", true);
		}
		
		Object responseData = null;
		// Actions not listed here reach default and throw UNSUPPORTED_OPERATION. This includes
		// UNO_LIST, UNO_NOTIFICATION and ZIA_AGENT_CONFIGURATION, even though
		// isAuthenticationRequired treats them as public.
		switch (action)
		{
			case APPACCOUNT:
				responseData = handleAppAccount (zohoOneURI, zoCommonHandler, zid, data, operation);
				break;
			
			case BUNDLE_INTEGRATION:
				responseData = handleBundleIntegration(zohoOneURI, zoHandler, zid, data, operation);
				break;
				
			case CHILD_SERVICE: 
				responseData = handleChildServices(zohoOneURI, zoHandler, zid, data, operation);
				break;
			
			case APPACCOUNT_LOGO:
				responseData = handleAppAccountLogo (zohoOneURI, zoCommonHandler, zid, data, operation);
				break;	
				
			case APPACCOUNT_FAVICON:
				responseData = handleAppAccountFavicon (zohoOneURI, zoCommonHandler, zid, data, operation);
				break;
				
			case APPLICATION_PROPERTIES:
				responseData = handleAppProperties(zohoOneURI, zoHandler, zid, data, operation);
				break;
				
			case APPLICATION_SPECIFIC_FIELDS:
				responseData = handleApplicationSpecificFields(zohoOneURI, zoHandler, zid, data, operation);
				break;
						
			case DOMAIN:
				responseData = handleDomain(zohoOneURI, zoCommonHandler, zid, data, operation);
				break;
			
			// Both actions share one handler, which branches on action internally.
			case ORG_DOMAIN:
			case DOMAIN_DKIM:
				responseData = handleOrgDomain(zohoOneURI, zoHandler, zid, action, operation, data);
				break;
				
			case SERVICE_DETAILS:
				// Service details is the only case that passes no zid, so its result does not
				// depend on the requesting org.
				responseData = handleServiceDetails(zohoOneURI, zoHandler, data, operation);
				break;
			
			case VALIDATE_MEMBER:
				responseData = handleValidateAccountMember(zohoOneURI, zoCommonHandler, zid, data, action, operation);
				break;
				
			// MEMBER and MEMBER_STATUS share one handler, which checks which pairs of action and
			// operation it accepts.
			case MEMBER:
			case MEMBER_STATUS:
				responseData = handleAccountMember (zohoOneURI, zoCommonHandler, zid, data, action, operation);
				break;

			// All three invitation actions go to one handler. The self-invitation flags computed
			// above decided only authorization, not which branch runs there.
			case MEMBER_INVITATION:
			case CONFIRM_INVITATION:
			case INVITATION_STATUS:
				responseData = handleAccountMemberInvitation(zohoOneURI, zoCommonHandler, zid, data, action, operation);
				break;
				
			case CHANGE_OWNER:
				responseData = handleChangeOwner(zohoOneURI, zoCommonHandler, zid, data, operation);
				break;
				
			case ACCOUNT_INFO:
				responseData = handleAccountInfo (zohoOneURI, zoCommonHandler, zid, data, operation);
				break;
			
			case MEMBERS_INFO:
				responseData = handleMembersInfo (zohoOneURI, zoCommonHandler, zid, data, operation);
				break;
				
			case SUBSCRIPTION_CHANGE:
				responseData = handleSubscriptionChange (zohoOneURI, zoHandler, zid, data, operation);
				break;
					
			case USED_ACCOUNTS:
				responseData = handleUsedAccounts(zohoOneURI, zoCommonHandler, data, operation);
				break;
				
			case SERVICE_MESSAGE:
				responseData = handleServiceMessage(zohoOneURI, zoHandler, zid, data, operation);
				break;
				
			case INTEGRATION:
				responseData = handleIntegration(zohoOneURI, zoHandler, zid, data, operation);
				break;
				
			case NOTIFICATION:
				responseData = handleNotification (zohoOneURI, zoCommonHandler, zid, data, operation);
				break;
						
			case BUNDLE_ID:		
				responseData = handleBundleID(zohoOneURI, zoHandler, zid, data, operation);
				break;
						
			case SYNC:
				responseData = handleSync(zohoOneURI, zoHandler, zid, data, operation);
				break;
				
			case APP_SPECIFIC_PERMISSIONS:
				responseData = handleAppSpecificPermissions(zohoOneURI, zoHandler, zid, data, operation);
				break;
				
			case UPDATE_ZUID:
				// The operation is not passed here, so UPDATE_ZUID behaves the same for every
				// operation.
				responseData = handleUpdateZUID(zohoOneURI, zoCommonHandler, zid, data);
				break;
				
			case APP_LICENSE_USAGE:
				responseData = handleAppLicenseUsage(zohoOneURI, zoHandler, zid, data, operation);
				break;

			case ZAPP_ACTIONS: 
				responseData = handleZappActions(zohoOneURI, zoHandler, zid, data, operation);
				break;

			case FREE_PLAN_CHANGE:
				responseData = handleFreePlanChange(zohoOneURI, zoHandler, zid, data, operation);
				break;

			case GALLERY_APPS:
				responseData = handleGalleryApps(zohoOneURI, zoHandler, zid, data, operation);
				break;

			default:
				throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);				
		}
		
		// Can be null: several handlers return null for empty data or a missing URL, and the value
		// passes through unchanged.
		return responseData;
	}
		
	
	/**
	 * Chooses a behaviour from the data.action string and ignores the operation. A missing or
	 * unrecognised action falls through to listing the ZODZappAction objects built by
	 * ActionFactory and setting them on the URI response.
	 */
	private static Object handleZappActions(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		// optString returns an empty string, never null, for a missing key, so the equals calls
		// below cannot be made on null.
		String action = data.optString("action");
		if(action.equals("zapp_yml"))
		{
			// zapp_yml and zapp_i18n_values are answered by ActionFactory directly. These two are
			// also exempt from authorization in processZohoOneRequest.
			return new ActionFactory(zohoOneURI, zoHandler, zid, data).getActionsMapList();
		}
		else if(action.equals("zapp_user_static_data"))
		{
			return zoHandler.getZappActionsData(zohoOneURI, zid, data);
		}
		else if(action.equals("zapp_user_permissions"))
		{
			return zoHandler.getPermissionObject(zohoOneURI, zid, data);
		}
		else if(action.equals("zapp_user_dynamic_data"))
		{
			return zoHandler.getZappActionDynamicData(zohoOneURI, zid, data);
		}
		else if(action.equals("zapp_i18n_values"))
		{
			return new ActionFactory(zohoOneURI, zoHandler, zid, data).getI18NKeyValues();
		}
		// Default path: the action list is returned as resource objects through the URI's response
		// builder, not as raw JSON.
		List<ZODZappAction> zappActions = new ActionFactory(zohoOneURI, zoHandler, zid, data).getActions();
		zohoOneURI.setResourceObjects(zappActions);
		return zohoOneURI.getResponse();
	}

	/**
	 * Serves gallery apps, using the data.action string as the handler's selector. Empty data is
	 * rejected before the operation is inspected.
	 */
	private static Object handleGalleryApps(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		if(ZODUtil.isEmpty(data))
		{
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
		}
		String action = data.optString("action");
		switch(operation)
		{
			case READ:
				// READ results are set on the URI as resource objects, and the URI's response is
				// returned.
				List<ZODCreatorCustomApp> customApps = zoHandler.getGalleryApps(zohoOneURI, zid, action, zohoOneURI.needCurrentUserValidation());
				zohoOneURI.setResourceObjects(customApps);
				return zohoOneURI.getResponse();

			case CREATE:
				// CREATE takes its input from the URI's typed request data, not from the JSON
				// payload. Only the first app is passed to createGalleryApp, so extra entries are
				// not created.
				customApps = zohoOneURI.getRequestData();
				if(ZODUtil.isEmpty(customApps))
				{
                    LOGGER.log(Level.WARNING, "Resource not found");
					throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
                }
				zoHandler.createGalleryApp(zohoOneURI, zid, action, zohoOneURI.needCurrentUserValidation(), customApps.get(0));
				return zohoOneURI.getResponse();
		
			default:
				throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);	
		}
	}

	/**
	 * Tells whether the given action and operation need authentication.
	 * @param action
	 * @param operation
	 * @param isFromRARN
	 * @return
	 */
	public static boolean isAuthenticationRequired(Action action, Operation operation, boolean isFromRARN)
	{
		// RARN requests skip authentication
		if (isFromRARN)
		{
			// When isFromRARN is true, every action is treated as public.
			return false;
		}
		// Each listed pair, or each listed action with any operation, needs no authentication.
		// NOTIFICATION, USED_ACCOUNTS, ZIA_AGENT_CONFIGURATION and FREE_PLAN_CHANGE are public for
		// every operation.
		boolean isPublicAccess = (action == Action.DOMAIN && operation == Operation.READ) ||
			(action == Action.SERVICE_DETAILS && operation == Operation.READ)
			|| (action == Action.SUBSCRIPTION_CHANGE && operation == Operation.UPDATE)
			|| (action == Action.CHILD_SERVICE && operation == Operation.DELETE)
			|| (action == Action.NOTIFICATION)
			|| (action == Action.BUNDLE_ID && operation == Operation.READ)
			|| (action == Action.SYNC && operation == Operation.UPDATE)
			|| (action == Action.USED_ACCOUNTS)
			|| (action == Action.UNO_LIST && operation == Operation.READ)
			|| (action == Action.UNO_NOTIFICATION && operation == Operation.READ)
			|| (action == Action.ZIA_AGENT_CONFIGURATION)
			|| (action == Action.FREE_PLAN_CHANGE);
		
		// Authentication is required exactly when the pair is not in the public list.
		return !isPublicAccess;
	}
	
	/**
	 * Only UPDATE is accepted. service_data may be null when absent, and the handler receives it
	 * as is.
	 */
	private static JSONObject handleServiceMessage(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		if (operation == Operation.UPDATE)
		{
			return zoHandler.processServiceMessage(zohoOneURI, zid, data.optString("action"), data.optJSONObject("service_data"));
		}
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * READ forwards the data.params JSON. CREATE reads typed integrations from the URI and passes
	 * the URI's own params instead.
	 */
	private static Object handleIntegration(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		if (operation == Operation.READ)
		{
			return zoHandler.getIntegrationDetails(zohoOneURI, zid, data.optString("action"), data.optJSONObject("params"));
		}
		else if (operation == Operation.CREATE)
		{
			List<ZODAppIntegration> integrationList = zohoOneURI.getRequestData();
			// An empty or absent integration list on CREATE throws UNSUPPORTED_OPERATION, not
			// INVALID_REQUST_DATA.
			if (ZODUtil.isEmpty(integrationList))
			{
				throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);	
			}
			// Each typed integration is turned back into JSON because updateIntegrationDetails
			// takes a JSONArray.
			JSONArray integJSONArr = new JSONArray();
			for (ZODAppIntegration integration : integrationList)
			{
				integJSONArr.put(integration.toJSONObject());
			}
			return zoHandler.updateIntegrationDetails(zohoOneURI, zid, data.optString("action"), integJSONArr, zohoOneURI.getParams());
		}
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Only UPDATE is accepted. The action string either triggers the local health check or is
	 * forwarded with notification_message to the handler.
	 */
	private static JSONObject handleNotification(ZohoOneURI zohoOneURI, ZohoOneCommonHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException  
	{
		if (operation == Operation.UPDATE)
		{
			String action = data.optString("action");
			// The match is case-insensitive, so "HEALTHCHECK" is also answered here, without
			// calling the handler.
			if(action != null && "healthCheck".equalsIgnoreCase(action))  // HealthCheck Extension
			{
				JSONObject healthCheckJson = new JSONObject();
				healthCheckJson.put("status", true);
				// system_properties is built from data.app_name. A missing name reaches
				// getSystemProperties as an empty string.
				healthCheckJson.put("system_properties", ZohoOneAPIUtil.getSystemProperties(data.optString("app_name")));
				healthCheckJson.put("accounts_build_version", IAMUtil.getAccountsBuildLabel());
				// The result is wrapped as {"healthCheck": {status, system_properties,
				// accounts_build_version}}.
				return new JSONObject().put("healthCheck", healthCheckJson);
			}
			return zoHandler.handleNotification(zohoOneURI, zid, action, data.optJSONObject ("notification_message"));
		}
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);
	}
		
	/**
	 * CREATE builds an account from data.accounts, validates its domain, caps the combined member
	 * count and hands admins and members over separately. UPDATE accepts only account fields, with
	 * no member lists.
	 */
	private static Object handleAppAccount (ZohoOneURI zohoOneURI, ZohoOneCommonHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{		
		if (operation == Operation.CREATE)
		{
			ZohoOneAccount zAccount = new ZohoOneAccount (data.optJSONObject("accounts"));
			String domain = zAccount.getDomainName();
			// A null domain skips this check. Otherwise the domain must pass isValidPortalName and
			// be at most 100 characters. A 101-character name throws INVALID_DOMAIN.
			if (domain != null && (!IAMUtil.isValidPortalName(domain) || domain.length() > 100))
 			{
				LOGGER.log(Level.WARNING, "Invalid Portal Name received : {0}", domain);
			 	throw new ZohoOneException(ErrorCode.INVALID_DOMAIN);
 			}
			
			// Admins and members count toward one shared cap. For example, 200 admins plus 51
			// members gives 251 and is rejected, while 200 plus 50 passes.
			List<ZohoOneAccountMember> allMembers = new ArrayList<>();
			List<ZohoOneAccountMember> admins = zAccount.getAdmins();
			List<ZohoOneAccountMember> members = zAccount.getMembers();
			if(admins != null)
			{
				allMembers.addAll(admins);
			}
			if(members != null)
			{
				allMembers.addAll(members);
			}
			if(allMembers.size() > BULK_OPERATION_THRESHOLD_LIMIT)
			{
				throw new ZohoOneException(ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
			}
			// The lists are cleared on the account object and passed as separate arguments to
			// createAccount, so the account object carries no member data.
			zAccount.setAdmins(null).setMembers(null);

			// No zid is passed, because creation does not target an existing org.
			return zoHandler.createAccount(zohoOneURI, zAccount, admins, members, data.optJSONObject("params"));
		}
		else if (operation == Operation.UPDATE)
		{
			ZohoOneAccount zAccount = new ZohoOneAccount (data.optJSONObject("accounts"));
			// An update carrying admins or members is rejected with INVALID_REQUST_DATA instead of
			// ignoring them.
			if (zAccount.getAdmins() == null && zAccount.getMembers() == null)
			{
				return zoHandler.updateAccount(zohoOneURI, zid, zAccount, data.optJSONObject("params"));
			}
			
			LOGGER.log(Level.WARNING, "Member info should not be present in payload on Update Account request");
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
		}
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * CREATE associates the child_services array with the org. DELETE disassociates a single
	 * child_service_id.
	 */
	private static Object handleChildServices(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException  
	{
		if (operation == Operation.CREATE)
		{
			JSONArray childServices = data.optJSONArray("child_services");
			return zoHandler.associateApplications(zohoOneURI, zid, childServices, data.optJSONObject("params"));
		}
		
		else if (operation == Operation.DELETE)
		{
			long childServiceId = AccountsUtil.getLong(data.opt("child_service_id"));
			// optBoolean defaults to false, so a missing notify_store means the store is not
			// notified.
			boolean notifyStore = data.optBoolean("notify_store");
			return zoHandler.disassociateApplication(zohoOneURI, zid, childServiceId, notifyStore, data.optJSONObject("params"));
		}
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);
	}
		
	/**
	 * UPDATE with no logo_url returns null without calling the handler. DELETE needs only params.
	 */
	private static Object handleAppAccountLogo (ZohoOneURI zohoOneURI, ZohoOneCommonHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		if (operation == Operation.UPDATE)
		{
			// The explicit null fallback makes a missing logo_url distinguishable from an empty
			// one. An empty string still reaches updateLogo.
			String logoURL = data.optString("logo_url", null);
			if(logoURL == null)
			{
				return null;
			}
			return zoHandler.updateLogo(zohoOneURI, zid, logoURL, data.optJSONObject("params"));
		}
		else if (operation == Operation.DELETE)
		{
			return zoHandler.deleteLogo(zohoOneURI, zid, data.optJSONObject("params"));
		}
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);	
	}
		
	private static Object handleAppAccountFavicon (ZohoOneURI zohoOneURI, ZohoOneCommonHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		if (operation == Operation.UPDATE)
		{
			// As with the logo, a missing favicon_url makes UPDATE return null without calling
			// updateFavicon.
			String faviconURL = data.optString("favicon_url", null);
			if(faviconURL == null)
			{
				return null;
			}
			
			return zoHandler.updateFavicon (zohoOneURI, zid, faviconURL, data.optJSONObject("params"));
		}
		
		else if (operation == Operation.DELETE)
		{
			return zoHandler.deleteFavicon (zohoOneURI, zid, data.optJSONObject("params"));
		}
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);	
	}
		
	/**
	 * READ turns the actions array into a String[] for getApplicationProperties. UPDATE applies
	 * app_properties under one action.
	 */
	private static Object handleAppProperties(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		if (operation == Operation.READ)
		{
			JSONArray actionsArr = data.optJSONArray("actions");
			// An empty actions array returns null without calling the handler.
			if (actionsArr.length() < 1)
			{
				return null;
			}
			
			List<String> actionList = new ArrayList<>(actionsArr.length());
			for (int i = 0; i < actionsArr.length(); i++)
			{
				actionList.add(actionsArr.optString(i));
			}
			List<JSONObject> applicationPropertiesList = zoHandler.getApplicationProperties(zohoOneURI, zid, actionList.toArray(new String[actionList.size()]), data.optJSONObject("params"));
			// A null list from the handler is returned as null. Otherwise the property objects are
			// wrapped in a JSONArray.
			return applicationPropertiesList != null ? new JSONArray(applicationPropertiesList) : null;
		}
		else if (operation == Operation.UPDATE)
		{
			JSONObject appProperties = data.optJSONObject("app_properties");
			String action=data.optString("action");
			if(appProperties == null || action == null)
			{
				throw new ZohoOneException (ErrorCode.INVALID_REQUST_DATA);
			}
			// The update applies app_properties under the single data.action selector, with params
			// passed through.
			return zoHandler.updateApplicationProperties(zohoOneURI, zid, action, appProperties, data.optJSONObject("params"));
		}
	
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);		
	}
	
	/**
	 * Only UPDATE is accepted. It requires an app_specific_fields object and forwards it under
	 * data.action.
	 */
	private static Object handleApplicationSpecificFields(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		if (operation == Operation.UPDATE)
		{
			JSONObject appSpecificFieldsJson = data.optJSONObject("app_specific_fields");
			String action=data.optString("action");
			if(appSpecificFieldsJson == null || action == null)
			{
				throw new ZohoOneException (ErrorCode.INVALID_REQUST_DATA);
			}
			return zoHandler.updateApplicationSpecificFields(zohoOneURI, zid, action, appSpecificFieldsJson, data.optJSONObject("params"));
		}
	
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);			
	}
	
	/*
	 * Validates the requested members and returns the validation errors in the response.
	 */
	private static JSONObject handleValidateAccountMember(ZohoOneURI uri, ZohoOneCommonHandler zoHandler, long zid, JSONObject data, Action action, Operation operation) throws ZohoOneException
	{
		if(operation == Operation.CREATE)
		{
			List<ZODAppMember> members = uri.getRequestData();
			// Validation problems come back as error objects and are set on the URI, so the
			// response carries per-member errors instead of throwing.
			List<ZODErrorObject> response = zoHandler.validateAppMembers(uri, zid, data.optString("action"), uri.needCurrentUserValidation(), members);
			uri.setErrorObjects(response);
			return uri.getResponse();
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * isNewAPI chooses the input source. The new API reads typed members from the URI and returns
	 * the URI response. The legacy API reads JSON from data and returns the handler's own result.
	 */
	private static Object handleAccountMember (ZohoOneURI uri, ZohoOneCommonHandler zoHandler, long zid, JSONObject data, Action action, Operation operation) throws ZohoOneException
	{
		boolean isNew = uri.isNewAPI();
		if (action == Action.MEMBER)
		{		
			if (operation == Operation.CREATE)
			{
				if(isNew)
				{
					List<ZODAppMember> members = uri.getRequestData();
					if(ZODUtil.isEmpty(members))
					{
						LOGGER.log(Level.WARNING, "Resource not found");
						throw new ZohoOneException (ErrorCode.INVALID_REQUST_DATA);
					}
					// The cap is checked on the raw list size before any member is processed, so
					// an oversize request has no partial effect.
					if(members.size() > BULK_OPERATION_THRESHOLD_LIMIT)
					{
						LOGGER.log(Level.WARNING, "Trying to add more than 250 members ({0}) at one shot is not allowed.", members.size());
						throw new ZohoOneException (ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
					}
					zoHandler.updateMembers(uri, zid, uri.needCurrentUserValidation(), members);
					return uri.getResponse();
				}
 				else
				{
					JSONArray membersArr = data.optJSONArray("members");
					if(ZODUtil.isEmptyUsingJSONArray(membersArr))
					{
						LOGGER.log(Level.WARNING, "Resource not found");
						throw new ZohoOneException (ErrorCode.INVALID_REQUST_DATA);
					}
					if(membersArr.length() > BULK_OPERATION_THRESHOLD_LIMIT)
					{
						LOGGER.log(Level.WARNING, "Trying to add more than 250 members ({0}) at one shot is not allowed.", membersArr.length());
						throw new ZohoOneException (ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
					}
					// Each legacy JSON entry becomes a ZohoOneAccountMember. optJSONObject yields
					// null for entries that are not objects.
					List<ZohoOneAccountMember> members = new ArrayList<> (membersArr.length());
					for (int i = 0; i < membersArr.length(); i++)
					{
						members.add(new ZohoOneAccountMember(membersArr.optJSONObject(i)));
					}						
					return zoHandler.updateMembers(uri, zid, members, data.optJSONObject("params"));
				}
			}
			
			else if (operation == Operation.DELETE)
			{
				if(isNew)
				{
					List<ZODAppMember> members = uri.getRequestData();
					if(ZODUtil.isEmpty(members))
					{
						LOGGER.log(Level.WARNING, "Resource not found");
						throw new ZohoOneException (ErrorCode.INVALID_REQUST_DATA);
					}
					if(members.size() > BULK_OPERATION_THRESHOLD_LIMIT)
					{
						LOGGER.log(Level.WARNING, "Trying to delete more than 250 members ({0}) at one shot is not allowed.", members.size());
						throw new ZohoOneException (ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
					}
					// A single member uses deleteMember and two or more use deleteMembers. Both
					// return through the URI response.
					if(members.size() == 1)
					{
						zoHandler.deleteMember(uri, zid, uri.needCurrentUserValidation(), members.get(0));
					}
					else
					{
						zoHandler.deleteMembers(uri, zid, uri.needCurrentUserValidation(), members);
					}
					return uri.getResponse();
				}
				else
				{
					// In the legacy delete, "members" is a single object, not an array, and only
					// its zuid is passed on.
					JSONObject memberJson = data.optJSONObject("members");
					ZohoOneAccountMember member =  new ZohoOneAccountMember(memberJson);
					return zoHandler.deleteMember(uri, zid, member.getZuid(), data.optJSONObject("params"));
				}
			}			
		}
		
		else if (action == Action.MEMBER_STATUS && (operation == Operation.UPDATE || operation == Operation.DELETE))
		{
			// For MEMBER_STATUS, UPDATE means enable and DELETE means disable.
			boolean isEnable = operation == Operation.UPDATE;
			if(isNew)
			{
				List<ZODAppMember> members = uri.getRequestData();
				if(ZODUtil.isEmpty(members))
				{
					LOGGER.log(Level.WARNING, "Resource not found");
					throw new ZohoOneException (ErrorCode.INVALID_REQUST_DATA);
				}
				if(members.size() > BULK_OPERATION_THRESHOLD_LIMIT)
				{
					LOGGER.log(Level.WARNING, "Trying to changing the status for more than 250 Members ({0}) at one shot is not allowed.", members.size());
					throw new ZohoOneException (ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
				}
				zoHandler.changeMemberStatus(uri, zid, uri.needCurrentUserValidation(), members);
				return uri.getResponse();
			}
			else
			{
				JSONArray zuidsJson = data.optJSONArray("members");
				if(ZODUtil.isEmptyUsingJSONArray(zuidsJson))
				{
					LOGGER.log(Level.WARNING, "Resource not found");
					throw new ZohoOneException (ErrorCode.INVALID_REQUST_DATA);
				}
				// The 250 cap applies to the raw array length, before invalid ids are filtered out
				// below.
				if (zuidsJson.length() > BULK_OPERATION_THRESHOLD_LIMIT)
				{
					throw new ZohoOneException (ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
				}
				
				List<Long> zuidList = new ArrayList<> (zuidsJson.length());
				for (int i = 0; i < zuidsJson.length(); i++)
				{
					long zuid = AccountsUtil.getLong(zuidsJson.opt(i));
					// Entries for which AccountsUtil.getLong returns -1 are dropped, so the id
					// array sent to the handler can be shorter than the input.
					if (zuid != -1L)
					{
						zuidList.add(zuid);
					}
				}
				return zoHandler.changeMemberStatus(uri, zid, zuidList.toArray(new Long[zuidList.size()]), isEnable, data.optJSONObject("params"));
			}
		}
		// Reached for MEMBER with READ or UPDATE, for MEMBER_STATUS with CREATE or READ, and for
		// any other unhandled pair.
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);		
	}
	
	/**
	 * Handles confirming, creating, deleting and enabling or disabling pending invitations. It
	 * follows the same split between the typed new API and the legacy JSON API as
	 * handleAccountMember.
	 */
	private static Object handleAccountMemberInvitation (ZohoOneURI zohoOneURI, ZohoOneCommonHandler zoHandler, long zid, JSONObject data, Action action, Operation operation) throws ZohoOneException
	{
		boolean isNew = zohoOneURI.isNewAPI();
		if (action == Action.CONFIRM_INVITATION && operation == Operation.UPDATE)
		{
			JSONObject json = data.optJSONObject("pendingusers");
			// The zuid and the email are both taken from pendingusers. The authorization step
			// earlier compared only the zuid.
			long memberZUID = AccountsUtil.getLong(json.opt("zuid"));
			String emailId = json.optString("email");
			
			// Confirmation proceeds only if the email is still an invited member of this org.
			// Otherwise it throws UNAUTHORIZED.
			if (!zoHandler.isInvitedMember(zohoOneURI, zid, emailId))
			{
				throw new ZohoOneException (ErrorCode.UNAUTHORIZED);
			}
			return zoHandler.confirmInvitation(zohoOneURI, zid, memberZUID, emailId, data.optJSONObject("params"));
		}
		else if (action == Action.MEMBER_INVITATION)
		{
			if (operation == Operation.CREATE) // Invite a Member
			{
				if(isNew)
				{
					List<ZODAppMember> members = zohoOneURI.getRequestData();
					if(ZODUtil.isEmpty(members))
					{
						LOGGER.log(Level.WARNING, "Resource not found");
						throw new ZohoOneException (ErrorCode.INVALID_REQUST_DATA);
					}
					if(members.size() > BULK_OPERATION_THRESHOLD_LIMIT)
					{
						LOGGER.log(Level.WARNING, "Trying to add more than 250 members ({0}) at one shot is not allowed.", members.size());
						throw new ZohoOneException (ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
					}
					zoHandler.updatePendingMembers(zohoOneURI, zid, zohoOneURI.needCurrentUserValidation(), members);
					return zohoOneURI.getResponse();
				}
				else
				{
					JSONObject json = data.optJSONObject("pendingusers");
					ZohoOneAccountMember member = new ZohoOneAccountMember(json);
					
					// The legacy invite requires an email. first_name and last_name may be null
					// and are cast directly to String.
					if (member.getProperty("email") == null)
					{
						throw new ZohoOneException (ErrorCode.INVALID_REQUST_DATA);
					}
										
					JSONObject params = data.optJSONObject("params");
					return zoHandler.updatePendingMember(zohoOneURI, zid, (String) member.getProperty("email"), (String) member.getProperty("first_name"),
							(String) member.getProperty("last_name"), member, params);
				}
			}
			
			else if (operation == Operation.DELETE) // To Delete a Invitation Member
			{
				if(isNew)
				{
					List<ZODAppMember> members = zohoOneURI.getRequestData();
					if(ZODUtil.isEmpty(members))
					{
						LOGGER.log(Level.WARNING, "Resource not found");
						throw new ZohoOneException (ErrorCode.INVALID_REQUST_DATA);
					}
					if(members.size() > BULK_OPERATION_THRESHOLD_LIMIT)
					{
						LOGGER.log(Level.WARNING, "Trying to add more than 250 members ({0}) at one shot is not allowed.", members.size());
						throw new ZohoOneException (ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
					}
					// As with member deletion, one invitation uses deleteInvitation and several
					// use deleteInvitations.
					if(members.size() == 1)
					{
						zoHandler.deleteInvitation(zohoOneURI, zid, zohoOneURI.needCurrentUserValidation(), members.get(0));
					}
					else
					{
						zoHandler.deleteInvitations(zohoOneURI, zid, zohoOneURI.needCurrentUserValidation(), members);
					}
					return zohoOneURI.getResponse();
				}
				else
				{
					JSONObject json = data.optJSONObject("pendingusers");
					// The legacy delete removes the invitation identified by pendingusers.email.
					// This is the case the self-delete check authorizes for non-admins.
					return zoHandler.deleteInvitation(zohoOneURI, zid, json.optString("email"), data.optJSONObject("params"));
				}
			}
		}
		else if (action == Action.INVITATION_STATUS && (operation == Operation.UPDATE || operation == Operation.DELETE))
		{
			// UPDATE enables the invitations and DELETE disables them.
			boolean isEnable = operation == Operation.UPDATE;
			if(isNew)
			{
				List<ZODAppMember> members = zohoOneURI.getRequestData();
				if(ZODUtil.isEmpty(members))
				{
					LOGGER.log(Level.WARNING, "Resource not found");
					throw new ZohoOneException (ErrorCode.INVALID_REQUST_DATA);
				}
				if(members.size() > BULK_OPERATION_THRESHOLD_LIMIT)
				{
					LOGGER.log(Level.WARNING, "Trying to add more than 250 members ({0}) at one shot is not allowed.", members.size());
					throw new ZohoOneException (ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
				}
				zoHandler.changeInvitationStatus(zohoOneURI, zid, zohoOneURI.needCurrentUserValidation(), members);
				return zohoOneURI.getResponse();
			}
			else
			{
				// Here pendingusers is an array of email strings, unlike the single object read in
				// the other branches.
				JSONArray emailsJson = data.optJSONArray("pendingusers");
				if(ZODUtil.isEmptyUsingJSONArray(emailsJson))
				{
					LOGGER.log(Level.WARNING, "Resource not found");
					throw new ZohoOneException (ErrorCode.INVALID_REQUST_DATA);
				}
				if (emailsJson.length() > BULK_OPERATION_THRESHOLD_LIMIT)
				{
					throw new ZohoOneException (ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
				}
				
				List<String> emailList = new ArrayList<> (emailsJson.length());
				for (int i = 0; i < emailsJson.length(); i++)
				{
					emailList.add(emailsJson.optString(i));
				}
				return zoHandler.changeInvitationStatus(zohoOneURI, zid, emailList.toArray(new String[emailList.size()]), isEnable, data.optJSONObject("params"));
			}
		}
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);		
	}
		
	/**
	 * Only UPDATE is accepted. The new API takes the first typed member as the new owner. The
	 * legacy API requires members.zuid to be something other than -1.
	 */
	private static Object handleChangeOwner(ZohoOneURI zohoOneURI, ZohoOneCommonHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		if (operation == Operation.UPDATE)
		{
			boolean isNew = zohoOneURI.isNewAPI();
			if(isNew)
			{
				List<ZODAppMember> members = zohoOneURI.getRequestData();
				if(ZODUtil.isEmpty(members))
				{
					throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
				}
				// Any members after the first are ignored.
				zoHandler.changeOwner(zohoOneURI, zid, zohoOneURI.needCurrentUserValidation(), members.get(0));
				return zohoOneURI.getResponse();
			}
			else
			{
				
				ZohoOneAccountMember member = new ZohoOneAccountMember(data.optJSONObject("members"));
				if (member.getZuid() == -1L)
				{
					throw new ZohoOneException (ErrorCode.INVALID_REQUST_DATA);
				}
				return zoHandler.changeOwner(zohoOneURI, zid, member, data.optJSONObject("params"));
			}
		}
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);
	}
		
	/**
	 * Empty data returns false without calling the handler. This pair is public in
	 * isAuthenticationRequired.
	 */
	private static boolean handleSubscriptionChange (ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		if (operation == Operation.UPDATE)
		{
			if (data.length() < 1)
			{
				return false;
			}
			JSONArray json = data.optJSONArray("subscription_change");
			return zoHandler.handleSubscriptionChange(zohoOneURI, zid, json, data.optJSONObject("params"));
		}
		
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);
	}
			
	private static boolean handleDomain (ZohoOneURI zohoOneURI, ZohoOneCommonHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException  
	{
		if (operation == Operation.UPDATE)
		{
			JSONObject json = data.optJSONObject("domains");
			// The domain is lowercased before the update, so "Example.COM" is stored as
			// "example.com".
			return zoHandler.changeDomainName(zohoOneURI, zid, json.optString("domain").toLowerCase(), data.optJSONObject("params"));
		}
		
		else if (operation == Operation.READ)
		{
			JSONObject json = data.optJSONObject("domains");
			// The existence check also lowercases and passes no zid, so it is not scoped to the
			// requesting org.
			return zoHandler.isDomainExists(zohoOneURI, json.optString("domain").toLowerCase(), data.optJSONObject("params"));
		}
		
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * ORG_DOMAIN reads, adds, updates or deletes org domains through typed URI data. DOMAIN_DKIM
	 * fetches or verifies a DKIM key. Every other pair throws UNSUPPORTED_OPERATION.
	 */
	private static Object handleOrgDomain(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, Action action, Operation operation, JSONObject data) throws ZohoOneException
	{
		if (action == Action.ORG_DOMAIN)
		{
			if (operation == Operation.READ)
			{
				List<ZODOrgDomain> domainsList = zoHandler.getAllOrgDomains(zohoOneURI, zid);
				zohoOneURI.setResourceObjects(domainsList);
				return zohoOneURI.getResponse();
			}
			else
			{
				// Non-read operations need at least one typed domain, and only the first is used.
				List<ZODOrgDomain> orgDomains = zohoOneURI.getRequestData();
				if(ZODUtil.isEmpty(orgDomains))
				{
					throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
				}
				if (operation == Operation.CREATE)
				{
					zoHandler.addOrgDomain(zohoOneURI, zid, orgDomains.get(0));
				}
				else if (operation == Operation.UPDATE)
				{
					zoHandler.updateOrgDomain(zohoOneURI, zid, orgDomains.get(0));
				}
				else if(operation == Operation.DELETE)
				{
					// Delete needs only the domain name, not the full domain object.
					zoHandler.deleteOrgDomain(zohoOneURI, zid, orgDomains.get(0).getDomainName());
				}
				else
				{
					throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
				}
				return zohoOneURI.getResponse();
			}
		}
		else if(action == Action.DOMAIN_DKIM)
		{
			if (operation == Operation.READ)
			{
				int keySize = DOMAIN_DKIM_KEY_DEFAULT_SIZE;
				// optInt returns 0 for a missing or non-numeric key_size, so both fall back to
				// 1024. A key_size of 2048 is used as sent.
				if (data.optInt("key_size") != 0) 
				{
					keySize = data.optInt("key_size");
				}
				// The DKIM calls take no zid. They work on domain_name and dkim_selector alone.
				return zoHandler.getDomainDkimKey(zohoOneURI, data.optString("domain_name"), data.optString("dkim_selector"), keySize, data.optBoolean("need_to_regenerate"));
			}
			else if (operation == Operation.UPDATE)
			{
				return zoHandler.verifyDomainDkimKey(zohoOneURI, data.optString("domain_name"), data.optString("dkim_selector"));
			}
		}
		
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
		
	/**
	 * Only CREATE is accepted. It is also exempt from authorization in processZohoOneRequest.
	 */
	private static Object handleBundleIntegration (ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		if (operation == Operation.CREATE)
		{
			return zoHandler.enableBundleIntegration(zohoOneURI, zid, data.optJSONObject("integration_details"));
		}
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Only READ is accepted. It forwards the data.action selector and params, with no zid.
	 */
	private static Object handleServiceDetails(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler,JSONObject data, Operation operation) throws ZohoOneException
	{
		if (operation == Operation.READ)
		{
			return zoHandler.getServiceDetails(zohoOneURI, data.optString("action"), data.optJSONObject("params"));
		}
		
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * READ returns null for empty data. Otherwise it returns typed resource objects through the
	 * URI for the new API, or the handler's own result for the legacy API. UPDATE forwards
	 * account_info under data.action.
	 */
	private static <T extends ZODResourceObject> Object handleAccountInfo (ZohoOneURI zohoOneURI, ZohoOneCommonHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		if (operation == Operation.READ)
		{
			if (data.length() < 1)
			{
				return null;
			}
			String action = data.optString("action");
			if (zohoOneURI.isNewAPI())
			{
				// T is inferred from the call site and bounded by ZODResourceObject, so the list
				// can be set directly as resource objects.
				List<T> accountInfo = zoHandler.getAccountInfo(zohoOneURI, zid, zohoOneURI.needCurrentUserValidation(), action);
				zohoOneURI.setResourceObjects(accountInfo);
				return zohoOneURI.getResponse();
			}
			else
			{
				return zoHandler.getAccountInfo(zohoOneURI, zid, action, data.optJSONObject("params"));
			}
		}
		else if (operation == Operation.UPDATE)
		{
			return zoHandler.updateAccountInfo(zohoOneURI, zid, data.optString("action"), data.optJSONObject("account_info"));
		}
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	
	/**
	 * READ looks up members by zuid (members_info) or pending members by email (invitation_info).
	 * UPDATE passes a list of member JSON objects. Empty data returns null for both operations.
	 */
	@SuppressWarnings("deprecation")
	private static Object handleMembersInfo (ZohoOneURI zohoOneURI, ZohoOneCommonHandler zoHandler, long zid, JSONObject dataJSON, Operation operation) throws ZohoOneException
	{	
		if (operation == Operation.READ)
		{
			if (dataJSON.length() < 1)
			{
				return null;
			}
			String action = dataJSON.optString("action");
			
			boolean isNew = zohoOneURI.isNewAPI();
			// members_info is checked first, so a request carrying both keys ignores
			// invitation_info. A READ with neither key falls through to UNSUPPORTED_OPERATION.
			if(dataJSON.has("members_info"))
			{
				JSONArray membersArr = dataJSON.optJSONArray("members_info");
				if (membersArr.length() < 1) 
				{
					// An empty list is reported differently per API: the new API returns an error
					// object for field zuid, and the legacy API returns null.
					if(isNew)
					{
						ZODErrorObject errorObject = new ZODErrorObject(ErrorCode.INVALID_REQUST_DATA);
						errorObject.setFieldName("zuid");
						zohoOneURI.addErrorObject(errorObject);
						return zohoOneURI.getResponse();
					}
					else
					{
						return null;
					}
				}
				
				List<Long> zuidList = new ArrayList<> (membersArr.length());
				for (int i = 0; i < membersArr.length(); i++)
				{
					zuidList.add(AccountsUtil.getLong(membersArr.opt(i)));
				}
				
				if(isNew)
				{
					// The new API expects zuids as strings. For example, 123L becomes "123".
					String[] zuids = new String[zuidList.size()];
					for(int i = 0; i < zuidList.size(); i++)
					{
						zuids[i] = String.valueOf(zuidList.get(i));
					}
					List<ZODAppMember> membersInfo = zoHandler.getMembersInfo(zohoOneURI, zid, action, zohoOneURI.needCurrentUserValidation(), zuids);
					zohoOneURI.setResourceObjects(membersInfo);
					return zohoOneURI.getResponse();
				}
				else
				{
					Long[] zuids = zuidList.toArray(new Long[zuidList.size()]);
					List<JSONObject> membersInfoList = zoHandler.getMembersInfo(zohoOneURI, zid, action, dataJSON.optJSONObject("params"), zuids);
					return membersInfoList != null ? new JSONArray(membersInfoList) : null;
				}
			}
			
			else if (dataJSON.has("invitation_info"))
			{
				JSONArray membersArr = dataJSON.optJSONArray("invitation_info");
				if (membersArr.length() < 1) 
				{
					if(isNew)
					{
						ZODErrorObject errorObject = new ZODErrorObject(ErrorCode.INVALID_REQUST_DATA);
						// Same empty-list handling as for members, but the error object names
						// field email_id.
						errorObject.setFieldName("email_id");
						zohoOneURI.addErrorObject(errorObject);
						return zohoOneURI.getResponse();
					}
					else
					{
						return null;
					}
				}
				
				List<String> emailList = new ArrayList<> (membersArr.length());
				for (int i = 0; i < membersArr.length(); i++)
				{
					emailList.add(membersArr.optString(i));
				}
				String[] emails = emailList.toArray(new String[emailList.size()]);
				if(isNew)
				{
					List<ZODAppMember> membersInfo = zoHandler.getPendingMembersInfo(zohoOneURI, zid, action, zohoOneURI.needCurrentUserValidation(), emails);
					zohoOneURI.setResourceObjects(membersInfo);
					return zohoOneURI.getResponse();
				}
				else
				{
					// The legacy invitation lookup uses the getMembersInfo overload that takes
					// String[] emails.
					List<JSONObject> membersInfoList = zoHandler.getMembersInfo(zohoOneURI, zid, dataJSON.optString("action"), dataJSON.optJSONObject("params"), emails);
					return membersInfoList != null ? new JSONArray(membersInfoList) : null;
				}
			}
		}
		
		else if (operation == Operation.UPDATE)
		{
			if (dataJSON.length() < 1)
			{
				return null;
			}
			JSONArray membersArray = dataJSON.optJSONArray("members_info");
			List<JSONObject> membersList = new ArrayList<>();
			int len = membersArray.length();
			for(int i = 0; i < len; i++)
			{
				membersList.add(membersArray.optJSONObject(i));
			}
										
			List<JSONObject> resultJSON = zoHandler.updateMembersInfo(zohoOneURI, zid, dataJSON.optString("action"), membersList);
			// A null list from updateMembersInfo is returned as null. Otherwise the results are
			// wrapped in a JSONArray.
			return resultJSON != null ? new JSONArray(resultJSON) : null;
		}
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Only READ is accepted. It converts the members array into Long zuids and returns the
	 * handler's map of zuid to account list as JSON.
	 */
	private static Object handleUsedAccounts(ZohoOneURI zohoOneURI, ZohoOneCommonHandler zoHandler, JSONObject data, Operation operation) throws ZohoOneException
	{
		if (operation ==  Operation.READ)
		{
			if (data.length() < 1)
			{
				return null;
			}
			
			JSONArray membersArr = data.optJSONArray("members");
			List<Long> zuidList = new ArrayList<> (membersArr.length());
			for (int i = 0; i < membersArr.length(); i++)
			{
				zuidList.add(AccountsUtil.getLong(membersArr.opt(i)));
			}
			Long[] zuids = zuidList.toArray(new Long[zuidList.size()]);
			// A missing params object is replaced with a new empty one, so the portal ids below
			// always have a target.
			JSONObject paramsJson = data.optJSONObject("params") == null ? new JSONObject() : data.optJSONObject("params");

			// Client portal requests pass the org ids on to the handler
			if(data.optBoolean("isFromZOPortal")) {
				paramsJson = (paramsJson == null) ? new JSONObject() : paramsJson;
				// zsoid is the original zid saved by processZohoOneRequest before the portal swap.
				// cp_org_id is read from the request data as sent.
				paramsJson.put("zsoid", data.opt("zsoid"));
				paramsJson.put("cp_org_id", data.opt("cp_org_id"));
			}

			Map<Long, List<JSONObject>> usedAccountsMap = zoHandler.getUsedAccounts(zohoOneURI, zuids, paramsJson);
			// The map is converted with AccountsUtil.convertToJSON and returned as a JSONObject,
			// or null when the handler returns null.
			return usedAccountsMap != null ? (JSONObject)AccountsUtil.convertToJSON(usedAccountsMap) : null;
		}
		throw new ZohoOneException (ErrorCode.UNSUPPORTED_OPERATION);
			
	}
	
	/**
	 * Only UPDATE with a non-empty resources array is accepted, and only resource_type "users"
	 * (any case) is synced. Any other type falls through to UNSUPPORTED_OPERATION.
	 */
	private static boolean handleSync(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		if(operation == Operation.UPDATE)
		{
			if (data == null || data.length() < 1 || data.optJSONArray("resources") == null || data.optJSONArray("resources").length() < 1)
			{
				throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
			}
			String resourceType = data.optString("resource_type");
			JSONArray resources = data.optJSONArray("resources");
			if("users".equalsIgnoreCase(resourceType))
			{
				return zoHandler.syncUsersInfo(zohoOneURI, zid, resources);
			}
		}
		
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Only READ is accepted. It returns the bundle id for the zid as a primitive long.
	 */
	private static long handleBundleID(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		if(operation == Operation.READ)
		{
			return zoHandler.getBundleID(zid);
		}
		
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	private static Object handleAppSpecificPermissions(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		// permission_id is one comma-separated string. It is validated before the operation check,
		// so an invalid id fails with INVALID_REQUST_DATA even for unsupported operations.
		String permissionIdentifiers = data.optString("permission_id");
		if(!IAMUtil.isValid(permissionIdentifiers))
		{
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
		}
		if(operation == Operation.READ)
		{
			// split does not trim, so "a, b" yields "a" and " b" as identifiers.
			return zoHandler.getCurrentUserAppSpecificPermissions(zohoOneURI, zid, Arrays.asList(permissionIdentifiers.split(",")), data.optJSONObject("params"));
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	private static JSONObject handleUpdateZUID(ZohoOneURI zohoOneURI, ZohoOneCommonHandler zoHandler, long zid, JSONObject data) throws ZohoOneException
	{
		// Rejects a zid of -1 or a missing conflict_zuids object. The operation is never examined.
		if(zid == -1L || data == null || data.optJSONObject("conflict_zuids") == null)
		{
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
		}
		zoHandler.updateZUID(zohoOneURI, zid, data.optJSONObject("conflict_zuids"));
		// The result is carried on the URI response, not returned by updateZUID.
		return zohoOneURI.getResponse();
	}
	
	/**
	 * Only READ is accepted, and the whole data object is forwarded unchanged.
	 */
	private static Object handleAppLicenseUsage(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		if(operation == Operation.READ)
		{
			return zoHandler.getAppLicenseUsage(zohoOneURI, zid, data);
		}
		
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Only UPDATE is accepted, and the whole data object goes to the handler. This action is
	 * public for every operation in isAuthenticationRequired.
	 */
	private static Object handleFreePlanChange(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		if(operation == Operation.UPDATE)
		{
			return zoHandler.handleFreePlanChange(zohoOneURI, zid, data);
		}
		
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
}
