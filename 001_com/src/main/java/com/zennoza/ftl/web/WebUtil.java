/*
 * Static helpers for servlet requests. logRequest writes each request parameter name with all its
 * values to the debug log between two separator lines. isCallerMemberOfRole tells whether the
 * caller holds at least one of the given roles.
 */
package com.zennoza.ftl.web;

import java.util.Arrays;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebUtil {

	private static final Log log = LogFactory.getLog(WebUtil.class);

	private WebUtil() {
	}

	@SuppressWarnings("unchecked")
	public static void logRequest(HttpServletRequest aRequest) {
		log.debug("------- request attributes ------");
		Enumeration<String> eachAttribute = aRequest.getParameterNames();
		while (eachAttribute.hasMoreElements()) {
			String name = eachAttribute.nextElement();
			log.debug("name[" + name + "] value(s)[" + Arrays.asList(aRequest.getParameterValues(name)) + "]");
		}
		log.debug("---------------------------------");
	}

	/**
	 * Returns true at the first role that isUserInRole accepts, so later roles are not checked; an
	 * empty array returns false.
	 */
	public static boolean isCallerMemberOfRole(HttpServletRequest aRequest, String[] aRoles) {
		for (int i = 0; i < aRoles.length; i++) {
			String eachRole = aRoles[i];
			if (aRequest.isUserInRole(eachRole)) {
				return true;
			}
		}
		return false;
	}

}
