/*
 * Checks a group API request and routes it, by action and operation, to the matching
 * ZODGroupHandler method, then returns the response kept in the ZohoOneURI. processZDGroupRequest
 * is the public entry point: it rejects a zaaid of -1 or a missing resource_id, then picks one of
 * four private handlers. Each handler reads its typed payload from zohoOneURI.getRequestData() and
 * calls the handler. It stores the result on the same ZohoOneURI as an identifier, a boolean or a
 * list, and returns getResponse(). Any action and operation pair without a case throws
 * UNSUPPORTED_OPERATION.
 */
package com.zoho.zohoone;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.ZohoOneUtil.Action;
import com.zoho.zohoone.ZohoOneUtil.Operation;
import com.zoho.zohoone.vo.ZODGroup;
import com.zoho.zohoone.vo.ZODGroupMember;
import com.zoho.zohoone.vo.ZODResourceObject;

import java.util.List;

import org.json.JSONObject;

/**ZD Groups Request Processor.**/
public class ZDGroupRequestProcessor {

	public static JSONObject processZDGroupRequest(ZohoOneURI zohoOneURI, ZODGroupHandler zgHandler, long zaaid, Action action, Operation operation, JSONObject jsonData) throws ZohoOneException {
		JSONObject response;
		JSONObject processData = jsonData.optJSONObject("data");
		// Only the exact value -1 is rejected here; other values reach the handlers unchanged.
		if (zaaid == -1) {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
		}
		// resource_id comes from the nested "data" object, not from the top level of jsonData.
		String resourceId = processData != null ? processData.optString("resource_id") : null;
		// Only listing or creating top-level groups can run without a resource id; for example,
		// READ on GROUP_MEMBERS still needs one.
		boolean skipResourceIdCheck = (operation.equals(Operation.CREATE) || operation.equals(Operation.READ)) && action.equals(Action.GROUPS);
		if ( !IAMUtil.isValid(resourceId) && !skipResourceIdCheck ) {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA, "resource_id");
		}
		switch (action) {
			case GROUPS:
				response = handleGroup(zohoOneURI, zgHandler, zaaid, resourceId, action, operation);
				break;
			case GROUP_MEMBERS:
				response = handleGroupMembers(zohoOneURI, zgHandler, zaaid, resourceId, action, operation);
				break;
			// Exposure and attribute changes share one handler, which passes the action on so the
			// group handler can tell them apart.
			case GROUP_EXPOSURE:
				response = handleGroupAttribute(zohoOneURI, zgHandler, zaaid, resourceId, action, operation);
				break;
			case GROUP_ATTRIBUTE:
				response = handleGroupAttribute(zohoOneURI, zgHandler, zaaid, resourceId, action, operation);
				break;
			// Associate and dissociate also share one handler, told apart downstream by the action
			// value.
			case GROUP_ASSOCIATE:
				response = handleGroupAssociation(zohoOneURI, zgHandler, zaaid, resourceId, action, operation);
				break;
			case GROUP_DISSOCIATE:
				response = handleGroupAssociation(zohoOneURI, zgHandler, zaaid, resourceId, action, operation);
				break;
			default:
				throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		return response;
	}

	private static JSONObject handleGroupAssociation(ZohoOneURI zohoOneURI,
			ZODGroupHandler zgHandler, long zaaid, String resourceId,
			Action action, Operation operation) throws ZohoOneException {
		switch (operation) {
			case CREATE:
				List<ZODResourceObject> groupAssociateData = zohoOneURI.getRequestData();
				// The whole request list is passed on, and the handler's success flag becomes the
				// response body.
				boolean isSuccess = zgHandler.handleGroupAssociation(zohoOneURI, zaaid, resourceId, action, groupAssociateData);
				zohoOneURI.setBooleanAsResponse(isSuccess);
				return zohoOneURI.getResponse();
			default:
				throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
	}

	private static JSONObject handleGroup(ZohoOneURI zohoOneURI, ZODGroupHandler zgHandler, long zaaid, String resourceId, Action action, Operation operation) throws ZohoOneException {
		List<ZODGroup> zodGroups = null;
		switch (operation) {
			case CREATE:
				zodGroups = zohoOneURI.getRequestData();
				// Only the first group in the request payload is used, so a bulk create builds one
				// group; the new service id is returned as the response identifier.
				String serviceResourceId = zgHandler.createGroup(zohoOneURI, zaaid, zodGroups.get(0));
				zohoOneURI.setResponseIdentifier(serviceResourceId);
				return zohoOneURI.getResponse();
			case UPDATE:
				zodGroups = zohoOneURI.getRequestData();
				boolean isUpdated = zgHandler.updateGroup(zohoOneURI, zaaid, resourceId, zodGroups.get(0));
				zohoOneURI.setBooleanAsResponse(isUpdated);
				return zohoOneURI.getResponse();
			case READ:
				// READ lists all groups for the account, and resourceId is not used.
				List<ZODGroup> groupsList = zgHandler.getGroups(zohoOneURI, zaaid);
				zohoOneURI.setResourceObjects(groupsList);
				return zohoOneURI.getResponse();
			case DELETE:
				boolean isDeleted = zgHandler.deleteGroup(zohoOneURI, zaaid, resourceId);
				zohoOneURI.setBooleanAsResponse(isDeleted);
				return zohoOneURI.getResponse();
			default:
				throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	}

	private static JSONObject handleGroupMembers(ZohoOneURI zohoOneURI, ZODGroupHandler zgHandler, long zaaid, String resourceId, Action action, Operation operation) throws ZohoOneException {
		List<ZODGroupMember> members = null;
		switch(operation) {
			case CREATE:
			// CREATE and UPDATE both fall through to updateGroupMembers with the same member list.
			case UPDATE:
				members = zohoOneURI.getRequestData();
				zgHandler.updateGroupMembers(zohoOneURI, zaaid, resourceId, members);
				// No result is set on the URI here, so the response is whatever the handler left
				// on zohoOneURI.
				return zohoOneURI.getResponse();
			case READ:
				List<ZODGroupMember> groupMembersList = zgHandler.getGroupMembers(zohoOneURI, zaaid, resourceId);
				zohoOneURI.setResourceObjects(groupMembersList);
				return zohoOneURI.getResponse();
			case DELETE:
				members = zohoOneURI.getRequestData();
				zgHandler.deleteGroupMembers(zohoOneURI, zaaid, resourceId, members);
				return zohoOneURI.getResponse();
			default:
				throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
	}

	private static JSONObject handleGroupAttribute(ZohoOneURI zohoOneURI, ZODGroupHandler zgHandler, long zaaid, String resourceId, Action action, Operation operation) throws ZohoOneException {
		List<ZODResourceObject> zodObjects = null;
		switch(operation) {
			case UPDATE:
				zodObjects = zohoOneURI.getRequestData();
				// Only UPDATE is supported, and only the first object in the payload is applied.
				boolean isSuccess = zgHandler.updateGroupAttribute(zohoOneURI, zaaid, resourceId, action, zodObjects.get(0));
				zohoOneURI.setBooleanAsResponse(isSuccess);
				return zohoOneURI.getResponse();
			default:
				throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
	}
}
