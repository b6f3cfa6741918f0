/*
 * Describes one side of a relative operator: its kind, plus date details or dynamic options. For
 * relative dates these are a time position, unit, default offset and whether an offset may be
 * entered; for dynamic values they are a list of options. countDynamicSegments tallies how many
 * inputs this side contributes, and toJSONObject writes only the properties that belong to its
 * kind. Type, position and unit are fixed at construction, while offset, offset flag and option
 * list change through chaining setters.
 */
package com.zoho.zohoone.vo.widget;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.widget.ZODWidgetConstants;

import java.util.List;

import org.json.JSONObject;

public class ZODRelativeFieldVO
{
    private final ZODWidgetConstants.RelativeFieldType relativeFieldType;
    private final ZODWidgetConstants.TimePos timePos;
    private final ZODWidgetConstants.Unit unit;
    private int defaultOffsetValue;
    private boolean canGetOffset;
    private List<ZODFieldOption> dynamicValueList;

    public ZODRelativeFieldVO(ZODWidgetConstants.RelativeFieldType relativeFieldType)
    {
        // For kinds that need no date details: position and unit stay null, the offset is -1 and
        // no offset can be entered.
        this(relativeFieldType, null, null, -1, false);
    }

    public ZODRelativeFieldVO(ZODWidgetConstants.RelativeFieldType relativeFieldType, ZODWidgetConstants.TimePos timePos, ZODWidgetConstants.Unit unit, int defaultOffsetValue, boolean canGetOffset)
    {
        this.relativeFieldType = relativeFieldType;
        this.timePos = timePos;
        this.unit = unit;
        this.setDefaultOffsetValue(defaultOffsetValue);
        this.setCanGetOffset(canGetOffset);
    }

    public ZODWidgetConstants.RelativeFieldType getRelativeFieldType()
    {
        return this.relativeFieldType;
    }

    public ZODWidgetConstants.TimePos getTimePos()
    {
        return this.timePos;
    }

    public ZODWidgetConstants.Unit getUnit()
    {
        return this.unit;
    }

    public int getDefaultOffsetValue()
    {
        return this.defaultOffsetValue;
    }

    public ZODRelativeFieldVO setDefaultOffsetValue(int defaultOffsetValue)
    {
        this.defaultOffsetValue = defaultOffsetValue;
        return this;
    }

    public boolean isCanGetOffset()
    {
        return this.canGetOffset;
    }

    public ZODRelativeFieldVO setCanGetOffset(boolean canGetOffset)
    {
        this.canGetOffset = canGetOffset;
        return this;
    }

    public List<ZODFieldOption> getDynamicValueList()
    {
        return this.dynamicValueList;
    }

    public ZODRelativeFieldVO setDynamicValueList(List<ZODFieldOption> dynamicValueList)
    {
        this.dynamicValueList = dynamicValueList;
        return this;
    }

    public ZODRelativeFieldVO cloneInstance()
    {
        // Rebuilds through the five-argument constructor from this object's type, position, unit,
        // offset and offset flag.
        return new ZODRelativeFieldVO(this.relativeFieldType, this.timePos, this.unit, this.defaultOffsetValue, this.canGetOffset);
    }

    public int countDynamicSegments()
    {
        // One segment for an offset input when allowed, plus one more when the type is a date or
        // dynamic field. For example, a date type with canGetOffset true gives 2, and with it
        // false gives 1.
        int count = this.canGetOffset ? 1 : 0;
        count = this.relativeFieldType.isDateField() || relativeFieldType.isDynamicField() ? count + 1 : count;
        return count;
    }

    public JSONObject toJSONObject()
    {
        JSONObject json = new JSONObject();
        json.putOpt("relative_field_type", this.relativeFieldType);
        // putOpt skips null values, so a RELATIVE_DATE field with no position or unit omits those
        // keys. The boxed int offset, including -1, is still written.
        if(this.relativeFieldType == ZODWidgetConstants.RelativeFieldType.RELATIVE_DATE)
        {
            json.putOpt("time_pos", this.timePos);
            json.putOpt("unit", this.unit);
            json.putOpt("default_offset_value", this.defaultOffsetValue);
            json.putOpt("can_get_offset", this.canGetOffset);
        }
        else if(this.relativeFieldType == ZODWidgetConstants.RelativeFieldType.DYNAMIC_VALUE)
        {
            json.putOpt("dynamic_value_list", ZODUtil.convertZODResourcesToJSONArray(this.dynamicValueList));
        }
        return json;
    }
}
