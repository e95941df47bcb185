/*
 * Adds script tags for JavaScript files to a report specification before the report runs.
 * processRequest parses the extra-args XML and joins one script tag per jsIncludes value into a
 * single string. For each insertionPoint XPath, it selects the matching elements in the modified
 * report's spec document. It appends to each one an HTMLItem whose static value is that string.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.ftl.util.ExtraArgs;
import com.zennoza.rcl.core.RerExecutionProcessorResult;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.service.IRerPreExecutionContext;
import com.zennoza.rcl.service.IRerPreExecutionProcessor;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Injects references to JavaScript resources at one or more locations within the target report
 * specification. This pre-processor expects the following <extra-args>   :
 * 
 * <namedValue name="jsIncludes" value="http://js.example/mystuff.js">
 * <namedValue name="insertionPoint" value="//pageHeader/contents">
 * 
 */
public class InjectJsIncludeProcessor implements IRerPreExecutionProcessor {
    
    private static final Log log = LogFactory.getLog(InjectJsIncludeProcessor.class);
    
    public static final String JS_INCLUDES_ARG_NAME = "jsIncludes";
    public static final String INSERTION_POINT_ARG_NAME = "insertionPoint";
    public static final String DEFAULT_INSERTION_POINT = "//pageHeader/contents";

    public RerExecutionProcessorResult processRequest(IRerPreExecutionContext aPreExecutionContext, String aExtraArgs) {
        
        CrnReport modifiedReport = aPreExecutionContext.getModifiedReport();
        Document reportSpecDoc = modifiedReport.getReportSpecDocument();
        StringBuilder js = new StringBuilder(1024);
        
        ExtraArgs extraArgs = ExtraArgs.parseFromXml(aExtraArgs);
        // The tags follow the order of this list. With a.js then b.js, the text is the a.js tag
        // directly followed by the b.js tag, with no separator.
        List<String> extraIncludes = extraArgs.getValuesFor(JS_INCLUDES_ARG_NAME);
        
        // Add one <script> tag per include or source file
        for (String eachInclude : extraIncludes) {
            js.append("<script type=\"text/javascript\" src=\"" + eachInclude + "\"></script>");
        }
        String htmlItemText = js.toString();
        
        // Only override the default location if we are given a value
        List<String> insertionPoints = extraArgs.getValuesFor(INSERTION_POINT_ARG_NAME,
            DEFAULT_INSERTION_POINT);
        
        if (log.isDebugEnabled()) {
            log.debug("inserting includes for the following JS files : [" + extraIncludes 
                + "] at the following spec locations [" + insertionPoints + "]");
        }
        
        for (String eachInsertionPoint : insertionPoints) {
            // An XPath that matches nothing adds nothing. One that matches three elements adds
            // three separate HTMLItem chains with the same text.
            List<Element> insertionPointElements = reportSpecDoc.selectNodes(eachInsertionPoint);
            
            for (Element eachElement : insertionPointElements) {
                // The HTMLItem is added even when the text is empty, since its length is never
                // checked.
                eachElement.addElement("HTMLItem").addElement("dataSource").addElement("staticValue").setText(htmlItemText);
            }
        }
        
        // Nothing here is caught, so an exception from parsing the extra args or from the XPath
        // selection reaches the caller instead of becoming a failure result.
        return RerExecutionProcessorResult.SUCCESSFUL;
    }
}
