// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam;

import org.json.JSONObject;

public class ServiceOrg extends AppService {

	public ServiceOrg(JSONObject json) {
		super(json.optLong("zsoid", -1), json);
	}

	public long getZSOID() {
		return getId();
	}

	public String getProperty(String key) {
		return property(key);
	}
}
