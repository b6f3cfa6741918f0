/*
 * Drives the widget_handler module for account 20001 on the "tickets" widget. It covers info, data
 * filtered or picked by identifiers, counts, field metadata, filter descriptions, actions, sum
 * aggregates, and search, sort and paging in the batch format. Most calls go through the old
 * format via ModuleTest's request and reply; the last test builds a new-format batch. All tests
 * share ExampleWidgetHandler.ROWS, so the action test snapshots it and restores it in finally;
 * without that, later hour and status checks would see the changed rows.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.zoho.zohoone.ZOWidgetActionsHandler;
import com.zoho.zohoone.ZOWidgetHandler;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.ZohoOneURI;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.widget.ZODWidgetDataFilter;

/** The widget module through the filter, on the example's "tickets" widget (T1 open 2 h, T2 open 5 h, T3 closed 8 h). */
class WidgetTest extends ModuleTest {

	/**
	 * Every widget request here is a read for zid 20001; the action name chooses what is done.
	 */
	private static JSONObject request(String action, String data) {
		return request("widget_handler", 20001, action, "read", new JSONObject(data));
	}

	/** The data of a successful request. */
	private static Object widget(JSONObject request) throws Exception {
		JSONObject reply = reply(request);
		assertTrue(reply.getBoolean("result"), reply::toString);
		// The data is returned untyped because its shape varies: an object for info, counts and
		// actions, an array for data, fields, options and filters.
		return reply.get("data");
	}

	private static Object widget(String action, String data) throws Exception {
		return widget(request(action, data));
	}

	/** The values of the key in each object of the array. */
	private static List<Object> values(Object array, String key) {
		List<Object> values = new ArrayList<>();
		for (Object item : (JSONArray) array) {
			// get throws on a missing key, so a row without the key fails the test instead of
			// adding null.
			values.add(((JSONObject) item).get(key));
		}
		return values;
	}

	@Test
	void infoDataAndCountFollowTheFiltersAndIdentifiers() throws Exception {
		JSONObject info = (JSONObject) widget("widget_info", "{widget_name:'tickets'}");
		// Info gives all rows in stored order together with the field list.
		assertEquals(List.of("T1", "T2", "T3"), values(info.get("data"), "id"));
		assertEquals(List.of("id", "subject", "status", "hours", "created_time"), values(info.get("fields"), "field_id"));

		// Both filters must hold: the open rows are T1 (2 h) and T2 (5 h), and only T2 is over 3
		// h, so the data is [T2] and the count is 1.
		String openOver3Hours = "filters:[{filter_id:'status', filter_operator:'IS', filter_values:['open']}, {filter_id:'hours', filter_operator:'GREATER_THAN', filter_values:['3']}]";
		assertEquals(List.of("T2"), values(widget("widget_data", "{widget_name:'tickets', " + openOver3Hours + "}"), "id"));
		// Identifiers are a comma-separated string and pick rows whatever their status, here the
		// open T1 and the closed T3.
		assertEquals(List.of("T1", "T3"), values(widget("widget_data", "{widget_name:'tickets', identifiers:'T1,T3'}"), "id"));
		assertEquals(1, ((JSONObject) widget("widget_data_count", "{widget_name:'tickets', " + openOver3Hours + "}")).getInt("result"));
		// BETWEEN 4 and 8 takes T2 (5 h) and T3 (8 h) but not T1 (2 h), so the count of 2 shows
		// both bounds are included.
		assertEquals(2, ((JSONObject) widget("widget_data_count", "{widget_name:'tickets', filters:[{filter_id:'hours', filter_operator:'BETWEEN', filter_values:['4', '8']}]}")).getInt("result"));
	}

	@Test
	void fieldsFormFieldsOptionsAndFiltersDescribeTheWidget() throws Exception {
		assertEquals(List.of("string", "string", "dropdown", "number", "datetime"), values(widget("widget_fields", "{widget_name:'tickets'}"), "field_type"));
		// The form fields of the log_hours action are its inputs, the same id and hours that the
		// action test sends.
		assertEquals(List.of("id", "hours"), values(widget("widget_form_fields", "{action_name:'log_hours'}"), "field_id"));
		assertEquals(List.of("open", "closed"), values(widget("widget_field_options", "{widget_name:'tickets', field_id:'status'}"), "option_id"));
		// With identifiers, the subject options come only from rows T2 and T3, in row order.
		assertEquals(List.of("VPN access", "New laptop"), values(widget("widget_field_options", "{widget_name:'tickets', field_id:'subject', identifiers:'T2,T3'}"), "option_value"));
		JSONArray filters = (JSONArray) widget("widget_filters", "{widget_name:'tickets'}");
		assertEquals(List.of("status", "hours"), values(filters, "filter_id"));
		// Only the status filter is checked in detail: it offers the IS and IN operators and the
		// status options.
		assertEquals(List.of("IS", "IN"), values(filters.getJSONObject(0).get("filter_operator_list"), "operator_id"));
		assertEquals(List.of("open", "closed"), values(filters.getJSONObject(0).get("filter_option_list"), "option_id"));
	}

	@Test
	void actionsAreCalledByName() throws Exception {
		List<JSONObject> saved = new ArrayList<>();
		// Each row is copied through toMap, so the snapshot stays as it was if the actions change
		// the row objects themselves.
		ExampleWidgetHandler.ROWS.forEach(row -> saved.add(new JSONObject(row.toMap())));
		try {
			// T1 has 2 h, and logging 3 more returns the row with 5.
			assertEquals(5, ((JSONObject) widget("widget_actions", "{action_name:'log_hours', id:'T1', hours:3}")).getInt("hours"));
			JSONObject closed = (JSONObject) widget("widget_actions", "{action_name:'close_ticket', id:'T2', resolution:'Reset token'}");
			assertEquals("closed", closed.getString("status"));
			assertEquals("Reset token", closed.getString("resolution"));
			// After closing T2, the closed rows are T2 and T3, in row order.
			assertEquals(List.of("T2", "T3"), values(widget("widget_data", "{widget_name:'tickets', filters:[{filter_id:'status', filter_operator:'IS', filter_values:['closed']}]}"), "id"));

			// Another product's widget handler runs only its own actions class.
			ZOWidgetHandler other = new ZOWidgetHandler() {
				@Override
				public List<ZODResourceObject> getWidgetData(ZohoOneURI uri, long zid, String widgetName, List<ZODWidgetDataFilter> filters, JSONObject params) {
					return null;
				}

				@Override
				public Class<? extends ZOWidgetActionsHandler> getWidgetActionsHandlerClass() {
					return NoActions.class;
				}
			};
			// log_hours, which ran above for the example handler, throws UNSUPPORTED_OPERATION
			// here because NoActions declares no actions.
			assertEquals(ErrorCode.UNSUPPORTED_OPERATION, assertThrows(ZohoOneException.class,
					() -> other.doWidgetAction(null, 20001, "log_hours", new JSONObject("{id:'T1', hours:3}"), null)).getErrorCode());
		} finally {
			// The list is refilled in place rather than replaced, so code holding ROWS keeps
			// seeing the same list.
			ExampleWidgetHandler.ROWS.clear();
			ExampleWidgetHandler.ROWS.addAll(saved);
		}
	}

	public static class NoActions extends ZOWidgetActionsHandler {
	}

	@Test
	void aggregatesAreGroupedByTheirFields() throws Exception {
		JSONObject request = request("widget_data_aggregate", "{widget_name:'tickets'}")
				.put("aggregate_details", new JSONObject("{operation:'sum', field_to_aggregate:'hours', groupby_fields:['status'], include_result_for_all:true}"));
		JSONArray sums = (JSONArray) widget(request);
		// Groups come sorted by value with the extra ALL group last: closed T3 = 8, open T1 + T2 =
		// 2 + 5 = 7, and ALL = 15. These sums hold only while ROWS is back to its original hours.
		assertEquals(List.of("closed", "open", "ALL"), values(sums, "field_value"));
		// Sums are compared as doubles because the number type in the reply can vary.
		assertEquals(List.of(8.0, 7.0, 15.0), values(sums, "result").stream().map(result -> ((Number) result).doubleValue()).toList());
	}

	@Test
	void dataIsSearchedSortedAndPagedInTheBatchFormat() throws Exception {
		String data = "module:'widget_handler', action:'widget_data', operation:'read', data:{widget_name:'tickets'}";
		// sort_by, q, page and per_page sit beside data in each batch request, not inside it.
		JSONArray requests = new JSONArray().put(new JSONObject("{" + data + ", sort_by:'subject'}")).put(new JSONObject("{" + data + ", q:'vpn'}"))
				.put(new JSONObject("{" + data + ", sort_by:'subject', page:2, per_page:1}"));
		JSONArray response = post(newFormat(20001, requests)).getJSONArray("response");

		// Sorting by subject puts T3 ("New laptop") first and T2 ("VPN access") last.
		assertEquals(List.of("T3", "T1", "T2"), values(response.getJSONObject(0).get("data"), "id"), response::toString);
		// The lowercase query "vpn" matches T2's subject "VPN access".
		assertEquals(List.of("T2"), values(response.getJSONObject(1).get("data"), "id"));
		assertEquals(List.of("T1"), values(response.getJSONObject(2).get("data"), "id"));
		// Page 2 of size 1 in subject order is T1, and T2 still follows, so hasMore is true.
		assertTrue(response.getJSONObject(2).getBoolean("hasMore"));
	}
}
