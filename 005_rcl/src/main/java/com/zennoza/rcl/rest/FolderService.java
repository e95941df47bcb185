/*
 * Creates content folders over POST /folder through the shared content management service, naming
 * each folder in the system default locale and attributing it to the logged-on user. A failed
 * creation surfaces as an unchecked exception rather than as an error response.
 */
package com.zennoza.rcl.rest;

import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.results.CreateFolderResult;

import java.util.TimeZone;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.enunciate.jaxrs.TypeHint;

/**
 * crud endpoints for folder objects.
 */
@Path("/folder")
@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
public class FolderService extends RestServiceBase
{
    /**
     * creates a folder
     * @param aFolder folder to be created
     * @return created folder. If unsuccessful, a RuntimeException is thrown
     */
    @POST
    @Path("/")
    @TypeHint(ContentFolder.class)
    public Response createContentFolder(ContentFolder aFolder)
    {
        // The system default locale serves twice: it picks which localized name is read from the
        // incoming folder, and together with the JVM's default time zone it builds the session
        // context for the call.
        RclLocale defaultLocale = RclLocaleCache.getSystemDefaultLocale();
        RclSessionContext sessionContext = new RclSessionContext(defaultLocale, TimeZone.getDefault());
        CreateFolderResult result = contentManagementService.createFolder(aFolder.getName(defaultLocale), getUser().getLogon(), aFolder.getParentFolder(), sessionContext);
        // On failure, the result's cause is wrapped in a RuntimeException, and mapping it to an
        // HTTP status is left to whatever handles uncaught exceptions.
        if (result.succeeded()) {
            return Response.ok(result.getFolder()).build();
        }
        else {
            throw new RuntimeException(result.getCause());
        }
    }
}
