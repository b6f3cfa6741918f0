/*
 * Describes one set of notification recipients in either of two forms. In the list form, a list
 * type, zaaid, app name and service list id are joined by ListType.constructListId into a single
 * "list_id". In the direct form, a recipient type is paired with a list of user identifiers. The
 * one-string constructor works in the other direction: it splits a combined list id into its four
 * parts with ListType.getListType and ZDUNOUtil helpers. Optional lists of users to add and delete
 * are written under their own keys.
 */
package com.zoho.zohoone.vo.uno;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.util.uno.ZDUNOConstants.ListType;
import com.zoho.zohoone.util.uno.ZDUNOConstants.ListType.UserIdentifier;
import com.zoho.zohoone.util.uno.ZDUNOUtil;
import com.zoho.zohoone.vo.ZODResourceObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZDUNORecipientList extends ZODResourceObject {

	private String serviceListId, zaaid, appName;
	private ListType listType;
	private List<String> recipientList;

	private ListType.UserIdentifier recipientType;
	private List<String> addUsersList;
	private List<String> deleteUsersList;

	/**
	 * All four list fields come from parsing listId, so the parsed parts should produce the same
	 * list id again in toJSONObject. recipientType stays null here.
	 */
	public ZDUNORecipientList(String listId) throws ZohoOneException {
		this.listType = ListType.getListType(listId);
		this.appName = ZDUNOUtil.fetchAppNameFromRecipientListID(listId);
		this.zaaid = ZDUNOUtil.fetchZaaidFromRecipientListID(listId);
		this.serviceListId = ZDUNOUtil.fetchServiceListIdFromRecipientListID(listId);
	}

	/**
	 * Direct form: the list fields stay null, so toJSONObject writes no "list_id", only
	 * "recipientType" and "recipientList".
	 */
	public ZDUNORecipientList(UserIdentifier recipientType, List<String> recipientList) throws ZohoOneException {
		this.recipientType = recipientType;
		this.recipientList = recipientList;
	}

	/**
	 * Delegates with a null recipient list, so a list made this way writes only "list_id" unless
	 * more lists are set later.
	 */
	public ZDUNORecipientList(ListType listType, String zaaid, String appName, String serviceListId)
			throws ZohoOneException {
		this(listType, zaaid, appName, serviceListId, null);
	}

	public ZDUNORecipientList(ListType listType, String zaaid, String appName, String serviceListId,
			List<String> recipientList) throws ZohoOneException {
		this.serviceListId = serviceListId;
		this.zaaid = zaaid;
		this.appName = appName;
		this.listType = listType;
		this.recipientList = recipientList;
	}

	public ZDUNORecipientList setServiceListId(String serviceListId) throws ZohoOneException {
		this.serviceListId = serviceListId;
		return this;
	}

	public String getServiceListId() {
		return this.serviceListId;
	}

	public String getZaaid() {
		return this.zaaid;
	}

	public ZDUNORecipientList setZaaid(String zaaid) {
		this.zaaid = zaaid;
		return this;
	}

	public String getAppName() {
		return this.appName;
	}

	public ZDUNORecipientList setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	public ListType getListType() {
		return this.listType;
	}

	public ZDUNORecipientList setListType(ListType listType) {
		this.listType = listType;
		return this;
	}

	public ZDUNORecipientList setRecipientList(List<String> recipientList) throws ZohoOneException {
		this.recipientList = recipientList;
		return this;
	}

	public List<String> getRecipientList() {
		return this.recipientList;
	}

	public ListType.UserIdentifier getRecipientType() {
		return this.recipientType;
	}

	public ZDUNORecipientList setRecipientType(ListType.UserIdentifier recipientType) {
		this.recipientType = recipientType;
		return this;
	}

	public ZDUNORecipientList setAddUsersList(List<String> addUsersList) throws ZohoOneException {
		this.addUsersList = addUsersList;
		return this;
	}

	public List<String> getAddUsersList() {
		return this.addUsersList;
	}

	public ZDUNORecipientList setDeleteUsersList(List<String> deleteUsersList) throws ZohoOneException {
		this.deleteUsersList = deleteUsersList;
		return this;
	}

	public List<String> getDeleteUsersList() {
		return this.deleteUsersList;
	}

	@Override
	public JSONObject toJSONObject() {
		// All four parts must be valid, or no "list_id" is written at all; a partial id is never
		// produced. For example, with a list type but a null appName the key is simply absent.
		if (IAMUtil.isValid(listType) && IAMUtil.isValid(zaaid) && IAMUtil.isValid(appName)
				&& IAMUtil.isValid(serviceListId)) {
			addProperty("list_id", listType.constructListId(zaaid, appName, serviceListId));
		}
		// The direct form's recipient type is written as its numeric code.
		if (recipientType != null) {
			addProperty("recipientType", recipientType.getType());
		}
		// Null or empty lists are left out instead of being written as an empty array. Both forms
		// can be filled at once, and then both kinds of key appear.
		if (!ZODUtil.isEmpty(recipientList)) {
			addProperty("recipientList", new JSONArray(recipientList));
		}
		if (!ZODUtil.isEmpty(addUsersList)) {
			addProperty("addUsersList", new JSONArray(addUsersList));
		}
		if (!ZODUtil.isEmpty(deleteUsersList)) {
			addProperty("deleteUsersList", new JSONArray(deleteUsersList));
		}
		return super.toJSONObject();
	}
}
