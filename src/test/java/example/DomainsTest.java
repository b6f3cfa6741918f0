/*
 * Checks that an account's domain is renamed and then found without regard to case, then runs one
 * new-format batch that creates, updates, deletes and lists org domains and makes and verifies a
 * DKIM key. It asserts both the reply entries and the state the handler stored.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DomainsTest extends InboundTest {

	@Test
	void domainsAreChangedFoundKeptAndTheirDkimKeyMadeAndVerified() throws Exception {
		long zid = newAccount("domains-test");

		// The mixed-case name is stored in lower case. The read with the upper-case name then
		// finds it, and the old name no longer matches.
		ok(zid, "domain", "update", "{domains:{domain:'Domains-Renamed'}}");
		assertEquals("domains-renamed", handler().account(zid).getString("domain"));
		assertTrue(post(oldFormat(zid, "domain", "read", new JSONObject("{domains:{domain:'DOMAINS-RENAMED'}}"))).getBoolean("result"));
		assertFalse(post(oldFormat(zid, "domain", "read", new JSONObject("{domains:{domain:'domains-test'}}"))).getBoolean("result"));

		// The requests run in order within the batch. After two creates, an update of one.example
		// and a delete of two.example, the read at index 4 sees exactly one domain, and it is
		// verified.
		JSONObject reply = post(batch(zid, "admin-ticket",
				"{action:org_domain, operation:create, is_new:true, resource_name:org_domain, resources:{domain_name:'one.example', verified:false}}",
				"{action:org_domain, operation:create, is_new:true, resource_name:org_domain, resources:{domain_name:'two.example'}}",
				"{action:org_domain, operation:update, is_new:true, resource_name:org_domain, resources:{domain_name:'one.example', verified:true}}",
				"{action:org_domain, operation:delete, is_new:true, resource_name:org_domain, resources:{domain_name:'two.example'}}",
				"{action:org_domain, operation:read, is_new:true, resource_name:org_domain}",
				"{action:domain_dkim, operation:read, data:{domain_name:'one.example', dkim_selector:s1, key_size:1024}}",
				"{action:domain_dkim, operation:update, data:{domain_name:'one.example', dkim_selector:s1}}"));

		assertTrue(reply.getBoolean("result"), reply::toString);
		JSONArray entries = entries(reply);
		// Entry 4 is the org_domain read and entry 5 is the DKIM read with selector s1; the final
		// DKIM update is checked only through stored state.
		JSONArray domains = entries.getJSONObject(4).getJSONArray("data");
		assertEquals(1, domains.length(), reply::toString);
		assertTrue(domains.getJSONObject(0).getBoolean("verified"));
		JSONObject dkim = entries.getJSONObject(5).getJSONObject("data");
		assertEquals("s1", dkim.getString("dkim_selector"));
		assertFalse(dkim.getString("public_key").isEmpty());
		// The stored org domains hold one.example as their only key, and the DKIM update has
		// marked it dkim_verified.
		JSONObject stored = handler().account(zid).getJSONObject(ExampleHandler.ORG_DOMAINS);
		assertEquals(Set.of("one.example"), stored.keySet());
		assertTrue(stored.getJSONObject("one.example").getBoolean("dkim_verified"));
	}
}
