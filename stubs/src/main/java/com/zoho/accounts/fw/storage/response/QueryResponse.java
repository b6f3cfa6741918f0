// Stand-in for the outside storage library: only the members this code calls.
package com.zoho.accounts.fw.storage.response;

import java.util.List;
import java.util.Map;

/**
 * One page of a query's rows, with the scroll token of the next page (null on the last page).
 */
public class QueryResponse {

	private final String scroll;
	private final List<Map<String, Object>> searchResponse;

	public QueryResponse(String scroll, List<Map<String, Object>> searchResponse) {
		this.scroll = scroll;
		this.searchResponse = searchResponse;
	}

	public String getScroll() {
		return scroll;
	}

	public List<Map<String, Object>> getSearchResponse() {
		return searchResponse;
	}
}
