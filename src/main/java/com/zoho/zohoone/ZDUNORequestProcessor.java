/*
 * Serves read requests for UNO recipient lists and notifications. It pulls optional id arrays from
 * the data object of the JSON payload, turns them into the lists ZODUNOHandler expects, and puts
 * the handler's results on the ZohoOneURI response. A missing or empty id array leaves the
 * handler's list argument null.
 */
package com.zoho.zohoone;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.ZohoOneUtil.Action;
import com.zoho.zohoone.ZohoOneUtil.Operation;
import com.zoho.zohoone.uno.ZODUNOHandler;
import com.zoho.zohoone.vo.uno.ZDUNONotification;
import com.zoho.zohoone.vo.uno.ZDUNORecipientList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZDUNORequestProcessor {

	public static Object processZohoOneRequest(ZohoOneURI zohoOneURI, ZODUNOHandler zodUNOHandler, long zid, Action action, Operation operation, JSONObject jsonData) throws Exception {

		JSONArray listIdsJSONArr = null;
		JSONArray userIdsJSONArr = null;
		List<ZDUNORecipientList> recipientListsFromService;
		List<ZDUNONotification> notificationsListFromService;
		List<ZDUNORecipientList> recipientListArray = null;
		List<String> userIdsList = null;
		// data is null when the key is absent or does not hold a JSON object.
		JSONObject data = jsonData.optJSONObject("data");

		switch (action) {
		case UNO_LIST:

			if (operation == Operation.READ) {
				if (IAMUtil.isValid(data) && data.has("listIds")) {
					listIdsJSONArr = data.optJSONArray("listIds");
				}
				if (!ZODUtil.isEmptyUsingJSONArray(listIdsJSONArr)) {
					// Each list id is wrapped in a ZDUNORecipientList; with no ids,
					// recipientListArray stays null when it is passed on.
					recipientListArray = new ArrayList<ZDUNORecipientList>(listIdsJSONArr.length());
					for (int i = 0; i < listIdsJSONArr.length(); i++) {
						recipientListArray.add(new ZDUNORecipientList(listIdsJSONArr.getString(i)));
					}
				}
				recipientListsFromService  = zodUNOHandler.getRecipientList(zohoOneURI, zid, recipientListArray);
				zohoOneURI.setResourceObjects(recipientListsFromService);
				return zohoOneURI.getResponse();
			}
			break;
		case UNO_NOTIFICATION:

			if (operation == Operation.READ) {
				if (IAMUtil.isValid(data) && data.has("userIds")) {
					userIdsJSONArr = data.optJSONArray("userIds");
				}
				if (!ZODUtil.isEmptyUsingJSONArray(userIdsJSONArr)) {
					userIdsList = new ArrayList<String>(userIdsJSONArr.length());
					for (int i = 0; i < userIdsJSONArr.length(); i++) {
						userIdsList.add(userIdsJSONArr.getString(i));
					}
				}
				notificationsListFromService = zodUNOHandler.getNotifications(zohoOneURI, zid, userIdsList);
				zohoOneURI.setResourceObjects(notificationsListFromService);
				return zohoOneURI.getResponse();
			}
			break;
		default:
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		// Reached only when a list or notification action comes with an operation other than READ;
		// any other action has already thrown.
		return null;
	}
}
