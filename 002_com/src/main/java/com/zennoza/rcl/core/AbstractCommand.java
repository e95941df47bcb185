/*
 * Base for command objects that read the caller's identity from the Spring Security context held
 * for the current thread. Each helper takes the authentication's principal and casts it to
 * RclAuthentication. getCurrentUser throws when that principal is null, while locale falls back to
 * the system default locale and context falls back to a new session context with the English
 * locale and the JVM default time zone.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.RclLocaleCache;

import java.util.TimeZone;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public abstract class AbstractCommand implements ICommand {

	protected IRclUser getCurrentUser() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		RclAuthentication rclAuthentication = (RclAuthentication)authentication.getPrincipal();
		if (rclAuthentication == null) {
			throw new RuntimeException("The user has not been established.  User must be authenticated");
		}
		return rclAuthentication.getRclUser();
	}

	protected RclLocale locale() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
      RclAuthentication rclAuthentication = (RclAuthentication)authentication.getPrincipal();
		return rclAuthentication != null ? rclAuthentication.getRclSessionContext().getRclLocale() : RclLocaleCache.getSystemDefaultLocale();
	}

   protected RclSessionContext context() {
      Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
      RclAuthentication rclAuthentication = (RclAuthentication)authentication.getPrincipal();
      // The fallback context is built fresh on each call, so changes made to it are not kept
      // between calls.
      return rclAuthentication != null ? rclAuthentication.getRclSessionContext() : new RclSessionContext(RclLocaleCache.getEnglishLocale(), TimeZone.getDefault());
   }
}
