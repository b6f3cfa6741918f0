/*
 * Carries the browser and device details of the request behind an audited action, such as page
 * URL, referrer, user agent, device and browser. It converts them to and from snake_case JSON and
 * the capitalised ARM JSON shape. The class can be built empty and filled through chained setters,
 * or parsed from either JSON form. Some ARM keys differ from the field names, so a change to one
 * reader should be matched in the writer of the same shape.
 */
package com.zoho.zohoone.vo.audit;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODResourceObject;

import org.json.JSONObject;

public class ZODClientContext extends ZODResourceObject implements ZODARMConvertible {

	/**
     * The complete URL of the page in which the request initiated from which this action is done.
     */
    protected String pageURL;

    /**
     * The referrer header in HTTP request
     */
    protected String referrer;
    
    /**
     * The UserAgent upon the request initiated.
     */
    protected String userAgent;

    /**
     * Name of the device from which the request initiated for this action
     */
    protected String deviceName;

    /**
     * Type of the device from which this action is done
     */
    protected String deviceType;

    /**
     * Operating system of the device from which this action is done
     */
    protected String deviceOS;

    /**
     * The browser name from which this action is triggered
     */
    protected String browserName;

    /**
     * The browser version from which this action is triggered
     */
    protected String browserOS;
    
    /**
     * Leaves all fields null, ready for the chained setters.
     */
    public ZODClientContext() {
	}
    
    /**
     * When ZODUtil.isEmpty reports the input empty, the constructor returns with every field null
     * and json unset.
     */
    public ZODClientContext(JSONObject userAgentInfo) throws ZohoOneException {
		if (ZODUtil.isEmpty(userAgentInfo)) {
		    return;
		}
		this.pageURL = userAgentInfo.optString("page_url", null);
		this.referrer = userAgentInfo.optString("referrer", null);
		this.userAgent = userAgentInfo.optString("user_agent", null);
		this.deviceName = userAgentInfo.optString("device_name", null);
		this.deviceType = userAgentInfo.optString("device_type", null);
		this.deviceOS = userAgentInfo.optString("device_os", null);
		this.browserName = userAgentInfo.optString("browser_name", null);
		// Despite its name, browserOS holds the browser version read from browser_version.
		this.browserOS = userAgentInfo.optString("browser_version", null);
		
		// Keeps the parsed input in the inherited json field. fromARMJSON leaves that field
		// unchanged.
		this.json = userAgentInfo;
	}

    @Override
	public void fromARMJSON(JSONObject userAgentInfo) throws ZohoOneException {
		if (ZODUtil.isEmpty(userAgentInfo)) {
		    return;
		}
		
		this.pageURL = userAgentInfo.optString("PageURL", null);
		this.referrer = userAgentInfo.optString("Referer", null);
		this.userAgent = userAgentInfo.optString("UserAgent", null);
		this.deviceName = userAgentInfo.optString("DeviceName", null);
		this.deviceType = userAgentInfo.optString("Type", null);
		this.deviceOS = userAgentInfo.optString("OS", null);
		this.browserName = userAgentInfo.optString("BrowserName", null);
		this.browserOS = userAgentInfo.optString("BrowserVersion", null);
	}

    public String getPageURL() {
        return pageURL;
    }

    public ZODClientContext setPageURL(String pageURL) {
        this.pageURL = pageURL;
        
        return this;
    }

    public String getReferrer() {
        return referrer;
    }

    public ZODClientContext setReferrer(String referrer) {
    	this.referrer = referrer;
    	
    	return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public ZODClientContext setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        
        return this;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public ZODClientContext setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        
        return this;
    }

    public String getDeviceOS() {
        return deviceOS;
    }

    public ZODClientContext setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
        
        return this;
    }

    public String getBrowserName() {
        return browserName;
    }

    public ZODClientContext setBrowserName(String browserName) {
        this.browserName = browserName;
        
        return this;
    }

    /**
     * Returns the browser version, which is written under browser_version and BrowserVersion.
     */
    public String getBrowserOS() {
        return browserOS;
    }

    public ZODClientContext setBrowserOS(String browserOS) {
        this.browserOS = browserOS;
        
        return this;
    }

    @Override
    public JSONObject toJSONObject() {
        // Uses the same key names the constructor reads, including browser_version for browserOS.
        addProperty("page_url", pageURL);
        addProperty("user_agent", userAgent);
        addProperty("referrer", referrer);
        addProperty("device_name", deviceName);
        addProperty("device_type", deviceType);
        addProperty("device_os", deviceOS);
        addProperty("browser_name", browserName);
        addProperty("browser_version", browserOS);
        
        return super.toJSONObject();
    }
    
    @Override
    public JSONObject toARMJSON() {
        // putOpt leaves out null fields, so only the context values that are set appear, under the
        // keys fromARMJSON reads.
        JSONObject userAgentJSON = new JSONObject();
        userAgentJSON.putOpt("PageURL", pageURL);
        userAgentJSON.putOpt("Referer", referrer);
        userAgentJSON.putOpt("UserAgent", userAgent);
        userAgentJSON.putOpt("DeviceName", deviceName);
        userAgentJSON.putOpt("Type", deviceType);
        userAgentJSON.putOpt("OS", deviceOS);
        userAgentJSON.putOpt("BrowserName", browserName);
        userAgentJSON.putOpt("BrowserVersion", browserOS);
        
        return userAgentJSON;
    }

	/**
	 * Filled from user_agent or UserAgent, and written back under the same keys.
	 */
	public String getUserAgent() {
		return userAgent;
	}

	public ZODClientContext setUserAgent(String userAgent) {
		this.userAgent = userAgent;
		
		return this;
	}
}
