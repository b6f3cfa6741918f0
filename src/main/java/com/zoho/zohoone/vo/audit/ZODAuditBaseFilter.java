/*
 * Holds the criteria for an audit query: org type, zid, a time window, a page size and optional
 * audit and scroll ids. Every setter returns the same instance, so calls chain, and getInstance
 * uses that chain to fill the required fields at once.
 */
package com.zoho.zohoone.vo.audit;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConstants;

public class ZODAuditBaseFilter {
	
	protected String zid;
	protected AccountsConstants.OrgType orgType;
	protected String auditId;
	protected String scrollId;
	protected long fromTime;
	protected long toTime;
	/**
	 * Defaults to 100, so a filter from getBuilder passes the limit check in isValid without
	 * calling setLimit.
	 */
	protected int limit = 100;
	
	/**
	 * The filter starts empty, so zid, orgType, fromTime and toTime must be set before isValid can
	 * return true.
	 */
	public static ZODAuditBaseFilter getBuilder() {
		return new ZODAuditBaseFilter();
	}
	
	/**
	 * Leaves auditId and scrollId null.
	 */
	public static ZODAuditBaseFilter getInstance(AccountsConstants.OrgType orgType, String zid, long fromTime, long toTime, int limit) {
		return new ZODAuditBaseFilter().setOrgType(orgType).setZid(zid).setFromTime(fromTime).setToTime(toTime).setLimit(limit);
	}
	
	/**
	 * Only checks presence and positivity, not order: fromTime 500 with toTime 100 still passes,
	 * and auditId and scrollId are never checked.
	 */
	public boolean isValid() {
		return IAMUtil.isValid(zid) && orgType != null && fromTime > 0 && toTime > 0 && limit > 0;
	}

	public String getZid() {
		return zid;
	}

	public ZODAuditBaseFilter setZid(String zid) {
		this.zid = zid;
		return this;
	}

	public AccountsConstants.OrgType getOrgType() {
		return orgType;
	}

	public ZODAuditBaseFilter setOrgType(AccountsConstants.OrgType orgType) {
		this.orgType = orgType;
		return this;
	}

	public long getFromTime() {
		return fromTime;
	}

	public ZODAuditBaseFilter setFromTime(long fromTime) {
		this.fromTime = fromTime;
		return this;
	}

	public long getToTime() {
		return toTime;
	}

	public ZODAuditBaseFilter setToTime(long toTime) {
		this.toTime = toTime;
		return this;
	}

	public int getLimit() {
		return limit;
	}

	public ZODAuditBaseFilter setLimit(int limit) {
		this.limit = limit;
		return this;
	}

	public String getAuditId() {
		return auditId;
	}

	public ZODAuditBaseFilter setAuditId(String auditId) {
		this.auditId = auditId;
		return this;
	}

	public String getScrollId() {
		return scrollId;
	}

	public ZODAuditBaseFilter setScrollId(String scrollId) {
		this.scrollId = scrollId;
		return this;
	}
}
