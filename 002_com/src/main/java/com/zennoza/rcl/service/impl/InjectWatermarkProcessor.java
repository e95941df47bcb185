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
 * <p/>Tries to insert CSS instructions for things like watermarks and other page background
 * like behaviors that would be reliant on CSS. This just becomes a per-report CSS block
 * that continues to maintain regular CSS properties like cascade rules, priority, etc. 
 * This pre-processor expects the following <extra-args> :</p>
 *
 * <ul>
 * <li><b>imageUrl</b> : a URL that points to a valid image that may be used as the background</li>
 * <li><b>extraCssAttributes</b> : an additional CSS block appended after the background image</li>
 * <li><b>insertionPoint</b> : an optional path to a [CRN only] spec element to add a CSS block</li> 
 * </ul>
 * 
 * <p/>These extra args are all part of a single <extra-args> element as shown below</p> :
 * <pre>
 * <extra-args>
 *   <namedValue name="imageUrl" value="http://image.example/foo.jpg">
 *   <namedValue name="insertionPoint" value="//pageHeader/contents">
 *   <namedValue name="extraCssAttributes" value="background-position:top;background-repeat: repeat-y">
 * </extra-args>
 * </pre>
 *
 */
public class InjectWatermarkProcessor implements IRerPreExecutionProcessor {
    
    private static final Log log = LogFactory.getLog(InjectWatermarkProcessor.class);
    
    public static final String IMAGE_URL_ARG_NAME = "imageUrl";
    public static final String INSERTION_POINT_ARG_NAME = "insertionPoint";
    public static final String EXTRA_CSS_ARG_NAME = "extraCssAttributes";
    
    public static final String DEFAULT_INSERTION_POINT = "//pageBody/style";
    public static final String DEFAULT_EXTRA_CSS_ATTRIBUTES = "background-position:left top;background-repeat:no-repeat";

    /**
     * A CSS element is added under every node matched by each insertionPoint XPath, or under
     * //pageBody/style when none is given. Its value sets the background image, followed by the
     * extra CSS.
     */
    public RerExecutionProcessorResult processRequest(IRerPreExecutionContext aPreExecutionContext, String aExtraArgs) {
        
        CrnReport modifiedReport = aPreExecutionContext.getModifiedReport();
        Document reportSpecDoc = modifiedReport.getReportSpecDocument();
        ExtraArgs extraArgs = ExtraArgs.parseFromXml(aExtraArgs);
        
        String backgroundImageUrl = extraArgs.getValueFor(IMAGE_URL_ARG_NAME);
        // imageUrl is the only required argument. Its absence throws instead of returning a failed
        // result, so the caller sees the exception.
        if (backgroundImageUrl == null) {
            throw new IllegalStateException("missing required parameter [" + IMAGE_URL_ARG_NAME + "] in <extra-args> for pre-execution processor");
        }
        
        List<String> insertionPoints = extraArgs.getValuesFor(INSERTION_POINT_ARG_NAME, DEFAULT_INSERTION_POINT);
        // The extra CSS follows the background-image declaration. For imageUrl img.png with the
        // default, the value is "background-image:url(img.png);background-position:left
        // top;background-repeat:no-repeat".
        String extraCss = extraArgs.getValueFor(EXTRA_CSS_ARG_NAME, DEFAULT_EXTRA_CSS_ATTRIBUTES);
        
        if (log.isDebugEnabled()) {
            log.debug("inserting background image [" + backgroundImageUrl + "] at [" + insertionPoints + "]");
        }
        
        for (String eachInsertionPoint : insertionPoints) {
            // Matches must be elements, since any other node type fails the cast in the loop. An
            // XPath matching nothing changes nothing.
            List<Element> insertionPointElements = reportSpecDoc.selectNodes(eachInsertionPoint);
            
            for (Element eachElement : insertionPointElements) {
                // Each match gets a new CSS child, and existing CSS children are kept in place.
                eachElement.addElement("CSS").addAttribute("value", "background-image:url(" + backgroundImageUrl + ");" + extraCss);
            }
        }
        
        return RerExecutionProcessorResult.SUCCESSFUL;
    }
}
