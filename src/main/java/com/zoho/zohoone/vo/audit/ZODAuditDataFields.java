/*
 * ZODAuditDataFields holds the fields of one audit record and maps them to and from a JSON object
 * keyed in snake_case. bindJSONObject reads every field from JSON, and toJSONObject writes them
 * back through the inherited addProperty. App id and app name are not stored; they are derived
 * from the request context's app context. The transaction-id setters keep the transaction id and
 * the related transaction id from both being set. The request-context setters copy changes into
 * ZODAuditContext only while canSyncToGlobalContext is true.
 */
package com.zoho.zohoone.vo.audit;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneAPIUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.audit.ZODAuditConstants;
import com.zoho.zohoone.context.ZODAuditContext;
import com.zoho.zohoone.util.EnumUtil;
import com.zoho.zohoone.vo.ZODResourceObject;

import java.util.List;

import org.json.JSONObject;

public class ZODAuditDataFields extends ZODResourceObject {

	/**
	 * Written by the no-arg constructor and used as the fallback when bound JSON has no "version".
	 */
	protected static final String VERSION = "v1";

	protected String auditId;
	protected String tableName;
	protected String transactionId;
	protected String relatedTransactionId;
	protected ZODActivity activity;
	protected List<ZODActivity> relatedAuditList;
	protected ZODAuditEntity module;
	protected ZODAuditEntity target;
	protected List<ZODAuditEntity> dependentTargetList;
	protected ZODActor actor;
	protected String source;
	protected ZODAuditEntity sourceDetails;
	protected List<ZODFieldData> oldDataList;
	protected List<ZODFieldData> newDataList;
	protected ZODRequestContext requestContext;
	protected String failedState;
	protected ZODErrorInfo errorInfo;
	protected ZODAuditConstants.Operation operation;
	protected ZODAuditConstants.Status status;
	protected Boolean isBulkOperation;
	protected Boolean isInternal;
	/**
	 * Holds -1 after binding JSON that lacks "audited_time" and 0 after the no-arg constructor;
	 * toJSONObject omits both.
	 */
	protected long auditedTime;
	protected JSONObject additionalInfo;
	protected String version;
	/**
	 * Governs whether setRequestContext and the server, client and identity context setters also
	 * update ZODAuditContext.
	 */
	protected boolean canSyncToGlobalContext = true;

	protected ZODAuditDataFields() {
		// Default Method for internal use only
		version = VERSION;
	}

	public ZODAuditDataFields(JSONObject auditDataJSON) throws ZohoOneException {
		// Skips the no-arg constructor, so for empty JSON bindJSONObject returns early and version
		// stays null.
		bindJSONObject(auditDataJSON);
	}

	public ZODAuditDataFields bindJSONObject(JSONObject auditDataJSON) throws ZohoOneException {

		// Empty input leaves current values untouched. Any non-empty input overwrites every field,
		// and keys it lacks become null, false or -1.
		if(ZODUtil.isEmpty(auditDataJSON)) return this;

		this.auditId = auditDataJSON.optString("audit_id", null);
		this.tableName = auditDataJSON.optString("table_name", null);
		// Nested objects are built only from non-empty JSON objects; otherwise the field is null.
		this.activity = ZODUtil.isEmpty(auditDataJSON.optJSONObject("activity")) ? null : new ZODActivity(auditDataJSON.optJSONObject("activity"));//No I18N
		this.relatedAuditList = ZODUtil.toResourceList(auditDataJSON.optJSONArray("related_audits"), ZODActivity.class);//No I18N
		this.module = ZODUtil.isEmpty(auditDataJSON.optJSONObject("module")) ? null : new ZODAuditEntity(auditDataJSON.optJSONObject("module"));//No I18N
		this.target = ZODUtil.isEmpty(auditDataJSON.optJSONObject("target")) ? null : new ZODAuditEntity(auditDataJSON.optJSONObject("target"));//No I18N
		this.dependentTargetList = ZODUtil.toResourceList(auditDataJSON.optJSONArray("dependent_target"), ZODAuditEntity.class);//No I18N
		this.actor = ZODUtil.isEmpty(auditDataJSON.optJSONObject("actor")) ? null : new ZODActor(auditDataJSON.optJSONObject("actor"));//No I18N
		this.source = auditDataJSON.optString("source", null);
		this.sourceDetails = ZODUtil.isEmpty(auditDataJSON.optJSONObject("source_details")) ? null : new ZODAuditEntity(auditDataJSON.optJSONObject("source_details"));//No I18N
		this.oldDataList = ZODUtil.toResourceList(auditDataJSON.optJSONArray("old_data"), ZODFieldData.class);//No I18N
		this.newDataList = ZODUtil.toResourceList(auditDataJSON.optJSONArray("new_data"), ZODFieldData.class);//No I18N
		// optString yields an empty string for a missing key, and that string is passed to
		// EnumUtil._valueOf.
		this.operation = EnumUtil._valueOf(ZODAuditConstants.Operation.class, auditDataJSON.optString("operation"));//No I18N
		this.status = EnumUtil._valueOf(ZODAuditConstants.Status.class, auditDataJSON.optString("status"));//No I18N
		// optBoolean returns false for a missing key, so both flags become false, not null, after
		// binding. toJSONObject then writes them as false.
		this.isBulkOperation = auditDataJSON.optBoolean("is_bulk_operation");//No I18N
		this.isInternal = auditDataJSON.optBoolean("is_internal");//No I18N
		// -1 marks a missing time; toJSONObject writes the time only when it is positive.
		this.auditedTime = auditDataJSON.optLong("audited_time", -1);//No I18N
		this.additionalInfo = auditDataJSON.optJSONObject("additional_info");//No I18N
		this.failedState = auditDataJSON.optString("failed_state", null);//No I18N
		this.transactionId = auditDataJSON.optString("transaction_id", null);//No I18N
		this.relatedTransactionId = auditDataJSON.optString("related_transaction_id", null);//No I18N
		this.requestContext = ZODUtil.isEmpty(auditDataJSON.optJSONObject("request_context")) ? null : new ZODRequestContext(auditDataJSON.optJSONObject("request_context"));//No I18N
		this.errorInfo = ZODUtil.isEmpty(auditDataJSON.optJSONObject("error_info")) ? null : new ZODErrorInfo(auditDataJSON.optJSONObject("error_info"));//No I18N
		// Keeps the stored version when present, otherwise VERSION.
		this.version = auditDataJSON.optString("version", VERSION);//No I18N
	
		// Keeps the bound JSON as the resource's backing json.
		this.json = auditDataJSON;
		
		return this;
	}

	public ZODAuditEntity getTarget() {
		return target;
	}

	public ZODAuditDataFields setTarget(ZODAuditEntity target) {
		this.target = target;
		return this;
	}

	public String getAuditId() {
		return auditId;
	}

	public ZODAuditDataFields setAuditId(String auditId) {
		this.auditId = auditId;
		return this;
	}

	public String getAppId() {
		// Null when the request context or its app context is missing. The same guard applies to
		// the parent id and the app name.
		if(requestContext != null && requestContext.appContext != null) {
			return requestContext.appContext.getAppServiceId();
		}
		return null;
	}
	
	protected String getParentAppId() {
		if(requestContext != null && requestContext.appContext != null) {
			return requestContext.appContext.getParentAppServiceId();
		}
		return null;
	}

	public String getAppName() {
		if(requestContext != null && requestContext.appContext != null) {
			// The name is derived from the app context's org type by ZohoOneAPIUtil, not read from
			// a stored field.
			return ZohoOneAPIUtil.getServiceNameFromOrgType(requestContext.appContext.getSorgType());
		}
		return null;
	}

	public ZODActivity getActivity() {
		return activity;
	}

	public ZODAuditDataFields setActivity(ZODActivity activity) {
		this.activity = activity;
		return this;
	}

	public List<ZODActivity> getRelatedAuditList() {
		return relatedAuditList;
	}

	public ZODAuditDataFields setRelatedAuditList(List<ZODActivity> relatedAuditList) {
		this.relatedAuditList = relatedAuditList;
		return this;
	}
	public ZODAuditEntity getModule() {
		return module;
	}

	public ZODAuditDataFields setModule(ZODAuditEntity module) {
		this.module = module;
		return this;
	}
	public List<ZODAuditEntity> getDependentTargetList() {
		return dependentTargetList;
	}

	public ZODAuditDataFields setDependentTargetList(List<ZODAuditEntity> dependentTargetList) {
		this.dependentTargetList = dependentTargetList;
		return this;
	}
	public ZODActor getActor() {
		return actor;
	}

	public String getSource() {
		return source;
	}

	public ZODAuditEntity getSourceDetails() {
		return sourceDetails;
	}

	public ZODAuditDataFields setSourceDetails(ZODAuditEntity sourceDetails) {
		this.sourceDetails = sourceDetails;
		return this;
	}

	public List<ZODFieldData> getOldDataList() {
		return oldDataList;
	}

	public ZODAuditDataFields setOldDataList(List<ZODFieldData> oldDataList) {
		this.oldDataList = oldDataList;
		return this;
	}

	public List<ZODFieldData> getNewDataList() {
		return newDataList;
	}

	public ZODAuditDataFields setNewDataList(List<ZODFieldData> newDataList) {
		this.newDataList = newDataList;
		return this;
	}

	public ZODAuditConstants.Operation getOperation() {
		return operation;
	}

	public ZODAuditConstants.Status getStatus() {
		return status;
	}

	public Boolean isBulkOperation() {
		return isBulkOperation;
	}

	public ZODAuditDataFields setBulkOperation(Boolean bulkOperation) {
		isBulkOperation = bulkOperation;
		return this;
	}

	public Boolean isInternal() {
		return isInternal;
	}

	public ZODAuditDataFields setInternal(Boolean internal) {
		isInternal = internal;
		return this;
	}

	public long getAuditedTime() {
		return auditedTime;
	}

	public ZODAuditDataFields setAuditedTime(long auditedTime) {
		this.auditedTime = auditedTime;
		return this;
	}

	public JSONObject getAdditionalInfo() {
		return additionalInfo;
	}

	public ZODAuditDataFields setAdditionalInfo(JSONObject additionalInfo) {
		this.additionalInfo = additionalInfo;
		return this;
	}

	public String getFailedState() { return failedState; }

	public String getTransactionId() {
		return this.transactionId;
	}

	/**
	 * Sets the transaction id and clears the related transaction id.
	 */
	public ZODAuditDataFields setTransactionId(String transactionId) {
		this.transactionId = transactionId;
		this.relatedTransactionId = null;
		return this;
	}

	public String getRelatedTransactionId() {
		return this.relatedTransactionId;
	}

	/**
	 * Sets the related transaction id and clears the transaction id.
	 */
	public ZODAuditDataFields setRelatedTransactionId(String relatedTransactionId) {
		this.relatedTransactionId = relatedTransactionId;
		this.transactionId = null;
		return this;
	}

	public ZODRequestContext getRequestContext() {
		return requestContext;
	}

	public ZODAuditDataFields setRequestContext(ZODRequestContext requestContext) {
		// A null argument is ignored, so this setter cannot clear an existing request context.
		if(requestContext == null) return this;
		this.requestContext = requestContext;
		if(canSyncToGlobalContext) {
			// The global context receives the same object, not a copy, so later changes to it show
			// in both places.
			ZODAuditContext.getWithDefault().requestContext = requestContext;
		}
		return this;
	}

	public ZODErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public ZODAuditDataFields setErrorInfo(ZODErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
		return this;
	}

	public String getTableName() { return tableName; }

	public ZODAuditDataFields setTableName(String tableName) {
		this.tableName = tableName;
		return this;
	}

	public ZODAuditDataFields setRequestType(ZODAuditConstants.RequestType requestType) {
		return setRequestType(EnumUtil.getName(requestType));
	}

	public ZODAuditDataFields setRequestType(String requestType) {
		// Input rejected by IAMUtil.isValid is ignored and creates nothing.
		if(! IAMUtil.isValid(requestType)) return this;
		ZODRequestContext rc = initRequestContext();
		ZODServerContext serverContext = rc.serverContext;
		// The server context is created in place rather than through setServerContext, so this
		// path never syncs to the global context.
		if(serverContext == null) {
			serverContext = new ZODServerContext();
			rc.serverContext = serverContext;
		}
		// Stored lower-cased, whichever case the caller or EnumUtil.getName supplies.
		serverContext.requestType = requestType.toLowerCase();
		return this;
	}

	public ZODAuditDataFields setServerContext(ZODServerContext serverContext) {
		// The sync flag is passed down, so the request context decides whether the global context
		// is updated too.
		initRequestContext().setServerContext(serverContext, canSyncToGlobalContext);
		return this;
	}

	public ZODAuditDataFields setClientContext(ZODClientContext clientContext) {
		initRequestContext().setClientContext(clientContext, canSyncToGlobalContext);
		return this;
	}

	public ZODAuditDataFields setIdentityContext(ZODIdentityContext identityContext) {
		initRequestContext().setIdentityContext(identityContext, canSyncToGlobalContext);
		return this;
	}

	protected ZODRequestContext initRequestContext() {
		// Lazily creates the request context, so callers can always dereference the result.
		if(this.requestContext == null) {
			this.requestContext = new ZODRequestContext();
		}
		return this.requestContext;
	}

	protected ZODIdentityContext initIdentityContext() {
		// The request context must exist before its identity context can be checked, which lets
		// setActorZUID and setZaid work on a fresh record.
		initRequestContext();
		if(this.requestContext.identityContext == null) {
			this.requestContext.identityContext = new ZODIdentityContext();
		}
		return this.requestContext.identityContext;
	}

	protected ZODAuditDataFields setActorZUID(String zuid) {
		initIdentityContext().setZuid(zuid);
		return this;
	}

	protected ZODAuditDataFields setZaid(String zaid) {
		initIdentityContext().setZaid(zaid);
		return this;
	}

	@Override
	public JSONObject toJSONObject() {
		// Each field is added through addProperty before the inherited toJSONObject returns the
		// result.
		addProperty("audit_id",auditId );
		addProperty("table_name" ,tableName );
		// App name and id are written from the request context even though bindJSONObject does not
		// read them back.
		addProperty("app_name" ,getAppName());
		addProperty("app_id",getAppId() );
		addProperty("activity",ZODUtil.toJSONObject(activity) );
		addProperty("related_audits" ,ZODUtil.convertZODResourcesToJSONArray(relatedAuditList) );
		addProperty("module" ,ZODUtil.toJSONObject(module) );
		addProperty("target" ,ZODUtil.toJSONObject(target) );
 		addProperty("dependent_target" ,ZODUtil.convertZODResourcesToJSONArray(dependentTargetList) );
		addProperty("actor" ,ZODUtil.toJSONObject(actor) );
		addProperty("source" ,source );
		addProperty("source_details" ,ZODUtil.toJSONObject(sourceDetails) );
		addProperty("old_data" ,ZODUtil.convertZODResourcesToJSONArray(oldDataList) );
		addProperty("new_data" ,ZODUtil.convertZODResourcesToJSONArray(newDataList) );
		addProperty("request_context",ZODUtil.toJSONObject(requestContext) );
		addProperty("operation" ,operation );
		addProperty("status" ,status );
		addProperty("is_bulk_operation" ,isBulkOperation );
		addProperty("is_internal" ,isInternal ); 
		// A time of -1, from JSON without the key, or 0, from the no-arg constructor, is written
		// as null.
		addProperty("audited_time" ,auditedTime > 0 ? auditedTime : null );
		addProperty("additional_info" ,additionalInfo );
		addProperty("failed_state" ,failedState );
		addProperty("transaction_id", transactionId);
		addProperty("related_transaction_id", relatedTransactionId);
		addProperty("error_info",ZODUtil.toJSONObject(errorInfo) );
		addProperty("version" ,version );

		return super.toJSONObject();
	}

}
