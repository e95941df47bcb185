/*
 * Holds the state of a dialog that pages through a list of values and lets the user pick some of
 * them. Struts fills the fields from request parameters, and reset restores most of them to known
 * defaults before each fill. Two setters do more than store a value. Setting a result copies its
 * page number into currentPageNumber, and setting selectedXml parses that XML into the
 * selectedItems collection. The cascade context is kept as raw XML and is parsed again each time
 * getCascadeContext is read.
 */
package com.zennoza.rcl.web.prompts;

import com.zennoza.rcl.service.CascadeContext;
import com.zennoza.rcl.service.ParameterValueResult;
import com.zennoza.rcl.web.framework.AbstractCredentialsAndSettingsForm;
import com.zennoza.rcl.web.util.HtmlSelectXmlParser;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.ServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMapping;

public class QueryItemValuePickerDialogForm extends AbstractCredentialsAndSettingsForm {

    private static final Log log = LogFactory.getLog(QueryItemValuePickerDialogForm.class);

    private String filterType;
    private String filterBy;

    private String packagePath;
    private String queryItemRef;
    private String displayValueRef;
    private String extraParams;
    private boolean isMultiSelect;

    private String[] availableValues;

    /**
     * start and limit are plain longs that reset sets to zero; nothing in this form ties them to
     * itemsPerPage or to the page numbers.
     */
    private long start;
    private long limit;

    private int itemsPerPage;
    private int currentPageNumber;
    private int skipToPage;

    private ParameterValueResult paramValueResult;

    private String[] selectedValues;
    /**
     * Package-private, so classes in the same package can read it directly; reset puts it back to
     * 1000 before each bind.
     */
    int maxNumberOfSelections;

    private String selectedXml;

    private String cascadeContextXml;

    /**
     * Starts as an empty list rather than null, so getSelectedItems returns an empty collection
     * until setSelectedXml or setSelectedItems stores something else.
     */
    private Collection selectedItems = new ArrayList();

    /**
     * Clears strings and arrays to null and counters to zero, turns multi-select back on, replaces
     * the selection list with a fresh empty one and sets the selection cap to 1000.
     * paramValueResult is not touched here, so a result set on an earlier request stays in place.
     */
    public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest) {
        super.reset(aActionMapping, aServletRequest);
        filterType = null;
        filterBy = null;

        queryItemRef = null;
        displayValueRef = null;
        packagePath = null;

        availableValues = null;

        selectedValues = null;
        selectedXml = null;
        selectedItems = new ArrayList();

        isMultiSelect = true;
        
        itemsPerPage = 0;
        currentPageNumber = 0;
        skipToPage = 0;
        
        start = 0;
        limit = 0;
        extraParams = null;
        
        cascadeContextXml = null;
        
        maxNumberOfSelections = 1000;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long aStart) {
        start = aStart;
    }

    public long getLimit() {
        return limit;
    }

    public void setLimit(long aLimit) {
        limit = aLimit;
    }

    public String getFilterBy() {
        return filterBy;
    }

    /**
     * An empty string is stored as null, so a blank filter field reads the same as no filter at
     * all. Whitespace such as " " is not blank by this test and is kept as given.
     */
    public void setFilterBy(String aFilterBy) {
        filterBy = aFilterBy;
        if(filterBy != null && "".equals(filterBy)) {
            filterBy = null;
        }
    }

    public String getQueryItemRef() {
        return queryItemRef;
    }

    public void setQueryItemRef(String aQueryItemRef) {
        queryItemRef = aQueryItemRef;
    }

    public String getDisplayValueRef() {
        return displayValueRef;
    }

    public void setDisplayValueRef(String aDisplayValueRef) {
        displayValueRef = aDisplayValueRef;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public void setPackagePath(String aPackagePath) {
        packagePath = aPackagePath;
    }

    public boolean isMultiSelect() {
        return isMultiSelect;
    }

    public void setMultiSelect(boolean aMultiSelect) {
        isMultiSelect = aMultiSelect;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String aFilterType) {
        filterType = aFilterType;
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public void setItemsPerPage(int aItemsPerPage) {
        itemsPerPage = aItemsPerPage;
    }

    public ParameterValueResult getParamValueResult() {
        return paramValueResult;
    }

    /**
     * Keeps currentPageNumber in step with the result: storing a result whose page number is 3
     * sets currentPageNumber to 3. A null result is stored, but currentPageNumber keeps its
     * earlier value.
     */
    public void setParamValueResult(ParameterValueResult aParamValueResult) {
        paramValueResult = aParamValueResult;
        if(paramValueResult != null) {
            setCurrentPageNumber(paramValueResult.getPageNumber());
        }
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(int aCurrentPageNumber) {
        currentPageNumber = aCurrentPageNumber;
    }

    public int getSkipToPage() {
        return skipToPage;
    }

    public void setSkipToPage(int aSkipToPage) {
        skipToPage = aSkipToPage;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(String aExtraParams) {
        extraParams = aExtraParams;
    }

    public String[] getAvailableValues() {
        return availableValues;
    }

    public void setAvailableValues(String[] aAvailableValues) {
        availableValues = aAvailableValues;
    }

    public String[] getSelectedValues() {
        return selectedValues;
    }

    public void setSelectedValues(String[] aSelectedValues) {
        selectedValues = aSelectedValues;
    }

    public String getSelectedXml() {
        return selectedXml;
    }

    /**
     * Parses on every call and replaces whatever collection selectedItems held before. The parser
     * alone decides what a null or malformed XML string turns into.
     */
    public void setSelectedXml(String aSelectedXml) {
        this.selectedXml = aSelectedXml;
        setSelectedItems(HtmlSelectXmlParser.parseHtmlSelectXml(selectedXml));
    }

    public Collection getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(Collection aSelectedItems) {
        this.selectedItems = aSelectedItems;
    }

    public String getCascadeContextXml() {
        return cascadeContextXml;
    }

    public void setCascadeContextXml(String aCascadeContextXml) {
        cascadeContextXml = aCascadeContextXml;
    }
    
    /**
     * Builds a new CascadeContext on every call, with no caching. Null, empty or whitespace-only
     * XML, for example "  ", gives an empty context and is never handed to the parser.
     */
    public CascadeContext getCascadeContext() {
        return (cascadeContextXml != null && cascadeContextXml.trim().length() > 0) ? CascadeContext.parseFromXml(cascadeContextXml) : new CascadeContext();
    }

    public int getMaxNumberOfSelections() {
        return maxNumberOfSelections;
    }

    public void setMaxNumberOfSelections(int aMaxNumberOfSelections) {
        maxNumberOfSelections = aMaxNumberOfSelections;
    }
}
