// Stand-in for the outside storage library: only the members this code calls.
package com.zoho.accounts.fw.storage.query;

/**
 * A table of a service, in one space, limited to a time range.
 */
public class Table {

	private final String appName;
	private final String serviceName;
	private final String tableName;
	private final String space;
	private final long fromTime;
	private final long toTime;

	public Table(String appName, String serviceName, String tableName, String space, long fromTime, long toTime) {
		this.appName = appName;
		this.serviceName = serviceName;
		this.tableName = tableName;
		this.space = space;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	/**
	 * Whether the time falls in the table's range, both ends included.
	 */
	public boolean covers(long time) {
		return time >= fromTime && time <= toTime;
	}

	@Override
	public String toString() {
		return appName + "." + serviceName + "." + tableName + "[space=" + space + ", " + fromTime + "-" + toTime + "]";
	}
}
