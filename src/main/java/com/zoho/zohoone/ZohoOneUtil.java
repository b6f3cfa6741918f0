/*
 * Serves internal handler requests that arrive on a fixed URI. handleRequest accepts only
 * private-IP callers and reads either the older single-request "data" payload or a "requests"
 * array, then passes each request to processRequest. processRequest parses module, action and
 * operation, checks authentication, builds resource objects for is_new requests and dispatches to
 * a processor for the module. It then folds the returned value into a ZohoOneRepresentation, which
 * handleRequest writes as JSON. The org, user and representation of the running request sit in
 * thread locals that are set while parsing and cleared in a finally block. Module handlers are
 * created lazily and cached in static fields, and the remaining helpers look up AppAccounts and
 * ServiceOrgs, drop cached data on messages and build redirect URLs.
 */
package com.zoho.zohoone;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.filter.IAMFilterConfigurations;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.Credential;
import com.zoho.accounts.messaging.RedisMessageHandle;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.ResourceException;
import com.zoho.zohoone.ZODUtil.ZODResource;
import com.zoho.zohoone.uno.ZODUNOHandler;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZohoOneOrg;
import com.zoho.zohoone.vo.ZohoOneUser;
import com.zoho.zohoone.widget.ZOWidgetRequestProcessor;
import com.zoho.zohoone.ziaagent.ZDAgentStudioHandler;

import java.io.IOException;
import java.lang.reflect.Constructor;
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

public class ZohoOneUtil {
	
	private static final Logger LOGGER = Logger.getLogger(ZohoOneUtil.class.getName());
	/**
	 * Matched exactly by isZohoOneRequest and isZDLibraryRequest against getRequestURI, which has
	 * no query string, so request parameters never affect routing.
	 */
	public static final String ZOHO_ONE_REQUEST_URI = "/_zohoone_/zohandler";
	public static final String ZD_LIBRARY_REQUEST_URI = "/zdlibrary/handler";
	
	/**
	 * Per-thread state for the request being handled: handleRequest fills it from the payload, the
	 * getters below read it, and handleRequest's finally block resets it; without the reset a
	 * pooled thread would show the previous request's org or user.
	 */
	private static final ThreadLocal<ZohoOneOrg> CURRENT_ZOHO_ONE_ORG_CACHE = new ThreadLocal();
	private static final ThreadLocal<ZohoOneUser> CURRENT_ZOHO_ONE_USER_CACHE = new ThreadLocal();
	private static final ThreadLocal<ZohoOneRepresentation> CURRENT_ZOHO_ONE_REPRESENTATION_CACHE = new ThreadLocal();
	
	/**
	 * Module handlers created on first use by the get...Handler methods from classes supplied by
	 * the ZohoOneHandler, then reused by every later request and thread; the first handler class
	 * obtained decides the instance.
	 */
	private static ZOIntegrationHandler zoIntegHandler = null;
	private static ZOClientPortalHandler zoClientPortalHandler = null;
	private static ZOWidgetHandler zoWidgetHandler = null;
	private static ZODUNOHandler zodUNOHandler = null;
	private static ZDAgentStudioHandler zdAgentStudioHandler = null;
	/**
	 * Most resources accepted in one is_new request: processRequest rejects 251 or more with
	 * RESOURCE_THRESHOLD_LIMIT_EXCEEDED, while exactly 250 passes.
	 */
	private static final int BULK_OPERATION_THRESHOLD_LIMIT = 250;
	private static ZODGroupHandler zoGroupHandler = null;
	public static final long SEC_KEY_EXPIRY_TIME = 360000;
	
	public static final String SECRET_KEY_ZOHANDLER_LABEL = "zohandler_secret";

	public static class AppName {
		public static final String CRM = "crm";
		public static final String PROJECTS = "projects";
		public static final String CAMPAIGNS = "campaigns";
		public static final String SURVEY = "survey";
		public static final String SALESIQ = "salesiq";
		public static final String SOCIAL = "social";
		public static final String SUPPORT = "support";
		public static final String REPORTS = "reports";
		public static final String MAIL = "mail";
		public static final String DOCS = "docs";
		public static final String TEAMDRIVE = "teamdrive";
		public static final String NOTEBOOK = "notebook";
		public static final String ORCHESTLY = "orchestly";
		public static final String PAGESENSE = "pagesense";
		public static final String FORMS = "forms";
		public static final String CREATOR = "creator";
		public static final String SIGN = "sign";
		public static final String VAULT = "vault";
		public static final String CONTACTMANAGER = "contactmanager";
		public static final String CONNECT = "connect";
		public static final String FLOW = "flow";
		public static final String SPRINTS = "sprints";
		public static final String SHOWTIME = "showtime";
		public static final String MEETING = "meeting";
		public static final String MOTIVATOR = "motivator";
		public static final String SITES = "sites";
		public static final String BOOKS = "books";
		public static final String INVOICE = "invoice";
		public static final String EXPENSE = "expense";
		public static final String INVENTORY = "inventory";
		public static final String SUBSCRIPTIONS = "subscriptions";
		public static final String CHECKOUT = "checkout";
		public static final String PAYROLL = "payroll";
		public static final String ASSIST = "assist";
		public static final String PEOPLE = "people";
		public static final String RECRUIT = "recruit";
		public static final String CHAT = "chat";
		public static final String SDP = "sdpondemand";
		public static final String MDM = "mdm";
		public static final String SHEET = "sheet";
		public static final String SHOW = "show";
		public static final String WRITER = "writer";
		public static final String PDFEDITOR = "pdfeditor";
		public static final String BACKSTAGE = "backstage";
		public static final String STORE = "store";
		public static final String WORKERLY = "workerly";
		public static final String MARKETINGHUB = "marketinghub";
		public static final String PHONEBRIDGE = "phonebridge";
		public static final String BIGIN = "bigin";
		public static final String LEARN = "learn";
		public static final String LENS = "lens";
		public static final String LANDINGPAGE = "landingpage";
		public static final String INK = "ink";
		public static final String OFFICE = "office";
		public static final String DATAPREP = "dataprep";
		public static final String BOOKINGS = "bookings";
		public static final String WORKDRIVE = "workdrive";
		public static final String CONTRACTS = "contracts";
		public static final String SALESINBOX = "salesinbox";
		public static final String BLUEPENCIL = "bluepencil";
		public static final String CALENDAR = "calendar";
		public static final String WRITERAUTOMATION = "writerautomation";
		public static final String SIGNALS = "signals";
		public static final String SITE24X7 = "site24x7";
		public static final String CLOUDSPEND = "cloudspend";
		public static final String STATUSIQ = "statusiq";
		public static final String COMMERCE = "commerce";
		public static final String TEAMINBOX = "teaminbox";
		public static final String TASKS = "tasks";
		public static final String TRAINERCENTRAL = "trainercentral";
		public static final String THRIVE = "thrive";
		public static final String PUBLISH = "publish";
		public static final String FINANCEPLUS = "financeplus";
		public static final String PEOPLEPLUS = "peopleplus";
		public static final String CRMPLUS = "crmplus";
		public static final String CREATORPLUS = "creatorplus";
		public static final String ZOHOONE = "zohoone";
		public static final String DIRECTORY = "directory";
		public static final String KALVI = "kalvi";
		public static final String SOLOPRENEUR = "solopreneur";
		public static final String PROJECTPLUS = "projectplus";
		public static final String MSPPLUS = "mspplus";
	}

	/**
	 * Request actions, matched from the request's action field after upper-casing. When is_new is
	 * set, an action that has a ZODResource, or ACCOUNT_INFO (the only one marked custom), takes
	 * the resource-object path in processRequest; the others leave the payload to the module
	 * processor.
	 */
	public static enum Action {

		SERVICE_DETAILS, BUNDLE_INTEGRATION, APPACCOUNT, CHILD_SERVICE,
		APPACCOUNT_LOGO, APPACCOUNT_FAVICON, APPLICATION_PROPERTIES, APPLICATION_SPECIFIC_FIELDS,
		VALIDATE_MEMBER(ZODResource.APP_MEMBER),
		MEMBER(ZODResource.APP_MEMBER), DOMAIN, ORG_DOMAIN(ZODResource.ORG_DOMAIN), DOMAIN_DKIM, MEMBER_STATUS(ZODResource.APP_MEMBER),
		MEMBER_INVITATION(ZODResource.APP_MEMBER), INVITATION_STATUS(ZODResource.APP_MEMBER), CONFIRM_INVITATION, CHANGE_OWNER(ZODResource.APP_MEMBER), 
		ACCOUNT_INFO(true), MEMBERS_INFO(ZODResource.APP_MEMBER), SUBSCRIPTION_CHANGE, USED_ACCOUNTS, SERVICE_MESSAGE, NOTIFICATION, SYNC, BUNDLE_ID, APP_SPECIFIC_PERMISSIONS,
		UPDATE_ZUID, APP_LICENSE_USAGE, ZAPP_ACTIONS(ZODResource.ZAPP_ACTION), FREE_PLAN_CHANGE, GALLERY_APPS(ZODResource.CREATOR_CUSTOM_APP),
		INTEGRATION(ZODResource.APP_INTEGRATION), INTEGRATION_INFO, EXISTING_INTEGRATION_DETAILS, INTEGRATION_STATUS, INTEGRATION_SERVICE_DETAILS, INTEGRATION_SETTING,
		WIDGET, WIDGET_INFO, WIDGET_DATA, WIDGET_DATA_COUNT, WIDGET_FIELDS, WIDGET_FORM_FIELDS, WIDGET_FIELD_OPTIONS, WIDGET_FILTERS, WIDGET_ACTIONS, WIDGET_DATA_AGGREGATE,
		GROUPS(ZODResource.GROUP),
		GROUP_MEMBERS(ZODResource.GROUP_MEMBER), GROUP_EXPOSURE(ZODResource.GROUP), GROUP_ATTRIBUTE(ZODResource.RESOURCE_OBJECT),
		GROUP_ASSOCIATE(ZODResource.RESOURCE_OBJECT), GROUP_DISSOCIATE(ZODResource.RESOURCE_OBJECT),
		UNO_LIST(ZODResource.UNO_LIST), UNO_NOTIFICATION(ZODResource.UNO_NOTIFICATION), ZIA_AGENT_INTEGRATION,
		ZIA_DIGITAL_EMPLOYEE(ZODResource.DIGITAL_EMPLOYEE),
		ZIA_DIGITAL_EMPLOYEE_STATUS(ZODResource.DIGITAL_EMPLOYEE),
		ZIA_AGENT_CONFIGURATION(ZODResource.RESOURCE_OBJECT);
		private final ZODResource resource;
		private final boolean isCustom;
		/**
		 * Every constructor chains to the two-argument form, so an action built with a resource is
		 * never custom and one built with the flag has no resource.
		 */
		private Action(ZODResource resource) {this(resource, false);}
		private Action(boolean isCustom) {this(null, isCustom);}
		private Action() {this(null, false);}
		private Action(ZODResource resource, boolean isCustom) {
			this.resource = resource;
			this.isCustom = isCustom;
		}
		public ZODResource getResource() {return resource;}
		public boolean isCustom() {return isCustom;}
		/**
		 * True only for WIDGET itself, not for WIDGET_INFO, WIDGET_DATA or the other WIDGET_
		 * actions.
		 */
		public boolean isWidget(){return this==WIDGET;}
	}
	
	/**
	 * Selects the processor for a request; processRequest reads it from the module field
	 * case-insensitively, e.g. "grouphandler" gives GROUPHANDLER, and uses ZOHANDLER when the
	 * field is absent.
	 */
	public static enum Module {

		ZOHANDLER, INTEGHANDLER, CLIENT_PORTAL_HANDLER, WIDGET_HANDLER, GROUPHANDLER, UNO_HANDLER, AGENT_STUDIO_HANDLER

	}
	
	/**
	 * Parsed like Action; together with the action it decides whether authentication is required
	 * and whether an unauth call may run.
	 */
	public static enum Operation {

		CREATE, READ, UPDATE, DELETE

	}
	public static enum MailServiceName {

		TRANSMAIL("transmail"), ZOHOMAIL("zohomail"), CAMPAIGNS("campaigns"); 

		private final String mailServiceName;

		private MailServiceName(String mailServiceName) {
			this.mailServiceName = mailServiceName;
		}

		public String getMailServiceName() {
			return mailServiceName;
		}
		
		/**
		 * Exact, case-sensitive match on the lower-case value, e.g. "zohomail" gives ZOHOMAIL,
		 * while "ZohoMail", an unknown name or null gives null.
		 */
		public static MailServiceName getInstance(String name) {
			for(MailServiceName mailServiceName : values()) {
				if(mailServiceName.getMailServiceName().equals(name)) {
					return mailServiceName;
				}
			}
			return null;
		}
	}

	public static enum Environment {

		PRODUCTION("production"), SANDBOX("sandbox"), DEVELOPMENT("development");

		private final String environment;

		private Environment(String environment) {
			this.environment = environment;
		}

		public String getEnvironment() {
			return environment;
		}
		
		/**
		 * Same exact match as MailServiceName.getInstance: "sandbox" gives SANDBOX, anything else
		 * gives null.
		 */
		public static Environment getInstance(String name) {
			for(Environment environment : values()) {
				if(environment.getEnvironment().equals(name)) {
					return environment;
				}
			}
			return null;
		}
	}

	public static enum FieldType {
		STRING, BOOLEAN, NUMBER, DROPDOWN, DATETIME, RADIO_BUTTON, CHECK_BOX;
		
		/**
		 * Lower-cased constant name, e.g. RADIO_BUTTON gives "radio_button".
		 */
		public String getValue() {
			return this.name().toLowerCase();
		}
		
		/**
		 * Case-insensitive name match, so "check_box" and "CHECK_BOX" both give CHECK_BOX; unlike
		 * the lookups above, an unknown or null value throws INVALID_REQUST_DATA instead of
		 * returning null.
		 */
		public static FieldType getFieldTypeInstance(String value) throws ZohoOneException {
			for(FieldType fieldType : values()) {
				if(fieldType.name().equalsIgnoreCase(value)) {
					return fieldType;
				}
			}
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
	}

	public static class RedirectURLAction {

		public static final String ADMINHOME = "adminhome";
		public static final String HOMEPAGE = "homepage";
		public static final String PRODUCT = "product";
		public static final String SUBSCRIPTION = "subscription";
		public static final String NEW_USER = "newuser";
		public static final String SUPPORT = "support";
		public static final String FORUMS = "forums";
		public static final String BLOGS = "blogs";
		public static final String GROUPS = "groups";
		public static final String SECURITY = "security";
		public static final String AD = "ad";
		public static final String USERS = "users";
		public static final String CREATE_APPLICATION = "create_application";
		public static final String ORG = "org";
		public static final String APPLICATION = "application";
		public static final String UNIFIED_UI = "unifiedui";
		
	}

	public static class AccountAction {

		public static final String INFO = "info";
		public static final String PROFILES = "profiles";
		public static final String ROLES = "roles";
		public static final String DEPARTMENTS = "departments";
		public static final String TERRITORIES = "territories";
		public static final String MEMBERS = "members";
		public static final String FILTER_MEMBERS = "filter_members";
		public static final String ORG_DEPARTMENTS = "org_departments";
		public static final String ORG_DESIGNATIONS = "org_designations";
		public static final String ORG_LOCATIONS = "org_locations";
		public static final String PERMISSIONS = "permissions";
		public static final String POLICIES = "policies";
		public static final String PENDING_USERS = "pending_users";
		public static final String PORTAL = "portal";
		public static final String REPORTING_HIERARCHY = "reporting_hierarchy";
		public static final String PORTALS_META = "portals_meta";
	}

	public static class MemberAction {
		public static final String GENERAL = "general";
	}

	/**
	 * Accepts three forms of the handler path: bare, behind the context path (e.g.
	 * "/app/_zohoone_/zohandler" for context "/app"), or behind "/zding".
	 */
	public static boolean isZohoOneRequest(HttpServletRequest request) {
		String uri = request.getRequestURI();
		return uri.equals(ZohoOneUtil.ZOHO_ONE_REQUEST_URI) || uri.equals(request.getContextPath() + ZohoOneUtil.ZOHO_ONE_REQUEST_URI) || uri.equals("/zding"+ZohoOneUtil.ZOHO_ONE_REQUEST_URI);
	}

    /**
     * Only the bare path matches here; no context-path prefix is tried, unlike isZohoOneRequest.
     */
    public static boolean isZDLibraryRequest(String uri) {
        return uri.equals(ZohoOneUtil.ZD_LIBRARY_REQUEST_URI);
    }

	public static enum RARNServiceNotificationType {

		ZD_GROUPS_SYNC

	}

	/**
	 * Returns false when the request is not taken here (skip flag set, other URI, no handler
	 * configured), leaving it to the caller; otherwise returns true once a response is written or
	 * status 400 is set. Failures are reported in the JSON representation with status code 500
	 * rather than thrown.
	 */
	public static boolean handleRequest(HttpServletRequest request, HttpServletResponse response, int orgType, ZohoOneHandler zoHandler, String uri, ActionRule rule, boolean isAuthProImpl) {
		// For AuthPro implementations, skip_zod_accagent=true bypasses the handler entirely; any
		// other value, or none, parses as false.
		if(isAuthProImpl) {
			String skipZODHandlerStr = request.getParameter("skip_zod_accagent");
			boolean skipZODHandler = skipZODHandlerStr !=null && Boolean.parseBoolean(skipZODHandlerStr);
			if(skipZODHandler) {
				return false;
			}
		}
		// canAddOACHeader=true sets the origin-agent-cluster header before any routing, so ZD
		// library responses get it too.
		if(request != null && IAMUtil.isValid(request.getParameter("canAddOACHeader")) && request.getParameter("canAddOACHeader").equals("true")){
			response.setHeader("origin-agent-cluster","?1");//NO I18N
		}

        // ZD library requests are handed off and reported as handled before the handler URI check,
        // the zoHandler check and the private-IP check below.
        if(isZDLibraryRequest(uri)){
            LOGGER.log(Level.FINE, "Gonna handle ZDLibrary Request : {0}", uri);
            ZDLibraryRequestProcessor.processZDLibraryRequest(request, response);
            return true;
        }
		if (!isZohoOneRequest(request)) {
			return false;
		}

		if (zoHandler == null) {
			LOGGER.fine("ZohoOneHandler is not configured");
			return false;
		}
		
		// Created and published on the thread before parsing, so the processors and the error path
		// below share one representation; the finally block removes it again.
		ZohoOneRepresentation zohoOneRepresentation = new ZohoOneRepresentation();
		setZohoOneRepresentation(zohoOneRepresentation);
		boolean isOldAPIRequestFormat = false;
		try {
			// Only callers from private addresses are served; a public address throws IOException,
			// which the catch below turns into an UNKNOWN_ERROR response.
			if (!IAMUtil.isPrivateIP(request.getRemoteAddr())) {
				LOGGER.log(Level.WARNING, "IP {0} not allowed for the invocation.", request.getRemoteAddr());
				throw new IOException("IP not allowed for this invocation.");
			}

			long zid = -1;
			String requestsDetailsStr = request.getParameter("requests");
			JSONArray requestsArr = null;
			ZohoOneOrg currentZOOrg = null;
			ZohoOneUser zoUser = null;

			// No requests parameter means the older format: one JSON object in the data parameter,
			// converted into a one-element request array so both formats share the loop below.
			if (requestsDetailsStr == null) {
				isOldAPIRequestFormat = true;
				JSONObject jsonData = new JSONObject(request.getParameter("data"));

				if (jsonData.has("zid")) {
					zid = ZODUtil.getLong(jsonData.opt("zid"));
				}
				
				JSONObject data = jsonData.optJSONObject("data");
				// An inner data object that is present but has no keys ends the call with status
				// 400 and no body; a missing data object is allowed.
				if (data != null && data.length() < 1) {
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return true;
				}
				if (jsonData.has("org")) {
					currentZOOrg = new ZohoOneOrg(jsonData.optJSONObject("org"));
					setCurrentZohoOneOrg(currentZOOrg);
				}
				
				// The payload user is only recorded when an org came with it, so a user sent
				// without an org leaves the user thread local empty and any request needing
				// authentication fails as UNAUTHORIZED.
				if (currentZOOrg != null && jsonData.has("current_user")) {
					JSONObject userJson = jsonData.optJSONObject("current_user");
					zoUser = new ZohoOneUser(userJson);
					setCurrentZohoOneUser(zoUser);
				}

				jsonData = convertToRequestData(request, jsonData, data);
				requestsArr = new JSONArray().put(jsonData);
			} else {
				// The newer format sends the request array, org, user and zid as separate
				// parameters; zid stays -1 when absent.
				String orgDetailsStr = request.getParameter("org");
				String userDetailsStr = request.getParameter("user");
				String zidStr = request.getParameter("zid");

				if (zidStr != null) {
					zid = ZODUtil.getLong(zidStr);
				}
				requestsArr = new JSONArray(requestsDetailsStr);

				if (orgDetailsStr != null) {
					JSONObject orgJson = new JSONObject(orgDetailsStr);
					currentZOOrg = new ZohoOneOrg(orgJson);
					setCurrentZohoOneOrg(currentZOOrg);
				}
				
				if (currentZOOrg != null && userDetailsStr != null) {
					JSONObject userJson = new JSONObject(userDetailsStr);
					zoUser = new ZohoOneUser(userJson);
					setCurrentZohoOneUser(zoUser);
				}
			}
			
			// The handler may replace the filter's org type depending on the zid, and it does so
			// before any request is dispatched.
			orgType = zoHandler.getServiceOrgType(orgType, zid);
			User currentUser = IAMUtil.getCurrentActualUser();
			zohoOneRepresentation.setZID(String.valueOf(zid));
			boolean result = false;
			// Requests run in order and each adds its own entry to the representation, but result
			// keeps only the last request's value; with an empty array it stays false.
			for(int i = 0; i < requestsArr.length(); i++) {
				JSONObject requestJSON =  requestsArr.optJSONObject(i);
				result = processRequest(request, response, orgType, zoHandler, zid, rule, currentUser, zoUser, requestJSON, zohoOneRepresentation, isOldAPIRequestFormat);
			}
			zohoOneRepresentation.setResult(result);
			writeResponse(response, zohoOneRepresentation.toJSONObject());
			
		} catch (Exception ex) {
			// Reached for failures outside per-request processing, such as the IP check, malformed
			// JSON parameters or a failing getServiceOrgType; processRequest catches its own
			// errors.
			LOGGER.log(Level.WARNING, null, ex);
			
			try {
				zohoOneRepresentation.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				ZohoOneException zex = null;
				// A ZohoOneException reports its own code, message and custom code; any other
				// exception is reported only as UNKNOWN_ERROR, so its details are not written out.
				if (ex instanceof ZohoOneException) {
					zex = (ZohoOneException) ex;
					JSONObject errorData = zex.toJSONObject();
					zohoOneRepresentation.setData(errorData);
				} else {
					zex = new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR);
				}
				zohoOneRepresentation.setResult(false);
				// The older format carries the error as top-level fields of the representation,
				// the newer one as its data object.
				if(isOldAPIRequestFormat) {
					zohoOneRepresentation.setErrorCode(zex.getErrorCode().name());
					if(zex.getErrorMessage() != null){
						zohoOneRepresentation.setErrorMessage(zex.getErrorMessage());
					}
					if(zex.getCustomErrorCode() != null) {
						zohoOneRepresentation.setCustomErrorCode(zex.getCustomErrorCode());
					}
				} else {
					zohoOneRepresentation.setData(zex.toJSONObject());
				}
				writeResponse(response, zohoOneRepresentation.toJSONObject());
				return true;	
				
			} catch (Exception e) {
				// If even the error response cannot be written, the failure is only logged and the
				// method still returns true.
				LOGGER.log(Level.WARNING, null, e);
			}
		} finally {
			// Runs on every exit, including the 400 return and the early error return, so the
			// thread's org, user and representation never outlive this call.
			clearThreadLocalCache();
		}

		return true;
	}

	/**
	 * Folds older-format query parameters into the request JSON under the keys processRequest and
	 * the processors read, e.g. sortBy becomes sort_by and include=a,b becomes ["a","b"]. A
	 * parameter that is absent or fails ZODUtil.isValid or isEmpty is left out; malformed JSON in
	 * filters or search_properties throws and fails the whole call.
	 */
	private static JSONObject convertToRequestData(HttpServletRequest request, JSONObject jsonData, JSONObject data) throws Exception {

		// req_props is accepted only together with an unauth_call key; otherwise the request is
		// rejected as INVALID_REQUST_DATA.
		if(jsonData.has("req_props")){
			if(!jsonData.has("unauth_call"))
			{
				LOGGER.log(Level.WARNING, "Unsupported `req_props` came via request.");
				throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
			}
		}

		String moduleStr = request.getParameter("module");
		if(ZODUtil.isValid(moduleStr)) {
			jsonData.putOpt("module", moduleStr);
		}

		if(!ZODUtil.isEmpty(data) && data.has("params")){
			jsonData.putOpt("params", data.optJSONObject("params"));
		}

		String include = request.getParameter("include");
		if(ZODUtil.isValid(include)){
			String[] includesArr = include.split(",");
			JSONArray includesJSONArr = new JSONArray(Arrays.asList(includesArr));
			jsonData.putOpt("include", includesJSONArr);
		}

		String sortBy = request.getParameter("sortBy");
		if (ZODUtil.isValid(sortBy)) {
			String sortOrder = request.getParameter("sort_order");
			// Ascending unless sort_order is given and is not exactly "true": missing gives true,
			// while "false" or "TRUE" gives false. sort_order is ignored when sortBy is absent.
			boolean asc = ZODUtil.isValid(sortOrder) ? "true".equals(sortOrder) : true;
			jsonData.putOpt("sort_by", sortBy);
			jsonData.putOpt("sort_order", asc);
		}

		String page = request.getParameter("page");
		// per_page is read only when page is present.
		if (ZODUtil.isValid(page)) {
			jsonData.putOpt("page", ZODUtil.getInt(page));
			String perPage = request.getParameter("per_page");
			jsonData.putOpt("per_page", ZODUtil.getInt(perPage));
		}

		String filters = request.getParameter("filters");
		if (ZODUtil.isValid(filters)) {
			JSONObject filtersJson = new JSONObject(filters);
			jsonData.putOpt("filters", filtersJson);
		}

		String query = request.getParameter("q");
		if (ZODUtil.isValid(query)) {
			jsonData.putOpt("q", query);
		}

		String searchProperties = request.getParameter("search_properties");
		if (ZODUtil.isValid(searchProperties)) {
			jsonData.putOpt("search_properties", new JSONObject(searchProperties));
		}

		String searchComparator = request.getParameter("search_comparator");
		if (ZODUtil.isValid(searchComparator)) {
			jsonData.putOpt("search_comparator", searchComparator);
		}

		// These three are read through the security wrapper's typed JSON accessors rather than
		// parsed here; empty arrays or objects are left out.
		SecurityRequestWrapper srequest = SecurityRequestWrapper.getInstance(request);
		JSONArray searchFields = srequest.getJSONArrayParameter("search_fields");
		if (!ZODUtil.isEmptyUsingJSONArray(searchFields)) {
			jsonData.putOpt("search_fields", searchFields);
		}

		JSONArray sortByDetails = srequest.getJSONArrayParameter("sortby_details");
		if (!ZODUtil.isEmptyUsingJSONArray(sortByDetails)) {
			jsonData.putOpt("sortby_details", sortByDetails);
		}

		JSONObject aggregateDetails = srequest.getJSONObjectParameter("aggregate_details");
		if (!ZODUtil.isEmpty(aggregateDetails)) {
			jsonData.putOpt("aggregate_details", aggregateDetails);
		}

		return jsonData;
	}

	/**
	 * Entry used by handleRequest; with isFromRARN false the result is folded into the response
	 * representation.
	 */
	private static boolean processRequest(HttpServletRequest request, HttpServletResponse response, int orgType, ZohoOneHandler zoHandler, long zid, ActionRule rule, User currentUser, ZohoOneUser zoUser,
										  JSONObject requestJSON, ZohoOneRepresentation zohoOneRepresentation, boolean isOldAPIRequestFormat) {
		return processRequest(request, response, orgType, zoHandler, zid, rule, currentUser, zoUser, requestJSON, zohoOneRepresentation, isOldAPIRequestFormat, false);
	}

	/**
	 * Handles one request object: parses module, action and operation, decides authentication,
	 * builds resource objects for is_new requests, dispatches by module and shapes the returned
	 * value into the representation. Returns true when the handler returned a recognised non-null
	 * value, or the value itself for a Boolean. Every failure is caught here and becomes an error
	 * entry, so handleRequest's loop carries on. With isFromRARN it returns true straight after
	 * dispatch and false on any exception, without touching the representation.
	 */
	protected static boolean processRequest(HttpServletRequest request, HttpServletResponse response, int orgType, ZohoOneHandler zoHandler, long zid, ActionRule rule, User currentUser, ZohoOneUser zoUser,
										  JSONObject requestJSON, ZohoOneRepresentation zohoOneRepresentation, boolean isOldAPIRequestFormat, boolean isFromRARN) {
		ZohoOneURI zoURI = null;
		boolean result = false;
		boolean isNew = false;
		try {
			long startTime = System.currentTimeMillis();
			Action action = null;
			Operation operation = null;
			Module module = null;

			try {
				// Names are upper-cased before valueOf. A missing module defaults to ZOHANDLER,
				// but a missing action or operation becomes "" and fails as UNSUPPORTED_OPERATION.
				module = requestJSON.has("module") ? Module.valueOf(requestJSON.optString("module").toUpperCase()) : Module.ZOHANDLER;
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Unsupported `module` : {0}", requestJSON.optString("module"));
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION, e);
			}
			try {
				action = Action.valueOf(requestJSON.optString("action").toUpperCase());
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Unsupported `action` : {0}", requestJSON.optString("action"));
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION, e);
			}
			try {
				operation = Operation.valueOf(requestJSON.optString("operation").toUpperCase());
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Unsupported `Operation` : {0}", requestJSON.optString("operation"));
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION, e);
			}
			// Starts from the processor's rule for this action and operation; an unauth_call flag
			// can only lower it, and only for pairs the handler lists.
			boolean isAuthRequired = ZohoOneRequestProcessor.isAuthenticationRequired(action, operation, isFromRARN);
			if(requestJSON.has("unauth_call")){
				boolean isUnauthCall = requestJSON.optBoolean("unauth_call");
				// An unauth call must be listed in the handler's getUnauthCallActions for this
				// exact action and operation; e.g. MEMBER listed with READ does not permit MEMBER
				// with UPDATE. A listed call must also arrive without an IAM user, or it is
				// rejected.
				if(isUnauthCall){
					Map<Action,List<Operation>> actionMap = zoHandler.getUnauthCallActions();
					List<Operation> operationList = actionMap != null ? actionMap.get(action) : null;
					if(operationList == null || !operationList.contains(operation)){
						LOGGER.log(Level.WARNING, "UNAUTHORIZED: Operation is not configured in getUnauthCallActions method.");
						throw new ZohoOneException(ZohoOneException.ErrorCode.UNAUTHORIZED);
					}else{
						isAuthRequired = false;
						if(currentUser != null) {
							LOGGER.log(Level.WARNING, "UNAUTHORIZED: IAM Current User is not present.");
							throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
						}
					}
				}
			}

			// When auth is required, the IAM user's ZUID must equal the ZUID of the user sent in
			// the request payload. A mismatch, or a missing IAM or payload user, gives UNAUTHORIZED.
			if(isAuthRequired && (currentUser == null || zoUser == null || currentUser.getZUID() != zoUser.getZuid())) {
				String currentUserZuid = currentUser == null ? null :currentUser.getZuid();
				LOGGER.log(Level.WARNING, "UNAUTHORIZED: Invalid Current User. Current User ZUID : {0}, IAM Current User ZUID : {1}", new Object[] {zoUser == null ? null : zoUser.getZuid(), currentUserZuid});
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNAUTHORIZED);
			}

			// zoURI collects this request's entry for the newer format: its resources, errors and
			// processing time.
			zoURI = new ZohoOneURI(requestJSON, null, null);
			isNew = requestJSON.optBoolean("is_new");
			// Resource parsing applies only to is_new requests whose action names a resource or is
			// custom. resource_name picks the resource class, RESOURCE_OBJECT when it is absent,
			// and an unknown name is rejected.
			if(isNew && (action.getResource() != null || action.isCustom)) {
				String resourceName = requestJSON.has("resource_name") ? requestJSON.getString("resource_name") : null;
				ZODResource resource = resourceName == null ? ZODResource.RESOURCE_OBJECT : ZODResource._getInstanceOf(resourceName);
				if(resource == null) {
					LOGGER.log(Level.WARNING, "Unsupported `Resource` : {0}", resourceName);
					throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
				}
				zoURI.setResourceType(resource);
				// resources may be a single object or an array; an object is wrapped into a
				// one-element array, and any other type leaves nothing to parse.
				if(requestJSON.has("resources")) {
					JSONObject secretDetailsJSON = zoURI.getSecretDetailsJSON();
					Object resourceObject = requestJSON.opt("resources");
					JSONArray resourceJSONArr = null;
					if(resourceObject instanceof JSONObject){
						resourceJSONArr = new JSONArray();
						resourceJSONArr.put((JSONObject)resourceObject);
					}else if(resourceObject instanceof JSONArray){
						resourceJSONArr = (JSONArray) resourceObject;
					}
					if(!ZODUtil.isEmptyUsingJSONArray(resourceJSONArr)){
						if(resourceJSONArr.length() > ZohoOneUtil.BULK_OPERATION_THRESHOLD_LIMIT){
							LOGGER.log(Level.WARNING, "Trying to perform operation more than {0} resources ({1}) at one shot is not allowed.", new Object[]{ZohoOneUtil.BULK_OPERATION_THRESHOLD_LIMIT, resourceJSONArr.length()});
							throw new ZohoOneException(ZohoOneException.ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
						}
						// The resource class is loaded by name and must expose a public
						// constructor taking a JSONObject; each element is built through it by
						// reflection, so a missing constructor fails the request.
						Constructor constructor = ZODUtil.getClass(resource.getResourceClass().getTypeName()).getConstructor(JSONObject.class);
						for(int j = 0; j < resourceJSONArr.length(); j++){
							JSONObject resourceObjJSON = resourceJSONArr.optJSONObject(j);
							ZODResourceObject resourceObj = (ZODResourceObject) constructor.newInstance(resourceObjJSON);
							String resourceId = resourceObj.getId();
							// Secret details from zoURI are keyed by resource id; a resource whose
							// id has an entry receives it through init before it is queued as
							// request data.
							if(resourceId != null && secretDetailsJSON != null) {
								if(secretDetailsJSON.has(resourceId)) {
									JSONObject secretResourceJSON = secretDetailsJSON.optJSONObject(resourceId);
									resourceObj.init(secretResourceJSON);
								}
							}
							zoURI.addRequestData(resourceObj);
						}
					}
				}
			}

			Object responseData = null;
			// ZOHANDLER falls to the default branch, which calls the general processor with no
			// client-portal handler.
			switch (module) {
				case INTEGHANDLER:
					// Integration calls need a zid, except INTEGRATION_SERVICE_DETAILS; otherwise
					// zid -1 means UNAUTHORIZED.
					if (zid == -1 && action != Action.INTEGRATION_SERVICE_DETAILS) {
						throw new ZohoOneException(ZohoOneException.ErrorCode.UNAUTHORIZED);
					}
					ZOIntegrationHandler zoIntegHandler = getIntegrationHandler(zoHandler);
					responseData = ZOIntegrationRequestProcessor.processZohoOneRequest(zoURI, zoIntegHandler, zoHandler, request, response, zid, orgType, rule, action, operation, requestJSON, isAuthRequired);
					break;
				case CLIENT_PORTAL_HANDLER:
					ZOClientPortalHandler zoClientPortalHandler = getClientPortalHandler(zoHandler);
					if(zoClientPortalHandler == null) {
						LOGGER.log(Level.SEVERE, "Step 1: failed. Unable to get ZOClientPortalHandler from ZohoOneHandler. Implement the method getClientPortalHandlerClass() in ZohoOneHandler");
						throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
					}
					responseData = ZohoOneRequestProcessor.processZohoOneRequest(zoURI, zoHandler, zoClientPortalHandler, request, response, zid, orgType, rule, action, operation, requestJSON, isAuthRequired);
					break;
				case WIDGET_HANDLER:
					ZOWidgetHandler zoWidgetHandler = getWidgetHandler(zoHandler);
					responseData = ZOWidgetRequestProcessor.processZohoOneRequest(zoURI, zoWidgetHandler, zid, action, operation, requestJSON);
					break;
				case GROUPHANDLER:
					ZODGroupHandler zoGroupHandler = getUnifiedGroupHandler(zoHandler);
					responseData = ZDGroupRequestProcessor.processZDGroupRequest(zoURI, zoGroupHandler, zid, action, operation, requestJSON);
					break;
				case UNO_HANDLER:
					ZODUNOHandler zodunoHandler = getUNOHandler(zoHandler);
					responseData = ZDUNORequestProcessor.processZohoOneRequest(zoURI, zodunoHandler, zid, action, operation, requestJSON);
					break;
				case AGENT_STUDIO_HANDLER:
					ZDAgentStudioHandler agentStudioHandler = getAgentStudioHandler(zoHandler);
					// The agent studio processor receives neither the servlet objects nor the
					// request JSON; it works from zoURI and the parsed action and operation.
					responseData = ZDAgentStudioProcessor.processZDAgentStudioRequest(zoURI, agentStudioHandler, zid, action, operation);
					break;
				default:
					responseData = ZohoOneRequestProcessor.processZohoOneRequest(zoURI, zoHandler, null, request, response, zid, orgType, rule, action, operation, requestJSON, isAuthRequired);
					break;
			}
			// RARN callers need only the side effects of dispatch, so no timing or response
			// shaping is done.
			if(isFromRARN){
				return true;
			}
			long endTime = System.currentTimeMillis();
			// Covers parsing, auth checks, resource building and dispatch, measured from entry to
			// this method.
			long processingTime = endTime - startTime;
			JSONObject zodResponseJSON = null;
			if (responseData != null) {
				// The checks are ordered so each value lands in one branch. A ZODResourceObject is
				// never treated as an array. A List counts as a resource list when it is empty or
				// its first element is a ZODResourceObject; a List starting with anything else is
				// rejected below.
				boolean isResponseDataInstanceOfZODResourceObject = responseData instanceof ZODResourceObject;
				boolean isResponseDataInstanceOfJSONArray = !isResponseDataInstanceOfZODResourceObject && responseData instanceof JSONArray;
				boolean isResponseDataInstanceOfZODResourceObjectList = false;
				List<?> responseDataList = null;
				if(!isResponseDataInstanceOfZODResourceObject && !isResponseDataInstanceOfJSONArray && responseData instanceof List) {
					responseDataList = (List) responseData;
					isResponseDataInstanceOfZODResourceObjectList = (responseDataList != null && ZODUtil.isEmpty(responseDataList)) || ((!ZODUtil.isEmpty(responseDataList) && responseDataList.get(0) instanceof ZODResourceObject));
				}
				// A Long result becomes the representation's zid and counts as success.
				if (responseData instanceof Long) {
					zid = (long) responseData;
					result = true;
					zohoOneRepresentation.setZID(String.valueOf(zid));
				} else if(responseData instanceof Boolean) {
					result = (boolean) responseData;

				} else if(isResponseDataInstanceOfZODResourceObject || responseData instanceof JSONObject) {
					JSONObject responseJson = isResponseDataInstanceOfZODResourceObject ?  ((ZODResourceObject)responseData).toJSONObject() : (JSONObject) responseData;
					if (isOldAPIRequestFormat){
						zohoOneRepresentation.setData(responseJson);
					}else {
						if (isNew){
							zodResponseJSON = responseJson;
						}else{
							ZODResourceObject responseRO = new ZODResourceObject(responseJson);
							zoURI.setResourceObject(responseRO);
						}
					}
					result = true;
				} else if(!isResponseDataInstanceOfZODResourceObjectList && !isResponseDataInstanceOfJSONArray) {
					LOGGER.log(Level.WARNING, "Only Long, Boolean, JSONObject and JSONArray types can be returned. Unsupported Type : {0}", responseData.getClass().getName());
					throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);

				} else {
					// The older format sends the array or converted list as data; the newer format
					// turns it into resource objects on zoURI and skips empty results.
					if (isOldAPIRequestFormat){
						zohoOneRepresentation.setData(isResponseDataInstanceOfJSONArray ? responseData : ZODUtil.convertZODResourcesToJSONArray((List<ZODResourceObject>) responseDataList));
					} else{
						JSONArray responseArr = null;
						if(isResponseDataInstanceOfJSONArray){
							responseArr = (JSONArray) responseData;
						}
						if(!ZODUtil.isEmptyUsingJSONArray(responseArr) || !ZODUtil.isEmpty(responseDataList)){
							List<ZODResourceObject> responseROList = null;
							if(isResponseDataInstanceOfZODResourceObjectList){
								responseROList = (List<ZODResourceObject>) responseDataList;
							}else{
								int responseArrLength = responseArr.length();
								responseROList = new ArrayList<ZODResourceObject>(responseArrLength);
								// Only JSONObject elements become resources; e.g. [{...}, "x", 5]
								// yields one resource object.
								for(int j = 0; j < responseArrLength; j++){
									Object responseObject = responseArr.opt(j);
									if(responseObject instanceof JSONObject) {
										ZODResourceObject responseRO = new ZODResourceObject((JSONObject) responseObject);
										responseROList.add(responseRO);
									}
								}
							}
							zoURI.setResourceObjects(responseROList);
						}
					}
					result = true;
				}
			}
			// Every newer-format request adds exactly one response entry, including one whose
			// handler returned null.
			if (!isOldAPIRequestFormat){
				if (zodResponseJSON != null){
					zodResponseJSON.putOpt("processing_time", processingTime);
				}else {
					zoURI.setProcessingTime(processingTime);
					zodResponseJSON = zoURI.getResponse();
				}
				zohoOneRepresentation.addZODReponse(zodResponseJSON);
			}
		} catch (Exception ex) {
			// Any failure in this request, including a ZohoOneException from the auth checks or a
			// handler, is recorded here and does not reach handleRequest.
			LOGGER.log(Level.WARNING, null, ex);
			if(isFromRARN){
				return result;
			}
			try {
				// The older format marks the whole representation as failed; the newer format
				// marks only this request's entry.
				if (isOldAPIRequestFormat){
					zohoOneRepresentation.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				} else{
					// A failure before zoURI exists still gets its own response entry, with its request_id.
					zoURI = zoURI != null ? zoURI : new ZohoOneURI(new JSONObject().putOpt("request_id", requestJSON.opt("request_id")), null, null);
					zoURI.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}

				if (ex instanceof ZohoOneException) {
					ZohoOneException zex = (ZohoOneException) ex;
					// For is_new requests the error goes in as an error object inside the
					// response; other requests in the older format use top-level error fields
					// instead.
					if (isNew){
						zoURI.addErrorObject(zex.toErrorObject());
						if (isOldAPIRequestFormat){
							zohoOneRepresentation.setData(zoURI.getResponse());
						}else {
							zohoOneRepresentation.addZODReponse(zoURI.getResponse());
						}

					} else {
						if (isOldAPIRequestFormat){
							zohoOneRepresentation.setErrorCode(zex.getErrorCode().name());
							if (zex.getErrorMessage() != null) {
								zohoOneRepresentation.setErrorMessage(zex.getErrorMessage());
							}
							if (zex.getCustomErrorCode() != null) {
								zohoOneRepresentation.setCustomErrorCode(zex.getCustomErrorCode());
							}
						} else{
							zoURI.addErrorObject(zex.toErrorObject());
							zohoOneRepresentation.addZODReponse(zoURI.getResponse());
						}
					}
				} else {
					// Unexpected exceptions are reported only as UNKNOWN_ERROR; resource objects
					// are cleared so a partly filled response is not sent along with the error.
					if (!isNew && isOldAPIRequestFormat) {
						zohoOneRepresentation.setErrorCode(ZohoOneException.ErrorCode.UNKNOWN_ERROR.name());
					} else {
						ZODErrorObject errorObject = new ZODErrorObject(ZohoOneException.ErrorCode.UNKNOWN_ERROR);
						zoURI.setErrorObjects(Arrays.asList(errorObject)).setResourceObjects(null);
						if (isOldAPIRequestFormat){
							zohoOneRepresentation.setData(zoURI.getResponse());
						} else{
							zohoOneRepresentation.addZODReponse(zoURI.getResponse());
						}
					}
				}
			} catch (Exception e) {
				// A failure while building the error entry is only logged; the request then has no
				// entry and result is returned as it stood.
				LOGGER.log(Level.WARNING, null, e);
			}
		}
		return result;
	}

	/**
	 * Writes the JSON text followed by a line separator as a UTF-8 JSON body; the writer is not
	 * closed here.
	 */
	public static void writeResponse(HttpServletResponse response, JSONObject json) throws IOException {
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().println(json.toString());
	}

	/**
	 * Creates the integration handler once, through the no-argument constructor of the class the
	 * ZohoOneHandler supplies, and returns the same instance afterwards. Every failure, including
	 * a null class, reaches the catch and is rethrown as UNKNOWN_ERROR with the original as cause.
	 */
	public static ZOIntegrationHandler getIntegrationHandler(ZohoOneHandler zoHandler) throws ZohoOneException {
		try {
			if (zoIntegHandler == null) {
				Class<ZOIntegrationHandler> integrationHandlerClass = (Class<ZOIntegrationHandler>) zoHandler.getIntegrationHandlerClass();
				if (integrationHandlerClass == null) {
					throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
				}
				zoIntegHandler = integrationHandlerClass.newInstance();
			}
			return zoIntegHandler;
		} catch (Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
	}

	/**
	 * Same lazy creation and error wrapping as getIntegrationHandler, for the client-portal
	 * handler.
	 */
	public static ZOClientPortalHandler getClientPortalHandler(ZohoOneHandler zoHandler) throws ZohoOneException {
		try {
			if (zoClientPortalHandler == null) {
				Class<ZOClientPortalHandler> clientPortalHandlerClass = (Class<ZOClientPortalHandler>) zoHandler.getClientPortalHandlerClass();
				if (clientPortalHandlerClass == null) {
					throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
				}
				zoClientPortalHandler = clientPortalHandlerClass.newInstance();
			}
			return zoClientPortalHandler;
		} catch (Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
	}

	/**
	 * Same lazy creation and error wrapping as getIntegrationHandler, for the group handler.
	 */
	public static ZODGroupHandler getUnifiedGroupHandler(ZohoOneHandler zoHandler) throws ZohoOneException {
		try {
			if (zoGroupHandler == null) {
				Class<ZODGroupHandler> unifiedGroupHandlerClass = (Class<ZODGroupHandler>) zoHandler.getUnifiedGroupsHandlerClass();
				if (unifiedGroupHandlerClass == null) {
					throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
				}
				zoGroupHandler = unifiedGroupHandlerClass.newInstance();
			}
			return zoGroupHandler;
		} catch (Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
	}

	/**
	 * Same lazy creation and error wrapping as getIntegrationHandler, for the widget handler.
	 */
	public static ZOWidgetHandler getWidgetHandler(ZohoOneHandler zoHandler) throws ZohoOneException {
		try {
			if (zoWidgetHandler == null) {
				Class<ZOWidgetHandler> widgetHandlerClass = (Class<ZOWidgetHandler>) zoHandler.getWidgetHandlerClass();
				if (widgetHandlerClass == null) {
					throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
				}
				zoWidgetHandler = widgetHandlerClass.newInstance();
			}
			return zoWidgetHandler;
		} catch (Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
	}
	/**
	 * Logs a SEVERE hint when the handler class is missing; the UNSUPPORTED_OPERATION thrown there
	 * still reaches callers as UNKNOWN_ERROR.
	 */
	public static ZODUNOHandler getUNOHandler(ZohoOneHandler zoHandler) throws ZohoOneException {
		try {
			if (zodUNOHandler == null) {
				Class<ZODUNOHandler> unoHandlerClass = (Class<ZODUNOHandler>) zoHandler.getUNOHandlerClass();
				if(unoHandlerClass == null) {
					LOGGER.log(Level.SEVERE, "Unable to get UNOHandlerClass from ZohoOneHandler. Implement the method getUNOHandlerClass() in ZohoOneHandler");
					throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
				}
				zodUNOHandler = unoHandlerClass.newInstance();
			}
			return zodUNOHandler;
		} catch (Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
	}

	/**
	 * Same pattern as getUNOHandler, for the agent studio handler.
	 */
	public static ZDAgentStudioHandler getAgentStudioHandler(ZohoOneHandler zoHandler) throws ZohoOneException {
		try {
			if (zdAgentStudioHandler == null) {
				Class<ZDAgentStudioHandler> agentStudioHandlerClass = (Class<ZDAgentStudioHandler>) zoHandler.getAgentStudioHandlerClass();
				if(agentStudioHandlerClass == null) {
					LOGGER.log(Level.SEVERE, "Unable to get AgentStudioHandlerClass from ZohoOneHandler. Implement the method getAgentStudioHandlerClass() in ZohoOneHandler");
					throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
				}
				zdAgentStudioHandler = agentStudioHandlerClass.newInstance();
			}
			return zdAgentStudioHandler;
		} catch (Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
	}

	/**
	 * Sets each thread local to null rather than removing it, so the getters then see null just as
	 * on a fresh thread.
	 */
	public static void clearThreadLocalCache() {
		CURRENT_ZOHO_ONE_ORG_CACHE.set(null);
		CURRENT_ZOHO_ONE_USER_CACHE.set(null);
		CURRENT_ZOHO_ONE_REPRESENTATION_CACHE.set(null);
	}

	/**
	 * Public setters let code other than handleRequest install state for the current thread; that
	 * code must then call clearThreadLocalCache itself.
	 */
	public static void setCurrentZohoOneOrg(ZohoOneOrg org) {
		CURRENT_ZOHO_ONE_ORG_CACHE.set(org);
	}

	public static void setCurrentZohoOneUser(ZohoOneUser zoUser) {
		CURRENT_ZOHO_ONE_USER_CACHE.set(zoUser);
	}
	
	public static void setZohoOneRepresentation(ZohoOneRepresentation zohoOneRepresentation) {
		CURRENT_ZOHO_ONE_REPRESENTATION_CACHE.set(zohoOneRepresentation);
	}
	
	public static ZohoOneRepresentation getZohoOneRepresentation() {
		return CURRENT_ZOHO_ONE_REPRESENTATION_CACHE.get();
	}
	
	/**
	 * Runs up to four checks in order, each able to change isAllowed: admin or isAllowNonAdmin,
	 * then service admin, then the zid belonging to zoOrg, then the integration fallback. The
	 * current user thread local must be set. A zid of -1 skips steps 2 to 4, so the answer then
	 * rests on step 1 alone.
	 */
	public static boolean isUserAllowed(ZohoOneHandler zoHandler, ZOIntegrationHandler integHandler, ZOClientPortalHandler zoClientPortalHandler, ZohoOneOrg zoOrg, Module module, int orgType, long zid, boolean isAllowNonAdmin, boolean isAllowServiceAdmin, boolean isAllowIntegModule, boolean canSkipAssociatedZAAID)
		throws IAMException, ZohoOneException, ResourceException
	{
		ZohoOneUser zoUser = getCurrentZohoOneUser();
	
		boolean isAllowed = zoUser.isSuperAdminOrAdmin() || isAllowNonAdmin;
	//Step 2: Non Admin users are not allowed
		if(isAllowServiceAdmin && !isAllowed && zid != -1) {
			// Consulted only when step 1 failed and a zid is given.
			isAllowed = zoHandler.isServiceAdmin(zid, zoUser.getZuid());
			if(!isAllowed) {
				LOGGER.log(Level.WARNING, "Step 2: Failed. Non Admin users trying to perform action. ZID : {0}, ZUID : {1}", new Object[]{zid, zoUser.getZuid()});
			}
		}

	//Step 3: ZID is not assoicated with the user's Org.
		if(isAllowed && zid != -1 && !canSkipAssociatedZAAID) {
			// Step 3 also applies to users admitted by step 1, so an admin is still refused for a
			// zid outside their org unless canSkipAssociatedZAAID is set.
			long associatedZaaid = -1;
			// A bundle id from the handler wins; otherwise the zid's own AppAccount or ServiceOrg
			// supplies its directory or parent zaaid.
			long bundleID = zoHandler.getBundleID(zid);
			if(bundleID != -1) {
				associatedZaaid = bundleID;
			} else {
				associatedZaaid = getAssociatedZaaid(zoOrg, orgType, zid);
			}
			// Matching either the org id or the org's bundle id passes; -1, meaning no association
			// was found, always fails. Example: zid 5 with bundle id -1 and AppAccount parent
			// zaaid 100 passes for an org whose id is 100.
			isAllowed = associatedZaaid != -1 && (zoOrg.getOrgId() == associatedZaaid || zoOrg.getBundleId() == associatedZaaid);
			if(!isAllowed) {
				LOGGER.log(Level.WARNING, "Step 3: Failed. ZID is not assoicated with the user''s Org. ZID : {0}, Migrated ZAID : {1}", new Object[]{zid, associatedZaaid});
			}
		}

	//Step 4: Unallowed Integration users are not allowed
		if(!isAllowed && integHandler != null && zid != -1 && isAllowIntegModule) {
			// Step 4 can grant access after step 2 or 3 refused it, but only when integration
			// modules are allowed and an integration handler was passed.
			isAllowed = integHandler.isAllowedIntegrationModule(zid, zoUser.getZuid());
			if(!isAllowed) {
				LOGGER.log(Level.WARNING, "Step 4: Failed. Unauthorized users trying to perform integration related actions. ZID : {0}, ZUID : {1}", new Object[]{zid, zoUser.getZuid()});
			}
		}
		return isAllowed;
	}

	/**
	 * Returns the zaaid the zid belongs to, or -1. Lookups pass ignoreCache, so cached entries
	 * missing parent or directory ids are fetched again from IAM. Directory orgs take the
	 * directory zaaid, others the parent zaaid.
	 */
	private static long getAssociatedZaaid(ZohoOneOrg zoOrg, int orgType, long zid) throws ZohoOneException, IAMException {
		long associatedZaaid = -1;
		if(AccountsConstants.OrgType.isAppAccountType(orgType)) {
			AppAccount aa = getAppAccount(orgType, zid, true);
			if(aa != null) {
				associatedZaaid = zoOrg.isDirectory() ? aa.getDirectoryZaaid() : aa.getParentZaaid();
			} else {
				// A zid with no AppAccount is tried as a user id: a non-group user maps to zoOrg's
				// own id, which lets step 3 pass, while a group or unknown id stays -1.
				LOGGER.log(Level.FINE, "ZID ({0}) is not an AppAccount or ServiceOrg. It could be Admin ZUID of ZReports service", zid);
				User zidUser = IAMProxy._getIAMInstance().getUserAPI().getUser(zid);
				if(zidUser != null && !zidUser.isGroup()) {
					associatedZaaid = zoOrg.getOrgId();
				}
			}
		} else {
			// A zid with no ServiceOrg stays -1, so step 3 fails.
			ServiceOrg serviceOrg = getServiceOrg(orgType, zid, true);
			if(serviceOrg != null) {
				associatedZaaid = zoOrg.isDirectory() ? serviceOrg.getDirectoryZaaid() : serviceOrg.getParentZaaid();
			}
		}
		return associatedZaaid;
	}

	/**
	 * The message is a comma-separated list of zaaids, e.g. "12, 34" removes orgs 12 and 34 from
	 * the org cache; entries that parse to -1 are skipped. Any exception is logged and stops the
	 * rest of the list.
	 */
	@RedisMessageHandle
	public static void handleZohoOneOrgCache(RedisMessageProto.IAMNotification notification) {
		try {
			String message = notification.getMessage();
			String[] zaaidStrs = message.split(",");
			LOGGER.log(Level.FINE, "Gonna clear cache for ZAAIDs : {0}", message);
			for(String zaaidStr : zaaidStrs) {
				long zaaid = IAMUtil.getLong(zaaidStr.trim());
				if(zaaid!= -1) {
					ZohoOneAPIUtil.removeFromZohoOneOrgCache(zaaid);
				}
			}
		} catch(Exception ex) {
			LOGGER.log(Level.WARNING, null, ex);
		}
	}

	/**
	 * Each comma-separated key is orgId or orgId_zuid, e.g. "100_200" clears org 100 for user 200,
	 * while "100" passes a null zuid to IAMUtil.getLong. Anything after a second underscore is
	 * ignored, and an exception stops the remaining keys.
	 */
	@RedisMessageHandle
	public static void handleUnifiedUICache(RedisMessageProto.IAMNotification notification) {
		try {
			String message = notification.getMessage();
			String[] cacheKeys = message.split(",");
			for(String cacheKey : cacheKeys) {
				String[] cacheArr = cacheKey.split("_");
				String orgId = cacheArr[0];
				String zuid = cacheArr.length > 1 ? cacheArr[1] : null;
				LOGGER.log(Level.FINE, "Gonna clear UnifiedUI cache for the org OrgID : {0} ZUID : {1}", new Object[]{orgId, zuid});
				ZohoOneAPIUtil.removeUnifiedUICache(IAMUtil.getLong(orgId), IAMUtil.getLong(zuid));
			}
		} catch(Exception ex) {
			LOGGER.log(Level.WARNING, null, ex);
		}
	}

	/**
	 * Sets expire_time to -1 on the properties returned for the app named in the message; unlike
	 * the handlers above, exceptions propagate to the caller.
	 */
	@RedisMessageHandle
	public static void handleSystemPropertiesCache(RedisMessageProto.IAMNotification notification) throws ZohoOneException {
		String appName = notification.getMessage();
		JSONObject systemProperties = ZohoOneAPIUtil.getSystemProperties(appName);
		if(systemProperties != null) {
			systemProperties.put("expire_time", -1L);
		}
	}

	/**
	 * Public form; cached AppAccounts are accepted even when their parent or directory zaaid is
	 * -1.
	 */
	public static AppAccount getAppAccount(int orgType, long zaaid) throws ZohoOneException {
		return getAppAccount(orgType, zaaid, false);
	}

	/**
	 * Looks up an AppAccount from the cheapest source first: the request's current AppAccount,
	 * then the AppAccounts in the current ticket's credential, then IAM. A zaaid of -1 gives null
	 * without any lookup; every exception becomes UNKNOWN_ERROR.
	 */
	private static AppAccount getAppAccount(int type, long zaaid, boolean ignoreCache) throws ZohoOneException {
		try {
			if(zaaid == -1){
				return null;
			}
			AppAccount returnAA = null;
			AppAccount currentAppAccount = IAMUtil.getCurrentAppAccount();
			/** Checking from Thread local cache than TicketManagers VO cache. */
			if (currentAppAccount !=null && IAMUtil.getLong(currentAppAccount.getZaaid()) == zaaid) {
				LOGGER.log(Level.FINE, "Returning AppAccount from CurrentAppAccount  thread local. ZAAID : {0}", zaaid);
				returnAA =  currentAppAccount;
			} else if (IAMUtil.getCurrentActualUser() != null && (Object) IAMUtil.getCurrentActualUser() instanceof Ticket) {
				Credential credential = AuthHeaderManager.getAppAccountDetails(type, IAMUtil.getCurrentTicket(), IAMUtil.getCurrentTokenType(), IAMUtil.getCurrentActualUser().getZUID());
				AppAccount[] aas = credential != null ? credential.getAppAccounts() : null ;
				if(aas != null) {
					for(AppAccount aa:aas) {
						if(aa.getZAAID() == zaaid) {
							LOGGER.log(Level.FINE, "Returning AppAccount from all AppAccounts thread local. ZAAID : {0}", zaaid);
							returnAA =  aa;
							break;
						}
					}
				}
			}
			// With ignoreCache, a cached entry whose parent or directory zaaid is -1 is discarded
			// and the IAM call below is made instead, since getAssociatedZaaid needs those ids.
			if(ignoreCache && returnAA != null && (returnAA.getParentZaaid() == -1 || returnAA.getDirectoryZaaid() == -1)) {
				LOGGER.log(Level.FINE, "Ignoring TicketManager cache as `-1` present in AppAccount.ParentZaaid");
				returnAA = null;
			}
			if(returnAA != null) {
				return returnAA;
			}
			LOGGER.log(Level.FINE, "Returning AppAccount from IAM. ZSOID : {0}", zaaid);
			return IAMProxy._getIAMInstance().getAppAccountVOAPI().getAppAccount(type, zaaid);
		}catch(Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
	}
	
	/**
	 * Returns the payload org from the thread local unless it is missing or is a directory org. In
	 * those cases it resolves the org from the request's current AppAccount, or else its
	 * ServiceOrg, and returns null when neither exists. So a directory org in the thread local is
	 * replaced by the org for the current AppAccount's type and zaaid.
	 */
	public static ZohoOneOrg getCurrentZohoOneOrg() throws Exception {
		if(CURRENT_ZOHO_ONE_ORG_CACHE.get() == null || CURRENT_ZOHO_ONE_ORG_CACHE.get().isDirectory()) {
			int orgType = -1;
			long zaaid = -1;

			AppAccount aa = IAMUtil.getCurrentAppAccount();
			ServiceOrg sorg = IAMUtil.getCurrentServiceOrg();
			if (aa != null) {
				orgType = aa.getOrgType();
				zaaid = aa.getZAAID();
			} else if (sorg != null) {
				orgType = sorg.getOrgType();
				zaaid = sorg.getZSOID();
			}
			if(zaaid == -1) {
				return null;
			}
			return ZohoOneAPIUtil.getZohoOneOrg(orgType, zaaid);
		} else {
			return CURRENT_ZOHO_ONE_ORG_CACHE.get();
		}
	}
	
	/**
	 * Null outside handleRequest, or when the payload carried no org or no user.
	 */
	public static ZohoOneUser getCurrentZohoOneUser() {
		return CURRENT_ZOHO_ONE_USER_CACHE.get();
	}	

	/**
	 * Public form; cached ServiceOrgs are accepted even when their parent or directory zaaid is
	 * -1.
	 */
	public static ServiceOrg getServiceOrg(int orgType, long zsoid) throws ZohoOneException {
		return getServiceOrg(orgType, zsoid, false);
	}

	/**
	 * Searches in the TicketManager and returns. Checks using Thread local org first.
	 *
	 * @param ignoreCache - boolean : To check using IAM or not.
	 * @return ServiceOrg
	 */
	private static ServiceOrg getServiceOrg(int orgType, long zsoid, boolean ignoreCache) throws ZohoOneException {
		try{
			if(zsoid == -1){
				return null;
			}
			ServiceOrg returnSOrg = null;
			ServiceOrg currentServiceOrg = IAMUtil.getCurrentServiceOrg();
			/** Checking from Thread local cache than TicketManagers VO cache. */
			if (currentServiceOrg !=null && currentServiceOrg.getOrgType() == orgType && currentServiceOrg.getZSOID() == zsoid) {
				LOGGER.log(Level.FINE, "Returning ServiceOrg from CurrentServiceOrg thread local. ZSOID : {0}", zsoid);
				returnSOrg = currentServiceOrg;
			} else if (IAMUtil.getCurrentActualUser() != null && (Object) IAMUtil.getCurrentActualUser() instanceof Ticket && !IAMUtil.getCurrentActualUser().isClientPortalUser()) {
				ServiceOrg[] serviceOrgs = AuthHeaderManager.getServiceOrgs(IAMUtil.getCurrentTicket(), IAMUtil.getCurrentTokenType(), IAMUtil.getCurrentActualUser().getZUID(), orgType);
				if(serviceOrgs != null) {
					for(ServiceOrg sorg:serviceOrgs) {
						if (sorg.getOrgType() == orgType && sorg.getZSOID() == zsoid) {
							LOGGER.log(Level.FINE, "Returning ServiceOrg from all ServiceOrgs thread local. ZSOID : {0}", zsoid);
							returnSOrg = sorg;
							break;
						}
					}
				}
			}
			// Same discard rule as in getAppAccount, so getAssociatedZaaid always gets IAM's ids
			// when the cached ones are -1.
			if(ignoreCache && returnSOrg != null && (returnSOrg.getParentZaaid() == -1 || returnSOrg.getDirectoryZaaid() == -1)) {
				LOGGER.log(Level.FINE, "Ignoring TicketManager cache as `-1` present in ServiceOrg.ParentZaaid");
				returnSOrg = null;
			}
			if(returnSOrg != null) {
				return returnSOrg;
			}
			LOGGER.log(Level.FINE, "Returning ServiceOrg from IAM. ZSOID : {0}", zsoid);
			return IAMProxy._getIAMInstance().getServiceOrgAPI().getServiceOrg(orgType, zsoid);
		}catch(Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
	}

	
	/**
	 * Redirect URL with no extra parameters.
	 */
	public static String getRedirectURL(long zaaid, String action, String serviceName, String serviceURL) throws ZohoOneException {
		return getRedirectURL(zaaid, action, serviceName, serviceURL, null);
	}
	
	/**
	 * Builds <server>/sredirect?zaaid=..&action=..&servicename=..; for example, zaaid 10, homepage
	 * and crm give "?zaaid=10&action=homepage&servicename=crm". An empty serviceURL is left out.
	 * The action, service name and service URL are URL-encoded; extraParam is appended as given.
	 */
	public static String getRedirectURL(long zaaid, String action, String serviceName, String serviceURL, String extraParam) throws ZohoOneException {
		if(action == null || serviceName == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA, "ServiceName and action cannot be NULL");
		}
		// The base URL comes from the custom WEB_REDIRECT_URL setting, with the configured server
		// URL passed in as its default.
		String serverURL = ZohoOneAPIUtil.getCustomActionURL(ZODUtil.CustomAgentURL.WEB_REDIRECT_URL, (String) AccountsConfiguration.ZOHOONE_SERVER_URL.getValue());
		StringBuilder sb = new StringBuilder(serverURL).append("/sredirect");
		sb.append("?zaaid=").append(zaaid);
		sb.append("&action=").append(IAMEncoder.encodeURL(action));
		sb.append("&servicename=").append(IAMEncoder.encodeURL(serviceName));
		if(serviceURL != null && !serviceURL.isEmpty()) {
			sb.append("&serviceurl=").append(IAMEncoder.encodeURL(serviceURL));
		}
		if(extraParam != null) {
			// A missing leading & is added, so "a=1" and "&a=1" both append "&a=1".
			if(extraParam.charAt(0)!='&') {
				sb.append('&');
			}
			sb.append(extraParam);
		}
		return sb.toString();
	}

	/**
	 * Reads the in-memory cache switch from configuration on each call.
	 */
	protected static boolean isInMemoryCacheEnabled() {
		return AccountsConfiguration.ZOHOONE_ENABLE_INMEMORY_CACHE.toBooleanValue();
	}
	
	/**
	 * Returns the payload org exactly as stored, without getCurrentZohoOneOrg's fallback, so a
	 * directory org comes back unchanged and the result is null outside handleRequest.
	 */
	public static ZohoOneOrg getOneHandlerRequestBundleOrg() {
		return CURRENT_ZOHO_ONE_ORG_CACHE.get();
	}

	/**
	 * The service-org setting takes precedence when both are enabled; -1 when neither is.
	 */
	public static int getOrgType(IAMFilterConfigurations filterConfig) {

		if (filterConfig.getIsSeviceOrgEnabled()) {
			return IAMFilterConfigurations.getSeviceOrgType();
		} else if (filterConfig.getIsAppAccountEnabled()) {
			return IAMFilterConfigurations.getOrgType();
		}

		return -1;
	}
	
	/**
	 * False for null or empty data; otherwise the skip_associated_zaaid flag, false when it is
	 * missing.
	 */
	public static boolean canSkipAssociatedZAAID(JSONObject data) {
		if(ZODUtil.isEmpty(data)) {
			return false;
		}
		return data.optBoolean("skip_associated_zaaid");
	}

}
