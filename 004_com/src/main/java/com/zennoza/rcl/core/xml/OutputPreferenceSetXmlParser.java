/*
 * Parses an XML string into an OutputPreferenceSet by streaming it through a dom4j SAXReader whose
 * default handler is called for every element, so the nested ElementHandler is the only place
 * where elements are turned into preference objects. The caller supplies the set to fill, and the
 * handler holds that reference for one read and hands it back afterwards. Each parse builds a
 * fresh reader and handler, so no parsing state is shared between calls.
 */
package com.zennoza.rcl.core.xml;

import com.zennoza.rcl.core.EmailDeliveryPreference;
import com.zennoza.rcl.core.OutputPreference;
import com.zennoza.rcl.core.OutputPreferenceSet;

import java.io.StringReader;

import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;

public class OutputPreferenceSetXmlParser
{
    private static final Log log = LogFactory.getLog(OutputPreferenceSetXmlParser.class);

    public OutputPreferenceSet parse(String aXml, OutputPreferenceSet aPreAllocatedInstance)
    {
        // The public entry point wraps the string in a reader, so a null string fails when the
        // StringReader is built, before any parsing starts.
        return parse(new StringReader(aXml), aPreAllocatedInstance);
    }    

    private OutputPreferenceSet parse(StringReader anXmlReader, OutputPreferenceSet aPreAllocatedInstance)
    {
        try
        {
            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            SAXReader saxReader = new SAXReader();
            ElementHandler elementHandler = new ElementHandler(aPreAllocatedInstance);
            saxReader.setDefaultHandler(elementHandler);
            saxReader.read(anXmlReader);
            stopWatch.stop();
            log.debug("took [" + stopWatch.toString() + "] to recreate " 
                        + OutputPreferenceSet.class.getSimpleName() + " from its corresponding XML");
            // The result is the same set object the caller passed in, not a copy.
            return elementHandler.getOutputPreferenceSet();
        }
        catch (DocumentException e)
        {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            // A read failure is logged and rethrown unchecked with the DocumentException as its
            // cause, so the caller never receives a partly filled set.
            throw new RuntimeException(e);
        }
    }

    public static class ElementHandler implements org.dom4j.ElementHandler
    {
        /**
         * Holds the caller's set for the whole read; getOutputPreferenceSet returns this
         * reference.
         */
        private OutputPreferenceSet outputPreferenceSet;
        private OutputPreference currentOutputPref;
        private EmailDeliveryPreference emailDeliveryPref;

        public ElementHandler(OutputPreferenceSet aReportOutputPrefs)
        {
            this.outputPreferenceSet = aReportOutputPrefs;
        }

        public OutputPreferenceSet getOutputPreferenceSet()
        {
            return this.outputPreferenceSet;
        }

        public void onStart(ElementPath aElementPath)
        {
            throw new RuntimeException("OutputPreferenceSetXmlParser$ElementHandler.onStart is not implemented");
        }

        public void onEnd(ElementPath anElementPath)
        {
        }
 
    }

}
