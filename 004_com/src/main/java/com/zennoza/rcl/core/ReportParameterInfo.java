/*
 * Wraps a ParameterInfo together with an owning Report and a persistence id. Every caption, data
 * type, flag and model-item accessor delegates to the wrapped object. Two predicates support
 * filtering collections of these wrappers: one matches by parameter name and one matches required
 * parameters. equals and hashCode depend on the wrapped ParameterInfo and the report, not on id.
 * JAXB binds id as an attribute and binds the report through ContentNodeReferenceAdapter.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.core.dao.hibernate.ContentNodeReferenceAdapter;
import com.zennoza.rcl.crn.ParameterInfo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.Validate;

/**
 * This class is a simple wrapper round ParameterInfo with assorted traits to support identification and unique persistence.
 */
public class ReportParameterInfo implements Serializable {

    /**
     * Matches elements whose name equals the given one. Each element is cast to
     * ReportParameterInfo, so any other element type throws ClassCastException.
     */
    public static class ByNamePredicate implements Predicate {
        private String name;

        public ByNamePredicate(String aName) {
            // Rejects a null name at construction with IllegalArgumentException, so evaluate can
            // call name.equals without a null check. A parameter whose own name is null simply
            // does not match.
            Validate.notNull(aName, "null name not allowed");
            name = aName;
        }

        public boolean evaluate(Object anObject) {
            return true == name.equals(((ReportParameterInfo) anObject).getName());
        }
    }

    /**
     * A shared, stateless predicate that selects parameters whose wrapped ParameterInfo reports
     * them as required.
     */
    public static final Predicate requiredPredicate = new Predicate() {
        public boolean evaluate(Object aParam) {
            return ((ReportParameterInfo) aParam).isRequired();
        }

    };

    //======================== DYNAMIC ==========================
    private Report report;
    /**
     * Not part of equals or hashCode, so assigning an id after the object is already in a hash set
     * does not change its bucket.
     */
    private Long id;
    /**
     * the wrapped ParameterInfo that the accessors of this class delegate to.
     */
    private ParameterInfo rawParameterInfo;

    /**
     * Starts with an empty ParameterInfo, so the delegating setters can be called right after
     * no-argument construction without a NullPointerException.
     */
    public ReportParameterInfo() {
        rawParameterInfo = new ParameterInfo();
    }

    /**
     * Stores the given ParameterInfo as-is. If it is null, every delegating accessor throws
     * NullPointerException until setRawParameterInfo supplies one.
     */
    public ReportParameterInfo(Report aReport, ParameterInfo aParameterInfo) {
        rawParameterInfo = aParameterInfo;
        report = aReport;
    }

    @XmlAttribute
    public Long getId() {
        return id;
    }

    public void setId(Long aId) {
        id = aId;
    }

    @XmlJavaTypeAdapter(ContentNodeReferenceAdapter.class)
    public Report getReport() {
        return report;
    }

    public void setReport(Report aReport) {
        report = aReport;
    }

    public String getCaption() {
        return rawParameterInfo.getCaption();
    }

    public String getDataType() {
        return rawParameterInfo.getDataType();
    }

    public boolean isMultiValue() {
        return rawParameterInfo.isMultiValue();
    }

    public boolean isOptional() {
        return rawParameterInfo.isOptional();
    }

    public boolean isRequired() {
        return rawParameterInfo.isRequired();
    }

    public String getName() {
        return rawParameterInfo.getName();
    }

    public boolean isBoundedRange() {
        return rawParameterInfo.isBoundedRange();
    }

    public boolean isUnboundedRange() {
        return rawParameterInfo.isUnboundedRange();
    }

    public String getModelFilterItem() {
        return rawParameterInfo.getModelFilterItem();
    }

    public String getModelDisplayItem() {
        return rawParameterInfo.getModelDisplayItem();
    }

    public String getModelUseItem() {
        return rawParameterInfo.getModelUseItem();
    }

    /**
     * The setters write straight into the wrapped ParameterInfo, so they also change it for
     * anything else that holds the same instance.
     */
    public void setCaption(String aCaption) {
        rawParameterInfo.setCaption(aCaption);
    }

    public void setDataType(String aDataType) {
        rawParameterInfo.setDataType(aDataType);
    }

    public void setMultiValue(boolean aMultiValue) {
        rawParameterInfo.setMultiValue(aMultiValue);
    }

    public void setOptional(boolean aOptional) {
        rawParameterInfo.setOptional(aOptional);
    }

    public void setName(String aName) {
        rawParameterInfo.setName(aName);
    }

    public void setBoundedRange(boolean aBoundedRange) {
        rawParameterInfo.setBoundedRange(aBoundedRange);
    }

    public void setUnboundedRange(boolean aUnboundedRange) {
        rawParameterInfo.setUnboundedRange(aUnboundedRange);
    }

    public void setModelFilterItem(String aModelFilterItem) {
        rawParameterInfo.setModelFilterItem(aModelFilterItem);
    }

    public void setModelDisplayItem(String aModelDisplayItem) {
        rawParameterInfo.setModelDisplayItem(aModelDisplayItem);
    }

    public void setModelUseItem(String aModelUseItem) {
        rawParameterInfo.setModelUseItem(aModelUseItem);
    }

    public ParameterInfo getRawParameterInfo() {
        return rawParameterInfo;
    }

    public void setRawParameterInfo(ParameterInfo aRawParameterInfo) {
        rawParameterInfo = aRawParameterInfo;
    }

    /**
     * Two objects are equal when both the wrapped ParameterInfo and the report are equal, each
     * compared null-safely; id is ignored.
     */
    public boolean equals(Object anObject) {
        if (this == anObject) return true;
        if (anObject == null || !(anObject instanceof ReportParameterInfo)) return false;

        ReportParameterInfo that = (ReportParameterInfo) anObject;

        if (rawParameterInfo != null ? !rawParameterInfo.equals(that.rawParameterInfo) : that.rawParameterInfo != null) return false;
        if (report != null ? !report.equals(that.report) : that.report != null) return false;

        return true;
    }

    /**
     * Uses 29 as the multiplier over the same two fields as equals. Example: with report null and
     * a wrapped ParameterInfo hashing to 7, the result is 29*0+7 = 7.
     */
    public int hashCode() {
        int result;
        result = (report != null ? report.hashCode() : 0);
        result = 29 * result + (rawParameterInfo != null ? rawParameterInfo.hashCode() : 0);
        return result;
    }
}
