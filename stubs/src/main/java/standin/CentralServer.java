// Stand-in for the central server: it stores what the agent library sends and answers from that, with none of the real server's logic.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves the internal API under /api/v1/internal and the directory forward at /zdirectory/handler
 * on the loopback address. The state starts from the classpath resource central-seed.json. Every
 * routed reply is HTTP 200 and carries its outcome in the body's status_code, as the callers read
 * it; an unknown route is HTTP 404.
 */
public class CentralServer {

	private static final String PREFIX = "/api/v1/internal/";
	private static final String[] HEADERS = {"Content-Type", "X-HTTP-Method-Override", "ZS-SystemAuthorization", "Authorization", "X-Forwarded-For", "REMOTE_USER_IP", "Z-SIGNED_REMOTE_USER_IP", "X-MDM-Token"};

	private final HttpServer server;
	private final JSONObject state;
	private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, Integer> failures = new ConcurrentHashMap<>();
	private long nextZgid = 60101;

	private CentralServer(int port) throws IOException {
		try (InputStream in = CentralServer.class.getResourceAsStream("/central-seed.json")) {
			state = new JSONObject(new JSONTokener(in));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts a server on the loopback address; port 0 picks a free port. */
	public static CentralServer start(int port) throws IOException {
		CentralServer central = new CentralServer(port);
		central.server.start();
		return central;
	}

	public String getURL() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Every call received, oldest first: method (after X-HTTP-Method-Override), path, params,
	 * headers of interest and body (JSON, multipart parts, or raw text).
	 */
	public List<JSONObject> received() {
		return received;
	}

	/** The live store: the seed plus everything written since. Tests may read and change it. */
	public JSONObject state() {
		return state;
	}

	/** Makes the next call whose path ends with pathEnd answer with the given status_code and an error body. */
	public void failNext(String pathEnd, int statusCode) {
		failures.put(pathEnd, statusCode);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		JSONObject call = new JSONObject();
		String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
		call.put("method", override != null ? override : exchange.getRequestMethod());
		call.put("path", exchange.getRequestURI().getPath());
		call.put("params", params(exchange.getRequestURI().getRawQuery()));
		JSONObject headers = new JSONObject();
		for (String name : HEADERS) {
			headers.putOpt(name, exchange.getRequestHeaders().getFirst(name));
		}
		call.put("headers", headers);
		byte[] raw = exchange.getRequestBody().readAllBytes();
		String contentType = headers.optString("Content-Type");
		if (contentType.startsWith("multipart/form-data")) {
			call.put("body", parts(raw, contentType));
		}
		else if (raw.length > 0) {
			String text = new String(raw, StandardCharsets.UTF_8);
			call.put("body", text.trim().startsWith("{") ? new JSONObject(text) : text);
		}
		received.add(call);

		JSONObject reply;
		try {
			reply = route(call);
		}
		catch (RuntimeException e) {
			reply = error(400, "INVALID_REQUEST", e.toString());
		}
		int httpStatus = reply != null ? 200 : 404;
		if (reply == null) {
			reply = error(404, "URL_NOT_FOUND", "No route for " + call.getString("method") + " " + call.getString("path"));
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(httpStatus, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject route(JSONObject call) {
		String path = call.getString("path");
		for (String pathEnd : failures.keySet()) {
			if (path.endsWith(pathEnd)) {
				return error(failures.remove(pathEnd), "STANDIN_FAILURE", "Failure requested for " + pathEnd);
			}
		}
		if (path.equals("/zdirectory/handler")) {
			return new JSONObject().put("status_code", 200).put("params", call.get("params"));
		}
		if (!path.startsWith(PREFIX)) {
			return null;
		}
		List<String> seg = new ArrayList<>(Arrays.asList(path.substring(PREFIX.length()).split("/")));
		String method = call.getString("method");
		JSONObject params = call.getJSONObject("params");
		JSONObject body = call.optJSONObject("body");
		if (seg.get(0).equals("uno") && seg.size() == 3) {
			return uno(seg.get(1), seg.get(2), body);
		}
		if (!seg.get(0).equals("serviceinteg") || seg.size() < 2) {
			return null;
		}
		switch (seg.get(1)) {
			case "systemproperties":
				return reply(200, "systemproperties", new JSONArray().put(state.getJSONObject("systemproperties")));
			case "acproperties":
				return reply(200, "acproperties", new JSONArray().put(state.getJSONObject("acproperties")));
			case "allowedtocreate":
				JSONObject allowed = child(state, "allowedtocreate").optJSONObject(seg.get(2));
				return reply(200, "allowedtocreate", allowed != null ? allowed : new JSONObject().put("is_allowed", true));
			case "orgs":
				return org(seg, method, params, body);
			default:
				return null;
		}
	}

	/** Routes /serviceinteg/orgs/<id>[/portals/<portalId>]/...; a portal call is kept under the portal's id. */
	private JSONObject org(List<String> seg, String method, JSONObject params, JSONObject body) {
		if (seg.size() > 4 && seg.get(3).equals("portals")) {
			seg.subList(2, 4).clear();
		}
		JSONObject org = child(state, "orgs").optJSONObject(seg.get(2));
		if (org == null) {
			return error(404, "ORG_NOT_FOUND", "Unknown org " + seg.get(2));
		}
		String what = seg.size() > 3 ? seg.get(3) : "";
		switch (what) {
			case "":
				JSONObject data = org.getJSONObject("serviceintegorgs");
				if ("subsmembers".equals(params.optString("cache_type"))) {
					data = new JSONObject().put("allowed_to_subscription_members", data.opt("allowed_to_subscription_members"));
				}
				return reply(200, "serviceintegorgs", data);
			case "orgproperties":
				return reply(200, "orgproperties", org.has("orgproperties") ? new JSONArray().put(org.get("orgproperties")) : new JSONArray());
			case "ssochecker":
				return org.has("ssochecker") ? reply(200, "ssochecker", new JSONArray().put(org.get("ssochecker"))) : error(404, "NOT_FOUND", "No SSO checker");
			case "appaccounts":
				JSONArray apps = list(org, "appaccounts");
				if (seg.size() == 4) {
					return reply(200, "appaccounts", apps);
				}
				JSONObject app = find(apps, "zaaid", seg.get(4));
				return app != null ? reply(200, "appaccounts", app) : error(404, "NOT_FOUND", "Unknown app account " + seg.get(4));
			case "users":
				if (seg.size() > 4) {
					JSONObject props = child(org, "unifieduiproperties").optJSONObject(seg.get(4));
					return reply(200, "unifieduiproperties", new JSONArray().put(props != null ? props : new JSONObject().put("is_old_version", false)));
				}
				return reply(200, "users", users(list(org, "users"), params));
			case "activateusers":
				return reply(200, "activateusers", updateUsers(org, body.getJSONObject("activateusers"), "status", "active"));
			case "changeuserstype":
				JSONObject change = body.getJSONObject("changeuserstype");
				return reply(200, "changeuserstype", updateUsers(org, change, "user_type", change.get("user_type")));
			case "addusers":
				JSONObject added = body.getJSONObject("addusers");
				added.put("status", added.optString("status", "active"));
				list(org, "users").put(added);
				return reply(201, "addusers", added);
			case "confirmpendingusers":
				JSONObject confirm = body.getJSONObject("confirmpendingusers");
				return reply(201, "confirmpendingusers", user(org, "email_id", confirm.get("email_id")).put("status", "active"));
			case "integration":
				JSONArray integrations = list(child(org, "integration"), seg.get(4));
				if (method.equals("GET")) {
					return integrations.isEmpty() ? error(404, "NOT_FOUND", "No integration") : reply(200, seg.get(4), integrations);
				}
				integrations.put(body);
				return reply(201, seg.get(4), body);
			case "servicenotification":
				Object notification = body.has("servicenotification") ? body.get("servicenotification") : body;
				list(org, "servicenotification").put(notification);
				return reply(200, "servicenotification", notification);
			case "supportaccess":
				return supportAccess(child(org, "supportaccess"), seg, method, body);
			case "groups":
				return groups(org, seg, method, body);
			default:
				return null;
		}
	}

	/** Support access records keyed by zaaid, each holding its support members keyed by zuid. */
	private JSONObject supportAccess(JSONObject accesses, List<String> seg, String method, JSONObject body) {
		String zaaid = seg.size() > 4 ? seg.get(4) : body.getJSONObject("supportaccess").get("zaaid").toString();
		JSONObject access = child(accesses, zaaid);
		if (seg.size() <= 5 && method.equals("DELETE")) {
			accesses.remove(zaaid);
			return new JSONObject().put("status_code", 204);
		}
		if (seg.size() <= 5) {
			JSONObject update = body.getJSONObject("supportaccess");
			for (String key : update.keySet()) {
				access.put(key, update.get(key));
			}
			return reply(seg.size() == 4 ? 201 : 200, "supportaccess", access);
		}
		JSONObject members = child(access, "supportmembers");
		if (seg.size() > 6) {
			members.remove(seg.get(6));
		}
		if (method.equals("DELETE")) {
			return new JSONObject().put("status_code", 204);
		}
		JSONObject member = body.getJSONObject("supportmember");
		members.put(member.get("zuid").toString(), member);
		return reply(seg.size() == 6 ? 201 : 200, "supportmember", member);
	}

	/** Groups keyed by zgid; members and sync settings are kept per zgid as the path names it. */
	private JSONObject groups(JSONObject org, List<String> seg, String method, JSONObject body) {
		JSONObject groups = child(org, "groups");
		if (seg.size() == 4) {
			if (method.equals("GET")) {
				return reply(200, "groups", values(groups));
			}
			JSONObject request = body.getJSONObject("groups");
			JSONObject group = request.getJSONObject("resource_object");
			switch (request.getString("action")) {
				case "service.group.create":
					group.put("zgid", String.valueOf(nextZgid++));
					groups.put(group.getString("zgid"), group);
					return reply(200, "groups", group);
				case "service.group.update":
					JSONObject stored = find(values(groups), "resource_id", group.optString("resource_id"));
					if (stored == null) {
						return error(404, "NOT_FOUND", "Unknown group " + group.optString("resource_id"));
					}
					for (String key : group.keySet()) {
						stored.put(key, group.get(key));
					}
					return reply(200, "groups", stored);
				default:
					groups.remove(group.get("zgid").toString());
					return reply(200, "groups", group);
			}
		}
		if (seg.size() != 6) {
			return null;
		}
		String zgid = seg.get(4);
		if (seg.get(5).equals("groupsync")) {
			JSONObject sync = body.getJSONObject("groupsync");
			child(org, "groupsync").put(zgid, sync);
			return reply(200, "groupsync", sync);
		}
		JSONObject members = child(child(org, "groupmembers"), zgid);
		if (method.equals("GET")) {
			return reply(200, "members", values(members));
		}
		JSONObject request = body.getJSONObject("members");
		return reply(200, "members", keep(members, request.getString("action"), request.getJSONArray("resource_object"), "zuid", "email_id"));
	}

	/** UNO notifications are kept as sent; recipient lists are kept by list_id. */
	private JSONObject uno(String orgId, String what, JSONObject body) {
		JSONObject uno = child(child(state, "uno"), orgId);
		if (what.equals("notifications")) {
			JSONObject notifications = body.getJSONObject("notifications");
			list(uno, "notifications").put(notifications);
			return reply(200, "notifications", notifications.get("resourceObject"));
		}
		if (!what.equals("list")) {
			return null;
		}
		JSONObject request = body.getJSONObject("list");
		return reply(200, "list", keep(child(uno, "lists"), request.getString("action"), request.getJSONArray("resourceObject"), "list_id", "list_id"));
	}

	/** Keeps each object in store under its key (or its altKey), or removes it for a delete action. */
	private static JSONArray keep(JSONObject store, String action, JSONArray objects, String key, String altKey) {
		for (int i = 0; i < objects.length(); i++) {
			JSONObject item = objects.getJSONObject(i);
			String id = item.has(key) ? item.get(key).toString() : item.optString(altKey);
			if (action.endsWith(".delete")) {
				store.remove(id);
			}
			else {
				store.put(id, item);
			}
		}
		return objects;
	}

	private static JSONArray users(JSONArray all, JSONObject params) {
		List<Object> matched = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject user = all.getJSONObject(i);
			if ((!params.has("filter_status") || params.getString("filter_status").equals(user.optString("status")))
					&& (!params.has("filter_usertype") || params.getString("filter_usertype").equals(user.optString("user_type")))) {
				matched.add(user);
			}
		}
		int perPage = params.optInt("per_page", matched.size());
		int from = Math.min((params.optInt("page", 1) - 1) * perPage, matched.size());
		return new JSONArray(matched.subList(from, Math.min(from + perPage, matched.size())));
	}

	/** Sets key=value on every user named by the request's zuids and emails, adding unknown ones. */
	private static JSONObject updateUsers(JSONObject org, JSONObject request, String key, Object value) {
		for (Object zuid : request.optJSONArray("zuids", new JSONArray())) {
			user(org, "zuid", zuid).put(key, value);
		}
		for (Object email : request.optJSONArray("emails", new JSONArray())) {
			user(org, "email_id", email).put(key, value);
		}
		return request;
	}

	private static JSONObject user(JSONObject org, String key, Object value) {
		JSONArray users = list(org, "users");
		JSONObject user = find(users, key, value.toString());
		if (user == null) {
			user = new JSONObject().put(key, value);
			users.put(user);
		}
		return user;
	}

	private static JSONObject find(JSONArray array, String key, String value) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && value.equals(item.optString(key))) {
				return item;
			}
		}
		return null;
	}

	private static JSONArray values(JSONObject map) {
		JSONArray array = new JSONArray();
		for (String key : map.keySet()) {
			array.put(map.get(key));
		}
		return array;
	}

	private static JSONObject child(JSONObject parent, String key) {
		if (!parent.has(key)) {
			parent.put(key, new JSONObject());
		}
		return parent.getJSONObject(key);
	}

	private static JSONArray list(JSONObject parent, String key) {
		if (!parent.has(key)) {
			parent.put(key, new JSONArray());
		}
		return parent.getJSONArray(key);
	}

	private static JSONObject reply(int statusCode, String key, Object value) {
		return new JSONObject().put("status_code", statusCode).put(key, value);
	}

	private static JSONObject error(int statusCode, String code, String message) {
		return new JSONObject().put("status_code", statusCode).put("errors", new JSONArray().put(new JSONObject().put("code", code))).put("message", message);
	}

	private static JSONObject params(String rawQuery) {
		JSONObject params = new JSONObject();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return params;
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	/**
	 * Splits a multipart body on the boundary from the Content-Type and, as a strict reader does,
	 * stops at the closing delimiter. A file part or a non-printable value is kept as its byte
	 * length, any other part as text.
	 */
	private static JSONObject parts(byte[] raw, String contentType) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String body = new String(raw, StandardCharsets.ISO_8859_1);
		int end = body.indexOf(boundary + "--");
		JSONObject parts = new JSONObject();
		for (String chunk : (end < 0 ? body : body.substring(0, end)).split(Pattern.quote(boundary))) {
			int name = chunk.indexOf("name=\"");
			int content = chunk.indexOf("\r\n\r\n", name);
			if (name < 0 || content < 0) {
				continue;
			}
			String value = chunk.substring(content + 4, chunk.endsWith("\r\n") ? chunk.length() - 2 : chunk.length());
			boolean text = !chunk.substring(0, content).contains("filename=") && value.chars().allMatch(c -> c >= 32 && c < 127);
			parts.put(chunk.substring(name + 6, chunk.indexOf('"', name + 6)), text ? value : value.length());
		}
		return parts;
	}
}
