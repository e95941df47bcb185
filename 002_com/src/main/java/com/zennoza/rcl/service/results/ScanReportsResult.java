/*
 * Records one ScanResult per scanned report, holding its id, name, xpath, any exception and
 * whether it was updated, and reports on them in three groups. The groups are filtered afresh from
 * the same list on each call: updated without error, not updated without error, and any entry with
 * an exception whatever its update flag. Each non-null entry therefore falls into exactly one
 * group. printScanResultsToString walks the three groups in that order to build a plain-text
 * summary.
 */
package com.zennoza.rcl.service.results;

import com.zennoza.rcl.base.BaseResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScanReportsResult extends BaseResult
{
    private static final Log log = LogFactory.getLog(ScanReportsResult.class);
    private List<ScanResult> results = new ArrayList<ScanResult>();

    /**
     * Fields are set once in the constructor and have no setters; the outer class reads them
     * directly.
     */
    static class ScanResult
    {
        private Long reportId;
        private String reportName;
        private String xpath;
        private Throwable exception;
        private boolean wasUpdated;

        ScanResult(Long aReportId, String aReportName, String aXpath, Throwable aException, boolean aWasUpdated) {
            this.reportId = aReportId;
            this.reportName = aReportName;
            this.xpath = aXpath;
            this.exception = aException;
            this.wasUpdated = aWasUpdated;
        }

        public Long getReportId() {return reportId;}

        public String getReportName() {return reportName;}

        public String getXpath() {return xpath;}

        public Throwable getException() {return exception;}

        public boolean wasUpdated() {return wasUpdated;}
    }

    /**
     * Appends a new entry and also returns it; entries are never removed, so repeated calls for
     * the same report id give duplicate entries.
     */
    public ScanResult addResult(Long aReportId, String aReportName, String aXpath, Throwable aException, boolean aWasUpdated) {
        ScanResult newResult = new ScanResult(aReportId, aReportName, aXpath, aException, aWasUpdated);
        results.add(newResult);
        return newResult;
    }

    public List<ScanResult> getReportsWhichWereUpdated() {
        // CollectionUtils.select builds a new collection on every call, so the result reflects
        // entries added up to that moment, and changing it leaves the stored entries untouched.
        return (List<ScanResult>)CollectionUtils.select(results, new Predicate() {
            public boolean evaluate(Object anObject) {
                ScanResult result = (ScanResult)anObject;
                return result != null && result.exception == null && result.wasUpdated();
            }
        });
    }

    public List<ScanResult> getReportsWhichWereNotUpdated() {
        return (List<ScanResult>)CollectionUtils.select(results, new Predicate() {
            public boolean evaluate(Object anObject) {
                ScanResult result = (ScanResult)anObject;
                return result != null && result.exception == null && !result.wasUpdated();
            }
        });
    }

    public List<ScanResult> getReportsWhichCausedException() {
        return (List<ScanResult>)CollectionUtils.select(results, new Predicate() {
            public boolean evaluate(Object anObject) {
                ScanResult result = (ScanResult)anObject;
                // Exception entries are picked regardless of wasUpdated, so an entry with both an
                // exception and the update flag set lands here and not in the updated group.
                return result != null && result.exception != null;
            }
        });
    }

    public String printScanResultsToString() {
        // The capacity is only a starting size; the buffer grows as the text gets longer.
        final StringBuffer status = new StringBuffer(3072);
        try{
            final List<ScanResult> updated = getReportsWhichWereUpdated();
            status.append("\n\n");
            status.append("=== Reports which were updated (").append(updated.size()).append(") ===\n\n");
            status.append("ID, Name, Xpath\n");
            for (Iterator<ScanResult> itor = updated.iterator(); itor.hasNext();) {
                final ScanResult eachScanResult = itor.next();
                // Each row is comma-joined without quoting: a report with id 5, name Sales and
                // xpath /r yields the row "5, Sales, /r", and a null id or name prints as null.
                status.append(eachScanResult.reportId).append(", ").append(eachScanResult.reportName).append(", ").append(eachScanResult.xpath).append("\n");
            }

            final List<ScanResult> notUpdated = getReportsWhichWereNotUpdated();
            status.append("\n\n");
            status.append("=== Reports which were NOT updated (").append(notUpdated.size()).append(") ===\n\n");
            status.append("ID, Name, Xpath\n");
            for (Iterator<ScanResult> itor = notUpdated.iterator(); itor.hasNext();) {
                final ScanResult eachScanResult = itor.next();
                status.append(eachScanResult.reportId).append(", ").append(eachScanResult.reportName).append(", ").append(eachScanResult.xpath).append("\n");
            }

            final List<ScanResult> causedException = getReportsWhichCausedException();
            status.append("\n\n");
            status.append("=== Reports which caused Exceptions (").append(causedException.size()).append(") ===\n\n");
            status.append("ID, Name, Xpath, Exception Message\n");
            for (Iterator<ScanResult> itor = causedException.iterator(); itor.hasNext();) {
                final ScanResult eachScanResult = itor.next();
                status.append(eachScanResult.reportId).append(", ").append(eachScanResult.reportName).append(", ")
                        .append(eachScanResult.xpath).append(", ").append(eachScanResult.exception.getMessage()).append("\n");
            }
        }
        catch(Throwable e) {
            log.error(e);
        }
        return status.toString();
    }
}
