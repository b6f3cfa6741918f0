/*
 * Defines the nested enums used to describe widget filters: value types and groups of them, time
 * units with their date arithmetic, positions in time, bridge comparisons, and relative date
 * fields. Each RelativeField constant builds one ZODRelativeFieldVO at class load, either from a
 * TimePos, a Unit and an offset, or from a bare RelativeFieldType for the $DATE and $VALUE
 * placeholders. ZODFilterOperator combines these fields with BridgeOperator constants into
 * relative operators.
 */
package com.zoho.zohoone.widget;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODDateTimeUtil.DateTimeAdjuster;
import com.zoho.zohoone.vo.widget.ZODRelativeFieldVO;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjuster;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.List;

public class ZODWidgetConstants {
	public static enum TimePos{
		LAST,
		THIS,
		NEXT
	}
	
	/**
	 * Each unit supplies a DateTimeAdjuster pair that moves a LocalDateTime forward or back by an
	 * offset of that unit. Some units also supply adjusters that snap a date to the first and last
	 * day of its enclosing period. NANOS through DAYS and FISCAL_YEARS pass null for both
	 * adjusters, so callers must handle a null start or end.
	 */
	public static enum Unit{
		NANOS			(LocalDateTime::plusNanos, LocalDateTime::minusNanos),
		SECONDS			(LocalDateTime::plusSeconds, LocalDateTime::minusSeconds),
		MINUTES			(LocalDateTime::plusMinutes, LocalDateTime::minusMinutes),
		HOURS			(LocalDateTime::plusHours, LocalDateTime::minusHours),
		DAYS			(LocalDateTime::plusDays, LocalDateTime::minusDays),
		/**
		 * Weeks run Sunday to Saturday. For a Wednesday, the start adjuster moves back to the
		 * preceding Sunday and the end adjuster forward to the following Saturday; a date already
		 * on that day stays put.
		 */
		WEEKS			(LocalDateTime::plusWeeks, LocalDateTime::minusWeeks, TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY), TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY)),
		MONTHS			(LocalDateTime::plusMonths, LocalDateTime::minusMonths, TemporalAdjusters.firstDayOfMonth(), TemporalAdjusters.lastDayOfMonth()),
		/**
		 * A quarter offset becomes three times as many months, so an offset of 2 adds or subtracts
		 * six months. The boundary adjusters here snap to the first and last day of the month.
		 */
		QUARTERS		((datetime, offset) -> datetime.plusMonths(offset * 3L), (datetime, offset) -> datetime.minusMonths(offset * 3L), TemporalAdjusters.firstDayOfMonth(), TemporalAdjusters.lastDayOfMonth()),
		YEARS			(LocalDateTime::plusYears, LocalDateTime::minusYears, TemporalAdjusters.firstDayOfYear(), TemporalAdjusters.lastDayOfYear()),
		FISCAL_YEARS	(LocalDateTime::plusYears, LocalDateTime::minusYears),
		;
		
		private final DateTimeAdjuster incrementer;
		private final DateTimeAdjuster decrementer;
		private final TemporalAdjuster startOfTemporal;
		private final TemporalAdjuster endOfTemporal;
		
		private Unit(DateTimeAdjuster incrementer, DateTimeAdjuster decrementer) {
			this(incrementer, decrementer, null, null);
		}
		
		private Unit(DateTimeAdjuster incrementer, DateTimeAdjuster decrementer, TemporalAdjuster startOfTemporal, TemporalAdjuster endOfTemporal) {
			this.incrementer = incrementer;
			this.decrementer = decrementer;
			this.startOfTemporal = startOfTemporal;
			this.endOfTemporal = endOfTemporal;
		}

		public DateTimeAdjuster getIncrementer() {
			return incrementer;
		}

		public DateTimeAdjuster getDecrementer() {
			return decrementer;
		}

		public TemporalAdjuster getStartOfTemporal() {
			return this.startOfTemporal;
		}

		public TemporalAdjuster getEndOfTemporal() {
			return this.endOfTemporal;
		}

		/**
		 * Gives the lower-cased constant name, e.g. FISCAL_YEARS gives "fiscal_years".
		 */
		public String getUnitName() {
			return name().toLowerCase();
		}
	}
	
	/**
	 * Each bridge names the direct comparison it stands for and which of two bound values it
	 * reads. FROM and BEFORE use index 0, and AFTER and TILL use index 1.
	 */
	public static enum BridgeOperator{
		FROM(ZODDirectOperator.GREATER_THAN_EQUAL, 0), //inclusive of its value
		AFTER(ZODDirectOperator.GREATER_THAN, 1),
		TILL(ZODDirectOperator.LESSER_THAN_EQUAL, 1), //inclusive of its value
		BEFORE(ZODDirectOperator.LESSER_THAN, 0),
		;
		
		private final ZODDirectOperator operatorEquivalent;
		private final int betweenValueIndex;
		
		private BridgeOperator(ZODDirectOperator filterOperator, int betweenValueIndex) {
			operatorEquivalent = filterOperator;
			this.betweenValueIndex = betweenValueIndex;
		}
		
		public ZODDirectOperator getOperatorEquivalent() {
			return this.operatorEquivalent;
		}

		public int getBetweenValueIndex() {
			return this.betweenValueIndex;
		}
	}
	
	public static enum RelativeFieldType {
		DATE,
		DYNAMIC_VALUE,
		RELATIVE_DATE,
		;
		
		public boolean isDateField() {
			return this == DATE;
		}

		public boolean isDynamicField() {
			return this == DYNAMIC_VALUE;
		}

		public boolean isRelativeField() {
			return this == RELATIVE_DATE;
		}
	}


	public static enum FilterType {
		STRING,
		DATE,
		INTEGER,
		RELATIVE_DATE,
		INTEGER_WITH_UNIT,
		BOOLEAN,
		DROPDOWN,
		
		;
		public boolean isDropDownFilter() {
			return this == DROPDOWN;
		}

		public boolean isRelativeDateFilter() {
			return this == RELATIVE_DATE;
		}
	
		public boolean isIntegerWithUnitFilter() {
			return this == INTEGER_WITH_UNIT;
		}
	
		/**
		 * Follows the same rule as ZODFilterOperator.getInstanceByName: null when IAMUtil.isValid
		 * rejects the name, otherwise a case-insensitive valueOf that throws for unknown names.
		 */
		public static FilterType getInstanceByName(String name) {
			if(!IAMUtil.isValid(name)) {
				return null;
			}
			return FilterType.valueOf(name.toUpperCase());
	    }
	}

	/**
	 * DATE belongs to both groups, while RELATIVE_DATE and DROPDOWN belong to neither.
	 */
	public static enum FilterTypeGroup {
		NUMERIC(FilterType.DATE, FilterType.INTEGER, FilterType.INTEGER_WITH_UNIT),
		NON_RELATIVE(FilterType.STRING, FilterType.DATE, FilterType.INTEGER, FilterType.INTEGER_WITH_UNIT, FilterType.BOOLEAN),
		;
		private List<FilterType> filterTypeList;
		
		private FilterTypeGroup(FilterType... filterTypes) {
			// Arrays.asList returns a fixed-size list backed by the varargs array, so add or
			// remove on the list from getFilterTypeList throws UnsupportedOperationException.
			filterTypeList = Arrays.asList(filterTypes);
		}

		public List<FilterType> getFilterTypeList() {
			return filterTypeList;
		}
	}

	/**
	 * $DATE and $VALUE are placeholders typed DATE and DYNAMIC_VALUE with no time position or
	 * unit. Every other constant is RELATIVE_DATE.
	 */
	public static enum RelativeField {
		$DATE(RelativeFieldType.DATE),
		$VALUE(RelativeFieldType.DYNAMIC_VALUE),
		
		THIS_SECOND(TimePos.THIS, Unit.SECONDS),
		THIS_MINUTE(TimePos.THIS, Unit.MINUTES),
		THIS_HOUR(TimePos.THIS, Unit.HOURS),
		THIS_DAY(TimePos.THIS, Unit.DAYS),
		THIS_WEEK(TimePos.THIS, Unit.WEEKS),
		THIS_MONTH(TimePos.THIS, Unit.MONTHS),
		THIS_QUARTER(TimePos.THIS, Unit.QUARTERS),
		THIS_YEAR(TimePos.THIS, Unit.YEARS),
		THIS_FISCAL_YEAR(TimePos.THIS, Unit.FISCAL_YEARS),
		
		LAST_SECOND(TimePos.LAST, Unit.SECONDS),
		LAST_MINUTE(TimePos.LAST, Unit.MINUTES),
		LAST_HOUR(TimePos.LAST, Unit.HOURS),
		LAST_DAY(TimePos.LAST, Unit.DAYS),
		LAST_WEEK(TimePos.LAST, Unit.WEEKS),
		LAST_MONTH(TimePos.LAST, Unit.MONTHS),
		LAST_QUARTER(TimePos.LAST, Unit.QUARTERS),
		LAST_YEAR(TimePos.LAST, Unit.YEARS),
		LAST_FISCAL_YEAR(TimePos.LAST, Unit.FISCAL_YEARS),
		
		NEXT_SECOND(TimePos.NEXT, Unit.SECONDS),
		NEXT_MINUTE(TimePos.NEXT, Unit.MINUTES),
		NEXT_HOUR(TimePos.NEXT, Unit.HOURS),
		NEXT_DAY(TimePos.NEXT, Unit.DAYS),
		NEXT_WEEK(TimePos.NEXT, Unit.WEEKS),
		NEXT_MONTH(TimePos.NEXT, Unit.MONTHS),
		NEXT_QUARTER(TimePos.NEXT, Unit.QUARTERS),
		NEXT_YEAR(TimePos.NEXT, Unit.YEARS),
		NEXT_FISCAL_YEAR(TimePos.NEXT, Unit.FISCAL_YEARS),
		
		/**
		 * The X variants set canGetOffset true and keep the default offset of 1 unit.
		 */
		LAST_X_MINUTES(TimePos.LAST, Unit.MINUTES, true),
		LAST_X_HOURS(TimePos.LAST, Unit.HOURS, true),
		LAST_X_DAYS(TimePos.LAST, Unit.DAYS, true),
		LAST_X_WEEKS(TimePos.LAST, Unit.WEEKS, true),
		LAST_X_MONTHS(TimePos.LAST, Unit.MONTHS, true),
		LAST_X_QUARTERS(TimePos.LAST, Unit.QUARTERS, true),
		LAST_X_YEARS(TimePos.LAST, Unit.YEARS, true),
		LAST_X_FISCAL_YEAR(TimePos.LAST, Unit.FISCAL_YEARS, true),
		
		NEXT_X_MINUTES(TimePos.NEXT, Unit.MINUTES, true),
		NEXT_X_HOURS(TimePos.NEXT, Unit.HOURS, true),
		NEXT_X_DAYS(TimePos.NEXT, Unit.DAYS, true),
		NEXT_X_WEEKS(TimePos.NEXT, Unit.WEEKS, true),
		NEXT_X_MONTHS(TimePos.NEXT, Unit.MONTHS, true),
		NEXT_X_QUARTERS(TimePos.NEXT, Unit.QUARTERS, true),
		NEXT_X_YEARS(TimePos.NEXT, Unit.YEARS, true),
		NEXT_X_FISCAL_YEAR(TimePos.NEXT, Unit.FISCAL_YEARS, true),
		
		/**
		 * Fixed spans store their count as the default offset with canGetOffset false. For
		 * example, LAST_3_MONTHS is LAST, MONTHS, offset 3.
		 */
		LAST_7_DAYS(TimePos.LAST, Unit.DAYS, 7, false),
		NEXT_7_DAYS(TimePos.NEXT, Unit.DAYS, 7, false),
		
		LAST_3_MONTHS(TimePos.LAST, Unit.MONTHS, 3, false),
		LAST_6_MONTHS(TimePos.LAST, Unit.MONTHS, 6, false),
		NEXT_3_MONTHS(TimePos.NEXT, Unit.MONTHS, 3, false),
		NEXT_6_MONTHS(TimePos.NEXT, Unit.MONTHS, 6, false),
		;
		
		/**
		 * Built once per constant, and getRelativeField returns this same object every time.
		 * Filter operators that name the same field therefore receive the same instance, e.g.
		 * TODAY and FROM_TODAY both get THIS_DAY's object.
		 */
		private ZODRelativeFieldVO relativeField;
		
		private RelativeField(RelativeFieldType relativeFieldType) {
			this.relativeField = new ZODRelativeFieldVO(relativeFieldType);
		}
		
		private RelativeField(TimePos timePos, Unit unit) {
			this(timePos, unit, false);
		}
		
		/**
		 * Single-period constants such as LAST_MONTH pass through here with canGetOffset false,
		 * and all reach the four-argument constructor with offset 1.
		 */
		private RelativeField(TimePos timePos, Unit unit, boolean canGetOffset) {
			this(timePos, unit, 1, canGetOffset);
		}

		private RelativeField(TimePos timePos, Unit unit, int defaultOffsetValue, boolean canGetOffset) {
			this.relativeField = new ZODRelativeFieldVO(RelativeFieldType.RELATIVE_DATE, timePos, unit, defaultOffsetValue, canGetOffset);
		}

		public ZODRelativeFieldVO getRelativeField() {
			return this.relativeField;
		}
	}
}
