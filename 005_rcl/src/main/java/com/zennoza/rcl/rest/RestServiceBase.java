/*
 * Shared base for the REST resources: it holds the content management and user services set
 * through its setters, the request headers injected by JAX-RS, and a lookup of the current user
 * from the Spring Security context. CommandFunctor runs an ICommand and turns its CommandResult
 * into a Response, which the subclasses return from their endpoints.
 */
package com.zennoza.rcl.rest;

import com.zennoza.rcl.core.CommandResult;
import com.zennoza.rcl.core.ICommand;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.IUserService;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public abstract class RestServiceBase
{

	protected IContentManagementService contentManagementService;

	protected IUserService userService;

	@Context
	private HttpHeaders headers;

	public HttpHeaders getHeaders()
	{

		return headers;
	}

	public void setHeaders(HttpHeaders aHeaders)
	{

		this.headers = aHeaders;
	}

	public IUserService getUserService()
	{

		return userService;
	}

	public void setUserService(IUserService aUserService)
	{

		this.userService = aUserService;
	}

	public IContentManagementService getContentManagementService()
	{

		return contentManagementService;
	}

	public void setContentManagementService(IContentManagementService aContentManagementService)
	{

		this.contentManagementService = aContentManagementService;
	}

	/**
	 * Get the current user
	 * 
	 * @return the current user
	 */
	protected IRclUser getUser()

	{

		// Needs an authenticated request: a null authentication throws NullPointerException, and a
		// principal of any type other than RclAuthentication throws ClassCastException.
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

		RclAuthentication rclAuthentication = (RclAuthentication) authentication.getPrincipal();

		return rclAuthentication.getRclUser();

	}

	/*
	 * Executes a command and wraps its result in a response: OK on success,
	 * ACCEPTED otherwise.
	 */
	static class CommandFunctor
	{

		/**
		 * Any status besides SUCCESS, failures included, takes the default branch, so callers get
		 * a 2xx code either way and must read the subject to tell the cases apart.
		 */
		@SuppressWarnings("unchecked")
		protected static Response doCrudOperation(ICommand aCommand)
		{

			CommandResult result = aCommand.execute();
			Response.ResponseBuilder builder;

			switch (result.getStatus())
			{

				case SUCCESS:
					builder = Response.ok(result.getSubject());
					break;
				default:
					builder = Response.status(Response.Status.ACCEPTED).entity(result.getSubject());
			}

			return builder.build();
		}

	}
}
