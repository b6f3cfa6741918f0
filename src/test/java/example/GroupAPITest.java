package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.zohoone.ZODGroupUtil.GroupMemberRole;
import com.zoho.zohoone.api.ZODGroupAPI;
import com.zoho.zohoone.vo.ZODGroup;
import com.zoho.zohoone.vo.ZODGroupMember;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZODResponse;
import com.zoho.zohoone.vo.ZohoOneOrg;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The group API of account 20001 against the central-server stand-in, for org 10001. The IAM
 * stand-in knows resource id 70001 as zgid 60001; groups created here get zgids from 60101.
 */
class GroupAPITest extends ExampleServerTest {

	private static final String APP = "exampleservice";
	/**
	 * Built once before all tests from org_id 10001 and zoid 50001.
	 */
	private static ZohoOneOrg org;

	@BeforeAll
	static void start() throws Exception {
		server();
		org = new ZohoOneOrg(new JSONObject("{org_id:10001, zoid:50001}"));
	}

	/** The calls the stand-in received since the given count. */
	private static List<JSONObject> callsSince(int count) throws Exception {
		List<JSONObject> received = server().getCentral().received();
		// The copy keeps the slice fixed as more calls arrive. count must be a size read earlier,
		// so it is never above the current size.
		return new ArrayList<>(received.subList(count, received.size()));
	}

	private static JSONObject groups() throws Exception {
		return server().getCentral().state().getJSONObject("orgs").getJSONObject("10001").getJSONObject("groups");
	}

	private static ZODGroupMember member(String zuidOrEmail, GroupMemberRole role) throws Exception {
		// An argument without "@" is passed as a zuid and one with it as an email, by the second
		// flag; the third flag is always true.
		return new ZODGroupMember(zuidOrEmail, !zuidOrEmail.contains("@"), true, role);
	}

	@Test
	void groupsAreCreatedUpdatedReadAndDeleted() throws Exception {
		// Copied through toMap so the seeded group 60001 can be restored after the delete below.
		JSONObject seeded = new JSONObject(groups().getJSONObject("60001").toMap());
		String zgid = ZODGroupAPI.createGroup(org, APP, "20001", new ZODGroup(new JSONObject("{group_name:'Ops', resource_id:'70501', group_type:1, group_visibility:2}")), null);
		assertEquals("Ops", groups().getJSONObject(zgid).getString("group_name"));

		assertTrue(ZODGroupAPI.updateGroup(org, APP, "20001", new ZODGroup(new JSONObject("{group_name:'Ops team', resource_id:'70501', group_type:1, group_visibility:1}")), null));
		assertEquals("Ops team", groups().getJSONObject(zgid).getString("group_name"));

		ZODResponse read = ZODGroupAPI.getGroups(org, "20001", APP, true, null, null, 1, 50, null);
		List<String> names = read.<ZODResourceObject>getResourceObjects().stream().map(group -> group.getString("group_name")).collect(Collectors.toList());
		assertTrue(names.containsAll(List.of("Ops team", "Example group")), names::toString);

		int count = server().getCentral().received().size();
		// Deleting resource id 70001 sends zgid 60001 in the first call after count, the mapping
		// the class comment gives.
		assertTrue(ZODGroupAPI.deleteGroup(org, APP, "20001", "70001", null));
		assertEquals(60001, callsSince(count).get(0).getJSONObject("body").getJSONObject("groups").getJSONObject("resource_object").getLong("zgid"));
		assertFalse(groups().has("60001"));
		// Restores group 60001 so other tests that use resource 70001 still find it.
		groups().put("60001", seeded);
	}

	@Test
	void membersAreSentInBatchesOfAtMost500() throws Exception {
		List<ZODGroupMember> members = new ArrayList<>();
		for (int zuid = 1; zuid <= 1201; zuid++) {
			members.add(member(String.valueOf(zuid), GroupMemberRole.MEMBER));
		}
		int count = server().getCentral().received().size();
		assertTrue(ZODGroupAPI.createGroupMembers(org, APP, "20001", "70001", members, null).getResult());
		List<Integer> batches = callsSince(count).stream().map(call -> call.getJSONObject("body").getJSONObject("members").getJSONArray("resource_object").length()).collect(Collectors.toList());
		assertEquals(List.of(500, 500, 201), batches);
		assertEquals("/api/v1/internal/serviceinteg/orgs/10001/groups/60001/members", callsSince(count).get(0).getString("path"));

		// subList(2, 1201) holds zuids 3 through 1201, so only zuids 1 and 2 stay members.
		ZODGroupAPI.deleteGroupMembers(org, APP, "20001", "70001", members.subList(2, 1201), null);
		ZODGroupAPI.createGroupMembers(org, APP, "20001", "70001", List.of(member("new@example.com", GroupMemberRole.VIEWER)), null);
		ZODGroupAPI.updateGroupMembers(org, APP, "20001", "70001", List.of(member("2", GroupMemberRole.ADMIN)), null);
		Set<String> read = ZODGroupAPI.getGroupMembers(org, "20001", APP, "70001", 1, 50, null).<ZODGroupMember>getResourceObjects().stream()
				.map(member -> member.getId() + ":" + member.toJSONObject().getInt("member_role")).collect(Collectors.toSet());
		assertEquals(Set.of("1:4", "2:2", "new@example.com:5"), read);
	}

	@Test
	void groupSyncIsEnabledWithMembersAndDisabledWithout() throws Exception {
		int count = server().getCentral().received().size();
		// Enable sends sync_setting true with both members. Disable sends false and no members
		// key, to the groupsync path of zgid 60001.
		assertTrue(ZODGroupAPI.enableGroupSync(org, "20001", APP, "60001", "70001", List.of(member("1001", GroupMemberRole.SUPERADMIN), member("1002", GroupMemberRole.MODERATOR))).getResult());
		assertTrue(ZODGroupAPI.disableGroupSync(org, "20001", APP, "60001", "70001").getResult());
		List<JSONObject> calls = callsSince(count);
		JSONObject enable = calls.get(0).getJSONObject("body").getJSONObject("groupsync");
		JSONObject disable = calls.get(1).getJSONObject("body").getJSONObject("groupsync");
		assertEquals("/api/v1/internal/serviceinteg/orgs/10001/groups/60001/groupsync", calls.get(1).getString("path"));
		assertTrue(enable.getBoolean("sync_setting"));
		assertEquals(2, enable.getJSONArray("members").length());
		assertFalse(disable.getBoolean("sync_setting"));
		assertFalse(disable.has("members"));
	}

	@Test
	void theLogoUrlNamesTheGroupsZgid() throws Exception {
		// The logo URL is built from the zgid 60001 of resource 70001, followed by a nocache
		// value.
		assertTrue(ZODGroupAPI.getGroupLogoUrl(org, "70001").startsWith("/static/file?t=group&ID=60001&nocache="));
	}
}
