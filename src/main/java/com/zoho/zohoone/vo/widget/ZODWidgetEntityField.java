/*
 * Describes one column of a widget: its id, label and FieldType. The JSON constructor parses what
 * toJSONObject writes, using the same keys as ZODFormField but with no options.
 */
package com.zoho.zohoone.vo.widget;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneUtil;
import com.zoho.zohoone.vo.ZODResourceObject;

import org.json.JSONObject;

/**
 * A column of a widget entity. Its field_id is the id that widget_field_options requests name.
 */
public class ZODWidgetEntityField extends ZODResourceObject
{
    private String fieldId;
    private String fieldDisplayName;
    private ZohoOneUtil.FieldType fieldType;

    /**
     * fieldType may be null, and toJSONObject then writes null for it.
     */
    public ZODWidgetEntityField(String fieldId, String fieldDisplayName, ZohoOneUtil.FieldType fieldType)
    {
        this.fieldId = fieldId;
        this.fieldDisplayName = fieldDisplayName;
        this.fieldType = fieldType;
    }

    /**
     * A missing field_type leaves the type null; an unknown one throws INVALID_REQUST_DATA.
     */
    public ZODWidgetEntityField(JSONObject json) throws ZohoOneException
    {
        // field_type is converted only when present. An absent key leaves a null type instead of a
        // lookup of the empty string.
        this(json.optString("field_id", null), json.optString("field_display_name", null),
                json.has("field_type") ? ZohoOneUtil.FieldType.getFieldTypeInstance(json.optString("field_type")) : null);
        // The parsed JSON becomes the backing JSON after delegating, because the value constructor
        // has no JSON parameter.
        this.json = json;
    }

    @Override
    public String getId()
    {
        // The column id is the resource id.
        return fieldId;
    }

    @Override
    public ZODUtil.ZODResource getResource()
    {
        return ZODUtil.ZODResource.WIDGET_ENTITY_FIELD;
    }

    @Override
    public JSONObject toJSONObject()
    {
        addProperty("field_id", fieldId);
        addProperty("field_display_name", fieldDisplayName);
        // The type is written in its getValue form, which the JSON constructor reads back.
        addProperty("field_type", fieldType != null ? fieldType.getValue() : null);
        return super.toJSONObject();
    }
}
