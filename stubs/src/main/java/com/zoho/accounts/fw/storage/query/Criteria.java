// Stand-in for the outside storage library: only the members this code calls.
package com.zoho.accounts.fw.storage.query;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A column condition, with further conditions ANDed into it. The column is a dotted path of keys,
 * e.g. RequestInfo.AppServiceID.
 */
public class Criteria {

	public static enum CriteriaComparator {
		EQUALS
	}

	private final String column;
	private final CriteriaComparator comparator;
	private final Object value;
	private final List<Criteria> andCriteria = new ArrayList<>();

	public Criteria(String column, CriteriaComparator comparator, Object value) {
		this.column = column;
		this.comparator = comparator;
		this.value = value;
	}

	/**
	 * Adds the condition to this criteria itself and returns it.
	 */
	public Criteria and(Criteria criteria) {
		andCriteria.add(criteria);
		return this;
	}

	/**
	 * True when the row's value at the column path equals the value, compared as text so that a
	 * number matches its string form, and every ANDed condition holds too.
	 */
	public boolean matches(JSONObject row) {
		Object actual = row;
		for(String key : column.split("\\.")) {
			actual = actual instanceof JSONObject ? ((JSONObject) actual).opt(key) : null;
		}
		if(actual == null || !String.valueOf(value).equals(String.valueOf(actual))) {
			return false;
		}
		for(Criteria criteria : andCriteria) {
			if(!criteria.matches(row)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("(" + column + " " + comparator + " " + value + ")");
		for(Criteria criteria : andCriteria) {
			text.append(" AND ").append(criteria);
		}
		return text.toString();
	}
}
