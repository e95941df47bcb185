/*
 * Builds the appendix page of a report fragment: after the inherited footer edits, it parses the
 * fragment text into a dom4j tree, fills or removes named parts of that tree, and writes the
 * result back into the same buffer. The template in DEFAULT_APPENDIX_XML names the parts the
 * methods look up: a scheduleInfoBlock block and the parameterTable, filterTable and
 * reportColumnDefinitionTable tables, each table starting with one header row. Schedule details
 * come from the schedule DAOs, and parameters and runtime filters from the execution inputs.
 * Wizard filters and column overrides come from the stored report, and column descriptions from
 * package metadata. Sections with content get rows through addRow or addTableRow; most sections
 * with nothing to show are removed, while the parameter table gets a placeholder row instead.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.core.FuzzyReportParameterValue;
import com.zennoza.rcl.core.IReportParameter;
import com.zennoza.rcl.core.IReportParameterValue;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportColumnDefinition;
import com.zennoza.rcl.core.ReportParameterSet;
import com.zennoza.rcl.core.RuntimeFilter;
import com.zennoza.rcl.core.adhoc.WizardReport;
import com.zennoza.rcl.core.dao.IReportDao;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.ReportFilter;
import com.zennoza.rcl.crn.metadata.IPackageMetaDataNode;
import com.zennoza.rcl.crn.metadata.PackageMetaData;
import com.zennoza.rcl.crn.metadata.ReferenceDataCache;
import com.zennoza.rcl.scheduler.Schedule;
import com.zennoza.rcl.scheduler.ScheduleExecution;
import com.zennoza.rcl.scheduler.dao.hibernate.ScheduleDao;
import com.zennoza.rcl.scheduler.dao.hibernate.ScheduleExecutionDao;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Adds an appendix page to each report, on top of the
 * edits performed by ReportFooterInjector.
 */
public class AppendixInjector extends ReportFooterInjector {
    /**
     * Shared by all instances; it records debug and info messages when a section is skipped or a
     * column has no metadata.
     */
    private static final Log log = LogFactory.getLog(AppendixInjector.class);
    
    /**
     * The appendix fragment specified in XML
     * contains variables to expand
     */
 public static final String DEFAULT_APPENDIX_XML = 
               "<page name=\"Appendix Page\">\n"+
               "   <pageBody>\n"+
               "      <contents>\n"+
               "         <block>\n"+
               "            <contents>\n"+
               "               <bookmark>\n"+
               "                  <dataSource>\n"+
               "                     <staticValue>rclAppendix</staticValue>\n"+
               "                  </dataSource>\n"+
               "               </bookmark>\n"+
               "               <textItem>\n"+
               "                  <dataSource>\n"+
               "                     <staticValue>Appendix</staticValue>\n"+
               "                  </dataSource>\n"+
               "               </textItem>\n"+
               "            </contents>\n"+
               "         </block>\n"+
               "         <table>\n"+
               "            <tableRows>\n"+
               "               <tableRow>\n"+
               "                  <tableCells>\n"+
               "                     <tableCell>\n"+
               "                        <contents>\n"+
               "                           <textItem>\n"+
               "                              <dataSource>\n"+
               "                                 <staticValue>Report Name:</staticValue>\n"+
               "                              </dataSource>\n"+
               "                              <style>\n"+
               "                                 <CSS value=\"font-weight:bold\"/>\n"+
               "                              </style>\n"+
               "                           </textItem>\n"+
               "                        </contents>\n"+
               "                     </tableCell>\n"+
               "                     <tableCell>\n"+
               "                        <contents>\n"+
               "                           <textItem>\n"+
               "                              <dataSource>\n"+
               "                                 <staticValue>${rer.targetReportName}</staticValue>\n"+
               "                              </dataSource>\n"+
               "                           </textItem>\n"+
               "                        </contents>\n"+
               "                     </tableCell>\n"+
               "                  </tableCells>\n"+
               "               </tableRow>\n"+
               "               <tableRow>\n"+
               "                  <tableCells>\n"+
               "                     <tableCell>\n"+
               "                        <contents>\n"+
               "                           <textItem>\n"+
               "                              <dataSource>\n"+
               "                                 <staticValue>Executed On:</staticValue>\n"+
               "                              </dataSource>\n"+
               "                              <style>\n"+
               "                                 <CSS value=\"font-weight:bold\"/>\n"+
               "                              </style>\n"+
               "                           </textItem>\n"+
               "                        </contents>\n"+
               "                     </tableCell>\n"+
               "                     <tableCell>\n"+
               "                        <contents>\n"+
               "                           <textItem>\n"+
               "                              <dataSource>\n"+
               "                                 <staticValue>${rcl:formatDateAndTime(rer.transitionTimes.createdTime, true)}</staticValue>\n"+
               "                              </dataSource>\n"+
               "                           </textItem>\n"+
               "                        </contents>\n"+
               "                     </tableCell>\n"+
               "                  </tableCells>\n"+
               "               </tableRow>\n"+
               "               <tableRow>\n"+
               "                  <tableCells>\n"+
               "                     <tableCell>\n"+
               "                        <contents>\n"+
               "                           <textItem>\n"+
               "                              <dataSource>\n"+
               "                                 <staticValue>Executed By:</staticValue>\n"+
               "                              </dataSource>\n"+
               "                              <style>\n"+
               "                                 <CSS value=\"font-weight:bold\"/>\n"+
               "                              </style>\n"+
               "                           </textItem>\n"+
               "                        </contents>\n"+
               "                     </tableCell>\n"+
               "                     <tableCell>\n"+
               "                        <contents>\n"+
               "                           <textItem>\n"+
               "                              <dataSource>\n" + 
               "                                 <staticValue>${user.logon}</staticValue>\n"+
               "                              </dataSource>\n"+
               "                           </textItem>\n"+
               "                        </contents>\n"+
               "                     </tableCell>\n"+
               "                  </tableCells>\n"+
               "               </tableRow>\n"+
               "               <tableRow>\n"+
               "                  <tableCells>\n"+
               "                     <tableCell>\n"+
               "                        <contents>\n"+
               "                           <textItem>\n"+
               "                              <dataSource>\n"+
               "                                 <staticValue>Environment:</staticValue>\n"+
               "                              </dataSource>\n"+
               "                              <style>\n"+
               "                                 <CSS value=\"font-weight:bold\"/>\n"+
               "                              </style>\n"+
               "                           </textItem>\n"+
               "                        </contents>\n"+
               "                     </tableCell>\n"+
               "                     <tableCell>\n"+
               "                        <contents>\n"+
               "                           <textItem>\n"+
               "                              <dataSource>\n" + 
               "                                 <staticValue>${java:getSystemProperty('rcl.environment.label')}</staticValue>\n"+
               "                              </dataSource>\n"+
               "                           </textItem>\n"+
               "                        </contents>\n"+
               "                     </tableCell>\n"+
               "                  </tableCells>\n"+
               "               </tableRow>\n"+
               "               <tableRow>\n"+
               "                  <tableCells>\n"+
               "                     <tableCell>\n"+
               "                        <contents>\n"+
               "                           <textItem>\n"+
               "                              <dataSource>\n"+
               "                                 <staticValue>Requested Formats:</staticValue>\n"+
               "                              </dataSource>\n"+
               "                              <style>\n"+
               "                                 <CSS value=\"font-weight:bold\"/>\n"+
               "                              </style>\n"+
               "                           </textItem>\n"+
               "                        </contents>\n"+
               "                     </tableCell>\n"+
               "                     <tableCell>\n"+
               "                        <contents>\n"+
               "                           <textItem>\n"+
               "                              <dataSource>\n"+
               "                                 <staticValue>${rer.reportExecutionInputs.outputPreferences.enabledOutputFormatsText}</staticValue>\n"+
               "                              </dataSource>\n"+
               "                           </textItem>\n"+
               "                        </contents>\n"+
               "                     </tableCell>\n"+
               "                  </tableCells>\n"+
               "               </tableRow>\n"+
               "               <tableRow>\n"+
               "                  <tableCells>\n"+
               "                     <tableCell>\n"+
               "                        <contents>\n"+
               "                           <textItem>\n"+
               "                              <dataSource>\n"+
               "                                 <staticValue>Execution Request ID:</staticValue>\n"+
               "                              </dataSource>\n"+
               "                              <style>\n"+
               "                                 <CSS value=\"font-weight:bold\"/>\n"+
               "                              </style>\n"+
               "                           </textItem>\n"+
               "                        </contents>\n"+
               "                     </tableCell>\n"+
               "                     <tableCell>\n"+
               "                        <contents>\n"+
               "                           <textItem>\n"+
               "                              <dataSource>\n"+
               "                                 <staticValue>${rer.id}</staticValue>\n"+
               "                              </dataSource>\n"+
               "                           </textItem>\n"+
               "                        </contents>\n"+
               "                     </tableCell>\n"+
               "                  </tableCells>\n"+
               "               </tableRow>\n"+
               "            </tableRows>\n"+
               "            <style>\n"+
               "               <CSS value=\"border-collapse:collapse;margin-top:30px;margin-bottom:30px\"/>\n"+
               "            </style>\n"+
               "         </table>\n"+
               "         <block name=\"scheduleInfoBlock\">" +
               "            <contents/>" + 
               "         </block>" + 
               "         <block name=\"ParameterBox\">\n"+
               "            <contents>\n"+
               "               <table name=\"parameterTable\">\n"+
               "                  <tableRows>\n"+
               "                     <tableRow>\n"+
               "                        <tableCells>\n"+
               "                           <tableCell>\n"+
               "                              <contents>\n"+
               "                                 <textItem>\n"+
               "                                    <dataSource>\n"+
               "                                       <staticValue>Parameter Name</staticValue>\n"+
               "                                    </dataSource>\n"+
               "                                    <style>\n"+
               "                                       <CSS value=\"font-weight:bold\"/>\n"+
               "                                    </style>\n"+
               "                                 </textItem>\n"+
               "                              </contents>\n"+
               "                              <style>\n"+
               "                                 <CSS value=\"width:30%;border:1pt solid black\"/>\n"+
               "                              </style>\n"+
               "                           </tableCell>\n"+
               "                           <tableCell>\n"+
               "                              <contents>\n"+
               "                                 <textItem>\n"+
               "                                    <dataSource>\n"+
               "                                       <staticValue>Parameter Value(s)</staticValue>\n"+
               "                                    </dataSource>\n"+
               "                                    <style>\n"+
               "                                       <CSS value=\"font-weight:bold\"/>\n"+
               "                                    </style>\n"+
               "                                 </textItem>\n"+
               "                              </contents>\n"+
               "                              <style>\n"+
               "                                 <CSS value=\"border:1pt solid black\"/>\n"+
               "                              </style>\n"+
               "                           </tableCell>\n"+
               "                        </tableCells>\n"+
               "                     </tableRow>\n"+
               "                  </tableRows>\n"+
               "                  <style>\n"+
               "                     <CSS value=\"border-collapse:collapse;width:100%\"/>\n"+
               "                  </style>\n"+
               "               </table>\n"+
               "            </contents>\n"+
               "            <style>\n"+
               "               <CSS value=\"margin-bottom:30px\"/>\n"+
               "            </style>\n"+
               "         </block>\n"+
               "         <block name=\"FilterBox\">\n"+
               "            <contents>\n"+
               "               <table name=\"filterTable\">\n"+
               "                  <tableRows>\n"+
               "                     <tableRow>\n"+
               "                        <tableCells>\n"+
               "                           <tableCell>\n"+
               "                              <contents>\n"+
               "                                 <textItem>\n"+
               "                                    <dataSource>\n"+
               "                                       <staticValue>Filter Name</staticValue>\n"+
               "                                    </dataSource>\n"+
               "                                    <style>\n"+
               "                                       <CSS value=\"font-weight:bold\"/>\n"+
               "                                    </style>\n"+
               "                                 </textItem>\n"+
               "                              </contents>\n"+
               "                              <style>\n"+
               "                                 <CSS value=\"width:30%;border:1pt solid black\"/>\n"+
               "                              </style>\n"+
               "                           </tableCell>\n"+
               "                           <tableCell>\n"+
               "                              <contents>\n"+
               "                                 <textItem>\n"+
               "                                    <dataSource>\n"+
               "                                       <staticValue>Filter Expression</staticValue>\n"+
               "                                    </dataSource>\n"+
               "                                    <style>\n"+
               "                                       <CSS value=\"font-weight:bold\"/>\n"+
               "                                    </style>\n"+
               "                                 </textItem>\n"+
               "                              </contents>\n"+
               "                              <style>\n"+
               "                                 <CSS value=\"border:1pt solid black\"/>\n"+
               "                              </style>\n"+
               "                           </tableCell>\n"+
               "                        </tableCells>\n"+
               "                     </tableRow>\n"+
               "                  </tableRows>\n"+
               "                  <style>\n"+
               "                     <CSS value=\"border-collapse:collapse;width:100%\"/>\n"+
               "                  </style>\n"+
               "               </table>\n"+
               "            </contents>\n"+
               "            <style>\n"+
               "               <CSS value=\"margin-bottom:30px\"/>\n"+
               "            </style>\n"+
               "         </block>\n"+
               "         <block name=\"ReportColumnDefinitionBox\">\n"+
               "            <contents>\n"+
               "               <table name=\"reportColumnDefinitionTable\">\n"+
               "                  <tableRows>\n"+
               "                     <tableRow>\n"+
               "                        <tableCells>\n"+
               "                           <tableCell>\n"+
               "                              <contents>\n"+
               "                                 <textItem>\n"+
               "                                    <dataSource>\n"+
               "                                       <staticValue>Column Name</staticValue>\n"+
               "                                    </dataSource>\n"+
               "                                    <style>\n"+
               "                                       <CSS value=\"font-weight:bold\"/>\n"+
               "                                    </style>\n"+
               "                                 </textItem>\n"+
               "                              </contents>\n"+
               "                              <style>\n"+
               "                                 <CSS value=\"width:30%;border:1pt solid black\"/>\n"+
               "                              </style>\n"+
               "                           </tableCell>\n"+
               "                           <tableCell>\n"+
               "                              <contents>\n"+
               "                                 <textItem>\n"+
               "                                    <dataSource>\n"+
               "                                       <staticValue>Definition</staticValue>\n"+
               "                                    </dataSource>\n"+
               "                                    <style>\n"+
               "                                       <CSS value=\"font-weight:bold\"/>\n"+
               "                                    </style>\n"+
               "                                 </textItem>\n"+
               "                              </contents>\n"+
               "                              <style>\n"+
               "                                 <CSS value=\"border:1pt solid black\"/>\n"+
               "                              </style>\n"+
               "                           </tableCell>\n"+
               "                        </tableCells>\n"+
               "                     </tableRow>\n"+
               "                  </tableRows>\n"+
               "                  <style>\n"+
               "                     <CSS value=\"border-collapse:collapse;width:100%\"/>\n"+
               "                  </style>\n"+
               "               </table>\n"+
               "            </contents>\n"+
               "         </block>\n"+
               "      </contents>\n"+
               "   </pageBody>\n"+
               "</page>";
 
    /**
     * Runs the parent's edits first and returns false as soon as they fail, so the appendix
     * sections are built only on a fragment the parent accepted. aFragmentText is both input and
     * output: the edited fragment replaces the buffer contents, and the caller reads the result
     * from it.
     */
    @Override
    protected boolean performSubClassEdits(StringBuffer aFragmentText,
                                           ReportFragment aFragment,
                                           ReportExecutionRequestInfo aReportExecutionRequest,
                                           Document aReportSpecDocument)
                                           throws IllegalArgumentException {
        boolean result = super.performSubClassEdits(aFragmentText, aFragment, aReportExecutionRequest, aReportSpecDocument);
        if (!result) {
            return false;
        }
        Document fragmentDoc;
        try {
            // The fragment text must be well-formed XML after the parent's edits. A parse failure
            // is wrapped in an unchecked RuntimeException, not the declared
            // IllegalArgumentException, so callers see it as a generic runtime failure.
            fragmentDoc = DocumentHelper.parseText( aFragmentText.toString() );
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
        
        // Each step edits the same fragmentDoc tree and finds its own section by name, so removing
        // one section does not disturb the lookups of the later steps.
        result = addScheduleInfo(aReportExecutionRequest, fragmentDoc, aReportSpecDocument);
        if (!result) {
            return false;
        }
        
        result = addParameters(aReportExecutionRequest, fragmentDoc, aReportSpecDocument);
        if (!result) {
            return false;
        }
        
        result = addFilters(aReportExecutionRequest, fragmentDoc, aReportSpecDocument);
        if (!result) {
            return false;
        }
        
        // The return value of addColumnDefinitions is not used; result still holds the true
        // returned by addFilters, and that is what this method returns.
        addColumnDefinitions(aReportExecutionRequest, fragmentDoc, aReportSpecDocument);
        
        // Without setLength(0), the new text would be appended after the old fragment. Only the
        // root element is serialised, so no XML declaration is written into the buffer.
        aFragmentText.setLength(0);
        aFragmentText.append(fragmentDoc.getRootElement().asXML());
        return result;
    }

    /**
     * Fills the scheduleInfoBlock for scheduled runs and removes it otherwise. A run counts as
     * scheduled only when the request carries a non-null scheduled execution ID. The execution
     * record gives the schedule ID, and the schedule gives the ID, name and owner that are shown.
     * Returns true on both paths.
     */
    private boolean addScheduleInfo(ReportExecutionRequestInfo aReportExecutionRequest, Document aFragmentDoc, Document aSpecDocument) {
        // The block is found anywhere in the fragment by its name attribute. It is null if the
        // fragment has no such block, which notScheduled tolerates.
        Element scheduleBlockElement = (Element)aFragmentDoc.selectSingleNode("//block[@name='scheduleInfoBlock']");

        // if it is not a scheduled job return right away
        if(aReportExecutionRequest.getScheduledExecutionId() == null) {
            notScheduled(aFragmentDoc, scheduleBlockElement);
            return true; // this isn't really a failure
        }
        
        
        // we have a scheduled job if we reach this code here
        ScheduleExecutionDao executionDao = (ScheduleExecutionDao)AbstractRclAppContext.getAppContext().getBean("scheduleExecutionDao");
        ScheduleDao scheduleDao = (ScheduleDao)AbstractRclAppContext.getAppContext().getBean("scheduleDao");
        
        // The execution record is read first because only it holds the schedule ID; both lookups
        // expect the records to exist.
        ScheduleExecution execution = executionDao.selectById(aReportExecutionRequest.getScheduledExecutionId());
        Schedule schedule = scheduleDao.selectById(execution.getScheduleId());
        
        // add the schedule table into the schedule info block
        Element tableElement = ((Element)scheduleBlockElement.selectSingleNode("contents")).addElement("table");
        
        Element tableStyle = tableElement.addElement("style");
        tableStyle.addElement("CSS").addAttribute("value", "border-collapse:collapse;margin-bottom:30px;");
        // Besides the inline CSS, the table refers to a default style by name.
        tableStyle.addElement("defaultStyles").addElement("defaultStyle").addAttribute("refStyle", "tb");
        
        Element tableRowsElement = tableElement.addElement("tableRows");
        
        // add the schedule id
        addTableRow(tableRowsElement, "Schedule ID: ", schedule.getId().toString());
        // add the name of the schedule
        addTableRow(tableRowsElement, "Schedule Name: ", schedule.getScheduleName());
        // add the name of the schedule owner
        addTableRow(tableRowsElement, "Schedule Owner: ", schedule.getOwner().getCrnCredentials().getUsername());
        
        return true;
    }
    
    /**
     * Appends one two-cell row: a bold title cell and a plain value cell. It is called only for
     * the schedule table; the other tables use addRow, whose cells carry a border instead of bold
     * text.
     */
    private void addTableRow(Element aTableRows, String rowTitle, String rowValue){
        Element tableCells = aTableRows.addElement("tableRow").addElement("tableCells");
        
        Element titleCell = tableCells.addElement("tableCell");
        titleCell.addElement("style").addElement("CSS").addAttribute("value", "font-weight:bold;");
        // The string becomes a text node of a new staticValue element, so dom4j escapes markup
        // characters when the tree is serialised instead of treating them as XML.
        titleCell.addElement("contents").addElement("textItem").addElement("dataSource").addElement("staticValue").addText(rowTitle);
        
        Element contentsCell = tableCells.addElement("tableCell");
        contentsCell.addElement("contents").addElement("textItem").addElement("dataSource").addElement("staticValue").addText(rowValue);

    }
    
    
    
    
    /**
     * Detaches the schedule block from its parent, so an unscheduled run shows no schedule
     * section. It accepts a null block and a block without a parent. The document argument is not
     * used, and the true it returns is ignored by its caller.
     */
    private boolean notScheduled(Document aReportSpecDocument, Element aScheduleInfoElement) {
        // the block is nested in the page, so it has to be removed from its own parent
        Element parent = aScheduleInfoElement == null ? null : aScheduleInfoElement.getParent();
        if (parent != null) {
            parent.remove(aScheduleInfoElement);
        }
        return true;
    }
    
    /**
     * Fills reportColumnDefinitionTable with one row per visible column, or removes the table.
     * Despite the names, the second parameter receives the parsed fragment that holds the table,
     * and the third receives the full report spec, which getReportColumnDefinitions reads the
     * columns from. Every path returns true.
     */
    private boolean addColumnDefinitions(ReportExecutionRequestInfo aRerInfo, Document aReportSpecDocument, Document aSpecDocument) {
        // If the column definition table isn't there, there is nothing to fill in
        Element columnDefinitionTable = (Element)aReportSpecDocument.selectSingleNode("//table[@name=\"reportColumnDefinitionTable\"]");
        if (columnDefinitionTable == null) {
            log.debug("No column definition table; Column Definitions will not be inserted into the appendix");
            return true;
        }
        
        //Check the type being run, and a flag on the rer to see if we need to print the column definitions.
        
        if (aRerInfo.isTargetCompositeReport()) {
            //CompositReports are known not to be supported currently
            log.debug("Currently not supporting report column definitions for CompositReport");
            noColumnDefinitions(aRerInfo, aReportSpecDocument, columnDefinitionTable);
            return true;
        } else if (aRerInfo.isTargetAnonymousReport()) {
            noColumnDefinitions(aRerInfo, aReportSpecDocument, columnDefinitionTable);
            return true;
        } else if (!aRerInfo.getShowColumnDefsInAppendix()) {
            //Column definitions were not requested for the appendix
            noColumnDefinitions(aRerInfo, aReportSpecDocument, columnDefinitionTable);
            return true;
        } else {
            //If we got this far, then we really need to insert them.
            Map columnsToDefinitions = getReportColumnDefinitions(aRerInfo, aSpecDocument);
            
            // An empty map, for example from a report with no visible query items, removes the
            // table instead of leaving only its header row.
            if(columnsToDefinitions == null || columnsToDefinitions.size() == 0) {
                noColumnDefinitions(aRerInfo, aReportSpecDocument, columnDefinitionTable);
                return true;
            }
            
            // Rows follow HashMap iteration order, which is not the order of the columns in the
            // report.
            Iterator it = columnsToDefinitions.keySet().iterator();
            while(it.hasNext()){
                String key = (String)it.next();
                addRow(columnDefinitionTable, key, (String)columnsToDefinitions.get(key));
            }
            return true;
        }  
    }
    
    /**
     * Detaches the column definition table from its parent. The surrounding
     * ReportColumnDefinitionBox block stays in place with empty contents. A null table, or a table
     * without a parent, is left alone. The request and document arguments are not used here, and
     * the method is protected, so it can be overridden.
     */
    protected void noColumnDefinitions(ReportExecutionRequestInfo aReportExecutionRequest, Document aReportSpecDocument, Element aColumnDefinitionTable) {
        if (aColumnDefinitionTable == null) {
            return;
        }
        Element parent = aColumnDefinitionTable.getParent();
        if (parent == null) {
            //We can't remove it if it has no parent
            return;
        }
        parent.remove(aColumnDefinitionTable);
    }
    
    
    /**
     * Builds a map from column name to definition text in two passes over the visible columns of
     * the report spec. The first pass looks up each column's expression in the package metadata,
     * first as a path and then as a ref, and keeps the node's description. The second pass prefers
     * a stored override from the report and falls back to the metadata description or an empty
     * string. Composite and anonymous targets get an empty map.
     */
    private Map getReportColumnDefinitions(ReportExecutionRequestInfo aRerInfo, Document aReportSpec) {
        Map columnsToDefinitions = new HashMap();
        Map frameworkModelDefinitions = new HashMap();
        
        if (aRerInfo.isTargetCompositeReport() || aRerInfo.isTargetAnonymousReport() ) {
            //not a normal report, don't support this currently.
            log.debug("Currently not supporting report column definitions for CompositReport or AnonymousReport");
        }
        else {
            //get the report from the dao.
            IReportDao reportDao = (IReportDao)AbstractRclAppContext.getAppContext().getBean("reportDao");
            // Overrides are kept on the stored report entity, so the target report ID must refer
            // to a saved report.
            Report targetReport = reportDao.selectById(aRerInfo.getTargetReportId());
            List overridenDefinitions = targetReport.getReportColumnDefinitions();
            
            CrnFacade crnFacade = aRerInfo.getCrnFacade();
            //This will create a report but not save it back to the db.
            CrnReport crnReport = CrnReport.createTransientInstance("transient",
                        aReportSpec,
                        crnFacade);
            // columns holds the unique names of the visible query item refs, and
            // queryItemExpressions maps each of those names to its expression; both passes work
            // from these two.
            List columns = crnReport.getVisibleQueryItemRefUniqueNames();
            Map queryItemExpressions = crnReport.getQueryItemExpressions();
            
            // Metadata is fetched for the spec's model path in the locale of the current thread's
            // RCL session. This needs a thread that carries an RCL identity, and descriptions come
            // back in that locale.
            PackageMetaData crnPackageMetaData = ReferenceDataCache.getInstance().getPackageMetaData(
                        crnFacade.getCrnSettingsAndCredentials(),
                        crnReport.getSpecModelPath(), 
                        RclAuthentication.getCurrentThreadIdentity().getRclSessionContext().getRclLocale().getJavaLocale());
            
            //Get the frameworkModelDefintions
            Iterator refsIter = columns.iterator();
            while (refsIter.hasNext()) {
                String column = (String)refsIter.next();
                // The expression is tried as a path first and then as a ref. A column found by
                // neither lookup is logged and gets no metadata description.
                IPackageMetaDataNode node = crnPackageMetaData.getNodeByPath((String)queryItemExpressions.get(column));
                if(node == null){
                    node = crnPackageMetaData.getNodeByRef((String)queryItemExpressions.get(column));
                }
                if( node != null){
                    frameworkModelDefinitions.put(column, node.getDescription());
                } else {
                    log.debug("no metadata on["+column+"]");
                }
            }
            
            Iterator iter = columns.iterator();
            
            while (iter.hasNext()){
                String refColumn = (String)iter.next();
                boolean found = false;
                // The loop stops at the first matching override, so when several overrides match
                // one column, only the earliest in the list is used.
                for (int i=0; (!found) && (i < overridenDefinitions.size()); i++) {
                    ReportColumnDefinition overridenDefinition = (ReportColumnDefinition)overridenDefinitions.get(i);
                    // Example: column c1 has the expression [M].[Sales], and an override has ref
                    // [M].[Sales], reportColumn Revenue and definition Net sales. It matches on
                    // the expression, so the map gets Revenue -> Net sales and no c1 key. The null
                    // check lets a column without an expression fall through to the name
                    // comparison.
                    if ((queryItemExpressions.get(refColumn)!=null && queryItemExpressions.get(refColumn).equals(overridenDefinition.getRef())) || refColumn.equals(overridenDefinition.getReportColumn())) {
                        found = true;
                        // The key is the override's reportColumn, not refColumn, so two columns
                        // that match the same override collapse into one entry.
                        columnsToDefinitions.put(overridenDefinition.getReportColumn(),overridenDefinition.getColumnDefinition());
                    }
                }
                // Without an override, the metadata description is used. For example, c2 with the
                // description Units sold gives c2 -> Units sold. A column with neither still gets
                // a row, with an empty definition.
                if (!found) {
                    Object definition = frameworkModelDefinitions.get(refColumn);
                    if (definition != null){
                        columnsToDefinitions.put(refColumn, (String)frameworkModelDefinitions.get(refColumn));
                    } else {
                        columnsToDefinitions.put(refColumn, "");
                    }
                }
            }
        }
        
        return columnsToDefinitions;
    }
    
    /**
     * Appends one row per parameter of this run to parameterTable: the name in the first cell and
     * the joined values from toValueString in the second. With no parameters, a single none / N/A
     * row is added, so unlike the filter and column tables this table is kept. Returns true, also
     * when the table is absent.
     */
    protected boolean addParameters(ReportExecutionRequestInfo aRerInfo, Document aFragmentDoc, Document aFullReportSpecDoc) {
        // Locate the parameter table and add parameter rows, if needed.
        Element parameterTable = (Element)aFragmentDoc.selectSingleNode("//table[@name=\"parameterTable\"]");
        if (parameterTable == null) {
            log.info("No parameter table found; Parameters will not be inserted into the appendix");
            return true;
        }
        ReportParameterSet parameterSet = aRerInfo.getReportExecutionInputs().getParameterSet();
        Collection parameters = parameterSet.getParameters();
        // After the placeholder row is added, the loop below runs zero times, so the placeholder
        // is the only data row.
        if (parameters.size() == 0) {
            // No parameters; add a placeholder row
            addRow(parameterTable, "none", "N/A");
        }
        Iterator it = parameters.iterator();
        while (it.hasNext()) {
            IReportParameter parameter = (IReportParameter) it.next();
            String name = parameter.getName();
            String valueString = toValueString(parameter.getValues());
            addRow(parameterTable, name, valueString);
        }
        
        return true;
    }
    
    /**
     * Appends wizard filters and runtime filters to filterTable, then removes the table if no row
     * beyond the header was added. Composite targets skip both sources, so given the template's
     * single header row, their filter table is always removed. Returns true on every path.
     */
    protected boolean addFilters(ReportExecutionRequestInfo aRerInfo, Document aFragmentDoc, Document aFullReportSpecDoc) {
        // Locate the filter table and add filter rows, if needed.
        Element filterTable = (Element)aFragmentDoc.selectSingleNode("//table[@name=\"filterTable\"]");
        if (filterTable == null) {
            log.debug("No filter table found; Filters will not be inserted into the appendix");
            return true;
        }
        if (!aRerInfo.isTargetCompositeReport()) {
            // Anonymous and named report types use the same approach
            if (aRerInfo.isTargetWizardReport()) {
                //Get the wizard report id from the aRerInfo
                IReportDao reportDao = (IReportDao)AbstractRclAppContext.getAppContext().getBean("reportDao");
                Report targetReport = reportDao.selectById(aRerInfo.getTargetReportId());
                
                WizardReport wizardReport = WizardReport.createFromXml(targetReport.getWizardXml());
                List filters = wizardReport.getFilters();
                Iterator it = filters.iterator();
                while (it.hasNext()) {
                    ReportFilter filter = (ReportFilter)it.next();
                    //name, expression
                    addRow(filterTable, filter.getName(), prettyPrintFilterExpression(filter));
                }
            }
            // Runtime filters are listed in the appendix as well
            if (aRerInfo.getReportExecutionInputs().getRuntimeFilters().getFilters().size() > 0){
                Iterator itor = aRerInfo.getReportExecutionInputs().getRuntimeFilters().getFilters().iterator();
                while(itor.hasNext()){
                    RuntimeFilter eachRuntimeFilter = (RuntimeFilter)itor.next();
                    addRow(filterTable, "runtime filter", eachRuntimeFilter.getRuntimeFilterExpression().getExpression());
                }
            }
        }
        // The count includes the template's header row. With one wizard filter and no runtime
        // filters, the count is 2 and the table stays; with no filters at all it is 1, and the
        // table is removed.
        if (filterTable.selectNodes("tableRows/tableRow").size() == 1) {
            // Only the header row exists, so there are no filters in this report.
            return noFilters(filterTable);
        }
        return true;
    }
    
    /**
     * Detaches the filter table from its parent block. Unlike noColumnDefinitions, it expects the
     * table to have a parent. It returns true so that addFilters can return its result directly.
     */
    private boolean noFilters(Element aFilterTable) {
        aFilterTable.getParent().remove(aFilterTable);
        return true;
    }
    
    /**
     * Hook for formatting a wizard filter in the appendix. This version returns the expression
     * unchanged, and being protected, it can be overridden.
     */
    protected String prettyPrintFilterExpression(ReportFilter aFilter) {
        // Returns the raw filter expression
        return aFilter.getFilterExpression();
    }
    
    /**
     * Appends a two-cell row after the existing rows, so the template's header row stays first.
     * The table must have a direct tableRows child, as each table in the template does. Despite
     * the parameter name, it is used for parameter, filter and column definition rows alike.
     */
    protected void addRow(Element aParameterTable, String aName, String aValueString) {
        // Grab the tableRows piece
        Element tableRows = (Element)aParameterTable.selectSingleNode("tableRows");
        // and add a tableRow
        Element tableCells = tableRows.addElement("tableRow").addElement("tableCells");
        // then a tableCell for the name
        addCell(tableCells, aName);
        // and another one for the value string
        addCell(tableCells, aValueString);
    }
    
    /**
     * Adds a bordered cell whose text is set on a staticValue element. Here contents comes before
     * style, the reverse of the title cells built by addTableRow.
     */
    protected void addCell(Element aTableCells, String aTextValue) {
        Element tableCell = aTableCells.addElement("tableCell");
        tableCell.addElement("contents").addElement("textItem").addElement("dataSource").addElement("staticValue").setText(aTextValue);
        tableCell.addElement("style").addElement("CSS").addAttribute("value", "border:1pt solid black");
    }
    
    /**
     * Joins parameter values with a comma and space between them and nothing after the last one;
     * an empty list gives an empty string. A fuzzy value shows its derived display text, two
     * spaces and the fuzzy value in parentheses, or only the fuzzy value when there is no display
     * text. Other values show their display text.
     */
    protected String toValueString(List aValues) {
        StringBuilder buf = new StringBuilder();
        Iterator it = aValues.iterator();
        while (it.hasNext()) {
            IReportParameterValue parameterValue = (IReportParameterValue)it.next();
            if (parameterValue.isFuzzyParameterValue()) {
                FuzzyReportParameterValue fuzzyValue = (FuzzyReportParameterValue)parameterValue;
                if (fuzzyValue.getDerivedDisplayText() != null) {
                    // Example: a fuzzy value CA with display text Canada, followed by a plain
                    // value with display text Texas, gives "Canada  (CA), Texas".
                    buf.append(fuzzyValue.getDerivedDisplayText() + "  (" + fuzzyValue.getFuzzyValue() + ")");
                } else {
                    buf.append(fuzzyValue.getFuzzyValue());
                }
            } else {
                buf.append(parameterValue.getDisplayText());
            }
            // Checking hasNext after appending keeps the separator off the end of the string.
            if (it.hasNext()) {
                buf.append(", ");
            }
        }
        return buf.toString();
    }
}
