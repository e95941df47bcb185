/*
 * Describes what a report execution request runs against. It exposes localized names, report spec
 * XML and package path (fetched through a CrnFacade argument that may be null), current and
 * default inputs, and the content store location and folder. It also gives permitted roles, a
 * pre-submission parameter check, and the pre-execution, output and post-execution processor
 * chains. Separate queue names cover the pre-execute, execute, download and post-execute stages.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithm;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;

import java.util.Set;

public interface IReportExecutionRequestTarget {

    public String getName(RclLocale aLocale);
    public MLString getMultiLingualName();

    public String getReportName(RclLocale aLocale);

    public String getReportSpecXml(CrnFacade aCrnFacadeOrNull);
    /**
     * Overload adding a dynamicOutputDatasets flag; the one-argument form takes no such flag.
     */
    public String getReportSpecXml(CrnFacade aCrnFacadeOrNull, boolean dynamicOutputDatasets);
    public String getPackagePath(CrnFacade aCrnFacadeOrNull);


    public Report getTargetReport();
    public IContentNode getTargetContentNode();
    public ICognosRoutingAlgorithm getCognosRoutingAlgorithm();

    public ReportExecutionRequestTargetTypeEnum getTargetType();

    public ReportExecutionInputs getReportExecutionInputs();
    public ReportExecutionInputs getDefaultReportExecutionInputs();

    public ContentStorePath getContentStorePath();

    public ReportExecutionRequestFolder getRerFolder();

    public String getPath();
    public Long getExecutedFromFolderId();
    public String getExecutedFromFolderName(RclLocale aLocale);

    /**
     * Returned as a raw Set, so the compiler checks no element type.
     */
    public Set getPermittedRoles();

    /**
     * Tests whether the parameters of this target are satisfied before submission.
     */
    public RerPreSubmissionTestResult parametersSatisfied();

    public RerProcessorChain getRerPreExecutionProcessorsChain();

    public RerProcessorChain getRerOutputExecutionProcessorsChain();

    public RerProcessorChain getRerPostExecutionProcessorsChain();


    /**
     * Names of the queues used for the processing stages of this Report Execution Request.
     */
    public String getPreExecuteQueueName();
    public String getExecuteQueueName();
    public String getDownloadQueueName();
    public String getPostExecuteQueueName();
}
