/*
 * Tests UNO in two directions. Reads go through the filter's uno_handler module for account 20001
 * and return recipient lists and notifications. Writes go through ZDUNONotificationAPI and
 * ZDUNORecipientListAPI for org 10001 and are checked against what the central server recorded
 * under "uno" and "10001". start must run first, because it starts the server and builds the org
 * object shared by every test. A last test round-trips list ids through every ListType without the
 * server.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.zohoone.api.uno.ZDUNONotificationAPI;
import com.zoho.zohoone.api.uno.ZDUNORecipientListAPI;
import com.zoho.zohoone.util.uno.ZDUNOConstants.EventType;
import com.zoho.zohoone.util.uno.ZDUNOConstants.ListType;
import com.zoho.zohoone.util.uno.ZDUNOConstants.ListType.UserIdentifier;
import com.zoho.zohoone.util.uno.ZDUNOConstants.TemplateId;
import com.zoho.zohoone.vo.ZohoOneOrg;
import com.zoho.zohoone.vo.uno.ZDUNONotification;
import com.zoho.zohoone.vo.uno.ZDUNORecipientList;
import com.zoho.zohoone.vo.uno.ZDUNOTemplateId;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The UNO module of account 20001 through the filter, and the UNO APIs against the central-server stand-in for org 10001. */
class UNOTest extends ModuleTest {

	/**
	 * Same app name as the one inside the encoded list id asserted in the notification test.
	 */
	private static final String APP = "exampleservice";
	/**
	 * Set once in start and shared by all tests.
	 */
	private static ZohoOneOrg org;

	@BeforeAll
	static void start() throws Exception {
		server();
		// Only org_id and zoid are given; the APIs below are called with this object for org
		// 10001.
		org = new ZohoOneOrg(new JSONObject("{org_id:10001, zoid:50001}"));
	}

	/**
	 * Sends a read of the given action with the id array under the given key and no resources,
	 * then asserts success. The rows sit under data.data, one level deeper than the reply's own
	 * data.
	 */
	private static JSONArray read(String action, String key, JSONArray ids) throws Exception {
		JSONObject reply = call("uno_handler", 20001, action, "read", new JSONObject().put(key, ids), null, null);
		assertTrue(reply.getBoolean("result"), reply::toString);
		return reply.getJSONObject("data").getJSONArray("data");
	}

	/** What the stand-in keeps for org 10001. */
	private static JSONObject uno() throws Exception {
		// Throws a JSONException if nothing has yet been recorded for org 10001.
		return server().getCentral().state().getJSONObject("uno").getJSONObject("10001");
	}

	@Test
	void listsAreReadByTheirDecodedListIds() throws Exception {
		String channel = ListType.CHANNEL.constructListId("20001", APP, "101");
		String mailAdmins = ListType.MAIL_CHANNEL_ADMIN.constructListId("20001", APP, "102");
		// Three ids are asked for; the third, with service list id 999, is expected to be unknown
		// and is dropped, leaving 2 in request order.
		JSONArray lists = read("uno_list", "listIds", new JSONArray().put(channel).put(mailAdmins).put(ListType.CHANNEL.constructListId("20001", APP, "999")));
		assertEquals(2, lists.length());
		assertEquals(channel, lists.getJSONObject(0).getString("list_id"));
		// The channel list holds both users, while the mail-channel-admin list holds only 1001.
		assertEquals(List.of("1001", "1002"), lists.getJSONObject(0).getJSONArray("recipientList").toList());
		assertEquals(mailAdmins, lists.getJSONObject(1).getString("list_id"));
		assertEquals(List.of("1001"), lists.getJSONObject(1).getJSONArray("recipientList").toList());
	}

	@Test
	void notificationsAreReadForTheUsersAsked() throws Exception {
		JSONArray notifications = read("uno_notification", "userIds", new JSONArray().put("1001").put("1002"));
		// Three notifications for users 1001 and 1002 together; the third is thread T3 with the
		// ASSIGNMENTS event type.
		assertEquals(3, notifications.length());
		assertEquals("T3", notifications.getJSONObject(2).getString("thread_id"));
		assertEquals(EventType.ASSIGNMENTS.getId(), notifications.getJSONObject(2).getInt("event_type"));
	}

	@Test
	void notificationsAreSentOneOrMany() throws Exception {
		// The mention has a template, actor 1002 and one channel list (101) to notify. The comment
		// below has no template or recipients, only thread T2.
		ZDUNONotification mention = new ZDUNONotification("20001", EventType.MENTIONS, new ZDUNOTemplateId(TemplateId.MENTION)).setActorId("1002")
				.setNotifyTo(List.of(new ZDUNORecipientList(ListType.CHANNEL, "20001", APP, "101")));
		ZDUNONotification comment = new ZDUNONotification("20001", EventType.COMMENTS).setThreadId("T2");
		assertTrue(ZDUNONotificationAPI.sendNotificationData(org, APP, "20001", mention).getResult());
		// The single send and the list send are each recorded as one entry whose resourceObject
		// holds one or two notifications.
		assertTrue(ZDUNONotificationAPI.sendNotificationData(org, APP, "20001", List.of(mention, comment)).getResult());

		JSONArray sent = uno().getJSONArray("notifications");
		// Only the last two entries are read, so notifications recorded earlier do not affect the
		// test.
		JSONObject many = sent.getJSONObject(sent.length() - 1);
		assertEquals(1, sent.getJSONObject(sent.length() - 2).getJSONArray("resourceObject").length());
		assertEquals(APP, many.getString("app_name"));
		// The channel list is sent as its encoded list id, built from the app name, zaaid 20001,
		// list type CHANNEL and service list id 101.
		assertEquals(List.of("*exampleservice*__@20001@__&CHANNEL&__%101%__"), many.getJSONArray("resourceObject").getJSONObject(0).getJSONObject("notifyTo").getJSONArray("listId").toList());
		// Notifications keep their order within a send, so the comment is second.
		assertEquals("T2", many.getJSONArray("resourceObject").getJSONObject(1).getString("thread_id"));
	}

	@Test
	void recipientListsAreCreatedUpdatedAndDeleted() throws Exception {
		ZDUNORecipientList channel = new ZDUNORecipientList(ListType.CHANNEL, "20001", APP, "103", List.of("1001"));
		ZDUNORecipientList group = new ZDUNORecipientList(ListType.IAM_GROUP, "20001", APP, "104", List.of("1002"));
		// The ids are computed the same way the lists are keyed on the server, so the checks below
		// can look them up.
		String channelId = ListType.CHANNEL.constructListId("20001", APP, "103");
		String groupId = ListType.IAM_GROUP.constructListId("20001", APP, "104");

		assertTrue(ZDUNORecipientListAPI.createRecipientList(org, APP, "20001", List.of(channel, group)).getResult());
		// Both lists are recorded under their encoded ids after one create call.
		assertTrue(uno().getJSONObject("lists").keySet().containsAll(Set.of(channelId, groupId)));
		// setAddUsersList returns the list itself, so the update sends the channel list with
		// addUsersList [1002].
		assertTrue(ZDUNORecipientListAPI.updateUsersToRecipientList(org, APP, "20001", channel.setAddUsersList(List.of("1002"))).getResult());
		assertEquals(List.of("1002"), uno().getJSONObject("lists").getJSONObject(channelId).getJSONArray("addUsersList").toList());
		assertTrue(ZDUNORecipientListAPI.deleteRecipientList(org, APP, "20001", channel).getResult());
		// Deleting the channel list leaves only the group list recorded.
		assertEquals(Set.of(groupId), uno().getJSONObject("lists").keySet());

		// A list of direct recipients, which has no list id, is sent with its recipient type.
		assertTrue(ZDUNORecipientListAPI.createRecipientList(org, APP, "20001", new ZDUNORecipientList(UserIdentifier.MAIL, List.of("m1@example.com"))).getResult());
		// The list is recorded with the MAIL identifier's recipient type.
		assertEquals(UserIdentifier.MAIL.getType(), uno().getJSONObject("lists").getJSONObject("").getInt("recipientType"));
	}

	@Test
	void everyListTypesIdDecodesBackToItsParts() throws Exception {
		for (ListType type : ListType.values()) {
			// constructListId takes zaaid, app and service list id in that order; the check below
			// reads them back as type, app, zaaid, id.
			String listId = type.constructListId("20001", "myapp", "55");
			ZDUNORecipientList list = new ZDUNORecipientList(listId);
			// The list id is the failure message, so a failure names the type that did not decode.
			assertEquals(List.of(type, "myapp", "20001", "55"), List.of(list.getListType(), list.getAppName(), list.getZaaid(), list.getServiceListId()), listId);
			// Serializing the parsed list gives back the same id, so encoding and decoding agree
			// both ways.
			assertEquals(listId, list.toJSONObject().getString("list_id"));
		}
	}
}
