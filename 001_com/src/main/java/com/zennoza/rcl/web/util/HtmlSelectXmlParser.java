/*
 * Turns XML that describes an HTML select into a list of Struts LabelValueBean options.
 * parseHtmlSelectXml runs a dom4j SAXReader with a new parser object as its default handler, so no
 * state is shared between calls. A select element starts a new list, and value and text elements
 * record their text as they close. Each closing option element then appends a bean built from the
 * recorded label and value.
 */
package com.zennoza.rcl.web.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.util.LabelValueBean;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class HtmlSelectXmlParser implements ElementHandler {

    private static final Log log = LogFactory.getLog(HtmlSelectXmlParser.class);

    private List options;
    private String label;
    private String value;

    /**
     * Protected, so callers outside the package and its subclasses go through parseHtmlSelectXml.
     */
    protected HtmlSelectXmlParser() {
    }

    public static List parseHtmlSelectXml(String aXml) {
        // Null or empty input gives an empty list without parsing.
        if (aXml == null || aXml.length() == 0) {
            return new ArrayList(0);
        }
        HtmlSelectXmlParser parser = new HtmlSelectXmlParser();
        SAXReader saxReader = new SAXReader();
        // never resolve external entities or DTDs
        saxReader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String aPublicId, String aSystemId) {
                return new InputSource(new StringReader(""));
            }
        });
        StringReader xmlReader = new StringReader(aXml);
        saxReader.setDefaultHandler(parser);
        try {
            saxReader.read(xmlReader);
        } catch (DocumentException e) {
            log.error("exception occurred ["+e.getMessage()+"]",e);
            // A parse failure is logged and rethrown unchecked, so callers get either options or
            // an exception.
            throw new RuntimeException(e);
        }
        return parser.options;
    }

    public void onStart(ElementPath anElementPath) {
        Element element = anElementPath.getCurrent();
        String elementName = element.getName();
        // Each select start replaces the list, so with several select elements only the options
        // after the last one are returned.
        if ("select".equals(elementName)) {
            this.options = new ArrayList();
        }
    }

    /**
     * Handlers fire when an element closes, so an option's value and text children are recorded
     * before the option itself closes: <option><text>One</text><value>1</value></option> gives
     * label One and value 1, whichever child comes first.
     */
    public void onEnd(ElementPath anElementPath) {
        Element element = anElementPath.getCurrent();
        String elementName = element.getName();
        if ("value".equals(elementName)) {
            this.value = element.getText();
        } else if ("text".equals(elementName)){
            this.label = element.getText();
        } else if ("option".equals(elementName)) {
            options.add(new LabelValueBean(this.label, this.value));
        }
    }
}
