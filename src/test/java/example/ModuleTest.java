/*
 * Builds and sends old-format requests to a named module for the module tests. request takes the
 * data part of oldFormat's output and tags it with the module name; reply posts it as the data
 * parameter with the admin ticket; call joins the two and can add resources.
 */
package example;

import java.util.Map;

import org.json.JSONObject;

/** Base of the module tests: old-format requests of the admin of org 10001 to a module handler. */
abstract class ModuleTest extends ExampleServerTest {

	/** The request (the data parameter's JSON) of that action to the module. */
	static JSONObject request(String module, long zid, String action, String operation, JSONObject data) {
		// The module name goes inside the data JSON beside the action, not into a separate
		// parameter.
		return new JSONObject(oldFormat(zid, action, operation, data).get("data")).put("module", module);
	}

	static JSONObject reply(JSONObject request) throws Exception {
		// The request is sent as text under "data", so any change to it after this call is not
		// seen by the server.
		return post(Map.of("data", request.toString(), "ticket", "admin-ticket"));
	}

	/** The reply of one request; with resources it is an is_new request carrying them as resource_name (the default when null). */
	static JSONObject call(String module, long zid, String action, String operation, JSONObject data, String resourceName, Object resources) throws Exception {
		JSONObject request = request(module, zid, action, operation, data);
		// Without resources the request stays a plain old-format action; is_new is set only when
		// resources are given.
		if (resources != null) {
			// putOpt skips a null name, so resource_name is left out rather than sent as null.
			request.put("is_new", true).putOpt("resource_name", resourceName).put("resources", resources);
		}
		return reply(request);
	}
}
