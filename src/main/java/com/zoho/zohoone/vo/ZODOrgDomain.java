/*
 * Wraps one org domain's JSON, keyed by domain_name.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;

import org.json.JSONObject;

/**
 * A domain of the org. Keys other than domain_name stay in the backing JSON.
 */
public class ZODOrgDomain extends ZODResourceObject {
	private String domainName;

	public ZODOrgDomain(JSONObject json) {
		super(json);
		// A missing domain_name leaves a null name, and so a null id as well.
		this.domainName = json.optString("domain_name", null);
	}

	public String getDomainName() {
		return domainName;
	}

	/**
	 * The domain name doubles as the id, so secret details can be keyed by it.
	 */
	@Override
	public String getId() {
		return this.domainName;
	}

	@Override
	public ZODUtil.ZODResource getResource() {
		return ZODUtil.ZODResource.ORG_DOMAIN;
	}

	@Override
	public JSONObject toJSONObject() {
		// The current name is written back into the backing JSON before it is returned.
		addProperty("domain_name", this.domainName);
		return super.toJSONObject();
	}
}
