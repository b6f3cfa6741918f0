/*
 * Sends agent-studio actions through call for service org 40001 and checks each reply's result and
 * data. agent builds the request, ok asserts success and unwraps data, and employee reads one
 * digital employee back by zuid. The last test builds a raw request instead, so it can swap the
 * org for one without a bundle org.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The agent-studio module through the filter, for service org 40001 of bundle org 10001. */
class AgentStudioTest extends ModuleTest {

	/**
	 * A null resources string sends no resources array; otherwise the string is parsed into one.
	 */
	private static JSONObject agent(String action, String operation, String resourceName, String resources) throws Exception {
		return call("agent_studio_handler", 40001, action, operation, null, resourceName, resources != null ? new JSONArray(resources) : null);
	}

	/** The data of a successful request. */
	private static JSONObject ok(JSONObject reply) {
		assertTrue(reply.getBoolean("result"), reply::toString);
		return reply.getJSONObject("data");
	}

	private static JSONObject employee(String zuid) throws Exception {
		// Reads return their records under data.data, so the first entry is the employee asked
		// for.
		return ok(agent("zia_digital_employee", "read", "digital_employee", "[{zuid:'" + zuid + "'}]")).getJSONArray("data").getJSONObject(0);
	}

	@Test
	void integrationIsCreatedOnceAndDeleted() throws Exception {
		// A second create returns the same resource id rather than a new org. The first delete
		// reports true and a repeated one reports false, though both requests succeed.
		long agentOrg = ok(agent("zia_agent_integration", "create", null, null)).getLong("resource_id");
		assertEquals(agentOrg, ok(agent("zia_agent_integration", "create", null, null)).getLong("resource_id"));
		assertTrue(ok(agent("zia_agent_integration", "delete", null, null)).getBoolean("result"));
		assertFalse(ok(agent("zia_agent_integration", "delete", null, null)).getBoolean("result"));
	}

	@Test
	void digitalEmployeesAreAddedUpdatedSwitchedAndDeleted() throws Exception {
		// The created employee's resource id is its zuid, as a string.
		assertEquals("5001", ok(agent("zia_digital_employee", "create", "digital_employee", "[{zuid:'5001', agent_version:'1.0', is_active:true}]")).getString("resource_id"));
		ok(agent("zia_digital_employee", "create", "digital_employee", "[{zuid:'5002', agent_version:'1.0', is_active:true}]"));
		ok(agent("zia_digital_employee", "update", "digital_employee", "[{zuid:'5001', agent_version:'2.0'}]"));
		assertEquals("2.0", employee("5001").getString("agent_version"));

		// A single status update can switch several employees at once.
		ok(agent("zia_digital_employee_status", "update", "digital_employee", "[{zuid:'5001', is_active:false}, {zuid:'5002', is_active:false}]"));
		assertFalse(employee("5001").getBoolean("is_active"));
		assertFalse(employee("5002").getBoolean("is_active"));
		// A status update with one entry switches just that employee back on.
		assertTrue(ok(agent("zia_digital_employee_status", "update", "digital_employee", "[{zuid:'5002', is_active:true}]")).getBoolean("result"));
		assertTrue(employee("5002").getBoolean("is_active"));

		ok(agent("zia_digital_employee", "delete", "digital_employee", "[{zuid:'5001'}, {zuid:'5002'}]"));
		// A read of a deleted employee fails as a whole, so its result is checked directly rather
		// than through ok.
		assertFalse(agent("zia_digital_employee", "read", "digital_employee", "[{zuid:'5002'}]").getBoolean("result"));
		// An employee created from a zuid alone can still be deleted.
		ok(agent("zia_digital_employee", "create", "digital_employee", "[{zuid:'5003'}]"));
		assertTrue(ok(agent("zia_digital_employee", "delete", "digital_employee", "[{zuid:'5003'}]")).getBoolean("result"));
	}

	@Test
	void agentConfigurationIsUpdatedAndRead() throws Exception {
		// The read returns agent_version 1.0 and app details that the update never sent. It
		// gathers status and remark under deployment, and similar compares them regardless of key
		// order.
		assertTrue(ok(agent("zia_agent_configuration", "update", null, "[{agent_id:'agent-1', zid:40001, deployment_status:true, deployment_remark:'Deployed'}]")).getBoolean("result"));
		JSONObject agent = ok(agent("zia_agent_configuration", "read", null, "[{agent_id:'agent-1', zid:40001}]")).getJSONArray("data").getJSONObject(0);
		assertEquals("1.0", agent.getString("agent_version"));
		assertEquals("exampleservice", agent.getJSONArray("appDetails").getJSONObject(0).getString("app_name"));
		assertTrue(new JSONObject("{deployment_remark:'Deployed', deployment_status:true}").similar(agent.getJSONObject("deployment")), agent::toString);
	}

	@Test
	void onlyTheConfigurationIsServedWithoutABundleOrg() throws Exception {
		// The org field names zoid 50001, which has no bundle org, so the integration create is
		// refused with INVALID_REQUST_DATA.
		JSONObject request = request("agent_studio_handler", 40001, "zia_agent_integration", "create", null).put("org", new JSONObject("{zoid:50001}"));
		JSONObject reply = reply(request);
		assertFalse(reply.getBoolean("result"));
		assertEquals("INVALID_REQUST_DATA", reply.getString("error_code"), reply::toString);

		// The same request object, switched to a configuration read with is_new set, is served.
		request.put("action", "zia_agent_configuration").put("operation", "read").put("is_new", true).put("resources", new JSONArray("[{agent_id:'agent-1', zid:40001}]"));
		assertEquals("agent-1", ok(reply(request)).getJSONArray("data").getJSONObject(0).getString("agent_id"));
	}
}
