/*
 * Computes date ranges for widget time filters from a reference time, a direction (last, this or
 * next), a count and a unit. convertToDate shifts the reference by whole units through the unit's
 * incrementer or decrementer. It then snaps the first date to the start of its unit and the last
 * date to its end. startOf and endOf align quarters and April-to-March fiscal years, apply the
 * unit's temporal adjuster if there is one, and then clear or fill the time fields. Conversions to
 * and from epoch milliseconds use the system default time zone.
 */
package com.zoho.zohoone;

import com.zoho.zohoone.widget.ZODWidgetConstants;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjuster;

public class ZODDateTimeUtil {

	@FunctionalInterface
	public interface DateTimeAdjuster
	{
		LocalDateTime adjust(LocalDateTime date, long value);
	}

	public static LocalDateTime increment(LocalDateTime date, long value, ZODWidgetConstants.Unit unit)
	{
		return unit.getIncrementer().adjust(date, value);
	}

	public static LocalDateTime decrement(LocalDateTime date, long value, ZODWidgetConstants.Unit unit)
	{
		return unit.getDecrementer().adjust(date, value);
	}
	
	public static LocalDateTime startOf(LocalDateTime date, ZODWidgetConstants.Unit unit)
	{
		// Quarters and fiscal years are aligned before the unit's own adjuster runs; for fiscal
		// years, February 2024 maps to April 1, 2023 and May 2024 maps to April 1, 2024.
		if(unit == ZODWidgetConstants.Unit.QUARTERS)
		{
			date = date.with(date.getMonth().firstMonthOfQuarter());
		}
		else if(unit == ZODWidgetConstants.Unit.FISCAL_YEARS) {
		    // Fiscal year starts in April (month 4)
		    date = LocalDateTime.of(date.getYear() - (date.getMonthValue() >= 4 ?  0 : 1), Month.APRIL, 1, date.getHour(),date.getMinute(),date.getSecond(),date.getNano());
		}
		TemporalAdjuster startOfTemporal = unit.getStartOfTemporal();
		if(startOfTemporal!=null)
		{
			date = date.with(startOfTemporal);
		}
		return format(date, unit, true);
	}

	public static LocalDateTime endOf(LocalDateTime date, ZODWidgetConstants.Unit unit)
	{
		if(unit == ZODWidgetConstants.Unit.QUARTERS)
		{
			// The quarter's first month plus two is its last month, so August gives September.
			date = date.with(date.getMonth().firstMonthOfQuarter()).plusMonths(2);
		}
		else if(unit == ZODWidgetConstants.Unit.FISCAL_YEARS) {
		    // Fiscal year ends on March 31 (month 3)
		    date = LocalDateTime.of(date.getYear() + ((date.getMonthValue() >= 4 ?  1 : 0)), Month.MARCH, 31, date.getHour(),date.getMinute(),date.getSecond(),date.getNano());
		}

		TemporalAdjuster endOfTemporal = unit.getEndOfTemporal();
		if(endOfTemporal!=null)
		{
			date = date.with(endOfTemporal);
		}
		return format(date, unit, false);
	}

	private static LocalDateTime format(LocalDateTime date, ZODWidgetConstants.Unit unit, boolean isStartTime)
	{
		// The cases fall through: HOURS sets minute, second and nanos; MINUTES sets second and
		// nanos; SECONDS sets only nanos; NANOS changes nothing. Every other unit sets the whole
		// time to 00:00 or 23:59:59.999999999.
		switch(unit) {
			case HOURS:
				date = date.withMinute(isStartTime ? 0 : 59);
			case MINUTES:
				date = date.withSecond(isStartTime ? 0 : 59);
			case SECONDS:
				date = date.withNano(isStartTime ? 0 : 999_999_999);
			case NANOS:
				break;

			default:
				date = date.with(isStartTime ? LocalTime.MIN : LocalTime.MAX); // this_month, last_month, etc.
		}
		return date;
	}

	public static LocalDateTime[] convertToDate(LocalDateTime relativeOf, ZODWidgetConstants.TimePos timePos, int offset, ZODWidgetConstants.Unit unit)
	{
		LocalDateTime fromDate, toDate;

		// LAST and NEXT first step one unit away, so the range leaves out the current unit, while
		// THIS keeps the reference as it is.
		relativeOf = timePos == ZODWidgetConstants.TimePos.LAST ? decrement(relativeOf, 1, unit) : relativeOf;

		relativeOf = timePos == ZODWidgetConstants.TimePos.NEXT ? increment(relativeOf, 1, unit) : relativeOf;

		fromDate = relativeOf;
		toDate = relativeOf;

		// The range then widens by offset-1 more units. With LAST and offset 3, fromDate is
		// decremented by 1 and then by 2 units, and toDate by 1 unit. With THIS and offset 1,
		// toDate is incremented by 0.
		if(timePos == ZODWidgetConstants.TimePos.LAST)
		{
			fromDate = decrement(fromDate, offset-1, unit);
		}
		else if(timePos == ZODWidgetConstants.TimePos.NEXT || timePos == ZODWidgetConstants.TimePos.THIS)
		{
			toDate = increment(toDate, offset-1, unit);
		}

		return new LocalDateTime[]{startOf(fromDate, unit), endOf(toDate, unit)};
	}

	public static long toMilliSeconds(LocalDateTime datetime) throws ZohoOneException
	{
		return datetime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	
	public static LocalDateTime toLocalDateTime(long milliSeconds)
	{
		return Instant.ofEpochMilli(milliSeconds).atZone(ZoneId.systemDefault()).toLocalDateTime();
	}

}
