package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Specifies the Get Custom Application using ID
 *
 */
public class ZODCreatorCustomApp extends ZODResourceObject {
	   
    private static final Logger LOGGER = Logger.getLogger(ZODCreatorCustomApp.class.getName());
    private String appId, appDisplayName, appLinkName, description, spaceId, spaceName;
    private Boolean isAppInstalled;
    
    public ZODCreatorCustomApp(String appId) throws ZohoOneException {
    	if(!ZODUtil.isValid(appId)) {
    		LOGGER.log(Level.WARNING, "App ID is null. App ID : {0}", new Object[]{appId});
    		throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
    	}
    	this.appId = appId;
    }
    public ZODCreatorCustomApp(JSONObject customAppJSON) throws ZohoOneException {
    	// Rejects input that ZODUtil.isEmpty reports as empty, logging the JSON before throwing.
    	// Beyond that, every key is optional.
    	if(ZODUtil.isEmpty(customAppJSON)) {
    		LOGGER.log(Level.WARNING, "App Details are invalid, JSON : {0}", new Object[]{customAppJSON});
    		throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
    	}
    	// Each key falls back to the field's current value, which is null here, so absent keys
    	// leave fields null.
    	this.appId = customAppJSON.optString("app_id", this.appId);
    	this.appDisplayName = customAppJSON.optString("app_display_name", this.appDisplayName);
    	this.appLinkName = customAppJSON.optString("app_link_name", this.appLinkName);
    	this.description = customAppJSON.optString("description", this.description);
    	this.spaceId = customAppJSON.optString("space_id", this.spaceId);
    	this.spaceName = customAppJSON.optString("space_name", this.spaceName);
    	this.isAppInstalled = customAppJSON.optBooleanObject("is_app_installed", this.isAppInstalled);
    	// Keeps the given object itself as the json field of the base class.
    	this.json = customAppJSON;
    }
    
    @Override
    public String getId() {
    	// The app id doubles as this resource's id, so it is null when app_id was absent.
    	return this.appId;
    }

    @Override
    public ZODUtil.ZODResource getResource() {
    	return ZODUtil.ZODResource.CREATOR_CUSTOM_APP;
    }

    /**
     * Get the value of appId
     *
     * @return the value of appId
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Set the value of appId
     *
     * @param appId new value of appId
     */
    public ZODCreatorCustomApp setAppId(String appId) {
    	this.appId = appId;
    	return this;
    }

    /**
     * Get the value of appDisplayName
     *
     * @return the value of appDisplayName
     */
    public String getAppDisplayName() {
        return appDisplayName;
    }

    /**
     * Set the value of appDisplayName
     *
     * @param appDisplayName new value of appDisplayName
     */
    public ZODCreatorCustomApp setAppDisplayName(String appDisplayName) {
    	this.appDisplayName = appDisplayName;
    	return this;
    }

    /**
     * Get the value of appLinkName
     *
     * @return the value of appLinkName
     */
    public String getAppLinkName() {
        return appLinkName;
    }

    /**
     * Set the value of appLinkName
     *
     * @param appLinkName new value of appLinkName
     */
    public ZODCreatorCustomApp setAppLinkName(String appLinkName) {
    	this.appLinkName = appLinkName;
    	return this;
    }

    /**
     * Get the value of description
     *
     * @return the value of description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the value of description
     *
     * @param description new value of description
     */
    public ZODCreatorCustomApp setDescription(String description) {
    	this.description = description;
    	return this;
    }

    /**
     * Get the value of spaceId
     *
     * @return the value of spaceId
     */
    public String getSpaceId() {
        return spaceId;
    }

    /**
     * Set the value of spaceId
     *
     * @param spaceId new value of spaceId
     */
    public ZODCreatorCustomApp setSpaceId(String spaceId) {
    	this.spaceId = spaceId;
    	return this;
    }

    /**
     * Get the value of spaceName
     *
     * @return the value of spaceName
     */
    public String getSpaceName() {
        return spaceName;
    }

    /**
     * Set the value of spaceName
     *
     * @param spaceName new value of spaceName
     */
    public ZODCreatorCustomApp setSpaceName(String spaceName) {
    	this.spaceName = spaceName;
    	return this;
    }

    /**
     * Get the value of isAppInstalled
     *
     * @return the value of isAppInstalled
     */
    public boolean getIsAppInstalled() {
        // An unset value reads as false.
        return this.isAppInstalled == null ? false : isAppInstalled;
    }

    /**
     * Set the value of isAppInstalled
     *
     * @param isAppInstalled new value of isAppInstalled
     */
    public ZODCreatorCustomApp setIsAppInstalled(boolean isAppInstalled) {
    	this.isAppInstalled = isAppInstalled;
    	return this;
    }
    
    @Override
    public JSONObject toJSONObject() {
    	// All properties are added before delegating to super.toJSONObject(), whose result is
    	// returned.
    	addProperty("app_id", this.appId);
    	addProperty("app_display_name", this.appDisplayName);
    	addProperty("app_link_name", this.appLinkName);
    	addProperty("description", this.description);
    	addProperty("space_id", this.spaceId);
    	addProperty("space_name", this.spaceName);
    	addProperty("is_app_installed", this.isAppInstalled);
    	return super.toJSONObject();
    }
}
