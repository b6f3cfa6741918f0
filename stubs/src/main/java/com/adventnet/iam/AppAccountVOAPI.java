// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam;

import standin.IAMData;

/** App account lookups, answered from iam-data.json. */
public class AppAccountVOAPI {

	/** The app account of that type and id, or null. */
	public AppAccount getAppAccount(int orgType, long zaaid) throws IAMException {
		AppAccount aa = IAMData.appAccount(zaaid);
		return aa != null && aa.getOrgType() == orgType ? aa : null;
	}

	/** A property of the app account, or null when the account or the property is missing. */
	public String getAppAccountAttribute(int orgType, String zaaid, String key) throws IAMException {
		AppAccount aa = getAppAccount(orgType, IAMUtil.getLong(zaaid));
		return aa == null ? null : aa.property(key);
	}
}
