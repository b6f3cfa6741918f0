/*
 * Models a digital employee identified by its zuid, with an optional zsoid, agent version and
 * active flag, plus three credential fields marked @ZODAnnotation.Secured. The plain fields come
 * from the constructors or from a JSON object and are written back by toJSONObject. The
 * credentials are filled only through init or their setters, and they are not among the properties
 * toJSONObject adds. getId returns the zuid.
 */
package com.zoho.zohoone.vo.ziaagent;

import com.zoho.zohoone.ZODAnnotation;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODResourceObject;

import org.json.JSONObject;

public class ZODDigitalEmployee extends ZODResourceObject
{
	@ZODAnnotation.Secured
	@ZODAnnotation.SerializedName("refresh_token")
	private String refreshToken;
	@ZODAnnotation.Secured
	@ZODAnnotation.SerializedName("client_id")
	private String clientId;
	@ZODAnnotation.Secured
	@ZODAnnotation.SerializedName("client_secret")
	private String clientSecret;
	private String zuid;
	private String agentVersion;
	/**
	 * In the JSON constructor, -1 marks a missing "zsoid"; the one-argument constructor leaves it
	 * at 0.
	 */
	private long zsoid;
	/**
	 * Boxed so that null can mean the flag was absent, which is distinct from false.
	 */
	private Boolean isActive;
	
	public ZODDigitalEmployee(String zuid) throws ZohoOneException
	{
		if(zuid == null)
		{
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		else
		{
			this.zuid = zuid;
		}
	}
	
	/**
	 * The zuid check runs first, then the -1 marker is rejected; any other value, including 0, is
	 * accepted.
	 */
	public ZODDigitalEmployee(String zuid, long zsoid) throws ZohoOneException
	{
		this(zuid);
		if(zsoid == -1)
		{
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		else
		{
			this.zsoid = zsoid;
		}
	}
	
	public ZODDigitalEmployee(JSONObject digitalEmployeeJSON) throws ZohoOneException
	{
		if(ZODUtil.isEmpty(digitalEmployeeJSON))
		{
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.zuid = digitalEmployeeJSON.optString("zuid", null);
		this.agentVersion = digitalEmployeeJSON.optString("agent_version", null);
		this.zsoid = digitalEmployeeJSON.optLong("zsoid", -1);
		// has is checked first because optBoolean alone would turn a missing key into false; a
		// value that is present but not boolean still reads as false.
		this.isActive = digitalEmployeeJSON.has("is_active") ? digitalEmployeeJSON.optBoolean("is_active") : null;
		this.json = digitalEmployeeJSON;
	}
	
	@Override
	public ZODDigitalEmployee init(JSONObject secureProperties)
	{
		this.refreshToken = secureProperties != null && secureProperties.has("refresh_token") ? secureProperties.optString("refresh_token") : this.refreshToken;
		this.clientId = secureProperties != null && secureProperties.has("client_id") ? secureProperties.optString("client_id") : this.clientId;
		this.clientSecret = secureProperties != null && secureProperties.has("client_secret") ? secureProperties.optString("client_secret") : this.clientSecret;
		return this;
	}
	
	public String getRefreshToken()
	{
		return this.refreshToken;
	}
	
	public ZODDigitalEmployee setRefreshToken(String refreshToken)
	{
		this.refreshToken = refreshToken;
		return this;
	}
	
	public String getZuid()
	{
		return this.zuid;
	}
	
	public ZODDigitalEmployee setZuid(String zuid)
	{
		this.zuid = zuid;
		return this;
	}
	
	public String getAgentVersion()
	{
		return this.agentVersion;
	}
	
	public ZODDigitalEmployee setAgentVersion(String agentVersion)
	{
		this.agentVersion = agentVersion;
		return this;
	}
	
	public long getZSOID()
	{
		return this.zsoid;
	}
	
	public ZODDigitalEmployee setZSOID(long zsoid)
	{
		this.zsoid = zsoid;
		return this;
	}
	
	public Boolean getIsActive()
	{
		return this.isActive;
	}
	
	public ZODDigitalEmployee setIsActive(Boolean isActive)
	{
		this.isActive = isActive;
		return this;
	}

	@Override
	public ZODUtil.ZODResource getResource() 
	{
		return ZODUtil.ZODResource.DIGITAL_EMPLOYEE;
	}

	@Override
	public JSONObject toJSONObject() 
	{
		addProperty("zuid", this.zuid);
		addProperty("agent_version", this.agentVersion);
		// zsoid is handed to addProperty unconditionally, even when it holds 0 from the
		// one-argument constructor or -1 from a JSON object without "zsoid".
		addProperty("zsoid", this.zsoid);
		addProperty("is_active", this.isActive);
		return super.toJSONObject();
	}

	@Override
	public String getId() 
	{
		return this.zuid;
	}

	public String getClientId()
	{
		return this.clientId;
	}

	public ZODDigitalEmployee setClientId(String clientId)
	{
		this.clientId = clientId;
		return this;
	}

	public String getClientSecret()
	{
		return this.clientSecret;
	}

	public ZODDigitalEmployee setClientSecret(String clientSecret)
	{
		this.clientSecret = clientSecret;
		return this;
	}
}
