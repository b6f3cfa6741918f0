/*
 * Tests the outbound helpers against the server that CentralFixture runs. Each test calls a
 * helper, then reads back what the server saw, through `last`, `param` and `calls`, or the per-org
 * state through `stored`, to check the method, path, query parameters, headers and stored effect.
 * `CentralFixture.point` runs before and after every test, and the after hook also clears the two
 * system properties that tests here set. Calls that need a signed-in user come after `signIn`, and
 * stored lists build up across tests that share an org, so checks read their newest entries.
 */
package com.zoho.zohoone;

import static com.zoho.zohoone.CentralFixture.APP;
import static com.zoho.zohoone.CentralFixture.SERVER;
import static com.zoho.zohoone.CentralFixture.calls;
import static com.zoho.zohoone.CentralFixture.last;
import static com.zoho.zohoone.CentralFixture.org;
import static com.zoho.zohoone.CentralFixture.param;
import static com.zoho.zohoone.CentralFixture.signIn;
import static com.zoho.zohoone.CentralFixture.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.adventnet.iam.security.LRUCacheMap;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.ZohoOneUtil.Operation;
import com.zoho.zohoone.api.ZODSupportAccessAPI;
import com.zoho.zohoone.vo.ZohoOneOrg;

/** Users, integrations, notifications, URLs, sign-up gate, custom apps, support access, directory and portal calls. */
class OutboundCallsTest {

	/**
	 * Taken from the JDK's loopback address, so the REMOTE_USER_IP header check does not depend on
	 * the host's network setup.
	 */
	private static final String IP = InetAddress.getLoopbackAddress().getHostAddress();
	/**
	 * Shared by several tests and only read. The notification test expects its zuid 1001 to come
	 * back intact under resource_object.
	 */
	private static final JSONObject RESOURCE = new JSONObject().put("zuid", 1001);

	@BeforeEach
	void point() {
		// Every test starts from the same fixture pointing, whatever the previous test left
		// behind.
		CentralFixture.point();
	}

	@AfterEach
	void clear() {
		CentralFixture.point();
		// System properties are JVM-wide, so a gate or redirect flag left set here would change
		// results in later tests.
		System.clearProperty("ZOHOONE_CHECK_ALLOWD_TO_SIGNUP");
		System.clearProperty("ZOHOONE_CAN_REDIRECT_TO_UNIFIED_UI");
	}

	/** The zuid, else the email_id, of each stored user or listed user. */
	private static List<String> ids(JSONArray users) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			ids.add(user.has("zuid") ? user.get("zuid").toString() : user.getString("email_id"));
		}
		return ids;
	}

	private static void assertRefused(ErrorCode code, Executable call) {
		// `assertThrows` fails the test if nothing, or another type, is thrown. Only then is the
		// error code compared.
		assertEquals(code, assertThrows(ZohoOneException.class, call).getErrorCode());
	}

	@Test
	void usersAreActivatedRetypedAddedConfirmedAndListed() throws Exception {
		ZohoOneOrg org = org(10001);
		// Two ids and two emails go in one request, and the test expects it as a PUT.
		assertTrue(ZohoOneAPIUtil.activateUsers(org, List.of(1001L, 1002L), List.of("first@example.com", "second@example.com"), 1001, APP, 20001, null));
		assertEquals("PUT", last("/activateusers").getString("method"));
		// The underscore variant takes the ticket and caller IP explicitly. The ticket is sent as
		// a query parameter and the IP as the REMOTE_USER_IP header.
		assertTrue(ZohoOneAPIUtil._activateUsers(org, List.of(1003L), List.of("third@example.com"), 1001, APP, 20001, "admin-ticket", IP, null));
		assertEquals("admin-ticket", param("/activateusers", "ticket"));
		assertEquals(IP, last("/activateusers").getJSONObject("headers").getString("REMOTE_USER_IP"));
		assertTrue(ZohoOneAPIUtil.changeUsersType(org, 2, List.of(1001L, 1002L, 1003L), List.of("first@example.com", "second@example.com", "third@example.com"), 20001, null));
		assertEquals("Added", ZohoOneAPIUtil.addUser(org, APP, 20001, "added@example.com", "Added", "User", null).getString("first_name"));
		assertEquals("active", ZohoOneAPIUtil.confirmPendingUser(org, APP, 40001, "pending@example.com", null).getString("status"));

		// Filter "2" matches the type set by `changeUsersType` just above, with page 1 of size 50.
		// Activated users show under both their zuid and email. The user from `addUser` is not
		// listed, yet it is in the org's stored users, as is the pending user.
		List<String> listed = ids(ZohoOneAPIUtil.getUsers(org, APP, true, "2", 1, 50, null).getJSONArray("users"));
		assertTrue(listed.containsAll(List.of("1001", "1002", "1003", "first@example.com", "second@example.com", "third@example.com")));
		assertFalse(listed.contains("added@example.com"));
		assertTrue(ids(stored(10001).getJSONArray("users")).containsAll(List.of("added@example.com", "pending@example.com")));
	}

	@Test
	void integrationIsEnabledForTheSignedInUserAndListed() throws Exception {
		ZohoOneOrg org = org(10001);
		// No ticket is passed to `enableIntegration`, so the "admin-ticket" seen by the server
		// comes from this sign-in, which must happen first.
		signIn(1001);
		assertEquals("i1", ZohoOneAPIUtil.enableIntegration(org, "partnerapp", new JSONObject().put("integration_id", "i1")).getString("integration_id"));
		ZohoOneAPIUtil.enableIntegration(org, "partnerapp", new JSONObject().put("integration_id", "i2"));
		assertEquals("admin-ticket", param("/integration/partnerapp", "ticket"));
		// Details come back in the order the integrations were enabled. An app with none gives
		// null rather than an empty list.
		List<JSONObject> details = ZohoOneAPIUtil.getIntegrationDetails(org, "partnerapp", "list", "page=1");
		assertEquals(List.of("i1", "i2"), details.stream().map(detail -> detail.getString("integration_id")).toList());
		assertEquals("list", param("/integration/partnerapp", "filter_action"));
		assertNull(ZohoOneAPIUtil.getIntegrationDetails(org, "otherapp", "list", null));
	}

	@Test
	void serviceNotificationsReachTheOrg() throws Exception {
		ZohoOneOrg org = org(10001);
		// The action is stored lower-cased ("User.Added" becomes "user.added"), the operation as
		// its lower-case name, and extra JSON fields such as reason sit beside them.
		assertTrue(ZohoOneAPIUtil.sendServiceNotification(org, 20001, APP, "User.Added", Operation.CREATE, RESOURCE, null));
		assertTrue(ZohoOneAPIUtil._sendServiceNotification(org, 20001, APP, "User.Removed", Operation.DELETE, RESOURCE, "1001", "admin-ticket", IP, new JSONObject().put("reason", "left")));
		assertEquals("admin-ticket", param("/servicenotification", "ticket"));
		JSONArray kept = stored(10001).getJSONArray("servicenotification");
		// Read from the end because the org's notification list keeps entries from other tests.
		JSONObject added = kept.getJSONObject(kept.length() - 2), removed = kept.getJSONObject(kept.length() - 1);
		assertEquals("user.added", added.getString("action"));
		assertEquals("create", added.getString("operation"));
		assertEquals(1001, added.getJSONObject("resource_object").getInt("zuid"));
		assertEquals("delete", removed.getString("operation"));
		assertEquals("left", removed.getString("reason"));
		assertEquals(20001, removed.getLong("zaaid"));
	}

	@Test
	void urlsComeFromTheSettingsAndTheSSOCheckerIsCached() throws Exception {
		ZohoOneOrg org = org(10001);
		String url = SERVER.getURL();
		// Turns on the in-memory SSO cache, which the checks below depend on.
		System.setProperty("ZOHOONE_ENABLE_INMEMORY_CACHE", "true");
		assertEquals("/sso?org_id=10001&serviceurl=https%3A%2F%2Fservice.example.com%2Fhome", ZohoOneAPIUtil.getSSOUrl(org, "ssoapp", 20001, "https://service.example.com/home", null));
		assertEquals("https://service.example.com/home", param("/ssochecker", "filter_redirect_url"));
		// The second URL reuses the cached checker data, so the cache key is org plus app
		// ("10001_ssoapp"), not the service URL.
		long fetched = calls("/ssochecker");
		assertEquals("/sso?org_id=10001&serviceurl=%2Fother", ZohoOneAPIUtil.getSSOUrl(org, "ssoapp", 20001, "/other", null));
		assertEquals(fetched, calls("/ssochecker"));
		// Expired, and the server answers 502: the cached URL is served, with its serviceurl.
		Field cache = ZohoOneAPIUtil.class.getDeclaredField("SSO_DATA_CACHE");
		cache.setAccessible(true);
		((LRUCacheMap<String, JSONObject>) cache.get(null)).get("10001_ssoapp").put("validated_time", 0L);
		SERVER.failNext("/ssochecker", 502);
		assertEquals("/sso?org_id=10001&serviceurl=%2Fdown", ZohoOneAPIUtil.getSSOUrl(org, "ssoapp", 20001, "/down", null));

		// Built from the server URL, with app, org and zaaid as query parameters.
		assertEquals(url + "/zd/library.js?app_name=" + APP + "&org_id=10001&zaaid=20001", ZohoOneAPIUtil.getZohoOneLauncherURL(org, "20001", APP));
		assertEquals("/servicecommunication/library.js", ZohoOneAPIUtil.getServiceCommunicationLibURL(APP));
		// A plain org has no unified UI URL. The org below, with the unified-UI flags and this app
		// listed, gets the library URL.
		assertNull(ZohoOneAPIUtil.getUnifiedUIURL(org, APP));
		ZohoOneOrg unified = new ZohoOneOrg(new JSONObject().put("org_id", 10001).put("account_type", "zohoone")
				.put("is_unified_ui_supported_org", true).put("unified_ui_supported_services", APP).put("can_redirect_to_unified_ui", true));
		assertEquals("/unifiedui/library.js", ZohoOneAPIUtil.getUnifiedUIURL(unified, APP));
		// Only user 1002 is marked old in stored state, so 1001, which has no entry, reads as not
		// old.
		stored(10001).getJSONObject("unifieduiproperties").put("1002", new JSONObject().put("is_old_version", true));
		System.setProperty("ZOHOONE_CAN_REDIRECT_TO_UNIFIED_UI", "true");
		assertFalse(ZohoOneAPIUtil.isUnifiedUIOldVersion(unified, 1001));
		assertTrue(ZohoOneAPIUtil.isUnifiedUIOldVersion(unified, 1002));
		// Redirecting depends on the signed-in user: 1001 may redirect and 1002, on the old
		// version, may not.
		signIn(1001);
		assertTrue(unified.canRedirectToUnifiedUI(APP));
		signIn(1002);
		assertFalse(unified.canRedirectToUnifiedUI(APP));

		// "/home?view=2" is encoded as "%2Fhome%3Fview%3D2" and the extra "tab=1" follows after an
		// "&". The portal variant, given "&tab=1", yields the same single "&". It also adds
		// org_type=1 and the portal 10001 resolved from service account 20001.
		assertEquals(url + "/sredirect?zaaid=20001&action=homepage&servicename=" + APP + "&serviceurl=%2Fhome%3Fview%3D2&tab=1", ZohoOneUtil.getRedirectURL(20001, "homepage", APP, "/home?view=2", "tab=1"));
		assertEquals(url + "/credirect?org_type=1&portal_id=10001&service_org_type=10&service_portal_id=20001&action=homepage&servicename=" + APP + "&serviceurl=%2Fhome%3Fview%3D2&tab=1",
				ZOUnifiedPortalUtil.getRedirectURL(10, 20001, "homepage", APP, "/home?view=2", "&tab=1"));
	}

	@Test
	void signUpGateAndCustomApps() throws Exception {
		// With the check property unset, even the blocked user 1002 gets null, meaning no block.
		assertNull(ZohoOneAPIUtil.isAllowedToCreate(1002, APP));
		System.setProperty("ZOHOONE_CHECK_ALLOWD_TO_SIGNUP", "true");
		assertNull(ZohoOneAPIUtil.isAllowedToCreate(1001, APP));
		assertEquals("/signup/blocked", ZohoOneAPIUtil.isAllowedToCreate(1002, APP));
		assertEquals(APP, param("/allowedtocreate/1002", "filter_appname"));
		// The custom URL travels as signup_url, yet the server's blocked URL is what comes back.
		assertEquals("/signup/blocked", ZohoOneAPIUtil.isAllowedToCreateWithCustomURL(1002, APP, "https://service.example.com/signup"));
		assertEquals("https://service.example.com/signup", param("/allowedtocreate/1002", "signup_url"));
		// The zaaid goes as filter_zaaid, and an allowed user gets null.
		assertNull(ZohoOneAPIUtil.isAllowedToJoin(1001, APP, 20001));
		assertEquals("20001", param("/allowedtocreate/1001", "filter_zaaid"));
		// The JSON variant returns a body only when allowed. The three-argument form returns
		// is_allowed false for 1002 and null for 9999 without sending any request.
		assertTrue(ZohoOneAPIUtil._isAllowedToCreateAsJson(1001, APP).getBoolean("is_allowed"));
		assertNull(ZohoOneAPIUtil._isAllowedToCreateAsJson(1002, APP));
		assertEquals(false, ZohoOneAPIUtil.isAllowedToCreate(1002, APP, null).get("is_allowed"));
		assertNull(ZohoOneAPIUtil.isAllowedToCreate(9999, APP, null));
		assertEquals(0, calls("/allowedtocreate/9999"));

		ZohoOneOrg org = org(10001);
		// Only app 80001 is published. The list call marks itself with filter_custom_apps=true.
		assertTrue(ZohoOneAPIUtil.isCustomAppPublishedInZO(org, "80001"));
		assertFalse(ZohoOneAPIUtil.isCustomAppPublishedInZO(org, "80002"));
		assertEquals(List.of("80001"), ZohoOneAPIUtil.getCustomApps(org));
		assertEquals("true", param("/appaccounts", "filter_custom_apps"));
	}

	@Test
	void supportAccessIsCreatedUpdatedAssignedTransferredUnassignedAndRevoked() throws Exception {
		ZohoOneOrg org = org(10001);
		// Lifecycle under zaaid 20001: the duration goes from 3600 to 7200. `access` is the stored
		// object itself, so the member changes below show through it.
		assertTrue(ZODSupportAccessAPI.createSupportAccess(org, APP, 20001, 3600));
		assertTrue(ZODSupportAccessAPI.updateSupportAccess(org, APP, 20001, 7200));
		JSONObject access = stored(10001).getJSONObject("supportaccess").getJSONObject("20001");
		assertEquals(7200, access.getLong("duration"));
		assertTrue(ZODSupportAccessAPI.assignSupportMember(org, APP, 20001, 1001));
		assertTrue(ZODSupportAccessAPI.transferSupportMember(org, APP, 20001, 1001, 1002));
		// The transfer replaces member 1001 with 1002, leaving only 1002.
		assertEquals(List.of("1002"), new ArrayList<>(access.getJSONObject("supportmembers").keySet()));
		assertTrue(ZODSupportAccessAPI.unAssignSupportMember(org, APP, 20001, 1002));
		assertTrue(access.getJSONObject("supportmembers").isEmpty());
		// Revoking removes the whole zaaid entry and sends the app as x_app_name.
		assertTrue(ZODSupportAccessAPI.revokeSupportAccess(org, APP, 20001));
		assertEquals(APP, param("/supportaccess/20001", "x_app_name"));
		assertFalse(stored(10001).getJSONObject("supportaccess").has("20001"));
	}

	@Test
	void directoryAndPortalLookupsAndTheirWrappedCalls() throws Exception {
		// Service app 20001 (type 10) and service org 40001 (type 11) both lead to directory
		// 30001.
		assertEquals(30001, ZohoDirectoryUtil.getAssociatedDirectoryId(10, 20001));
		assertEquals(30001, ZohoDirectoryUtil.getAssociatedDirectoryId(11, 40001));
		ZohoOneOrg directory = ZohoDirectoryUtil.getDirectoryAccount(11, 40001);
		assertTrue(directory.isDirectory());
		// No directory is current until a user signs in. After signing in 1001 it is 30001.
		assertNull(ZohoDirectoryUtil.getCurrentDirectoryAccount());
		// A mixed-case service name passes for account 20001 while another service name fails.
		assertTrue(ZohoDirectoryUtil.isValidBundleID(20001, "ExampleService", OrgType.SERVICE_APP));
		assertTrue(ZohoDirectoryUtil.isValidBundleID(40001, APP, OrgType.SERVICE_ORG));
		assertFalse(ZohoDirectoryUtil.isValidBundleID(20001, "otherservice", OrgType.SERVICE_APP));

		// These calls write to directory org 30001's stored users, not to the bundle org.
		assertTrue(ZohoDirectoryUtil.activateUsers(directory, List.of(1001L, 1002L), List.of("dir.one@example.com", "dir.two@example.com"), 1001, APP, 20001, null));
		assertEquals("dir.new@example.com", ZohoDirectoryUtil.addUser(directory, APP, 20001, "dir.new@example.com", "Dir", "New", null).getString("email_id"));
		assertEquals("active", ZohoDirectoryUtil.confirmPendingUser(directory, APP, 40001, "dir.pending@example.com", null).getString("status"));
		// A directory gets no SSO URL.
		assertNull(ZohoDirectoryUtil.getSSOUrl(directory, APP, 20001, "/home", null));
		assertTrue(ids(stored(30001).getJSONArray("users")).containsAll(List.of("1001", "1002", "dir.one@example.com", "dir.two@example.com", "dir.new@example.com", "dir.pending@example.com")));
		signIn(1001);
		assertEquals(30001, ZohoDirectoryUtil.getCurrentDirectoryAccount().getOrgId());
		assertEquals(30001, ZohoDirectoryUtil.getDirectoryAccountById(30001).getOrgId());

		assertEquals(10001, ZOUnifiedPortalUtil.getPortalOrg(10, 20001).getOrgId());
		ZohoOneOrg portal = org(10002);
		assertTrue(ZOUnifiedPortalUtil.activateClients(portal, List.of(1001L, 1002L), List.of("client.one@example.com", "client.two@example.com"), 1001, APP, 20001, null));
		// The portal's path nests portal 10002 under its bundle org 10001.
		assertEquals("/api/v1/internal/serviceinteg/orgs/10001/portals/10002/activateusers", last("/activateusers").getString("path"));
		assertEquals("client.new@example.com", ZOUnifiedPortalUtil.addClient(portal, APP, 20001, "client.new@example.com", "Client", "New", null).getString("email_id"));
		assertTrue(ZOUnifiedPortalUtil.sendServiceNotification(portal, 20001, APP, "client.added", Operation.CREATE, RESOURCE, null));
		assertTrue(ids(stored(10002).getJSONArray("users")).containsAll(List.of("1001", "1002", "client.one@example.com", "client.two@example.com", "client.new@example.com")));
		// Index 0 is checked because only this test sends notifications to org 10002.
		assertEquals("client.added", stored(10002).getJSONArray("servicenotification").getJSONObject(0).getString("action"));
	}

	@Test
	void errorRepliesBecomeInvalidAPIResponseWithTheirCodeAndMessage() throws Exception {
		ZohoOneOrg org = org(10001);
		// `failNext` makes the next request to the path fail with that status. Statuses 500, 403
		// and 409 all become INVALID_API_RESPONSE, with the reply's code and message.
		SERVER.failNext("/activateusers", 500);
		ZohoOneException e = assertThrows(ZohoOneException.class, () -> ZohoOneAPIUtil.activateUsers(org, List.of(1001L), null, 1001, APP, 20001, null));
		assertEquals(ErrorCode.INVALID_API_RESPONSE, e.getErrorCode());
		assertEquals("STANDIN_FAILURE", e.getCustomErrorCode());
		assertEquals("Failure requested for /activateusers", e.getErrorMessage());

		SERVER.failNext("/servicenotification", 403);
		e = assertThrows(ZohoOneException.class, () -> ZohoOneAPIUtil._sendServiceNotification(org, 20001, APP, "a", Operation.READ, RESOURCE, "1001", "admin-ticket", IP, null));
		assertEquals(ErrorCode.INVALID_API_RESPONSE, e.getErrorCode());
		assertEquals("STANDIN_FAILURE", e.getCustomErrorCode());
		assertEquals("Failure requested for /servicenotification", e.getErrorMessage());

		SERVER.failNext("/addusers", 409);
		e = assertThrows(ZohoOneException.class, () -> ZohoOneAPIUtil.addUser(org, APP, 20001, "late@example.com", "Late", "User", null));
		assertEquals(ErrorCode.INVALID_API_RESPONSE, e.getErrorCode());
		assertEquals("STANDIN_FAILURE", e.getCustomErrorCode());
		// For `addUser` the message sits in the error info JSON rather than in `getErrorMessage`.
		assertEquals("Failure requested for /addusers", ((JSONObject) e.getErrorInfo()).getString("message"));

		SERVER.failNext("/orgs/10002", 500);
		// A failing org lookup is refused the same way.
		assertRefused(ErrorCode.INVALID_API_RESPONSE, () -> org(10002));
	}

	@Test
	void nullOrgIsRefused() {
		// Every helper listed must refuse a null org with UNSUPPORTED_OPERATION.
		List<Executable> calls = List.of(
				() -> ZohoOneAPIUtil.activateUsers(null, List.of(1001L), null, 1001, APP, 20001, null),
				() -> ZohoOneAPIUtil._activateUsers(null, List.of(1001L), null, 1001, APP, 20001, "admin-ticket", IP, null),
				() -> ZohoOneAPIUtil.changeUsersType(null, 2, List.of(1001L), null, 20001, null),
				() -> ZohoOneAPIUtil.addUser(null, APP, 20001, "a@example.com", "A", "B", null),
				() -> ZohoOneAPIUtil.confirmPendingUser(null, APP, 40001, "a@example.com", null),
				() -> ZohoOneAPIUtil.getUsers(null, APP, true, null, 1, 10, null),
				() -> ZohoOneAPIUtil.enableIntegration(null, "partnerapp", new JSONObject()),
				() -> ZohoOneAPIUtil.getIntegrationDetails(null, "partnerapp", "list", null),
				() -> ZohoOneAPIUtil.sendServiceNotification(null, 20001, APP, "a", Operation.READ, RESOURCE, null),
				() -> ZohoOneAPIUtil.sendServiceImageNotification(null, 20001, APP, "a", Operation.READ, new byte[1]),
				() -> ZohoOneAPIUtil.getSSOUrl(null, APP, 20001, "/home", null),
				() -> ZohoOneAPIUtil.getZohoOneLauncherURL(null, "20001", APP),
				() -> ZohoOneAPIUtil.isUnifiedUIOldVersion(null, 1001),
				() -> ZohoOneAPIUtil.isCustomAppPublishedInZO(null, "80001"),
				() -> ZohoOneAPIUtil.getCustomApps(null),
				() -> ZODSupportAccessAPI.createSupportAccess(null, APP, 20001, 60),
				() -> ZODSupportAccessAPI.revokeSupportAccess(null, APP, 20001),
				() -> ZOUnifiedPortalUtil.activateClients(null, List.of(1001L), null, 1001, APP, 20001, null));
		// Counting before and after proves each refusal happens before any request is sent.
		long received = SERVER.received().size();
		calls.forEach(call -> assertRefused(ErrorCode.UNSUPPORTED_OPERATION, call));
		assertEquals(received, SERVER.received().size());
	}

	@Test
	void imageNotificationPartsAreWhatAMultipartReaderSees() throws Exception {
		ZohoOneOrg org = org(10001);
		// Six bytes of image data are sent as a multipart body.
		assertTrue(ZohoOneAPIUtil.sendServiceImageNotification(org, 20001, APP, "Logo.Changed", Operation.UPDATE, new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, 1}));
		JSONObject parts = last("/servicenotification").getJSONObject("body");
		// The file part is recorded as its byte count, 6. Text parts are prefixed
		// "servicenotification[...]", and the action is lower-cased.
		assertEquals(6, parts.getInt("servicenotification[file_image]"));
		assertEquals("logo.changed", parts.getString("servicenotification[action]"));
		assertEquals(APP, parts.getString("servicenotification[app_name]"));
		assertEquals("update", parts.getString("servicenotification[operation]"));
		assertEquals("20001", parts.getString("servicenotification[zaaid]"));
		// Exactly five parts arrive, so no resource or extra fields are added.
		assertEquals(5, parts.length());
	}
}
