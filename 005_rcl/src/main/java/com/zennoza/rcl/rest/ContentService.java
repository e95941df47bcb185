package com.zennoza.rcl.rest;

import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.ContentNodeCollection;
import com.zennoza.rcl.core.CustomProperty;
import com.zennoza.rcl.core.DeleteContentNodeCommand;
import com.zennoza.rcl.core.GetContentNodeCommand;
import com.zennoza.rcl.core.GetContentNodesCommand;
import com.zennoza.rcl.core.ICommand;
import com.zennoza.rcl.core.NotImplementedCommand;
import com.zennoza.rcl.core.PermittedRole;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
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
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.enunciate.jaxrs.TypeHint;

/**
 * crud endpoints for content nodes.
 */
@Path("/content")
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
public class ContentService extends RestServiceBase
{
    /**
     * logger.
     */
    public static final Log log = LogFactory.getLog(ContentService.class);

    /**
     * finds folder, report, or package by path. fully decoded path.
     * @param aPath path to find, url decoded.
     * @param aRequest http request
     * @return matching node
     */
    @GET
    @Path("/detail/{path:.*}")
    @TypeHint(AbstractContentNode.class)
    public Response findContentNodeByPath(@PathParam("path") String aPath, @Context HttpServletRequest aRequest)
    {
        // The path template .* captures the rest of the URL, slashes included. Requests under
        // /detail/ land here rather than on the generic /{path} route, because JAX-RS prefers the
        // template with more literal characters.
        ICommand command = new GetContentNodeCommand(contentManagementService, aPath);
        return CommandFunctor.doCrudOperation(command);
    }

    /**
     *
     * <p/>
     * Get all children of a given folder within a certain path
     *
     * @param aPath    path of folder
     * @param aStrict apply to folder or content below
     * @param aLimit  number of folder's direct children to return
     * @param aStart  offset at which to begin
     * @param aExclude ids of objects to exclude
     * @return direct children below aPath, maximum limit elements
     */
    @GET
    @Path("/{path:.*}")
    @TypeHint(ContentNodeCollection.class)
    public Response findContentNodesByPath(@PathParam("path") String aPath,
                                           @DefaultValue("false") @QueryParam("strict") boolean aStrict,
                                           @DefaultValue("200") @QueryParam("limit") Integer aLimit,
                                           @DefaultValue("0") @QueryParam("start") Integer aStart,
                                           @QueryParam("ex") List<Long> aExclude)
    {
        // limit defaults to 200 and start to 0. Each repeated ex parameter adds one id to
        // aExclude, and with none given the list is empty. Paths starting with detail/, prop/ or
        // role/ are taken by the more specific GET templates, so they never reach this method.
        ICommand command = new GetContentNodesCommand(contentManagementService, aPath, aStrict, aLimit, aStart, aExclude);
        return CommandFunctor.doCrudOperation(command);
    }

    /**
     * Deletes report, folder, or package
     *
     * @param aPath path of node to be deleted
     * @return status
     */
    @DELETE
    @Path("/{path:.*}")
    public Response deleteNode(@PathParam("path") String aPath)
    {
        // DELETE on /prop/... and /role goes to the methods declared for those templates, since
        // the more literal template wins. Every other DELETE path reaches this one.
        ICommand command = new DeleteContentNodeCommand(contentManagementService, aPath);
        return CommandFunctor.doCrudOperation(command);
    }

    /**
     * get custom properties for a given object; not implemented
     *
     * @param aPath belonging to set custom props
     * @return not implemented result
     */
    @GET
    @Path("/prop/{path:.*}")
    @TypeHint(CustomProperty.class)
    public Response getCustomProperties(@PathParam("path") String aPath)
    {
        // The path is not used; the response comes only from NotImplementedCommand.
        return CommandFunctor.doCrudOperation(new NotImplementedCommand());
    }

    /**
     * Add custom properties; not implemented
     *
     * @param aProperties new properties
     * @return not implemented result
     */
    @POST
    @Path("/prop")
    @TypeHint(CustomProperty.class)
    public Response addCustomProperties(Collection<CustomProperty> aProperties)
    {
        return CommandFunctor.doCrudOperation(new NotImplementedCommand());
    }

    /**
     * Update custom properties; not implemented
     *
     * @param aProperties properties to be updated
     * @return not implemented result
     */
    @PUT
    @Path("/prop")
    @TypeHint(CustomProperty.class)
    public Response updateCustomProperties(Collection<CustomProperty> aProperties)
    {
        return CommandFunctor.doCrudOperation(new NotImplementedCommand());
    }

    /**
     * Removes properties from server; not implemented
     *
     * @param aPropertyId property ids to be dropped
     * @return not implemented result
     */
    @DELETE
    @Path("/prop/{path:.*}")
    @TypeHint(CustomProperty.class)
    public Response removeCustomProperties(Collection<Long> aPropertyId)
    {
        return CommandFunctor.doCrudOperation(new NotImplementedCommand());
    }

    /**
     * copy content from location to another; not implemented
     *
     * @param aSourcePath    source path
     * @param aDestinationPath destination path
     * @return not implemented result
     */
    @POST
    @Path("/cp")
    public Response copy(@QueryParam("source") String aSourcePath, @QueryParam("dest") String aDestinationPath)
    {
        return CommandFunctor.doCrudOperation(new NotImplementedCommand());
    }

    /**
     * moves content from one location to another; not implemented
     *
     * @param aSourcePath    source path
     * @param aDestinationPath destination path
     * @return not implemented result
     */
    @POST
    @Path("/mv")
    public Response move(@QueryParam("source") String aSourcePath, @QueryParam("dest") String aDestinationPath)
    {
        return CommandFunctor.doCrudOperation(new NotImplementedCommand());
    }

    /**
     * retrieves roles; not implemented
     *
     * @param aPath path who's roles are to be retrieved
     * @return not implemented result
     */
    @GET
    @Path("/role/{path:.*}")
    @TypeHint(PermittedRole.class)
    public Response getRoles(@PathParam("path") String aPath)
    {
        return CommandFunctor.doCrudOperation(new NotImplementedCommand());
    }

    /**
     * adds roles; not implemented
     *
     * @param aRoles roles to be added
     * @param aPath path to get roles
     * @return not implemented result
     */
    @POST
    @Path("/role/{path:.*}")
    @SuppressWarnings({"UnusedDeclaration"})
    @TypeHint(PermittedRole.class)
    public Response addRoles(Collection<PermittedRole> aRoles, @PathParam("path") String aPath)
    {
        return CommandFunctor.doCrudOperation(new NotImplementedCommand());
    }

    /**
     * updates roles; not implemented
     *
     * @param aRoles roles to be updated
     * @return not implemented result
     */
    @PUT
    @Path("/role")
    @TypeHint(PermittedRole.class)
    public Response updateRoles(Collection<PermittedRole> aRoles)
    {
        return CommandFunctor.doCrudOperation(new NotImplementedCommand());
    }

    /**
     * Deletes permitted roles; not implemented
     *
     * @param aRoleIds permitted role ids to be deleted
     * @return not implemented result
     */
    @DELETE
    @Path("/role")
    @TypeHint(PermittedRole.class)
    public Response deleteRoles(Collection<Long> aRoleIds)
    {
        return CommandFunctor.doCrudOperation(new NotImplementedCommand());
    }
}
