/*
 * Sends UNO recipient lists to the bundle's recipient-list endpoint to create, update or delete
 * them. Each operation takes either a list or a single item. The single-item forms return null for
 * a null item and otherwise wrap it in a one-element list. All paths meet in sendRecipientList,
 * which validates the inputs, serializes each list and posts one request tagged with the action.
 */
package com.zoho.zohoone.api.uno;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODRequestUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.util.uno.ZDUNOConstants;
import com.zoho.zohoone.vo.ZODResponse;
import com.zoho.zohoone.vo.ZohoOneOrg;
import com.zoho.zohoone.vo.uno.ZDUNORecipientList;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZDUNORecipientListAPI {
	
	private static final Logger LOGGER = Logger.getLogger(ZDUNORecipientListAPI.class.getName());
	
	public static ZODResponse createRecipientList(ZohoOneOrg zoOrg, String appName, String zid, List<ZDUNORecipientList> recipientLists) throws ZohoOneException {
		return sendRecipientList(zoOrg, appName, zid, recipientLists, ZDUNOConstants.UNOAction.CREATE_UNO_RECIPIENT_LIST);
	}
	
	public static ZODResponse createRecipientList(ZohoOneOrg zoOrg, String appName, String zid, ZDUNORecipientList recipientList) throws ZohoOneException {
		// A null single item returns null without any request, whereas a null or empty list passed
		// to the list form throws INVALID_REQUST_DATA.
		if(recipientList == null) {
			return null;
		}
		return createRecipientList(zoOrg, appName, zid, Arrays.asList(recipientList));
	}
	
	public static ZODResponse updateUsersToRecipientList(ZohoOneOrg zoOrg, String appName, String zid, List<ZDUNORecipientList> recipientLists) throws ZohoOneException {
		return sendRecipientList(zoOrg, appName, zid, recipientLists, ZDUNOConstants.UNOAction.UPDATE_UNO_RECIPIENT_LIST);
	}
	
	public static ZODResponse updateUsersToRecipientList(ZohoOneOrg zoOrg, String appName, String zid, ZDUNORecipientList recipientList) throws ZohoOneException {
		if(recipientList == null) {
			return null;
		}
		return updateUsersToRecipientList(zoOrg, appName, zid, Arrays.asList(recipientList));
	}
	
	public static ZODResponse deleteRecipientList(ZohoOneOrg zoOrg, String appName, String zid, List<ZDUNORecipientList> recipientLists) throws ZohoOneException {
		return sendRecipientList(zoOrg, appName, zid, recipientLists, ZDUNOConstants.UNOAction.DELETE_UNO_RECIPIENT_LIST);
	}
	
	public static ZODResponse deleteRecipientList(ZohoOneOrg zoOrg, String appName, String zid, ZDUNORecipientList recipientList) throws ZohoOneException {
		if(recipientList == null) {
			return null;
		}
		return deleteRecipientList(zoOrg, appName, zid, Arrays.asList(recipientList));
	}
	
	private static ZODResponse sendRecipientList(ZohoOneOrg zoOrg, String appName, String zid, List<ZDUNORecipientList> recipientLists, String action) throws ZohoOneException {
		// A null org, a list that ZODUtil.isEmpty reports as empty, or a zid or app name rejected
		// by IAMUtil.isValid is logged and thrown as invalid request data before any JSON is
		// built.
		if(zoOrg == null || ZODUtil.isEmpty(recipientLists) || !IAMUtil.isValid(zid) || !IAMUtil.isValid(appName)) {
			LOGGER.log(Level.WARNING, "ZohoOneOrg object or ZDUNORecipientList object or ZID or app Name is null. ZOOrg : {0}, ZID : {1}, app Name : {2}, ZDUNORecipientList object : {3}", new Object[] {zoOrg, zid, appName, recipientLists});
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		try {
			String actionURL = ZDUNOConstants.UNOAPIConfiguration.getRecipientListAPIUrl(zoOrg);
			JSONObject dataJson = new JSONObject();
			JSONArray recipientListArray = new JSONArray();
			for(ZDUNORecipientList list : recipientLists) {
				recipientListArray.put(list.toJSONObject());
			}
			dataJson.putOpt("action", action);
			dataJson.putOpt("zaaid", zid);
			dataJson.putOpt("resourceObject", recipientListArray);
			dataJson.putOpt("app_name", appName);
			// The payload is nested as {"list": {action, zaaid, resourceObject, app_name}}, with
			// the zid sent under the zaaid key and the serialized lists as resourceObject.
			dataJson = new JSONObject().put("list", dataJson);
			return ZODRequestUtil.getResponseFromBundle(zoOrg, actionURL, null, null, null, "POST", dataJson, true, false);
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception Occured while sending RecipientList to ZohoOne", e);
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}
	}

}
