// Stand-in for the outside storage library: only the members this code calls.
package com.zoho.accounts.fw.storage.query;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one table. Columns, sorts and functions are kept and shown by toString; the ARM agent
 * stand-in answers by the table's time range, criteria, size and scroll only.
 */
public class SelectQuery {

	private final Table table;
	private Criteria criteria;
	private int size = -1;
	private String scroll;
	private final List<String> includeColumns = new ArrayList<>();
	private final List<String> excludeColumns = new ArrayList<>();
	private final List<SortColumn> sortColumns = new ArrayList<>();
	private final List<QueryFunction> functions = new ArrayList<>();

	public SelectQuery(Table table) {
		this.table = table;
	}

	public Table getTable() {
		return table;
	}

	public Criteria getCriteria() {
		return criteria;
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	/**
	 * Rows a page; -1 when never set.
	 */
	public int getSize() {
		return size;
	}

	public void size(int size) {
		this.size = size;
	}

	public String getScroll() {
		return scroll;
	}

	public SelectQuery setScroll(String scroll) {
		this.scroll = scroll;
		return this;
	}

	public void includeColumn(String column) {
		includeColumns.add(column);
	}

	public void excludeColumn(String column) {
		excludeColumns.add(column);
	}

	public void sort(SortColumn sortColumn) {
		sortColumns.add(sortColumn);
	}

	public void addFunction(QueryFunction function) {
		functions.add(function);
	}

	@Override
	public String toString() {
		return "SELECT " + (includeColumns.isEmpty() ? "*" : includeColumns) + (excludeColumns.isEmpty() ? "" : " EXCLUDE " + excludeColumns)
				+ " FROM " + table + (criteria != null ? " WHERE " + criteria : "") + (sortColumns.isEmpty() ? "" : " ORDER BY " + sortColumns)
				+ (functions.isEmpty() ? "" : " FUNCTIONS " + functions) + " SIZE " + size + (scroll != null ? " SCROLL " + scroll : "");
	}
}
