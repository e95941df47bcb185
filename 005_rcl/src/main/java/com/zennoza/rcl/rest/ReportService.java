package com.zennoza.rcl.rest;

import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.CreateReportCommand;
import com.zennoza.rcl.core.CustomPromptAssociation;
import com.zennoza.rcl.core.GetCognosLaunchInfoCommand;
import com.zennoza.rcl.core.GetCognosLaunchNodeInfoCommand;
import com.zennoza.rcl.core.GetCustomPromptAssociationCommand;
import com.zennoza.rcl.core.GetPollResultForCognosViewer;
import com.zennoza.rcl.core.GetReportColumnDefinitionsCommand;
import com.zennoza.rcl.core.GetReportExecutionInputsCommand;
import com.zennoza.rcl.core.GetReportFragmentAssociationCommand;
import com.zennoza.rcl.core.GetReportLayoutCommand;
import com.zennoza.rcl.core.GetReportMetaDataCommand;
import com.zennoza.rcl.core.ICommand;
import com.zennoza.rcl.core.NotImplementedCommand;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportColumnDefinition;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportMetaData;
import com.zennoza.rcl.core.UpdateCustomPromptAssociationCommand;
import com.zennoza.rcl.core.UpdateReportColumnDefinitionCommand;
import com.zennoza.rcl.core.UpdateReportCommand;
import com.zennoza.rcl.core.UpdateReportExecutionInputsCommand;
import com.zennoza.rcl.reportservice.ReportFragment;
import com.zennoza.rcl.value.MessageWrapper;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.enunciate.jaxrs.TypeHint;

/**
 * These services can be used to create, customize, execute reports in RCL. Reports are stored in the content hierarchy.
 * 
 */
@Path("/report")
@Produces({"application/xml", "application/json"})
@Consumes({"application/xml", "application/json"})
public class ReportService extends ExecutableServiceBase
{

	public static final Log log = LogFactory.getLog(ReportService.class);

	/**
	 * Create a new report.
	 * 
	 * @param aReport The report info
	 * @return The report
	 */

	@POST
	@Path("/")
	@TypeHint(Report.class)
	public Response createReport(Report aReport)
	{

		ICommand createReportCommand = new CreateReportCommand(aReport, contentManagementService);
		return CommandFunctor.doCrudOperation(createReportCommand);
	}

	/**
	 * Update the report info
	 * 
	 * @param aReport The requested report information which will be updated
	 * @return The updated node.
	 */
	@PUT
	@Path("/")
	@TypeHint(AbstractContentNode.class)
	public Response updateNode(Report aReport)
	{

		ICommand updateReportCommand = new UpdateReportCommand(aReport, contentManagementService);
		return CommandFunctor.doCrudOperation(updateReportCommand);
	}

	/**
	 * Update the report execution inputs. This contains all info which is stored on the report at the time of execution for a client session.
	 * 
	 * @param aReportExecutionInputs The new container for info which is important for rendering the report.
	 * @return The updated info
	 */
	@PUT
	@Path("/rei/{path:.*}")
	@TypeHint(ReportExecutionInputs.class)
	public Response updateReportExecutionInputs(ReportExecutionInputs aReportExecutionInputs, @PathParam(value = "path") String aReportPath)
	{

		// The {path:.*} template lets the report path span slashes, so everything in the URL after
		// /rei/ becomes the path.
		ICommand updateReportCommand = new UpdateReportExecutionInputsCommand(aReportExecutionInputs, contentManagementService, aReportPath);
		return CommandFunctor.doCrudOperation(updateReportCommand);
	}

	/**
	 * Get the report execution inputs. This contains all info which is stored on the report at the time of execution for a client session.
	 * 
	 * @param aExecutableNodePath The path of the requested report
	 * @return the report execution inputs
	 */
	@GET
	@Path("/rei/{path:.*}")
	@TypeHint(ReportExecutionInputs.class)
	public Response getReportExecutionIntputs(@PathParam(value = "path") String aExecutableNodePath)
	{

		ICommand command = new GetReportExecutionInputsCommand(contentManagementService, aExecutableNodePath);

		Response response = CommandFunctor.doCrudOperation(command);

		if (response.getEntity() instanceof ReportExecutionInputs)
		{
			((ReportExecutionInputs) response.getEntity()).getContentAdjustments();
		}

		// The response status follows CommandFunctor's mapping of the command's status.
		return response;
	}

	// Reads the custom prompt association of the report at the given path, and the path may
	// contain slashes.
	@GET
	@Path("/promptassociation/{path:.*}")
	@TypeHint(CustomPromptAssociation.class)
	public Response getCustomPromptAssociation(@PathParam(value = "path") String aExecutableNodePath)
	{

		ICommand command = new GetCustomPromptAssociationCommand(contentManagementService, aExecutableNodePath);
		return CommandFunctor.doCrudOperation(command);
	}

	@POST
	@Path("/promptassociation/{path:.*}")
	@TypeHint(CustomPromptAssociation.class)
	public Response addCustomPromptAssociation(CustomPromptAssociation aCustomPromptAssociation, @PathParam(value = "path") String aReportPath)
	{

		// POST uses the update command for the report at the path. PUT on /promptassociation,
		// which has no path, is not implemented.
		ICommand command = new UpdateCustomPromptAssociationCommand(contentManagementService, aCustomPromptAssociation, aReportPath);

		return CommandFunctor.doCrudOperation(command);
	}

	/**
	 * Update a custom prompt association. Not implemented.
	 * 
	 * @param aCustomPromptAssociation The new values
	 * @return The result of the not implemented command
	 */
	@PUT
	@Path("/promptassociation")
	@TypeHint(CustomPromptAssociation.class)
	public Response updateCustomPromptAssociation(CustomPromptAssociation aCustomPromptAssociation)
	{

		// Not-implemented endpoints still go through CommandFunctor, so the client gets 200 or 202
		// depending on the status NotImplementedCommand reports.
		return CommandFunctor.doCrudOperation(new NotImplementedCommand());
	}

	/**
	 * Remove an existing custom prompt association. Not implemented.
	 * 
	 * @param aCustomPromptAssociationId The id of the custom prompt association.
	 * @return The result of the not implemented command
	 */
	@DELETE
	@Path("/promptassociation")
	public Response removeCustomPrompt(Long aCustomPromptAssociationId)
	{

		// The id is read from the request body, not from the URL.
		return CommandFunctor.doCrudOperation(new NotImplementedCommand());
	}

	@GET
	@Path("/column/{path:.*}")
	@TypeHint(ReportColumnDefinition.class)
	public Response getReportColumnDefinitions(@PathParam(value = "path") String aReportPath)
	{

		ICommand command = new GetReportColumnDefinitionsCommand(contentManagementService, aReportPath);
		return CommandFunctor.doCrudOperation(command);
	}

	// This shares its path with the PUT below, and only the PUT with a list of definitions does
	// any work.
	@POST
	@Path("/column/{path:.*}")
	@TypeHint(ReportColumnDefinition.class)
	public Response updateReportColumns(ReportColumnDefinition aReportColumnDefinition, @PathParam(value = "path") String aReportPath)
	{

		return CommandFunctor.doCrudOperation(new NotImplementedCommand());
	}

	/**
	 * Given a list of report column definitions, update the report columns affected.
	 * 
	 * @param aColumnDefinitions
	 * @param aReportPath
	 * @return A list of updated report columns.
	 */
	@PUT
	@Path("/column/{path:.*}")
	@TypeHint(ReportColumnDefinition.class)
	public Response updateReportColumns(List<ReportColumnDefinition> aColumnDefinitions, @PathParam(value = "path") String aReportPath)
	{

		// The arguments go in the order service, path, then definitions, which differs from the
		// resource method's signature.
		ICommand command = new UpdateReportColumnDefinitionCommand(contentManagementService, aReportPath, aColumnDefinitions);

		return CommandFunctor.doCrudOperation(command);
	}

	/**
	 * Remove report columns by ID. Not implemented.
	 * 
	 * @param aColumnIds The list of report column ids which would be removed from the report.
	 * @param aReportPath The path of the report which would have its columns modified.
	 * @return The result of the not implemented command.
	 */
	@DELETE
	@Path("/column/{path:.*}")
	@TypeHint(MessageWrapper.class)
	public Response removeReportColumns(List<Long> aColumnIds, @PathParam(value = "path") String aReportPath)
	{

		return CommandFunctor.doCrudOperation(new NotImplementedCommand());
	}

	@GET
	@Path("/fragment/{path:.*}")
	@TypeHint(ReportFragment.class)
	public Response getReportFragments(@PathParam(value = "path") String aReportPath)
	{

		// Returns the fragments associated with the report at the path. Adding and removing these
		// associations are not implemented.
		ICommand command = new GetReportFragmentAssociationCommand(contentManagementService, aReportPath);
		return CommandFunctor.doCrudOperation(command);
	}

	@POST
	@Path("/fragment/{path:.*}")
	@TypeHint(ReportFragment.class)
	public Response addReportFragments(List<Long> aReportFragmentIds, @PathParam(value = "path") String aReportPath)
	{

		return CommandFunctor.doCrudOperation(new NotImplementedCommand());
	}

	@DELETE
	@Path("/fragment/{path:.*}")
	@TypeHint(ReportFragment.class)
	public Response removeReportFragmentAssociation(List<Long> aReportFragmentIds, @PathParam(value = "path") String aReportPath)
	{

		return CommandFunctor.doCrudOperation(new NotImplementedCommand());
	}

	// Unlike the other report routes, {path} here is a single segment read as a numeric report id.
	// "update" defaults to false when absent.
	@GET
	@Path("/md/{path}")
	@TypeHint(ReportMetaData.class)
	public Response getReportMetadata(@PathParam(value = "path") Long aReportId,
	                                  @DefaultValue("false") @QueryParam(value = "update") Boolean aForceUpdate)
	{

		return CommandFunctor.doCrudOperation(new GetReportMetaDataCommand(aReportId, aForceUpdate));
	}

	@GET
	@Path("/queries/{path:.*}")
	public Response getReportQueries(@PathParam(value = "path") String aReportPath)
	{

		ICommand command = new GetReportLayoutCommand(aReportPath);
		return CommandFunctor.doCrudOperation(command);
	}

	@GET
	@Path("/biLaunchInfo")
	public Response getBILaunchInfo( @QueryParam(value = "rerId") Long aRerId )
	{
		// rerId may be absent, and in that case the command receives null.
		return CommandFunctor.doCrudOperation(new GetCognosLaunchInfoCommand(aRerId));
	}

	@GET
	@Path("/biLaunchNodeInfo")
	public Response getBILaunchNodeInfo(@QueryParam("nodeId") Long aNodeId , @QueryParam("nodeType") Integer aNodeType)
	{
		// Both parameters are boxed, so either may be null when it is left out of the query.
		return CommandFunctor.doCrudOperation(new GetCognosLaunchNodeInfoCommand(aNodeId , aNodeType));
	}

	@GET
	@Path("/pollLaunchViewerResult")
	public Response getLaunchViewerResult(@QueryParam("rerId") Long aRerId)
	{
		return CommandFunctor.doCrudOperation(new GetPollResultForCognosViewer(aRerId));
	}

}
