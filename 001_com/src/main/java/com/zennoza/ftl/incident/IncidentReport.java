package com.zennoza.ftl.incident;

import com.zennoza.ftl.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * An XML report of an incident: its message, where and when it happened, the exceptions with
 * their stack traces and any extra information.
 * 
 * <pre>
 * &lt;incident-report message="..." date="..." host="..." process="..."&gt;
 *   &lt;exception&gt;stack trace&lt;/exception&gt;
 *   &lt;extra-info&gt;...&lt;/extra-info&gt;
 * &lt;/incident-report&gt;
 * </pre>
 */
public class IncidentReport {

	private static final Log log = LogFactory.getLog(IncidentReport.class);

	private String message;
	private Date date = new Date();
	private List<String> exceptionStrings = new ArrayList<String>();
	private List<ISupportsIncidentInfo> extraIncidentInfo = new ArrayList<ISupportsIncidentInfo>();

	public IncidentReport(String aMessage) {
		this(aMessage, null);
	}

	/**
	 * @param aThrowable
	 *            may be null
	 */
	public IncidentReport(String aMessage, Throwable aThrowable) {
		message = aMessage;
		if (aThrowable != null) {
			addExceptionString(getExceptionText(aThrowable));
		}
	}

	/**
	 * @return the stack trace of the throwable and its causes
	 */
	public static String getExceptionText(Throwable aThrowable) {
		return ExceptionUtils.getFullStackTrace(aThrowable);
	}

	public void addExceptionString(String anExceptionText) {
		exceptionStrings.add(anExceptionText);
	}

	public void addExtraIncidentInfo(ISupportsIncidentInfo anInfo) {
		extraIncidentInfo.add(anInfo);
	}

	public String getIncidentReportXml() {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("incident-report");
		root.addAttribute("message", message);
		root.addAttribute("date", String.valueOf(date));
		root.addAttribute("host", Util.getLocalHostNameFromCache());
		root.addAttribute("process", Util.getProcessName());
		for (Iterator<String> itor = exceptionStrings.iterator(); itor.hasNext();) {
			root.addElement("exception").addText(itor.next());
		}
		Element extraInfo = root.addElement("extra-info");
		for (Iterator<ISupportsIncidentInfo> itor = extraIncidentInfo.iterator(); itor.hasNext();) {
			try {
				itor.next().getIncidentInfo(extraInfo);
			} catch (RuntimeException e) {
				// a failing piece of information must not lose the report
				log.error("could not add incident info [" + e.getMessage() + "]", e);
				extraInfo.addElement("error").addText(getExceptionText(e));
			}
		}
		return doc.asXML();
	}
}
