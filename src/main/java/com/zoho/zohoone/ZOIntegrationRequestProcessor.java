/*
 * Dispatches an integration request, already split into an action, an operation and a JSON body,
 * to the matching method of a ZOIntegrationHandler after access and integration checks.
 * processZohoOneRequest reads the "data" object and decides whether non-admins may call the
 * action. When auth is required it asks ZohoOneUtil.isUserAllowed, then checks that the
 * integration named by "integrated_id" is enabled for the actions that need one. Each handle
 * method picks a handler call by operation and throws UNSUPPORTED_OPERATION for other operations.
 * Widget requests go through handleWidgetRequest and getWidgetInfo, which build one JSON entry per
 * requested widget and turn a widget's failure into an error entry.
 */
package com.zoho.zohoone;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.ActionRule;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.ZohoOneUtil.Action;
import com.zoho.zohoone.ZohoOneUtil.Module;
import com.zoho.zohoone.ZohoOneUtil.Operation;
import com.zoho.zohoone.dashboard.Widget;
import com.zoho.zohoone.vo.ZohoOneOrg;
import com.zoho.zohoone.vo.ZohoOneUser;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZOIntegrationRequestProcessor {

	private static final Logger LOGGER=Logger.getLogger(ZOIntegrationRequestProcessor.class.getName());

	/**
	 * The result is whatever the chosen handle method returns: a JSONObject, a JSONArray for
	 * WIDGET, or null. The order matters because authorization runs before the integration check,
	 * and both run before any handler call, so a caller who is not allowed gets FORBIDDEN even
	 * when the integration id is also bad.
	 */
	public static Object processZohoOneRequest(ZohoOneURI uri,ZOIntegrationHandler zoIntegHandler,ZohoOneHandler zoHandler,HttpServletRequest request,HttpServletResponse response,long zid,int orgType,ActionRule rule,Action action, Operation operation, JSONObject jsonData,boolean isAuthRequired) throws Exception
	{
		JSONObject data = jsonData.optJSONObject("data");
		ZohoOneOrg currentZOOrg = ZohoOneUtil.getOneHandlerRequestBundleOrg();

		// Widget actions let non-admin callers through by default, and the branches below replace
		// this flag for two integration actions.
		boolean isAllowNonAdmin = action.isWidget();
		if (action == Action.INTEGRATION_INFO) {
			String customAction = data.optString("action");
			// For INTEGRATION_INFO only the custom actions "mdm.install.app" and
			// "mdm.fetch.app.catalog" let non-admins in, so action "mdm.install.app" gives true
			// and any other value gives false, whatever isWidget returned.
			isAllowNonAdmin = IAMUtil.isValid(customAction) && (customAction.equals("mdm.install.app") || customAction.equals("mdm.fetch.app.catalog"));
		}
		else if (action == Action.INTEGRATION_SERVICE_DETAILS) {
			// Service details requests always allow non-admin callers.
			isAllowNonAdmin = true;
		}
		boolean canSkipAssociatedZAAID = ZohoOneUtil.canSkipAssociatedZAAID(data);

		// When isAuthRequired is false this check is skipped entirely; otherwise the bundle org,
		// module, org type, zid and the two flags computed above decide access.
		if (isAuthRequired && !ZohoOneUtil.isUserAllowed(zoHandler, zoIntegHandler, null, currentZOOrg, Module.INTEGHANDLER, orgType, zid, isAllowNonAdmin, false, true, canSkipAssociatedZAAID) ){
			throw new ZohoOneException(ErrorCode.FORBIDDEN);
		}

		// For every action other than these, integratedId stays null and the enabled check below
		// is skipped.
		boolean isIntegIdRequired = isIntegrationIdRequired(action, operation);
		String integratedId = isIntegIdRequired ? data.optString("integrated_id") : null;

		// The id comes from the "integrated_id" key of data, and if isIntegrationEnabled returns
		// false for it the request ends with INVALID_REQUST_DATA before any handler runs.
		if ( isIntegIdRequired && ! zoIntegHandler.isIntegrationEnabled(uri, zid, integratedId, null) ){
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
		}

		Object responseData = null;

		// EXISTING_INTEGRATION_DETAILS, INTEGRATION_SERVICE_DETAILS and INTEGRATION_SETTING get no
		// integratedId, and INTEGRATION_SERVICE_DETAILS gets no zid; any action not listed throws
		// UNSUPPORTED_OPERATION.
		switch (action) {
			case INTEGRATION:
				responseData = handleIntegration( uri, zoIntegHandler, zid, integratedId, data, operation );
				break;
			case INTEGRATION_INFO:
				responseData = handleIntegrationInfo( uri, zoIntegHandler, zid, integratedId, data, operation );
				break;
			case EXISTING_INTEGRATION_DETAILS:
				responseData = handleExistingIntegrationDetails( uri, zoIntegHandler, zid,  data, operation );
				break;
			case INTEGRATION_STATUS:
				responseData = handleIntegrationStatus( uri, zoIntegHandler, zid, integratedId, data, operation );
				break;
			case INTEGRATION_SERVICE_DETAILS:
				responseData = handleIntegrationServiceDetails( uri, zoIntegHandler,data, operation );
				break;
			case INTEGRATION_SETTING:
				responseData = handleIntegrationSettings( uri, zoIntegHandler, zid,data, operation );
				break;
			case WIDGET:
				responseData = handleWidgetRequest( zoIntegHandler, request, zid, data, operation);
				break;
			default:
				throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		return responseData;
	}

	/**
	 * Example: (INTEGRATION, DELETE) gives true and (INTEGRATION, CREATE) gives false, while
	 * INTEGRATION_INFO or INTEGRATION_STATUS gives true for any operation.
	 */
	public static boolean isIntegrationIdRequired(Action action,Operation operation) throws ZohoOneException {
		return (action == Action.INTEGRATION && operation == Operation.DELETE) || (action == Action.INTEGRATION_INFO) || (action == Action.INTEGRATION_STATUS);
	}

	/**
	 * CREATE passes the "integration_data" object and needs no id; DELETE passes integratedId,
	 * which processZohoOneRequest has already checked, plus "params".
	 */
	public static JSONObject handleIntegration(ZohoOneURI zohoOneURI,ZOIntegrationHandler zoIntegHandler,long zid, String integratedId, JSONObject data, Operation operation) throws ZohoOneException{
		if (operation==Operation.CREATE) {
			return zoIntegHandler.createIntegration(zohoOneURI,zid,data.optJSONObject("integration_data"));
		} else if(operation==Operation.DELETE) {
			return zoIntegHandler.deleteIntegration(zohoOneURI,zid,integratedId,data.optJSONObject("params"));
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Output comes only from READ with a non-empty data that has a "widgets" key, and anything
	 * else returns null. "widgets" may be an array of widget requests or a single object, and the
	 * same "params" object is passed for every widget. For an array, results that are not null are
	 * collected, and if all of them are null the method returns null rather than an empty array. A
	 * single object gives a one-element array, or null.
	 */
	public static JSONArray handleWidgetRequest(ZOIntegrationHandler zoIntegHandler,HttpServletRequest request, long zid, JSONObject data, Operation operation) throws ZohoOneException
	{
		// The current user is fetched once and shared by every widget lookup.
		ZohoOneUser zoUser = ZohoOneUtil.getCurrentZohoOneUser();
		if(operation == Operation.READ)
		{
			if(data!=null && data.length()>=1 && data.has("widgets"))
			{
				JSONArray widgetsDataArr = null;
				JSONArray widgetRequestArr = data.optJSONArray("widgets");
				JSONObject widgetsInfoJSON = null;
				JSONObject widgetsDataJSON = null;
				JSONObject widgetsRequestJson = null;
				JSONObject widgetDataJSON = null;
				JSONObject paramsJSON = data.optJSONObject("params");
				// A "widgets" value that is not a non-empty array is read as a single object
				// below.
				if(widgetRequestArr !=null && widgetRequestArr.length() > 0)
				{
					for (int i = 0; i < widgetRequestArr.length(); i++)
					{
						widgetsRequestJson = widgetRequestArr.optJSONObject(i);
						widgetsDataJSON = getWidgetInfo(zoIntegHandler,zoUser,request,zid,widgetsRequestJson,paramsJSON);
						if(widgetsDataJSON != null)
						{
							// The array is created lazily, so a request whose widgets all yield
							// null returns null.
							if(widgetsDataArr == null)
							{
								widgetsDataArr =new JSONArray();
							}
							widgetsDataArr.put(widgetsDataJSON);
						}
					}
				}
				else
				{
					widgetsInfoJSON = data.optJSONObject("widgets");
					widgetDataJSON = getWidgetInfo(zoIntegHandler,zoUser,request,zid,widgetsInfoJSON,paramsJSON);
					if(widgetDataJSON == null)
					{
						return null;
					}
					widgetsDataArr =new JSONArray();
					widgetsDataArr.put(widgetDataJSON);
				}
				return widgetsDataArr;
			}
		}
		return null;
	}

	/**
	 * Builds one entry keyed by the widget's "widget_action": for action "tasks" the entry is
	 * {"tasks": widget JSON plus "result": true}. If IAMUtil.isValid rejects the widget the method
	 * returns null and the caller drops it. An exception inside the try is logged and becomes an
	 * unkeyed entry with "result": false and an error code, so one failing widget does not fail
	 * the whole batch.
	 */
	public static JSONObject getWidgetInfo(ZOIntegrationHandler zoIntegHandler,ZohoOneUser zoUser, HttpServletRequest request,long zid,JSONObject widgetsInfoJSON,JSONObject params) throws ZohoOneException
	{
		String widgetAction = widgetsInfoJSON.optString("widget_action");
		// Each widget gets its own ZohoOneURI, built from its action and type, instead of the
		// request's uri.
		ZohoOneURI uri = new ZohoOneURI(request, widgetAction,widgetsInfoJSON.optString("widget_type"));
		JSONObject widgetsJSON = new JSONObject();
		Widget widget = null;
		try {
			widget = zoIntegHandler.getWidgetInfo(uri,zoUser,zid,params);
			if(!IAMUtil.isValid(widget))
			{
				return null;
			}
			JSONObject finalJson = widget.toJSONObject(uri);
			finalJson.putOpt("result",true);
			widgetsJSON.putOpt(widgetAction,finalJson);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,null,e);
			widgetsJSON.putOpt("result",false);
			// A ZohoOneException keeps its error code name plus its message and custom code when
			// present; any other exception is reported as UNKNOWN_ERROR.
			if(e instanceof ZohoOneException){
				ZohoOneException zex=(ZohoOneException)e;
				widgetsJSON.putOpt("error_code", zex.getErrorCode().name());
				if(zex.getErrorMessage()!=null) {
					widgetsJSON.putOpt("error_message", zex.getErrorMessage());
				}	
				if(zex.getCustomErrorCode()!=null) {
					widgetsJSON.putOpt("custom_error_code", zex.getCustomErrorCode());
				}			
			}else{
				widgetsJSON.putOpt("error_code", ErrorCode.UNKNOWN_ERROR.name());
			}
		}
		return widgetsJSON;
	}

	/**
	 * READ on an empty data returns null without calling the handler and otherwise passes "action"
	 * and "params"; CREATE passes "action", "action_id", "integration_info" and "params".
	 */
	public static JSONObject handleIntegrationInfo(ZohoOneURI zohoOneURI,ZOIntegrationHandler zoIntegHandler,long zid, String integratedId, JSONObject data, Operation operation) throws ZohoOneException{
		if (operation == Operation.READ) {
			if(data.length()<1){
				return null;
			}
			return zoIntegHandler.getIntegrationInfo(zohoOneURI, zid, integratedId, data.optString("action"), data.optJSONObject("params"));
		} 
		else if (operation == Operation.CREATE) {
			return zoIntegHandler.updateIntegrationInfo(zohoOneURI, zid, integratedId, data.optString("action"), data.optString("action_id"), data.optJSONObject("integration_info"), data.optJSONObject("params"));
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	/**
	 * Only READ is supported, and no integrated id is used.
	 */
	public static JSONObject handleExistingIntegrationDetails(ZohoOneURI zohoOneURI,ZOIntegrationHandler zoIntegHandler,long zid,JSONObject data, Operation operation) throws ZohoOneException{
		if (operation == Operation.READ) {
			return zoIntegHandler.getExistingIntegratedDetails(zohoOneURI, zid, data.optJSONObject("params")); 
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	/**
	 * UPDATE and DELETE make the same call and differ only in the flag, which is true for UPDATE
	 * and false for DELETE.
	 */
	public static JSONObject handleIntegrationStatus(ZohoOneURI zohoOneURI,ZOIntegrationHandler integHandler, long zid, String integratedId, JSONObject data, Operation operation) throws ZohoOneException {
		if (operation==Operation.UPDATE) {
			return integHandler.changeIntegrationStatus(zohoOneURI,zid,integratedId,true,data.optJSONObject("params"));
		} else if (operation==Operation.DELETE) {
			return integHandler.changeIntegrationStatus(zohoOneURI,zid,integratedId,false,data.optJSONObject("params"));
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	/**
	 * Only READ is supported, and neither zid nor an integrated id is passed.
	 */
	public static JSONObject handleIntegrationServiceDetails(ZohoOneURI zohoOneURI,ZOIntegrationHandler integHandler,JSONObject data, Operation operation) throws ZohoOneException {
		if (operation==Operation.READ) {
			return integHandler.getServiceDetails(zohoOneURI, data.optString("action"), data.optJSONObject("params"));
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	public static JSONObject handleIntegrationSettings(ZohoOneURI zohoOneURI,ZOIntegrationHandler integHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException{
		if (operation == Operation.READ){
			return integHandler.getIntegConfiguration(zohoOneURI, zid, data.optJSONObject("params"));
		} 
		else if (operation == Operation.CREATE){
			// The configuration is read from the "integ_confuration" key, spelled exactly as the
			// request must send it.
			return integHandler.updateIntegConfiguration(zohoOneURI, zid, data.optJSONObject("integ_confuration"), data.optJSONObject("params"));
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
}
