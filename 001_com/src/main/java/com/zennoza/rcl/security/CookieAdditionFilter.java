/*
 * Servlet filter that has each configured ResponseCookie write onto the HTTP response, given the
 * current Spring Security Authentication, then passes the request on.
 */
package com.zennoza.rcl.security;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.Validate;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.GenericFilterBean;

public class CookieAdditionFilter extends GenericFilterBean {
	
	/**
	 * Defaults to an empty set, so with no injected cookies the filter only passes the request
	 * along.
	 */
	private Set<ResponseCookie> cookies = new HashSet<ResponseCookie>();
	
	public void setCookies(Set<ResponseCookie> aCookies) {
		this.cookies = aCookies;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest aServletRequest,
			ServletResponse aServletResponse, FilterChain aFilterChain)
			throws IOException, ServletException {
		// Non-HTTP responses fail here with IllegalArgumentException before any cookie is written.
		Validate.isTrue(aServletResponse instanceof HttpServletResponse);
		HttpServletResponse aResponse = (HttpServletResponse)aServletResponse;
		// May be null for an unauthenticated request; each cookie receives it as is.
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		// Cookies go on before the chain runs, while the headers can still change.
		for(ResponseCookie cookie:this.cookies) {
			cookie.add(aResponse, authentication);
		}
		aFilterChain.doFilter(aServletRequest, aServletResponse);
	}
}
