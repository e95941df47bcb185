/*
 * Creates a report profile for the signed-in user from a posted ReportProfile through the content
 * management service. The profile's name is read in the system default locale, its parent folder
 * and target report are passed by id, and the service's result object decides between a 200
 * response carrying the stored profile and a thrown exception.
 */
package com.zennoza.rcl.rest;

import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.results.CreateReportProfileResult;

import java.util.TimeZone;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.codehaus.enunciate.jaxrs.TypeHint;

/**
 * Services which allow user to create report profiles.
 * 
 *
 */
@Path("/secure/reportprofile")
@Produces({"application/xml", "application/json"})
@Consumes({"application/xml", "application/json"})
public class ReportProfileService extends ExecutableServiceBase
{

	/**
	 * Create a report profile
	 * 
	 * @param aProfile The new report profile info
	 * @return The new report profile object
	 */
	@POST
	@Path("/")
	@TypeHint(ReportProfile.class)
	public Response createReportProfile(ReportProfile aProfile)
	{

		// The system default locale and the JVM's default time zone are used, not the request's,
		// so the name and context are the same for every caller.
		RclLocale defaultLocale = RclLocaleCache.getSystemDefaultLocale();
		RclSessionContext context = new RclSessionContext(defaultLocale, TimeZone.getDefault());

		// Parent folder and target report must be present in the body, because getId is called on
		// each of them directly.
		CreateReportProfileResult result = contentManagementService.createReportProfile(aProfile.getName(defaultLocale),
		                                                                                getUser(),
		                                                                                aProfile.getParentFolder().getId(),
		                                                                                aProfile.getTargetReport().getId(),
		                                                                                aProfile.getReportExecutionInputs(),
		                                                                                context);
		if (result.succeeded())
		{
			return Response.ok(result.getReportProfile()).build();
		}
		else
		{
			// Unlike CommandFunctor, a failure here is thrown with the result's cause instead of
			// returned as a 202 response.
			throw new RuntimeException(result.getCause());
		}
	}

}
