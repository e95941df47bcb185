package com.zennoza.ftl.startup.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the start-up services file, validated against its schema:
 * 
 * <pre>
 * &lt;startupServices&gt;
 *   &lt;service class="com.acme.FirstStartupService"/&gt;
 *   &lt;service class="com.acme.SecondStartupService"/&gt;
 * &lt;/startupServices&gt;
 * </pre>
 * 
 * and starts the services in the order listed.
 */
public class StartupSvcManager {

	private static final Log log = LogFactory.getLog(StartupSvcManager.class);

	private List serviceClassNames = new ArrayList();
	private ClassLoader classLoader;
	private Map implicitParameters;

	/**
	 * @param aSchemaPath
	 *            the schema's system id, against which it resolves relative references
	 * @throws IOException
	 *             when the file or the schema is missing or unreadable
	 * @throws SAXException
	 *             when the file does not parse or is not valid
	 */
	public StartupSvcManager(InputStream aConfigStream, String aSchemaPath, InputStream aSchemaStream, ClassLoader aClassLoader,
			Map anImplicitParameters) throws IOException, SAXException {
		if (aConfigStream == null) {
			throw new IOException("no start-up services file");
		}
		if (aSchemaStream == null) {
			throw new IOException("no start-up services schema [" + aSchemaPath + "]");
		}
		classLoader = aClassLoader;
		implicitParameters = anImplicitParameters;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(
				new StreamSource(aSchemaStream, aSchemaPath)));
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler() {
				public void error(SAXParseException e) throws SAXException {
					throw e;
				}
			});
			NodeList services = builder.parse(aConfigStream).getDocumentElement().getElementsByTagName("service");
			for (int i = 0; i < services.getLength(); i++) {
				serviceClassNames.add(((Element) services.item(i)).getAttribute("class").trim());
			}
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Creates and initializes every service in the order listed. A service that fails does not
	 * stop the ones after it.
	 * 
	 * @throws MultipleSvcsFailedException
	 *             after the last service, when any failed
	 */
	public void startAllServices() throws MultipleSvcsFailedException {
		List failures = new ArrayList();
		StartupServiceContext context = new StartupServiceContext(implicitParameters);
		for (Iterator itor = serviceClassNames.iterator(); itor.hasNext();) {
			String eachClassName = (String) itor.next();
			log.info("starting service [" + eachClassName + "]");
			try {
				StartupService service = (StartupService) Class.forName(eachClassName, true, classLoader).newInstance();
				service.initialize(context);
			} catch (StartupSvcFailedException e) {
				failures.add(e);
			} catch (Throwable e) {
				failures.add(new StartupSvcFailedException("start-up service [" + eachClassName + "] failed [" + e + "]", e));
			}
		}
		if (!failures.isEmpty()) {
			throw new MultipleSvcsFailedException(failures);
		}
	}
}
