/*
 * Checks how ZODWidgetUtil turns filter operators into ZODWidgetDataFilter objects, and which
 * operators a ZODWidgetFilter accepts for its filter type. Relative operators are resolved against
 * a fixed Wednesday into BETWEEN or one-sided comparisons, with epoch-millisecond strings as
 * values. Stored operators are converted against the current time, a given date or another column.
 * Expected millisecond values are worked out in the JVM's default zone.
 */
package com.zoho.zohoone.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.widget.ZODWidgetDataFilter;
import com.zoho.zohoone.vo.widget.ZODWidgetFilter;
import com.zoho.zohoone.widget.ZODWidgetConstants.FilterType;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Stored filter operators turned into widget data filters, and which operators a widget filter's type accepts. */
class WidgetFilterRulesTest {

	private static final LocalDateTime WED_15_MAY_2024 = LocalDateTime.of(2024, 5, 15, 10, 30);

	/**
	 * Gives the epoch milliseconds of a local time in the JVM's default zone, as the string form
	 * that getFilterValues is compared against. A range end of 23:59:59.999 is the last
	 * millisecond of a day.
	 */
	private static String ms(LocalDateTime dateTime) {
		return String.valueOf(dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
	}

	private static String ms(String dateTime) {
		return ms(LocalDateTime.parse(dateTime));
	}

	/** The relative operator resolved from Wednesday 15 May 2024, 10:30. */
	private static ZODWidgetDataFilter resolve(ZODFilterOperator operator, String... values) throws ZohoOneException {
		// The filter is filled in place from the operator's relative form, the fixed reference
		// time and any extra values, such as a day count.
		ZODWidgetDataFilter filter = new ZODWidgetDataFilter("created_time");
		ZODWidgetUtil.scaleDownRelativeOperator(filter, operator.getRelativeOperator(), WED_15_MAY_2024, List.of(values));
		return filter;
	}

	/** The stored operator and values converted as a widget data filter. */
	private static ZODWidgetDataFilter convert(ZODFilterOperator operator, String... values) throws ZohoOneException {
		// The values are passed as an ArrayList built from the varargs rather than as the List.of
		// list itself.
		return ZODWidgetUtil.convertDBWidgetDataFilter("created_time", operator, new ArrayList<>(List.of(values)));
	}

	private static void assertFilter(ZODDirectOperator operator, List<String> values, ZODWidgetDataFilter filter) {
		assertEquals(operator, filter.getFilterOperator());
		assertEquals(values, filter.getFilterValues());
	}

	@Test
	void thisLastAndNextBecomeBetweenTheirWholeUnitsWithTheirOffsets() throws ZohoOneException {
		// From Wednesday the 15th, this week runs from Sunday the 12th to Saturday the 18th. Range
		// ends stop at the millisecond, not the nanosecond.
		assertFilter(ZODDirectOperator.BETWEEN, List.of(ms("2024-05-12T00:00"), ms("2024-05-18T23:59:59.999")), resolve(ZODFilterOperator.THIS_WEEK));
		assertFilter(ZODDirectOperator.BETWEEN, List.of(ms("2024-05-14T00:00"), ms("2024-05-14T23:59:59.999")), resolve(ZODFilterOperator.YESTERDAY));
		// The three whole days before today are 12, 13 and 14 May; today itself is left out.
		assertFilter(ZODDirectOperator.BETWEEN, List.of(ms("2024-05-12T00:00"), ms("2024-05-14T23:59:59.999")), resolve(ZODFilterOperator.LAST_X_DAYS, "3"));
		// The two months after May run from 1 June to 31 July.
		assertFilter(ZODDirectOperator.BETWEEN, List.of(ms("2024-06-01T00:00"), ms("2024-07-31T23:59:59.999")), resolve(ZODFilterOperator.NEXT_X_MONTHS, "2"));
		// LAST_7_DAYS gives the same shape as LAST_X_DAYS with 7, covering 8 to 14 May.
		assertFilter(ZODDirectOperator.BETWEEN, List.of(ms("2024-05-08T00:00"), ms("2024-05-14T23:59:59.999")), resolve(ZODFilterOperator.LAST_7_DAYS));
	}

	@Test
	void bridgesKeepOneEndOfTheRange() throws ZohoOneException {
		// Each one-sided operator keeps either the start or the end of today, and its strictness
		// decides which. After today starts past the day's last millisecond, and before today ends
		// before its first.
		assertFilter(ZODDirectOperator.GREATER_THAN_EQUAL, List.of(ms("2024-05-15T00:00")), resolve(ZODFilterOperator.FROM_TODAY));
		assertFilter(ZODDirectOperator.GREATER_THAN, List.of(ms("2024-05-15T23:59:59.999")), resolve(ZODFilterOperator.AFTER_TODAY));
		assertFilter(ZODDirectOperator.LESSER_THAN_EQUAL, List.of(ms("2024-05-15T23:59:59.999")), resolve(ZODFilterOperator.TILL_TODAY));
		assertFilter(ZODDirectOperator.LESSER_THAN, List.of(ms("2024-05-15T00:00")), resolve(ZODFilterOperator.BEFORE_TODAY));
	}

	@Test
	void storedOperatorsConvertFromNowFromADateOrOnAColumn() throws ZohoOneException {
		// Today is read both before and after the conversion. The check is skipped if midnight
		// passes in between, since TODAY resolves against the current date.
		LocalDate today = LocalDate.now();
		ZODWidgetDataFilter todays = convert(ZODFilterOperator.TODAY);
		if (today.equals(LocalDate.now())) {
			assertFilter(ZODDirectOperator.BETWEEN, List.of(ms(today.atStartOfDay()), ms(today.atTime(LocalTime.MAX))), todays);
		}

		String jan15 = ms("2024-01-15T00:00");
		// The date arrives as an epoch-millisecond string. Three days before 15 January are the
		// 12th to 14th and three after are the 16th to 18th; the date itself is left out of both.
		assertFilter(ZODDirectOperator.BETWEEN, List.of(ms("2024-01-12T00:00"), ms("2024-01-14T23:59:59.999")), convert(ZODFilterOperator.LAST_X_DAYS_FROM_$DATE, "3", jan15));
		assertFilter(ZODDirectOperator.BETWEEN, List.of(ms("2024-01-16T00:00"), ms("2024-01-18T23:59:59.999")), convert(ZODFilterOperator.NEXT_X_DAYS_FROM_$DATE, "3", jan15));

		// A column-relative operator keeps the other column and a signed day count, negative for
		// LAST and positive for NEXT, with days as the unit.
		ZODWidgetDataFilter lastFive = convert(ZODFilterOperator.LAST_X_DAYS_FROM_$VALUE, "5", "due_time");
		assertEquals(List.of("due_time", List.of("-5"), "days"), List.of(lastFive.getRelativeColumn(), lastFive.getFilterValues(), lastFive.getValueUnit()));
		assertEquals(List.of("5"), convert(ZODFilterOperator.NEXT_X_DAYS_FROM_$VALUE, "5", "due_time").getFilterValues());

		// For BETWEEN the third value becomes the unit and the first two the range. IN keeps every
		// value, km included.
		ZODWidgetDataFilter between = convert(ZODFilterOperator.BETWEEN, "1", "5", "km");
		assertEquals(List.of(List.of("1", "5"), "km"), List.of(between.getFilterValues(), between.getValueUnit()));
		assertEquals(List.of("5", "km"), convert(ZODFilterOperator.IN, "5", "km").getFilterValues());
	}

	@Test
	void aOneValueOrOneRangeFilterKeepsOnlyTheLastValueSet() throws ZohoOneException {
		// For IS and BETWEEN a second setValue replaces the first rather than adding to it.
		// setOffsetValue likewise replaces the -5 read from the JSON.
		assertEquals(List.of("closed"), new ZODWidgetDataFilter("status").setFilterOperator(ZODDirectOperator.IS).setValue("open").setValue("closed").getFilterValues());
		assertEquals(List.of("3", "4"), new ZODWidgetDataFilter("hours").setFilterOperator(ZODDirectOperator.BETWEEN).setValue("1", "2").setValue("3", "4").getFilterValues());
		ZODWidgetDataFilter relative = new ZODWidgetDataFilter(new JSONObject("{filter_id:due, relative_column:due_time, filter_values:['-5']}"));
		assertEquals(List.of("-7"), relative.setOffsetValue("-7").getFilterValues());
	}

	@Test
	void operatorsFitTheirFilterTypesAndAMismatchIsRefused() throws ZohoOneException {
		// Each of these chains must add its operators without throwing. A filter with no type set
		// accepts both CONTAINS and BETWEEN.
		new ZODWidgetFilter("subject").setFilterType(FilterType.STRING).addOperator(ZODFilterOperator.CONTAINS).addOperator(ZODFilterOperator.IN);
		new ZODWidgetFilter("hours").setFilterType(FilterType.INTEGER).addOperator(ZODFilterOperator.BETWEEN).addOperator(ZODFilterOperator.IS);
		new ZODWidgetFilter("done").setFilterType(FilterType.BOOLEAN).addOperator(ZODFilterOperator.IS);
		new ZODWidgetFilter("created_time").setFilterType(FilterType.RELATIVE_DATE).addOperator(ZODFilterOperator.GREATER_THAN).addOperator(ZODFilterOperator.TODAY);
		new ZODWidgetFilter("status").addOperator(ZODFilterOperator.CONTAINS).addOperator(ZODFilterOperator.BETWEEN);

		// A mismatch throws at addOperator: a string refuses GREATER_THAN, an integer refuses
		// CONTAINS, a boolean refuses BETWEEN and a relative date refuses LIKE.
		assertThrows(ZohoOneException.class, () -> new ZODWidgetFilter("subject").setFilterType(FilterType.STRING).addOperator(ZODFilterOperator.GREATER_THAN));
		assertThrows(ZohoOneException.class, () -> new ZODWidgetFilter("hours").setFilterType(FilterType.INTEGER).addOperator(ZODFilterOperator.CONTAINS));
		assertThrows(ZohoOneException.class, () -> new ZODWidgetFilter("done").setFilterType(FilterType.BOOLEAN).addOperator(ZODFilterOperator.BETWEEN));
		assertThrows(ZohoOneException.class, () -> new ZODWidgetFilter("created_time").setFilterType(FilterType.RELATIVE_DATE).addOperator(ZODFilterOperator.LIKE));
		// RELATIVE_DATE accepts TODAY but DATE refuses it, and a filter with no type refuses
		// YESTERDAY.
		assertThrows(ZohoOneException.class, () -> new ZODWidgetFilter("created_time").setFilterType(FilterType.DATE).addOperator(ZODFilterOperator.TODAY));
		assertThrows(ZohoOneException.class, () -> new ZODWidgetFilter("status").addOperator(ZODFilterOperator.YESTERDAY));
	}
}
