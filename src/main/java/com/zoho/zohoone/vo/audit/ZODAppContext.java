/*
 * Records which app and app service an audit event belongs to, along with the service's sorg type
 * and its parent's. It can be filled from an IAM AppService, from snake_case JSON or from
 * PascalCase ARM JSON, and written back in either JSON form. Both writers emit the numeric fields
 * only when they are positive, so -1 and 0 both mean unset.
 */
package com.zoho.zohoone.vo.audit;

import com.adventnet.iam.AppService;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODResourceObject;

import org.json.JSONObject;

public class ZODAppContext extends ZODResourceObject implements ZODARMConvertible {
	
	private int appId = -1;
	private String appServiceId;
	/**
	 * sorgType and parentSorgType default to 0, unlike appId, but both JSON readers use -1 for
	 * absent keys; the writers treat either value as unset.
	 */
	private int sorgType;
	private String parentAppServiceId;
	private int parentSorgType;

	public ZODAppContext() {
	}

	/**
	 * appId is not set here and stays -1. The parent service id is kept only when the parent id is
	 * positive, e.g. 0 gives null.
	 */
	public ZODAppContext(AppService appService) {
		if (appService == null) {
			return;
		}
		this.appServiceId = appService.getZid();
		this.sorgType = appService.getOrgType();
		this.parentAppServiceId = appService.getParentZaaid() > 0 ? String.valueOf(appService.getParentZaaid()) : null;
		this.parentSorgType = appService.getParentOrgType();
	}

	/**
	 * Reads snake_case keys and keeps the input as json. toJSONObject does not use that field and
	 * builds a new object on each call.
	 */
	public ZODAppContext(JSONObject json) {
		if (ZODUtil.isEmpty(json)) {
			return;
		}
		this.appId = json.optInt("app_id", -1);
		this.appServiceId = json.optString("app_service_id", null);
		this.sorgType = json.optInt("sorg_type", -1);
		this.parentAppServiceId = json.optString("parent_app_service_id", null);
		this.parentSorgType = json.optInt("parent_sorg_type", -1);
		this.json = json;
	}

	@Override
	public void fromARMJSON(JSONObject json) throws ZohoOneException {
		if (ZODUtil.isEmpty(json)) {
			return;
		}
		this.appId = json.optInt("AppId", -1);
		this.appServiceId = json.optString("AppServiceID", null);
		this.sorgType = json.optInt("SorgType", -1);
		this.parentAppServiceId = json.optString("ParentAppServiceID", null);
		this.parentSorgType = json.optInt("ParentSorgType", -1);
	}

	public int getAppId() {
		return this.appId;
	}

	public ZODAppContext setAppId(int appId) {
		this.appId = appId;
		return this;
	}

	public String getAppServiceId() {
		return this.appServiceId;
	}

	public ZODAppContext setAppServiceId(String appServiceId) {
		this.appServiceId = appServiceId;
		return this;
	}

	public int getSorgType() {
		return this.sorgType;
	}

	public ZODAppContext setSorgType(int sorgType) {
		this.sorgType = sorgType;
		return this;
	}

	public String getParentAppServiceId() {
		return this.parentAppServiceId;
	}

	public ZODAppContext setParentAppServiceId(String parentAppServiceId) {
		this.parentAppServiceId = parentAppServiceId;
		return this;
	}

	/**
	 * Boxes the int field, so it never returns null.
	 */
	public Integer getParentSorgType() {
		return this.parentSorgType;
	}

	public ZODAppContext setParentSorgType(int parentSorgType) {
		this.parentSorgType = parentSorgType;
		return this;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		// Positive-only check: an appId of 0 or -1 is omitted, and reading that output back gives
		// -1 through the optInt default.
		json.putOpt("app_id", this.appId > 0 ? this.appId : null);
		json.putOpt("app_service_id", this.appServiceId);
		json.putOpt("sorg_type", this.sorgType > 0 ? this.sorgType : null);
		json.putOpt("parent_app_service_id", this.parentAppServiceId);
		json.putOpt("parent_sorg_type", this.parentSorgType > 0 ? this.parentSorgType : null);
		return json;
	}
	
	@Override
	public JSONObject toARMJSON() {
		JSONObject json = new JSONObject();
		json.putOpt("AppId", this.appId > 0 ? this.appId : null);
		json.putOpt("AppServiceID", this.appServiceId);
		json.putOpt("SorgType", this.sorgType > 0 ? this.sorgType : null);
		json.putOpt("ParentAppServiceID", this.parentAppServiceId);
		json.putOpt("ParentSorgType", this.parentSorgType > 0 ? this.parentSorgType : null);
		return json;
	}
}
