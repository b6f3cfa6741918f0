/*
 * Base value object for filter operators that keeps a fixed operator id plus a changeable display
 * name and default flag. toJSONObject writes them as operator_id, operator_display_name and
 * is_default before delegating to the parent. The constructor is protected, so outside this
 * package instances are made through subclasses such as ZODDirectOperatorVO and
 * ZODRelativeOperatorVO, whose toJSONObject adds its own properties and then calls this one.
 */
package com.zoho.zohoone.vo.widget;

import com.zoho.zohoone.vo.ZODResourceObject;

import org.json.JSONObject;

public class ZODFilterOperatorVO extends ZODResourceObject
{
    private final String operatorId;
    private String operatorDisplayName;
    /**
     * Starts false until setIsDefault is called.
     */
    private boolean isDefault;

    protected ZODFilterOperatorVO(String operatorId)
    {
        super();
        this.operatorId = operatorId;
    }

    public String getOperatorId()
    {
        return this.operatorId;
    }

    public String getOperatorDisplayName()
    {
        return this.operatorDisplayName;
    }

    public ZODFilterOperatorVO setOperatorDisplayName(String operatorDisplayName)
    {
        this.operatorDisplayName = operatorDisplayName;
        return this;
    }

    public boolean isDefault()
    {
        return this.isDefault;
    }

    public ZODFilterOperatorVO setIsDefault(boolean isDefault)
    {
        this.isDefault = isDefault;
        return this;
    }

    public JSONObject toJSONObject()
    {
        this.addProperty("operator_id", this.operatorId);
        this.addProperty("operator_display_name", this.operatorDisplayName);
        this.addProperty("is_default", this.isDefault);
        return super.toJSONObject();
    }

    public ZODFilterOperatorVO cloneInstance()
    {
        return null;
    }
}
