/*
 * Stores one sample value for a named parameter, optionally scoped by package path and parameter
 * type, on top of an inherited base entity part that one constructor fills with a creator.
 * MatchParameterInfoPredicate picks out instances by whichever of name, type and path it was
 * given, and treats a null criterion as a wildcard. Equality and hashing combine the superclass
 * result with the four strings; the id takes no part.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.base.AbstractEntity;
import com.zennoza.rcl.security.IRclUser;

import org.apache.commons.collections.Predicate;

/**
 * This class represents a single sample value for a single parameter.
 *
 */
public class SampleParameterValue extends AbstractEntity {

    private Long id;
    private String packagePath;
    private String parameterName;
    private String parameterType;
    private String sampleValue;

    // --------------------------------------------------------

    public SampleParameterValue(String aPackagePath,
                                String aParameterName,
                                String aParameterType,
                                String aSampleValue) {
        packagePath = aPackagePath;
        parameterName = aParameterName;
        parameterType = aParameterType;
        sampleValue = aSampleValue;
    }

    /**
     * Leaves packagePath and parameterType null, so this value matches only predicates that give
     * no path or type.
     */
    public SampleParameterValue(String aParameterName,
                                String aSampleValue) {
        parameterName = aParameterName;
        sampleValue = aSampleValue;
    }

    public SampleParameterValue() {
    }

    /**
     * Only the inherited creator is set; every field of this class stays null.
     */
    public SampleParameterValue(IRclUser aCreatedBy) {
        super(aCreatedBy);
    }

    // --------------------------------------------------------

    public Long getId() {
        return id;
    }

    public void setId(Long aId) {
        id = aId;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public void setPackagePath(String aPackagePath) {
        packagePath = aPackagePath;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String aParameterName) {
        parameterName = aParameterName;
    }

    public String getParameterType() {
        return parameterType;
    }

    public void setParameterType(String aParameterType) {
        parameterType = aParameterType;
    }

    public String getSampleValue() {
        return sampleValue;
    }

    public void setSampleValue(String aSampleValue) {
        sampleValue = aSampleValue;
    }

    // --------------------------------------------------------

    public boolean equals(Object aRhs) {
        if (this == aRhs) return true;
        // instanceof already rejects null and accepts subclasses, so the explicit null test adds
        // nothing.
        if (aRhs == null || !(aRhs instanceof SampleParameterValue)) return false;
        // The inherited base entity fields must match too before the four strings are compared.
        if (!super.equals(aRhs)) return false;

        SampleParameterValue that = (SampleParameterValue) aRhs;

        // id is never compared, so two stored rows with the same strings and the same base part
        // are equal.
        if (packagePath != null ? !packagePath.equals(that.packagePath) : that.packagePath != null) return false;
        if (parameterName != null ? !parameterName.equals(that.parameterName) : that.parameterName != null)
            return false;
        if (parameterType != null ? !parameterType.equals(that.parameterType) : that.parameterType != null)
            return false;
        if (sampleValue != null ? !sampleValue.equals(that.sampleValue) : that.sampleValue != null) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = super.hashCode();
        result = 31 * result + (packagePath != null ? packagePath.hashCode() : 0);
        result = 31 * result + (parameterName != null ? parameterName.hashCode() : 0);
        result = 31 * result + (parameterType != null ? parameterType.hashCode() : 0);
        result = 31 * result + (sampleValue != null ? sampleValue.hashCode() : 0);
        return result;
    }

    // --------------------------------------------------------

    public static class MatchParameterInfoPredicate implements Predicate {

        private String parameterName;
        private String parameterType;
        private String packagePath;

          /**
           * Takes name, type, path, which is not the path, name, type order of the four-argument
           * entity constructor, so mixing them up silently matches the wrong field.
           */
          public MatchParameterInfoPredicate(String aParameterName,
                                             String aParameterType,
                                             String aPackagePath) {
            parameterName = aParameterName;
            parameterType = aParameterType;
            packagePath = aPackagePath;
        }

        public boolean evaluate(Object anObject) {
            // An object that is not a SampleParameterValue throws ClassCastException. A null input
            // passes only when all three criteria are null; otherwise the getter call throws
            // NullPointerException.
            SampleParameterValue spv = (SampleParameterValue) anObject;

            // A non-null criterion must match exactly, and a candidate whose field is null fails
            // it. The predicate ("startDate", null, null) matches every value named "startDate",
            // whatever its path or type.
            if (packagePath != null && !packagePath.equals(spv.getPackagePath()))
                return false;

            if (parameterType != null && !parameterType.equals(spv.getParameterType()))
                return false;

            if (parameterName != null && !parameterName.equals(spv.getParameterName()))
                return false;

            return true;
        }
    }
}
