/*
 * Turns the bundle API's JSON reply into a ZODResponse, merges several such responses, and raises
 * a response's first error as an exception. getResponseFromBundle fetches the reply through
 * ZohoOneAPIUtil and rejects any status_code other than 200. It then moves has_more, errors and
 * the named resource key into typed fields, removing each key as it goes, so only the unread keys
 * remain as the response's raw JSON. processBulkResponse folds per-call results together, and
 * processZODErrorObject lets a caller turn recorded errors into a ZohoOneException.
 */
package com.zoho.zohoone;

import com.zoho.accounts.AccountsUtil;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZODResponse;
import com.zoho.zohoone.vo.ZohoOneOrg;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZODRequestUtil {

    private static final Logger LOGGER = Logger.getLogger(ZODRequestUtil.class.getName());

    /**
     * Returns null only when no reply string came back. The status is read from the body's
     * status_code, not from the HTTP connection. GET replies fill has_more and a list of resource
     * objects, while any other method records success entries keyed by the value under
     * identifierKey.
     */
    public static ZODResponse getResponseFromBundle(ZohoOneOrg org, String url, String resourceName, String identifierKey, String params, String method, JSONObject data, boolean includeISCSign, boolean isAuthRequired) throws Exception {
        String responseAsString = ZohoOneAPIUtil.getResponseAsString(url, params, method, data,includeISCSign,isAuthRequired);
        if (responseAsString == null) {
            return null;
        }
        JSONObject responseJSON = new JSONObject(responseAsString);
        int statusCode = AccountsUtil.getInt(responseJSON.opt("status_code"));
        if (statusCode != HttpURLConnection.HTTP_OK) {
            LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
        }
        ZODResponse response = new ZODResponse();
        // optBoolean gives false when has_more is absent. Removing the key keeps it out of the
        // leftover JSON stored at the end.
        if (method.equals("GET")) {
            response.setHasMore(responseJSON.optBoolean("has_more"));
            if (responseJSON.has("has_more")) {
                responseJSON.remove("has_more");
            }
        }
        // The errors key is removed even when its array is empty or is not an array, so it never
        // reaches the leftover JSON.
        if (responseJSON.has("errors")) {
            JSONArray errorsArr = responseJSON.optJSONArray("errors");
            if (!ZODUtil.isEmptyUsingJSONArray(errorsArr)) {
                for (int i = 0; i < errorsArr.length(); i++) {
                    JSONObject errorJSON = errorsArr.optJSONObject(i);
                    ZODErrorObject errorObject = new ZODErrorObject(errorJSON);
                    response.addError(errorObject);
                }
            }
            responseJSON.remove("errors");
        }
        // The resource key may hold a single object or an array. Any other value type is stored
        // nowhere, yet the key is still removed below.
        if (responseJSON.has(resourceName)) {
            Object successObject = responseJSON.opt(resourceName);
            if (successObject != null && successObject instanceof JSONObject) {
                JSONObject successObjJSON = (JSONObject) successObject;
                ZODResourceObject successResourceObject = new ZODResourceObject(successObjJSON);
                // A single GET object is wrapped in a one-element list, so GET callers read
                // resource objects the same way whether the reply held one object or an array.
                if (method.equals("GET")) {
                    List<ZODResourceObject> resourceObj = new ArrayList<>(1);
                    resourceObj.add(successResourceObject);
                    response.setResourceObjects(null, resourceObj);
                } else {
                    // The identifier stays null when identifierKey is null or the object lacks
                    // that key, and the success entry is then added under a null identifier.
                    String identifier = null;
                    if (identifierKey != null) {
                        if (successResourceObject.has(identifierKey)) {
                            identifier = successResourceObject.getString(identifierKey);
                        }
                    }
                    response.addSuccessResponse(identifier, successResourceObject);
                }
            } else if (successObject != null && successObject instanceof JSONArray) {
                JSONArray successObjArr = (JSONArray) successObject;
                // An empty array adds neither resource objects nor success entries.
                if (!ZODUtil.isEmptyUsingJSONArray(successObjArr)) {
                    if (method.equals("GET")) {
                        // Members become ZODGroupMembers; the elements of any other array, such as
                        // groups, become plain resource objects, as a single object does above.
                        List<ZODResourceObject> resourceObjects = new ArrayList<>(successObjArr.length());
                        if ("members".equals(resourceName)) {
                            resourceObjects = ZODUtil.toZODResourceObjList(successObjArr);
                        } else {
                            for (int i = 0; i < successObjArr.length(); i++) {
                                resourceObjects.add(new ZODResourceObject(successObjArr.optJSONObject(i)));
                            }
                        }
                        response.setResourceObjects(null, resourceObjects);
                    } else {
                        // Each element becomes its own success entry. For example, a two-element
                        // array adds two entries, each keyed by that element's identifierKey
                        // value.
                        for (int i = 0; i < successObjArr.length(); i++) {
                            JSONObject successObjJSON = successObjArr.optJSONObject(i);
                            ZODResourceObject successResourceObject = new ZODResourceObject(successObjJSON);
                            String identifier = null;
                            if (identifierKey != null) {
                                if (successResourceObject.has(identifierKey)) {
                                    identifier = successResourceObject.getString(identifierKey);
                                }
                            }
                            response.addSuccessResponse(identifier, successResourceObject);
                        }
                    }
                }
            }
            responseJSON.remove(resourceName);
        }
        // By now has_more (for GET), errors and the resource key are gone, so only keys this
        // method does not interpret are kept.
        response.setJSONObject(responseJSON);
        return response;
    }

    /**
     * Concatenates the errors and success objects of every response in list order, adding each
     * success object under a null identifier. has_more, resource objects and raw JSON of the
     * inputs are not carried over. An empty list yields an empty response.
     */
    public static ZODResponse processBulkResponse(List<ZODResponse> responseList) {
        ZODResponse finalResponse = new ZODResponse();
        for (ZODResponse response : responseList) {
            List<ZODErrorObject> errors = response.getErrors();
            if (!ZODUtil.isEmpty(errors)) {
                for (ZODErrorObject error : errors) {
                    finalResponse.addError(error);
                }
            }
            List<ZODResourceObject> successResponse = response.getSuccessObjects();
            if (!ZODUtil.isEmpty(successResponse)) {
                for (ZODResourceObject resourceObject : successResponse) {
                    finalResponse.addSuccessResponse(null, resourceObject);
                }
            }
        }
        return finalResponse;
    }
    
    /**
     * Returns normally when there are no errors. Otherwise it logs and throws only the first
     * error's code and message, and the remaining errors are not reported.
     */
    public static void processZODErrorObject(ZODResponse zodResponse) throws ZohoOneException {
        List<ZODErrorObject> errorResponse = zodResponse.getErrors();
            if (!ZODUtil.isEmpty(errorResponse)) {
                ZODErrorObject errorObj = errorResponse.get(0);
                LOGGER.log(Level.WARNING, "Error Occured, error details:{0}", new Object[]{errorObj.toJSONObject()});
                throw (new ZohoOneException(errorObj.getErrorCode(), errorObj.getErrorMessage()));
            }
    }
}
