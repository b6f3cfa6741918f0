package com.zoho.zohoone;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.redis.RedisKeyValueStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * In this class we are validating the data which we are getting from the cache
 * against the ZOHOONE COMMON values
 *
 */
public class ZohoOneCacheValidation {

	private static final Logger LOGGER = Logger.getLogger(ZohoOneCacheValidation.class.getName());
	/**
	 * Shared by every call. It is replaced when getZoCommonProperties finds it expired.
	 */
	private static JSONObject zoCommonJsonObject = null;
	/**
	 * 3 × 60 × 1000 ms.
	 */
	private static final long THREE_MINS_IN_MILLIS = 180000L;
	
	public static final String CACHE_PROPERTIES="cache_properties";
	public static final String FIELD_NAME="field_name";
	public static final String FIELD_TYPE="field_type";
	public static final String VALIDATIONS="validations";
	public static final String VALIDATOR="validator"; 
	
	public static final String FIELD_VALUE="field_value";

	public static final String ID="id";
	public static final String KEY="key";
	public static final String TYPE="type";
	public static final String COMPARATOR="comparator";
	public static final String ACCOUNT_TYPE="account_type";
	public static final String CONTAINS="contains";	
	public static final String DB ="db";
	public static final String RUNTIME="runtime";
	public static final String ORG_ID ="org_id";
	public static final String APP_NAME="app_name";
	public static final String ALL="all";
	public static final String ORG="org";
	public static final String SUBS="subsmembers";
	
	public static final String FETCH_ORG_PROPERTIES="fetch_org_properties";
	public static final String RUNTIME_PROPERTIES="runtime_properties";
	public static final String YML_VALIDATION="yml_validation";
	public static final String CONTAINS_VALIDATION="contains_validation";
	public static final String ORGPROPERTIES="orgproperties";
	
	public static final String DIRECT="direct";
	public static final String ZOHOONE="zohoone";
	public static final String POOLNAME="agent_pool";
	
	//prefix for keys
	public static final String ZOAGENT_COMMON="zoagent_common";
	
	
	public enum KeyPrefix{
		ZO_AGENT_SUBS_MEMBERS("zoagent_subs_members"),
		ZO_AGENT_ORGPROPERTIES("zoagent_orgproperties"),
		ZO_AGENT_DB("zoagent_db");
		
		private final String prefix;
		
		KeyPrefix(String prefix) {
			this.prefix=prefix;
		}
		public String getKeyPrefix() {
			return prefix;
		}
		
	}
	
	/*This method is used to construct the cache key
	 * @param KeyPrefix - combination of key and enum
	 * @param values - After enum string present in the key between "_" 
	 * */	
	public static String constructCacheKey(KeyPrefix prefix,Object... values) {
		// At least one value is required. The prefix and the joined values are separated by a
		// single '_'.
		if(values == null || values.length < 1) {
			throw new IllegalArgumentException("Invalid value of Cache Key");
		}		
		return new StringBuilder().append(prefix.getKeyPrefix()).append('_').append(ZODUtil.concat("_", values)).toString();
	}

	
	/*This below method merges the db values with the subsmembers values and validates them against the org properties and zoagent_common values
	 * @param Org ID
	 * @param DB Cache Values Json Object
	 * @param Org Properties values Json Object
	 * @param Subscription Members values Json Object
	 * */	
	public static JSONObject getZohoOneOrgJsonByCache(long oneOrgId,JSONObject resultFromDB,JSONObject orgPropertiesJson,JSONObject subsMembersJson)
			throws Exception {
		if(resultFromDB == null || orgPropertiesJson==null) {
			return null;
		}
		JSONObject resultJsonObject = new JSONObject();
		try {
			resultJsonObject=mergeJSONObjects(resultFromDB,subsMembersJson);
			// If neither memory, Redis nor the API yields common properties, this is null. The
			// next dereference then throws, and the catch below returns only the DB and
			// subscription merge. A local copy, so another thread's reload cannot change it here.
			JSONObject zoCommonJsonObject=getZoCommonProperties();

			JSONObject containsValidationJson=zoCommonJsonObject.optJSONObject(CONTAINS_VALIDATION);

			JSONObject directJson = zoCommonJsonObject.optJSONObject(DIRECT);
			
			//Adding Direct value to the final json
			resultJsonObject=mergeJSONObjects(resultJsonObject, directJson);
			resultJsonObject=mergeJSONObjects(resultJsonObject, orgPropertiesJson.optJSONObject(DIRECT));
				
			// account_type and app_type
			String currentAccountType=resultFromDB.optString(ACCOUNT_TYPE).toLowerCase();
			String currentServiceName=IAMProxy.getServiceName();

			JSONObject runtimeCommonJson=zoCommonJsonObject.optJSONObject(RUNTIME_PROPERTIES);

			JSONObject accountTypeDirectJson = runtimeCommonJson.optJSONObject(ACCOUNT_TYPE);
			if(accountTypeDirectJson!=null) {				
				resultJsonObject=mergeJSONObjects(resultJsonObject, accountTypeDirectJson.optJSONObject(currentAccountType));
			}	

			JSONObject appNameDirectJson = runtimeCommonJson.optJSONObject(APP_NAME);
			if(appNameDirectJson!=null) {
				resultJsonObject=mergeJSONObjects(resultJsonObject, appNameDirectJson.optJSONObject(currentServiceName));
			}
				
			//Here we are validating the contains values and constructing it as a json 
			//Here we are validating that whether current account type is present in counterpart property
			//Here we are validating that whether current service name  is present in counterpart property
			JSONObject resultFromContainsValidation=new JSONObject();
			
			JSONObject accountValidationType = containsValidationJson.optJSONObject(ACCOUNT_TYPE);
			if(accountValidationType!= null) {
				// Each value is a comma-separated list. Its key is stored as true when the current
				// account type is one of the items.
				for(String key :accountValidationType.keySet()) {
					String value =accountValidationType.optString(key);
					boolean validationResult=validateFieldType(value,currentAccountType,true);
					resultFromContainsValidation.put(key, validationResult);
				}
			}
		
			JSONObject appNameValidationJson = containsValidationJson.optJSONObject(APP_NAME);
			
			if(appNameValidationJson!= null) {				
				for(String key :appNameValidationJson.keySet()) {
					String value =appNameValidationJson.optString(key);
					boolean validationResult=validateFieldType( value,currentServiceName,true);
					resultFromContainsValidation.put(key, validationResult);
					
				}
			}
			
			JSONArray cachePropertiesArray=zoCommonJsonObject.optJSONArray(CACHE_PROPERTIES);
			
			JSONObject commonYmlValidationJson=zoCommonJsonObject.optJSONObject("yml_validation");			
			JSONObject orgPropertiesYmlValidationJson=orgPropertiesJson.optJSONObject("yml_validation");
			
			// Entries run in array order, and each writes under its field_name. A later entry with
			// the same name overwrites an earlier one, and unknown field_type values are ignored.
			for (int i = 0; i < cachePropertiesArray.length(); i++) {
				JSONObject cacheValidation = cachePropertiesArray.optJSONObject(i);
				switch (cacheValidation.get(FIELD_TYPE).toString()) {
					case "placeholder":
						processPlaceholderField(cacheValidation, resultFromContainsValidation, oneOrgId, currentServiceName, currentAccountType);
						break;
					case "comparator":
						processComparatorField(cacheValidation, resultFromContainsValidation, currentAccountType, currentServiceName, commonYmlValidationJson);
						break;
					case "runtime":
						processRuntimeField(cacheValidation, resultFromContainsValidation, currentAccountType, currentServiceName,
							commonYmlValidationJson, orgPropertiesYmlValidationJson);
						break;
					case "combine":
						processCombinedFields(cacheValidation, resultFromContainsValidation, currentAccountType, currentServiceName,
							commonYmlValidationJson, resultFromDB, resultJsonObject);
						break;
					default:
						break;
				}
			}

			// Computed values are merged last, so they override any DB or property value with the
			// same key.
			resultJsonObject = mergeJSONObjects(resultJsonObject, resultFromContainsValidation);
			
		} catch (Exception exception) {
			LOGGER.log(Level.WARNING, "Error Fetching Cache Value During Validation : " + exception.getMessage(),exception);
		}

		return resultJsonObject;
	}
	
	/**
	 * This below method replaces the placeholders in the field value and stores the result under the field name
	 * @param cacheValidation
	 * @param resultFromContainsValidation
	 * @param oneOrgId
	 * @param currentServiceName
	 * @param currentAccountType 
	 */
	private static void processPlaceholderField(JSONObject cacheValidation, JSONObject resultFromContainsValidation,
			long oneOrgId, String currentServiceName, String currentAccountType) {

		String fieldValue = cacheValidation.optString(FIELD_VALUE);

		// An absent field_value yields an empty string, which is stored as is.
		if(fieldValue != null) {
			// Every occurrence of each placeholder is replaced. For example,
			// "/org/%org_id%/%app_name%" with org 42 and service "mail" gives "/org/42/mail".
			fieldValue = fieldValue.replace("%server_url%",(CharSequence) AccountsConfiguration.ZOHOONE_INTERNAL_SERVER_URL.getValue());
			fieldValue = fieldValue.replace("%org_id%", String.valueOf(oneOrgId));
			fieldValue = fieldValue.replace("%app_name%", currentServiceName);
			fieldValue = fieldValue.replace("%account_type%", currentAccountType );
			resultFromContainsValidation.putOpt(cacheValidation.optString(FIELD_NAME), fieldValue);
		}

	}
			
	/**
	 * This below method is used to validate the account_type and app_name Field Present in the field_Value
	 * @param cacheValidation
	 * @param resultFromContainsValidation
	 * @param currentAccountType
	 * @param currentServiceName
	 * @param commonYmlValidationJson
	 */
	private static void processComparatorField(JSONObject cacheValidation, JSONObject resultFromContainsValidation,
			String currentAccountType, String currentServiceName, JSONObject commonYmlValidationJson) {

		if(cacheValidation.has(VALIDATIONS)) {

			JSONObject validationsJson = cacheValidation.optJSONObject(VALIDATIONS);
			String type = validationsJson.optString(TYPE);

			if(type == null || type.isEmpty() ) {
				return;
			}

			String fieldValue = null;

			if(type.equals(ACCOUNT_TYPE)) {
				fieldValue = currentAccountType;
			}else if(type.equals(APP_NAME)) {
				fieldValue = currentServiceName;
			}


			String fieldName=cacheValidation.optString(FIELD_NAME);  
			// The list is read from the common yml_validation under this field's own name.
			String value =commonYmlValidationJson.optString(fieldName);
			
			/*Ex: value --> ops,mail,boards_plus,assist,cliq,social , 
			 * 		fieldValue(appName) --> cliq   
			 * 		comparator --> "contains"  */
			boolean validationResult = validationsJson.get(COMPARATOR).equals(CONTAINS) ? 
					validateFieldType(value,fieldValue,true) : validateFieldType(value,fieldValue,false);
			

			resultFromContainsValidation.put(cacheValidation.optString(FIELD_NAME),validationResult);
		}

	}
		
	/**
	 * This below method is used to validate the yml_validations present in runtime(org.properties and common.properties)
	 * Each validation id in the validator is replaced with its Boolean result (true or false)
	 * and the resulting condition is evaluated
	 * @param cacheValidation
	 * @param resultFromContainsValidation
	 * @param currentAccountType
	 * @param currentServiceName
	 * @param commonYmlValidationJson
	 * @param orgPropertiesYmlValidationJson
	 */
	private static void processRuntimeField(JSONObject cacheValidation,JSONObject resultFromContainsValidation,
			String currentAccountType, String currentServiceName, JSONObject commonYmlValidationJson,
			JSONObject orgPropertiesYmlValidationJson) {

		if(cacheValidation.has(VALIDATIONS) && cacheValidation.has(VALIDATOR)) {

			String pattern = cacheValidation.optString(VALIDATOR);
			// Spaces become '+', the separator evaluateSubQuery splits on. For example, "1 AND 2"
			// becomes "1+AND+2", and once the ids are replaced it reads "true+AND+false".
			pattern=pattern.replaceAll(" ", "\\+");
			JSONArray validationsArr = cacheValidation.optJSONArray(VALIDATIONS);
			
			for(int j = 0; j < validationsArr.length(); j++) {
				
				JSONObject validationJson = validationsArr.optJSONObject(j);
				String type = validationJson.optString(TYPE);
				int id = validationJson.optInt(ID);
				
				boolean result;
				
				if(type.equals(ORGPROPERTIES)) {
					// An orgproperties entry reads a boolean named after the field itself, not the
					// entry's key. A missing value counts as false.
					result = orgPropertiesYmlValidationJson.optBoolean(cacheValidation.optString(FIELD_NAME));
				}else {
					String fieldValue = null;
					if(type.equals(ACCOUNT_TYPE)) {
						fieldValue = currentAccountType;
					}else if(type.equals(APP_NAME)) {
						fieldValue = currentServiceName;
					}
									
					String key = validationJson.optString(KEY);
					
					String value =commonYmlValidationJson.optString(key);
			
					result = validationJson.get(COMPARATOR).equals(CONTAINS) ? 
							validateFieldType(value,fieldValue,true) : validateFieldType(value,fieldValue,false);
				}
				//replacing validation id with boolean value(true or false) using regex
				pattern=pattern.replaceAll("\\b" + id +"\\b", String.valueOf(result));

			}

			boolean isConditionValid =validateTheConditions(pattern);

			resultFromContainsValidation.putOpt(cacheValidation.optString(FIELD_NAME), isConditionValid);
			
		}

	}


	/**
	 * This below method collects values from db and common and stores them joined by "," under the field name.
	 * If the data is from db, the db value is taken and the key itself is removed from resultJsonObj.
	 * 
	 * If the data is from common then based on "account_type" and "app_name", it will get the particular value.
	 * 
	 * @param cacheValidation
	 * @param resultFromContainsValidation
	 * @param currentAccountType
	 * @param currentServiceName
	 * @param commonYmlValidationJson
	 * @param dbValue
	 * @param resultJsonObj
	 */
	private static void processCombinedFields(JSONObject cacheValidation, JSONObject resultFromContainsValidation,
			String currentAccountType, String currentServiceName, JSONObject commonYmlValidationJson,
			JSONObject dbValue, JSONObject resultJsonObj) {

		if(cacheValidation.has(VALIDATIONS)) {
	
			JSONArray jsonArray = cacheValidation.optJSONArray(VALIDATIONS);
			
			List<String> valuesList = new ArrayList<>(jsonArray.length());
			
			for(int j = 0; j < jsonArray.length(); j++) {
				
				JSONObject validationJson = jsonArray.optJSONObject(j);
				
				String type =  validationJson.optString(TYPE);			
				String key = validationJson.optString(KEY);
				
				// The type is matched with contains(), so one entry can also match the
				// yml_validation branch below. The DB key is removed from the merged result even
				// when its value is empty, leaving only the combined field.
				if(type.contains(DB)) {
					String dbValueResult = dbValue.optString(key);
					if(IAMUtil.isValid(dbValueResult)) {						
						valuesList.add(dbValueResult);
					} 
					
					resultJsonObj.remove(key);
				}
				
				if(type.contains(YML_VALIDATION)) {
					
					// The type is dot-separated. For example, "yml_validation.account_type" takes
					// the key's value for the current account type.
					List<String> split = Arrays.asList(type.split("\\."));
					
					if(split.contains(ACCOUNT_TYPE)) {
						JSONObject accountTypeDirectJsonValue = commonYmlValidationJson.optJSONObject(ACCOUNT_TYPE);
						JSONObject directJsonValue = accountTypeDirectJsonValue.optJSONObject(currentAccountType);
						if(directJsonValue != null) {
							String value = directJsonValue.optString(key);
							valuesList.add(value);
						}
					}
					
					if(split.contains(APP_NAME)) {
						JSONObject appNameDirectJsonValue = commonYmlValidationJson.optJSONObject(APP_NAME);
						JSONObject directJsonValue = appNameDirectJsonValue.optJSONObject(currentServiceName);
						if(directJsonValue != null) {
							String value = directJsonValue.optString(key);
							valuesList.add(value);
						}
					}
				}
				
			}
			
			// Values are joined in validations order. Empty yml values are still added. For
			// example, DB "x" and app value "y" give "x,y".
			String concatenatedString = String.join(",", valuesList);
			
			resultFromContainsValidation.putOpt(cacheValidation.optString(FIELD_NAME),concatenatedString);
		}

	}
	
	/** 
	 * @return the Zohoone Common Properties held in memory if not expired, otherwise from the cache,
	 * or else it will hit the api
	 * @throws ZohoOneException
	 */
	private static JSONObject getZoCommonProperties() throws ZohoOneException {
		
		// Lookup order is the in-memory copy until its validated_time passes, then the
		// zoagent_common Redis key, then the API. Failures are logged and whatever is held is
		// returned, possibly null.
		try {
			if (zoCommonJsonObject != null) {
				long properties_expiry = AccountsUtil.getLong(zoCommonJsonObject.opt("validated_time"));
				if (!ZohoOneAPIUtil.isCacheExpired(properties_expiry)) {
					return zoCommonJsonObject;
				}
			}
			// if cache is expired or not present then get properties from redis.
			zoCommonJsonObject = getValueFromCache(ZOAGENT_COMMON);
			if (zoCommonJsonObject != null) {
				return zoCommonJsonObject;
			}
			//fetch acproperties values from the api
			fetchZoCommonProperties();
			
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "ZOHOONE COMMON CACHE redis - exception {0}", e);
		}
		return zoCommonJsonObject;
	}
	
	/**
	 * Here the method ZoCommonProperties where we are using this for 
	 * getting acproperties_common properties for validating cache value
	 * @throws Exception
	 */
	private static void fetchZoCommonProperties() throws Exception {
		
		String apiURL= ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL() + "/serviceinteg/acproperties";
		
		JSONObject jsonResponse = ZohoOneAPIUtil.getResponseAsJson(apiURL,null,true, false);
		
		JSONArray zoCommonJsonArray= jsonResponse.optJSONArray("acproperties");
		if(!ZODUtil.isEmptyUsingJSONArray(zoCommonJsonArray)) {
			zoCommonJsonObject=zoCommonJsonArray.optJSONObject(0);
			
			//here we are storing cache expiry time as of now +3 minutes.
			zoCommonJsonObject.put("validated_time", System.currentTimeMillis() +THREE_MINS_IN_MILLIS);
		}
		
	}
	
	/**
	 * @param value: value is the data which we are getting from zohoone common.
	 * Ex: value in Plan features can be "ops,mail, etc"
	 * <p>Each application should check whether
	 * their application name is present or not 
	 * 
	 * @param currentFieldType: Here current app/account type is passed.
	 * 
	 * @param containsCheck: It is a boolean value, depending on contains it will return true/false
	 * Ex: value "ops,mail,boards_plus,assist,cliq"
	 * <p>validateFieldType(value,"cliq",true) returns true
	 * otherwise it will return false if currentFieldType is not present in value.
	 * 
	 * @return Boolean  
	 */
	public static boolean validateFieldType(String value, String currentFieldType, boolean containsCheck){
		// Items are compared exactly after splitting on ','. There is no trimming or case folding,
		// so "ops, mail" does not contain "mail". An invalid value returns false in both modes.
		if(!IAMUtil.isValid(value)) {
			return false;
		}
		
		List<String> split = Arrays.asList(value.split(","));
		
		if(containsCheck) {
			return split.contains(currentFieldType);
		} else {
			return !split.contains(currentFieldType);
		}
	}
	
	/** 
	 * @return Boolean
	 * @param conditions: conditions formated form first replacing id's with boolean values
	 * <p> validateTheConditions(String conditions) 
	 * Ex: conditions: ((((true) And (true))) OR ((true)))
	 * @return true
	 */
	public static boolean validateTheConditions(String conditions) {
		
		// A condition that is already a single boolean, such as one replaced id, returns here.
		if(conditions.toLowerCase().equals("true") || conditions.toLowerCase().equals("false")) {
			return Boolean.parseBoolean(conditions.toLowerCase());
		}
		
		boolean result = false, flag = true;
		conditions = conditions.trim();
		StringBuffer query = new StringBuffer(conditions);
		
		// Innermost group first: the last '(' and the first ')' after it are evaluated and
		// replaced by TRUE or FALSE. This repeats until no pair is left.
		while (flag) { 
			int lastIndexOfOpeningBrace = query.lastIndexOf("(");
			int firstIndexOfClosingBrace = query.indexOf(")", lastIndexOfOpeningBrace);
			if (lastIndexOfOpeningBrace != -1 && firstIndexOfClosingBrace != -1) {
				String subQuery = query.substring(lastIndexOfOpeningBrace, firstIndexOfClosingBrace + 1);
				query.replace(lastIndexOfOpeningBrace, firstIndexOfClosingBrace + 1, evaluateSubQuery(subQuery).toUpperCase());				
			} else {
				// What remains after the groups is parsed directly if it fits in 5 characters,
				// such as "true" or "FALSE". Anything longer is treated as an operator chain.
				if(query.length() > 5) {
					result = Boolean.parseBoolean(evaluateSubQuery(query.toString()));
				} else {
					result = Boolean.parseBoolean(query.toString().toLowerCase());
				}
				flag = false;
			}

		}
		return result;
	}
	
	/**
	 * @param subQuery: It evaluates the sub condition present between "+" with brackets "(" and ")".
	 * <p>Ex: (FALSE + OR + TRUE + AND + ) is a subquery after splitting by + it returns two values it compares
	 * the left value with right and returns false. If it could not find any brackets it is going to check
	 * for strings "AND", "OR" and evaluates it. This will helps while evaluating nested and parent conditions. 
	 * @return TRUE
	 */
	private static String evaluateSubQuery(String subQuery) {		// (FALSE + OR + TRUE + AND + TRUE + AND + TRUE + AND + ) 
		
		String sq =subQuery.replaceAll("\\(\\+", "").replaceAll("\\+\\)", "").replaceAll("\\(","").replaceAll("\\)", "");	// parsing the  "(+" and "+)" (FALSE + OR + TRUE + AND + TRUE + AND + TRUE
		String[] sqArray = sq.split("\\+");	
	
		Boolean result = null;
		
		// added all elements to arraylist and eliminating empty strings
		ArrayList<String> queries =new ArrayList<String>();
		for(int i=0;i<sqArray.length;i++) {  
			if(!sqArray[i].equals("")) {
				queries.add(sqArray[i]);
			}
		}
		 
		// while condition is used to compare the values in query for all "OR" and "AND" conditions, for non-nested conditions 
		while(queries.size() != 1) {
			
			Boolean conditionOne = Boolean.parseBoolean(queries.get(0));  	//value on left side of condition sign ( AND, OR)
			Boolean conditionTwo = Boolean.parseBoolean(queries.get(2));	//values on right side of condition sign ( AND, OR) 
			
			switch(queries.get(1).toLowerCase()) {							//particular condition sign at index 1 of query
				case "and" : result = Boolean.logicalAnd(conditionOne, conditionTwo);
							break;

				case "or" : result = Boolean.logicalOr(conditionOne, conditionTwo);
							break;
			}
			if(queries.size() >= 3) {	//remove first three values from query list and replace the first value with previously evaluated result
				for(int i=0;i<3;i++) {
					queries.remove(0);
				}
				queries.add(0,result.toString());	//add the result at the beginning on arraylist
			}
		}
		return result != null ? result.toString() : "false";
	}

	/**
	 * this below method fetch data from cache i.e Redis Cache.
	 * @param cacheKey
	 * @return JsonObject
	 * @throws Exception 
	 */
	public static JSONObject getValueFromCache(String cacheKey) throws Exception {
		
		CacheKey cacheKeyAgent = new CacheKey(cacheKey);
		
		try {
			// Any failure, including a value that is not valid JSON, is logged and returns null,
			// the same as a missing key.
			RedisKeyValueStore instance = RedisKeyValueStore.getInstance(POOLNAME , ZOHOONE);
			String cacheValue = instance.getValueAsString(cacheKeyAgent);
			
			return IAMUtil.isValid(cacheValue) ? new JSONObject(cacheValue) : null; 
		} catch (Exception exception) {
			LOGGER.log(Level.WARNING, "Error fetching cache key : " +cacheKey, exception);
		}
		
		return null;
		
	}
	
	/**
	 *  Merges multiple json objects into one; later values override earlier ones for the same key.
	 * 	First Json --> {"a":"apple"} , Second Json --> {"b":"ball"} than the output will be {"a":"apple","b":"ball"}
	 * @param JsonObject array
	 * @return JsonObject
	 */
	private static JSONObject mergeJSONObjects(JSONObject... jsonObject) throws Exception {
		// Builds a new object each call. Null arguments are skipped, and for a repeated key the
		// last argument wins.
		JSONObject mergedJsonObject=new JSONObject();
		for(JSONObject obj : jsonObject) {
			if(obj!=null) {
				for(String key : obj.keySet()) {
					mergedJsonObject.put(key, obj.get(key));
				}
			}
		}
		return mergedJsonObject;
	}

}
