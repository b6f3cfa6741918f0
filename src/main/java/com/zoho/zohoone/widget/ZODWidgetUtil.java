/*
 * Turns a stored widget filter operator and its raw string values into a ZODWidgetDataFilter.
 * convertDBWidgetDataFilter is the entry point: direct operators keep their values and may split
 * off a trailing unit, dynamic relative operators become a column, offset and unit, and other
 * relative operators go to scaleDownRelativeOperator. That method resolves them into
 * epoch-millisecond bounds, calling itself once more when a prefix field exists.
 */
package com.zoho.zohoone.widget;

import com.zoho.zohoone.ZODDateTimeUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.widget.ZODRelativeFieldVO;
import com.zoho.zohoone.vo.widget.ZODRelativeOperatorVO;
import com.zoho.zohoone.vo.widget.ZODWidgetDataFilter;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class ZODWidgetUtil {

	/**
	 * Works right to left: the suffix field becomes a date or date range, and a prefix field, if
	 * any, is resolved by a second call with no prefix or bridge, anchored at that result.
	 * relativeOperatorVO and its suffix field must be non-null.
	 */
	public static void scaleDownRelativeOperator(ZODWidgetDataFilter widgetDataFilter, ZODRelativeOperatorVO relativeOperatorVO, LocalDateTime relativeOf, List<String> filterValues) throws ZohoOneException {
	
		ZODUtil.throwErrorIfTrue("widgetDataFilter object cannot be null", widgetDataFilter == null);
		LocalDateTime[] computedDateValues = null;
		ZODRelativeFieldVO prefixField = relativeOperatorVO.getPrefixRelativeField();
		ZODWidgetConstants.BridgeOperator bridgeOperator = relativeOperatorVO.getBridgeOperator();
		ZODRelativeFieldVO suffixField = relativeOperatorVO.getSuffixRelativeField();
		
		if (suffixField.getRelativeFieldType().isDateField()) {

			// An absolute date is the last value, read as epoch milliseconds.
			long dateInMilliSeconds = Long.parseLong(filterValues.get(filterValues.size() -1));
			computedDateValues = new LocalDateTime[] { ZODDateTimeUtil.toLocalDateTime(dateInMilliSeconds) };
		} 
		else {
			
			// When both fields take an offset the prefix's offset comes first: for ["3","2"] the
			// suffix reads 2 here, and the second call, having no prefix, reads 3 at index 0.
			int offsetIndex = (prefixField != null && prefixField.isCanGetOffset() && suffixField.isCanGetOffset()) ? 1 : 0;
			int offset = suffixField.isCanGetOffset() ? Integer.parseInt(filterValues.get(offsetIndex)) : suffixField.getDefaultOffsetValue();
			relativeOf = (relativeOf == null) ? LocalDateTime.now() : relativeOf;
			computedDateValues = ZODDateTimeUtil.convertToDate(relativeOf, suffixField.getTimePos(), offset, suffixField.getUnit());
		}

		ZODDirectOperator computedFilterOperator = ZODDirectOperator.BETWEEN;

		if (bridgeOperator != null) {
			
			// A bridge keeps just one end of a range, picked by its between-value index, and
			// replaces BETWEEN with its own operator.
			if (computedDateValues.length != 1) {
				computedDateValues = new LocalDateTime[] { computedDateValues[bridgeOperator.getBetweenValueIndex()] };
			}
			
			computedFilterOperator = bridgeOperator.getOperatorEquivalent();
		}

		if (prefixField == null) {

			widgetDataFilter.setFilterOperator(computedFilterOperator);

			List<String> computedFilterValues = new ArrayList<>(computedDateValues.length);
			for (LocalDateTime dateValue : computedDateValues) {
				long dateInMilliSeconds = ZODDateTimeUtil.toMilliSeconds(dateValue);
				computedFilterValues.add(String.valueOf(dateInMilliSeconds));
			}

			widgetDataFilter.setFilterValues(computedFilterValues);
		} 
		else {
			
			relativeOf = computedDateValues[0];
			// Nudging the anchor one nanosecond past or before the boundary starts the prefix
			// range just outside it.
			relativeOf = (bridgeOperator == ZODWidgetConstants.BridgeOperator.AFTER) ? relativeOf.plusNanos(1) : relativeOf;
			relativeOf = (bridgeOperator == ZODWidgetConstants.BridgeOperator.BEFORE) ? relativeOf.minusNanos(1) : relativeOf;
			
			
			scaleDownRelativeOperator(widgetDataFilter, new ZODRelativeOperatorVO(relativeOperatorVO.getOperatorId(), null, null, prefixField), relativeOf, filterValues);
		}
	}
	
	/**
	 * When a unit is split off, the passed list itself is shortened, so it must be modifiable.
	 */
	public static ZODWidgetDataFilter convertDBWidgetDataFilter(String filterId, ZODFilterOperator filterOperator, List<String> filterValues) throws ZohoOneException {
		
		ZODWidgetDataFilter widgetDataFilter = new ZODWidgetDataFilter(filterId);

		if (filterOperator.isRelativeOperator()) { // is a relative operator

			ZODRelativeOperatorVO relativeOperatorVO = filterOperator.getRelativeOperator();
			if(relativeOperatorVO.getSuffixRelativeField().getRelativeFieldType().isDynamicField()) {
				ZODRelativeFieldVO prefixFieldVO = relativeOperatorVO.getPrefixRelativeField();
				// LAST makes the offset negative, so an offset of 7 becomes "-7".
				String offset = prefixFieldVO.getTimePos() == ZODWidgetConstants.TimePos.LAST ? "-" : "";
				offset += prefixFieldVO.isCanGetOffset() ?  filterValues.get(0) :  String.valueOf(prefixFieldVO.getDefaultOffsetValue());
				widgetDataFilter.setRelativeColumn(filterValues.get(filterValues.size() -1));
				widgetDataFilter.setOffsetValue(offset);
				widgetDataFilter.setValueUnit(prefixFieldVO.getUnit().getUnitName());
				
				return widgetDataFilter;
			}
			scaleDownRelativeOperator(widgetDataFilter, relativeOperatorVO, null, filterValues);
		} 
		else {
			
			widgetDataFilter.setFilterOperator(ZODDirectOperator.getInstanceByName(filterOperator.name()));
			
			int valueGroupCount = filterOperator.getValueGroupCount();
			int filterValueSize = filterValues.size();
			
			// A trailing unit is recognised by count: a two-value operator with an odd count, e.g.
			// ["10","20","days"] (3 % 2 = 1), or a single-value operator without multiple values
			// holding exactly two, e.g. ["5","hours"].
			boolean isBetweenWithUnit = valueGroupCount == 2 && (filterValueSize % valueGroupCount != 0);
			boolean isValueWithUnit = valueGroupCount == 1 && (filterValueSize == valueGroupCount + 1 && !filterOperator.isMultipleValuesSupported());
			
			if (isValueWithUnit || isBetweenWithUnit) {
				widgetDataFilter.setValueUnit(filterValues.remove(filterValueSize -1));
			}
			
			widgetDataFilter.setFilterValues(filterValues);
		}
		
		return widgetDataFilter;
	}
}
