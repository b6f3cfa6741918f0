// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam;

import org.json.JSONObject;

/** An IAM user, read from an entry of iam-data.json. */
public class User {

	private final long zuid;
	private final long zoid;
	private final String email;
	private final boolean isGroup;
	private final boolean isClientPortalUser;

	public User(JSONObject json) {
		this.zuid = json.optLong("zuid", -1);
		this.zoid = json.optLong("zoid", -1);
		this.email = json.optString("email", null);
		this.isGroup = json.optBoolean("is_group");
		this.isClientPortalUser = json.optBoolean("is_client_portal_user");
	}

	public long getZUID() {
		return zuid;
	}

	public String getZuid() {
		return String.valueOf(zuid);
	}

	/** The user's org account id, or null when the user has none. */
	public String getZaid() {
		return zoid == -1 ? null : String.valueOf(zoid);
	}

	long getZOID() {
		return zoid;
	}

	public String getPrimaryEmail() {
		return email;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public boolean isClientPortalUser() {
		return isClientPortalUser;
	}
}
