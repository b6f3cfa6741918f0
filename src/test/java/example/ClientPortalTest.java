/*
 * Creates a client portal under account 20001, then sends logo, favicon and info requests for it
 * in one batch. It checks that each common action acts on the portal named by cp_zsoid in its
 * data, not on the account.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ClientPortalTest extends ExampleServerTest {

	/**
	 * cp_zsoid is added into the request's data, replacing any value the JSON string gave.
	 */
	private static JSONObject portalRequest(String action, String operation, long portal, String data) {
		return new JSONObject().put("module", "client_portal_handler").put("action", action).put("operation", operation)
				.put("data", new JSONObject(data).put("cp_zsoid", portal));
	}

	@Test
	void commonActionsReachThePortalOfCpZsoid() throws Exception {
		// The portal does not exist yet, so -1 is sent as cp_zsoid, and the reply's zid is the new
		// portal's id.
		JSONObject created = post(newFormat(20001, new JSONArray().put(portalRequest("appaccount", "create", -1,
				"{accounts:{domain:'portal-test', display_name:'Portal', admins:[{zuid:1001}], members:[{zuid:1002}]}}"))));
		long portal = created.getLong("zid");

		JSONArray requests = new JSONArray().put(portalRequest("appaccount_logo", "update", portal, "{logo_url:'https://portal.example/logo.png'}"))
				.put(portalRequest("appaccount_favicon", "update", portal, "{favicon_url:'https://portal.example/favicon.ico'}"))
				.put(portalRequest("account_info", "read", portal, "{action:'info'}"))
				.put(portalRequest("account_info", "read", portal, "{action:'members'}"));
		// The four requests run in one batch and answer in order, so index 2 is the info read and
		// index 3 the members read.
		JSONArray response = post(newFormat(20001, requests)).getJSONArray("response");

		JSONObject info = response.getJSONObject(2).getJSONObject("data").getJSONObject("info");
		assertEquals(portal, info.getLong("zid"), response::toString);
		assertEquals("portal-test", info.getString("domain"));
		assertEquals("https://portal.example/logo.png", info.getString("logo_url"));
		assertEquals("https://portal.example/favicon.ico", info.getString("favicon_url"));
		Set<Object> zuids = new HashSet<>();
		// Admins and members are listed together, so both zuids appear.
		response.getJSONObject(3).getJSONObject("data").getJSONArray("members").forEach(member -> zuids.add(((JSONObject) member).get("zuid")));
		assertEquals(Set.of(1001, 1002), zuids);
		// The logo and favicon updates at indexes 0 and 1 must also have succeeded.
		assertTrue(response.getJSONObject(0).getBoolean("result") && response.getJSONObject(1).getBoolean("result"));
	}
}
