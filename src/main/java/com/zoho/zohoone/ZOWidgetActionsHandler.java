package com.zoho.zohoone;

/**
 * Base type of the class holding a product's widget actions. ZOWidgetHandler.doWidgetAction calls
 * its public methods by reflection on a new instance per call, so a subclass needs a public no-arg
 * constructor, and each action method takes (ZohoOneURI, long, JSONObject, JSONObject), returns a
 * ZODResourceObject and declares ZohoOneException.
 */
public abstract class ZOWidgetActionsHandler {
}
