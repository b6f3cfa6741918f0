/*
 * Servlet filter that routes each request one of three ways: paths ZohoOneUtil marks as library
 * requests go to ZDLibraryRequestProcessor and end there, requests it does not treat as Zoho One
 * requests pass down the chain, and the rest go to ZohoOneUtil.handleRequest with a shared
 * handler. That handler is built from the class named by the com.zoho.zohoone.handler security
 * property and kept in a static field that getZOHandler also reads. The request context is opened
 * before the routing check and cleared in the finally block on every exit, including the library
 * path and thrown exceptions.
 */
package com.zoho.zohoone.filter;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.zoho.zohoone.ZDLibraryRequestProcessor;
import com.zoho.zohoone.ZohoOneHandler;
import com.zoho.zohoone.ZohoOneUtil;
import com.zoho.zohoone.context.ZODRequestContext;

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

public class ZODAgentFilter implements Filter {
	private static final Logger LOGGER = Logger.getLogger(ZODAgentFilter.class.getName());
	private static volatile ZohoOneHandler zoHandler;

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		try {
			
			HttpServletRequest req = (HttpServletRequest) request;
			HttpServletResponse resp = (HttpServletResponse) response;
			String uri = req.getRequestURI();
			if (ZohoOneUtil.isZDLibraryRequest(uri)) {
				LOGGER.log(Level.FINE, "Gonna handle ZDLibrary Request : {0}", uri);
				try {
					ZDLibraryRequestProcessor.processZDLibraryRequest(req, resp);
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "CRITICAL: Zoho One Agent Filter is getting failed.", ex);
					throw new ServletException(ex);
				}
				return;
			}else if(zoHandler == null) {
				Properties zoProps = null;
				String zoHandlerClass = null;
				try {
					zoProps = SecurityFilterProperties.getInstance(req).getSecurityProperties();
					zoHandlerClass = zoProps.getProperty("com.zoho.zohoone.handler");
					ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
					// newInstance needs a public no-argument constructor on the configured class.
					zoHandler = (ZohoOneHandler) classLoader.loadClass(zoHandlerClass).newInstance();
				}catch(Exception e) {
					LOGGER.log(Level.WARNING, "zohandler not configured", e);
				}
			}
			
			ZODRequestContext.init();

			if (!ZohoOneUtil.isZohoOneRequest(req)) {
				chain.doFilter(request, response);
				return;
			}
			try {
				ZohoOneUtil.handleRequest(req, resp, zoHandler.getOrgType().getType(), zoHandler, uri, null, false);
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "CRITICAL: Zoho One Agent Filter is getting failed.", ex);
				throw new ServletException(ex);
			}
		} finally {
			ZODRequestContext.clear();
		}
	}

	public static ZohoOneHandler getZOHandler() {
		return zoHandler;
	}
}
