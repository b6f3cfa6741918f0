/*
 * Drives account updates for a newly made account through the inbound helpers, then reads billing
 * and info back and checks what the product stored. The logo and favicon deletes run after the
 * info read. So the info still shows both URLs while the stored account no longer holds them.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.zoho.zohoone.vo.ZohoOneAccount;

class AccountsTest extends InboundTest {

	@Test
	void anAccountIsUpdatedAndItsInfoLogoAndFaviconKept() throws Exception {
		// newAccount returns the zid that every later call addresses.
		long zid = newAccount("accounts-test");

		// The update carries two fields, and the description must survive next to the renamed
		// display name.
		ok(zid, "appaccount", "update", "{accounts:{display_name:'Renamed', description:'Kept'}}");
		ok(zid, "account_info", "update", "{action:billing, account_info:{plan:pro}}");
		ok(zid, "appaccount_logo", "update", "{logo_url:'https://cdn.example.com/logo.png'}");
		ok(zid, "appaccount_favicon", "update", "{favicon_url:'https://cdn.example.com/favicon.ico'}");
		JSONObject billing = ok(zid, "account_info", "read", "{action:billing}").getJSONObject("data");
		JSONObject info = ok(zid, "account_info", "read", "{action:info}").getJSONObject("data").getJSONObject("info");
		ok(zid, "appaccount_logo", "delete", "{action:logo}");
		ok(zid, "appaccount_favicon", "delete", "{action:favicon}");

		assertEquals("pro", billing.getJSONObject("billing").getString("plan"));
		assertEquals("Renamed", info.getString("display_name"));
		assertEquals("Kept", info.getString("description"));
		assertEquals("https://cdn.example.com/logo.png", info.getString("logo_url"));
		assertEquals("https://cdn.example.com/favicon.ico", info.getString("favicon_url"));
		JSONObject account = handler().account(zid);
		// The supplier builds the failure message only when the check fails, showing the whole
		// stored account.
		assertFalse(account.has("logo_url") || account.has("favicon_url"), account::toString);
		// An account the product builds from values carries the zid it is given.
		assertEquals(zid, new ZohoOneAccount("renamed.example.com", "Renamed", null).setZid(zid).toJSON().getLong("zid"));
	}
}
