/*
 * Pairs a widget's rows with its column metadata under the widget name. The JSON constructor
 * parses what toJSONObject writes: the rows as plain resource objects and the fields as
 * ZODWidgetEntityField.
 */
package com.zoho.zohoone.vo.widget;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODResourceObject;

import java.util.List;

import org.json.JSONObject;

/**
 * A widget's rows together with its field metadata, the widget_info result. Either list may be
 * null, since the handler's defaults return null; an empty or null list is written as no key.
 */
public class ZODWidgetEntity extends ZODResourceObject
{
    private String widgetName;
    private List<ZODResourceObject> data;
    private List<ZODWidgetEntityField> fields;

    public ZODWidgetEntity(String widgetName, List<ZODResourceObject> data, List<ZODWidgetEntityField> fields)
    {
        this.widgetName = widgetName;
        this.data = data;
        this.fields = fields;
    }

    public ZODWidgetEntity(JSONObject json) throws ZohoOneException
    {
        // Both lists are parsed through toResourceList. Data becomes generic ZODResourceObjects,
        // and fields become typed columns.
        this(json.optString("widget_name", null), ZODUtil.toResourceList(json.optJSONArray("data"), ZODResourceObject.class),
                ZODUtil.toResourceList(json.optJSONArray("fields"), ZODWidgetEntityField.class));
        // The parsed JSON becomes the backing JSON, since the value constructor takes none.
        this.json = json;
    }

    @Override
    public String getId()
    {
        // The widget name serves as the entity's id.
        return widgetName;
    }

    @Override
    public ZODUtil.ZODResource getResource()
    {
        return ZODUtil.ZODResource.WIDGET_ENTITY;
    }

    @Override
    public JSONObject toJSONObject()
    {
        addProperty("widget_name", widgetName);
        // data and fields are converted to JSON arrays afresh on every call, so changes to the
        // lists show in the next output.
        addProperty("data", ZODUtil.convertZODResourcesToJSONArray(data));
        addProperty("fields", ZODUtil.convertZODResourcesToJSONArray(fields));
        return super.toJSONObject();
    }
}
