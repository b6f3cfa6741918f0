/*
 * Maps each widget filter operator to a stable numeric id and a prebuilt operator description.
 * Each description is either a direct comparison taken from ZODDirectOperator or a relative date
 * operator built from RelativeField and BridgeOperator constants in ZODWidgetConstants. Callers
 * look up a constant by name or by id. They should then check isDirectOperator or
 * isRelativeOperator before calling the matching typed getter, because the typed getters and the
 * helpers built on them cast without checking.
 */
package com.zoho.zohoone.widget;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.vo.widget.ZODDirectOperatorVO;
import com.zoho.zohoone.vo.widget.ZODFilterOperatorVO;
import com.zoho.zohoone.vo.widget.ZODRelativeOperatorVO;
import com.zoho.zohoone.widget.ZODWidgetConstants.BridgeOperator;
import com.zoho.zohoone.widget.ZODWidgetConstants.RelativeField;

/**
 * Ids are grouped in blocks by kind and are not the ordinal: 1–20 direct, 31–57 this/last/next
 * period, 61–78 last/next X units, 101–204 bridged points, 601–661 day spans from a date or value,
 * and 1201–1411 fixed counts. Each id appears once, and getInstanceById relies on that because it
 * returns the first match.
 */
public enum ZODFilterOperator {
	IN(1, ZODDirectOperator.IN),
	NOT_IN(2, ZODDirectOperator.NOT_IN),
	IS(3, ZODDirectOperator.IS),
	IS_NOT(4, ZODDirectOperator.IS_NOT),
	BETWEEN(5, ZODDirectOperator.BETWEEN),
	NOT_BETWEEN(6, ZODDirectOperator.NOT_BETWEEN),
	BETWEEN_MULTIPLE(7, ZODDirectOperator.BETWEEN_MULTIPLE),
	NOT_BETWEEN_MULTIPLE(8, ZODDirectOperator.NOT_BETWEEN_MULTIPLE),
	GREATER_THAN(9, ZODDirectOperator.GREATER_THAN),
	GREATER_THAN_EQUAL(10, ZODDirectOperator.GREATER_THAN_EQUAL),
	LESSER_THAN(11, ZODDirectOperator.LESSER_THAN),
	LESSER_THAN_EQUAL(12, ZODDirectOperator.LESSER_THAN_EQUAL),
	CONTAINS(13, ZODDirectOperator.CONTAINS),
	NOT_CONTAINS(14, ZODDirectOperator.NOT_CONTAINS),
	STARTS_WITH(15, ZODDirectOperator.STARTS_WITH),
	NOT_STARTS_WITH(16, ZODDirectOperator.NOT_STARTS_WITH),
	ENDS_WITH(17, ZODDirectOperator.ENDS_WITH),
	NOT_ENDS_WITH(18, ZODDirectOperator.NOT_ENDS_WITH),
	LIKE(19, ZODDirectOperator.LIKE),
	NOT_LIKE(20, ZODDirectOperator.NOT_LIKE),
	
	THIS_HOUR(31, RelativeField.THIS_HOUR),
	TODAY(32, RelativeField.THIS_DAY),
	THIS_WEEK(33, RelativeField.THIS_WEEK),
	THIS_MONTH(34, RelativeField.THIS_MONTH),
	THIS_QUARTER(35, RelativeField.THIS_QUARTER),
	THIS_YEAR(36, RelativeField.THIS_YEAR),
	THIS_FISCAL_YEAR(37, RelativeField.THIS_FISCAL_YEAR),
	
	LAST_HOUR(41, RelativeField.LAST_HOUR),
	YESTERDAY(42, RelativeField.LAST_DAY),
	LAST_WEEK(43, RelativeField.LAST_WEEK),
	LAST_MONTH(44, RelativeField.LAST_MONTH),
	LAST_QUARTER(45, RelativeField.LAST_QUARTER),
	LAST_YEAR(46, RelativeField.LAST_YEAR),
	LAST_FISCAL_YEAR(47, RelativeField.LAST_FISCAL_YEAR),
	
	NEXT_HOUR(51, RelativeField.NEXT_HOUR),
	TOMORROW(52, RelativeField.NEXT_DAY),
	NEXT_WEEK(53, RelativeField.NEXT_WEEK),
	NEXT_MONTH(54, RelativeField.NEXT_MONTH),
	NEXT_QUARTER(55, RelativeField.NEXT_QUARTER),
	NEXT_YEAR(56, RelativeField.NEXT_YEAR),
	NEXT_FISCAL_YEAR(57, RelativeField.NEXT_FISCAL_YEAR),
	
	LAST_X_MINUTES(61, RelativeField.LAST_X_MINUTES),
	LAST_X_HOURS(62, RelativeField.LAST_X_HOURS),
	LAST_X_DAYS(63, RelativeField.LAST_X_DAYS),
	LAST_X_WEEKS(64, RelativeField.LAST_X_WEEKS),
	LAST_X_MONTHS(65, RelativeField.LAST_X_MONTHS),
	LAST_X_QUARTERS(66, RelativeField.LAST_X_QUARTERS),
	LAST_X_YEARS(67, RelativeField.LAST_X_YEARS),
	LAST_X_FISCAL_YEAR(68, RelativeField.LAST_X_FISCAL_YEAR),
	
	NEXT_X_MINUTES(71, RelativeField.NEXT_X_MINUTES),
	NEXT_X_HOURS(72, RelativeField.NEXT_X_HOURS),
	NEXT_X_DAYS(73, RelativeField.NEXT_X_DAYS),
	NEXT_X_WEEKS(74, RelativeField.NEXT_X_WEEKS),
	NEXT_X_MONTHS(75, RelativeField.NEXT_X_MONTHS),
	NEXT_X_QUARTERS(76, RelativeField.NEXT_X_QUARTERS),
	NEXT_X_YEARS(77, RelativeField.NEXT_X_YEARS),
	NEXT_X_FISCAL_YEAR(78, RelativeField.NEXT_X_FISCAL_YEAR),
	
	/**
	 * A bridge constant pairs a comparison with one point in time and has no prefix. For example,
	 * AFTER_TODAY combines BridgeOperator.AFTER (greater than, index 1) with THIS_DAY.
	 */
	FROM_THIS_SECOND(101, BridgeOperator.FROM, RelativeField.THIS_SECOND),
	AFTER_THIS_SECOND(102, BridgeOperator.AFTER, RelativeField.THIS_SECOND),
	TILL_THIS_SECOND(103, BridgeOperator.TILL, RelativeField.THIS_SECOND),
	BEFORE_THIS_SECOND(104, BridgeOperator.BEFORE, RelativeField.THIS_SECOND),
	
	FROM_THIS_MINUTE(121, BridgeOperator.FROM, RelativeField.THIS_MINUTE),
	AFTER_THIS_MINUTE(122, BridgeOperator.AFTER, RelativeField.THIS_MINUTE),
	TILL_THIS_MINUTE(123, BridgeOperator.TILL, RelativeField.THIS_MINUTE),
	BEFORE_THIS_MINUTE(124, BridgeOperator.BEFORE, RelativeField.THIS_MINUTE),
	
	FROM_TODAY(201, BridgeOperator.FROM, RelativeField.THIS_DAY),
	AFTER_TODAY(202, BridgeOperator.AFTER, RelativeField.THIS_DAY),
	TILL_TODAY(203, BridgeOperator.TILL, RelativeField.THIS_DAY),
	BEFORE_TODAY(204, BridgeOperator.BEFORE, RelativeField.THIS_DAY),
	
	/**
	 * These are the only constants built with a non-null prefix: a LAST_X_DAYS or NEXT_X_DAYS span
	 * joined by FROM to a $DATE or $VALUE field.
	 */
	LAST_X_DAYS_FROM_$DATE(601, RelativeField.LAST_X_DAYS, BridgeOperator.FROM, RelativeField.$DATE),
	NEXT_X_DAYS_FROM_$DATE(611, RelativeField.NEXT_X_DAYS, BridgeOperator.FROM, RelativeField.$DATE),
	LAST_X_DAYS_FROM_$VALUE(651, RelativeField.LAST_X_DAYS, BridgeOperator.FROM, RelativeField.$VALUE),
	NEXT_X_DAYS_FROM_$VALUE(661, RelativeField.NEXT_X_DAYS, BridgeOperator.FROM, RelativeField.$VALUE),
	
	LAST_7_DAYS(1201, RelativeField.LAST_7_DAYS),
	NEXT_7_DAYS(1211, RelativeField.NEXT_7_DAYS),
	LAST_3_MONTHS(1301, RelativeField.LAST_3_MONTHS),
	NEXT_3_MONTHS(1311, RelativeField.NEXT_3_MONTHS),
	LAST_6_MONTHS(1401, RelativeField.LAST_6_MONTHS),
	NEXT_6_MONTHS(1411, RelativeField.NEXT_6_MONTHS),
	
	;
	
	/**
	 * Holds a ZODDirectOperatorVO or a ZODRelativeOperatorVO, depending on which constructor ran;
	 * the is/get pairs below test and cast this field.
	 */
	private final ZODFilterOperatorVO operator;
	private final int id;

	/**
	 * Stores what cloneInstance returns, not the VO object that getDirectOperatorVO hands back.
	 */
	private ZODFilterOperator(int id, ZODDirectOperator directOperatorEnum) {
		this.id = id;
		this.operator = directOperatorEnum.getDirectOperatorVO().cloneInstance();
	}
	
	/**
	 * Handles the period-only form such as TODAY by passing a null bridge, and the next
	 * constructor adds a null prefix.
	 */
	private ZODFilterOperator(int id, RelativeField suffixRelativeFieldEnum) {
		this(id, null, suffixRelativeFieldEnum);
	}

	private ZODFilterOperator(int id, BridgeOperator bridgeOperator, RelativeField suffixRelativeFieldEnum) {
		this(id, null, bridgeOperator, suffixRelativeFieldEnum);
	}

	/**
	 * Every relative path ends here. The suffix is dereferenced, so a null suffix would fail enum
	 * initialisation, while a null prefix is allowed. name() is already set at this point, so the
	 * VO is labelled with the constant's own name, e.g. "LAST_X_DAYS_FROM_$DATE".
	 */
	private ZODFilterOperator(int id, RelativeField prefixRelativeFieldEnum, BridgeOperator bridgeOperator, RelativeField suffixRelativeFieldEnum) {
		this.id = id;
		this.operator = new ZODRelativeOperatorVO(name(), prefixRelativeFieldEnum == null ? null : prefixRelativeFieldEnum.getRelativeField(), bridgeOperator, suffixRelativeFieldEnum.getRelativeField());
	}
	
	public int getId() {
		return this.id;
	}

	public ZODFilterOperatorVO getOperator() {
		return this.operator;
	}

	public boolean isDirectOperator() {
		return this.operator instanceof ZODDirectOperatorVO;
	}
	
	/**
	 * Throws ClassCastException on a relative constant, and isMultipleValuesSupported and
	 * getValueGroupCount share that restriction.
	 */
	public ZODDirectOperatorVO getDirectOperator() {
		return (ZODDirectOperatorVO) this.operator;
	}
	
	public boolean isMultipleValuesSupported() {
		return getDirectOperator().isMultipleValuesAllowed();
	}
	
	public int getValueGroupCount() {
		return getDirectOperator().getValueGroupCount();
	}
	
	public boolean isRelativeOperator() {
		return this.operator instanceof ZODRelativeOperatorVO;
	}
	
	public ZODRelativeOperatorVO getRelativeOperator() {
		return (ZODRelativeOperatorVO) this.operator;
	}

	/**
	 * Returns null when IAMUtil.isValid rejects the name. Otherwise it upper-cases the name, so
	 * "next_7_days" finds NEXT_7_DAYS, and valueOf throws IllegalArgumentException for any name
	 * that matches no constant.
	 */
	public static ZODFilterOperator getInstanceByName(String operatorName) {
		if(!IAMUtil.isValid(operatorName)) {
			return null;
		}
		return valueOf(operatorName.toUpperCase());
	}
	
	/**
	 * Scans all constants and returns null rather than throwing for an unused id such as 21.
	 */
	public static ZODFilterOperator getInstanceById(int id) {
		for(ZODFilterOperator operator : values()) {
			if(operator.getId() == id) {
				return operator;
			}
		}
		return null;
	}
}
