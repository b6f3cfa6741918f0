// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam;

import org.json.JSONObject;

public class AppAccount extends AppService {

	public AppAccount(JSONObject json) {
		super(json.optLong("zaaid", -1), json);
	}

	public String getZaaid() {
		return getZid();
	}

	public long getZAAID() {
		return getId();
	}
}
