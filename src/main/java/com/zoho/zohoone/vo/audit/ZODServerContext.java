/*
 * Holds server-side details of one request and maps them to two JSON shapes: the request id, the
 * server and remote addresses, the thread id and name, the request type and the grid. The
 * constructor and toJSONObject use snake_case keys such as "request_id". fromARMJSON and toARMJSON
 * use PascalCase keys such as "RequestID". Both readers store -1 when the thread id is missing,
 * and both writers drop any thread id that is not positive. The request type falls back to the
 * USER type name in the no-argument constructor and in both readers.
 */
package com.zoho.zohoone.vo.audit;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.audit.ZODAuditConstants;
import com.zoho.zohoone.vo.ZODResourceObject;

import org.json.JSONObject;

public class ZODServerContext extends ZODResourceObject implements ZODARMConvertible {

	protected String requestId, serverIp;
	protected int threadId;
	protected String threadName, remoteIpAddress, ipAddress;
	protected String requestType;
	protected String grid;

	public ZODServerContext() {
		requestType = ZODAuditConstants.RequestType.USER.getName();
	}

	public ZODServerContext(JSONObject serverContext) {
		// Empty input returns before any field is set. threadId is then 0 and requestType stays
		// null, unlike the no-argument constructor, which sets USER.
		if (ZODUtil.isEmpty(serverContext)) {
			return;
		}
		requestId = serverContext.optString("request_id", null);
		serverIp = serverContext.optString("server_ip", null);
		// -1 marks a missing thread id. Because the writers only emit positive ids, -1 and 0 both
		// end up with no thread id in the output.
		threadId = serverContext.optInt("thread_id", -1);
		threadName = serverContext.optString("thread_name", null);
		remoteIpAddress = serverContext.optString("remote_ip_address", null);
		ipAddress = serverContext.optString("ip_address", null);
		requestType = serverContext.optString("request_type", ZODAuditConstants.RequestType.USER.getName());
		grid = serverContext.optString("grid", null);
		json = serverContext;
	}

	@Override
	public void fromARMJSON(JSONObject json) {
		// Empty input leaves every field as it was. An object from the no-argument constructor
		// therefore keeps the USER request type and threadId 0.
		if (ZODUtil.isEmpty(json)) {
			return;
		}
		this.requestId = json.optString("RequestID", null);
		this.serverIp = json.optString("ServerIp", null);
		// optInt without a default returns 0 for a missing key, so has() is checked first to give
		// a missing "ThreadID" the same -1 that the JSON constructor uses.
		this.threadId = json.has("ThreadID") ? json.optInt("ThreadID") : -1;
		this.threadName = json.optString("ThreadName", null);
		this.remoteIpAddress = json.optString("RemoteIpAddress", null);
		this.ipAddress = json.optString("IpAddress", null);
		this.requestType = json.optString("RequestType", ZODAuditConstants.RequestType.USER.getName());
		this.grid = json.optString("Grid", null);
	}

	public String getServerIp() {
		return serverIp;
	}

	public ZODServerContext setServerIp(String serverIp) {
		this.serverIp = serverIp;
		return this;
	}

	public int getThreadId() {
		return threadId;
	}

	public ZODServerContext setThreadId(int threadId) {
		this.threadId = threadId;
		return this;
	}

	public String getThreadName() {
		return threadName;
	}

	public ZODServerContext setThreadName(String threadName) {
		this.threadName = threadName;
		return this;
	}

	public String getRemoteIpAddress() {
		return remoteIpAddress;
	}

	public ZODServerContext setRemoteIpAddress(String remoteIpAddress) {
		this.remoteIpAddress = remoteIpAddress;
		return this;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public ZODServerContext setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
		return this;
	}

	public String getRequestId() {
		return requestId;
	}

	public ZODServerContext setRequestId(String requestId) {
		this.requestId = requestId;
		return this;
	}

	@Override
	public JSONObject toJSONObject() {
		addProperty("request_id", requestId);
		addProperty("server_ip", serverIp);
		// For example, threadId 42 is written as 42, while 0 or -1 is passed as null.
		addProperty("thread_id", threadId > 0 ? threadId : null);
		addProperty("thread_name", threadName);
		addProperty("remote_ip_address", remoteIpAddress);
		addProperty("ip_address", ipAddress);
		addProperty("request_type", requestType);
		addProperty("grid", grid);
		return super.toJSONObject();
	}

	@Override
	public JSONObject toARMJSON() {
		// putOpt skips null values, so every unset field, and a thread id that is not positive, is
		// left out of the ARM object altogether.
		JSONObject serverContext = new JSONObject();
		serverContext.putOpt("RequestID", requestId);
		serverContext.putOpt("ServerIp", serverIp);
		serverContext.putOpt("ThreadID", threadId > 0 ? threadId : null);
		serverContext.putOpt("ThreadName", threadName);
		serverContext.putOpt("RemoteIpAddress", remoteIpAddress);
		serverContext.putOpt("IpAddress", ipAddress);
		serverContext.putOpt("RequestType", requestType);
		serverContext.putOpt("Grid", grid);
		return serverContext;
	}

	public String getRequestType() {
		return requestType;
	}

	public ZODServerContext setRequestType(String requestType) {
		this.requestType = requestType;
		return this;
	}

	public String getGrid() {
		return grid;
	}

	public ZODServerContext setGrid(String grid) {
		this.grid = grid;
		return this;
	}
}
