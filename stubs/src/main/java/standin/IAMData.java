// Stand-in for the outside IAM library: reads the sign-in data of the stand-ins from the classpath resource iam-data.json.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.Group;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;

public final class IAMData {

	private static final JSONObject DATA = load();

	private IAMData() {
	}

	private static JSONObject load() {
		try (InputStream in = IAMData.class.getResourceAsStream("/iam-data.json")) {
			if (in == null) {
				throw new IllegalStateException("iam-data.json not found on the classpath");
			}
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The entry of the array whose key equals the value, or null. */
	private static JSONObject find(String array, String key, Object value) {
		JSONArray arr = DATA.optJSONArray(array);
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject json = arr.getJSONObject(i);
			if (json.has(key) && String.valueOf(json.get(key)).equals(String.valueOf(value))) {
				return json;
			}
		}
		return null;
	}

	public static JSONObject userJSON(long zuid) {
		return find("users", "zuid", zuid);
	}

	/** The user holding this ticket, or null. */
	public static JSONObject userJSONByTicket(String ticket) {
		return ticket == null ? null : find("users", "ticket", ticket);
	}

	public static User user(long zuid) {
		JSONObject json = userJSON(zuid);
		return json == null ? null : new User(json);
	}

	public static AppAccount appAccount(long zaaid) {
		JSONObject json = find("app_accounts", "zaaid", zaaid);
		return json == null ? null : new AppAccount(json);
	}

	public static ServiceOrg serviceOrg(long zsoid) {
		JSONObject json = find("service_orgs", "zsoid", zsoid);
		return json == null ? null : new ServiceOrg(json);
	}

	/** The app accounts the user holds, in data order. */
	public static List<AppAccount> appAccountsOf(long zuid) {
		List<AppAccount> list = new ArrayList<>();
		for (long id : idsOf(zuid, "app_accounts")) {
			AppAccount aa = appAccount(id);
			if (aa != null) {
				list.add(aa);
			}
		}
		return list;
	}

	/** The service orgs the user holds, in data order. */
	public static List<ServiceOrg> serviceOrgsOf(long zuid) {
		List<ServiceOrg> list = new ArrayList<>();
		for (long id : idsOf(zuid, "service_orgs")) {
			ServiceOrg so = serviceOrg(id);
			if (so != null) {
				list.add(so);
			}
		}
		return list;
	}

	private static List<Long> idsOf(long zuid, String key) {
		List<Long> ids = new ArrayList<>();
		JSONObject user = userJSON(zuid);
		JSONArray arr = user == null ? null : user.optJSONArray(key);
		for (int i = 0; arr != null && i < arr.length(); i++) {
			ids.add(arr.getLong(i));
		}
		return ids;
	}

	public static List<Group> groupsByServiceResourceId(long serviceResourceId) {
		List<Group> list = new ArrayList<>();
		JSONArray arr = DATA.optJSONArray("groups");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject json = arr.getJSONObject(i);
			if (json.optLong("service_resource_id", -1) == serviceResourceId) {
				list.add(new Group(json));
			}
		}
		return list;
	}
}
