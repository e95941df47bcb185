package com.zennoza.rcl.core;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.SavedParameterValuesEnum;
import com.zennoza.rcl.crn.config.ICognosConfiguration;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.dom.DOMElement;
import org.springframework.util.Assert;

public class AddBookletDirective extends AbstractContentDirective implements IContentManipulationDirective {
	
	public static final Log log = LogFactory.getLog(AddBookletDirective.class);
    /**
     * XPath of the reportPages container that getTarget reports; applyToReport itself reaches the
     * same node through element() calls rather than through this string.
     */
    private static final String CONTAINER_X_PATH = "/report/layouts/layout/reportPages/";

    //
    // Instance fields.
    private String bookletReportPath;
    /**
     * Boxed, so equals and hashCode null-check it, though the setter only accepts a primitive;
     * true by default, so a TOC entry is added unless it is switched off.
     */
    private Boolean addToc = true;
    private String tocName = "Table of Contents";
    private String tocLabel;
    /**
     * Zero means unset for this field and the next two: applyToReport writes the matching
     * attribute only for a non-zero value, and it unboxes the value to compare, so each must be
     * non-null.
     */
    private Integer resetPageNumber = 0;
    private Integer resetPageCount = 0;
    private Integer startHeadingLevel = 0;
    /**
     * Only MERGE changes the output, adding parameterHandling="use"; the default IGNORE adds
     * nothing.
     */
    private SavedParameterValuesEnum savedParameterValues = SavedParameterValuesEnum.IGNORE;
    private String referenceName;
    private String styleRef;
    private String bookletSavePath;
    /**
     * Zero-based position among the existing report pages before which the booklet is inserted; -1
     * (the default) or null appends it at the end.
     */
    private Integer index = -1;
    /**
     * Style ref checked through FolderPathBuilderUtil to derive a save folder for the booklet
     * copy; like styleRef and bookletSavePath, it is neither serialized nor compared.
     */
    private String dynamicStyleRef;

    public String getDynamicStyleRef() {
		return dynamicStyleRef;
	}

	public void setDynamicStyleRef(String aDynamicStyleRef) {
		dynamicStyleRef = aDynamicStyleRef;
	}

	/**
     * @return Returns the bookletReportPath.
     */
    public String getBookletReportPath() {
        return this.bookletReportPath;
    }

    /**
     * @param aBookletReportPath
     *            The bookletReportPath to set.
     */
    public void setBookletReportPath(String aBookletReportPath) {
        this.bookletReportPath = aBookletReportPath;
    }

    /**
     * @return if a TOC is to be added or not
     */
    public boolean isAddToc() {
        return addToc;
    }

    /**
     * Set whether a TOC is to be added or not
     * 
     * @param aAddToc
     */
    public void setAddToc(boolean aAddToc) {
        this.addToc = aAddToc;
    }

    /**
     * @return The table of contents name.
     */
    public String getTocName() {
        return this.tocName;
    }

    /**
     * @param aTocName
     *            The table of contents name.
     */
    public void setTocName(String aTocName) {
        this.tocName = aTocName;
    }

    /**
     * The Toc Label 
     * @return
     */
    public String getTocLabel() {
        return tocLabel;
    }

    /**
     * @param aTocLabel
     *            The Toc Label
     */
    public void setTocLabel(String aTocLabel) {
        this.tocLabel = aTocLabel;
    }

    /**
     * @return Page number to reset
     */
    public Integer getResetPageNumber() {
        return resetPageNumber;
    }

    /**
     * @param aResetPageNumber
     *            Page number to reset
     */
    public void setResetPageNumber(Integer aResetPageNumber) {
        this.resetPageNumber = aResetPageNumber;
    }

    /**
     * @return Number of pages to reset to
     */
    public Integer getResetPageCount() {
        return resetPageCount;
    }

    /**
     * @param aResetPageCount
     *            Number of pages to reset to
     */
    public void setResetPageCount(Integer aResetPageCount) {
        this.resetPageCount = aResetPageCount;
    }

    /**
     * @return Start heading level
     */
    public Integer getStartHeadingLevel() {
        return startHeadingLevel;
    }

    /**
     * @param aStartHeadingLevel
     *            Start heading level
     */
    public void setStartHeadingLevel(Integer aStartHeadingLevel) {
        this.startHeadingLevel = aStartHeadingLevel;
    }

    /**
     * @return SavedParameterValuesEnum
     */
    public SavedParameterValuesEnum getSavedParameterValues() {
        return savedParameterValues;
    }

    /**
     * @param aSavedParameterValues
     *            SavedParameterValuesEnum
     */
    public void setSavedParameterValues(SavedParameterValuesEnum aSavedParameterValues) {
        this.savedParameterValues = aSavedParameterValues;
    }

    /**
     * @return reference name
     */
    public String getReferenceName() {
        return referenceName;
    }

    /**
     * @param aReferenceName
     *            refence name
     */
    public void setReferenceName(String aReferenceName) {
        this.referenceName = aReferenceName;
    }
    
    /**
     * @return style reference path
     */
    public String getStyleRef() {
        return styleRef;
    }

    /**
     * @param aStyleRef
     * 			  style reference path
     */
    public void setStyleRef(String aStyleRef) {
        this.styleRef = aStyleRef;
    }
    
    /**
     * @return path where booklet should be saved to
     */
    public String getBookletSavePath() {
        return bookletSavePath;
    }

    /**
     * @param aBookletSavePath
     * 			  path where booklet should be saved to
     */
    public void setBookletSavePath(String aBookletSavePath) {
        this.bookletSavePath = aBookletSavePath;
    }

    /**
     * @return Index
     */
    public Integer getIndex() {
        return this.index;
    }

    /**
     * @param aIndex
     *            Index
     */
    public void setIndex(Integer aIndex) {
        this.index = aIndex;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zennoza.rcl.core.IContentManipulationDirective#applyToReport(com.zennoza.rcl.crn.CrnReport)
     */
    public boolean applyToReport(CrnReport aReport) {
        Assert.hasText(this.bookletReportPath, "Booklet report path must be set.");

        //
        // Extract booklet (short) name (between the @name attribute).
        int startIndex = this.bookletReportPath.lastIndexOf("report[@name=") + 14;

        // startIndex skips the 14 characters of report[@name=' so that the name starts right after
        // the opening quote, and endIndex is the next quote. For example,
        // .../folder[@name='Sales']/report[@name='Q1'] yields Q1, because lastIndexOf picks the
        // last report segment. The path must put single quotes around the name.
        int endIndex = this.bookletReportPath.indexOf("'", startIndex);

        String reportName = this.bookletReportPath.substring(startIndex, endIndex);

        //
        // Get reference report pages node.
        Element root = aReport.getReportSpecDocument().getRootElement();
        // Assumes layouts/layout/reportPages exist; element() returns only the first child with
        // each name.
        Element reportPages = root.element("layouts").element("layout").element("reportPages");

        // Create new dom4j Element for booklet
        DOMElement element = new DOMElement("bookletItem");
        
        //check to see if they're trying to inset a booklet in a valid index
        if (this.index != null && this.index != -1 && this.index < reportPages.elements().size()) {
        	// create a new <reportPages>
        	DOMElement element2 = new DOMElement("reportPages");
        	// Rebuilds the page list into a fresh reportPages: when the loop reaches the child at
        	// position index, the booklet is added before that child's clone. For example, index 1
        	// over pages A, B, C gives A, booklet, B, C, and index 0 puts the booklet first.
        	List<Element> reportPages2 = reportPages.elements();
        	//go through the old Report Pages, if the index is less than the new page add it first....
        	for (Iterator i=reportPages2.iterator();i.hasNext();) {
        		Element subElem=(Element)i.next();
        		if (this.index.equals(reportPages2.indexOf(subElem))) {
        			element2.add(element);
        		}
				// Children are cloned because dom4j refuses to add a node that already has a
				// parent, and each original still belongs to the old reportPages.
				element2.add((Element) subElem.clone());
        	}
        	
        	// The old reportPages is removed and the rebuilt one is appended to layout, so later
        	// lookups by name, including the one in checkExistingToc, find the new one.
        	root.element("layouts").element("layout").remove(reportPages);
        	root.element("layouts").element("layout").add(element2);
        } else {
        	// A null or -1 index, or one at or past the child count, appends the booklet after all
        	// existing pages.
        	reportPages.add(element);
        }
        

		// The booklet element is already in the tree, so the attributes and children set from here
		// on land in the report directly. Without a referenceName, the name is booklet_ plus the
		// extracted short name, e.g. booklet_Q1.
		if (this.referenceName != null) {
			element.addAttribute("name", this.referenceName);
		} else {
			element.addAttribute("name", "booklet_" + reportName);
		}

        if (this.resetPageCount != 0) {
            element.addAttribute("resetPageCount", this.resetPageCount.toString());
        }
        if (this.resetPageNumber != 0) {
            element.addAttribute("resetPageNumber", this.resetPageNumber.toString());
        }
        if (this.startHeadingLevel != 0) {
            element.addAttribute("startHeadingLevel", this.startHeadingLevel.toString());
        }
        if (this.savedParameterValues.equals(SavedParameterValuesEnum.MERGE)) {
            element.addAttribute("parameterHandling", "use");
        }

        /* Event based booklet - overwrite path with mapped property if exists */
        if (this.dynamicStyleRef != null) {
            log.debug("Updating child booklet path for style ref [" + this.dynamicStyleRef + "]");
            // For a mapped style ref, the save folder is generated from the parent folder of
            // bookletReportPath and the style ref. The last path segment of bookletReportPath,
            // leading slash included, is then appended so the copy keeps the report's own name.
            // This overwrites the field, so the value persists into later calls.
            if (FolderPathBuilderUtil.isMappedStyleRef(this.dynamicStyleRef)) {
                this.bookletSavePath = FolderPathBuilderUtil.generateStyleRefFolder(
                    new ContentStorePath(this.bookletReportPath).getParent().toString(),
                    this.dynamicStyleRef
                );
                this.bookletSavePath = this.bookletSavePath + this.bookletReportPath.substring(
                	this.bookletReportPath.lastIndexOf("/"));
            } else {
                log.debug("Style ref not mapped as property for child booklet report.");
            }
        }

        /*
         * Add the path of the report to be used as the booklet. If bookletSavePath has been populated
         * then use that instead of bookletReportPath.
         */
        if (this.bookletSavePath != null) {
            // The booklet's reportPath points at the saved copy whenever a save path exists, so
            // the copy written at the end of this method is the report the booklet uses.
            element.addElement("reportPath").addAttribute("path", this.bookletSavePath);
        } else {
            element.addElement("reportPath").addAttribute("path", this.bookletReportPath);
        }

        // checkExistingToc runs before the entry is built, so a report without a matching TOC
        // gains one; the entry's refToc names that TOC.
        if (this.addToc) {

            // Ensure that we have a TOC so that report is valid.
            checkExistingToc(aReport, this.tocName);

            // Fill in TOC Entry (so report is valid).
            Element xtoc = element.addElement("TOCEntry").addAttribute("refToc", this.tocName);
            // The entry is a one-row table with three cells: the label, a dotted leader that
            // stretches to fill the width, and the page number.
            Element xtable = xtoc.addElement("contents").addElement("table");
            Element xrow = xtable.addElement("tableRows").addElement("tableRow").addElement("tableCells");
            Element xcell = xrow.addElement("tableCell");

            // The label falls back to the short report name, e.g. Q1, when no tocLabel is set.
            if (this.tocLabel != null) {
                xcell.addElement("contents").addElement("textItem").addElement("dataSource")
                        .addElement("staticValue").addText(this.tocLabel);
            } else {
                xcell.addElement("contents").addElement("textItem").addElement("dataSource")
                        .addElement("staticValue").addText(reportName);
            }

            xcell.addElement("style").addElement("CSS").addAttribute("value",
                    "white-space:nowrap; vertical-align:bottom;");

            xcell = xrow.addElement("tableCell");
            Element xblock = xcell.addElement("contents").addElement("block");
            // The empty static value gives the block content, while its dotted bottom border draws
            // the leader line.
            xblock.addElement("contents").addElement(
                    "textItem").addElement("dataSource").addElement("staticValue");
            xblock.addElement("style").addElement("CSS").addAttribute(
                    "value",
                    "border-bottom:1.5pt dotted black; margin-bottom:3px; margin-left:3px; margin-right:3px");
            xcell.addElement("style").addElement("CSS").addAttribute("value", "width:100%;");

            xcell = xrow.addElement("tableCell");
            // pageNumber() is a report expression evaluated when the report renders; maxCharacters
            // 4 caps how much of the number is shown.
            xcell.addElement("contents").addElement("textItem")
                    .addAttribute("maxCharacters", "4").addElement("dataSource").addElement(
                            "reportExpression").addText("pageNumber()");
            xcell.addElement("style").addElement("CSS").addAttribute("value",
                    "text-align:right;white-space:nowrap; vertical-align:bottom;");

            Element xstyle = xtable.addElement("style");
            xstyle.addElement("CSS").addAttribute("value", "border-collapse:collapse;width:100%");
            xstyle.addElement("defaultStyles").addElement("defaultStyle").addAttribute("refStyle", "tb");

            xtoc.addElement("style").addElement("CSS").addAttribute("value", "width:100%");

        }

        // A restyled copy is written only when both styleRef and bookletSavePath are set;
        // otherwise the booklet refers to the report at bookletReportPath.
        if (this.styleRef != null && this.bookletSavePath != null ) {
        	//save as in order to add the report ref stuff
        	ICognosConfigurationService aCognosConfiguration = (ICognosConfigurationService) AbstractRclAppContext.getAppContext().getBean("cognosConfigurationService");
            // The configuration service taken from the application context supplies the default
            // configuration, whose service-account facade loads the report from bookletReportPath.
            ICognosConfiguration cognosConfig = aCognosConfiguration.getDefaultConfiguration();
            CrnFacade crnFacade = cognosConfig.getServiceAccountCrnFacade();
            CrnReport bookletReport = CrnReport.loadFromCrn(this.bookletReportPath, crnFacade);
            
            Element root2 = bookletReport.getReportSpecDocument().getRootElement();

            // Existing classStyles and any reportStylesRef are removed from the copy. A new
            // reportStylesRef with runtime inclusion is then added, pointing at styleRef, so
            // styles come from that report when the copy runs.
            Element xe1 = root2.element("classStyles");
            root2.remove(xe1);
            xe1 = root2.element("reportStylesRef");
            if (xe1 != null) {
            	root2.remove(xe1);
            }
            
            Element rsr = root2.addElement("reportStylesRef");
            rsr.addAttribute("inclusion", "runTime");
            Element rp = rsr.addElement("reportPath").addAttribute("path", this.styleRef);
            ContentStorePath styleReportPath = new ContentStorePath(this.styleRef);
            String styleReportName = styleReportPath.getName();
    		
           	// The ReportName XML attribute carries the style report's name from the last segment
           	// of styleRef, with output set to no.
           	Element xmlAttribute = rp.addElement("XMLAttributes").addElement("XMLAttribute");
           	xmlAttribute.addAttribute("name", "ReportName");
           	xmlAttribute.addAttribute("value", styleReportName);
           	xmlAttribute.addAttribute("output", "no");
           	// saveAs writes the modified copy to bookletSavePath, the same path the booklet item
           	// already references.
           	bookletReport.saveAs(this.bookletSavePath);
        }
        
        // Never returns false; a failed step ends the method with an exception instead.
        return true;
    }

    /**
     * Checks existing TOC in Report
     * 
     * @param aReport
     *            Report to check within
     * @param aTocName
     *            TOC Name
     */
    private void checkExistingToc(CrnReport aReport, String aTocName) {

        Document xmlDocument = aReport.getReportSpecDocument();

        // Searches every TOC under any layout for a tocName attribute equal to aTocName; the first
        // match ends the method and leaves the report unchanged.
        List elements = xmlDocument.selectNodes("/report/layouts/layout//TOC/@tocName");
        for (Iterator i = elements.iterator(); i.hasNext();) {
            Attribute element = (Attribute) i.next();

            if (aTocName.equals(element.getValue())) {
                // We've found our TOC, and thus don't do anything else.
                return;
            }
        }

        // Create new report page to hold TOC (and save it to the report.
        Element root = xmlDocument.getRootElement();
        Element reportPages = root.element("layouts").element("layout").element("reportPages");
        List<Element> pages = reportPages.elements();
        // With no match, a new page named toc_page1 holding a TOC of that name is built; adding it
        // at index 0 of the live list from elements() makes it the first report page.
        Element cognosToc = DocumentHelper.createElement("page");
        cognosToc.addAttribute("name", "toc_page1");
        cognosToc.addElement("pageBody").addElement("contents").addElement("TOC").addAttribute(
                "tocName", aTocName);
        pages.add(0, cognosToc);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zennoza.rcl.core.AbstractContentDirective#getType()
     */
    public String getType() {
        return ContentDirectiveTypeEnum.ADD_BOOKLET.getName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zennoza.rcl.core.IContentManipulationDirective#getEnumType()
     */
    public ContentDirectiveTypeEnum getEnumType() {
        return ContentDirectiveTypeEnum.ADD_BOOKLET;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zennoza.rcl.core.AbstractContentDirective#getTarget()
     */
    public ContentLocator getTarget() {
        // Each call builds a new locator from the fixed reportPages XPath.
        return new ContentLocator(CONTAINER_X_PATH);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zennoza.rcl.core.AbstractContentDirective#toDomElement(org.dom4j.Branch)
     */
    public Element toDomElement(Branch aParent) {
        // Same precondition as applyToReport.
        Assert.hasText(this.bookletReportPath, "Booklet report path must be set.");

        // Null strings become empty attributes. The numeric fields, addToc, savedParameterValues
        // and index are written with toString or getName, so they must be non-null.
        // bookletSavePath, styleRef and dynamicStyleRef are not written.
        Element addBookletRoot = aParent.addElement("addBooklet").
        addAttribute("tocName", this.tocName != null ? this.tocName : "")
                .addAttribute("tocLabel", this.tocLabel != null ? this.tocLabel : "")
                .addAttribute("addToc", this.addToc.toString())
                .addAttribute("resetPageCount", this.resetPageCount.toString())
                .addAttribute("resetPageNumber", this.resetPageNumber.toString())
                .addAttribute("startHeadingLevel", this.startHeadingLevel.toString())
                .addAttribute("savedParameterValues", this.savedParameterValues.getName())
                .addAttribute("referenceName", this.referenceName != null ? this.referenceName : "")
                .addAttribute("index", this.index.toString());
        
        Element bookletReportPathRoot = addBookletRoot.addElement("bookletReportPath");
        // The path goes into CDATA, so its quotes and brackets, as in report[@name='Q1'], stay
        // unescaped.
        bookletReportPathRoot.addCDATA(this.bookletReportPath);

        return addBookletRoot;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals an AddBookletDirective.
        if (o == null || getClass() != o.getClass()) return false;

        AddBookletDirective that = (AddBookletDirective) o;

        // Ten settings are compared; bookletSavePath, styleRef and dynamicStyleRef are ignored,
        // matching hashCode.
        if (tocName != null ? !tocName.equals(that.tocName) : that.tocName != null) return false;
        if (tocLabel != null ? !tocLabel.equals(that.tocLabel) : that.tocLabel != null) return false;
        if (bookletReportPath != null ? !bookletReportPath.equals(that.bookletReportPath) : that.bookletReportPath != null)
            return false;
        if (addToc != null ? !addToc.equals(that.addToc) : that.addToc != null) return false;
        if (resetPageCount != null ? !resetPageCount.equals(that.resetPageCount) : that.resetPageCount != null)
            return false;
        if (resetPageNumber != null ? !resetPageNumber.equals(that.resetPageNumber) : that.resetPageNumber != null)
            return false;
        if (startHeadingLevel != null ? !startHeadingLevel.equals(that.startHeadingLevel) : that.startHeadingLevel != null)
            return false;
        if (savedParameterValues != null ? !savedParameterValues.equals(that.savedParameterValues) : that.savedParameterValues != null)
            return false;

        if (referenceName != null ? !referenceName.equals(that.referenceName) : that.referenceName != null)
            return false;
        
        if (index != null ? !index.equals(that.index) : that.index != null)
            return false;

        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        int result;
        // Combines the same ten fields as equals by multiplying by 31 at each step, with null
        // contributing 0.
        result = (bookletReportPath != null ? bookletReportPath.hashCode() : 0);
        result = 31 * result + (tocName != null ? tocName.hashCode() : 0);
        result = 31 * result + (tocLabel != null ? tocLabel.hashCode() : 0);
        // String.valueOf never returns null, so addToc always contributes the hash of "true",
        // "false" or "null"; equal Boolean values give equal strings, which keeps this consistent
        // with equals.
        result = 31 * result + (String.valueOf(addToc) != null ? String.valueOf(addToc).hashCode() : 0);
        result = 31 * result + (resetPageCount != null ? resetPageCount.hashCode() : 0);
        result = 31 * result + (resetPageNumber != null ? resetPageNumber.hashCode() : 0);
        result = 31 * result + (startHeadingLevel != null ? startHeadingLevel.hashCode() : 0);
        result = 31 * result + (savedParameterValues != null ? savedParameterValues.hashCode() : 0);
        result = 31 * result + (referenceName != null ? referenceName.hashCode() : 0);
        result = 31 * result + (index != null ? index.hashCode() : 0);
        return result;
    }

}
