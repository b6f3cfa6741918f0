/*
 * Builds the payload for one notification. It holds an event type, a time, a priority, stickiness,
 * tags and several ids, including the thread id. It also holds a template id with template
 * entries, two recipient lists (directTo and notifyTo), actions, and detail links for web, iOS and
 * Android. Callers fill it through chained setters, each returning this, and then call
 * toJSONObject. That method applies defaults for event type, time and priority and writes the
 * other fields only when IAMUtil.isValid accepts them. Nested lists are converted through
 * ZDUNOUtil helpers. zaaid and templateId are called mandatory, but a missing value only triggers
 * a warning in the log.
 */
package com.zoho.zohoone.vo.uno;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.util.uno.ZDUNOConstants.EventType;
import com.zoho.zohoone.util.uno.ZDUNOConstants.Priority;
import com.zoho.zohoone.util.uno.ZDUNOConstants.Tags;
import com.zoho.zohoone.util.uno.ZDUNOUtil;
import com.zoho.zohoone.vo.ZODResourceObject;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZDUNONotification extends ZODResourceObject {

	private static final Logger LOGGER = Logger.getLogger(ZDUNONotification.class.getName());

	private EventType eventType;
	private List<Tags> tags;
	private String eventTime;
	private String actorId;
	private String zaaid;
	private String departmentId;
	private String moduleId;
	private String subModuleId;
	private String threadId;
	private Priority priority;
	/**
	 * Starts as false and is always written, unlike most fields, which are omitted when unset.
	 */
	private boolean isSticky = false;
	private ZDUNOTemplateId templateId;

	private List<ZDUNOTemplate> templateData;
	private List<ZDUNORecipientList> directTo;
	private List<ZDUNORecipientList> notifyTo;
	private List<ZDUNOTemplate> actions;
	private String linkViewDetailsWeb, linkViewDetailsIos, linkViewDetailsAndroid;

	/**
	 * Leaves templateId null, so toJSONObject logs the missing-field warning unless setTemplateId
	 * is called first.
	 */
	public ZDUNONotification(String zaaid, EventType eventType) {
		this(zaaid, eventType, null);
	}

	/**
	 * Only these three fields are set here; every other field stays null, except isSticky, until
	 * its setter is called.
	 */
	public ZDUNONotification(String zaaid, EventType eventType, ZDUNOTemplateId templateId) {
		this.zaaid = zaaid;
		this.eventType = eventType;
		this.templateId = templateId;
	}

	public EventType getEventType() {
		return this.eventType;
	}

	public ZDUNONotification setEventType(EventType eventType) {
		this.eventType = eventType;
		return this;
	}

	public List<Tags> getTags() {
		return this.tags;
	}

	/**
	 * Stores the caller's list object itself, so any change made to that list before serialization
	 * shows in the output.
	 */
	public ZDUNONotification setTags(List<Tags> tags) {
		this.tags = tags;
		return this;
	}

	public String getEventTime() {
		return this.eventTime;
	}

	/**
	 * Kept as a String. When it is unset, toJSONObject writes the current time in milliseconds as
	 * a number, so the JSON type of "event_time" depends on whether this setter was called.
	 */
	public ZDUNONotification setEventTime(String eventTime) {
		this.eventTime = eventTime;
		return this;
	}

	public String getActorId() {
		return this.actorId;
	}

	public ZDUNONotification setActorId(String actorId) {
		this.actorId = actorId;
		return this;
	}

	public String getZaaid() {
		return this.zaaid;
	}

	public ZDUNONotification setZaaid(String zaaid) {
		this.zaaid = zaaid;
		return this;
	}

	public String getDepartmentId() {
		return this.departmentId;
	}

	public ZDUNONotification setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
		return this;
	}

	public String getModuleId() {
		return this.moduleId;
	}

	public ZDUNONotification setModuleId(String moduleId) {
		this.moduleId = moduleId;
		return this;
	}

	public String getSubModuleId() {
		return this.subModuleId;
	}

	public ZDUNONotification setSubModuleId(String subModuleId) {
		this.subModuleId = subModuleId;
		return this;
	}

	public String getThreadId() {
		return this.threadId;
	}

	public ZDUNONotification setThreadId(String threadId) {
		this.threadId = threadId;
		return this;
	}

	public Priority getPriority() {
		return this.priority;
	}

	public ZDUNONotification setPriority(Priority priority) {
		this.priority = priority;
		return this;
	}

	public boolean isSticky() {
		return this.isSticky;
	}

	public ZDUNONotification setSticky(boolean isSticky) {
		this.isSticky = isSticky;
		return this;
	}

	public ZDUNOTemplateId getTemplateId() {
		return this.templateId;
	}

	public ZDUNONotification setTemplateId(ZDUNOTemplateId templateId) {
		this.templateId = templateId;
		return this;
	}

	public List<ZDUNOTemplate> getTemplateData() {
		return this.templateData;
	}

	public ZDUNONotification setTemplateData(List<ZDUNOTemplate> templateData) {
		this.templateData = templateData;
		return this;
	}

	public List<ZDUNORecipientList> getDirectTo() {
		return this.directTo;
	}

	public ZDUNONotification setDirectTo(List<ZDUNORecipientList> directTo) {
		this.directTo = directTo;
		return this;
	}

	public List<ZDUNORecipientList> getNotifyTo() {
		return this.notifyTo;
	}

	public ZDUNONotification setNotifyTo(List<ZDUNORecipientList> notifyTo) {
		this.notifyTo = notifyTo;
		return this;
	}

	public List<ZDUNOTemplate> getActions() {
		return this.actions;
	}

	public ZDUNONotification setActions(List<ZDUNOTemplate> actions) {
		this.actions = actions;
		return this;
	}

	public String getLinkViewDetailsWeb() {
		return this.linkViewDetailsWeb;
	}

	public ZDUNONotification setLinkViewDetailsWeb(String linkViewDetailsWeb) {
		this.linkViewDetailsWeb = linkViewDetailsWeb;
		return this;
	}

	public String getLinkViewDetailsIos() {
		return this.linkViewDetailsIos;
	}

	public ZDUNONotification setLinkViewDetailsIos(String linkViewDetailsIos) {
		this.linkViewDetailsIos = linkViewDetailsIos;
		return this;
	}

	public String getLinkViewDetailsAndroid() {
		return this.linkViewDetailsAndroid;
	}

	public ZDUNONotification setLinkViewDetailsAndroid(String linkViewDetailsAndroid) {
		this.linkViewDetailsAndroid = linkViewDetailsAndroid;
		return this;
	}

	@Override
	public JSONObject toJSONObject() {
		// A missing zaaid or templateId only produces a warning with the object, zaaid, tags and
		// template id. Serialization then goes on and writes whatever fields are valid.
		if (!IAMUtil.isValid(zaaid) || !IAMUtil.isValid(templateId)) {
			LOGGER.log(Level.WARNING,
					"Mandatory field(s) are missing in the ZDUNONotification. ZDUNONotification Object : {0}, Zaaid : {1}, Tags : {2}, Template Id : {3}",
					new Object[] { this, zaaid, tags, templateId });
		}

		// A null or invalid event type falls back to the ACTIVITY_LOG event type.
		addProperty("event_type",
				IAMUtil.isValid(eventType) ? eventType.getEventType() : EventType.ACTIVITY_LOG.getEventType());
		// The fallback time is read from the clock on each call. For example, two calls to
		// toJSONObject a second apart compute times about 1000 apart.
		addProperty("event_time", IAMUtil.isValid(eventTime) ? eventTime : System.currentTimeMillis());
		addProperty("is_sticky", isSticky);
		// A missing priority is sent as the LOW priority value.
		addProperty("priority", IAMUtil.isValid(priority) ? priority.getPriority() : Priority.LOW.getPriority());
		if (IAMUtil.isValid(tags)) {
			// ZDUNOUtil.convertTagsIntoString turns the whole tag list into a single string value.
			addProperty("tags", ZDUNOUtil.convertTagsIntoString(tags));
		}
		if (IAMUtil.isValid(zaaid)) {
			addProperty("zaaid", zaaid);
		}
		if (IAMUtil.isValid(templateId)) {
			// The template id is nested as its own JSON object rather than written as a plain
			// string.
			addProperty("templateId", templateId.toJSONObject());
		}
		if (IAMUtil.isValid(actorId)) {
			addProperty("actor_id", actorId);
		}
		if (IAMUtil.isValid(departmentId)) {
			addProperty("department_id", departmentId);
		}
		if (IAMUtil.isValid(moduleId)) {
			addProperty("module_id", moduleId);
		}
		if (IAMUtil.isValid(subModuleId)) {
			addProperty("sub_module_id", subModuleId);
		}
		if (IAMUtil.isValid(threadId)) {
			addProperty("thread_id", threadId);
		}
		if (IAMUtil.isValid(linkViewDetailsWeb)) {
			addProperty("link_view_details_web", linkViewDetailsWeb);
		}
		if (IAMUtil.isValid(linkViewDetailsIos)) {
			addProperty("link_view_details_ios", linkViewDetailsIos);
		}
		if (IAMUtil.isValid(linkViewDetailsAndroid)) {
			addProperty("link_view_details_android", linkViewDetailsAndroid);
		}
		// The key names mix camelCase ("templateId", "directTo", "notifyTo", "templateData") and
		// snake_case ("actor_id", "thread_id"). The exact spellings are part of the payload, so
		// renaming a key changes the output.
		if (IAMUtil.isValid(directTo)) {
			addProperty("directTo", ZDUNOUtil.convertRecipientListToJSON(directTo));
		}
		if (IAMUtil.isValid(notifyTo)) {
			addProperty("notifyTo", ZDUNOUtil.convertRecipientListToJSON(notifyTo));
		}
		// templateData and actions are checked with ZODUtil.isEmpty instead of IAMUtil.isValid.
		// Both lists go through the same template-to-JSON-array converter.
		if (!ZODUtil.isEmpty(templateData)) {
			addProperty("templateData", ZDUNOUtil.convertTemplateToJSONArray(templateData));
		}
		if (!ZODUtil.isEmpty(actions)) {
			addProperty("actions", ZDUNOUtil.convertTemplateToJSONArray(actions));
		}
		return super.toJSONObject();
	}
}
