/*
 * Defines the UNO recipient-list id format and the constants around it. An id is a chain of
 * segments, each wrapped in an affix character and ended by "__". ListType.constructListId writes
 * the segments in a fixed order, and the lookup methods of the four nested enums each find their
 * own segment again, which ListType.getListType combines into the one constant whose four parts
 * all match. UNOAPIConfiguration builds the notification and list endpoint URLs for an org, and
 * the remaining enums carry integer codes for event types, priorities, tags and template ids, each
 * with a linear lookup by code.
 */
package com.zoho.zohoone.util.uno;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneAPIUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZohoOneOrg;

public class ZDUNOConstants {
	
	/**
	 * Action name strings for creating, updating and deleting a recipient list.
	 */
	public static class UNOAction {
		public static final String CREATE_UNO_RECIPIENT_LIST = "uno.recipient.list.create";
		public static final String UPDATE_UNO_RECIPIENT_LIST = "uno.recipient.list.update";
		public static final String DELETE_UNO_RECIPIENT_LIST = "uno.recipient.list.delete";
	}

	/**
	 * Each affix is written on both sides of its segment, for example *app* for an app name, and
	 * SEPARATOR follows every segment, so a segment can be found by searching for "__" plus its
	 * opening affix.
	 */
	public static class UNOAffix {
		public static final String SERVICE_IDENTIFIER_AFFIX  = "$";
		public static final String USER_IDENTIFIER_AFFIX     = "#";
		public static final String APP_NAME_AFFIX            = "*";
		public static final String ZAAID_AFFIX               = "@";
		public static final String SERVICE_LIST_TYPE_AFFIX   = "&";
		public static final String SERVICE_LIST_MEMBER_ROLE_AFFIX = "!";
		public static final String SERVICE_LIST_ID_AFFIX     = "%";
		public static final String SEPARATOR                 = "__";
	}
	
	public static class UNOAPIConfiguration {
		/**
		 * The placeholder is swapped for the org id with replaceAll; it holds no regex
		 * metacharacters, so the match is literal.
		 */
		public static final String URI_PLACEHOLDER = "%zoid%";
		public static final String BASE_URL = "/uno/" + URI_PLACEHOLDER;
		public static final String UNO_NOTIFICATION_URL = "/notifications";
		public static final String UNO_RECIPIENT_LIST_URL = "/list";
		
		/**
		 * Joins the internal API base URL, BASE_URL and /notifications, then puts the org id in
		 * place of %zoid%, so org 42 gives the base URL followed by /uno/42/notifications; an org
		 * that fails ZODUtil.isValidOrg raises INVALID_REQUST_DATA instead.
		 */
		public static String getNotificationsAPIUrl(ZohoOneOrg zoOrg) throws ZohoOneException {
			if(ZODUtil.isValidOrg(zoOrg)) {
				return ZODUtil.join(
						ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL(),
						ZDUNOConstants.UNOAPIConfiguration.BASE_URL,
						ZDUNOConstants.UNOAPIConfiguration.UNO_NOTIFICATION_URL
						).replaceAll(ZDUNOConstants.UNOAPIConfiguration.URI_PLACEHOLDER, String.valueOf(zoOrg.getOrgId()));				
			} else {
				throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);				
			} 
		}
		
		/**
		 * Same as the notifications URL but ending in /list, so org 42 gives /uno/42/list after
		 * the base URL.
		 */
		public static String getRecipientListAPIUrl(ZohoOneOrg zoOrg) throws ZohoOneException {
			if(ZODUtil.isValidOrg(zoOrg)) {
				return ZODUtil.join(
						ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL(),
						ZDUNOConstants.UNOAPIConfiguration.BASE_URL,
						ZDUNOConstants.UNOAPIConfiguration.UNO_RECIPIENT_LIST_URL
						).replaceAll(ZDUNOConstants.UNOAPIConfiguration.URI_PLACEHOLDER, String.valueOf(zoOrg.getOrgId()));				
			} else {
				throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);				
			} 
		}
	}
	
	/**
	 * Each constant fixes which of the four optional parts appear in its list ids, with null
	 * meaning the segment is left out. CHANNEL_ADMIN has only a list type and a role, while
	 * IAM_GROUP carries only the service identifier and so has no list type segment at all.
	 */
	public enum ListType {
		CHANNEL(ServiceListType.CHANNEL),
		CHANNEL_ADMIN(ServiceListType.CHANNEL, ServiceListMemberRole.ADMIN),
		CHANNEL_MODERATOR(ServiceListType.CHANNEL, ServiceListMemberRole.MODERATOR),
		CHANNEL_MEMBER(ServiceListType.CHANNEL, ServiceListMemberRole.MEMBER),
		MAIL_CHANNEL(UserIdentifier.MAIL, ServiceListType.CHANNEL),
		MAIL_CHANNEL_ADMIN(UserIdentifier.MAIL, ServiceListType.CHANNEL,ServiceListMemberRole.ADMIN),
		MAIL_CHANNEL_MODERATOR(UserIdentifier.MAIL, ServiceListType.CHANNEL, ServiceListMemberRole.MODERATOR),
		MAIL_CHANNEL_MEMBER(UserIdentifier.MAIL, ServiceListType.CHANNEL, ServiceListMemberRole.MEMBER),
		/**
		 * The four-argument constructor is called directly here because no shorter one takes a
		 * ServiceIdentifier.
		 */
		IAM_GROUP(ServiceIdentifier.IAM, null, null, null),
		IAM_GROUP_ADMIN(ServiceIdentifier.IAM, null, null, ServiceListMemberRole.ADMIN),
		IAM_GROUP_MODERATOR(ServiceIdentifier.IAM, null, null, ServiceListMemberRole.MODERATOR),
		IAM_GROUP_MEMBER(ServiceIdentifier.IAM, null, null, ServiceListMemberRole.MEMBER)
		;
		
		private final ServiceIdentifier serviceIdentifier;
		private final UserIdentifier userIdentifier;
		private final ServiceListType serviceListType;
		private final ServiceListMemberRole serviceListMemberRole;
	
		/**
		 * The shorter constructors fill the missing parts with null and end in the four-argument
		 * one; none of them sets a service identifier.
		 */
		ListType(ServiceListType serviceListType) {
			this(null, serviceListType);
		}
		
		ListType(UserIdentifier userIdentifier, ServiceListType serviceListType) {
			this(null, userIdentifier, serviceListType, null);
		}
		
		ListType(ServiceListType serviceListType, ServiceListMemberRole serviceListMemberRole) {
			this(null, null, serviceListType, serviceListMemberRole);
		}
		
		ListType(UserIdentifier userIdentifier, ServiceListType serviceListType, ServiceListMemberRole serviceListMemberRole) {
			this(null, userIdentifier, serviceListType, serviceListMemberRole);
		}
		
		ListType(ServiceIdentifier serviceIdentifier, UserIdentifier userIdentifier, ServiceListType serviceListType, ServiceListMemberRole serviceListMemberRole) {
			this.serviceIdentifier = serviceIdentifier;
			this.userIdentifier = userIdentifier;
			this.serviceListType = serviceListType;
			this.serviceListMemberRole = serviceListMemberRole;
		}
	
		public ServiceIdentifier getServiceIdentifier() {
			return serviceIdentifier;
		}
	
		public UserIdentifier getUserIdentifier() {
			return userIdentifier;
		}
	
		public ServiceListType getServiceListType() {
			return serviceListType;
		}
		
		public ServiceListMemberRole getServiceListMemberRole() {
			return serviceListMemberRole;
		}
		
		/**
		 * Compares all four parts with ==, nulls included, so an id that parses to (null, null,
		 * CHANNEL, ADMIN) gives CHANNEL_ADMIN, while a combination no constant declares, such as a
		 * GROUP list type, gives null.
		 */
		private static ListType getListType(ServiceIdentifier serviceIdentifier, UserIdentifier userIdentifier, ServiceListType serviceListType, ServiceListMemberRole serviceListMemberRole) {
			for(ListType listType : ListType.values()) {
				if(listType.serviceIdentifier == serviceIdentifier && listType.userIdentifier == userIdentifier && 
				   listType.serviceListType == serviceListType && listType.serviceListMemberRole == serviceListMemberRole) {
					return listType;
				}
			}
			
			return null;
		}
		
		/**
		 * Each nested lookup searches the whole id on its own, so reading does not depend on
		 * segment order, only on each segment being preceded by "__" once the separator is
		 * prepended.
		 */
		public static ListType getListType(String recipientListId) {
			return getListType(
					ServiceIdentifier.getServiceIdentifier(recipientListId), 
					UserIdentifier.getUserIdentifier(recipientListId), 
					ServiceListType.getServiceListType(recipientListId),
					ServiceListMemberRole.getServiceListMemberRole(recipientListId)
					);
		}
		
		/**
		 * Returns null unless all three arguments pass IAMUtil.isValid. Segments are appended as
		 * service identifier, user identifier, app name, zaaid, list type, list id and role,
		 * skipping null parts; CHANNEL_ADMIN with zaaid 123, app name app and list id L1 gives
		 * *app*__@123@__&CHANNEL&__%L1%__!ADMIN!__, and IAM_GROUP_ADMIN gives
		 * $IAM$__*app*__@123@__%L1%__!ADMIN!__.
		 */
		public String constructListId(String zaaid, String appName, String listId) {
			if(IAMUtil.isValid(listId) && IAMUtil.isValid(zaaid) && IAMUtil.isValid(appName)) {
				StringBuilder listIdBuilder = new StringBuilder();
				
				if(serviceIdentifier != null) {
					ZODUtil.join(listIdBuilder, serviceIdentifier.getIdentifier(), UNOAffix.SEPARATOR);
				}
				
				if(userIdentifier != null) {
					ZODUtil.join(listIdBuilder, userIdentifier.getIdentifier(), UNOAffix.SEPARATOR);
				}
				
				// App name and zaaid are wrapped with their affixes here, while the identifier,
				// type and role strings already include theirs.
				ZODUtil.join(listIdBuilder, UNOAffix.APP_NAME_AFFIX, appName, UNOAffix.APP_NAME_AFFIX, UNOAffix.SEPARATOR);					
				ZODUtil.join(listIdBuilder, UNOAffix.ZAAID_AFFIX, zaaid, UNOAffix.ZAAID_AFFIX, UNOAffix.SEPARATOR);
				
				if(serviceListType != null) {
					ZODUtil.join(listIdBuilder, serviceListType.getType(), UNOAffix.SEPARATOR);
				}
				ZODUtil.join(listIdBuilder, UNOAffix.SERVICE_LIST_ID_AFFIX, listId, UNOAffix.SERVICE_LIST_ID_AFFIX, UNOAffix.SEPARATOR);
				
				if(serviceListMemberRole != null) {
					ZODUtil.join(listIdBuilder, serviceListMemberRole.getRole(), UNOAffix.SEPARATOR);
				}
				
				
				return IAMUtil.isValid(listIdBuilder) ? listIdBuilder.toString() : null;
			}
			
			return null;
		}
		
		public enum ServiceIdentifier {
			IAM(ZDUNOConstants.UNOAffix.SERVICE_IDENTIFIER_AFFIX + "IAM" + ZDUNOConstants.UNOAffix.SERVICE_IDENTIFIER_AFFIX);
			
			private final String identifier; 
			
			ServiceIdentifier(String identifier) {
				this.identifier = identifier;
			}
			
			public String getIdentifier() {
				return identifier;
			}
			
			/**
			 * Takes the text from the first "__$" up to the next "$__", keeping both dollar signs.
			 * For $IAM$__*app*__... the prefixed string is __$IAM$__*app*__..., start lands on
			 * index 2, the closing marker is found at index 6 and end moves past the dollar to 7,
			 * giving $IAM$. A blank id or a missing marker gives null.
			 */
			public static ServiceIdentifier getServiceIdentifier(String recipientListId) {
				if(!IAMUtil.isValid(recipientListId)) {
					return null;
				}
				
				int start = -1, end = -1;
				
				// The first segment has no separator before it, so the id is read with one in front.
				recipientListId = UNOAffix.SEPARATOR + recipientListId;
				start = recipientListId.indexOf(ZODUtil.join(UNOAffix.SEPARATOR, UNOAffix.SERVICE_IDENTIFIER_AFFIX));
				if(start != -1) {
					start += UNOAffix.SEPARATOR.length();
					end = recipientListId.indexOf(ZODUtil.join(UNOAffix.SERVICE_IDENTIFIER_AFFIX, UNOAffix.SEPARATOR), start);
					if(end != -1) {
						end += UNOAffix.SERVICE_IDENTIFIER_AFFIX.length();
					}
				}

				String serviceIdentifier = (end != -1) ? recipientListId.substring(start, end) : null;
				
				if(IAMUtil.isValid(serviceIdentifier)) {
					for(ServiceIdentifier type : ServiceIdentifier.values()) {
						// The match uses contains, so the extracted text must appear within a
						// constant's full identifier.
						if(type.getIdentifier().contains(serviceIdentifier)) {
							return type;
						}
					}
				}
				
				return null;
			}
		}
		
		/**
		 * type is the numeric code of each user identifier; ZUID has no identifier string and so
		 * never appears as a segment in a list id.
		 */
		public enum UserIdentifier {
			ZUID(1), MAIL(2, ZDUNOConstants.UNOAffix.USER_IDENTIFIER_AFFIX + "MAIL" + ZDUNOConstants.UNOAffix.USER_IDENTIFIER_AFFIX);
			
			private final String identifier;
			public final int type;
			
			UserIdentifier(int type) {
				this(type, null);
			}
			
			UserIdentifier(int type, String identifier) {
				this.type = type;
				this.identifier = identifier;
			}

			public String getIdentifier() {
				return identifier;
			}
			
			public int getType() {
				return type;
			}
			
			/**
			 * Works like the service identifier lookup with # as the affix: #MAIL#__*app*__...
			 * yields #MAIL# and so MAIL.
			 */
			public static UserIdentifier getUserIdentifier(String recipientListId) {
				if(!IAMUtil.isValid(recipientListId)) {
					return null;
				}
				
				int start = -1, end = -1;
				
				// The first segment has no separator before it, so the id is read with one in front.
				recipientListId = UNOAffix.SEPARATOR + recipientListId;
				start = recipientListId.indexOf(ZODUtil.join(UNOAffix.SEPARATOR, UNOAffix.USER_IDENTIFIER_AFFIX));
				if(start != -1) {
					start += UNOAffix.SEPARATOR.length();
					end = recipientListId.indexOf(ZODUtil.join(UNOAffix.USER_IDENTIFIER_AFFIX, UNOAffix.SEPARATOR), start);
					if(end != -1) {
						end += UNOAffix.USER_IDENTIFIER_AFFIX.length();
					}
				}

				String userIdentifier = (end != -1) ? recipientListId.substring(start, end) : null;
				
				if(IAMUtil.isValid(userIdentifier)) {					
					for(UserIdentifier type : UserIdentifier.values()) {
						// The null check skips ZUID, whose identifier is null, so this lookup
						// returns only MAIL or null; ids without a user segment read back as null.
						if(type.getIdentifier() != null && type.getIdentifier().contains(userIdentifier)) {
							return type;
						}
					}
				}
				
				return null;
			}
		}
	
		/**
		 * Each type string is the name between & signs, such as &CHANNEL&.
		 */
		public enum ServiceListType {
			DEPARTMENT(ZDUNOConstants.UNOAffix.SERVICE_LIST_TYPE_AFFIX + "DEPARTMENT" + ZDUNOConstants.UNOAffix.SERVICE_LIST_TYPE_AFFIX),
			GROUP(ZDUNOConstants.UNOAffix.SERVICE_LIST_TYPE_AFFIX + "GROUP" + ZDUNOConstants.UNOAffix.SERVICE_LIST_TYPE_AFFIX),
			MEETING(ZDUNOConstants.UNOAffix.SERVICE_LIST_TYPE_AFFIX + "MEETING" + ZDUNOConstants.UNOAffix.SERVICE_LIST_TYPE_AFFIX),
			CHANNEL(ZDUNOConstants.UNOAffix.SERVICE_LIST_TYPE_AFFIX + "CHANNEL" + ZDUNOConstants.UNOAffix.SERVICE_LIST_TYPE_AFFIX),
			STREAMS(ZDUNOConstants.UNOAffix.SERVICE_LIST_TYPE_AFFIX + "STREAMS" + ZDUNOConstants.UNOAffix.SERVICE_LIST_TYPE_AFFIX),
			CUSTOM(ZDUNOConstants.UNOAffix.SERVICE_LIST_TYPE_AFFIX + "CUSTOM" + ZDUNOConstants.UNOAffix.SERVICE_LIST_TYPE_AFFIX);
			
			private final String type;
			
			ServiceListType(String type) {
				this.type = type;
			}
			
			public String getType() {
				return type;
			}
			
			/**
			 * Extracts the segment from "__&" to the next "&__" and matches it against the type
			 * strings; *app*__@123@__&CHANNEL&__... yields &CHANNEL&, hence CHANNEL.
			 */
			public static ServiceListType getServiceListType(String recipientListId) {
				if(!IAMUtil.isValid(recipientListId)) {
					return null;
				}

				int start = -1, end = -1;

				// The first segment has no separator before it, so the id is read with one in front.
				recipientListId = UNOAffix.SEPARATOR + recipientListId;
				start = recipientListId.indexOf(ZODUtil.join(UNOAffix.SEPARATOR, UNOAffix.SERVICE_LIST_TYPE_AFFIX));
				if(start != -1) {
					start += UNOAffix.SEPARATOR.length();
					end = recipientListId.indexOf(ZODUtil.join(UNOAffix.SERVICE_LIST_TYPE_AFFIX, UNOAffix.SEPARATOR), start);
					if(end != -1) {
						end += UNOAffix.SERVICE_LIST_TYPE_AFFIX.length();
					}
				}

				String serviceListType = (end != -1) ? recipientListId.substring(start, end) : null;

				if(IAMUtil.isValid(serviceListType)) {
					for(ServiceListType type : ServiceListType.values()) {
						if(type.getType().contains(serviceListType)) {
							return type;
						}
					}
				}

				return null;
			}

		}

		/**
		 * Role strings wrap the role name in ! signs.
		 */
		public enum ServiceListMemberRole {
			ADMIN(ZDUNOConstants.UNOAffix.SERVICE_LIST_MEMBER_ROLE_AFFIX + "ADMIN" + ZDUNOConstants.UNOAffix.SERVICE_LIST_MEMBER_ROLE_AFFIX),
			MODERATOR(ZDUNOConstants.UNOAffix.SERVICE_LIST_MEMBER_ROLE_AFFIX + "MODERATOR" + ZDUNOConstants.UNOAffix.SERVICE_LIST_MEMBER_ROLE_AFFIX),
			MEMBER(ZDUNOConstants.UNOAffix.SERVICE_LIST_MEMBER_ROLE_AFFIX + "MEMBER" + ZDUNOConstants.UNOAffix.SERVICE_LIST_MEMBER_ROLE_AFFIX);

			private final String role;

			ServiceListMemberRole(String role) {
				this.role = role;
			}

			public String getRole() {
				return role;
			}

			/**
			 * Extracts the segment from "__!" to the next "!__"; a trailing !ADMIN!__ yields
			 * !ADMIN! and so ADMIN, and an id without a role segment gives null.
			 */
			public static ServiceListMemberRole getServiceListMemberRole(String recipientListId) {
				if(!IAMUtil.isValid(recipientListId)) {
					return null;
				}

				int start = -1, end = -1;

				// The first segment has no separator before it, so the id is read with one in front.
				recipientListId = UNOAffix.SEPARATOR + recipientListId;
				start = recipientListId.indexOf(ZODUtil.join(UNOAffix.SEPARATOR, UNOAffix.SERVICE_LIST_MEMBER_ROLE_AFFIX));
				if(start != -1) {
					start += UNOAffix.SEPARATOR.length();
					end = recipientListId.indexOf(ZODUtil.join(UNOAffix.SERVICE_LIST_MEMBER_ROLE_AFFIX, UNOAffix.SEPARATOR), start);
					if(end != -1) {
						end += UNOAffix.SERVICE_LIST_MEMBER_ROLE_AFFIX.length();
					}
				}

				String serviceListMemberRole = (end != -1) ? recipientListId.substring(start, end) : null;

				if(IAMUtil.isValid(serviceListMemberRole)) {
					for(ServiceListMemberRole type : ServiceListMemberRole.values()) {
						if(type.getRole().contains(serviceListMemberRole)) {
							return type;
						}
					}
				}
				return null;
			}
		}
	}
	
	/**
	 * Integer codes 0 to 10, one per event type; getId returns the same value as getEventType.
	 */
	public enum EventType {
		EVENTS(0),
		ASSIGNMENTS(1),
		SHARING(2),
		MENTIONS(3),
		COMMENTS(4),
		POSTS(5),
		BREAKAGE(6),
		APPROVALS(7),
		ACTIVITY_LOG(8),
		SECURITY(9),
		REMINDER(10)
		;
		
		private final int eventType;

		private EventType(int eventType) {
			this.eventType = eventType;
		}

		public int getEventType() {
			return this.eventType;
		}

		public int getId() {
			return this.eventType;
		}
		
		/**
		 * Scans the constants in order and returns null for a code with no constant, such as 11 or
		 * -1.
		 */
		public static EventType getInstanceById(int id) {
			for(EventType e : EventType.values()) {
				if(e.getId() == id) {
					return e;
				}
			}
			
			return null;
		}
	}
	
	/**
	 * Codes 0 to 2 in rising order of priority, looked up the same way as EventType.
	 */
	public enum Priority {
		LOW(0), MEDIUM(1), HIGH(2);
		
		private final int priority;

		private Priority(int priority) {
			this.priority = priority;
		}

		public int getPriority() {
			return this.priority;
		}
		
		public int getId() {
			return this.priority;
		}

		public static Priority getInstanceById(int id) {
			for (Priority p : Priority.values()) {
				if (p.getId() == id) {
					return p;
				}
			}

			return null;
		}
	}
	
	
	/**
	 * Tag codes; ZDUNOUtil.convertTagsIntoString writes them out joined by dashes.
	 */
	public enum Tags {
		IMPORT_USER(0);
		
		private final int tags;

		private Tags(int tags) {
			this.tags = tags;
		}

		public int getTags() {
			return this.tags;
		}

		public int getId() {
			return this.tags;
		}

		public static Tags getInstanceById(int id) {
			for (Tags tag : Tags.values()) {
				if (tag.getId() == id) {
					return tag;
				}
			}

			return null;
		}
	}
	
	/**
	 * Template codes 0 to 2, with getId mirroring getTemplateId and a null result for unknown
	 * codes.
	 */
	public enum TemplateId {
		MENTION(0),
		INVITATION(1),
		USER_ADDITION(2);

		private final int templateId;

		private TemplateId(int templateId) {
			this.templateId = templateId;
		}

		public int getTemplateId() {
			return this.templateId;
		}

		public int getId() {
			return this.templateId;
		}

		public static TemplateId getInstanceById(int id) {
			for (TemplateId templateId : TemplateId.values()) {
				if (templateId.getId() == id) {
					return templateId;
				}
			}

			return null;
		}
	}
	
}
