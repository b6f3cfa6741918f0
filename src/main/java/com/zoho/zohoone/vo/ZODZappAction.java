/*
 * Describes an action through fluent setters whose values toJSONObject turns into properties on
 * the inherited resource object. It produces one of two shapes. When a prebuilt action JSON object
 * is set and ZODUtil.isEmpty does not report it empty, only that object is added under "action"
 * and none of the individual fields are added. Otherwise each field is added under its own
 * snake_case key.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZODZappAction extends ZODResourceObject
{
	private String displayContent;
	/**
	 * May be null, and toJSONObject skips alias_names whenever ZODUtil.isEmpty reports this list
	 * empty.
	 */
	private List<String> aliasNames;
	private String link;
	private String callBackMethod;
	private String module;
	private String identifier;
	private String type;
	private String parentActionName;
	/**
	 * Defaults to false, and that value is still passed as is_dynamic when no action object is
	 * set.
	 */
	private boolean isDynamic = false;
	private JSONObject action;
	
	public String getDisplayContent() 
	{
		return displayContent;
	}
	
	public ZODZappAction setDisplayContent(String displayContent) 
	{
		this.displayContent = displayContent;
		return this;
	}
	
	public List<String> getAliasNames() 
	{
		return aliasNames;
	}
	
	public ZODZappAction setAliasNames(List<String> aliasNames) 
	{
		this.aliasNames = aliasNames;
		return this;
	}
	
	public String getLink() 
	{
		return link;
	}
	
	public ZODZappAction setLink(String link) 
	{
		this.link = link;
		return this;
	}
	
	public String getCallBackMethod() 
	{
		return callBackMethod;
	}
	
	public ZODZappAction setCallBackMethod(String callBackMethod) 
	{
		this.callBackMethod = callBackMethod;
		return this;
	}
	
	public String getModule() 
	{
		return module;
	}
	
	public ZODZappAction setModule(String module)
	{
		this.module = module;
		return this;
	}
	
	public String getIdentifier() 
	{
		return identifier;
	}
	
	public ZODZappAction setIdentifier(String identifier) 
	{
		this.identifier = identifier;
		return this;
	}
	
	public String getType() 
	{
		return type;
	}
	
	public ZODZappAction setType(String type) 
	{
		this.type = type;
		return this;
	}
	
	public String getParentActionName() 
	{
		return parentActionName;
	}
	
	public ZODZappAction setParentActionName(String parentActionName) 
	{
		this.parentActionName = parentActionName;
		return this;
	}
	
	public boolean isDynamic()
	{
		return isDynamic;
	}
	
	public ZODZappAction setDynamic(boolean isDynamic)
	{
		this.isDynamic = isDynamic;
		return this;
	}
	
	public JSONObject getAction() 
	{
		return action;
	}
	
	public ZODZappAction setAction(JSONObject action) 
	{
		this.action = action;
		return this;
	}
	
	@Override
	public JSONObject toJSONObject()
	{
		if(ZODUtil.isEmpty(action))
		{
			// addProperty is called for display_content, is_dynamic, module, identifier and type
			// whatever their values, while link, call_back_method and parent_action_name are added
			// only when ZODUtil.isValid accepts them.
			addProperty("display_content", displayContent);
			if(!ZODUtil.isEmpty(aliasNames))
			{
				// The alias list is wrapped in a JSONArray so it serializes as a JSON array of
				// strings.
				addProperty("alias_names", new JSONArray(aliasNames));
			}
			addProperty("is_dynamic", isDynamic);
			if(ZODUtil.isValid(link))
			{
				addProperty("link", link);
			}
			if(ZODUtil.isValid(callBackMethod))
			{
				addProperty("call_back_method", callBackMethod);
			}
			if(ZODUtil.isValid(parentActionName))
			{
				addProperty("parent_action_name", parentActionName);
			}
			addProperty("module", module);
			addProperty("identifier", identifier);
			addProperty("type", type);
		}
		else
		{
			addProperty("action", action);
		}
		return super.toJSONObject();
	}
}
