/*
 * Renders an HTML table that sketches the layout of a crosstab report, using column names in place
 * of data. generatePreview splits the report's columns into row edges, column edges and measures
 * and stores them in instance fields. It drops the section-break column from both edge sets, then
 * appends the output of generateTitleRow and generateBlankRow, an optional section-break row, the
 * column-edge and measure header rows, and the body rows. Every helper reads those four fields, so
 * none of them is usable until generatePreview has filled them. Each nested edge doubles the cells
 * under its parent, and an edge with a summary function, or any measure with one, adds an
 * aggregate block after each pair.
 */
package com.zennoza.rcl.web.adhoc;

import com.zennoza.rcl.core.adhoc.WizardReport;
import com.zennoza.rcl.core.adhoc.WizardReportTypeEnum;
import com.zennoza.rcl.crn.ReportColumn;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CrosstabReportPreview extends ReportPreview
{
    //private fields
    private Set allColumns;
    /**
     * Row-edge columns in report order; the first is the outermost grouping. The section-break
     * column is removed from this set before any counting.
     */
    private Set rowEdgeColumns;
    /**
     * Column-edge columns in report order, outermost first. The section-break column is removed
     * from this set as well.
     */
    private Set columnEdgeColumns;
    /**
     * Measure columns in report order; their names fill the body cells and repeat once per table
     * division.
     */
    private Set measures;
    
    private static final String CSS_TABLE_PREVIEWTABLE = "previewTable";
    
    private static final String CSS_TD_SECTIONBREAK = "sectionBreak";
    
    private static final String CSS_TD_MEASURE_HEADER_DIV = "measuresHeaderDiv";
    
    private static final String CSS_TD_MEASURE_HEADER_DIV_AGGREGATION = "measuresHeaderDivAggregation";
    
    private static final String CSS_TR_HEADER_ROW = "crosstabHeaderRow";

    private static final String CSS_TD_COLUMNEDGE_HEADER_AGGREGATION = "columnEdgeHeaderAggregation";
    
    private static final String CSS_TD_COLUMNEDGE_HEADER = "columnEdgeHeader";

    private static final String CSS_TR_ROWEDGE = "rowEdge";

    private static final String CSS_TD_ROWEDGE = "rowEdge";
    
    private static final String CSS_TD_ROWEDGE_AGGREGATION = "rowEdgeAggregation";
    
    private static final String CSS_TD_BODYCELL = "bodyCell";
    
    private static final String CSS_TD_BODYCELL_AGGREGATION = "bodyCellAggregation";
    
    //constructors
    public CrosstabReportPreview() {
        // Leaves the inherited reportPreview field as the parent constructor set it; no markup is
        // built.
        super();
    }
    
    /**
     * Builds the whole preview at construction and keeps it in the inherited reportPreview field.
     */
    public CrosstabReportPreview(final WizardReport aReport, final IActionContext aContext) {
        this.reportPreview = generatePreview(aReport, aContext);
    }
    
    //declared methods
    @Override
    public StringBuffer generatePreview(final WizardReport aReport, final IActionContext aContext) {
        // The opening and closing HTML comments frame the output in every case, including the
        // non-crosstab early return.
        StringBuffer preview = new StringBuffer ("<!--aReport preview: Crosstab Report-->");
        
        //if we are not crosstab, return only the preview comments
        if (aReport.getReportType() != WizardReportTypeEnum.parseFromName("CROSSTAB")){
            preview.append("<!--end report preview: Crosstab Report-->");
            return preview;
        }
        
        // populate the fields
        this.allColumns = aReport.getReportColumns();
        // Each getter builds a new LinkedHashSet, so report order is kept and the removals below
        // do not alter the report's own column set.
        this.rowEdgeColumns = getRowEdges();
        this.columnEdgeColumns = getColumnEdges();
        this.measures = getMeasures();
        
        preview.append("<table class=\"previewTable\" cellspacing=\"1\">\n");
        
        // a rowEdge used as the section break is not shown as a rowEdge
        if (rowEdgeColumns.contains(aReport.getSectionBreakColumn())) {
            rowEdgeColumns.remove(aReport.getSectionBreakColumn());
        }
        
        // a columnEdge used as the section break is not shown as a columnEdge
        if (columnEdgeColumns.contains(aReport.getSectionBreakColumn())) {
            columnEdgeColumns.remove(aReport.getSectionBreakColumn());
        }
        
        
        // Used by the title, blank and section-break rows; the header and body helpers recompute
        // the same value from the same sets.
        int totalNumTableDivisions = calcTotNumTableDivisions();
        preview.append(generateTitleRow(aReport.getName(), totalNumTableDivisions));
        preview.append(generateBlankRow(totalNumTableDivisions));
        
        
        // Yields an empty string when the report has no section-break column.
        preview.append(generateSectionBreak(aContext, aReport, totalNumTableDivisions));
        
        // Header rows must precede the body rows so the body cells line up under the measure
        // headers.
        preview.append(generateColEdgeAndMeasureHeaderRows(aContext));
        preview.append(generateRowEdgeTableRows(aContext));
        
        preview.append("</table>");
        preview.append("<!--end report preview: Crosstab Report-->");
        
        return preview;
    }

    /**
     * Writes one row holding the section-break column's name and sort icon, a filler cell over the
     * remaining divisions, then a blank row. It returns "" when there is no section break.
     */
    private String generateSectionBreak(final IActionContext aContext, final WizardReport aReport, final int aTotalNumTableDivisions) {
        StringBuffer sectionBreak = new StringBuffer();
        
        // if there is a section break column
        if (aReport.getSectionBreakColumn() != null) {
 
            // the section break spans the rowEdge columns, at least one column
            int colspan = rowEdgeColumns.size();
            if (colspan <= 0) {
                colspan = 1;
            }
            
//          generate a <tr> to hold the section break column name
            sectionBreak.append("\n\t<tr>\n\t\t"
                    + "<td colspan=\"" + colspan + "\"" 
                    + " class=\"" + CSS_TD_SECTIONBREAK + "\"" 
                    + ">");
            // No icon is written when there is no directive, or when the directive is neither
            // ascending nor descending.
            if (aReport.getSectionBreakColumn().getSortDirective() != null) {
                
                if (aReport.getSectionBreakColumn().getSortDirective().isAscending()) {
                    sectionBreak.append("<img src=\"" 
                            + aContext.getRequest().getContextPath() 
                            + "/images/sortAscending.gif\" alt=\"Sort By Ascending Order\"/>");
                }
                
                else if (aReport.getSectionBreakColumn().getSortDirective().isDescending()) {
                    sectionBreak.append("<img src=\"" 
                            + aContext.getRequest().getContextPath() 
                            + "/images/sortDescending.gif\" alt=\"Sort By Descending Order\"/>");
                }
            }
            // The name is escaped, then wrapped in &lt; and &gt; so the browser shows it as
            // <Name>.
            sectionBreak.append("&lt;" + escapeHtml(aReport.getSectionBreakColumn().getName()) + "&gt;</td>");
            // generate blank td cells accross the remaining columns
            sectionBreak.append("<td colspan=" + "\"" + (aTotalNumTableDivisions - colspan) + "\">" + "&nbsp;" + "</td>"); 
            sectionBreak.append("\n\t</tr>");
   
            // add a blank row
            sectionBreak.append(generateBlankRow(aTotalNumTableDivisions));
        }
        
        return sectionBreak.toString();
    }
    
    /**
     * Writes one header row per column edge, then one row that labels every measure division. The
     * layout is chosen by whether any column edge or measure has a summary function.
     */
    private String generateColEdgeAndMeasureHeaderRows(final IActionContext aContext) {
        StringBuffer preview = new StringBuffer();
        

        // A count of zero or one is treated as 1, matching the single placeholder column used when
        // a kind of column is absent.
        int measuresSize = (measures.size() > 1) ? measures.size() : 1;
        int numRowEdges = (rowEdgeColumns.size() > 1) ? rowEdgeColumns.size() : 1;
        
        
        //generate the column edge header rows
        if (!isThereAggregationInColumnEdges() && !isThereAggregationInMeasures()) {
            generateColEdgeHeaderRowsWithoutAggregation(aContext, preview);
        }
        
        else {
           generateColEdgeHeaderRowWithAggregation(aContext, preview, measuresSize);
            
        }
        
        
        //print the measure headers
        boolean[] isDivAggregation = getMeasureDivInfo();
        preview.append("\n\t<tr>");
        // An empty cell spans the row-edge columns so the measure labels start under the first
        // column-edge header.
        preview.append("\n\t\t<td colspan=\"" + numRowEdges + "\">&nbsp;</td>");
        
        String[] measureSortInfo = getMeasureSortDirectiveArray();
        // The outer loop restarts the measure names for each block, so names cycle across all
        // divisions. With 2 measures and 6 divisions, the labels read m1 m2 m1 m2 m1 m2.
        for(int measureIndex = 0, currMeasure = 0; measureIndex < isDivAggregation.length; currMeasure = 0) {
            // Recomputed on each pass, and the result is the same each time because the measures
            // set does not change here.
            String[] measureNames = getMeasureNames();
            for(; (currMeasure < measureNames.length) && currMeasure < isDivAggregation.length; measureIndex++, currMeasure++) {
                preview.append(isDivAggregation[measureIndex] ? "\n\t\t<td class=\"" + CSS_TD_MEASURE_HEADER_DIV_AGGREGATION + "\">" : "\n\t\t<td class=\"" + CSS_TD_MEASURE_HEADER_DIV + "\">");
                
                // measureIndex counts divisions across the whole row, so sort icons appear only on
                // the first run through the measure names.
                if (measureIndex < measureSortInfo.length) {
                    if (measureSortInfo[currMeasure].equalsIgnoreCase("ascending")) {
                        preview.append("<img src=\"" 
                                + aContext.getRequest().getContextPath() 
                                + "/images/sortAscending.gif\" alt=\"Sort By Ascending Order\"/>");
                    }
                    
                    else if (measureSortInfo[currMeasure].equalsIgnoreCase("descending")) {
                        preview.append("<img src=\"" 
                                + aContext.getRequest().getContextPath() 
                                + "/images/sortDescending.gif\" alt=\"Sort By Descending Order\"/>");
                    }
                }
                // Unlike edge labels, measure header names are not wrapped in angle brackets.
                preview.append(measureNames[currMeasure] + "</td>");
            }
        }
        preview.append("\n\t</tr>");

        return preview.toString();
    }
        
    /**
     * Returns the aggregate flags for the non-row-edge divisions, built from the gap list of
     * getMeasureTableDivAggregationInfo. Example: one aggregated column edge and 2 measures give 6
     * divisions and gaps [3]; indices 4 and 5 are flagged, so the layout is value, value,
     * aggregate.
     */
    private boolean[] getMeasureDivInfo() 
    {
        final int numRowEdges = (rowEdgeColumns.size() > 1) ? rowEdgeColumns.size() : 1;
        final int numMeasures = (measures.size() > 1) ? measures.size() : 1;
        
        int sizeOfDivAggregationArray = calcTotNumTableDivisions();
        
        // calcTotNumTableDivisions includes the row-edge columns; removing them leaves only the
        // measure divisions.
        sizeOfDivAggregationArray -= numRowEdges;
        
        final boolean[] isDivAggregation = new boolean[sizeOfDivAggregationArray];
        // Each entry g means g-1 plain measure blocks followed by one aggregate block. An empty
        // list means no aggregate blocks at all.
        final ArrayList measureTableDivAggregationInfo = getMeasureTableDivAggregationInfo();
        
        for (int measureIndex = 0, measureTableDivIter = 0; measureTableDivIter < measureTableDivAggregationInfo.size(); measureTableDivIter++) 
        {
            int numToSkip = ((Integer)measureTableDivAggregationInfo.get(measureTableDivIter)).intValue();
            // Skips the g-1 plain blocks; for example, gap 3 with 2 measures advances measureIndex
            // by 4.
            measureIndex += numToSkip * numMeasures - numMeasures;
            
            // Flags one whole block of numMeasures divisions, leaving measureIndex at the start of
            // the next block.
            for (int currMeasure = 0; currMeasure < numMeasures; measureIndex++, currMeasure++)
            {
                isDivAggregation[measureIndex] = true;
            }
            
        }
        return isDivAggregation;
    }
    
    /**
     * Writes one header row per column edge when aggregation applies. Cells follow a repeating
     * value, value, aggregate pattern, and the aggregate cells use rowspan to reach the bottom
     * header row.
     */
    private void generateColEdgeHeaderRowWithAggregation(final IActionContext aContext, final StringBuffer aPreview, final int aMeasuresSize)
    {
        final int numRowEdges = (rowEdgeColumns.size() > 1) ? rowEdgeColumns.size() : 1;
        final int numColumnEdges = (columnEdgeColumns.size() > 1) ? columnEdgeColumns.size() : 1;
        String[] columnEdgeNames = getColumnEdgeNames();
        final boolean[] columnEdgeAggregationInfo = getColumnEdgeAggregationArray();
        String[] columnEdgeSortDirectiveInfo =  getColumnEdgeSortDirectiveArray();
        // Each edge's width in divisions. With 2 aggregated edges and 2 measures this is [6,2]:
        // the inner edge spans one measure block, and the outer edge spans two inner blocks plus
        // their aggregate.
        final int[] numTableDivsToSpan = getNumTableDivsToSpanForEachColumnEdge();
        // Incremented once at the start of each row, so it always equals currColumnEdge inside the
        // loop.
        int currGroupId = -1;
        final int totNumTableDivs = calcTotNumTableDivisions();
        for(int currColumnEdge = 0; currColumnEdge < columnEdgeNames.length; currColumnEdge++) {

            aPreview.append("\n\t<tr class=" + "\"" + CSS_TR_HEADER_ROW + "\"" + ">");
            aPreview.append("\n\t\t<td colspan=\"" + numRowEdges + "\">&nbsp;</td>");
            int numDivsPrinted = numRowEdges;
            // Cumulative count of aggregate header cells in rows 0..i; each aggregated row i adds
            // 2^i. With both of 2 edges aggregated this is [1,3].
            final int[] numAggregateSections = getTotNumAggregationSectionsForEachColumnEdge();
            int numOfParentAggregationSections = 0;
            
            currGroupId++;
            if(currGroupId > 0) {
                numOfParentAggregationSections = numAggregateSections[currGroupId - 1];
            }
            
            // Aggregate cells from rows above reach into this row through rowspan, so their
            // divisions are counted as already filled. In the 2-edge example, the second row
            // starts at 1 + 1*2 = 3 of 15.
            numDivsPrinted += numOfParentAggregationSections * aMeasuresSize;
            // Counts cells written in this row; the third one of each run is the aggregate cell,
            // and the counter then resets.
            int isCurrDivAnAggregationDiv = 0;

            boolean firstSection = true;
            while(numDivsPrinted < totNumTableDivs) {
                isCurrDivAnAggregationDiv++;
                // Aggregation in any measure forces aggregate cells on every edge, not only on
                // edges with their own summary function.
                if ((isThereAggregationInMeasures() || columnEdgeAggregationInfo[currColumnEdge])
                        && isCurrDivAnAggregationDiv == 3)
                {
                    aPreview.append("\n\t\t<td class=" + "\"" + CSS_TD_COLUMNEDGE_HEADER_AGGREGATION + "\"" 
                            + " colspan=\"" + aMeasuresSize + "\"" 
                            + " rowspan=\"" + (numColumnEdges - currGroupId) + "\"" 
                            + ">"
                            );
                    // The top row labels its aggregate with the plain edge name; deeper rows label
                    // it with the parent edge as <Parent>, because it totals the parent's group.
                    if (currGroupId > 0) {
                        aPreview.append ("&lt;" + columnEdgeNames[currGroupId - 1] + "&gt;");
                    }
                    else {
                        aPreview.append (columnEdgeNames[currColumnEdge]);
                    }
                    
                    aPreview.append("</td>");
                    numDivsPrinted += aMeasuresSize;
                    isCurrDivAnAggregationDiv = 0;
                }
                
                else{

                    aPreview.append("\n\t\t<td class=\"" + CSS_TD_COLUMNEDGE_HEADER + "\"" + " colspan=\"" + numTableDivsToSpan[currGroupId] + "\">");
                    // The sort icon is drawn only on the first value cell of each header row.
                    if(firstSection) {
                        if( columnEdgeSortDirectiveInfo[currColumnEdge].equalsIgnoreCase("ascending")) {
                            aPreview.append("<img src=\"" 
                                    + aContext.getRequest().getContextPath() 
                                    + "/images/sortAscending.gif\" alt=\"Sort By Ascending Order\"/>");
                        }
                        
                        else if( columnEdgeSortDirectiveInfo[currColumnEdge].equalsIgnoreCase("descending")) {
                            aPreview.append("<img src=\"" 
                                    + aContext.getRequest().getContextPath() 
                                    + "/images/sortDescending.gif\" alt=\"Sort By Descending Order\"/>");
                        }
                        firstSection = false;
                    }
                    aPreview.append("&lt;" + columnEdgeNames[currColumnEdge] + "&gt;</td>");
                    numDivsPrinted += numTableDivsToSpan[currGroupId];
                }
            }
            aPreview.append("\n\t</tr>");
        }
    }
    
    /**
     * Writes one header row per column edge when nothing has a summary function. Cell widths halve
     * on each row, because each edge splits every parent cell in two.
     */
    private void generateColEdgeHeaderRowsWithoutAggregation(final IActionContext aContext, final StringBuffer aPreview)
    {
        final int numRowEdges = (rowEdgeColumns.size() > 1) ? rowEdgeColumns.size() : 1;
        
        // Example: 2 measures, 2 column edges and 1 row edge give 9 - 1 = 8 divisions to split.
        int headerColsToSpan = calcTotNumTableDivisions();
        headerColsToSpan -= numRowEdges;
        
        final int totNumTableDivisions = calcTotNumTableDivisions();
        String[] columnEdgeSortDirectiveInfo =  getColumnEdgeSortDirectiveArray();
        String[] columnEdgenames = getColumnEdgeNames();
        for(int currColumn = 0; currColumn < columnEdgenames.length; currColumn++) {

            aPreview.append("\n\t<tr class=" + "\"" + CSS_TR_HEADER_ROW + "\"" + ">");
            aPreview.append("\n\t\t<td colspan=\"" + numRowEdges + "\">&nbsp;</td>");
            boolean firstSection = true;
            int numDivsPrinted = numRowEdges;
            // Halved before use, so the first row has two cells; in the example widths go 8 to 4
            // (two cells), then 2 (four cells).
            headerColsToSpan /= 2;
            
            while(numDivsPrinted < totNumTableDivisions) {

                aPreview.append("\n\t\t<td class=" + "\"" + CSS_TD_COLUMNEDGE_HEADER + "\"" + " colspan=" + "\"" + headerColsToSpan + "\">");
                if(firstSection) {
                    if ( columnEdgeSortDirectiveInfo[currColumn].equalsIgnoreCase("ascending")) {
                        aPreview.append("<img src=\"" 
                                + aContext.getRequest().getContextPath() 
                                + "/images/sortAscending.gif\" alt=\"Sort By Ascending Order\"/>");
                    }
                    
                    else if ( columnEdgeSortDirectiveInfo[currColumn].equalsIgnoreCase("descending")) {
                        aPreview.append("<img src=\"" 
                                + aContext.getRequest().getContextPath() 
                                + "/images/sortDescending.gif\" alt=\"Sort By Descending Order\"/>");
                    }
                    
                    firstSection = false;
                }
                aPreview.append("&lt;" + columnEdgenames[currColumn] + "&gt;</td>");
                numDivsPrinted += headerColsToSpan;
            }
            aPreview.append("\n\t</tr>");
        }
    }
    
    /**
     * Wraps the body rows in HTML comment markers and picks the layout by whether any row edge or
     * measure has a summary function.
     */
    private String generateRowEdgeTableRows(final IActionContext aContext)
    {
        StringBuffer preview = new StringBuffer();
        preview.append("\n<!-- Start RowEdge Rows -->");
        
        if (!isThereAggregationInRowEdges() && !isThereAggregationInMeasures()) 
        {
            generateRowEdgeTableRowsNoAggregation(aContext, preview);            
        }
        else
        {
            generateRowEdgeTableRowsWithAggregation(aContext, preview);
        }
        
        
        preview.append("\n<!-- End RowEdge Rows -->");
        return preview.toString();
    }
    
    /**
     * Writes the body rows without aggregates: each row-edge cell spans the rows of all deeper
     * edges, and every row ends with one cell per measure division.
     */
    private void generateRowEdgeTableRowsNoAggregation(final IActionContext aContext, final StringBuffer aPreview)
    {
                
        final int numRowEdges = (rowEdgeColumns.size() > 1) ? rowEdgeColumns.size() : 1;
        // Starting at -1 makes the first table row open a cell for every row edge.
        int[]rowsRemainingInRowspan = new int[numRowEdges];
        
        for (int i = 0; i < rowsRemainingInRowspan.length; i++) {
            rowsRemainingInRowspan[i] = -1;
        }
        
        final String[] rowEdgeSortInfo = getRowEdgeSortDirectiveArray();
        final String[] rowEdgeNames = getRowEdgeNames();
        // Passing -1 includes every edge in the product; two plain row edges give 2 * 2 = 4 rows.
        final int aNumRowEdgeTableRows = calcNumRowEdgeTableRowsToSpan(-1);
        
        for (int currTableRow = 0; currTableRow < aNumRowEdgeTableRows; currTableRow++) 
        {
            //start the row
            aPreview.append("\n\t<tr class=\"" + CSS_TR_ROWEDGE + "\"" + ">");
            
            //write out the rowEdge td's
            for (int currRowEdge = 0; currRowEdge < numRowEdges; currRowEdge++) 
            {
                // A value of zero or less means the previous cell's rowspan has ended, so a new
                // cell starts here. With 2 edges, edge 0 opens at rows 0 and 2, and edge 1 opens
                // on every row.
                if (rowsRemainingInRowspan[currRowEdge] <= 0)
                {
                    //start a td cell
                    int numRowsToSpan = calcNumRowEdgeTableRowsToSpan(currRowEdge);
                    
                    aPreview.append("\n\t\t<td class=\"" + CSS_TD_ROWEDGE + "\"" + " rowspan=\"" + numRowsToSpan + "\">");
                    
                    // print the sort info on the first table row
                    if (currTableRow == 0) {
                        if(rowEdgeSortInfo[currRowEdge].equalsIgnoreCase("ascending")) {
                            aPreview.append("<img src=\"" 
                                    + aContext.getRequest().getContextPath() 
                                    + "/images/sortAscending.gif\" alt=\"Sort By Ascending Order\"/>");
                        }
                        
                        else if (rowEdgeSortInfo[currRowEdge].equalsIgnoreCase("descending")) {
                            aPreview.append("<img src=\"" 
                                    + aContext.getRequest().getContextPath() 
                                    + "/images/sortDescending.gif\" alt=\"Sort By Descending Order\"/>");
                        }
                    }
                    
                    //write the info
                    aPreview.append("&lt;" + rowEdgeNames[currRowEdge] + "&gt;");
                    
                    //close the td cell
                    aPreview.append("</td>");
                    
                    // Counts down the rows still covered by this cell, excluding the current one.
                    rowsRemainingInRowspan[currRowEdge] = numRowsToSpan - 1;
                } 
                
                else 
                {
                    // Emits an HTML comment in place of a cell covered by a rowspan and records
                    // the remaining count.
                    aPreview.append("\n\t\t<!-- This table division is apart of a rowspan. "
                            + "DEBUG: rowsRemainingInRowspan = " 
                            + rowsRemainingInRowspan[currRowEdge] 
                                     + " -->");
                    rowsRemainingInRowspan[currRowEdge]--;
                }
            }
            
            
            //print the measures
            final boolean[] isDivAggregation = getMeasureDivInfo();
            // Cycles measure names across the divisions in the same way as the measure header row,
            // so each body cell sits under its header.
            for(int measureIndex = 0, currMeasure = 0; measureIndex < isDivAggregation.length; currMeasure = 0) 
            {
                final String[] measureNames = getMeasureNames();
                for(; (currMeasure < measureNames.length) && measureIndex < isDivAggregation.length; measureIndex++, currMeasure++) 
                {
                    
                    //aggregation table divisions get their own style
                    aPreview.append(isDivAggregation[measureIndex] ? "\n\t\t<td class=\"" + CSS_TD_BODYCELL_AGGREGATION + "\">" : "\n\t\t<td class=\"" + CSS_TD_BODYCELL + "\">");
                    aPreview.append("&lt;" + measureNames[currMeasure] + "&gt;");
                    aPreview.append("</td>");
                }
            }
            aPreview.append("\n\t</tr>");
            
        } //end rowEdge table rows
        
    }
    
    /**
     * Writes body rows in which each row-edge group, when aggregated, is followed by an aggregate
     * row. Per-edge counters decide, on each row, whether to open a value cell, an aggregate cell,
     * or nothing.
     */
    private void generateRowEdgeTableRowsWithAggregation(final IActionContext aContext, final StringBuffer aPreview)
    {
                
        final int numRowEdges = (rowEdgeColumns.size() > 1) ? rowEdgeColumns.size() : 1;
        final String[] rowEdgeColumnNames = getRowEdgeNames();
        final String[] rowEdgeSortInfo = getRowEdgeSortDirectiveArray();
        int[] numRowsRemainingInRowspan = new int[numRowEdges];
        // Rowspan per edge; with 2 aggregated edges this is [3,1], so the outer cell covers two
        // inner values and their aggregate row.
        final int[] rowsToSpan = getNumTableRowsToSpanForEachRowEdge();
        // A value of -1 means no value cell has been opened yet, 0 means one has, and 1 means two
        // have and the next free slot holds the aggregate.
        int[] isCurrDivAggregationSection = new int[numRowEdges];
        final boolean[] rowEdgeAggregationInfo = getRowEdgeAggregationsArray();
        for (int i = 0; i < numRowEdges; i++) {
            numRowsRemainingInRowspan[i] = 0;
            isCurrDivAggregationSection[i] = -1;
        }
        
        
        
        // With 2 aggregated edges this gives 7 rows: (2*1+1)*2+1.
        final int totNumRowEdgeTableRows = calcNumRowEdgeTableRowsToSpan(-1);
        for(int currTableRow = 0; currTableRow < totNumRowEdgeTableRows; currTableRow++) 
        {
            // Holds the edge index of the first aggregate cell on this row, or -1. Once set,
            // deeper edges are skipped and the whole row is styled as aggregation.
            int firstParentRowEdgeAggregationDivOnCurrRow = -1;
            //start the row
            aPreview.append("\n\t<tr class=" + "\"" + CSS_TR_ROWEDGE + "\"" + ">");
            //print the rowEdges
            for(int currRowEdge = 0; currRowEdge < numRowEdges; currRowEdge++) 
            {
                // The aggregate cell's colspan already covers the deeper edges, so their cells and
                // counters are left alone on this row.
                if(firstParentRowEdgeAggregationDivOnCurrRow != -1) 
                {
                    //we were on an aggregation table division in a parent rowEdgeTd. Do not print this child td.
                }
                
                else
                {
                    if((numRowsRemainingInRowspan[currRowEdge] == 0) && isCurrDivAggregationSection[currRowEdge] < 1) 
                    {
                    //start a td cell
                        aPreview.append("\n\t\t<td class=" + "\"" + CSS_TD_ROWEDGE + "\"" + " rowspan=\"" + rowsToSpan[currRowEdge] + "\">");
                        // print the sort info on the first table row
                        
                        if(currTableRow == 0){
                            if(rowEdgeSortInfo[currRowEdge].equalsIgnoreCase("ascending")) {
                                aPreview.append("<img src=\"" 
                                        + aContext.getRequest().getContextPath() 
                                        + "/images/sortAscending.gif\" alt=\"Sort By Ascending Order\"/>");
                            }
                            
                            else if(rowEdgeSortInfo[currRowEdge].equalsIgnoreCase("descending")) {
                                aPreview.append("<img src=\"" 
+ aContext.getRequest().getContextPath() + "/images/sortDescending.gif\" alt=\"Sort By Descending Order\"/>");
                }
              }
              //write the info
              aPreview.append("&lt;" + rowEdgeColumnNames[currRowEdge] + "&gt;");
              //close the td cell
              aPreview.append("</td>");
              // The rows still covered by this cell after the current row.
              numRowsRemainingInRowspan[currRowEdge] = rowsToSpan[currRowEdge] - 1;
              
              // The value-cell counter only advances when aggregation applies; otherwise it stays
              // at -1 and no aggregate row is ever written for this edge.
              if (isThereAggregationInMeasures() || rowEdgeAggregationInfo[currRowEdge]) {
                  isCurrDivAggregationSection[currRowEdge]++;
              }
              
          }
          
              else if(numRowsRemainingInRowspan[currRowEdge] == 0 && isCurrDivAggregationSection[currRowEdge] >= 1 ) 
              {
                  //start a td cell
                  aPreview.append("\n\t\t<td colspan=\"" + (numRowEdges - currRowEdge) + "\" class=" + "\"" + CSS_TD_ROWEDGE_AGGREGATION + "\"" + ">");
                  
                  // print the info
                  if (currRowEdge == 0) {
                      // The aggregate for edge 0 is the last table row and carries the plain
                      // outermost edge name. Deeper aggregates show <Parent>, matching the
                      // column-header labels.
                      aPreview.append(rowEdgeColumnNames[0]);
                  }
                  
                  else{
                      aPreview.append("&lt;" + rowEdgeColumnNames[currRowEdge - 1] + "&gt;"); 
                  }
                  
                  //close the td cell
                  aPreview.append("</td>");
                  
                  // Records the first aggregate on this row so the remaining edges are skipped.
                  if (firstParentRowEdgeAggregationDivOnCurrRow == -1) {
                      firstParentRowEdgeAggregationDivOnCurrRow = currRowEdge;
                  }
                  // Resets the counter so the next group starts a fresh value, value, aggregate
                  // cycle.
                  isCurrDivAggregationSection[currRowEdge] = -1;
              }
              
              else 
              {
                  // Emits an HTML comment in place of a covered cell that records both counters.
                  aPreview.append("\n\t\t<!--In Current Rowspan - DEBUGINFO:" +
                          " numRowsRemainingInRowspan[" 
                          + currRowEdge + "] = " 
                          + numRowsRemainingInRowspan[currRowEdge] 
                                  + ", isCurrDivAggregationSection[" 
                                  + currRowEdge 
                                  + "] = " 
                                  + isCurrDivAggregationSection[currRowEdge] 
                                                                + "-->");
                  // Only the rowspan counter moves here; the aggregate counter keeps its state
                  // until the span ends.
                  numRowsRemainingInRowspan[currRowEdge]--;
              }
          }//end rowEdge if
            }
            
            //generate the body cells
            boolean[] isDivAggregation = getMeasureDivInfo();
            // Body cells on an aggregate row all take the aggregation style, in addition to the
            // cells under aggregate column blocks.
            for(int measureIndex = 0, currMeasure = 0; measureIndex < isDivAggregation.length; currMeasure = 0) 
            {
                String[] measureNames = getMeasureNames();
                for(; (currMeasure < measureNames.length) && measureIndex < isDivAggregation.length; measureIndex++, currMeasure++) 
                {
                    
                    aPreview.append( (!isDivAggregation[measureIndex] && (firstParentRowEdgeAggregationDivOnCurrRow <= -1)) ? "\n\t\t<td class=" + "\"" + CSS_TD_BODYCELL + "\"" + ">" : "\n\t\t<td class=" + "\"" + CSS_TD_BODYCELL_AGGREGATION + "\"" + ">");
                    aPreview.append("&lt;" + measureNames[currMeasure] + "&gt;");
                    aPreview.append("</td>");
                }
            }
            aPreview.append("\n\t</tr>");
        }
        
        
    }
    
    //private instance methods
    private int calcTotNumTableDivisions()
    {
        // Returns the table's total width in divisions, row-edge columns included. All header and
        // body layouts depend on this count.
        final int numColumnEdges = (columnEdgeColumns.size() > 1) ? columnEdgeColumns.size() : 1;
        final int numMeasures = (measures.size() > 1) ? measures.size() : 1;
        final int numRowEdges = (rowEdgeColumns.size() > 1) ? rowEdgeColumns.size() : 1;
        
        int numTableDivs;
        if (!isThereAggregationInColumnEdges() && !isThereAggregationInMeasures()) {
            // Each column edge doubles the measure blocks; 2 measures and 2 edges give 2 * 2^2 =
            // 8, plus the row-edge columns.
            numTableDivs = numMeasures * (int) Math.pow(2, numColumnEdges);
        }
        
        else 
        {
            final boolean[] columnEdgeAggregationInfo = getColumnEdgeAggregationArray();
            
            numTableDivs = numMeasures;
            // Works from the innermost edge outward; an aggregated level doubles the width and
            // adds one measure block. Example: 2 measures and 2 aggregated edges give 2, then 6,
            // then 14, plus 1 row edge = 15.
            for (int i = numColumnEdges - 1; i >= 0; i--) {
                if ((!isThereAggregationInMeasures()) && (!columnEdgeAggregationInfo[i])) {
                    numTableDivs *= 2;
                }                      
                
                else {
                    numTableDivs = 2 * numTableDivs;
                    numTableDivs += numMeasures;
                }
            }
            
        }
        
        // Row-edge columns count toward the total, so callers subtract numRowEdges when they need
        // only the measure divisions.
        numTableDivs += numRowEdges;
        
        return numTableDivs;
    }

    /**
     * Returns the rows spanned by one cell of the given row edge. Passing -1 returns the total row
     * count; each deeper level doubles the count and adds one row when that level is aggregated.
     */
    private int calcNumRowEdgeTableRowsToSpan (final int aCurrentRowEdgeId)
    {
        int numRows;
        
        final boolean[] rowEdgeGroupAggregationInfo = getRowEdgeAggregationsArray();
        if (rowEdgeGroupAggregationInfo.length == 0) {
            return 0;
        }
        numRows = 1;

        // Example with both of 2 edges aggregated: an id of 1 gives 1, an id of 0 gives 3, and -1
        // gives 7. With neither aggregated, the totals are 1, 2 and 4.
        for (int i = rowEdgeGroupAggregationInfo.length - 2; i >= aCurrentRowEdgeId; i--) 
        {
            if (rowEdgeGroupAggregationInfo[i + 1]) 
            {
                numRows = numRows * 2 + 1;
            }
            
            else 
            {
                numRows *= 2;
            }
        }
        
        return numRows;
    }

    /**
     * Computes each row edge's rowspan from the innermost edge outward, starting at 1. A level is
     * doubled, plus one row for its aggregate when it or any measure is aggregated.
     */
    private int[] getNumTableRowsToSpanForEachRowEdge() 
    {
        final int numRowEdges = (rowEdgeColumns.size() > 1) ? rowEdgeColumns.size() : 1;
        final boolean[] rowEdgeAggregationInfo = getRowEdgeAggregationsArray();
        final int[] numTableDivsToSpanForEachRowEdge = new int[numRowEdges];

        if (numTableDivsToSpanForEachRowEdge.length > 0) 
        {
            numTableDivsToSpanForEachRowEdge[numTableDivsToSpanForEachRowEdge.length - 1] = 1;
            for (int currRowEdge = numRowEdges - 2; currRowEdge >= 0; currRowEdge--) 
            {
                
                // Looks at the child edge, because the child's aggregate row sits inside the
                // parent's span.
                if (isThereAggregationInMeasures() || rowEdgeAggregationInfo[currRowEdge + 1]) {
                    numTableDivsToSpanForEachRowEdge[currRowEdge] = 2 * numTableDivsToSpanForEachRowEdge[currRowEdge + 1] + 1;
                }
                
                else 
                {
                    numTableDivsToSpanForEachRowEdge[currRowEdge] = 2 * numTableDivsToSpanForEachRowEdge[currRowEdge + 1];
                }
                
            }
            
        }
        
        return numTableDivsToSpanForEachRowEdge;
    }

    /**
     * Computes each column edge's width in divisions, innermost first. The innermost edge spans
     * one measure block, and each parent doubles its child plus one block when the child is
     * aggregated.
     */
    private int[] getNumTableDivsToSpanForEachColumnEdge() 
    {
        int measuresSize;
        
        final int numColumnEdges = (columnEdgeColumns.size() > 1) ? columnEdgeColumns.size() : 1;
        final boolean[] aggregationInfoForEachColumnEdge = getColumnEdgeAggregationArray();
        final int[] numTableDivsToSpanForEachColumnEdge = new int[numColumnEdges];
        
        measuresSize = 1;
        // Zero measures still count as one block, matching the single placeholder measure.
        if (measures.size() > 0) {
            measuresSize = measures.size();
        }
        
        if (numTableDivsToSpanForEachColumnEdge.length > 0) 
        {
            numTableDivsToSpanForEachColumnEdge[numTableDivsToSpanForEachColumnEdge.length - 1] = measuresSize;

            for (int i = numColumnEdges - 2; i >= 0; i--) 
            {
                // Example with 2 measures: a plain child gives 2 * 2 = 4, while an aggregated
                // child gives 2 * 2 + 2 = 6.
                if (!isThereAggregationInMeasures() && !aggregationInfoForEachColumnEdge[i + 1]) {
                    numTableDivsToSpanForEachColumnEdge[i] = 2 * numTableDivsToSpanForEachColumnEdge[i + 1];
                } else {
                    numTableDivsToSpanForEachColumnEdge[i] = 2 * numTableDivsToSpanForEachColumnEdge[i + 1] + measuresSize;
                }
                
            }
            
        }
        return numTableDivsToSpanForEachColumnEdge;
    }

    /**
     * Builds the cumulative count of aggregate header cells down to each column-edge row, for the
     * starting offset used in generateColEdgeHeaderRowWithAggregation.
     */
    private int[] getTotNumAggregationSectionsForEachColumnEdge() 
    {
        final int numColumnEdges = (columnEdgeColumns.size() > 1) ? columnEdgeColumns.size() : 1;
        final int[] totNumAggregationSections = new int[numColumnEdges];
        
        for (int i = 0; i < totNumAggregationSections.length; i++) {
            totNumAggregationSections[i] = 0;
        }
        
        final boolean[] colEdgeAggregationInfo = getColumnEdgeAggregationArray();
        if ((colEdgeAggregationInfo.length > 0) && (colEdgeAggregationInfo.length == totNumAggregationSections.length)) {
            
            if (colEdgeAggregationInfo[0]) {
                totNumAggregationSections[0] = 1;
            }
            
            for (int i = 1; i < colEdgeAggregationInfo.length; i++) {
                if (colEdgeAggregationInfo[i]) {
                    // Row i holds 2^i aggregate cells when aggregated; with three aggregated edges
                    // the counts are [1, 3, 7].
                    totNumAggregationSections[i] = (int) Math.pow(2, i) + totNumAggregationSections[i - 1];
                }
                
                else {
                    totNumAggregationSections[i] = totNumAggregationSections[i - 1];
                }
            }
        }
        
        return totNumAggregationSections;
    }

    /**
     * One flag per row edge, true when that edge or any measure has a summary function. With no
     * row edges it returns a single false for the placeholder edge.
     */
    private boolean[] getRowEdgeAggregationsArray() 
    {
        if (rowEdgeColumns.size() == 0) 
        {
            boolean[] psuedoRowEdgeGroupAggregationInfo = new boolean[1];
            psuedoRowEdgeGroupAggregationInfo[0] = false;
            
            return psuedoRowEdgeGroupAggregationInfo;
        }
        
        final boolean[] rowEdgeGroupAggregationInfo = new boolean[rowEdgeColumns.size()];
        int i = 0;
        
        final Iterator rowEdgeAggregationsIter = rowEdgeColumns.iterator();
        while (rowEdgeAggregationsIter.hasNext()) 
        {
            final ReportColumn aColumn = (ReportColumn)rowEdgeAggregationsIter.next();
            
            // Measure aggregation marks every edge, so each group gets an aggregate row.
            rowEdgeGroupAggregationInfo[i] = aColumn.summaryFunctionIsNotNoneOrNull() || isThereAggregationInMeasures();
            i++;
        }
        
        return rowEdgeGroupAggregationInfo;
    }

    /**
     * One flag per column edge, with the same rule as the row-edge version. With no column edges,
     * the single placeholder edge takes the measures' aggregation state.
     */
    private boolean[] getColumnEdgeAggregationArray() {
        final int numColumnEdges = (columnEdgeColumns.size() > 1) ? columnEdgeColumns.size() : 1;
        final boolean[] columnEdgeAggregationInfo = new boolean[numColumnEdges];
        final Iterator columnEdgeIter = columnEdgeColumns.iterator();
        
        if (columnEdgeColumns.size() == 0) 
        {
            // The placeholder edge is aggregated only when a measure has a summary function, so
            // measure totals still get a column block.
            columnEdgeAggregationInfo[0] = isThereAggregationInMeasures();
            
            return columnEdgeAggregationInfo;
        }
        
        int i = 0;
        while(columnEdgeIter.hasNext()) 
        {
            final ReportColumn aColumn = (ReportColumn)columnEdgeIter.next();
            
            columnEdgeAggregationInfo[i] = isThereAggregationInMeasures() || aColumn.summaryFunctionIsNotNoneOrNull();
            i++;
        }
        
        return columnEdgeAggregationInfo;
    }

    /**
     * Returns escaped column-edge names in set order, or a single "-" when there are none so a
     * placeholder header row is still drawn.
     */
    private String[] getColumnEdgeNames()
    {
        if (columnEdgeColumns.size() == 0) {
            final String[] psuedoColumn = new String[1];
            psuedoColumn[0] = "-";
            
            return psuedoColumn;
        }
        
        final int numColumnEdges = (columnEdgeColumns.size() > 1) ? columnEdgeColumns.size() : 1;
        
        String[] columnName = new String[numColumnEdges];
        
        final Iterator colEdgeIter = columnEdgeColumns.iterator();
        int currGroup = 0;
        while( colEdgeIter.hasNext()) 
        {
            ReportColumn aColumnEdge = (ReportColumn)colEdgeIter.next();
            columnName[currGroup] = escapeHtml(aColumnEdge.getName());
            currGroup++;
        }
        
        return columnName;
    }

    /**
     * Returns escaped row-edge names, or a single "-" placeholder. The placeholder length matches
     * the minimum count of 1 used elsewhere.
     */
    private String[] getRowEdgeNames() 
    {
        if (rowEdgeColumns.size() == 0) 
        {
            String[] psuedoRowEdge = new String[1];
            psuedoRowEdge[0] = "-";
            
            return psuedoRowEdge;
        }
        
        String[] RowEdgeName = new String[rowEdgeColumns.size()];
        
        final Iterator rowEdgeIter = rowEdgeColumns.iterator();
        int currRowEdge = 0;
        while (rowEdgeIter.hasNext()) 
        {
            final ReportColumn aRowEdge = (ReportColumn)rowEdgeIter.next();
            RowEdgeName[currRowEdge] = escapeHtml(aRowEdge.getName());
            currRowEdge++;
        }
        
        return RowEdgeName;
    }

    /**
     * Returns escaped measure names, or a single "-" so the body still shows one cell per
     * division.
     */
    private String[] getMeasureNames()
    {
        if (measures.size() == 0)
        {
            String[] psuedoMeasure = new String[1];
            psuedoMeasure[0] = "-";
            return psuedoMeasure;
        }
        String[] measureName = new String[measures.size()];
        Iterator measureIter = measures.iterator();
        int currMeasure = 0;
        while(measureIter.hasNext()) 
        {
            ReportColumn aMeasure = (ReportColumn)measureIter.next();
            measureName[currMeasure] = escapeHtml(aMeasure.getName());
            currMeasure++;
        }
        return measureName;
    }

    /**
     * Replaces &, <, >, double and single quotes with entities; other characters pass through. A
     * null input returns null, which string concatenation would render as "null". Example: A&B
     * becomes A&amp;B.
     */
    private static String escapeHtml(final String aText)
    {
        if (aText == null) {
            return null;
        }
        final StringBuffer escaped = new StringBuffer(aText.length());
        for (int i = 0; i < aText.length(); i++) {
            final char c = aText.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Keeps columns whose isColumnEdge is true, in report order, in a new set.
     */
    private Set getColumnEdges()
    {
        Set columnEdges = new LinkedHashSet();
        final Iterator colEdgeIter = allColumns.iterator();
        while (colEdgeIter.hasNext()) 
        {
            final ReportColumn aColumn = (ReportColumn)colEdgeIter.next();
            if (aColumn.isColumnEdge()) {
                columnEdges.add(aColumn);
            }
        }
        return columnEdges;
    }

    /**
     * Keeps columns whose isMeasure is true, in report order.
     */
    private Set getMeasures()
    {
        Set measuresSet = new LinkedHashSet();
        final Iterator measureIter = allColumns.iterator();
        while (measureIter.hasNext()) 
        {
            final ReportColumn aColumn = (ReportColumn)measureIter.next();
            if (aColumn.isMeasure()) {
                measuresSet.add(aColumn);
            }
        }
        return measuresSet;
    }

    /**
     * Keeps columns whose isRowEdge is true, in report order.
     */
    private Set getRowEdges()
    {
        Set rowEdges = new LinkedHashSet();
        final Iterator rowEdgeIter = allColumns.iterator();
        while(rowEdgeIter.hasNext()) 
        {
            ReportColumn aColumn = (ReportColumn)rowEdgeIter.next();
            if(aColumn.isRowEdge()) {
                rowEdges.add(aColumn);
            }
        }
        return rowEdges;
    }

    /**
     * True as soon as any column edge's summaryFunctionIsNotNoneOrNull returns true; an empty set
     * gives false.
     */
    private boolean isThereAggregationInColumnEdges() 
    {
        final Iterator columnEdgeIter = columnEdgeColumns.iterator();
        
        while (columnEdgeIter.hasNext())
        {
            final ReportColumn columnEdge = (ReportColumn)columnEdgeIter.next();
            if (columnEdge.summaryFunctionIsNotNoneOrNull()) 
            {
                return true;
            }
            
        }
        
        return false;
    }

    /**
     * Same test over the row edges; an empty set gives false.
     */
    private boolean isThereAggregationInRowEdges() 
    {
        Iterator rowEdgeIter = rowEdgeColumns.iterator();
        while(rowEdgeIter.hasNext())
        {
            ReportColumn rowEdge = (ReportColumn)rowEdgeIter.next();
            if (rowEdge.summaryFunctionIsNotNoneOrNull()) 
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Same test over the measures. Its result is folded into every edge's aggregation flag.
     */
    private boolean isThereAggregationInMeasures() 
    {
        Iterator measureIter = measures.iterator();
        while(measureIter.hasNext()){
            ReportColumn measure = (ReportColumn)measureIter.next();
            if (measure.summaryFunctionIsNotNoneOrNull()) 
            {
                return true;
            }
            
        }
        
        return false;
    }

    /**
     * Starts the recursion at column edge 0, with an empty gap list and no aggregated edge seen
     * yet (-1).
     */
    private ArrayList getMeasureTableDivAggregationInfo() 
    {
        final int numMeasures = (measures.size() > 1) ? measures.size() : 1;
        final ArrayList measureTableDivs = new ArrayList(numMeasures);
        int currColumnEdgeId = 0;
        
        return calcMeasureTableDivAggregationInfo(measureTableDivs, -1, currColumnEdgeId);
    }

    /**
     * Walks the column edges outward-in, turning the gap list for the levels so far into the list
     * for one more level. aMostRecentAgg is the index of the last aggregated edge. A new list is
     * built at each level, and the input list is only read.
     */
    private ArrayList calcMeasureTableDivAggregationInfo(final List aMeasureTableDivs, 
                                                         final int aMostRecentAgg,
                                                         final int aCurrColumnEdgeId) 
    {
        final int numColumnEdges = (columnEdgeColumns.size() > 1) ? columnEdgeColumns.size() : 1;
        final int numMeasures = (measures.size() > 1) ? measures.size() : 1;
        ArrayList measureTableDivs = new ArrayList(numMeasures);
        final boolean[] columnEdgeAggregationInfo = getColumnEdgeAggregationArray();
        
        // Past the last edge, the list built so far is the answer.
        if (aCurrColumnEdgeId == numColumnEdges) 
        {
            return (ArrayList)aMeasureTableDivs;
        }
        
        final int previousParent = aCurrColumnEdgeId - 1;
        
        // An aggregated level adds one aggregate block after each pair of plain blocks it creates.
        if (columnEdgeAggregationInfo[aCurrColumnEdgeId]) 
        {
            if ((previousParent >= 0) && (columnEdgeAggregationInfo[previousParent])) 
            {
                // Each plain block built so far becomes two plain blocks and this edge's aggregate,
                // and each earlier aggregate follows directly after with a gap of 1.
                final Iterator divIter = aMeasureTableDivs.iterator();
                while (divIter.hasNext()) {
                    final int gap = ((Integer)divIter.next()).intValue();
                    for (int i = 1; i < gap; i++) {
                        measureTableDivs.add(Integer.valueOf(3));
                    }
                    measureTableDivs.add(Integer.valueOf(1));
                }
            }
            
            else if ((previousParent >= 0) && !(columnEdgeAggregationInfo[previousParent])) 
            {
                // This is the first aggregated edge, preceded only by plain levels that produced
                // 2^id plain blocks. Each block becomes value, value, aggregate, giving 2^id gaps
                // of 3.
                if (getFirstAggregationColumnEdge() == aCurrColumnEdgeId) 
                {
                    // Example: edges plain then aggregated give id 1, so two gaps of 3: value,
                    // value, aggregate, repeated twice.
                    int numOfMultiples = (int)Math.pow(2, aCurrColumnEdgeId);
                    for (int i = 0; i < numOfMultiples; i++) {
                        
                        measureTableDivs.add(Integer.valueOf(3));
                    }
                    
                }
                
                else 
                {
                    // The plain levels since the last aggregated edge multiplied each plain run.
                    // Example: edges aggregated, plain, aggregated turn [5] into four 3s and a 1.
                    int numOfMultiples = (int) Math.pow(2, aCurrColumnEdgeId - aMostRecentAgg);
                    for (int aMeasuresTableDivIter = 0; aMeasuresTableDivIter < aMeasureTableDivs.size(); aMeasuresTableDivIter++) 
                    {
                            final Integer currInteger = (Integer)aMeasureTableDivs.get(aMeasuresTableDivIter);
                            // A gap of 1 is an aggregate directly after another, with no plain
                            // blocks to split.
                            if (currInteger.intValue() != 1) 
                            {
                                for (int currMultiple = 0; currMultiple < numOfMultiples; currMultiple++)
                                {
                                    
                                    measureTableDivs.add(Integer.valueOf(3));
                                }
                            }
                            
                         measureTableDivs.add(Integer.valueOf(1));
                    }
                }
            } else if (previousParent < 0) {
                // Aggregation on the outermost edge gives one group: two value blocks and then the
                // aggregate.
                measureTableDivs.add(Integer.valueOf(3));
            }
            
            // This edge becomes the most recent aggregated one for the deeper levels.
            measureTableDivs = calcMeasureTableDivAggregationInfo(measureTableDivs, aCurrColumnEdgeId, aCurrColumnEdgeId + 1);
        } else {
            // A plain level doubles each run of plain blocks but adds no aggregate, so gap g
            // becomes 2g-1; for example, [3] becomes [5].
            final Iterator iterator = aMeasureTableDivs.iterator();
            while (iterator.hasNext()) {
                final Integer anInt = (Integer)iterator.next();
                measureTableDivs.add(Integer.valueOf(anInt.intValue() * 2 - 1));
            }
            
            measureTableDivs = calcMeasureTableDivAggregationInfo(measureTableDivs, aMostRecentAgg, aCurrColumnEdgeId + 1);
        }
        return measureTableDivs;
    }

    /**
     * Returns the index of the first aggregated column edge, or -1 when none is aggregated.
     */
    int getFirstAggregationColumnEdge() 
    {
        final boolean[] columnEdgeAggregationInfo = getColumnEdgeAggregationArray();
        
        for (int i = 0; i < columnEdgeAggregationInfo.length; i++) 
        {
            if (columnEdgeAggregationInfo[i])
            {
                return i;
            }
        }
        
        return -1;
    }

    /**
     * Maps each row edge's sort directive to "ascending", "descending" or "", with ascending
     * checked first. With no row edges, a single "" is returned for the placeholder.
     */
    private String[] getRowEdgeSortDirectiveArray() 
    {
        if (rowEdgeColumns.size() == 0) 
        {
            final String[] psuedoRowEdge = new String[1];
            psuedoRowEdge[0] = "";
            
            return psuedoRowEdge;
        }
        
        final String[] sortInfo = new String[rowEdgeColumns.size()];
        final Iterator rowEdgeIter = rowEdgeColumns.iterator();
        int currRowEdge = 0;
        
        while (rowEdgeIter.hasNext()) 
        {
            final ReportColumn rowEdge = (ReportColumn)rowEdgeIter.next();
            if((rowEdge.getSortDirective() != null) && rowEdge.getSortDirective().isAscending()) 
            {
                sortInfo[currRowEdge] = "ascending";
            } 
            
            else if ((rowEdge.getSortDirective() != null) && rowEdge.getSortDirective().isDescending()) 
            {
                sortInfo[currRowEdge] = "descending";
            } 
            
            else 
            {
                sortInfo[currRowEdge] = "";
            }
            
            currRowEdge++;
        }
        
        return sortInfo;
    }

    /**
     * Maps each column edge's sort directive to "ascending", "descending" or "", with a single ""
     * when there are no column edges.
     */
    private String[] getColumnEdgeSortDirectiveArray() 
    {
        if (columnEdgeColumns.size() == 0) 
        {
            final String[] psuedoColumnEdge = new String[1];
            psuedoColumnEdge[0] = "";
            
            return psuedoColumnEdge;
        }
        
        final String[] sortInfo = new String[columnEdgeColumns.size()];
        final Iterator columnEdgeIter = columnEdgeColumns.iterator();
        int currColumnEdge = 0;
        
        while(columnEdgeIter.hasNext()) 
        {
            final ReportColumn columnEdge = (ReportColumn)columnEdgeIter.next();
            if ((columnEdge.getSortDirective() != null) && (columnEdge.getSortDirective().isAscending())) 
            {
                sortInfo[currColumnEdge] = "ascending";
            } 
            
            else if ((columnEdge.getSortDirective() != null) && (columnEdge.getSortDirective().isDescending())) 
            {
                sortInfo[currColumnEdge] = "descending";
            } 
            
            else 
            {
                sortInfo[currColumnEdge] = "";
            }
            
            currColumnEdge++;
        }
        
        return sortInfo;
    }

    /**
     * Maps each measure's sort directive to "ascending", "descending" or "". Its length matches
     * getMeasureNames in every case, which the header loop relies on.
     */
    private String[] getMeasureSortDirectiveArray() 
    {
        if (measures.size() == 0) 
        {
            final String[] psuedoColumnEdge = new String[1];
            psuedoColumnEdge[0] = "";
            
            return psuedoColumnEdge;
        }
        
        final String[] sortInfo = new String[measures.size()];
        final Iterator measureIter = measures.iterator();
        int currMeasure = 0;
        
        while (measureIter.hasNext()) 
        {
            final ReportColumn aMeasure = (ReportColumn)measureIter.next();
            if (aMeasure.getSortDirective() != null && aMeasure.getSortDirective().isAscending()) 
            {
                sortInfo[currMeasure] = "ascending";
            } 
            
            else if (aMeasure.getSortDirective() != null && aMeasure.getSortDirective().isDescending()) 
            {
                sortInfo[currMeasure] = "descending";
            } 
            
            else {
                sortInfo[currMeasure] = "";
            }
           currMeasure++;
        }
        
        return sortInfo;
    }
    
    
}
