/*
 * Checks that ZODDateTimeUtil.convertToDate turns a reference time, a position, a count and a unit
 * into a two-element array. The array holds the first and last instant of whole units, with the
 * end given to the nanosecond.
 */
package com.zoho.zohoone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

import com.zoho.zohoone.widget.ZODWidgetConstants.TimePos;
import com.zoho.zohoone.widget.ZODWidgetConstants.Unit;

class ZODDateTimeUtilTest {

	/**
	 * A Wednesday in the middle of a month and of an hour, so each expected range shows where its
	 * unit is cut.
	 */
	private static final LocalDateTime WED_15_MAY_2024 = LocalDateTime.of(2024, 5, 15, 10, 30);

	private static void assertRange(String from, String to, LocalDateTime[] range) {
		assertEquals(LocalDateTime.parse(from), range[0]);
		assertEquals(LocalDateTime.parse(to), range[1]);
	}

	@Test
	void thisLastAndNextCoverWholeUnitsWithOffsets() {
		assertRange("2024-05-01T00:00", "2024-05-31T23:59:59.999999999", ZODDateTimeUtil.convertToDate(WED_15_MAY_2024, TimePos.THIS, 1, Unit.MONTHS));
		// LAST skips the current unit, so the three months before May are February to April.
		assertRange("2024-02-01T00:00", "2024-04-30T23:59:59.999999999", ZODDateTimeUtil.convertToDate(WED_15_MAY_2024, TimePos.LAST, 3, Unit.MONTHS));
		// Weeks run from Sunday to Saturday. This week is 12 to 18 May, so the next two weeks
		// start on the 19th.
		assertRange("2024-05-19T00:00", "2024-06-01T23:59:59.999999999", ZODDateTimeUtil.convertToDate(WED_15_MAY_2024, TimePos.NEXT, 2, Unit.WEEKS));
		assertRange("2024-05-15T09:00", "2024-05-15T09:59:59.999999999", ZODDateTimeUtil.convertToDate(WED_15_MAY_2024, TimePos.LAST, 1, Unit.HOURS));
	}

	@Test
	void quartersAndFiscalYearsStartAtTheirFirstMonth() {
		assertRange("2024-04-01T00:00", "2024-06-30T23:59:59.999999999", ZODDateTimeUtil.convertToDate(WED_15_MAY_2024, TimePos.THIS, 1, Unit.QUARTERS));
		assertRange("2024-07-01T00:00", "2024-12-31T23:59:59.999999999", ZODDateTimeUtil.convertToDate(WED_15_MAY_2024, TimePos.NEXT, 2, Unit.QUARTERS));
		// The fiscal year here starts in April, so 15 May 2024 falls in April 2024 to March 2025.
		assertRange("2024-04-01T00:00", "2025-03-31T23:59:59.999999999", ZODDateTimeUtil.convertToDate(WED_15_MAY_2024, TimePos.THIS, 1, Unit.FISCAL_YEARS));
		// February 2025 still lies in the year that began in April 2024, so the last fiscal year
		// begins in April 2023.
		assertRange("2023-04-01T00:00", "2024-03-31T23:59:59.999999999", ZODDateTimeUtil.convertToDate(LocalDateTime.of(2025, 2, 1, 0, 0), TimePos.LAST, 1, Unit.FISCAL_YEARS));
	}
}
