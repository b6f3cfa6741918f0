/*
 * Wraps a member's JSON record. The zuid, user_role and user_type values are lifted into fields,
 * while other keys such as profile_id, role_id and departments stay in the held object behind the
 * generic property accessors. getUser fetches the User from IAM by zuid on its first call and
 * caches it. toJSON copies every held key into a new object and then overlays the typed fields.
 */
package com.zoho.zohoone.vo;

import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZohoOneAccountMember
{
	private static final Logger LOGGER = Logger.getLogger(ZohoOneAccountMember.class.getName());
	
	private long zuid = -1;
	private int userRole = -1;
	private User user;
	private JSONObject json;
	private String userType;
	
	public ZohoOneAccountMember(JSONObject json)
	{
		init(json);
	}
	
	private void init(JSONObject json) 
	{
		if(json.has("zuid"))
		{
			zuid = AccountsUtil.getLong(json.opt("zuid"));
		}
		if(json.has("user_role"))
		{
			userRole = AccountsUtil.getInt(json.opt("user_role"));
		}
		// Only a present user_type key overwrites the field, so an absent key keeps the current
		// value.
		userType = json.has("user_type") ? json.optString("user_type") : userType;
		this.json = json;
	}

	public long getZuid() 
	{
		return zuid;
	}

	public ZohoOneAccountMember setZuid(long zuid) 
	{
		this.zuid = zuid;
		return this;
	}
	
	public int getUserRole()
	{
		// An unset role (-1) is reported as the NORMAL role's number, while toJSON leaves
		// user_role out in that case.
		return userRole != -1 ? userRole : AppServiceMember.UserRole.NORMAL.getRoleInt();
	}
	
	public ZohoOneAccountMember setUserRole(int userRole) 
	{
		this.userRole = userRole;
		return this;
	}

	public ZohoOneAccountMember setUser(User user) 
	{
		this.user = user;
		return this;
	}
	
	public User getUser()
	{
		if(user == null)
		{
			try 
			{
				// The lookup uses getZuid(), so it passes -1 when no zuid was given, and any
				// IAMException is rethrown unchecked.
				user = IAMProxy._getIAMInstance().getUserAPI().getUser(getZuid());
			} 
			catch (IAMException e) 
			{
				throw new RuntimeException(e);
			}
		}
		return user;
	}
	
	public ZohoOneAccountMember setProfileId(long profileId)
	{
		return setProperty("profile_id", profileId);
	}

	public long getProfileId() 
	{
		return getLongProperty("profile_id");
	}

	public ZohoOneAccountMember setRoleId(long roleId)
	{
		return setProperty("role_id", roleId);
	}

	public long getRoleId() 
	{
		return getLongProperty("role_id");
	}

	public JSONArray getDepartments() 
	{
		return (JSONArray) getProperty("departments");
	}

	public ZohoOneAccountMember setDepartments(JSONArray departments)
	{
		return setProperty("departments", departments);
	}
	
	public long getLongProperty(String key)
	{
		return json != null ? AccountsUtil.getLong(json.opt(key)) : -1;
	}
	
	public Object getProperty(String key, Object defValue)
	{
		Object value = getProperty(key);
		return value != null ? value : defValue;
	}
	
	public Object getProperty(String key)
	{
		return json != null ? json.opt(key) : null;
	}

	public ZohoOneAccountMember setProperty(String key, Object value)
	{
		try 
		{
			// putOpt skips a null key or value, so setting null leaves any existing entry in
			// place. A JSONException is logged and this instance is still returned.
			json.putOpt(key, value);
		} 
		catch (JSONException e)
		{
			LOGGER.log(Level.WARNING,null,e);
		}
		return this;
	}
	
	public JSONObject toJSON()
	{
		try 
		{
			JSONObject jsonObj = new JSONObject();
			if(json != null)
			{
				Iterator<String> keysIt = json.keys();
				while(keysIt.hasNext())
				{
					String key = keysIt.next();
					jsonObj.put(key, json.get(key));
				}
			}
			// The typed fields go in after the copy so they override any stored zuid, user_role
			// and user_type, and zuid is written even when it is -1.
			jsonObj.putOpt("zuid",zuid);
			if(userRole != -1)
			{
				jsonObj.putOpt("user_role", userRole);
			}
			jsonObj.putOpt("user_type", userType);
			return jsonObj;
		} 
		catch (Exception e) 
		{
			// Failures are logged and return null, which toString renders as the text null.
			LOGGER.log(Level.WARNING, null, e);
			return null;
		} 
	}

	@Override
	public String toString() 
	{
		return String.valueOf(toJSON());
	}

	public String getUserType() 
	{
		return userType;
	}

	public ZohoOneAccountMember setUserType(String userType) 
	{
		this.userType = userType;
		return this;
	}
}
