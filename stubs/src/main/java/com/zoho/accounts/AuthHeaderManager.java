// Stand-in for the outside accounts library: only the members this code calls.
package com.zoho.accounts;

import org.json.JSONObject;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;

import standin.IAMData;

/**
 * The accounts cached for a sign-in ticket: those of the user in iam-data.json who holds the
 * ticket. A ticket that does not belong to the given zuid has none.
 */
public class AuthHeaderManager {

	private static boolean isTicketOf(String ticket, long zuid) {
		JSONObject user = IAMData.userJSONByTicket(ticket);
		return user != null && user.optLong("zuid", -1) == zuid;
	}

	/** The ticket's app accounts of this org type, or null when the ticket is not the user's. */
	public static Credential getAppAccountDetails(int orgType, String ticket, IAMUtil.TokenType tokenType, long zuid) {
		if (!isTicketOf(ticket, zuid)) {
			return null;
		}
		return new Credential(IAMData.appAccountsOf(zuid).stream().filter(aa -> aa.getOrgType() == orgType).toArray(AppAccount[]::new));
	}

	/** The ticket's service orgs of this org type, or null when the ticket is not the user's. */
	public static ServiceOrg[] getServiceOrgs(String ticket, IAMUtil.TokenType tokenType, long zuid, int orgType) {
		if (!isTicketOf(ticket, zuid)) {
			return null;
		}
		return IAMData.serviceOrgsOf(zuid).stream().filter(so -> so.getOrgType() == orgType).toArray(ServiceOrg[]::new);
	}
}
