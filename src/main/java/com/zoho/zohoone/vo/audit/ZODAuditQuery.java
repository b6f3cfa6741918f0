/*
 * Builds and runs paged queries over the unified resource audit store for one app service or org,
 * then turns the raw result maps into ZODAuditData objects. getInstance checks the filter,
 * resolves the matching AppService and its space identifier, and builds a SelectQuery with base
 * criteria, page size and optional scroll id. The fluent methods then adjust columns, sorting,
 * functions and criteria on that query. fetchAuditData is meant to be called repeatedly while
 * hasMore() is true; each call follows the scroll id returned by the previous response.
 */
package com.zoho.zohoone.vo.audit;

import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.fw.storage.query.Criteria;
import com.zoho.accounts.fw.storage.query.QueryFunction;
import com.zoho.accounts.fw.storage.query.SelectQuery;
import com.zoho.accounts.fw.storage.query.SortColumn;
import com.zoho.accounts.fw.storage.query.Table;
import com.zoho.accounts.fw.storage.response.QueryResponse;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneUtil;
import com.zoho.zohoone.audit.ZODAuditConstants;
import com.zoho.zohoone.context.ZODAuditContext;
import com.zoho.zohoone.context.ZODAuditServiceContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZODAuditQuery {

    /**
     * Not final because fetchAuditData swaps in a new query for each following page.
     */
    private SelectQuery selectQuery;
    private final ZODAuditBaseFilter auditBaseFilter;
    /**
     * The same Criteria object the query held at construction, so setCriteria and
     * getRelatedAuditInstance both add to the criteria the query already uses.
     */
    private Criteria defaultCriteria;
    private String spaceIdentifier;

    /**
     * Starts true and only ever turns false, when a response is null or empty, has no scroll id,
     * or fails.
     */
    private boolean hasMore = true;

    private ZODAuditQuery(SelectQuery selectQuery, ZODAuditBaseFilter auditBaseFilter) {
        this.selectQuery = selectQuery;
        this.auditBaseFilter = auditBaseFilter;
        this.defaultCriteria = selectQuery != null ? selectQuery.getCriteria() : null;
    }

    public static ZODAuditQuery getInstance(ZODAuditBaseFilter auditFilter) throws ZohoOneException {
        if (auditFilter == null || !auditFilter.isValid()) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        AppService currentAppService = IAMUtil.getCurrentAppService();
        // The current AppService is reused only when its zid matches the filter's (ignoring case)
        // and its org type matches too; otherwise the app account or service org is loaded by type
        // and zid.
        if(currentAppService==null || !auditFilter.getZid().equalsIgnoreCase(currentAppService.getZid()) || auditFilter.orgType.getType() != currentAppService.getOrgType()){
            currentAppService = AccountsConstants.OrgType.isAppAccountType(auditFilter.getOrgType().getType())
                    ? ZohoOneUtil.getAppAccount(auditFilter.getOrgType().getType(), ZODUtil.getLong(auditFilter.zid))
                    : ZohoOneUtil.getServiceOrg(auditFilter.getOrgType().getType(), ZODUtil.getLong(auditFilter.zid));
        }
        if (currentAppService == null) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        // The parent zaaid is passed only when positive and the directory zaaid only when not -1;
        // otherwise null goes in its place.
        final String spaceIdentifier = ZODAuditContext.getSpaceIdentifier(currentAppService.getZid(), (currentAppService.getParentZaaid() > 0) ? String.valueOf(currentAppService.getParentZaaid()) : null, (currentAppService.getDirectoryZaaid() != -1) ? String.valueOf(currentAppService.getDirectoryZaaid()) : null, null);
        if (!IAMUtil.isValid(spaceIdentifier)) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        final Criteria criteria = buildBaseCriteria(auditFilter);
        final long auditId = ZODUtil.getLong(auditFilter.auditId);
        // A value of -1 leaves the audit id condition out.
        if (auditId != -1) {
            criteria.and(new Criteria(ZODAuditConstants.UnifiedAuditColumn.AUDIT_ID.getColumnName(), Criteria.CriteriaComparator.EQUALS, auditId));
        }
        final SelectQuery query = constructAndGetSelectQuery(auditFilter, spaceIdentifier);
        query.setCriteria(criteria);
        query.size(auditFilter.limit);
        // A scroll id from an earlier page lets a caller resume paging with a new instance.
        if (IAMUtil.isValid(auditFilter.scrollId)) {
            query.setScroll(auditFilter.scrollId);
        }
        return new ZODAuditQuery(query, auditFilter).setSpaceId(spaceIdentifier);
    }

    public static ZODAuditQuery getRelatedAuditInstance(ZODAuditBaseFilter auditFilter, String transactionId) throws ZohoOneException {
        ZODAuditQuery auditQuery = getInstance(auditFilter);
        Criteria relatedTransactionCriteria = new Criteria(ZODAuditConstants.UnifiedAuditColumn.RELATED_TRANSACTION_ID.getColumnName(),
                Criteria.CriteriaComparator.EQUALS, transactionId);
        // and() changes the criteria object in place, and that object is also defaultCriteria, so
        // a later setCriteria keeps this transaction condition.
        auditQuery.selectQuery.getCriteria().and(relatedTransactionCriteria);
        return auditQuery;
    }

    public ZODAuditQuery includeColumn(List<ZODAuditConstants.UnifiedAuditColumn> unifiedAuditColumnList) {
        if (ZODUtil.isEmpty(unifiedAuditColumnList)) {
            return this;
        }
        for (ZODAuditConstants.UnifiedAuditColumn unifiedAuditColumn : unifiedAuditColumnList) {
            this.selectQuery.includeColumn(unifiedAuditColumn.getColumnName());
        }
        return this;
    }

    public ZODAuditQuery excludeColumn(List<ZODAuditConstants.UnifiedAuditColumn> unifiedAuditColumnList) {
        if (ZODUtil.isEmpty(unifiedAuditColumnList)) {
            return this;
        }
        for (ZODAuditConstants.UnifiedAuditColumn unifiedAuditColumn : unifiedAuditColumnList) {
            this.selectQuery.excludeColumn(unifiedAuditColumn.getColumnName());
        }
        return this;
    }

    public ZODAuditQuery sortBy(ZODAuditConstants.UnifiedAuditColumn unifiedAuditColumn, boolean isAsc) {
        if (unifiedAuditColumn != null) {
            this.selectQuery.sort(new SortColumn(unifiedAuditColumn.getColumnName(), isAsc));
        }
        return this;
    }

    public ZODAuditQuery setFunction(QueryFunction queryFunction){
        this.selectQuery.addFunction(queryFunction);
        // Sets the page size to zero, replacing the limit that getInstance copied from the filter.
        this.selectQuery.size(0);
        return this;
    }

    public List<ZODAuditData> fetchAuditData() throws ZohoOneException {
        // Returns null rather than an empty list once paging is done.
        if (!hasMore) {
            return null;
        }
        try {
            QueryResponse response = (QueryResponse) ZODAuditServiceContext.getArmAgentQueryService().executeQuery(selectQuery);
            // A null response ends paging and clears the scroll id.
            if (response == null) {
                this.handleEmptyResponse();
                this.hasMore = false;
                return null;
            }
            String scroll = response.getScroll();
            if (IAMUtil.isValid(scroll)) {
                // The next page comes from a fresh query on the same table that carries only the
                // returned scroll id.
                selectQuery = constructAndGetSelectQuery(auditBaseFilter, spaceIdentifier).setScroll(scroll);
            } else {
                // With no scroll id this is the last page: its rows are still returned, and the
                // next call returns null.
                this.handleEmptyResponse();
            }
            List<Map<String ,Object>> searchResponse = response.getSearchResponse();
            // An empty page ends paging even if a scroll id came back.
            if (ZODUtil.isEmpty(searchResponse)) {
                this.hasMore = false;
                return null;
            }
            List<ZODAuditData> auditDataList = new ArrayList<>(searchResponse.size());
            for (Map<String ,Object> map : searchResponse) {
                // Each result map fills its own new ZODAuditData.
                auditDataList.add(ZODARMAuditData.fromARMMap(new ZODAuditData(), map));
            }
            return auditDataList;
        } catch (Exception e) {
            // Any failure, including one while mapping rows, stops further paging before the
            // exception is wrapped.
            this.hasMore = false;
            throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION, e);
        }
    }

    /**
     * Runs the current query once, with no change to hasMore or to the scroll id.
     */
    public QueryResponse getQueryResponse() throws ZohoOneException {
        try {
            return (QueryResponse) ZODAuditServiceContext.getArmAgentQueryService().executeQuery(this.selectQuery);
        }catch (Exception e){
            throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION, e);
        }
    }

    private static Criteria buildBaseCriteria(ZODAuditBaseFilter auditFilter) {
        // Matches rows whose request app service id equals the filter's zid, so every query stays
        // within that one app service.
        return new Criteria(ZODAuditConstants.UnifiedAuditColumn.REQUESTINFO_APPSERVICEID.getColumnName(),
                Criteria.CriteriaComparator.EQUALS, auditFilter.zid);
    }

    public Criteria getCriteria() {
        return this.selectQuery.getCriteria();
    }

    public ZODAuditQuery setCriteria(Criteria criteria) {
        if (criteria == null) {
            return this;
        }
        // When a base criteria exists, the new criteria is ANDed into it rather than replacing it,
        // so the app service condition stays in place.
        if (this.defaultCriteria != null) {
            this.defaultCriteria.and(criteria);
            this.selectQuery.setCriteria(this.defaultCriteria);
        } else {
            this.selectQuery.setCriteria(criteria);
        }
        return this;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public String getScrollId() {
        // Returns null once paging is over, since handleEmptyResponse has cleared the scroll by
        // then.
        return selectQuery != null && hasMore ? selectQuery.getScroll(): null;
    }

    private ZODAuditQuery setSpaceId(String spaceIdentifier) {
        this.spaceIdentifier = spaceIdentifier;
        return this;
    }

    /* Marks the result set as exhausted and clears the scroll id so the same scroll is not queried again. */
    private void handleEmptyResponse() {
        hasMore = false;
        if (selectQuery != null) {
            this.selectQuery.setScroll(null);
        }
    }

    @Override
    public String toString() {
        return this.selectQuery != null ? this.selectQuery.toString() : null;
    }

    private static SelectQuery constructAndGetSelectQuery(ZODAuditBaseFilter auditFilter, String spaceIdentifier) {
        // The table is picked by the org type's service name and the space identifier, and is
        // bounded by the filter's from and to times.
        Table table = new Table("ZohoOne",
                auditFilter.orgType.getServiceName(),
                "UnifiedResourceAudit",
                spaceIdentifier,
                auditFilter.fromTime, auditFilter.toTime);
        return new SelectQuery(table);
    }
}
