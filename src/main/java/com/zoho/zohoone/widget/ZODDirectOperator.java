/*
 * Enumerates the direct filter operators, each bound at construction to a ZODDirectOperatorVO.
 * That object records the operator's name, the filter types it accepts, how many value groups it
 * takes and whether a group may hold several values. The overloaded constructors all funnel into
 * the last one, which fills in defaults of one value group and no multiple values.
 * getInstanceByName looks an operator up by its exact constant name.
 */
package com.zoho.zohoone.widget;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.vo.widget.ZODDirectOperatorVO;

import java.util.Arrays;
import java.util.List;

public enum ZODDirectOperator
{
	IN(ZODWidgetConstants.FilterTypeGroup.NON_RELATIVE, true),
	NOT_IN(ZODWidgetConstants.FilterTypeGroup.NON_RELATIVE, true),
	IS(ZODWidgetConstants.FilterTypeGroup.NON_RELATIVE),
	IS_NOT(ZODWidgetConstants.FilterTypeGroup.NON_RELATIVE),
	/**
	 * Range operators take two value groups; the _MULTIPLE variants also set multipleValuesAllowed
	 * to true.
	 */
	BETWEEN(ZODWidgetConstants.FilterTypeGroup.NUMERIC, 2),
	NOT_BETWEEN(ZODWidgetConstants.FilterTypeGroup.NUMERIC, 2),
	BETWEEN_MULTIPLE(ZODWidgetConstants.FilterTypeGroup.NUMERIC, 2, true),
	NOT_BETWEEN_MULTIPLE(ZODWidgetConstants.FilterTypeGroup.NUMERIC, 2, true),
	GREATER_THAN(ZODWidgetConstants.FilterTypeGroup.NUMERIC),
	GREATER_THAN_EQUAL(ZODWidgetConstants.FilterTypeGroup.NUMERIC),
	LESSER_THAN(ZODWidgetConstants.FilterTypeGroup.NUMERIC),
	LESSER_THAN_EQUAL(ZODWidgetConstants.FilterTypeGroup.NUMERIC),
	CONTAINS(ZODWidgetConstants.FilterType.STRING),
	NOT_CONTAINS(ZODWidgetConstants.FilterType.STRING),
	STARTS_WITH(ZODWidgetConstants.FilterType.STRING),
	NOT_STARTS_WITH(ZODWidgetConstants.FilterType.STRING),
	ENDS_WITH(ZODWidgetConstants.FilterType.STRING),
	NOT_ENDS_WITH(ZODWidgetConstants.FilterType.STRING),
	LIKE(ZODWidgetConstants.FilterType.STRING),
	NOT_LIKE(ZODWidgetConstants.FilterType.STRING);
	
	private final ZODDirectOperatorVO directOperatorVO;
	
	/**
	 * A single filter type is wrapped in a one-element list, so each STRING operator gets exactly
	 * that type with one value group.
	 */
	ZODDirectOperator(ZODWidgetConstants.FilterType filterType)
	{
		this(Arrays.asList(filterType), 1, false);
	}
	
	ZODDirectOperator(ZODWidgetConstants.FilterTypeGroup filterTypeGroup)
	{
		this(filterTypeGroup, false);
	}
	
	ZODDirectOperator(ZODWidgetConstants.FilterTypeGroup filterTypeGroup, boolean multipleValuesAllowed)
	{
		this(filterTypeGroup, 1, multipleValuesAllowed);
	}

	ZODDirectOperator(ZODWidgetConstants.FilterTypeGroup filterTypeGroup, int valueGroupCount)
	{
		this(filterTypeGroup, valueGroupCount, false);
	}

	ZODDirectOperator(ZODWidgetConstants.FilterTypeGroup filterTypeGroup, int valueGroupCount, boolean multipleValuesAllowed)
	{
		this(filterTypeGroup.getFilterTypeList(), valueGroupCount, multipleValuesAllowed);
	}
	
	ZODDirectOperator(List<ZODWidgetConstants.FilterType> supportedFilterTypes, int valueGroupCount, boolean multipleValuesAllowed)
	{
		// name() can be used here because the enum constant's name is set before this constructor
		// body runs.
		this.directOperatorVO = new ZODDirectOperatorVO(this.name(), supportedFilterTypes, valueGroupCount, multipleValuesAllowed);
	}
	
	public ZODDirectOperatorVO getDirectOperatorVO()
	{
		return this.directOperatorVO;
	}
	
	public boolean isMultipleValuesSupported()
	{
		return this.directOperatorVO.isMultipleValuesAllowed();
	}
	
	public int getValueGroupCount()
	{
		return this.directOperatorVO.getValueGroupCount();
	}
	
	public static ZODDirectOperator getInstanceByName(String operatorName)
	{
		if(!IAMUtil.isValid(operatorName))
		{
			return null;
		}
		// valueOf matches constant names exactly and case-sensitively, so an unknown name such as
		// "in" throws IllegalArgumentException; only names rejected by IAMUtil.isValid return
		// null.
		return ZODDirectOperator.valueOf(operatorName);
	}
}
