/*
 * Models a relative filter operator as an optional prefix field, an optional bridge operator and
 * an optional suffix field, each tested through the has* methods. countDynamicSegments sums the
 * segments of whichever fields are present. cloneInstance clones each present field through its
 * own cloneInstance and reuses the bridge value. toJSONObject compares this operator's field with
 * the matching field of the operator registered under the same id, so that only differing values
 * are reported.
 */
package com.zoho.zohoone.vo.widget;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.widget.ZODFilterOperator;
import com.zoho.zohoone.widget.ZODWidgetConstants;

import org.json.JSONObject;

public class ZODRelativeOperatorVO extends ZODFilterOperatorVO
{
    private final ZODRelativeFieldVO prefixRelativeField;
    private final ZODWidgetConstants.BridgeOperator bridgeOperator;
    private final ZODRelativeFieldVO suffixRelativeField;

    public ZODRelativeOperatorVO(String operatorId, ZODRelativeFieldVO prefixRelativeField, ZODWidgetConstants.BridgeOperator bridgeOperator, ZODRelativeFieldVO suffixRelativeField)
    {
        super(operatorId);
        this.prefixRelativeField = prefixRelativeField;
        this.bridgeOperator = bridgeOperator;
        this.suffixRelativeField = suffixRelativeField;
    }

    public ZODRelativeFieldVO getPrefixRelativeField()
    {
        return this.prefixRelativeField;
    }

    public ZODWidgetConstants.BridgeOperator getBridgeOperator()
    {
        return this.bridgeOperator;
    }

    public ZODRelativeFieldVO getSuffixRelativeField()
    {
        return this.suffixRelativeField;
    }

    public boolean hasPrefixRelativeField()
    {
        return this.prefixRelativeField != null;
    }

    public boolean hasBridgeOperator()
    {
        return this.bridgeOperator != null;
    }

    public boolean hasSuffixRelativeField()
    {
        return this.suffixRelativeField != null;
    }

    public ZODRelativeOperatorVO cloneInstance()
    {
        return new ZODRelativeOperatorVO(this.getOperatorId(), this.hasPrefixRelativeField() ? this.prefixRelativeField.cloneInstance() : null, this.bridgeOperator, this.hasSuffixRelativeField() ? this.suffixRelativeField.cloneInstance() : null);
    }

    public int countDynamicSegments()
    {
        // A missing side counts as 0; for example, a prefix giving 2 and no suffix gives 2.
        int count = this.hasPrefixRelativeField() ? this.prefixRelativeField.countDynamicSegments() : 0;
        count += this.hasSuffixRelativeField() ? this.suffixRelativeField.countDynamicSegments() : 0;
        return count;
    }

    public JSONObject toJSONObject()
    {
        ZODRelativeFieldVO suffixRelativeField = this.getSuffixRelativeField();
        // The prefix field is used when present, otherwise the suffix field. The reference field
        // below is taken from the same side.
        ZODRelativeFieldVO relativeField = this.hasPrefixRelativeField() ? this.getPrefixRelativeField() : suffixRelativeField;
        // Looks up the registered operator with this id to compare against.
        ZODRelativeOperatorVO referenceOperatorVO = ZODFilterOperator.getInstanceByName(this.getOperatorId()).getRelativeOperator();
        ZODRelativeFieldVO referenceRelativeField = this.hasPrefixRelativeField() ? referenceOperatorVO.getPrefixRelativeField() : referenceOperatorVO.getSuffixRelativeField();
        // Passes null when the value matches the reference, and the value itself otherwise. For
        // example, a reference offset of 1 with an own offset of 3 gives 3, while both being 1
        // gives null.
        this.addProperty("default_offset_value", relativeField.getDefaultOffsetValue() == referenceRelativeField.getDefaultOffsetValue() ? null : relativeField.getDefaultOffsetValue());
        this.addProperty("can_get_offset", relativeField.isCanGetOffset() == referenceRelativeField.isCanGetOffset() ? null : relativeField.isCanGetOffset());
        // The option list always comes from the suffix field, whichever side was used above.
        this.addProperty("dynamic_value_list", ZODUtil.convertZODResourcesToJSONArray(suffixRelativeField.getDynamicValueList()));
        return super.toJSONObject();
    }
}
