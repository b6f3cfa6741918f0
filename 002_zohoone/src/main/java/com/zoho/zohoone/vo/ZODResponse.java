package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneURI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is responsible for setting the response values for ZohoOne API's.
 *
 */
@SuppressWarnings("unused")
public class ZODResponse extends ZODResourceObject
{
	/**
	 * Filled only through addSuccessResponse, which creates the list on first use.
	 */
	private List<ZODResourceObject>	successObjects;
	
	private List<ZODErrorObject>	errors;

	private String					actionName;

	private ZODUtil.ZODResource	resourceType;

	private List<ZODResourceObject>	resourceObjects;

	private Object					resourceId;

	private Boolean					booleanResponse;
	
	private Long				processingTime;

	private String							requestId;
	
	private Boolean							hasMore;
	
	/**
	 * Stays 200 unless setStatusCode is called, so "status_code" is always written.
	 */
	private int statusCode = 200;
	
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
	 * Stored boxed, so it stays null until this is called; toJSONObject then leaves out
	 * "processing_time".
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
	
	public ZODResponse setResourceType(ZODUtil.ZODResource resource)
	{
		this.resourceType = resource;
		return this;
	}
	
	public ZODUtil.ZODResource getResourceType()
	{
		return this.resourceType;
	}

	@Override
	public String getId()
	{
		return null;
	}

	@Override
	public ZODUtil.ZODResource getResource()
	{
		return ZODUtil.ZODResource.ZOD_RESPONSE;
	}

	public ZODResponse addError(ZODErrorObject error)
	{
		if( this.errors == null )
		{
			this.errors = new ArrayList<>();
		}
		this.errors.add(error);

		return this;
	}
	
	/**
	 * Replaces the whole list. Passing null or an empty list makes getResult report success again,
	 * unless a boolean response was set.
	 */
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
		return this.actionName;
	}

	public <T extends ZODResourceObject> ZODResponse addSuccessResponse(String identifier, T resourceObject)
	{
		if( this.successObjects == null )
		{
			this.successObjects = new ArrayList<>();
		}
		this.successObjects.add(resourceObject);

		return this;
	}

	/**
	 * The cast is unchecked: if T does not match the stored elements, the failure only shows up
	 * when an element is read.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ZODResourceObject> List<T> getSuccessObjects()
	{
		return (List<T>) this.successObjects;
	}
	
	public <T extends ZODResourceObject> ZODResponse setResourceObjects(ZohoOneURI uri, List<T> resourceObjects)
	{
		this.resourceObjects = (List<ZODResourceObject>) resourceObjects;
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T extends ZODResourceObject> List<T> getResourceObjects()
	{
		return (List<T>) this.resourceObjects;
	}

	public ZODResponse setResourceId(Object resourceId)
	{
		this.resourceId = resourceId;
		return this;
	}
	
	/**
	 * set the boolean response value for executing action.
	 * 
	 * @param booleanResponse the value to set
	 */
	public ZODResponse setBooleanResponse(boolean booleanResponse)
	{
		this.booleanResponse = booleanResponse;
		return this;
	}
	
	/**
	 * returns whether the action is successfully executed and returned the desired value.
	 * 
	 * @return the boolean response if set, otherwise true if error is empty, other wise false.
	 */
	public boolean getResult()
	{
		// An explicit boolean response takes precedence over the error list, even when errors are
		// present.
		if( booleanResponse != null )
		{
			return booleanResponse;
		}
		boolean isSuccess = true;
		// Both a null list and an empty list count as success.
		if( !ZODUtil.isEmpty(errors) )
		{
			isSuccess = false;
		}
		return isSuccess;
	}

	@Override
	public JSONObject toJSONObject()
	{
		// Keys that were never set are left out, but "result" and "status_code" are always
		// present.
		JSONObject responseJson = new JSONObject();
		if( actionName != null )
		{
			responseJson.putOpt("action_name", actionName);
		}
		if(hasMore != null)
		{
			responseJson.putOpt("hasMore", hasMore);
		}
		if( !ZODUtil.isEmpty(errors) )
		{
			JSONArray errorsArr = new JSONArray();
			for( ZODErrorObject errorObject : errors )
			{
				JSONObject errorJson = errorObject.toJSONObject();
				errorsArr.put(errorJson);
			}
			responseJson.putOpt("errors", errorsArr);
		}

		if( resourceType != null && resourceType.needToExposeInResponse() )
		{
			responseJson.putOpt("resource_name", resourceType.getResourceName());
		}

		if( requestId != null )
		{
			responseJson.putOpt("request_id", requestId);
		}

		if( resourceId != null )
		{
			responseJson.putOpt("resource_id", resourceId);
		}
		
		responseJson.putOpt("result", getResult());
		responseJson.putOpt("status_code", statusCode);
		// putOpt skips null values, so this key is missing until a processing time is set.
		responseJson.putOpt("processing_time", processingTime);

		// A null or empty list leaves out "data" entirely rather than writing an empty array.
		if( !ZODUtil.isEmpty(resourceObjects) )
		{
			JSONArray dataArr = new JSONArray();
			for( ZODResourceObject resourceObject : resourceObjects )
			{
				JSONObject dataJson = resourceObject.toJSONObject();
				dataArr.put(dataJson);
			}
			responseJson.putOpt("data", dataArr);
		}

		if( json != null )
		{
			// The object set through setJSONObject is nested as-is, not merged into the top level.
			responseJson.putOpt("additional_properties", json);
		}

		return responseJson;
	}
}
