/*
 * Holds the settings needed to launch a report run and serializes them with JAXB as one root
 * element. Most properties become XML attributes, with adapters turning the launch preference,
 * content store path and execution status into attribute text, while the report parameter set is
 * written as a nested element. Being Serializable, the same object can also travel through Java
 * serialization.
 */
package com.zennoza.rcl.value;

import com.zennoza.rcl.core.ContentStoreReferenceAdapter;
import com.zennoza.rcl.core.LaunchPreference;
import com.zennoza.rcl.core.LaunchPreferenceAdapter;
import com.zennoza.rcl.core.ReportParameterSet;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnumAdapter;

import java.io.Serializable;
import java.net.URI;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public class CognosLaunchInfo implements Serializable {

    /**
     * No constructor sets these, so every object field stays null and rerId stays 0 until a setter
     * or unmarshalling fills it.
     */
    private LaunchPreference launchPreference;
    private URI gatewayUri;
    private String camid;
    private ReportParameterSet parameterSet;
    private ContentStorePath modifiedReportPath;
    private long rerId;
    private String locale;
    private String outputFormat;
    private String targetName;
    private ReportExecutionStatusEnum rerStatus;

    public ContentStorePath getModifiedReportPath() {
        return modifiedReportPath;
    }

    /**
     * The binding annotations sit on the setter here rather than the getter; JAXB accepts either
     * accessor of a property.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(ContentStoreReferenceAdapter.class)
    public void setModifiedReportPath(ContentStorePath aModifiedReportPath) {
        modifiedReportPath = aModifiedReportPath;
    }

    @XmlAttribute
    @XmlJavaTypeAdapter(LaunchPreferenceAdapter.class)
    public LaunchPreference getLaunchPreference() {
        return launchPreference;
    }

    public void setLaunchPreference(LaunchPreference aLaunchPreference) {
        this.launchPreference = aLaunchPreference;
    }

    @XmlAttribute
    public URI getGatewayUri() {
        return gatewayUri;
    }

    public void setGatewayUri(URI aGatewayUri) {
        this.gatewayUri = aGatewayUri;
    }

    @XmlAttribute
    public String getCamid() {
        return camid;
    }

    /**
     * Both setCamPassportId and setCamid write the same camid field, so either name can be used to
     * fill it.
     */
    public void setCamPassportId(String aCamid) {
        this.camid = aCamid;
    }

    public void setCamid(String aCamid) {
        this.camid = aCamid;
    }

    /**
     * Marked as an element, not an attribute, so the parameter set is marshalled as structured
     * child content.
     */
    @XmlElement
    public ReportParameterSet getParameterSet() {
        return parameterSet;
    }

    public void setParameterSet(ReportParameterSet aParameterSet) {
        this.parameterSet = aParameterSet;
    }

    /**
     * A primitive long, so it is always written as an attribute, with 0 when never set.
     */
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
    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String aTargetName) {
        targetName=aTargetName;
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
