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

public class ZDLibraryRequestProcessor {

    private static final Logger LOGGER = Logger.getLogger(ZohoOneRequestProcessor.class.getName());

    public static void processZDLibraryRequest(HttpServletRequest request, HttpServletResponse response) {
        // Forwards every request parameter to the directory handler with no body and no ISC
        // signature.
        processRequest(getZDlibraryURL(), convertMapToFormURLEncodedString(request.getParameterMap()), request.getMethod(), null, false, response);
    }

    private static String getZDlibraryURL() {
        return AccountsConfiguration.ZOHOONE_INTERNAL_SERVER_URL.getValue() + "/zdirectory/handler";
    }

    private static String convertMapToFormURLEncodedString(Map<String, String[]> dataMap) {
        StringBuilder encodedString = new StringBuilder();
        try {
            for (Map.Entry<String, String[]> data : dataMap.entrySet()) {
                String[] value = data.getValue();
                // Only the first value of a repeated parameter is sent. Every pair ends with '&'
                // so later parameters can be appended directly.
                encodedString.append(URLEncoder.encode(data.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value[0], "UTF-8")).append('&');
            }
        } catch (Exception e) {
            // On an encoding failure the pairs built so far are still returned.
            LOGGER.log(Level.WARNING, "Problem in Encoding");
        }
        return encodedString.toString();
    }

    private static void processRequest(String url, String params, String method, JSONObject data, boolean includeISCSign, HttpServletResponse response) {
        // The '?' is always added. Each appended part ends with '&', which keeps the query well
        // formed.
        StringBuilder urlSB = new StringBuilder(url).append('?');
        if (params != null && !params.isEmpty()) {
            urlSB.append(params);
        }
        String iscsignature = null;
        if (includeISCSign) {
            try {
                iscsignature = SecurityUtil.sign();
                if (AccountsConfiguration.ENABLE_ISCSIGNATURE_IN_PARAM.toBooleanValue()) {
                    urlSB.append("iscsignature=").append(iscsignature).append('&');
                }
            } catch (Exception e) {
                LOGGER.log(Level.FINE, null, e);
            }
        }
        ZohoOneAPIUtil.appendTicketParam(urlSB);
        // servicename is appended last, so it carries no trailing '&'.
        urlSB.append("servicename=").append(IAMProxy.getServiceName());
		HttpURLConnection connection = null;
        OutputStream os = null;
        try {
            connection = (HttpURLConnection) new URL(urlSB.toString()).openConnection();
            // The ticket is redacted before the URL is logged.
            String urlStr = IAMUtil.redActTicketParam(urlSB.toString());
            LOGGER.log(Level.FINE, "Connecting to {0}", urlStr);
            connection.setRequestMethod(method);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Connecting gives up after 5 seconds, but reading may take up to 5 minutes.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(300000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            ZohoOneAPIUtil.appendTicketToHttpURLConnection(connection);
            HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
            if (currentRequest != null) {
                String remoteIp = IAMUtil.getRemoteUserIPAddress(currentRequest);
                connection.addRequestProperty("X-Forwarded-For", remoteIp);
                connection.addRequestProperty("REMOTE_USER_IP", remoteIp);
                // The caller's IP and its signature are forwarded only when a servlet request is
                // bound to this thread.
                connection.addRequestProperty("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(currentRequest));
            }
            if (iscsignature != null) {
                // Sent only when signing was asked for and succeeded.
                connection.addRequestProperty("ZS-SystemAuthorization", "SystemAuth " + iscsignature);
            }
            // A body is written only for POST with data.
            if (method.equals("POST") && data != null) {
                os = connection.getOutputStream();
                os.write(data.toString().getBytes());
                os.flush();
            }
			connection.connect();
            int responseCode = connection.getResponseCode();
            LOGGER.log(Level.FINE, "URL : {0}, Response Code : {1}", new Object[]{urlStr, responseCode});
			// The reply must be a JSON object. Any failure here is only logged, so nothing is
			// written to the response.
			JSONObject json = new JSONObject(AccountsUtil.convertToString(connection.getInputStream()));
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().println(json.toString());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, e.getMessage(), e);
        } finally {
            RESTUtil.safeClose(os);
        }
    }
}
