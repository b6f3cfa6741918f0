// Stand-in for the outside storage library: only the members this code calls.
package com.zoho.accounts.fw.storage.query;

public class SortColumn {

	private final String column;
	private final boolean isAsc;

	public SortColumn(String column, boolean isAsc) {
		this.column = column;
		this.isAsc = isAsc;
	}

	@Override
	public String toString() {
		return column + (isAsc ? " ASC" : " DESC");
	}
}
