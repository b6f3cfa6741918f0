/*
 * Sends batches to account 20001 and checks both the reply's entries and the account the product
 * stores. run posts a batch and asserts overall success, one entry per request and no errors in
 * any entry, then returns the reply. Entries come back in request order, so each index below
 * refers to a request by its position.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The plan, notification and service calls, and the app's properties and bundle calls, on account 20001. */
class AppServiceTest extends InboundTest {

	/** Runs the batch, which must succeed in every entry; the reply. */
	private static JSONObject run(String... requests) throws Exception {
		// admin-ticket is the sign-in ticket for the whole batch.
		JSONObject reply = post(batch(20001, "admin-ticket", requests));
		assertTrue(reply.getBoolean("result"), reply::toString);
		JSONArray entries = entries(reply);
		// Counting entries first makes a dropped request fail here, rather than as a wrong index
		// later.
		assertEquals(requests.length, entries.length());
		for (int i = 0; i < entries.length(); i++) {
			assertFalse(entries.getJSONObject(i).has("errors"), reply::toString);
		}
		return reply;
	}

	@Test
	void plansNotificationsAndServiceMessagesReachTheProduct() throws Exception {
		JSONObject reply = run(
				"{action:subscription_change, operation:update, data:{subscription_change:[{service:sales, plan:pro}, {service:support, plan:standard}]}}",
				"{action:free_plan_change, operation:update, data:{plan:free}}",
				"{action:app_license_usage, operation:read, data:{action:usage}}",
				"{action:notification, operation:update, data:{action:user_added, notification_message:{zuid:1002}}}",
				"{action:notification, operation:update, data:{action:healthCheck}}",
				"{action:service_message, operation:update, data:{action:refresh, service_data:{scope:all}}}");

		JSONArray entries = entries(reply);
		// Entry 2 is the usage read; its first record carries the account's license id.
		JSONObject license = entries.getJSONObject(2).getJSONArray("data").getJSONObject(0);
		assertEquals("L-20001", license.getString("license_id"));
		// Entry 3 returns the notified data under the action name, here the zuid of user_added.
		assertEquals(1002, entries.getJSONObject(3).getJSONObject("data").getJSONObject("user_added").getInt("zuid"));
		// The healthCheck notification answers with a status and system properties, among them the
		// unified UI library path.
		JSONObject health = entries.getJSONObject(4).getJSONObject("data").getJSONObject("healthCheck");
		assertTrue(health.getBoolean("status"));
		assertEquals("/unifiedui/library.js", health.getJSONObject("system_properties").getString("unified_ui_library_url"));
		// handler().account gives the product's stored view, so these checks see what the updates
		// wrote.
		JSONObject account = handler().account(20001);
		// The two services in one subscription_change are stored as two subscriptions.
		assertEquals(2, account.getJSONArray("subscriptions").length());
		assertEquals("free", account.getString("plan"));
		JSONArray messages = account.getJSONArray("service_messages");
		// The last stored message is this batch's, with its service_data kept under message.
		assertEquals("all", messages.getJSONObject(messages.length() - 1).getJSONObject("message").getString("scope"));
	}

	@Test
	void propertiesPermissionsAndBundleCallsReachTheProduct() throws Exception {
		JSONObject reply = run(
				"{action:application_properties, operation:update, data:{action:theme, app_properties:{color:red}}}",
				"{action:application_properties, operation:update, data:{action:locale, app_properties:{lang:en}}}",
				"{action:application_properties, operation:read, data:{actions:[theme, locale]}}",
				"{action:application_specific_fields, operation:update, data:{action:profile, app_specific_fields:{badge:gold}}}",
				"{action:app_specific_permissions, operation:read, data:{permission_id:'manage_reports,export_data'}}",
				"{action:bundle_integration, operation:create, data:{integration_details:{enabled:true}}}",
				"{action:child_service, operation:create, data:{child_services:[{child_service_id:'7001'}, {child_service_id:'7002'}]}}",
				"{action:child_service, operation:delete, data:{child_service_id:7001}}",
				"{action:service_details, operation:read, data:{action:info}}",
				"{action:used_accounts, operation:read, data:{members:[1001, 1002]}}",
				"{action:bundle_id, operation:read, data:{action:bundle}}");

		JSONArray entries = entries(reply);
		// Entry 2 reads two property actions and answers with one entry per action, in the order
		// asked.
		JSONArray properties = entries.getJSONObject(2).getJSONArray("data");
		assertEquals("red", properties.getJSONObject(0).getJSONObject("app_properties").getString("color"));
		assertEquals("en", properties.getJSONObject(1).getJSONObject("app_properties").getString("lang"));
		// The comma-separated permission_id yields one entry per permission, and both are
		// permitted.
		JSONArray permissions = entries.getJSONObject(4).getJSONArray("data");
		assertEquals(2, permissions.length());
		assertTrue(permissions.getJSONObject(0).getBoolean("is_permitted") && permissions.getJSONObject(1).getBoolean("is_permitted"));
		assertEquals("exampleservice", entries.getJSONObject(8).getJSONObject("data").getString("service_name"));
		JSONObject used = entries.getJSONObject(9).getJSONObject("data");
		// used_accounts keys its reply by member zuid as strings, and member 1002's entry mentions
		// account 20001.
		assertEquals(Set.of("1001", "1002"), used.keySet());
		assertTrue(used.getJSONArray("1002").toString().contains("\"zid\":20001"), used::toString);
		JSONObject account = handler().account(20001);
		assertEquals("gold", account.getJSONObject("app_specific_fields").getJSONObject("profile").getString("badge"));
		assertTrue(account.getJSONObject("bundle_integration").getBoolean("enabled"));
		// Of the two child services created, 7001 is deleted by a numeric id, so only 7002
		// remains.
		assertEquals(Set.of("7002"), account.getJSONObject("child_services").keySet());
		// The reply's zid is the bundle org 10001, not the account 20001 the batch was sent for.
		assertEquals("10001", reply.getString("zid"));
	}
}
