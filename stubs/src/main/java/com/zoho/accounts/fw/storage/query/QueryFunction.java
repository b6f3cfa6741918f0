// Stand-in for the outside storage library: only the members this code calls.
package com.zoho.accounts.fw.storage.query;

/**
 * An aggregate function of a query; opaque to the code that adds it.
 */
public class QueryFunction {
}
