/*
 * Declares the operations a product implements so that account, member, invitation, domain,
 * notification and related requests can be handed to it. Most methods take a ZohoOneURI and a zid,
 * many also take a JSONObject of extra params, and every method declares ZohoOneException for
 * failures. The abstract methods are mandatory. The default methods form a second,
 * ZODAppMember-based family that throws ZohoOneException with UNSUPPORTED_OPERATION until a
 * product overrides it; the exception is getUnauthCallActions, which returns null. Several
 * defaults reuse the name of an abstract method with different parameters, so the compiler picks
 * the overload from the argument types at each call.
 */
package com.zoho.zohoone;

import com.zoho.accounts.AccountsConstants;
import com.zoho.zohoone.vo.ZODAppMember;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZohoOneAccount;
import com.zoho.zohoone.vo.ZohoOneAccountMember;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Interface which has to be implemented by the product to perform the custom operations related to the Account data.
 *
 */
public interface ZohoOneCommonHandler
{
	long createAccount(ZohoOneURI oneURI, ZohoOneAccount account, List<ZohoOneAccountMember> accMembers, List<ZohoOneAccountMember> pendingMembers, JSONObject params) throws ZohoOneException;
	boolean updateAccount(ZohoOneURI oneURI, long zid, ZohoOneAccount account, JSONObject params) throws ZohoOneException;
	/**
	 * Unlike updateAccount, which receives a ZohoOneAccount, this variant receives its data as a
	 * String named fields; ZohoOneHandler overrides it to throw UNSUPPORTED_OPERATION.
	 */
	boolean updateAccountInfo(ZohoOneURI oneURI, long zid, String fields, JSONObject params) throws ZohoOneException;
	JSONObject getAccountInfo(ZohoOneURI oneURI, long zid, String fields, JSONObject params) throws ZohoOneException;
	/**
	 * Several zuids are queried in one call; the result's keys are Long, the same type as the
	 * zuids elements, and each key maps to a list of JSON objects.
	 */
	Map<Long, List<JSONObject>> getUsedAccounts(ZohoOneURI oneURI, Long[] zuids, JSONObject params) throws ZohoOneException;
	boolean updateMembers(ZohoOneURI oneURI, long zid, List<ZohoOneAccountMember> members, JSONObject params) throws ZohoOneException;
	/**
	 * One call switches many members at once, with the enable flag choosing the direction for all
	 * the zuids given; changeInvitationStatus follows the same pattern for emails.
	 */
	boolean changeMemberStatus(ZohoOneURI oneURI, long zid, Long[] zuids, boolean enable, JSONObject params) throws ZohoOneException;
	boolean deleteMember(ZohoOneURI oneURI, long zid, long zuid, JSONObject params) throws ZohoOneException;
	boolean updatePendingMember(ZohoOneURI oneURI, long zid, String email, String firstName, String lastName, ZohoOneAccountMember newMemberInfo, JSONObject params) throws ZohoOneException;
	/**
	 * This overload and the next differ only in the last array type, Long[] versus String[], so
	 * passing a bare null there is ambiguous and does not compile; a typed array or a cast selects
	 * lookup by zuids or by email ids.
	 */
	List<JSONObject> getMembersInfo(ZohoOneURI oneURI, long zid, String fields, JSONObject params, Long[] zuids) throws ZohoOneException;
	List<JSONObject> getMembersInfo(ZohoOneURI oneURI, long zid, String fields, JSONObject params, String[] emailIds) throws ZohoOneException;
	List<JSONObject> updateMembersInfo(ZohoOneURI oneURI, long zid, String fields, List<JSONObject> dataList) throws ZohoOneException;
	boolean confirmInvitation(ZohoOneURI oneURI, long zid, long loggedInZuid, String invitedEmailId, JSONObject params) throws ZohoOneException;
	boolean deleteInvitation(ZohoOneURI oneURI, long zid, String email, JSONObject params) throws ZohoOneException;
	boolean changeInvitationStatus(ZohoOneURI oneURI, long zid, String[] emails, boolean enable, JSONObject params) throws ZohoOneException;
	boolean changeDomainName(ZohoOneURI oneURI, long zid, String domainName, JSONObject params) throws ZohoOneException;
	boolean isDomainExists(ZohoOneURI oneURI, String emailID, JSONObject params)throws ZohoOneException;
	boolean isServiceAdmin(long zid, long zuid) throws ZohoOneException;
	boolean isInvitedMember(ZohoOneURI oneURI, long zid, String emailID) throws ZohoOneException;
	boolean changeOwner(ZohoOneURI oneURI, long zid, ZohoOneAccountMember newOwnerEntry, JSONObject params) throws ZohoOneException;
	JSONObject handleNotification(ZohoOneURI oneURI, long zid, String module, JSONObject data) throws ZohoOneException;
	long getBundleID(long zid) throws ZohoOneException;
	AccountsConstants.OrgType getOrgType() throws ZohoOneException;
	
	/**
	 * Unless overridden, a caller receives null rather than an empty map, so code that reads the
	 * actions must check for null before iterating.
	 */
	default Map<ZohoOneUtil.Action, List<ZohoOneUtil.Operation>> getUnauthCallActions() throws ZohoOneException
	{
		return null;
	}
	
	/**
	 * Logo and favicon updates are optional. A product that does not override them makes the call
	 * fail with a ZohoOneException whose getErrorCode is UNSUPPORTED_OPERATION, which a caller can
	 * test to tell an unsupported feature from other errors.
	 */
	default boolean updateLogo(ZohoOneURI oneURI, long zid, String modulePath, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default boolean deleteLogo(ZohoOneURI oneURI, long zid, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default boolean updateFavicon(ZohoOneURI oneURI, long zid, String modulePath, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default boolean deleteFavicon(ZohoOneURI oneURI, long zid, JSONObject params) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Overloads the abstract getAccountInfo by parameter list; the element type T is inferred at
	 * the call site, and the default throws before any list is returned.
	 */
	default <T extends ZODResourceObject> List<T> getAccountInfo(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, String module) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default List<ZODErrorObject> validateAppMembers(ZohoOneURI oneURI, long zid, String module, boolean needCurrentUserValidation, List<ZODAppMember> allMembers) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * The void overloads from here on return nothing, so an implementation can signal failure only
	 * by throwing ZohoOneException.
	 */
	default void updateMembers(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> allMembers) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default void changeOwner(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, ZODAppMember newOwner) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default void updatePendingMembers(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> pendingMembers) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default void changeMemberStatus(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default void changeInvitationStatus(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> invitation) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Single and bulk forms are separate defaults, as with deleteMember and deleteMembers below,
	 * so overriding one leaves the other still throwing UNSUPPORTED_OPERATION.
	 */
	default void deleteInvitation(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, ZODAppMember invitation) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default void deleteInvitations(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> invitations) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default void deleteMember(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, ZODAppMember memberInfo) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default void deleteMembers(ZohoOneURI oneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> memberInfo) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Takes zuids as String[], unlike the abstract overload that takes Long[], so the two
	 * signatures do not clash.
	 */
	default List<ZODAppMember> getMembersInfo(ZohoOneURI oneURI, long zid, String module, boolean needCurrentUserValidation, String[] zuids) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default List<ZODAppMember> getPendingMembersInfo(ZohoOneURI oneURI, long zid, String module, boolean needCurrentUserValidation, String[] emailIds) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default void updateZUID(ZohoOneURI oneURI, long zid, JSONObject zuidMapInfo) throws ZohoOneException
	{
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
}
