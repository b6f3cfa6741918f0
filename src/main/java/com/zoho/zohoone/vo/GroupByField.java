/*
 * Holds one group-by field of a query: the field's id, its type, an optional grouping instruction
 * with its value, and its position among the grouped fields. Both constructors go through the
 * validating one, which throws ZohoOneException on a bad combination before any field is set.
 * toJSONObject writes the values back under the same keys the JSON constructor reads. The setters
 * store values as given, without the constructor's checks.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class GroupByField extends ZODResourceObject {

    private static final Logger LOGGER = Logger.getLogger(GroupByField.class.getName());

    private String fieldId;
    /**
     * Defaults to STRING, but the constructor always overwrites it and substitutes STRING when it
     * is given null.
     */
    private ZohoOneUtil.FieldType fieldType = ZohoOneUtil.FieldType.STRING;
    private ZohoOneUtil.GroupByInstruction instruction;
    private String instructionValue;
    /**
     * -1 means no order was given, and toJSONObject writes groupby_order only when the value is
     * zero or more.
     */
    private int groupByOrder = -1;

    /**
     * Checks run in a fixed order: first the field id, then that an instruction needing a value
     * has one, then that the instruction suits the field type. The type check runs only after a
     * null type has been turned into STRING, so a field with no type is judged as STRING.
     */
    public GroupByField(String fieldId, ZohoOneUtil.FieldType fieldType, ZohoOneUtil.GroupByInstruction instruction, String instructionValue, int groupByOrder) throws ZohoOneException {
        if (!ZODUtil.isValid(fieldId)) {
            LOGGER.log(Level.WARNING, "GroupByField fieldId is null or empty");
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        } else if ((instruction != null) && instruction.requiresValue() && (instructionValue == null)) {
            LOGGER.log(Level.WARNING, "GroupByInstruction {0} requires instruction_value", instruction.name());
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        } else {
            fieldType = fieldType != null ? fieldType : ZohoOneUtil.FieldType.STRING;
            // An instruction is optional; only a non-null one is matched against the field type.
            if (instruction != null && !instruction.isSupportedFor(fieldType)) {
                LOGGER.log(Level.WARNING, "GroupByInstruction {0} is not supported for FieldType {1}", new Object[] {instruction.name(), fieldType.name()});
                throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
            }
        }
        
        this.fieldId = fieldId;
        this.fieldType = fieldType;
        this.instruction = instruction;
        this.instructionValue = instructionValue;
        this.groupByOrder = groupByOrder;
    }

    /**
     * Reads the same keys toJSONObject writes. A missing field_id comes back from optString as an
     * empty string and goes to the id check. A missing groupby_order becomes -1, so it is left out
     * when the object is written back.
     */
    public GroupByField(JSONObject json) throws ZohoOneException {
        this(
            json.optString("field_id"),
            parseFieldType(json),
            ZohoOneUtil.GroupByInstruction.getInstanceByName(json.optString("instruction", null)),
            json.optString("instruction_value", null),
            json.optInt("groupby_order", -1)
        );
        // Keeps the source object on the inherited json field, which Java allows only after the
        // delegating this(...) call has returned.
        this.json = json;
    }

    /**
     * A missing field_type, or one that ZODUtil.isValid rejects, yields STRING; any other string
     * goes to getFieldTypeInstance, which may throw the declared ZohoOneException.
     */
    private static ZohoOneUtil.FieldType parseFieldType(JSONObject json) throws ZohoOneException {
        ZohoOneUtil.FieldType fieldType = ZohoOneUtil.FieldType.STRING;
        String fieldTypeStr = json.optString("field_type", null);
        if (ZODUtil.isValid(fieldTypeStr)) {
            fieldType = ZohoOneUtil.FieldType.getFieldTypeInstance(fieldTypeStr);
        }
        return fieldType;
    }

    public String getFieldId() {
        return this.fieldId;
    }

    public GroupByField setFieldId(String fieldId) {
        this.fieldId = fieldId;
        return this;
    }

    public ZohoOneUtil.FieldType getFieldType() {
        return this.fieldType;
    }

    public GroupByField setFieldType(ZohoOneUtil.FieldType fieldType) {
        this.fieldType = fieldType;
        return this;
    }

    public ZohoOneUtil.GroupByInstruction getInstruction() {
        return this.instruction;
    }

    public GroupByField setInstruction(ZohoOneUtil.GroupByInstruction instruction) {
        this.instruction = instruction;
        return this;
    }

    public String getInstructionValue() {
        return this.instructionValue;
    }

    public GroupByField setInstructionValue(String instructionValue) {
        this.instructionValue = instructionValue;
        return this;
    }

    public boolean hasInstruction() {
        return this.instruction != null;
    }

    public int getGroupByOrder() {
        return this.groupByOrder;
    }

    public GroupByField setGroupByOrder(int groupByOrder) {
        this.groupByOrder = groupByOrder;
        return this;
    }

    @Override
    public JSONObject toJSONObject() {
        addProperty("field_id", this.fieldId);
        if (this.fieldType != null) {
            addProperty("field_type", this.fieldType.name());
        }
        if (this.instruction != null) {
            addProperty("instruction", this.instruction.name());
        }
        if (this.instructionValue != null) {
            addProperty("instruction_value", this.instructionValue);
        }
        if (this.groupByOrder >= 0) {
            addProperty("groupby_order", this.groupByOrder);
        }
        return super.toJSONObject();
    }
}
