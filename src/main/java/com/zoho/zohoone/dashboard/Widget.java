/*
 * Describes a dashboard widget whose JSON is produced on demand from the request URI. WidgetType
 * turns a request's widget type name into one of the three types, or null.
 */
package com.zoho.zohoone.dashboard;

import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneURI;

import org.json.JSONObject;

/**
 * A dashboard widget returned by the product's integration handler. Its JSON form is built per
 * request, so it may depend on the request's widget action and type.
 */
public abstract class Widget {

	public static enum WidgetType {
		LIST,
		CHART,
		COUNT;

		/**
		 * Case-insensitive match. Null, blank and unknown names give null, since an absent
		 * widget_type arrives as "".
		 */
		public static WidgetType getInstanceByName(String name) {
			for(WidgetType widgetType : values()) {
				// equalsIgnoreCase returns false for a null argument, so the loop needs no null
				// check. For example, "chart" gives CHART.
				if(widgetType.name().equalsIgnoreCase(name)) {
					return widgetType;
				}
			}
			return null;
		}
	}

	public abstract JSONObject toJSONObject(ZohoOneURI uri) throws ZohoOneException;
}
