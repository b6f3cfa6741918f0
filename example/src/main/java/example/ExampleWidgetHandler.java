/*
 * Serves the in-memory ticket rows to the widget framework. Most public methods start from rows,
 * which rejects every widget name but tickets and keeps the rows that have a listed id and pass
 * all filters. Data requests then go through search for matching, sorting and paging, and through
 * resources, which copies each row. Counts, field options, filter options and aggregates reuse the
 * same filtered rows, and aggregates group them recursively by text value. The actions class named
 * by getWidgetActionsHandlerClass changes these same row objects through row.
 */
package example;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZODUtil.AggregateOperation;
import com.zoho.zohoone.ZOWidgetActionsHandler;
import com.zoho.zohoone.ZOWidgetHandler;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.ZohoOneURI;
import com.zoho.zohoone.ZohoOneUtil.FieldType;
import com.zoho.zohoone.vo.ZODAggregateCriteria;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZODSortCriteria;
import com.zoho.zohoone.vo.widget.ZODFieldOption;
import com.zoho.zohoone.vo.widget.ZODFormField;
import com.zoho.zohoone.vo.widget.ZODWidgetDataFilter;
import com.zoho.zohoone.vo.widget.ZODWidgetEntityField;
import com.zoho.zohoone.vo.widget.ZODWidgetFilter;
import com.zoho.zohoone.vo.widget.ZOWidgetAggregatedData;
import com.zoho.zohoone.widget.ZODFilterOperator;
import com.zoho.zohoone.widget.ZODWidgetConstants.FilterType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * The example product's one widget, "tickets": rows kept in memory (id, subject, status, hours,
 * created_time), filtered by the request's filters, and the data also by its search, sort and
 * page. The rows are static so that the widget actions, which run on a new ExampleWidgetActions
 * per call, change the same rows.
 */
public class ExampleWidgetHandler extends ZOWidgetHandler {

	static final String TICKETS = "tickets";
	/**
	 * CopyOnWriteArrayList lets every loop run over a snapshot of the list. The JSONObjects inside
	 * are shared and are changed in place by the actions, not replaced.
	 */
	static final List<JSONObject> ROWS = new CopyOnWriteArrayList<>(List.of(
			new JSONObject("{id:'T1', subject:'Printer jam', status:'open', hours:2, created_time:1767225600000}"),
			new JSONObject("{id:'T2', subject:'VPN access', status:'open', hours:5, created_time:1769904000000}"),
			new JSONObject("{id:'T3', subject:'New laptop', status:'closed', hours:8, created_time:1772323200000}")));

	/**
	 * This order is the default set of search fields in search, and getWidgetEntityFields returns
	 * it.
	 */
	private static final List<ZODWidgetEntityField> FIELDS = List.of(new ZODWidgetEntityField("id", "Id", FieldType.STRING),
			new ZODWidgetEntityField("subject", "Subject", FieldType.STRING), new ZODWidgetEntityField("status", "Status", FieldType.DROPDOWN),
			new ZODWidgetEntityField("hours", "Hours", FieldType.NUMBER), new ZODWidgetEntityField("created_time", "Created", FieldType.DATETIME));

	/** The row of that id; an unknown id is INVALID_REQUST_DATA. */
	static JSONObject row(String id) throws ZohoOneException {
		// This is a linear scan that returns the first row with an equal id. The ids in ROWS are
		// unique, so at most one row matches.
		for (JSONObject row : ROWS) {
			if (row.getString("id").equals(id)) {
				return row;
			}
		}
		// An id the request leaves out arrives here as the empty string (optString's default),
		// matches no row, and lands in this throw.
		throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA, "No ticket " + id);
	}

	/** The rows of the widget that pass every filter and, when ids are given, have one of them. */
	private static List<JSONObject> rows(String widgetName, List<String> ids, List<ZODWidgetDataFilter> filters) throws ZohoOneException {
		// The widget name is checked before anything else, so every caller of rows, even
		// getWidgetEntityFields, rejects an unknown widget with INVALID_REQUST_DATA.
		if (!TICKETS.equals(widgetName)) {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA, "No widget " + widgetName);
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : ROWS) {
			// A null id list keeps every row. An empty list keeps none.
			boolean passes = ids == null || ids.contains(row.getString("id"));
			// Filters combine with AND, and a null list counts as no filters. The &= still calls
			// matches for every filter after a row has failed, so an unsupported operator throws
			// even for a row that is already excluded.
			for (ZODWidgetDataFilter filter : filters != null ? filters : List.<ZODWidgetDataFilter>of()) {
				passes &= matches(row, filter);
			}
			if (passes) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** Text operators compare the field's text, the range operators its number (dates as epoch milliseconds). */
	private static boolean matches(JSONObject row, ZODWidgetDataFilter filter) throws ZohoOneException {
		// A row without the field reads as the empty string, so IS with the value "" matches it.
		String value = row.optString(filter.getFilterId());
		List<String> values = filter.getFilterValues();
		// A null operator is refused here because switching on null would throw
		// NullPointerException.
		if (filter.getFilterOperator() == null) {
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION, "Relative filters are not supported here");
		}
		switch (filter.getFilterOperator()) {
			case IS:
			case IN:
				// Membership is exact and case-sensitive. For example, IN [open] keeps T1 and T2,
				// but IN [Open] keeps nothing.
				return values.contains(value);
			case IS_NOT:
			case NOT_IN:
				return !values.contains(value);
			case CONTAINS:
				// CONTAINS and STARTS_WITH use only the first filter value and ignore case. For
				// example, CONTAINS "JAM" keeps T1.
				return value.toLowerCase().contains(values.get(0).toLowerCase());
			case STARTS_WITH:
				return value.toLowerCase().startsWith(values.get(0).toLowerCase());
			case GREATER_THAN:
				// optDouble gives NaN for a missing or non-numeric field, and NaN fails both
				// comparisons. A value that isn't a number makes Double.parseDouble throw
				// NumberFormatException, not a ZohoOneException.
				return row.optDouble(filter.getFilterId()) > Double.parseDouble(values.get(0));
			case LESSER_THAN:
				return row.optDouble(filter.getFilterId()) < Double.parseDouble(values.get(0));
			case BETWEEN:
				double number = row.optDouble(filter.getFilterId());
				// Both ends are inclusive. For example, hours from "2" to "5" keeps T1 (2) and T2
				// (5) and drops T3 (8).
				return number >= Double.parseDouble(filter.getFromValue()) && number <= Double.parseDouble(filter.getToValue());
			default:
				throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION, "Operator " + filter.getFilterOperator());
		}
	}

	/**
	 * Each row is rebuilt from its map, so a caller that changes a returned resource leaves ROWS
	 * untouched.
	 */
	private static List<ZODResourceObject> resources(List<JSONObject> rows) {
		List<ZODResourceObject> list = new ArrayList<>();
		for (JSONObject row : rows) {
			list.add(new ZODResourceObject(new JSONObject(row.toMap())));
		}
		return list;
	}

	/**
	 * The rows that match the URI's search (q in its search fields, or in every field, by its
	 * comparator, ignoring case), in its sort order, from its start index and at most getPerPage of them.
	 */
	private static List<JSONObject> search(ZohoOneURI uri, List<JSONObject> rows) {
		// The query is lowercased once, and each field value is lowercased per row, so matching
		// ignores case.
		String q = uri.getSearchValue() != null ? uri.getSearchValue().toLowerCase() : null;
		ZODUtil.Comparator comparator = uri.getSearchComparator();
		// Without search fields, every column of FIELDS is searched.
		List<String> fields = uri.getSearchFields() != null ? uri.getSearchFields() : FIELDS.stream().map(ZODWidgetEntityField::getId).toList();
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject row : rows) {
			// The comparator is read in priority order: starts-with, then contains, then equality.
			// hit is false when there is no query.
			boolean hit = q != null && fields.stream().map(field -> row.optString(field).toLowerCase()).anyMatch(value -> comparator.isStartsWith()
					? value.startsWith(q) : comparator.isContains() ? value.contains(q) : value.equals(q));
			// With no query every row is kept. For NOT_EQUALS a row is kept only when no searched
			// field hit. For any other comparator only rows with a hit are kept.
			if (q == null || hit != (comparator == ZODUtil.Comparator.NOT_EQUALS)) {
				found.add(row);
			}
		}
		// The starting comparator ties everything. With no sort criteria the stable List.sort
		// leaves rows in ROWS order, and later criteria only break the ties of earlier ones.
		Comparator<JSONObject> order = (a, b) -> 0;
		for (ZODSortCriteria criteria : uri.getSortCriteriaList() != null ? uri.getSortCriteriaList() : List.<ZODSortCriteria>of()) {
			String field = criteria.getSortByField();
			// Numbers compare as numbers, and anything else compares as text ignoring case. For
			// example, 2 sorts before 10 numerically, whereas as text "10" would come first. A
			// number against a non-number falls back to text.
			Comparator<JSONObject> byField = (a, b) -> a.opt(field) instanceof Number x && b.opt(field) instanceof Number y
					? Double.compare(x.doubleValue(), y.doubleValue()) : a.optString(field).compareToIgnoreCase(b.optString(field));
			// reversed() turns one criterion descending without touching the others in the chain.
			order = order.thenComparing(criteria.isAscending() ? byField : byField.reversed());
		}
		found.sort(order);
		// The start index counts from 1. For example, with 3 rows, start 2 and 1 per page, from is
		// 1 and the page is subList(1, 2), which is T2 in default order. A start past the end
		// clamps to the size and gives an empty page.
		int from = Math.min(found.size(), uri.getStartIndex() - 1);
		// subList is a view of found, and resources copies it straight away.
		return found.subList(from, Math.min(found.size(), from + uri.getPerPage()));
	}

	@Override
	public List<ZODResourceObject> getWidgetData(ZohoOneURI uri, long zid, String widgetName, List<ZODWidgetDataFilter> filters, JSONObject params) throws ZohoOneException {
		// The steps run in a fixed order: filter first, then search, sort and page, then copy.
		return resources(search(uri, rows(widgetName, null, filters)));
	}

	@Override
	public List<ZODResourceObject> getWidgetData(ZohoOneURI uri, long zid, String widgetName, List<String> ids, List<ZODWidgetDataFilter> filters, JSONObject params) throws ZohoOneException {
		return resources(search(uri, rows(widgetName, ids, filters)));
	}

	@Override
	public int getWidgetEntityDataCount(ZohoOneURI uri, long zid, String widgetName, List<ZODWidgetDataFilter> filters, JSONObject params) throws ZohoOneException {
		// The count applies only the filters, not the search or paging, so it can be larger than
		// one page of data.
		return rows(widgetName, null, filters).size();
	}

	@Override
	public List<ZODWidgetEntityField> getWidgetEntityFields(ZohoOneURI uri, long zid, String widgetName, JSONObject params) throws ZohoOneException {
		// The call is made only for the widget-name check, and its rows are discarded.
		rows(widgetName, null, null);
		// FIELDS is immutable, so callers get a mutable list of the same field objects.
		return new ArrayList<>(FIELDS);
	}

	/** The inputs of the widget actions of ExampleWidgetActions. */
	@Override
	public List<ZODFormField> getFormFields(ZohoOneURI uri, long zid, String actionName, JSONObject params) throws ZohoOneException {
		// Every action form starts with the ticket id that ExampleWidgetActions looks up. Any
		// action name other than the two below throws UNSUPPORTED_OPERATION.
		List<ZODFormField> fields = new ArrayList<>(List.of(new ZODFormField("id", "Ticket", FieldType.STRING)));
		if ("close_ticket".equals(actionName)) {
			fields.add(new ZODFormField("resolution", "Resolution", FieldType.STRING));
		} else if ("log_hours".equals(actionName)) {
			fields.add(new ZODFormField("hours", "Hours", FieldType.NUMBER));
		} else {
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION, "No action " + actionName);
		}
		return fields;
	}

	@Override
	public List<ZODFieldOption> getFieldOptions(ZohoOneURI uri, long zid, String widgetName, String fieldId, List<ZODWidgetDataFilter> filters, JSONObject params) throws ZohoOneException {
		return options(rows(widgetName, null, filters), fieldId);
	}

	@Override
	public List<ZODFieldOption> getFieldOptions(ZohoOneURI uri, long zid, String widgetName, List<String> ids, String fieldId, JSONObject params) throws ZohoOneException {
		// This overload narrows by ids and applies no filters.
		return options(rows(widgetName, ids, null), fieldId);
	}

	/** The distinct values of the field among the rows, in order. */
	private static List<ZODFieldOption> options(List<JSONObject> rows, String fieldId) {
		List<ZODFieldOption> options = new ArrayList<>();
		// distinct keeps the first-seen order, which is ROWS order. Status therefore gives open,
		// then closed. Each option uses the value as both id and display value and is never the
		// default. A row missing the field contributes an empty-string option.
		rows.stream().map(row -> row.optString(fieldId)).distinct().forEach(value -> options.add(new ZODFieldOption(value, value, false)));
		return options;
	}

	/** A status dropdown with the statuses the rows hold, and a number filter on hours. */
	@Override
	public List<ZODWidgetFilter> getWidgetFilters(ZohoOneURI uri, long zid, String widgetName) throws ZohoOneException {
		ZODWidgetFilter status = new ZODWidgetFilter("status").setFilterDisplayName("Status").addOperator(ZODFilterOperator.IS, true).addOperator(ZODFilterOperator.IN);
		// The status options are read from the current rows, so they follow whatever statuses the
		// rows hold at request time. The call also checks the widget name.
		for (ZODFieldOption option : options(rows(widgetName, null, null), "status")) {
			status.addOption(option);
		}
		// These operators are the range cases that matches handles on the numeric value.
		ZODWidgetFilter hours = new ZODWidgetFilter("hours").setFilterDisplayName("Hours").setFilterType(FilterType.INTEGER)
				.addOperator(ZODFilterOperator.GREATER_THAN, true).addOperator(ZODFilterOperator.LESSER_THAN).addOperator(ZODFilterOperator.BETWEEN);
		return new ArrayList<>(List.of(status, hours));
	}

	@Override
	public List<ZODWidgetFilter> getWidgetFilters(ZohoOneURI uri, long zid, String widgetName, List<String> ids) throws ZohoOneException {
		// The ids are ignored, so the filters are the same as for the whole widget.
		return getWidgetFilters(uri, zid, widgetName);
	}

	/** The aggregate_details operation over the filtered rows, grouped by its groupby_fields in turn. */
	@Override
	public List<ZOWidgetAggregatedData> getWidgetEntityAggregateData(ZohoOneURI uri, long zid, String widgetName, List<ZODWidgetDataFilter> filters, JSONObject params) throws ZohoOneException {
		ZODAggregateCriteria criteria = uri.getAggregateCriteria();
		// Without aggregate criteria there is nothing to compute, so the request is refused.
		if (criteria == null) {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA, "aggregate_details");
		}
		List<JSONObject> rows = rows(widgetName, null, filters);
		List<String> groupBy = criteria.getGroupByFieldList() != null ? criteria.getGroupByFieldList() : List.of();
		// With no group-by fields the result starts empty and holds only the overall value added
		// below.
		List<ZOWidgetAggregatedData> result = groupBy.isEmpty() ? new ArrayList<>() : aggregate(rows, groupBy, criteria);
		// The overall value over all filtered rows comes after the groups. It is always added when
		// there is no grouping, and with grouping only when canIncludeResultForAll is set.
		if (groupBy.isEmpty() || criteria.canIncludeResultForAll()) {
			result.add(new ZOWidgetAggregatedData(result(rows, criteria), true));
		}
		return result;
	}

	private static List<ZOWidgetAggregatedData> aggregate(List<JSONObject> rows, List<String> groupBy, ZODAggregateCriteria criteria) throws ZohoOneException {
		List<ZOWidgetAggregatedData> list = new ArrayList<>();
		// Rows are grouped by the text of the first field, and TreeMap sorts the keys as strings.
		// Status gives closed before open, and numeric keys sort as text, so "10" comes before
		// "2".
		Map<String, List<JSONObject>> groups = rows.stream().collect(Collectors.groupingBy(row -> row.optString(groupBy.get(0)), TreeMap::new, Collectors.toList()));
		for (Map.Entry<String, List<JSONObject>> group : groups.entrySet()) {
			// Each further group-by field adds one level of nesting. For example, status then
			// hours gives closed→{8} and open→{2, 5}, each leaf holding the result of its rows.
			list.add(groupBy.size() > 1 ? new ZOWidgetAggregatedData(group.getKey(), aggregate(group.getValue(), groupBy.subList(1, groupBy.size()), criteria))
					: new ZOWidgetAggregatedData(group.getKey(), result(group.getValue(), criteria)));
		}
		return list;
	}

	private static Number result(List<JSONObject> rows, ZODAggregateCriteria criteria) {
		// COUNT needs no field to aggregate.
		if (criteria.getOperation() == AggregateOperation.COUNT) {
			return rows.size();
		}
		// A missing or non-numeric value adds NaN to the statistics. With no rows,
		// DoubleSummaryStatistics gives 0.0 for the sum and average, Infinity for MIN and
		// -Infinity for MAX.
		DoubleSummaryStatistics statistics = rows.stream().mapToDouble(row -> row.optDouble(criteria.getFieldToAggregate())).summaryStatistics();
		switch (criteria.getOperation()) {
			case SUM:
				return statistics.getSum();
			case AVG:
				return statistics.getAverage();
			case MIN:
				return statistics.getMin();
			// The default branch covers MAX and any other operation.
			default:
				return statistics.getMax();
		}
	}

	@Override
	public Class<? extends ZOWidgetActionsHandler> getWidgetActionsHandlerClass() {
		return ExampleWidgetActions.class;
	}
}
