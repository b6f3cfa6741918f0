/*
 * Builds the per-request query settings (included relationships, sort criteria, pagination,
 * filters, search text, fields and comparator, and aggregate criteria) from either servlet request
 * parameters or a request JSON. It then carries the ZODResponse that request handling fills in.
 * Pagination is stored as a start index plus a page size one larger than requested;
 * setResourceObjects later drops that extra row and records whether more pages exist. Only the
 * JSON constructor creates the ZODResponse up front. setErrorObjects, addErrorObject and
 * setResourceType create it lazily, while addSuccessObject, setResourceObjects,
 * setResponseIdentifier and setBooleanAsResponse throw INVALID_REQUST_DATA when it is still
 * missing.
 */
package com.zoho.zohoone;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.zohoone.dashboard.Widget;
import com.zoho.zohoone.vo.ZODAggregateCriteria;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZODResponse;
import com.zoho.zohoone.vo.ZODSortCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@code ZohoOneURI} encapsulates API request meta-information such as
 * pagination, resource filters, included relationships, sorting, search
 * details and the response being built for the request.
 */
public class ZohoOneURI {

    /**
     * Null until include or an include array supplies values; order is kept and duplicates are not
     * removed.
     */
    private List<String> includes;

    /**
     * Maps filter names, taken straight from request keys such as filter_currentuser, to their
     * string values.
     */
    private Map<String, String> filters;

    private boolean isPaginationRequired = false;
    /**
     * Defaults to 1; only the page-based form of paginate changes it.
     */
    private int page = 1;
    /**
     * -1 means unset; every paginate call sets it, and getStartIndex computes a value from page
     * while it is -1.
     */
    private int startIndex = -1;
    /**
     * The page size the client asked for; -1 until paginate runs.
     */
    private int origPerPage = -1;
    /**
     * Defaults to 100; after paginate it holds the requested size plus one, so a query fetches one
     * look-ahead row.
     */
    private int perPage = 100;
    private String searchStr;
    private JSONObject searchProperties;
    /**
     * FILTER_PREFIX plus currentuser forms the one filter key that can turn on
     * needCurrentUserValidation.
     */
    public static final String FILTER_PREFIX = "filter_";
    private Widget.WidgetType widgetType;
    /**
     * Defaults to CONTAINS; an unknown comparator name in the request leaves it unchanged.
     */
    private ZODUtil.Comparator searchComparator = ZODUtil.Comparator.CONTAINS;

    private String widgetAction;
    private List<ZODResourceObject> requestData;

    /**
     * Set only when the filter_currentuser key is present and its value reads as boolean true.
     */
    private boolean needCurrentUserValidation = false;
    private boolean isNewAPI;
    /**
     * Filled only by the JSON constructor and read through the protected getter.
     */
    private JSONObject secretDetailsJSON;
    private JSONObject params;

    /**
     * Created by the JSON constructor or lazily by the error and resource-type setters; several
     * response setters need it to exist.
     */
    private ZODResponse zodResponse;
    private List<ZODSortCriteria> sortCriteriaList;
    private ZODAggregateCriteria aggregateCriteria;

    /**
     * Contains names of resource fields used during searches.
     */
    private List<String> searchFields;

    /**
     * ************************************************
     * ********** Constructors and Setters ***************
     * ************************************************
     */
    /**
     * Creates a request URI for the given widget action and widget type.
     *
     * @param widgetAction the widget action, if any.
     * @param widgetType the name of the widget type, if any.
     */
    public ZohoOneURI(String widgetAction, String widgetType) throws ZohoOneException {
        // A null type name leaves widgetType null instead of looking it up.
        if (widgetType != null) {
            this.widgetType = Widget.WidgetType.getInstanceByName(widgetType);
        }
        if (widgetAction != null) {
            this.widgetAction = widgetAction;
        }
    }

    /**
     * Delegates with no widget id and no widget type.
     */
    public ZohoOneURI(HttpServletRequest request) throws ZohoOneException {
        this(request, null, null);
    }

    /**
     * Reads each parameter on its own, so any subset may be present; sortby_details is read after
     * sortBy and, when non-empty, replaces the single criterion that sortBy set.
     */
    public ZohoOneURI(HttpServletRequest request, String widgetId, String widgetType) throws ZohoOneException {
        this(widgetId, widgetType);
        String includeValue = request.getParameter("include");
        if (ZODUtil.isValid(includeValue)) {
            include(includeValue);
        }
        String sortByValue = request.getParameter("sortBy");
        if (ZODUtil.isValid(sortByValue)) {
            String sortOrder = request.getParameter("sort_order");
            // A present sort_order means ascending only for the exact string true, so TRUE or 1
            // sorts descending; a missing sort_order means ascending.
            boolean asc = ZODUtil.isValid(sortOrder) ? "true".equals(sortOrder) : true;
            setSortBy(sortByValue, asc);
        }
        String pageValue = request.getParameter("page");
        String perPageValue = request.getParameter("per_page");
        // Both values are needed; Integer.parseInt throws NumberFormatException for non-numeric
        // text such as abc, and that exception leaves the constructor.
        if (ZODUtil.isValid(pageValue) && ZODUtil.isValid(perPageValue)) {
            paginate(Integer.parseInt(pageValue), Integer.parseInt(perPageValue));
        }
        String filtersValue = request.getParameter("filters");
        if (ZODUtil.isValid(filtersValue)) {
            // Malformed filter JSON makes this constructor throw JSONException, which propagates
            // to the caller.
            JSONObject filtersJson = new JSONObject(filtersValue);
            Iterator<String> keys = filtersJson.keys();
            while (keys.hasNext()) {
                String jsonKey = keys.next();
                String filterValue = filtersJson.optString(jsonKey);
                // Values that ZODUtil.isValid rejects are dropped and neither stored nor checked
                // for the current-user flag.
                if (ZODUtil.isValid(filterValue)) {
                    filter(jsonKey, filterValue);
                    if ((ZohoOneURI.FILTER_PREFIX + "currentuser").equals(jsonKey)) {
                        // The key alone is not enough: a value of false is stored as a filter but
                        // leaves the flag off, while true or the string true turns it on.
                        if (filtersJson.optBoolean(ZohoOneURI.FILTER_PREFIX + "currentuser")) {
                            needCurrentUserValidation = true;
                        }
                    }
                }
            }
        }
        String qValue = request.getParameter("q");
        if (ZODUtil.isValid(qValue)) {
            setSearchValue(qValue);
        }
        String searchPropertiesValue = request.getParameter("search_properties");
        if (ZODUtil.isValid(searchPropertiesValue)) {
            setSearchProperties(new JSONObject(searchPropertiesValue));
        }
        String searchComparator = request.getParameter("search_comparator");
        if (ZODUtil.isValid(searchComparator)) {
            ZODUtil.Comparator comparator = ZODUtil.Comparator.getInstanceByName(searchComparator);
            // An unrecognised comparator name keeps the current comparator.
            if (comparator != null) {
                this.searchComparator = comparator;
            }
        }
        // The search fields, multi-field sort details and aggregate details are read as JSON-typed
        // parameters through the security wrapper.
        SecurityRequestWrapper srequest = SecurityRequestWrapper.getInstance(request);
        JSONArray searchFields = srequest.getJSONArrayParameter("search_fields");
        if (!ZODUtil.isEmptyUsingJSONArray(searchFields)) {
            this.searchFields = ZODUtil.toList(searchFields);
        }
        JSONArray sortByDetails = srequest.getJSONArrayParameter("sortby_details");
        if (!ZODUtil.isEmptyUsingJSONArray(sortByDetails)) {
            this.sortCriteriaList = ZODUtil.toResourceList(sortByDetails, ZODSortCriteria.class);
        }
        JSONObject aggregateDetails = srequest.getJSONObjectParameter("aggregate_details");
        if (!ZODUtil.isEmpty(aggregateDetails)) {
            this.aggregateCriteria = new ZODAggregateCriteria(aggregateDetails);
        }
    }

    /**
     * Creates a request URI from the given request JSON, reading includes,
     * sorting, filters, pagination, search, params and secret details.
     *
     * @param requestJSON the request details.
     * @param widgetAction the widget action, if any.
     * @param widgetType the name of the widget type, if any.
     */
    public ZohoOneURI(JSONObject requestJSON, String widgetAction, String widgetType) throws ZohoOneException {
        // Widget type and action are handled as in the two-string constructor, because this
        // constructor does not chain to it.
        if (widgetType != null) {
            this.widgetType = Widget.WidgetType.getInstanceByName(widgetType);
        }
        if (widgetAction != null) {
            this.widgetAction = widgetAction;
        }
        if (requestJSON.has("include")) {
            JSONArray includeJSONArr = requestJSON.optJSONArray("include");

            // A non-array include or an empty array leaves includes null; optString turns
            // non-string elements into text, so 5 becomes "5".
            if (!ZODUtil.isEmptyUsingJSONArray(includeJSONArr)) {
                this.includes = new ArrayList<>(includeJSONArr.length());
                for (int i = 0; i < includeJSONArr.length(); i++) {
                    String includeKey = includeJSONArr.optString(i);
                    this.includes.add(includeKey);
                }
            }
        }
        if (requestJSON.has("sort_by")) {
            String sortBy = requestJSON.optString("sort_by");
            // Here optBoolean also accepts the strings true and false in any case; any other value
            // gives false.
            boolean isAsc = requestJSON.has("sort_order") ? requestJSON.optBoolean("sort_order") : true;
            setSortBy(sortBy, isAsc);
        }
        if (requestJSON.has("filters")) {
            // If filters is not an object, optJSONObject returns null and keySet throws, which
            // surfaces as INVALID_REQUST_DATA; unlike the servlet path, every key is stored,
            // including empty values.
            try {
                JSONObject filtersJSON = requestJSON.optJSONObject("filters");
                this.filters = new HashMap<>();
                for (String filterKey : filtersJSON.keySet()) {

                    String filterValue = filtersJSON.optString(filterKey);
                    this.filters.put(filterKey, filterValue);
                    if (filterKey.equals(FILTER_PREFIX + "currentuser")) {
                        if (filtersJSON.optBoolean(FILTER_PREFIX + "currentuser")) {
                            needCurrentUserValidation = true;
                        }
                    }
                }
            } catch (Exception ex) {
                throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA, ex);
            }
        }
        boolean hasStartIndex = requestJSON.has("start_index");
        // start_index takes precedence over page: {"page":3,"start_index":41,"per_page":20}
        // paginates from index 41 and leaves page at its default of 1.
        if (requestJSON.has("page") || hasStartIndex) {
            int pageOrStartIndex = ZODUtil.getInt(hasStartIndex ? requestJSON.opt("start_index") : requestJSON.opt("page"));

            int perPage = ZODUtil.getInt(requestJSON.opt("per_page"));

            paginate(pageOrStartIndex, perPage, hasStartIndex);
        }
        if (requestJSON.has("q")) {
            this.searchStr = requestJSON.optString("q");
        }
        if (requestJSON.has("search_properties")) {
            this.searchProperties = requestJSON.optJSONObject("search_properties");
        }
        if (requestJSON.has("search_fields")) {
            this.searchFields = ZODUtil.toList(requestJSON.optJSONArray("search_fields"));
        }
        if (requestJSON.has("search_comparator")) {
            ZODUtil.Comparator searchComparator = ZODUtil.Comparator.getInstanceByName(requestJSON.optString("search_comparator"));
            if (searchComparator != null) {
                this.searchComparator = searchComparator;
            }
        }
        if (requestJSON.has("params")) {
            this.params = requestJSON.optJSONObject("params");
        }
        if (requestJSON.has("secret_details")) {
            this.secretDetailsJSON = requestJSON.optJSONObject("secret_details");
        }
        if (requestJSON.has("is_new")) {
            this.isNewAPI = requestJSON.optBoolean("is_new");
        }
        // The response is created here, so the success and result setters work on JSON-built
        // instances; request_id is copied onto it when present.
        this.zodResponse = new ZODResponse();
        if (requestJSON.has("request_id")) {
            String requestId = requestJSON.optString("request_id");
            this.zodResponse.setRequestId(requestId);
        }
        // Read after sort_by, so a present sortby_details array replaces the single criterion
        // built from sort_by.
        if (requestJSON.has("sortby_details")) {
            this.sortCriteriaList = ZODUtil.toResourceList(requestJSON.optJSONArray("sortby_details"), ZODSortCriteria.class);
        }
        if (requestJSON.has("aggregate_details")) {
            this.aggregateCriteria = new ZODAggregateCriteria(requestJSON.optJSONObject("aggregate_details"));
        }
    }

    /**
     * Adds the given resources to include parameters.
     *
     * @param resource the resource(s) to be included in response. Multiple
     * resources to be passed comma separated.
     */
    public ZohoOneURI include(String resource) {
        // Appends rather than replaces. For example, "owner, tags" adds owner and tags.
        // String.split drops trailing empty pieces, so "a," adds only a, while "a,,b" adds an
        // empty string between them.
        if (this.includes == null) {
            this.includes = new ArrayList<>();
        }
        String[] resources = resource.split(",");
        for (String r : resources) {
            this.includes.add(r.trim());
        }
        return this;
    }

    public ZohoOneURI setSortBy(String sortBy, boolean isAsc) throws ZohoOneException {
        // Replaces any existing criteria with a one-element list, so earlier multi-field sorting
        // is discarded.
        List<ZODSortCriteria> sortList = new ArrayList<>(1);
        sortList.add(new ZODSortCriteria(sortBy, isAsc));
        setSortCriteriaList(sortList);
        return this;
    }

    public String getSortBy() {
        // Reports only the first criterion, or null when there is none.
        if (ZODUtil.isEmpty(this.sortCriteriaList)) {
            return null;
        }
        return this.sortCriteriaList.get(0).getSortByField();
    }

    public boolean isAsc() {
        if (ZODUtil.isEmpty(this.sortCriteriaList)) {
            // Returns false when no criterion exists, the same value a descending sort gives.
            return false;
        }
        return this.sortCriteriaList.get(0).isAscending();
    }

    public ZohoOneURI setParams(JSONObject paramJson) {
        this.params = paramJson;
        return this;
    }

    public JSONObject getParams() {
        return this.params;
    }

    /**
     * Creates the response lazily so errors can be recorded even on instances built without one.
     */
    public ZohoOneURI setErrorObjects(List<ZODErrorObject> errors) {
        if (zodResponse == null) {
            this.zodResponse = new ZODResponse();
        }
        zodResponse.setErrors(errors);
        return this;
    }

    public ZohoOneURI addErrorObject(ZODErrorObject errorObject) {
        if (zodResponse == null) {
            this.zodResponse = new ZODResponse();
        }
        zodResponse.addError(errorObject);
        return this;
    }

    protected boolean isNewAPI() {
        return isNewAPI;
    }

    protected JSONObject getSecretDetailsJSON() {
        return secretDetailsJSON;
    }

    /**
     * Collects the parsed resources for the request in insertion order.
     */
    protected <T extends ZODResourceObject> ZohoOneURI addRequestData(T resourceObject) {
        if (requestData == null) {
            requestData = new ArrayList<>();
        }
        requestData.add(resourceObject);
        return this;
    }

    protected <T extends ZODResourceObject> List<T> getRequestData() {
        // Unchecked cast: the caller's T must match what addRequestData stored, or a
        // ClassCastException appears later when elements are read.
        return (List<T>) requestData;
    }

    protected ZohoOneURI setProcessingTime(long processingTime) {
        // Requires zodResponse to exist already, created by the JSON constructor, setErrorObjects,
        // addErrorObject or setResourceType.
        zodResponse.setProcessingTime(processingTime);
        return this;
    }

    protected ZohoOneURI setStatusCode(int statusCode) {
        zodResponse.setStatusCode(statusCode);
        return this;
    }

    public ZohoOneURI setResourceType(ZODUtil.ZODResource resource) {
        if (zodResponse == null) {
            this.zodResponse = new ZODResponse();
        }
        zodResponse.setResourceType(resource);
        return this;
    }

    public <T extends ZODResourceObject> ZohoOneURI addSuccessObject(String identifier, T resourceObject) throws ZohoOneException {
        // Success entries need a response created beforehand; without one this throws
        // INVALID_REQUST_DATA.
        if (this.zodResponse == null) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        zodResponse.addSuccessResponse(identifier, resourceObject);
        return this;
    }

    protected ZohoOneURI setResourceObject(ZODResourceObject resourceObject) throws ZohoOneException {
        // Wraps the single object in a one-element list so it passes through the same pagination
        // handling, then marks the response as holding a single object.
        setResourceObjects(Arrays.asList(resourceObject));
        zodResponse.setHasSingleResourceObject(true);
        return this;
    }

    protected <T extends ZODResourceObject> ZohoOneURI setResourceObjects(List<T> resourceObjects) throws ZohoOneException {
        if (this.zodResponse == null) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        // Trimming applies only after paginate has run; otherwise the list is passed through
        // untouched.
        if (isPaginationRequired) {
            // A null or empty list skips this block, so hasMore is not set for it.
            if (!ZODUtil.isEmpty(resourceObjects)) {
                boolean hasMore = false;
                // one extra object is fetched to detect whether more pages exist
                if (resourceObjects.size() > this._getOrigPerPage()) {
                    // Example: per_page 20 makes the query size 21. If 21 rows come back, then 21
                    // > 20, so the row at index 20 (the 21st, look-ahead row) is removed and
                    // hasMore is true. With 20 or fewer rows, the list is unchanged and hasMore is
                    // false.
                    hasMore = true;
                    // Changes the caller's list in place, so that list must support remove.
                    resourceObjects.remove(this.origPerPage);
                }
                zodResponse.setHasMore(hasMore);
            }
        }
        zodResponse.setResourceObjects(this, resourceObjects);
        return this;
    }

    /**
     * Adds pagination related request parameters.
     *
     * @param page the target page to access.
     * @param perPage the number of contents per page.
     */
    public void paginate(int page, int perPage) {
        // Page-based form; the page number is converted to a start index.
        paginate(page, perPage, false);
    }

    public void paginate(int pageOrStartIndex, int perPage, boolean hasStartIndex) {
        if (hasStartIndex) {
            this.startIndex = pageOrStartIndex;
        } else {
            // Converts a 1-based page to a 1-based start index: page 3 with perPage 20 gives (60 -
            // 20) + 1 = 41, and page 1 is set to 1 directly.
            this.startIndex = pageOrStartIndex == 1 ? pageOrStartIndex : ((pageOrStartIndex * perPage) - perPage) + 1;
            this.page = pageOrStartIndex;
        }
        // Both forms record the requested size in origPerPage and ask for one extra row through
        // perPage, so 20 becomes 21.
        this.isPaginationRequired = true;
        this.origPerPage = perPage;
        this.perPage = perPage + 1;
    }

    public int getStartIndex() {
        // After any paginate call, startIndex is set and returned directly; before one, the
        // default page 1 and perPage 100 give (100 - 100) + 1 = 1.
        if (startIndex != -1) {
            return startIndex;
        }
        if (page == -1) {
            return 1;
        }
        return ((page * perPage) - perPage) + 1;
    }

    public int getPage() {
        return page;
    }

    public int getPerPage() {
        // After paginate this includes the extra look-ahead row; _getOrigPerPage returns the size
        // the client asked for.
        return this.perPage;
    }

    public int _getOrigPerPage() {
        return origPerPage;
    }

    /**
     * Gives the list of resources to be included in the response.
     *
     * @return the included resources if any. Returns null if no resources to be
     * included.
     */
    public List<String> getIncludes() {
        return this.includes;
    }

    /**
     * Adds filters to the targeted URI.
     *
     * @param filterName the filter resource.
     * @param value the value of the resource.
     *
     * @return the targeted URI object with filter params.
     */
    public ZohoOneURI filter(String filterName, String value) {
        // Creates the map on first use; reusing a filter name overwrites its earlier value.
        if (this.filters == null) {
            this.filters = new HashMap<>();
        }
        this.filters.put(filterName, value);
        return this;
    }

    /**
     * Returns null when no filters exist or the name is absent.
     */
    public String filter(String filterName) {
        return this.filters != null ? this.filters.get(filterName) : null;
    }

    public Map<String, String> getFilters() {
        return this.filters;
    }

    public boolean needCurrentUserValidation() {
        return needCurrentUserValidation;
    }

    public ZohoOneURI setSearchValue(String searchString) {
        this.searchStr = searchString;
        return this;
    }

    public String getSearchValue() {
        return this.searchStr;
    }

    public ZohoOneURI setSearchProperties(JSONObject searchProps) {
        this.searchProperties = searchProps;
        return this;
    }

    public JSONObject getSearchProperties() {
        return this.searchProperties;
    }

    public Widget.WidgetType getWidgetType() {
        return this.widgetType;
    }

    public String getWidgetAction() {
        return widgetAction;
    }

    /**
     * Returns the JSON of a new, empty ZODResponse when none was created, so callers never receive
     * null from a missing response.
     */
    public JSONObject getResponse() {
        if (this.zodResponse == null) {
            return new ZODResponse().toJSONObject();
        }
        return this.zodResponse.toJSONObject();
    }

    /**
     * ************************************************
     * ***** API Responses for various conditions *******
     * ************************************************
     */
    public ZohoOneURI setResponseIdentifier(Object identifier) throws ZohoOneException {
        // The identifier can be set only on a response that already exists; otherwise this throws
        // INVALID_REQUST_DATA.
        if (this.zodResponse == null) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        zodResponse.setResourceId(identifier);
        return this;
    }

    public ZohoOneURI setBooleanAsResponse(boolean isSuccess) throws ZohoOneException {
        // Same precondition as the identifier setter: without a response this throws.
        if (this.zodResponse == null) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        zodResponse.setBooleanResponse(isSuccess);
        return this;
    }

    public List<ZODSortCriteria> getSortCriteriaList() {
        return sortCriteriaList;
    }

    public ZohoOneURI setSortCriteriaList(List<ZODSortCriteria> sortCriteriaList) {
        this.sortCriteriaList = sortCriteriaList;
        return this;
    }

    public ZODAggregateCriteria getAggregateCriteria() {
        return aggregateCriteria;
    }

    public ZohoOneURI setAggregateCriteria(ZODAggregateCriteria aggregateCriteria) {
        this.aggregateCriteria = aggregateCriteria;
        return this;
    }

    public ZohoOneURI setSearchComparator(ZODUtil.Comparator comparator) {
        // A null comparator is ignored, so the current one stays.
        if (comparator != null) {
            this.searchComparator = comparator;
        }
        return this;
    }

    public ZODUtil.Comparator getSearchComparator() {
        return this.searchComparator;
    }

    public ZohoOneURI setSearchFields(List<String> searchFields) {
        this.searchFields = searchFields;
        return this;
    }

    public List<String> getSearchFields() {
        return this.searchFields;
    }

    public boolean hasSearchField(String field) {
        // Returns false when no search fields are set or the field is not listed; contains uses
        // equals, so matching is case-sensitive.
        return !ZODUtil.isEmpty(this.searchFields) && this.searchFields.contains(field);
    }
}
