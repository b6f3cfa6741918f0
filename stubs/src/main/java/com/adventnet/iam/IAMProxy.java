// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam;

import java.util.List;

import standin.IAMData;

/**
 * Entry to the IAM lookups, answered from iam-data.json. The service name comes from the
 * system property iam.service.name and the contacts server from iam.contacts.server.url.
 */
public class IAMProxy {

	private static final IAMProxy INSTANCE = new IAMProxy();

	public static IAMProxy _getIAMInstance() {
		return INSTANCE;
	}

	public static IAMProxy getInstance() {
		return INSTANCE;
	}

	public static String getServiceName() {
		return System.getProperty("iam.service.name", "exampleservice");
	}

	public static String getContactsServerURL(boolean secure) {
		return System.getProperty("iam.contacts.server.url", "");
	}

	public UserAPI getUserAPI() {
		return new UserAPI();
	}

	public AppAccountVOAPI getAppAccountVOAPI() {
		return new AppAccountVOAPI();
	}

	public ServiceOrgAPI getServiceOrgAPI() {
		return new ServiceOrgAPI();
	}

	public GroupAPI getGroupAPI() {
		return new GroupAPI();
	}

	public static class UserAPI {

		/** The user, or null when unknown. */
		public User getUser(long zuid) throws IAMException {
			return IAMData.user(zuid);
		}

		/** The org of the user, -1 when the user or the org is unknown. */
		public long getZOID(long zuid) throws IAMException {
			User user = getUser(zuid);
			return user == null ? -1 : user.getZOID();
		}
	}

	public static class ServiceOrgAPI {

		/** The service org of that type and id, or null. */
		public ServiceOrg getServiceOrg(int orgType, long zsoid) throws IAMException {
			ServiceOrg so = IAMData.serviceOrg(zsoid);
			return so != null && so.getOrgType() == orgType ? so : null;
		}
	}

	public static class GroupAPI {

		/** The groups bound to the service resource (the zoid is not checked here). */
		public List<Group> getGroupsbyServiceResourceid(long zoid, long serviceResourceId) throws IAMException {
			return IAMData.groupsByServiceResourceId(serviceResourceId);
		}
	}
}
