/*
 * Models one node of an aggregated widget result as a tree. Each node has a required field label
 * and either one numeric result or a list of child nodes, but not both. The JSON constructor reads
 * "result" as a number or as an array of nested objects, recursing on each element, and
 * toJSONObject rebuilds "result" the same way. The setters enforce the either-or rule, so call
 * order matters: after a direct result is set, children are rejected, and once a non-empty child
 * list exists, a number is rejected.
 */
package com.zoho.zohoone.vo.widget;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODResourceObject;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AggregatedData of each sub-group.
 */
public class ZOWidgetAggregatedData extends ZODResourceObject
{
    private static final Logger LOGGER = Logger.getLogger(ZOWidgetAggregatedData.class.getName());

    /**
     * Label given to the node built by the total-for-all constructor.
     */
    private static final String ALL_FIELD_VALUE = "ALL";
    
    private String fieldValue;
    private Number directResult;
    private List<ZOWidgetAggregatedData> aggregatedDataList;

    /**
     * Accepts only includeResultForAll set to true. False is logged and rejected with
     * UNSUPPORTED_OPERATION, so a successful call always yields an "ALL" node holding the given
     * number.
     */
    public ZOWidgetAggregatedData(Number result, boolean includeResultForAll) throws ZohoOneException
    {
        if(!includeResultForAll) {
            LOGGER.log(Level.WARNING, "Include result for all is false");
            throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
        }
        setFieldValue(ALL_FIELD_VALUE);
        setDirectResult(result);
    }

    public ZOWidgetAggregatedData(String fieldValue, List<ZOWidgetAggregatedData> aggregatedDataList) throws ZohoOneException
    {
        setFieldValue(fieldValue);
        setAggregatedDataList(aggregatedDataList);
    }

    public ZOWidgetAggregatedData(String fieldValue, Number directResult) throws ZohoOneException
    {
        setFieldValue(fieldValue);
        setDirectResult(directResult);
    }
        
    public ZOWidgetAggregatedData(JSONObject json) throws ZohoOneException
    {
        setFieldValue(json.optString("field_value"));
        
        // A Number becomes the direct result, and a JSONArray is parsed entry by entry into child
        // nodes. Any other type, or a missing key, leaves both unset. Array entries are added only
        // when ZODUtil.isEmpty reports them non-empty.
        Object result = json.opt("result");
        if(result instanceof Number)
        {
            setDirectResult((Number) result);
        }
        else if(result instanceof JSONArray)
        {
            JSONArray resultArray = (JSONArray) result;
            if(ZODUtil.isEmptyUsingJSONArray(resultArray) == false)
            {
                int length = resultArray.length();
                
                for(int i = 0; i < length; i++)
                {
                    JSONObject dataObject = resultArray.optJSONObject(i);
                    if(ZODUtil.isEmpty(dataObject) == false)
                    {
                        addAggregatedData(new ZOWidgetAggregatedData(dataObject));
                    }
                }
            }
        }
        
        // The raw "result" is dropped before the JSON is stored, because toJSONObject rebuilds it
        // from the parsed fields.
        json.remove("result");
        
        this.json = json;
    }
    
    @Override
    public String getId()
    {
        return fieldValue;
    }

    /**
     * The result data's label, specified for the corresponding aggregation data.
     * 
     * @return the field value.
     */
    public String getFieldValue()
    {
        return fieldValue;
    }

    public ZOWidgetAggregatedData setFieldValue(String fieldValue) throws ZohoOneException
    {
        // A missing "field_value" reaches here as the empty string from optString. It fails this
        // check, so JSON without a label is rejected with INVALID_REQUST_DATA.
        if(!IAMUtil.isValid(fieldValue)) {
            LOGGER.log(Level.WARNING, "Field Value is null. Field Value : {0}", fieldValue);
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        this.fieldValue = fieldValue;
        return this;
    }

    public Number getDirectResult()
    {
        return directResult;
    }

    public ZOWidgetAggregatedData setDirectResult(Number directResult) throws ZohoOneException
    {
        // Only a non-empty child list blocks setting a number. A null or empty list still allows
        // it.
        if(ZODUtil.isEmpty(aggregatedDataList) == false) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
        }
        this.directResult = directResult;
        return this;
    }

    public boolean isDirectResult()
    {
        // A node counts as direct only while its number is non-null. Passing null to
        // setDirectResult turns it back into a container that accepts children.
        return directResult != null;
    }
    
    public List<ZOWidgetAggregatedData> getAggregatedDataList()
    {
        return aggregatedDataList;
    }

    public ZOWidgetAggregatedData setAggregatedDataList(List<ZOWidgetAggregatedData> aggregatedDataList) throws ZohoOneException
    {
        if(isDirectResult()) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
        }
        this.aggregatedDataList = aggregatedDataList;
        return this;
    }

    public ZOWidgetAggregatedData addAggregatedData(ZOWidgetAggregatedData aggregatedData) throws ZohoOneException
    {
        if(isDirectResult()) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
        }
        
        // Null children are ignored. This check runs after the direct-result check, so a direct
        // node still throws even for null.
        if(aggregatedData == null) return this;
        
        if(aggregatedDataList == null) {
            aggregatedDataList = new ArrayList<>();
        }
        aggregatedDataList.add(aggregatedData);
        
        return this;
    }

    @Override
    public ZODUtil.ZODResource getResource()
    {
        return ZODUtil.ZODResource.AGGREGATED_DATA_RESULT;
    }
    
    @Override
    public JSONObject toJSONObject()
    {
        addProperty("field_value", fieldValue);
        
        // If the node has neither a number nor a non-empty child list, "result" is omitted. Null
        // children are skipped, so a list [a, null] is written as a one-element array.
        Object result = null;
        if(isDirectResult())
        {
            result = directResult;
        }
        else if(ZODUtil.isEmpty(aggregatedDataList) == false)
        {
            JSONArray aggregatedDataJSONArray = new JSONArray();
            
            for(ZOWidgetAggregatedData data : aggregatedDataList)
            {
                if(data != null)
                {
                    aggregatedDataJSONArray.put(data.toJSONObject());
                }
            }
            
            result = aggregatedDataJSONArray;
        }
        if(result != null)
        {
            addProperty("result", result);
        }
        return super.toJSONObject();
    }
}
