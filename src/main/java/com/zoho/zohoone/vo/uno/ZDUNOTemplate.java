/*
 * Holds one key/value entry that ZDUNONotification uses for its template data and its actions,
 * with an optional display name, action name and action URL. Every constructor with more than one
 * argument ends in the five-argument one, each filling a different subset of fields. toJSONObject
 * writes only the fields that IAMUtil.isValid accepts. The display name goes out under the key
 * "display".
 */
package com.zoho.zohoone.vo.uno;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.vo.ZODResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZDUNOTemplate extends ZODResourceObject {
	private static final Logger LOGGER = Logger.getLogger(ZDUNOTemplate.class.getName());

	private String key;
	private String value;
	private String displayName;
	private String actionName;
	private String actionUrl;

	/**
	 * Only the key is set; value, display name and action fields stay null and are not written.
	 */
	public ZDUNOTemplate(String key) {
		this.key = key;
	}

	public ZDUNOTemplate(String key, String value, String displayName) {
		this(key, value, displayName, null, null);
	}

	/**
	 * The four-argument form has no value: its second argument is the display name. Compare it
	 * with the three-argument form, where the second argument is the value.
	 */
	public ZDUNOTemplate(String key, String displayName, String actionName, String actionUrl) {
		this(key, null, displayName, actionName, actionUrl);
	}

	public ZDUNOTemplate(String key, String value, String displayName, String actionName, String actionUrl) {
		this.key = key;
		this.value = value;
		this.displayName = displayName;
		this.actionName = actionName;
		this.actionUrl = actionUrl;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return this.key;
	}

	/**
	 * @param key the key to set
	 */
	public ZDUNOTemplate setKey(String key) {
		this.key = key;
		return this;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return this.value;
	}

	/**
	 * @param value the value to set
	 */
	public ZDUNOTemplate setValue(String value) {
		this.value = value;
		return this;
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return this.displayName;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public ZDUNOTemplate setDisplayName(String displayName) {
		this.displayName = displayName;
		return this;
	}

	/**
	 * @return the actionName
	 */
	public String getActionName() {
		return this.actionName;
	}

	/**
	 * @param actionName the actionName to set
	 */
	public ZDUNOTemplate setActionName(String actionName) {
		this.actionName = actionName;
		return this;
	}

	/**
	 * @return the actionUrl
	 */
	public String getActionUrl() {
		return this.actionUrl;
	}

	/**
	 * @param actionUrl the actionUrl to set
	 */
	public ZDUNOTemplate setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
		return this;
	}

	@Override
	public JSONObject toJSONObject() {
		// A missing key only logs a warning, and the output then has no "key" entry; the optional
		// fields below are still written.
		if (!IAMUtil.isValid(key)) {
			LOGGER.log(Level.WARNING, "Mandatory field(s) are missing in the ZDUNOTemplate. ZDUNOTemplate Object : {0}",
					new Object[] { this });
		} else {
			addProperty("key", key);
		}

		if (IAMUtil.isValid(value)) {
			addProperty("value", value);
		}
		if (IAMUtil.isValid(displayName)) {
			addProperty("display", displayName);
		}
		if (IAMUtil.isValid(actionName)) {
			addProperty("action_name", actionName);
		}
		if (IAMUtil.isValid(actionUrl)) {
			addProperty("action_url", actionUrl);
		}
		return super.toJSONObject();
	}
}
