/*
 * Collects the outcome of a request (errors, resource objects, paging flag, request id, timing,
 * status code and an optional extra JSON) through chainable setters that each return this, then
 * builds one JSON object from it in toJSONObject. The error and success lists are created on first
 * add. getResult derives the success flag that toJSONObject writes. Apart from the keys that are
 * always written, each key appears only when its field is set.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZODUtil.ZODResource;
import com.zoho.zohoone.ZohoOneURI;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Response envelope serialised by toJSONObject. It identifies no single resource, so getId returns
 * null.
 */
public class ZODResponse extends ZODResourceObject
{
	/**
	 * Stays null until addError or setErrors. setErrors keeps the caller's list itself, so a later
	 * addError appends to that same list.
	 */
	private List<ZODErrorObject> errors; 
	/**
	 * Boxed so that null means unset, in which case toJSONObject leaves out the hasMore key.
	 */
	private Boolean hasMore;
	private String actionName;
	private List<ZODResourceObject> successObjects;
	private List<ZODResourceObject> resourceObjects;
	private String requestId;
	private Long processingTime;
	/**
	 * Reported as 200 unless setStatusCode is called.
	 */
	private int statusCode = HttpServletResponse.SC_OK;
	private ZODResource resourceType;
	private Object resourceId;
	/**
	 * Null until setBooleanResponse is called. While null, getResult falls back to checking the
	 * error list.
	 */
	private Boolean booleanResponse;
	/**
	 * When true, toJSONObject writes only the first resource object as "data". Otherwise it writes
	 * the whole list as an array.
	 */
	private boolean hasSingleResourceObject;
	
	public ZODResponse setHasMore(Boolean hasMore)
	{
		this.hasMore = hasMore;
		return this;
	}
	
	public Boolean getHasMore()
	{
		return hasMore;
	}
	
	public ZODResponse setRequestId(String requestId)
	{
		this.requestId = requestId;
		return this;
	}
	
	public String getRequestId()
	{
		return requestId;
	}
	
	/**
	 * The primitive argument is boxed, so after any call processing_time is written, even when the
	 * value is 0.
	 */
	public ZODResponse setProcessingTime(long processingTime)
	{
		this.processingTime = processingTime;
		return this;
	}
	
	public ZODResponse setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
		return this;
	}
	
	public int getStatusCode()
	{
		return statusCode;
	}
	
	public ZODResponse setJSONObject(JSONObject json)
	{
		this.json = json;
		return this;
	}
	
	public ZODResponse setResourceType(ZODResource resource)
	{
		this.resourceType = resource;
		return this;
	}
	
	public ZODResource getResourceType()
	{
		return resourceType;
	}
	
	@Override
	public String getId() 
	{
		return null;
	}

	@Override
	public ZODResource getResource() 
	{
		// Returns the same resource kind whatever the response holds.
		return ZODResource.ZOD_RESPONSE;
	}
	
	/**
	 * Appends in call order and keeps duplicates.
	 */
	public ZODResponse addError(ZODErrorObject error)
	{
		if(errors == null)
		{
			errors = new ArrayList<>();
		}
		errors.add(error);
		return this;
	}
	
	public ZODResponse setErrors(List<ZODErrorObject> errors)
	{
		this.errors = errors;
		return this;
	}
	
	public List<ZODErrorObject> getErrors()
	{
		return errors;
	}
	
	public ZODResponse setActionName(String actionName)
	{
		this.actionName = actionName;
		return this;
	}
	
	public String getActionName()
	{
		return actionName;
	}
	
	/**
	 * The objects are reachable only through getSuccessObjects. toJSONObject does not write them.
	 */
	public <T extends ZODResourceObject> ZODResponse addSuccessResponse(String identifier, T resourceObject)
	{
		if(successObjects == null)
		{
			successObjects = new ArrayList<>();
		}
		successObjects.add(resourceObject);
		return this;
	}
	
	/**
	 * The stored list is returned as-is, not copied. The cast checks nothing, so a wrong T only
	 * fails with ClassCastException once an element is read as T.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ZODResourceObject> List<T> getSuccessObjects() 
	{
		return (List<T>) successObjects;
	}

	/**
	 * Keeps a reference to the caller's list, so later changes to it show up in toJSONObject.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ZODResourceObject> ZODResponse setResourceObjects(ZohoOneURI uri, List<T> resourceObjects) 
	{
		this.resourceObjects = (List<ZODResourceObject>) resourceObjects;
		return this;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends ZODResourceObject> List<T> getResourceObjects()
	{
		return (List<T>) resourceObjects;
	}
	
	public ZODResponse setResourceId(Object resourceId)
	{
		this.resourceId = resourceId;
		return this;
	}
	
	public ZODResponse setBooleanResponse(boolean booleanResponse)
	{
		this.booleanResponse = booleanResponse;
		return this;
	}
	
	/**
	 * An explicit setBooleanResponse value wins even if errors were added. Otherwise the result is
	 * true exactly when ZODUtil.isEmpty reports the error list empty.
	 */
	public boolean getResult()
	{
		if(booleanResponse != null)
		{
			return booleanResponse;
		}
		boolean isSuccess = true;
		if(!ZODUtil.isEmpty(errors))
		{
			isSuccess = false;
		}
		return isSuccess;
	}
	
	public ZODResponse setHasSingleResourceObject(boolean hasSingleResourceObject)
	{
		this.hasSingleResourceObject = hasSingleResourceObject;
		return this;
	}
	
	@Override
	public JSONObject toJSONObject()
	{
		// For example, one added error with neither setBooleanResponse nor setStatusCode called
		// produces an errors array with one entry, result false and status_code 200.
		JSONObject responseJson = new JSONObject();
		if(actionName != null)
		{
			responseJson.putOpt("action_name",actionName);
		}
		
		if(hasMore != null)
		{
			responseJson.putOpt("hasMore",hasMore);
		}
		
		if(!ZODUtil.isEmpty(errors))
		{
			JSONArray errorsArr = new JSONArray();
			// Each error is serialised in list order by its own toJSONObject.
			for(ZODErrorObject errorObject : errors)
			{
				JSONObject errorJson = errorObject.toJSONObject();
				errorsArr.put(errorJson);
			}
			responseJson.putOpt("errors",errorsArr);
		}
		
		// Both conditions must hold: a resource type that is set but not exposed writes no
		// resource_name.
		if(resourceType != null && resourceType.needToExposeInResponse())
		{
			responseJson.putOpt("resource_name",resourceType.getResourceName());
		}
		if(requestId != null)
		{
			responseJson.putOpt("request_id",requestId);
		}

		if(resourceId != null)
		{
			responseJson.putOpt("resource_id",resourceId);
		}

		// result and status_code are always written. processing_time is left out while unset,
		// because putOpt skips null values.
		responseJson.putOpt("result",getResult());

		responseJson.putOpt("status_code",statusCode);

		responseJson.putOpt("processing_time",processingTime);

		if(!ZODUtil.isEmpty(resourceObjects))
		{
			Object data = null;
			// Only the first element is serialised and the rest are dropped. If that element is
			// null, data stays null and putOpt omits the "data" key.
			if(hasSingleResourceObject)
			{
				ZODResourceObject zodResourceObject = resourceObjects.get(0);
				if(zodResourceObject != null)
				{
					data = zodResourceObject.toJSONObject();
				}
			}
			else
			{
				// ZODUtil converts every element of the list, not just the first.
				data = ZODUtil.convertZODResourcesToJSONArray(resourceObjects);
			}
			responseJson.putOpt("data",data);
		}
			
		// The inherited json set through setJSONObject is nested as-is under
		// additional_properties.
		if(json != null)
		{
			responseJson.putOpt("additional_properties", json);
		}
		return responseJson;		
	}
}
