/*
 * Collects the parts of one API reply (status code, result flag, zid, data, free-form custom
 * properties, error details, custom error objects and response entries) and turns them into a
 * JSONObject in toJSONObject. Its setters chain because each returns the same instance. The two
 * constructors prefill either the success fields or the error fields, and everything else is set
 * afterwards. The property map and both lists start null and are created on first add, and
 * toJSONObject writes a key only for parts that are set, except version, status_code and result,
 * which are written every time.
 */
package com.zoho.zohoone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@code ZohoOneRepresentation} holds an API response: its status code,
 * result, data, custom properties and error details, and serializes them
 * to JSON.
 */
public class ZohoOneRepresentation {

    /**
     * Used only by toJSONObject to record a JSONException before it returns null.
     */
    private static final Logger LOGGER = Logger.getLogger(ZohoOneRepresentation.class.getName());

    /**
     * Written as the version key of every JSON this class produces.
     */
    private final int VERSION = 1;

    /**
     * Stays 200 unless a constructor or setStatusCode overrides it.
     */
    private int statusCode = HttpServletResponse.SC_OK;
    /**
     * Held only for getMessage; toJSONObject does not serialize it.
     */
    private String message;
    private String zid = null;
    private Object data = null;
    /**
     * Defaults to false and is written to the JSON whether or not it was set.
     */
    private boolean result;
    /**
     * Null until the first addCustomProperty call.
     */
    private HashMap<String, Object> customProperties;  // for custom json object
    private String errorCode = null;
    private String errorMessage = null;
    private String customErrorCode = null;
    private Object errorInfo = null;

    /**
     * Null and empty differ here: null omits customErrorObjects from the JSON, while an empty list
     * still writes an empty array.
     */
    private List<JSONObject> customErrorObject = null;
    /**
     * Filled only through addZODReponse and written under the response key.
     */
    private List<JSONObject> responseList;

    /***************************************************
     ************** constructors and setters ****************
     ***************************************************
     */
    public ZohoOneRepresentation() {
    }

    /**
     * Success-shaped constructor; the error fields stay null, so none of them appear in the JSON.
     */
    public ZohoOneRepresentation(int statusCode, String zid, boolean result, Object data) {
        this.statusCode = statusCode;
        this.zid = zid;
        this.result = result;
        this.data = data;
    }

    /**
     * Error-shaped constructor; result stays false and data stays null.
     */
    public ZohoOneRepresentation(int statusCode, String errorCode, String errorMessage, Object errorInfo, String customErrorCode) {
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorInfo = errorInfo;
        this.customErrorCode = customErrorCode;
    }

    public ZohoOneRepresentation setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public ZohoOneRepresentation setZID(String zid) {
        this.zid = zid;
        return this;
    }

    public String getZID() {
        return this.zid;
    }

    public ZohoOneRepresentation setResult(boolean result) {
        this.result = result;
        return this;
    }

    public boolean getResult() {
        return this.result;
    }

    public ZohoOneRepresentation setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getMessage() {
        return this.message;
    }

    public ZohoOneRepresentation setData(Object data) {
        this.data = data;
        return this;
    }

    public Object getData() {
        return this.data;
    }

    /**
     * Creates the map on first use; putting an existing key replaces its earlier value.
     */
    public ZohoOneRepresentation addCustomProperty(String propKey, Object propValue) {
        if (this.customProperties == null) {
            this.customProperties = new HashMap<>();
        }
        this.customProperties.put(propKey, propValue);
        return this;
    }

    /**
     * Returns null both when no property was ever added and when this key is absent.
     */
    public Object getCustomProperty(String propKey) {
        return this.customProperties != null ? this.customProperties.get(propKey) : null;
    }

    /**
     * Returns the map held by this object, or null before the first add, so entries put through it
     * show up in the next toJSONObject.
     */
    public HashMap<String, Object> getCustomProperties() {
        return this.customProperties;
    }

    public ZohoOneRepresentation setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ZohoOneRepresentation setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public ZohoOneRepresentation setCustomErrorCode(String customErrorCode) {
        this.customErrorCode = customErrorCode;
        return this;
    }

    public String getCustomErrorCode() {
        return customErrorCode;
    }

    public ZohoOneRepresentation setErrorInfo(Object errorInfo) {
        this.errorInfo = errorInfo;
        return this;
    }

    public Object getErrorInfo() {
        return this.errorInfo;
    }

    /**
     * Appends to the list, creating it on first use; after clearCustomErrors the next call starts
     * a new list.
     */
    public ZohoOneRepresentation addCustomError(JSONObject errorObj) {
        if (this.customErrorObject == null) {
            this.customErrorObject = new ArrayList<>();
        }
        customErrorObject.add(errorObj);
        return this;
    }

    public ZohoOneRepresentation addZODReponse(JSONObject responseJSON) {
        if (this.responseList == null) {
            this.responseList = new ArrayList<>();
        }
        responseList.add(responseJSON);
        return this;
    }

    /**
     * Stores the caller's list itself, so later addCustomError calls append into that same list.
     */
    public ZohoOneRepresentation setCustomErrorObject(List<JSONObject> customErrorList) {
        this.customErrorObject = customErrorList;
        return this;
    }

    /**
     * Nulls the list rather than emptying it, so the customErrorObjects key disappears instead of
     * becoming an empty array.
     */
    public ZohoOneRepresentation clearCustomErrors() {
        this.customErrorObject = null;
        return this;
    }

    public List<JSONObject> getCustomErrorObjects() {
        return this.customErrorObject;
    }
    /**
     * ************************************
     * ********* Utility Methods ************
     * **************************************
     */
    /**
     * Gives the JSON representation of this response with formatted and
     * serialized, ready to be sent to the client.
     */
    public JSONObject toJSONObject() {
        // putOpt skips null values, and the explicit null checks below keep unset parts out of the
        // JSON as absent keys.
        try {
            JSONObject json = new JSONObject();
            json.putOpt("version", this.VERSION);
            json.putOpt("status_code", this.statusCode);
            json.putOpt("result", this.result);
            if (this.zid != null) {
                json.putOpt("zid", this.zid);
            }
            if (this.data != null) {
                json.putOpt("data", this.data);
            }
            // Custom properties are written after the core keys and before the error keys, so a
            // property named data replaces the data value, while a set errorCode replaces a
            // property named error_code.
            if (this.getCustomProperties() != null) {
                for (Map.Entry<String, Object> property : this.getCustomProperties().entrySet()) {
                    json.putOpt(property.getKey(), property.getValue());
                }
            }
            if (this.errorCode != null) {
                json.putOpt("error_code", this.errorCode);
            }
            if (this.errorMessage != null) {
                json.putOpt("error_message", this.errorMessage);
            }
            if (this.customErrorCode != null) {
                json.putOpt("custom_error_code", this.customErrorCode);
            }
            if (this.errorInfo != null) {
                json.putOpt("error_info", this.errorInfo);
            }
            if (this.customErrorObject != null) {
                // Each stored JSONObject becomes one element of the array, in insertion order.
                JSONArray customErrorObjects = new JSONArray(getCustomErrorObjects());
                json.putOpt("customErrorObjects", customErrorObjects);
            }
            // Unlike customErrorObject, this list is tested with ZODUtil.isEmpty instead of a
            // plain null check.
            if (!ZODUtil.isEmpty(this.responseList)) {
                JSONArray responseArr = new JSONArray(responseList);
                json.putOpt("response", responseArr);
            }
            return json;
        } catch (JSONException ex) {
            // Any JSONException from a put is logged at WARNING, and the method then returns null,
            // so callers must handle a null result.
            LOGGER.log(Level.WARNING, null, ex);
        }
        return null;
    }
}
