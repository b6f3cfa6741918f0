/*
 * ZODAuditData is a chainable builder for one audit record on top of the fields and JSON mapping
 * it inherits from ZODAuditDataFields. The static getInstance/initialize path copies the audit
 * data held by ZODAuditContext through a JSON round trip. It then marks the copy with either the
 * context's transaction id or its related transaction id, and reuses the context's actor and
 * request context objects. Setters and add* methods fill activity, actor, module, target, field
 * diffs, status and error details, and each returns this. The finished record is turned into a
 * reduced scheduler JSON here or into ARM JSON through ZODARMAuditData.
 */
package com.zoho.zohoone.vo.audit;

import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.audit.ZODAuditConstants;
import com.zoho.zohoone.context.ZODAuditContext;
import com.zoho.zohoone.util.audit.ZODAuditDataUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZODAuditData extends ZODAuditDataFields implements ZODARMConvertible {

	public ZODAuditData() {
		super();
	}
	
	public ZODAuditData(JSONObject auditJSON) throws ZohoOneException {
		super(auditJSON);
	}
	
	/**
	 * The implicit super() still runs the protected no-arg constructor, so version is set before
	 * the sync flag replaces its default of true.
	 */
	public ZODAuditData(boolean canSyncToGlobalContext) {
		this.canSyncToGlobalContext = canSyncToGlobalContext;
	}

	public static ZODAuditData getInstance() throws ZohoOneException {
		return initialize(ZODAuditConstants.AuditType.MAIN_AUDIT);
	}

	public static ZODAuditData getInstance(ZODAuditConstants.AuditType auditType) throws ZohoOneException {
		// Rejects any audit type that IAMUtil.isValid does not accept with INVALID_REQUST_DATA,
		// before the context is read.
		if(! IAMUtil.isValid(auditType)) throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		return initialize(auditType);
	}

	public static ZODAuditData getInstance(ZODAuditDataFields zodAuditData, boolean canSyncToGlobalContext) throws ZohoOneException {
		// Copies by serializing the source with toJSONObject and rebinding that JSON into a new
		// instance. Only keys read by bindJSONObject survive; app_name and app_id are recomputed
		// from the rebuilt request context.
		if(zodAuditData == null) throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		ZODAuditData auditData = new ZODAuditData(canSyncToGlobalContext);
		auditData.bindJSONObject(zodAuditData.toJSONObject());
		return auditData;
	}

	@Deprecated
	public ZODAuditData setCurrentAppContext(AccountsConstants.OrgType orgType, long zid) {
		// Returns early when the org type's service name matches the current app name, ignoring
		// case, and zid equals the numeric app id. A null orgType always falls through to the
		// validator.
		if(orgType != null && orgType.getServiceName().equalsIgnoreCase(getAppName()) 
				&& zid == ZODUtil.getLong(getAppId())){
			return this;
		}
		AppService appService = ZODAuditValidator.validateAndGetAppService(orgType, zid);
		// The new app context is also pushed to the global context only when
		// canSyncToGlobalContext is true.
		initRequestContext().setAppContext(new ZODAppContext(appService), canSyncToGlobalContext);
		return this;
	}
	
	public ZODAuditData setActivity(String activityId, String displayName) throws ZohoOneException {
		// A count of -1 marks a plain activity, unlike the counted entries added by
		// addRelatedAuditField.
		setActivity(new ZODActivity(activityId, displayName, -1));
		return this;
	}
	
	public ZODAuditData setActorId(String actorId) {
		// The actor is created lazily, so successive actor setters all write into one ZODActor.
		// After initialize that ZODActor is the object taken from ZODAuditContext, so these writes
		// reach it too.
		this.actor = this.actor == null ? new ZODActor() : this.actor;
		this.actor.setEntityId(actorId);
		return this;
	}
	
	public ZODAuditData setActorId(User user) {
		// Returns null instead of this, so a chained call after it needs a non-null user.
		if(user == null) return null;
		this.actor = this.actor == null ? new ZODActor() : this.actor;
		this.actor.setEntityId(user.getZuid());
		// The zuid is written both as the actor's entity id and into the identity context, which
		// is created along with the request context if absent.
		setActorZUID(user.getZuid()).setZaid(user.getZaid());
		return this;
	}
	
	public ZODAuditData setActor(String primaryInfo, String secondaryInfo) {
		this.actor = this.actor == null ? new ZODActor() : this.actor;
		this.actor.setPrimaryInfo(primaryInfo).setSecondaryInfo(secondaryInfo);
		return this;
	}
	
	public ZODAuditData setActorWithRoleInfo(String primaryInfo, String secondaryInfo, String roleId, String roleName, Boolean isCustom) {
		this.actor = this.actor == null ? new ZODActor() : this.actor;
		this.actor.setPrimaryInfo(primaryInfo).setSecondaryInfo(secondaryInfo);
		this.actor.setRoleInfo(roleId, roleName, isCustom);
		return this;
	}
	
	public ZODAuditData setActorType(String actorType) {
		// An actor type rejected by IAMUtil.isValid is ignored without creating an actor.
		if(!IAMUtil.isValid(actorType)) return this;
		this.actor = this.actor == null ? new ZODActor() : this.actor;
		this.actor.setEntityType(actorType);
		return this;
	}
	
	public ZODAuditData setModule(String moduleId, String displayName, Boolean isCustom, Boolean isPIIData) {
		ZODAuditEntity zodAuditEntity = new ZODAuditEntity().setEntityId(moduleId)
																   .setDisplayName(displayName)
																   .setCustom(isCustom)
																   .setPiiData(isPIIData);
		setModule(zodAuditEntity);
		return this;
	}
	
	public ZODAuditData setTarget(String targetType, String targetId, String primaryInfo, String secondaryInfo, String displayName, Boolean isCustom, Boolean isPIIData) {
		ZODAuditEntity zodAuditEntity = new ZODAuditEntity().setEntityId(targetId)
																   .setEntityType(targetType)
																   .setPrimaryInfo(primaryInfo)
																   .setSecondaryInfo(secondaryInfo)
																   .setDisplayName(displayName)
																   .setCustom(isCustom)
																   .setPiiData(isPIIData);
		setTarget(zodAuditEntity);
		return this;
	}
	
	public ZODAuditData addDependentTargetField(String targetType, String targetId, String primaryInfo, String secondaryInfo, String displayName, Boolean isCustom, Boolean isPIIData) {
		ZODAuditEntity zodAuditEntity = new ZODAuditEntity().setEntityId(targetId)
				   												   .setEntityType(targetType)
				   												   .setPrimaryInfo(primaryInfo)
				   												   .setSecondaryInfo(secondaryInfo)
				   												   .setDisplayName(displayName)
				   												   .setCustom(isCustom)
				   												   .setPiiData(isPIIData);
		// When ZODUtil.isEmpty reports the list empty, a new ArrayList is installed so the append
		// below has a list to add to.
		if(ZODUtil.isEmpty(getDependentTargetList())) {
			setDependentTargetList(new ArrayList<ZODAuditEntity>());
		}
		getDependentTargetList().add(zodAuditEntity);
		return this;
	}
	
	public ZODAuditData setSource(String source) {
		this.source = source;
		return this;
	}
	
	public ZODAuditData setSourceDetails(String targetType, String targetId, String primaryInfo, String secondaryInfo, String displayName, Boolean isCustom, Boolean isPIIData) {
		ZODAuditEntity zodAuditEntity = new ZODAuditEntity().setEntityId(targetId)
				   												   .setEntityType(targetType)
				   												   .setPrimaryInfo(primaryInfo)
				   												   .setSecondaryInfo(secondaryInfo)
				   												   .setDisplayName(displayName)
				   												   .setCustom(isCustom)
				   												   .setPiiData(isPIIData);
		setSourceDetails(zodAuditEntity);
		return this;
	}
	
	public ZODAuditData addOldDataField(String fieldName, String displayName, String fieldValue, String  fieldValueId, ZODAuditConstants.FieldType fieldType, Boolean isCustomField, Boolean isPIIData) {
		ZODFieldData fieldData = ZODAuditDataUtil.createFieldData(fieldName, displayName, fieldValue, fieldValueId, fieldType, isCustomField, isPIIData);
		if(ZODUtil.isEmpty(getOldDataList())) {
			setOldDataList(new ArrayList<ZODFieldData>());
		}
		getOldDataList().add(fieldData);
		return this;
	}
	public ZODAuditData addNewDataField(String fieldName, String displayName, String fieldValue, String fieldValueId, ZODAuditConstants.FieldType fieldType, Boolean isCustomField, Boolean isPIIData) {
		ZODFieldData fieldData = ZODAuditDataUtil.createFieldData(fieldName, displayName, fieldValue, fieldValueId, fieldType, isCustomField, isPIIData);
		if(ZODUtil.isEmpty(getNewDataList())) {
			setNewDataList(new ArrayList<ZODFieldData>());
		}
		getNewDataList().add(fieldData);
		return this;
	}
	
	public ZODAuditData addRelatedAuditField(String activityId, String displayName, int count) throws ZohoOneException {
		// The count is kept with each related activity. Duplicate activity ids are appended again,
		// not merged.
		ZODActivity activity = new ZODActivity(activityId, displayName, count);
		if(ZODUtil.isEmpty(getRelatedAuditList())) {
			setRelatedAuditList(new ArrayList<ZODActivity>());
		}
		getRelatedAuditList().add(activity);
		return this;
	}
	
	public ZODAuditData setBulkMeta(Boolean isBulkOperation, JSONObject additionalInfo) {
		// Both values are overwritten together, so a null additionalInfo clears any earlier one.
		setBulkOperation(isBulkOperation).setAdditionalInfo(additionalInfo);
		return this;
	}
	
	@Override
	public ZODAuditData setInternal(Boolean isInternal) {
		this.isInternal = isInternal;
		return this;
	}
	
	public ZODAuditData setOperation(ZODAuditConstants.Operation operation) {
		this.operation = operation;
		return this;
	}
	
	public ZODAuditData setStatus(ZODAuditConstants.Status status) {
		this.status = status;
		return this;
	}
	
	public ZODAuditData setErrorState(String errorState) {
		// Stored as failedState and serialized under "failed_state".
		this.failedState = errorState;
		return this;
	}
	
	public ZODAuditData setErrorInfo(String source, String errorCode, String message, List<ZODFieldData> errorField) {
		this.errorInfo = new ZODErrorInfo(errorCode, message).setSource(source).setDetails(errorField);
		return this;
		
	}

	public JSONObject buildSchedulerAuditJSON() {
		return toSchedulerAuditJSON(this);
	}
	/**
	 * Works on the audit data held by ZODAuditContext, so the request-type change below lands on
	 * that shared object.
	 */
	public static JSONObject toSchedulerAuditJSON() {

		return toSchedulerAuditJSON(ZODAuditContext.getInstance().getAuditData());
	}

	private static JSONObject toSchedulerAuditJSON(ZODAuditData zodAuditData) {

		// Returns null, not an empty object, when there is no audit data, e.g. an empty context.
		if (zodAuditData == null) {
			return null;
		}
		
		JSONObject auditJSON = new JSONObject();

		// Mutates the record before it is read: it lazily creates the request and server contexts
		// and stores the lower-cased request type, so the request_context written below already
		// carries it.
		zodAuditData.setRequestType(ZODAuditConstants.RequestType.SCHEDULER);
		
		// putOpt skips null values, so app_id and app_name are absent when the request context has
		// no app context.
		auditJSON.putOpt("app_id", zodAuditData.getAppId());
		auditJSON.putOpt("app_name", zodAuditData.getAppName());
		auditJSON.putOpt("actor", ZODUtil.toJSONObject(zodAuditData.getActor()));
		auditJSON.putOpt("request_context", ZODUtil.toJSONObject(zodAuditData.getRequestContext()));
		auditJSON.putOpt("transaction_id", zodAuditData.transactionId);
		auditJSON.putOpt("request_type", ZODAuditConstants.RequestType.SCHEDULER.getId());//No I18N

		return auditJSON;
	}

	/**
	 * Needs audit data in ZODAuditContext; when it is null, getInstance throws
	 * INVALID_REQUST_DATA.
	 */
	private static ZODAuditData initialize(ZODAuditConstants.AuditType auditType) throws ZohoOneException {
		
		ZODAuditData ctxData = ZODAuditContext.getInstance().getAuditData();
		ZODAuditData auditData = getInstance(ctxData, true);

		if (auditType == ZODAuditConstants.AuditType.MAIN_AUDIT) {
			// Each setter clears the other id, so MAIN_AUDIT keeps only transaction_id and any
			// other type keeps only related_transaction_id. This holds even if the bound JSON had
			// both.
			auditData.setTransactionId(ctxData.transactionId);
		}
		else {
			auditData.setRelatedTransactionId(ctxData.transactionId);
		}

		// Direct field assignment replaces the JSON-rebuilt copies with the context's own objects
		// and skips setRequestContext, so nothing is written back to the global context here.
		auditData.actor = ctxData.getActor();
		auditData.requestContext = ctxData.getRequestContext();
		return auditData;
	}
	
	@Override
	public void fromARMJSON(JSONObject auditJSON) throws ZohoOneException {
		// Delegates to ZODARMAuditData, which fills this instance from the ARM-format JSON.
		ZODARMAuditData.fromARMJSON(this, auditJSON);
	}

	@Override
	public JSONObject toARMJSON() {
		return ZODARMAuditData.toARMJSON(this);
	}
}
