/*
 * Read-only REST endpoints under /cognos expose, as XML or JSON, the configurations held by the
 * injected configuration service. The service must be set through its setter before any request
 * arrives, since both handlers call it directly.
 */
package com.zennoza.rcl.rest;

import com.zennoza.rcl.crn.config.ICognosConfiguration;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.value.CollectionWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * crud endpoints for cognos configurations.
 */
@Path("/cognos")
@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
public class CognosConfigurationService extends RestServiceBase
{
    /**
     * configuration lookup service.
     */
    private ICognosConfigurationService cognosConfigurationService;

    /**
     * default getter
     * @return service
     */
    public ICognosConfigurationService getCognosConfigurationService()
    {
        return cognosConfigurationService;
    }

    /**
     * default setter
     * @param aCognosConfigurationService the service
     */
    public void setCognosConfigurationService(ICognosConfigurationService aCognosConfigurationService)
    {
        cognosConfigurationService = aCognosConfigurationService;
    }

    /**
     * retrieves all configurations.
     * @return all configurations.
     */
    @Path("/configurations")
    @GET
    public Response findConfigurations()
    {
        // The map's keys are dropped and only its values are copied into a new list, which the
        // CollectionWrapper carries as the response body; an empty map yields an empty wrapper.
        Map<String, ICognosConfiguration> configurations = cognosConfigurationService.getAllConfigurations();
        Collection<ICognosConfiguration> values = new ArrayList<ICognosConfiguration>();
        values.addAll(configurations.values());
        CollectionWrapper wrapper = new CollectionWrapper(values);
        return Response.ok(wrapper).build();
    }

    /**
     * /cognos/default
     * retrieves the default configuration.
     * @return as described.
     */
    @GET
    @Path("/default")
    public Response defaultConfig()
    {
        // Whatever the service returns is passed to Response.ok unchanged.
        ICognosConfiguration defaultConfig = cognosConfigurationService.getDefaultConfiguration();
        return Response.ok(defaultConfig).build();
    }
}
