/*
 * Creates its own account, zapp-test, with admin 1001 holding manage_reports and member 1002. It
 * sends six zapp_actions reads in one new-format batch and checks the yaml identifiers, static
 * data, permissions, paged dynamic data, i18n values and the action list for role 3. A second test
 * installs two gallery apps on account 20001 in one batch and lists them.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ZappActionsTest extends ExampleServerTest {

	/**
	 * Builds one batch entry of action, operation and data parsed from JSON text.
	 */
	private static JSONObject request(String action, String operation, String data) {
		return new JSONObject().put("action", action).put("operation", operation).put("data", new JSONObject(data));
	}

	private static List<Object> values(JSONArray array, String key) {
		List<Object> values = new ArrayList<>();
		// opt, unlike get, yields null for a missing key instead of throwing.
		array.forEach(item -> values.add(((JSONObject) item).opt(key)));
		return values;
	}

	/** An account of its own: admin 1001 holding manage_reports, and member 1002. */
	@Test
	void zappActionsAnswerFromTheYamlAndTheAccount() throws Exception {
		// zid -1 on create; the reply's zid names the new account that the batch below is sent to.
		long zid = post(oldFormat(-1, "appaccount", "create", new JSONObject("{accounts:{domain:'zapp-test', display_name:'Zapp', permissions:{manage_reports:['1001']},"
				+ " admins:[{zuid:1001, email_id:'admin@example.com'}], members:[{zuid:1002, email_id:'member@example.com'}]}}"))).getLong("zid");

		// The responses are read by index in this same order.
		JSONArray requests = new JSONArray().put(request("zapp_actions", "read", "{action:'zapp_yml'}"))
				.put(request("zapp_actions", "read", "{action:'zapp_user_static_data'}"))
				.put(request("zapp_actions", "read", "{action:'zapp_user_permissions'}"))
				.put(request("zapp_actions", "read", "{action:'zapp_user_dynamic_data', identifier:'members', maxLimit:1}"))
				.put(request("zapp_actions", "read", "{action:'zapp_i18n_values'}"))
				.put(request("zapp_actions", "read", "{user_role:3}"));
		JSONArray response = post(newFormat(zid, requests)).getJSONArray("response");

		// Identifiers come in yaml order.
		assertEquals(List.of("members_page", "invite_member", "members", "mail_member"), values(response.getJSONObject(0).getJSONArray("data"), "identifier"), response::toString);
		assertEquals("zapp-test", response.getJSONObject(1).getJSONObject("data").getString("domain"));
		// Exactly one permission, manage_reports, is reported, as true.
		assertEquals(Map.of("manage_reports", true), response.getJSONObject(2).getJSONObject("data").toMap());
		JSONObject dynamic = response.getJSONObject(3).getJSONObject("data");
		// With maxLimit 1 and two members, one member is returned and has_more is set.
		assertEquals(1, dynamic.getJSONArray("data").length());
		assertTrue(dynamic.getBoolean("has_more"));
		assertEquals(Map.of("members_label", "Members", "invite_label", "Invite a member"), response.getJSONObject(4).getJSONObject("data").toMap());
		// Role 3 is not among invite_member's roles, but its can_show permission is held. mail_member
		// allows one member and the account has two, so it comes as one has-more action.
		JSONArray actions = response.getJSONObject(5).getJSONObject("data").getJSONArray("data");
		// Five actions: the members page, invite, one "Open" action per member (two), then
		// mail_member's has-more action.
		assertEquals(5, actions.length());
		// Compared as a set, since the order of the first four is only fixed for the link checked
		// next.
		assertEquals(Set.of("Members", "Invite a member", "Open admin@example.com", "Open member@example.com"), Set.copyOf(values(actions, "display_content").subList(0, 4)));
		assertEquals("/accounts/zapp-test/members", actions.getJSONObject(0).getString("link"));
		// The has-more entry names mail_member two action levels down.
		assertEquals("mail_member", actions.getJSONObject(4).getJSONObject("action").getJSONObject("action").getString("identifier"));
	}

	@Test
	void galleryAppsAreCreatedAndRead() throws Exception {
		JSONArray requests = new JSONArray();
		for (String app : List.of("{app_id:'leave-app', app_display_name:'Leave tracker'}", "{app_id:'asset-app', app_display_name:'Asset tracker'}")) {
			// Each install is an is_new create carrying one app object under resource_name
			// creator_custom_app.
			requests.put(request("gallery_apps", "create", "{action:'install'}").put("is_new", true).put("resource_name", "creator_custom_app").put("resources", new JSONObject(app)));
		}
		requests.put(request("gallery_apps", "read", "{action:'list'}"));

		JSONArray response = post(newFormat(20001, requests)).getJSONArray("response");

		// The list read is the third entry, after both installs.
		JSONArray apps = response.getJSONObject(2).getJSONObject("data").getJSONArray("data");
		// Compared as a set because the listing order is not asserted; the check below holds in
		// any order since both values are true.
		assertEquals(Set.of("leave-app", "asset-app"), Set.copyOf(values(apps, "app_id")), response::toString);
		assertEquals(List.of(true, true), values(apps, "is_app_installed"));
	}
}
