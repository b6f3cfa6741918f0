/*
 * Reads the request user's zuid and role from JSON, keeping -1 for either one when absent, and
 * answers whether that role is super admin or admin.
 */
package com.zoho.zohoone.vo;

import com.adventnet.iam.AppServiceMember;
import com.zoho.accounts.AccountsUtil;

import org.json.JSONObject;

/**
 * The current user of a request, read from the "user" (or old-format "current_user") JSON. Keys:
 * zuid, and user_role, an AppServiceMember.UserRole value as in ZohoOneAccountMember.
 */
public class ZohoOneUser
{
	/**
	 * -1 in zuid and userRole marks "not supplied".
	 */
	private long zuid = -1;
	private int userRole = -1;

	public ZohoOneUser(JSONObject json)
	{
		// The has checks keep the -1 defaults for absent keys instead of handing null to
		// AccountsUtil.
		if(json.has("zuid"))
		{
			zuid = AccountsUtil.getLong(json.opt("zuid"));
		}
		if(json.has("user_role"))
		{
			userRole = AccountsUtil.getInt(json.opt("user_role"));
		}
	}

	public long getZuid()
	{
		return zuid;
	}

	public boolean isSuperAdminOrAdmin()
	{
		// This compares the stored int with the role ints of AppServiceMember.UserRole. Only
		// SUPER_ADMIN and ADMIN give true.
		return userRole == AppServiceMember.UserRole.SUPER_ADMIN.getRoleInt() || userRole == AppServiceMember.UserRole.ADMIN.getRoleInt();
	}
}
