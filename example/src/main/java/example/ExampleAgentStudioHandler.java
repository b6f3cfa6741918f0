/*
 * Keeps three separate in-memory stores for agent studio calls: agent orgs keyed by
 * "bundleId/zsoid" with ids taken from a counter, digital employees grouped per zsoid as JSON
 * keyed by zuid, and agent configurations keyed by agent id, each with a deployments map holding
 * one status per zid. Employee reads and updates go through employee(), which turns a missing zuid
 * into INVALID_REQUST_DATA. Deletes report false and unknown agents give null or false. The maps
 * are concurrent, but the JSON objects inside them are shared and changed in place.
 */
package example;

import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.ZohoOneURI;
import com.zoho.zohoone.vo.ziaagent.ZODAgentInfo;
import com.zoho.zohoone.vo.ziaagent.ZODDigitalEmployee;
import com.zoho.zohoone.ziaagent.ZDAgentStudioHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * The example product's agent studio: the agent orgs it made for a bundle's orgs, its digital
 * employees per org by zuid, and its agents' configurations by agent id (agent-1 from the start)
 * with each org's deployment status.
 */
public class ExampleAgentStudioHandler extends ZDAgentStudioHandler {

	/**
	 * The key joins bundle id and zsoid with a slash, so bundle 10001 and org 20001 give
	 * "10001/20001", and each such pair gets its own agent org.
	 */
	private final Map<String, Long> agentOrgs = new ConcurrentHashMap<>();
	/**
	 * One JSON per zsoid, each mapping a zuid string to that employee's stored JSON.
	 */
	private final Map<Long, JSONObject> employees = new ConcurrentHashMap<>();
	/**
	 * Built from Map.of, so it starts with exactly this one agent; updateAgentDeploymentStatus
	 * fills its deployments object per zid.
	 */
	private final Map<String, JSONObject> agents = new ConcurrentHashMap<>(Map.of("agent-1",
			new JSONObject("{agent_id:'agent-1', agent_version:'1.0', appDetails:[{app_name:'exampleservice', scopes:['members.read']}], deployments:{}}")));
	/**
	 * Next agent org id; getAndIncrement hands out 90001, 90002 and so on, once per new bundle/org
	 * pair.
	 */
	private final AtomicLong nextAgentOrg = new AtomicLong(90001);

	/**
	 * Creates the org's empty employee map on first use, so even a read adds an entry for that
	 * zsoid.
	 */
	private JSONObject employees(long zsoid) {
		return employees.computeIfAbsent(zsoid, key -> new JSONObject());
	}

	private JSONObject employee(long zsoid, String zuid) throws ZohoOneException {
		JSONObject employee = employees(zsoid).optJSONObject(zuid);
		if (employee == null) {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA, "No digital employee " + zuid);
		}
		return employee;
	}

	/** The agent org made for this org of the bundle, made on the first call. */
	@Override
	public long createIntegration(ZohoOneURI zohoOneURI, long bundleId, long zsoid) {
		// computeIfAbsent draws a new id only when the pair is new, so repeated calls for the same
		// pair return the same id and do not advance the counter.
		return agentOrgs.computeIfAbsent(bundleId + "/" + zsoid, key -> nextAgentOrg.getAndIncrement());
	}

	@Override
	public boolean deleteIntegration(ZohoOneURI zohoOneURI, long bundleId, long zsoid) {
		// True only when the pair had an agent org; a later createIntegration for that pair draws
		// a fresh id.
		return agentOrgs.remove(bundleId + "/" + zsoid) != null;
	}

	@Override
	public ZODDigitalEmployee getAgentInfo(ZohoOneURI zohoOneURI, long zsoid, String zuid) throws ZohoOneException {
		// Returns a copy built from toMap, so changes to the returned object do not reach the
		// stored employee.
		return new ZODDigitalEmployee(new JSONObject(employee(zsoid, zuid).toMap()));
	}

	@Override
	public String addAgent(ZohoOneURI zohoOneURI, long zsoid, ZODDigitalEmployee agent) throws ZohoOneException {
		// A null zuid, or one already stored for this org, is refused with the message "zuid".
		if (agent.getZuid() == null || employees(zsoid).has(agent.getZuid())) {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA, "zuid");
		}
		// setZSOID stamps the org on the value object before it is turned into JSON and stored
		// under its zuid.
		employees(zsoid).put(agent.getZuid(), agent.setZSOID(zsoid).toJSONObject());
		return agent.getZuid();
	}

	@Override
	public boolean updateAgentDetails(ZohoOneURI zohoOneURI, long zsoid, ZODDigitalEmployee agent) throws ZohoOneException {
		// Merges the incoming fields into the stored employee in place; an unknown zuid throws
		// before anything is merged.
		ExampleHandler.merge(employee(zsoid, agent.getZuid()), agent.setZSOID(zsoid).toJSONObject());
		return true;
	}

	@Override
	public boolean changeAgentStatus(ZohoOneURI zohoOneURI, long zsoid, ZODDigitalEmployee agent) throws ZohoOneException {
		// Boolean.TRUE.equals turns a null isActive into false, so only an explicit true makes the
		// employee active.
		employee(zsoid, agent.getZuid()).put("is_active", Boolean.TRUE.equals(agent.getIsActive()));
		return true;
	}

	@Override
	public void changeAgentStatus(ZohoOneURI zohoOneURI, long zsoid, List<ZODDigitalEmployee> agents) throws ZohoOneException {
		// The first unknown zuid throws, and the employees before it in the list stay changed.
		for (ZODDigitalEmployee agent : agents) {
			changeAgentStatus(zohoOneURI, zsoid, agent);
		}
	}

	@Override
	public boolean deleteAgent(ZohoOneURI zohoOneURI, long zsoid, ZODDigitalEmployee agent) {
		// An unknown zuid just gives false, with no exception.
		return employees(zsoid).remove(agent.getZuid()) != null;
	}

	@Override
	public void deleteAgent(ZohoOneURI zohoOneURI, long zsoid, List<ZODDigitalEmployee> agents) {
		for (ZODDigitalEmployee agent : agents) {
			deleteAgent(zohoOneURI, zsoid, agent);
		}
	}

	/** The agent's configuration with this org's deployment, or null for an unknown agent. */
	@Override
	public ZODAgentInfo getAgentConfigProperties(ZohoOneURI zohoOneURI, long zid, String agentId) throws ZohoOneException {
		JSONObject agent = agents.get(agentId);
		if (agent == null) {
			return null;
		}
		// Copies the agent and swaps its whole deployments map for this zid's single entry. For
		// example, zid 20001 gets deployments["20001"] as deployment, and putOpt leaves the key
		// out when nothing was stored.
		JSONObject json = new JSONObject(agent.toMap());
		json.remove("deployments");
		json.putOpt("deployment", agent.getJSONObject("deployments").opt(String.valueOf(zid)));
		return new ZODAgentInfo(json);
	}

	/** Keeps the org's deployment of the agent (status and remark); false for an unknown agent. */
	@Override
	public boolean updateAgentDeploymentStatus(ZohoOneURI zohoOneURI, long zid, String agentId, String remark, boolean enabled) {
		JSONObject agent = agents.get(agentId);
		if (agent != null) {
			// Replaces any earlier deployment of this zid with the new status and remark.
			agent.getJSONObject("deployments").put(String.valueOf(zid), new JSONObject().put("deployment_status", enabled).put("deployment_remark", remark));
		}
		return agent != null;
	}
}
