package com.zennoza.rcl.service.impl;

import com.zennoza.ftl.util.DefaultPropertySet;
import com.zennoza.ftl.util.IPropertySet;
import com.zennoza.rcl.core.RerExecutionProcessorResultList;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.HtmlItem;
import com.zennoza.rcl.crn.reportspec.variable.StringVariable;
import com.zennoza.rcl.service.IRerPreExecutionContext;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class RerPreExecutionContext implements IRerPreExecutionContext {

    private static final Log log = LogFactory.getLog(RerPreExecutionContext.class);

    protected ReportExecutionRequestInfo rerInfo;
    protected CrnReport modifiedReport;
    protected IPropertySet properties = new DefaultPropertySet("extra-properties");
    protected List<String> commonIncludeHtmlItemContent = new ArrayList<String>();
    protected List<HtmlItem> footerPageHtmlItems = new ArrayList<HtmlItem>();

    
    public RerPreExecutionContext(ReportExecutionRequestInfo aRerInfo, CrnReport aModifiedReport) {
        rerInfo = aRerInfo;
        modifiedReport = aModifiedReport;
    }

    @Override
    public ReportExecutionRequestInfo getRerInfo() {
        return rerInfo;
    }

    @Override
    public CrnReport getModifiedReport() {
        return modifiedReport;
    }

    @Override
    public void addToCommonIncludeHtmlItemContent(String aContent) {
        if (commonIncludeHtmlItemContent.contains(aContent)) {
            log.debug("skipping inclusion of content, as its already been included");
        } else {
            commonIncludeHtmlItemContent.add(aContent);
        }
    }

    @Override
    public void addFooterPageHtmlItem(HtmlItem anHtmlItem) {
        footerPageHtmlItems.add(anHtmlItem);
    }

    @Override
    public void afterAllProcessorsHaveRun(RerExecutionProcessorResultList aResultList) {
        //if we have one or more common includes we now need to add an HTML item to
        // the footer containing all the merged in HTML fragments
        if (commonIncludeHtmlItemContent.size() > 0 || footerPageHtmlItems.size() > 0) {
            //ensure first that at least one page set has been added to the report
            modifiedReport.ensurePageSetIsPresent();

            //retrieve all the page sets in the report, and see if one of them has
            // non-detail pages in it.  If so, we'll add these pieces to that one
            List pageSets = modifiedReport.getReportSpecDocument().selectNodes("report/layouts/layout/reportPages/pageSet");

            Element nonDetailPage = null;
            for (Iterator itor = pageSets.iterator(); itor.hasNext(); ) {
                Element eachPageSet = (Element) itor.next();
                nonDetailPage = (Element) eachPageSet.selectSingleNode("descendant::headerPages/page | descendant::footerPages/page");
                if (nonDetailPage != null) {
                    break;
                }
            }

            //if we didn't find a non-detail page... try to find any page that follows right after the first page set element
            if (nonDetailPage == null && pageSets.size() > 0) {
                nonDetailPage = (Element) modifiedReport.getReportSpecDocument().selectSingleNode("//pageSet/following-sibling::page");
            }

            if (nonDetailPage == null) {
                //add a footer page for storing the page include html items
                nonDetailPage = modifiedReport.addFooterPage("adfHtmlItemFooterPage");

                //need to create a "render or not" variable, to determine whether to render the footer page
                StringVariable adfHtmlItemPageVariable = new StringVariable("adfHtmlItemFooterPage_shouldRender",
                                                                            "case ReportOutput()\n" +
                                                                            "   when 'HTML' then 'Render'\n" +
                                                                            "   when 'XHTML' then 'Render'\n" +
                                                                            "   when 'HTMLFragment' then 'Render'\n" +
                                                                            "   else 'Hide'\n" +
                                                                            "end");
                adfHtmlItemPageVariable.addVariableValue("Render");
                adfHtmlItemPageVariable.addVariableValue("Hide");

                //now add the variable to the spec doc
                Element reportVariables = (Element) modifiedReport.getReportSpecDocument().selectSingleNode("report/reportVariables");
                if (reportVariables == null) {
                    reportVariables = ((Element) modifiedReport.getReportSpecDocument().selectSingleNode("report")).addElement("reportVariables");
                }
                reportVariables.add(adfHtmlItemPageVariable.toXMLElement());

                //now add in the conditional render tag to this page
                nonDetailPage.addElement("conditionalRender")
                                .addAttribute("refVariable", adfHtmlItemPageVariable.getName())
                                .addElement("renderFor")
                                            .addAttribute("refVariableValue", "Render");
            }

            //get the contents node of the footer
            Element footerContents = (Element) nonDetailPage.selectSingleNode("pageBody/contents");

            //merge all the content together into one big string
            StringBuilder js = new StringBuilder(64 * commonIncludeHtmlItemContent.size());
            for (String eachInclude : commonIncludeHtmlItemContent) {
                js.append(eachInclude).append("\n");
            }

            footerContents.addElement("HTMLItem")
                            .addAttribute("name", "adfCommonIncludes-gen-HtmlItem")
                            .addElement("dataSource").addElement("staticValue").addCDATA(js.toString());

            //add in all footer page html items that have been provided
            for (HtmlItem eachHtmlItem : footerPageHtmlItems) {
                footerContents.addElement("HTMLItem")
                                .addAttribute("name", eachHtmlItem.getName())
                                .addElement("dataSource").addElement("staticValue").addCDATA(eachHtmlItem.getContent());
            }
        }

    }

    public void setProperties(IPropertySet aProperties) {
        properties = aProperties;
    }

    @Override
    public IPropertySet getProperties() {
        return properties;
    }
}
