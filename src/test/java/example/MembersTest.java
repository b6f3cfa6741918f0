/*
 * Runs one member lifecycle against a new account in a single batched request. The batch creates
 * members 3001 and 3002, validates, deactivates 3001, reads both, sets 3002's job title, makes
 * 3002 owner, remaps 3002 to 3003, syncs a first name, then deletes 3001. The entries are sent in
 * that order and read back by index, so each step sees the effects of the ones before it. The test
 * then checks the per-entry errors and data, the account the handler keeps, and a JSON round trip
 * of ZODAppDepartment.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.zoho.zohoone.vo.ZODAppDepartment;

class MembersTest extends InboundTest {

	@Test
	void membersAreAddedValidatedChangedAndRemoved() throws Exception {
		// A new account per test, so the member set checked at the end holds only what this batch
		// left besides 1001.
		long zid = newAccount("members-test");

		// Order matters: the read at index 3 sees 3001 inactive only because member_status runs
		// first, and update_zuid must follow both the job-title update and the owner change for
		// the checks below to hold.
		JSONObject reply = post(batch(zid, "admin-ticket",
				"{action:member, operation:create, is_new:true, resource_name:member, resources:[{zuid:3001, email_id:'m1@example.com'}, {zuid:3002, email_id:'m2@example.com'}]}",
				"{action:validate_member, operation:create, is_new:true, resource_name:member, resources:[{zuid:3001}, {zuid:3999}], data:{action:general}}",
				"{action:member_status, operation:delete, is_new:true, resource_name:member, resources:[{zuid:3001, is_active:false}]}",
				"{action:members_info, operation:read, is_new:true, resource_name:member, data:{action:general, members_info:[3001, 3002]}}",
				"{action:members_info, operation:update, data:{action:general, members_info:[{zuid:'3002', job_title:Lead}]}}",
				"{action:change_owner, operation:update, is_new:true, resource_name:member, resources:[{zuid:3002}]}",
				"{action:update_zuid, operation:update, data:{conflict_zuids:{'3002':'3003'}}}",
				"{action:sync, operation:update, data:{resource_type:users, resources:[{zuid:'3003', first_name:Sam}]}}",
				"{action:member, operation:delete, is_new:true, resource_name:member, resources:[{zuid:3001}]}"));

		assertTrue(reply.getBoolean("result"), reply::toString);
		JSONArray entries = entries(reply);
		for (int i = 0; i < entries.length(); i++) {
			// Index 1, the validation entry, is the only one allowed to carry errors.
			assertFalse(i != 1 && entries.getJSONObject(i).has("errors"), reply::toString);
		}
		JSONArray invalid = entries.getJSONObject(1).getJSONArray("errors");
		// Of zuids 3001 and 3999, only 3001 is already a member, so exactly one error is expected,
		// with the zuid as its message.
		assertEquals(1, invalid.length());
		assertEquals("MEMBER_ALREADY_EXIST", invalid.getJSONObject(0).getString("error_code"));
		assertEquals("3001", invalid.getJSONObject(0).getString("error_message"));
		// Read entries come back in the order asked, [3001, 3002], so index 0 is the member
		// deactivated two steps earlier.
		JSONArray read = entries.getJSONObject(3).getJSONArray("data");
		assertFalse(read.getJSONObject(0).getBoolean("is_active"));
		assertEquals("m2@example.com", read.getJSONObject(1).getString("email_id"));
		assertEquals("Lead", entries.getJSONObject(4).getJSONArray("data").getJSONObject(0).getString("job_title"));
		JSONObject account = handler().account(zid);
		// The owner is still "3002" after the remap, although the member entry itself has moved to
		// key 3003.
		assertEquals("3002", account.getString("owner"));
		JSONObject members = account.getJSONObject(ExampleHandler.MEMBERS);
		// 3001 is gone after the final delete, and 3002 survives only under its new key 3003.
		assertEquals(Set.of("1001", "3003"), members.keySet());
		assertEquals("Sam", members.getJSONObject("3003").getString("first_name"));
		// The job title set on 3002 moved with the remap, and the later sync added first_name
		// without dropping it.
		assertEquals("Lead", members.getJSONObject("3003").getString("job_title"));

		// A department the product builds from values keeps its sub-departments through its JSON.
		ZODAppDepartment sales = new ZODAppDepartment("d1").setSubDepartments(List.of(new ZODAppDepartment("d2")));
		assertEquals("d2", new ZODAppDepartment(sales.toJSONObject()).getSubDepartments().get(0).getDepartmentId());
	}
}
