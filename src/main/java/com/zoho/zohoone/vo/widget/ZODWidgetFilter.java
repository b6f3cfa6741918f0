package com.zoho.zohoone.vo.widget;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.widget.ZODFilterOperator;
import com.zoho.zohoone.widget.ZODWidgetConstants.FilterType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents the WidgetFilter JSONObject with static type checking.
 */
public class ZODWidgetFilter extends ZODResourceObject
{   
    private String filterId;
    private String filterDisplayName;
    /**
     * DROPDOWN is the default, so JSON without a valid filter_type is read as a dropdown and must
     * then carry options or set option_dynamic_fetch.
     */
    private FilterType filterType = FilterType.DROPDOWN;
    private boolean optionDynamicFetch = false;

    private List<ZODFilterOperatorVO> operatorList;
    private List<ZODFieldOption> optionList;

    private List<String> defaultValues;
    /**
     * -1 means no limit was given. toJSONObject always writes this value, including -1.
     */
    private int maxValuesAllowed = -1;
    
    /**
     * Creates an ZODWidgetFilter instance for the given filterId.
     * @param filterId - widgetFilterId
     * @throws ZohoOneException Invalid filterId
     */
    public ZODWidgetFilter(String filterId) throws ZohoOneException
    {
        setFilterId(filterId);
    }
    
    /**
     * The order of the steps matters. The type must be set first, because setFilterType throws
     * once options or dynamic fetch are set, and operator checks depend on the type. Dynamic fetch
     * is read before the options, because the empty-options check and validateOptionListAccess
     * depend on it.
     */
    public ZODWidgetFilter(JSONObject json) throws ZohoOneException
    {
        // optString returns "" for a missing key, so a JSON without filter_id fails in
        // setFilterId.
        setFilterId(json.optString("filter_id"));
        
        // Only checked when the key exists. A present but empty name throws in
        // setFilterDisplayName.
        if(json.has("filter_display_name"))
        {
            setFilterDisplayName(json.optString("filter_display_name"));
        }
        
        String filterType = json.optString("filter_type");
        if(IAMUtil.isValid(filterType))
        {
            setFilterType(FilterType.getInstanceByName(filterType));
        }
        
        // Operators are added after the type is set, so each one is checked against the final
        // filter type.
        JSONArray operatorArr = json.optJSONArray("filter_operator_list");
        if(ZODUtil.isEmptyUsingJSONArray(operatorArr) == false)
        {
            for(int i=0; i<operatorArr.length(); i++)
            {
                addOperator(operatorArr.optJSONObject(i));
            }
        }
        
        if(json.has("option_dynamic_fetch"))
        {
            setOptionDynamicFetch(json.optBoolean("option_dynamic_fetch"));
        }
        
        // The key follows the type: "filter_unit_list" for INTEGER_WITH_UNIT, "filter_option_list"
        // for every other type.
        JSONArray optionArr = json.optJSONArray(getValueListKey());
        if(ZODUtil.isEmptyUsingJSONArray(optionArr))
        {
            // An absent or empty list is accepted only for RELATIVE_DATE, or for a dropdown with
            // dynamic fetch on.
            ZODUtil.throwErrorIfTrue(ZohoOneException.ErrorCode.INVALID_REQUST_DATA, "`optionList` cannot be empty while `filterType` and `optionDynamicFetch` is unset.", isDropDownFilter() && isOptionDynamicFetch() == false);
            ZODUtil.throwErrorIfTrue(ZohoOneException.ErrorCode.INVALID_REQUST_DATA, "`unitList` cannot be empty for `INTEGER_WITH_UNIT` filterType", isIntegerWithUnitFilter());
        }
        
        else
        {
            List<ZODFieldOption> optionList = new ArrayList<ZODFieldOption>(optionArr.length());
            for(Object obj : optionArr)
            {
                // Every element must be a JSON object; any other element fails this cast.
                JSONObject option = (JSONObject) obj;
                optionList.add(new ZODFieldOption(option.optString("option_id"), option.optString("option_value"), option.optBoolean("is_default")));
            }
            
            // Units and options share the optionList field. The setter chosen here decides which
            // type check applies, so a non-empty list on a RELATIVE_DATE filter throws in
            // setOptionList.
            if(isIntegerWithUnitFilter())
            {
                setUnitList(optionList);
            }
            else
            {
                setOptionList(optionList);
            }
        }
        
        JSONArray defaultValues = json.optJSONArray("default_values");
        if(ZODUtil.isEmptyUsingJSONArray(defaultValues) == false)
        {
            // setDefaultValues rejects DROPDOWN filters, so non-empty default_values on a dropdown
            // makes this constructor throw.
            setDefaultValues(ZODUtil.toList(defaultValues));
        }
        
        // A missing key gives -1, the same as the field default.
        setMaxValuesAllowed(json.optInt("max_values_allowed", -1));
        
        this.json = json;
    }
    
    /**
     * Widget filterId is provided while creating widget with filters.
     * @return filterId - widget's filterId.
     */
    public String getFilterId()
    {
        return filterId;
    }
    
    /**
     * Modifies the widgetFilterId of this filter.
     * @param filterId - widgetFilterId
     * @throws ZohoOneException Invalid filterId
     */
    public ZODWidgetFilter setFilterId(String filterId) throws ZohoOneException
    {
        ZODUtil.throwErrorIfTrue(ZohoOneException.ErrorCode.INVALID_VALUE, "Invalid input: filterId must not be null or empty.", IAMUtil.isValid(filterId) == false);
        this.filterId = filterId;
        return this;
    }
    
    /**
     * WidgetFilter's displayName is used to identify the filter.
     * @return filterDisplayName - filter's displayName.
     */
    public String getFilterDisplayName()
    {
        return filterDisplayName;
    }
    
    /**
     * Filter's displayName is used to identify the filter.
     * @param filterDisplayName - WidgetFilter's instanceDisplayName.
     * @throws ZohoOneException Invalid filterDisplayName
     */
    public ZODWidgetFilter setFilterDisplayName(String filterDisplayName) throws ZohoOneException
    {
        ZODUtil.throwErrorIfTrue(ZohoOneException.ErrorCode.INVALID_VALUE, "Invalid input: filterDisplayName must not be null or empty.", IAMUtil.isValid(filterDisplayName) == false);
        this.filterDisplayName = filterDisplayName;
        return this;
    }
    
    /**
     * FilterType is used to identify the type of the filter.</br>
     * By default, filterType <b> <u>{@link FilterType#DROPDOWN}</u> </b> is used.</br>
     * The FilterType Values are:
     * <li>{@link FilterType#DROPDOWN}</li>
     * <li>{@link FilterType#INTEGER_WITH_UNIT}</li>
     * <li>{@link FilterType#RELATIVE_DATE}</li>
     * @return {@link FilterType}
     */
    public FilterType getFilterType()
    {
        return filterType;
    }
    
    /**
     * FilterType is used to identify the type of the filter.</br>
     * By default, filterType <b> <u>{@link FilterType#DROPDOWN}</u> </b> is used.</br>
     * The FilterType Values are:
     * <li>{@link FilterType#DROPDOWN}</li>
     * <li>{@link FilterType#INTEGER_WITH_UNIT}</li>
     * <li>{@link FilterType#RELATIVE_DATE}</li>
     * @return {@link ZODWidgetFilter}
     * @param filterType - {@link FilterType}
     * @throws ZohoOneException The filterType property cannot be set, since optionList (or optionDynamicFetch) property is already set.
     */
    public ZODWidgetFilter setFilterType(FilterType filterType) throws ZohoOneException
    {
        // Only optionList and optionDynamicFetch are checked here. Those were validated against
        // the type in force when they were set.
        ZODUtil.throwErrorIfTrue("The filterType property cannot be set, since optionList (or optionDynamicFetch) property is already set.", ZODUtil.isEmpty(optionList) == false || optionDynamicFetch == true);
        this.filterType = filterType;
        return this;
    }

    /**
     * These are null-safe because setFilterType accepts null. With a null type, all three checks
     * return false.
     */
    public boolean isDropDownFilter()
    {
        return filterType != null && filterType.isDropDownFilter();
    }
    
    public boolean isRelativeDateFilter()
    {
        return filterType != null && filterType.isRelativeDateFilter();
    }
    
    public boolean isIntegerWithUnitFilter()
    {
        return filterType != null && filterType.isIntegerWithUnitFilter();
    }

    /**
     * OperatorList is used to specify which kind of operations can be applied to this filter.
     * @return List of operators added to this filter.
     */
    public List<ZODFilterOperatorVO> getOperatorList()
    {
        return this.operatorList;
    }

    /**
     * operator_id is required. The relative-only keys are read only for relative operators. An
     * absent default_offset_value becomes -1 and an absent can_get_offset becomes null, and both
     * mean "not given".
     */
    public ZODWidgetFilter addOperator(JSONObject json) throws ZohoOneException
    {
        String operatorId = json.optString("operator_id");
        ZODUtil.throwErrorIfTrue("Invalid input: operator_id must not be null or empty.", IAMUtil.isValid(operatorId) == false);
        ZODFilterOperator filterOperator = ZODFilterOperator.getInstanceByName(operatorId);
        String operatorDisplayName = json.optString("operator_display_name");
        
        boolean isDefault = json.optBoolean("is_default");
        if(filterOperator.isRelativeOperator())
        {
            return addOperator(filterOperator, operatorDisplayName, ZODUtil.toResourceList(json.optJSONArray("dynamic_value_list"), ZODFieldOption.class), json.optInt("default_offset_value", -1), json.optBooleanObject("can_get_offset", null), isDefault);
        }

        return addOperator(filterOperator, operatorDisplayName, isDefault);
    }

    public ZODWidgetFilter addOperator(ZODFilterOperator operator) throws ZohoOneException
    {
        return addOperator(operator, false);
    }

    public ZODWidgetFilter addOperator(ZODFilterOperator operator, boolean isDefault) throws ZohoOneException
    {
        return addOperator(operator, null, isDefault);
    }

    public ZODWidgetFilter addOperator(ZODFilterOperator operator,  String operatorDisplayName) throws ZohoOneException
    {
        return addOperator(operator, operatorDisplayName, false);
    }

    public ZODWidgetFilter addOperator(ZODFilterOperator operator,  String operatorDisplayName, boolean isDefault) throws ZohoOneException
    {
        // The shared operator instance is used only when no property differs from its defaults
        boolean isDefaultProps = IAMUtil.isValid(operatorDisplayName) == false && isDefault == false;
        return addOperator((isDefaultProps ? operator.getOperator() : operator.getOperator().cloneInstance()), operatorDisplayName, isDefault);
    }

    public ZODWidgetFilter addOperator(ZODFilterOperator operator,  String operatorDisplayName, int defaultOffsetValue) throws ZohoOneException
    {
        return addOperator(operator, operatorDisplayName, defaultOffsetValue, false);
    }

    public ZODWidgetFilter addOperator(ZODFilterOperator operator,  String operatorDisplayName, int defaultOffsetValue, boolean isDefault) throws ZohoOneException
    {
        return addOperator(operator, operatorDisplayName, defaultOffsetValue, null, isDefault);
    }

    public ZODWidgetFilter addOperator(ZODFilterOperator operator,  String operatorDisplayName, int defaultOffsetValue, Boolean canGetOffset) throws ZohoOneException
    {
        return addOperator(operator, operatorDisplayName, defaultOffsetValue, canGetOffset, false);
    }

    public ZODWidgetFilter addOperator(ZODFilterOperator operator,  String operatorDisplayName, int defaultOffsetValue, Boolean canGetOffset, boolean isDefault) throws ZohoOneException
    {
        return addOperator(operator, operatorDisplayName, null, defaultOffsetValue, canGetOffset, isDefault);
    }

    public ZODWidgetFilter addOperator(ZODFilterOperator operator,  String operatorDisplayName, List<ZODFieldOption> dynamicValueList) throws ZohoOneException
    {
        return addOperator(operator, operatorDisplayName, dynamicValueList, false);
    }

    public ZODWidgetFilter addOperator(ZODFilterOperator operator,  String operatorDisplayName, List<ZODFieldOption> dynamicValueList, boolean isDefault) throws ZohoOneException
    {
        return addOperator(operator, operatorDisplayName, dynamicValueList, -1, null, isDefault);
    }

    public ZODWidgetFilter addOperator(ZODFilterOperator operator, String operatorDisplayName, List<ZODFieldOption> dynamicValueList, int defaultOffsetValue, Boolean canGetOffset, boolean isDefault) throws ZohoOneException
    {
        // Direct operators cannot use this overload. They have no relative fields to receive a
        // dynamic list or offsets.
        ZODUtil.throwErrorIfTrue("Unsupported Method for this operator. `filterOperator` must be an instance of `RelativeOperator`.", operator.isRelativeOperator() == false);
        
        // -1 and null are the "not given" markers. An explicit offset of -1 therefore cannot be
        // set, and is treated like the default.
        boolean isDefaultProps = IAMUtil.isValid(operatorDisplayName) == false && ZODUtil.isEmpty(dynamicValueList) == true && defaultOffsetValue == -1 && canGetOffset == null && isDefault == false;
        // Cloning whenever any property is given keeps those changes off the shared operator
        // instance.
        ZODRelativeOperatorVO relativeOperatorVO = isDefaultProps ? operator.getRelativeOperator() : operator.getRelativeOperator().cloneInstance();
        
        ZODRelativeFieldVO suffixRelativeField = relativeOperatorVO.getSuffixRelativeField();
        // Offset properties apply to the prefix field when present, else to the suffix field
        ZODRelativeFieldVO relativeField = relativeOperatorVO.hasPrefixRelativeField() ? relativeOperatorVO.getPrefixRelativeField() : suffixRelativeField;

        if(ZODUtil.isEmpty(dynamicValueList) == false)
        {
            // The dynamic list always goes to the suffix field, even when offsets go to the prefix
            // field.
            ZODUtil.throwErrorIfTrue("This operator does not accepts dynamicValueList property.", suffixRelativeField.getRelativeFieldType().isDynamicField() == false);
            suffixRelativeField.setDynamicValueList(dynamicValueList);
        }

        // The permission is read before canGetOffset is changed below. Passing canGetOffset=false
        // is still allowed when the operator originally allowed offsets.
        boolean canSetOffset = relativeField.isCanGetOffset();
        if(defaultOffsetValue != -1)
        {
            ZODUtil.throwErrorIfTrue("This operator does not accepts defaultOffsetValue property", canSetOffset == false);
            relativeField.setDefaultOffsetValue(defaultOffsetValue);
        }
        if(canGetOffset != null)
        {
            ZODUtil.throwErrorIfTrue("This operator does not accepts canGetOffset property", canSetOffset == false);
            relativeField.setCanGetOffset(canGetOffset);
        }

        return addOperator(relativeOperatorVO, operatorDisplayName, isDefault);
    }

    private ZODWidgetFilter addOperator(ZODFilterOperatorVO operatorVO, String operatorDisplayName, boolean isDefault) throws ZohoOneException
    {
        // Validation runs before any mutation or insertion, so a rejected operator leaves
        // operatorList unchanged.
        validateOperatorVO(operatorVO);

        if(operatorList == null)
        {
            operatorList = new ArrayList<>();
        }

        if(IAMUtil.isValid(operatorDisplayName))
        {
            operatorVO.setOperatorDisplayName(operatorDisplayName);
        }
        // isDefault is always written, so a false argument overwrites any earlier default flag on
        // this instance.
        operatorVO.setIsDefault(isDefault);

        operatorList.add(operatorVO);
        return this;
    }

    private void validateOperatorVO(ZODFilterOperatorVO operatorVO) throws ZohoOneException
    {
        if(operatorVO instanceof ZODDirectOperatorVO)
        {
            // Direct operators are checked against the current filterType. Changing the type
            // afterwards does not recheck operators already added.
            ZODUtil.throwErrorIfTrue("This operator is unsupported by `" + filterType + "` filterType.", ((ZODDirectOperatorVO) operatorVO).isAllowedOperator(filterType) == false);
        }
        else if(operatorVO instanceof ZODRelativeOperatorVO)
        {
            ZODUtil.throwErrorIfTrue("This operator is supported only when the filter type property is RELATIVE_DATE.", isRelativeDateFilter() == false);
            
            ZODRelativeFieldVO suffixRelativeFieldVO = ((ZODRelativeOperatorVO) operatorVO).getSuffixRelativeField();
            // A dynamic suffix field must already hold a dynamicValueList. Adding such an operator
            // without one throws here.
            ZODUtil.throwErrorIfTrue("The `dynamicValueList` property cannot be empty for this operator.", suffixRelativeFieldVO.getRelativeFieldType().isDynamicField() && ZODUtil.isEmpty(suffixRelativeFieldVO.getDynamicValueList()));
        }
    }

    /**
     * OptionsList is used to define what are the options to be included in the dropDown</br>
     * 
     * <br>Basic SetUp Required To Execute This Method:</br>
     * <li>FilterType - <b>{@link FilterType#DROPDOWN}</b></li>
     * 
     * @throws ZohoOneException The filterType is not DROPDOWN, or the optionDynamicFetch property is already set.
     * @return List of options.
     */
    public List<ZODFieldOption> getOptionList() throws ZohoOneException
    {
        // This throws unless the type is DROPDOWN and optionDynamicFetch is false.
        validateOptionListAccess();
        return this.optionList;
    }

    public ZODWidgetFilter setOptionList(List<ZODFieldOption> optionList) throws ZohoOneException
    {
        validateOptionListAccess();
        // The caller's list is stored as given, so later addOption calls modify that same list.
        this.optionList = optionList;
        return this;
    }

    public ZODWidgetFilter addOption(ZODFieldOption option) throws ZohoOneException
    {
        validateOptionListAccess();

        if(this.optionList == null) 
        {
            this.optionList = new ArrayList<>();
        }

        this.optionList.add(option);
        return this;
    }

    private void validateOptionListAccess() throws ZohoOneException
    {
        ZODUtil.throwErrorIfTrue("The optionList property cannot be set for `" + filterType + "` filterType.", isDropDownFilter() == false);
        ZODUtil.throwErrorIfTrue("The optionList property cannot be set, since the 'optionDynamicFetch' property is already set.", isOptionDynamicFetch() == true);
    }

    /**
     * WidgetFilter's unitList is used to specify the unit values of this filter. Eg., KM, MILES, METER, etc.,<br>
     * <b>Supported By:</b> {@link FilterType#INTEGER_WITH_UNIT} filterType
     * @return List of unit options.
     * @throws ZohoOneException The unitList property is supported only for INTEGER_WITH_UNIT filter type.
     */
    public List<ZODFieldOption> getUnitList() throws ZohoOneException
    {
        validateUnitListAccess();
        // This reads the same field that holds dropdown options, and only the filter type guards
        // it. optionDynamicFetch is not checked.
        return this.optionList;
    }

    /**
     * unitList is used to specify the unit values of this filter. Eg., KM, MILES, METER, etc.,<br>
     * <b>Supported By:</b> {@link FilterType#INTEGER_WITH_UNIT} filterType
     * 
     * @throws ZohoOneException The unitList property is supported only for INTEGER_WITH_UNIT filter type.
     * @return {@link ZODWidgetFilter} object.
     */
    public ZODWidgetFilter setUnitList(List<ZODFieldOption> unitList) throws ZohoOneException
    {
        validateUnitListAccess();
        this.optionList = unitList;
        return this;
    }

    public ZODWidgetFilter addUnit(ZODFieldOption unit) throws ZohoOneException
    {
        validateUnitListAccess();

        if(this.optionList == null) 
        {
            this.optionList = new ArrayList<>();
        }

        this.optionList.add(unit);
        return this;
    }

    private void validateUnitListAccess() throws ZohoOneException
    {
        ZODUtil.throwErrorIfTrue("The unitList property is supported only for INTEGER_WITH_UNIT filter type.", isIntegerWithUnitFilter() == false);
    }

    /**
     * WidgetFilter's defaultValues are the default values of this filter.
     * @return defaultValues - List of defaultValues.
     */
    public List<String> getDefaultValues()
    {
        return defaultValues;
    }

    /**
     * WidgetFilter's defaultValues are used to set the default values of this filter.</br>
     * <br>Basic SetUp Required To Execute This Method:</br>
     * <li>FilterType - <b>!{@link FilterType#DROPDOWN}</b></li>
     * 
     * @param defaultValues - List of default values
     * @throws ZohoOneException The defaultValues property is not supported for DROPDOWN filter type.
     * @return {@link ZODWidgetFilter}
     */
    public ZODWidgetFilter setDefaultValues(List<String> defaultValues) throws ZohoOneException
    {
        // This is allowed for every non-dropdown type, including a null type.
        ZODUtil.throwErrorIfTrue("The defaultValues property is not supported for `"+ filterType +"` filter type.", isDropDownFilter());
        this.defaultValues = defaultValues;
        return this;
    }

    public int getMaxValuesAllowed()
    {
        return maxValuesAllowed;
    }

    public ZODWidgetFilter setMaxValuesAllowed(int maxValuesAllowed)
    {
        this.maxValuesAllowed = maxValuesAllowed;
        return this;
    }

    /**
     * In Case of {@link FilterType#DROPDOWN} filterType, indicates whether the options of this filter are fetched dynamically.</br>
     * When dynamicFetch is enabled, the {@link ZODWidgetFilter#optionList} property must be empty for this filter.
     * @return true if the dynamicFetch for options of this filter is enabled; else false.
     */
    public boolean isOptionDynamicFetch()
    {
        return this.optionDynamicFetch;
    }

    /**
     * In Case of {@link FilterType#DROPDOWN} filterType, sets whether the options of this filter are fetched dynamically.</br>
     * When dynamicFetch is enabled, the {@link ZODWidgetFilter#optionList} property must be empty for this filter.
     * @param optionDynamicFetch - Indicates whether dynamic-fetch to be enabled for the options of this filter or not.
     * @return {@link ZODWidgetFilter}
     */
    public ZODWidgetFilter setOptionDynamicFetch(boolean optionDynamicFetch) throws ZohoOneException
    {
        ZODUtil.throwErrorIfTrue("The optionDynamicFetch cannot be set for `" + filterType + "` filter type.", isDropDownFilter() == false);
        // Dynamic fetch and a non-empty option list are mutually exclusive. setOptionList enforces
        // the reverse direction.
        ZODUtil.throwErrorIfTrue("The optionDynamicFetch cannot be set, since optionList property is already set.", ZODUtil.isEmpty(this.optionList) == false);
        this.optionDynamicFetch = optionDynamicFetch;
        return this;
    }
    
    private String getValueListKey()
    {
        // For example, INTEGER_WITH_UNIT gives "filter_unit_list" and DROPDOWN gives
        // "filter_option_list". toJSONObject and the JSON constructor use the same key.
        return "filter_" + (isIntegerWithUnitFilter() ? "unit" : "option") + "_list";
    }
    
    @Override
    public String getId()
    {
        return filterId;
    }

    @Override
    public ZODUtil.ZODResource getResource()
    {
        return ZODUtil.ZODResource.WIDGET_FILTER;
    }
    
    @Override
    public JSONObject toJSONObject()
    {
        addProperty("filter_id", filterId);
        addProperty("filter_display_name", filterDisplayName);
        addProperty("filter_type", filterType);

        addProperty("filter_operator_list", ZODUtil.convertZODResourcesToJSONArray(getOperatorList()));
        
        if(ZODUtil.isEmpty(optionList) == false)
        {
            JSONArray optionArr = new JSONArray(optionList.size());
            for(ZODFieldOption option : optionList)
            {
                JSONObject optionJson = new JSONObject();
                optionJson.put("option_id", option.getFieldOptionId());
                optionJson.put("option_value", option.getFieldOptionValue());
                
                // putOpt skips null values, so is_default is written only when it is true.
                optionJson.putOpt("is_default", option.getIsDefaultFieldOption() ? true : null);
                
                optionArr.put(optionJson);
            }
            // The key is chosen by the type at serialization time, matching the key the JSON
            // constructor reads.
            addProperty(getValueListKey(), optionArr);
        }
        addProperty("default_values", ZODUtil.isEmpty(defaultValues) ? null : new JSONArray(defaultValues));
        addProperty("max_values_allowed", maxValuesAllowed);
        // option_dynamic_fetch is written only when true, because putting a null value omits the
        // key.
        addProperty("option_dynamic_fetch", optionDynamicFetch == true ? true : null);
        
        return super.toJSONObject();
    }
}
