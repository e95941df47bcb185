package com.zennoza.rcl.rest;

import com.zennoza.rcl.core.DeleteReportFragmentCommand;
import com.zennoza.rcl.core.GetReportFragmentCommand;
import com.zennoza.rcl.core.ICommand;
import com.zennoza.rcl.core.SaveReportFragmentCommand;
import com.zennoza.rcl.reportservice.ReportFragment;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.codehaus.enunciate.jaxrs.TypeHint;

/**
 * Every endpoint here hands its command to CommandFunctor, so a failed command still answers with
 * 202 Accepted rather than an error code.
 */
@Path("/fragment")
@Produces({"application/xml", "application/json"})
@Consumes({"application/xml", "application/json"})
public class FragmentService extends RestServiceBase
{

	/**
	 * Given a fragment ID, returns the fragment
	 * 
	 * @param aFragmentId The id of the fragment which will be returned
	 * @return A fragment object
	 */
	@GET
	@Path("/{id}")
	@TypeHint(ReportFragment.class)
	public Response getReportFragment(@PathParam("id") Long aFragmentId)
	{

		// The id must convert to a Long, so a non-numeric path segment never reaches this method.
		ICommand command = new GetReportFragmentCommand(aFragmentId);

		return CommandFunctor.doCrudOperation(command);
	}

	/**
	 * Post a new fragment
	 * 
	 * @param aFragment The new report fragment info
	 * @return The new fragment
	 */
	@POST
	@Path("/")
	@TypeHint(ReportFragment.class)
	public Response createReportFragment(ReportFragment aFragment)
	{

		ICommand command = new SaveReportFragmentCommand(aFragment);

		return CommandFunctor.doCrudOperation(command);
	}

	/**
	 * Given a list of fragment ids, deletes the specified fragments.
	 * 
	 * @param aReportFragmentIds A list of fragment id's
	 * @return The result of the delete command
	 */
	@DELETE
	@Path("/")
	public Response deleteReportFragments(@QueryParam("ids") List<Long> aReportFragmentIds)
	{

		// Ids arrive as repeated "ids" query parameters, one list entry each, and the DELETE
		// carries no body.
		ICommand command = new DeleteReportFragmentCommand(aReportFragmentIds);

		return CommandFunctor.doCrudOperation(command);
	}
}
