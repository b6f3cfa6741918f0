/*
 * Proxies an incoming servlet request to the directory handler on the internal server and copies
 * the JSON answer back to the servlet response. The public entry builds the target URL and turns
 * the request parameters into a form-encoded query string. It hands both, with the HTTP method, to
 * processRequest, which opens the connection, adds the ticket, service name and caller IP headers,
 * and writes the parsed body out. Failures are logged and turned into status 500 rather than
 * thrown.
 */
package com.zoho.zohoone;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.resource.util.RESTUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * This <code>ZDLibraryRequestProcessor</code> Class is  used to handle the Zohodirectory requests
 */
public class ZDLibraryRequestProcessor {

	private static final Logger LOGGER = Logger.getLogger(ZDLibraryRequestProcessor.class.getName());

	/**
	 * This method is used process the Zohodirectory request<br>
	 *
	 * @param request  HttpServletRequest
	 */
	public static void processZDLibraryRequest(HttpServletRequest request, HttpServletResponse response) {
		String url = getZDlibraryURL();
		String params = convertMapToFormURLEncodedString(request.getParameterMap());
		String method = request.getMethod();
		JSONObject data = null;
		boolean includeISCSign = false;
		// No JSON body and no system signature are sent on this path, so the forwarded request
		// carries only query parameters.
		processRequest(url, params, method, data, includeISCSign, response);
	}

	private static String getZDlibraryURL() {
		return AccountsConfiguration.ZOHOONE_INTERNAL_SERVER_URL.getValue() + "/zdirectory/handler";
	}

	/**
	 * This method is used to encode the URL format<br>
	 *
	 * @param dataMap
	 */
	private static String convertMapToFormURLEncodedString(Map<String, String[]> dataMap) {
		StringBuilder encodedString = new StringBuilder();
		try {
			// Each pair ends with '&', so whatever processRequest appends next starts a new
			// parameter; an encoding failure ends the loop and returns only the pairs built so
			// far.
			for (Map.Entry<String, String[]> data : dataMap.entrySet()) {
				String[] value = data.getValue();
				// Only the first value of each parameter is forwarded, so a repeated parameter
				// keeps just its first value.
				encodedString.append(URLEncoder.encode(data.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value[0], "UTF-8"))
						.append('&');
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Problem in Encoding");
		}
		return encodedString.toString();
	}


	/**
	 * This method used to process the request
	 *
	 * @param url            url
	 * @param params         parameters of the url
	 * @param method         request method
	 * @param includeISCSign sign for ISCService
	 */
	private static void processRequest(String url, String params, String method, JSONObject data, boolean includeISCSign, HttpServletResponse response) {
		// The '?' is added even when there are no params, so the ticket and servicename parameters
		// that follow always land in the query string.
		StringBuilder urlSB = new StringBuilder(url).append('?');

		if (params != null && !params.isEmpty()) {
			urlSB.append(params);
		}

		String iscsignature = null;
		if (includeISCSign) {
			try {
				iscsignature = SecurityUtil.sign();
			} catch (Exception e) {
				LOGGER.log(Level.FINE, null, e);
			}
		}
		ZohoOneAPIUtil.appendTicketParam(urlSB);
		urlSB.append("servicename=").append(IAMProxy.getServiceName());

		HttpURLConnection connection = null;
		OutputStream os = null;
		try {
			connection = (HttpURLConnection) new URL(urlSB.toString()).openConnection();

			// The logged URL has the ticket parameter redacted; the unredacted URL is used only to
			// open the connection.
			String urlStr = IAMUtil.redActTicketParam(urlSB.toString());
			LOGGER.log(Level.FINE, "Connecting to {0}", urlStr);

			connection.setRequestMethod(method);
			connection.setDoOutput(true);
			connection.setDoInput(true);

			// The connect attempt fails after 5 seconds, while a read may wait up to 300000 ms,
			// which is 5 minutes.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(300000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			ZohoOneAPIUtil.appendTicketToHttpURLConnection(connection);

			HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
			// Outside a servlet request there is no caller, so the forwarded and signed caller IP
			// headers are left off.
			if (currentRequest != null) {
				String remoteIp = IAMUtil.getRemoteUserIPAddress(currentRequest);
				connection.addRequestProperty("X-Forwarded-For", remoteIp);
				connection.addRequestProperty("REMOTE_USER_IP", remoteIp);
				connection.addRequestProperty("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(currentRequest));
			}

			if (iscsignature != null) {
				connection.addRequestProperty("ZS-SystemAuthorization", "SystemAuth " + iscsignature);
			}
			// A body is written only for POST with non-null data; every other call sends just the
			// query string.
			if (method.equals("POST") && data != null) { 
				os = connection.getOutputStream();
				os.write(data.toString().getBytes());
				os.flush();

			}
			connection.connect();

			int responseCode = connection.getResponseCode();
			LOGGER.log(Level.FINE, "URL : {0}, Response Code : {1}", new Object[] { urlStr, responseCode });
			// The response body must parse as a JSON object. On any failure the error is logged
			// and the caller gets status 500 with no body.
			JSONObject json = new JSONObject(AccountsUtil.convertToString(connection.getInputStream()));
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().println(json.toString());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		} finally {
			RESTUtil.safeClose(os);
		}
	}
}
