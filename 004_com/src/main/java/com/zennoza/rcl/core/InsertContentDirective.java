package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.SortEnum;
import com.zennoza.rcl.crn.config.EnumerationAdapter;
import com.zennoza.rcl.crn.reportspec.AbstractCrnChart;
import com.zennoza.rcl.crn.reportspec.CrnCrosstab;
import com.zennoza.rcl.crn.reportspec.CrnList;
import com.zennoza.rcl.crn.reportspec.RelationalInsertionPointEnum;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * Captures, stores, and applies instructions for inserting content (list columns, chart and crosstab items)
 * into a report.  The target report is supplied at the time of the instance method call, so this object
 * does *not* maintain state about the referenced Cognos report objects (except via Xpaths/refnums).
 */
@XmlRootElement
public class InsertContentDirective extends AbstractContentDirective {

    private static final Log log = LogFactory.getLog(InsertContentDirective.class);

    private static final long serialVersionUID = 1L;

    /**
     * XPath of the list, chart or crosstab that receives the item; it is looked up again on every
     * applyToReport call.
     */
    private String containerXpath;
    private String insertRelativeToRef;                   // refNum to do the relational insert "A  inserted relative to B" like B.(A).C
    private RelationalInsertionPointEnum insertRelation;  // where to insert relative to insertRelativeToRef
    private String newColumnName;     // new column refNum like A
    private String newColumnExpression;
    /**
     * These defaults (NONE, NONE, DONT_SORT) hold only after the no-arg constructor; the full
     * constructor overwrites them with its arguments, even null ones.
     */
    private RegularAggregateEnum regularAggregate = RegularAggregateEnum.NONE;
    private AggregateFunctionEnum summaryFunction = AggregateFunctionEnum.NONE;
    private SortEnum sort = SortEnum.DONT_SORT;
    private String css;
    /**
     * Chooses the branch in applyToReport; null is handled like LIST_COLUMN there and in
     * summaryRowDirty.
     */
    private ModifiableContentTypeEnum contentType;

    public InsertContentDirective(
            String aContainerXpath,
            String aInsertRelativeToRef,
            RelationalInsertionPointEnum aInsertRelation,
            String aNewColumnName,
            String aNewColumnExpression,
            RegularAggregateEnum aRegularAggregate,
            AggregateFunctionEnum aSummaryFunction,
            SortEnum aSort,
            String aCss,
            ModifiableContentTypeEnum aContentType ) {
        containerXpath = aContainerXpath;
        insertRelativeToRef = aInsertRelativeToRef;
        insertRelation = aInsertRelation;
        newColumnName = aNewColumnName;
        newColumnExpression = aNewColumnExpression;
        regularAggregate = aRegularAggregate;
        summaryFunction = aSummaryFunction;
        sort = aSort;
        css = aCss;
        contentType = aContentType;
    }

    /**
     * JAXB needs a no-arg constructor; contentType stays null here, so applyToReport takes the
     * list branch unless a setter changes it.
     */
    public InsertContentDirective() {}

    @Deprecated //replaced with more strongly typed enum version
    public String getType() { return ContentDirectiveTypeEnum.INSERT.getName(); }

    public ContentDirectiveTypeEnum getEnumType() {
    	return ContentDirectiveTypeEnum.INSERT;
    }

    /**
     * Locates the result by container XPath plus the new item's name, e.g. ("//list[1]",
     * "Revenue"), not by the relative ref.
     */
    public ContentLocator getTarget() {
        return new ContentLocator(containerXpath, newColumnName);
    }

    /**
     * Returns true when one branch ran, and false only for a non-null contentType none of the
     * eight checks cover; failures from lookups or inserts in the report objects are not caught
     * here.
     */
    public boolean applyToReport(CrnReport aReport) {
    	// Dispatches on the content type to the matching list, chart or crosstab insert
    	
    	if( ModifiableContentTypeEnum.LIST_COLUMN.equals( contentType ) || contentType == null ) {
        	// List inserts may omit the content type
	        log.debug("applying content insertion for column [" + newColumnName + "] into container [" + containerXpath+"]");
	        CrnList listObject = aReport.getListObject(containerXpath);
	        // The last argument is passed as null.
	        listObject.addNewColumn(insertRelativeToRef, insertRelation, newColumnName, newColumnExpression, regularAggregate, summaryFunction, sort, css, null );
    		return true;
    	}
    	// Chart branches fetch the container with getChartObject, so containerXpath must point at
    	// a chart for these types.
    	if( ModifiableContentTypeEnum.CHART_CATEGORY.equals( contentType ) ) {
            log.debug("applying content insertion for chart category [" + newColumnName + "] into container [" + containerXpath+"]");
            AbstractCrnChart chartObject = aReport.getChartObject( containerXpath );
            // Category and series inserts use the ref and relation but take no css.
            chartObject.addNewCategory(insertRelativeToRef, insertRelation, newColumnName, newColumnExpression, regularAggregate, summaryFunction, sort );
    		return true;
    	}
    	if( ModifiableContentTypeEnum.CHART_SERIES.equals( contentType ) ) {
            log.debug("applying content insertion for chart series [" + newColumnName + "] into container [" + containerXpath+"]");
            AbstractCrnChart chartObject = aReport.getChartObject( containerXpath );
            chartObject.addNewSeries(insertRelativeToRef, insertRelation, newColumnName, newColumnExpression, regularAggregate, summaryFunction, sort);
    		return true;
    	}
    	if( ModifiableContentTypeEnum.CHART_MEASURE.equals( contentType ) ) {
            log.debug("applying content insertion for chart measure [" + newColumnName + "] into container [" + containerXpath+"]");
            AbstractCrnChart chartObject = aReport.getChartObject( containerXpath );
            // Changes the chart's measure rather than inserting, so ref, relation, sort and css
            // are not passed.
            chartObject.changeMeasure( newColumnName, newColumnExpression, regularAggregate, summaryFunction);
        	return true;
    	}
    	if( ModifiableContentTypeEnum.CROSSTAB.equals( contentType ) ) {
            log.debug("applying content insertion for crosstab column [" + newColumnName + "] into container [" + containerXpath+"]");
            CrnCrosstab crosstabObject = aReport.getCrosstabObject(containerXpath);
            // Plain CROSSTAB uses the ten-argument addNewColumn with css and two trailing nulls,
            // unlike the edge branches below.
            crosstabObject.addNewColumn(insertRelativeToRef, insertRelation, newColumnName, newColumnExpression, regularAggregate, summaryFunction, sort, css, null, null );
    		return true;
    	}
    	if( ModifiableContentTypeEnum.CROSSTAB_COLUMN_EDGE.equals(contentType) ) {
            log.debug("applying content insertion, adding [" + newColumnName + "] as new crosstab COLUMN EDGE into container [" + containerXpath + "]");
    		CrnCrosstab crosstabObject = aReport.getCrosstabObject(containerXpath);
    		// With 0 column refs, the empty-crosstab method is used and insertRelativeToRef is not
    		// passed; with e.g. 2 refs, addNewColumn places the item relative to
    		// insertRelativeToRef.
    		int numColumnEdges = crosstabObject.getColumnQueryItemRefs().size();
    		if( numColumnEdges == 0 ) {
    			crosstabObject.addNewCrosstabColumnToEmptyCrosstab(newColumnName, newColumnExpression, regularAggregate, summaryFunction, sort);
    		} else {
    			crosstabObject.addNewColumn(insertRelativeToRef, insertRelation, newColumnName, newColumnExpression, regularAggregate, summaryFunction, sort );
    		}
    		return true;
    	}
    	if( ModifiableContentTypeEnum.CROSSTAB_ROW_EDGE.equals(contentType) ) {
            log.debug("applying content insertion, adding [" + newColumnName + "] as new crosstab ROW EDGE into container [" + containerXpath + "]");
    		CrnCrosstab crosstabObject = aReport.getCrosstabObject(containerXpath);
    		// Same split for rows: 0 row refs goes to addNewCrosstabRowToEmptyCrosstab, otherwise
    		// to the same seven-argument addNewColumn the column-edge branch calls.
    		int numRowEdges = crosstabObject.getRowQueryItemRefs().size();
    		if( numRowEdges == 0 ) {
    			crosstabObject.addNewCrosstabRowToEmptyCrosstab(newColumnName, newColumnExpression, regularAggregate, summaryFunction, sort);
    		} else {
    			crosstabObject.addNewColumn(insertRelativeToRef, insertRelation, newColumnName, newColumnExpression, regularAggregate, summaryFunction, sort);
    		}
			return true;
    	}
    	if( ModifiableContentTypeEnum.CROSSTAB_MEASURE.equals(contentType) ) {
            log.debug("applying content insertion, adding [" + newColumnName + "] as new crosstab MEASURE into container [" + containerXpath + "]");
    		CrnCrosstab crosstabObject = aReport.getCrosstabObject(containerXpath);
    		// Sets the crosstab's default measure, again without position, sort or css.
    		crosstabObject.setDefaultMeasure(newColumnName, newColumnExpression, regularAggregate, summaryFunction);
    		return true;
    	}
    	// Reached only for a non-null contentType matched by no branch, and the report is left
    	// unchanged.
    	return false;
    }


    @XmlAttribute
    public String getContainerXpath() {
    	return containerXpath;
    }

    public void setContainerXpath(String aContainerXpath) {
    	containerXpath = aContainerXpath;
    }

    @XmlAttribute
    public String getInsertRelativeToRef() {
    	return insertRelativeToRef;
    }

    public void setInsertRelativeToRef(String aInsertRelativeToRef) {
    	insertRelativeToRef = aInsertRelativeToRef;
    }

    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public RelationalInsertionPointEnum getInsertRelation() {
    	return insertRelation;
    }

    public void setInsertRelation(RelationalInsertionPointEnum aInsertRelation) {
    	insertRelation = aInsertRelation;
    }

    @XmlAttribute
    public String getNewColumnName() {
    	return newColumnName;
    }

    public void setNewColumnName(String aNewColumnName) {
    	newColumnName = aNewColumnName;
    }

    @XmlAttribute
    public String getNewColumnExpression() {
    	return newColumnExpression;
    }

    public void setNewColumnExpression(String aNewColumnExpression) {
    	newColumnExpression = aNewColumnExpression;
    }

    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public RegularAggregateEnum getRegularAggregate() {
    	return regularAggregate;
    }

    public void setRegularAggregate(RegularAggregateEnum aRegularAggregate) {
    	regularAggregate = aRegularAggregate;
    }


    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public AggregateFunctionEnum getSummaryFunction() {
    	return summaryFunction;
    }

    public void setSummaryFunction(AggregateFunctionEnum aSummaryFunction) {
    	summaryFunction = aSummaryFunction;
    }

    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public SortEnum getSort() {
    	return sort;
    }

    public void setSort(SortEnum aSort) {
    	sort = aSort;
    }

    @XmlAttribute
    public String getCss() {
    	return css;
    }

    public void setCss(String aCss) {
    	css = aCss;
    }

    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public ModifiableContentTypeEnum getContentType() {
		return contentType;
	}

	public void setContentType(ModifiableContentTypeEnum aContentType) {
		contentType = aContentType;
	}

	/**
	 * Writes a fixed layout under an insertContent element, with the four enum fields written by
	 * getName(), so each of them must be non-null here.
	 */
	public Element toDomElement(Branch aParent) {
        Element element = aParent.addElement("insertContent");
        element.addAttribute("container", containerXpath);
        element.addAttribute("relativeToRef", insertRelativeToRef);
        element.addAttribute("insertRelation", insertRelation.getName());
        element.addAttribute("newColumnName", newColumnName);
        element.addAttribute("regularAggregate", regularAggregate.getName());
        element.addAttribute("summaryFunction", summaryFunction.getName());
        element.addAttribute("sort", sort.getName());
        // contentType and css are the only attributes skipped when null.
        if( contentType != null ) { element.addAttribute("contentType", contentType.getName()); }
        if( css != null ) { element.addAttribute("css", css); }
        // CDATA lets the expression hold characters like < and & without escaping.
        element.addElement("insertContentExpression").addCDATA(newColumnExpression);
        return element;
    }


	/**
	 * Uses the same condition as the list branch of applyToReport.
	 */
	public boolean summaryRowDirty() {
		// only list column inserts (or inserts without a content type) mark the summary row dirty
		return ModifiableContentTypeEnum.LIST_COLUMN.equals(contentType) || contentType == null;
	}


    /**
     * Compares all ten fields with null-safe checks; getClass() keeps a subclass instance from
     * equaling a base instance.
     */
    public boolean equals(Object o) {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        final InsertContentDirective that = (InsertContentDirective) o;

        if( containerXpath != null ? !containerXpath.equals(that.containerXpath) : that.containerXpath != null ) return false;
        if( css != null ? !css.equals(that.css) : that.css != null ) return false;
        if( insertRelation != null ? !insertRelation.equals(that.insertRelation) : that.insertRelation != null ) return false;
        if( insertRelativeToRef != null ? !insertRelativeToRef.equals(that.insertRelativeToRef) : that.insertRelativeToRef != null ) return false;
        if( contentType != null ? !contentType.equals(that.contentType) : that.contentType != null ) return false;
        if( newColumnExpression != null ? !newColumnExpression.equals(that.newColumnExpression) : that.newColumnExpression != null ) return false;
        if( newColumnName != null ? !newColumnName.equals(that.newColumnName) : that.newColumnName != null ) return false;
        if( regularAggregate != null ? !regularAggregate.equals(that.regularAggregate) : that.regularAggregate != null ) return false;
        if( sort != null ? !sort.equals(that.sort) : that.sort != null ) return false;
        if( summaryFunction != null ? !summaryFunction.equals(that.summaryFunction) : that.summaryFunction != null ) return false;

        return true;
    }

    /**
     * Uses the same ten fields as equals, counts null as 0 and folds with multiplier 29, so equal
     * directives hash alike.
     */
    public int hashCode() {
        int result;
        result = (containerXpath != null ? containerXpath.hashCode() : 0);
        result = 29 * result + (insertRelativeToRef != null ? insertRelativeToRef.hashCode() : 0);
        result = 29 * result + (insertRelation != null ? insertRelation.hashCode() : 0);
        result = 29 * result + (newColumnName != null ? newColumnName.hashCode() : 0);
        result = 29 * result + (newColumnExpression != null ? newColumnExpression.hashCode() : 0);
        result = 29 * result + (regularAggregate != null ? regularAggregate.hashCode() : 0);
        result = 29 * result + (summaryFunction != null ? summaryFunction.hashCode() : 0);
        result = 29 * result + (sort != null ? sort.hashCode() : 0);
        result = 29 * result + (css != null ? css.hashCode() : 0);
        result = 29 * result + (contentType != null ? contentType.hashCode() : 0);
        return result;
    }
}
