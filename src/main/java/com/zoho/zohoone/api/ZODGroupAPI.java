/*
 * Wraps group and group-member operations against a remote groups API, sent as JSON POST requests
 * or GET queries. Write methods check zaaid, appName and an identifier. They build a body shaped
 * as {resourceName: {action, resource_object}} and send it through getResponse, which adds the
 * request parameters and posts via ZODRequestUtil.getResponseFromBundle. Member and sync calls
 * split the member list with ZODUtil.splitValues, send one request per batch in order and merge
 * the replies with processBulkResponse. Read methods fold paging and filters into the params
 * object and issue a GET.
 */
package com.zoho.zohoone.api;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODGroupUtil;
import com.zoho.zohoone.ZODRequestUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODGroup;
import com.zoho.zohoone.vo.ZODGroupMember;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZODResponse;
import com.zoho.zohoone.vo.ZohoOneOrg;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZODGroupAPI {
	private static final Logger LOGGER = Logger.getLogger(ZODGroupAPI.class.getName());
	
	/**
	 * Delegates to the private builder with isUpdate false and lets processZODErrorObject inspect
	 * the reply. It then returns the "zgid" of the first success object, or null when the success
	 * list is empty, so a caller must handle null rather than expect an exception.
	 */
	public static String createGroup(ZohoOneOrg zohoOneOrg, String appName, String zaaid, ZODGroup zodGroup, JSONObject params) throws ZohoOneException {
		ZODResponse zodResponse = createGroup(zohoOneOrg, appName, zaaid, zodGroup, params, false);
		ZODRequestUtil.processZODErrorObject(zodResponse);
		List<ZODResourceObject> groupResponse = zodResponse.getSuccessObjects();
		return !ZODUtil.isEmpty(groupResponse) ? groupResponse.get(0).getString("zgid") : null;
	}
	
	/**
	 * Uses the same builder as creation with isUpdate true, and returns the reply's result flag
	 * instead of an id.
	 */
	public static boolean updateGroup(ZohoOneOrg zohoOneOrg, String appName, String zaaid, ZODGroup zodGroup, JSONObject params) throws ZohoOneException {
		ZODResponse zodResponse = createGroup(zohoOneOrg, appName, zaaid, zodGroup, params, true);
		ZODRequestUtil.processZODErrorObject(zodResponse);
		return zodResponse.getResult();
	}
	
	/**
	 * Create and update differ only in the action constant, and both post to the collection URL
	 * with no group id appended. The group itself travels as resource_object from
	 * zodGroup.toJSONObject().
	 */
	private static ZODResponse createGroup(ZohoOneOrg zohoOneOrg, String appName, String zaaid, ZODGroup zodGroup, JSONObject params, boolean isUpdate) throws ZohoOneException {
		if(IAMUtil.isValid(zaaid) && IAMUtil.isValid(appName) && IAMUtil.isValid(zodGroup)) {
			String apiURL;
			JSONObject resourceJSON = new JSONObject();
			try {
				// The org's API identifier picks the base URL, so a failure resolving it lands in
				// the catch below and surfaces as UNKNOWN_ERROR.
				long orgId = ZODGroupUtil.getAPIIdentifier(zohoOneOrg);
				apiURL = ZODGroupUtil.getGroupsAPIBaseUrl(orgId);
				resourceJSON.put("action", isUpdate ? ZODGroupUtil.GroupAction.GROUPS_UPDATE : ZODGroupUtil.GroupAction.GROUPS_CREATE);
				resourceJSON.put("resource_object", zodGroup.toJSONObject());
				JSONObject groupsResource = new JSONObject().put("groups", resourceJSON);
				return getResponse(zohoOneOrg, appName, zaaid, apiURL, "groups", groupsResource, params);
			} 
			catch (Exception e) {
				// Every exception from this block is wrapped as UNKNOWN_ERROR, including a
				// ZohoOneException from getResponse, so callers see the original only as the
				// cause.
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
			}
		}
		LOGGER.log(Level.WARNING, "Value is not set properly for zaaid / appName or ZODGroup property.ZAAID : {0},App Name: {1}, ZODGroup : {2}", new Object[] {zaaid, appName, zodGroup});
		throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_FIELD_VALUE).setFieldName("zaaid");
	}
	
	/**
	 * Resolves the resource id to a group id and posts a delete whose resource_object holds only
	 * that "zgid". Success is reported through the reply's result flag.
	 */
	public static boolean deleteGroup(ZohoOneOrg zohoOneOrg, String appName, String zaaid, String resourceId, JSONObject params) throws ZohoOneException {
		if(IAMUtil.isValid(zaaid) && IAMUtil.isValid(appName) && IAMUtil.isValid(resourceId)) {
			ZODResponse zodResponse;
			if(!IAMUtil.isValid(resourceId)) {
				throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA).setFieldName("resourceId");
			}
			try {
				long orgId = ZODGroupUtil.getAPIIdentifier(zohoOneOrg);
				String apiURL = ZODGroupUtil.getGroupsAPIBaseUrl(orgId);
				JSONObject resourceJSON = new JSONObject();
				JSONObject groupJSON = new JSONObject();
				// The zgid lookup runs inside the try, so a failed lookup is reported as
				// UNKNOWN_ERROR rather than with its own error code.
				groupJSON.put("zgid", ZODGroupUtil.getZGIDUsingResourceId(zohoOneOrg, resourceId));
				resourceJSON.put("action", ZODGroupUtil.GroupAction.GROUPS_DELETE);
				resourceJSON.put("resource_object", groupJSON);
				JSONObject groupsResource = new JSONObject().put("groups", resourceJSON);
				zodResponse = getResponse(zohoOneOrg, appName, zaaid, apiURL, "groups", groupsResource, params);
				// Because this call sits inside the try, a ZohoOneException it raises is caught
				// below and rewrapped as UNKNOWN_ERROR.
				ZODRequestUtil.processZODErrorObject(zodResponse);
				return zodResponse.getResult();
			} 
			catch (Exception e) {
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
			}
		}
		LOGGER.log(Level.WARNING, "Value is not set properly for ZAAID / App Name or ZODGroup property. ZAAID : {0},App Name: {1},  Resource Id: {2}", new Object[] {zaaid, appName, resourceId});
		throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_FIELD_VALUE).setFieldName("zaaid");
	}
	
	/**
	 * The three public member methods differ only in the action constant passed to
	 * processGroupMembers.
	 */
	public static ZODResponse createGroupMembers(ZohoOneOrg zohoOneOrg, String appName, String zaaid, String resourceId, List<ZODGroupMember> membersList, JSONObject params) throws ZohoOneException {
		return processGroupMembers(zohoOneOrg, appName, zaaid, resourceId, membersList, params, ZODGroupUtil.GroupAction.MEMBERS_CREATE);
	}
	
	public static ZODResponse updateGroupMembers(ZohoOneOrg zohoOneOrg, String appName, String zaaid, String resourceId, List<ZODGroupMember> membersList, JSONObject params) throws ZohoOneException {
		return processGroupMembers(zohoOneOrg, appName, zaaid, resourceId, membersList, params, ZODGroupUtil.GroupAction.MEMBERS_UPDATE);
	}
	
	public static ZODResponse deleteGroupMembers(ZohoOneOrg zohoOneOrg, String appName, String zaaid, String resourceId, List<ZODGroupMember> membersList, JSONObject params) throws ZohoOneException {
		return processGroupMembers(zohoOneOrg, appName, zaaid, resourceId, membersList, params, ZODGroupUtil.GroupAction.MEMBERS_DELETE);
	}
	
	
	/**
	 * Sends one POST per batch from splitValues, sized by BULK_OPERATION_THRESHOLD_LIMIT, to base
	 * URL + zgid + "/members", each body carrying the same action. The collected replies are
	 * merged by processBulkResponse.
	 */
	private static ZODResponse processGroupMembers(ZohoOneOrg zohoOneOrg, String appName, String zaaid, String resourceId, List<ZODGroupMember> membersList, JSONObject params, String action) throws ZohoOneException {
		if(IAMUtil.isValid(zaaid) && IAMUtil.isValid(appName) && IAMUtil.isValid(resourceId)) {
			String apiURL;
			List<List<ZODGroupMember>> batchOfMembers = ZODUtil.splitValues(membersList, ZODGroupUtil.BULK_OPERATION_THRESHOLD_LIMIT);
			List<ZODResponse> zodResponseList = new ArrayList<>(batchOfMembers.size());
			try {
				for (List<ZODGroupMember> batch : batchOfMembers) {
					// Both the org identifier and the zgid lookup are repeated for every batch, so
					// each batch costs these lookups as well as its request.
					long orgId = ZODGroupUtil.getAPIIdentifier(zohoOneOrg);
					apiURL = ZODGroupUtil.getGroupsAPIBaseUrl(orgId) + ZODGroupUtil.getZGIDUsingResourceId(zohoOneOrg, resourceId);
					apiURL += "/members";
					JSONObject resourceJSON = new JSONObject();
					resourceJSON.put("action", action);
					resourceJSON.put("resource_object", ZODGroupUtil.toGroupMembersJson(batch));
					JSONObject groupMembersResource = new JSONObject().put("members", resourceJSON);
					ZODResponse response = getResponse(zohoOneOrg, appName, zaaid, apiURL, "members", groupMembersResource, params);
					// Replies are kept in batch order. If a later batch throws, the earlier
					// batches have already been sent and their gathered replies are dropped with
					// the exception.
					zodResponseList.add(response);
				}
				return ZODRequestUtil.processBulkResponse(zodResponseList);
			} 
			catch (Exception e) {
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
			}
		}
		LOGGER.log(Level.WARNING, "Value is not set properly for zaaid / appName or ZODGroup property.ZAAID : {0},App Name: {1}, Resource Id : {2}", new Object[] {zaaid, appName, resourceId});
		throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_FIELD_VALUE).setFieldName("zaaid");
	}
	
	/**
	 * Unlike the create and member methods, this takes zaaid before appName, so callers must match
	 * this order.
	 */
	public static ZODResponse enableGroupSync(ZohoOneOrg zohoOneOrg, String zaaid, String appName, String zgid, String resourceId, List<ZODGroupMember> members) throws ZohoOneException {
		return handleGroupSync(zohoOneOrg, zaaid, appName, zgid, resourceId, true, members);
	}
	
	public static ZODResponse disableGroupSync(ZohoOneOrg zohoOneOrg, String zaaid, String appName, String zgid, String resourceId) throws ZohoOneException {
		return handleGroupSync(zohoOneOrg, zaaid, appName, zgid, resourceId, false, new ArrayList<>());
	}
	
	/**
	 * Enable passes members so they travel with the sync change. Disable passes an empty list and
	 * sends no member list. Every batch repeats resource_id, sync_setting and the action.
	 */
	private static ZODResponse handleGroupSync(ZohoOneOrg zohoOneOrg, String zaaid, String appName, String zgid, String resourceId, boolean isEnable, List<ZODGroupMember> members) throws ZohoOneException {
		if(IAMUtil.isValid(zaaid) && IAMUtil.isValid(appName) && IAMUtil.isValid(resourceId) && IAMUtil.isValid(zgid)) {
			// When members is empty, disable sends a request only if splitValues yields at least
			// one batch for an empty list. Otherwise processBulkResponse receives an empty list.
			List<List<ZODGroupMember>> batchOfMembers = ZODUtil.splitValues(members, ZODGroupUtil.BULK_OPERATION_THRESHOLD_LIMIT);
			List<ZODResponse> zodResponseList = new ArrayList<>(batchOfMembers.size());
			for (List<ZODGroupMember> batch : batchOfMembers) {
				JSONObject associateGroupsJSON = new JSONObject();
				JSONArray membersArr = ZODGroupUtil.toGroupMembersJson(batch);
				associateGroupsJSON.put("resource_id", resourceId);
				// The "members" key is left out whenever the batch converts to an empty array,
				// which is how disable sends its sync change without a member list.
				if(!ZODUtil.isEmptyUsingJSONArray(membersArr)) {
					associateGroupsJSON.put("members", membersArr);
				}
				associateGroupsJSON.put("sync_setting", isEnable);
				associateGroupsJSON.put("action", "service.groups.change.sync");
				// This lookup sits outside the try, so a ZohoOneException from it propagates
				// unchanged, unlike the same lookup in processGroupMembers.
				long orgId = ZODGroupUtil.getAPIIdentifier(zohoOneOrg);
				try {
					String apiURL = ZODGroupUtil.getGroupsAPIBaseUrl(orgId) + zgid + "/groupsync";
					JSONObject resourceJSON = new JSONObject().put("groupsync", associateGroupsJSON);
					// No extra query params are passed here, and the URL uses the given zgid
					// directly with no resource-id lookup.
					ZODResponse zodResponse = getResponse(zohoOneOrg, appName, zaaid, apiURL, "groupsync", resourceJSON, null);
					zodResponseList.add(zodResponse);
				} 
				catch (Exception e) {
					throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
				}
			}
			return ZODRequestUtil.processBulkResponse(zodResponseList);
		}
		LOGGER.log(Level.WARNING, "Value is not set properly for ZAAID / App Name / Resource Id property.ZAAID : {0},App Name: {1}, Resource Id : {2}, ZGID : {3}", new Object[] {zaaid, appName, resourceId, zgid });
		throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_FIELD_VALUE).setFieldName("zaaid");
	}

	/**
	 * Shared POST path for all write calls. The query string is built from zaaid, appName and
	 * params, and resourceName is passed along with a body whose top-level key matches it, for
	 * example "groups", "members" or "groupsync".
	 */
	private static ZODResponse getResponse(ZohoOneOrg zohoOneOrg, String appName, String zaaid, String apiURL, String resourceName, JSONObject resourceJSON, JSONObject params) throws Exception {
		StringBuilder paramsbuilder = ZODUtil.getReqParams(zaaid, appName, params);
		return ZODRequestUtil.getResponseFromBundle(zohoOneOrg, apiURL, resourceName, null, paramsbuilder.toString(), "POST", resourceJSON, true, true);
	}
	
	/**
	 * This method used to fetch list of groups from ZohoOne.
	 * @param zohoOneOrg ZohoOneOrg
	 * @param zaaid ZAAID
	 * @param appName App Name
	 * @param includeDepartment whether to include department or not
	 * @param syncStatus sync status filter
	 * @param groupId group id
	 * @param page page to fetch(Optional)
	 * @param perPage perPage size to fetch(Optional)
	 * @param params query parameters(Optional)
	 * @return
	 * @throws ZohoOneException
	 */
	public static ZODResponse getGroups(ZohoOneOrg zohoOneOrg, String zaaid, String appName, boolean includeDepartment, String syncStatus, String groupId, int page, int perPage, JSONObject params) throws ZohoOneException  {
		// Only zaaid and appName are required, so groupId, syncStatus, page and perPage are
		// optional filters.
		if(IAMUtil.isValid(zaaid) && IAMUtil.isValid(appName)) {
			try {
				long orgId = ZODGroupUtil.getAPIIdentifier(zohoOneOrg);
				String apiURL = ZODGroupUtil.getGroupsAPIBaseUrl(orgId);
				// A null params is replaced with a fresh object. A non-null one is written into
				// directly, so the caller's JSONObject gains these keys after the call.
				if (params == null) {
					params = new JSONObject();
				}
				if(includeDepartment) {
					params.put("include", "department");
				}
				if(IAMUtil.isValid(groupId)) {
					params.put("group_id", groupId);
				}
				if(IAMUtil.isValid(syncStatus)) {
					params.put("filter_sync_type", syncStatus);
				}
				// Paging values are only sent when usable. Page must be positive, and per_page
				// must fall in 1..500, so perPage 600 or 0 is silently left out and the server
				// default applies.
				if(page > 0) {
					params.put("page", page);
				}
				if(perPage > 0 && perPage <= 500) {
					params.put("per_page", perPage);
				}
				StringBuilder paramsBuilder = ZODUtil.getReqParams(zaaid, appName, params);
				return ZODRequestUtil.getResponseFromBundle(zohoOneOrg, apiURL, "groups", null, paramsBuilder.toString(), "GET", null, true, true);
			}
			catch (Exception e) {
				// Unlike the write methods, a ZohoOneException is rethrown as-is here and only
				// other exceptions become UNKNOWN_ERROR.
				LOGGER.log(Level.FINE, "Exception Occured : {0}", e);
				if(e instanceof ZohoOneException) {
					throw (ZohoOneException) e;
				}
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
			}
		}
		LOGGER.log(Level.WARNING, "Value is not set properly for ZAAID / App Name property.ZAAID : {0},App Name: {1}", new Object[] {zaaid, appName});
		throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_FIELD_VALUE).setFieldName("zaaid");
	}
	
	public static ZODResponse getGroupMembers(ZohoOneOrg zohoOneOrg, String zaaid, String appName, String resourceId, int page, int perPage, JSONObject params) throws ZohoOneException  {
		if(IAMUtil.isValid(zaaid) && IAMUtil.isValid(appName) && IAMUtil.isValid(resourceId)) {
			// Both lookups run before the try, so their exceptions propagate without the wrapping
			// done below.
			long groupId = ZODGroupUtil.getZGIDUsingResourceId(zohoOneOrg, resourceId);
			long orgId = ZODGroupUtil.getAPIIdentifier(zohoOneOrg);
			try {
				// The resolved numeric group id forms the path base URL + groupId + "/members".
				// Paging follows the same rules as getGroups, including writing into a
				// caller-supplied params object.
				String apiURL = ZODGroupUtil.getGroupsAPIBaseUrl(orgId) + groupId + "/members";
				if (params == null) {
					params = new JSONObject();
				}
				if(page > 0) {
					params.put("page", page);
				}
				if(perPage > 0 && perPage <= 500) {
					params.put("per_page", perPage);
				}
				StringBuilder paramsBuilder = ZODUtil.getReqParams(zaaid, appName, params);
				return ZODRequestUtil.getResponseFromBundle(zohoOneOrg, apiURL, "members", null, paramsBuilder.toString(), "GET", null, true, true);
			}
			catch (Exception e) {
				LOGGER.log(Level.FINE, "Exception Occured : {0}", e);
				if(e instanceof ZohoOneException) {
					throw (ZohoOneException) e;
				}
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
			}
		}
		LOGGER.log(Level.WARNING, "Value is not set properly for ZAAID / App Name or Resource Id property.ZAAID : {0}, App Name: {1}, Resource Id : {2}", new Object[] {zaaid, appName, resourceId});
		throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_FIELD_VALUE).setFieldName("zaaid");
	}
	
	/**
	 * Does no validation of resourceId before the zgid lookup. The URL adds the current time in
	 * milliseconds as nocache, so each call returns a distinct URL.
	 */
	public static String getGroupLogoUrl(ZohoOneOrg zoOrg, String resourceId) throws ZohoOneException {
		long groupId = ZODGroupUtil.getZGIDUsingResourceId(zoOrg, resourceId);
		return IAMProxy.getContactsServerURL(true) + "/static/file?t=group&ID="+groupId+"&nocache="+System.currentTimeMillis();
	}
}
