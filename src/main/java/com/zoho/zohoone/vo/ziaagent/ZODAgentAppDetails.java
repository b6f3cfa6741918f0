/*
 * Value object holding an app name and its list of scope strings, built from explicit arguments or
 * from a JSON object with "app_name" and "scopes". toJSONObject writes both back under those same
 * keys, getId returns the app name, and the resource type is AGENT_APP_DETAILS.
 */
package com.zoho.zohoone.vo.ziaagent;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODResourceObject;

import java.util.List;

import org.json.JSONObject;

public class ZODAgentAppDetails extends ZODResourceObject
{
	private String appName;
	private List<String> scopeList;
	
	public ZODAgentAppDetails setAppName(String appName)
	{
		this.appName = appName;
		return this;
	}
	
	public String getAppName()
	{
		return this.appName;
	}
	
	public ZODAgentAppDetails setScopeList(List<String> scopeList)
	{
		this.scopeList = scopeList;
		return this;
	}
	
	public List<String> getScopeList()
	{
		return this.scopeList;
	}
	
	/**
	 * Both arguments are required, and either being null raises INVALID_REQUST_DATA, but an empty
	 * scope list is accepted.
	 */
	public ZODAgentAppDetails(String appName, List<String> scopeList) throws ZohoOneException
	{
		if(appName == null || scopeList == null)
		{
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		else
		{
			this.appName = appName;
			this.scopeList = scopeList;
		}
	}

	/**
	 * Missing keys are not rejected here: an absent "app_name" leaves appName null, and the raw
	 * JSON is kept in json.
	 */
	public ZODAgentAppDetails(JSONObject agentAppDetailsJSON) throws ZohoOneException
	{
		if(ZODUtil.isEmpty(agentAppDetailsJSON))
		{
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.appName = agentAppDetailsJSON.optString("app_name", null);
		this.scopeList = ZODUtil.toList(agentAppDetailsJSON.optJSONArray("scopes"));
		this.json = agentAppDetailsJSON;
	}

	@Override
	public ZODUtil.ZODResource getResource() 
	{
		return ZODUtil.ZODResource.AGENT_APP_DETAILS;
	}

	@Override
	public JSONObject toJSONObject() 
	{
		addProperty("app_name", appName);
		addProperty("scopes", ZODUtil.toJSONArray(scopeList));
		return super.toJSONObject();
	}

	@Override
	public String getId()
	{
		return this.appName;
	}
}
