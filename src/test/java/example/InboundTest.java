/*
 * Builds on ExampleServerTest's format helpers for the inbound tests. batch makes a new-format
 * request list with a chosen ticket or none, and ok posts one old-format request and asserts it
 * succeeded. newAccount creates an account through ok, and handler reaches the handler the filter
 * holds statically, so tests can read stored state.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.zohoone.filter.ZODAgentFilter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers of the inbound-job tests: the new batch format, a fresh account, and the product's
 * handler as the filter holds it.
 */
abstract class InboundTest extends ExampleServerTest {

	/**
	 * The new-format params of a batch for zid: each request is a JSON literal; org 10001, user
	 * 1001 (a super admin), signed in by ticket unless that is null.
	 */
	protected static Map<String, String> batch(long zid, String ticket, String... requests) {
		JSONArray array = new JSONArray();
		for (String request : requests) {
			// Each literal is parsed by JSONObject, so unquoted keys and values are accepted.
			array.put(new JSONObject(request));
		}
		// A copy, since newFormat returns an immutable map. The ticket is removed first so that a
		// null ticket leaves none.
		Map<String, String> params = new HashMap<>(newFormat(zid, array));
		params.remove("ticket");
		if (ticket != null) {
			params.put("ticket", ticket);
		}
		return params;
	}

	/** One old-format request by admin 1001 that must succeed; its reply. */
	protected static JSONObject ok(long zid, String action, String operation, String data) throws Exception {
		JSONObject reply = post(oldFormat(zid, action, operation, new JSONObject(data)));
		// The failure message is built only when the assertion fails.
		assertTrue(reply.getBoolean("result"), () -> action + " " + operation + ": " + reply);
		return reply;
	}

	/** The per-request response entries of a batch reply. */
	protected static JSONArray entries(JSONObject reply) {
		return reply.getJSONArray("response");
	}

	/** A new account of org 10001 made through the server, with admin 1001; its zid. */
	protected static long newAccount(String domain) throws Exception {
		// zid -1 with appaccount create makes the account; the domain doubles as display name, and
		// the new zid is read from the reply.
		return ok(-1, "appaccount", "create", "{accounts:{domain:'" + domain + "', display_name:'" + domain + "', admins:[{zuid:1001}]}}").getLong("zid");
	}

	protected static ExampleHandler handler() {
		// Reads the filter's static handler, so it shows whatever the shared server stored.
		return (ExampleHandler) ZODAgentFilter.getZOHandler();
	}
}
