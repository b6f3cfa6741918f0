/*
 * Exercises the request envelope: batches that answer each request in its own entry, refusals
 * reported per entry, the unauth_call pairs, the resource-count limit, an empty data object,
 * domain checks on account creation, and the filter's check of the caller's address. Most tests
 * post to the shared server over HTTP. The last one calls the filter directly with proxy request
 * and response objects and reads the written body.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.zohoone.filter.ZODAgentFilter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.http.HttpResponse;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class EnvelopeTest extends InboundTest {

	@Test
	void aBatchRunsEachRequestIntoItsOwnResponseEntry() throws Exception {
		// A fresh account keeps the members created here apart from other tests' state.
		long zid = newAccount("envelope-test");

		// The first request creates two members and carries a secret for 5001 only. The second
		// reads both back, and each entry echoes its request_id in request order.
		JSONObject reply = post(batch(zid, "admin-ticket",
				"{request_id:r1, action:member, operation:create, is_new:true, resource_name:member,"
						+ " resources:[{zuid:5001, email_id:'a@example.com'}, {zuid:5002, email_id:'b@example.com'}], secret_details:{'5001':{secret:'s1'}}}",
				"{request_id:r2, action:members_info, operation:read, is_new:true, resource_name:member, data:{action:general, members_info:[5001, 5002]}}"));

		assertTrue(reply.getBoolean("result"), reply::toString);
		JSONArray entries = entries(reply);
		assertEquals(2, entries.length());
		assertEquals("r1", entries.getJSONObject(0).getString("request_id"));
		JSONArray members = entries.getJSONObject(1).getJSONArray("data");
		assertEquals("r2", entries.getJSONObject(1).getString("request_id"));
		assertEquals("5001", members.getJSONObject(0).getString("zuid"));
		// The secret sent in secret_details comes back on member 5001's entry of the read.
		assertEquals("s1", members.getJSONObject(0).getString("secret"));
		assertEquals("b@example.com", members.getJSONObject(1).getString("email_id"));
	}

	/** Failures before the request's URI exists (an unknown action; the signed-in 1002 is not the payload's 1001) reach its own entry. */
	@Test
	void refusedRequestsReportInTheirOwnEntries() throws Exception {
		JSONObject reply = post(batch(20001, "member-ticket",
				"{request_id:unknown, action:no_such_action, operation:read}",
				"{request_id:mismatch, action:account_info, operation:read, data:{action:info}}"));

		// The overall result is false once any entry fails, yet both entries are still present.
		assertFalse(reply.getBoolean("result"), reply::toString);
		JSONArray entries = entries(reply);
		assertEquals(2, entries.length(), reply::toString);
		assertEquals("unknown", entries.getJSONObject(0).getString("request_id"));
		assertEquals("UNSUPPORTED_OPERATION", entries.getJSONObject(0).getJSONArray("errors").getJSONObject(0).getString("error_code"));
		assertEquals("mismatch", entries.getJSONObject(1).getString("request_id"));
		assertEquals("UNAUTHORIZED", entries.getJSONObject(1).getJSONArray("errors").getJSONObject(0).getString("error_code"));
	}

	@Test
	void anUnauthCallIsServedOnlyForTheListedPairs() throws Exception {
		// A null ticket drops the ticket param entirely, so only unauth_call can admit these
		// requests. The account_info read is served, while the members_info read is refused with
		// UNAUTHORIZED.
		JSONObject reply = post(batch(20001, null,
				"{request_id:listed, action:account_info, operation:read, unauth_call:true, data:{action:info}}",
				"{request_id:unlisted, action:members_info, operation:read, unauth_call:true, data:{action:general, members_info:[1001]}}"));

		JSONArray entries = entries(reply);
		assertEquals("example", entries.getJSONObject(0).getJSONObject("data").getJSONObject("info").getString("domain"), reply::toString);
		assertEquals("UNAUTHORIZED", entries.getJSONObject(1).getJSONArray("errors").getJSONObject(0).getString("error_code"));
	}

	@Test
	void moreThan250ResourcesAreRefused() throws Exception {
		JSONArray resources = new JSONArray();
		// 251 resources, one more than the limit in the test's name.
		for (int i = 0; i < 251; i++) {
			resources.put(new JSONObject().put("zuid", 600000 + i));
		}
		JSONObject reply = post(batch(20001, "admin-ticket", new JSONObject("{action:member, operation:create, is_new:true, resource_name:member}").put("resources", resources).toString()));

		assertEquals("RESOURCE_THRESHOLD_LIMIT_EXCEEDED", entries(reply).getJSONObject(0).getJSONArray("errors").getJSONObject(0).getString("error_code"), reply::toString);
		// The refusal comes before any member is stored, so the first zuid, 600000, never reaches
		// account 20001's members.
		assertFalse(handler().account(20001).getJSONObject(ExampleHandler.MEMBERS).has("600000"));
	}

	@Test
	void anEmptyDataObjectIsABadRequest() throws Exception {
		// send, not post, because the reply body is empty and could not be parsed as a JSON
		// object.
		HttpResponse<String> response = send(ZOHANDLER, oldFormat(20001, "account_info", "read", new JSONObject()));

		assertEquals(400, response.statusCode());
		assertEquals("", response.body());
	}

	@Test
	void anInvalidPortalDomainIsRefusedOnAccountCreate() throws Exception {
		// As in newAccount, zid -1 with appaccount create makes an account; this domain holds
		// spaces and a '!'.
		JSONObject reply = post(oldFormat(-1, "appaccount", "create", new JSONObject("{accounts:{domain:'not a portal!', display_name:'Bad', admins:[{zuid:1001}]}}")));

		assertFalse(reply.getBoolean("result"));
		assertEquals("INVALID_DOMAIN", reply.getString("error_code"), reply::toString);
	}

	/** The filter itself, called from the loopback address and then from a public one of the documentation range TEST-NET-3. */
	@Test
	void onlyPrivateCallersAreServed() throws Exception {
		// Starts the shared server, so the handler the filter holds statically is in place before
		// the filter is called directly.
		server();
		// The old-format data string is parsed back into an object and marked unauth_call, so no
		// ticket is needed. Only the caller address differs between the two runs.
		JSONObject data = new JSONObject(oldFormat(20001, "account_info", "read", new JSONObject("{action:info}")).get("data")).put("unauth_call", true);
		String[] callers = {InetAddress.getLoopbackAddress().getHostAddress(), InetAddress.getByAddress(new byte[] {(byte) 203, 0, 113, 5}).getHostAddress()};
		JSONObject[] replies = new JSONObject[2];
		for (int i = 0; i < callers.length; i++) {
			String caller = callers[i];
			// The proxy answers four methods and returns null for every other one. getParameter
			// gives the data string for "data" and null for any other name.
			HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
					(proxy, method, args) -> switch (method.getName()) {
						case "getRequestURI" -> ZOHANDLER;
						case "getContextPath" -> "";
						case "getRemoteAddr" -> caller;
						case "getParameter" -> Map.of("data", data.toString()).get(args[0]);
						default -> null;
					});
			StringWriter body = new StringWriter();
			// getWriter returns a PrintWriter over body with autoflush on, so the reply is in body
			// after doFilter; every other response method returns null.
			HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletResponse.class},
					(proxy, method, args) -> method.getName().equals("getWriter") ? new PrintWriter(body, true) : null);
			// null is passed as the chain; the test only reads what the filter wrote.
			new ZODAgentFilter().doFilter(request, response, null);
			replies[i] = new JSONObject(body.toString());
		}

		// The loopback caller is served, while the public caller gets a failing reply with
		// status_code 500 and error_code UNKNOWN_ERROR.
		assertTrue(replies[0].getBoolean("result"), replies[0]::toString);
		assertFalse(replies[1].getBoolean("result"));
		assertEquals(500, replies[1].getInt("status_code"));
		assertEquals("UNKNOWN_ERROR", replies[1].getJSONObject("data").getString("error_code"), replies[1]::toString);
	}
}
