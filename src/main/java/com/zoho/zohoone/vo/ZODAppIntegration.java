/*
 * Wraps the JSON of one app integration, using integrated_id as the resource's id.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;

import org.json.JSONObject;

/**
 * Integration details of an app. Keys other than integrated_id stay in the backing JSON.
 */
public class ZODAppIntegration extends ZODResourceObject {
	private String integratedId;

	public ZODAppIntegration(JSONObject json) {
		super(json);
		// A missing integrated_id gives a null id, not the empty string.
		this.integratedId = json.optString("integrated_id", null);
	}

	@Override
	public String getId() {
		return this.integratedId;
	}

	@Override
	public ZODUtil.ZODResource getResource() {
		return ZODUtil.ZODResource.APP_INTEGRATION;
	}

	@Override
	public JSONObject toJSONObject() {
		// The field is written back before the base serialization, so the output carries the
		// current id.
		addProperty("integrated_id", this.integratedId);
		return super.toJSONObject();
	}
}
