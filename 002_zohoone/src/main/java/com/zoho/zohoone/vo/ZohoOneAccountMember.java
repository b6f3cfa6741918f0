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

	private long  zuid = -1;

	private int userRole = -1;

	private User user;
	private JSONObject json;

	/**
	 * The object must not be null, because init reads it straight away. It is kept by reference,
	 * so setProperty also changes the caller's object.
	 */
	public ZohoOneAccountMember(JSONObject json)
	{
		init(json);
	}

	private void init(JSONObject json)
	{
		// A missing key leaves the field at -1, which means not set.
		if( json.has("zuid") )
		{
			zuid = AccountsUtil.getLong(json.opt("zuid"));
		}

		if( json.has("user_role") )
		{
			userRole = AccountsUtil.getInt(json.opt("user_role"));
		}

		this.json = json;
	}

	public long getZuid()
	{
		return this.zuid;
	}

	public ZohoOneAccountMember setZuid(long zuid)
	{
		this.zuid = zuid;
		return this;
	}

	public int  getUserRole()
	{
		// An unset role (-1) is reported as the normal user role, but toJSON still leaves
		// "user_role" out.
		return userRole != -1 ? userRole : AppServiceMember.UserRole.NORMAL.getRoleInt();
	}

	public ZohoOneAccountMember  setUserRole(int userRole)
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
		// Looked up once by zuid and then cached. IAMException is rethrown unchecked, so callers
		// do not need to declare it.
		if( user == null )
		{
			try
			{
				user = IAMProxy._getIAMInstance().getUserAPI().getUser(getZuid());
			}
			catch(IAMException ie)
			{
				throw new RuntimeException(ie);
			}
		}
		return user;
	}

	public ZohoOneAccountMember setProfileId(long profileId)
	{
		return setProperty("profile_id",profileId);
	}

	public long getProfileId()
	{
		return getLongProperty("profile_id");
	}

	public ZohoOneAccountMember setRoleId(long roleId)
	{
		return setProperty("role_id",roleId);
	}

	public long getRoleId()
	{
		return getLongProperty("role_id");
	}

	public JSONArray getDepartments()
	{
		// Throws ClassCastException if the stored value is not a JSONArray.
		return (JSONArray) getProperty("departments");
	}

	public ZohoOneAccountMember setDepartments(JSONArray departments)
	{
		return setProperty("departments",departments);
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


	public ZohoOneAccountMember setProperty(String key,Object value)
	{
		try
		{
			// putOpt ignores a null value, so passing null leaves any existing value in place.
			// Failures are only logged, and the call still returns this for chaining.
			this.json.putOpt(key, value);
		}
		catch(JSONException e)
		{
			LOGGER.log(Level.WARNING, null,e);
		}
		return this;
	}




	public JSONObject toJSON()
	{
		try
		{
			JSONObject jsonObj = new JSONObject();

			if( json != null )
			{
				for( Iterator<String> keysIt = json.keys(); keysIt.hasNext(); )
				{
					String key = keysIt.next();
					jsonObj.put(key, json.get(key));
				}
			}

			// Written after the copied keys, so these fields override the same keys in json. zuid
			// is written even when it is -1.
			jsonObj.putOpt("zuid", zuid);
			if( userRole != -1 )
			{
				jsonObj.putOpt("user_role", userRole);
			}

			return jsonObj;
		}
		catch(Exception e)
		{
			// Any failure yields null, which toString renders as "null".
			LOGGER.log(Level.WARNING, null, e);
		}
		return null;
	}

	@Override
	public String toString()
	{
		return String.valueOf(toJSON());
	}

}
