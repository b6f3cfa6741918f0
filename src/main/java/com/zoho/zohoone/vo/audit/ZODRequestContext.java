/*
 * Groups four parts (app, identity, client and server) that describe one request for audit
 * records, and converts them between two JSON shapes. In the nested shape each part sits under its
 * own key: "app", "identity", "client" or "server". In the flat ARM shape the keys of all four
 * parts are merged into one object. The JSON constructor reads each part from its nested section,
 * and fromARMJSON gives the same flat object to every part. The setters can also store the given
 * part in the request context returned by ZODAuditContext.getWithDefault().initRequestContext().
 */
package com.zoho.zohoone.vo.audit;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.context.ZODAuditContext;
import com.zoho.zohoone.vo.ZODResourceObject;

import org.json.JSONObject;

public class ZODRequestContext extends ZODResourceObject implements ZODARMConvertible {

	protected ZODAppContext appContext;
	protected ZODIdentityContext identityContext;
	protected ZODClientContext clientContext;
	protected ZODServerContext serverContext;

	public ZODRequestContext() {

	}

	/**
	 * If contextJSON is empty, all four parts stay null and json is never assigned. Otherwise
	 * every part is built. optJSONObject returns null for a missing section, and that null goes
	 * straight to the part's constructor.
	 */
	public ZODRequestContext(JSONObject contextJSON) throws ZohoOneException {
		if (ZODUtil.isEmpty(contextJSON)) {
			return;
		}
		this.appContext = new ZODAppContext(contextJSON.optJSONObject("app"));
		this.identityContext = new ZODIdentityContext(contextJSON.optJSONObject("identity"));
		this.clientContext = new ZODClientContext(contextJSON.optJSONObject("client"));
		this.serverContext = new ZODServerContext(contextJSON.optJSONObject("server"));
		this.json = contextJSON;
	}

	@Override
	public void fromARMJSON(JSONObject requestInfoJSON) throws ZohoOneException {
		appContext = new ZODAppContext();
		appContext.fromARMJSON(requestInfoJSON);
		identityContext = new ZODIdentityContext();
		identityContext.fromARMJSON(requestInfoJSON);
		clientContext = new ZODClientContext();
		clientContext.fromARMJSON(requestInfoJSON);
		serverContext = new ZODServerContext();
		serverContext.fromARMJSON(requestInfoJSON);
	}

	public ZODAppContext getAppContext() {
		return appContext;
	}

	/**
	 * A null argument is ignored and this is returned unchanged, so a setter can never clear a
	 * part. When canSyncToGlobalContext is true, the same instance is also assigned to the shared
	 * request context. A later change to that object therefore shows in both places.
	 */
	public ZODRequestContext setAppContext(ZODAppContext appContext, boolean canSyncToGlobalContext) {
		if (appContext == null) {
			return this;
		}
		this.appContext = appContext;
		if (canSyncToGlobalContext) {
			ZODAuditContext.getWithDefault().initRequestContext().appContext = appContext;
		}
		return this;
	}

	public ZODIdentityContext getIdentityContext() {
		return identityContext;
	}

	/**
	 * Follows the same null rule and optional shared-context sync as setAppContext, for the
	 * identity part.
	 */
	protected ZODRequestContext setIdentityContext(ZODIdentityContext identityContext, boolean canSyncToGlobalContext) {
		if (identityContext == null) {
			return this;
		}
		this.identityContext = identityContext;
		if (canSyncToGlobalContext) {
			ZODAuditContext.getWithDefault().initRequestContext().identityContext = identityContext;
		}
		return this;
	}

	public ZODServerContext getServerContext() {
		return serverContext;
	}

	/**
	 * Follows the same null rule and optional shared-context sync as setAppContext, for the server
	 * part.
	 */
	protected ZODRequestContext setServerContext(ZODServerContext serverContext, boolean canSyncToGlobalContext) {
		if (serverContext == null) {
			return this;
		}
		this.serverContext = serverContext;
		if (canSyncToGlobalContext) {
			ZODAuditContext.getWithDefault().initRequestContext().serverContext = serverContext;
		}
		return this;
	}

	public ZODClientContext getClientContext() {
		return clientContext;
	}

	/**
	 * Follows the same null rule and optional shared-context sync as setAppContext, for the client
	 * part.
	 */
	protected ZODRequestContext setClientContext(ZODClientContext clientContext, boolean canSyncToGlobalContext) {
		if (clientContext == null) {
			return this;
		}
		this.clientContext = clientContext;
		if (canSyncToGlobalContext) {
			ZODAuditContext.getWithDefault().initRequestContext().clientContext = clientContext;
		}
		return this;
	}

	@Override
	public JSONObject toJSONObject() {
		// Each part is converted through ZODUtil.toJSONObject and nested under its own key, which
		// is the shape the JSON constructor reads back.
		addProperty("app", ZODUtil.toJSONObject(appContext));
		addProperty("identity", ZODUtil.toJSONObject(identityContext));
		addProperty("client", ZODUtil.toJSONObject(clientContext));
		addProperty("server", ZODUtil.toJSONObject(serverContext));
		return super.toJSONObject();
	}

	@Override
	public JSONObject toARMJSON() {
		// Starts from a fresh object and merges the parts in the order app, identity, client,
		// server. The result is flat, so a key like "RequestID" sits beside the other parts' keys
		// instead of under "server".
		JSONObject requestContextJSON = new JSONObject();
		ZODUtil.mergeJSONObjects(requestContextJSON, ZODARMAuditData.toARMJSONObject(appContext));
		ZODUtil.mergeJSONObjects(requestContextJSON, ZODARMAuditData.toARMJSONObject(identityContext));
		ZODUtil.mergeJSONObjects(requestContextJSON, ZODARMAuditData.toARMJSONObject(clientContext));
		ZODUtil.mergeJSONObjects(requestContextJSON, ZODARMAuditData.toARMJSONObject(serverContext));
		return requestContextJSON;
	}
}
