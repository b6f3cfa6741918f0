/*
 * Declares, as abstract methods only, the operations a concrete handler must supply for
 * integrations and agents: creating and deleting an integration, reading an agent or its
 * configuration, adding, updating, changing status of and deleting agents, and recording
 * deployment status. Each method takes a ZohoOneURI and a zid first and may throw
 * ZohoOneException.
 */
package com.zoho.zohoone.ziaagent;

import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneURI;
import com.zoho.zohoone.vo.ziaagent.ZODAgentInfo;
import com.zoho.zohoone.vo.ziaagent.ZODDigitalEmployee;

import java.util.List;

/**
 * Abstract contract for managing agents and their integration. Every call is scoped by zohoOneURI
 * and the zid.
 */
public abstract class ZDAgentStudioHandler {

	public abstract long createIntegration(ZohoOneURI zohoOneURI, long zid, long intgId) throws ZohoOneException;

	/**
	 * The lookup key is a zuid string, while the agent itself is returned as a ZODDigitalEmployee.
	 */
	public abstract ZODDigitalEmployee getAgentInfo(ZohoOneURI zohoOneURI, long zid, String zuid) throws ZohoOneException;

	/**
	 * Keyed by agentId rather than zuid, and returns a ZODAgentInfo rather than a
	 * ZODDigitalEmployee.
	 */
	public abstract ZODAgentInfo getAgentConfigProperties(ZohoOneURI zohoOneURI, long zid, String agentId) throws ZohoOneException;
	
	/**
	 * The remark and the enabled flag are passed together in a single call.
	 */
	public abstract boolean updateAgentDeploymentStatus(ZohoOneURI zohoOneURI, long zid, String agentId, String deploymentStatusRemark, boolean enabled) throws ZohoOneException;
	
	public abstract String addAgent(ZohoOneURI zohoOneURI, long zid, ZODDigitalEmployee agent) throws ZohoOneException;
	
	public abstract boolean changeAgentStatus(ZohoOneURI zohoOneURI, long zid, ZODDigitalEmployee agent) throws ZohoOneException;
	
	public abstract boolean deleteAgent(ZohoOneURI zohoOneURI, long zid, ZODDigitalEmployee agent) throws ZohoOneException;
	
	/**
	 * The list overloads return nothing, unlike the single-agent forms, which return a boolean.
	 */
	public abstract void changeAgentStatus(ZohoOneURI zohoOneURI, long zid, List<ZODDigitalEmployee> agentList) throws ZohoOneException;
	
	public abstract void deleteAgent(ZohoOneURI zohoOneURI, long zid, List<ZODDigitalEmployee> agentList) throws ZohoOneException;
	
	public abstract boolean updateAgentDetails(ZohoOneURI zohoOneURI, long zid, ZODDigitalEmployee agent) throws ZohoOneException;
	
	public abstract boolean deleteIntegration(ZohoOneURI zohoOneURI, long zid, long intgId) throws ZohoOneException;
	
}
