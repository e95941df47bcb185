/*
 * Contract for writing one cookie onto a response, given the current Authentication.
 */
package com.zennoza.rcl.security;

import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;

public interface ResponseCookie {
	public void add(HttpServletResponse response, Authentication authentication);
}
