// Stand-in for the outside resource library: only the members this code calls.
package com.zoho.resource;

public class Criteria {

	public enum Comparator {
		STARTS_WITH,
		CONTAINS,
		EQUALS,
		NOT_EQUALS
	}
}
