/*
 * Lists the integration operations a product can take part in, each answering
 * UNSUPPORTED_OPERATION until a subclass overrides it. A subclass overrides only the operations it
 * supports and leaves the rest refusing. Most methods are scoped by the request URI and the org's
 * zid, and the ones that act on one integration take its integratedId. The exceptions are noted on
 * their methods.
 */
package com.zoho.zohoone;

import com.zoho.zohoone.dashboard.Widget;
import com.zoho.zohoone.vo.ZohoOneUser;

import org.json.JSONObject;

/**
 * Abstract class which has to be extended by the product to support the integration operations.
 * Every method throws UNSUPPORTED_OPERATION until it is overridden.
 */
public abstract class ZOIntegrationHandler
{
	/**
	 * This is the only check that takes a user's zuid. It receives neither the request URI nor
	 * params.
	 */
	public boolean isAllowedIntegrationModule(long zid, long zuid) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * integratedId names the integration to check. Update, delete and status change key on the
	 * same value.
	 */
	public boolean isIntegrationEnabled(ZohoOneURI oneURI, long zid, String integratedId, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public JSONObject createIntegration(ZohoOneURI oneURI, long zid, JSONObject integrationData) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public JSONObject deleteIntegration(ZohoOneURI oneURI, long zid, String integratedId, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * This is the one method given the request's user. It returns a Widget whose JSON is built
	 * later, per request, by toJSONObject.
	 */
	public Widget getWidgetInfo(ZohoOneURI oneURI, ZohoOneUser zoUser, long zid, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public JSONObject getIntegrationInfo(ZohoOneURI oneURI, long zid, String integratedId, String action, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * action and actionId together pick what inside the integration the given info updates.
	 */
	public JSONObject updateIntegrationInfo(ZohoOneURI oneURI, long zid, String integratedId, String action, String actionId, JSONObject integrationInfo, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public JSONObject getExistingIntegratedDetails(ZohoOneURI oneURI, long zid, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * One method both enables and disables, chosen by enable.
	 */
	public JSONObject changeIntegrationStatus(ZohoOneURI oneURI, long zid, String integratedId, boolean enable, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * It takes no zid, so an override cannot scope the answer to an org.
	 */
	public JSONObject getServiceDetails(ZohoOneURI oneURI, String action, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public JSONObject getIntegConfiguration(ZohoOneURI oneURI, long zid, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public JSONObject updateIntegConfiguration(ZohoOneURI oneURI, long zid, JSONObject config, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
}
