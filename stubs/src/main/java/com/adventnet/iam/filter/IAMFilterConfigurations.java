// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam.filter;

/**
 * The sign-in filter's account settings, read from the system properties
 * iam.filter.serviceorg.enabled, iam.filter.appaccount.enabled, iam.filter.serviceorg.type and
 * iam.filter.orgtype (types default to -1).
 */
public class IAMFilterConfigurations {

	public boolean getIsSeviceOrgEnabled() {
		return Boolean.getBoolean("iam.filter.serviceorg.enabled");
	}

	public boolean getIsAppAccountEnabled() {
		return Boolean.getBoolean("iam.filter.appaccount.enabled");
	}

	public static int getSeviceOrgType() {
		return Integer.getInteger("iam.filter.serviceorg.type", -1);
	}

	public static int getOrgType() {
		return Integer.getInteger("iam.filter.orgtype", -1);
	}
}
