/*
 * Defines the fixed set of report output formats as registered constants. Each constant carries a
 * display label, a Cognos value, a file extension, a MIME type and a rule that decides whether a
 * report supports it. check() and upgrade() replace either Excel format with the Excel Web Archive
 * format when the environment reports version 10.1 or later. The remaining methods are lookups and
 * yes/no tests against particular constants.
 */
package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.RclEnvironment;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Enumeration class corresponding to the output formats supported by CRN.
 */
public class OutputFormatEnum extends AbstractEnum {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared zero-length array, usable when a typed array of formats is needed, for example as a
	 * toArray target.
	 */
	public static final OutputFormatEnum[] EMPTY_FORMAT_ARRAY = new OutputFormatEnum[0];

	/**
	 * Non-static so that each instance can reach its enclosing format through
	 * OutputFormatEnum.this.
	 */
	private abstract class CompatiblityFunctoid implements Serializable {
		public abstract boolean check();
		public abstract OutputFormatEnum upgrade();
	}

	/**
	 * check() fails only when the format is XLS or singleXLS and the scalar version is a number of
	 * at least 10.1. Float.equals treats NaN as equal to NaN, unlike ==, so an unknown version
	 * (NaN) leaves the format valid. For example, XLS with 10.2 upgrades to XLWA, XLS with 8.4
	 * stays XLS, and HTML always stays HTML.
	 */
	private final CompatiblityFunctoid EXCEL_C10_COMPATIBLITY = new CompatiblityFunctoid() {
		public boolean check() {
			boolean valid = true;
			OutputFormatEnum original = OutputFormatEnum.getEnum(OutputFormatEnum.this.getName());
			if (original.isSingleXLS() || original.isXls()) {
				Float fVersion = RclEnvironment.getScalarCognosVersion();
				if (!fVersion.equals(Float.NaN)) {
					if (fVersion.floatValue() >= 10.1) {
						valid=false;
					}
				}
			}
			return valid;
		}
		public OutputFormatEnum upgrade() {
			return check() ? OutputFormatEnum.getEnum(OutputFormatEnum.this.getName()) : XLWA;
		}
	};
	
	private abstract static class SupportFunctoid {
		public abstract boolean isSupported(CrnReport aReport);
	}

	/**
	 * Must be declared above the constants: static fields initialise in source order, and the
	 * constants read it while they are constructed.
	 */
	private static final SupportFunctoid SUPPORT_ALL = new SupportFunctoid() {
		public boolean isSupported(CrnReport aReport) { return true; }
	};

	private static final SupportFunctoid SUPPORT_ONLY_SINGLE_QUERIES = new SupportFunctoid() {
		public boolean isSupported(CrnReport aReport) { return OutputFormatEnum.hasOnlyOneBiQuery(aReport); }
	};

	/**
	 * A null list and a list of any length other than one both count as unsupported.
	 */
	private static boolean hasOnlyOneBiQuery(CrnReport aReport) {
		List reportElements = aReport.getBiQueryElements();
		return reportElements != null && reportElements.size() == 1;
	}

	/**
	 * The numeric values run from 0 to 13 without gaps. PAGED_HTML shares the Cognos value "HTML"
	 * with HTML, and XLS, singleXLS and XLWA share the extension "xls".
	 */
	public static final OutputFormatEnum HTML =
		new OutputFormatEnum("HTML", 0, "HTML", "HTML", "html", "text/html", SUPPORT_ALL);
	public static final OutputFormatEnum PDF =
		new OutputFormatEnum("PDF", 1, "PDF","PDF", "pdf", "application/pdf", SUPPORT_ALL);
	public static final OutputFormatEnum XML =
		new OutputFormatEnum("XML", 2, "XML", "XML", "xml", "application/xml", SUPPORT_ALL);
	public static final OutputFormatEnum XLS =
		new OutputFormatEnum("XLS", 3, "Excel (Multi-Worksheet)","XLS", "xls", "application/vnd.ms-excel", SUPPORT_ALL);
	public static final OutputFormatEnum CSV =
		new OutputFormatEnum("CSV", 4, "CSV", "CSV", "csv", "text/csv", SUPPORT_ALL);
	public static final OutputFormatEnum singleXLS =
		new OutputFormatEnum("singleXLS", 5, "Excel", "singleXLS", "xls", "application/vnd.ms-excel", SUPPORT_ALL);
	public static final OutputFormatEnum XHTML =
		new OutputFormatEnum("XHTML", 6, "XHTML", "XHTML", "xhtml", "application/xml", SUPPORT_ALL);
	public static final OutputFormatEnum HTMLFragment =
		new OutputFormatEnum("HTMLFragment", 7, "HTMLFragment", "HTMLFragment", "html", "text/html", SUPPORT_ALL);
	public static final OutputFormatEnum XLWA =
		new OutputFormatEnum("XLWA", 8, "Excel Web Archive","XLWA", "xls", "application/vnd.ms-excel", SUPPORT_ALL);
	public static final OutputFormatEnum MHTML =
		new OutputFormatEnum("MHT", 9, "MHTML", "MHT", "mht", "multipart/related", SUPPORT_ALL);
	public static final OutputFormatEnum spreadsheetML =
		new OutputFormatEnum("spreadsheetML", 10, "spreadsheetML", "spreadsheetML", "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", SUPPORT_ALL);
	public static final OutputFormatEnum layoutDataXML =
		new OutputFormatEnum("layoutDataXML", 11, "layoutDataXML", "layoutDataXML", "xml", "application/xml", SUPPORT_ALL);
	public static final OutputFormatEnum PAGED_HTML =
		new OutputFormatEnum("PAGED_HTML", 12, "Paged HTML", "HTML", "html", "text/html", SUPPORT_ALL);
	public static final OutputFormatEnum XLSX_DATA =
		new OutputFormatEnum("xlsxData", 13, "Excel 2007", "xlsxData", "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", SUPPORT_ALL);
	private final transient SupportFunctoid supportFunctoid;
	private String displayValue;
	private String cognosValue;
	private String fileExtension;
	private String mimeType;

	public OutputFormatEnum(
		String aName,
		int aValue,
		String aDisplayValue,
		String aCognosValue,
		String aFileExtension,
		String aMimeType,
		SupportFunctoid aSupportFunctoid
	) {
		super(aName, aValue);
		this.supportFunctoid = aSupportFunctoid;
		this.displayValue = aDisplayValue;
		this.cognosValue = aCognosValue;
		this.fileExtension = aFileExtension;
		this.mimeType = aMimeType;
	}

	/**
	 * This form leaves cognosValue null and always uses SUPPORT_ALL.
	 */
	public OutputFormatEnum(String aName, int aValue, String aDisplayValue, String aFileExtension, String aMimeType) {
		super(aName, aValue);
		this.supportFunctoid = SUPPORT_ALL;
		this.displayValue = aDisplayValue;
		this.fileExtension = aFileExtension;
		this.mimeType = aMimeType;
	}

	public static OutputFormatEnum getEnum(String aOutputFormat) {
		return (OutputFormatEnum) getEnum(OutputFormatEnum.class, aOutputFormat);
	}
	
	public String getDisplayValue() {
		return this.displayValue;
	}

	public static Map getEnumMap() {
		return getEnumMap(OutputFormatEnum.class);
	}

	public static List getEnumList() {
		return getEnumList(OutputFormatEnum.class);
	}

	public static Iterator iterator() {
		return iterator(OutputFormatEnum.class);
	}

	public boolean isPdf() { return equals(PDF); }
	public boolean isXml() { return equals(XML); }
	public boolean isHtml() { return equals(HTML); }
	public boolean isXls() { return equals(XLS); }
	public boolean isSingleXLS() { return equals(singleXLS); }
	public boolean isCsv() { return equals(CSV); }
	public boolean isXlsxData() { return equals(XLSX_DATA); }
	public boolean isMhtml() { return equals(MHTML); }
	public boolean isXhtml() { return equals(XHTML); }
	public boolean isHtmlFragment() { return equals(HTMLFragment); }
	public boolean isXlwa() { return equals(XLWA); }
	/**
	 * Performs the same test as isXlsxData.
	 */
	public boolean isXlsData() { return equals(XLSX_DATA); }

	public boolean isSupported(CrnReport aReport) {
		return supportFunctoid.isSupported(aReport);
	}
	
	public boolean check() {
		return EXCEL_C10_COMPATIBLITY.check();
	}

	public OutputFormatEnum upgrade() {
		return EXCEL_C10_COMPATIBLITY.upgrade();
	}

	/**
	 * Returns the label rather than the name, for example "Excel (Multi-Worksheet)" for XLS.
	 */
	public String toString() {
		return getDisplayValue();
	}

	public static String toJsObject() { return HTML.getDefaultJsObject(); }
	/**
	 * These static lookups go through the HTML instance because the default parsing helpers are
	 * instance methods.
	 */
	public static OutputFormatEnum parseFromName(String aName) { return (OutputFormatEnum) HTML.defaultParseFromName(aName); }
	public static OutputFormatEnum parseFromValue(int aValue) { return (OutputFormatEnum) HTML.defaultParseFromValue(aValue); }
	public String getFileExtension() { return fileExtension; }
	public String getMimeType() { return mimeType; }
	public String getCognosValue() { return cognosValue; }
	/**
	 * True only for the four HTML-based formats: HTML, HTMLFragment, XHTML and PAGED_HTML.
	 */
	public boolean isRequiresChartImageUrlRewrites() { return HTML.equals(this) || HTMLFragment.equals(this) || XHTML.equals(this) || PAGED_HTML.equals(this); }
	/**
	 * True only for PDF and CSV.
	 */
	public boolean isBase64EncodedForNonSavedOutput() { return PDF.equals(this) || CSV.equals(this);	}
}
