/*
 * Answers ZODUNOHandler's recipient-list and notification requests from two fixed, sorted maps.
 * getRecipientList sets members on the list objects it was asked for, and builds new ones only
 * when none were asked. getNotifications keeps only the notifications whose zaaid matches the org
 * id.
 */
package example;

import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneURI;
import com.zoho.zohoone.uno.ZODUNOHandler;
import com.zoho.zohoone.util.uno.ZDUNOConstants.EventType;
import com.zoho.zohoone.util.uno.ZDUNOConstants.ListType;
import com.zoho.zohoone.util.uno.ZDUNOConstants.TemplateId;
import com.zoho.zohoone.vo.uno.ZDUNONotification;
import com.zoho.zohoone.vo.uno.ZDUNORecipientList;
import com.zoho.zohoone.vo.uno.ZDUNOTemplateId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The example product's recipient lists (service list id to member zuids) and its users'
 * notifications, both of account 20001, answered for the ids asked (all of them when none are).
 */
public class ExampleUNOHandler extends ZODUNOHandler {

	/**
	 * TreeMap keeps ids sorted, so the all-lists answer comes in id order: 101, then 102.
	 */
	private final Map<String, List<String>> lists = new TreeMap<>(Map.of("101", List.of("1001", "1002"), "102", List.of("1001")));
	private final Map<String, List<ZDUNONotification>> notifications = new TreeMap<>(Map.of(
			"1001", List.of(notification(EventType.MENTIONS, "1002", "T1"), notification(EventType.COMMENTS, "1002", "T2")),
			"1002", List.of(notification(EventType.ASSIGNMENTS, "1001", "T3"))));

	private static ZDUNONotification notification(EventType eventType, String actorId, String threadId) {
		// Every notification gets zaaid "20001" and the MENTION template, whatever its event type,
		// so only zdOrgId 20001 yields any.
		return new ZDUNONotification("20001", eventType, new ZDUNOTemplateId(TemplateId.MENTION)).setActorId(actorId).setThreadId(threadId);
	}

	/** Each asked list this handler holds, with its members; unknown ids are left out. */
	@Override
	public List<ZDUNORecipientList> getRecipientList(ZohoOneURI zohoOneURI, long zdOrgId, List<ZDUNORecipientList> asked) throws ZohoOneException {
		List<ZDUNORecipientList> result = new ArrayList<>();
		// Only null means all lists; an empty asked list gives an empty result.
		if (asked == null) {
			for (String listId : lists.keySet()) {
				// Members are copied into a new ArrayList, so a caller can change a returned list
				// without touching the held one.
				result.add(new ZDUNORecipientList(ListType.CHANNEL, String.valueOf(zdOrgId), "exampleservice", listId, new ArrayList<>(lists.get(listId))));
			}
		}
		for (ZDUNORecipientList list : asked != null ? asked : List.<ZDUNORecipientList>of()) {
			if (lists.containsKey(list.getServiceListId())) {
				// Asked lists keep their order, and an id asked twice appears twice.
				result.add(list.setRecipientList(new ArrayList<>(lists.get(list.getServiceListId()))));
			}
		}
		return result;
	}

	/** The notifications of the asked users that belong to this org. */
	@Override
	public List<ZDUNONotification> getNotifications(ZohoOneURI zohoOneURI, long zdOrgId, List<String> userIds) throws ZohoOneException {
		List<ZDUNONotification> result = new ArrayList<>();
		// A null userIds means every held user, in sorted order. An empty list gives nothing, and
		// a repeated id repeats its notifications.
		for (String userId : userIds != null ? userIds : new ArrayList<>(notifications.keySet())) {
			for (ZDUNONotification notification : notifications.getOrDefault(userId, List.of())) {
				// zdOrgId is compared as a decimal string: 20001 becomes "20001" and matches, and
				// any other org gets no notifications.
				if (notification.getZaaid().equals(String.valueOf(zdOrgId))) {
					result.add(notification);
				}
			}
		}
		return result;
	}
}
