/*
 * A narrower launch record for a viewer, marshalled by JAXB as one root element of attributes.
 * Unlike CognosLaunchInfo it keeps the gateway URI as a plain string, has no parameter set, launch
 * preference or target name, is not Serializable, and starts every field with a default so an
 * untouched instance still marshals with values.
 */
package com.zennoza.rcl.value;

import com.zennoza.rcl.core.ContentStoreReferenceAdapter;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnumAdapter;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public class CognosViewerLaunchInfo {

    private String gatewayUri = "";
    private String camid = "";
    /**
     * The default path is built from the text "null", not from a Java null reference.
     */
    private ContentStorePath modifiedReportPath=new ContentStorePath("null");
    /**
     * Starts at -1 rather than the 0 a primitive would hold when no id is set.
     */
    private long rerId=-1;
    private String locale="en";
    private String outputFormat="HTML";
    private ReportExecutionStatusEnum rerStatus=ReportExecutionStatusEnum.PENDING_PRE_EXECUTION;

    public ContentStorePath getModifiedReportPath() {
        return modifiedReportPath;
    }

    @XmlAttribute
    @XmlJavaTypeAdapter(ContentStoreReferenceAdapter.class)
    public void setModifiedReportPath(ContentStorePath aModifiedReportPath) {
        modifiedReportPath = aModifiedReportPath;
    }

    @XmlAttribute
    public String getGatewayUri() {
        return gatewayUri;
    }

    public void setGatewayUri(String aGatewayUri) {
        this.gatewayUri = aGatewayUri;
    }

    @XmlAttribute
    public String getCamid() {
        return camid;
    }

    /**
     * The only setter for camid; this class has no setCamid.
     */
    public void setCamPassportId(String aCamid) {
        this.camid = aCamid;
    }

    @XmlAttribute
    public long getRerId() {
        return rerId;
    }

    public void setRerId(long aRerId) {
        rerId=aRerId;
    }

    @XmlAttribute
    public String getLocale() {
        return locale;
    }

    public void setLocale(String aLocale) {
        locale=aLocale;
    }

    @XmlAttribute
    public String getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(String aOutputFormat) {
        outputFormat=aOutputFormat;
    }

    @XmlAttribute
    @XmlJavaTypeAdapter(ReportExecutionStatusEnumAdapter.class)
    public ReportExecutionStatusEnum getRerStatus() {
    	return rerStatus;
    }

    public void setRerStatus(ReportExecutionStatusEnum aRerStatus) {
    	rerStatus=aRerStatus;
    }

}
