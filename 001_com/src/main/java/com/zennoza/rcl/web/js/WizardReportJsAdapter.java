/*
 * Serializes a WizardReport into JavaScript that rebuilds it on the client.
 * writeVariableDeclarations emits "var wizardReport;", and toJsWizardReport then assigns that
 * variable, so the declaration belongs earlier in the same script. toJsWizardReport writes the
 * constructor call, then one addColumn line per report column and one addFilter line per filter,
 * and finally the page break column when one is set. The String overloads buffer the output
 * through WriterToStringAdapter.
 */
package com.zennoza.rcl.web.js;

import com.zennoza.ftl.util.io.WriterToStringAdapter;
import com.zennoza.rcl.core.adhoc.WizardReport;
import com.zennoza.rcl.crn.ReportColumn;
import com.zennoza.rcl.crn.ReportFilter;

import java.io.PrintWriter;
import java.util.Iterator;

/**
 * JavaScript implementation of {@link com.zennoza.rcl.core.adhoc.WizardReport} class.
 */
public class WizardReportJsAdapter
        extends AbstractJsAdapter {

    /**
     * Write out the variable declarations required. This only declares the
     * JS wizardReport variable.
     */
    public static void writeVariableDeclarations(PrintWriter aWriter) {
        aWriter.println("var wizardReport;\n");
    }

    /**
     * Write out the variable declarations to a string. A convenience method.
     */
    public static String getVariableDeclarations() {
        WriterToStringAdapter stream = new WriterToStringAdapter(1 * 64);
        writeVariableDeclarations(stream.getPrintWriter());
        return stream.toString();
    }

    public static String toJsWizardReport(WizardReport aWizardReport) {
        WriterToStringAdapter stream = new WriterToStringAdapter(1 * 1024);
        toJsWizardReport(aWizardReport, stream.getPrintWriter());
        return stream.toString();
    }

    public static void toJsWizardReport(WizardReport aWizardReport, PrintWriter aWriter) {

        // The report id and save-to-folder id are concatenated unquoted as JS literals. The
        // orientation and report type names are quoted without esc.
        aWriter.println("wizardReport = new WizardReport("
                    + aWizardReport.getReportId()
                    + ", '" + esc(aWizardReport.getName()) + "','" + esc(aWizardReport.getPackagePath()) + "','" + aWizardReport.getPageOrientation().getName() + "', '" + aWizardReport.getReportType().getName() + "', " + aWizardReport.getSaveToFolderId() + ");");
        Iterator columnIterator = aWizardReport.getReportColumns().iterator();
        ReportColumn eachColumn;
        while (columnIterator.hasNext()) {
            eachColumn = (ReportColumn) columnIterator.next();
            // Each column's JS expression comes from ReportColumn.toJavaScript, not from this
            // adapter.
            aWriter.println("wizardReport.addColumn(" + eachColumn.toJavaScript() + ");");
        }

        Iterator filterIterator = aWizardReport.getFilters().iterator();
        ReportFilter eachFilter;
        while(filterIterator.hasNext()) {
            eachFilter = (ReportFilter) filterIterator.next();
            // The usage becomes a reference of the form FilterUsageEnum.<name>. Every filter gets
            // the literal 'OPTIONAL' as its last argument, whatever the filter holds.
            aWriter.println("wizardReport.addFilter(new ReportFilter('" + esc(eachFilter.getName())
                            + "', '" + esc(eachFilter.getFilterExpression())
                            + "', FilterUsageEnum." + eachFilter.getUsage().getName()
                            + ", 'OPTIONAL'));");
        }

        // The pageBreakColumn assignment is written only when a page break column exists.
        if (aWizardReport.getPageBreakColumn() != null) {
            aWriter.println("wizardReport.pageBreakColumn = " + aWizardReport.getPageBreakColumn().toJavaScript());
        }
    }
}
