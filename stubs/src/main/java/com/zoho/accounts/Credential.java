// Stand-in for the outside accounts library: only the members this code calls.
package com.zoho.accounts;

import com.adventnet.iam.AppAccount;

/** The accounts known for a sign-in ticket. */
public class Credential {

	private final AppAccount[] appAccounts;

	Credential(AppAccount[] appAccounts) {
		this.appAccounts = appAccounts;
	}

	public AppAccount[] getAppAccounts() {
		return appAccounts;
	}
}
