/*
 * Converts UNO value objects into JSON and reads single segments back out of recipient-list ids.
 * Each fetch method passes the "__"-plus-affix opening marker and affix-plus-"__" closing marker
 * of its segment to fetchFromRecipientListID, which returns the text between them without the
 * affixes.
 */
package com.zoho.zohoone.util.uno;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.uno.ZDUNORecipientList;
import com.zoho.zohoone.vo.uno.ZDUNOTemplate;

import java.util.List;
import java.util.StringJoiner;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZDUNOUtil {
	
	/**
	 * Returns null for a null or empty list, otherwise one JSON object per template in list order.
	 */
	public static JSONArray convertTemplateToJSONArray(List<ZDUNOTemplate> templateList) {
		if(ZODUtil.isEmpty(templateList)) {
			return null;
		}
		JSONArray templateJSONArr = new JSONArray();
		for(ZDUNOTemplate template : templateList) {
			templateJSONArr.put(template.toJSONObject());
		}
		return templateJSONArr;
	}

	public static String convertTagsIntoString(List<ZDUNOConstants.Tags> tags) {
		if(!ZODUtil.isEmpty(tags)) {
			// Codes are joined with dashes, so a list holding IMPORT_USER twice gives "0-0".
			StringJoiner tagJoiner = new StringJoiner("-");
			for(ZDUNOConstants.Tags tag : tags) {
				tagJoiner.add(String.valueOf(tag.getTags()));
			}
			return tagJoiner.toString();
		}
		return null;
	}
	
	
	/**
	 * Unlike the enum lookups, the result excludes the affixes: *app*__@123@__ yields app.
	 */
	public static String fetchAppNameFromRecipientListID(String listId) throws ZohoOneException {
		return fetchFromRecipientListID(listId, ZODUtil.join(ZDUNOConstants.UNOAffix.SEPARATOR, ZDUNOConstants.UNOAffix.APP_NAME_AFFIX), ZODUtil.join(ZDUNOConstants.UNOAffix.APP_NAME_AFFIX, ZDUNOConstants.UNOAffix.SEPARATOR));
	}
	
	public static String fetchZaaidFromRecipientListID(String listId) throws ZohoOneException {
		return fetchFromRecipientListID(listId, ZODUtil.join(ZDUNOConstants.UNOAffix.SEPARATOR, ZDUNOConstants.UNOAffix.ZAAID_AFFIX), ZODUtil.join(ZDUNOConstants.UNOAffix.ZAAID_AFFIX, ZDUNOConstants.UNOAffix.SEPARATOR));
	}
	
	public static String fetchServiceListIdFromRecipientListID(String listId) throws ZohoOneException {
		return fetchFromRecipientListID(listId, ZODUtil.join(ZDUNOConstants.UNOAffix.SEPARATOR, ZDUNOConstants.UNOAffix.SERVICE_LIST_ID_AFFIX), ZODUtil.join(ZDUNOConstants.UNOAffix.SERVICE_LIST_ID_AFFIX, ZDUNOConstants.UNOAffix.SEPARATOR));
	}
	
	/**
	 * Returns the text between the first startStr and the next endStr after it, with both markers
	 * excluded. Null if any argument is blank, startStr is absent or no endStr follows.
	 */
	public static String fetchFromRecipientListID(String listId, String startStr, String endStr) throws ZohoOneException {
		if(!IAMUtil.isValid(listId) || !IAMUtil.isValid(startStr) || !IAMUtil.isValid(endStr)) {
			return null;
		}
		int start = -1, end = -1;
		// The first segment has no separator before it, so the id is read with one in front.
		listId = ZDUNOConstants.UNOAffix.SEPARATOR + listId;
		start = listId.indexOf(startStr);
		if(start != -1) {
			start += startStr.length();
			end = listId.indexOf(endStr, start);
		}

		return (end != -1) ? listId.substring(start, end) : null;
	}
	
	/**
	 * Returns null only for a null or empty input; otherwise the object may be empty when no entry
	 * contributes.
	 */
	public static JSONObject convertRecipientListToJSON(List<ZDUNORecipientList> recipientListArray) {
		if(ZODUtil.isEmpty(recipientListArray)) {
			return null;
		}
		
		JSONArray listIdsJSONArr = new JSONArray();
		JSONObject recipientListJson = new JSONObject();
		
		for(ZDUNORecipientList recipientList : recipientListArray) {
			if(IAMUtil.isValid(recipientList)) {
				ZDUNOConstants.ListType.UserIdentifier userIdentifier = recipientList.getRecipientType();
				List<String> userIdsList = recipientList.getRecipientList();

				// An entry with a recipient type and a non-empty user list sends its users under
				// zuid or mailId; put replaces the key, so a second entry of the same type
				// overwrites the first array.
				if(IAMUtil.isValid(userIdentifier) && !ZODUtil.isEmpty(userIdsList)) {
					if(userIdentifier == ZDUNOConstants.ListType.UserIdentifier.ZUID) {
						recipientListJson.put("zuid", new JSONArray(userIdsList));
					} else if(userIdentifier == ZDUNOConstants.ListType.UserIdentifier.MAIL) {
						recipientListJson.put("mailId", new JSONArray(userIdsList));
					}
				} else {
					// Other entries are sent as a list id built from their list type, zaaid, app
					// name and service list id; ids that constructListId returns as null are
					// skipped.
					String serviceListId = recipientList.getListType().constructListId(recipientList.getZaaid(), recipientList.getAppName(),recipientList.getServiceListId());
					if(IAMUtil.isValid(serviceListId)) {
						listIdsJSONArr.put(serviceListId);
					}
				}
			}
		}

		// The listId key is added only when at least one id was built.
		if(!ZODUtil.isEmptyUsingJSONArray(listIdsJSONArr)) {
			recipientListJson.put("listId", listIdsJSONArr);			
		}
		
		return recipientListJson;
	}
}
