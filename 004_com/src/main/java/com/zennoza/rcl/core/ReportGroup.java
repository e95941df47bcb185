/*
 * Models a content node that groups reports. It holds a set of Report objects, reports its node
 * type as REPORT_GROUP and dispatches visitors to itself. Reports can be added and removed by
 * object, which relies on Report's equals and hashCode, or removed by id.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.security.IRclUser;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportGroup extends AbstractContentNode {
    //========================= STATIC ====================================
    public static final Log log = LogFactory.getLog(ReportGroup.class);

    //========================= DYNAMIC ====================================
    private Set reports = new HashSet();

    public ReportGroup() {
    }

    public ReportGroup(String aName, ContentFolder aParentFolder, int aDisplaySequence, IRclUser aOwner, RclLocale aRclLocale) {
        super(aName, aParentFolder, aDisplaySequence, aOwner, aRclLocale);
    }

    public ContentNodeTypeEnum getNodeType() {
        return ContentNodeTypeEnum.REPORT_GROUP;
    }

    public void accept(IContentNodeVisitor aVisitor, RclLocale aRclLocale) {
        aVisitor.visit(this, aRclLocale);
    }

    /**
     * Makes the same visit call as accept, so a group is visited under either traversal.
     */
    public void acceptVisible(IContentNodeVisitor aVisitor, RclLocale aRclLocale) {
        aVisitor.visit(this, aRclLocale);
    }

    /**
     * Returns the live set rather than a copy, so changes made through it alter this group.
     */
    public Set getReports() {
        return reports;
    }

    public void setReports(Set aReports) {
        reports = aReports;
    }

    public void addReport(Report aReport) {
        reports.add(aReport);
    }

    /**
     * CollectionUtils.filter keeps only elements for which the predicate returns true. So every
     * report whose id equals aReportId is removed in place, not just the first one. A null
     * aReportId throws NullPointerException once the set holds any element, and a non-Report
     * element throws ClassCastException.
     */
    public void removeReport(final Long aReportId) {
        CollectionUtils.filter(reports, new Predicate() {
            public boolean evaluate(Object anObject) {
                return false == aReportId.equals(((Report) anObject).getId());
            }
        });
    }

    public void removeReport(Report aReport) {
        reports.remove(aReport);
    }
}
