/*
 * Offers recipient-list and notification lookups keyed by a URI and an org id; as written here
 * both methods ignore their arguments and return null, so callers must cope with a null list.
 */
package com.zoho.zohoone.uno;

import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneURI;
import com.zoho.zohoone.vo.uno.ZDUNONotification;
import com.zoho.zohoone.vo.uno.ZDUNORecipientList;

import java.util.List;

public class ZODUNOHandler {
	
	public List<ZDUNORecipientList> getRecipientList(ZohoOneURI zohoOneURI, long zdOrgId, List<ZDUNORecipientList> channelData) throws ZohoOneException {
		return null;
	}
	
	public List<ZDUNONotification> getNotifications(ZohoOneURI zohoOneURI, long zdOrgId, List<String> userIds) throws ZohoOneException {
		return null;
	}
}
