/*
 * Models one query read from a report specification: its name, data items, detail and summary
 * filters, and whether its source contains raw SQL. createFromDomElement parses a query element
 * into these lists. The parent BiQuerySet lets getSubQueries turn bracketed query names found in
 * data item expressions into other queries, recursing through them to collect direct and indirect
 * dependencies; the first result is cached on the instance. asListReport turns the same data items
 * and filters into ListReportWrapper columns and filters, and toJSONObject exports the name, raw
 * SQL flag and data items.
 */
package com.zennoza.rcl.crn.reportspec;

import com.zennoza.rcl.crn.FilterUsageEnum;
import com.zennoza.rcl.crn.ListReportWrapper;
import com.zennoza.rcl.crn.ReportFilter;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class BiQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(BiQuery.class);

    /**
     * Used for the detection of any potential sub-query references, used to
     * calculate dependencies between queries being used.
     */
    private static final Pattern potentialQueryRefPattern = Pattern
            .compile("(\\[[^\\]]*\\])\\.");

    /**
     * Owning set, used to look up referenced query names; it plays no part in equals or hashCode.
     */
    private BiQuerySet querySet;

    private String name;

    /**
     * Lazily filled cache of dependent queries: null until the first getSubQueries call, after
     * which every call returns this same set.
     */
    private Set subQueries;

    private boolean hasRawSql;

    /**
     * Holds QueryDataItem objects, since every loop in this class casts its elements to that type.
     */
    private List dataItems = new ArrayList();

    /**
     * Both lists hold ReportFilter objects; summary filters are parsed with the last flag set to
     * true, while detail filters take it from their postAutoAggregation attribute.
     */
    private List summaryFilters = new ArrayList();
    private List detailFilters = new ArrayList();

    /**
     * The given lists are stored as they are, so later changes the caller makes to them show in
     * this query.
     */
    public BiQuery(BiQuerySet aParentSet, String aName, List aDataItems, List aDetailFilters, List aSummaryFilters, boolean aHasRawSql) {
        this.querySet = aParentSet;
        this.name = aName;
        this.dataItems = aDataItems;
        this.detailFilters = aDetailFilters;
        this.summaryFilters = aSummaryFilters;
        this.hasRawSql = aHasRawSql;
    }

    /**
     * Only the data items, name and raw SQL flag are exported; the filters are left out of the
     * JSON.
     */
    public JSONObject toJSONObject() throws Exception {
        JSONObject jsonObject = new JSONObject();

        JSONArray jsonDataItems = new JSONArray();
        for (Object dataItem : this.dataItems) {
            jsonDataItems.put(((QueryDataItem) dataItem).toJSONObject());
        }
        jsonObject.put("dataItems", jsonDataItems);
        jsonObject.put("name", this.name);
        jsonObject.put("hasRawSql", this.hasRawSql);

        return jsonObject;
    }

    /**
     * The mapping passed in is keyed by the name of each {@link BiQuery} calling into
     * this method, with values being all queries already visited....
     */
    protected Set buildSubQueryDependencies(BiQuery aStartQuery, Map<String, Set<String>> aSubQueriesAlreadySeenByStartingPoint) {

        Set mySubQueries = new HashSet();

        Set allPotentialSubQueryReferences = new HashSet();
        for (Iterator itor = this.dataItems.iterator(); itor.hasNext();) {
            QueryDataItem eachDataItem = (QueryDataItem) itor.next();

            // Only the first bracketed name followed by a dot in each expression is used; for
            // "[Sales].[Revenue]" the match is "[Sales]." and the reference is "Sales".
            Matcher matcher = potentialQueryRefPattern.matcher(eachDataItem
                    .getExpression());
            if (matcher.find()) {
                String match = matcher.group();
                String potentialQueryRef = StringUtils.substringBetween(match, "[", "].");
                // A reference to this query's own name is dropped here.
                if (!this.getName().equals(potentialQueryRef)) {
                    log.debug("potentialQueryRef [" + potentialQueryRef + "] from expr :\n\n    ["
                                    + eachDataItem.getExpression() + "]\n\n...");

                    allPotentialSubQueryReferences.add(potentialQueryRef);
                }
            }

        }

        // Seen names are tracked per current query name in the shared map. Each recursive step
        // first records a new pair of current query and referenced query, so the recursion ends
        // even when queries reference each other in a loop.
        Set<String> subQueriesAlreadySeen = aSubQueriesAlreadySeenByStartingPoint.get(this.name);
        if (subQueriesAlreadySeen == null) {
            subQueriesAlreadySeen = new HashSet();
            aSubQueriesAlreadySeenByStartingPoint.put(this.name, subQueriesAlreadySeen);
        }

        for (Iterator itor = allPotentialSubQueryReferences.iterator(); itor.hasNext();) {
            String potentialQueryRef = (String) itor.next();

            // Bracketed names that match no query in the parent set give null and are skipped.
            BiQuery subQuery = this.querySet.getBiQuery(potentialQueryRef);
            if (subQuery != null && !subQueriesAlreadySeen.contains(subQuery.getName())) {

                // Reaching the start query again means the search looped back to where it began;
                // this is logged and not followed, so the start query never appears in its own
                // result.
                if (subQuery != aStartQuery) {
                    subQueriesAlreadySeen.add(subQuery.getName());
                    mySubQueries.add(subQuery);

                    // The nested result is merged in, so the returned set also holds indirect
                    // dependencies; if A names B and B names C, A's set is {B, C}.
                    mySubQueries.addAll(subQuery.buildSubQueryDependencies(aStartQuery, aSubQueriesAlreadySeenByStartingPoint));
                } else {
                    log.error("\n\n\n\n**** ERROR - this report has a circular dependency between queries.  "
                                    + "The starting Query ["
                                    + aStartQuery.getName()
                                    + "] was encountered again as a "
                                    + "sub-query of ["
                                    + subQuery.getName()
                                    + "] (current query = ["
                                    + this.getName()
                                    + "]\n\n\n...");
                }

            }

        }

        return mySubQueries;
    }

    /**
     * Only the first call computes anything. It resets the seen set for this query's name and
     * caches the result, and later calls return that cache whatever start query and map they pass.
     */
    protected Set getSubQueries(BiQuery aStartingFrom, Map<String, Set<String>> aSubQueriesAlreadySeenByStartingPoint) {
        if (subQueries == null) {
            aSubQueriesAlreadySeenByStartingPoint.put(this.name, new HashSet<String>());
            subQueries = buildSubQueryDependencies(aStartingFrom,
                    aSubQueriesAlreadySeenByStartingPoint);
        }
        return subQueries;
    }

    public Set getSubQueries() {

        /* Calls on the overload above, passing `this` as the starting object... */
        return getSubQueries(this, new HashMap());
    }

    public static BiQuery createFromDomElement(BiQuerySet aParentSet, Element aQueryElement, boolean aCalculateIsVisibleInfo) {
        String queryName = aQueryElement.attributeValue("name");

        List dataItemElements = aQueryElement.selectNodes("selection/dataItem");
        List parsedDataItems = new ArrayList(dataItemElements.size());
        for (Iterator itor = dataItemElements.iterator(); itor.hasNext();) {
            parsedDataItems.add(QueryDataItem.createFromDomElement(
                    ((Element) itor.next()), queryName, aCalculateIsVisibleInfo));
        }

        // The `detailFilters` list just is the `use` and `filterExpression` from `detailFilter` elements...
        List detailFilterElements = aQueryElement.selectNodes("detailFilters/detailFilter");
        List parsedDetailFilters = new ArrayList(detailFilterElements.size());
        for (Iterator itor = detailFilterElements.iterator(); itor.hasNext();) {
            Element eachDetailFilter = ((Element) itor.next());

            // A missing use attribute defaults to "required", and postAutoAggregation counts as
            // true only for the text "true" in any letter case, as Boolean.valueOf reads it.
            FilterUsageEnum usage = FilterUsageEnum.parseFromCrnValue(eachDetailFilter.attributeValue("use", "required"));
            boolean postAutoAggregation = Boolean.valueOf(eachDetailFilter.attributeValue("postAutoAggregation", "false"));
            // getText is called directly on the selectSingleNode result, so each detailFilter
            // needs a filterExpression child.
            parsedDetailFilters.add(new ReportFilter("", eachDetailFilter.selectSingleNode("filterExpression").getText(),
                            usage, postAutoAggregation));
        }

        // The `summaryFilters` list just is the `use` and `filterExpression` from `summaryFilter` elements...
        List summaryFilterElements = aQueryElement.selectNodes("summaryFilters/summaryFilter");
        List parsedSummaryFilters = new ArrayList(summaryFilterElements.size());
        for (Iterator itor = summaryFilterElements.iterator(); itor.hasNext();) {
            Element eachSummaryFilter = ((Element) itor.next());
            // Unlike detail filters, use has no default here and the last flag is always true.
            parsedSummaryFilters.add(new ReportFilter("", eachSummaryFilter.selectSingleNode("filterExpression").getText(),
                            FilterUsageEnum.parseFromCrnValue(eachSummaryFilter.attributeValue("use")), true));
        }

        // An sqlQuery element at any depth under source marks the query as raw SQL.
        boolean queryHasRawSql = aQueryElement.selectNodes("source/descendant::sqlQuery").size() > 0;
        return new BiQuery(aParentSet, queryName, parsedDataItems, parsedDetailFilters, parsedSummaryFilters, queryHasRawSql);
    }

    public String getName() {
        return name;
    }

    public List getDataItems() {
        return dataItems;
    }

    /**
     * Returns a new collection of the items that pass QueryDataItem.isVisiblePredicate;
     * getNonVisibleDataItems returns the rest, so together the two cover dataItems.
     */
    @SuppressWarnings("unchecked")
    public Collection getVisibleDataItems() {
        return CollectionUtils.select(dataItems,
                QueryDataItem.isVisiblePredicate);
    }

    public Collection getNonVisibleDataItems() {
        return CollectionUtils.selectRejected(dataItems,
                QueryDataItem.isVisiblePredicate);
    }

    /**
     * @return the data item with the specified name, or null if
     *         there isn't one...
     */
    public QueryDataItem getItemByName(String aName) {
        // CollectionUtils.find returns the first match in list order, so with duplicate names the
        // earlier item wins.
        return (QueryDataItem) CollectionUtils.find(dataItems,
                new QueryDataItem.ByNamePredicate(aName));
    }

    public List getSummaryFilters() {
        return summaryFilters;
    }

    public List getDetailFilters() {
        return detailFilters;
    }

    public ListReportWrapper asListReport(String aPackagePath) {
        return asListReport(aPackagePath, null);
    }

    @SuppressWarnings("unchecked")
    public ListReportWrapper asListReport(String aPackagePath, String aRegularAggregate) {
        ListReportWrapper listReport = new ListReportWrapper(aPackagePath);

        for (Iterator itor = dataItems.iterator(); itor.hasNext();) {
            QueryDataItem eachDataItem = (QueryDataItem) itor.next();

            // Both a null and an empty aggregate lead to the two-argument addColumn.
            if (StringUtils.isNotEmpty(aRegularAggregate)) {
                listReport.addColumn(eachDataItem.getName(), eachDataItem.getExpression(),
                                aRegularAggregate);
            } else {
                listReport.addColumn(eachDataItem.getName(), eachDataItem.getExpression());
            }
        }

        for (Iterator itor = this.detailFilters.iterator(); itor.hasNext();) {
            ReportFilter eachFilter = (ReportFilter) itor.next();
            // A filter with no usage is added as required.
            FilterUsageEnum usage = eachFilter.getUsage() != null ? eachFilter.getUsage() : FilterUsageEnum.REQUIRED;
            // Detail filters are added with false as the last argument whatever their
            // postAutoAggregation value; summary filters below pass true.
            listReport.addFilter(eachFilter.getFilterExpression(), usage.getCrnValue(), false);
        }

        for (Iterator itor = this.summaryFilters.iterator(); itor.hasNext();) {
            ReportFilter eachFilter = (ReportFilter) itor.next();
            FilterUsageEnum usage = eachFilter.getUsage() != null ? eachFilter.getUsage() : FilterUsageEnum.REQUIRED;
            listReport.addFilter(eachFilter.getFilterExpression(), usage.getCrnValue(), true);
        }

        return listReport;
    }

    public boolean isHasRawSql() {
        return hasRawSql;
    }

    public void setHasRawSql(boolean aHasRawSql) {
        this.hasRawSql = aHasRawSql;
    }

    public BiQuerySet getQuerySet() {
        return querySet;
    }

    /**
     * Compares name, raw SQL flag, data items and both filter lists, where a null field equals
     * only null; the parent set and the cached sub-queries are ignored. List equality depends on
     * element order and on each element's equals.
     */
    @Override
    public boolean equals(Object aRhs) {
        if (this == aRhs) {
            return true;
        }
        if (aRhs == null || getClass() != aRhs.getClass()) {
            return false;
        }

        BiQuery biQuery = (BiQuery) aRhs;

        if (hasRawSql != biQuery.hasRawSql) {
            return false;
        }
        if (dataItems != null ? !dataItems.equals(biQuery.dataItems) : biQuery.dataItems != null) {
            return false;
        }
        if (detailFilters != null ? !detailFilters.equals(biQuery.detailFilters) : biQuery.detailFilters != null) {
            return false;
        }
        if (name != null ? !name.equals(biQuery.name) : biQuery.name != null) {
            return false;
        }
        if (summaryFilters != null ? !summaryFilters.equals(biQuery.summaryFilters) : biQuery.summaryFilters != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds in the same fields as equals with the multiplier 31, so equal queries get equal
        // hashes.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (hasRawSql ? 1 : 0);
        result = 31 * result + (dataItems != null ? dataItems.hashCode() : 0);
        result = 31 * result + (summaryFilters != null ? summaryFilters.hashCode() : 0);
        result = 31 * result + (detailFilters != null ? detailFilters.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BiQuery{" + "name = [" + name + "], " + "dataItem.size = [" + dataItems.size() + "]}";
    }
}
