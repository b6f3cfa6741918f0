/*
 * Runs the ticket widget's two actions. Each action finds the shared row named by the request's id
 * through ExampleWidgetHandler.row and changes that row in place, so later data requests see the
 * change. It then answers with a separate JSONObject built from the row's map.
 */
package example;

import com.zoho.zohoone.ZOWidgetActionsHandler;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneURI;
import com.zoho.zohoone.vo.ZODResourceObject;

import org.json.JSONObject;

/**
 * The actions of the "tickets" widget, called by name (close_ticket, log_hours) with the request
 * data, which names the ticket by id. Each answers with the changed row.
 */
public class ExampleWidgetActions extends ZOWidgetActionsHandler {

	public ZODResourceObject closeTicket(ZohoOneURI uri, long zid, JSONObject data, JSONObject params) throws ZohoOneException {
		JSONObject row = ExampleWidgetHandler.row(data.optString("id"));
		// A request without a resolution stores the empty string, since optString defaults to it.
		row.put("status", "closed").put("resolution", data.optString("resolution"));
		return new ZODResourceObject(new JSONObject(row.toMap()));
	}

	public ZODResourceObject logHours(ZohoOneURI uri, long zid, JSONObject data, JSONObject params) throws ZohoOneException {
		JSONObject row = ExampleWidgetHandler.row(data.optString("id"));
		// A request without hours adds 0. For example, T2 at 5 with hours 1.5 becomes 6.5.
		row.put("hours", row.optDouble("hours") + data.optDouble("hours", 0));
		return new ZODResourceObject(new JSONObject(row.toMap()));
	}
}
