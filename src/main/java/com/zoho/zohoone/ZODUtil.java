/*
 * Shared static helpers and lookup enums for resource handling. The ZODResource registry maps wire
 * names to value classes. Other enums resolve aggregate operations, filter comparators and agent
 * URL config keys from text. The rest covers lenient number parsing with a -1 sentinel, JSON and
 * list conversions, batching, string joining, and guard methods that raise ZohoOneException.
 * Nothing holds state. Most conversion helpers return null rather than an empty result on null or
 * empty input, so callers must null-check.
 */
package com.zoho.zohoone;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsUtil;
import com.zoho.resource.Criteria;
import com.zoho.zohoone.vo.ZODAppDepartment;
import com.zoho.zohoone.vo.ZODAppIntegration;
import com.zoho.zohoone.vo.ZODAppMember;
import com.zoho.zohoone.vo.ZODAppPermission;
import com.zoho.zohoone.vo.ZODAppProfile;
import com.zoho.zohoone.vo.ZODAppRole;
import com.zoho.zohoone.vo.ZODCreatorCustomApp;
import com.zoho.zohoone.vo.ZODGroup;
import com.zoho.zohoone.vo.ZODGroupMember;
import com.zoho.zohoone.vo.ZODOrgDomain;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZODResponse;
import com.zoho.zohoone.vo.ZODZappAction;
import com.zoho.zohoone.vo.ZohoOneOrg;
import com.zoho.zohoone.vo.uno.ZDUNONotification;
import com.zoho.zohoone.vo.uno.ZDUNORecipientList;
import com.zoho.zohoone.vo.widget.ZODFieldOption;
import com.zoho.zohoone.vo.widget.ZODFormField;
import com.zoho.zohoone.vo.widget.ZODWidgetDataFilter;
import com.zoho.zohoone.vo.widget.ZODWidgetEntity;
import com.zoho.zohoone.vo.widget.ZODWidgetEntityField;
import com.zoho.zohoone.vo.widget.ZODWidgetFilter;
import com.zoho.zohoone.vo.widget.ZOWidgetAggregatedData;
import com.zoho.zohoone.vo.ziaagent.ZODAgentAppDetails;
import com.zoho.zohoone.vo.ziaagent.ZODAgentInfo;
import com.zoho.zohoone.vo.ziaagent.ZODDigitalEmployee;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZODUtil {

    /**
     * Each constant ties a lowercase wire name to the value class that models it. The two-argument
     * constructor defaults exposure to true, so only ZOD_RESPONSE and RESOURCE_OBJECT are marked
     * as not exposed in responses.
     */
    public enum ZODResource {
        APP_MEMBER("member", ZODAppMember.class),
        APP_DEPARTMENT("department", ZODAppDepartment.class),
        APP_PERMISSION("permission", ZODAppPermission.class),
        APP_PROFILE("profile", ZODAppProfile.class),
        APP_ROLE("role", ZODAppRole.class),
        APP_INTEGRATION("integration", ZODAppIntegration.class),
        ORG_DOMAIN("org_domain", ZODOrgDomain.class),
        WIDGET_ENTITY("widget_entity", ZODWidgetEntity.class),
        WIDGET_ENTITY_FIELD("widget_entity_field", ZODWidgetEntityField.class),
        AGGREGATED_DATA_RESULT("aggregated_data_result", ZOWidgetAggregatedData.class),
        FORM_FIELD("form_field", ZODFormField.class),
        FIELD_OPTION("field_option", ZODFieldOption.class),
        WIDGET_DATA_FILTER("widget_data_filter", ZODWidgetDataFilter.class),
        WIDGET_FILTER("widget_filter", ZODWidgetFilter.class),
        GROUP("group", ZODGroup.class),
        GROUP_MEMBER("groupmember", ZODGroupMember.class),
        ZOD_RESPONSE("response", ZODResponse.class, false),
        RESOURCE_OBJECT("default", ZODResourceObject.class, false),
        UNO_LIST("uno_list", ZDUNORecipientList.class),
        UNO_NOTIFICATION("uno_notification", ZDUNONotification.class),
        DIGITAL_EMPLOYEE("digital_employee", ZODDigitalEmployee.class),
        AGENT_INFO("agent_info", ZODAgentInfo.class),
        AGENT_APP_DETAILS("agent_app_details", ZODAgentAppDetails.class),
        ZAPP_ACTION("zapp_action", ZODZappAction.class),
        CREATOR_CUSTOM_APP("creator_custom_app", ZODCreatorCustomApp.class),
        ;

        /**
         * Held as a reflection Type even though every constant passes a Class.
         */
        private final Type resourceClass;
        private final String resourceName;
        private final boolean needToExposeInResponse;

        ZODResource(String resourceName, Class<?> resourceClass) {
            this(resourceName, resourceClass, true);
        }

        ZODResource(String resourceName, Class<?> resourceClass, boolean needToExposeInResponse) {
            this.resourceClass = resourceClass;
            this.resourceName = resourceName;
            this.needToExposeInResponse = needToExposeInResponse;
        }

        public Type getResourceClass() {
            return resourceClass;
        }

        public String getResourceName() {
            return resourceName;
        }

        public boolean needToExposeInResponse() {
            return this.needToExposeInResponse;
        }

        /**
         * Linear scan over all constants, matching case-insensitively. "GroupMember" resolves to
         * GROUP_MEMBER, but "group_member" matches nothing and yields null, as does a null name.
         */
        public static ZODResource _getInstanceOf(String resourceName) {
            if(resourceName == null) {
                return null;
            }
            for (ZODResource resource : values()) {
                if (resourceName.equalsIgnoreCase(resource.getResourceName())) {
                    return resource;
                }
            }
            return null;
        }
    }

    /**
     * Config keys come from the lowercased constant name, so FETCH_ORG_URL gives "fetch_org_url".
     */
    public enum CustomAgentURL {
        INTERNAL_API_URL,
        DOMAINS_URL,
        ALLOWED_TO_CREATE_URL,
        FETCH_ORG_URL,
        WEB_REDIRECT_URL,
        ;

        public String getConfigName() {
            return name().toLowerCase();
        }
    }

    public enum AggregateOperation {
        SUM,
        AVG,
        MIN,
        MAX,
        COUNT,
        ;

        public String getAggregateOperationName() {
            return name();
        }

        /**
         * Case-insensitive match on the constant name. Unknown text returns null, and so does
         * null, because equalsIgnoreCase(null) is false for every constant.
         */
        public static AggregateOperation getInstanceByName(String operation) {
            for(AggregateOperation aggregateOperation : values()) {
                if(aggregateOperation.name().equalsIgnoreCase(operation)) {
                    return aggregateOperation;
                }
            }
            return null;
        }
    }

    /**
     * Maps each filter comparator onto the Criteria.Comparator used for queries. Inside this class
     * the name hides java.util.Comparator.
     */
    public enum Comparator {
        STARTS_WITH(Criteria.Comparator.STARTS_WITH),
        CONTAINS(Criteria.Comparator.CONTAINS),
        EQUALS(Criteria.Comparator.EQUALS),
        NOT_EQUALS(Criteria.Comparator.NOT_EQUALS),
        ;

        private Criteria.Comparator comparator;

        Comparator(Criteria.Comparator comparator) {
            this.comparator = comparator;
        }

        public Criteria.Comparator getComparator() {
            return comparator;
        }

        public boolean isStartsWith() {
            return this == STARTS_WITH;
        }

        public boolean isContains() {
            return this == CONTAINS;
        }

        /**
         * Resolves case-insensitively and returns null when nothing matches, so "contains" gives
         * CONTAINS.
         */
        public static Comparator getInstanceByName(String comparatorName) {
            for(Comparator comparator : values()) {
                if(comparator.name().equalsIgnoreCase(comparatorName)) {
                    return comparator;
                }
            }
            return null;
        }
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(JSONObject jsObj) {
        return (jsObj == null || jsObj.isEmpty());
    }

    public static boolean isEmptyUsingJSONArray(JSONArray jsonArr) {
        return (jsonArr == null || jsonArr.length() < 1);
    }

    /**
     * Numbers are narrowed with intValue, so 3.9 becomes 3. Other values go through
     * Integer.parseInt on their string form, so "3.9" or " 4" fail and give -1. Null also gives
     * -1, so a genuine -1 cannot be told apart from failure.
     */
    public static int getInt(Object value) {
        try {
            if(value != null) {
                return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
            }
        } catch (NumberFormatException e) {
            // unparsable values fall back to -1
        }
        return -1;
    }

    /**
     * Because -1 is the failure sentinel, a real -1 is replaced too: getInt("-1", 0) returns 0.
     */
    public static int getInt(Object value, int defaultValue) {
        int i = getInt(value);
        return i != -1 ? i : defaultValue;
    }

    /**
     * Same sentinel rule as the int form: getLong("abc", 5L) and getLong(-1L, 5L) both return 5.
     */
    public static long getLong(Object value, long defaultValue) {
        long l = getLong(value);
        return l != -1 ? l : defaultValue;
    }
    
    public static long getLong(Object value) {
        try {
            if(value != null) {
                return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
            }
        } catch (NumberFormatException e) {
            // unparsable values fall back to -1
        }
        return -1;
    }

    /**
     * Loads through the current thread's context class loader rather than this class's loader. The
     * class is not initialized by loadClass.
     */
    public static Class getClass(String className) throws ClassNotFoundException {
        return Thread.currentThread().getContextClassLoader().loadClass(className);
    }

    /**
     * Elements pass through getLong, so bad entries become -1 instead of failing: [5, "7", "x"]
     * becomes [5, 7, -1]. A null or empty array returns null, not an empty list.
     */
    public static List<Long> convertToLongList(JSONArray jsonArr) {
        if(isEmptyUsingJSONArray(jsonArr)) {
            return null;
        }
        List<Long> longList = new ArrayList<Long>(jsonArr.length());
        for (Object obj : jsonArr) {
            longList.add(getLong(obj));
        }
        return longList;
    }

    /**
     * Despite the Object element type, every element is coerced through getLong, so non-numeric
     * entries are stored as -1.
     */
    public static JSONArray convertToJSONArray(List<Object> listToConvert) {
        if(isEmpty(listToConvert)) {
            return null;
        }
        JSONArray jsArr = new JSONArray();
        for (Object obj : listToConvert) {
            jsArr.put(ZODUtil.getLong(obj));
        }
        return jsArr;
    }

    /**
     * When the list fits in one batch, the input list object itself is wrapped, not copied.
     * Otherwise five values with batchSize 2 become [[a,b],[c,d],[e]]. batchSize must be positive:
     * zero with a non-empty list divides by zero when sizing the outer list.
     */
    public static <T> List<List<T>> splitValues(List<T> values, int batchSize) {
        if (values.size() <= batchSize) {
            List<List<T>> list = new ArrayList<List<T>>(1);
            list.add(values);
            return list;
        }
        // The capacity is only a floor-division hint; the list grows to hold the trailing partial
        // batch.
        List<List<T>> splittedValues = new ArrayList<List<T>>(values.size() / batchSize);
        List<T> spiltArray = new ArrayList<T>(batchSize);
        for (T value : values) {
            // A full chunk is flushed before the next value is added. The last chunk is therefore
            // never added inside the loop and needs the check below.
            if (spiltArray.size() == batchSize) {
                splittedValues.add(spiltArray);
                spiltArray = new ArrayList<T>(batchSize);
            }
            spiltArray.add(value);
        }
        if (!spiltArray.isEmpty()) {
            splittedValues.add(spiltArray);
        }
        return splittedValues;
    }

    public static String join(Object... params) {
        return join(null, params);
    }

    /**
     * Params rejected by IAMUtil.isValid are skipped. The returned string is the whole builder,
     * including any text it held before this call.
     */
    public static String join(StringBuilder sb, Object... params) {
        if (sb == null) {
            sb = new StringBuilder();
        }
        if (params != null) {
            for (Object param : params) {
                if (IAMUtil.isValid(param)) {
                    sb.append(param);
                }
            }
        }
        return sb.toString();
    }

    public static boolean isValidOrg(ZohoOneOrg zoOrg){
        return zoOrg != null && isValidZid(zoOrg.getOrgId());
    }

    /**
     * Zero counts as valid, while the -1 sentinel from getLong does not.
     */
    public static boolean isValidZid(long zid){
        return zid >= 0;
    }

    /**
     * Rejects null, the literal text "null" in any case, and blank or whitespace-only strings.
     */
    public static boolean isValid(String value) {
        return value != null && !value.equalsIgnoreCase("null") && !value.trim().equals("");
    }

    /**
     * Every element is cast to JSONObject and built as a ZODGroupMember whatever its content. A
     * non-object element raises ClassCastException.
     */
    public static List<ZODResourceObject> toZODResourceObjList(JSONArray membersArr) throws ZohoOneException {
        if (isEmptyUsingJSONArray(membersArr)) {
            return null;
        }
        List<ZODResourceObject> membersList = new ArrayList<ZODResourceObject>(membersArr.length());
        for (Object member : membersArr) {
            ZODGroupMember groupMember = new ZODGroupMember((JSONObject) member);
            membersList.add(groupMember);
        }
        return membersList;
    }

    /**
     * Null entries are skipped, so the array can be shorter than the list.
     */
    public static <T extends ZODResourceObject> JSONArray convertZODResourcesToJSONArray(List<T> zodResourceObjectList) {
        if (isEmpty(zodResourceObjectList)) {
            return null;
        }
        JSONArray zodResourceObjectJSONArray = new JSONArray();
        for (T zodResourceObject : zodResourceObjectList) {
            if (zodResourceObject != null) {
                zodResourceObjectJSONArray.put(zodResourceObject.toJSONObject());
            }
        }
        return zodResourceObjectJSONArray;
    }

    /**
     * Calls the type's public constructor that takes a JSONObject. optJSONObject hands it null for
     * a non-object element. Any reflection or constructor failure is wrapped as UNKNOWN_ERROR and
     * abandons the whole conversion.
     */
    public static <T extends ZODResourceObject> List<T> toResourceList(JSONArray resourceArr, Class<T> resource) throws ZohoOneException {
        if (isEmptyUsingJSONArray(resourceArr)) {
            return null;
        }
        int length = resourceArr.length();
        List<T> roList = new ArrayList<T>(length);
        for (int i = 0; i < length; i++) {
            try {
                roList.add(resource.getConstructor(JSONObject.class).newInstance(resourceArr.optJSONObject(i)));
            }
            catch(Exception ex) {
                throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
            }
        }
        return roList;
    }

    /**
     * The cast is unchecked, so a wrong element type only fails later, where the caller uses the
     * element as T.
     */
    public static <T> List<T> toList(JSONArray jsonArr) {
        if (isEmptyUsingJSONArray(jsonArr)) {
            return null;
        }
        List<T> list = new ArrayList<T>(jsonArr.length());
        for (Object object : jsonArr) {
            list.add((T)object);
        }
        return list;
    }

    public static <T> JSONArray toJSONArray(List<T> list) {
        if (isEmpty(list)) {
            return null;
        }
        JSONArray jsonArr = new JSONArray();
        for (T t : list) {
            jsonArr.put(t);
        }
        return jsonArr;
    }

    /**
     * Returns null both for a null resource and for one that serializes to an empty object.
     */
    public static <T extends ZODResourceObject> JSONObject toJSONObject(T resourceObject) {
        JSONObject jObj = (resourceObject != null) ? resourceObject.toJSONObject() : null;
        return (!ZODUtil.isEmpty(jObj)) ? jObj : null;
    }

    /**
     * Builds a query string beginning with zaaid and service_name, then appends each extra key as
     * "&name=value". Only values go through AccountsUtil.encode; names are appended raw. Each
     * value is the optString text, so an array value is sent as its JSON text. Parameter order
     * follows the JSONObject's key iteration.
     */
    public static StringBuilder getReqParams(String zid, String serviceName, JSONObject requestParams){
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("zaaid=").append(AccountsUtil.encode(zid)).append("&");
        paramsBuilder.append("service_name=").append(AccountsUtil.encode(serviceName));
        if (!ZODUtil.isEmpty(requestParams)) {
            Iterator<String> params = requestParams.keys();
            while (params.hasNext()) {
                String paramName = params.next();
                paramsBuilder.append("&").append(paramName).append("=").append(AccountsUtil.encode(String.join(",", requestParams.optString(paramName))));
            }
        }
        return paramsBuilder;
    }

    /**
     * Stops at the first input IAMUtil.isValid rejects, and quotes that input in the message with
     * INVALID_VALUE.
     */
    public static void validateInputs(String... inputs) throws ZohoOneException {
        for(String input : inputs) {
            throwErrorIfTrue(ZohoOneException.ErrorCode.INVALID_VALUE, "Input Value : `" + input +"`", !IAMUtil.isValid(input));
        }
    }

    /**
     * Defaults the error code to UNSUPPORTED_OPERATION.
     */
    public static void throwErrorIfTrue(String errorMessage, boolean canThrowError) throws ZohoOneException {
        throwErrorIfTrue(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION, errorMessage, canThrowError);
    }

    public static void throwErrorIfTrue(ZohoOneException.ErrorCode errorCode, String errorMessage, boolean canThrowError) throws ZohoOneException {
        if(canThrowError) {
            throw new ZohoOneException(errorCode, errorMessage);
        }
    }

    /**
     * The target must be non-null. A present key is copied even when its value is JSONObject.NULL.
     * With a null defaultValue, org.json's put removes the key from target instead of storing it.
     */
    public static void copyPropertyIfExists(JSONObject source, JSONObject target, String property, String defaultValue) {
        boolean isValueExist = source != null && source.has(property);
        if(isValueExist) {
            target.put(property, source.get(property));
        } else {
            target.put(property, defaultValue);
        }
    }

    /**
     * Returns null for a null delimiter or null or empty params, and otherwise delegates to the
     * collection form, whose argument order is reversed.
     */
    public static String concat(String delim, Object... params) {
        if (params == null || params.length <= 0 || delim == null) {
            return null;
        }
        return concat(Arrays.asList(params), delim);
    }

    /**
     * Null elements are skipped, so a collection of only nulls yields "" rather than null.
     */
    public static String concat(Collection<?> params, String delim) {
        if (isEmpty(params) || delim == null) {
            return null;
        }
        StringJoiner sj = new StringJoiner(delim);
        for (Object param : params) {
            if (param != null) {
                sj.add(String.valueOf(param));
            }
        }
        return sj.toString();
    }

    /**
     * Mutates base in place. Keys in other overwrite matching keys in base.
     */
    public static void mergeJSONObjects(JSONObject base, JSONObject other) {
        if (base == null || isEmpty(other)) {
            return;
        }
        for (String key : other.keySet()) {
            base.put(key, other.opt(key));
        }
    }
    public static String convertJSONObjectToStr(JSONObject json) {
        return json != null ? json.toString() : null;
    }
    /**
     * Text rejected by IAMUtil.isValid and text that does not parse as a JSON object both return
     * null. That includes array text such as "[1]", so callers cannot tell the cases apart.
     */
    public static JSONObject convertStringToJSON(String str) {
        if (!IAMUtil.isValid(str)) {
            return null;
        }
        try {
            return new JSONObject(str);
        } catch (JSONException ignored) {
            return null;
        }
    }
}
