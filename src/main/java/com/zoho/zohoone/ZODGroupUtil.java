package com.zoho.zohoone;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.vo.ZODGroupMember;
import com.zoho.zohoone.vo.ZohoOneOrg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZODGroupUtil {
	
	public static class GroupAction {
		
		public static final String GROUPS_CREATE = "service.group.create";
		
		public static final String GROUPS_UPDATE = "service.group.update";
		
		public static final String GROUPS_DELETE = "service.group.delete";
		
		public static final String MEMBERS_CREATE = "service.groupmember.create";
		
		public static final String MEMBERS_UPDATE = "service.groupmember.update";
		
		public static final String MEMBERS_DELETE = "service.groupmember.delete";
		
		public static final String GROUPS_SYNC = "service.groups.change.sync";

	}
	
	/**
	 * Maps each visibility to its unified exposure constant; getValue returns that constant's int.
	 */
	public enum GroupVisibility {
		
		PRIVATE(AccountsConstants.UnifiedGroupExposure.PRIVATE),
		
		PUBLIC(AccountsConstants.UnifiedGroupExposure.PUBLIC);
		
		private AccountsConstants.UnifiedGroupExposure groupExposure;
		
		private GroupVisibility (AccountsConstants.UnifiedGroupExposure groupExposure) {
            this.groupExposure = groupExposure;
        }
		
		public int getValue() {
            return groupExposure.getValue();
        }

        /**
         * Returns null for a value with no matching constant, so callers must handle null.
         */
        public static GroupVisibility getInstanceOf(int value) {
            for (GroupVisibility groupExposure : values()) {
                if (groupExposure.getValue() == value) {
                    return groupExposure;
                }
            }
            return null;
        }

	}
	
	public enum GroupType {
		
		IAMGROUP(AccountsConstants.UnifiedGroupType.IAMGROUP),
		
		DEPARTMENT(AccountsConstants.UnifiedGroupType.DEPARTMENT),
		
		ANNOUNCEMENT_ONLY(AccountsConstants.UnifiedGroupType.ANNOUNCEMENT_ONLY);

		private AccountsConstants.UnifiedGroupType groupType;
		
		private GroupType (AccountsConstants.UnifiedGroupType groupType) {
            this.groupType = groupType;
        }
		
		public int getValue() {
            return groupType.getValue();
        }
		
		/**
		 * Returns null when no group type has this value.
		 */
		public static GroupType getInstanceOf(int value) {
            for (GroupType groupType : values()) {
                if (groupType.getValue() == value) {
                    return groupType;
                }
            }
            return null;
        }
	}
	
	public enum GroupMemberRole {
		
		SUPERADMIN(AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN),
		
		ADMIN(AccountsConstants.UnifiedGroupMemberRole.ADMIN),

		MODERATOR(AccountsConstants.UnifiedGroupMemberRole.MODERATOR),

		MEMBER(AccountsConstants.UnifiedGroupMemberRole.MEMBER),
		
		VIEWER(AccountsConstants.UnifiedGroupMemberRole.VIEWER);

		private AccountsConstants.UnifiedGroupMemberRole groupMemberRole;
		
		private GroupMemberRole (AccountsConstants.UnifiedGroupMemberRole groupMemberRole) {
            this.groupMemberRole = groupMemberRole;
        }
		
		public int getValue() {
            return groupMemberRole.getValue();
        }


        /**
         * Returns null when no role has this value.
         */
        public static GroupMemberRole getInstanceOf(int value) {
            for (GroupMemberRole groupMemberRole : values()) {
                if (groupMemberRole.getValue() == value) {
                    return groupMemberRole;
                }
            }
            return null;
        }

	}
	
	private static final String URI_ZOID_PLACEHOLDER = "%zoid%";
	
	private static final String GROUPSBASEURL = "/serviceinteg/orgs/%zoid%/groups/";

	public static final int BULK_OPERATION_THRESHOLD_LIMIT = 500;
	
	

	/**
	 * Converts members to a list of their zuids, or email ids where no zuid is set.
	 * 
	 * @param membersList
	 *            Members as a List of ZODGroupMember or a JSONArray
	 * @return List of String
	 */
	public static List<String> convertsUsersJSONtoStringList(Object membersList) {
		// A null or unrecognised input falls through to an empty array. An empty list also becomes
		// empty, because toGroupMembersJson returns null for it.
		JSONArray listOfMembers = null;
		if (membersList instanceof List) {
			listOfMembers = (membersList != null) ? ZODGroupUtil.toGroupMembersJson((List<ZODGroupMember>) membersList) : new JSONArray();
		}
		else if (membersList instanceof JSONArray) {
			listOfMembers = (membersList != null) ? (JSONArray) membersList : new JSONArray();
		}
		if (listOfMembers == null) {
			listOfMembers = new JSONArray();
		}
		List<String> idsList = new ArrayList<>(listOfMembers.length());
		for (int i = 0; i < listOfMembers.length(); i++) {
			JSONObject memberJSON = listOfMembers.optJSONObject(i);
			// A member with a zuid is listed by zuid; otherwise its email_id is used, which gives
			// an empty string if that is absent.
			if (memberJSON.optLong("zuid", -1l) != -1) {
				idsList.add(memberJSON.optString("zuid"));
			} else {
				idsList.add(memberJSON.optString("email_id"));
			}
		}

		return idsList;
	}

	
	/**
	 * Get Zoho One Organization
	 * <br>
	 * This method is used to get the zoho one organization
	 * 
	 * @param orgId
	 *        Organization Id
	 * @param zoid
	 *        Zoho One Organization Id
	 * @return ZohoOneOrg
	 *         Zoho One Organization Instance
	 */
	public static ZohoOneOrg getZohoOneOrg(long orgId, long zoid) throws Exception {
		ZohoOneOrg zoOrg = null;
		// A valid orgId wins and loads the full org. Otherwise an org holding only the zoid is
		// built.
		if (ZODUtil.isValidZid(orgId)) {
			zoOrg = ZohoOneAPIUtil.getZohoOneOrgByOrgId(orgId);
		} else if (ZODUtil.isValidZid(zoid)) {
			zoOrg = new ZohoOneOrg();
			zoOrg.setZoid(zoid);
		} else {
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		return zoOrg;
	}
	
	/**
	 * Get Base Url.
	 * <br>
	 * This method is used return the Groups API base url.
	 * 
	 * @param orgId
	 *        Org id
	 * @return gets the Groups API request url
	 */
	public static String getGroupsAPIBaseUrl(long orgId) {
		// The placeholder is replaced with orgId; for example, orgId 123 gives
		// ".../serviceinteg/orgs/123/groups/".
		return (ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL() + GROUPSBASEURL).replaceAll(URI_ZOID_PLACEHOLDER, String.valueOf(orgId));
	}	


	public static JSONArray toGroupMembersJson(List<ZODGroupMember> membersList) {
		// Returns null for an empty list, not an empty array.
		if(ZODUtil.isEmpty(membersList)){
			return null;
		}
		JSONArray membersArray = new JSONArray();
		for (int i = 0; i < membersList.size(); i++) {
			ZODGroupMember groupMember = membersList.get(i);
			membersArray.put(groupMember.toJSONObject());
		}
		return membersArray;
	}
	
	/**
	 * Get Unified Group id or zgid.
	 * 
	 * @param zoOrg
	 *        ZohoOneOrg value.
	 * @param resourceId
	 *        Service Resource Id
	 * @return long
	 *         Zgid, or -1 if no group is found
	 * @throws ZohoOneException
	 *            If the group cannot be fetched.
	 */
	public static long getZGIDUsingResourceId(ZohoOneOrg zoOrg, String resourceId) throws ZohoOneException {
		Group group = getGroup(zoOrg, resourceId);
		// -1 means no group matched the resource id.
		return IAMUtil.isValid(group) ? group.getZGID() : -1;
	}

	/**
	 * 
	 * Get API Identifier.
	 * <br>
	 * Used to get API identifier.
	 * 
	 * @param zoOrg
	 *        ZohoOneOrg value.
	 * @return long
	 *         Org id if valid, otherwise zoid
	 * @throws ZohoOneException
	 *            If the org is not valid.
	 */
	public static long getAPIIdentifier(ZohoOneOrg zoOrg) throws ZohoOneException {
		if (IAMUtil.isValid(zoOrg)) {
			// Prefers the orgId and falls back to the zoid only when the orgId is not valid.
			return ZODUtil.isValidZid(zoOrg.getOrgId()) ? zoOrg.getOrgId() : zoOrg.getZoid();
		}
		throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA, "zoorg");
	}


	/**
	 * Get Group
	 * <br>
	 * Used to get the Group object based on the resource id
	 * 
	 * 
	 * @param resourceId
	 *        Resource Id
	 * @return Group
	 *         Group instance
	 * @throws ZohoOneException
	 *            If the group cannot be fetched.
	 */
	public static Group getGroup(ZohoOneOrg zoOrg, String resourceId) throws ZohoOneException{	
		try {
			long zoid = zoOrg.getZoid();
			if(ZODUtil.isValidZid(zoid)){	
				// The resource id is parsed as a long. When several groups match, only the first
				// is returned.
				List<Group> groups = IAMProxy._getIAMInstance().getGroupAPI().getGroupsbyServiceResourceid(zoid, ZODUtil.getLong(resourceId));
				return ZODUtil.isEmpty(groups) ? null : groups.get(0);
			} else {
				throw new ZohoOneException(ErrorCode.INVALID_ZOID);
			}
		} catch (Exception e) {
			// Every failure, including the INVALID_ZOID thrown above, reaches callers wrapped as
			// UNKNOWN_ERROR.
			throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, e);
		} 
	}
	
}
