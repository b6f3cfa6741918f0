/*
 * Describes an agent by its id and version plus a list of per-app details, each a
 * ZODAgentAppDetails. The JSON constructor reads "agent_id", "agent_version" and the "appDetails"
 * array, building one ZODAgentAppDetails per array entry. toJSONObject writes the same three keys
 * back, converting the list through ZODUtil.convertZODResourcesToJSONArray, and getId returns the
 * agent id.
 */
package com.zoho.zohoone.vo.ziaagent;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODResourceObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZODAgentInfo extends ZODResourceObject
{
	private String agentId;
	private String agentVersion;
	private List<ZODAgentAppDetails> agentAppDetailsList;
	
	/**
	 * Only the id and version are checked for null; the app details list may be null or empty.
	 */
	public ZODAgentInfo(String agentId, String agentVersion, List<ZODAgentAppDetails> agentAppDetailsList) throws ZohoOneException
	{
		if(agentId == null || agentVersion == null)
		{
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		else
		{
			this.agentId = agentId;
			this.agentVersion = agentVersion;
			this.agentAppDetailsList = agentAppDetailsList;
		}
	}

	public ZODAgentInfo(JSONObject agentInfoJSON) throws ZohoOneException
	{
		if(ZODUtil.isEmpty(agentInfoJSON))
		{
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.agentId = agentInfoJSON.optString("agent_id", null);
		this.agentVersion = agentInfoJSON.optString("agent_version", null);
		JSONArray agentAppDetailJSON = agentInfoJSON.optJSONArray("appDetails");
		// When the array is reported empty, agentAppDetailsList stays null rather than becoming an
		// empty list, so callers of getAgentAppDetailsList must handle null.
		if(!ZODUtil.isEmptyUsingJSONArray(agentAppDetailJSON))
		{
			agentAppDetailsList = new ArrayList<ZODAgentAppDetails>(agentAppDetailJSON.length());
			for(int i=0; i<agentAppDetailJSON.length(); i++)
			{
				// A ZohoOneException from any single entry propagates out of this constructor, so
				// no partly filled object is returned.
				agentAppDetailsList.add(new ZODAgentAppDetails(agentAppDetailJSON.optJSONObject(i)));
			}
		}
		this.json = agentInfoJSON;
	}

	@Override
	public ZODUtil.ZODResource getResource() 
	{
		return ZODUtil.ZODResource.AGENT_INFO;
	}

	public ZODAgentInfo setAgentId(String agentId)
	{
		this.agentId = agentId;
		return this;
	}
	
	public String getAgentVersion()
	{
		return this.agentVersion;
	}

	public ZODAgentInfo setAgentVersion(String agentVersion)
	{
		this.agentVersion = agentVersion;
		return this;
	}
	
	public List<ZODAgentAppDetails> getAgentAppDetailsList()
	{
		return this.agentAppDetailsList;
	}

	public ZODAgentInfo setAgentAppDetailsList(List<ZODAgentAppDetails> agentAppDetailsList)
	{
		this.agentAppDetailsList = agentAppDetailsList;
		return this;
	}
	
	@Override
	public JSONObject toJSONObject() 
	{
		addProperty("agent_id", agentId);
		addProperty("agent_version", agentVersion);
		addProperty("appDetails", ZODUtil.convertZODResourcesToJSONArray(agentAppDetailsList));
		return super.toJSONObject();
	}

	@Override
	public String getId()
	{
		return this.agentId;
	}
}
