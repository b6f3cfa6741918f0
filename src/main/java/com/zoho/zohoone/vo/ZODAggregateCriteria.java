/*
 * Holds an aggregation request (group-by fields, an operation, a field to aggregate and an
 * include-for-all flag), built from values or from JSON and written back to JSON. Both
 * construction paths pass through the value constructor's checks. The setters return this for
 * chaining and skip those checks.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZODAggregateCriteria extends ZODResourceObject {
	
	private static final Logger LOGGER = Logger.getLogger(ZODAggregateCriteria.class.getName());
	
	private List<String> groupByFieldList;
	private ZODUtil.AggregateOperation operation;
	private String fieldToAggregate;
	private Boolean includeResultForAll;
	
	public ZODAggregateCriteria(List<String> groupByFieldList, ZODUtil.AggregateOperation operation, String fieldToAggregate, boolean includeResultForAll) throws ZohoOneException {
		// Checked first so the COUNT comparison below never meets null.
		if (operation == null) {
			LOGGER.log(Level.WARNING, "AggregateOperation Value is null");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.groupByFieldList = groupByFieldList;
		this.operation = operation;
		// COUNT needs no field: COUNT with an empty field passes, while any other operation with
		// that field throws.
		if (operation != ZODUtil.AggregateOperation.COUNT && !ZODUtil.isValid(fieldToAggregate)) {
			LOGGER.log(Level.WARNING, "Field To Aggregate Value is null");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.fieldToAggregate = fieldToAggregate;
		this.includeResultForAll = includeResultForAll;
	}

	public ZODAggregateCriteria(JSONObject aggregateCriteria) throws ZohoOneException {
		// Missing keys take org.json defaults: optString gives "" and optBoolean gives false. A
		// null from getInstanceByName is rejected by the null check.
		this(ZODUtil.toList(aggregateCriteria.optJSONArray("groupby_fields")), ZODUtil.AggregateOperation.getInstanceByName(aggregateCriteria.optString("operation")), aggregateCriteria.optString("field_to_aggregate"), aggregateCriteria.optBoolean("include_result_for_all"));
		// Assigned after delegation because this() must come first; it keeps the source object in
		// the inherited json field.
		json = aggregateCriteria;
	}

	public List<String> getGroupByFieldList() {
		return groupByFieldList;
	}

	public ZODAggregateCriteria setGroupByFieldList(List<String> groupByFieldList) {
		this.groupByFieldList = groupByFieldList;
		return this;
	}

	public ZODUtil.AggregateOperation getOperation() {
		return operation;
	}

	public ZODAggregateCriteria setOperation(ZODUtil.AggregateOperation operation) {
		this.operation = operation;
		return this;
	}

	public String getFieldToAggregate() {
		return fieldToAggregate;
	}

	public ZODAggregateCriteria setFieldToAggregate(String fieldToAggregate) {
		this.fieldToAggregate = fieldToAggregate;
		return this;
	}

	public boolean canIncludeResultForAll() {
		// Unboxes the Boolean field, which every assignment here fills from a primitive.
		return includeResultForAll;
	}

	public ZODAggregateCriteria setIncludeResultForAll(boolean includeResultForAll) {
		this.includeResultForAll = includeResultForAll;
		return this;
	}

	@Override
	public JSONObject toJSONObject() {
		
		addProperty("field_to_aggregate", fieldToAggregate);
		// name() needs a non-null operation, which setOperation does not enforce.
		addProperty("operation", operation.name());
		addProperty("groupby_fields", ZODUtil.toJSONArray(groupByFieldList));
		addProperty("include_result_for_all", includeResultForAll);
		
		// The properties are added first so the superclass result includes them.
		return super.toJSONObject();
	}

}
