package com.zoho.zohoone;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsUtil;
import com.zoho.zohoone.vo.ZODAppDepartment;
import com.zoho.zohoone.vo.ZODAppIntegration;
import com.zoho.zohoone.vo.ZODAppMember;
import com.zoho.zohoone.vo.ZODAppPermission;
import com.zoho.zohoone.vo.ZODAppProfile;
import com.zoho.zohoone.vo.ZODAppRole;
import com.zoho.zohoone.vo.ZODGroup;
import com.zoho.zohoone.vo.ZODGroupMember;
import com.zoho.zohoone.vo.ZODOrgDomain;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZODResponse;
import com.zoho.zohoone.vo.widget.ZODFieldOption;
import com.zoho.zohoone.vo.widget.ZODFormField;
import com.zoho.zohoone.vo.widget.ZODWidgetEntity;
import com.zoho.zohoone.vo.widget.ZODWidgetEntityDataCount;
import com.zoho.zohoone.vo.widget.ZODWidgetEntityField;
import com.zoho.zohoone.vo.widget.ZOWidgetFilter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZODUtil {

    /**
     * Maps a resource name to its value class. The "response" and "default" entries are marked as
     * not exposed in responses.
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
        WIDGET_ENTITY_DATA_COUNT("widget_entity_data_count", ZODWidgetEntityDataCount.class),
        FORM_FIELD("form_field", ZODFormField.class),
        FIELD_OPTION("field_option", ZODFieldOption.class),
        WIDGET_FILTER("widget_filter", ZOWidgetFilter.class),
        GROUP("group", ZODGroup.class),
        GROUP_MEMBER("groupmember", ZODGroupMember.class),
        ZOD_RESPONSE("response", ZODResponse.class, false),
        RESOURCE_OBJECT("default", ZODResourceObject.class, false);

        private final Type resourceClass;
        private final String resourceName;
        private final boolean needToExposeInResponse;

        private ZODResource(String resourceName, Class resourceClass) {
            this(resourceName, resourceClass, true);
        }

        private ZODResource(String resourceName, Class resourceClass, boolean needToExposeInResponse) {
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
            return needToExposeInResponse;
        }

        /**
         * Matching ignores case. Returns null for a null or unknown name.
         */
        public static ZODResource _getInstanceOf(String resourceName) {
            if (resourceName == null) {
                return null;
            }
            for (ZODResource resource : ZODResource.values()) {
                if (resourceName.equalsIgnoreCase(resource.getResourceName())) {
                    return resource;
                }
            }
            return null;
        }
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map map) {
        return map == null || map.isEmpty();
    }
    
    public static boolean isEmpty(JSONObject jsObj) {
        return jsObj == null || jsObj.isEmpty();
    }

    public static boolean isEmptyUsingJSONArray(JSONArray jsonArr) {
        return jsonArr == null || jsonArr.length() < 1;
    }

    /**
     * Returns -1 for null or unparseable input, so a real -1 cannot be told from a failure.
     * Numbers are narrowed: 3.9 gives 3. A string such as "3.9" fails parsing and gives -1.
     */
    public static int getInt(Object value) {
        if (value != null) {
            try {
                return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * A genuine -1 is also replaced by the default.
     */
    public static int getInt(Object value, int defaultValue) {
        int i = getInt(value);
        return i != -1 ? i : defaultValue;
    }

    public static long getLong(Object value, long defaultValue) {
        long l = getLong(value);
        return l != -1 ? l : defaultValue;
    }

    /**
     * Same -1 rules as getInt, without narrowing to int.
     */
    public static long getLong(Object value) {
        if (value != null) {
            try {
                return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }
    
    /**
     * Loads through the calling thread's context class loader, not this class's loader.
     */
    public static Class getClass(String className) throws ClassNotFoundException {
        return Thread.currentThread().getContextClassLoader().loadClass(className);
    }

    /**
     * Returns null, not an empty list, for null or empty input. Unparseable elements become -1.
     */
    public static List<Long> convertToLongList(JSONArray jsonArr) {
        if (isEmptyUsingJSONArray(jsonArr)) {
            return null;
        }
        List<Long> longList = new ArrayList<>(jsonArr.length());
        for (Object obj : jsonArr) {
            longList.add(getLong(obj));
        }
        return longList;
    }

    /**
     * Every element is forced to a long, and non-numeric ones become -1. Returns null for null or
     * empty input.
     */
    public static JSONArray convertToJSONArray(List<Object> listToConvert) {
        if (isEmpty(listToConvert)) {
            return null;
        }
        JSONArray jsArr = new JSONArray();
        for (Object obj : listToConvert) {
            jsArr.put(getLong(obj));
        }
        return jsArr;
    }

    /**
     * batchSize must be positive: 0 with a non-empty list throws ArithmeticException. When values
     * fit in one batch, the same list object is returned, not a copy. Example: 7 values with
     * batchSize 3 give batches of 3, 3 and 1.
     */
    public static <T> List<List<T>> splitValues(List<T> values, int batchSize) {
        if (values.size() <= batchSize) {
            List<List<T>> list = new ArrayList<>(1);
            list.add(values);
            return list;
        }
        List<List<T>> splittedValues = new ArrayList<>(values.size() / batchSize);
        List<T> spiltArray = new ArrayList<>(batchSize);
        for (T value : values) {
            if (spiltArray.size() == batchSize) {
                splittedValues.add(spiltArray);
                spiltArray = new ArrayList<>(batchSize);
            }
            spiltArray.add(value);
        }
        // Adds the final partial batch, the 1 in the example above.
        if (!spiltArray.isEmpty()) {
            splittedValues.add(spiltArray);
        }

        return splittedValues;
    }

    /**
     * Values are concatenated with no separator. Any param that IAMUtil.isValid rejects is
     * skipped.
     */
    public static String join(Object... params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Object param : params) {
                if (IAMUtil.isValid(param)) {
                    sb.append(param);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Zero counts as a valid zid.
     */
    public static boolean isValidZid(long zid) {
        return zid >= 0;
    }

    /**
     * Every element must be a JSONObject or a ClassCastException is thrown. Returns null for null
     * or empty input.
     */
    public static List<ZODResourceObject> toZODResourceObjList(JSONArray membersArr) throws ZohoOneException {
        if (ZODUtil.isEmptyUsingJSONArray(membersArr)) {
            return null;
        }
        List<ZODResourceObject> membersList = new ArrayList<>(membersArr.length());
        for (Object member : membersArr) {
            ZODGroupMember groupMember = new ZODGroupMember((JSONObject)member);
            membersList.add(groupMember);
        }
        return membersList;
    }

    /**
     * zaaid and service_name always come first. Extra params follow in key iteration order; their
     * values are encoded, their names are appended as they stand.
     */
    public static StringBuilder getReqParams(String zid, String serviceName, JSONObject requestParams) {
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("zaaid").append("=").append(AccountsUtil.encode(zid)).append("&");
        paramsBuilder.append("service_name").append("=").append(AccountsUtil.encode(serviceName));
        if (!ZODUtil.isEmpty(requestParams)) {
            Iterator<String> params = requestParams.keys();
            while (params.hasNext()) {
                String paramName = params.next();
                paramsBuilder.append("&").append(paramName).append("=").append(AccountsUtil.encode(String.join(",", requestParams.optString(paramName))));
            }
        }
        return paramsBuilder;
    }
}
