/*
 * Gives the tests a lazily started shared server plus helpers that build form-encoded POSTs in the
 * old single-request format and the new batch format. send calls server() itself, so any test may
 * call it first. post parses the reply as a JSON object.
 */
package example;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the tests that call the running example server over HTTP. The server starts once per
 * JVM on a free port and every test class shares it: the filter keeps the product's handler in a
 * static field, so one server (and one central-server stand-in) serves them all.
 */
public abstract class ExampleServerTest {

	/**
	 * The path every request is posted to; tests that call the filter directly also return it as
	 * the request URI.
	 */
	public static final String ZOHANDLER = "/_zohoone_/zohandler";

	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	/**
	 * Set once under the class lock in server() and never cleared.
	 */
	private static ExampleServer server;

	/** The shared server, started on first use and stopped when the JVM exits. */
	public static synchronized ExampleServer server() throws Exception {
		// The synchronized method plus this check mean concurrent callers start only one server.
		if (server == null) {
			// Port 0 lets the server take a free port, which send reads back through getPort.
			server = ExampleServer.start(0);
			// A local copy for the hook's lambda, which cannot capture the mutable static field.
			ExampleServer started = server;
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					started.stop();
				} catch (Exception e) {
					// The JVM is exiting anyway.
				}
			}));
		}
		return server;
	}

	/** POSTs the params as a form to the path of the shared server. */
	protected static HttpResponse<String> send(String path, Map<String, String> params) throws Exception {
		// Keys and values are URL-encoded as UTF-8 and joined with &. Map.of gives no fixed order,
		// and a form needs none.
		String form = params.entrySet().stream()
				.map(param -> URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + server().getPort() + path))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build();
		return CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
	}

	/** POSTs the params to /_zohoone_/zohandler and returns the JSON reply. */
	protected static JSONObject post(Map<String, String> params) throws Exception {
		// Throws if the body is not a JSON object, for example the empty body of a 400; use send
		// for such replies.
		return new JSONObject(send(ZOHANDLER, params).body());
	}

	/**
	 * The old-format params of one request by the admin (zuid 1001, ticket admin-ticket) of org
	 * 10001: data = {zid, org, current_user, action, operation, data}.
	 */
	protected static Map<String, String> oldFormat(long zid, String action, String operation, JSONObject data) {
		// zid -1 is what newAccount passes when it creates an account.
		JSONObject request = new JSONObject().put("zid", zid).put("org", new JSONObject("{org_id:10001, zoid:50001, bundle_id:10001}"))
				.put("current_user", new JSONObject("{zuid:1001, user_role:1}")).put("action", action).put("operation", operation).put("data", data);
		// The ticket is always admin-ticket; InboundTest.batch replaces it on a copy when a batch
		// needs another one or none.
		return Map.of("data", request.toString(), "ticket", "admin-ticket");
	}

	/**
	 * The new-format params of a batch of requests on zid by the same admin of org 10001:
	 * requests, org, user and zid. The reply holds one entry per request in "response".
	 */
	protected static Map<String, String> newFormat(long zid, JSONArray requests) {
		// Map.of gives an immutable map, so callers that change it must copy it first.
		return Map.of("requests", requests.toString(), "org", "{org_id:10001, zoid:50001, bundle_id:10001}", "user", "{zuid:1001, user_role:1}",
				"zid", String.valueOf(zid), "ticket", "admin-ticket");
	}
}
