// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam;

public class AppServiceMember {

	public enum UserRole {
		SUPER_ADMIN(1), ADMIN(2), NORMAL(3);

		private final int roleInt;

		UserRole(int roleInt) {
			this.roleInt = roleInt;
		}

		public int getRoleInt() {
			return roleInt;
		}
	}
}
