// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam;

import org.json.JSONObject;

public class Group {

	private final long zgid;

	public Group(JSONObject json) {
		this.zgid = json.optLong("zgid", -1);
	}

	public long getZGID() {
		return zgid;
	}
}
