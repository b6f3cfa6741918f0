/*
 * Represents one widget data filter identified by filterId, set up as at most one of two kinds. A
 * direct filter has a ZODDirectOperator, whose values are stored flat in groups of the operator's
 * valueGroupCount. A relative filter has a relativeColumn and a single offset value, and
 * setFilterOperator and setRelativeColumn each throw once the other is set. Typed accessors such
 * as getValue, getFromValue and addValue first call validateByOperator to check that the current
 * operator has the same shape as IS, IN, BETWEEN or BETWEEN_MULTIPLE. Since filterValues are
 * checked against the operator or relative column, those must be set before the values.
 */
package com.zoho.zohoone.vo.widget;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.widget.ZODDirectOperator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZODWidgetDataFilter extends ZODResourceObject
{
    private String filterId;
    private ZODDirectOperator filterOperator;
    private List<String> filterValues;
    private String valueUnit, relativeColumn;

    public ZODWidgetDataFilter(String filterId) throws ZohoOneException
    {
        this.setFilterId(filterId);
    }

    public ZODWidgetDataFilter(JSONObject json) throws ZohoOneException
    {
        // Operator and relative column are set before the values, because validateFilterValues
        // depends on them. If the JSON names both and a non-null operator is in place,
        // setRelativeColumn throws.
        this.setFilterId(json.optString("filter_id"));
        String filterOperator = json.optString("filter_operator");
        if(IAMUtil.isValid(filterOperator))
        {
            this.setFilterOperator(ZODDirectOperator.getInstanceByName(filterOperator));
        }
        String relativeColumn = json.optString("relative_column");
        if(IAMUtil.isValid(relativeColumn))
        {
            this.setRelativeColumn(relativeColumn);
        }
        JSONArray filterValues = json.optJSONArray("filter_values");
        if(!ZODUtil.isEmptyUsingJSONArray(filterValues))
        {
            this.setFilterValues(ZODUtil.toList(filterValues));
        }
        String valueUnit = json.optString("value_unit");
        if(IAMUtil.isValid(valueUnit))
        {
            this.setValueUnit(valueUnit);
        }
        // Keeps the input object as the inherited json field.
        super.json = json;
    }

    public String getFilterId()
    {
        return this.filterId;
    }

    public ZODWidgetDataFilter setFilterId(String filterId) throws ZohoOneException
    {
        // An id rejected by ZODUtil.validateInputs throws before assignment, so the old id stays.
        ZODUtil.validateInputs(filterId);
        this.filterId = filterId;
        return this;
    }

    public ZODDirectOperator getFilterOperator()
    {
        return this.filterOperator;
    }

    public ZODWidgetDataFilter setFilterOperator(ZODDirectOperator filterOperator) throws ZohoOneException
    {
        // Once relativeColumn is set this throws, keeping the filter in relative mode.
        ZODUtil.throwErrorIfTrue("The filterOperator property cannot be set since relativeColumn property is already set.", this.isRelativeFilter());
        this.filterOperator = filterOperator;
        return this;
    }

    public List<String> getFilterValues()
    {
        return this.filterValues;
    }

    public ZODWidgetDataFilter setFilterValues(List<String> filterValues) throws ZohoOneException
    {
        // Validation runs before assignment, so a rejected list leaves the previous values in
        // place.
        this.validateFilterValues(filterValues);
        this.filterValues = filterValues;
        return this;
    }

    public String getValue() throws ZohoOneException
    {
        // Reads the first stored value once the operator is checked to have the same group count
        // and multiple-values flag as IS.
        this.validateByOperator(ZODDirectOperator.IS);
        return this.filterValues.get(0);
    }

    public ZODWidgetDataFilter setValue(String value) throws ZohoOneException
    {
        ZODUtil.validateInputs(value);
        this.validateByOperator(ZODDirectOperator.IS);
        // Replaces any earlier value, as the operator holds one value.
        this.filterValues = new ArrayList<String>(1);
        this.filterValues.add(0, value);
        return this;
    }

    public String getValue(int index) throws ZohoOneException
    {
        // The index counts groups and is checked against getFilterValueSize.
        this.validateByOperator(ZODDirectOperator.IN);
        this.validateValueIndex(index);
        return this.filterValues.get(index);
    }

    public List<String> getAllValues() throws ZohoOneException
    {
        this.validateByOperator(ZODDirectOperator.IN);
        return this.filterValues;
    }

    public ZODWidgetDataFilter addValue(String value) throws ZohoOneException
    {
        ZODUtil.validateInputs(value);
        this.validateByOperator(ZODDirectOperator.IN);
        // Creates the list on first use and otherwise appends to whatever list is held, including
        // one given to setFilterValues.
        this.filterValues = this.filterValues == null ? new ArrayList<String>() : this.filterValues;
        this.filterValues.add(value);
        return this;
    }

    public String getFromValue() throws ZohoOneException
    {
        this.validateByOperator(ZODDirectOperator.BETWEEN);
        return this.filterValues.get(0);
    }

    public String getToValue() throws ZohoOneException
    {
        this.validateByOperator(ZODDirectOperator.BETWEEN);
        return this.filterValues.get(1);
    }

    public ZODWidgetDataFilter setValue(String fromValue, String toValue) throws ZohoOneException
    {
        ZODUtil.validateInputs(fromValue, toValue);
        this.validateByOperator(ZODDirectOperator.BETWEEN);
        this.filterValues = new ArrayList<String>();
        // The new pair replaces any earlier one, as the operator holds one range.
        this.filterValues.add(0, fromValue);
        this.filterValues.add(1, toValue);
        return this;
    }

    public String getFromValue(int index) throws ZohoOneException
    {
        this.validateByOperator(ZODDirectOperator.BETWEEN_MULTIPLE);
        this.validateValueIndex(index);
        // Pairs are stored flat, so pair index i sits at positions 2i and 2i+1. For example, index
        // 1 reads position 2, and getToValue(1) reads position 3.
        return this.filterValues.get(index * 2);
    }

    public String getToValue(int index) throws ZohoOneException
    {
        this.validateByOperator(ZODDirectOperator.BETWEEN_MULTIPLE);
        this.validateValueIndex(index);
        return this.filterValues.get(index * 2 + 1);
    }

    public ZODWidgetDataFilter addValue(String fromValue, String toValue) throws ZohoOneException
    {
        ZODUtil.validateInputs(fromValue, toValue);
        this.validateByOperator(ZODDirectOperator.BETWEEN_MULTIPLE);
        this.filterValues = this.filterValues == null ? new ArrayList<String>() : this.filterValues;
        this.filterValues.add(fromValue);
        this.filterValues.add(toValue);
        return this;
    }

    /**
     * Compares shape, not identity: any operator with the target's valueGroupCount and
     * multiple-values flag passes. Checks run in order and stop at the first failure, with the
     * null test first so later ones never dereference a null operator. An empty message means
     * success.
     */
    private void validateByOperator(ZODDirectOperator targetOperator) throws ZohoOneException
    {
        int targetGroupCount = targetOperator.getValueGroupCount();
        boolean isTargetMultipleValueAllowed = targetOperator.isMultipleValuesSupported();
        String errorMsgPrefix = "Unsupported method for this filterObject";
        String errorMessage = "";
        if(this.filterOperator == null)
        {
            errorMessage = "(`filterOperator` property is null).";
        }
        else if(this.filterOperator.getValueGroupCount() != targetGroupCount)
        {
            errorMessage = "(`valueGroupCount` is not " + targetGroupCount + ").";
        }
        else if(isTargetMultipleValueAllowed != this.filterOperator.isMultipleValuesSupported())
        {
            errorMessage = "(`multipleValuesSupported` " + (isTargetMultipleValueAllowed ? "is not" : "is") + " true).";
        }
        else if(this.isRelativeFilter())
        {
            errorMessage = "(it is a relativeFilter).";
        }
        // Throws only when one of the branches above set a message.
        ZODUtil.throwErrorIfTrue(errorMsgPrefix + errorMessage, errorMessage.length() > 0);
    }

    private void validateFilterValues(List<String> filterValues) throws ZohoOneException
    {
        ZODUtil.throwErrorIfTrue(ZohoOneException.ErrorCode.INVALID_VALUE, "The filterValues property cannot be empty.", ZODUtil.isEmpty(filterValues));
        ZODUtil.validateInputs(filterValues.toArray(new String[filterValues.size()]));
        // With no operator the filter must be relative: a relative column is required and exactly
        // one value is accepted.
        if(this.filterOperator == null)
        {
            ZODUtil.throwErrorIfTrue("The relativeColumn property cannot be null, for Relative filter.", this.relativeColumn == null);
            ZODUtil.throwErrorIfTrue("The RelativeFilter accepts only one value in filterValues property. Ensure the size is 1.", filterValues.size() != 1);
        }
        else if(filterValues.size() % this.filterOperator.getValueGroupCount() != 0 || filterValues.size() > this.filterOperator.getValueGroupCount() && !this.filterOperator.isMultipleValuesSupported())
        {
            // Reached when the size is not a multiple of the group count, or exceeds one group for
            // an operator without multiple values. For example, with a group count of 2, three
            // values fail, and four values pass only if multiple values are supported.
            ZODUtil.throwErrorIfTrue("Invalid `filterValues` length for this filter.", true);
        }
    }

    private void validateValueIndex(int valueIndex) throws ZohoOneException
    {
        int filterValueSize = this.getFilterValueSize();
        // Valid indexes run from 0 to one less than the number of groups.
        ZODUtil.throwErrorIfTrue("Invalid Index. Size : " + filterValueSize + "Index : " + valueIndex, valueIndex < 0 || valueIndex >= filterValueSize);
    }

    public int getFilterValueSize()
    {
        // Counts groups, not raw values; for example, six values with a group count of 2 give 3.
        return this.filterValues.size() / this.filterOperator.getValueGroupCount();
    }

    public String getValueUnit()
    {
        return this.valueUnit;
    }

    public ZODWidgetDataFilter setValueUnit(String valueUnit) throws ZohoOneException
    {
        ZODUtil.validateInputs(valueUnit);
        this.valueUnit = valueUnit;
        return this;
    }

    public String getRelativeColumn()
    {
        return this.relativeColumn;
    }

    public ZODWidgetDataFilter setRelativeColumn(String relativeColumn) throws ZohoOneException
    {
        ZODUtil.validateInputs(relativeColumn);
        // Throws if a filterOperator is already set, mirroring the check in setFilterOperator.
        this.validateRelativeColumnAccess();
        this.relativeColumn = relativeColumn;
        return this;
    }

    public boolean isRelativeFilter()
    {
        return this.relativeColumn != null;
    }

    private void validateRelativeColumnAccess() throws ZohoOneException
    {
        ZODUtil.throwErrorIfTrue("The relativeColumn property is unsupported, while filterOperator property is set.", this.filterOperator != null);
    }

    public String getOffsetValue() throws ZohoOneException
    {
        this.validateOffsetValueAccess();
        // The offset is the single value held at position 0 of filterValues.
        return this.filterValues.get(0);
    }

    /**
     * Replaces the one value of a relative filter, like setValue(String); getOffsetValue reads it.
     */
    public ZODWidgetDataFilter setOffsetValue(String offset) throws ZohoOneException
    {
        this.validateOffsetValueAccess();
        this.filterValues = new ArrayList<String>(1);
        this.filterValues.add(0, offset);
        return this;
    }

    private void validateOffsetValueAccess() throws ZohoOneException
    {
        ZODUtil.throwErrorIfTrue("The offset value property is unsupported by non-relative filters.", !this.isRelativeFilter());
    }

    @Override
    public String getId()
    {
        return this.filterId;
    }

    @Override
    public ZODUtil.ZODResource getResource()
    {
        return ZODUtil.ZODResource.WIDGET_DATA_FILTER;
    }

    @Override
    public JSONObject toJSONObject()
    {
        this.addProperty("filter_id", this.filterId);
        this.addProperty("filter_operator", this.filterOperator);
        // When ZODUtil.isEmpty reports the list empty, null is passed instead of a JSONArray.
        this.addProperty("filter_values", ZODUtil.isEmpty(this.filterValues) ? null : new JSONArray(this.filterValues));
        this.addProperty("value_unit", this.valueUnit);
        this.addProperty("relative_column", this.relativeColumn);
        return super.toJSONObject();
    }
}
