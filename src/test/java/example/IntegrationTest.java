/*
 * Tests integration requests in the new batch format on account 20001 in two ways: through the
 * main handler with is_new resources, and through the integhandler module, which each request
 * names. ids gathers integrated_id values into a set, so the order of entries doesn't matter.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class IntegrationTest extends ExampleServerTest {

	/**
	 * Duplicates collapse; every element must be a JSONObject for the cast.
	 */
	private static Set<Object> ids(JSONArray integrations) {
		Set<Object> ids = new HashSet<>();
		integrations.forEach(integration -> ids.add(((JSONObject) integration).get("integrated_id")));
		return ids;
	}

	@Test
	void mainHandlerCreatesIntegrationsAndReadsThemBack() throws Exception {
		// A create with two resources and then a read in the same batch; the read runs after the
		// create and sees both.
		JSONArray requests = new JSONArray("[{action:'integration', operation:'create', data:{action:'sync'}, is_new:true, resource_name:'integration',"
				+ " resources:[{integrated_id:'sales-1', name:'Sales'}, {integrated_id:'support-1', name:'Support'}]},"
				+ " {action:'integration', operation:'read', data:{action:'sync'}}]");

		JSONArray response = post(newFormat(20001, requests)).getJSONArray("response");

		assertEquals(Set.of("sales-1", "support-1"), ids(response.getJSONObject(0).getJSONArray("data")), response::toString);
		// containsAll rather than equality, since the read may list more integrations than the two
		// just created.
		assertTrue(ids(response.getJSONObject(1).getJSONObject("data").getJSONArray("integrations")).containsAll(Set.of("sales-1", "support-1")));
	}

	private static JSONObject integhandler(String action, String operation, String data) {
		// The module key routes the request to integhandler rather than the main handler.
		return new JSONObject().put("module", "integhandler").put("action", action).put("operation", operation).put("data", new JSONObject(data));
	}

	@Test
	void integrationModuleServesEachAction() throws Exception {
		// Two creates whose integrated_ids are assigned by the handler and read from the entries.
		JSONArray created = post(newFormat(20001, new JSONArray().put(integhandler("integration", "create", "{integration_data:{name:'Chat'}}"))
				.put(integhandler("integration", "create", "{integration_data:{name:'Mail'}}")))).getJSONArray("response");
		String chat = created.getJSONObject(0).getJSONObject("data").getString("integrated_id");
		String mail = created.getJSONObject(1).getJSONObject("data").getString("integrated_id");

		// Entries by position: 0 info create, 1 info read, 2 status delete, 3 existing details, 4
		// setting create, 5 setting read, 6 service details, 7 widgets, 8 integration delete. The
		// assertions below index by these positions.
		JSONArray requests = new JSONArray()
				.put(integhandler("integration_info", "create", "{integrated_id:'" + chat + "', action:'channels', action_id:'c1', integration_info:{channel:'general'}}"))
				.put(integhandler("integration_info", "read", "{integrated_id:'" + chat + "', action:'channels'}"))
				.put(integhandler("integration_status", "delete", "{integrated_id:'" + mail + "'}"))
				.put(integhandler("existing_integration_details", "read", "{params:{}}"))
				.put(integhandler("integration_setting", "create", "{integ_confuration:{sync_hours:4}}"))
				.put(integhandler("integration_setting", "read", "{params:{}}"))
				.put(integhandler("integration_service_details", "read", "{action:'summary'}"))
				.put(integhandler("widget", "read", "{widgets:[{widget_action:'integrations', widget_type:'count'}, {widget_action:'integrations', widget_type:'list'}]}"))
				.put(integhandler("integration", "delete", "{integrated_id:'" + mail + "'}"));
		JSONArray response = post(newFormat(20001, requests)).getJSONArray("response");
		for (int i = 0; i < response.length(); i++) {
			assertTrue(response.getJSONObject(i).getBoolean("result"), response::toString);
		}

		assertEquals("c1", response.getJSONObject(0).getJSONObject("data").getJSONObject("info").getJSONObject("channels").getString("action_id"));
		assertEquals("general", response.getJSONObject(1).getJSONObject("data").getJSONObject("channels").getString("channel"));
		// After the status delete, mail reports enabled false, yet entry 3 still lists exactly
		// chat and mail.
		assertFalse(response.getJSONObject(2).getJSONObject("data").getBoolean("enabled"));
		assertEquals(Set.of(chat, mail), ids(response.getJSONObject(3).getJSONObject("data").getJSONArray("integrations")));
		// The sync_hours of 4 sent under integ_confuration in entry 4 is read back in entry 5.
		assertEquals(4, response.getJSONObject(5).getJSONObject("data").getInt("sync_hours"));
		assertEquals("summary", response.getJSONObject(6).getJSONObject("data").getString("action"));
		JSONArray widgets = response.getJSONObject(7).getJSONArray("data");
		// The widgets come back in request order: the count widget counts one integration, and the
		// list widget lists only chat.
		assertEquals(1, widgets.getJSONObject(0).getJSONObject("integrations").getInt("count"));
		assertEquals(Set.of(chat), ids(widgets.getJSONObject(1).getJSONObject("integrations").getJSONArray("integrations")));
		// The final delete of mail reports deleted true.
		assertTrue(response.getJSONObject(8).getJSONObject("data").getBoolean("deleted"));
	}
}
