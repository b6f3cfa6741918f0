package com.zoho.zohoone.filter;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.zoho.zohoone.ZDLibraryRequestProcessor;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneHandler;
import com.zoho.zohoone.ZohoOneUtil;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every request ends here because filterChain is never invoked. Any failure, ZohoOneException
 * included, is logged and rethrown as a ServletException.
 */
public class ZODAgentFilter implements Filter {

	private static final Logger LOGGER = Logger.getLogger(ZODAgentFilter.class.getName());

	private static ZohoOneHandler zoHandler;

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		try {
			HttpServletRequest request = (HttpServletRequest) servletRequest;
			HttpServletResponse response = (HttpServletResponse) servletResponse;
			String uri = request.getRequestURI();
			// ZDLibrary requests are served before the handler is loaded, so they work even when
			// no handler class is configured.
			if (ZohoOneUtil.isZDLibraryRequest(uri)) { // ZDLibrary Request Handled
				LOGGER.log(Level.FINE, "Gonna handle ZDLibrary Request : {0}", uri);
				ZDLibraryRequestProcessor.processZDLibraryRequest(request, response);
				return;
			}
			// The handler is built once from the "com.zoho.zohoone.handler" property and shared by
			// all filter instances. If loading throws, the field stays null and the next request
			// tries again.
			if (zoHandler == null) {
				Properties zoProps = SecurityFilterProperties.getInstance(request).getSecurityProperties();
				String zoHandlerClass = zoProps.getProperty("com.zoho.zohoone.handler");
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
				zoHandler = (ZohoOneHandler) classLoader.loadClass(zoHandlerClass).newInstance();
			}
			if (!ZohoOneUtil.isZohoOneRequest(request)) {
				LOGGER.log(Level.WARNING, "CRITICAL: This is not ZOD Bundle / Zoho One Request.");
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
			}
			ZohoOneUtil.handleRequest(request, response, zoHandler.getOrgType().getType(), zoHandler, uri, null, false);
		}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING, "CRITICAL: Zoho One Agent Filter is getting failed.", ex);
			throw new ServletException(ex);
		}
	}
}
