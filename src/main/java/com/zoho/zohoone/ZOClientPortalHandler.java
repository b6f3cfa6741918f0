/*
 * Supplies inert defaults for every ZohoOneCommonHandler account operation of a client portal.
 * Owner change, updates and notifications throw UNSUPPORTED_OPERATION, the read methods return
 * null, and getBundleID returns -1. A product subclass overrides only the operations its portal
 * supports.
 */
package com.zoho.zohoone;

import com.zoho.zohoone.vo.ZohoOneAccountMember;

import java.util.List;

import org.json.JSONObject;

/**
 * Abstract class which has to be extended by the product to perform the Account data operations of client portals.
 * It gives the same defaults as ZohoOneHandler for the interface methods.
 */
public abstract class ZOClientPortalHandler implements ZohoOneCommonHandler
{
	@Override
	public boolean changeOwner(ZohoOneURI oneURI, long zid, ZohoOneAccountMember newOwnerEntry, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	@Override
	public JSONObject getAccountInfo(ZohoOneURI oneURI, long zid, String fields, JSONObject params) throws ZohoOneException
	{
		// A null answer carries no account data. Both getMembersInfo overloads likewise return
		// null whether they are given zuids or email ids.
		return null;
	}
	
	@Override
	public List<JSONObject> getMembersInfo(ZohoOneURI oneURI, long zid, String fields, JSONObject params, Long[] zuids) throws ZohoOneException
	{
		return null;
	}
	
	@Override
	public List<JSONObject> getMembersInfo(ZohoOneURI oneURI, long zid, String fields, JSONObject params, String[] emailIds) throws ZohoOneException
	{
		return null;
	}
	
	@Override
	public boolean updateAccountInfo(ZohoOneURI oneURI, long zid, String fields, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	@Override
	public List<JSONObject> updateMembersInfo(ZohoOneURI oneURI, long zid, String module, List<JSONObject> dataList) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	@Override
	public JSONObject handleNotification(ZohoOneURI oneURI, long zid, String module, JSONObject data) throws ZohoOneException
	{
		// Notifications are refused just like writes until a subclass overrides this method.
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	@Override
	public long getBundleID(long orgID)
	{
		// -1 is returned for every orgID, whatever its value.
		return -1;
	}
}
