/*
 * Answers every client-portal call by passing it unchanged to a private ExampleHandler instance.
 * Portals therefore live in their own in-memory store, with their own zid counter, and never mix
 * with the product's accounts held by another ExampleHandler. Because that instance is built with
 * the default constructor, the store starts with account 20001 and its two members, and new
 * portals get zids from 20002 on. All rules, errors and return values are those of the matching
 * ExampleHandler method.
 */
package example;

import com.zoho.accounts.AccountsConstants;
import com.zoho.zohoone.ZOClientPortalHandler;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneURI;
import com.zoho.zohoone.vo.ZODAppMember;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZohoOneAccount;
import com.zoho.zohoone.vo.ZohoOneAccountMember;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The example product's client-portal handler. Its portals are kept apart from the product's
 * accounts, in a store of their own that answers the common calls the same way ExampleHandler
 * does; the processor passes the portal's id (cp_zsoid) as zid.
 */
public class ExampleClientPortalHandler extends ZOClientPortalHandler {

	/**
	 * One store per handler instance, so two ExampleClientPortalHandler objects hold separate
	 * portals.
	 */
	private final ExampleHandler portals = new ExampleHandler();

	@Override
	public long createAccount(ZohoOneURI oneURI, ZohoOneAccount account, List<ZohoOneAccountMember> admins, List<ZohoOneAccountMember> members, JSONObject params) throws ZohoOneException {
		// The new portal's bundle_id comes from the request's bundle org, or is -1 when there is
		// none. A domain already held by another portal in this store is DOMAIN_ALREADY_EXIST.
		return portals.createAccount(oneURI, account, admins, members, params);
	}

	@Override
	public boolean updateAccount(ZohoOneURI oneURI, long zid, ZohoOneAccount account, JSONObject params) throws ZohoOneException {
		// Merges the account's JSON into the stored portal. An unknown zid throws
		// INVALID_REQUST_DATA, as every zid-based call below does except getBundleID.
		return portals.updateAccount(oneURI, zid, account, params);
	}

	@Override
	public boolean updateAccountInfo(ZohoOneURI oneURI, long zid, String action, JSONObject accountInfo) throws ZohoOneException {
		// Stored under the action name, replacing whatever that action held before.
		return portals.updateAccountInfo(oneURI, zid, action, accountInfo);
	}

	@Override
	public JSONObject getAccountInfo(ZohoOneURI oneURI, long zid, String action, JSONObject params) throws ZohoOneException {
		// "members" and "pending_users" list the portal's members and invitations, "info" gives
		// its scalar keys, and other actions read back what updateAccountInfo stored.
		return portals.getAccountInfo(oneURI, zid, action, params);
	}

	@Override
	public <T extends ZODResourceObject> List<T> getAccountInfo(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, String action) throws ZohoOneException {
		// Wraps the JSON answer of the four-argument form in a one-element list.
		return portals.getAccountInfo(oneURI, zid, needCurrentUserValidation, action);
	}

	@Override
	public boolean changeDomainName(ZohoOneURI oneURI, long zid, String domainName, JSONObject params) throws ZohoOneException {
		// Setting the portal's own domain again is allowed; only a domain held by another portal
		// in this store is refused.
		return portals.changeDomainName(oneURI, zid, domainName, params);
	}

	@Override
	public boolean isDomainExists(ZohoOneURI oneURI, String domain, JSONObject params) throws ZohoOneException {
		// Compares case-insensitively and only against portals in this store, not against the
		// product's accounts.
		return portals.isDomainExists(oneURI, domain, params);
	}

	@Override
	public boolean updateLogo(ZohoOneURI oneURI, long zid, String logoURL, JSONObject params) throws ZohoOneException {
		// Replaces any earlier logo URL of the portal.
		return portals.updateLogo(oneURI, zid, logoURL, params);
	}

	@Override
	public boolean deleteLogo(ZohoOneURI oneURI, long zid, JSONObject params) throws ZohoOneException {
		// False when no logo was set.
		return portals.deleteLogo(oneURI, zid, params);
	}

	@Override
	public boolean updateFavicon(ZohoOneURI oneURI, long zid, String faviconURL, JSONObject params) throws ZohoOneException {
		return portals.updateFavicon(oneURI, zid, faviconURL, params);
	}

	@Override
	public boolean deleteFavicon(ZohoOneURI oneURI, long zid, JSONObject params) throws ZohoOneException {
		// False when no favicon was set.
		return portals.deleteFavicon(oneURI, zid, params);
	}

	@Override
	public Map<Long, List<JSONObject>> getUsedAccounts(ZohoOneURI oneURI, Long[] zuids, JSONObject params) throws ZohoOneException {
		// Each zuid maps to the portals of this store it belongs to, with an empty list when there
		// are none.
		return portals.getUsedAccounts(oneURI, zuids, params);
	}

	@Override
	public long getBundleID(long zid) {
		// Gives -1 for an unknown zid or one without a bundle_id, rather than throwing.
		return portals.getBundleID(zid);
	}

	@Override
	public AccountsConstants.OrgType getOrgType() {
		// Reports the same org type, SERVICE_APP, as the product handler.
		return portals.getOrgType();
	}

	@Override
	public boolean updateMembers(ZohoOneURI oneURI, long zid, List<ZohoOneAccountMember> members, JSONObject params) throws ZohoOneException {
		// Adds or replaces members by zuid and marks them active, without an is_admin key, so a
		// replaced admin loses that flag.
		return portals.updateMembers(oneURI, zid, members, params);
	}

	@Override
	public void updateMembers(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		// Members are matched by zuid, or by email when they have no zuid. Matches are merged in
		// place and the others are added under their id.
		portals.updateMembers(oneURI, zid, needCurrentUserValidation, members);
	}

	@Override
	public List<ZODErrorObject> validateAppMembers(ZohoOneURI oneURI, long zid, String action, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		// Gives one error for each member already in the portal; an empty list means all are new.
		return portals.validateAppMembers(oneURI, zid, action, needCurrentUserValidation, members);
	}

	@Override
	public boolean deleteMember(ZohoOneURI oneURI, long zid, long zuid, JSONObject params) throws ZohoOneException {
		// Removes by zuid and gives false when the zuid was not a member.
		return portals.deleteMember(oneURI, zid, zuid, params);
	}

	@Override
	public void deleteMember(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, ZODAppMember member) throws ZohoOneException {
		// A member matching no stored one is ignored.
		portals.deleteMember(oneURI, zid, needCurrentUserValidation, member);
	}

	@Override
	public void deleteMembers(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		portals.deleteMembers(oneURI, zid, needCurrentUserValidation, members);
	}

	@Override
	public boolean changeMemberStatus(ZohoOneURI oneURI, long zid, Long[] zuids, boolean enable, JSONObject params) throws ZohoOneException {
		// Sets is_active on each zuid. The result is false if any zuid was missing, though the
		// others are still changed.
		return portals.changeMemberStatus(oneURI, zid, zuids, enable, params);
	}

	@Override
	public void changeMemberStatus(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		portals.changeMemberStatus(oneURI, zid, needCurrentUserValidation, members);
	}

	@Override
	public List<JSONObject> getMembersInfo(ZohoOneURI oneURI, long zid, String action, JSONObject params, Long[] zuids) throws ZohoOneException {
		// Looks the zuids up among members, in the order given, and skips unknown ones.
		return portals.getMembersInfo(oneURI, zid, action, params, zuids);
	}

	@Override
	public List<JSONObject> getMembersInfo(ZohoOneURI oneURI, long zid, String action, JSONObject params, String[] emails) throws ZohoOneException {
		// This form looks the emails up among invitations, not members.
		return portals.getMembersInfo(oneURI, zid, action, params, emails);
	}

	@Override
	public List<ZODAppMember> getMembersInfo(ZohoOneURI oneURI, long zid, String action, boolean needCurrentUserValidation, String[] zuids) throws ZohoOneException {
		return portals.getMembersInfo(oneURI, zid, action, needCurrentUserValidation, zuids);
	}

	@Override
	public List<ZODAppMember> getPendingMembersInfo(ZohoOneURI oneURI, long zid, String action, boolean needCurrentUserValidation, String[] emails) throws ZohoOneException {
		return portals.getPendingMembersInfo(oneURI, zid, action, needCurrentUserValidation, emails);
	}

	@Override
	public List<JSONObject> updateMembersInfo(ZohoOneURI oneURI, long zid, String action, List<JSONObject> dataList) throws ZohoOneException {
		// Merges each entry into the member of its zuid and returns only the members it found.
		return portals.updateMembersInfo(oneURI, zid, action, dataList);
	}

	@Override
	public boolean changeOwner(ZohoOneURI oneURI, long zid, ZohoOneAccountMember newOwner, JSONObject params) throws ZohoOneException {
		// The new owner must already be a member of the portal, otherwise INVALID_REQUST_DATA.
		return portals.changeOwner(oneURI, zid, newOwner, params);
	}

	@Override
	public void changeOwner(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, ZODAppMember newOwner) throws ZohoOneException {
		portals.changeOwner(oneURI, zid, needCurrentUserValidation, newOwner);
	}

	@Override
	public void updateZUID(ZohoOneURI oneURI, long zid, JSONObject conflictZuids) throws ZohoOneException {
		// Moves each conflicting member from its old zuid key to the new one.
		portals.updateZUID(oneURI, zid, conflictZuids);
	}

	@Override
	public boolean isServiceAdmin(long zid, long zuid) throws ZohoOneException {
		// True only for a member stored with is_admin true.
		return portals.isServiceAdmin(zid, zuid);
	}

	@Override
	public boolean updatePendingMember(ZohoOneURI oneURI, long zid, String email, String firstName, String lastName, ZohoOneAccountMember member, JSONObject params) throws ZohoOneException {
		// Stores the invitation under the email, replacing any earlier one for that email.
		return portals.updatePendingMember(oneURI, zid, email, firstName, lastName, member, params);
	}

	@Override
	public void updatePendingMembers(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> invitations) throws ZohoOneException {
		portals.updatePendingMembers(oneURI, zid, needCurrentUserValidation, invitations);
	}

	@Override
	public boolean isInvitedMember(ZohoOneURI oneURI, long zid, String email) throws ZohoOneException {
		// True when an invitation is stored under exactly this email.
		return portals.isInvitedMember(oneURI, zid, email);
	}

	@Override
	public boolean confirmInvitation(ZohoOneURI oneURI, long zid, long zuid, String email, JSONObject params) throws ZohoOneException {
		// Moves the invitation stored under the email into the members under the zuid, marked
		// confirmed.
		return portals.confirmInvitation(oneURI, zid, zuid, email, params);
	}

	@Override
	public boolean deleteInvitation(ZohoOneURI oneURI, long zid, String email, JSONObject params) throws ZohoOneException {
		return portals.deleteInvitation(oneURI, zid, email, params);
	}

	@Override
	public void deleteInvitation(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, ZODAppMember invitation) throws ZohoOneException {
		portals.deleteInvitation(oneURI, zid, needCurrentUserValidation, invitation);
	}

	@Override
	public void deleteInvitations(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> invitations) throws ZohoOneException {
		portals.deleteInvitations(oneURI, zid, needCurrentUserValidation, invitations);
	}

	@Override
	public boolean changeInvitationStatus(ZohoOneURI oneURI, long zid, String[] emails, boolean enable, JSONObject params) throws ZohoOneException {
		// Works like changeMemberStatus, but over invitations keyed by email.
		return portals.changeInvitationStatus(oneURI, zid, emails, enable, params);
	}

	@Override
	public void changeInvitationStatus(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> invitations) throws ZohoOneException {
		portals.changeInvitationStatus(oneURI, zid, needCurrentUserValidation, invitations);
	}

	@Override
	public JSONObject handleNotification(ZohoOneURI oneURI, long zid, String action, JSONObject message) throws ZohoOneException {
		// Appends to the portal's notifications log and answers with the message and the log's new
		// length.
		return portals.handleNotification(oneURI, zid, action, message);
	}
}
