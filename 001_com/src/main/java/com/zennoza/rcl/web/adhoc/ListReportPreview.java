package com.zennoza.rcl.web.adhoc;

import com.zennoza.rcl.core.adhoc.WizardReport;
import com.zennoza.rcl.core.adhoc.WizardReportTypeEnum;
import com.zennoza.rcl.crn.ReportColumn;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds the HTML preview of a list report as one table. Every helper reads the fields columns and
 * pageBreakGroup, so they only give sensible output after generatePreview or the setters have
 * filled those fields.
 */
public class ListReportPreview extends ReportPreview {
	
	private Set columns;
	private ReportColumn pageBreakGroup;
	
	private static final int GROUP_INDEX = 0;
    private static final int AGGREGATE_INDEX = 1;
    
    private static final String CSS_TABLE_PREVIEW                    = "previewTable";
    private static final String CSS_TD_CELL_AGGREGATION              = "aggregationCell";
    private static final String CSS_TD_CELL                          = "nonAggregationCell";
    private static final String CSS_TD_BOTTOM_AGGREGATION_ROW        = "bottomAggregateRow";
    private static final String CSS_TR_HEADER_ROW                    = "headerRow";
    private static final String CSS_FONT_HEADER_ROW_COLUMN_PROPERTY_TEXT   = "headerRowColumnPropertyText";
    private static final String CSS_TD_SECTIONBREAK                  = "sectionBreak";
    
    private static final String PAGEBREAK_TEXT = "&lt;-- page break --&gt;";
	
	/**
	 * columns stays null here until generatePreview or setColumns runs, so any helper called
	 * before that throws a NullPointerException on columns.iterator().
	 */
	public ListReportPreview() {
		super();
	}
	
	public ListReportPreview(WizardReport aReport, IActionContext aContext) {
		// generatePreview also assigns columns and pageBreakGroup, so the object holds the state
		// of the last report it rendered.
		this.reportPreview = generatePreview(aReport, aContext);
	}
	
	@Override
	public StringBuffer generatePreview(WizardReport aReport, IActionContext aContext) {
		
        // establish a base set of pass fields
        columns = aReport.getReportColumns();
        
        StringBuffer preview = new StringBuffer("<!--report preview: List Report-->");

        // can only be a list report type
        if (aReport.getReportType()  == WizardReportTypeEnum.parseFromName("LIST")) {
	    	// Only a page-break column that is also one of the report columns is taken. Otherwise
	    	// pageBreakGroup keeps whatever value it held before.
	    	if (aReport.getPageBreakColumn() != null && columns.contains(aReport.getPageBreakColumn()))
	    		pageBreakGroup = aReport.getPageBreakColumn();
	    	
	    	// The section-break column is shown in its own row above the header, so it is taken
	    	// out of the column set. A LinkedHashSet keeps the left-to-right order, and every
	    	// width below (columns.size()) is counted after the removal.
	    	if (aReport.getSectionBreakColumn() != null && columns.contains(aReport.getSectionBreakColumn())) {
	            // you want to remove the section break column from the list of columns
	            Set aSetWithoutSectionBreakColumn = new LinkedHashSet();
	            Iterator newColumnSetIterator = aReport.getReportColumns().iterator();
	            while (newColumnSetIterator.hasNext()) {
	            	ReportColumn aColumn = (ReportColumn) newColumnSetIterator.next();
	                // Matching here uses equals, while the page-break lookups further down compare
	                // by reference.
	                if (!aReport.getSectionBreakColumn().equals(aColumn)) {
	                    // add this non-section break column to the no section break set
	                    aSetWithoutSectionBreakColumn.add(aColumn);
	                }
	            }
	            // once you've generated a new set fo columns without the section break column
	            // make it the current
	            columns = aSetWithoutSectionBreakColumn;
	        }
	    	
	    	// table
	        preview.append("<table class=\""+ CSS_TABLE_PREVIEW + "\" cellspacing=\"1\">\n");
	    	
	        // report Title
	        preview.append(generateTitleRow(aReport.getName(), columns.size()));
	        // blank row
	        preview.append(generateBlankRow(columns.size()));
	        
	        // section break
	        preview.append(generateSectionBreak(aContext, aReport, columns.size()));

	        // blank row
	        preview.append(generateBlankRow(columns.size()));
	        // header
	        preview.append(generateHeaderRow(aContext, aReport, columns));

	        // body
	        preview.append(generateReportBody(columns));
	        
	        // blank row
	        preview.append(generateBlankRow(columns.size()));
	        
	        // footer = aggregation
	        if (getNumberOfAggregateColumns() > 0) 
		        preview.append(generateAggregationSummary());

	        // end table
	        preview.append("</table>\n");
        }
        // This closing comment is appended for every report type, including the ones that produced
        // no table.
        preview.append("<!--end of aReport preview-->");
        return preview;
	}
    /**
     * This method generates the body of the report.  No groups and aggregation results in
     * 2 rows for the entire report.  Groups and no aggregation results in a trigram for each group
     * column.  Groups and aggregation results in getting a total number of rows then adding in
     * where aggregation and groups occur.   
     * 
     * @param aColumns
     * @return a preview of the body of the aReport.
     */
    private String generateReportBody(Set aColumns) {
        StringBuffer preview = new StringBuffer();

        // Groups with aggregation is checked first, because the plain-groups branch would also
        // match it and would leave out the aggregation rows.
        if (getNumberOfGroups() > 0 && getNumberOfAggregateColumns() > 0)
        	preview.append(generateReportBodyGroupsAndAggregation());
        else if (getNumberOfGroups() > 0)
            preview.append(generateReportBodyGroups());
        else 
            // 2 is the default number of table rows needed when there is no aggregation
            // (VOID) to present in a list aReport with no groups.
            preview.append(generateRowsWithBlankCells(2, aColumns.size()));

        return preview.toString();
    } 

    /**
     * This method generates the preview portion of the report when both Groups and Aggregation
     * are selected.  It generates a preview based on the number of rows for the entire table.
     *
     * @return a String which is the body a aReport based on groups and aggregation.
     */
    private String generateReportBodyGroupsAndAggregation() {
        // A page-break column needs its own row counting, so that case is handed off completely.
        if (pageBreakGroup != null) return this.generateReportBodyGroupsAndAggregationAndPageBreak();
        
    	StringBuffer preview = new StringBuffer();
        int totNumRows, currRowNum, groupedColumnIndex;
        int firstGroupedColumnWithAggregation;
        int colRowspan;
        int[] numRowsRemainingInTheRowspan;
        ReportColumn reportColumn;
        Iterator columnIterator;

        // This repeats the caller's check. When there are no groups or no aggregates, the result
        // is an empty string.
        if (getNumberOfGroups() > 0 && getNumberOfAggregateColumns() > 0) {

            totNumRows = getTotalNumberOfTableRows();
            // Per grouped column, -1 means no name cell is open (at the start or right after that
            // group's aggregation row). 0 means the open rowspan has ended, and a positive value
            // is the number of rows still covered by the open cell.
            numRowsRemainingInTheRowspan = new int[getNumberOfGroups()];
            for (int i = 0; i < numRowsRemainingInTheRowspan.length; i++)
            	numRowsRemainingInTheRowspan[i] = -1;

            for (currRowNum = 0; currRowNum < totNumRows; currRowNum++) {
                groupedColumnIndex = -1;
                columnIterator = columns.iterator();
                // Index of the first group whose span has just ended and that has aggregation, or
                // -1. On such a row, every group after it and every non-grouped column shows an
                // aggregation cell instead of a value.
                firstGroupedColumnWithAggregation = isCurrRowAnAggregationRow(numRowsRemainingInTheRowspan);
                preview.append("\n\t<tr>");
                while (columnIterator.hasNext()) {
                    reportColumn = (ReportColumn) columnIterator.next();

                    if (reportColumn.getGroupDirective() != null) {
                        groupedColumnIndex++;
                        // Worked case with 2 groups that both aggregate: group 0 opens a rowspan
                        // of 6 and group 1 a rowspan of 2. Row 2 is group 1's aggregation row, and
                        // row 6 is group 0's. That makes a block of 7 rows, repeated twice for the
                        // 14 rows in total.
                        if (numRowsRemainingInTheRowspan[groupedColumnIndex] == 0 &&
                        		isThereAggregationForCurrentGroupOrSubGroups(groupedColumnIndex)) {
                            preview.append("\n\t\t<td class=\""+ CSS_TD_CELL_AGGREGATION + "\">");
                            if (reportColumn.summaryFunctionIsNotNoneOrNull()) {        
                            	preview.append("&lt;" + reportColumn.getSummaryFunction().getCrnValue() + "&gt;");
                            } else {                                                 
                            	preview.append("&lt;" + escapeHtml(reportColumn.getName()) + "&gt;");
                            }
                            preview.append("</td>");
                            // Counting 0 down to -1 makes the next row open a fresh name cell for
                            // this group.
                            numRowsRemainingInTheRowspan[groupedColumnIndex]--;
                        } 
                        else if (firstGroupedColumnWithAggregation != -1 &&
                                groupedColumnIndex > firstGroupedColumnWithAggregation) { 
                        		// Grouped columns below the first grouped column are aggregation in this case.
                                preview.append("\n\t\t<td class=\""+ CSS_TD_CELL_AGGREGATION + "\">");
                                if (reportColumn.summaryFunctionIsNotNoneOrNull()) {
                                	preview.append("&lt;" + reportColumn.getSummaryFunction().getCrnValue() + "&gt;");
                                } else if (groupedColumnIndex > firstGroupedColumnWithAggregation) { 
                                    preview.append("&nbsp;");
                                }
                                preview.append("</td>");
                        }
                        else if (numRowsRemainingInTheRowspan[groupedColumnIndex] == 0) { 
                        	// The span ran out but this group has nothing to aggregate, so a new
                        	// name cell opens at once with no summary row in between.
                        	int rowspan = calcNumberOfSubGroupsRowsToSpanAggregation(getNumberOfGroups()-(groupedColumnIndex+1));
                            preview.append("\n\t\t<td rowspan=\"" + rowspan + "\" " +
                                    "class=\""+ CSS_TD_CELL + "\">");
                            preview.append(escapeHtml(reportColumn.getName()) + "</td>");
                            // The current row is the first row of the span, so rowspan-1 rows
                            // remain.
                            numRowsRemainingInTheRowspan[groupedColumnIndex] = rowspan -1;
                        } else if (numRowsRemainingInTheRowspan[groupedColumnIndex] == -1) {
                            // An outer group's aggregation row is in progress, so no new name cell
                            // may start here. Only a filler or function cell goes in.
                            if (firstGroupedColumnWithAggregation != -1) {
                                preview.append("\n\t\t<td class=\""+ CSS_TD_CELL_AGGREGATION + "\">");
                                if (reportColumn.summaryFunctionIsNotNoneOrNull()) {
                                	preview.append("&lt;" + reportColumn.getSummaryFunction().getCrnValue() + "&gt;");
                                } else {
                                    preview.append("&nbsp;");
                                }
                                preview.append("</td>");
                            } else {
                            	colRowspan = calcNumberOfSubGroupsRowsToSpanAggregation(getNumberOfGroups()-groupedColumnIndex-1);
                            	preview.append("\n\t\t<td rowspan=\"" + colRowspan + "\" class=\"" + CSS_TD_CELL + "\">");
                            		preview.append(escapeHtml(reportColumn.getName()));
                            	preview.append("</td>");
                            	numRowsRemainingInTheRowspan[groupedColumnIndex] = colRowspan -1;
                            }
                        } else {                                                                                     
                            // you don't want to add td's here because you have a rowspan going on
                        	preview.append("\n\t<!-- <td>this div is apart of a rowspan. DEGBUG: numRowsRemainingInTheRowspan=" +
                        			 numRowsRemainingInTheRowspan[groupedColumnIndex]  + "</td> -->");
                        	// A cell above still covers this row through its rowspan, so no td is
                        	// written. An extra td would push the later cells one column to the
                        	// right.
                        	numRowsRemainingInTheRowspan[groupedColumnIndex]--;
                        }
                    } else {
                        // Non-grouped columns show their summary function on aggregation rows and
                        // a blank aggregation cell otherwise. On ordinary rows they show the
                        // column name.
                        if (firstGroupedColumnWithAggregation > -1 && 
                        		reportColumn.summaryFunctionIsNotNoneOrNull()) {
                            preview.append("\n\t\t<td class=\""+ CSS_TD_CELL_AGGREGATION + "\">&lt;" +
                                    reportColumn.getSummaryFunction().getCrnValue() + "&gt;</td>");
                        } else if (firstGroupedColumnWithAggregation > -1) {
                            preview.append("\n\t\t<td class=\""+ CSS_TD_CELL_AGGREGATION + "\">&nbsp;</td>");
                        }
                        else {
                            preview.append("\n\t\t<td class=\""+ CSS_TD_CELL + "\">");
                            preview.append(escapeHtml(reportColumn.getName()));
                            preview.append("</td>");
                        }
                    }
                }
                preview.append("\n\t</tr>");
            }
        }
        
        return preview.toString();
    }

    /**
     * Generates the body of the report when groups, aggregation and a page break column are all present.
     */
    private String generateReportBodyGroupsAndAggregationAndPageBreak() {
        StringBuffer preview = new StringBuffer();
        int totNumRows, currRowNum, groupedColumnIndex;
        int firstGroupedColumnWithAggregation;
        int[] numRowsRemainingInTheRowspan;
        int[] numRowsRemainingInTheGroup;
        int[] numSectionsRemainingInTheGroup;
        ReportColumn reportColumn;
        Iterator columnIterator;

        if (getNumberOfGroups() > 0 && getNumberOfAggregateColumns() > 0) {
            // Define the number of rows for the entire report and number of rows remaining in
            // the rowspan for each grouped column
            totNumRows = getTotalNumberOfTableRows();
            // numRowsRemainingInTheRowspan follows the HTML rowspan, which can be longer than the
            // group because of page-break rows. numRowsRemainingInTheGroup counts only body rows,
            // so aggregation rows fall in the same places as without page breaks.
            numRowsRemainingInTheRowspan = new int[getNumberOfGroups()];
            numRowsRemainingInTheGroup = new int[getNumberOfGroups()];
            numSectionsRemainingInTheGroup = new int[getNumberOfGroups()];
            // Each group gets 2^(pageBreakId - group) sections. For example, with the page break
            // on group 1 this gives [2, 1]: each group-0 block holds two pages. For groups after
            // the page-break group the power is below 1 and truncates to 0.
            for (int currGroup = 0; currGroup < numSectionsRemainingInTheGroup.length; currGroup++)
            	numSectionsRemainingInTheGroup[currGroup] = (int) Math.pow(2, getGroupIdOfPageBreakColumn()-currGroup);
            
            for (int i = 0; i < numRowsRemainingInTheRowspan.length; i++) {
            	numRowsRemainingInTheRowspan[i] = -1;
            	numRowsRemainingInTheGroup[i] = 0;
            }
            
            // Half the span of the page-break group's level, which equals the length of one of its
            // blocks. With 2 groups that both aggregate: page break on group 0 gives 14/2 = 7, and
            // on group 1 it gives 6/2 = 3, i.e. 2 rows plus 1 aggregation row.
            int pageBreakFrequency = calcNumberOfSubGroupsRowsToSpanAggregation(getNumberOfGroups()-getGroupIdOfPageBreakColumn())/2;
            int numRowsRemainingUntilNextPageBreak = pageBreakFrequency;
            for (currRowNum = 0; currRowNum < totNumRows; currRowNum++) {
            	// Every group counter drops once per body row before the row is classified, so a
            	// counter that was never set goes from 0 to -1 on row 0.
            	for (int i = 0; i < numRowsRemainingInTheGroup.length; i++)
            		numRowsRemainingInTheGroup[i]--;
            	
                groupedColumnIndex = -1;
                columnIterator = columns.iterator();
                // Aggregation rows are found from the group countdown here, not from the rowspan
                // counter.
                firstGroupedColumnWithAggregation = isCurrRowAnAggregationRow(numRowsRemainingInTheGroup);
                
                // generate page breaks here
                if (pageBreakGroup != null && currRowNum > 0 && numRowsRemainingUntilNextPageBreak <= 0) {
                	// A break that falls due on an aggregation row is put off. The counter is
                	// neither reset nor decremented, so it stays at or below 0 and the break goes
                	// in before the next ordinary row.
                	if (firstGroupedColumnWithAggregation == -1) {
                    	preview.append("<tr class=\"pageBreak\">");
                        // The break row spans every column that is left after the section-break
                        // column was removed.
                        preview.append("<td class=\"pageBreak\" colspan=\"" + columns.size() + "\">" + PAGEBREAK_TEXT);
                        for (int i = 0; i < numSectionsRemainingInTheGroup.length; i++)
                            preview.append("\n\n\n<!--numSectionsRemainingInTheGroup["+i+"]="+numSectionsRemainingInTheGroup[i]+"-->");
                        preview.append("</td>");
                        preview.append("</tr>");
                        // The row written right after the break is the first row of the new page,
                        // so it already uses up one row of the frequency.
                        numRowsRemainingUntilNextPageBreak = pageBreakFrequency -1;
                        for (int currGroup = 0; currGroup < numSectionsRemainingInTheGroup.length; currGroup++) {
                            // Each break uses up one section per group. When a group's sections
                            // run out, its count starts again at 2^(pageBreakId - group).
                            numSectionsRemainingInTheGroup[currGroup]--;
                            if (numSectionsRemainingInTheGroup[currGroup] < 1)
                            	numSectionsRemainingInTheGroup[currGroup] = (int) Math.pow(2, getGroupIdOfPageBreakColumn()-currGroup);
                        }
                	}
                } else {
                	numRowsRemainingUntilNextPageBreak--;
                }
                
                preview.append("\n\t<tr>");
                while (columnIterator.hasNext()) {
                    reportColumn = (ReportColumn) columnIterator.next();

                    if (reportColumn.getGroupDirective() != null) {
                        groupedColumnIndex++;
                        if (numRowsRemainingInTheGroup[groupedColumnIndex] == 0 &&
                        		isThereAggregationForCurrentGroupOrSubGroups(groupedColumnIndex)) {
                            preview.append("\n\t\t<td class=\""+ CSS_TD_CELL_AGGREGATION + "\">");
                            if (reportColumn.summaryFunctionIsNotNoneOrNull()) {        
                            	preview.append("&lt;" + reportColumn.getSummaryFunction().getCrnValue() + "&gt;");
                            } else {                                                 
                            	preview.append("&lt;" + escapeHtml(reportColumn.getName()) + "&gt;");
                            }
                            preview.append("</td>");
                            numRowsRemainingInTheRowspan[groupedColumnIndex]--;
                            
                        } else if (firstGroupedColumnWithAggregation != -1 &&
                                groupedColumnIndex > firstGroupedColumnWithAggregation) { 
                        		// Grouped columns below the first grouped column are aggregation in this case.
                                preview.append("\n\t\t<td class=\""+ CSS_TD_CELL_AGGREGATION + "\">");
                                if (reportColumn.summaryFunctionIsNotNoneOrNull()) {
                                	preview.append("&lt;" + reportColumn.getSummaryFunction().getCrnValue() + "&gt;");
                                } else if (groupedColumnIndex > firstGroupedColumnWithAggregation) { 
                                    preview.append("&nbsp;");
                                }
                                preview.append("</td>");
                        } else if (numRowsRemainingInTheRowspan[groupedColumnIndex] <= 0) {
                        	// A group outside the page-break group spans only one page, so its
                        	// name repeats on each new page.
                        	int rowspan = isASubgroupAPageBreak(groupedColumnIndex) ?
                        			(pageBreakFrequency) :
                        				calcNumberOfSubGroupsRowsToSpanAggregation(getNumberOfGroups()-(groupedColumnIndex+1));
                        	// Page-break rows are real tr rows, so a rowspan that crosses one has
                        	// to count it. Each group between this one and the page-break group
                        	// that is on its last section adds one row.
                        	for (int currGroupIter = groupedColumnIndex+1; currGroupIter < getGroupIdOfPageBreakColumn(); currGroupIter++) {
                        		if (currGroupIter != getGroupIdOfPageBreakColumn() &&
                        				numSectionsRemainingInTheGroup[currGroupIter] == 1)
                        			rowspan++;
                        	}
                            preview.append("\n\t\t<td rowspan=\"" + rowspan + "\"" +
                                    " class=\"" + CSS_TD_CELL + "\">");
                            preview.append(escapeHtml(reportColumn.getName()) + "</td>");
                            numRowsRemainingInTheRowspan[groupedColumnIndex] = rowspan -1;
                            // The group countdown restarts only once it has run out. A cell
                            // reopened after a page break therefore keeps its place within the
                            // group.
                            if (numRowsRemainingInTheGroup[groupedColumnIndex] <= 0)
                                numRowsRemainingInTheGroup[groupedColumnIndex] =
                                	calcNumberOfSubGroupsRowsToSpanAggregation(getNumberOfGroups()-(groupedColumnIndex+1));
                        } else if (numRowsRemainingInTheGroup[groupedColumnIndex] == -1) {
                            if (firstGroupedColumnWithAggregation != -1) {
                                preview.append("\n\t\t<td class=\""+ CSS_TD_CELL_AGGREGATION + "\">");
                                if (reportColumn.summaryFunctionIsNotNoneOrNull()) {
                                	preview.append("&lt;" + reportColumn.getSummaryFunction().getCrnValue() + "&gt;");
                                } else {
                                    preview.append("&nbsp;");
                                }
                                preview.append("</td>");
                            } else {
                            	int rowspan = isASubgroupAPageBreak(groupedColumnIndex) ?
                            			(pageBreakFrequency) :
                            				calcNumberOfSubGroupsRowsToSpanAggregation(getNumberOfGroups()-(groupedColumnIndex+1));
                            	for (int currGroupIter = groupedColumnIndex+1; currGroupIter < getGroupIdOfPageBreakColumn(); currGroupIter++) {
                        			if (currGroupIter != getGroupIdOfPageBreakColumn() &&
                        					numSectionsRemainingInTheGroup[currGroupIter] == 1)
                            			rowspan++;
                            	}
                                preview.append("\n\t\t<td rowspan=\"" + rowspan + "\" "+
                                        "class=\"" + CSS_TD_CELL + "\">");
                            	preview.append(escapeHtml(reportColumn.getName()));
                                preview.append("</td>");
                                numRowsRemainingInTheRowspan[groupedColumnIndex] = rowspan -1;
                                if (numRowsRemainingInTheGroup[groupedColumnIndex] <= 0)
                                    numRowsRemainingInTheGroup[groupedColumnIndex] =
                                    	calcNumberOfSubGroupsRowsToSpanAggregation(getNumberOfGroups()-(groupedColumnIndex+1));
                            }
                        } else {                                                                                     
                            // you don't want to add td's here because you have a rowspan going on
                        	numRowsRemainingInTheRowspan[groupedColumnIndex]--;
                        	preview.append("\n\t<!-- <td>this div is apart of a rowspan. DEGBUG: numRowsRemainingInTheRowspan=" +
                        			numRowsRemainingInTheRowspan[groupedColumnIndex] + " numRowsRemainingUntilNextPageBreak="+
                        			numRowsRemainingUntilNextPageBreak + " numRowsRemainingInTheGroup["+
                        			groupedColumnIndex+"]="+numRowsRemainingInTheGroup[groupedColumnIndex]+"</td> -->");
                        }
                    } else {
                        if (firstGroupedColumnWithAggregation > -1 && 
                        		reportColumn.summaryFunctionIsNotNoneOrNull()) {
                            preview.append("\n\t\t<td class=\""+ CSS_TD_CELL_AGGREGATION + "\">&lt;" +
                                    reportColumn.getSummaryFunction().getCrnValue() + "&gt;</td>");
                        } else if (firstGroupedColumnWithAggregation > -1) {
                            preview.append("\n\t\t<td class=\""+ CSS_TD_CELL_AGGREGATION + "\">&nbsp;</td>");
                        }
                        else {
                            preview.append("\n\t\t<td class=\"" + CSS_TD_CELL + "\">");
                            preview.append(escapeHtml(reportColumn.getName()));
                            preview.append("</td>");
                        }
                    }
                }
                preview.append("\n\t</tr>");
            }
        }
        
        return preview.toString();
	}
    
    private String generateReportBodyGroups() {
    	StringBuffer preview = new StringBuffer();
    	int colRowspan, totNumTableRows, groupedColumnIndex;
		Iterator columnIterator;
		ReportColumn reportColumn;
		int[] numRowsRemainingInTheRowspan = new int[getNumberOfGroups()];
		for (int i = 0; i < numRowsRemainingInTheRowspan.length; i++)
			numRowsRemainingInTheRowspan[i] = -1;
		
		// 2^(groups+2-id)/4. With 2 groups: id 0 gives 4 and id 1 gives 2. With no page-break
		// group, id is -1 and the value is 8, but it is never used, because the break test needs
		// pageBreakGroup.
		int pageBreakFrequency = calculateRowspanNoAggregation(getGroupIdOfPageBreakColumn());
		int numRowsRemainingUntilNextPageBreak = pageBreakFrequency;
		if (getNumberOfGroups() > 0) {
			totNumTableRows = getTotalNumberOfTableRows();
			for (int currRowNum = 0; currRowNum < totNumTableRows; currRowNum++) {
				// generate page breaks here
				if (pageBreakGroup != null && currRowNum > 0 && numRowsRemainingUntilNextPageBreak == 0) {
                	preview.append("<tr class=\"pageBreak\">");
                    preview.append("<td class=\"pageBreak\" colspan=\"" +
                                columns.size() + "\">" + PAGEBREAK_TEXT + "</td>");
                    preview.append("</tr>");
                    numRowsRemainingUntilNextPageBreak = pageBreakFrequency -1;
                } else {
                	numRowsRemainingUntilNextPageBreak--;
                }
					
				groupedColumnIndex = -1;
				columnIterator = columns.iterator();
				preview.append("\n\t<tr>");
				while (columnIterator.hasNext()) {
					reportColumn = (ReportColumn) columnIterator.next();
					
					if (reportColumn.getGroupDirective() != null) {
						groupedColumnIndex++;
						// Without aggregation, a group's span is never followed by a summary row,
						// so a name cell opens as soon as the previous span has ended.
						if(numRowsRemainingInTheRowspan[groupedColumnIndex] <= 0) {
							colRowspan = isASubgroupAPageBreak(groupedColumnIndex) ?
									pageBreakFrequency : 
									calculateRowspanNoAggregation(groupedColumnIndex);
							preview.append(
									"\n\t\t<td rowspan=\"" + colRowspan + "\"" +
									" class=\""+ CSS_TD_CELL + "\">");
							preview.append(escapeHtml(reportColumn.getName()));
							preview.append("</td>");
							numRowsRemainingInTheRowspan[groupedColumnIndex] = colRowspan -1;
						} else {
							numRowsRemainingInTheRowspan[groupedColumnIndex]--;
							preview.append("\n\t<!-- <td>this div is apart of a rowspan. DEGBUG: numRowsRemainingInTheRowspan=" +
								numRowsRemainingInTheRowspan[groupedColumnIndex] + "" +
								"numRowsRemainingUntilNextPageBreak=" + numRowsRemainingUntilNextPageBreak + "</td> -->");
						}
					} else {
						preview.append("\n\t\t<td class=\""+ CSS_TD_CELL + "\">");
						preview.append(escapeHtml(reportColumn.getName()));
						preview.append("</td>");
					}
				}
				preview.append("\n\t</tr>");
			}
		}
    	return preview.toString();	
    }

    
    /**
     * Span of one name cell when there is no aggregation. With 2 groups, group 0 spans 4 rows and
     * group 1 spans 2, inside 2^(2+1) = 8 body rows.
     */
    private int calculateRowspanNoAggregation(int aGroupedColumnId) {
    	return (int) Math.pow(2,(getNumberOfGroups()+2) - aGroupedColumnId) / 4;
	}

	/**
     * Generates a preview of the aggregation summary.  If all columns have the same summary function
     * it generates that.  If the columns have different summary functions it just plops in
     * 'aggregation summary'.
     *
     * @return a String which is the aggregation summary row.
     */
    private String generateAggregationSummary() {
        StringBuffer preview = new StringBuffer();

        Iterator aColumnIter = columns.iterator();
        boolean firstColumn = true;

        preview.append("<tr>");
        while (aColumnIter.hasNext()) {

            preview.append("<td class=\""+ CSS_TD_BOTTOM_AGGREGATION_ROW + "\">");

            ReportColumn aColumn = (ReportColumn)aColumnIter.next();

            // Columns with a summary function show it. The first column, if it has none, carries
            // the label for the whole row.
            if (aColumn.summaryFunctionIsNotNoneOrNull()) {
                preview.append("&lt;" + aColumn.getSummaryFunction().getCrnValue() + "&gt;");
            } else if (firstColumn) {
                Iterator aggregationIter = columns.iterator();
                // if all are the same then put that type right under the 1st column
                String anAggregationType = null;
                boolean isOnlyOneTypeOfAggregation = true;
                while (isOnlyOneTypeOfAggregation && aggregationIter.hasNext()) {
                    ReportColumn column = (ReportColumn) aggregationIter.next();
                    if(column.summaryFunctionIsNotNoneOrNull()) {
                        if(anAggregationType == null) {
                        	anAggregationType = column.getSummaryFunction().getCrnValue();
                        } else {
                            // Function names are compared ignoring case, and the scan stops at the
                            // first mismatch.
                            if (!anAggregationType.equalsIgnoreCase(column.getSummaryFunction().getCrnValue())) {
                                isOnlyOneTypeOfAggregation = false;
                            }
                        }
                    }
                }
                if (isOnlyOneTypeOfAggregation) {
                    // if the string doesn't even have 2 letters than something is wrong with
                    // your library of summary function values and you shouldn't even do this
                	if (anAggregationType == null || anAggregationType.length() < 2) {
                        preview.append("&nbsp;");
                    } else {
                        preview.append((anAggregationType.substring(0,1).toUpperCase())
                                + anAggregationType.substring(1));
                    }
                } else {
                    // if they differ then just use a generic label
                    preview.append("Aggregation Summary");
                }
            } else {
                preview.append("&nbsp;");
            }

            preview.append("</td>");
            firstColumn = false;
        }
        preview.append("</tr>");

        return preview.toString();

    }

    /**
     * Gets the total number of rows the table with show based on the number of
     * aggregate columns and groups.
     *
     * @return an int which is the number of table rows.
     */
    private int getTotalNumberOfTableRows() {
        int numTableRows;
        if (getNumberOfAggregateColumns() <= 0) {
            // Without aggregation each group level doubles the rows, starting from 2. For 2 groups
            // that is 2^3 = 8.
            numTableRows = (int) Math.pow(2,(getNumberOfGroups()+1));
        } else {
            numTableRows = calcNumberOfTableRowsAggregation(getNumberOfGroups());
        }
        return numTableRows;
    }
    
    /**
     * Gets the number of columns in the report that have groups applied.
     *
     * @return an int which is the number of grouped columns.
     */
    private int getNumberOfGroups() {
        // Recounted on every call by walking columns, so it always reflects the current column
        // set.
        int numGroupedColumns = 0;
        Iterator countGroupsIterator = columns.iterator();
        while(countGroupsIterator.hasNext()) {
            if (((ReportColumn) countGroupsIterator.next()).getGroupDirective() != null)
                numGroupedColumns++;
        }

        return numGroupedColumns;
    }
    
    /**
     * Grouped columns in column order. A column's position in this set is the group id used by the
     * page-break lookups.
     */
    private Set getAllGroups() {
        Iterator columnIterator;
        ReportColumn aColumn;
        
        // in order to figure out when to put in a page break I'm going to grab all grouped columns from the list
        Set groupedColumns = new LinkedHashSet();
        columnIterator = columns.iterator();
        while (columnIterator.hasNext()) {
        	aColumn = (ReportColumn) columnIterator.next();
            if (aColumn.getGroupDirective() != null)
            	groupedColumns.add(aColumn);
        }
        
        return groupedColumns;
    }

    /**
     * Gets the number of columns in the report that have an aggregation function applied to them.
     *
     * @return an int which is the number of columns that have an aggregation function applied to them
     */
    private int getNumberOfAggregateColumns() {
        Iterator aggregateIter = columns.iterator();
        int numAggregateColumns = 0;
        while(aggregateIter.hasNext()) {
        	ReportColumn aColumn = (ReportColumn) aggregateIter.next();
            if (aColumn.summaryFunctionIsNotNoneOrNull())
                    numAggregateColumns++;
        }
        return numAggregateColumns;
    }

    /**
     * Generates a preview of the position of a list of columns on a report.
     *
     * @return a String which is the preview row
     */
    private String generateHeaderRow(IActionContext aContext, WizardReport aReport, Set aColumns) {
        StringBuffer preview = new StringBuffer();
        Iterator columnHeaderIter = aColumns.iterator();

        preview.append("<!--Header Row-->");
        preview.append("\n\t<tr class=\""+ CSS_TR_HEADER_ROW + "\">");
        while(columnHeaderIter.hasNext()) {

            ReportColumn aColumn = (ReportColumn)columnHeaderIter.next();

            preview.append("\n\t\t<td class=\""+ CSS_TR_HEADER_ROW + "\">");

            if (aColumn.getGroupDirective() != null) {
                preview.append("<font class=\""+ CSS_FONT_HEADER_ROW_COLUMN_PROPERTY_TEXT + "\">{group}</font><br>");
                // Compared by reference, so the marker appears only when the report hands back the
                // same instance that is in the column set.
                if (aReport.getPageBreakColumn() == aColumn) {
                    preview.append("<font class=\""+ CSS_FONT_HEADER_ROW_COLUMN_PROPERTY_TEXT + "\">{page break}</font><br>");
                }
            }

            if (aColumn.summaryFunctionIsNotNoneOrNull()) {
                preview.append("<font class=\""+ CSS_FONT_HEADER_ROW_COLUMN_PROPERTY_TEXT + "\">{" +
                        aColumn.getSummaryFunction().getCrnValue() + "}</font><br>");
            }

            if (aColumn.getSortDirective() != null) {
                if (aColumn.getSortDirective().isAscending()) {
                    preview.append("<img src=\"" + aContext.getRequest().getContextPath() +
                            "/images/sortAscending.gif\" alt=\"Sort By Ascending Order\"/>");
                } else if (aColumn.getSortDirective().isDescending()) {
                    preview.append("<img src=\"" + aContext.getRequest().getContextPath() +
                            "/images/sortDescending.gif\" alt=\"Sort By Descending Order\"/>");
                }
            }

            preview.append(escapeHtml(aColumn.getName()) + "</td>");
        }
        preview.append("\n\t</tr>");
        preview.append("\n<!--End Header Row-->\n");
        return preview.toString();
    }

    /**
     *
     * @param aReport   the aReport from the Wizard
     * @return a String which will become part of the table structure.
     */
    private String generateSectionBreak(IActionContext aContext, WizardReport aReport, int aNumTableColumns) {

        StringBuffer preview = new StringBuffer();

        // if there is a section break column
        if (aReport.getSectionBreakColumn() != null) {

            preview.append("\n\t<tr>");
            preview.append("\n\t\t<td class=\""+ CSS_TD_SECTIONBREAK + "\">");

            // sort direction icon, followed by the name of the column
            if (aReport.getSectionBreakColumn().getSortDirective() != null) {
                if (aReport.getSectionBreakColumn().getSortDirective().isAscending()) {
                    preview.append("<img src=\"" + aContext.getRequest().getContextPath() +
                            "/images/sortAscending.gif\" alt=\"Sort By Ascending Order\"/>");
                } else if (aReport.getSectionBreakColumn().getSortDirective().isDescending()) {
                    preview.append("<img src=\"" + aContext.getRequest().getContextPath() +
                            "/images/sortDescending.gif\" alt=\"Sort By Descending Order\"/>");
                }
            }

            preview.append(escapeHtml(aReport.getSectionBreakColumn().getName()));
            preview.append("</td>");

            // then place a blank cell after that to suck up a bunch of space.
            preview.append("<td colspan=\"" + (aNumTableColumns -1) + "\">&nbsp;</td>");
            preview.append("\n\t</tr>");

        }

        return preview.toString();
    }

    /**
     * This method is basically a recursive method.  You call it with the number of groups needed to
     * get the host cell to rowspan fill exactly.  It makes a recursive call to get the number of
     * rows that will span all the SubGroups below object below it.
     * @return a integer, aNumSubGroups, which will help you determine the number of subGroups rows to be generated
     */
    private int calcNumberOfSubGroupsRowsToSpanAggregation(int aNumSubGroups) {
    	// base case is when no rows need to be generated
        if (aNumSubGroups <= 0) {
            // A level with no sub-groups spans 2 rows.
            return 2;
        } else {
            // the row size for a subGroup is going to be 2x the size for each row of the super aggregate
            int numRows = 2*calcNumberOfTableRowsAggregation(aNumSubGroups -1);
            // get the index of the current group = total number of Groups - number of subGroups
            int currentGroupIndex = getNumberOfGroups() - aNumSubGroups;
            if (this.isThereAggregationForCurrentGroupOrSubGroups(currentGroupIndex))
                numRows = numRows + 2;
            return numRows;
        }
    }

 /**
     * This method returns the number of rows a given group will take if Aggregation is in effect.
     * Each group will produce aggregation, which after the base case, will end up rowspanning 2
     * rows per agg sub level.
     *
     * @param aNumOfGroups is an integer which keeps track of the number of open-group rows
     * @return an Integer which is the number of rows the content of a group will span
     */
    private int calcNumberOfTableRowsAggregation(int aNumOfGroups) {
        // Stops only at exactly 0, so callers must pass a count of at least 0.
        if (aNumOfGroups == 0) {
            return 2;
        } else {
            // get the total number of rows for a particular group is 2x the rows created by all groups
            // above it
            int numRows = 2*calcNumberOfTableRowsAggregation(aNumOfGroups -1);
            // set the currentGroupIndex = numberOfGroups - aNumOfGroups
            int currentGroupIndex = getNumberOfGroups() - aNumOfGroups;
            // check if the current group or sub groups have any aggregation
            if (this.isThereAggregationForCurrentGroupOrSubGroups(currentGroupIndex))
                numRows = numRows + 2;
            return numRows;
        }
    }

    /**
     * This method returns true if any non-grouped column has aggregation, or if there is
     * aggregation on a grouped column at or after the current group; otherwise false.
     *
     * @param aCurrentGroup - the current group column or any of the group columns under that column
     * @return a boolean indiciating whether there is aggregation in the current group or sub-groups of that
     * column
     */
    private boolean isThereAggregationForCurrentGroupOrSubGroups(int aCurrentGroup) {
        // Rebuilt on every call, with rows in column order.
        boolean[][] columnGroupAggregationInfo = getColumnGroupAggregationInfo();
        int currCol;
        // check and see if any non-grouped column has aggregation
        for (currCol = 0; currCol < columnGroupAggregationInfo.length; currCol++) {
            // If any non-grouped column aggregates, this returns true for every group, so every
            // level gets its two extra rows.
            if (!columnGroupAggregationInfo[currCol][GROUP_INDEX] &&
                    columnGroupAggregationInfo[currCol][AGGREGATE_INDEX])
                    return true;
        }
        // check the current group and sub-groups for aggregation
        int groupIndex = -1;
        for (currCol = 0; currCol < columnGroupAggregationInfo.length; currCol++) {
            // The second loop counts grouped columns and, from group aCurrentGroup onwards, looks
            // for a grouped column that aggregates.
            if (columnGroupAggregationInfo[currCol][GROUP_INDEX] && ++groupIndex >= aCurrentGroup &&
                    columnGroupAggregationInfo[currCol][AGGREGATE_INDEX])
                    return true;
        }
        return false;
    }
    
    /**
     * This method is to determine if the current row is an aggregation row.  An agg row is 
     * identified by being a grouped column with aggregation and no rows remaining in the rowspan
     * (i.e. = 0).
     *
     * @param aNumRowsRemainingInTheGroup that keeps track of all groups and the number of rows in the 
     * group remaining until you reach the end.
     * @return an int which is equal to the index of the first group to have an aggregation row with
     * no rows remaining in the group or -1 if there isn't a group/agg match.
     */
    private int isCurrRowAnAggregationRow(int[] aNumRowsRemainingInTheGroup) {
        for (int i = 0; i < aNumRowsRemainingInTheGroup.length; i++) {
            // The first match wins, so the outermost group whose count has ended decides which
            // columns turn into aggregation cells.
            if (aNumRowsRemainingInTheGroup[i] == 0 &&
            		isThereAggregationForCurrentGroupOrSubGroups(i))
                return i;
        }
        return -1;
    }

    /**
     * Generates a 2-d array representing the groupings and aggregation features for each column.
     * The first index is the table column order, left to right. The second index is curently 0 or
     * 1.  Index 0 is the Grouping index and it indicates whether or not the column at index [i] has
     * group of any type(i.e. Rows, Sections or Pages) applied to it.  A value of false means that
     * it does not have a group applied to it.  A value of true means that it does have a group
     * applied to it.  Index 1 is the Aggregation index and it indicates whether or not the column
     * at index [i] has an aggregation type applied to it.  A value of false means that no
     * aggregation has been applied to it.  A value of true means that an aggregation has been
     * applied to it.
     * @return a boolean[][] run down of these flags
     */
    private boolean[][] getColumnGroupAggregationInfo() {
        ReportColumn aColumn;
        Iterator groupIterator = columns.iterator();
        // The rows follow the iteration order of columns, and that order is what the index checks
        // in isThereAggregationForCurrentGroupOrSubGroups rely on.
        boolean[][] columnGroupAggregation = new boolean[columns.size()][2];
        
        // iterate through the group columns
        for (int currColumn = 0; currColumn < columns.size(); currColumn++) {
            if (groupIterator.hasNext()) {
                aColumn =
                	(ReportColumn) groupIterator.next();
                // if the current column is grouped then set its value to true
                columnGroupAggregation[currColumn][GROUP_INDEX] = aColumn.hasGroupDirective();
                // check if that column is has an aggregate function of any kind (VOID) to apply to it
                columnGroupAggregation[currColumn][AGGREGATE_INDEX] =
                	aColumn.summaryFunctionIsNotNoneOrNull();
            }
        }

        return columnGroupAggregation;
    }

    /**
     * This method takes a particular number of rows and generates them populating each with
     * aNumCellsPerRow.
     *
     * @return the blank rows based on the input arguments
     */
    private String generateRowsWithBlankCells(int aNumRows, int aNumCellsPerRow) {
        StringBuffer row = new StringBuffer(256);

        for (int r = 0; r<aNumRows; r++)
        {
            row.append("<tr>");
            for (int c = 0; c<aNumCellsPerRow; c++)
            {
                // Blank cells keep the preview at its full width when there is nothing to group.
                row.append("<td class=\""+ CSS_TD_CELL + "\">&nbsp;</td>");
            }
            row.append("</tr>");
        }

        return row.toString();
    }

    /**
     * Escapes the five characters that are special in HTML text and attributes. A null name comes
     * out as the text "null", from String.valueOf.
     */
    private static String escapeHtml(Object aText) {
        String text = String.valueOf(aText);
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '&': escaped.append("&amp;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
    
    private boolean isASubgroupAPageBreak(int aCurrGroupId) {
		Set groups = getAllGroups();
		Iterator groupsIterator = groups.iterator();
		int currGroup = 0;
		ReportColumn aGroup;
		while (groupsIterator.hasNext()) {
			aGroup = (ReportColumn) groupsIterator.next();
			// True only when the page-break group comes strictly after aCurrGroupId among the
			// grouped columns. The match is by reference.
			if (aCurrGroupId < currGroup && pageBreakGroup == aGroup)
				return true;
			currGroup++;
		}
		return false;
	}

	private int getGroupIdOfPageBreakColumn() {
		int groupId = 0;
		if (pageBreakGroup != null) {
			Iterator groupsIter = getAllGroups().iterator();
			while (groupsIter.hasNext()) {
				ReportColumn aGroup = (ReportColumn) groupsIter.next();
				if (aGroup == pageBreakGroup) {
					return groupId;
				}
				groupId++;
			}
		}
		// Returns -1 when there is no page-break group or when it is not one of the grouped
		// columns. In that case the section counts come out as 0, because 2 raised to a negative
		// power truncates.
		return -1;
	}
    
    public ReportColumn getPageBreakGroup() {
		return pageBreakGroup;
	}

	public void setPageBreakGroup(ReportColumn aPageBreakGroup) {
		// Overwritten by the next generatePreview call.
		this.pageBreakGroup = aPageBreakGroup;
	}

	public Set getColumns() {
		return columns;
	}

	public void setColumns(Set aColumns) {
		// Replacing columns changes what every helper counts, but it does not rebuild
		// reportPreview.
		this.columns = aColumns;
	}
}
