/*
 * Routes agent-studio requests by action and operation to the matching ZDAgentStudioHandler call,
 * and wraps the handler's result in the response built on the ZohoOneURI. The entry method handles
 * the agent configuration action first, without a bundle org. Every other action needs the request
 * bundle org from ZohoOneUtil, and that org's id becomes the bundle id for integrations. The
 * private handlers read the request data list from the URI, reject an empty list, and act on its
 * first item unless a batch path applies. Combinations not covered throw UNSUPPORTED_OPERATION,
 * while missing or -1 inputs throw INVALID_REQUST_DATA.
 */
package com.zoho.zohoone;

import com.zoho.zohoone.ZohoOneUtil.Action;
import com.zoho.zohoone.ZohoOneUtil.Operation;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZohoOneOrg;
import com.zoho.zohoone.vo.ziaagent.ZODAgentInfo;
import com.zoho.zohoone.vo.ziaagent.ZODDigitalEmployee;
import com.zoho.zohoone.ziaagent.ZDAgentStudioHandler;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ZDAgentStudioProcessor
{
	
	public static JSONObject processZDAgentStudioRequest(ZohoOneURI zohoOneURI,ZDAgentStudioHandler zdAgentStudioHandler, long zsoid, Action action, Operation operation) throws ZohoOneException
	{		
	    // This is checked before the bundle org lookup, so configuration requests go ahead even
	    // when no bundle org is set; that handler takes the org from the zid in the request body
	    // instead.
	    if (action == Action.ZIA_AGENT_CONFIGURATION) 
	    {
	    	return handleAgentInfoConfiguration(zohoOneURI, zdAgentStudioHandler, operation);
	    }
		ZohoOneOrg currentZOOrg = ZohoOneUtil.getOneHandlerRequestBundleOrg();
		// A null org and an org id of -1 both mean there is no usable bundle, so the request is
		// rejected before any handler runs.
		if (currentZOOrg == null || currentZOOrg.getOrgId() == -1) 
		{
	        throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
	    }
		long bundleId = currentZOOrg.getOrgId();
		switch (action) 
		{
	        case ZIA_AGENT_INTEGRATION:
	        	return handleAgentStudioIntegration(zohoOneURI, zdAgentStudioHandler, operation, zsoid, bundleId);
	        case ZIA_DIGITAL_EMPLOYEE:
	        	return handleDigitalEmployee(zohoOneURI, zdAgentStudioHandler, operation, zsoid);
	        case ZIA_DIGITAL_EMPLOYEE_STATUS:
	        	return handleDigitalEmployeeStatus(zohoOneURI, zdAgentStudioHandler, operation, zsoid);
	        default:
	            throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	    }
	}
	
	private static JSONObject handleAgentStudioIntegration(ZohoOneURI zohoOneURI, ZDAgentStudioHandler zdAgentStudioHandler, Operation operation, long zsoid, long bundleId) throws ZohoOneException 
	{
	    // A zsoid of -1 is rejected here before the handler receives it together with the bundle
	    // id.
	    if (zsoid == -1) 
	    {
	        throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
	    }
	    if (operation == Operation.CREATE) 
	    {
	        // Create answers with the identifier the handler returns, while delete answers with a
	        // boolean.
	        long ziaAgentZSOID = zdAgentStudioHandler.createIntegration(zohoOneURI, bundleId, zsoid);
			return zohoOneURI.setResponseIdentifier(ziaAgentZSOID).getResponse();
	    }	    
	    else if (operation == Operation.DELETE) 
	    {
	        boolean isIntegrationDeleted = zdAgentStudioHandler.deleteIntegration(zohoOneURI, bundleId, zsoid);
	        return zohoOneURI.setBooleanAsResponse(isIntegrationDeleted).getResponse();
	    }
	    throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	private static JSONObject handleDigitalEmployee(ZohoOneURI zohoOneURI, ZDAgentStudioHandler zdAgentStudioHandler, Operation operation, long zsoid) throws ZohoOneException 
	{
	    List<ZODDigitalEmployee> digitalEmployeeList = zohoOneURI.getRequestData();
		if(ZODUtil.isEmpty(zohoOneURI.getRequestData())) 
		{
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
	    // Read, create, update and a single delete all act on the first element only; further
	    // elements matter only to the batch delete below.
	    ZODDigitalEmployee digitalEmployee = digitalEmployeeList.get(0);	    
	    switch (operation) 
	    {
	        case READ:
			   	ZODDigitalEmployee digitalEmployeeInfo = zdAgentStudioHandler.getAgentInfo(zohoOneURI, zsoid, digitalEmployee.getZuid());
	            return zohoOneURI.setResourceObjects(Arrays.asList(digitalEmployeeInfo)).getResponse();
	        
	        case CREATE:
	            String createdAgentZUID = zdAgentStudioHandler.addAgent(zohoOneURI, zsoid, digitalEmployee);
	            return zohoOneURI.setResponseIdentifier(createdAgentZUID).getResponse();	        
	        case UPDATE:
	            boolean isUpdated = zdAgentStudioHandler.updateAgentDetails(zohoOneURI, zsoid, digitalEmployee);
	            return zohoOneURI.setBooleanAsResponse(isUpdated).getResponse();	        
	        case DELETE:
	            // With two or more entries the whole list goes to the batch delete, and the
	            // response is returned without a boolean set; with one entry the handler's boolean
	            // is returned.
	            if (digitalEmployeeList.size() > 1) {
	                zdAgentStudioHandler.deleteAgent(zohoOneURI, zsoid, digitalEmployeeList);
	                return zohoOneURI.getResponse();
	            } 
	            else 
	            {
	                boolean isDeleted = zdAgentStudioHandler.deleteAgent(zohoOneURI, zsoid, digitalEmployee);
	                return zohoOneURI.setBooleanAsResponse(isDeleted).getResponse();
	            }
	        default:
	            throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	    }
	}
	
	private static JSONObject handleDigitalEmployeeStatus(ZohoOneURI zohoOneURI,ZDAgentStudioHandler zdAgentStudioHandler, Operation operation, long zsoid) throws ZohoOneException 
	{
		List<ZODDigitalEmployee> digitalEmployeeList = zohoOneURI.getRequestData();
		if(ZODUtil.isEmpty(zohoOneURI.getRequestData())) 
		{
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
	  	switch (operation) 
	    {	  	
	        case UPDATE:
	            // This uses the same split as delete: several entries go to the batch status
	            // change with no boolean in the response, and a single entry returns the handler's
	            // boolean.
	            if (digitalEmployeeList.size() > 1) 
	            {
	                zdAgentStudioHandler.changeAgentStatus(zohoOneURI, zsoid, digitalEmployeeList);
	                return zohoOneURI.getResponse();
	            }
	            else 
	            {
	                boolean isStatusUpdated = zdAgentStudioHandler.changeAgentStatus(zohoOneURI, zsoid, digitalEmployeeList.get(0));
	                return zohoOneURI.setBooleanAsResponse(isStatusUpdated).getResponse();
	            }
	        default:
	            throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	    }
	}
	
	private static JSONObject handleAgentInfoConfiguration(ZohoOneURI zohoOneURI, ZDAgentStudioHandler zdAgentStudioHandler, Operation operation) throws ZohoOneException 
	{
		List<ZODResourceObject> roList = zohoOneURI.getRequestData();
		if(ZODUtil.isEmpty(roList)) 
		{
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		// Only the first resource object is read; agent_id and zid are both required, and a zid
		// that reads as -1 counts as missing.
		ZODResourceObject ro = roList.get(0);
	    String agentId = ro.getString("agent_id");
	    long zid = ZODUtil.getLong(ro.get("zid"));
	    if(agentId == null || zid ==-1) 
	    {
	        throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
	    }
	    if (operation == Operation.READ) 
	    {
            ZODAgentInfo agentInfo = zdAgentStudioHandler.getAgentConfigProperties(zohoOneURI, zid, agentId);
            // When the handler finds no configuration, null is passed instead of a one-item list.
            return zohoOneURI.setResourceObjects(agentInfo != null ? Arrays.asList(agentInfo) : null).getResponse();
	    }
	    else if (operation == Operation.UPDATE) 
	    {
		    String deploymentStatusRemark = ro.getString("deployment_remark");
		    // deployment_status falls back to false when the request leaves it out.
		    boolean deploymentStatus = ro.getBoolean("deployment_status", false);
		    boolean isUpdated = zdAgentStudioHandler.updateAgentDeploymentStatus(zohoOneURI, zid, agentId, deploymentStatusRemark, deploymentStatus);
		    return zohoOneURI.setBooleanAsResponse(isUpdated).getResponse();
	    }
	    throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
}
