package com.zennoza.rcl.crn.reportspec;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.SortDirective;
import com.zennoza.rcl.crn.SortEnum;
import com.zennoza.rcl.crn.reportspec.format.DataFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * Class to represent a chart in a CRN report.
 */
public abstract class AbstractCrnChart extends AbstractCoarseGrainedVisualElement {

    private static final Log log = LogFactory.getLog(AbstractCrnChart.class);

    // lazy init
    CrnChartQueryItemHierarchy categories; // category expressions from the chart report spec.
    CrnChartQueryItemHierarchy series;    // series expressions from the chart report spec.
    QueryItemRef measure;

    protected AbstractCrnChart(CrnReport aParentReport, String anXpath, String aName, String aQueryName) {
        super(aParentReport, anXpath, aName, aQueryName);
    }

    public CrnChartQueryItemHierarchy getCategories() {
        ensureLazyFieldsArePresent();
        return categories;
    }

    public CrnChartQueryItemHierarchy getSeries() {
        ensureLazyFieldsArePresent();
        return series;
    }

    public QueryItemRef getMeasure() {
        ensureLazyFieldsArePresent();
        return measure;
    }

    /**
     * Reparsing happens only when categories or series is null. A null measure alone does not
     * trigger it, so getMeasure() can still return null after a parse.
     */
    protected void ensureLazyFieldsArePresent() {
        if (categories == null || series == null)
            parseChartDetails();
    }


    /**
     * Called after every layout change in this class, so cached parse results never outlive the
     * XML they came from.
     */
    protected void markDirty() {
        this.measure=null;
        this.categories=null;
        this.series=null;
    }

    /** @return the first child of aParent with the given name, added when there is none */
    protected static Element childOrNew(Element aParent, String aName) {
        Element child = aParent.element(aName);
        return child != null ? child : aParent.addElement(aName);
    }

    /**
     * Parse new values from the chart report spec.
     */
    protected abstract void parseChartDetails();

    /**
     * Add a default measure to a given chart.
     *
     * @param aMeasureName the new measure name to use
     */
    public abstract void addDefaultMeasures(String aMeasureName);


    /**
     * Change the measure (y axis) reference within a report chart.
     *
     * @param aNewMeasureName       the new measure name
     * @param aNewMeasureExpression the new measure expression
     * @param aAggregate            the aggregate rollup function for the measure
     * @param aRegularAggregate     the regular aggregate function for the measure
     */
    public void changeMeasure(String aNewMeasureName, String aNewMeasureExpression,
                              RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate) {

        // Read the old name before the query and layout change, because the rename below needs it
        // to find the old references. This requires the chart to have a parsed measure, since
        // getMeasure() is dereferenced directly.
        String oldMeasureName = getMeasure().getRefItem();

        // The query item is added or updated first, so the layout below references a data item
        // that already exists.
        addOrUpdateQueryDataItem(aNewMeasureName,
                aNewMeasureExpression,
                aRegularAggregate,
                aAggregate);

        updateLayout(aNewMeasureName, oldMeasureName);

        // The cache is reset last, so the next getter re-parses the measure, series and categories
        // from the rewritten layout.
        markDirty();
    }

    protected void addOrUpdateQueryDataItem(String aNewMeasureName,
                                            String aNewMeasureExpression,
                                            RegularAggregateEnum aRegularAggregate,
                                            AggregateFunctionEnum aAggregate) {

        getParentReport().addOrUpdateQueryDataItem(getQueryName(),
                aNewMeasureName,
                aNewMeasureExpression,
                aRegularAggregate,
                aAggregate);
    }

    protected void updateLayout(String aNewMeasureName, String aOldMeasureName) {

        // The new name is set unescaped, so the default measure and every rewritten reference
        // receive the same text as the query item; dom4j escapes it on output.
        Element chartElement = getElement();

        // update def measure
        Element measureElement = (Element) chartElement.selectSingleNode("defaultChartMeasure");
        measureElement.attribute("refDataItem").setValue(aNewMeasureName);

        // replace the chart measure
        List<Element> oldMeasureRefs = chartElement.selectNodes("descendant::*[@refDataItem='" + aOldMeasureName + "']");
        for (Element eachRef : oldMeasureRefs) {
            // addAttribute overwrites the existing refDataItem value in place.
            eachRef.addAttribute("refDataItem", aNewMeasureName);
        }
    }


    /**
     * Remove a given series item from a chart.
     *
     * @param aSeriesName the name of the series to remove
     * @return true if the series was found and removed, false otherwise
     */
    public abstract boolean removeSeries(String aSeriesName);

    /**
     * Remove a given category item from a chart.
     *
     * @param aCategoryName the name of the category to remove
     * @return true if the category was found and removed, false otherwise
     */
    public abstract boolean removeCategory(String aCategoryName);

    /**
     * Defaults aForExistingDataItem to false, so a new query item is created along with the chart
     * entry.
     */
    public void addNewSeries(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewSeriesName,
                              String aNewSeriesExpression, RegularAggregateEnum aRegularAggregate,
							  AggregateFunctionEnum aAggregate, SortEnum aSort) {
		addNewSeries(aInsertAtReference, aRelation, aNewSeriesName, aNewSeriesExpression, 
				aRegularAggregate, aAggregate, aSort, false);
    }
    
	/**
	 * Add a new series (category) into a chart. The series is added to the query
	 * spec and the chart. So <b>only</b> new series (categories) are added, the
	 * order of the categories within the query spec will not change if the
	 * <code>aForExistingDataItem</code> is true.
	 * <p>
	 * <b>To change the order of existing series (categories) use the separate
	 * addNewSeriesForExistingDataItem API.</b>
	 * 
	 * @param aInsertAtReference
	 *            defines the series (category) within the chart near which the
	 *            the given series (category) needs to be inserted.
	 * @param aRelation
	 *            defines how the series (category) are inserted within the
	 *            chart. Supported values are RelationalInsertionPointEnum.OVER
	 *            and RelationalInsertionPointEnum.NEST.
	 * @param aNewSeriesName
	 *            name of the new series (category) being added to the chart. The
	 *            same name is used for the query item name, bucket name and
	 *            query item ref name.
	 * @param aNewSeriesExpression
	 *            expression used to define the series (category) in the query.
	 * @param aRegularAggregate
	 *            defines the calculation at the chart level.
	 * @param aAggregate
	 *            defines the calculation in a nested window function.
	 * @param aSort
	 *            defines aSort order of the categories (series) of the new
	 *            category (series) being added to the chart.
	 * @param aForExistingDataItem
	 *            when <code>true</code>, implies that the series (category)
	 *            being added is an existing data item in the query spec. Used by
	 *            addNewSeriesForExistingDataItem which is not aware of the
	 *            order of the categories within the query spec or the chart.
	 */
	public abstract void addNewSeries(String aInsertAtReference, RelationalInsertionPointEnum aRelation,
			String aNewSeriesName, String aNewSeriesExpression,
			RegularAggregateEnum aRegularAggregate,	AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aForExistingDataItem);
		

	/**
	 * Defaults aForExistingDataItem to false. aOccurence is passed through unchanged.
	 */
	public void addNewSeries(int aOccurence, String aInsertAtReference, RelationalInsertionPointEnum aRelation, 
			String aNewSeriesName, String aNewSeriesExpression, RegularAggregateEnum aRegularAggregate, 
			AggregateFunctionEnum aAggregate, SortEnum aSort) {
		addNewSeries(aOccurence, aInsertAtReference, aRelation, aNewSeriesName,	aNewSeriesExpression, aRegularAggregate, aAggregate, aSort, false);
	}
	
	/**
	 * Defaults aForExistingDataItem to false.
	 */
	public void addNewSeries(int aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewSeriesName,  
			String aNewSeriesExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate, SortEnum aSort) {
		addNewSeries(aInsertAtReference, aRelation, aNewSeriesName, aNewSeriesExpression, aRegularAggregate, aAggregate, aSort, false);
	}
	
	public abstract void addNewSeries(int aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewSeriesName,  
			String aNewSeriesExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aForExistingDataItem);
	
	public abstract void addNewSeries(int aOccurence, String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewSeriesName,  
			String aNewSeriesExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aForExistingDataItem);
	
	/**
	 * Defaults aForExistingDataItem to false, so a new query item is created along with the chart
	 * entry.
	 */
	public void addNewCategory(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewCategoryName,
			String aNewCategoryExpression, RegularAggregateEnum aRegularAggregate,
			AggregateFunctionEnum aAggregate, SortEnum aSort) {		
		addNewCategory(aInsertAtReference, aRelation, aNewCategoryName, aNewCategoryExpression, aRegularAggregate, aAggregate, aSort, false);
	}
    
	/**
	 * Add a new category into a chart. The category is added to the query
	 * spec and the chart. So <b>only</b> new categories are added, the
	 * order of the categories within the query spec will not change if the
	 * <code>aForExistingDataItem</code> is true.
	 * <p>
	 * <b>To change the order of existing categories use the separate
	 * addNewCategoryForExistingDataItem API.</b>
	 * 
	 * @param aInsertAtReference
	 *            defines the category within the chart near which the
	 *            the given category needs to be inserted.
	 * @param aRelation
	 *            defines how the given category is inserted within the
	 *            chart. Supported values are RelationalInsertionPointEnum.OVER
	 *            and RelationalInsertionPointEnum.NEST.
	 * @param aNewCategoryName
	 *            name of the new category being added to the chart. The
	 *            same name is used for the query item name, bucket name and
	 *            query item ref name.
	 * @param aNewCategoryExpression
	 *            expression used to define the category in the query.
	 * @param aRegularAggregate
	 *            defines the calculation at the chart level.
	 * @param aAggregate
	 *            defines the calculation in a nested window function.
	 * @param aSort
	 *            defines aSort order of the categories of the new
	 *            category being added to the chart.
	 * @param aForExistingDataItem
	 *            when <code>true</code>, implies that the category
	 *            being added is an existing data item in the query spec. Used by
	 *            addNewCategoryForExistingDataItem which is not aware of the
	 *            order of the categories within the query spec or the chart.
	 */	
	public abstract void addNewCategory(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewCategoryName,
			String aNewCategoryExpression, RegularAggregateEnum aRegularAggregate,
			AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aForExistingDataItem);

    /**
     * Reorders the series expressions in the chart to reflect a new desired order.
     *
     * @param aNewOrder a hierarchy containing all of the series items in the desired order.
     */
    public abstract void changeSeriesOrder(CrnChartQueryItemHierarchy aNewOrder);

    /**
     * Reorders the categories expressions in the chart to reflect a new desired order.
     *
     * @param aNewOrder a hierarchy containing all of the categories items in the desired order.
     */
    public abstract void changeCategoryOrder(CrnChartQueryItemHierarchy aNewOrder);

    /**
     * Retrieve the type of this chart.
     *
     * @return the chart type
     */
    public abstract CrnChartTypeEnum getType();

    /**
     * Add a new series (category) into a chart. The series is added to the chart, 
     * but is <b>NOT</b> added to the query spec. So only <b>existing</b> series 
     * (categories) should be added.
     * 
     * @param aInsertAtReference defines the series (category) within the chart 
     * near which the new series item needs to be inserted.
     * @param aRelation defines how the series (category) are inserted within 
     * the chart. Supported values are RelationalInsertionPointEnum.OVER or 
     * RelationalInsertionPointEnum.NEST.
     * @param aNewSeriesName name of the series (category) 
	 * @param aSort sort order of the series (category) being added
     */
    public void addNewSeriesForExistingDataItem(String aInsertAtReference, RelationalInsertionPointEnum aRelation,
    		String aNewSeriesName, SortEnum aSort) {
    	// With true, no query item is created, so expression and both aggregates are passed as
    	// null. Implementations receive nulls for them on this path.
    	addNewSeries(aInsertAtReference, aRelation, aNewSeriesName, null, null, null, aSort, true);
    }

    public void addNewSeriesForExistingDataItem(int aInsertAtReference, RelationalInsertionPointEnum aRelation, 
    		String aNewSeriesName, SortEnum aSort) {
    	// Same as the String variant: expression and aggregates are null because the data item
    	// already exists.
    	addNewSeries(aInsertAtReference, aRelation, aNewSeriesName, null, null, null, aSort, true);
    }

    public void addNewSeriesForExistingDataItem(int aOccurence, String aInsertAtReference, RelationalInsertionPointEnum aRelation, 
    		String aNewSeriesName, SortEnum aSort) {
    	// Same as the String variant, with aOccurence passed through unchanged.
    	addNewSeries(aOccurence, aInsertAtReference, aRelation, aNewSeriesName, null, null, null, aSort, true);
    }
    
    public void addNewCategoryForExistingDataItem(String aInsertAtReference, RelationalInsertionPointEnum aRelation,
    		String aNewCategoryName, SortEnum aSort) {
    	// Expression and aggregates are null because the data item already exists in the query.
    	addNewCategory(aInsertAtReference, aRelation, aNewCategoryName, null, null, null, aSort, true);
    }

    /**
     * Move a series item up one position within the series list. If the item is already at the first position, this
     * method has no effect.
     *
     * @param aRefDataItem the series refDataItem to move
     */
    public void moveSeriesUp(String aRefDataItem) {
        // The new order is built from the flattened list and passed whole to changeSeriesOrder.
        List seriesQueryItemRefs = getSeries().getQueryItemRefsAsFlatList();
        CrnChartQueryItemHierarchy newOrder = new CrnChartQueryItemHierarchy();

        for (int i = 0; i < seriesQueryItemRefs.size(); i++) {
            QueryItemRef currentQueryItemRef = (QueryItemRef) seriesQueryItemRefs.get(i);
            if (i + 1 < seriesQueryItemRefs.size()) {   // we're not on the last item, so compare the item after this one.

                QueryItemRef nextQueryItemRef = (QueryItemRef) seriesQueryItemRefs.get(i + 1);
                if (nextQueryItemRef.getRefItem().equals(aRefDataItem)) {
                    newOrder.addQueryItemRef(nextQueryItemRef);
                    // The swapped item was already added ahead of the current one, so its index is
                    // skipped. For [A,B,C] with C moved up, i=1 adds C then B, giving [A,C,B].
                    // Asking to move A up leaves [A,B,C] unchanged.
                    i++;
                }
            }
            newOrder.addQueryItemRef(currentQueryItemRef);
        }

        // Every series item is present exactly once in newOrder, as changeSeriesOrder expects.
        changeSeriesOrder(newOrder);
    }

    /**
     * Move a series item down one position within the series list. If the item is already at the last position, this
     * method has no effect.
     *
     * @param aRefDataItem the series refDataItem to move
     */
    public void moveSeriesDown(String aRefDataItem) {
        List seriesQueryItemRefs = getSeries().getQueryItemRefsAsFlatList();
        CrnChartQueryItemHierarchy newOrder = new CrnChartQueryItemHierarchy();

        for (int i = 0; i < seriesQueryItemRefs.size(); i++) {
            QueryItemRef currentQueryItemRef = (QueryItemRef) seriesQueryItemRefs.get(i);
            if (i + 1 < seriesQueryItemRefs.size()) {   // we're not on the last item, so compare the item after this one.

                QueryItemRef nextQueryItemRef = (QueryItemRef) seriesQueryItemRefs.get(i + 1);
                if (currentQueryItemRef.getRefItem().equals(aRefDataItem)) {
                    newOrder.addQueryItemRef(nextQueryItemRef);
                    // The next item is added before the matched one and its index is skipped. For
                    // [A,B,C] with A moved down, the result is [B,A,C]. The last item has no
                    // successor, so it stays in place.
                    i++;
                }
            }
            newOrder.addQueryItemRef(currentQueryItemRef);
        }

        changeSeriesOrder(newOrder);
    }

    /**
     * Replace a category with a new name in the chart layout. All references in the layout to the old name will be
     * replaced with the new one. The specified new category name must already exist within the query.
     *
     * @param aNameOfCategoryToReplace the name of the category within the chart to be replaced
     * @param aNewCategoryName         the name of the new category to replace the old one
     */
    public void replaceCategoryWithExistingDataItem(String aNameOfCategoryToReplace, String aNewCategoryName) {

        // make the replacement.
        replaceRefDataItems(aNameOfCategoryToReplace, aNewCategoryName);

        // The query is not touched; aNewCategoryName must already be a data item in it.
        markDirty();
    }

    /**
     * Replace a category with a new name in the query and chart layout. All references in the query and layout to the
     * old name will be replaced with the new one.
     * <p/>
     * This method will assume the query item name is the same as the replacement name.
     *
     * @param aNameOfCategoryToReplace the name of the category within the chart to be replaced
     * @param aNewCategoryName         the name of the new category to replace the old one
     * @param aNewCategoryExpression   the expression used by the new category
     * @param aRollupAggregateFunction the rollup aggregate function for the category
     * @param aAggregateFunction       the aggregate function for the category
     */
    public void replaceCategory(String aNameOfCategoryToReplace, String aNewCategoryName, String aNewCategoryExpression,
                                RegularAggregateEnum aRollupAggregateFunction, AggregateFunctionEnum aAggregateFunction) {

        // replace the item in the query
        getParentReport().replaceExistingQueryDataItem(getQueryName(),
                aNameOfCategoryToReplace,
                aNewCategoryName,
                aNewCategoryExpression,
                aRollupAggregateFunction,
                aAggregateFunction);

        // make the replacement.
        replaceRefDataItems(aNameOfCategoryToReplace, aNewCategoryName);

        // The query item is replaced before the layout references, so the references never point
        // at a name the query lacks.
        markDirty();
    }

    /**
     * Replace a series with a new one in the chart layout. The new series name must have already been added into
     * the query.
     * <p/>
     * This is a convenience method for <code>replaceCategoryWithExistingDataItem</code>.
     *
     * @param aNameOfSeriesToReplace the name of the series within to be replaced
     * @param aNewSeriesName         the name of the series replacing the old one
     */
    public void replaceSeriesWithExistingDataItem(String aNameOfSeriesToReplace, String aNewSeriesName) {
        // Delegates to the category path; nothing here distinguishes series from categories.
        this.replaceCategoryWithExistingDataItem(aNameOfSeriesToReplace, aNewSeriesName);
    }

    /**
     * Replace a series with another one in the query AND in the layout
     * spec of the chart, replacing the old value with the new one.
     *
     * @param aNameOfSeriesToReplace   the name of the old series being replaced
     * @param aNewSeriesName           the name of the new series being used for replacement of the old one
     * @param aNewSeriesExpression     the new expression for the new series
     * @param aRollupAggregateFunction the rollup aggregate function for the series
     * @param aAggregateFunction       the aggregate function for the series
     */
    public void replaceSeries(String aNameOfSeriesToReplace, String aNewSeriesName, String aNewSeriesExpression,
                              RegularAggregateEnum aRollupAggregateFunction, AggregateFunctionEnum aAggregateFunction) {
        // Delegates to the category path; nothing here distinguishes series from categories.
        this.replaceCategory(aNameOfSeriesToReplace, aNewSeriesName, aNewSeriesExpression, aRollupAggregateFunction, aAggregateFunction);
    }

    /**
     * Convenience function to change the sort order of a report value within a chart.
     *
     * @param aColumnRefItemName the query item reference name within the chart to change sort order for.
     * @param aSortOverride      the new sort order to use
     * @see AbstractCrnChart#changeSort(String, java.util.List)
     */
    public void changeSort(String aColumnRefItemName, SortOverride aSortOverride) {
        // The list passed on is sorted in place further down, so it must accept modification.
        changeSort(aColumnRefItemName, Util.asArrayList(aSortOverride));
    }

    /**
     * Look for the named item within this chart and add or update it's sort order.
     * <p/>
     * The change is applied in the current in-memory representation of the report.  To save, the in-memory report needs
     * to be persisted to the crn data store.
     *
     * @param aColumnRefItemName the refName of the item within the chart for which to adjust the sort order
     * @param aSortOverrides     list of sort overrides to apply to the item
     */
    public void changeSort(String aColumnRefItemName, List<SortOverride> aSortOverrides) {
        // Applies to this chart's own element, keeping existing sort items.
        changeSort(getElement(), aColumnRefItemName, aSortOverrides);
    }

    /**
     * Look for the named item within this chart and add or update it's sort order.
     * <p/>
     * The change is applied in the current in-memory representation of the report.  To save, the in-memory report needs
     * to be persisted to the crn data store.
     *
     * @param aChartElement      the element to locate the measure in
     * @param aColumnRefItemName the refName of the item within the chart for which to adjust the sort order
     * @param aSortOverrides     list of sort overrides to apply to the item
     */
    protected void changeSort(Element aChartElement, String aColumnRefItemName, List<SortOverride> aSortOverrides) {
        // Existing sort items are kept; the new ones are appended after them.
        changeSort(aChartElement, aColumnRefItemName, aSortOverrides, false);
    }

    /**
     * Look for the named item within this chart and add or update it's sort order.
     * <p/>
     * The change is applied in the current in-memory representation of the report.  To save, the in-memory report needs
     * to be persisted to the crn data store.
     *
     * @param aChartElement      the element to locate the measure in
     * @param aChartMetricRefItemName the refName of the item within the chart for which to adjust the sort order
     * @param aSortOverrides     list of sort overrides to apply to the item
     * @param aClearExistingSortItems when true, the existing sort items of the sortList are cleared first
     */
    protected void changeSort(Element aChartElement, String aChartMetricRefItemName, List<SortOverride> aSortOverrides, boolean aClearExistingSortItems) {

        Element sortList = null;
        // Only the first chartNodeMember with this refDataItem anywhere under the element is used.
        // If none matches, the sort goes to the chart element's own sortList.
        Element chartElement = (Element) aChartElement.selectSingleNode("descendant::chartNodeMember[@refDataItem='" + aChartMetricRefItemName + "']");

        if (chartElement != null) { // the item is a chartNodeMember -- its sortList is a direct child of it

            sortList = (Element) chartElement.selectSingleNode("sortList");

            if (sortList == null) {
                sortList = chartElement.addElement("sortList");
            } else {
                if (aClearExistingSortItems) {
                    // dom4j's elements() list is backed by the element, so clearing it removes the
                    // existing sortItem children.
                    sortList.elements().clear();
                }
            }
        } else {    // otherwise the sortList is a direct child of the chart element

            sortList = (Element) aChartElement.selectSingleNode("sortList");

            if (sortList == null) {
                sortList = aChartElement.addElement("sortList");
            } else {
                if (aClearExistingSortItems) {
                    sortList.elements().clear();
                }
            }
        }

        // make sure all SortOverrides are ordered by their sort precedence
        Collections.sort(aSortOverrides, SortOverride.bySortOrderComparator);

        // populate the sortListElement with the SortOverrides
        for (SortOverride eachOverride : aSortOverrides) {

            // The directive's override reference wins; the item's own name is used only when no
            // override is set.
            String sortRefItem = eachOverride.getSortDirective().getOverrideRef();

            if (sortRefItem == null) {
                sortRefItem = eachOverride.getRefItemName();
            }

            // Items are appended in precedence order. Without clearing, they follow any items
            // already present, and an existing sortItem for the same refDataItem is not replaced.
            // An empty override list still leaves a sortList element behind.
            sortList.addElement("sortItem")
                    .addAttribute("refDataItem", sortRefItem)
                    .addAttribute("sortOrder", eachOverride.getSortDirective().getReportSpecValue());
        }
    }

    /**
     * Find the element corresponding to this chart, and list all the sort items for it.
     * @param aChartMetricRefItemName the name of the chart item/measure
     */
    public List<SortOverride> listSortForRefItem(String aChartMetricRefItemName) {
    	
    	ArrayList<SortOverride> sortOverrideList = new ArrayList<SortOverride>();
    	
    	// A chartNodeMember with this refDataItem must exist, because it is dereferenced directly.
    	// Unlike changeSort, there is no fallback to the chart-level sortList.
    	Element chartElement = (Element) getElement().selectSingleNode("descendant::chartNodeMember[@refDataItem='" + aChartMetricRefItemName + "']");
    	Element sortList     = (Element) chartElement.selectSingleNode("sortList");
    	
    	// No sortList, or an empty one, yields an empty list and never null.
    	if (sortList == null || !sortList.hasContent()) return sortOverrideList;

    	Iterator itor = sortList.selectNodes("sortItem").iterator();
		while (itor.hasNext()) {

			Element sortItem = (Element) itor.next();

			String refDataItemName = sortItem.attributeValue("refDataItem");
			String sortOrder = sortItem.attributeValue("sortOrder");
			// A missing or empty sortOrder is read as ascending.
			SortEnum sortDirection = SortEnum.SORT_ASCENDING; // default sort direction

			if (!StringUtils.isEmpty(sortOrder)) {

				sortDirection = SortEnum.parseFromCrnValue(sortOrder);
			}
			
			// Only refDataItem and direction are read back. The override reference written by
			// changeSort is not restored.
			SortOverride sortOveride = new SortOverride(refDataItemName, new SortDirective(sortDirection));
			sortOverrideList.add(sortOveride);
		}
		
		return sortOverrideList;
    }
	
    /**
     * Find the element corresponding to this chart, and remove its sortList.
     * @param aChartMetricRefItemName the name of the chart item/measure
     */
    public void removeSortForRefItem(String aChartMetricRefItemName) {
    	
    	// Both the chartNodeMember and its sortList must exist, because each is dereferenced
    	// directly. A sortList directly under the chart is not touched.
    	Element targetNode = (Element) getElement().selectSingleNode("descendant::chartNodeMember[@refDataItem='" + aChartMetricRefItemName + "']");
    	Element sortList     = (Element) targetNode.selectSingleNode("sortList");

    	sortList.getParent().remove(sortList);
    }


    /**
     * Resize this chart by setting the width and height in its CSS style.
     *
     * @param aHeight the desired height
     * @param aWidth  the desired width
     */
    public void resize(String aHeight, String aWidth) {
    	Pattern widthPattern = Pattern.compile("width:[0-9]*[a-zA-Z%.0-9]*");
    	Pattern heightPattern = Pattern.compile("height:[0-9]*[a-zA-Z%.0-9]*");

    	Element chartElement = getElement();
        Element styleElement = (Element) chartElement.selectSingleNode("style");
        String value;
        
        if (styleElement == null) {
            styleElement = chartElement.addElement("style");
        }
        
        Element cssElement = (Element) styleElement.selectSingleNode("CSS");
        
        if (cssElement == null) {
            cssElement = styleElement.addElement("CSS");
        }
        
        // After the null checks above, style, CSS and the value attribute always exist. An added
        // empty value is fetched again so that valueAttribute is never null below.
        Attribute valueAttribute = cssElement.attribute("value");
        if (valueAttribute == null) {
            cssElement.addAttribute("value", "");
            valueAttribute = cssElement.attribute("value");
        }
        
        value = valueAttribute.getValue();
        if (value != null && value.trim().length() != 0) {
        	// The whole CSS value is lowercased before matching, so "Width:" is found as well, but
        	// every other property is lowercased too. For example "color:Red;Width:10px" with
        	// width "300px" and height "200px" becomes "color:red;width:300px;height:200px".
        	value = value.toLowerCase();
        	
        	if (value.contains("width:")) {
            	Matcher widthMatch = widthPattern.matcher(value);
            	// aWidth is used as a Matcher replacement string, so a '$' or '\' in it is read as
            	// a group reference or escape, not copied literally. The same applies to aHeight
            	// below.
            	value = widthMatch.replaceAll("width:" + aWidth);
        	} else {
        		value = value + ";width:" + aWidth;
        	}
        	
        	if (value.contains("height:")) {
            	Matcher heightMatch = heightPattern.matcher(value);
            	value = heightMatch.replaceAll("height:" + aHeight);
        	} else {
        		value = value + ";height:" + aHeight;
        	}
        } else {
        	// An empty or blank value is replaced outright, for example
        	// "width:300px;height:200px".
        	value = "width:" + aWidth + ";height:" + aHeight;
        }
        cssElement.addAttribute("value", value);
    }

    /**
     * Extract the default measure name from the chart report spec.
     *
     * @return the name of the default measure. Can be null if one is not present in the chart
     * @see AbstractCrnChart#getSeriesItems()
     */
    public String getDefaultMeasure() {

        String defaultMeasure = null;
        Element chartElement = getElement();
        // The default measure is searched at any depth here, while updateLayout and
        // setDefaultMeasureFormat look only at a direct child. Returns null when no such element
        // exists.
        Element defaultMeasureElement = (Element) chartElement.selectSingleNode("descendant::defaultChartMeasure");

        if (defaultMeasureElement != null) {
            defaultMeasure = defaultMeasureElement.attributeValue("refDataItem");
        }

        return defaultMeasure;
    }

    /**
     * Retrieve a list of the series items from the chart report spec. A series item is a single item that defines the
     * chart measure, plus the category that it represents.
     *
     * @return the series items defined in the chart.
     */
    public abstract List<ChartSeriesItem> getSeriesItems();

    /**
     * Sets the 'dataFormat' element of the default chart measure with the given value. Default impl will replace the
     * first found element. If their is more one than one then you can override the method and set the dataFormat of
     * another element.
     * @param aDataFormat the dataFormat to set
     */
    public void setDefaultMeasureFormat(DataFormat aDataFormat) {
        // Only a direct defaultChartMeasure child is handled. Without one, nothing changes except
        // the cache reset below.
        Element dmElement = (Element) getElement().selectSingleNode("defaultChartMeasure");
        if (dmElement != null) {
            Element dmStyleElement = (Element) dmElement.selectSingleNode("style");
            if (dmStyleElement == null) {
                dmStyleElement = new DefaultElement("style");
                dmElement.add(dmStyleElement);
            }
            Element dmdfElement = (Element) dmStyleElement.selectSingleNode("dataFormat");
            if (dmdfElement != null) {
                // The existing format's first child element is handed to aDataFormat before the
                // old dataFormat is detached. The element built by toXMLElement is then appended
                // as its replacement.
                aDataFormat.setValues((Element) dmdfElement.selectSingleNode("*"));
                dmdfElement.detach();
            }
            dmStyleElement.add(aDataFormat.toXMLElement());
        }

        // The cache is reset even when no default measure element was found.
        markDirty();
    }
    
   
    /**
     * Add a new series (category) to a chart if a new query item is being added.
     * 
     * @param aInsertAtReference
     *            defines the series (category) within the chart near which the
     *            the given series (category) needs to be inserted.
     * @param aRelation
     *            defines how the given series (category) is inserted within the
     *            chart. Supported values are RelationalInsertionPointEnum.OVER
     *            and RelationalInsertionPointEnum.NEST.
     * @param aNewSeriesName
     *            name of the new series (category) being added to the chart. The
     *            same name is used for the query item name, bucket name and
     *            query item ref name.
     * @param aNewSeriesExpression
     *            expression used by the series (category) in the query.
     * @param aRegularAggregate
     *            defines the calculation at the chart level.
     * @param aSort
     *            defines aSort order of the categories (series) of the new
     *            category (series) being added to the chart.
     */
   public void addNewSeries(String aInsertAtReference, RelationalInsertionPointEnum aRelation, 
           String aNewSeriesName, String aNewSeriesExpression, RegularAggregateEnum aRegularAggregate, SortEnum aSort) {
        // The nested aggregate defaults to AggregateFunctionEnum.NONE, and a new query item is
        // created.
        this.addNewSeries(aInsertAtReference, aRelation, aNewSeriesName, aNewSeriesExpression, aRegularAggregate, AggregateFunctionEnum.NONE, aSort);
    }

   /**
    * Add a new category to a chart if a new query item is being added.
    * If the query item is already existing, use addNewCategoryForExistingDataItem.
    *
    * @param aInsertAtReference
    *            defines the category within the chart near which the
    *            the given category needs to be inserted.
    * @param aRelation
    *            defines how the given category is inserted within the
    *            chart. Supported values are RelationalInsertionPointEnum.OVER
    *            and RelationalInsertionPointEnum.NEST.
    * @param aNewCategoryName
    *            name of the new category being added to the chart. The
    *            same name is used for the query item name, bucket name and
    *            query item ref name.
    * @param aNewCategoryExpression
    *            expression used by the category in the query.
    * @param aRegularAggregate
    *            defines the calculation at the chart level.
    * @param aSort
    *            defines aSort order of the categories of the new
    *            category being added to the chart.
    */
   public void addNewCategory(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewCategoryName,
           String aNewCategoryExpression, RegularAggregateEnum aRegularAggregate, SortEnum aSort) {
       // The nested aggregate defaults to AggregateFunctionEnum.NONE, and a new query item is
       // created.
       this.addNewCategory(aInsertAtReference, aRelation, aNewCategoryName, aNewCategoryExpression, aRegularAggregate, AggregateFunctionEnum.NONE, aSort);

   }

}
