/*
 * Tests ZODAuditAPI.createAudit and ZODAuditQuery against the ARM agent messenger, reading back
 * what was sent with an ARM select query. Each test runs in its own ZODRequestContext, opened
 * before it and cleared after it. record builds audits from that context, and a related record
 * carries the main record's transaction id.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.fw.storage.query.Criteria;
import com.zoho.accounts.fw.storage.query.SelectQuery;
import com.zoho.accounts.fw.storage.query.Table;
import com.zoho.accounts.fw.storage.response.QueryResponse;
import com.zoho.arm.agent.ARMAgentMessenger;
import com.zoho.arm.agent.RequestInfo;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.api.ZODAuditAPI;
import com.zoho.zohoone.audit.ZODAuditConstants.AuditType;
import com.zoho.zohoone.audit.ZODAuditConstants.FieldType;
import com.zoho.zohoone.audit.ZODAuditConstants.Operation;
import com.zoho.zohoone.audit.ZODAuditConstants.Status;
import com.zoho.zohoone.context.ZODAuditServiceContext;
import com.zoho.zohoone.context.ZODRequestContext;
import com.zoho.zohoone.util.audit.ZODAuditDataUtil;
import com.zoho.zohoone.vo.audit.ZODAuditBaseFilter;
import com.zoho.zohoone.vo.audit.ZODAuditData;
import com.zoho.zohoone.vo.audit.ZODAuditQuery;
import com.zoho.zohoone.vo.audit.ZODClientContext;
import com.zoho.zohoone.vo.audit.ZODIdentityContext;
import com.zoho.zohoone.vo.audit.ZODServerContext;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.SignInFilter;

/**
 * Audit records of app account 20001: created, reported to the example product's audit handler
 * when the ARM agent refuses them, and queried back. The ARM stand-in keeps every record of the
 * JVM, so each test finds its own by transaction id, activity id or a time range of its own.
 */
class AuditTest extends ExampleServerTest {

	@BeforeAll
	static void loadTheProductsHandler() throws Exception {
		// The filter loads the product's handler, and with it the audit handler, on its first request.
		send("/", Map.of());
	}

	@BeforeEach
	void newRequest() {
		// A fresh context per test gives its records their own transaction id, so a lookup by
		// transaction id finds only this test's rows.
		ZODRequestContext.init();
	}

	@AfterEach
	void endRequest() {
		// Clearing the context keeps it from leaking into later tests on the same thread.
		ZODRequestContext.clear();
	}

	@Test
	void createSendsTheRecordAsToARMJSONWritesIt() throws Exception {
		// A request hands its audit context to a scheduler, which creates the audit.
		RequestInfo.setRequestInfo(Map.of("Zuid", "1001", "BrowserName", "ExampleBrowser", "BrowserVersion", "128.0"));
		// The scheduler JSON captures the request info set just above, along with a transaction
		// id.
		JSONObject scheduled = ZODAuditData.toSchedulerAuditJSON();
		// The request info is cleared so the record can take its actor and browser only from the
		// scheduler JSON.
		RequestInfo.setRequestInfo(null);
		ZODRequestContext.initAsyncContext(scheduled);

		ZODAuditData data = record(AuditType.MAIN_AUDIT, "member.update").setActor("admin@example.com", "Admin")
				.setTarget("member", "1002", "member@example.com", "Member", "Member", false, false)
				.addDependentTargetField("group", "60001", "Sales", "Group", "Sales", false, false)
				.addOldDataField("role", "Role", "Normal", "3", FieldType.TEXT, false, false)
				.addNewDataField("role", "Role", "Admin", "2", FieldType.TEXT, false, false)
				.addRelatedAuditField("group.member.update", "Group roles changed", 2);
		ZODAuditAPI.createAudit(data);

		List<Map<String, Object>> rows = sent("TransactionID", scheduled.getString("transaction_id"));
		assertEquals(1, rows.size());
		Map<String, Object> row = rows.get(0);
		// ArmId is present in the stored row but not in toARMJSON, so it is dropped before the two
		// are compared.
		row.remove("ArmId");
		assertEquals(data.toARMJSON().toMap(), row);
		assertEquals("1001", data.getActor().getActorId());
		// The BrowserVersion value ends up as the client context's browser OS.
		assertEquals("128.0", data.getRequestContext().getClientContext().getBrowserOS());
	}

	@Test
	void aRefusedRecordGoesToTheProductsAuditHandler() throws Exception {
		ZODAuditData data = record(AuditType.MAIN_AUDIT, "member.delete");

		// Refusal is switched off in finally, so a failed create cannot leave it on for other
		// tests.
		ARMAgentMessenger.setRefuse(true);
		try {
			ZODAuditAPI.createAudit(data);
		} finally {
			ARMAgentMessenger.setRefuse(false);
		}

		ExampleAuditHandler handler = (ExampleAuditHandler) ZODAuditServiceContext.getAuditHandler();
		// The handler keeps failures from the whole JVM, so this record is found by identity.
		ExampleAuditHandler.Failure failure = handler.getFailures().stream().filter(f -> f.auditData() == data).findFirst().orElseThrow();
		assertEquals(ZohoOneException.ErrorCode.CREATE_AUDIT_FAILED, failure.error().getErrorCode());
	}

	@Test
	void queryReturnsTheZidsRecordsOfTheTimeRangePageByPage() throws Exception {
		long from = 1_000_000_000_000L; // no other test audits at these times
		for (int i = 1; i <= 5; i++) {
			// Records 1 to 3 are main audits and records 4 and 5 are related ones. Their audited
			// times run from from+1 to from+5.
			ZODAuditData data = i <= 3 ? record(AuditType.MAIN_AUDIT, "q.main" + i) : record(AuditType.RELATED_AUDIT, "q.related" + i);
			data.addDependentTargetField("group", "60001", "Sales", "Group", "Sales", false, false).setAuditedTime(from + i);
			ZODAuditAPI.createAudit(data);
		}
		// This record lies outside the range from to from+10 and must not be returned.
		ZODAuditAPI.createAudit((ZODAuditData) record(AuditType.MAIN_AUDIT, "q.later").setAuditedTime(from + 100));
		// The last argument sets the page size, so the five records come back as pages of 2, 2 and
		// 1.
		ZODAuditBaseFilter filter = ZODAuditBaseFilter.getInstance(OrgType.SERVICE_APP, "20001", from, from + 10, 2);

		List<List<ZODAuditData>> pages = pages(ZODAuditQuery.getInstance(filter));
		assertEquals(List.of(2, 2, 1), pages.stream().map(List::size).toList());
		assertEquals(List.of("q.main1", "q.main2", "q.main3", "q.related4", "q.related5"), activities(pages));

		// Setting an audit id narrows the same filter to that single record.
		String auditId = pages.get(0).get(1).getAuditId();
		assertEquals(List.of("q.main2"), activities(pages(ZODAuditQuery.getInstance(filter.setAuditId(auditId)))));
		String transactionId = pages.get(0).get(0).getTransactionId();
		// setAuditId(null) lifts that narrowing on the shared filter. The related query then finds
		// the records whose related transaction id is the main record's transaction id.
		assertEquals(List.of("q.related4", "q.related5"), activities(pages(ZODAuditQuery.getRelatedAuditInstance(filter.setAuditId(null), transactionId))));
	}

	@Test
	void aRecordMadeInASignedInRequestTakesTheRequestsAppAndActor() throws Exception {
		// The proxy answers getParameter("ticket") with admin-ticket and returns null from every
		// other method.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
				(proxy, method, args) -> "getParameter".equals(method.getName()) && "ticket".equals(args[0]) ? "admin-ticket" : null);
		List<ZODAuditData> made = new ArrayList<>();
		// The record is made inside the chain, after the filter has signed the request in. A
		// ZohoOneException is rethrown as ServletException because the chain may only throw that
		// or IOException.
		new SignInFilter().doFilter(request, null, (req, res) -> {
			try {
				made.add(ZODAuditData.getInstance().setActivity("signed.in", "Signed in"));
				ZODAuditAPI.createAudit(made.get(0));
			} catch (ZohoOneException e) {
				throw new ServletException(e);
			}
		});

		Map<String, Object> row = sent("TransactionID", made.get(0).getTransactionId()).get(0);
		// The app service id and actor come from the signed-in request. The filter clears the
		// request info once the chain returns.
		assertEquals("20001", ((Map<?, ?>) row.get("RequestInfo")).get("AppServiceID"));
		assertEquals("1001", ((Map<?, ?>) row.get("Actor")).get("ID"));
		assertNull(RequestInfo.getRequestInfo());
	}

	@Test
	void aRecordWithoutActivityOrTransactionIdIsNotSent() throws Exception {
		// This record has an app context but no activity. Its transaction id also makes the second
		// record's activity unique.
		ZODAuditData noActivity = ZODAuditData.getInstance().setCurrentAppContext(OrgType.SERVICE_APP, 20001);
		String activity = "no-transaction-" + noActivity.getTransactionId();
		ZODAuditData noTransaction = record(AuditType.MAIN_AUDIT, activity);
		// The second record has an activity, but its transaction id is removed.
		noTransaction.setTransactionId(null);

		ZODAuditAPI.createAudit(noActivity);
		ZODAuditAPI.createAudit(noTransaction);

		// Neither record was sent: one is looked up by transaction id and the other by activity
		// id.
		assertEquals(List.of(), sent("TransactionID", noActivity.getTransactionId()));
		assertEquals(List.of(), sent("Activity.ID", activity));
	}

	@Test
	void aRelatedAuditCarriesTheMainTransactionIdAsItsRelatedId() throws Exception {
		// Both records come from the same request context, so the related one points at the main
		// one's transaction.
		JSONObject main = record(AuditType.MAIN_AUDIT, "member.add").toARMJSON();
		JSONObject related = record(AuditType.RELATED_AUDIT, "group.member.add").toARMJSON();

		assertEquals(main.getString("TransactionID"), related.getString("RelatedTransactionID"));
		// A related record carries no transaction id of its own.
		assertNull(related.opt("TransactionID"));
	}

	@Test
	void aRoundTripThroughARMJSONKeepsEveryField() throws Exception {
		// Every setter is used, and the old and new fields differ in type and flags. So any field
		// lost in fromARMJSON shows up as a map difference.
		ZODAuditData data = record(AuditType.MAIN_AUDIT, "member.update").setActorId("1001").setActorWithRoleInfo("admin@example.com", "Admin", "2", "Admin", true)
				.setActorType("user").setModule("members", "Members", false, true)
				.setTarget("member", "1002", "member@example.com", "Member", "Member", true, false)
				.addDependentTargetField("group", "60001", "Sales", "Group", "Sales", false, false)
				.setSource("web").setSourceDetails("page", "p1", "Members page", "Admin", "Members", true, true)
				.addOldDataField("role", "Role", "Normal", "3", FieldType.TEXT, false, false)
				.addNewDataField("role", "Role", "Admin", "2", FieldType.TAGS, true, true)
				.addRelatedAuditField("group.member.update", "Group roles changed", 2)
				.setBulkMeta(true, new JSONObject().put("rows", 2)).setInternal(false).setOperation(Operation.UPDATE).setStatus(Status.PARTIAL)
				.setErrorState("partial").setErrorInfo("iam", "E1", "One failed", List.of(ZODAuditDataUtil.createFieldData("zuid", "User", "x@example.com", "1003", FieldType.TEXT, false, true)));
		data.setAuditId("7").setTableName("UnifiedResourceAudit").setAuditedTime(1_700_000_000_000L);
		data.setIdentityContext(new ZODIdentityContext().setTokenType("ticket").setTokenDigest("d1").setActualTokenDigest("d0").setIsClientRequest(true).setZaid("50001").setZuid("1001"));
		data.setClientContext(new ZODClientContext().setPageURL("http://localhost/members").setReferrer("http://localhost/").setUserAgent("ExampleBrowser/128.0")
				.setDeviceName("laptop").setDeviceType("desktop").setDeviceOS("ExampleOS").setBrowserName("ExampleBrowser").setBrowserOS("128.0"));
		data.setServerContext(new ZODServerContext().setRequestId("r1").setServerIp("localhost").setThreadId(7).setThreadName("main")
				.setRemoteIpAddress("localhost").setIpAddress("localhost").setGrid("g1"));
		data.getRequestContext().getAppContext().setAppId(3);

		// Comparing maps ignores key order.
		JSONObject arm = data.toARMJSON();
		assertEquals(arm.toMap(), roundTrip(arm).toMap());
		// A second pass with a related transaction id set covers the related form of the JSON.
		data.setRelatedTransactionId(data.getTransactionId());
		arm = data.toARMJSON();
		assertEquals(arm.toMap(), roundTrip(arm).toMap());
	}

	/** A record of app account 20001 with this activity, from the current request's audit context. */
	private static ZODAuditData record(AuditType type, String activity) throws ZohoOneException {
		// The activity string serves as both id and name, so tests match records by activity id.
		return ZODAuditData.getInstance(type).setCurrentAppContext(OrgType.SERVICE_APP, 20001).setActivity(activity, activity);
	}

	/** The records the ARM stand-in holds whose column equals the value, as they were sent. */
	private static List<Map<String, Object>> sent(String column, Object value) throws Exception {
		SelectQuery query = new SelectQuery(new Table("ZohoOne", "exampleservice", "UnifiedResourceAudit", "10001", 0, Long.MAX_VALUE));
		query.setCriteria(new Criteria(column, Criteria.CriteriaComparator.EQUALS, value));
		// The query asks the messenger for the UnifiedResourceAudit rows whose column equals the
		// value, in the form they were sent.
		return ((QueryResponse) ZODAuditServiceContext.getArmAgentMessenger().executeQuery(query)).getSearchResponse();
	}

	private static List<List<ZODAuditData>> pages(ZODAuditQuery query) throws ZohoOneException {
		List<List<ZODAuditData>> pages = new ArrayList<>();
		// fetchAuditData returns null once no pages remain, which ends the loop.
		for (List<ZODAuditData> page = query.fetchAuditData(); page != null; page = query.fetchAuditData()) {
			pages.add(page);
		}
		return pages;
	}

	private static List<String> activities(List<List<ZODAuditData>> pages) {
		return pages.stream().flatMap(List::stream).map(data -> data.getActivity().getId()).toList();
	}

	private static JSONObject roundTrip(JSONObject arm) throws ZohoOneException {
		// The record is rebuilt from the ARM JSON and written back, so equal maps mean nothing was
		// lost in either direction.
		ZODAuditData back = new ZODAuditData();
		back.fromARMJSON(arm);
		return back.toARMJSON();
	}
}
