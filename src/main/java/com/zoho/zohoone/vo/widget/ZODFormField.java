/*
 * Describes one input of a widget action's form: its id, label, FieldType and, for choice fields,
 * its options. The JSON constructor parses what toJSONObject writes, so a field can make the round
 * trip through JSON.
 */
package com.zoho.zohoone.vo.widget;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneUtil;
import com.zoho.zohoone.vo.ZODResourceObject;

import java.util.List;

import org.json.JSONObject;

/**
 * An input field of a widget action's form. Choice fields (DROPDOWN, RADIO_BUTTON, CHECK_BOX) carry
 * their options.
 */
public class ZODFormField extends ZODResourceObject
{
    private String fieldId;
    private String fieldDisplayName;
    private ZohoOneUtil.FieldType fieldType;
    private List<ZODFieldOption> optionList;

    public ZODFormField(String fieldId, String fieldDisplayName, ZohoOneUtil.FieldType fieldType)
    {
        this.fieldId = fieldId;
        this.fieldDisplayName = fieldDisplayName;
        this.fieldType = fieldType;
    }

    /**
     * A missing field_type leaves the type null; an unknown one throws INVALID_REQUST_DATA.
     */
    public ZODFormField(JSONObject json) throws ZohoOneException
    {
        // field_type is converted only when present, so an absent key gives a null type instead of
        // a lookup of the empty string.
        this(json.optString("field_id", null), json.optString("field_display_name", null),
                json.has("field_type") ? ZohoOneUtil.FieldType.getFieldTypeInstance(json.optString("field_type")) : null);
        // Each entry of field_option_list is parsed into a ZODFieldOption through toResourceList.
        this.optionList = ZODUtil.toResourceList(json.optJSONArray("field_option_list"), ZODFieldOption.class);
        // The backing JSON is set after delegating, since the value constructor takes none.
        this.json = json;
    }

    /**
     * This is the only way to give options to a field built from values. Without it optionList
     * stays null.
     */
    public ZODFormField setOptionList(List<ZODFieldOption> optionList)
    {
        this.optionList = optionList;
        return this;
    }

    @Override
    public String getId()
    {
        return fieldId;
    }

    @Override
    public ZODUtil.ZODResource getResource()
    {
        return ZODUtil.ZODResource.FORM_FIELD;
    }

    @Override
    public JSONObject toJSONObject()
    {
        addProperty("field_id", fieldId);
        addProperty("field_display_name", fieldDisplayName);
        // The type is written as its getValue form, the form the JSON constructor's
        // getFieldTypeInstance reads back.
        addProperty("field_type", fieldType != null ? fieldType.getValue() : null);
        // optionList is null for non-choice fields built from values. This line passes it through
        // unchanged.
        addProperty("field_option_list", ZODUtil.convertZODResourcesToJSONArray(optionList));
        return super.toJSONObject();
    }
}
