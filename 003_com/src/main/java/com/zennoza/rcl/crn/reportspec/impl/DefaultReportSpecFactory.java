/*
 * Parses report spec XML from a string or a byte stream into a dom4j Document. It wraps that
 * Document in a version-specific spec class chosen by the default namespace. The namespace is read
 * first and then blanked in the text, so the version classes can query with unprefixed XPath;
 * getReportSpecXml later writes the namespace back. The stream overloads decode bytes to a string
 * and delegate to the string overload, and read or parse failures are logged and rethrown
 * unchecked.
 */
package com.zennoza.rcl.crn.reportspec.impl;

import com.zennoza.rcl.crn.reportspec.IReportSpec;
import com.zennoza.rcl.crn.reportspec.IReportSpecFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class DefaultReportSpecFactory implements IReportSpecFactory {

    private static final Log log = LogFactory.getLog(DefaultReportSpecFactory.class);

    @Override
    public IReportSpec createReportSpec(String aReportSpecXml) {
        Validate.notNull(aReportSpecXml);

        try {

            // Takes the first default namespace declaration. When there is none, it uses a
            // namespace recorded in the text as ORIGINAL NAMESPACE: [...]. If both are absent,
            // namespace stays null and the V11 default below applies.
            String namespace = StringUtils.substringBetween(aReportSpecXml, "xmlns=\"", "\"");
            if (StringUtils.isEmpty(namespace)) {
                namespace = StringUtils.substringBetween(aReportSpecXml, "ORIGINAL NAMESPACE: [", "]");
            }
            // Empties only the first default xmlns value, stopping at its closing quote. If the
            // namespace stayed, elements would be in it and the unprefixed XPath in the spec
            // classes would match nothing.
            String spec = aReportSpecXml.replaceFirst("xmlns=\".*?\"", "xmlns=\"\"");
            String xmlDecl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
            // Only this exact declaration string is removed, along with the whitespace after it.
            // Declarations written any other way are left for the parser.
            if (spec.startsWith(xmlDecl)) {
                spec = StringUtils.substringAfter(spec, xmlDecl);
                spec = StringUtils.stripStart(spec, "\r\n\t ");
            }

            InputSource is = new InputSource(new StringReader(spec));
            SAXReader reader = new SAXReader();
            // do not resolve external entities or DTDs
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document specDocument = reader.read(is);
            return getReportSpecification(specDocument, namespace);
        } catch (Exception e) {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public IReportSpec createReportSpec(InputStream aReportSpecXmlStream, String aEncoding, boolean aCloseStream) {
        Validate.notNull(aReportSpecXmlStream, "The Supplied Stream parameter was null (aReportSpecXmlStream), this is not allowed.");

        // A null encoding means UTF-8. An unknown charset name raises
        // UnsupportedEncodingException, which is an IOException, and is wrapped like a read
        // failure.
        String s = aEncoding != null ? aEncoding : "UTF-8";
        try {
            String encoding = s;
            String xmlString = new String(IOUtils.toByteArray(aReportSpecXmlStream), encoding);
            return createReportSpec(xmlString);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        } finally {
            // Closes only when the caller asked to, whether or not reading succeeded.
            if (aCloseStream) {
                IOUtils.closeQuietly(aReportSpecXmlStream);
            }
        }
    }


    @Override
    public IReportSpec createReportSpec(InputStream aReportSpecXmlStream) {
        // This overload always closes the stream.
        return createReportSpec(aReportSpecXmlStream, "UTF-8", true);
    }


    /**
     * Matches by exact string, trailing slash included. Both 2.0 and 3.0 give V3ReportSpec, and
     * null or any unlisted namespace such as .../12.0/ gives V11ReportSpec with an info log.
     */
    public IReportSpec getReportSpecification(Document aReportSpecDocument, String aNamespace) {


        if ("http://developer.cognos.com/schemas/report/6.0/".equals(aNamespace)) {
            return new V6ReportSpec(aReportSpecDocument);
        } else if ("http://developer.cognos.com/schemas/report/4.0/".equals(aNamespace)) {
            return new V4ReportSpec(aReportSpecDocument);
        } else if ("http://developer.cognos.com/schemas/report/5.0/".equals(aNamespace)) {
            return new V5ReportSpec(aReportSpecDocument);
        } else if ("http://developer.cognos.com/schemas/report/2.0/".equals(aNamespace)) {
            return new V3ReportSpec(aReportSpecDocument);
        } else if ("http://developer.cognos.com/schemas/report/3.0/".equals(aNamespace)) {
            return new V3ReportSpec(aReportSpecDocument);
        } else if ("http://developer.cognos.com/schemas/report/7.0/".equals(aNamespace)) {
            return new V7ReportSpec(aReportSpecDocument);
        } else if ("http://developer.cognos.com/schemas/report/8.0/".equals(aNamespace)) {
            return new V8ReportSpec(aReportSpecDocument);
        } else if ("http://developer.cognos.com/schemas/report/9.0/".equals(aNamespace)) {
            return new V9ReportSpec(aReportSpecDocument);
        } else if ("http://developer.cognos.com/schemas/report/10.0/".equals(aNamespace)) {
            return new V10ReportSpec(aReportSpecDocument);
        } else if ("http://developer.cognos.com/schemas/report/11.0/".equals(aNamespace)) {
            return new V11ReportSpec(aReportSpecDocument);
        } else {
            log.info("Encountered unmapped namespace [" + aNamespace + "], default to latest report spec version [http://developer.cognos.com/schemas/report/11.0/]");
            return new V11ReportSpec(aReportSpecDocument);
        }

    }


}
