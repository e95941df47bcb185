package com.zennoza.rcl.rest;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.core.CheckExecutionStatusCommand;
import com.zennoza.rcl.core.CommandResult;
import com.zennoza.rcl.core.ExecuteReportAsyncCommand;
import com.zennoza.rcl.core.ExecuteReportSyncCommand;
import com.zennoza.rcl.core.ICommand;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.BurstGroup;
import com.zennoza.rcl.reportservice.BurstGroupSelectorCriteria;
import com.zennoza.rcl.reportservice.IReportOutputDataProcessor;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.service.results.LaunchReportResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.CopyUtils;
import org.codehaus.enunciate.jaxrs.TypeHint;

/**
 * fill in the blanks of executable service.
 */
public abstract class ExecutableServiceBase extends RestServiceBase
{
    /**
     * Report service.
     */
    protected IReportService reportService;

    /**
     * default getter
     * @return reportService
     */
    public IReportService getReportService() {
        return this.reportService;
    }

    /**
     * default setter
     * @param aReportService the service
     */
    public void setReportService(IReportService aReportService) {
        this.reportService = aReportService;
    }

    /**
     * executes a report
     * @param aPath path to report
     * @param aReportExecutionInputs execution inputs
     * @return new rerid
     */
    @POST
    @Path("/execute/{path:.*}")
    @TypeHint(LaunchReportResult.class)
    public Response execute(@PathParam("path") String aPath, ReportExecutionInputs aReportExecutionInputs)
    {
        // Returns once the execution is launched. Its progress is read through /status/{id} with
        // the returned id.
        ICommand command = new ExecuteReportAsyncCommand(contentManagementService, aPath, aReportExecutionInputs, reportService);
        return CommandFunctor.doCrudOperation(command);
    }

    /**
     * Retrieves the status of a report execution
     * @param aRerId report execution request id
     * @return status
     */
    @GET
    @Path("/status/{id}")
    @TypeHint(ReportExecutionStatusEnum.class)
    public Response getStatus(@PathParam("id") Long aRerId)
    {
        return CommandFunctor.doCrudOperation(new CheckExecutionStatusCommand(reportService, aRerId));   
    }

    /**
     * executes a report and blocks until complete.
     * @param aInputs params
     * @param aPath report path
     * @return rest safe stream object
     */
    @POST
    @Path("/syncExecute/{path:.*}")
    @Produces("*/*")
    @SuppressWarnings("unchecked")
    public StreamingOutput blockingExecute(ReportExecutionInputs aInputs, @PathParam("path") String aPath)
    {
        ICommand command = new ExecuteReportSyncCommand(contentManagementService, reportService, aPath, aInputs);
        // The report runs to completion here, inside the request, before any response is written.
        // Only copying the result is deferred to write().
        final CommandResult<InputStream> result = command.execute();

        return new StreamingOutput() {
            public void write(final OutputStream aOutputStream) throws IOException, WebApplicationException
            {
                // The result stream holds gzip data, so it is decompressed while copied and the
                // client receives uncompressed bytes.
                InputStream in = result.getSubject();
                try {
                    in = new GZIPInputStream(in);
                    CopyUtils.copy(in, aOutputStream);
                }
                finally {
                    in.close();
                }
            }            
        };
    }

    /**
     * streams the actual report data to the client
     *
     * @param aReportExecutionRequestId the id of the executed report
     * @param aFormat                   the format of the report output
     * @return the actual report output data
     */
    @GET
    @Path("/output")
    @Produces("*/*")
    public Response getOutputInResponse(@QueryParam("id") final Long aReportExecutionRequestId, @QueryParam("fmt") final String aFormat)
    {
        // The content type is resolved up front so it can be set on the response before streaming
        // starts. The format is parsed again inside write() for the processor call.
        String contentType = OutputFormatEnum.parseFromName(aFormat).getMimeType();
        StreamingOutput o = new StreamingOutput() {
            @SuppressWarnings({"ThrowableInstanceNeverThrown"})
            public void write(final OutputStream aOutputStream) throws IOException, WebApplicationException
            {
                // Each output handed to the processor is decompressed and appended to the same
                // response stream.
                reportService.processReportOutputData(aReportExecutionRequestId,
                        OutputFormatEnum.parseFromName(aFormat), new IReportOutputDataProcessor() {
                    public void processReportOutput(long aReportOutputId, int aCompressedSize, int aUncompressedSize, InputStream aCompressedStream)
                    {
                        try {
                            Util.copyStream(new GZIPInputStream(aCompressedStream), aOutputStream, new byte[4096], true, false);
                        }
                        catch (IOException e) {
                            // processReportOutput cannot throw IOException, so copy failures are
                            // rethrown unchecked with the original as cause. By then part of the
                            // body may already have been sent.
                            throw new RuntimeException(e.getMessage(), e);
                        }
                    }
                });
            }
        };
        return Response.ok(o, contentType).build();
    }

    /**
     * streams the data of an attachment to the client
     *
     * @param aOutputId     the output id
     * @param aAttachmentId the attachment id
     * @return the attachment data
     */
    @GET
    @Path("/attachment")
    @Produces("*/*")
    public Response getAttachment(@QueryParam("oid") final Long aOutputId, @QueryParam("aid") final Long aAttachmentId)
    {
        StreamingOutput o = new StreamingOutput() {
            @SuppressWarnings({"ThrowableInstanceNeverThrown"})
            public void write(final OutputStream aOutputStream) throws IOException, WebApplicationException {
                reportService.processAttachmentData(aOutputId, aAttachmentId, new IReportOutputDataProcessor() {
                    public void processReportOutput(long aReportOutputId, int aCompressedSize, int aUncompressedSize, InputStream aCompressedStream)
                    {
                        try {
                            Util.copyStream(new GZIPInputStream(aCompressedStream), aOutputStream, new byte[4096], true, false);
                        }
                        catch (IOException e) {
                            throw new RuntimeException(e.getMessage(), e);
                        }
                    }
                });
            }
        };
        return Response.ok(o, "*").build();
    }

    /**
     * Relaxes the caching headers for IE.
     * @param aResponse response whose headers are set
     */
    private void ieWorkaround(HttpServletResponse aResponse) {
        aResponse.setHeader("Pragma", "");
        aResponse.setHeader("Cache-Control", "max-age=30");
    }

    /**
     *
     * @param aReportInstanceId report instance id
     * @param aStart start offset within the list of groups
     * @param aLimit slice size
     * @param aFilter optional filter string used for the total
     * @param aExclude excluded BurstGroup ids
     * @return group element for all the selected groups
     */
    @GET
    @Path("burstSlices/{id}")
    @TypeHint(BurstGroupCollection.class)
    public Response getBurstOutputSlices(@PathParam("id") String aReportInstanceId, @QueryParam("start") String aStart, @QueryParam("limit") String aLimit, @QueryParam("filter")String aFilter, @QueryParam("ex")List<Long> aExclude)
    {
        BurstGroupSelectorCriteria criteria = new BurstGroupSelectorCriteria();
        // A non-numeric id, start or limit fails with NumberFormatException, and so does a missing
        // start or limit. For example, start=abc or no limit parameter at all gives this error.
        Long reportInstanceId = Long.valueOf(aReportInstanceId);
        criteria.setReportInstanceId(reportInstanceId);
        IRclUser currentUser = this.getUser();
        // The current user's facade is used both for selecting the slice and for the total.
        CrnFacade facade = currentUser.getCrnFacade();
        criteria.setFacade(facade);
        criteria.setStart(Integer.valueOf(aStart));
        criteria.setLimit(Integer.valueOf(aLimit));
        criteria.setExcludedBurstGroupIds(aExclude);
        Collection<BurstGroup> burstGroups = this.reportService.selectBurstGroups(criteria);

        BurstGroupCollection collection = new BurstGroupCollection();
        collection.setBurstGroups(burstGroups);

        // The filter goes only into the total, and exclusions only into the selection. The total
        // can therefore count a different set than the groups returned.
        Integer total = this.reportService.getBurstGroupTotal(reportInstanceId, facade, aFilter);
        collection.setTotal(total);
        return Response.ok(collection).build();
    }


}
