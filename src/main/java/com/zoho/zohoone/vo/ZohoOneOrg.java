package com.zoho.zohoone.vo;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.zohoone.ZohoOneAPIUtil;
import com.zoho.zohoone.ZohoOneException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a ZOHOONE organization.
 * The details include the ZOHOONE's organization id , ZohoOne's account type.
 */
public class ZohoOneOrg
{
	private static final Logger LOGGER = Logger.getLogger(ZohoOneOrg.class.getName()); 
	
	/**
	 * -1 marks an id absent from the JSON and is returned as it is by the getters.
	 */
	private long zoid = -1 , orgId = -1 , bundleId = -1 , parentOrgId = -1;
	private String accountType;
	private boolean isUnifiedClientPortal;
	private String redirectURL, plan, planDisplayName;
	private boolean trail;
	private long expiryDateInMillis = -1;

	private JSONObject json = null;
	private List<Long> allowedToSubscriptionMembers = null;
	private List<String> trustedDomains = null;
	
	/**
	 * Contains the account types that are supported by ZOHOONE
	 */
	public static class AccountType
	{
		/**
		 * Values are upper case because init and setAccountType upper-case the stored account type
		 * before it is compared.
		 */
		public static final String CRMPLUS 			= "CRMPLUS"; 
		public static final String ZOHOONE 			= "ZOHOONE"; 
		public static final String DIRECTORY		= "DIRECTORY";
		public static final String FINANCEPLUS		= "FINANCEPLUS";
		public static final String PEOPLEPLUS		= "PEOPLEPLUS";
		public static final String CREATORPLUS		= "CREATORPLUS";
		public static final String KALVI			= "KALVI";
		public static final String SOLOPRENEUR		= "SOLOPRENEUR";
		public static final String PROJECTSPLUS		= "PROJECTSPLUS";
		public static final String MSPCENTRAL		= "MSPCENTRAL";
		public static final String WORKPLACE		= "WORKPLACE";
	}

	/**
	 * Contains the flag names that supported by ZOHOONE.
	 */
	public static class CanOperation
	{
		/**
		 * These names are JSON keys read through getBooleanProperty. Each getter below chooses its
		 * own default for a missing key: some true, some false.
		 */
		public static final String CAN_REDIRECT_ON_ADD_USER               = "can_redirect_on_add_user";
		public static final String CAN_CALL_ACTIVATE_USERS                = "can_call_activate_users";
		public static final String CAN_CALL_CHANGE_USERS_TYPE             = "can_call_change_users_type";
		public static final String CAN_CALL_IMPORT_USERS                  = "can_call_import_users";
		public static final String CAN_CALL_CONFIRM_PENDING_USERS         = "can_call_confirm_pending_users";
		public static final String CAN_STOP_MAIL_ON_CHANGE_USER           = "can_stop_mail_on_change_user";
		public static final String CAN_STOP_MAIL_RELATED_TO_SUBSCRIPTION  = "can_stop_mail_related_to_subscription";
		public static final String CHANGE_FORUM_BLOGS_LINK                = "change_forum_blogs_link";
		public static final String CAN_CLOSE_ACCOUNT                      = "can_close_account";
		public static final String CAN_REINVITE_PENDING_USER              = "can_reinvite_pending_user";
		public static final String CAN_CHANGE_PENDING_USER_EMAIL          = "can_change_pendinguser_email";
		public static final String CAN_NOTIFY_ORG_INFORMATION_CHANGE      = "can_notify_org_information_change";
		public static final String CAN_ADD_USERS_DIRECTLY                 = "can_add_users_directly";
		public static final String CAN_CHANGE_SUBSCRIPTION_LINK           = "can_change_subscription_link";
		public static final String CAN_AUTO_ADD_USERS_FROM_ORG            = "can_auto_add_users_from_org";
		public static final String CAN_CALL_ADD_USERS_REST                = "can_call_add_users_rest";
		public static final String CAN_REDIRECT_ON_ACTIVE_DIRECTORY       = "can_redirect_on_active_directory";
		public static final String CAN_REDIRECT_ON_ORG_RELATED_FUNCTION   = "can_redirect_on_org_related_function";

		/* Launcher properties */
		public static final String CAN_SHOW_LAUNCHER                      = "can_show_launcher";
		public static final String CAN_NOTIFY_DELETE_MEMBER               = "can_notify_delete_member";
		public static final String CAN_NOTIFY_DEACTIVATE_MEMBER           = "can_notify_deactivate_member";
		/* Launcher properties */

		public static final String CONTACT_SUPPORT_CHAT_WIDGET_ENABLED    = "contact_support_chat_widget_enabled";
		public static final String CAN_SYNC_USERINFO_FROM_SERVICE         = "can_sync_userinfo_from_service";

		public static final String IS_UNIFIED_UI_SUPPORTED_ORG            = "is_unified_ui_supported_org";
		public static final String CAN_REDIRECT_TO_UNIFIED_UI             = "can_redirect_to_unified_ui";
	}

	/**
	 * Contains the property keys of ZohoOne's Org.
	 */
	public static class OrgConstants 
	{
		/**
		 * Keys read through getProperty; each getter casts the value to the type it expects.
		 */
		public static final String CONTACT_SUPPORT_WIDGET_CODE = "contact_support_widget_code";
		public static final String SUPPORT_EMAIL_ADDRESS       = "support_email_address";
		public static final String TRUSTED_DOMAINS             = "trusted_domains";
		public static final String UNIFIED_UI_SUPPORTED_SERVICES = "unified_ui_supported_services";
		public static final String UNIFIEDUI_PROPS             = "unifiedui_props";
		public static final String PARENT_ORIGIN                  = "parent_origin";
		public static final String FRAME_ORIGIN                  = "frameorigin_value";
		public static final String REDIRECT_TO_UNIFIED_UI_EXCLUDED_SERVICES = "redirect_to_unified_ui_excluded_services";
	}

	/**
	 * Initializes this class with the ZOHOONE's org details represented in JSON.
	 * @param json The detail of ZohoOne's org
	 */
	public ZohoOneOrg(JSONObject json)
	{
		init(json);
	}


	/**
	 * A blank constructor for this class.
	 */
	public ZohoOneOrg() {}

	private  void init(JSONObject json)
	{
		// Each field is set only when its key is present; missing keys keep the defaults above
		// (-1, null or false). json must not be null.
		if(json.has("zoid"))
		{
			this.zoid = AccountsUtil.getLong(json.opt("zoid"));
		}
		if(json.has("org_id"))
		{	
			this.orgId = AccountsUtil.getLong(json.opt("org_id"));
		}
		if(json.has("bundle_id"))
		{	
			this.bundleId = AccountsUtil.getLong(json.opt("bundle_id"));
		}
		if(json.has("parent_org_id"))
		{
			this.parentOrgId = AccountsUtil.getLong(json.opt("parent_org_id"));
		}
		if(json.has("is_unified_client_portal"))
		{
			this.isUnifiedClientPortal = json.optBoolean("is_unified_client_portal");
		}
		if(json.has("account_type"))
		{	
			// Upper-cased so the isXxx checks match the AccountType constants whatever the case in
			// the JSON.
			this.accountType = json.optString("account_type").toUpperCase();
		}
		if(json.has("redirect_url"))
		{	
			this.redirectURL = json.optString("redirect_url");
		}
		if(json.has("plan"))
		{
			this.plan = json.optString("plan");
		}
		if(json.has("plan_display_name"))
		{
			this.planDisplayName = json.optString("plan_display_name");
		}
		if(json.has("trail"))
		{
			this.trail = json.optBoolean("trail");
		}
		if(json.has("expiry_date_in_millis"))
		{
			this.expiryDateInMillis = AccountsUtil.getLong(json.opt("expiry_date_in_millis"));
		}
		if(json.has("allowed_to_subscription_members"))
		{
			try
			{
				JSONArray allowedToSubscriptionMembers = json.optJSONArray("allowed_to_subscription_members");
				// Members are gathered in a local list and assigned only after every element
				// converts. If a JSONException is thrown, the field stays null and
				// canChangeSubscription then returns false for every ZUID.
				List<Long> allowedToSubscriptionMembersList = new ArrayList<>();
				for (int i = 0; i < allowedToSubscriptionMembers.length(); i++)
				{
					long zuid = AccountsUtil.getLong(allowedToSubscriptionMembers.get(i));
					allowedToSubscriptionMembersList.add(zuid);
				}
				this.allowedToSubscriptionMembers = allowedToSubscriptionMembersList;
			}
			catch (JSONException ex)
			{
				LOGGER.log(Level.WARNING,  null, ex);
			}
		}
		// The caller's object is stored as it is, not copied, so addProperty later writes into
		// that same JSONObject. Every flag and property getter reads from it.
		this.json = json;
	}
	
	/**
	 * Gets the ZOID of the organization.
	 * @return The ZOID of the organization.
	 */
	public long getZoid()
	{
		return this.zoid;
	}
	
	/**
	 * Sets the ZOID of the organization.
	 * @param zoid The ZOID of the organization.
	 * @return The current instance of ZohoOneOrg.
	 */
	public ZohoOneOrg setZoid(long zoid)
	{
		this.zoid = zoid;
		return this;
	}
	
	/**
	 * Gets the org id of the organization.
	 * @return The org id of the organization.
	 */
	public long getOrgId()
	{
		return this.orgId;
	}
	
	/**
	 * Sets the org id of the organization.
	 * @param orgId The org id of the organization.
	 * @return The current instance of ZohoOneOrg.
	 */
	public ZohoOneOrg setOrgId(long orgId)
	{
		this.orgId = orgId;
		return this;
	}

	/**
	 * Gets the org id of the organization.
	 * @return The org id of the organization.
	 */
	@Deprecated
	public long getZaaid()
	{
		// Alias of getOrgId.
		return getOrgId();
	}
	
	/**
	 * Sets the Bundle ID of the organization.
	 * @param bundleId The Bundle ID of the organization.
	 * @return The current instance of ZohoOneOrg.
	 */
	public ZohoOneOrg setBundleId(long bundleId)
	{
		this.bundleId = bundleId;
		return this;
	}
	
	/**
	 * Gets the Bundle ID of the organization.
	 * @return The Bundle ID of the organization.
	 */
	public long getBundleId()
	{
		return this.bundleId;
	}
	
	/**
	 * Sets the Parent Org ID of the organization.
	 * @param parentOrgId The Parent Org ID of the organization.
	 * @return The current instance of ZohoOneOrg.
	 */
	public ZohoOneOrg setParentOrgId(long parentOrgId)
	{
		this.parentOrgId = parentOrgId;
		return this;
	}
	
	/**
	 * Gets the Parent Org ID of the organization.
	 * @return The Parent Org ID of the organization.
	 */
	public long getParentOrgId()
	{
		return this.parentOrgId;
	}

	/**
	 * Gets the type of the organization of which the user part of.
	 * The account type can be either of the sorts mentioned in the AccountType class.
	 * @return The account type of the organization of the user.
	 */
	public String getAccountType()
	{
		return accountType;
	}

	/**
	 * Sets the type of the organization of which the user part of.
	 * The account type can be either of the sorts mentioned in the AccountType class.
	 * @param accountType The account type of the organization of the users.
	 * @return The current instance of ZohoOneOrg.
	 */
	public ZohoOneOrg setAccountType(String accountType)
	{
		// Upper-cased for the same reason as in init. A null accountType throws
		// NullPointerException.
		this.accountType = accountType.toUpperCase();
		return this;
	}
	
	/**
	 * Sets the UnifiedClientPortal flag if organization is a client portal org or not.
	 * @param isUnifiedClientPortal A boolean value indicating whether it is an client portal organization or not.
	 * @return The current instance of ZohoOneOrg.
	 */
	public ZohoOneOrg isUnifiedClientPortal(boolean isUnifiedClientPortal)
	{
		// Setter overload; the form with no argument is the getter.
		this.isUnifiedClientPortal = isUnifiedClientPortal;
		return this;
	}
	
	/**
	 * Gets the boolean value of determining organization is a client portal organization or not. 
	 * @return A boolean value which indicates organization is a  client portal organization.
	 */
	public boolean isUnifiedClientPortal()
	{
		return this.isUnifiedClientPortal;
	}
	
	/**
	 * Retrieves the boolean value which indicates whether the organization in CRMPLUS or not. 
	 * @return A Boolean value that indicates that the organization of the CRMPLUS version or not.
	 */
	public boolean isCRMPlus()
	{
		return AccountType.CRMPLUS.equals(accountType);
	}

	/**
	 * Retrieves the boolean value which indicates whether the organization in ZOHOONE or not.
	 * @return A Boolean value that indicates that the organization of the ZOHOONE version or not.
	 */
	public boolean isZohoOne()
	{
		return AccountType.ZOHOONE.equals(accountType);
	}

	/**
	 * Retrieves the boolean value which indicates whether the organization is DIRECTORY or not.
	 * @return A Boolean value that indicates that the organization of the DIRECTORY version or not.
	 */
	public boolean isDirectory()
	{
		return AccountType.DIRECTORY.equals(accountType);
	}

	/**
	 * Retrieves the boolean value which indicates whether the organization is FINANCE PLUS or not.
	 * @return A Boolean value that indicates that the organization of the FINANCE PLUS or not.
	 */
	public boolean isFinancePlus()
	{
		return AccountType.FINANCEPLUS.equals(accountType);
	}

	/**
	 * Retrieves the boolean value which indicates whether the organization is PEOPLE PLUS or not.
	 * @return A Boolean value that indicates that the organization of the PEOPLE PLUS or not.
	 */
	public boolean isPeoplePlus()
	{
		return AccountType.PEOPLEPLUS.equals(accountType);
	}

	/**
	 * Retrieves the boolean value which indicates whether the organization is Creator PLUS or not.
	 * @return A Boolean value that indicates that the organization of the Creator PLUS or not.
	 */
	public boolean isCreatorPlus()
	{
		return AccountType.CREATORPLUS.equals(accountType);
	}

	/**
	 * Retrieves the boolean value which indicates whether the organization is Kalvi or not.
	 * @return A Boolean value that indicates that the organization of the Kalvi or not.
	 */
	public boolean isKalvi()
	{
		return AccountType.KALVI.equals(accountType);
	}

	/**
	 * Retrieves the boolean value which indicates whether the organization is Solopreneur or not.
	 * @return A Boolean value that indicates that the organization of the Solopreneur or not.
	 */
	public boolean isSolopreneur()
	{
		return AccountType.SOLOPRENEUR.equals(accountType);
	}

	/**
	 * Retrieves the boolean value which indicates whether the organization is Project Plus or not.
	 * @return A Boolean value that indicates that the organization of the Project Plus or not.
	 */
	public boolean isProjectPlus()
	{
		return AccountType.PROJECTSPLUS.equals(accountType);
	}

	/**
	 * Retrieves the boolean value which indicates whether the organization is Msp Central or not.
	 * @return A Boolean value that indicates that the organization of the Msp Central or not.
	 */
	public boolean isMspCentral()
	{
		return AccountType.MSPCENTRAL.equals(accountType);
	}

	/**
	 * Retrieves the boolean value which indicates whether the organization is Work Place or not.
	 * @return A Boolean value that indicates that the organization of the Work Place or not.
	 */
	public boolean isWorkPlace()
	{
		return AccountType.WORKPLACE.equals(accountType);
	}

	/**
	 * Gets the redirect URL of the organization.
	 * @return The redirect URL of the organization.
	 */
	public String getRedirectURL()
	{
		return this.redirectURL;
	}

	/**
	 * Gets the plan string of the organization.
	 * @return The string representing the plan of the organization.
	 */
	public String getPlan()
	{
		return this.plan;
	}

	/**
	 * Gets the display name of the plan of the organization.
	 * @return The display plan name of the organization.
	 */
	public String getPlanDisplayName()
	{
		return this.planDisplayName;
	}

	/**
	 * Gets whether the organization is in the trail or not.
	 * @return A Boolean value that indicates that the organization is in the trail plan.
	 */
	public boolean isTrail()
	{
		return this.trail;
	}

	/**
	 * Gets the expiry of the organization's subscription in milliseconds.
	 * @return The expiry of the subscription in milliseconds.
	 */
	public long getExpiryDateInMillis()
	{
		return this.expiryDateInMillis;
	}

	/**
	 * Returns the boolean value 'true' if the subscription is expired else false.
	 * @return A Boolean value that indicates whether the subscription is expired.
	 */
	public boolean isExpired()
	{
		// -1 means expiry_date_in_millis was absent from the JSON; there is no setter, so callers
		// should check getExpiryDateInMillis before calling. Otherwise expiry is strict: at
		// exactly the expiry millisecond the subscription is not yet expired.
		if(this.expiryDateInMillis == -1)
		{
			throw new IllegalStateException("`expiry_date_in_millis` is not initialized yet");
		}
		return System.currentTimeMillis() > this.expiryDateInMillis;
	}

	/**
	 * Returns the object that the org has.
	 * This object value may be of any type, use instanceof operator to cast accordingly.
	 * @param key The key from which the value need to the obtained.
	 * @return The object which has the value corresponding to the key provided.
	 */
	public Object getProperty(String key)
	{
		return this.json.opt(key);
	}
	
	/**
	 * Returns the boolean property if that present in the org, else returns defaultValue.
	 * @param key The boolean key from which the value need to the obtained.
	 * @param defaultValue The default value to be return if key is not found.
	 * @return The value for key, if the value does't contain the key , then is returns default value.
	 */
	public boolean getBooleanProperty(String key, boolean defaultValue)
	{
		// optBoolean also accepts the strings "true" and "false" in any case. Any other value or a
		// missing key gives defaultValue.
		return this.json.optBoolean(key, defaultValue);
	}
	
	/**
	 * Associates the value to the key provided in the org.
	 * @param key The key from which the value need to the obtained.
	 * @param value The value which is associated with the key
	 * @return The current instance of ZohoOneOrg.
	 */
	public ZohoOneOrg addProperty(String key, Object value)
	{
		// The blank constructor leaves json null and this is the only place it is created.
		// Property and flag reads on such an instance need addProperty or the JSON constructor
		// first.
		if(this.json == null)
		{
			this.json = new JSONObject();
		}
		try
		{
			// putOpt stores nothing when the key or value is null, so passing null does not remove
			// an existing property. Failures are logged, and the instance is returned anyway.
			this.json.putOpt(key, value);
		}
		catch (Exception e)
		{
			LOGGER.log( Level.WARNING ,  null, e);
		}
		return this;
	}

	/**
	 * Gets whether the user can change the subscription of the organization.
	 * The user ZUID should be allowed in the subscription members of the organization.
	 * @param zuid The organization member's ZUId to be verified.
	 * @return A Boolean value that indicates the users can change the subscription of the organization.
	 */
	public boolean canChangeSubscription(long zuid)
	{
		// -1 is the unset sentinel and is never allowed. A missing or unreadable member list means
		// no one may change the subscription.
		return zuid != -1 && this.allowedToSubscriptionMembers != null && this.allowedToSubscriptionMembers.contains(zuid);
	}

	/**
	 * Returns whether to call add users page in the admin panel or not for the organization.
	 * @return A Boolean value that indicates the user can or cannot the add users page when user to want to add one or more users.
	 */
	public boolean canRedirectOnAddUser()
	{
		// Defaults to true when the org does not set the flag.
		return getBooleanProperty(CanOperation.CAN_REDIRECT_ON_ADD_USER, true);
	}
	
	public boolean canRedirectOnActiveDitectory()
	{
		// Defaults to false when the org does not set the flag.
		return getBooleanProperty(CanOperation.CAN_REDIRECT_ON_ACTIVE_DIRECTORY, false);
	}
	
	public boolean canRedirectOnOrgRelatedFunction()
	{
		return getBooleanProperty(CanOperation.CAN_REDIRECT_ON_ORG_RELATED_FUNCTION, false);
	}

	/**
	 * Returns whether the module should call activate users or not for the organization.
	 * @return A Boolean value that indicates whether to call or not.
	 */
	public boolean canCallActivateUsersAPI()
	{
		return getBooleanProperty(CanOperation.CAN_CALL_ACTIVATE_USERS, true);
	}

	/**
	 * Returns whether the module should call change user type or not for the organization.
	 * @return A Boolean value that indicates whether to call or not.
	 */
	public boolean canCallChangeUsersType()
	{
		return getBooleanProperty(CanOperation.CAN_CALL_CHANGE_USERS_TYPE, true);
	}

	/**
	 * Returns whether the module can call import users api or not for the organization.
	 * @return A Boolean value that indicates the module can or cannot import users.
	 */
	public boolean canCallImportUsersAPI()
	{
		return getBooleanProperty(CanOperation.CAN_CALL_IMPORT_USERS, true);
	}

	/**
	 * Returns whether the module can notify on organization details change or not.
	 * @return A Boolean value that indicates the module can or cannot notify on change in the details of the organization.
	 */
	public boolean canNotifyOrgInformationChange()
	{
		return getBooleanProperty(CanOperation.CAN_NOTIFY_ORG_INFORMATION_CHANGE, true);
	}

	/**
	 * Returns whether the module should call confirm pending users or not for the organization.
	 * @return A Boolean value that indicates whether to call or not.
	 */
	public boolean canCallConfirmPendingUsersAPI()
	{
		return getBooleanProperty(CanOperation.CAN_CALL_CONFIRM_PENDING_USERS, true);
	}

	/**
	 * Returns whether the module should call add users rest API or not for the organization.
	 * @return A Boolean value that indicates whether to call or not.
	 */
	public boolean canCallAddUsersRestAPI()
	{
		return getBooleanProperty(CanOperation.CAN_CALL_ADD_USERS_REST, true);
	}

	/**
	 * Returns whether the module should stop intimation mails on change in user or not for the organization.
	 * @return A Boolean value that indicates whether to stop or not.
	 */
	public boolean canStopMailsOnChangeInUser()
	{
		return getBooleanProperty(CanOperation.CAN_STOP_MAIL_ON_CHANGE_USER, true);
	}
	
	/**
	 * Returns whether the module should stop mails on every subcription related action or not for the organization.
	 * @return A Boolean value that indicates whether to stop or not.
	 */
	public boolean canStopMailsRelatedToSubscription()
	{
		return getBooleanProperty(CanOperation.CAN_STOP_MAIL_RELATED_TO_SUBSCRIPTION, true);
	}

	public boolean canShowLauncher()
	{
		return getBooleanProperty(CanOperation.CAN_SHOW_LAUNCHER, false);
	}

	public boolean canNotifyDeleteMember()
	{
		return getBooleanProperty(CanOperation.CAN_NOTIFY_DELETE_MEMBER, false);
	}

	public boolean canNotifyDeactivateMember()
	{
		return getBooleanProperty(CanOperation.CAN_NOTIFY_DEACTIVATE_MEMBER, false);
	}

	/**
	 * Returns whether the forum and blogs links can be changed or not for the organization.
	 * @return A Boolean value that indicates whether to change or not.
	 */
	public boolean canChangeLinksOfForumsBlogs()
	{
		return getBooleanProperty(CanOperation.CHANGE_FORUM_BLOGS_LINK, true);
	}

	/**
	 * Returns whether the module can close the account of the organization.
	 * @return A Boolean value that indicates whether can close the account of the organization or not.
	 */
	public boolean canCloseAccount()
	{
		return getBooleanProperty(CanOperation.CAN_CLOSE_ACCOUNT, false);
	}

	/**
	 * Returns whether the module can remind pending users in the organization or not.
	 * @return A Boolean value that indicates the module can remind pending users on invite resend or not.
	 */
	public boolean canReinvitePendingUsers()
	{
		return getBooleanProperty(CanOperation.CAN_REINVITE_PENDING_USER, false);
	}

	/**
	 * Returns whether the module can change the email address of pending users in the organization or not.
	 * @return A Boolean value that indicates the change or not.
	 */
	public boolean canChangePendingUserEmail()
	{
		return getBooleanProperty(CanOperation.CAN_CHANGE_PENDING_USER_EMAIL, true);
	}

	/**
	 * Returns whether the module can change the link of the subscription page on change in users in the organization or not.
	 * @return A Boolean value that indicates the change or not.
	 */
	public boolean canChangeSubscriptionLink()
	{
		return getBooleanProperty(CanOperation.CAN_CHANGE_SUBSCRIPTION_LINK, true);
	}

	/**
	 * Returns whether the module can auto add add users from the organization or not.
	 * @return A Boolean value that indicates the auto add or not.
	 */
	public boolean canAutoAddUsersFromOrg()
	{
		return getBooleanProperty(CanOperation.CAN_AUTO_ADD_USERS_FROM_ORG, false);
	}

	/**
	 * Returns whether the module can add users directly to the organization or not.
	 * @return A Boolean value that indicates the add or not.
	 */
	public boolean canAddUsersDirectly()
	{
		return getBooleanProperty(CanOperation.CAN_ADD_USERS_DIRECTLY, false);
	}
	
	/**
	 * Returns whether the chat widget can be embed for the organization or not.
	 * @return A Boolean value that indicates whether to embed or not.
	 */
	public boolean canEmbedContactSupportChatWidget()
	{
		return getBooleanProperty(CanOperation.CONTACT_SUPPORT_CHAT_WIDGET_ENABLED, false);
	}

	/**
	 * Returns whether the service can sync userinfo from Zoho service or not.
	 * @return A Boolean value that indicates to sync or not.
	 */
	public boolean canSyncUserInfoFromService()
	{
		return getBooleanProperty(CanOperation.CAN_SYNC_USERINFO_FROM_SERVICE, false);
	}

	/**
	 * Returns whether the organization supports unified UI for the given app or not.
	 * @return A Boolean value that indicates whether unified UI is supported.
	 */
	public boolean isUnifiedUISupported(String appName)
	{
		// The org-wide flag must be on before any app list is consulted.
		boolean isUnifiedUISupported = getBooleanProperty(CanOperation.IS_UNIFIED_UI_SUPPORTED_ORG, false);
		if(isUnifiedUISupported == false){
			return false;
		}
		// The list is cached by the first call that finds the property, so a later addProperty for
		// unified_ui_supported_services is not seen. While the property is absent, nothing is
		// cached and it is read again on each call.
		if(supportedServicesList == null )
		{
			// The property must be stored as a String; any other type throws ClassCastException
			// here.
			String supportedServices = (String) getProperty(OrgConstants.UNIFIED_UI_SUPPORTED_SERVICES);
			if(supportedServices != null)
			{
				// The value is split on commas with no trimming, and matching is case-sensitive.
				// For example, "appA,appB" gives ["appA", "appB"], but "appA, appB" gives " appB",
				// which does not match "appB". The entry "all" matches any app name.
				supportedServicesList = Arrays.asList(supportedServices.split(","));
			}
		}
		return supportedServicesList != null && ( supportedServicesList.contains("all") || supportedServicesList.contains(appName) );
	}

	/**
	 * Returns whether the given app is excluded from redirection to unified UI or not.
	 * @return A Boolean value that indicates the app is excluded or not.
	 */
	public boolean isRedirectExcludedService(String appName)
	{
		// Cached the same way as the supported services list. There is no "all" wildcard here;
		// only exact names are excluded.
		if(redirectionExcludedServices == null )
		{
			String excludedServices = (String) getProperty(OrgConstants.REDIRECT_TO_UNIFIED_UI_EXCLUDED_SERVICES);
			if(excludedServices != null)
			{
				redirectionExcludedServices = Arrays.asList(excludedServices.split(","));
			}
		}
		return redirectionExcludedServices != null && ( redirectionExcludedServices.contains(appName) );
	}

	/**
	 * Returns whether frameorigin is passed in request or not.
	 *
	 * @return A Boolean value that indicates the frameorigin is passed or not
	 */
	public boolean isRequestContainsFrameOrigin() throws Exception
	{
		HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
		// No current request, or no frameorigin parameter, counts as not passed.
		if( currentRequest != null && currentRequest.getParameter("frameorigin") != null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns whether the module can redirect to unified UI or not.
	 * @return A Boolean value that indicates the redirect should happen or not.
	 */
	public boolean canRedirectToUnifiedUI(String appName) throws Exception
	{
		// Every check must pass for a redirect. The request header and the org's own settings are
		// checked before the global configuration, the frameorigin parameter and the current user.
		HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
		String disableRedirectHeader = currentRequest != null ? currentRequest.getHeader("X-Redirect-Unified-UI") : null;
		// A header value of exactly "true" (case-sensitive) turns the redirect off for this
		// request. Without a current request, the header check is skipped.
		if(disableRedirectHeader != null && disableRedirectHeader.equals("true"))
		{
			return false;
		}
		if(isUnifiedUISupported(appName) == false || isRedirectExcludedService(appName) == true)
		{
			return false;
		}
		// Both the global configuration and the org flag must be true; the org flag defaults to
		// false.
		if(AccountsConfiguration.ZOHOONE_CAN_REDIRECT_TO_UNIFIED_UI.toBooleanValue() == false ||  getBooleanProperty(CanOperation.CAN_REDIRECT_TO_UNIFIED_UI, false) == false)
		{
			return false;
		}
		// A request that carries the frameorigin parameter never redirects.
		if(isRequestContainsFrameOrigin())
		{
			return false;
		}
		User currentUser = IAMUtil.getCurrentActualUser();
		// Without a current actual user, the version check is skipped and the redirect is allowed.
		if (currentUser != null && ZohoOneAPIUtil.isUnifiedUIOldVersion(this, currentUser.getZUID()))
		{
			return false;
		}
		return true;
	}

	/**
	 * Retrieves the list of trusted domains from organization's properties.
	 * @return List of trusted domains.
	 */
	public List<String> getTrustedDomains() throws ZohoOneException
	{
		if(trustedDomains == null || trustedDomains.isEmpty())
		{
			// The frameorigin value is split on commas with no trimming. A null or empty value
			// leaves the list unchanged, so the result can be null.
			String domains = getFrameOriginValue();
			if(domains != null && !domains.isEmpty())
			{
				trustedDomains = Arrays.asList(domains.split(","));
			}
		}
		return trustedDomains;
	}

	/**
	 * Get the property that holds value of frameoriginvalue.
	 *
	 * @return frameoriginvalue value
	 */
	public String getFrameOriginValue()
	{
		// The property must be a String; any other stored type throws ClassCastException.
		return (String) getProperty(OrgConstants.FRAME_ORIGIN);
	}

	/**
	 * Get the property that holds value of chat support widget code.
	 * @return Chat support widget code
	 */
	public String getChatSupportWidgetCode()
	{
		// The widget code is withheld unless contact_support_chat_widget_enabled is true, even
		// when a code is stored.
		if( canEmbedContactSupportChatWidget() == false )
		{
			return null;
		}
		return (String) getProperty(OrgConstants.CONTACT_SUPPORT_WIDGET_CODE);
	}
	
	/**
	 * Get the property that holds support email address for this organization.
	 * @return support email address
	 */
	public String getSupportEmailAddress()
	{
		return (String) getProperty(OrgConstants.SUPPORT_EMAIL_ADDRESS);
	}

	/**
	 * Get the property that holds unifiedui_props for this organization.
	 * @return unifiedui_props
	 */
	public JSONObject getUnifiedUIProperties()
	{
		// The property must be a JSONObject; any other stored type throws ClassCastException.
		return (JSONObject) getProperty(OrgConstants.UNIFIEDUI_PROPS);
	}

	/**
	 * Get the ZohoOne Client Portal Bundle Id.
	 * @return parent_org_id (or) org_id
	 */
	public long getBundleOrgId()
	{
		// For a client portal org this is the parent org id, which stays -1 if parent_org_id was
		// never given.
		return isUnifiedClientPortal() ? getParentOrgId() : getOrgId();
	}
	
	public JSONObject toJSON()
	{
		try
		{
			JSONObject json = new JSONObject();
			// Only the ids, account type and client portal fields are written. Bundle id, plan,
			// expiry, the member list and other properties are left out, so new
			// ZohoOneOrg(toJSON()) does not rebuild the full org.
			json.putOpt("zoid", this.zoid);
			json.putOpt("org_id", this.orgId);
			json.putOpt("account_type", this.accountType);
			// The client portal pair is written only when the flag is true. putOpt skips a null
			// account type.
			if(isUnifiedClientPortal())
			{
				json.putOpt("is_unified_client_portal", this.isUnifiedClientPortal);
				json.putOpt("parent_org_id", this.parentOrgId);
			}
			return json;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, null, e);
		}
		// Returns null on failure, which toString prints as "null".
		return null;
	}
	
	/**
	 * List of services which supports unified UI.
	 */
	List<String> supportedServicesList = null;

	/**
	 * List of services which have been excluded in redirection.
	 */
	List<String> redirectionExcludedServices = null;

	@Override
	public String toString()
	{
		return String.valueOf(this.toJSON());
	}
}
