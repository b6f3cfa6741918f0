// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam;

import org.json.JSONObject;

/** What an app account and a service org share. Missing ids and types read as -1. */
public abstract class AppService {

	final JSONObject json;
	private final long zid;

	AppService(long zid, JSONObject json) {
		this.zid = zid;
		this.json = json;
	}

	public String getZid() {
		return String.valueOf(zid);
	}

	long getId() {
		return zid;
	}

	public int getOrgType() {
		return json.optInt("org_type", -1);
	}

	public long getParentZaaid() {
		return json.optLong("parent_zaaid", -1);
	}

	public int getParentOrgType() {
		return json.optInt("parent_org_type", -1);
	}

	public long getDirectoryZaaid() {
		return json.optLong("directory_zaaid", -1);
	}

	/** A property of this account or org, or null. */
	String property(String key) {
		JSONObject props = json.optJSONObject("properties");
		return props == null ? null : props.optString(key, null);
	}
}
