/*
 * Converts audit records between ZODAuditData and the PascalCase JSON layout used for ARM storage,
 * in both directions. Reading goes through fromARMMap or fromARMJSON, which fill each field and
 * pass nested objects and arrays to parseAndGetAuditModel and toResourceList. Those helpers create
 * the model class by reflection and call its own fromARMJSON. Writing goes through toARMJSON,
 * which calls each nested model's toARMJSON via toARMJSONObject and convertToARMJSONArray. Both
 * directions rely on org.json putOpt dropping null values, so unset fields leave no key, and the
 * opt readers bring them back as null, false or their stated defaults.
 */
package com.zoho.zohoone.vo.audit;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.audit.ZODAuditConstants;
import com.zoho.zohoone.util.EnumUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZODARMAuditData {
	
	/**
	 * Returns null for null or empty input, even when an instance is passed in. Otherwise every
	 * field of the given instance, or of a new one, is overwritten, so keys missing from the JSON
	 * clear earlier values instead of keeping them. A failure while building any nested model
	 * surfaces as ZohoOneException.
	 */
	protected static ZODAuditData fromARMJSON(ZODAuditData auditData, JSONObject auditDataJSON) throws ZohoOneException {
		if(ZODUtil.isEmpty(auditDataJSON)) {
			return null;
		}
		auditData = auditData != null ? auditData : new ZODAuditData();
		auditData.auditId = auditDataJSON.optString("ArmId", null);
		auditData.tableName = auditDataJSON.optString("TableName", null);
		auditData.activity = parseAndGetAuditModel(auditDataJSON.optJSONObject("Activity"), ZODActivity.class);
		auditData.relatedAuditList = toResourceList(auditDataJSON.optJSONArray("RelatedAudit"), ZODActivity.class);
		auditData.module = parseAndGetAuditModel(auditDataJSON.optJSONObject("Module"), ZODAuditEntity.class);
		auditData.target = parseAndGetAuditModel(auditDataJSON.optJSONObject("Target"), ZODAuditEntity.class);
		auditData.dependentTargetList = toResourceList(auditDataJSON.optJSONArray("DependentTarget"), ZODAuditEntity.class);
		auditData.actor = parseAndGetAuditModel(auditDataJSON.optJSONObject("Actor"), ZODActor.class);
		auditData.source = auditDataJSON.optString("Source", null);
		auditData.sourceDetails = parseAndGetAuditModel(auditDataJSON.optJSONObject("SourceDetails"), ZODAuditEntity.class);
		auditData.oldDataList = toResourceList(auditDataJSON.optJSONArray("OldData"), ZODFieldData.class);
		auditData.newDataList = toResourceList(auditDataJSON.optJSONArray("NewData"), ZODFieldData.class);
		// Missing Operation or Status keys read as id 0, the same id toARMJSON skips on write, so
		// the enum becomes whatever EnumUtil maps 0 to.
		auditData.operation = EnumUtil.getInstanceById(ZODAuditConstants.Operation.class, auditDataJSON.optInt("Operation"));
		auditData.status = EnumUtil.getInstanceById(ZODAuditConstants.Status.class, auditDataJSON.optInt("Status"));
		auditData.isBulkOperation = auditDataJSON.optBoolean("IsBulkOperation");
		auditData.isInternal = auditDataJSON.optBoolean("IsInternal");
		// -1 marks a missing time, and toARMJSON writes AuditedTime only when it is positive, so a
		// time of 0 or -1 leaves no key and reads back as -1.
		auditData.auditedTime = auditDataJSON.optLong("AuditedTime", -1);
		auditData.additionalInfo = ZODUtil.convertStringToJSON(auditDataJSON.optString("AdditionalInfo", null));
		auditData.failedState = auditDataJSON.optString("FailedState", null);
		auditData.transactionId = auditDataJSON.optString("TransactionID", null);
		auditData.relatedTransactionId = auditDataJSON.optString("RelatedTransactionID", null);
		auditData.errorInfo = parseAndGetAuditModel(auditDataJSON.optJSONObject("ErrorInfo"), ZODErrorInfo.class);
		// Records without a Version key are treated as v1.
		auditData.version = auditDataJSON.optString("Version", "v1");
		auditData.requestContext = parseAndGetAuditModel(auditDataJSON.optJSONObject("RequestInfo"), ZODRequestContext.class);
		return auditData;
	}
	
	/**
	 * Reads one ARM query row. JSONObject wraps its nested maps and lists as objects and arrays.
	 */
	protected static ZODAuditData fromARMMap(ZODAuditData auditData, Map<String, Object> auditDataMap) throws ZohoOneException {
		return fromARMJSON(auditData, new JSONObject(auditDataMap));
	}
	
	/**
	 * Builds the ARM record, writing only keys whose value is non-null after the guards below; the
	 * two booleans are boxed and so are always written.
	 */
	protected static JSONObject toARMJSON(ZODAuditDataFields auditData) {
		if(auditData == null) {
			return null;
		}
		// Shard by the parent app when there is one, otherwise by the app itself
		String shardKey = auditData.getParentAppId() != null ? auditData.getParentAppId() : auditData.getAppId();
		JSONObject auditJSON = new JSONObject();
		auditJSON.putOpt("ShardKey", shardKey);
		auditJSON.putOpt("ArmId", auditData.auditId);
		auditJSON.putOpt("TableName", auditData.tableName);
		auditJSON.putOpt("Activity", toARMJSONObject(auditData.activity));
		auditJSON.putOpt("RelatedAudit", convertToARMJSONArray(auditData.relatedAuditList));
		auditJSON.putOpt("Module", toARMJSONObject(auditData.module));
		auditJSON.putOpt("Target", toARMJSONObject(auditData.target));
		auditJSON.putOpt("DependentTarget", convertToARMJSONArray(auditData.dependentTargetList));
		auditJSON.putOpt("Actor", toARMJSONObject(auditData.actor));
		auditJSON.putOpt("Source", auditData.source);
		auditJSON.putOpt("SourceDetails", toARMJSONObject(auditData.sourceDetails));
		auditJSON.putOpt("OldData", convertToARMJSONArray(auditData.oldDataList));
		auditJSON.putOpt("NewData", convertToARMJSONArray(auditData.newDataList));
		auditJSON.putOpt("RequestInfo", toARMJSONObject(auditData.requestContext));
		auditJSON.putOpt("IsBulkOperation", auditData.isBulkOperation);
		auditJSON.putOpt("IsInternal", auditData.isInternal);
		// Non-positive times are left out, e.g. the -1 default produces no AuditedTime key.
		auditJSON.putOpt("AuditedTime", auditData.auditedTime > 0 ? auditData.auditedTime : null);
		auditJSON.putOpt("AdditionalInfo", ZODUtil.convertJSONObjectToStr(auditData.additionalInfo));
		auditJSON.putOpt("FailedState", auditData.failedState);
		auditJSON.putOpt("TransactionID", auditData.transactionId);
		auditJSON.putOpt("RelatedTransactionID", auditData.relatedTransactionId);
		auditJSON.putOpt("ErrorInfo", toARMJSONObject(auditData.errorInfo));
		auditJSON.putOpt("Version", auditData.version);
		// Ids are written only when positive, e.g. an id of 0 omits Operation, which fromARMJSON
		// then reads back as 0.
		int operationId = EnumUtil.getId(auditData.operation);
		int status = EnumUtil.getId(auditData.status);
		auditJSON.putOpt("Operation", operationId > 0 ? operationId : null);
		auditJSON.putOpt("Status", status > 0 ? status : null);
		return auditJSON;
	}

	/**
	 * Returns null for a null model or one whose ARM JSON is empty, so putOpt omits the key
	 * instead of writing {}; e.g. a ZODActivity with no id, no name and count -1 is dropped.
	 */
	protected static JSONObject toARMJSONObject(ZODARMConvertible auditData) {
		JSONObject auditJSON = auditData != null ? auditData.toARMJSON() : null;
		return !ZODUtil.isEmpty(auditJSON) ? auditJSON : null;
	}
	
	/**
	 * A null or empty list gives null, so the key is omitted. Otherwise each element's ARM JSON is
	 * added in list order, including empty ones.
	 */
	protected static JSONArray convertToARMJSONArray(List<? extends ZODARMConvertible> auditFieldList) {
		if(ZODUtil.isEmpty(auditFieldList)) {
			return null;
		}
		JSONArray auditFieldJArr = new JSONArray();
		for (ZODARMConvertible auditField : auditFieldList) {
			auditFieldJArr.put(auditField.toARMJSON());
		}
		return auditFieldJArr;
	}

	/**
	 * Uses the declared no-arg constructor, public or not. Entries that are not objects reach
	 * fromARMJSON as null. A failure in any one entry aborts the whole list with UNKNOWN_ERROR.
	 */
	protected static <T extends ZODARMConvertible> List<T> toResourceList(JSONArray resourceArr, Class<T> resource) throws ZohoOneException {
		// A null or empty array yields null rather than an empty list, matching
		// convertToARMJSONArray, which writes nothing for an empty list.
		if(ZODUtil.isEmptyUsingJSONArray(resourceArr)) {
			return null;
		}
		int length = resourceArr.length();
		List<T> roList = new ArrayList<>(length);
		for(int i=0; i<length; i++) {
			try {
				T auditResource = resource.getDeclaredConstructor().newInstance();
				auditResource.fromARMJSON(resourceArr.optJSONObject(i));
				roList.add(auditResource);
			} 
			catch (Exception ex) {
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR,ex);
			} 
		}
		return roList;
	}
	
	/**
	 * Returns null for null or empty JSON. Otherwise it creates the class through its declared
	 * no-arg constructor and lets the instance read itself, wrapping any exception from either
	 * step as UNKNOWN_ERROR.
	 */
	private static <T extends ZODARMConvertible> T parseAndGetAuditModel(JSONObject json, Class<T> clazz) throws ZohoOneException {
        if (ZODUtil.isEmpty(json)) {
            return null;
        }
        try {
            T instance = clazz.getDeclaredConstructor().newInstance();
            instance.fromARMJSON(json);
            return instance;
        } catch (Exception e) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
        }
    }
}
