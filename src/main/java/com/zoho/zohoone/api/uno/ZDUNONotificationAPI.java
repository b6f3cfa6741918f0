/*
 * Sends notifications for an org as one POST request. The single-item overload delegates to the
 * list overload. The list overload validates its input, turns each notification into JSON through
 * toJSONObject, wraps the array together with the zid and app name, and posts it through
 * ZODRequestUtil.getResponseFromBundle. It returns that call's ZODResponse as it comes back.
 */
package com.zoho.zohoone.api.uno;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODRequestUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.util.uno.ZDUNOConstants;
import com.zoho.zohoone.vo.ZODResponse;
import com.zoho.zohoone.vo.ZohoOneOrg;
import com.zoho.zohoone.vo.uno.ZDUNONotification;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZDUNONotificationAPI {
	
	private static final Logger LOGGER = Logger.getLogger(ZDUNONotificationAPI.class.getName());
	
	/**
	 * A null notification returns null without any request. An empty list passed to the list
	 * overload throws instead.
	 */
	public static ZODResponse sendNotificationData(ZohoOneOrg zoOrg, String appName, String zid, ZDUNONotification notificationObj) throws ZohoOneException {
		if(notificationObj == null) {
			return null;
		}
		// Wraps the single item in a fixed-size one-element list so both overloads share the same
		// validation and payload.
		return sendNotificationData(zoOrg, appName, zid, Arrays.asList(notificationObj));
	}
	
	public static ZODResponse sendNotificationData(ZohoOneOrg zoOrg, String appName, String zid, List<ZDUNONotification> notifications) throws ZohoOneException {
		// This check sits outside the try, so bad input reaches the caller as INVALID_REQUST_DATA
		// and is not rewrapped. A non-empty list that holds a null element passes this check, then
		// fails in the loop below and surfaces as UNKNOWN_ERROR.
		if(zoOrg == null || ZODUtil.isEmpty(notifications) || !IAMUtil.isValid(zid) || !IAMUtil.isValid(appName)) {
			LOGGER.log(Level.WARNING, "ZohoOneOrg object or ZDUNONotification object or ZID or app Name is null. ZOOrg : {0}, ZID : {1}, app Name : {2}, ZDUNONotification object : {3}", new Object[] {zoOrg, zid, appName, notifications});
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		try {
			String actionURL = ZDUNOConstants.UNOAPIConfiguration.getNotificationsAPIUrl(zoOrg);
			JSONObject dataJson = new JSONObject();
			JSONArray notificationArray = new JSONArray();
			// Array order follows the list order, so notifications are sent in the order the
			// caller gave them.
			for(ZDUNONotification notification : notifications) {
				notificationArray.put(notification.toJSONObject());
			}
			dataJson.putOpt("zaaid", zid);
			dataJson.putOpt("resourceObject", notificationArray);
			dataJson.putOpt("app_name", appName);
			// The body sent is
			// {"notifications":{"zaaid":zid,"resourceObject":[...],"app_name":appName}}.
			dataJson = new JSONObject().put("notifications", dataJson);
			return ZODRequestUtil.getResponseFromBundle(zoOrg, actionURL, null, null, null, "POST", dataJson, true, false);
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception Occured while sending notifications to ZohoOne", e);
			// Even a ZohoOneException raised inside the try is rewrapped here, so its own error
			// code survives only as the cause.
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}
	}

}
