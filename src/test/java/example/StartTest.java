/*
 * Creates an account over HTTP in the old format with zid -1, then checks the reply's result,
 * status code 200 and new zid. It then reads the stored account from the handler that the filter
 * holds and checks that its domain is set and that the admin and the member are both keyed under
 * members by zuid.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.zohoone.filter.ZODAgentFilter;

import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class StartTest extends ExampleServerTest {

	@Test
	void accountCreateOverHttpReturnsTheNewZid() throws Exception {
		JSONObject data = new JSONObject("{accounts:{domain:'start-test', display_name:'Start test', admins:[{zuid:1001}], members:[{zuid:1002}]}}");

		JSONObject reply = post(oldFormat(-1, "appaccount", "create", data));

		assertTrue(reply.getBoolean("result"), reply::toString);
		assertEquals(200, reply.getInt("status_code"));
		// The cast holds only while the filter is running ExampleHandler.
		JSONObject account = ((ExampleHandler) ZODAgentFilter.getZOHandler()).account(reply.getLong("zid"));
		assertEquals("start-test", account.getString("domain"));
		// Admin 1001 and member 1002 both land in one members map, keyed by zuid as text.
		assertEquals(Set.of("1001", "1002"), account.getJSONObject(ExampleHandler.MEMBERS).keySet());
	}
}
