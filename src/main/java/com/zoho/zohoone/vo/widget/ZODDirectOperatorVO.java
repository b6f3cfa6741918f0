/*
 * Describes a direct filter operator: the filter types it accepts, how many values make one group,
 * and whether several groups may be given. isAllowedOperator checks a filter type against that
 * list. cloneInstance builds a new operator with the same id, list and settings.
 */
package com.zoho.zohoone.vo.widget;

import com.zoho.zohoone.widget.ZODWidgetConstants;

import java.util.List;

public class ZODDirectOperatorVO extends ZODFilterOperatorVO
{
    private final List<ZODWidgetConstants.FilterType> supportedFilterTypes;
    private final int valueGroupCount;
    private final boolean isMultipleValuesAllowed;

    public ZODDirectOperatorVO(String operatorId, List<ZODWidgetConstants.FilterType> supportedFilterTypes, int valueGroupCount, boolean isMultipleValuesAllowed)
    {
        super(operatorId);
        this.supportedFilterTypes = supportedFilterTypes;
        this.valueGroupCount = valueGroupCount;
        this.isMultipleValuesAllowed = isMultipleValuesAllowed;
    }

    public List<ZODWidgetConstants.FilterType> getSupportedFilterTypes()
    {
        return this.supportedFilterTypes;
    }

    public int getValueGroupCount()
    {
        return this.valueGroupCount;
    }

    public boolean isMultipleValuesAllowed()
    {
        return this.isMultipleValuesAllowed;
    }

    /**
     * Drop-down filter types pass without a lookup. Relative-date types are checked as DATE, so
     * one is allowed exactly when DATE is in the supported list.
     */
    public boolean isAllowedOperator(ZODWidgetConstants.FilterType filterType)
    {
        if(filterType.isDropDownFilter())
        {
            return true;
        }
        ZODWidgetConstants.FilterType ft = filterType.isRelativeDateFilter() ? ZODWidgetConstants.FilterType.DATE : filterType;
        return this.getSupportedFilterTypes().contains(ft);
    }

    public ZODDirectOperatorVO cloneInstance()
    {
        // The supported-types list reference is passed on, so the clone and this object share one
        // list.
        return new ZODDirectOperatorVO(this.getOperatorId(), this.supportedFilterTypes, this.valueGroupCount, this.isMultipleValuesAllowed);
    }
}
