/*
 * Dispatches a widget request to a ZOWidgetHandler according to the requested action. The
 * request's "data" object supplies the widget or action name, optional params, optional
 * comma-separated identifiers and, for data-related actions, a filter array. Names and identifiers
 * are checked once up front. Each action case then parses only what it needs and returns the
 * handler's result, wrapped in an entity or aggregate object for WIDGET_INFO and
 * WIDGET_DATA_COUNT.
 */
package com.zoho.zohoone.widget;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZOWidgetHandler;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneURI;
import com.zoho.zohoone.ZohoOneUtil;
import com.zoho.zohoone.vo.widget.ZODWidgetDataFilter;
import com.zoho.zohoone.vo.widget.ZODWidgetEntity;
import com.zoho.zohoone.vo.widget.ZOWidgetAggregatedData;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ZOWidgetRequestProcessor {

	public static Object processZohoOneRequest(ZohoOneURI zohoOneURI, ZOWidgetHandler zoWidgetHandler, long zid, ZohoOneUtil.Action action, ZohoOneUtil.Operation operation, JSONObject jsonData) throws Exception {

		JSONObject requestData = jsonData.optJSONObject("data");

		String widgetName = requestData.optString("widget_name");
		String actionName = requestData.optString("action_name");
		JSONObject params = requestData.optJSONObject("params");
		
		List<ZODWidgetDataFilter> filters = null;
		
		// Form-field and widget-action requests are addressed by action_name, all others by
		// widget_name; whichever name the action needs must be valid or the request is rejected as
		// invalid.
		if ((!IAMUtil.isValid(widgetName) && action != ZohoOneUtil.Action.WIDGET_FORM_FIELDS && action != ZohoOneUtil.Action.WIDGET_ACTIONS)
				|| (!IAMUtil.isValid(actionName) && (action == ZohoOneUtil.Action.WIDGET_FORM_FIELDS || action == ZohoOneUtil.Action.WIDGET_ACTIONS))) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}

		List<String> identifiersList = null;
		String identifierStr = requestData.optString("identifiers");

		if(ZODUtil.isValid(identifierStr)) {
			// Identifiers are split on commas without trimming, and more than 100 of them fail
			// with a threshold error before any handler is called.
			identifiersList = Arrays.asList(identifierStr.split(","));
			if( identifiersList.size() > 100)
				throw new ZohoOneException(ZohoOneException.ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
		}
		
		Object widgetsZodRO = null;

		switch (action) {
		
			case WIDGET_INFO: {
				
				// Filters are parsed from the "filters" array only by the cases that use them.
				filters = ZODUtil.toResourceList(requestData.optJSONArray("filters"),ZODWidgetDataFilter.class);
				
				// The widget's data is fetched with the filters, while its field list is fetched
				// without them.
				widgetsZodRO = new ZODWidgetEntity(widgetName, zoWidgetHandler.getWidgetData(zohoOneURI, zid, widgetName, filters, params),
						zoWidgetHandler.getWidgetEntityFields(zohoOneURI, zid, widgetName, params));
				break;
			}

			case WIDGET_DATA: {
				
				filters = ZODUtil.toResourceList(requestData.optJSONArray("filters"),ZODWidgetDataFilter.class);
				
				// Identifiers, when present, are passed along with the filters.
				if (!ZODUtil.isEmpty(identifiersList)) {
					widgetsZodRO = zoWidgetHandler.getWidgetData(zohoOneURI, zid, widgetName, identifiersList, filters, params);
					break;
				} 
				else {			
					widgetsZodRO = zoWidgetHandler.getWidgetData(zohoOneURI, zid, widgetName, filters, params);
					break;
				}	
			}

			case WIDGET_DATA_COUNT: {
				
				filters = ZODUtil.toResourceList(requestData.optJSONArray("filters"),ZODWidgetDataFilter.class);
				
				widgetsZodRO = new ZOWidgetAggregatedData(widgetName, zoWidgetHandler.getWidgetEntityDataCount(zohoOneURI, zid, widgetName, filters, params));
				break;
			}

			case WIDGET_FIELDS: {
				
				widgetsZodRO = zoWidgetHandler.getWidgetEntityFields(zohoOneURI, zid, widgetName, params);
				break;
			}
			
			case WIDGET_FORM_FIELDS: {
				
				widgetsZodRO = zoWidgetHandler.getFormFields(zohoOneURI, zid, actionName, params);
				break;
			}
			
			case WIDGET_FIELD_OPTIONS: {
				
				// Field options need a valid field_id; with identifiers those are passed instead
				// of filters, and the filters are then never parsed.
				String fieldId = requestData.optString("field_id");

				if (!IAMUtil.isValid(fieldId)) {
					throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
				}

				if (!ZODUtil.isEmpty(identifiersList)) {
					widgetsZodRO = zoWidgetHandler.getFieldOptions(zohoOneURI, zid, widgetName, identifiersList, fieldId, params);
					break;
				} 
				else {			
					
					filters = ZODUtil.toResourceList(requestData.optJSONArray("filters"),ZODWidgetDataFilter.class);
					
					widgetsZodRO = zoWidgetHandler.getFieldOptions(zohoOneURI, zid, widgetName, fieldId, filters, params);
					break;
				}
			}
			
			case WIDGET_ACTIONS: {
				
				// Actions receive the whole data object as well as params.
				widgetsZodRO = zoWidgetHandler.doWidgetAction(zohoOneURI, zid, actionName, requestData, params);
				break;
			}
			
			case WIDGET_FILTERS: {

				// Identifiers, when present, are passed to the filter lookup too.
				if (!ZODUtil.isEmpty(identifiersList)) {
					widgetsZodRO = zoWidgetHandler.getWidgetFilters(zohoOneURI, zid, widgetName, identifiersList);
					break;
				} 
				else {			
					widgetsZodRO = zoWidgetHandler.getWidgetFilters(zohoOneURI, zid, widgetName);
					break;
				}	
			}
			
			case WIDGET_DATA_AGGREGATE: {
				
				filters = ZODUtil.toResourceList(requestData.optJSONArray("filters"),ZODWidgetDataFilter.class);
				widgetsZodRO = zoWidgetHandler.getWidgetEntityAggregateData(zohoOneURI, zid, widgetName, filters, params);
				break;
			}
			
			// Any action without a case here ends in an unsupported-operation error.
			default: {
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
			}

		}

		return widgetsZodRO;
	}

}
