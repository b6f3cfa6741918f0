// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam;

import org.json.JSONObject;

/** A user signed in with a ticket. */
public class Ticket extends User {

	public Ticket(JSONObject json) {
		super(json);
	}
}
