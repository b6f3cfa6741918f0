/*
 * Tests org lookup and its caches, the cached system properties and the base URLs derived from
 * them, the cache-invalidation handlers and small library helpers. Before all tests the common
 * property definitions go into the server state as acproperties, and org 10001 gets its own
 * orgproperties. `agentCacheOrg` turns on the agent-cache path by editing the cached system
 * properties in place and resets it afterwards. The other tests use the ordinary lookup, with the
 * in-memory cache switched on where they need it.
 */
package com.zoho.zohoone;

import static com.zoho.zohoone.CentralFixture.APP;
import static com.zoho.zohoone.CentralFixture.SERVER;
import static com.zoho.zohoone.CentralFixture.calls;
import static com.zoho.zohoone.CentralFixture.org;
import static com.zoho.zohoone.CentralFixture.param;
import static com.zoho.zohoone.CentralFixture.signIn;
import static com.zoho.zohoone.CentralFixture.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zoho.resource.RedisMessageProto.IAMNotification;
import com.zoho.zohoone.vo.ZohoOneOrg;

/** Org lookup and its caches, system properties and base URLs, cache-invalidation handlers and library helpers. */
class OutboundOrgTest {

	/**
	 * Org-type codes passed to the lookups, for service-app accounts and service orgs.
	 */
	private static final int SERVICE_APP = 10, SERVICE_ORG = 11;

	/** Common properties with one field of each kind; the runtime fields hold the validator expressions. */
	private static final String COMMON = """
			{"contains_validation": {"account_type": {"is_one_or_directory": "zohoone,directory"}, "app_name": {"is_mail_app": "mail,chat"}},
			 "direct": {"from_common": "common"},
			 "runtime_properties": {"account_type": {"zohoone": {"from_account_type": "one"}}, "app_name": {"exampleservice": {"from_app": "example"}}},
			 "yml_validation": {"plan_apps": "exampleservice,mail", "mail_apps": "mail,chat",
			   "account_type": {"zohoone": {"label": "One"}}, "app_name": {"exampleservice": {"label": "Example"}}},
			 "cache_properties": [
			  {"field_name": "org_home", "field_type": "placeholder", "field_value": "%server_url%/org/%org_id%/%app_name%/%account_type%"},
			  {"field_name": "plan_apps", "field_type": "comparator", "validations": {"type": "app_name", "comparator": "contains"}},
			  {"field_name": "labels", "field_type": "combine", "validations": [{"type": "db", "key": "plan_display_name"}, {"type": "yml_validation.account_type.app_name", "key": "label"}]},
			  {"field_name": "v_single", "field_type": "runtime", "validator": "1", "validations": [$A]},
			  {"field_name": "v_and", "field_type": "runtime", "validator": "1 AND 2", "validations": [$A, $B]},
			  {"field_name": "v_or", "field_type": "runtime", "validator": "1 OR 2", "validations": [$A, $B]},
			  {"field_name": "v_tight", "field_type": "runtime", "validator": "(2 OR 1)", "validations": [$A, $B]},
			  {"field_name": "v_group", "field_type": "runtime", "validator": "( 1 AND 2 ) OR 3", "validations": [$A, $B, $C]},
			  {"field_name": "v_nested", "field_type": "runtime", "validator": "( 1 OR 2 ) AND ( 2 OR 3 )", "validations": [$A, $B, $C]},
			  {"field_name": "v_not", "field_type": "runtime", "validator": "1", "validations": [{"id": 1, "type": "app_name", "key": "mail_apps", "comparator": "not_contains"}]}]}
			""".replace("$A", "{\"id\": 1, \"type\": \"app_name\", \"key\": \"plan_apps\", \"comparator\": \"contains\"}")
			.replace("$B", "{\"id\": 2, \"type\": \"account_type\", \"key\": \"mail_apps\", \"comparator\": \"contains\"}")
			.replace("$C", "{\"id\": 3, \"type\": \"orgproperties\"}");

	@BeforeAll
	static void seedCommonAndOrgProperties() {
		// Done once, since every agent-cache lookup merges these common definitions.
		SERVER.state().put("acproperties", new JSONObject(COMMON));
		// Validation id 3, of type orgproperties, reads this yml_validation entry under the
		// field's own name. v_group finds true here, while v_nested finds nothing.
		stored(10001).put("orgproperties", new JSONObject().put("expire_time", 4102444800000L)
				.put("direct", new JSONObject().put("from_org_properties", "org")).put("yml_validation", new JSONObject().put("v_group", true)));
	}

	@BeforeEach
	void point() {
		CentralFixture.point();
	}

	@AfterEach
	void clear() {
		CentralFixture.point();
	}

	/** Fetches the org on the agent-cache path, enabled for this service in the system properties. */
	private static ZohoOneOrg agentCacheOrg(long orgId) throws Exception {
		// `getSystemProperties` hands back the cached object itself, so this edit changes what the
		// lookup sees. The entry has a space and an upper-case service name and still matches.
		JSONObject properties = ZohoOneAPIUtil.getSystemProperties(null);
		properties.put("agent_cache_supported", "20002, " + APP.toUpperCase());
		try {
			return org(orgId);
		}
		finally {
			// Emptied in finally, so other tests take the ordinary path even when the lookup
			// throws.
			properties.put("agent_cache_supported", "");
		}
	}

	@Test
	void accountsResolveToTheirOrgs() throws Exception {
		// An account with no org gives -1.
		assertEquals(10001, ZohoOneAPIUtil.getAssociatedOrgId(SERVICE_APP, 20001));
		assertEquals(10001, ZohoOneAPIUtil.getAssociatedOrgId(SERVICE_ORG, 40001));
		assertEquals(-1, ZohoOneAPIUtil.getAssociatedOrgId(SERVICE_APP, 29999));
		assertEquals(10001, ZohoOneAPIUtil.getAssociatedClientPortalId(SERVICE_APP, 20001));

		// A plain lookup sends no filter_cp_parent_orgtype, while the client-portal lookup below
		// sends "1".
		ZohoOneOrg org = ZohoOneAPIUtil.getZohoOneOrg(SERVICE_ORG, 40001);
		assertEquals(50001, org.getZoid());
		assertTrue(org.isZohoOne());
		assertTrue(org.canChangeSubscription(1001));
		assertNull(param("/orgs/10001", "filter_cp_parent_orgtype"));
		assertEquals(10001, ZohoOneAPIUtil.getClientPortalOrg(SERVICE_APP, 20001).getOrgId());
		assertEquals("1", param("/orgs/10001", "filter_cp_parent_orgtype"));

		ZohoOneOrg portal = ZohoOneAPIUtil.getZohoOneOrgByOrgId(10002);
		assertTrue(portal.isUnifiedClientPortal());
		assertEquals(10001, portal.getBundleOrgId());
		// `addProperty` returns the org, so the comma-separated frame origins can be split in one
		// chain.
		assertEquals(List.of("a.example", "b.example"), org.addProperty("frameorigin_value", "a.example,b.example").getTrustedDomains());
		assertEquals(List.of("c.example"), portal.addProperty("frameorigin_value", "c.example").getTrustedDomains());

		// There is no current org until a member signs in.
		assertNull(ZohoOneUtil.getCurrentZohoOneOrg());
		signIn(1002);
		assertEquals(10001, ZohoOneUtil.getCurrentZohoOneOrg().getOrgId());
	}

	@Test
	void agentCachePathMergesOrgMembersOrgPropertiesAndCommonProperties() throws Exception {
		ZohoOneOrg org = agentCacheOrg(10001);
		// The agent-cache path asks for everything with cache_type=all.
		assertEquals("all", param("/orgs/10001", "cache_type"));
		assertEquals(10001, org.getOrgId());
		assertTrue(org.canChangeSubscription(1001));
		assertEquals("common", org.getProperty("from_common"));
		assertEquals("org", org.getProperty("from_org_properties"));
		assertEquals("one", org.getProperty("from_account_type"));
		assertEquals("example", org.getProperty("from_app"));
		// contains_validation gives true because account type zohoone is in "zohoone,directory",
		// and false because the app is not in "mail,chat".
		assertEquals(true, org.getProperty("is_one_or_directory"));
		assertEquals(false, org.getProperty("is_mail_app"));
		// The placeholder fills in the server URL, org id, app name and account type.
		assertEquals(SERVER.getURL() + "/org/10001/exampleservice/zohoone", org.getProperty("org_home"));
		assertEquals(true, org.getProperty("plan_apps"));
		// The combine field joins the db value "Enterprise", then the account-type label "One",
		// then the app label "Example". The db key itself is not exposed.
		assertEquals("Enterprise,One,Example", org.getProperty("labels"));
		assertNull(org.getProperty("plan_display_name"));

		// A service name in other case still takes the agent-cache path, but has no app_name entry of its own.
		System.setProperty("iam.service.name", APP.toUpperCase());
		try {
			// The upper-case name matches no app_name entry, so the app label drops out of labels.
			assertEquals("Enterprise,One", agentCacheOrg(10001).getProperty("labels"));
		}
		finally {
			System.clearProperty("iam.service.name");
		}
	}

	@Test
	void systemPropertiesAreCachedUntilExpiryAndSetTheBaseURLs() throws Exception {
		// Later reads return the same instance and make no request, until expire_time is negative.
		JSONObject properties = ZohoOneAPIUtil.getSystemProperties(null);
		long fetched = calls("/systemproperties");
		assertSame(properties, ZohoOneAPIUtil.getSystemProperties(APP));
		assertEquals(fetched, calls("/systemproperties"));
		properties.put("expire_time", -1);
		properties = ZohoOneAPIUtil.getSystemProperties(APP);
		assertEquals(fetched + 1, calls("/systemproperties"));
		// A refetch names the app as app_name.
		assertEquals(APP, param("/systemproperties", "app_name"));
		assertEquals("/unifiedui/library.js", properties.getString("unified_ui_library_url"));

		String url = SERVER.getURL();
		// Both base URLs are the server URL plus "/api/v1" or "/api/v1/internal". The org variant
		// follows zohoone_server_url while it is set.
		assertEquals(url + "/api/v1", ZohoOneAPIUtil.getZohoOneAPIBaseURL());
		assertEquals(url + "/api/v1/internal", ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL());
		assertEquals("/api/v1/internal", ZohoOneAPIUtil.getZohoOneInternalAPIURLSuffix());
		ZohoOneOrg org = org(10001);
		assertEquals(url + "/api/v1/internal", ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL(org));
		properties.put("zohoone_server_url", "http://localhost:1");
		assertEquals("http://localhost:1/api/v1/internal", ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL(org));
		properties.remove("zohoone_server_url");

		// Reflection reaches the private static customURLsJson so the finally block can reset it.
		Field custom = ZohoOneAPIUtil.class.getDeclaredField("customURLsJson");
		custom.setAccessible(true);
		try {
			// Custom URLs take effect only while allow_custom_urls is true.
			properties.put("allow_custom_urls", true);
			// The first argument becomes the fetch-org URL and the internal base, and is copied
			// into the properties as fetch_org_url. Named actions come from the JSON.
			ZohoOneAPIUtil.setCommunicationURLs("http://localhost:2", new JSONObject().put("web_redirect_url", "http://localhost:3"));
			assertEquals("http://localhost:3", ZohoOneAPIUtil.getCustomActionURL(ZODUtil.CustomAgentURL.WEB_REDIRECT_URL, url));
			assertEquals("http://localhost:2", ZohoOneAPIUtil.getCustomActionURL(ZODUtil.CustomAgentURL.FETCH_ORG_URL, url));
			assertEquals("http://localhost:2/api/v1/internal", ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL());
			assertEquals("http://localhost:2", properties.getString("fetch_org_url"));
		}
		finally {
			// The custom URLs last for the process; drop them so later calls reach the stand-in again.
			custom.set(null, null);
			// A negative expire_time makes the next read refetch, dropping fetch_org_url from the
			// cached properties.
			properties.put("expire_time", -1);
		}
	}

	@Test
	void cacheInvalidationHandlersAgentPropertiesAndBYOKServices(@TempDir Path home) throws Exception {
		System.setProperty("ZOHOONE_ENABLE_INMEMORY_CACHE", "true");
		ZohoOneOrg cached = org(30001);
		// The notification lists two orgs, comma-separated, and evicts both, so the next lookup
		// builds a new instance.
		ZohoOneUtil.handleZohoOneOrgCache(new IAMNotification("10001, 30001"));
		assertNotSame(cached, org(30001));

		JSONObject versions = stored(10001).getJSONObject("unifieduiproperties");
		ZohoOneOrg org = org(10001);
		versions.put("1001", new JSONObject().put("is_old_version", true));
		// The first answer is cached: switching the stored flag to false changes nothing until the
		// "org_zuid" notification evicts it.
		assertTrue(ZohoOneAPIUtil.isUnifiedUIOldVersion(org, 1001));
		versions.put("1001", new JSONObject().put("is_old_version", false));
		assertTrue(ZohoOneAPIUtil.isUnifiedUIOldVersion(org, 1001));
		ZohoOneUtil.handleUnifiedUICache(new IAMNotification("10001_1001"));
		assertFalse(ZohoOneAPIUtil.isUnifiedUIOldVersion(org, 1001));

		ZohoOneAPIUtil.getSystemProperties(null);
		long fetched = calls("/systemproperties");
		// Dropping the cached system properties makes the next read fetch again.
		ZohoOneUtil.handleSystemPropertiesCache(new IAMNotification(APP));
		ZohoOneAPIUtil.getSystemProperties(null);
		assertEquals(fetched + 1, calls("/systemproperties"));

		// The config is read from conf/zbsmagent under app.home, and `reInit` rereads it, so the
		// second handler name is seen.
		Path file = Files.createDirectories(home.resolve("conf/zbsmagent")).resolve("zbsmagent.properties");
		Files.writeString(file, "com.zoho.zohoone.handler=example.FirstHandler\n");
		System.setProperty("app.home", home.toString());
		try {
			ZBSMAgentManager.reInit();
			assertEquals("example.FirstHandler", ZBSMAgentManager.getInstance().getZohoOneHandlerClassName());
			Files.writeString(file, "com.zoho.zohoone.handler=example.SecondHandler\n");
			ZBSMAgentManager.reInit();
			assertEquals("example.SecondHandler", ZBSMAgentManager.getInstance().getProperties().getProperty("com.zoho.zohoone.handler"));
		}
		finally {
			System.clearProperty("app.home");
		}

		// teamdrive lists its child services in this order, and mail has no BYOK entry.
		assertEquals(List.of("ZohoWriter", "ZohoSheet", "ZohoShow"), ZODEARUtil.BYOKChildServices.getInstanceByName("teamdrive").getBYOKChildServices());
		assertNull(ZODEARUtil.BYOKChildServices.getInstanceByName("mail"));
	}

	@Test
	void inMemoryCacheServesTheOrgWithoutASecondCallAndItsStaleCopyOn502() throws Exception {
		System.setProperty("ZOHOONE_ENABLE_INMEMORY_CACHE", "true");
		ZohoOneOrg org = org(10001);
		long fetched = calls("/orgs/10001");
		// A cache hit returns the same instance with no new request.
		assertSame(org, org(10001));
		assertEquals(fetched, calls("/orgs/10001"));

		// A zero validated_time forces revalidation. The 502 is counted as one call, and the stale
		// instance is still returned.
		org.addProperty("validated_time", 0L);
		SERVER.failNext("/serviceinteg/orgs/10001", 502);
		assertSame(org, org(10001));
		assertEquals(fetched + 1, calls("/orgs/10001"));
	}

	@Test
	void validatorExpressionsOfTheCommonPropertiesAreEvaluated() throws Exception {
		ZohoOneOrg org = agentCacheOrg(10001);
		// With the seeded data, 1 (app in plan_apps) is true and 2 (account type in mail_apps) is
		// false, so AND gives false and OR gives true. "(2 OR 1)" without spaces still parses.
		assertEquals(true, org.getProperty("v_single"));
		assertEquals(false, org.getProperty("v_and"));
		assertEquals(true, org.getProperty("v_or"));
		assertEquals(true, org.getProperty("v_tight"));
		// v_group, "(1 AND 2) OR 3", is true only through 3. v_nested, "(1 OR 2) AND (2 OR 3)", is
		// false because 3 finds no entry for it.
		assertEquals(true, org.getProperty("v_group"));
		assertEquals(false, org.getProperty("v_nested"));
		// not_contains is true because the app is not in "mail,chat".
		assertEquals(true, org.getProperty("v_not"));
	}
}
