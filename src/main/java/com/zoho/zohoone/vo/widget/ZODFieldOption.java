/*
 * Holds one choice of a dropdown or option list. It can be built from values or parsed from JSON,
 * and it serializes back under option_id, option_value and is_default.
 */
package com.zoho.zohoone.vo.widget;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.vo.ZODResourceObject;

import org.json.JSONObject;

/**
 * One option {id, value, default} of a dropdown, unit list, dynamic value list or field. Its JSON
 * uses the keys of ZODWidgetFilter's option list, so either form reads the other back.
 */
public class ZODFieldOption extends ZODResourceObject
{
    private String fieldOptionId;
    private String fieldOptionValue;
    private boolean isDefaultFieldOption;

    public ZODFieldOption(String fieldOptionId, String fieldOptionValue, boolean isDefaultFieldOption)
    {
        this.fieldOptionId = fieldOptionId;
        this.fieldOptionValue = fieldOptionValue;
        this.isDefaultFieldOption = isDefaultFieldOption;
    }

    public ZODFieldOption(JSONObject json)
    {
        // Missing keys give a null id and value. A missing is_default reads as false.
        this(json.optString("option_id", null), json.optString("option_value", null), json.optBoolean("is_default"));
        // The backing JSON is assigned after delegating, because the value constructor it chains
        // to takes no JSON. Keys beyond the three fixed ones are then kept.
        this.json = json;
    }

    public String getFieldOptionId()
    {
        return fieldOptionId;
    }

    public String getFieldOptionValue()
    {
        return fieldOptionValue;
    }

    public boolean getIsDefaultFieldOption()
    {
        return isDefaultFieldOption;
    }

    @Override
    public String getId()
    {
        // The option id doubles as the resource id.
        return fieldOptionId;
    }

    @Override
    public ZODUtil.ZODResource getResource()
    {
        return ZODUtil.ZODResource.FIELD_OPTION;
    }

    /**
     * is_default is written only when true, as in ZODWidgetFilter's option list.
     */
    @Override
    public JSONObject toJSONObject()
    {
        addProperty("option_id", fieldOptionId);
        addProperty("option_value", fieldOptionValue);
        // Passing null for a false default keeps the key out of the output. A false is_default and
        // a missing one therefore look the same, and both read back as false.
        addProperty("is_default", isDefaultFieldOption ? true : null);
        return super.toJSONObject();
    }
}
