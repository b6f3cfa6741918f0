/*
 * Models implement this to read and write their ARM JSON form.
 */
package com.zoho.zohoone.vo.audit;

import com.zoho.zohoone.ZohoOneException;

import org.json.JSONObject;

public interface ZODARMConvertible {
	public void fromARMJSON(JSONObject auditDataJSON) throws ZohoOneException;
	
	public JSONObject toARMJSON();
}
