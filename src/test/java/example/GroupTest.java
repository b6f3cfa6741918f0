/*
 * Exercises the group module through "grouphandler" via ModuleTest.call, reading results back
 * through the module rather than stored state. group asserts success and unwraps data, stored
 * lists every group and picks one by resource id, and members reads a group's members. Each test
 * makes its own group; only the seeded 70001 is shared.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The group module of account 20001 through the filter; group_type, group_visibility and member_role are the stand-in's numbers. */
class GroupTest extends ModuleTest {

	/** The data of a successful request; with resources it is an is_new request. */
	private static JSONObject group(String action, String operation, String resourceId, String resourceName, String resources) throws Exception {
		// An empty resource id is sent for creates and list reads. Resources are parsed into an
		// array only when given; otherwise null is passed.
		JSONObject reply = call("grouphandler", 20001, action, operation, new JSONObject().put("resource_id", resourceId), resourceName, resources != null ? new JSONArray(resources) : null);
		assertTrue(reply.getBoolean("result"), reply::toString);
		return reply.getJSONObject("data");
	}

	/** The stored group of that resource id, or null. */
	private static JSONObject stored(String resourceId) throws Exception {
		// A linear scan that returns the first match, and null when none matches, which is how a
		// deletion is proved.
		JSONArray groups = group("groups", "read", "", null, null).getJSONArray("data");
		for (int i = 0; i < groups.length(); i++) {
			if (groups.getJSONObject(i).getString("resource_id").equals(resourceId)) {
				return groups.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONArray members(String resourceId) throws Exception {
		return group("group_members", "read", resourceId, null, null).getJSONArray("data");
	}

	@Test
	void groupsAreCreatedReadUpdatedAndDeleted() throws Exception {
		// The create returns the new group's resource_id, which every later step uses.
		String id = group("groups", "create", "", "group", "[{group_name:'Sales', group_type:1, group_visibility:2, members:[{zuid:'1001', member_role:1}]}]").getString("resource_id");
		assertEquals("Sales", stored(id).getString("group_name"));
		// similar compares by content: the members read back equal those sent with the group.
		assertTrue(new JSONArray("[{zuid:'1001', member_role:1}]").similar(members(id)));

		group("groups", "update", id, "group", "[{group_name:'Sales team', group_type:1, group_visibility:1}]");
		assertEquals("Sales team", stored(id).getString("group_name"));
		assertEquals(1, stored(id).getInt("group_visibility"));

		assertTrue(group("groups", "delete", id, null, null).getBoolean("result"));
		assertNull(stored(id));
		// Deleting one group leaves the seeded group 70001 in place.
		assertNotNull(stored("70001"));
	}

	@Test
	void membersAreAddedUpdatedAndRemoved() throws Exception {
		String id = group("groups", "create", "", "group", "[{group_name:'Support', group_type:1, group_visibility:1}]").getString("resource_id");
		group("group_members", "create", id, "groupmember", "[{zuid:'1001', member_role:4}, {zuid:'1002', member_role:4}, {email_id:'new@example.com', member_role:5}]");
		// 1002 goes from role 4 to 2, and 1001 is deactivated before it and the email member are
		// deleted. Only 1002 with role 2 should remain, with no is_active field.
		group("group_members", "update", id, "groupmember", "[{zuid:'1002', member_role:2}]");
		group("group_members", "update", id, "groupmember", "[{zuid:'1001', is_active:false}]");
		group("group_members", "delete", id, "groupmember", "[{zuid:'1001'}, {email_id:'new@example.com'}]");
		assertTrue(new JSONArray("[{zuid:'1002', member_role:2}]").similar(members(id)));
	}

	@Test
	void exposureAttributesAndAssociationsChangeTheGroup() throws Exception {
		String id = group("groups", "create", "", "group", "[{group_name:'Announcements', group_type:1, group_visibility:1}]").getString("resource_id");
		group("group_exposure", "update", id, null, "[{group_visibility:2}]");
		group("group_attribute", "update", id, null, "[{group_type:3, group_description:'News'}]");
		// Associating 70001 and 70002 and then dissociating 70002 leaves parent_resource_ids as
		// ["70001"].
		group("group_associate", "create", id, null, "[{resource_id:'70001'}, {resource_id:'70002'}]");
		group("group_dissociate", "create", id, null, "[{resource_id:'70002'}]");
		JSONObject group = stored(id);
		assertEquals(2, group.getInt("group_visibility"));
		assertEquals(3, group.getInt("group_type"));
		assertEquals("News", group.getString("group_description"));
		assertEquals("[\"70001\"]", group.getJSONArray("parent_resource_ids").toString());
	}

	@Test
	void aRequestOnAGroupWithoutResourceIdIsInvalid() throws Exception {
		// Both a delete and a members read with an empty resource_id must fail with
		// INVALID_REQUST_DATA.
		for (String[] request : new String[][] {{"groups", "delete"}, {"group_members", "read"}}) {
			JSONObject reply = call("grouphandler", 20001, request[0], request[1], new JSONObject("{resource_id:''}"), null, null);
			assertFalse(reply.getBoolean("result"));
			assertEquals("INVALID_REQUST_DATA", reply.getString("error_code"), reply::toString);
		}
	}
}
