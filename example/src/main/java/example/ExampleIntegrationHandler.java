/*
 * Keeps integrations and configurations for each zid in memory and answers the
 * ZOIntegrationHandler callbacks from them. A zid's integrations sit in one JSONObject keyed by
 * integrated_id. integrations(zid) creates that object on any read or write. integration(zid, id)
 * adds the rule that the id must exist. Create, info update and status change all work on the
 * stored objects, so what one call returns is the live state that later calls see.
 */
package example;

import com.zoho.zohoone.ZOIntegrationHandler;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.ZohoOneURI;
import com.zoho.zohoone.dashboard.Widget;
import com.zoho.zohoone.vo.ZohoOneUser;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The example product's integrations, kept in memory per zid by integrated_id, with a
 * configuration per zid. Besides admins, the integration users it holds per zid may use this
 * module: zuid 1002 in account 20001.
 */
public class ExampleIntegrationHandler extends ZOIntegrationHandler {

	private final Map<Long, JSONObject> integrations = new ConcurrentHashMap<>();
	private final Map<Long, JSONObject> configurations = new ConcurrentHashMap<>();
	private final Map<Long, Set<Long>> integrationUsers = Map.of(20001L, Set.of(1002L));
	/**
	 * Ids are shared across all zids and start at 1. The first create in any zid gets "1", and the
	 * next one gets "2", even in another zid.
	 */
	private final AtomicLong nextId = new AtomicLong(1);

	private JSONObject integrations(long zid) {
		// Any lookup, even a read, stores an empty object for an unseen zid; getServiceDetails has
		// to skip these.
		return integrations.computeIfAbsent(zid, key -> new JSONObject());
	}

	private JSONObject integration(long zid, String integratedId) throws ZohoOneException {
		JSONObject integration = integrations(zid).optJSONObject(integratedId);
		if (integration == null) {
			// Callers that need an existing integration get INVALID_REQUST_DATA for an unknown id
			// rather than a null.
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA, "No integration " + integratedId);
		}
		return integration;
	}

	@Override
	public boolean isAllowedIntegrationModule(long zid, long zuid) {
		// A zid with no entry gets an empty set, so every zuid there is refused.
		return integrationUsers.getOrDefault(zid, Set.of()).contains(zuid);
	}

	/** True when the zid has an integration of that id, enabled or not. */
	@Override
	public boolean isIntegrationEnabled(ZohoOneURI oneURI, long zid, String integratedId, JSONObject params) {
		return integrations(zid).has(integratedId);
	}

	@Override
	public JSONObject createIntegration(ZohoOneURI oneURI, long zid, JSONObject integrationData) {
		String integratedId = String.valueOf(nextId.getAndIncrement());
		// The input is copied through toMap, so later changes to integrationData don't reach the
		// stored integration, and a null input gives an empty one. integrated_id and enabled are
		// put last, so values the caller sent under those keys are overwritten.
		JSONObject integration = new JSONObject(integrationData != null ? integrationData.toMap() : Map.of()).put("integrated_id", integratedId).put("enabled", true);
		integrations(zid).put(integratedId, integration);
		return integration;
	}

	@Override
	public JSONObject deleteIntegration(ZohoOneURI oneURI, long zid, String integratedId, JSONObject params) {
		// Deleting an unknown or already deleted id does not throw; deleted is then false.
		return new JSONObject().put("integrated_id", integratedId).put("deleted", integrations(zid).remove(integratedId) != null);
	}

	@Override
	public JSONObject getIntegrationInfo(ZohoOneURI oneURI, long zid, String integratedId, String action, JSONObject params) throws ZohoOneException {
		JSONObject info = integration(zid, integratedId).optJSONObject("info");
		// With no info for the action the value is null, and org.json's put drops the key, so the
		// answer holds only integrated_id and action.
		return new JSONObject().put("integrated_id", integratedId).put("action", action).put(action, info != null ? info.opt(action) : null);
	}

	/** Keeps the info under its action (with action_id); answers with the integration. */
	@Override
	public JSONObject updateIntegrationInfo(ZohoOneURI oneURI, long zid, String integratedId, String action, String actionId, JSONObject integrationInfo, JSONObject params) throws ZohoOneException {
		JSONObject integration = integration(zid, integratedId);
		if (!integration.has("info")) {
			// The info object is made on the first update, so later actions are added beside
			// earlier ones.
			integration.put("info", new JSONObject());
		}
		// A second update for the same action replaces the whole earlier entry. action_id is put
		// after the copy, so it wins over any action_id inside integrationInfo.
		integration.getJSONObject("info").put(action, new JSONObject(integrationInfo != null ? integrationInfo.toMap() : Map.of()).put("action_id", actionId));
		return integration;
	}

	@Override
	public JSONObject getExistingIntegratedDetails(ZohoOneURI oneURI, long zid, JSONObject params) {
		return new JSONObject().put("integrations", ExampleHandler.values(integrations(zid)));
	}

	@Override
	public JSONObject changeIntegrationStatus(ZohoOneURI oneURI, long zid, String integratedId, boolean enable, JSONObject params) throws ZohoOneException {
		// put returns the stored object itself, so the answer is the live integration with its new
		// flag.
		return integration(zid, integratedId).put("enabled", enable);
	}

	@Override
	public JSONObject getServiceDetails(ZohoOneURI oneURI, String action, JSONObject params) {
		// Counts zids holding at least one integration; zids that were only read hold empty
		// objects and are skipped.
		return new JSONObject().put("action", action).put("orgs_with_integrations", integrations.values().stream().filter(map -> !map.isEmpty()).count());
	}

	@Override
	public JSONObject getIntegConfiguration(ZohoOneURI oneURI, long zid, JSONObject params) {
		// An unconfigured zid gets a new empty object on each call, and it is not stored; only
		// updateIntegConfiguration stores one.
		return configurations.getOrDefault(zid, new JSONObject());
	}

	@Override
	public JSONObject updateIntegConfiguration(ZohoOneURI oneURI, long zid, JSONObject config, JSONObject params) {
		return ExampleHandler.merge(configurations.computeIfAbsent(zid, key -> new JSONObject()), config);
	}

	/**
	 * The "integrations" widget: a COUNT widget gives the count of enabled integrations, any other
	 * type lists them. Other widget actions give no widget.
	 */
	@Override
	public Widget getWidgetInfo(ZohoOneURI oneURI, ZohoOneUser zoUser, long zid, JSONObject params) {
		if (!"integrations".equals(oneURI.getWidgetAction())) {
			return null;
		}
		// The enabled set is fixed here, when the widget is built, so later status changes don't
		// alter it. A missing enabled key counts as false.
		JSONArray enabled = new JSONArray();
		for (Object integration : ExampleHandler.values(integrations(zid))) {
			if (((JSONObject) integration).optBoolean("enabled")) {
				enabled.put(integration);
			}
		}
		return new Widget() {
			@Override
			public JSONObject toJSONObject(ZohoOneURI uri) {
				// The type is read from the uri given to toJSONObject, not from oneURI. With no
				// type, a put of null drops widget_type and the list form is used.
				JSONObject json = new JSONObject().put("widget_type", uri.getWidgetType() != null ? uri.getWidgetType().name() : null);
				return uri.getWidgetType() == WidgetType.COUNT ? json.put("count", enabled.length()) : json.put("integrations", enabled);
			}
		};
	}
}
