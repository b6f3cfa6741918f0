/*
 * Turns action definitions from YAML files, whose paths the handler supplies, into a list of
 * ZODZappAction entries for one request. loadActionsMapList parses and validates the files into a
 * static cache shared by all instances, dropping bad entries or, in development mode, failing.
 * getActions then fetches static values and a permission object from the handler and walks the
 * action tree in addAllActions, keeping actions by role, can_show permission and parent filters.
 * Dynamic actions fetch their items from the handler and become one entry per item, with "${...}"
 * placeholders filled from the item and "$[...]" ones from the static values, and their
 * sub-actions are walked once per item.
 */
package com.zoho.zohoone;

import com.zoho.zohoone.vo.ZODZappAction;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

public class ActionFactory {

	private static final Logger LOGGER = Logger.getLogger(ActionFactory.class.getName());
	/**
	 * Parsed top-level actions, each a YAML map that may nest more under sub_actions; shared by
	 * every instance and replaced as a whole on reload.
	 */
	private static List<HashMap<String, Object>> actionsMapList = null;
	/**
	 * Captures the key inside each "$[key]"; the lazy "+?" makes "$[a] and $[b]" two matches, "a"
	 * and "b", rather than one.
	 */
	private static final Pattern I18N_KEY_PATTERN = Pattern.compile("\\$\\[(.+?)\\]");

	ZohoOneURI zohoOneURI;
	ZohoOneHandler zoHandler;
	long zid;
	JSONObject data;
	/**
	 * Static values for "$[...]" placeholders and the permission flags for can_show; getActions
	 * sets both before addAllActions reads them.
	 */
	JSONObject valuesJSON;
	JSONObject permissionObject;
	/**
	 * Output of one getActions call; addActionToArray and the runtime-action branch of
	 * addAllActions append to it.
	 */
	List<ZODZappAction> zappActionsList;

	/**
	 * When set, the YAML is reloaded on each call, and a bad action or an unreplaced placeholder
	 * raises ZohoOneException instead of being logged and skipped.
	 */
	boolean isDevelopmentMode;

	/**
	 * Schema of an action map: the key, the type its value must have, whether it must be present,
	 * and whether validateAttrs skips it because validateYML checks it inside the url map instead.
	 */
	public enum YMLAttributes {

		ACTION_NAME("action_name", String.class, true),
		ALIAS_NAME("alias_name", ArrayList.class, true),
		IDENTIFIER("identifier", String.class, true),
		MODULE("module", String.class, true),
		ROLE("role", ArrayList.class, true),
		CAN_SHOW("can_show", String.class),
		IS_DYNAMIC("is_dynamic", Boolean.class, true),
		IS_EMBEDDED_URL("is_embedded_url", Boolean.class, true),
		MAX_LIMIT("max_limit", Integer.class),
		URL("url", LinkedHashMap.class, true),
		URL_STRING("url_string", String.class, false, true),
		URL_CALL_BACK_METHOD("url_call_back_method", String.class, false, true),
		FILTER_KEY("filter_key", String.class),
		FILTER_VALUES("filter_values", ArrayList.class),
		SUB_ACTIONS("sub_actions", ArrayList.class);

		private final String attrName;
		private final Class<?> expectedClass;
		private final boolean mandatory;
		private final boolean skipAtFirstLevel;

		YMLAttributes(String attrName, Class<?> expectedClass, boolean mandatory) {
			this(attrName, expectedClass, mandatory, false);
		}

		YMLAttributes(String attrName, Class<?> expectedClass) {
			this(attrName, expectedClass, false, false);
		}

		YMLAttributes(String attrName, Class<?> expectedClass, boolean mandatory, boolean skipAtFirstLevel) {
			this.attrName = attrName;
			this.expectedClass = expectedClass;
			this.mandatory = mandatory;
			this.skipAtFirstLevel = skipAtFirstLevel;
		}

		public String getAttrName() {
			return attrName;
		}

		public Class<?> getExpectedClass() {
			return expectedClass;
		}

		public boolean isMandatory() {
			return mandatory;
		}

		public boolean isSkipAtFirstLevel() {
			return skipAtFirstLevel;
		}

	}

	public ActionFactory(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data) throws ZohoOneException {
		this.zohoOneURI = zohoOneURI;
		this.zoHandler = zoHandler;
		this.data = data;
		this.zid = zid;
		// optBoolean gives false when "is_dev" is absent, so non-development behaviour is the
		// default.
		this.isDevelopmentMode = data.optBoolean("is_dev");
	}

	public List<ZODZappAction> getActions() throws ZohoOneException {
		loadActionsMapList();
		// A null from the handler becomes an empty object, so the opt and has calls during the
		// walk need no null checks.
		valuesJSON = zoHandler.getZappActionsData(zohoOneURI, zid, data);
		valuesJSON = valuesJSON != null ? valuesJSON : new JSONObject();

		permissionObject = zoHandler.getPermissionObject(zohoOneURI, zid, data);
		permissionObject = permissionObject != null ? permissionObject : new JSONObject();

		// The list is recreated on each call, so a reused factory carries no earlier results; a
		// null parent marks the top level, where no parent filter applies.
		zappActionsList = new ArrayList<>();
		addAllActions(ActionFactory.actionsMapList, null);
		return zappActionsList;
	}

	/**
	 * The actions as the YAML files give them: no placeholder is replaced and no role or
	 * permission filter is applied.
	 */
	public JSONArray getActionsMapList() throws ZohoOneException {
		loadActionsMapList();
		// Each cached map becomes a JSON object, with its nested lists and maps.
		return new JSONArray(ActionFactory.actionsMapList);
	}

	/**
	 * The i18n keys are the static "$[key]" placeholders in the action names of the loaded actions
	 * and their sub-actions. Their text comes from the handler's static values, the same map
	 * getActions replaces them from. Keys without a value are left out.
	 */
	public JSONObject getI18NKeyValues() throws ZohoOneException {
		loadActionsMapList();
		valuesJSON = zoHandler.getZappActionsData(zohoOneURI, zid, data);
		JSONObject i18nValues = new JSONObject();
		// Without static values no key can have text, so the result stays empty.
		if(valuesJSON != null) {
			addI18NKeyValues(ActionFactory.actionsMapList, i18nValues);
		}
		return i18nValues;
	}

	private void addI18NKeyValues(List<HashMap<String, Object>> actions, JSONObject i18nValues) {
		for(HashMap<String, Object> action : actions) {
			// For an action_name of "Create $[new] $[invoice]" the keys found are "new" and
			// "invoice".
			Matcher matcher = I18N_KEY_PATTERN.matcher((String)action.get(YMLAttributes.ACTION_NAME.getAttrName()));
			while(matcher.find()) {
				i18nValues.putOpt(matcher.group(1), valuesJSON.opt(matcher.group(1)));
			}
			if(action.containsKey(YMLAttributes.SUB_ACTIONS.getAttrName())) {
				addI18NKeyValues((List<HashMap<String, Object>>)action.get(YMLAttributes.SUB_ACTIONS.getAttrName()), i18nValues);
			}
		}
	}

	private void loadActionsMapList() throws ZohoOneException {
		// The parsed YAML is cached statically across instances. It is reloaded only when empty or
		// in development mode, and the cache takes the actions only once every file has loaded.
		if(ZODUtil.isEmpty(ActionFactory.actionsMapList) || isDevelopmentMode) {
			List<HashMap<String, Object>> loadedActionsList = new ArrayList<>();
			// Files are read in the order given, and their actions are appended in that order.
			List<String> ymlPaths = zoHandler.getZappActionsYMLPath(zohoOneURI, zid, data);
			if(!ZODUtil.isEmpty(ymlPaths)) {
				for(String path : ymlPaths) {
					try(FileInputStream fis = new FileInputStream(path);) {
						Yaml yaml = new Yaml();
						// Each file must be a YAML mapping whose "actions" key holds a list of
						// action maps; a file without that key adds nothing.
						Map<String, Object> actionsMap = (HashMap<String, Object>)yaml.load(fis);
						if(actionsMap != null && actionsMap.containsKey("actions")) {
							List<HashMap<String, Object>> actionlist = (List<HashMap<String, Object>>)actionsMap.get("actions");
							// Outside development mode, validation removes failing entries from
							// this list before it is merged.
							validateYML(actionlist, path);
							loadedActionsList.addAll(actionlist);
						}
					}
					catch(Exception ex) {
						LOGGER.log(Level.WARNING, "Exception occured while processing yml, filepath is {0}", path);
						// Any failure, whether reading, parsing, a wrong cast or a
						// development-mode validation error, aborts the whole load.
						throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
					}
				}
			}
			ActionFactory.actionsMapList = loadedActionsList;
		}
	}

	/**
	 * Checks each action and, recursively, its sub_actions; a failing action is removed together
	 * with its sub-actions, or in development mode the error is rethrown.
	 */
	private void validateYML(List<HashMap<String, Object>> actionsList, String path) throws ZohoOneException {
		Iterator<HashMap<String, Object>> iterator = actionsList.iterator();
		while(iterator.hasNext()) {
			Map<String, Object> action = iterator.next();
			String actionName = (String)action.get(YMLAttributes.ACTION_NAME.getAttrName());
			String identifier = (String)action.get(YMLAttributes.IDENTIFIER.getAttrName());
			boolean isPassed = false;
			try {
				if(validateAttrs(action)) {
					List<Object> rolesList = (List<Object>)action.get(YMLAttributes.ROLE.getAttrName());
					// An empty role list leaves only can_show to grant visibility, so can_show
					// must then be present.
					if(rolesList.isEmpty() && !action.containsKey(YMLAttributes.CAN_SHOW.getAttrName())) {
						LOGGER.log(Level.WARNING, "role key have empty list but can_show key not defined for the action : {0} identifier : {1}", new Object[]{actionName, identifier});
					}
					else {
						Map<String, Object> actionURLMap = (Map<String, Object>)action.get(YMLAttributes.URL.getAttrName());
						YMLAttributes urlStringAttr = YMLAttributes.URL_STRING;
						// The url map must hold either url_string, which must be a String, or a
						// String url_call_back_method.
						if(actionURLMap.containsKey(urlStringAttr.getAttrName())) {
							if(validateAttr(actionURLMap, urlStringAttr, false)) {
								boolean isDynamic = (boolean)action.get(YMLAttributes.IS_DYNAMIC.getAttrName());
								String urlStringValue = (String)actionURLMap.get(urlStringAttr.getAttrName());
								// A dynamic action expands to one entry per item, so both its name
								// and its URL must carry a "${...}" placeholder; a non-dynamic one
								// passes once url_string is a String.
								isPassed = isDynamic ? (urlStringValue.contains("${") && actionName.contains("${")) : true;
								if(!isPassed) {
									LOGGER.log(Level.WARNING, "Dynamic placeholders missing either in url_string or in action_name for the dynamic action : {0} identifier : {1}", new Object[]{actionName, identifier});
								}
							}
						}
						else if(validateAttr(actionURLMap, YMLAttributes.URL_CALL_BACK_METHOD, true)) {
							isPassed = true;
						}
					}
				}
				if(isPassed) {
					String subActionsAttrName = YMLAttributes.SUB_ACTIONS.getAttrName();
					// Sub-actions are checked only when their parent passed; a dropped parent
					// takes them with it.
					if(action.containsKey(subActionsAttrName)) {
						validateYML((List<HashMap<String, Object>>)action.get(subActionsAttrName), path);
					}
				}
				else {
					// Throwing sends every failure through the same catch as unexpected
					// exceptions, so logging, removal and the development-mode rethrow happen in
					// one place.
					throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR);
				}
			}
			catch(Exception ex) {
				LOGGER.log(Level.WARNING, "Exception occured while validating the action : {0} identifier : {1} filepath is {2}", new Object[]{actionName, identifier, path});
				LOGGER.log(Level.WARNING, "Exception : ", ex);
				if(isDevelopmentMode) {
					throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
				}
				// The iterator's remove keeps the loop valid while deleting from the list being
				// walked.
				iterator.remove();
			}
		}
	}

	/**
	 * Returns false when the key is present with a value of the wrong type, or absent while
	 * isMandatory is set; an absent optional key passes.
	 */
	private boolean validateAttr(Map<String, Object> action, YMLAttributes attr, boolean isMandatory) {
		String key = attr.getAttrName();
		Class<?> expectedClass = attr.getExpectedClass();
		String typeMismatchMsg = null;

		String actionName = (String)action.get(YMLAttributes.ACTION_NAME.getAttrName());
		String identifier = (String)action.get(YMLAttributes.IDENTIFIER.getAttrName());

		if (action.containsKey(key)) {
			Object value = action.get(key);
			if (!expectedClass.isInstance(value)) {
				typeMismatchMsg = "Expected {0} value but got {1} for the key {2} , action : {3} identifier : {4}";
				LOGGER.log(Level.WARNING, typeMismatchMsg, new Object[]{expectedClass.getSimpleName(), value.getClass().getSimpleName(), key, actionName, identifier});
				return false;
			}
		} else if (isMandatory) {
			LOGGER.log(Level.WARNING, "{0} missing for the action : {1} identifier : {2}", new Object[]{key, actionName, identifier});
			return false;
		}
		return true;
	}

	/**
	 * Stops at the first attribute that fails, in enum order.
	 */
	private boolean validateAttrs(Map<String, Object> action) {
		for (YMLAttributes attr : YMLAttributes.values()) {
			// url_string and url_call_back_method sit inside the url map, not the action, so they
			// are skipped here.
			boolean isPassed = attr.isSkipAtFirstLevel() ? true : validateAttr(action, attr, attr.isMandatory());
			if(!isPassed) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds the visible actions of one level. parentActionJSON is null at the top level; for
	 * sub-actions it carries the parent's dynamic item, the parent's built action and, if the
	 * parent defines one, its filter_key.
	 */
	private void addAllActions(List<HashMap<String, Object>> actions, JSONObject parentActionJSON) throws ZohoOneException {
		boolean filterActions = false;
		List<String> supportedActions = null;
		JSONObject parentDynamicData = null;
		String filterKeyAttrName = YMLAttributes.FILTER_KEY.getAttrName();
		String filterValuesAttrName = YMLAttributes.FILTER_VALUES.getAttrName();

		if(parentActionJSON != null && parentActionJSON.has(filterKeyAttrName)) {
			filterActions = true;
			String filterKey = parentActionJSON.getString(filterKeyAttrName);
			parentDynamicData = parentActionJSON.getJSONObject("parentDynamicData");
			if(parentDynamicData.has(filterKey)) {
				// The first sub-action decides the mode for the whole level: with filter_values
				// the parent item's value is read as a single String, otherwise as a list of
				// allowed identifiers.
				if(actions.get(0).containsKey(filterValuesAttrName)) {
					supportedActions = new ArrayList<>();
					supportedActions.add((String)parentDynamicData.get(filterKey));
				}
				else {
					supportedActions = (List<String>)parentDynamicData.get(filterKey);
				}
			}
		}

		for(HashMap<String, Object> action : actions) {
			String permissionName = (String)action.get(YMLAttributes.CAN_SHOW.getAttrName());
			String identifier = (String)action.get(YMLAttributes.IDENTIFIER.getAttrName());
			String actionName = (String)action.get(YMLAttributes.ACTION_NAME.getAttrName());
			if(filterActions) {
				boolean actionSupported = false;
				// For example, a parent item {"type":"bill"} with filter_key "type" keeps a
				// sub-action whose filter_values are ["invoice","bill"].
				if(!ZODUtil.isEmpty(supportedActions)) {
					actionSupported = action.containsKey(filterValuesAttrName) ? ((List<String>)action.get(filterValuesAttrName)).contains(supportedActions.get(0)) : supportedActions.contains(identifier);
				}
				else if(ZODUtil.isValid(permissionName)) {
					if(permissionName.contains("$[")) {
						permissionName = replacePlaceholders(valuesJSON, permissionName, true);
					}
					if(permissionName.contains("${")) {
						permissionName = replacePlaceholders(parentDynamicData, permissionName, false);
					}
					// The permission may come from the permission object or from a true flag of
					// that name on the parent item.
					actionSupported = permissionObject.optBoolean(permissionName) || parentDynamicData.optBoolean(permissionName) ;
				}

				if(!actionSupported) {
					continue;
				}
			}
			List<Object> roleList = (List<Object>)action.get(YMLAttributes.ROLE.getAttrName());
			// The resolved permissionName is reused here. An action is visible when its role list
			// holds "all" or the user_role number from the request data, or when its can_show
			// permission is true.
			if((!ZODUtil.isEmpty(roleList) && (roleList.contains("all") || roleList.contains(data.getInt("user_role"))) ) || (ZODUtil.isValid(permissionName) && permissionObject.optBoolean(permissionName))) {
				if((boolean)action.get(YMLAttributes.IS_DYNAMIC.getAttrName())) {
					JSONObject requestData = new JSONObject();
					requestData.put("identifier", identifier);
					// Page size defaults to 200 items and is capped at 1000, so a max_limit of
					// 5000 sends 1000.
					int maxLimit = action.containsKey(YMLAttributes.MAX_LIMIT.getAttrName())? (int)action.get(YMLAttributes.MAX_LIMIT.getAttrName()) : 200 ;
					maxLimit = maxLimit > 1000 ? 1000 : maxLimit;
					requestData.put("maxLimit", maxLimit);
					JSONObject dynamicDataJSON = zoHandler.getZappActionDynamicData(zohoOneURI, zid, requestData);
					if(dynamicDataJSON != null) {
						boolean hasMoreData = dynamicDataJSON.has("has_more") ? (boolean)dynamicDataJSON.get("has_more") : false;
						JSONArray dynamicDataArray = (JSONArray) dynamicDataJSON.opt("data");
						// Only checked when has_more is false; for example, 250 items with
						// maxLimit 200 count as exceeding.
						boolean dataExceedsMaxLimit = (!hasMoreData && dynamicDataArray != null && dynamicDataArray.length() > maxLimit);
						if(dataExceedsMaxLimit) {
							LOGGER.log(Level.WARNING, "dynamic data length exceeds the maximum limit for the action : {0} identifier : {1}", new Object[]{actionName, identifier});
						}
						// Instead of expanding, the raw YAML map goes out as one runtime action
						// when more items exist or too many came back.
						if(hasMoreData || dataExceedsMaxLimit) {
							JSONObject runtimeAction = new JSONObject();
							runtimeAction.put("action", new JSONObject(action));
							ZODZappAction zappAction = new ZODZappAction();
							zappAction.setAction(runtimeAction);
							zappActionsList.add(zappAction);
						}
						else if(!ZODUtil.isEmptyUsingJSONArray(dynamicDataArray)) {
							JSONObject parentJSON = null;
							String subActionsAttrName = YMLAttributes.SUB_ACTIONS.getAttrName();
							boolean containsSubActions = action.containsKey(subActionsAttrName);
							if(containsSubActions) {
								parentJSON = new JSONObject();
								// The sub-action level is filtered only when this action sets
								// filter_key.
								String filterKey = (String)action.get(filterKeyAttrName);
								if(ZODUtil.isValid(filterKey)) {
									parentJSON.put(filterKeyAttrName, filterKey);
								}
							}
							// One parentJSON is reused across items: its two entries are
							// overwritten before each recursive call, and that call ends before
							// the next item.
							for(int i = 0; i < dynamicDataArray.length(); i++) {
								JSONObject dynamicData = dynamicDataArray.getJSONObject(i);
								JSONObject actionJSON = addActionToArray(action, parentActionJSON, dynamicData);
								// An item whose entry could not be built returns null, and its
								// sub-actions are not walked.
								if(actionJSON != null && containsSubActions) {
									parentJSON.put("parentDynamicData", dynamicData);
									parentJSON.put("parentAction", actionJSON);
									addAllActions((List<HashMap<String, Object>>)action.get(subActionsAttrName), parentJSON);
								}
							}
						}
					}
				}
				else {
					// A non-dynamic action adds one entry; its sub_actions are not walked here.
					addActionToArray(action, parentActionJSON, null);
				}
			}
		}
	}

	/**
	 * Builds one entry, adds it to zappActionsList and returns its JSON for use as a parent.
	 * Returns null, or throws in development mode, when building fails or a placeholder is left.
	 */
	private JSONObject addActionToArray(HashMap<String, Object> action, JSONObject parentActionJSON, JSONObject dynamicData) throws ZohoOneException {
		String actionName = (String)action.get(YMLAttributes.ACTION_NAME.getAttrName());
		String identifier = (String)action.get(YMLAttributes.IDENTIFIER.getAttrName());
		try {
			Map<String, Object> actionURLMap = (Map<String, Object>)action.get(YMLAttributes.URL.getAttrName());
			String actionURL = (String)actionURLMap.get(YMLAttributes.URL_STRING.getAttrName());
			String module = (String)action.get(YMLAttributes.MODULE.getAttrName());
			boolean urlSupported = actionURL != null ? true : false;
			// Placeholders are filled in a fixed order: the parent item's "${...}", then static
			// "$[...]", then this item's "${...}".
			if(parentActionJSON != null) {
				JSONObject parentDynamicData = parentActionJSON.getJSONObject("parentDynamicData");
				if(actionName.contains("${")) {
					actionName = replacePlaceholders(parentDynamicData, actionName, false);
				}
				if(module.contains("${")) {
					module = replacePlaceholders(parentDynamicData, module, false);
				}
				if(urlSupported && actionURL.contains("${")) {
					actionURL = replacePlaceholders(parentDynamicData, actionURL, false);
				}
			}

			if(urlSupported && actionURL.contains("$[")) {
				actionURL = replacePlaceholders(valuesJSON, actionURL, true);
			}

			if(actionName.contains("$[")) {
				actionName = replacePlaceholders(valuesJSON, actionName, true);
			}

			if(module.contains("$[")) {
				module = replacePlaceholders(valuesJSON, module, true);
			}

			// replacePlaceholders returns the string unchanged when it holds no "${", so name and
			// URL need no contains check here.
			if(dynamicData != null) {
				actionName = replacePlaceholders(dynamicData, actionName, false);
				if(urlSupported) {
					actionURL = replacePlaceholders(dynamicData, actionURL, false);
				}
				if(module.contains("${")) {
					module = replacePlaceholders(dynamicData, module, false);
				}
			}

			// Any marker still present means a key was missing from the data it was looked up in.
			if(actionName.contains("${") || actionName.contains("$[") || module.contains("${") || module.contains("$[") || (urlSupported && (actionURL.contains("${") || actionURL.contains("$[")))) {
				LOGGER.log(Level.WARNING, "placeholders in action_name : {0} or url_string {1} or module : {2} not replaced properly, dynamic_data passed {3}", new Object[]{actionName, actionURL, module, dynamicData});
				if(isDevelopmentMode) {
					throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR);
				}
				else {
					return null;
				}
			}

			JSONObject parentAction = parentActionJSON != null ? parentActionJSON.getJSONObject("parentAction") : null;
			ZODZappAction zappAction = new ZODZappAction();
			zappAction.setDisplayContent(actionName);
			List<String> aliasNames = (List<String>) action.get(YMLAttributes.ALIAS_NAME.getAttrName());
			if(!ZODUtil.isEmpty(aliasNames)) {
				zappAction.setAliasNames(aliasNames);
				// Entries with alias names are marked dynamic only when built from a dynamic item.
				if(dynamicData != null) {
					zappAction.setDynamic(true);
				}
			}
			if(urlSupported) {
				// A child link is the parent's "link" with this URL appended: "/invoices/42" and
				// "/edit" give "/invoices/42/edit".
				zappAction.setLink(parentAction != null ? parentAction.getString("link") + actionURL : actionURL);
			}

			String callBackMethod = (String)actionURLMap.get(YMLAttributes.URL_CALL_BACK_METHOD.getAttrName());
			if(ZODUtil.isValid(callBackMethod)) {
				zappAction.setCallBackMethod(callBackMethod);
			}

			if(parentAction != null) {
				zappAction.setParentActionName(parentAction.optString("display_content"));
			}

			zappAction.setModule(module);
			zappAction.setIdentifier(identifier);
			// is_embedded_url picks the type: true gives "iframe", false gives "deep_link".
			zappAction.setType((boolean)action.get(YMLAttributes.IS_EMBEDDED_URL.getAttrName()) ? "iframe" : "deep_link");
			zappActionsList.add(zappAction);
			return zappAction.toJSONObject();
		}
		catch(Exception ex) {
			LOGGER.log(Level.WARNING, "Exception occured at action : {0} identifier : {1}", new Object[]{actionName, identifier});
			LOGGER.log(Level.WARNING, "Exception : ", ex);
			if(isDevelopmentMode) {
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR);
			}
			else {
				return null;
			}
		}
	}

	/**
	 * Fills each "${key}", or "$[key]" when isStatic, with the text of json's value for key, left
	 * to right. Positions are found in the untouched input while replacement works on a copy, so
	 * indices stay valid, and String.replace fills every repeat of a placeholder at once. For
	 * {"id":42}, "/r/${id}/${x}/${id}" becomes "/r/42/${x}/42", since the scan stops at the
	 * missing x.
	 */
	private String replacePlaceholders(JSONObject json, String replaceString, boolean isStatic) {
		String replacedStr = replaceString;
		String startBracket = "${";
		String endBracket = "}";
		if(isStatic) {
			startBracket = "$[";
			endBracket = "]";
		}
		int startIndex = 0;
		while(startIndex != -1) {
			startIndex = replaceString.indexOf(startBracket, startIndex);
			if(startIndex == -1) {
				// startIndex is -1 here, so continue ends the loop through its condition.
				continue;
			}
			int lastIndex = replaceString.indexOf(endBracket, startIndex);
			// Both openings are two characters long, hence startIndex+2; the key ends at the first
			// closing bracket after the opening.
			String paramName = lastIndex != -1 ? replaceString.substring(startIndex+2, lastIndex) : null;
			if(paramName != null && json.has(paramName)) {
				replacedStr = replacedStr.replace(startBracket+paramName+endBracket, json.get(paramName).toString());
				startIndex = lastIndex+1;
			}
			else {
				// A missing key or closing bracket stops the scan, so later placeholders stay as
				// they are.
				break;
			}
		}
		return replacedStr;
	}

}
