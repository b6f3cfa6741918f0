// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.iam.security.SecurityUtil;

/**
 * Checks and parsing helpers, and the sign-in state of the current request. The state is a
 * thread local that the sign-in filter (standin.SignInFilter) sets and clears.
 */
public class IAMUtil {

	public enum TokenType {
		TICKET, OAUTHTOKEN
	}

	public static final Pattern onlyNumbers = Pattern.compile("[0-9]+");

	private static final Pattern PORTAL_NAME = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?");
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final Pattern IPV4 = Pattern.compile("(25[0-5]|2[0-4]\\d|1?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|1?\\d?\\d)){3}");
	private static final Pattern TICKET_PARAM = Pattern.compile("(?i)((?:^|[?&])(?:ticket|authtoken)=)[^&]*");

	private static final class Current {
		HttpServletRequest request;
		User user;
		String ticket;
		TokenType tokenType;
		AppAccount appAccount;
		ServiceOrg serviceOrg;
	}

	private static final ThreadLocal<Current> CURRENT = ThreadLocal.withInitial(Current::new);

	/** Sets the request being served on this thread. */
	public static void setCurrentRequest(HttpServletRequest request) {
		CURRENT.get().request = request;
	}

	/** Sets the signed-in user of this thread with the ticket and the account it signed in to. */
	public static void setCurrentUser(User user, String ticket, TokenType tokenType, AppAccount appAccount, ServiceOrg serviceOrg) {
		Current current = CURRENT.get();
		current.user = user;
		current.ticket = ticket;
		current.tokenType = tokenType;
		current.appAccount = appAccount;
		current.serviceOrg = serviceOrg;
	}

	/** Drops the request and the sign-in state of this thread. */
	public static void clearCurrent() {
		CURRENT.remove();
	}

	public static HttpServletRequest getCurrentRequest() {
		return CURRENT.get().request;
	}

	public static User getCurrentActualUser() {
		return CURRENT.get().user;
	}

	public static String getCurrentTicket() {
		return CURRENT.get().ticket;
	}

	public static TokenType getCurrentTokenType() {
		return CURRENT.get().tokenType;
	}

	/** No ISC ticket is issued by the stand-in sign-in, so this is always null. */
	public static String getCurrentISCTicketHash() {
		return null;
	}

	public static AppAccount getCurrentAppAccount() {
		return CURRENT.get().appAccount;
	}

	public static ServiceOrg getCurrentServiceOrg() {
		return CURRENT.get().serviceOrg;
	}

	/** The current app account, else the current service org, else null. */
	public static AppService getCurrentAppService() {
		Current current = CURRENT.get();
		return current.appAccount != null ? current.appAccount : current.serviceOrg;
	}

	public static String getAccountsBuildLabel() {
		return System.getProperty("iam.accounts.build.label");
	}

	public static boolean isValid(String value) {
		return value != null && !value.isBlank();
	}

	/** Null, blank text and empty JSON, collections or maps are not valid. */
	public static boolean isValid(Object value) {
		if (value instanceof CharSequence) {
			return isValid(value.toString());
		} else if (value instanceof JSONObject) {
			return !((JSONObject) value).isEmpty();
		} else if (value instanceof JSONArray) {
			return !((JSONArray) value).isEmpty();
		} else if (value instanceof Collection) {
			return !((Collection<?>) value).isEmpty();
		} else if (value instanceof Map) {
			return !((Map<?, ?>) value).isEmpty();
		}
		return value != null;
	}

	/** True when every value is valid. */
	public static boolean isValid(Object... values) {
		if (values == null) {
			return false;
		}
		for (Object value : values) {
			if (!isValid(value)) {
				return false;
			}
		}
		return true;
	}

	/** The number, or -1 when absent or not a number. */
	public static long getLong(String value) {
		try {
			return value == null ? -1 : Long.parseLong(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static boolean isValidGroupName(String name) {
		return isValid(name) && name.length() <= 100;
	}

	public static boolean isValidEmailId(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** A name fit for a subdomain: letters, digits and inner hyphens. */
	public static boolean isValidPortalName(String name) {
		return name != null && PORTAL_NAME.matcher(name).matches();
	}

	/** Loopback, 10/8, 172.16/12, 192.168/16 and fc00::/7 addresses. Host names are not resolved. */
	public static boolean isPrivateIP(String ip) {
		// Only literals reach InetAddress (an IPv6 one in brackets, as some containers report it), so no name lookup happens.
		String literal = ip == null ? null : IPV4.matcher(ip).matches() ? ip : ip.indexOf(':') < 0 ? null : ip.startsWith("[") ? ip : "[" + ip + "]";
		if (literal == null) {
			return false;
		}
		try {
			InetAddress address = InetAddress.getByName(literal);
			byte[] b = address.getAddress();
			if (address.isLoopbackAddress()) {
				return true;
			} else if (b.length == 4) {
				int b0 = b[0] & 0xFF, b1 = b[1] & 0xFF;
				return b0 == 10 || (b0 == 172 && b1 >= 16 && b1 <= 31) || (b0 == 192 && b1 == 168);
			}
			return (b[0] & 0xFE) == 0xFC;
		} catch (UnknownHostException e) {
			return false;
		}
	}

	/** The URL with the values of its ticket and authtoken parameters masked, for logs. */
	public static String redActTicketParam(String url) {
		return url == null ? null : TICKET_PARAM.matcher(url).replaceAll("$1***");
	}

	public static String getRemoteUserIPAddress(HttpServletRequest request) {
		return request.getRemoteAddr();
	}

	public static String generateRemoteUserIPSignature(HttpServletRequest request) {
		return SecurityUtil.generateSignature(getRemoteUserIPAddress(request), SecurityUtil.SystemAuthType.ISC);
	}
}
