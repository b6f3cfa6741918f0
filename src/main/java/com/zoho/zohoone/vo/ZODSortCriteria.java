/*
 * Holds a field name and sort direction, built either from arguments or from a JSON object with
 * sortby_field and is_asc keys, and writes both back under those keys when serialized.
 * Construction checks the field name with ZODUtil.isValid and throws ZohoOneException when the
 * check fails.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZODSortCriteria extends ZODResourceObject
{
	private static final Logger LOGGER = Logger.getLogger(ZODSortCriteria.class.getName());
	private String sortByField;
	private boolean isAscending = true;
	
	public ZODSortCriteria(String sortByField, boolean isAscending) throws ZohoOneException
	{
		if(!ZODUtil.isValid(sortByField))
		{
			LOGGER.log(Level.WARNING, "SortByField Value is null");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.sortByField = sortByField;
		this.isAscending = isAscending;
	}
	
	public ZODSortCriteria(JSONObject sortCriteriaJson) throws ZohoOneException
	{
		// A missing is_asc defaults to ascending, and the delegating constructor runs the field
		// check before the source object is kept.
		this(sortCriteriaJson.optString("sortby_field"), sortCriteriaJson.optBoolean("is_asc", true));
		json = sortCriteriaJson;
	}

	public String getSortByField() 
	{
		return sortByField;
	}

	public ZODSortCriteria setSortByField(String sortByField) 
	{
		this.sortByField = sortByField;
		return this;
	}

	public boolean isAscending() 
	{
		return isAscending;
	}

	public ZODSortCriteria setAscending(boolean isAscending) 
	{
		this.isAscending = isAscending;
		return this;
	}
	
	@Override
	public JSONObject toJSONObject()
	{
		addProperty("sortby_field", sortByField);
		addProperty("is_asc", isAscending);
		return super.toJSONObject();
	}
}
