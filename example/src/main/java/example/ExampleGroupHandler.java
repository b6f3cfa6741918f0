/*
 * Keeps groups in memory as one JSON per zaaid, mapping resource id to the group's JSON, and keeps
 * members in a separate map keyed by resource id alone, each a JSON from member id to member JSON.
 * Every call that names a group goes through group(), so an unknown resource id fails with
 * GROUP_NOT_EXIST before members are touched. New groups get resource ids from a counter starting
 * at 70101. A group's stored JSON never carries its members, which live only in the members map.
 */
package example;

import com.zoho.zohoone.ZODGroupHandler;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.ZohoOneURI;
import com.zoho.zohoone.ZohoOneUtil.Action;
import com.zoho.zohoone.vo.ZODGroup;
import com.zoho.zohoone.vo.ZODGroupMember;
import com.zoho.zohoone.vo.ZODResourceObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The example product's groups, kept in memory per zaaid by resource id, and their members by
 * resource id and zuid (or email). Group 70001 of account 20001 is there from the start.
 */
public class ExampleGroupHandler extends ZODGroupHandler {

	private final Map<Long, JSONObject> groups = new ConcurrentHashMap<>();
	/**
	 * Keyed by resource id only; ids drawn from the one counter differ across accounts, so a
	 * group's members are found without its zaaid.
	 */
	private final Map<String, JSONObject> members = new ConcurrentHashMap<>();
	/**
	 * Starts above the seeded group 70001, so created ids never collide with it.
	 */
	private final AtomicLong nextId = new AtomicLong(70101);

	public ExampleGroupHandler() {
		// Seeds account 20001 with group 70001; that group has no entry in the members map until
		// members are added.
		groups.put(20001L, new JSONObject().put("70001", new JSONObject("{resource_id:'70001', group_name:'Example group', group_type:1, group_visibility:1}")));
	}

	private JSONObject groups(long zaaid) {
		return groups.computeIfAbsent(zaaid, key -> new JSONObject());
	}

	/** The stored group; an unknown one is GROUP_NOT_EXIST. */
	private JSONObject group(long zaaid, String resourceId) throws ZohoOneException {
		JSONObject group = groups(zaaid).optJSONObject(resourceId);
		if (group == null) {
			throw new ZohoOneException(ErrorCode.GROUP_NOT_EXIST, resourceId);
		}
		return group;
	}

	private JSONObject members(long zaaid, String resourceId) throws ZohoOneException {
		// Called only for its check: an unknown group throws GROUP_NOT_EXIST before its member map
		// is created.
		group(zaaid, resourceId);
		return members.computeIfAbsent(resourceId, key -> new JSONObject());
	}

	@Override
	public String createGroup(ZohoOneURI zohoOneURI, long zaaid, ZODGroup group) throws ZohoOneException {
		// Names are compared exactly and only within this zaaid, so "Sales" and "sales" can both
		// exist, and two accounts can share a name.
		for (String resourceId : groups(zaaid).keySet()) {
			if (groups(zaaid).getJSONObject(resourceId).getString("group_name").equals(group.getGroupName())) {
				throw new ZohoOneException(ErrorCode.GROUP_ALREADY_EXIST, group.getGroupName());
			}
		}
		String resourceId = String.valueOf(nextId.getAndIncrement());
		JSONObject json = group.setResourceId(resourceId).toJSONObject();
		// Members are stripped from the stored JSON and go to the members map through
		// updateGroupMembers instead.
		json.remove("members");
		groups(zaaid).put(resourceId, json);
		if (group.getGroupMembers() != null) {
			// The group is stored before its members are added, because updateGroupMembers checks
			// that the group exists.
			updateGroupMembers(zohoOneURI, zaaid, resourceId, group.getGroupMembers());
		}
		return resourceId;
	}

	@Override
	public boolean updateGroup(ZohoOneURI zohoOneURI, long zaaid, String resourceId, ZODGroup group) throws ZohoOneException {
		group(zaaid, resourceId);
		// Replaces the stored JSON wholesale, so keys set earlier by updateGroupAttribute or
		// handleGroupAssociation remain only if the new group's JSON carries them.
		JSONObject json = group.setResourceId(resourceId).toJSONObject();
		json.remove("members");
		groups(zaaid).put(resourceId, json);
		return true;
	}

	@Override
	public boolean deleteGroup(ZohoOneURI zohoOneURI, long zaaid, String resourceId) throws ZohoOneException {
		// Members are removed first and unconditionally; for an unknown group this returns false
		// without throwing.
		members.remove(resourceId);
		return groups(zaaid).remove(resourceId) != null;
	}

	/** Copies the object's keys (group_visibility, group_type, ...) onto the group, which must stay valid. */
	@Override
	public boolean updateGroupAttribute(ZohoOneURI zohoOneURI, long zaaid, String resourceId, Action action, ZODResourceObject resourceObject) throws ZohoOneException {
		// Works on a copy, so the stored group is replaced only after the new ZODGroup has been
		// built from it.
		JSONObject updated = new JSONObject(group(zaaid, resourceId).toMap());
		JSONObject attributes = resourceObject.toJSONObject();
		for (String key : attributes.keySet()) {
			// resource_id and group_name always keep their stored values; every other key given
			// overwrites.
			if (!key.equals("resource_id") && !key.equals("group_name")) {
				updated.put(key, attributes.get(key));
			}
		}
		// Rebuilding through ZODGroup stores the group in the form that type writes, just as
		// createGroup and updateGroup do.
		groups(zaaid).put(resourceId, new ZODGroup(updated).toJSONObject());
		return true;
	}

	@Override
	public List<ZODGroup> getGroups(ZohoOneURI zohoOneURI, long zaaid) throws ZohoOneException {
		List<ZODGroup> list = new ArrayList<>();
		for (String resourceId : groups(zaaid).keySet()) {
			// Each group is returned as a copy, so changing it does not change the store.
			list.add(new ZODGroup(new JSONObject(groups(zaaid).getJSONObject(resourceId).toMap())));
		}
		return list;
	}

	@Override
	public void updateGroupMembers(ZohoOneURI zohoOneURI, long zaaid, String resourceId, List<ZODGroupMember> groupMembers) throws ZohoOneException {
		JSONObject map = members(zaaid, resourceId);
		for (ZODGroupMember member : groupMembers) {
			// Keyed by getId, so adding the same member again replaces it.
			map.put(member.getId(), member.toJSONObject());
		}
	}

	@Override
	public void deleteGroupMembers(ZohoOneURI zohoOneURI, long zaaid, String resourceId, List<ZODGroupMember> groupMembers) throws ZohoOneException {
		JSONObject map = members(zaaid, resourceId);
		for (ZODGroupMember member : groupMembers) {
			// Ids not in the group are ignored.
			map.remove(member.getId());
		}
	}

	@Override
	public List<ZODGroupMember> getGroupMembers(ZohoOneURI zohoOneURI, long zaaid, String resourceId) throws ZohoOneException {
		List<ZODGroupMember> list = new ArrayList<>();
		JSONObject map = members(zaaid, resourceId);
		for (String id : map.keySet()) {
			list.add(new ZODGroupMember(new JSONObject(map.getJSONObject(id).toMap())));
		}
		return list;
	}

	/** Each object's resource_id is a parent the group is associated with (added) or dissociated from (removed). */
	@Override
	public boolean handleGroupAssociation(ZohoOneURI zohoOneURI, long zaaid, String resourceId, Action action, List<ZODResourceObject> objects) throws ZohoOneException {
		JSONObject group = group(zaaid, resourceId);
		// toList gives a plain list that is edited here and then written back as a new array.
		List<Object> parents = group.has("parent_resource_ids") ? group.getJSONArray("parent_resource_ids").toList() : new ArrayList<>();
		for (ZODResourceObject object : objects != null ? objects : List.<ZODResourceObject>of()) {
			String parent = object.getString("resource_id");
			// Removing first keeps each parent at most once. Associating p1 twice still leaves
			// [p1], dissociating an absent parent does nothing, and any action other than
			// GROUP_ASSOCIATE only removes.
			parents.remove(parent);
			if (action == Action.GROUP_ASSOCIATE) {
				parents.add(parent);
			}
		}
		group.put("parent_resource_ids", new JSONArray(parents));
		return true;
	}
}
