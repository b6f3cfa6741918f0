/*
 * Base for the resource value objects: a JSONObject property bag that subclasses fill through
 * addProperty and return from toJSONObject, plus typed readers over it. The bag may be absent
 * until the first write or init call, and each reader then returns null, the default or -1.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZODResourceObject {

	private static final Logger LOGGER = Logger.getLogger(ZODResourceObject.class.getName());

	protected JSONObject json;
	/**
	 * Used only by this class's getId; both group classes override getId and never read it.
	 */
	private String id;
	 
	public ZODResourceObject() {}
	
	public ZODResourceObject(JSONObject json) {
		this.json = json;
	}

	/**
	 * Merges extra properties into the bag, overwriting keys of the same name; when there is no
	 * bag yet, the passed object itself becomes the bag.
	 */
	public <T extends ZODResourceObject> T init(JSONObject secretProperties) throws ZohoOneException {
		if (secretProperties == null) {
			return (T)this;
		}
		if (this.json == null) {
			this.json = secretProperties;
		}
		else {
			for (String key: secretProperties.keySet()) {
				this.json.put(key, secretProperties.opt(key));
			}
		}
		return (T)this;
	}
	
	public Object get(String key) {
		return this.json == null ? null : this.json.opt(key);
	}
	
	public String getString(String key) {
		// optString gives an empty string for a missing key once a bag exists, but null is
		// returned when there is no bag.
		return this.json == null ? null : this.json.optString(key);
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
        return this.json == null ? defaultValue : this.json.optBoolean(key, defaultValue);
	}
	
	public int getInt(String key) {
		return this.json != null ? ZODUtil.getInt(this.json.opt(key)) : -1;
	}
	
	public long getLong(String key) {
		return this.json != null ? ZODUtil.getLong(this.json.opt(key)) : -1L;
	}
	
	public boolean has(String key) {
		return this.json == null ? false : this.json.has(key);
	}
	
	/**
	 * The unchecked cast keeps the subclass type for chained calls; a caller that picks the wrong
	 * T gets a ClassCastException.
	 */
	public <T extends ZODResourceObject> T addProperty(String property, Object value) {
		if (this.json == null) {
			this.json = new JSONObject();
		}
		try {
			// putOpt ignores null values; an exception, such as one for a non-finite number, is
			// logged and dropped so that chaining continues.
			this.json.putOpt(property, value);
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return (T) this;
	}
	
	public <T extends ZODResourceObject> T removeProperty(String property) {
		if (this.json != null && this.json.has(property)) {
			this.json.remove(property);
		}
		return (T)this;
	}
	
	public ZODResourceObject setId(String id) {
		this.id = id;
		return this;
	}

	public String getId() {
		return this.id;
	}

	public ZODUtil.ZODResource getResource() {
		return ZODUtil.ZODResource.RESOURCE_OBJECT;
	}
	
	/**
	 * Returns the live bag, which is null if nothing was ever written.
	 */
	public JSONObject toJSONObject() {
		return this.json;
	}
}
