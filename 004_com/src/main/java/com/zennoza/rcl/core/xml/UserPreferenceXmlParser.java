/*
 * Turns an XML string or reader into a UserPreference using a dom4j SAXReader with one default
 * handler, which is called at the start of every element. The root <userPreference> element either
 * resets a caller-supplied instance or creates a new one. Each recognized child element then
 * copies one attribute into one setter on that instance, and tags it does not recognize are
 * ignored. All parse overloads funnel into the Reader form, which times the read, logs the
 * duration at debug level and returns whatever instance the handler ended up holding.
 */
package com.zennoza.rcl.core.xml;

import com.zennoza.rcl.core.UserPreference;

import java.io.Reader;
import java.io.StringReader;

import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;

/**
 * Translate an XML document that expresses a UserPreference into a UserPreference
 * instance
 * 
 */
public class UserPreferenceXmlParser
{
    private static final Log log = LogFactory.getLog(UserPreferenceXmlParser.class);

    public UserPreference parse(String aXml, UserPreference aPreAllocatedInstance)
    {
        return parse(new StringReader(aXml), aPreAllocatedInstance);
    }

    public UserPreference parse(String anXml)
    {
        // Passing null as the instance makes the handler create a new UserPreference when it meets
        // the root element.
        return parse(anXml, null);
    }

    public UserPreference parse(Reader anXmlReader, UserPreference aPreAllocatedInstance)
    {
        try
        {
            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            SAXReader saxReader = new SAXReader();
            ElementHandler elementHandler = new ElementHandler(aPreAllocatedInstance);
            saxReader.setDefaultHandler(elementHandler);
            // Elements are handled as they are read, so setters run in document order, and a
            // repeated tag simply overwrites the earlier value.
            saxReader.read(anXmlReader);
            stopWatch.stop();
            log.debug("took [" + stopWatch.toString() + "] to recreate " + "ReportExecutionInputs from its corresponding XML");
            return elementHandler.getUserPreference();
        }
        catch (DocumentException e)
        {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            // XML that cannot be read is logged and rethrown unchecked, wrapping the
            // DocumentException.
            throw new RuntimeException(e);
        }
    }

    static class ElementHandler implements org.dom4j.ElementHandler
    {
        private UserPreference userPreference;
        /**
         * Starts at -1 until the root element is seen, then holds the document's version: for
         * example 1 when the attribute is absent, or 3 for version="3".
         */
        private int xmlVersion;

        public ElementHandler(UserPreference aPreAllocatedInstance)
        {
            this.xmlVersion = -1;
            this.userPreference = aPreAllocatedInstance;
        }

        public void onStart(ElementPath aElementPath)
        {
            Element element = aElementPath.getCurrent();
            String tagName = element.getName();

            //######################################################
            // The root element containing the version of the XML
            if("userPreference".equals(tagName))
            {
                // A reused instance is cleared first, so values from an earlier parse do not
                // survive into this one.
                if (userPreference != null)
                {
                    userPreference.clear();
                } 
                else
                {
                    userPreference = new UserPreference();
                }
                // Documents without a "version" attribute on the root element
                // are treated as version 1.
                String version = element.attributeValue("version");
                if (version == null) 
                { 
                    xmlVersion = 1; 
                } 
                else 
                {
                    // A non-numeric version attribute makes parseInt throw NumberFormatException,
                    // which ends the parse.
                    xmlVersion = Integer.parseInt(version);
                }

            }

            //############################################
            // <numberOfDaysUntilOuputExpiration>
            else if ("numberOfDaysUntilOuputExpiration".equals(tagName))
            {
                String days = element.attributeValue("days");
                // A missing days attribute passes null to Long.parseLong, which throws
                // NumberFormatException; the numeric attributes of savedCategory and pageSize
                // behave the same way.
                userPreference.setNumberOfDaysUntilOuputExpiration(new Long(Long.parseLong(days)));
            }            
            //##############################
            // <savedCategory>
            else if ("savedCategory".equals(tagName))
            {
                String category = element.attributeValue("category");
                userPreference.setSavedCategory(new Integer(Integer.parseInt(category)));
            } 
            //############################################
            // <pageSize>
            else if ("pageSize".equals(tagName))
            {
                String pageSize = element.attributeValue("size");
                userPreference.setItemsPerPage(new Integer(Integer.parseInt(pageSize)));
            }            
            //############################################
            // <reportWorkSpaceSize>
            else if ("reportWorkSpaceSize".equals(tagName))
            {
                String reportWorkSpaceSize = element.attributeValue("size");
                // Workspace sizes are stored as the raw attribute text without parsing, so a
                // missing size attribute sets null.
                userPreference.setReportWorkSpaceSize(reportWorkSpaceSize);
            }
            //############################################
            // <outputWorkSpaceSize>
            else if ("outputWorkSpaceSize".equals(tagName))
            {
                String outputWorkSpaceSize = element.attributeValue("size");
                userPreference.setOutputWorkSpaceSize(outputWorkSpaceSize);
            }            
            
            //############################################
            // <confirmDeletes>
            else if ("confirmDeletes".equals(tagName))
            {
                String enabled = element.attributeValue("enabled");
                // Boolean.valueOf gives true only for "true" in any letter case, so a missing or
                // different value gives false; the two viewer flags below follow the same rule.
                userPreference.setConfirmDeletes(Boolean.valueOf(enabled));
            }
            //################
            // <dateFormat>
            else if ("dateFormat".equals(tagName))
            {
                String pattern = element.attributeValue("pattern");
                userPreference.setDateFormat(pattern);
            }
            //################
            // <timeFormat>
            else if ("timeFormat".equals(tagName))
            {
                String pattern = element.attributeValue("pattern");
                userPreference.setTimeFormat(pattern);
            }
            //######################################
            // <automaticallyLaunchReportViewer>
            else if ("automaticallyLaunchReportViewer".equals(tagName))
            {
                String enabled = element.attributeValue("enabled");
                userPreference.setAutomaticallyLaunchReportViewer(Boolean.valueOf(enabled));
            }
            //######################################
            // <launchViewerInSeparateWindows>
            else if ("launchViewerInSeparateWindows".equals(tagName))
            {
                String enabled = element.attributeValue("enabled");
                userPreference.setLaunchViewerInSeparateWindows(Boolean.valueOf(enabled));
            }
            
            //######################################
            // <theme>
            else if ("theme".equals(tagName))
            {
                // The two-argument attributeValue supplies "blue" when the name attribute is
                // absent.
                userPreference.setTheme(element.attributeValue("name", "blue"));
            } 
            else if ("defaultDashboard".equals(tagName))
            {
                // Long.valueOf on a missing or non-numeric id throws NumberFormatException.
                userPreference.setDefaultDashboardId(Long.valueOf(element.attributeValue("id")));
            }

        }

        public void onEnd(ElementPath anElementPath)
        {}

        public UserPreference getUserPreference()
        {
            return userPreference;
        }

        public void reset()
        {
            // Dropping the instance makes the next root element create a new UserPreference
            // instead of clearing the old one.
            userPreference = null;
        }
    }

}
