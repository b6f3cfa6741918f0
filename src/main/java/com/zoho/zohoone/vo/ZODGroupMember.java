/*
 * Models one member of a group, identified by a zuid, an e-mail address or both, together with a
 * role and confirmed and active flags. ZODGroup builds these from each entry of its members array
 * and calls toJSONObject on each when it serialises. The JSON constructor accepts either
 * identifier but forbids an e-mail on a confirmed member, while the typed constructor stores
 * exactly one identifier, chosen by the confirmation flag. The flags and the role are held as
 * nullable objects whose getters throw while unset.
 */
package com.zoho.zohoone.vo;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODGroupUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZODGroupMember extends ZODResourceObject {

	private static final Logger LOGGER = Logger.getLogger(ZODGroupMember.class.getName());

	/**
	 * getId prefers this field over emailId when both are present.
	 */
	private String zuid;
	private String emailId;
	private Boolean isConfirmed;
	private ZODGroupUtil.GroupMemberRole memberRole;
	private Boolean isActive;
	private String zaaid;

	public ZODGroupMember(JSONObject json) throws ZohoOneException {
		// This only tests that a key is present; the IAMUtil.isValid check below rejects keys
		// whose values fail validation.
		if (json == null || (!json.has("zuid") && !json.has("email_id"))) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.zuid = json.optString("zuid", null);
		this.emailId = json.optString("email_id", null);
		// Without is_confirmed the flag stays null, which the confirmed-member check below treats
		// as not confirmed.
		this.isConfirmed = json.has("is_confirmed") ? Boolean.valueOf(json.optBoolean("is_confirmed")) : isConfirmed;
		if (!IAMUtil.isValid(zuid) && !IAMUtil.isValid(emailId)) {
			LOGGER.log(Level.WARNING, "Both Zuid and Email Id is Empty");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		// For example, a zuid with is_confirmed true is accepted, but adding any email_id value
		// rejects it; an unconfirmed member may carry both.
		if (Boolean.TRUE.equals(isConfirmed) && emailId != null) {
			LOGGER.log(Level.WARNING, "Email Id isn't needed for Confirmed Users");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		// member_role is optional here; getmemberRole throws and toJSONObject leaves it out until
		// it is set.
		this.memberRole = json.has("member_role") ? ZODGroupUtil.GroupMemberRole.getInstanceOf(json.optInt("member_role")) : memberRole;
		// As with is_confirmed, a missing is_active leaves the field null, so getIsActive throws.
		this.isActive = json.has("is_active") ? Boolean.valueOf(json.optBoolean("is_active")) : isActive;
		this.zaaid = json.optString("zaaid", null);
		this.json = json;
	}

	/**
	 * Unlike the JSON constructor, this one requires a role and always sets both flags.
	 */
	public ZODGroupMember(String zuidOrEmail, boolean isConfirmed, boolean isActive, ZODGroupUtil.GroupMemberRole memberRole) throws ZohoOneException {
		if (!IAMUtil.isValid(zuidOrEmail) || memberRole == null) {
			LOGGER.log(Level.WARNING, "Value is not set properly for ZuidOrEmail or member role property." + "ZuidOrEmail: {0}, member role : {1}", new Object[] { zuidOrEmail, memberRole });
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		// Confirmed users are identified by a numeric zuid, others by e-mail
		if (isConfirmed && IAMUtil.onlyNumbers.matcher(zuidOrEmail).matches()) {
			this.zuid = zuidOrEmail;
		}
		else {
			// Reached for unconfirmed members and for confirmed ones whose id fails
			// IAMUtil.onlyNumbers; a confirmed member given an e-mail address therefore has it
			// stored as emailId.
			if (!IAMUtil.isValidEmailId(zuidOrEmail)) {
				LOGGER.log(Level.WARNING, "Valid Id Should be sent");
				throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
			}
			this.emailId = zuidOrEmail;
		}
		this.isConfirmed = isConfirmed;
		this.isActive = isActive;
		this.memberRole = memberRole;
	}

	public String getZuid() {
		return this.zuid;
	}

	/**
	 * emailId is not cleared, so a member can end up with both ids, and getId then returns the
	 * zuid.
	 */
	public ZODGroupMember setZuid(String zuid) throws ZohoOneException {
		if (!IAMUtil.isValid(zuid)) {
			LOGGER.log(Level.WARNING, "Value is not set properly for Zuid property." + "Zuid: {0}", new Object[] { zuid });
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.zuid = zuid;
		return this;
	}

	public String getEmailId() {
		return this.emailId;
	}

	public ZODGroupMember setEmailId(String emailId) throws ZohoOneException {
		if (!IAMUtil.isValid(emailId)) {
			LOGGER.log(Level.WARNING, "Value is not set properly for emailId property." + "Email Id: {0}", new Object[] { emailId });
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.emailId = emailId;
		return this;
	}

	public boolean getIsConfirmed() throws ZohoOneException {
		if (isConfirmed == null) {
			LOGGER.log(Level.WARNING, "Value is not set properly for isConfirmed property.");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_VALUE);
		}
		return this.isConfirmed;
	}

	/**
	 * Accepts null, after which getIsConfirmed throws again.
	 */
	public ZODGroupMember setIsConfirmed(Boolean isConfirmed) {
		this.isConfirmed = isConfirmed;
		return this;
	}

	public ZODGroupUtil.GroupMemberRole getmemberRole() throws ZohoOneException {
		if (memberRole == null) {
			LOGGER.log(Level.WARNING, "Value is not set properly for memberRole property.");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_VALUE);
		}
		return this.memberRole;
	}

	/**
	 * Unlike the typed constructor, this setter accepts null.
	 */
	public ZODGroupMember setmemberRole(ZODGroupUtil.GroupMemberRole memberRole) {
		this.memberRole = memberRole;
		return this;
	}

	public boolean getIsActive() throws ZohoOneException {
		if (isActive == null) {
			LOGGER.log(Level.WARNING, "Value is not set properly for isActive property.");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_VALUE);
		}
		return this.isActive;
	}

	public ZODGroupMember setIsActive(Boolean isActive) {
		this.isActive = isActive;
		return this;
	}

	public String getZaaid() {
		return this.zaaid;
	}

	public ZODGroupMember setZaaid(String zaaid) {
		this.zaaid = zaaid;
		return this;
	}

	@Override
	public String getId() {
		// Falls back to emailId for members known only by e-mail; both constructors refuse a
		// member with neither id.
		return this.zuid != null ? this.zuid : this.emailId;
	}

	@Override
	public ZODUtil.ZODResource getResource() {
		return ZODUtil.ZODResource.GROUP_MEMBER;
	}

	@Override
	public JSONObject toJSONObject() {
		// putOpt skips null values, so an unset field neither appears in the output nor overwrites
		// a key already in the map.
		addProperty("zuid", this.zuid);
		addProperty("email_id", this.emailId);
		addProperty("member_role", this.memberRole != null ? this.memberRole.getValue() : null);
		addProperty("is_active", this.isActive);
		addProperty("zaaid", this.zaaid);
		addProperty("is_confirmed", this.isConfirmed);
		return super.toJSONObject();
	}
}
