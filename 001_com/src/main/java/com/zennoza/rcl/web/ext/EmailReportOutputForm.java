/*
 * Backs the email dialog and serves both of its phases. It carries the recipient lists, subject,
 * body and zip flag. It also holds one flag per attachable format (PDF, XLS, Excel 2007, XML,
 * CSV), the report execution request ids, the report names and a status message. On display the
 * action calls enableAvailableOutputPreferences so that a format stays on only if every selected
 * report has an output in it; getJsonDisplayEmailOptions then serializes that state for the
 * client. On submit the same flags tell the action which formats to attach.
 */
package com.zennoza.rcl.web.ext;

import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportOutput;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * This class represents the form that is used to hold the information entered by the
 * user so they can email a reportInstance.
 */
public class EmailReportOutputForm extends AbstractExtForm
{
    private Long reportInstanceId;
    /**
     * Must be non-null before getJsonDisplayEmailOptions is called, since that method iterates the
     * array directly.
     */
    private Long[] rerIds;

    /**
     * Holds the list of report names for the reports in this dialog.
     */
    private Set<String> reportNames = new HashSet<String>();
    /**
     * The name of the report to be displayed above the dialog.
     */
    @Deprecated
    private String reportName;
    private String toList;
    private String ccList;
    private String bccList;
    private String subject;
    private String body;
    private boolean zipEnabled;
    private boolean pdfEnabled;
    private boolean xlsEnabled;
    private boolean xls2007Enabled;
    private boolean xmlEnabled;
    private boolean csvEnabled;

    /**
     * Reset to defaults.
     *
     * @param aActionMapping The action mapping.
     * @param aRequest       The http request.
     */
    @Override
    public void reset(ActionMapping aActionMapping, HttpServletRequest aRequest)
    {
        // Only delegates to the superclass, so none of the fields declared here are cleared by
        // this method.
        super.reset(aActionMapping, aRequest);
    }

    public Long getReportInstanceId()
    {
        return reportInstanceId;
    }

    public void setReportInstanceId(Long aReportInstanceId)
    {
        reportInstanceId = aReportInstanceId;
    }

    /**
     * Returns the name of the report.
     *
     * @deprecated
     */
    @Deprecated
    public String getReportName()
    {
        return reportName;
    }

    /**
     * Sets the name of the report.
     *
     * @deprecated
     */
    @Deprecated
    public void setReportName(String aReportName)
    {
        this.reportName = aReportName;
    }

    public String getToList()
    {
        return toList;
    }

    public void setToList(String aToList)
    {
        toList = aToList;
    }

    public String getCcList()
    {
        return ccList;
    }

    public void setCcList(String aCcList)
    {
        ccList = aCcList;
    }

    public String getBccList()
    {
        return bccList;
    }

    public void setBccList(String aBccList)
    {
        bccList = aBccList;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String aSubject)
    {
        subject = aSubject;
    }

    public String getBody()
    {
        return body;
    }

    public void setBody(String aBody)
    {
        body = aBody;
    }

    public boolean isPdfEnabled()
    {
        return pdfEnabled;
    }

    public void setPdfEnabled(boolean aPdfEnabled)
    {
        pdfEnabled = aPdfEnabled;
    }

    public boolean isXlsEnabled()
    {
        return xlsEnabled;
    }

    public void setXlsEnabled(boolean aXlsEnabled)
    {
        xlsEnabled = aXlsEnabled;
    }

    public boolean isXmlEnabled()
    {
        return xmlEnabled;
    }

    public void setXmlEnabled(boolean aXmlEnabled)
    {
        xmlEnabled = aXmlEnabled;
    }

    public boolean isCsvEnabled()
    {
        return csvEnabled;
    }

    public void setCsvEnabled(boolean aCsvEnabled)
    {
        csvEnabled = aCsvEnabled;
    }

    public boolean isZipEnabled()
    {
        return zipEnabled;
    }

    public Set<String> getReportNames()
    {
        return reportNames;
    }

    public void setReportNames(Set<String> aReportNames)
    {
        reportNames = aReportNames;
    }

    public void setZipEnabled(boolean aZipEnabled)
    {
        zipEnabled = aZipEnabled;
    }

    public boolean isXls2007Enabled()
    {
        return xls2007Enabled;
    }

    public void setXls2007Enabled(boolean aXls2007Enabled)
    {
        xls2007Enabled = aXls2007Enabled;
    }

    /**
     * Starts with all five flags on, then walks one set of ReportOutput per report and turns a
     * flag off when that report has no output in the format. The result is the intersection across
     * reports. An empty argument leaves all five flags on. Each element must be a Set of
     * ReportOutput, or the casts throw ClassCastException.
     */
    @Deprecated
    public void enableAvailableOutputPreferences(Set aAvailableOutputPreferences)
    {
        pdfEnabled = true;
        xlsEnabled = true;
        xls2007Enabled = true;
        xmlEnabled = true;
        csvEnabled = true;

        Iterator it = aAvailableOutputPreferences.iterator();
        Set outPreference = null;
        while (it.hasNext())
        {
            outPreference = (Set) it.next();

            boolean individualPdfEnabled = false;
            boolean individualXlsEnabled = false;
            boolean individualXls2007Enabled = false;
            boolean individualXmlEnabled = false;
            boolean individualCsvEnabled = false;

            OutputFormatEnum outputFormat;
            for (Iterator iterator = outPreference.iterator(); iterator.hasNext();)
            {
                outputFormat = ((ReportOutput) iterator.next()).getOutputFormat();
                if (outputFormat.isPdf())
                    individualPdfEnabled = true;
                // The XLS box accepts either a single-sheet XLS or a plain XLS output.
                // spreadsheetML is matched by equals and counts only for the Excel 2007 box.
                if (outputFormat.isSingleXLS() || outputFormat.isXls())
                    individualXlsEnabled = true;
                if (OutputFormatEnum.spreadsheetML.equals(outputFormat))
                    individualXls2007Enabled = true;
                if (outputFormat.isXml())
                    individualXmlEnabled = true;
                if (outputFormat.isCsv())
                    individualCsvEnabled = true;
            }

            // Example: report A offers PDF and CSV, and report B offers PDF and XLS. After A, the
            // XLS, Excel 2007 and XML flags go off; after B, CSV goes off. Only PDF remains.
            if (!individualPdfEnabled)
                pdfEnabled = false;
            if (!individualXlsEnabled)
                xlsEnabled = false;
            if (!individualXls2007Enabled)
                xls2007Enabled = false;
            if (!individualXmlEnabled)
                xmlEnabled = false;
            if (!individualCsvEnabled)
                csvEnabled = false;
        }
    }

    public Long[] getRerIds()
    {
        return rerIds;
    }

    public void setRerIds(Long[] aRerIds)
    {
        rerIds = aRerIds;
    }

    @Deprecated
    public void disableAllOutputPreferences()
    {
        // Used by the action when there is nothing to email, so the dialog offers no format.
        pdfEnabled = false;
        xlsEnabled = false;
        xls2007Enabled = false;
        xmlEnabled = false;
        csvEnabled = false;
    }

    /**
     * Starts empty rather than null, so the JSON carries "" when the action set no message.
     */
    String message = "";

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String aMessage)
    {
        message = aMessage;
    }

    public String getJsonDisplayEmailOptions()
    {

        // Produces {"success":true,"data":{...}}, where data holds rerIds, reportNames, message
        // and the five format flags as they stand after the action's enable or disable calls.
        JSONObject jsonResult = new JSONObject();
        jsonResult.put("success", true);

        JSONObject jsonData = new JSONObject();
        jsonResult.put("data", jsonData);

        JSONArray jsonRerIds = new JSONArray();
        jsonData.put("rerIds", jsonRerIds);
        for (Long eachRerId : getRerIds())
            jsonRerIds.add(eachRerId);

        JSONArray jsonReportNames = new JSONArray();
        jsonData.put("reportNames", jsonReportNames);
        // reportNames is a HashSet by default, so the order of names in the JSON array is not
        // defined.
        for (String eachReportName : getReportNames())
            jsonReportNames.add(eachReportName);

        jsonData.put("message", getMessage());

        jsonData.put("pdfEnabled", pdfEnabled);
        jsonData.put("xlsEnabled", xlsEnabled);
        jsonData.put("xls2007Enabled", xls2007Enabled);
        jsonData.put("xmlEnabled", xmlEnabled);
        jsonData.put("csvEnabled", csvEnabled);

        return jsonResult.toJSONString();
    }
}
