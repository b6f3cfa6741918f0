/*
 * Base class for widget handlers, where subclasses override the data, count, field, option, filter
 * and aggregate methods, whose defaults return null, or -1 for the count. doWidgetAction is final
 * and runs named actions by reflection on the class given by getWidgetActionsHandlerClass. It
 * resolves that class and then checks once that each non-private declared method declares
 * ZohoOneException. It finds a public method named after the action with parameters (ZohoOneURI,
 * long, JSONObject, JSONObject), caches it by action name, and invokes it on a new instance made
 * for each call.
 */
package com.zoho.zohoone;

import com.zoho.resource.util.RESTUtil;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.widget.ZODFieldOption;
import com.zoho.zohoone.vo.widget.ZODFormField;
import com.zoho.zohoone.vo.widget.ZODWidgetDataFilter;
import com.zoho.zohoone.vo.widget.ZODWidgetEntityField;
import com.zoho.zohoone.vo.widget.ZODWidgetFilter;
import com.zoho.zohoone.vo.widget.ZOWidgetAggregatedData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class ZOWidgetHandler {
	/**
	 * These fields belong to each handler instance. Once the handler class and a method are
	 * resolved, they are kept for all later calls on this instance, which may come from several
	 * threads at once.
	 */
	private Class<? extends ZOWidgetActionsHandler> widgetActionsHandlerClass=null;
	private Map<String,Method> actionNameVsMethodMap=null;
	private boolean isZOWidgetActionsHandlerMethodsChecked=false;
	
	/**
	 * Only this overload is abstract, and every other hook has a default that subclasses may keep.
	 */
	public abstract List<ZODResourceObject> getWidgetData(ZohoOneURI uri,long zid,String widgetName,List<ZODWidgetDataFilter> filters,JSONObject params) throws ZohoOneException ;
	
	public List<ZODResourceObject> getWidgetData(ZohoOneURI uri,long zid,String widgetName,List<String> identifiersList,List<ZODWidgetDataFilter> filters,JSONObject params) throws ZohoOneException {
		return null;
	}

	public int getWidgetEntityDataCount(ZohoOneURI uri,long zid,String widgetName,List<ZODWidgetDataFilter> filters,JSONObject params) throws ZohoOneException {
		return -1;
	}

	public List<ZODWidgetEntityField> getWidgetEntityFields(ZohoOneURI uri,long zid,String widgetName,JSONObject params) throws ZohoOneException {
		return null;
	}
	
	public List<ZODFormField> getFormFields(ZohoOneURI uri,long zid,String actionName,JSONObject params) throws ZohoOneException{
		return null;
	}
	
	public List<ZODFieldOption> getFieldOptions(ZohoOneURI uri,long zid,String widgetName,String fieldId,List<ZODWidgetDataFilter> filters,JSONObject params) throws ZohoOneException {
		return null;
	}
	
	public List<ZODFieldOption> getFieldOptions(ZohoOneURI uri,long zid,String widgetName,List<String> identifiersList,String fieldId,JSONObject params) throws ZohoOneException {
		return null;
	}
	
	public List<ZODWidgetFilter> getWidgetFilters(ZohoOneURI uri,long zid,String widgetName) throws ZohoOneException {
		return null;
	}
	
	public List<ZODWidgetFilter> getWidgetFilters(ZohoOneURI uri,long zid,String widgetName,List<String> identifiersList) throws ZohoOneException {
		return null;
	}

	/**
	 * Failures are mapped as follows: no handler class or no matching method gives
	 * UNSUPPORTED_OPERATION; a ZohoOneException thrown by the action is rethrown unwrapped; other
	 * reflection failures become INVALID_REQUST_DATA; runtime exceptions, including the signature
	 * check's, pass through unchanged.
	 */
	public final ZODResourceObject doWidgetAction(ZohoOneURI uri,long zid,String actionName,JSONObject jsonData,JSONObject params) throws ZohoOneException {
		// A null class is not cached, so the getter is called again on every call until it returns
		// a class.
		if(widgetActionsHandlerClass==null){
			widgetActionsHandlerClass=getWidgetActionsHandlerClass();
		}
		try {
			Method method=actionNameVsMethodMap==null?null:actionNameVsMethodMap.get(actionName);
			if(method==null) {
				if(widgetActionsHandlerClass==null){
					throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
				}
				else if(!isZOWidgetActionsHandlerMethodsChecked) {
					// Every non-private action method must declare ZohoOneException; checked once.
					Method[] methodArr=widgetActionsHandlerClass.getDeclaredMethods();
					for(Method methodObj:methodArr) {
						if(!Modifier.isPrivate(methodObj.getModifiers())){
							boolean doesMethodThrowsZohoOneException=false;
							Class<?> exceptionArr[]=methodObj.getExceptionTypes();
							for(Class<?> clazz:exceptionArr) {
								if(clazz==ZohoOneException.class) {
									doesMethodThrowsZohoOneException=true;
									break;
								}
							}
							if(!doesMethodThrowsZohoOneException) {
								throw new RuntimeException("Improper method Signature. The method does not throws ZohoOneException. Method Name : "+methodObj.getName());
							}
						}
					}
					// The flag is set only after every method passes, so a failed check repeats on
					// the next call.
					isZOWidgetActionsHandlerMethodsChecked=true;
				}
				// The action name is turned into a method name by RESTUtil.toVariableName, and
				// getMethod finds only public methods, including inherited ones, while the check
				// above looks only at declared methods.
				method=widgetActionsHandlerClass.getMethod(RESTUtil.toVariableName(actionName, false), ZohoOneURI.class,long.class, JSONObject.class,JSONObject.class);
				if(actionNameVsMethodMap==null){
					actionNameVsMethodMap=new ConcurrentHashMap<>();
				}
				actionNameVsMethodMap.put(actionName, method);
			}
			// A new instance is made through the no-arg constructor on every call, so action
			// methods share no instance state between calls, and a class without that constructor
			// fails with NoSuchMethodException, giving UNSUPPORTED_OPERATION.
			return (ZODResourceObject) method.invoke(widgetActionsHandlerClass.getDeclaredConstructor().newInstance(), uri,zid, jsonData,params);
		}
		catch(NoSuchMethodException nsme) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION, nsme);
		}
		catch(IllegalAccessException | IllegalArgumentException | SecurityException | InvocationTargetException | InstantiationException expTH) {
			// For InvocationTargetException the cause is what the action threw, so unwrapping it
			// lets callers see the action's own error code.
			if(expTH.getCause() instanceof ZohoOneException) {
				throw (ZohoOneException)expTH.getCause();
			}
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA, expTH);
		}
		catch(RuntimeException re) {
			throw re;
		}
	}
	
	/**
	 * Subclasses return the class that holds their action methods; with the default null every
	 * doWidgetAction call fails with UNSUPPORTED_OPERATION.
	 */
	public Class<? extends ZOWidgetActionsHandler> getWidgetActionsHandlerClass() {
		return null; 
	}
	
	public List<ZOWidgetAggregatedData> getWidgetEntityAggregateData(ZohoOneURI uri,long zid,String widgetName,List<ZODWidgetDataFilter> filters,JSONObject params) throws ZohoOneException{
		return null;
	}
	
}
