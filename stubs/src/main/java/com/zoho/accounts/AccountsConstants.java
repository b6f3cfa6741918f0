// Stand-in for the outside accounts library: only the members this code calls.
package com.zoho.accounts;

public class AccountsConstants {

	/**
	 * Org types: app-account types or service-org types.
	 */
	public enum OrgType {
		ONE(1, true, "one"),
		DIRECTORY(2, true, "directory"),
		ZBSM(3, true, "zbsm"),
		ZBSMSORG(4, false, "zbsmsorg"),
		SERVICE_APP(10, true, "exampleservice"),
		SERVICE_ORG(11, false, "exampleservice");

		private final int type;
		private final boolean appAccountType;
		private final String serviceName;

		OrgType(int type, boolean appAccountType, String serviceName) {
			this.type = type;
			this.appAccountType = appAccountType;
			this.serviceName = serviceName;
		}

		public int getType() {
			return type;
		}

		public String getServiceName() {
			return serviceName;
		}

		public boolean isAppAccountType() {
			return appAccountType;
		}

		public boolean isServiceOrg() {
			return !appAccountType;
		}

		public static boolean isAppAccountType(int type) {
			return valueOf(type, true, true, false) != null;
		}

		/**
		 * The constant of this type among the kinds asked for, or null.
		 */
		public static OrgType valueOf(int type, boolean strict, boolean appAccountTypes, boolean serviceOrgTypes) {
			for (OrgType orgType : values()) {
				if (orgType.type == type && (orgType.appAccountType ? appAccountTypes : serviceOrgTypes)) {
					return orgType;
				}
			}
			return null;
		}
	}

	public enum UnifiedGroupExposure {
		PRIVATE(1),
		PUBLIC(2);

		private final int value;

		UnifiedGroupExposure(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum UnifiedGroupType {
		IAMGROUP(1),
		DEPARTMENT(2),
		ANNOUNCEMENT_ONLY(3);

		private final int value;

		UnifiedGroupType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum UnifiedGroupMemberRole {
		SUPERADMIN(1),
		ADMIN(2),
		MODERATOR(3),
		MEMBER(4),
		VIEWER(5);

		private final int value;

		UnifiedGroupMemberRole(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
