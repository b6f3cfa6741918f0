/*
 * Acts as the product's whole account back end in memory. Each zid maps to one JSON holding scalar
 * account keys plus nested maps for members, invitations, org domains, app properties, permissions
 * and logs. Nearly every call starts with account(zid), which turns an unknown zid into
 * INVALID_REQUST_DATA, or with part(), which creates a nested map on first use; the call then
 * reads or changes that JSON in place. Members are keyed by zuid string and invitations by email,
 * and confirmInvitation moves entries from the second to the first. The module handlers are
 * returned as classes.
 */
package example;

import com.zoho.accounts.AccountsConstants;
import com.zoho.zohoone.ZODGroupHandler;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZOClientPortalHandler;
import com.zoho.zohoone.ZOIntegrationHandler;
import com.zoho.zohoone.ZOWidgetHandler;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.ZohoOneHandler;
import com.zoho.zohoone.ZohoOneURI;
import com.zoho.zohoone.ZohoOneUtil;
import com.zoho.zohoone.ZohoOneUtil.Action;
import com.zoho.zohoone.ZohoOneUtil.Operation;
import com.zoho.zohoone.audit.ZODAuditHandler;
import com.zoho.zohoone.uno.ZODUNOHandler;
import com.zoho.zohoone.vo.ZODAppLicense;
import com.zoho.zohoone.vo.ZODAppMember;
import com.zoho.zohoone.vo.ZODCreatorCustomApp;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.ZODOrgDomain;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZohoOneAccount;
import com.zoho.zohoone.vo.ZohoOneAccountMember;
import com.zoho.zohoone.vo.ZohoOneOrg;
import com.zoho.zohoone.vo.ZohoOneUser;
import com.zoho.zohoone.ziaagent.ZDAgentStudioHandler;

import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The example product's ZohoOneHandler. It keeps its accounts in memory, one JSON per zid: the
 * account's own keys (domain, display_name, bundle_id, ...) plus maps for its members (by zuid),
 * invitations (by email), org domains (by name), app properties and the rest, and answers every
 * call from them. Account 20001 of the sign-in stand-in's data is there from the start.
 */
public class ExampleHandler extends ZohoOneHandler {

	/**
	 * Keys under which part() keeps each nested map inside an account's JSON.
	 */
	static final String MEMBERS = "members";
	static final String INVITATIONS = "invitations";
	static final String ORG_DOMAINS = "org_domains";
	static final String APP_PROPERTIES = "app_properties";
	/**
	 * PERMISSIONS maps a permission id to an array of the zuid strings that hold it.
	 */
	static final String PERMISSIONS = "permissions";

	/**
	 * Concurrent only for the zid lookup; the JSON objects inside are changed in place without
	 * locking.
	 */
	private final Map<Long, JSONObject> accounts = new ConcurrentHashMap<>();
	/**
	 * Starts just above the seeded account 20001, so created zids never collide with it.
	 */
	private final AtomicLong nextZid = new AtomicLong(20002);

	public ExampleHandler() {
		// Member keys are strings while the stored zuid values are numbers; every lookup converts
		// with String.valueOf.
		JSONObject members = new JSONObject()
				.put("1001", new JSONObject("{zuid:1001, email_id:'admin@example.com', user_role:1, is_admin:true, is_active:true}"))
				.put("1002", new JSONObject("{zuid:1002, email_id:'member@example.com', user_role:3, is_active:true}"));
		accounts.put(20001L, new JSONObject().put("zid", 20001).put("domain", "example").put("display_name", "Example")
				.put("bundle_id", 10001).put(MEMBERS, members)
				.put(PERMISSIONS, new JSONObject("{manage_reports:['1001'], export_data:['1001','1002']}"))
				.put("licenses", new JSONArray("[{license_id:'L-20001', planname:'Standard', payment_mode:'monthly', users_allowed:10}]")));
	}

	/** The stored account of zid; an unknown zid is INVALID_REQUST_DATA. */
	JSONObject account(long zid) throws ZohoOneException {
		JSONObject account = accounts.get(zid);
		if (account == null) {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA, "No account " + zid);
		}
		return account;
	}

	/** The account's map under key, created empty on first use. */
	JSONObject part(long zid, String key) throws ZohoOneException {
		JSONObject account = account(zid);
		// Because the map is created here, reads such as getAllOrgDomains also add an empty map to
		// the account.
		if (!account.has(key)) {
			account.put(key, new JSONObject());
		}
		return account.getJSONObject(key);
	}

	/**
	 * Collects the map's values in whatever order keySet gives.
	 */
	static JSONArray values(JSONObject map) {
		JSONArray values = new JSONArray();
		for (String key : map.keySet()) {
			values.put(map.get(key));
		}
		return values;
	}

	/** Sets key to value on each entry of ids; true when every id was there. */
	private static boolean setAll(JSONObject map, Object[] ids, String key, Object value) {
		// Every id is visited even after a miss, so known entries are set while the result is
		// still false; for example, ids [1001, 9999] set 1001 and return false.
		boolean all = true;
		for (Object id : ids) {
			JSONObject entry = map.optJSONObject(String.valueOf(id));
			all &= entry != null;
			if (entry != null) {
				entry.put(key, value);
			}
		}
		return all;
	}

	/**
	 * Returns into, so callers can merge and use the result in one expression.
	 */
	static JSONObject merge(JSONObject into, JSONObject from) {
		ZODUtil.mergeJSONObjects(into, from);
		return into;
	}

	/** The entries of those ids that the map holds, in the order asked. */
	private static List<JSONObject> entries(JSONObject map, Object[] ids) {
		List<JSONObject> list = new ArrayList<>();
		for (Object id : ids) {
			// Ids are turned into strings, so both Long zuids and String emails work as keys.
			JSONObject entry = map.optJSONObject(String.valueOf(id));
			if (entry != null) {
				list.add(entry);
			}
		}
		return list;
	}

	/**
	 * Missing ids are skipped, as in entries.
	 */
	private static List<ZODAppMember> appMembers(JSONObject map, Object[] ids) throws ZohoOneException {
		List<ZODAppMember> list = new ArrayList<>();
		for (JSONObject entry : entries(map, ids)) {
			list.add(new ZODAppMember(entry));
		}
		return list;
	}

	/** Stores each member under its zuid, active, and marked admin or not when isAdmin is given. */
	private static void addMembers(JSONObject map, List<ZohoOneAccountMember> members, Boolean isAdmin) {
		for (ZohoOneAccountMember member : members != null ? members : List.<ZohoOneAccountMember>of()) {
			// putOpt leaves is_admin out when isAdmin is null, and put replaces any member already
			// stored under that zuid, so an earlier is_admin is lost.
			map.put(String.valueOf(member.getZuid()), member.toJSON().putOpt("is_admin", isAdmin).put("is_active", true));
		}
	}

	/** The key of the stored member that is this member: its zuid, else (given by email only) the one of its email_id; null if none. */
	private static String memberKey(JSONObject members, ZODAppMember member) {
		if (member.getZuid() != null) {
			// When a zuid is given, only an exact key match counts and the email is not tried.
			return members.has(member.getZuid()) ? member.getZuid() : null;
		}
		for (String key : members.keySet()) {
			// A null email never matches, and the first member whose email_id is equal wins.
			if (member.getEmailId() != null && member.getEmailId().equals(members.getJSONObject(key).optString("email_id"))) {
				return key;
			}
		}
		return null;
	}

	private static long currentZuid() {
		ZohoOneUser user = ZohoOneUtil.getCurrentZohoOneUser();
		// Gives -1 when no user is signed in, so holds() finds that zuid only if "-1" is in a
		// permission array.
		return user == null ? -1 : user.getZuid();
	}

	// Accounts

	@Override
	public long createAccount(ZohoOneURI oneURI, ZohoOneAccount account, List<ZohoOneAccountMember> admins, List<ZohoOneAccountMember> members, JSONObject params) throws ZohoOneException {
		String domain = account.getDomainName();
		// Checked across all accounts, case-insensitively; a null domain skips the check.
		if (domain != null && isDomainExists(oneURI, domain, params)) {
			throw new ZohoOneException(ErrorCode.DOMAIN_ALREADY_EXIST);
		}
		long zid = nextZid.getAndIncrement();
		// The bundle org of the current request; bundle_id becomes -1 when there is none.
		ZohoOneOrg org = ZohoOneUtil.getOneHandlerRequestBundleOrg();
		JSONObject json = account.toJSON().put("zid", zid).put("bundle_id", org != null ? org.getOrgId() : -1);
		// Admins are not kept in the account's own keys but go into the members map with is_admin
		// true.
		json.remove("admins");
		JSONObject memberMap = new JSONObject();
		addMembers(memberMap, admins, true);
		// Admins are added first, so a zuid present in both lists ends up stored with is_admin
		// false.
		addMembers(memberMap, members, false);
		accounts.put(zid, json.put(MEMBERS, memberMap));
		return zid;
	}

	@Override
	public boolean updateAccount(ZohoOneURI oneURI, long zid, ZohoOneAccount account, JSONObject params) throws ZohoOneException {
		// zid is forced into the incoming JSON so the merge cannot change the stored zid.
		merge(account(zid), account.toJSON().put("zid", zid));
		return true;
	}

	@Override
	public boolean updateAccountInfo(ZohoOneURI oneURI, long zid, String action, JSONObject accountInfo) throws ZohoOneException {
		// One stored value per action, replaced on each call and read back by getAccountInfo for
		// other actions.
		part(zid, "account_info").put(action, accountInfo);
		return true;
	}

	/** "members" and "pending_users" list those; "info" gives the account's own keys; others what updateAccountInfo stored. */
	@Override
	public JSONObject getAccountInfo(ZohoOneURI oneURI, long zid, String action, JSONObject params) throws ZohoOneException {
		JSONObject account = account(zid);
		Object info;
		if (ZohoOneUtil.AccountAction.MEMBERS.equals(action)) {
			info = values(part(zid, MEMBERS));
		} else if (ZohoOneUtil.AccountAction.PENDING_USERS.equals(action)) {
			info = values(part(zid, INVITATIONS));
		} else if (ZohoOneUtil.AccountAction.INFO.equals(action)) {
			JSONObject own = new JSONObject();
			for (String key : account.keySet()) {
				// Nested maps and arrays (members, permissions, licenses, logs) are left out, so
				// only scalar keys remain; for 20001 these are zid, domain, display_name and
				// bundle_id.
				if (!(account.get(key) instanceof JSONObject) && !(account.get(key) instanceof JSONArray)) {
					own.put(key, account.get(key));
				}
			}
			info = own;
		} else {
			// Null when the action was never stored, and putting null then leaves the key out of
			// the answer.
			info = part(zid, "account_info").opt(action);
		}
		return new JSONObject().put(action, info);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends ZODResourceObject> List<T> getAccountInfo(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, String action) throws ZohoOneException {
		List<T> list = new ArrayList<>();
		// The unchecked cast lets callers ask for any T, but the element is always a plain
		// ZODResourceObject.
		list.add((T) new ZODResourceObject(getAccountInfo(oneURI, zid, action, null)));
		return list;
	}

	@Override
	public boolean changeDomainName(ZohoOneURI oneURI, long zid, String domainName, JSONObject params) throws ZohoOneException {
		JSONObject account = account(zid);
		// Setting the account's current domain again skips the existence check, since the account
		// itself would match it.
		if (!domainName.equals(account.optString("domain")) && isDomainExists(oneURI, domainName, params)) {
			throw new ZohoOneException(ErrorCode.DOMAIN_ALREADY_EXIST);
		}
		account.put("domain", domainName);
		return true;
	}

	@Override
	public boolean isDomainExists(ZohoOneURI oneURI, String domain, JSONObject params) {
		// Scans every account and compares case-insensitively, so "Example" clashes with
		// "example".
		return accounts.values().stream().anyMatch(account -> domain.equalsIgnoreCase(account.optString("domain")));
	}

	@Override
	public boolean updateLogo(ZohoOneURI oneURI, long zid, String logoURL, JSONObject params) throws ZohoOneException {
		account(zid).put("logo_url", logoURL);
		return true;
	}

	@Override
	public boolean deleteLogo(ZohoOneURI oneURI, long zid, JSONObject params) throws ZohoOneException {
		// False when no logo was set.
		return account(zid).remove("logo_url") != null;
	}

	@Override
	public boolean updateFavicon(ZohoOneURI oneURI, long zid, String faviconURL, JSONObject params) throws ZohoOneException {
		account(zid).put("favicon_url", faviconURL);
		return true;
	}

	@Override
	public boolean deleteFavicon(ZohoOneURI oneURI, long zid, JSONObject params) throws ZohoOneException {
		return account(zid).remove("favicon_url") != null;
	}

	/** For each zuid, the accounts (zid and domain) it is a member of. */
	@Override
	public Map<Long, List<JSONObject>> getUsedAccounts(ZohoOneURI oneURI, Long[] zuids, JSONObject params) {
		Map<Long, List<JSONObject>> used = new HashMap<>();
		for (Long zuid : zuids) {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject account : accounts.values()) {
				// Zuid keys are strings, so the Long is converted before the lookup; every account
				// is scanned once per zuid.
				if (account.getJSONObject(MEMBERS).has(String.valueOf(zuid))) {
					list.add(new JSONObject().put("zid", account.get("zid")).put("domain", account.opt("domain")));
				}
			}
			used.put(zuid, list);
		}
		return used;
	}

	@Override
	public long getBundleID(long zid) {
		JSONObject account = accounts.get(zid);
		// Gives -1 for an unknown zid or a missing bundle_id, where the other zid lookups throw.
		return account == null ? -1 : account.optLong("bundle_id", -1);
	}

	@Override
	public AccountsConstants.OrgType getOrgType() {
		return AccountsConstants.OrgType.SERVICE_APP;
	}

	/** Account info can be read without a signed-in user when the request says unauth_call. */
	@Override
	public Map<Action, List<Operation>> getUnauthCallActions() {
		return Map.of(Action.ACCOUNT_INFO, List.of(Operation.READ));
	}

	// Members

	@Override
	public boolean updateMembers(ZohoOneURI oneURI, long zid, List<ZohoOneAccountMember> members, JSONObject params) throws ZohoOneException {
		// Passing null for isAdmin leaves is_admin out, and each member replaces any stored under
		// its zuid.
		addMembers(part(zid, MEMBERS), members, null);
		return true;
	}

	@Override
	public void updateMembers(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		JSONObject map = part(zid, MEMBERS);
		for (ZODAppMember member : members) {
			String key = memberKey(map, member);
			map.put(key != null ? key : member.getId(), key != null ? merge(map.getJSONObject(key), member.toJSONObject()) : member.toJSONObject());
		}
	}

	/** One error object (MEMBER_ALREADY_EXIST) for each given member the account already has. */
	@Override
	public List<ZODErrorObject> validateAppMembers(ZohoOneURI oneURI, long zid, String action, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		List<ZODErrorObject> errors = new ArrayList<>();
		for (ZODAppMember member : members != null ? members : List.<ZODAppMember>of()) {
			// Matches the same way memberKey does: by zuid, or by email when no zuid is given.
			if (memberKey(part(zid, MEMBERS), member) != null) {
				errors.add(new ZODErrorObject(ErrorCode.MEMBER_ALREADY_EXIST).setErrorMessage(member.getId()));
			}
		}
		return errors;
	}

	@Override
	public boolean deleteMember(ZohoOneURI oneURI, long zid, long zuid, JSONObject params) throws ZohoOneException {
		// False when the zuid was not a member.
		return part(zid, MEMBERS).remove(String.valueOf(zuid)) != null;
	}

	@Override
	public void deleteMember(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, ZODAppMember member) throws ZohoOneException {
		String key = memberKey(part(zid, MEMBERS), member);
		if (key != null) {
			part(zid, MEMBERS).remove(key);
		}
	}

	@Override
	public void deleteMembers(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		for (ZODAppMember member : members) {
			deleteMember(oneURI, zid, needCurrentUserValidation, member);
		}
	}

	@Override
	public boolean changeMemberStatus(ZohoOneURI oneURI, long zid, Long[] zuids, boolean enable, JSONObject params) throws ZohoOneException {
		// Unknown zuids make the result false but do not stop the others from changing.
		return setAll(part(zid, MEMBERS), zuids, "is_active", enable);
	}

	@Override
	public void changeMemberStatus(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		JSONObject map = part(zid, MEMBERS);
		for (ZODAppMember member : members) {
			String key = memberKey(map, member);
			if (key != null) {
				// optBoolean gives false when the incoming member has no is_active, so such a
				// member is disabled.
				map.getJSONObject(key).put("is_active", member.toJSONObject().optBoolean("is_active"));
			}
		}
	}

	@Override
	public List<JSONObject> getMembersInfo(ZohoOneURI oneURI, long zid, String action, JSONObject params, Long[] zuids) throws ZohoOneException {
		// Gives back the stored objects themselves, so changes the caller makes to them reach the
		// store.
		return entries(part(zid, MEMBERS), zuids);
	}

	@Override
	public List<JSONObject> getMembersInfo(ZohoOneURI oneURI, long zid, String action, JSONObject params, String[] emails) throws ZohoOneException {
		// Emails are looked up among invitations, because invitations are keyed by email.
		return entries(part(zid, INVITATIONS), emails);
	}

	@Override
	public List<ZODAppMember> getMembersInfo(ZohoOneURI oneURI, long zid, String action, boolean needCurrentUserValidation, String[] zuids) throws ZohoOneException {
		return appMembers(part(zid, MEMBERS), zuids);
	}

	@Override
	public List<ZODAppMember> getPendingMembersInfo(ZohoOneURI oneURI, long zid, String action, boolean needCurrentUserValidation, String[] emails) throws ZohoOneException {
		return appMembers(part(zid, INVITATIONS), emails);
	}

	/** Merges each entry into the member of its zuid; returns the members it changed. */
	@Override
	public List<JSONObject> updateMembersInfo(ZohoOneURI oneURI, long zid, String action, List<JSONObject> dataList) throws ZohoOneException {
		List<JSONObject> updated = new ArrayList<>();
		for (JSONObject data : dataList) {
			// Entries without a known zuid are skipped rather than refused.
			JSONObject member = part(zid, MEMBERS).optJSONObject(data.optString("zuid"));
			if (member != null) {
				updated.add(merge(member, data));
			}
		}
		return updated;
	}

	@Override
	public boolean changeOwner(ZohoOneURI oneURI, long zid, ZohoOneAccountMember newOwner, JSONObject params) throws ZohoOneException {
		return setOwner(zid, String.valueOf(newOwner.getZuid()));
	}

	@Override
	public void changeOwner(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, ZODAppMember newOwner) throws ZohoOneException {
		// memberKey gives null for a non-member, which setOwner turns into INVALID_REQUST_DATA.
		setOwner(zid, memberKey(part(zid, MEMBERS), newOwner));
	}

	private boolean setOwner(long zid, String zuid) throws ZohoOneException {
		if (zuid == null || !part(zid, MEMBERS).has(zuid)) {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA, "Not a member: " + zuid);
		}
		// The owner is kept as the zuid string.
		account(zid).put("owner", zuid);
		return true;
	}

	/** conflict_zuids maps an old zuid to the new one; the member moves to the new zuid. */
	@Override
	public void updateZUID(ZohoOneURI oneURI, long zid, JSONObject conflictZuids) throws ZohoOneException {
		JSONObject members = part(zid, MEMBERS);
		for (String oldZuid : conflictZuids.keySet()) {
			// Each old key is removed before the new one is written, so mapping onto an existing
			// zuid replaces that member. For example, {"1002":"1003"} moves member 1002 to key
			// "1003" with zuid "1003".
			Object member = members.remove(oldZuid);
			if (member != null) {
				String newZuid = conflictZuids.getString(oldZuid);
				members.put(newZuid, ((JSONObject) member).put("zuid", newZuid));
			}
		}
	}

	@Override
	public boolean syncUsersInfo(ZohoOneURI oneURI, long zid, JSONArray users) {
		// An unknown zid is matched against an empty map instead of throwing, so it returns false
		// for any non-empty users array.
		JSONObject members = accounts.containsKey(zid) ? accounts.get(zid).getJSONObject(MEMBERS) : new JSONObject();
		boolean all = true;
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			JSONObject member = members.optJSONObject(user.optString("zuid"));
			// As in setAll, every user is tried, and one miss makes the result false.
			all &= member != null;
			if (member != null) {
				merge(member, user);
			}
		}
		return all;
	}

	@Override
	public boolean isServiceAdmin(long zid, long zuid) throws ZohoOneException {
		JSONObject member = part(zid, MEMBERS).optJSONObject(String.valueOf(zuid));
		// optBoolean is false for members without is_admin, such as those added through
		// updateMembers.
		return member != null && member.optBoolean("is_admin");
	}

	// Invitations

	@Override
	public boolean updatePendingMember(ZohoOneURI oneURI, long zid, String email, String firstName, String lastName, ZohoOneAccountMember member, JSONObject params) throws ZohoOneException {
		// Replaces any invitation for this email; the given email, names and is_active override
		// whatever the member JSON held.
		part(zid, INVITATIONS).put(email, member.toJSON().put("email_id", email).put("first_name", firstName).put("last_name", lastName).put("is_active", true));
		return true;
	}

	@Override
	public void updatePendingMembers(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> invitations) throws ZohoOneException {
		JSONObject map = part(zid, INVITATIONS);
		for (ZODAppMember invitation : invitations) {
			// Keyed by email, so an invitation already there is replaced, not merged.
			map.put(invitation.getEmailId(), invitation.toJSONObject());
		}
	}

	@Override
	public boolean isInvitedMember(ZohoOneURI oneURI, long zid, String email) throws ZohoOneException {
		return part(zid, INVITATIONS).has(email);
	}

	/** The invitation becomes a member under the signed-in zuid. */
	@Override
	public boolean confirmInvitation(ZohoOneURI oneURI, long zid, long zuid, String email, JSONObject params) throws ZohoOneException {
		JSONObject invitation = (JSONObject) part(zid, INVITATIONS).remove(email);
		// The invitation JSON becomes the member under the given zuid and keeps its email and
		// names.
		part(zid, MEMBERS).put(String.valueOf(zuid), invitation.put("zuid", zuid).put("is_confirmed", true));
		return true;
	}

	@Override
	public boolean deleteInvitation(ZohoOneURI oneURI, long zid, String email, JSONObject params) throws ZohoOneException {
		return part(zid, INVITATIONS).remove(email) != null;
	}

	@Override
	public void deleteInvitation(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, ZODAppMember invitation) throws ZohoOneException {
		// Unknown emails are ignored.
		part(zid, INVITATIONS).remove(invitation.getEmailId());
	}

	@Override
	public void deleteInvitations(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> invitations) throws ZohoOneException {
		for (ZODAppMember invitation : invitations) {
			deleteInvitation(oneURI, zid, needCurrentUserValidation, invitation);
		}
	}

	@Override
	public boolean changeInvitationStatus(ZohoOneURI oneURI, long zid, String[] emails, boolean enable, JSONObject params) throws ZohoOneException {
		return setAll(part(zid, INVITATIONS), emails, "is_active", enable);
	}

	@Override
	public void changeInvitationStatus(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> invitations) throws ZohoOneException {
		JSONObject map = part(zid, INVITATIONS);
		for (ZODAppMember invitation : invitations) {
			JSONObject entry = map.optJSONObject(invitation.getEmailId());
			if (entry != null) {
				// Only existing invitations are merged; unknown emails are not added.
				merge(entry, invitation.toJSONObject());
			}
		}
	}

	// Org domains

	@Override
	public List<ZODOrgDomain> getAllOrgDomains(ZohoOneURI oneURI, long zid) throws ZohoOneException {
		List<ZODOrgDomain> domains = new ArrayList<>();
		JSONObject map = part(zid, ORG_DOMAINS);
		for (String name : map.keySet()) {
			domains.add(new ZODOrgDomain(map.getJSONObject(name)));
		}
		return domains;
	}

	@Override
	public void addOrgDomain(ZohoOneURI oneURI, long zid, ZODOrgDomain orgDomain) throws ZohoOneException {
		// Duplicate names are refused only within this account, while orgDomain() searches all
		// accounts and returns the first match.
		if (part(zid, ORG_DOMAINS).has(orgDomain.getDomainName())) {
			throw new ZohoOneException(ErrorCode.DOMAIN_ALREADY_EXIST);
		}
		part(zid, ORG_DOMAINS).put(orgDomain.getDomainName(), orgDomain.toJSONObject());
	}

	@Override
	public void updateOrgDomain(ZohoOneURI oneURI, long zid, ZODOrgDomain orgDomain) throws ZohoOneException {
		JSONObject stored = part(zid, ORG_DOMAINS).optJSONObject(orgDomain.getDomainName());
		if (stored == null) {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA, "No org domain " + orgDomain.getDomainName());
		}
		// The name is both the key and part of the merged object, so the entry stays under the
		// same key.
		merge(stored, orgDomain.toJSONObject());
	}

	@Override
	public void deleteOrgDomain(ZohoOneURI oneURI, long zid, String orgDomain) throws ZohoOneException {
		if (part(zid, ORG_DOMAINS).remove(orgDomain) == null) {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA, "No org domain " + orgDomain);
		}
	}

	/** The org domain of that name in any account; unknown names are INVALID_REQUST_DATA. */
	private JSONObject orgDomain(String name) throws ZohoOneException {
		for (JSONObject account : accounts.values()) {
			// Accounts that never added a domain have no such map and are skipped without creating
			// one.
			JSONObject domain = account.has(ORG_DOMAINS) ? account.getJSONObject(ORG_DOMAINS).optJSONObject(name) : null;
			if (domain != null) {
				return domain;
			}
		}
		throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA, "No org domain " + name);
	}

	/** Makes an RSA key of keySize for the selector, kept with the domain until regenerated. */
	@Override
	public JSONObject getDomainDkimKey(ZohoOneURI oneURI, String domainName, String selector, int keySize, boolean needToRegenerate) throws ZohoOneException {
		JSONObject domain = orgDomain(domainName);
		JSONObject dkim = domain.optJSONObject("dkim");
		// A new key is made when none exists, when asked to, or when the selector or size changed;
		// otherwise the stored one is returned. For example, with "s1" at 2048 stored, asking for
		// "s1" at 1024 makes a new key.
		if (dkim == null || needToRegenerate || !selector.equals(dkim.optString("dkim_selector")) || keySize != dkim.optInt("key_size")) {
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				// A size the RSA generator rejects ends up as INVALID_VALUE.
				generator.initialize(keySize);
				// Only the public key is kept, as Base64 of its encoded form.
				String publicKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
				dkim = new JSONObject().put("domain_name", domainName).put("dkim_selector", selector).put("key_size", keySize).put("public_key", publicKey);
			} catch (Exception e) {
				throw new ZohoOneException(ErrorCode.INVALID_VALUE, e);
			}
			// A new key always resets dkim_verified until verifyDomainDkimKey is called.
			domain.put("dkim", dkim).put("dkim_verified", false);
		}
		return dkim;
	}

	@Override
	public boolean verifyDomainDkimKey(ZohoOneURI oneURI, String domainName, String selector) throws ZohoOneException {
		JSONObject domain = orgDomain(domainName);
		JSONObject dkim = domain.optJSONObject("dkim");
		// Verified only means a stored key exists for this selector; nothing outside the store is
		// checked.
		boolean verified = dkim != null && selector.equals(dkim.optString("dkim_selector"));
		domain.put("dkim_verified", verified);
		return verified;
	}

	// Properties, plans and service calls

	@Override
	public List<JSONObject> getApplicationProperties(ZohoOneURI oneURI, long zid, String[] actions, JSONObject params) throws ZohoOneException {
		List<JSONObject> list = new ArrayList<>();
		for (String action : actions) {
			// Unknown actions give an empty object, so the list has one entry per action asked, in
			// order.
			list.add(new JSONObject().put("action", action).put("app_properties", part(zid, APP_PROPERTIES).optJSONObject(action, new JSONObject())));
		}
		return list;
	}

	@Override
	public boolean updateApplicationProperties(ZohoOneURI oneURI, long zid, String action, JSONObject properties, JSONObject params) throws ZohoOneException {
		JSONObject stored = part(zid, APP_PROPERTIES).optJSONObject(action);
		// An action's first properties are stored as given, and later ones merge into them.
		part(zid, APP_PROPERTIES).put(action, stored == null ? properties : merge(stored, properties));
		return true;
	}

	@Override
	public boolean updateApplicationSpecificFields(ZohoOneURI oneURI, long zid, String action, JSONObject fields, JSONObject params) throws ZohoOneException {
		// Replaced whole on each call, unlike app properties.
		part(zid, "app_specific_fields").put(action, fields);
		return true;
	}

	/** Each asked permission with is_permitted: whether the signed-in zuid holds it. */
	@Override
	public List<ZODResourceObject> getCurrentUserAppSpecificPermissions(ZohoOneURI oneURI, long zid, List<String> permissionIds, JSONObject params) throws ZohoOneException {
		List<ZODResourceObject> list = new ArrayList<>();
		for (String id : permissionIds) {
			list.add(new ZODResourceObject(new JSONObject().put("permission_id", id).put("is_permitted", holds(zid, id))));
		}
		return list;
	}

	private boolean holds(long zid, String permission) throws ZohoOneException {
		JSONArray zuids = part(zid, PERMISSIONS).optJSONArray(permission);
		// The zuid is compared as a string; for 20001, user 1002 holds export_data but not
		// manage_reports.
		return zuids != null && zuids.toList().contains(String.valueOf(currentZuid()));
	}

	@Override
	public boolean handleSubscriptionChange(ZohoOneURI oneURI, long zid, JSONArray services, JSONObject metaInfo) throws ZohoOneException {
		// Replaces the previously stored services array.
		account(zid).put("subscriptions", services);
		return true;
	}

	@Override
	public boolean handleFreePlanChange(ZohoOneURI oneURI, long zid, JSONObject data) throws ZohoOneException {
		// Defaults to "free" when data has no plan.
		account(zid).put("plan", data.optString("plan", "free"));
		return true;
	}

	/** The account's licenses, each with users_used: its member count. */
	@Override
	public List<ZODAppLicense> getAppLicenseUsage(ZohoOneURI oneURI, long zid, JSONObject data) throws ZohoOneException {
		List<ZODAppLicense> licenses = new ArrayList<>();
		JSONArray stored = account(zid).optJSONArray("licenses");
		for (int i = 0; stored != null && i < stored.length(); i++) {
			// Works on a copy, so licensedetails is never written into the stored license.
			JSONObject license = new JSONObject(stored.getJSONObject(i).toMap());
			// users_used counts all members, active or not; account 20001 gives users_allowed 10
			// and users_used 2.
			license.put("licensedetails", new JSONArray().put(new JSONObject().put("users_allowed", license.opt("users_allowed")).put("users_used", part(zid, MEMBERS).length())));
			licenses.add(new ZODAppLicense(license));
		}
		return licenses;
	}

	@Override
	public JSONObject handleNotification(ZohoOneURI oneURI, long zid, String action, JSONObject message) throws ZohoOneException {
		return log(zid, "notifications", action, message);
	}

	@Override
	public JSONObject processServiceMessage(ZohoOneURI oneURI, long zid, String identifier, JSONObject message) throws ZohoOneException {
		return log(zid, "service_messages", identifier, message);
	}

	/** Appends the message to the account's log of that kind; answers with the count so far. */
	private JSONObject log(long zid, String kind, String name, JSONObject message) throws ZohoOneException {
		// Created on the first message of a kind, so notifications and service messages keep
		// separate logs.
		JSONArray log = account(zid).optJSONArray(kind);
		if (log == null) {
			account(zid).put(kind, log = new JSONArray());
		}
		log.put(new JSONObject().put("name", name).put("message", message));
		// count is the log length after appending, so the first message answers 1.
		return new JSONObject().put(name, message).put("count", log.length());
	}

	@Override
	public JSONObject getServiceDetails(ZohoOneURI oneURI, String action, JSONObject params) {
		// accounts counts every stored account, the seeded one included.
		return new JSONObject().put("action", action).put("service_name", getOrgType().getServiceName()).put("org_type", getOrgType().getType()).put("accounts", accounts.size());
	}

	@Override
	public boolean enableBundleIntegration(ZohoOneURI oneURI, long zid, JSONObject details) throws ZohoOneException {
		account(zid).put("bundle_integration", details);
		return true;
	}

	@Override
	public boolean associateApplications(ZohoOneURI oneURI, long zid, JSONArray childServices, JSONObject params) throws ZohoOneException {
		for (int i = 0; i < childServices.length(); i++) {
			JSONObject child = childServices.getJSONObject(i);
			// Keyed by the child_service_id string, so disassociateApplication can remove it by
			// the long id.
			part(zid, "child_services").put(child.optString("child_service_id"), child);
		}
		return true;
	}

	@Override
	public boolean disassociateApplication(ZohoOneURI oneURI, long zid, long childServiceID, boolean notifyAction, JSONObject params) throws ZohoOneException {
		// False when the child was not associated.
		return part(zid, "child_services").remove(String.valueOf(childServiceID)) != null;
	}

	@Override
	public JSONObject getIntegrationDetails(ZohoOneURI oneURI, long zid, String action, JSONObject params) throws ZohoOneException {
		return new JSONObject().put("integrations", values(part(zid, "integrations")));
	}

	/** Stores each entry under its integrated_id; returns them as stored. */
	@Override
	public JSONArray updateIntegrationDetails(ZohoOneURI oneURI, long zid, String action, JSONArray entries, JSONObject params) throws ZohoOneException {
		JSONObject integrations = part(zid, "integrations");
		for (int i = 0; i < entries.length(); i++) {
			// An entry with the same integrated_id replaces the earlier one; the returned array
			// holds the very objects stored.
			integrations.put(entries.getJSONObject(i).optString("integrated_id"), entries.getJSONObject(i));
		}
		return entries;
	}

	// Zapp actions and gallery apps

	/** The YAML shipped beside this class, read from where the class path holds it as a file. */
	@Override
	public List<String> getZappActionsYMLPath(ZohoOneURI oneURI, long zid, JSONObject data) throws ZohoOneException {
		try {
			// getResource resolves against this class's package. toURI and Paths need a plain
			// file, so a resource inside a jar, or a missing one, ends as UNKNOWN_ERROR.
			return List.of(Paths.get(ExampleHandler.class.getResource("zapp-actions.yml").toURI()).toString());
		} catch (Exception e) {
			throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, e);
		}
	}

	/** The $[..] values: labels and the account's domain. */
	@Override
	public JSONObject getZappActionsData(ZohoOneURI oneURI, long zid, JSONObject data) throws ZohoOneException {
		return new JSONObject().put("members_label", "Members").put("invite_label", "Invite a member").put("domain", account(zid).optString("domain"));
	}

	/** Each permission of the account: whether the signed-in zuid holds it. */
	@Override
	public JSONObject getPermissionObject(ZohoOneURI oneURI, long zid, JSONObject data) throws ZohoOneException {
		JSONObject permissions = new JSONObject();
		// Lists only the permissions defined for the account.
		for (String permission : part(zid, PERMISSIONS).keySet()) {
			permissions.put(permission, holds(zid, permission));
		}
		return permissions;
	}

	/** For identifiers "members" and "mail_member": the account's members (zuid, email_id) up to maxLimit, and has_more. */
	@Override
	public JSONObject getZappActionDynamicData(ZohoOneURI oneURI, long zid, JSONObject request) throws ZohoOneException {
		JSONArray data = new JSONArray();
		// Any other identifier gives an empty data array with has_more false.
		JSONArray members = List.of("members", "mail_member").contains(request.optString("identifier")) ? values(part(zid, MEMBERS)) : new JSONArray();
		// Defaults to 200; maxLimit 1 on account 20001 returns one member with has_more true.
		int max = request.optInt("maxLimit", 200);
		for (int i = 0; i < members.length() && i < max; i++) {
			data.put(new JSONObject().put("zuid", members.getJSONObject(i).opt("zuid")).put("email_id", members.getJSONObject(i).opt("email_id")));
		}
		return new JSONObject().put("data", data).put("has_more", members.length() > max);
	}

	/** The apps created in the account, each marked installed. */
	@Override
	public List<ZODCreatorCustomApp> getGalleryApps(ZohoOneURI oneURI, long zid, String action, boolean needCurrentUserValidation) throws ZohoOneException {
		List<ZODCreatorCustomApp> apps = new ArrayList<>();
		JSONObject map = part(zid, "gallery_apps");
		for (String appId : map.keySet()) {
			// Every stored app is reported installed, since only created apps are stored.
			apps.add(new ZODCreatorCustomApp(appId).setAppDisplayName(map.getJSONObject(appId).optString("app_display_name", null)).setIsAppInstalled(true));
		}
		return apps;
	}

	@Override
	public void createGalleryApp(ZohoOneURI oneURI, long zid, String action, boolean needCurrentUserValidation, ZODCreatorCustomApp app) throws ZohoOneException {
		// Replaces any app stored under the same id.
		part(zid, "gallery_apps").put(app.getId(), app.toJSONObject());
	}

	// The module handlers

	@Override
	public Class<? extends ZOIntegrationHandler> getIntegrationHandlerClass() {
		// Each module handler named here keeps its own in-memory state, apart from this handler's
		// accounts.
		return ExampleIntegrationHandler.class;
	}

	@Override
	public Class<? extends ZOClientPortalHandler> getClientPortalHandlerClass() {
		return ExampleClientPortalHandler.class;
	}

	@Override
	public Class<? extends ZODGroupHandler> getUnifiedGroupsHandlerClass() {
		return ExampleGroupHandler.class;
	}

	@Override
	public Class<? extends ZOWidgetHandler> getWidgetHandlerClass() {
		return ExampleWidgetHandler.class;
	}

	@Override
	public Class<? extends ZODUNOHandler> getUNOHandlerClass() {
		return ExampleUNOHandler.class;
	}

	@Override
	public Class<? extends ZDAgentStudioHandler> getAgentStudioHandlerClass() {
		return ExampleAgentStudioHandler.class;
	}

	@Override
	public Class<? extends ZODAuditHandler> getAuditHandlerClass() {
		return ExampleAuditHandler.class;
	}
}
