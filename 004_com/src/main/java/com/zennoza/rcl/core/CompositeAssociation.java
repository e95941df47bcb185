/*
 * Links one composite report to one report profile at a numbered position, so that the composite's
 * sorted set of associations keeps its profiles in the order they were given. Ordering looks only
 * at that number, and a sorted set uses it both to place entries and to decide which ones are
 * duplicates.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;

public class CompositeAssociation implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * Position of the profile within its composite report; setReportProfiles in CompositeReport
     * numbers these from 0 in list order.
     */
    private int order;

    private CompositeReport compositeReport;

    private ReportProfile reportProfile;

    CompositeAssociation() {
    }

    public CompositeAssociation(CompositeReport aCompositeReport, ReportProfile aReportProfile, int aOrder) {
        order = aOrder;
        compositeReport = aCompositeReport;
        reportProfile = aReportProfile;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int aOrder) {
        order = aOrder;
    }

    /**
     * Compares by order alone: orders 0 and 2 give -1, and two associations at the same order
     * compare as 0, so a TreeSet such as the composite report's keeps only the first one added. An
     * argument of another type throws ClassCastException at the cast.
     */
    public int compareTo(Object aRhs) {
        CompositeAssociation other = (CompositeAssociation) aRhs;
        if (order < other.order) {
            return -1;
        } else if (order > other.order) {
            return 1;
        }
        return 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long aId) {
        id = aId;
    }

    public CompositeReport getCompositeReport() {
        return compositeReport;
    }

    public void setCompositeReport(CompositeReport aCompositeReport) {
        compositeReport = aCompositeReport;
    }

    public ReportProfile getReportProfile() {
        return reportProfile;
    }

    public void setReportProfile(ReportProfile aReportProfile) {
        reportProfile = aReportProfile;
    }

    /**
     * A match needs super.equals to hold and both the composite report and the profile to be
     * equal, with null matching null; order is not compared.
     */
    public boolean equals(Object aMessage) {
        if (this == aMessage) return true;
        if (aMessage == null || !(aMessage instanceof CompositeAssociation)) return false;
        if (!super.equals(aMessage)) return false;

        CompositeAssociation that = (CompositeAssociation) aMessage;

        if (compositeReport != null ? !compositeReport.equals(that.compositeReport) : that.compositeReport != null) return false;
        if (reportProfile != null ? !reportProfile.equals(that.reportProfile) : that.reportProfile != null) return false;

        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + (compositeReport != null ? compositeReport.hashCode() : 0);
        result = 29 * result + (reportProfile != null ? reportProfile.hashCode() : 0);
        return result;
    }
}
