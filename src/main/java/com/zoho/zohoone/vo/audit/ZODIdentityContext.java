package com.zoho.zohoone.vo.audit;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.vo.ZODResourceObject;

import org.json.JSONObject;

/**
 * Describes the token and identity behind an action. It holds token digests, not the tokens
 * themselves.
 */
public class ZODIdentityContext extends ZODResourceObject implements ZODARMConvertible {

	/**
     * Type of the API Token used for performing this action.
     */
    protected String tokenType;

    /**
     * Digest of the api token used for performing this action
     */
    protected String tokenDigest;

    /**
     * Digest of the actual api token used for performing this action
     */
    protected String actualTokenDigest;

    /**
     * Represents whether this action is performed client side or server side.<br>
     * True indicates, this action is triggered from client side.<br>
     * False indicates, this action is performed by the server side application.
     */
    protected Boolean isClientRequest;
    
    /**
     * The ZAID of the service in which this action is triggered.
     */
    protected String zaid;

    /**
     * The ZUID of the user performing this action.
     */
    protected String zuid;

    public ZODIdentityContext() {
	}
    
    /**
     * Unlike its sibling classes, this constructor neither declares ZohoOneException nor keeps the
     * source JSON in the inherited json field.
     */
    public ZODIdentityContext(JSONObject json) {
    	if (ZODUtil.isEmpty(json)) {
    		return;
    	}
    	
		this.tokenType = json.optString("token_type", null);
		this.tokenDigest = json.optString("token_digest", null);
		this.actualTokenDigest = json.optString("actual_token_digest", null);
		// The has check keeps the flag three-valued. A missing key stays null ("unknown") instead
		// of becoming false, which optBoolean alone would give.
		this.isClientRequest = json.has("is_client_request") ? json.optBoolean("is_client_request") : null;
		this.zaid = json.optString("zaid", null);
		this.zuid = json.optString("zuid", null);
	}

    @Override
	public void fromARMJSON(JSONObject json) {
    	if (ZODUtil.isEmpty(json)) {
    		return;
    	}
    	
		this.tokenType = json.optString("TokenType", null);
		this.tokenDigest = json.optString("TokenDigest", null);
		this.actualTokenDigest = json.optString("ActualTokenDigest", null);
		// Same three-valued rule as the JSON constructor: an absent IsClientRequest leaves null.
		this.isClientRequest = json.has("IsClientRequest") ? json.optBoolean("IsClientRequest") : null;
		// The ARM keys are "Zaid" and "Zuid", capitalised only on the first letter.
		this.zaid = json.optString("Zaid", null);
		this.zuid = json.optString("Zuid", null);
	}

	public String getTokenType() {
		return tokenType;
	}

	public ZODIdentityContext setTokenType(String tokenType) {
		this.tokenType = tokenType;
		
		return this;
	}

	public String getTokenDigest() {
		return tokenDigest;
	}

	public ZODIdentityContext setTokenDigest(String tokenDigest) {
		this.tokenDigest = tokenDigest;
		
		return this;
	}

	public String getActualTokenDigest() {
		return actualTokenDigest;
	}

	public ZODIdentityContext setActualTokenDigest(String actualTokenDigest) {
		this.actualTokenDigest = actualTokenDigest;
		
		return this;
	}

	public Boolean getIsClientRequest() {
		return isClientRequest;
	}

	public ZODIdentityContext setIsClientRequest(Boolean isClientRequest) {
		this.isClientRequest = isClientRequest;
		
		return this;
	}

	public String getZaid() {
		return zaid;
	}

	public ZODIdentityContext setZaid(String zaid) {
		this.zaid = zaid;
		
		return this;
	}

	public String getZuid() {
		return zuid;
	}

	public ZODIdentityContext setZuid(String zuid) {
		this.zuid = zuid;
		
		return this;
	}

	@Override
	public JSONObject toARMJSON() {
    	JSONObject json = new JSONObject();

		json.putOpt("TokenType", tokenType);
		json.putOpt("TokenDigest", tokenDigest);
		json.putOpt("ActualTokenDigest", actualTokenDigest);
		// putOpt skips null, so an unknown client-request flag is left out rather than sent as
		// false.
		json.putOpt("IsClientRequest", isClientRequest);
		json.putOpt("Zaid", this.zaid);
		json.putOpt("Zuid", this.zuid);
    	
    	return json;
	}

	@Override
	public JSONObject toJSONObject() {
		addProperty("token_type", tokenType);
		addProperty("token_digest", tokenDigest);
		addProperty("actual_token_digest", actualTokenDigest);
		addProperty("is_client_request", isClientRequest);
		addProperty("zaid", this.zaid);
		addProperty("zuid", this.zuid);
    	
    	return super.toJSONObject();
	}
}
