package com.zennoza.rcl.delivery;

import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.io.File;

/**
 * Per-execution context handed to delivery agents. It exposes the request id, the report instance
 * and its summary, the executing user, the locale, and the generated output files. The files
 * returned by getFileFor and getZipFileFor are among those cleanUp deletes, so agents must finish
 * with them before cleanUp runs. The zip variant without a locale flag covers only the default
 * locale. The locale can be changed with setRclLocale.
 */
public interface IDeliveryContext {

    /**
     * Get the RER ID associated with this context
     *
     * @return the rer id
     */
    Long getRerId();

    /**
     * Get the report instance summary that this delivery context is for
     *
     * @return the rer
     */
    ReportInstanceSummary getReportInstanceSummary();

    /**
     * Get the report instance for this delivery context.
     *
     * @return the report instance
     */
    ReportInstance getReportInstance();

    /**
     * Get the report post execution info for this delivery context.
     *
     * @return the rer info
     */
    ReportExecutionRequestInfo getRerInfo();

    /**
     * Get the user who executed the report. Note that this is the user who actually executed the report, not
     * necessarily the report owner.
     *
     * @return the user
     */
    IRclUser getExecutedByUser();

    /**
     * Get the user <code>RclLocale</code> to use.  For example,
     * during localized report production, the output language should be set so
     * the correct resources can be selected.
     *
     * @return the rcl locale
     */
    RclLocale getRclLocale();

    /**
     * Set the user RclLocale to use with this context.
     *
     * @param aRclLocale to use
     */
    void setRclLocale(RclLocale aRclLocale);

    /**
     * Get a file reference to the output file for the requested format.
     *
     * @param aOutputFormat format
     * @return file
     */
    File getFileFor(OutputFormatEnum aOutputFormat);

    /**
     * Get a zip file containing the output files that match the given formats and for the default locale.
     *
     * @param aOutputFormats list
     * @return zip file
     */
    File getZipFileFor(OutputFormatEnum[] aOutputFormats);

    /**
     * Get a zip file containing the output files that match the given formats, optionally for all locales.
     *
     * @param aOutputFormats list
     * @param aAllLocales    whether to include all locales
     * @return zip file
     */
    File getZipFileFor(OutputFormatEnum[] aOutputFormats, boolean aAllLocales);

    /**
     * Clean up the context. This will delete any files that were created during the
     * output generation (or quick zip) creation process
     */
    void cleanUp();
}
