// Stand-in for the outside ARM agent library: only the members this code calls.
package com.zoho.arm.agent;

import com.zoho.accounts.audit.common.ARMException;
import com.zoho.accounts.audit.common.ErrorCode;
import com.zoho.accounts.fw.storage.query.SelectQuery;
import com.zoho.accounts.fw.storage.response.QueryResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Sends messages to the audit service and queries what it holds. This stand-in keeps every message
 * sent in memory, for the life of the JVM, and answers queries from there.
 */
public class ARMAgentMessenger {

	private static final List<JSONObject> MESSAGES = new CopyOnWriteArrayList<>();
	private static final AtomicLong NEXT_ARM_ID = new AtomicLong(1);
	/**
	 * Open scrolls: token to the rows not yet returned and the page size.
	 */
	private static final Map<String, Cursor> SCROLLS = new ConcurrentHashMap<>();
	private static volatile boolean refuse;

	private record Cursor(List<JSONObject> rows, int size) {
	}

	ARMAgentMessenger() {
	}

	/**
	 * While true, sendMessage fails with SERVICE_UNAVAILABLE, as when the service cannot be reached.
	 */
	public static void setRefuse(boolean refuse) {
		ARMAgentMessenger.refuse = refuse;
	}

	/**
	 * Stores a copy of the message. The service gives it an ArmId unless it carries one.
	 */
	public void sendMessage(String appName, String type, JSONObject data) throws ARMException {
		if(refuse) {
			throw new ARMException(ErrorCode.SERVICE_UNAVAILABLE);
		}
		JSONObject message = new JSONObject(data.toString());
		if(!message.has("ArmId")) {
			message.put("ArmId", String.valueOf(NEXT_ARM_ID.getAndIncrement()));
		}
		MESSAGES.add(message);
	}

	/**
	 * Answers with the stored messages whose AuditedTime is in the table's time range and that match
	 * the query's criteria, in the order sent, at most size rows a page (all when size was never
	 * set). A query with a scroll token continues the result it was issued for, and an unknown or
	 * used token gives an empty page. The answer's scroll is the token for the next page, or null on
	 * the last one.
	 */
	public Object executeQuery(SelectQuery query) {
		List<JSONObject> rows = new ArrayList<>();
		int size = query.getSize();
		if(query.getScroll() != null) {
			Cursor cursor = SCROLLS.remove(query.getScroll());
			if(cursor != null) {
				rows = cursor.rows();
				size = cursor.size();
			}
		}
		else {
			for(JSONObject message : MESSAGES) {
				if(query.getTable().covers(message.optLong("AuditedTime", -1)) && (query.getCriteria() == null || query.getCriteria().matches(message))) {
					rows.add(message);
				}
			}
		}
		int end = size < 0 ? rows.size() : Math.min(size, rows.size());
		String scroll = null;
		if(end > 0 && end < rows.size()) {
			scroll = UUID.randomUUID().toString();
			SCROLLS.put(scroll, new Cursor(rows.subList(end, rows.size()), size));
		}
		List<Map<String, Object>> page = new ArrayList<>(end);
		for(JSONObject row : rows.subList(0, end)) {
			page.add(row.toMap());
		}
		return new QueryResponse(scroll, page);
	}
}
