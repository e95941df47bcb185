package com.zennoza.rcl.crn.reportspec;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnUtil;
import com.zennoza.rcl.crn.GroupDirective;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.SortDirective;
import com.zennoza.rcl.crn.SortEnum;
import com.zennoza.rcl.crn.TextSourceEnum;
import com.zennoza.rcl.crn.TextSourceFactory;
import com.zennoza.rcl.crn.reportspec.format.DataFormat;
import com.zennoza.rcl.crn.reportspec.style.CrnStyle;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Wraps one list element of a report spec, located by xpath. Column details are parsed lazily into
 * QueryItemRefs. Most editing methods change the DOM directly and then call markDirty, so the next
 * read re-parses.
 */
@XmlRootElement
public class CrnList extends AbstractCoarseGrainedVisualElement {
    
    private static final Log log = LogFactory.getLog(CrnList.class);
    /**
     * Matches every list in the document, nested ones included.
     */
    public static final String LIST_XPATH = "//list";
    protected List<QueryItemRef> queryItemRefs;
    /**
     * Incremented on every parse; read through getParseDetailsCount.
     */
    protected int parseDetailsCount;

    /**
     * When false, a dirty list is not re-parsed on access.
     */
    protected boolean autoReparse = true;
    /**
     * Set by markDirty and cleared at the start of each parse.
     */
    protected boolean isDirty = false;

    /**
     * createFromDomElement supplies the xpath, name and query name.
     */
    public CrnList(CrnReport aParentReport, String anXpath, String aName, String aQueryName) {
        super(aParentReport, anXpath, aName, aQueryName);
    }

    /**
     * Be cautious if you use this form of the constructor.
     * You need to set the xpath, queryName and name yourself, as this isn't done for you.
     */
    public CrnList() {
    }

    /**
     * Returns an unmodifiable view. A later re-parse assigns a new list, so a view taken earlier
     * keeps showing the old refs.
     */
    public List<QueryItemRef> getQueryItemRefs() {
        ensureLazyFieldsArePresent();

        return Collections.unmodifiableList(queryItemRefs);
    }

    public void setQueryItemRefs(List<QueryItemRef> aQueryItemRefs) {
        //intentionally a no-op, the query item refs are always parsed from the list element
    }

    //uses a linear search through all the queryItemRefs
    public QueryItemRef getSingleQueryItemRef(String aRefItem) {
        ensureLazyFieldsArePresent();

        Collection refs = getQueryItemRefs(aRefItem);

        if (refs.size() > 1) {
            log.debug("WARNING - there are [" + refs.size() + "] queryItemRefs with the name of [" + aRefItem + "], returning ONLY the first one - use multiple version of this method if you need all of these");
        }

        // Returns null when no column uses the item. With duplicates it returns the first in
        // column order and only logs the count.
        return (QueryItemRef)(refs.size() > 0 ? refs.iterator().next() : null);
    }

    //uses a linear search through all the queryItemRefs
    public Collection getQueryItemRefs(final String aRefItem) {
        // A null name fails fast with IllegalArgumentException. The result is a new collection, so
        // filtering it leaves the cached refs untouched.
        Validate.notNull(aRefItem);

        ensureLazyFieldsArePresent();

        return CollectionUtils.select(queryItemRefs, new Predicate() {
            public boolean evaluate(Object aRef) {
                return aRefItem.equals(((QueryItemRef)aRef).getRefItem());
            }
        });
    }

    //only return the (sort by) query refs in the correct order
    public List getSortByQueryItemRefs() {
        ensureLazyFieldsArePresent();

        Collection sortByRefs = CollectionUtils.select(queryItemRefs, new Predicate() {
            public boolean evaluate(final Object aRef) {
                return ((QueryItemRef)aRef).getSortDirective() != null;
            }
        });

        // select returns a new collection, so the in-place sort below does not reorder the cached
        // refs.
        List sortByRefsList = (sortByRefs instanceof List)?((List)sortByRefs):(new ArrayList(sortByRefs));
        // The sort orders are those set by parseListDetails, where group-level sort items are
        // numbered before list-level ones.
        Collections.sort(sortByRefsList, new Comparator() {
            public int compare(final Object aLhs, final Object aRhs) {
                return SortDirective.byOrderComparator.compare(((QueryItemRef)aLhs).getSortDirective(), ((QueryItemRef)aRhs).getSortDirective());
            }
        });

        return sortByRefsList;
    }

    //only return the group-by query refs in the correct order
    public List<QueryItemRef> getGroupByQueryItemRefs() {
        ensureLazyFieldsArePresent();

        Collection groupByRefs = CollectionUtils.select(queryItemRefs, new Predicate() {
            public boolean evaluate(final Object aRef) {
                return ((QueryItemRef)aRef).getGroupDirective() != null;
            }
        });

        // The group orders are the listGroup positions set by parseListDetails.
        List groupByRefsList = (groupByRefs instanceof List)?((List)groupByRefs):(new ArrayList(groupByRefs));
        Collections.sort(groupByRefsList, new Comparator() {
            public int compare(final Object aLhs, final Object aRhs) {
                return GroupDirective.byOrderComparator.compare(((QueryItemRef)aLhs).getGroupDirective(), ((QueryItemRef)aRhs).getGroupDirective());
            }
        });

        return groupByRefsList;
    }

    public boolean hideContent(String aQueryItemRef) {
        return this.omitContent(aQueryItemRef, false);
    }

    public boolean deleteContent(String aQueryItemRef) {
        return this.omitContent(aQueryItemRef, true);
    }

    //aka hideContent or deleteContent
    public boolean omitContent(String aQueryItemRef, boolean aDelete) {
        return this.omitContent(aQueryItemRef, aDelete, true);
    }

    public boolean omitContent(String aQueryItemRef, boolean aDeleteVisualReferences, boolean aRemoveFromQueryIfNoLongerReferenced) {
        return this.omitContent(Collections.singletonList(aQueryItemRef), aDeleteVisualReferences, aRemoveFromQueryIfNoLongerReferenced);
    }

    //two ways of dealing with columns in a list : a) hide the column in the list, b) delete the column, using the query item name as the key
    public boolean omitContent(Collection<String> aQueryItemRefsToOmit, boolean aDeleteVisualReferences, boolean aRemoveFromQueryIfNoLongerReferenced) {
        //try to omit the enclosing cell, or the column in the case of a listColumn
        List targetsForOmission = new ArrayList();

        // Returns true if at least one name produced something to omit. Names with no matching
        // column are skipped with a debug log rather than failing the call.
        boolean modificationOccurred = false;
        Element listElement = super.getElement();

        for (String eachQueryItemRefToOmit : aQueryItemRefsToOmit) {
            targetsForOmission.clear();
            Element target;

            // Only the first listColumn whose contents reference the item is handled. Another
            // column showing the same item stays.
            String xpath = "listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + eachQueryItemRefToOmit + "']";
            target = (Element)listElement.selectSingleNode(xpath);
            if (target == null) {
                log.debug("failed to find listColumns descendant via xpath : " + xpath);
                continue;
            }

            //the first ancestor will typically be the enclosing listColumn, but a tableCell is matched as well
            Element ancestor = Util.getFirstAncestorOfType(target, new String[]{"tableCell", "listColumn"});

            // For a tableCell ancestor only that cell is omitted. Groups, conditional styles and
            // summaries are left alone; only the query clean-up further down still runs.
            if (ancestor == null) {
                log.debug("can't find appropriate ancestor, skipping suppression...");
                continue;
            }

            // Taken before anything is omitted, so the summary flags used below come from the
            // column as it was parsed.
            QueryItemRef columnToDelete = getSingleQueryItemRef(eachQueryItemRefToOmit);

            if ("tableCell".equals(ancestor.getName())) {
                targetsForOmission.add(ancestor);
            } else {
                ancestor.getParent().elements().indexOf(ancestor);

                // The whole column goes only when its body references no other item. For example,
                // a body showing both [Name] and [Code] loses just the textItems for the omitted
                // one.
                if (ancestor.selectNodes("descendant::listColumnBody/descendant::dataItemValue[@refDataItem!='" + eachQueryItemRefToOmit + "']").size() == 0) {
                    //the column only references this data item, so the whole column goes
                    targetsForOmission.add(ancestor);
                } else {
                    //we have to omit only the textItems referencing this data item out of a complex listColumn
                    List textItems = ancestor.selectNodes("descendant::dataItemValue[@refDataItem='" + eachQueryItemRefToOmit + "']/ancestor::textItem");
                    // These textItems are collected from the whole column, title included, not
                    // only from the body.
                    targetsForOmission.addAll(textItems);
                }

                // Group and conditional-style clean-up happen only when deleting; hiding leaves
                // both in place.
                if (aDeleteVisualReferences) {
                    //remove this particular eachQueryItemRefToOmit from the <listGroups>
                    removeGroup(eachQueryItemRefToOmit);
                }

                //remove conditional styles that reference the dataItem
                if (aDeleteVisualReferences) {
                    // The condition is matched with contains() on the reportCondition text, which
                    // is a substring test on the item name.
                    Element condition = getElement("/report/namedConditionalStyles/advancedConditionalStyle[contains(styleCases/styleCase/reportCondition,'" + eachQueryItemRefToOmit + "')]");
                    if (condition != null) {
                        targetsForOmission.add(condition);
                    }
                }
            }

            // Omission runs before the reference check below, so the removed content no longer
            // counts as a reference to the item.
            for (int i = 0; i < targetsForOmission.size(); i++) {
                omitElement((Element)targetsForOmission.get(i), aDeleteVisualReferences);
            }

            // Summary rows are rebuilt without this column only for a deleted listColumn. A hidden
            // column keeps its summaries.
            if (!"tableCell".equals(ancestor.getName()) && aDeleteVisualReferences) {
                //when we are removing a column, also remove any summary fields
                if (columnToDelete.getHasTopSummary()) {
                    removeSummaryColumn(true, eachQueryItemRefToOmit, null, null);
                }
                if (columnToDelete.getHasBottomSummary()) {
                    removeSummaryColumn(false, eachQueryItemRefToOmit, null, null);
                }
            }
            
            if (aDeleteVisualReferences && aRemoveFromQueryIfNoLongerReferenced) {
                //check the report specification for any other references that would break if the data item were removed from the query
                String refXPath = String.format("%1$s/descendant::*[@refDataItem=\"%2$s\"]", getXpath(), eachQueryItemRefToOmit);

                // The three paths are joined with the XPath union operator. They cover references
                // inside this list, references inside the same query's selection, and report
                // expressions naming [query].[item]. Any hit keeps the data item in the query.
                refXPath += "|";

                refXPath += String.format("//queries/query[@name=\"%1$s\"]/selection/descendant::*[@refDataItem=\"%2$s\"]", getQueryName(), eachQueryItemRefToOmit);

                refXPath += "|";
                refXPath += String.format("//reportExpression[contains(.,'[%1$s].[%2$s]')]", getQueryName(), eachQueryItemRefToOmit);

                List<Element> elementDataItemRefs = getParentReport().getReportSpecDocument().getRootElement().selectNodes(refXPath);

                // A null result is treated the same as no match.
                if (elementDataItemRefs == null || ((elementDataItemRefs != null) && (elementDataItemRefs.size() == 0))) {
                    //no more references, so remove the data item from the query
                    Element selectionElement = (Element)getParentReport().getReportSpecDocument().getRootElement().selectSingleNode(String.format("//queries/query[@name=\"%1$s\"]/selection", getQueryName()));

                    if (selectionElement != null) {
                        Element dataItemElement = (Element)selectionElement.selectSingleNode(String.format("descendant::dataItem[@name=\"%1$s\"]", eachQueryItemRefToOmit));

                        if (dataItemElement != null) {
                            log.debug("removing Query's dataItem for [" + eachQueryItemRefToOmit + "]");
                            
                            selectionElement.remove(dataItemElement);
                        }
                    }

                    // Keeps the cached refs in step with the removed query item without a full
                    // re-parse.
                    removeQueryItemRef(eachQueryItemRefToOmit);
                }
            }

            if (targetsForOmission.size() > 0) {
                modificationOccurred = true;
            }
        }

        // One rebuild after all names are processed, not one per name.
        if (modificationOccurred) {
            rebuildSummaries();
        }

        return modificationOccurred;
    }

    /**
     * Drops the cached refs for the item; null entries are kept.
     */
    private void removeQueryItemRef(final String aQueryItemRef) {
        if (queryItemRefs != null) {
            CollectionUtils.filter(queryItemRefs, new Predicate() {
                public boolean evaluate(Object object) {
                    return object == null || !aQueryItemRef.equals(((QueryItemRef) object).getRefItem());
                }
            });
        }
    }

    /**
     * Deleting detaches the element from its parent. Hiding leaves it in the document and hands it
     * to CrnUtil.hideReportSpecElement.
     */
    protected void omitElement(Element anElement, boolean aDelete) {
        if (aDelete) {
            anElement.getParent().remove(anElement);
        } else {
            //hide as an alternative behaviour
            CrnUtil.hideReportSpecElement(anElement);
        }
    }

    public static CrnList[] createFromReportSpec(CrnReport aReport, Document aReportSpecDoc) {
        // In wizardable mode only innermost lists are wrapped, so a list containing another list
        // gets no wrapper of its own. Otherwise every list is returned, nested ones included, in
        // document order.
        String listXpath = RclEnvironment.useWizardableReportWrappers()?"//list[count(descendant::list) = 0]":LIST_XPATH;
        List listNodes = aReportSpecDoc.selectNodes(listXpath);
        List result = new ArrayList(listNodes.size());
        for (Iterator itor = listNodes.iterator(); itor.hasNext(); ) {
            result.add(CrnList.createFromDomElement(aReport, (Element)itor.next()));
        }

        return (CrnList[])result.toArray(new CrnList[result.size()]);
    }

    public static CrnList createFromDomElement(CrnReport aReport, Element aElement) {
        CrnList list;

        // The list must sit inside a page. The page name feeds both the xpath and the fallback
        // list name.
        Element page = (Element)aElement.selectSingleNode("ancestor::page");

        //an xpath anchored on the page name, falling back to the unique path if it doesn't resolve to this element
        String tolerantXpath = "//page[@name='" + page.attributeValue("name") + "']" + "/" + aElement.getUniquePath(page);

        // The xpath is anchored on the page name plus the path from the page down to the list, so
        // it keeps resolving when other pages are added or reordered. If it does not lead back to
        // this very element, for example when two pages share a name and the first one wins, the
        // absolute unique path is used instead.
        Element verify = (Element)(aElement.getDocument().selectSingleNode(tolerantXpath));

        if (verify == null || !verify.equals(aElement)) {
            log.error("\n\n\n\t\t\t*** failed to compute tolerant xpath for List, list unique path is [" + aElement.getUniquePath() + "], computed tolerant path was [" + tolerantXpath + "], report spec is : \n\n" + aElement.getDocument().asXML() + "\n\n");
            tolerantXpath = aElement.getUniquePath();
        }

        //fall back to a generated name when the list has none
        String listName = aElement.attributeValue("name", "Page - " + page.attributeValue("name") + " - List");

        // An unnamed list on a page named Detail gets the name Page - Detail - List. Both wrapper
        // types take the list's refQuery attribute as their query name.
        if (RclEnvironment.useWizardableReportWrappers()) {
            list = new WizardableCrnList(aReport, tolerantXpath, listName, aElement.attributeValue("refQuery"));            
        } else {
            list = new CrnList(aReport, tolerantXpath, listName, aElement.attributeValue("refQuery"));
        }

        return list;
    }

    /**
     * Column refs load on first access. After that they are re-parsed only when a mutator has
     * marked the list dirty and autoReparse is on. With autoReparse off, the cached refs are
     * served stale and the dirty flag stays set, so the first access after switching it back on
     * re-parses.
     */
    protected void ensureLazyFieldsArePresent() {
        //if we haven't ever loaded the list details
        if (queryItemRefs == null) {
            parseListDetails();
        } else {
            //we have already parsed the list before, but now something has changed
            if (isDirty) {
                //only re-parse when in automatic reparsing mode
                if (autoReparse) {
                    parseListDetails();
                } else {
                    log.debug("SKIPPING parse list details, as autoReparse is false");
                }
            }
        }
    }

    protected void markDirty() {
        isDirty = true;
    }

    /**
     * Re-reads everything from the DOM. Throws IllegalStateException if the xpath no longer finds
     * the list element.
     */
    protected void parseListDetails() {
        parseDetailsCount++;
        log.debug("parsing list details, count [" + parseDetailsCount + "]");

        // Cleared at the start of the parse, not the end. The group and sort passes below call
        // getSingleQueryItemRef, which goes through ensureLazyFieldsArePresent. Because the flag
        // is already false and the list is already non-null, those nested calls reuse the list
        // being built instead of starting another parse.
        isDirty = false;

        Element listElement = super.getElement();

        if (listElement == null) {
            throw new IllegalStateException("cannot find list element [" + super.getXpath() + "]");
        }

        Document reportSpecRootElement = super.getParentReport().getReportSpecDocument();

        reportSpecRootElement.selectSingleNode("//query[@name='" + super.getQueryName() + "']");

        // Assigned before the column loop so the nested lookups further down find a non-null list.
        // If it were still null here, every lookup would start a fresh, recursive parse.
        queryItemRefs = new ArrayList();

        //extract query item refs for all the columns
        List<Element> columnElements = listElement.selectNodes("descendant::listColumn");
        // One QueryItemRef is made per listColumn whose body holds a dataItemValue, in document
        // order. That order is the column order callers get from getQueryItemRefs. Columns without
        // one produce no ref at all.
        for (Element columnElement : columnElements) {
            //columns without a dataItemValue in their body (e.g. ternary content) are skipped
            if (columnElement.selectSingleNode("descendant::listColumnBody//dataItemValue[@refDataItem]") != null) {
                // When a column body holds several dataItemValues, only the first one decides the
                // column's ref item.
                QueryItemRef ref = QueryItemRef.createFromDomElement((Element)columnElement.selectSingleNode("descendant::listColumnBody//dataItemValue[@refDataItem]"));
                // The match accepts any element whose name starts with dataItem. Both dataItem and
                // dataItemListSummary entries of the query can therefore back a column.
                Element dataItemNode = getElement("//queries//query[@name='" + super.getQueryName() + "']//*[starts-with(name(), 'dataItem') and @name='" + ref.getRefItem() + "']");
                // Validate.notNull throws IllegalArgumentException. One column pointing at an item
                // missing from the list's query therefore aborts the parse. queryItemRefs then
                // holds only the columns parsed so far, and the dirty flag is already cleared.
                Validate.notNull(dataItemNode, "There is no dataItem named [" + ref.getRefItem() + "], in the query [" + super.getQueryName() + "], for list [" + super.getName() + "] at location [" + super.getXpath() + "]");
                queryItemRefs.add(ref);

                //look for a textItem name
                List<Element> childElements = null;
                Element columnLabelElement = ((Element)columnElement.selectSingleNode("listColumnTitle/contents/textItem/dataSource"));
                if (columnLabelElement != null) {
                    childElements = columnLabelElement.elements();
                }

                // Only the first child of the title's dataSource is examined. A title built from
                // the dataItemLabel of a different item leaves the alias unset.
                if (childElements != null && childElements.size() > 0) {
                    Element childElement = childElements.get(0);
                    if ("staticValue".equals(childElement.getName())) {
                        ref.setAlias(childElement.getText());
                    } else if ("dataItemLabel".equals(childElement.getName()) && ref.getRefItem().equals(childElement.attributeValue("refDataItem"))) {
                        //use the data item's label, as that is what is shown in the list column title
                        ref.setAlias(dataItemNode.attributeValue("label"));
                    }
                }

                //expression
                List<Node> expression = dataItemNode.selectNodes("expression");
                // Every backing data item needs at least one expression child, or
                // Validate.notEmpty throws IllegalArgumentException. Only the first expression is
                // stored.
                Validate.notEmpty(expression);
                ref.setRefExpression(expression.get(0).getText());

                //rollupAggregate
                Attribute rollupAttribute = dataItemNode.attribute("rollupAggregate");
                if (rollupAttribute != null) {
                    ref.setRegularAggregate(RegularAggregateEnum.parseFromReportSpecValue(rollupAttribute.getValue()));
                }

                //aggregate
                Attribute aggregateAttribute = dataItemNode.attribute("aggregate");
                if (aggregateAttribute != null) {
                    ref.setAggregateFunction(AggregateFunctionEnum.parseFromCrnValue(aggregateAttribute.getValue()));
                }

                //styles
                Element titleStyle = (Element)columnElement.selectSingleNode("listColumnTitle/style/CSS");
                if (titleStyle != null) {
                    ref.setTitleStyle(new CssStyle(titleStyle.attributeValue("value")));
                }

                Element bodyStyle = (Element)columnElement.selectSingleNode("listColumnBody/style/CSS");
                if (bodyStyle != null) {
                    ref.setBodyStyle(new CssStyle(bodyStyle.attributeValue("value")));
                }
                
                Element columnStyle = (Element) columnElement.selectSingleNode("style/CSS");
                if (columnStyle != null) {
                    ref.setStyle(new CssStyle(columnStyle.attributeValue("value")));
                }

                //summaries
                Element topSummaryDataItem = getSummaryDataItem(true, ref.getRefItem());
                if (topSummaryDataItem != null) {
                    //any one of the items found means there is a top summary
                    ref.setHasTopSummary(true);
                    
                    // A dataItemListSummary keeps its function in aggregateMethod, a plain
                    // dataItem keeps it in rollupAggregate. Any other element still marks the
                    // summary as present but leaves its aggregate null.
                    if (topSummaryDataItem.getName().equals("dataItemListSummary")) {
                        //set the top summary aggregate
                        ref.setTopSummaryAggregate(AggregateFunctionEnum.parseFromCrnValue(topSummaryDataItem.attributeValue("aggregateMethod")));
                    } else if (topSummaryDataItem.getName().equals("dataItem")) {
                        //set the top summary aggregate
                        ref.setTopSummaryAggregate(AggregateFunctionEnum.parseFromCrnValue(topSummaryDataItem.attributeValue("rollupAggregate")));
                    } else  {
                        //set the top summary aggregate to none
                        ref.setTopSummaryAggregate(null);
                    }
                } else {
                    ref.setHasTopSummary(false);
                    ref.setTopSummaryAggregate(null);
                }

                Element bottomSummaryDataItem = getSummaryDataItem(false, ref.getRefItem());
                if (bottomSummaryDataItem != null) {
                    //any one of the items found means there is a bottom summary
                    ref.setHasBottomSummary(true);

                    if (bottomSummaryDataItem.getName().equals("dataItemListSummary")) {
                        //set the bottom summary aggregate
                        ref.setBottomSummaryAggregate(AggregateFunctionEnum.parseFromCrnValue(bottomSummaryDataItem.attributeValue("aggregateMethod")));
                    } else if (bottomSummaryDataItem.getName().equals("dataItem")) {
                        //set the bottom summary aggregate
                        ref.setBottomSummaryAggregate(AggregateFunctionEnum.parseFromCrnValue(bottomSummaryDataItem.attributeValue("rollupAggregate")));
                    } else  {
                        //set the bottom summary aggregate to none
                        ref.setBottomSummaryAggregate(null);
                    }
                } else {
                    ref.setHasBottomSummary(false);
                    ref.setBottomSummaryAggregate(null);
                }
            }
        }

        //extract ordering properties of these query item refs
        Element listGroups = (Element)listElement.selectSingleNode("descendant::listGroups");
        if (listGroups != null) {
            // The group order is the listGroup's position inside listGroups, and groups whose item
            // is not a column are counted too. For groups [X, Y] where only Y is a column, Y gets
            // order 1, not 0.
            int groupCount = 0;
            for (Iterator itor = listGroups.selectNodes("listGroup").iterator(); itor.hasNext(); ) {
                String eachRefItem = ((Element)itor.next()).attributeValue("refDataItem");
                // When several columns share one item, only the first QueryItemRef receives the
                // directive.
                QueryItemRef queryItemRef = getSingleQueryItemRef(eachRefItem);
                if (queryItemRef == null) {
                    log.debug("ignoring grouped non-column [" + eachRefItem + "]");
                } else {
                    queryItemRef.setGroupDirective(new GroupDirective(groupCount));
                }
                groupCount++;
            }
        }

        //this is all the sort items mapped out
        List sortItems = new ArrayList();
        // Group-level sort items come first, in listGroup document order, then the list-level
        // sortList. sortCount follows this combined order and also counts skipped items, so sort
        // orders can have gaps.
        sortItems.addAll(listElement.selectNodes("descendant::listGroup/sortList/sortItem"));
        sortItems.addAll(listElement.selectNodes("sortList/sortItem"));
        Element eachSortBy = null;
        int sortCount = 0;
        for (Iterator itor = sortItems.iterator(); itor.hasNext(); ) {
            eachSortBy = (Element)itor.next();
            //a sort can reference something that is in the query but not in the list
            QueryItemRef queryItemRef = getSingleQueryItemRef(eachSortBy.attributeValue("refDataItem"));
            if (queryItemRef == null) {
                log.debug("NOTE: looks like  a sort by something that is not in the list itself (but in the query), skipping [" + eachSortBy.attributeValue("refDataItem") + "]");
            } else {
                // Any sortOrder other than the exact text ascending is read as descending,
                // including a missing attribute.
                SortEnum sortDirection = "ascending".equals(eachSortBy.attributeValue("sortOrder"))?SortEnum.SORT_ASCENDING:SortEnum.SORT_DESCENDING;

                queryItemRef.setSortDirective(new SortDirective(sortDirection, sortCount));
            }

            sortCount++;
        }
    }

    /**
     * Adds a new column to the list based on the given information.
     *
     * @param aInsertAtReference    String reference which will be used when aRelative
     *                                  is used.  May be null
     * @param aRelation             RelationalInsertionPointEnum which indicates
     *                                  where the new column is to be inserted.
     *                                  Can be {BEFORE, AFTER, BEGINNING, or END}
     * @param aNewColumnName        ReferenceDataItem name of the new column.  This
     *                                  is the name of both the new QueryItem and
     *                                  the name listed for dataItemValue refDataItem
     * @param aNewColumnExpression  Expression to use as the reference for the new column
     * @param aRollupAggregate      RegularAggregate for the new column
     * @param aSummaryFunction      AggregateFunction to use for the summary for this
     *                                  column.  Can be null.
     * @param aSort                 SortEnum indicating any sorting to be applied.
     *                                  Can be {SORT_ASCENDING, SORT_DESCENDING, or DONT_SORT}
     */
    public void addNewColumn(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression, RegularAggregateEnum aRollupAggregate, AggregateFunctionEnum aSummaryFunction, SortEnum aSort) {
        // Defaults to the CSS vertical-align:top;text-align:right and to no dataFormat element.
        addNewColumn(aInsertAtReference, aRelation, aNewColumnName, aNewColumnExpression, aRollupAggregate, aSummaryFunction, aSort, "vertical-align:top;text-align:right", null);
    }

    /**
     * Adds a new column to the list based on the given information.
     *
     * @param aInsertAtReference    String reference which will be used when aRelative
     *                                  is used.  May be null
     * @param aRelation             RelationalInsertionPointEnum which indicates
     *                                  where the new column is to be inserted.
     *                                  Can be {BEFORE, AFTER, BEGINNING, or END}
     * @param aNewColumnName        ReferenceDataItem name of the new column.  This
     *                                  is the name of both the new QueryItem and
     *                                  the name listed for dataItemValue refDataItem
     * @param aNewColumnExpression  Expression to use as the reference for the new column
     * @param aRollupAggregate      RegularAggregate for the new column
     * @param aSummaryFunction      AggregateFunction to use for the summary for this
     *                                  column.  Can be null.
     * @param aSort                 SortEnum indicating any sorting to be applied.
     *                                  Can be {SORT_ASCENDING, SORT_DESCENDING, or DONT_SORT}
     * @param aColumnCssValues      A style string for the column.
     * @param aFormatElement        xml dataFormat element for the column
     */
    public void addNewColumn(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression, RegularAggregateEnum aRollupAggregate, AggregateFunctionEnum aSummaryFunction, SortEnum aSort, String aColumnCssValues, Element aFormatElement) {
        // The title uses a dataItemLabel text source whose value is the column name itself.
        addNewColumn(aInsertAtReference, aRelation, aNewColumnName, aNewColumnName, TextSourceEnum.DATA_ITEM_LABEL, aNewColumnExpression, aRollupAggregate, aSummaryFunction, aSort, aColumnCssValues, aFormatElement);
    }

    /**
     * Adds a new column to the list based on the given information.
     *
     * @param aInsertAtReference    String reference which will be used when aRelative
     *                                  is used.  May be null
     * @param aRelation             RelationalInsertionPointEnum which indicates
     *                                  where the new column is to be inserted.
     *                                  Can be {BEFORE, AFTER, BEGINNING, or END}
     * @param aNewColumnName        ReferenceDataItem name of the new column.  This
     *                                  is the name of both the new QueryItem and
     *                                  the name listed for dataItemValue refDataItem
     * @param aColumnLabelTextSourceValue  If the TextSource is a dataItemLabel, the full
     *                                  name (ie. [query].[dataItem]) must be provided.
     * @param aColumnLabelTextSourceEnum  A DATA_ITEM_LABEL will include the label from
     *                                  the source dataItem.  A STATIC_VALUE will use the
     *                                  name as typed in above.
     * @param aNewColumnExpression  Expression to use as the reference for the new column
     * @param aRollupAggregate      RegularAggregate for the new column
     * @param aSummaryFunction      AggregateFunction to use for the summary for this
     *                                  column.  Can be null.
     * @param aSort                 SortEnum indicating any sorting to be applied.
     *                                  Can be {SORT_ASCENDING, SORT_DESCENDING, or DONT_SORT}
     * @param aColumnCssValues      A style string for the column.
     * @param aFormatElement        xml dataFormat element for the column
     */
    public void addNewColumn(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aColumnLabelTextSourceValue, TextSourceEnum aColumnLabelTextSourceEnum, String aNewColumnExpression, RegularAggregateEnum aRollupAggregate, AggregateFunctionEnum aSummaryFunction, SortEnum aSort, String aColumnCssValues, Element aFormatElement) {
        // The new data item is always added to, or updated in, the query.
        addNewColumn(aInsertAtReference, aRelation, aNewColumnName, aColumnLabelTextSourceValue, aColumnLabelTextSourceEnum, aNewColumnExpression, aRollupAggregate, aSummaryFunction, aSort, aColumnCssValues, aFormatElement, false);
    }

    /**
     * Adds a new column to the list based on the given information.
     *
     * @param aInsertAtReference    String reference which will be used when aRelative
     *                                  is used.  May be null
     * @param aRelation             RelationalInsertionPointEnum which indicates
     *                                  where the new column is to be inserted.
     *                                  Can be {BEFORE, AFTER, BEGINNING, or END}
     * @param aNewColumnName        ReferenceDataItem name of the new column.  This
     *                                  is the name of both the new QueryItem and
     *                                  the name listed for dataItemValue refDataItem
     * @param aColumnLabelTextSourceValue  If the TextSource is a dataItemLabel, the full
     *                                  name (ie. [query].[dataItem]) must be provided.
     * @param aColumnLabelTextSourceEnum  A DATA_ITEM_LABEL will include the label from
     *                                  the source dataItem.  A STATIC_VALUE will use the
     *                                  name as typed in above.
     * @param aNewColumnExpression  Expression to use as the reference for the new column
     * @param aRollupAggregate      RegularAggregate for the new column
     * @param aSummaryFunction      AggregateFunction to use for the summary for this
     *                                  column.  Can be null.
     * @param aSort                 SortEnum indicating any sorting to be applied.
     *                                  Can be {SORT_ASCENDING, SORT_DESCENDING, or DONT_SORT}
     * @param aColumnCssValues      A style string for the column.
     * @param aFormatElement        xml dataFormat element for the column
     * @param aSkipAddingNewDataItemToQuery  Whether to skip adding the dataItem to the query.
     */
    public void addNewColumn(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aColumnLabelTextSourceValue, TextSourceEnum aColumnLabelTextSourceEnum, String aNewColumnExpression, RegularAggregateEnum aRollupAggregate, AggregateFunctionEnum aSummaryFunction, SortEnum aSort, String aColumnCssValues, Element aFormatElement, boolean aSkipAddingNewDataItemToQuery) {
        // An empty reference is treated like null. The xpath then selects listColumns itself, and
        // the column goes to index 0 unless the relation is END.
        String refColumnXpath;
        if ((aInsertAtReference != null) && !aInsertAtReference.equals("")) {
            refColumnXpath = "listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aInsertAtReference + "']";
        } else {
            refColumnXpath = "listColumns";
        }

        Element listElement = getElement();
        Element referenceColumnQueryItemRef = (Element)listElement.selectSingleNode(refColumnXpath);

        // Only a non-null reference that matches no column is rejected. This happens before
        // anything in the document or the query has changed.
        if (aInsertAtReference != null && referenceColumnQueryItemRef == null) {
            throw new IllegalArgumentException("failed to find reference columm [" + aInsertAtReference + "], xpath used was [" + refColumnXpath + "], relative to [" + getElement().getUniquePath() + "]");
        }

        //Add the new column's dataItem to the query
        if (!aSkipAddingNewDataItemToQuery) {
            // Unless skipped, the query item is created or updated before the column that points
            // at it is built. addNewColumnForExistingDataItem skips this and relies on the item
            // already being in the query.
            super.getParentReport().
                               addOrUpdateQueryDataItem(getQueryName(), aNewColumnName, aNewColumnExpression, aRollupAggregate, aSummaryFunction);
        }

        //create a list column for the new DataItem
        Element newListColumn = DocumentHelper.createElement("listColumn");
        //columnHeader - use list column title here
        Element columnTitle = newListColumn.addElement("listColumnTitle");
        addDefaultStyle(columnTitle, "lt");
        columnTitle.add(TextSourceFactory.createTextSource(aColumnLabelTextSourceEnum, aColumnLabelTextSourceValue));
        //Create column entry
        Element listColumnBody = newListColumn.addElement("listColumnBody");
        Element style = null;

        // A supplied dataFormat element is attached as given in place of the default body style.
        // dom4j refuses an element that already has a parent.
        if (aFormatElement != null) {
            style = listColumnBody.addElement("style");
            style.add(aFormatElement);
        } else {
            style = addDefaultStyle(listColumnBody, "lc");
        }

        if (!StringUtils.isEmpty(aColumnCssValues)) {
            style.addElement("CSS").addAttribute("value", aColumnCssValues);
        }
        listColumnBody.addElement("contents").addElement("textItem").addElement("dataSource").addElement("dataItemValue").addAttribute("refDataItem", aNewColumnName);

        Element listColumnsElement = (Element) listElement.selectSingleNode("listColumns");
        if (listColumnsElement == null) {
            listColumnsElement = listElement.addElement("listColumns");
        }
        
        List listColumns = listColumnsElement.elements();

        int insertAtIndex;
        // insertAtIndex counts element children of listColumns. END appends. With a reference,
        // BEFORE takes the reference column's index and every other relation takes the index after
        // it. With no reference (null or empty), the column goes first.
        if (RelationalInsertionPointEnum.END == aRelation) {
            insertAtIndex = listColumns.size();
        } else {
            if ((aInsertAtReference != null) && !aInsertAtReference.equals("")) {
                Element referenceColumn = (Element) referenceColumnQueryItemRef.selectSingleNode("ancestor::listColumn");
                int referenceColumnIndex = referenceColumn.getParent().elements().indexOf(referenceColumn);

                insertAtIndex = (RelationalInsertionPointEnum.BEFORE.equals(aRelation)) ? referenceColumnIndex : referenceColumnIndex + 1;
            } else {
                // otherwise we throw it into the beginning
                insertAtIndex = 0;
            }
        }

        //insert
        if (listColumns.size() <= insertAtIndex) {
            listColumns.add(newListColumn);
        } else {
            listColumns.add(insertAtIndex, newListColumn);
        }

        /*here it is assumed that the footer order is consistent with the header row order
         *if this is false, the summary will be added to an incorrect column.
         */
        List groupBys = getGroupBys(listElement);

        // Footers are matched at any depth, so group footers are patched as well as the overall
        // one.
        List footerRowCells = listElement.selectNodes("descendant::listFooter/listRows/listRow/rowCells");
        Iterator footerItor = footerRowCells.iterator();
        while (footerItor.hasNext()) {
            Element eachFooterRowCells = (Element)footerItor.next();

            //offset by the index of the group's refDataItem in the groupBys list
            Element listGroup = (Element)eachFooterRowCells.selectSingleNode("ancestor::listGroup");
            // For a group footer, the target position is insertAtIndex minus the group's index in
            // RS_ListGroupInfo. A group that is not in that list gives -1, which moves the target
            // one column to the right. The overall footer uses no offset.
            int dimensionOffset = (listGroup != null)? groupBys.indexOf(listGroup.attributeValue("refDataItem")) : 0;

            // A fresh cell is built for every footer row, because one element can only be inserted
            // into one parent.
            Element newFooterCell = createSummaryRowCell(aSummaryFunction, aNewColumnName, aColumnCssValues);

            int colspanCount = 0;
            int rowCellIndex = 0;
            boolean newFooterCellInserted = false;
            Iterator rowCellItor = eachFooterRowCells.selectNodes("rowCell").iterator();
            while (rowCellItor.hasNext()) {
                Element eachRowCell = (Element)rowCellItor.next();
                //check if we need to insert newFooterCell before this cell
                if (colspanCount >= insertAtIndex - dimensionOffset) {
                    eachRowCell.getParent().elements().add(rowCellIndex, newFooterCell);
                    newFooterCellInserted = true;

                    break;
                }

                // A missing colSpan counts as one column. A non-numeric value throws
                // NumberFormatException.
                colspanCount += Integer.parseInt(eachRowCell.attributeValue("colSpan", "1"));
                rowCellIndex++;
            }

            //add the cell as last element if it wasn't inserted yet
            if (!newFooterCellInserted) {
                // A target beyond the last cell is appended at the end of the row.
                eachFooterRowCells.add(newFooterCell);
            }
        }

        // Only the first listHeader found in the list is patched.
        Element listHeader = (Element) listElement.selectSingleNode("descendant::listHeader");
        // add column also to header
        if (listHeader != null) {
            List listRows = listHeader.selectNodes("listRows/listRow");
            for (int i = 0; i < listRows.size(); i++) {
                Element eachRow = (Element) listRows.get(i);
                List rowCells = eachRow.selectNodes("rowCells/rowCell");
                int rowCellIndex = 0;
                int colspanCount = 0;

                for (; rowCellIndex < rowCells.size(); rowCellIndex++) {
                    Element eachRowCell = (Element) rowCells.get(rowCellIndex);
                    // Unlike the footer loop, this one adds the current cell's span before the
                    // test, so the match is the cell whose right edge reaches the target. Example:
                    // target 2 with last-row spans 1, 1, 1 gives counts 1, 2, and the new title
                    // cell goes right after the second cell, at position 2.
                    colspanCount += Integer.parseInt(eachRowCell.attributeValue("colSpan", "1"));
                    if (colspanCount >= insertAtIndex ) {
                        // if it is a cell without span in the last row, add a new cell
                        if ((i >= listRows.size() - 1) && (eachRowCell.attributeValue("colSpan") == null)) {
                            Element newRowCell  = DocumentHelper.createElement("rowCell");
                            newRowCell.add(TextSourceFactory.createTextSource(aColumnLabelTextSourceEnum, aColumnLabelTextSourceValue));
                            Element siblingStyle = (Element) eachRowCell.selectSingleNode("style");
                            if (siblingStyle != null) {
                                // The neighbour's style is cloned so the new title cell looks like
                                // it. The clone has no parent, so it can be added.
                                newRowCell.add((Element) siblingStyle.clone());
                            } else {
                                addDefaultStyle(newRowCell, "lt");
                            }
                            eachRowCell.getParent().elements().add(insertAtIndex == 0 ? rowCellIndex : rowCellIndex+1, newRowCell);
                        }
                        // else we need to extend the column group
                        else {
                            eachRowCell.addAttribute("colSpan", Integer.toString(Integer.parseInt(eachRowCell.attributeValue("colSpan", "1")) + 1));
                        }
                        break;
                    }
                }
            }
        }

        //check if the sort is not "none"
        if (aSort != null && aSort != SortEnum.DONT_SORT) {
            // With no relation given, the sort item is appended: to the group's sortList if the
            // column is a group, otherwise to the list-level one.
            changeSort(aNewColumnName, new SortOverride(aNewColumnName, new SortDirective(aSort)));
        }

        // Summaries are rebuilt after the column exists, so existing summary rows take the new
        // column into account.
        rebuildSummaries();

        markDirty();
    }

    /**
     * Adds a style element holding one defaultStyle reference. The style element is returned so
     * callers can append CSS or a dataFormat to it.
     */
    protected Element addDefaultStyle(Element aElement, String aStyle) {
        Element style = aElement.addElement("style");
        style.addElement("defaultStyles").addElement("defaultStyle").addAttribute("refStyle", aStyle);
        return style;
    }

    /**
     * Adds a new column to the list based on the given information.
     *
     * @param aInsertAtReference    String reference which will be used when aRelative
     *                                  is used.  May be null
     * @param aRelation             RelationalInsertionPointEnum which indicates
     *                                  where the new column is to be inserted.
     *                                  Can be {BEFORE, AFTER, BEGINNING, or END}
     * @param aNewColumnName        ReferenceDataItem name of the new column.  This
     *                                  is the name of both the new QueryItem and
     *                                  the name listed for dataItemValue refDataItem
     */
    public void addNewColumnForExistingDataItem(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName) {
        addNewColumnForExistingDataItem(aInsertAtReference, aRelation, aNewColumnName, null);
    }

    /**
     * Adds a new column to the list based on the given information.
     *
     * @param aInsertAtReference    String reference which will be used when aRelative
     *                                  is used.  May be null
     * @param aRelation             RelationalInsertionPointEnum which indicates
     *                                  where the new column is to be inserted.
     *                                  Can be {BEFORE, AFTER, BEGINNING, or END}
     * @param aNewColumnName        ReferenceDataItem name of the new column.  This
     *                                  is the name of both the new QueryItem and
     *                                  the name listed for dataItemValue refDataItem
     * @param aSort                 SortEnum indicating any sorting to be applied.
     *                                  Can be {SORT_ASCENDING, SORT_DESCENDING, or DONT_SORT}
     */
    public void addNewColumnForExistingDataItem(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, SortEnum aSort) {
        addNewColumnForExistingDataItem(aInsertAtReference, aRelation, aNewColumnName, aNewColumnName, TextSourceEnum.DATA_ITEM_LABEL, aSort, null, null);
    }

    /**
     * Adds a new column to the list based on the given information.
     *
     * @param aInsertAtReference    String reference which will be used when aRelative
     *                                  is used.  May be null
     * @param aRelation             RelationalInsertionPointEnum which indicates
     *                                  where the new column is to be inserted.
     *                                  Can be {BEFORE, AFTER, BEGINNING, or END}
     * @param aNewColumnName        ReferenceDataItem name of the new column.  This
     *                                  is the name of both the new QueryItem and
     *                                  the name listed for dataItemValue refDataItem
     * @param aColumnLabelTextSourceValue  If the TextSource is a dataItemLabel, the full
     *                                  name (ie. [query].[dataItem]) must be provided.
     * @param aColumnLabelTextSourceEnum  A DATA_ITEM_LABEL will include the label from
     *                                  the source dataItem.  A STATIC_VALUE will use the
     *                                  name as typed in above.
     * @param aSort                 SortEnum indicating any sorting to be applied.
     *                                  Can be {SORT_ASCENDING, SORT_DESCENDING, or DONT_SORT}
     * @param aColumnCssValues      A style string for the column.
     * @param aFormatElement        xml dataFormat element for the column
     */
    public void addNewColumnForExistingDataItem(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aColumnLabelTextSourceValue, TextSourceEnum aColumnLabelTextSourceEnum, SortEnum aSort, String aColumnCssValues, Element aFormatElement) {
        // Passes a null expression, null aggregates and a null summary function, and skips the
        // query update. The footer cells for the new column are therefore left with empty
        // contents.
        addNewColumn(aInsertAtReference, aRelation, aNewColumnName, aColumnLabelTextSourceValue, aColumnLabelTextSourceEnum, null, null, null, aSort, aColumnCssValues, aFormatElement, true);
    }

    /**
     * Resets all the sort to what is provided in the aSortOverrides list.
     *
     * @param aSortOverrides    List of SortOverride's that will be applied in the
     *                              order of their sortOrder.  Any that have *no* order
     *                              will be placed in the order they are found in the List.
     */
    public void resetSorts(List<SortOverride> aSortOverrides) {
        //first remove all the sorts
        removeSorts();

        // Every sortList, at any depth, has already been removed at this point.
        Element listElement = getElement();

        // removeSorts above drops every sortList, including the group ones. Each override is then
        // re-added at the end of its sortList in the order fixed here, so the document order
        // inside each sortList equals the computed order.
        List<SortOverride> overrides = setSortOrder(aSortOverrides);

        // Sorted by the orders that setSortOrder has just assigned.
        Collections.sort(overrides, SortOverride.bySortOrderComparator);

        for (SortOverride eachSortOverride : overrides) {
            changeSort(listElement, eachSortOverride.getRefItemName(), Util.asArrayList(eachSortOverride), false, null, null);
        }
    }
    
    /**
     * Builds the final order from the insertion points, then numbers the entries 0, 1, 2 and so
     * on. Example: X with no point, Y at BEGINNING and Z AFTER X give [X], then [Y, X], then [Y,
     * X, Z], with orders 0, 1, 2. BEFORE and AFTER can only anchor on an override placed earlier
     * in the input. When the anchor is missing, that override is dropped.
     */
    private List<SortOverride> setSortOrder(List<SortOverride> aSortOverrides) {
        List<SortOverride> result = new ArrayList<SortOverride>();
        
        for (SortOverride eachOverride : aSortOverrides) {
            if (eachOverride.getSortDirective().getInsertionPoint() != null) {
                if (RelationalInsertionPointEnum.BEGINNING == eachOverride.getSortDirective().getInsertionPoint()) {
                    //add this to the front since we are "inserting" it there
                    result.add(0, eachOverride);
                } else if (RelationalInsertionPointEnum.END == eachOverride.getSortDirective().getInsertionPoint()) {
                    //add it  to the end
                    result.add(eachOverride);
                } else if (RelationalInsertionPointEnum.BEFORE == eachOverride.getSortDirective().getInsertionPoint()) {
                    // The anchor is looked up by ref item name among the entries placed so far.
                    int index = getIndexOfSortOverrideByRefItemName(result, eachOverride.getSortDirective().getAnchorColumn());
                    if (index != -1) {
                        result.add(index, eachOverride);
                    }
                } else if (RelationalInsertionPointEnum.AFTER == eachOverride.getSortDirective().getInsertionPoint()) {
                    int index = getIndexOfSortOverrideByRefItemName(result, eachOverride.getSortDirective().getAnchorColumn());
                    if  (index != -1) {
                        result.add(index+1, eachOverride);
                    }
                }
            } else {
                result.add(eachOverride);
            }
        }

        int index = 0;
        for (SortOverride eachOverride : result) {
            // setOrder changes the callers' SortDirective objects in place.
            eachOverride.getSortDirective().setOrder(index++);
        }
        
        return result;
    }

    /**
     * Linear search. Returns -1 and logs a warning when the name is not present.
     */
    public int getIndexOfSortOverrideByRefItemName(List<SortOverride> aSortOverrides, String aRefItemName) {
        int index = 0;
        for (SortOverride eachResultOverride : aSortOverrides) {
            if (aRefItemName.equals(eachResultOverride.getRefItemName())) {
                return index;
            }
            index++;
        }
        log.warn("Could not place sort override, it references a column that isn't sorted yet[" + aRefItemName + "]");
        return -1;
    }

    /** Removes all current sorts for the list. */
    public void removeSorts() {
        // Removes every sortList at any depth, list-level and group-level alike.
        Element listElement = getElement();

        for (Iterator itor = listElement.selectNodes("descendant::sortList").iterator(); itor.hasNext(); ) {
            Element eachSort = (Element)itor.next();
            eachSort.getParent().remove(eachSort);
        }
    }

    public void changeSort(String aColumnRefItemName, SortOverride aSortOverride){
        changeSort(aColumnRefItemName,  Util.asArrayList(aSortOverride), null, null);
    }

    public void changeSort(String aColumnRefItemName, SortOverride aSortOverride, String aInsertAtReference, RelationalInsertionPointEnum aRelation) {
        changeSort(aColumnRefItemName,  Util.asArrayList(aSortOverride), aInsertAtReference, aRelation);
    }

    public void changeSort(String aColumnRefItemName, List<SortOverride> aSortOverrides, String aInsertAtReference, RelationalInsertionPointEnum aRelation) {
        changeSort(getElement(), aColumnRefItemName, aSortOverrides, aInsertAtReference, aRelation);
    }

    protected void changeSort(Element aListElement, String aColumnRefItemName, List<SortOverride> aSortOverrides, String aInsertAtReference, RelationalInsertionPointEnum aRelation) {
        changeSort(aListElement, aColumnRefItemName, aSortOverrides, false, aInsertAtReference, aRelation);
    }

    /**
     * The sortItem goes into the sortList of the listGroup for aColumnRefItemName when that group
     * exists, otherwise into the list-level sortList. Either one is created on demand.
     */
    protected void changeSort(Element aListElement, String aColumnRefItemName, List<SortOverride> aSortOverrides, boolean aClearExistingSortItems, String aInsertAtReference, RelationalInsertionPointEnum aRelation) {
        Element sortList = null;

        Element listGroup = (Element)aListElement.selectSingleNode("descendant::listGroup[@refDataItem='" + aColumnRefItemName + "']");
        if (listGroup != null) {
            sortList = (Element)listGroup.selectSingleNode("sortList");
            if (sortList == null) {
                sortList = listGroup.addElement("sortList");
            } else {
                if (aClearExistingSortItems) {
                    sortList.elements().clear();
                }
            }
        } else {
            sortList = (Element)aListElement.selectSingleNode("sortList");
            if (sortList == null) {
                sortList = aListElement.addElement("sortList");
            } else {
                if (aClearExistingSortItems) {
                    sortList.elements().clear();
                }
            }
        }

        // The caller's list is sorted in place, so it must be modifiable.
        Collections.sort(aSortOverrides, SortOverride.bySortOrderComparator);

        for (SortOverride eachOverride : aSortOverrides) {
            // When an override ref is set, it replaces the column name as the sorted item, so a
            // column can be sorted by another data item.
            String sortRefItem = eachOverride.getSortDirective().getOverrideRef();
            if (sortRefItem == null) {
                sortRefItem = eachOverride.getRefItemName();
            }
            Element newSortItem = DocumentHelper.createElement("sortItem");
            newSortItem.addAttribute("refDataItem", sortRefItem)
                    .addAttribute("sortOrder", eachOverride.getSortDirective().getReportSpecValue());

            // The position is recomputed for every override. With BEGINNING each one goes to index
            // 0, and with AFTER each goes right behind the anchor, so several overrides end up in
            // reverse order. BEFORE keeps their order, because each lands just ahead of the
            // anchor. A BEFORE or AFTER anchor that is not found means position 0, not the end.
            int existingSortListIndex = sortList.elements().size();
            if (aRelation != null) {
                if (aRelation == RelationalInsertionPointEnum.END) {
                    existingSortListIndex = sortList.elements().size();
                } else if (aRelation == RelationalInsertionPointEnum.BEGINNING) {
                    existingSortListIndex = 0;
                } else if (aRelation == RelationalInsertionPointEnum.BEFORE || aRelation == RelationalInsertionPointEnum.AFTER) {
                    Element refSortElement = (Element) sortList.selectSingleNode("descendant::sortItem[@refDataItem='" + aInsertAtReference + "']");
                    if (refSortElement!= null) {
                        existingSortListIndex = sortList.elements().indexOf(refSortElement);
                        if (aRelation == RelationalInsertionPointEnum.AFTER) {
                            //don't go beyond the number of sort items
                            existingSortListIndex += (existingSortListIndex+1 > sortList.elements().size())? 0 : 1;
                        }
                    } else {
                        // the reference sort item wasn't found, insert at the beginning
                        existingSortListIndex = 0;
                    }
                }
            }
            sortList.elements().add(existingSortListIndex, newSortItem);
        }
    }
    /**
     *
     * @param aColumnRefItemName    ReferenceDataItem name that we will be checking for sorting
     * @return A List (possibly) of SortOverrides for the given columnRefItemName
     */
    public List<SortOverride> listSortForRefItem(String aColumnRefItemName) {
        // The column must be a group of this list, because the sortList is read from its listGroup
        // only.
        Element listGroup = (Element)getElement().selectSingleNode("descendant::listGroup[@refDataItem='" + aColumnRefItemName + "']");
        Element sortList = (Element)listGroup.selectSingleNode("sortList");

        return generateSortOverrideList(sortList);
    }

    /**
     *
     * @return A List (possibly) of SortOverrides for the root list
     */
    public List<SortOverride> listSortForRoot() {
        // Reads only the list-level sortList, not the ones inside groups.
        Element sortList = (Element)getElement().selectSingleNode("sortList");

        return generateSortOverrideList(sortList);
    }

    /**
     * A missing or empty sortList gives an empty list. A missing or empty sortOrder reads as
     * ascending. Entries keep document order.
     */
    private List<SortOverride> generateSortOverrideList(Element aSortList) {
        List<SortOverride> sortOverrideList = new ArrayList<SortOverride>();

        if (aSortList != null && aSortList.hasContent()) {
            for (Iterator itor = aSortList.selectNodes("sortItem").iterator(); itor.hasNext(); ) {
                Element sortItem = (Element)itor.next();

                String refDataItemName = sortItem.attributeValue("refDataItem");
                String sortOrder = sortItem.attributeValue("sortOrder");

                SortEnum sortDirection = SortEnum.SORT_ASCENDING;
                if (!StringUtils.isEmpty(sortOrder)) {
                    sortDirection = SortEnum.parseFromCrnValue(sortOrder);
                }
                SortOverride sortOveride = new SortOverride(refDataItemName, new SortDirective(sortDirection));

                sortOverrideList.add(sortOveride);
            }
        }

        return sortOverrideList;
    }

    /**
     * Replaces the specified dataItem columnToReplace with the new column name
     * found in newDataItemName.  The new column must already exist as a valid
     * queryDataItem in the report (queryName).
     * <br/>Typical usage of this method would be to override the list's expression,
     * retaining title, position, etc.
     *
     * @param aColumnToReplace      DataItem name of the column that will be replaced
     * @param aNewDataItemName      DataItem name of the column/dataItem that will
     *                                  be added.
     */
    public void replaceColumnWithExistingDataItem(String aColumnToReplace, String aNewDataItemName) {
        replaceColumnWithExistingDataItem(aColumnToReplace, aNewDataItemName, null);
    }

    /**
     * Replaces the specified dataItem columnToReplace with the new column name
     * found in newDataItemName.  The new column must already exist as a valid
     * queryDataItem in the report (queryName).
     * Also applies the new sorting given a sort field.
     * <br/>Typical usage of this method would be to override the list's expression,
     * retaining title, position, etc.
     *
     * @param aColumnToReplace      DataItem name of the column that will be replaced
     * @param aNewDataItemName      DataItem name of the column/dataItem that will
     *                                  be added.
     * @param aSort                 SortEnum indicating any sorting to be applied.
     *                                  Can be {SORT_ASCENDING, SORT_DESCENDING, or DONT_SORT}
     */
    public void replaceColumnWithExistingDataItem(String aColumnToReplace, String aNewDataItemName, SortEnum aSort) {
        // replaceRefDataItems comes from the superclass. The query is not touched here, so the new
        // item must already exist there.
        replaceRefDataItems(aColumnToReplace, aNewDataItemName);

        Element listElement = getElement();

        //update sort columns
        boolean needToSort = aSort != null && !SortEnum.DONT_SORT.equals(aSort);

        // Uses the first sortList at any depth, which may belong to a group.
        Element existingSortList = (Element) listElement.selectSingleNode("descendant::sortList");

        // A list-level sortList is created only when a sort is requested.
        if (existingSortList == null && needToSort) {
            existingSortList = listElement.addElement("sortList");
        }

        if (existingSortList != null) {
            Element oldSortItem = (Element)existingSortList.selectSingleNode("sortItem[@refDataItem='" + aNewDataItemName + "']");

            // With no sort requested, an existing sort item for the new name is removed, and its
            // sortList goes too once it is empty.
            if (oldSortItem != null) {
                //the column is currently sorted
                if (needToSort) {
                    oldSortItem.addAttribute("refDataItem", aNewDataItemName)
                               .addAttribute("sortOrder", aSort.getCrnValue());
                } else {
                    existingSortList.remove(oldSortItem);

                    if (existingSortList.selectNodes("sortItem").size() == 0) {
                        log.debug("removing <sortList> from List, as there are no more nested <sortItem> elements");

                        existingSortList.getParent().remove(existingSortList);
                    }
                }
            } else {
                if (needToSort) {
                    //the column is currently not sorted, but the new column is set to sort
                    existingSortList.addElement("sortItem")
                            .addAttribute("refDataItem", aNewDataItemName)
                            .addAttribute("sortOrder", aSort.getCrnValue());
                }
            }
        }

        markDirty();
    }

    public void replaceColumn(String aExistingDataItemName, String aNewDataItemName, String aNewExpression, RegularAggregateEnum aRollupAggregateFunction, AggregateFunctionEnum aAggregateFunction, SortEnum aSort) {
        // The query item is replaced first, then the list's references to it.
        super.getParentReport().replaceExistingQueryDataItem(super.getQueryName(), aExistingDataItemName, aNewDataItemName, aNewExpression, aRollupAggregateFunction, aAggregateFunction);
        replaceColumnWithExistingDataItem(aExistingDataItemName, aNewDataItemName, aSort);

        markDirty();
    }

    //the group-by refDataItems, in order, from the RS_ListGroupInfo attribute
    private List getGroupBys(Element aListElement) {
        // Example: a value of Region|Country|City gives [Region, Country, City]. A group's
        // position in this list is the footer offset used by addNewColumn. A list without the
        // attribute gives an immutable empty list.
        Element rsListGroupInfo = (Element) aListElement.selectSingleNode("descendant::XMLAttribute[@name='RS_ListGroupInfo']");
        return (rsListGroupInfo != null)? Arrays.asList(rsListGroupInfo.attributeValue("value", "").split("\\|")) : Collections.EMPTY_LIST;
    }

    /**
     * A null or NONE summary function gives a cell with empty contents. Otherwise the cell shows
     * the column's own item.
     */
    private Element createSummaryRowCell(AggregateFunctionEnum aSummaryFunction, String aNewColumnName, String aColumnCssValues) {
        Element newFooterCell;
        newFooterCell = DocumentHelper.createElement("rowCell");

        //check if there is a summary function at all
        if (aSummaryFunction != null && (!AggregateFunctionEnum.NONE.equals(aSummaryFunction))) {
            newFooterCell.addElement("contents").addElement("textItem").addElement("dataSource").addElement("dataItemValue").addAttribute("refDataItem", aNewColumnName);
        } else {
            newFooterCell.addElement("contents");
        }
        Element style = addDefaultStyle(newFooterCell, "os");

        if (!StringUtils.isEmpty(aColumnCssValues)) {
            style.addElement("CSS").addAttribute("value", aColumnCssValues);
        }
        return newFooterCell;
    }

    /**
     * Adds a summary row to this list.
     * 
     * @param aListGroupName the name of the list group that needs to be summarized. If this is null, the entire list is summarized
     * @param aSummaryColumnRef a reference to the columns that need to be summarized
     * @param aColumnExpressionNames the name of the summary column that will be added to the summary row.
     * @param aNewColumnExpressions the expression to be used for this summary column.
     * @param aRollupAggregate the rollup aggregation method to be used for the summary column. Irrelevant in most cases.
     * @param aSummaryFunction the aggregation method to be used for the summary column
     * @param aCssValues the CSS styling of the summary column.
     */
    public void addSummaryRow(String aListGroupName, boolean aIsSummaryAtTop, String[] aSummaryColumnRef, String[] aColumnExpressionNames, String[] aNewColumnExpressions, RegularAggregateEnum aRollupAggregate, AggregateFunctionEnum aSummaryFunction, String aCssValues) {
        addSummaryRow(aListGroupName, aIsSummaryAtTop, null, aSummaryColumnRef, aColumnExpressionNames, aNewColumnExpressions, aRollupAggregate, aSummaryFunction, aCssValues, null);
    }
    /**
     * Appends a new listRow to the header or footer of the named group, or of listOverallGroup,
     * which is created on demand. Rows already there are kept. The arrays are parallel:
     * aSummaryColumnRef[i] is summarised as aColumnExpressionNames[i], computed by
     * aNewColumnExpressions[i].
     */
    public void addSummaryRow(String aListGroupName, boolean aIsSummaryAtTop, String aSummaryLabel, String[] aSummaryColumnRef, String[] aColumnExpressionNames, String[] aNewColumnExpressions, RegularAggregateEnum aRollupAggregate, AggregateFunctionEnum aSummaryFunction, String aCssValues, Element aFormatElement) {
        Element listElement = getElement();

        List listColumnNodes = listElement.selectNodes(String.format("%1$s//listColumns/listColumn", getXpath()));

        Element groupSummaryNode = null;
        boolean isGroupLevelSummary = false;
        // An empty group name is handled like null and targets the overall group.
        if (aListGroupName != null && aListGroupName.length() > 0) {
            String listGroupPath = "listGroups/listGroup[@refDataItem='" + aListGroupName + "']";
            groupSummaryNode = (Element) listElement.selectSingleNode(listGroupPath);
            if (groupSummaryNode == null) {
                throw new IllegalArgumentException("failed to find grouped columm [" + aListGroupName + "], xpath used was [" + listGroupPath + "], relative to [" + getElement().getUniquePath() + "]");
            }

            isGroupLevelSummary = true;
        } else {
            groupSummaryNode = (Element) listElement.selectSingleNode("listOverallGroup");
            if (groupSummaryNode == null) {
                groupSummaryNode = listElement.addElement("listOverallGroup");
            }
        }

        Element headerFooterNode = null;
        if (aIsSummaryAtTop) {
            headerFooterNode = (Element) groupSummaryNode.selectSingleNode("listHeader");
            if (headerFooterNode == null) {
                headerFooterNode = groupSummaryNode.addElement("listHeader");
            }
        } else {
            headerFooterNode = (Element) groupSummaryNode.selectSingleNode("listFooter");
            if (headerFooterNode == null) {
                headerFooterNode = groupSummaryNode.addElement("listFooter");
            }
        }


        Element listRowsNode = (Element) headerFooterNode.selectSingleNode("listRows");
        if (listRowsNode == null) {
            listRowsNode = headerFooterNode.addElement("listRows");
        }

        //the summary row goes into listRows/listRow
        Element rowCells = listRowsNode.addElement("listRow").addElement("rowCells");

        Element rowCell = null;
        Element styleNode = null;
        boolean firstNonsummaryColumn = true;
        boolean firstSummaryColumn = true;
        boolean isGroupColumn = false;
        boolean isInnerSummary = false;
        int colSpan = 0;
        int totalCols = 0;
        int summaryColumnIndex = 0;
        for (Iterator itorColumnNodes = listColumnNodes.iterator(); itorColumnNodes.hasNext(); ) {
            Element columnNode = (Element)itorColumnNodes.next();

            String dataItemValuePath = "listColumnBody//contents/textItem/dataSource/dataItemValue";

            Element dataItemValueNode = (Element) columnNode.selectSingleNode(dataItemValuePath);

            String refDataItem = dataItemValueNode.attribute("refDataItem").getValue();

            // For a group summary, columns before the group column are skipped. Once any such
            // column has been seen, isInnerSummary stays true and switches the default style
            // references used for the cells.
            if (isGroupLevelSummary && !isGroupColumn) {
                if (aListGroupName.equals(refDataItem)) {
                    isGroupColumn = true;
                } else {
                    isInnerSummary = true;
                }
            }

            if (!isGroupLevelSummary || isGroupColumn) {
                boolean isSummaryColumn = false;
                for (int i = 0; i < aSummaryColumnRef.length; i++) {
                    if (refDataItem.equals(aSummaryColumnRef[i])) {
                        isSummaryColumn = true;
                        summaryColumnIndex = i;
                        break;
                    }
                }

                if (!isSummaryColumn) {
                    if (colSpan == 0) {
                        rowCell = rowCells.addElement("rowCell");
                        
                        // The label cell is followed by an extra empty cell. Later non-summary
                        // columns join whichever cell is open, with colSpan counting them.
                        if (firstNonsummaryColumn) {
                            if (columnNode.selectSingleNode("listColumnBody/listColumnRowSpan") == null) {
                                colSpan += totalCols;
                            }
                            Element rowCellContents = rowCell.addElement("contents");
                            if (StringUtils.isNotEmpty(aSummaryLabel)) {
                                rowCellContents.addElement("textItem").addElement("dataSource").addElement("staticValue").setText(aSummaryLabel);
                            } else {
                                rowCellContents.addElement("textItem").addElement("dataSource").addElement("dataItemValue").addAttribute("refDataItem", aListGroupName);
                                // Without a label, the cell shows the group's value followed by "
                                // - " and the capitalised rollup aggregate, so aRollupAggregate
                                // must not be null in that case.
                                rowCellContents.addElement("textItem").addElement("dataSource").addElement("staticValue").setText(" - "+ StringUtils.capitalize(aRollupAggregate.getReportSpecValue()));
                            }
                            firstNonsummaryColumn = false;

                            //apply cell formatting
                            applyCellFormattingToSummaryCell(aCssValues, aFormatElement, rowCell, isInnerSummary, columnNode);
                            // an extra cell for the spanned columns
                            rowCell = rowCells.addElement("rowCell");
                            rowCell.addElement("contents");
                        } else {
                            rowCell.addElement("contents");
                        }

                        //apply cell formatting, for spanned columns
                        applyCellFormattingToSummaryCell(aCssValues, aFormatElement, rowCell, isInnerSummary, columnNode);
                    }
                    colSpan++;
                } else {
                    // At the first summary column, the span is reduced by one to account for the
                    // extra empty cell; that cell is dropped entirely when it covers only one
                    // column.
                    if (firstSummaryColumn) {
                        //adjust since we started counting at this summary column
                        if (colSpan > 1) {
                            colSpan--;
                        } else {
                            rowCells.remove(rowCell);
                        }
                        firstSummaryColumn = false;
                    }

                    if (colSpan > 1) {
                        rowCell.addAttribute("colSpan", Integer.toString(colSpan));
                    }
                    colSpan = 0;

                    String summaryColumnName = aColumnExpressionNames[summaryColumnIndex];

                    Document reportSpecRootElement = super.getParentReport().getReportSpecDocument();
                    String dataItemPath = "//query[@name='" + getQueryName() + "']/selection/dataItem[@name='" + summaryColumnName + "']";
                    boolean dataItemExists = reportSpecRootElement.matches(dataItemPath);

                    if (!dataItemExists) {
                        super.getParentReport().addOrUpdateQueryDataItem(getQueryName(), summaryColumnName, aNewColumnExpressions[summaryColumnIndex], aRollupAggregate, aSummaryFunction);
                    }

                    rowCell = rowCells.addElement("rowCell");

                    rowCell.addElement("contents").addElement("textItem").addElement("dataSource").addElement("dataItemValue").addAttribute("refDataItem", summaryColumnName);
                    
                    applyCellFormattingToSummaryCell(aCssValues, aFormatElement, rowCell, isInnerSummary, columnNode);
                }
            }
            totalCols++;
        }

        // A trailing run of non-summary columns gets its span set here.
        if (colSpan > 1) {
            rowCell.addAttribute("colSpan", Integer.toString(colSpan));
        }

        markDirty();
    }

    /**
     * Applies either a copy of the format element or a default style reference, then copies the
     * column body's conditional styles and dataFormat. An explicit CSS value takes precedence over
     * the column body's CSS.
     */
    private void applyCellFormattingToSummaryCell(String aCssValues, Element aFormatElement, Element aRowCell, boolean aInnerSummary, Element aColumnNode) {
        Element styleNode = aRowCell.addElement("style");
        if (aFormatElement != null) {
            styleNode.add(aFormatElement.createCopy());
        } else {
            styleNode.addElement("defaultStyles").addElement("defaultStyle").addAttribute("refStyle", aInnerSummary ? "if" : "of");
        }

        //copy conditional styles
        Node conditionalStyles = aColumnNode.selectSingleNode("listColumnBody/conditionalStyles");
        if (conditionalStyles != null) {
            aRowCell.add(((Element) conditionalStyles).createCopy());
        }

        //copy data formats
        Node dataFormat = aColumnNode.selectSingleNode("listColumnBody/style/dataFormat");
        if (dataFormat != null) {
            styleNode.add(((Element) dataFormat).createCopy());
        }
        
        if (aCssValues != null) {
            styleNode.addElement("CSS").addAttribute("value", aCssValues);
        } else {
            Node cssNode = aColumnNode.selectSingleNode("listColumnBody/style/CSS");
            if (cssNode != null) {
                styleNode.add(((Element) cssNode).createCopy());
            }
        }
    }

    /**
     * Two-row variant: the first new listRow holds the aggregation method names, the second holds
     * the values. The five arrays are indexed in parallel by the column's position in
     * aSummaryColumnRef.
     */
    public void addSummaryRow(String aListGroupName, boolean aIsSummaryAtTop, String aSummaryLabel, String[] aSummaryColumnRef, String[] aColumnExpressionNames, String[] aNewColumnExpressions, RegularAggregateEnum[] aRollupAggregates, AggregateFunctionEnum[] aSummaryFunctions, String aCssValues, Element aFormatElement) {
        Element listElement = getElement();
        List listColumnNodes = listElement.selectNodes(String.format("%1$s//listColumns/listColumn", getXpath()));
        Element groupSummaryNode = null;
        boolean isGroupLevelSummary = false;
        if (aListGroupName != null && aListGroupName.length() > 0) {
            String listGroupPath = "listGroups/listGroup[@refDataItem='" + aListGroupName + "']";
            groupSummaryNode = (Element) listElement.selectSingleNode(listGroupPath);
            if (groupSummaryNode == null) {
                throw new IllegalArgumentException("failed to find grouped columm [" + aListGroupName + "], xpath used was [" + listGroupPath + "], relative to [" + getElement().getUniquePath() + "]");
            }
            isGroupLevelSummary = true;
        } else {
            groupSummaryNode = (Element) listElement.selectSingleNode("listOverallGroup");
            if (groupSummaryNode == null) {
                groupSummaryNode = listElement.addElement("listOverallGroup");
            }
        }

        Element headerFooterNode = null;
        if (aIsSummaryAtTop) {
            headerFooterNode = (Element) groupSummaryNode.selectSingleNode("listHeader");
            if (headerFooterNode == null) {
                headerFooterNode = groupSummaryNode.addElement("listHeader");
            }
        } else {
            headerFooterNode = (Element) groupSummaryNode.selectSingleNode("listFooter");
            if (headerFooterNode == null) {
                headerFooterNode = groupSummaryNode.addElement("listFooter");
            }
        }


        Element listRowsNode = (Element) headerFooterNode.selectSingleNode("listRows");
        if (listRowsNode == null) {
            listRowsNode = headerFooterNode.addElement("listRows");
        }

        //the first row holds the aggregation methods, the second row the summary values
        Element AggregationMethodRowCells = listRowsNode.addElement("listRow").addElement("rowCells");
        Element rowCells = listRowsNode.addElement("listRow").addElement("rowCells");

        Element rowCell = null;
        Element rowCellAggregationMethod = null;
        Element styleNode = null;
        Element styleNodeAggregationMethod = null;
        boolean firstNonsummaryColumn = true;
        boolean isGroupColumn = false;
        boolean isInnerSummary = false;
        int colSpan = 0;
        int summaryColumnIndex = 0;
        for (Iterator itorColumnNodes = listColumnNodes.iterator(); itorColumnNodes.hasNext(); ) {
            Element columnNode = (Element)itorColumnNodes.next();
            String dataItemValuePath = "listColumnBody/contents/textItem/dataSource/dataItemValue";

            //columns without a dataItemValue (e.g. ternary expressions) fail here with a NullPointerException
            Element dataItemValueNode = (Element)columnNode.selectSingleNode(dataItemValuePath);

            String refDataItem = dataItemValueNode.attribute("refDataItem").getValue();
            
            if (isGroupLevelSummary && !isGroupColumn) {
                if (aListGroupName.equals(refDataItem)) {
                    isGroupColumn = true;
                } else {
                    isInnerSummary = true;
                }
            }

            // For a group summary, nothing is emitted for columns before the group column.
            if (isGroupLevelSummary && !isGroupColumn) {
                continue;
            }

            boolean isSummaryColumn = false;
            for (int i=0; i<aSummaryColumnRef.length; i++) {
                if (refDataItem.equals(aSummaryColumnRef[i])) {
                    isSummaryColumn = true;
                    summaryColumnIndex = i;
                    break;
                }
            }

            if (!isSummaryColumn) {
                if (colSpan == 0) {
                    // Both rows get a cell together so their spans stay aligned column for column.
                    rowCellAggregationMethod = AggregationMethodRowCells.addElement("rowCell"); //aggregationrow
                    rowCell = rowCells.addElement("rowCell"); //statisticrow
                    if (firstNonsummaryColumn) {
                        rowCellAggregationMethod.addElement("contents").addElement("textItem").addElement("dataSource").addElement("staticValue").setText("Aggregation Method");
                        rowCell.addElement("contents").addElement("textItem").addElement("dataSource").addElement("staticValue").setText(aSummaryLabel);
                        firstNonsummaryColumn = false;
                    } else {
                        rowCellAggregationMethod.addElement("contents");
                        rowCell.addElement("contents");
                    }

                    //apply cell formatting
                    styleNodeAggregationMethod = rowCellAggregationMethod.addElement("style");
                    styleNode = rowCell.addElement("style");

                    if (aFormatElement != null) {
                        styleNodeAggregationMethod.addElement("defaultStyles").addElement("defaultStyle").addAttribute("refStyle", isInnerSummary ? "if" : "of");
                        styleNode.add(aFormatElement.createCopy());
                    } else {
                        styleNodeAggregationMethod.addElement("defaultStyles").addElement("defaultStyle").addAttribute("refStyle", isInnerSummary ? "if" : "of");
                        styleNode.addElement("defaultStyles").addElement("defaultStyle").addAttribute("refStyle", isInnerSummary ? "if" : "of");
                    }
                    if (aCssValues != null) {
                        styleNodeAggregationMethod.addElement("CSS").addAttribute("value", aCssValues);
                        styleNode.addElement("CSS").addAttribute("value", aCssValues);
                    }
                }

                colSpan++;
            } else {
                //close preceding non summary columns
                if (colSpan > 1) {
                    rowCellAggregationMethod.addAttribute("colSpan", Integer.toString(colSpan));
                    rowCell.addAttribute("colSpan", Integer.toString(colSpan));
                }
                colSpan = 0;
                
                String summaryColumnName = aColumnExpressionNames[summaryColumnIndex];

                Document reportSpecRootElement = super.getParentReport().getReportSpecDocument();
                String dataItemPath = "//query[@name='" + getQueryName() + "']/selection/dataItem[@name='" + summaryColumnName + "']";
                boolean dataItemExists = reportSpecRootElement.matches(dataItemPath);

                if (!dataItemExists) {
                    //the default add a new dataitem
                    super.getParentReport().addOrUpdateQueryDataItem(getQueryName(), summaryColumnName, aNewColumnExpressions[summaryColumnIndex], aRollupAggregates[summaryColumnIndex], aSummaryFunctions[summaryColumnIndex]);
                    if (aSummaryFunctions[summaryColumnIndex].equals(AggregateFunctionEnum.COUNT)) {
                        super.getParentReport().addOrUpdateQueryDataItem(getQueryName(), summaryColumnName, aNewColumnExpressions[summaryColumnIndex], aRollupAggregates[summaryColumnIndex], aSummaryFunctions[summaryColumnIndex]);
                    }
                }
                rowCellAggregationMethod = AggregationMethodRowCells.addElement("rowCell"); //aggregationrow
                // getAggregationMethodDisplayText returns an empty string for any function it does
                // not list.
                rowCellAggregationMethod.addElement("contents").addElement("textItem").addElement("dataSource").addElement("staticValue").setText(getAggregationMethodDisplayText(aSummaryFunctions[summaryColumnIndex]));
                rowCell = rowCells.addElement("rowCell"); //statisticrow
                rowCell.addElement("contents").addElement("textItem").addElement("dataSource").addElement("dataItemValue").addAttribute("refDataItem", summaryColumnName);

                addDefaultStyle(rowCellAggregationMethod, isInnerSummary ? "is" : "os");
                
                //apply cell formatting
                if (aFormatElement != null) {
                    styleNode = rowCell.addElement("style");
                    styleNode.add(aFormatElement.createCopy());
                } else {
                    styleNode = addDefaultStyle(rowCell, isInnerSummary ? "is" : "os");
                }
                if (aCssValues != null) {
                    styleNode.addElement("CSS").addAttribute("value", aCssValues);
                }
            }
        }

        if (colSpan > 1) {
            rowCellAggregationMethod.addAttribute("colSpan", Integer.toString(colSpan));
            rowCell.addAttribute("colSpan", Integer.toString(colSpan));
        }
        colSpan = 0;

        markDirty();
    }

    /**
     * @see CrnList#getCurrentSummaryDataItems
     * @see CrnList#addOrUpdateQueryDataItemListSummary
     * @see CrnList#addSummaryRow
     */
    public void addSummaryColumn(boolean aIsSummaryAtTop, String aSummaryColumnRef, AggregateFunctionEnum aSummaryFunction, String aCssValues, Element aFormatElement) {
        // Reads the current overall summaries on one side. It then either updates the entry for
        // aSummaryColumnRef (function and CSS) or appends a new one with a fresh Summary(...)
        // name, and rebuilds that side for every group and for the overall group.
        List<String> summaryColumnRefs = new ArrayList<String>();
        List<String> summaryDataItemNames = new ArrayList<String>();
        List<AggregateFunctionEnum> summaryFunctions = new ArrayList<AggregateFunctionEnum>();
        List<String> dataItemTypes = new ArrayList<String>();
        List<CrnStyle> cssValues = new ArrayList<CrnStyle>();

        getCurrentSummaryDataItems(aIsSummaryAtTop, dataItemTypes, summaryColumnRefs, summaryDataItemNames, summaryFunctions, cssValues);

        boolean exists = false;
        for (int x=0; x<summaryColumnRefs.size(); x++) {
            if (summaryColumnRefs.get(x).equals(aSummaryColumnRef)) {
                summaryFunctions.set(x, aSummaryFunction);
                // When only the function or CSS changes, the existing summary data item name is
                // kept.
                cssValues.set(x, new CrnStyle(aCssValues, null));
                exists = true;
                break;
            }
        }

        if (!exists) {
            summaryColumnRefs.add(aSummaryColumnRef);

            String summaryDataItemName = generateNewSummaryDataItemName(aSummaryColumnRef, true);
            
            summaryDataItemNames.add(summaryDataItemName);
            summaryFunctions.add(aSummaryFunction);
            cssValues.add(new CrnStyle(aCssValues, null));
        }

        rebuildSummaries(aIsSummaryAtTop, summaryColumnRefs, summaryDataItemNames, summaryFunctions, cssValues, aFormatElement);
    }

    /**
     * Example: for Revenue it tries Summary(Revenue), then Summary(Revenue)1, Summary(Revenue)2
     * and so on, until no dataItem or dataItemListSummary in the query's selection has that name.
     * With aIncrementIfExist false, the base name is returned even if it is taken.
     */
    private String generateNewSummaryDataItemName(String aSummaryColumnRef, boolean aIncrementIfExist) {
        String newSummaryDataItemName;
        int counter = 0;
        Element reportRootElement;

        reportRootElement = getParentReport().getReportSpecDocument().getRootElement();
        Element selectionElement = (Element)reportRootElement.selectSingleNode(String.format("//queries/query[@name=\"%1$s\"]/selection", getQueryName()));

        newSummaryDataItemName = String.format("Summary(%1$s)", aSummaryColumnRef);

        if (aIncrementIfExist) {
            for (Element existDataItemElement = (Element)selectionElement.selectSingleNode(String.format("dataItem[@name=\"%1$s\"]|dataItemListSummary[@name=\"%1$s\"]", newSummaryDataItemName)); existDataItemElement != null; existDataItemElement = (Element)selectionElement.selectSingleNode(String.format("dataItem[@name=\"%1$s\"]|dataItemListSummary[@name=\"%1$s\"]", newSummaryDataItemName))) {
                newSummaryDataItemName = String.format("Summary(%1$s)%2$s", aSummaryColumnRef, Integer.toString(++counter));
            }
        }

        return newSummaryDataItemName;
    }
    
    /**@see CrnList#rebuildSummaries */
    public void removeSummaryColumn(boolean aIsSummaryAtTop, String aSummaryColumnRef, String aCssValues, Element aFormatElement) {
        // Drops the entry for aSummaryColumnRef and rebuilds that side; an unknown ref rebuilds
        // the same summaries unchanged. rebuildSummaryRow then removes the dropped entry's
        // dataItemListSummary from the query.
        List<String> summaryColumnRefs = new ArrayList<String>();
        List<String> summaryDataItemNames = new ArrayList<String>();
        List<AggregateFunctionEnum> summaryFunctions = new ArrayList<AggregateFunctionEnum>();
        List<String> dataItemTypes = new ArrayList<String>();
        List<CrnStyle> cssValues = new ArrayList<CrnStyle>();
        
        getCurrentSummaryDataItems(aIsSummaryAtTop, dataItemTypes, summaryColumnRefs, summaryDataItemNames, summaryFunctions, cssValues);
        
        boolean exists = false;
        for (int x=0; x<summaryColumnRefs.size(); x++) {
            if (summaryColumnRefs.get(x).equals(aSummaryColumnRef)) {
                summaryColumnRefs.remove(x);
                summaryDataItemNames.remove(x);
                summaryFunctions.remove(x);
                cssValues.remove(x);
                exists = true;
                break;
            }
        }
        
        rebuildSummaries(aIsSummaryAtTop, summaryColumnRefs, summaryDataItemNames, summaryFunctions, cssValues, aFormatElement);
    }

    /**
     * Rebuilds the current header and footer summaries, where any exist.
     */
    public void rebuildSummaries() {
        // Rebuilds the header side, then the footer side, from what the overall group currently
        // shows. A side without summaries is left alone. Fresh lists are made for the second pass
        // because getCurrentSummaryDataItems appends to them.
        Element formatElement = null;

        boolean isHeaderSummary = true;
        List<String> summaryColumnRefs = new ArrayList<String>();
        List<String> summaryDataItemNames = new ArrayList<String>();
        List<AggregateFunctionEnum> summaryFunctions = new ArrayList<AggregateFunctionEnum>();
        List<CrnStyle> formatStyles = new ArrayList<CrnStyle>();
        List<String> dataItemTypes = new ArrayList<String>();
        
        getCurrentSummaryDataItems(isHeaderSummary, dataItemTypes, summaryColumnRefs, summaryDataItemNames, summaryFunctions, formatStyles);
        if (summaryColumnRefs.size() > 0) {
            rebuildSummaries(isHeaderSummary, summaryColumnRefs, summaryDataItemNames, summaryFunctions, formatStyles, formatElement);
        }

        isHeaderSummary = false;
        summaryColumnRefs = new ArrayList<String>();
        summaryDataItemNames = new ArrayList<String>();
        summaryFunctions = new ArrayList<AggregateFunctionEnum>();
        formatStyles = new ArrayList<CrnStyle>();
        dataItemTypes = new ArrayList<String>();

        getCurrentSummaryDataItems(isHeaderSummary, dataItemTypes, summaryColumnRefs, summaryDataItemNames, summaryFunctions, formatStyles);
        if (summaryColumnRefs.size() > 0) {
            rebuildSummaries(isHeaderSummary, summaryColumnRefs, summaryDataItemNames, summaryFunctions, formatStyles, formatElement);
        }
    }

    /**
     * Rebuilds the summary given the set of columnReferences, dataItemNames, and
     * summaryFunctions (matching by index 0,1,2)
     *
     * @param aIsSummaryAtTop           boolean that represents if the summary is
     *                                   in the header (top) or footer (bottom)
     * @param aSummaryColumnRef         List of reference columns
     * @param aSummaryDataItemNames     List of DataItemNames for the reference columns
     * @param aSummaryFunctions         List of AggregateFunctionEnums to use for
     *                                   each given reference column.
     * @param aCssValues                CssValues to use for the style
     * @param aFormatElement            If this is not null, it is used as the dataFormat in the summary
     */
    public void rebuildSummaries(boolean aIsSummaryAtTop, List<String> aSummaryColumnRef, List<String> aSummaryDataItemNames, List<AggregateFunctionEnum> aSummaryFunctions, List<CrnStyle> aCssValues, Element aFormatElement) {
        // The fixed text Summary follows the group value or the word Overall in the label cell.
        String summaryLabel;
        summaryLabel = "Summary";

        // Groups come first, in group order, then the overall row. Each call replaces only its own
        // row.
        for(QueryItemRef eachListGroup : getGroupByQueryItemRefs()) {
            rebuildSummaryRow(eachListGroup.getRefItem(), aIsSummaryAtTop, summaryLabel, aSummaryColumnRef, aSummaryDataItemNames, aSummaryFunctions, aCssValues, aFormatElement);
        }
        //rebuild the root/overall summary
        rebuildSummaryRow(null, aIsSummaryAtTop, summaryLabel, aSummaryColumnRef, aSummaryDataItemNames, aSummaryFunctions, aCssValues, aFormatElement);
    }

    /**
     * Internal method for rebuilding the summary.
     *
     * @param aListGroupName            The groupName that will have the new summary
     * @param aIsSummaryAtTop           boolean that represents if the summary is
     *                                   in the header (top) or footer (bottom)
     * @param aSummaryLabel             The base text for the summary row cell (either for group or else overall /)
     * @param aSummaryColumnRef         List of reference columns
     * @param aSummaryDataItemNames     List of DataItemNames for the reference columns
     * @param aSummaryFunctions         List of AggregateFunctionEnums to use for
     *                                   each given reference column.
     * @param aCssValues                CssValues to use for the style
     * @param aFormatElement            If this is not null, it is used as the dataFormat in the summary
     */
    protected void rebuildSummaryRow(String aListGroupName, boolean aIsSummaryAtTop, String aSummaryLabel, List<String> aSummaryColumnRef, List<String> aSummaryDataItemNames, List<AggregateFunctionEnum> aSummaryFunctions, List<CrnStyle> aCssValues, Element aFormatElement) {
        Element listElement = getElement();

        //these are just the columns in the list (not everything in the query)
        List<Element> listColumnNodes = listElement.selectNodes(String.format("%1$s//listColumns/listColumn", getXpath()));

        List<String> currentSummaryColumnRef = new ArrayList<String>();
        List<String> currentDataItemNames = new ArrayList<String>();
        List<AggregateFunctionEnum> currentSummaryFunctions = new ArrayList<AggregateFunctionEnum>();

        // Read before the old row is removed. When this call rebuilds the overall row, the current
        // summaries come from those very cells; reading afterwards would find none, so no stale
        // data item would be dropped at the end. The removal call below passes the footer flag,
        // which is why it negates aIsSummaryAtTop.
        getCurrentSummaryDataItems(aIsSummaryAtTop, currentSummaryColumnRef, currentDataItemNames, currentSummaryFunctions);

        //remove just this summary row from list summaries
        removeSummaryRows(aListGroupName, !aIsSummaryAtTop);

        //if we are just removing the summaries
        if (aSummaryColumnRef.size() == 0) {
            //remove the summary data items from the query
            for (int x=0; x<currentSummaryColumnRef.size(); x++) {
                // With no summaries requested nothing ever matches here. Every current summary's
                // dataItemListSummary is deleted from the query and the row stays removed.
                boolean found = false;
                for (String eachSummaryColumnRef : aSummaryColumnRef) {
                    if (currentSummaryColumnRef.get(x).equals(eachSummaryColumnRef)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Element reportRootElement = getParentReport().getReportSpecDocument().getRootElement();
                    Element selectionElement = (Element)reportRootElement.selectSingleNode(String.format("//queries/query[@name=\"%1$s\"]/selection", getQueryName()));
                    Element summaryDataItemElementToDelete = (Element)selectionElement.selectSingleNode(String.format("dataItemListSummary[@name=\"%1$s\"]", currentDataItemNames.get(x)));
                    selectionElement.remove(summaryDataItemElementToDelete);
                }
            }

            return;
        }

        Element groupSummaryNode = null;
        boolean isGroupLevelSummary = false;

        QueryItemRef groupItemRef = null;
        if (aListGroupName != null && aListGroupName.length() > 0) {
            String listGroupPath = "listGroups/listGroup[@refDataItem='" + aListGroupName + "']";
            groupSummaryNode = (Element) listElement.selectSingleNode(listGroupPath);
            if (groupSummaryNode == null) {
                throw new IllegalArgumentException("failed to find grouped column [" + aListGroupName + "], xpath used was [" + listGroupPath + "], relative to [" + getElement().getUniquePath() + "]");
            }
            
            //groups marked with suppressGroupFooter get no summary
            Element adfMd = (Element) groupSummaryNode.selectSingleNode("XMLAttributes/XMLAttribute[@name='zalvazaAdf_md']");
            // A group whose XMLAttribute value contains suppressGroupFooter=true gets no summary
            // row rebuilt, header or footer. Its old row was already removed above, so it simply
            // ends up without one.
            if (adfMd != null && StringUtils.contains(adfMd.attributeValue("value"), "suppressGroupFooter=true;")) {
                log.debug("skipping listFooter for [" + aListGroupName + "], as zalvazaAdf_md tells me that : suppressGroupFooter=true");
                return;
            }

            //no summary if the grouped column isn't displayed in the list
            boolean isGroupedColumnDisplayed = false;
            // A group gets a row only if its own column is displayed in the list. Otherwise the
            // method returns after the removal above.
            for (Element eachListColumnNode : listColumnNodes) {
                String dataItemValuePath = "listColumnBody/contents/textItem/dataSource/dataItemValue";

                Element dataItemValueNode = (Element) eachListColumnNode.selectSingleNode(dataItemValuePath);

                String refDataItem = dataItemValueNode.attribute("refDataItem").getValue();

                if (refDataItem.equals(aListGroupName)) {
                    isGroupedColumnDisplayed = true;
                    break;
                }
            }

            if (!isGroupedColumnDisplayed) {
                return;
            }

            //summarizing across the content columns, but only within the scope of this group
            isGroupLevelSummary = true;

            groupItemRef = getSingleQueryItemRef(aListGroupName);

            // A group column whose parsed style contains display:none also gets no row.
            if (isStyleNullorHidden(groupItemRef)) {
                //hidden group columns get no summary
                return;
            }
        } else {
            groupSummaryNode = (Element) listElement.selectSingleNode("listOverallGroup");
            if (groupSummaryNode == null) {
                groupSummaryNode = listElement.addElement("listOverallGroup");
            }
        }

        Element headerFooterNode = null;
        if (aIsSummaryAtTop) {
            headerFooterNode = (Element) groupSummaryNode.selectSingleNode("listHeader");
            if (headerFooterNode == null) {
                headerFooterNode = groupSummaryNode.addElement("listHeader");
            }
        } else {
            headerFooterNode = (Element) groupSummaryNode.selectSingleNode("listFooter");
            if (headerFooterNode == null) {
                headerFooterNode = groupSummaryNode.addElement("listFooter");
            }
        }


        Element listRowsNode = (Element) headerFooterNode.selectSingleNode("listRows");
        if (listRowsNode == null) {
            listRowsNode = headerFooterNode.addElement("listRows");
        }

        //Aggregation and stats, 2 rows in each group summary
        Element aggregationMethodRowCells = listRowsNode.addElement("listRow").addElement("rowCells");
        Element rowCells = listRowsNode.addElement("listRow").addElement("rowCells");
        
        Element rowCell = null;
        Element rowCellAggregationMethod = null;
        Element styleNode = null;
        Element styleNodeAggregationMethod = null;

        boolean firstNonsummaryColumn = true;
        boolean isGroupColumn = false;
        boolean isInnerSummary = false;
        int colSpan = 0;
        int summaryColumnIndex = 0;
        
        for (Iterator itorColumnNodes = listColumnNodes.iterator(); itorColumnNodes.hasNext(); ) {
            Element columnNode = (Element)itorColumnNodes.next();
            String dataItemValuePath = "listColumnBody/contents/textItem/dataSource/dataItemValue";

            //columns without a dataItemValue (e.g. ternary expressions) fail here with a NullPointerException
            Element dataItemValueNode = (Element)columnNode.selectSingleNode(dataItemValuePath);

            String refDataItem = dataItemValueNode.attribute("refDataItem").getValue();

            //skip columns without a query item ref and hidden columns
            QueryItemRef currentColumnItemRef = getSingleQueryItemRef(refDataItem);
            
            // Columns whose item is not among the parsed refs, and columns hidden by display:none
            // on either the ref's style or the column's own CSS, are skipped entirely and take no
            // cell.
            if (currentColumnItemRef == null
                    || isStyleNullorHidden(currentColumnItemRef)
                    || isStyleHidden(columnNode)) {
                continue;
            }


            if (isGroupLevelSummary && !isGroupColumn) {
                if (aListGroupName.equals(refDataItem)) {
                    isGroupColumn = true;
                } else {
                    isInnerSummary = true;
                }
            }
         
            // Columns from the group column onward are included. So are earlier columns that are
            // either ungrouped or have a higher group order than this group. Columns of groups
            // with a lower order are left out.
            if (!isGroupLevelSummary || isGroupColumn ||
            //GroupLevelSum
                (isInnerSummary 
                    && currentColumnItemRef.getGroupDirective() != null && groupItemRef != null && currentColumnItemRef.getGroupDirective().getOrder() > groupItemRef.getGroupDirective().getOrder()) ||
            //GroupLevelSum
                (isInnerSummary && currentColumnItemRef.getGroupDirective() == null)
                    ) {
                boolean isSummaryColumn = false;
                for (int i=0; i<aSummaryColumnRef.size(); i++) {
                    if (refDataItem.equals(aSummaryColumnRef.get(i))) {
                        isSummaryColumn = true;
                        summaryColumnIndex = i;
                        break;
                    }
                }

                // A run of non-summary columns shares one cell in each of the two rows, and
                // colSpan counts the run. Example: with columns A, B, C, D and only C summarised,
                // the result is a label cell spanning A and B, then C's value cell, then a single
                // cell for D.
                if (!isSummaryColumn) {
                    if (colSpan == 0) {
                        rowCellAggregationMethod = aggregationMethodRowCells.addElement("rowCell");
                        rowCell = rowCells.addElement("rowCell");
                        if (firstNonsummaryColumn) {
                            Element rowCellAggregationMethodContents = rowCellAggregationMethod.addElement("contents");
                            if (isGroupLevelSummary) {
                                rowCellAggregationMethodContents.addElement("textItem").addElement("dataSource").addElement("dataItemValue").addAttribute("refDataItem", aListGroupName);
                                rowCellAggregationMethodContents.addElement("textItem").addElement("dataSource").addElement("staticValue").setText(" - ");
                            } else {
                                rowCellAggregationMethodContents.addElement("textItem").addElement("dataSource").addElement("staticValue").setText("Overall");
                                rowCellAggregationMethodContents.addElement("textItem").addElement("dataSource").addElement("staticValue").setText(" - ");
                            }
                            rowCellAggregationMethodContents.addElement("textItem").addElement("dataSource").addElement("staticValue").setText(aSummaryLabel);
                            rowCell.addElement("contents").addElement("textItem").addElement("dataSource").addElement("staticValue").setText("");
                            firstNonsummaryColumn = false;
                        } else {
                            rowCellAggregationMethod.addElement("contents");
                            rowCell.addElement("contents");
                        }

                        //apply cell formatting
                        styleNodeAggregationMethod = rowCellAggregationMethod.addElement("style");
                        styleNode = rowCell.addElement("style");

                        if (aFormatElement != null) {
                            styleNodeAggregationMethod.addElement("defaultStyles").addElement("defaultStyle").addAttribute("refStyle", isInnerSummary ? "if" : "of");
                            styleNode.add(aFormatElement.createCopy());
                        } else {
                            styleNodeAggregationMethod.addElement("defaultStyles").addElement("defaultStyle").addAttribute("refStyle", isInnerSummary ? "if" : "of");
                            styleNode.addElement("defaultStyles").addElement("defaultStyle").addAttribute("refStyle", isInnerSummary ? "if" : "of");
                        }
                        if (aCssValues != null && aCssValues.size() > 0) {
                            // The span cell takes the CSS of the most recently matched summary
                            // column, or of entry 0 if no summary column has been matched yet.
                            CrnStyle style = aCssValues.get(summaryColumnIndex);
                            if (style.getCssStyle() != null) {
                                styleNodeAggregationMethod.addElement("CSS").addAttribute("value", style.getCssStyle().getCssString());
                                styleNode.addElement("CSS").addAttribute("value", aCssValues.get(summaryColumnIndex).getCssStyle().getCssString());
                            }
                        }
                    }

                    //GroupLevelSum
                    if (!isGroupColumn && groupItemRef != null && currentColumnItemRef.getGroupDirective() != null) {
                        // A non-summary column that belongs to a group with a lower order than
                        // this group does not extend the run, although a cell may already have
                        // been opened for it.
                        if (groupItemRef.getRefItem().equals(currentColumnItemRef.getRefItem())) {
                            //this is the group level summary column itself
                        } else {
                            //columns grouped outside of this group don't extend the colspan
                            if (currentColumnItemRef.getGroupDirective().getOrder() < groupItemRef.getGroupDirective().getOrder()) {
                                continue;
                            }
                        }
                    }

                    colSpan++;
                } else {

                    //GroupLevelSum
                    if (groupItemRef != null && currentColumnItemRef.getGroupDirective() != null && currentColumnItemRef.getGroupDirective().getOrder() < groupItemRef.getGroupDirective().getOrder()) {
                        // A summary column of a lower-order group closes the open span but gets no
                        // value cell.
                        if (colSpan > 1) {
                            rowCellAggregationMethod.addAttribute("colSpan", Integer.toString(colSpan));
                            rowCell.addAttribute("colSpan", Integer.toString(colSpan));
                        }
                        colSpan = 0;
                        continue;
                    }

                    
                    //close preceding non summary columns
                    if (colSpan > 1) {
                        rowCellAggregationMethod.addAttribute("colSpan", Integer.toString(colSpan));
                        rowCell.addAttribute("colSpan", Integer.toString(colSpan));
                    }
                    colSpan = 0;

                    String summaryColumnName = aSummaryDataItemNames.get(summaryColumnIndex);

                    // Creates the dataItemListSummary on first use, or updates its aggregate
                    // method on later rebuilds.
                    addOrUpdateQueryDataItemListSummary(getQueryName(), summaryColumnName, aSummaryColumnRef.get(summaryColumnIndex), aSummaryFunctions.get(summaryColumnIndex));

                    String aggregationMethod;
                    // AGGREGATE_FUNCTION displays the function from the column's own dataItem
                    // aggregate attribute, so that attribute has to be present.
                    if (aSummaryFunctions.get(summaryColumnIndex).equals(AggregateFunctionEnum.AGGREGATE_FUNCTION)) {
                        //use the aggregate function set on the column's dataItem@aggregate
                        Attribute dataItemAggregationMethod = (Attribute)getParentReport().getReportSpecDocument().getRootElement().selectSingleNode(String.format("//queries/query[@name=\"%1$s\"]/selection/dataItem[@name=\"%2$s\"]/@aggregate", getQueryName(), refDataItem));
                        aggregationMethod = getAggregationMethodDisplayText(AggregateFunctionEnum.parseFromCrnValue(dataItemAggregationMethod.getValue()));
                    } else {
                        aggregationMethod = getAggregationMethodDisplayText(aSummaryFunctions.get(summaryColumnIndex));
                    }

                    rowCellAggregationMethod = aggregationMethodRowCells.addElement("rowCell"); //aggregationrow
                    rowCellAggregationMethod.addElement("contents").addElement("textItem").addElement("dataSource").addElement("staticValue").setText(aggregationMethod);
                    rowCell = rowCells.addElement("rowCell"); //statisticrow
                    rowCell.addElement("contents").addElement("textItem").addElement("dataSource").addElement("dataItemValue").addAttribute("refDataItem", summaryColumnName);

                    //apply cell formatting
                    Element labelStyleNode;
                    if (aFormatElement != null) {
                        labelStyleNode = rowCellAggregationMethod.addElement("style");
                        labelStyleNode.add(aFormatElement.createCopy());
                    } else {
                        labelStyleNode = addDefaultStyle(rowCellAggregationMethod, isInnerSummary ? "is" : "os");
                    }
                    if (aCssValues != null && !aCssValues.get(summaryColumnIndex).isEmpty()) {
                        labelStyleNode.addElement("CSS").addAttribute("value", aCssValues.get(summaryColumnIndex).getCssStyle().getCssString());
                    }

                    if (aFormatElement != null) {
                        styleNode = rowCell.addElement("style");
                        styleNode.add(aFormatElement.createCopy());
                    } else {
                        styleNode = addDefaultStyle(rowCell, isInnerSummary ? "is" : "os");
                    }
                    if (aCssValues != null && !aCssValues.get(summaryColumnIndex).isEmpty()) {
                        styleNode.addElement("CSS").addAttribute("value", aCssValues.get(summaryColumnIndex).getCssStyle().getCssString());
                    }
                }
            }
        }

        if (colSpan > 1) {
            rowCellAggregationMethod.addAttribute("colSpan", Integer.toString(colSpan));
            rowCell.addAttribute("colSpan", Integer.toString(colSpan));
        }
        colSpan = 0;

        // remove no longer used summary data items from query
        for (int x=0; x<currentSummaryColumnRef.size(); x++) {
            // Summaries that existed before but are no longer requested lose their
            // dataItemListSummary in the query.
            boolean found = false;
            for (String eachSummaryColumnRef : aSummaryColumnRef) {
                if (currentSummaryColumnRef.get(x).equals(eachSummaryColumnRef)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                Element reportRootElement = getParentReport().getReportSpecDocument().getRootElement();
                Element selectionElement = (Element)reportRootElement.selectSingleNode(String.format("//queries/query[@name=\"%1$s\"]/selection", getQueryName()));
                Element summaryDataItemElementToDelete = (Element)selectionElement.selectSingleNode(String.format("dataItemListSummary[@name=\"%1$s\"]", currentDataItemNames.get(x)));
                selectionElement.remove(summaryDataItemElementToDelete);
            }
        }

        markDirty();
    }

    /**
     * True only when the parsed style contains the exact text display:none. A ref with no style
     * counts as visible.
     */
    private boolean isStyleNullorHidden(QueryItemRef aCurrentColumnItemRef) {
        return ((aCurrentColumnItemRef.getStyle() != null) && (aCurrentColumnItemRef.getStyle().getCssString().contains("display:none")));
    }

    /**
     * Only a column with exactly one style/CSS child can count as hidden.
     */
    private boolean isStyleHidden(Element aListColumnElement) {
        List nodes = aListColumnElement.selectNodes("style/CSS");
        if (nodes != null && nodes.size() == 1) {
            return ((Element) nodes.get(0)).attributeValue("value").contains("display:none");
        } else {
            return false;
        }
    }

    /**
     *
     * @param aSummaryColumnRef List of refColumns for the summary at the given level
     * @param aSummaryDataItemNames List of summary dataItem names for the summary columns at the given level
     * @param aSummaryFunctions List of summary functions for the summary columns at the given level
     */
    public void getCurrentSummaryDataItems(boolean aIsHeaderSummary, List<String> aSummaryColumnRef, List<String> aSummaryDataItemNames, List<AggregateFunctionEnum> aSummaryFunctions) {
        List<CrnStyle> formatStyles = new ArrayList<CrnStyle>();
        List<String> dataItemTypes = new ArrayList<String>();

        getCurrentSummaryDataItems(aIsHeaderSummary, dataItemTypes, aSummaryColumnRef, aSummaryDataItemNames, aSummaryFunctions, formatStyles);
    }

    /**
     * Reads only the overall group's header or footer. Its last listRow is the value row, because
     * rebuilt summaries put the aggregation-method row first. A style entry is appended for every
     * reference, while the other lists grow only when the reference resolves to a query item, so
     * the indexes line up only when every reference resolves.
     */
    public void getCurrentSummaryDataItems(boolean aIsHeaderSummary, List<String> aDataItemTypes, List<String> aSummaryColumnRef, List<String> aSummaryDataItemNames, List<AggregateFunctionEnum> aSummaryFunctions, List<CrnStyle> aFormatStyles) {
        Element summaryContainerElement = (Element) getElement().selectSingleNode("listOverallGroup");

        if (summaryContainerElement != null) {
            Element summaryElement = (Element) summaryContainerElement.selectSingleNode(aIsHeaderSummary ? "listHeader" : "listFooter");
            if (summaryElement != null) {
                List<Element> currentSummaryRows = summaryElement.selectNodes("descendant::listRow");
                if (currentSummaryRows != null) {
                    Element currentSummaryValueRow = null;
                    if (currentSummaryRows.size() > 0) {
                        currentSummaryValueRow = currentSummaryRows.get(currentSummaryRows.size()-1);
                    }
                    if (currentSummaryValueRow != null) {
                        List<Attribute> summaryDataItemRefs = currentSummaryValueRow.selectNodes("descendant::dataItemValue/@refDataItem");

                        Element reportElement = getParentReport().getReportSpecDocument().getRootElement();

                        for (Attribute eachSummaryDataItemRef : summaryDataItemRefs) {
                            List<Element> styleElement = currentSummaryValueRow.selectNodes(String.format("descendant::style/CSS[ancestor::rowCell/descendant::dataItemValue/@refDataItem = \"%1$s\"]", eachSummaryDataItemRef.getValue()));
                            if (styleElement.size() >= 1) {
                                String cssValue = styleElement.get(0).attributeValue("value");
                                aFormatStyles.add(new CrnStyle(cssValue, null));
                            } else {
                                aFormatStyles.add(new CrnStyle("", null));
                            }

                            //both dataItem and dataItemListSummary elements are considered
                            Element summaryDataItem = (Element)reportElement.selectSingleNode(String.format("//queries/query[@name=\"%1$s\"]/selection/dataItem[@name=\"%2$s\"]|//queries/query[@name=\"%1$s\"]/selection/dataItemListSummary[@name=\"%2$s\"]", getQueryName(), eachSummaryDataItemRef.getValue()));
                            if (summaryDataItem != null) {
                                aDataItemTypes.add(summaryDataItem.getName());
                                // For a plain dataItem the summarised column is the item itself,
                                // so its ref and its name are the same.
                                if (summaryDataItem.getName().equals("dataItem")) {
                                    //if this is a dataItem, then just get the name to store for the renaming
                                    aSummaryColumnRef.add(summaryDataItem.attributeValue("name"));
                                    aSummaryDataItemNames.add(summaryDataItem.attributeValue("name"));
                                    aSummaryFunctions.add(AggregateFunctionEnum.parseFromCrnValue(summaryDataItem.attributeValue("rollupAggregate")));
                                } else {
                                    aSummaryColumnRef.add(summaryDataItem.attributeValue("refDataItem"));
                                    aSummaryDataItemNames.add(summaryDataItem.attributeValue("name"));
                                    aSummaryFunctions.add(AggregateFunctionEnum.parseFromCrnValue(summaryDataItem.attributeValue("aggregateMethod")));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes all the summary rows for the given list group
     * 
     * @param aListGroupName the name of the list group that needs to be summarized. If this is null, the entire list is summarized.
     * @param aIsFooterSummary identifies whether the summaries we are removing are listFooter or listHeader. True.. footer.. false .. header
     */
    private void removeSummaryRows(String aListGroupName, boolean aIsFooterSummary) {
        // The group is searched at any depth. A missing group or a missing header or footer makes
        // this a no-op.
        Element summaryParentElement;
        if (StringUtils.isNotEmpty(aListGroupName)) {
            summaryParentElement = (Element)getElement().selectSingleNode(String.format("descendant::listGroup[@refDataItem=\"%1$s\"]", aListGroupName));
        } else {
            summaryParentElement = (Element)getElement().selectSingleNode("descendant::listOverallGroup");
        }

        if (summaryParentElement != null) {
            Element listHeaderFooterElement = (Element) summaryParentElement.selectSingleNode(aIsFooterSummary ? "listFooter" : "listHeader");
            if (listHeaderFooterElement != null) {
                summaryParentElement.remove(listHeaderFooterElement);
            }
        }
    }

    /**
     * An existing dataItemListSummary or dataItem with this name is reused, and refDataItem is set
     * only on creation. Only a dataItemListSummary gets its aggregateMethod updated.
     */
    private void addOrUpdateQueryDataItemListSummary(String aQueryName, String aDataItemListSummaryName, String aRefDataItem, AggregateFunctionEnum aAggregateMethod) {
        Document reportSpecRootElement = getParentReport().getReportSpecDocument();

        Element dataItem;
        Element selection = (Element)reportSpecRootElement.selectSingleNode("//query[@name='" + aQueryName + "']/selection");
        String columnNameWithSingleQuotesEscaped = toXPathLiteral(aDataItemListSummaryName);
        dataItem = (Element) selection.selectSingleNode("dataItemListSummary[@name=" + columnNameWithSingleQuotesEscaped + "] | dataItem[@name=" + columnNameWithSingleQuotesEscaped + "]");
        if (dataItem == null) {
            dataItem = selection.addElement("dataItemListSummary");
            dataItem.addAttribute("name", aDataItemListSummaryName);
            dataItem.addAttribute("refDataItem", aRefDataItem);
        }

        if (dataItem.getQualifiedName().equals("dataItemListSummary")) {
            dataItem.addAttribute("aggregateMethod", aAggregateMethod.getCrnValue());
        }
    }

    /**
     * Returns an empty string for any function not listed below.
     */
    private String getAggregationMethodDisplayText(AggregateFunctionEnum aAggregateFunction) {
        String displayText = "";
        if (aAggregateFunction.equals(AggregateFunctionEnum.TOTAL)) {
            displayText = "Total";
        } else if (aAggregateFunction.equals(AggregateFunctionEnum.AVERAGE)) {
            displayText = "Average";
        } else if (aAggregateFunction.equals(AggregateFunctionEnum.COUNT)) {
            displayText = "Count";
        } else if (aAggregateFunction.equals(AggregateFunctionEnum.MAXIMUM)) {
            displayText = "Maximum";
        } else if (aAggregateFunction.equals(AggregateFunctionEnum.MINIMUM)) {
            displayText = "Minimum";
        }  else if (aAggregateFunction.equals(AggregateFunctionEnum.MEDIAN)) {
            displayText = "Median";
        }  else if (aAggregateFunction.equals(AggregateFunctionEnum.STANDARD_DEVIATION)) {
            displayText = "Standard Deviation";
        } else if (aAggregateFunction.equals(AggregateFunctionEnum.VARIANCE)) {
            displayText = "Variance";
        } else if (aAggregateFunction.equals(AggregateFunctionEnum.COUNT_NON_ZERO)) {
            displayText = "Count(Non Zero)";
        } else if (aAggregateFunction.equals(AggregateFunctionEnum.COUNT_DISTINCT)) {
            displayText = "Count(Distinct)";
        } else if (aAggregateFunction.equals(AggregateFunctionEnum.AVERAGE_NON_ZERO)) {
            displayText = "Average(Non Zero)";
        } 

        return displayText;
    }

    /**
     *
     * @param aDataItemRef
     * @return The data item (dataItem / dataItemListSummary) by the given refDataItem that is found in the listSummary
     */
    private Element getSummaryDataItem(Boolean aIsHeaderSummary, String aDataItemRef) {
        // Looks only at the value row of the overall header or footer. A dataItemListSummary named
        // after a cell's reference and pointing at aDataItemRef wins. A cell showing aDataItemRef
        // itself yields its plain dataItem. The first matching cell decides; the result is null
        // when none matches.
        Element summaryContainerElement = (Element) getElement().selectSingleNode("listOverallGroup");

        if (summaryContainerElement != null) {
            Element summaryElement = (Element) summaryContainerElement.selectSingleNode(aIsHeaderSummary ? "listHeader" : "listFooter");
            if (summaryElement != null) {
                List<Element> currentSummaryRows = summaryElement.selectNodes("descendant::listRow");
                if (currentSummaryRows != null) {
                    Element currentSummaryValueRow = null;
                    if (currentSummaryRows.size() > 0) {
                        currentSummaryValueRow = currentSummaryRows.get(currentSummaryRows.size()-1);
                    }
                    if (currentSummaryValueRow != null) {
                        List<Attribute> summaryDataItemRefs = currentSummaryValueRow.selectNodes("descendant::dataItemValue/@refDataItem");

                        Element reportElement = getParentReport().getReportSpecDocument().getRootElement();

                        for (Attribute eachSummaryDataItemRef : summaryDataItemRefs) {
                            //first look for dataItemListSummary
                            Element summaryDataItem = (Element)reportElement.selectSingleNode(String.format("//queries/query[@name=\"%1$s\"]/selection/dataItemListSummary[@name=\"%2$s\" and @refDataItem=\"%3$s\"]", getQueryName(), eachSummaryDataItemRef.getValue(), aDataItemRef));
                            if (summaryDataItem != null) {
                                return summaryDataItem;
                            }

                            //if we didn't find a dataItemListSummary, look for the normal dataItem
                            if (eachSummaryDataItemRef.getValue().equals(aDataItemRef)) {
                                summaryDataItem = (Element)reportElement.selectSingleNode(String.format("//queries/query[@name=\"%1$s\"]/selection/dataItem[@name=\"%2$s\"]", getQueryName(), eachSummaryDataItemRef.getValue()));
                                if (summaryDataItem != null) {
                                    return summaryDataItem;
                                }
                            }

                        }
                    }
                }
            }
        }

        return null;

    }


    /**
     * Adds a group span for the specified list column.
     * 
     * @param aListColumnIndex index of the list column for which the span is required.
     * @param aRefDataItem the refDataItem to be used as the group span for the specified column
     */
    public void addGroupSpan(int aListColumnIndex, String aRefDataItem) {
        Element listElement = getElement();

        // listColumn[n] is one-based: 1 is the first column, and 0 selects nothing.
        String listColumnXpath = "listColumns/listColumn[" + Integer.toString(aListColumnIndex) + "]";
        Element listColumnElement = (Element) listElement.selectSingleNode(listColumnXpath);

        addGroupSpan(listColumnElement, aRefDataItem);
    }

    public void addGroupSpan(Element aListColumnElement, String aRefDataItem) {
        Element listColumnBodyElement = (Element) aListColumnElement.selectSingleNode("listColumnBody");

        Element listColumnRowSpanElement = (Element) listColumnBodyElement.selectSingleNode("listColumnRowSpan");
        if (listColumnRowSpanElement == null) {
            listColumnRowSpanElement =  listColumnBodyElement.addElement("listColumnRowSpan");
        }

        // An existing row span is overwritten, so a column spans for one group only.
        listColumnRowSpanElement.addAttribute("refDataItem", aRefDataItem);
    }

    /**
     * Removes the group span for the specified list column.
     *
     * @param aListColumnIndex index of the list column for which the span is required.
     */
    public void removeGroupSpan(int aListColumnIndex) {
        Element listElement = getElement();

        // The index is one-based, as in addGroupSpan.
        String listColumnXpath = "listColumns/listColumn[" + Integer.toString(aListColumnIndex) + "]";
        Element listColumnElement = (Element) listElement.selectSingleNode(listColumnXpath);

        removeGroupSpan(listColumnElement);
    }

    public void removeGroupSpan(Element aListColumnElement) {
        Element listColumnBodyElement = (Element) aListColumnElement.selectSingleNode("listColumnBody");

        Element listColumnRowSpanElement = (Element) listColumnBodyElement.selectSingleNode("listColumnRowSpan");
        if (listColumnRowSpanElement != null) {
            listColumnBodyElement.remove(listColumnRowSpanElement);
        }
    }

    /**
     * Adds a list group on the given listColumn.  It also adds a lisGroupSpan to the listColumn.
     *
     * @param aListColumnIndex     Position of the listColumn within the list.
     */
    public void addGroup(int aListColumnIndex) {
        addGroup(aListColumnIndex,  null);
    }
    /**
     * Adds a list group on the given listColumn.  It also adds a lisGroupSpan to the listColumn.
     *
     * @param aListColumnIndex     Position of the listColumn within the list.
     */
    public void addGroup(int aListColumnIndex, int[] anAdditionalListColumnIndexes) {
       addGroup(aListColumnIndex, null, null, anAdditionalListColumnIndexes, false);
    }

    public void addGroup(String aColumnName) {
        addGroup(aColumnName, false);
    }

    public void addGroup(String aColumnName, boolean aSuppressGroupFooter) {
        addGroup(aColumnName, null, null, null, aSuppressGroupFooter);
    }
    public void addGroup(String aColumnName, RelationalInsertionPointEnum aRelation, String aInsertAtReference, int[] aAdditionalGroupSpan) {
        addGroup(aColumnName, aRelation, aInsertAtReference, aAdditionalGroupSpan, false);
    }

    /** Adds a list group on the given listColumn.  It also adds a lisGroupSpan to the listColumn.
     *
     * @param aColumnName     ReferenceDataItem name of the column to be used for the group
     */
    public void addGroup(String aColumnName, RelationalInsertionPointEnum aRelation, String aInsertAtReference, int[] aAdditionalGroupSpan, boolean aSuppressGroupFooter) {
        Element listElement = getElement();

        // descendant-or-self lets the dataItemValue sit anywhere in the column, including the
        // title.
        String listColumnXpath = "listColumns/listColumn[descendant-or-self::dataItemValue/@refDataItem=\"" + aColumnName + "\"]";

        Element listColumnElement = (Element) listElement.selectSingleNode(listColumnXpath);

        if (listColumnElement == null) {
            // Thrown before any change when no column shows the item.
            throw new RuntimeException("Could not add grouping on [" + aColumnName + "] list [" + listElement.attributeValue("name") + "] expression [" + listColumnXpath + "] produced no results, column doesn't exist in list.");
        }
        addGroupImpl(aRelation, aInsertAtReference, aAdditionalGroupSpan, aSuppressGroupFooter, listElement, listColumnElement, aColumnName);
    }

    /**
     * Adds a list group on the given listColumn.  It also adds a lisGroupSpan to the listColumn.
     * 
     * @param aListColumnIndex     Position of the listColumn within the list.
     * @param aRelation             RelationalInsertionPointEnum which indicates
     *                                  where the new group is to be inserted.
     *                                  Can be {BEFORE, AFTER, BEGINNING, or END}
     * @param aInsertAtReference    String reference which will be used when aRelative
     *                                  is used.  May be null
     * @param anAdditionalGroupSpans  When not null, each entry is used to set an additional group span. each entry is the index of the listColumnIndex.
     */
    public void addGroup(int aListColumnIndex, RelationalInsertionPointEnum aRelation, String aInsertAtReference, int[] anAdditionalGroupSpans) {
        addGroup(aListColumnIndex, aRelation, aInsertAtReference, anAdditionalGroupSpans, false);
    }
    /**
     * Adds a list group on the given listColumn.  It also adds a lisGroupSpan to the listColumn.
     *
     * @param aListColumnIndex     Position of the listColumn within the list.
     * @param aRelation             RelationalInsertionPointEnum which indicates
     *                                  where the new group is to be inserted.
     *                                  Can be {BEFORE, AFTER, BEGINNING, or END}
     * @param aInsertAtReference    String reference which will be used when aRelative
     *                                  is used.  May be null
     * @param anAdditionalGroupSpans  When not null, each entry is used to set an additional group span. each entry is the index of the listColumnIndex.
     */
    public void addGroup(int aListColumnIndex, RelationalInsertionPointEnum aRelation, String aInsertAtReference, int[] anAdditionalGroupSpans, boolean aSuppressGroupFooter) {
        Element listElement = getElement();

        String listColumnXpath = "listColumns/listColumn[" + Integer.toString(aListColumnIndex) + "]";
        Element listColumnElement = (Element) listElement.selectSingleNode(listColumnXpath);
        // The index is one-based. A null ref means it is read later from the column body's
        // dataItemValue.
        addGroupImpl(aRelation, aInsertAtReference, anAdditionalGroupSpans, aSuppressGroupFooter, listElement, listColumnElement, null);
    }

    private void addGroupImpl(RelationalInsertionPointEnum aRelation, String aInsertAtReference, int[] anAdditionalGroupSpans, boolean aSuppressGroupFooter, Element aListElement, Element aListColumnElement, String aRefDataItem) {
        String refDataItem = aRefDataItem;
        if (refDataItem == null) {
            Element dataItemValueElement = (Element) aListColumnElement.selectSingleNode("listColumnBody/contents/textItem/dataSource/dataItemValue");
            refDataItem = dataItemValueElement.attributeValue("refDataItem");
        }

        Element listGroupsElement = (Element) aListElement.selectSingleNode("listGroups");
        if (listGroupsElement == null) {
            listGroupsElement = aListElement.addElement("listGroups");
        }

        // Re-adding a group removes the old listGroup and inserts a new, empty one. Its sortList,
        // header, footer and XML attributes are not carried over.
        String existingListGroupXpath = "listGroup[@refDataItem='" + refDataItem + "']";
        Element listGroupElement = (Element) listGroupsElement.selectSingleNode(existingListGroupXpath);
        if (listGroupElement != null) {
            listGroupsElement.remove(listGroupElement);
        }

        listGroupElement = DocumentHelper.createElement("listGroup");
        listGroupElement.addAttribute("refDataItem", refDataItem);

        if (aSuppressGroupFooter) {
            listGroupElement.addElement("XMLAttributes").addElement("XMLAttribute").addAttribute("output", "no").addAttribute("name", "zalvazaAdf_md").addAttribute("value", "suppressGroupFooter=true;");
        }

        // Defaults to the end. BEFORE and AFTER are resolved against the groups left after the
        // removal above. An unknown anchor keeps the end position, whereas changeSort uses the
        // start in that case.
        int  existingListGroupIndex = listGroupsElement.elements().size();
        if (aRelation != null) {
            if (aRelation == RelationalInsertionPointEnum.END) {
                existingListGroupIndex = listGroupsElement.elements().size();
            } else if (aRelation == RelationalInsertionPointEnum.BEGINNING) {
                existingListGroupIndex = 0;
            } else if (aRelation == RelationalInsertionPointEnum.BEFORE || aRelation == RelationalInsertionPointEnum.AFTER) {
                existingListGroupXpath = "listGroup[@refDataItem='" + aInsertAtReference + "']";
                Element existingListGroupElement = (Element) listGroupsElement.selectSingleNode(existingListGroupXpath);

                if (existingListGroupElement != null) {
                    existingListGroupIndex = listGroupsElement.elements().indexOf(existingListGroupElement);
                    if (aRelation == RelationalInsertionPointEnum.AFTER) {
                        //don't go beyond the number of list groups
                        existingListGroupIndex += (existingListGroupIndex+1 > listGroupsElement.elements().size())? 0 : 1;
                    }
                }
            }
        }
        listGroupsElement.elements().add(existingListGroupIndex,listGroupElement);


        // The grouped column always gets a row span. Extra spans use one-based column indexes.
        addGroupSpan(aListColumnElement, refDataItem);

        if (anAdditionalGroupSpans != null) {
            for (int i=0; i<anAdditionalGroupSpans.length; i++) {
                addGroupSpan(anAdditionalGroupSpans[i], refDataItem);
            }
        }

        markDirty();
    }    


    /**
     * Removes a list group on the given listColumn.  It also removes a listGroupSpan on the listColumn.
     * @param aListColumnIndex
     */
    public void removeGroup(int aListColumnIndex) {

        Element listElement = getElement();

        String listColumnXpath = "listColumns/listColumn[" + Integer.toString(aListColumnIndex) + "]";

        Element listColumnElement = (Element) listElement.selectSingleNode(listColumnXpath);

        // The group is found through the column's row span, not through its value. A column
        // without a span removes nothing.
        if (listColumnElement != null) {

            String listColumnRowSpanXpath = "listColumnBody/listColumnRowSpan";
            Element listColumnRowSpanElement = (Element) listColumnElement.selectSingleNode(listColumnRowSpanXpath);

            if (listColumnRowSpanElement != null) {
                String groupRefDataItem = listColumnRowSpanElement.attributeValue("refDataItem");
                if (groupRefDataItem != null) {
                    removeGroup(groupRefDataItem);
                }
            }
        }
    }


    /**
     * Removes a list group on the given list column refDataItem.  It also removes any
     * listGroupSpans for the list columns.
     * 
     * @param aGroupRefDataItem
     */
    public void removeGroup(String aGroupRefDataItem) {

        Element listElement = getElement();

        Element listGroupsElement = (Element) listElement.selectSingleNode("listGroups");
        if (listGroupsElement != null) {
            String listGroupXpath = "listGroup[@refDataItem='" + aGroupRefDataItem + "']";
            Element listGroupElement = (Element) listGroupsElement.selectSingleNode(listGroupXpath);
            if (listGroupElement != null) {
                // Row spans are cleared on every column pointing at the group, and the listGroups
                // wrapper is removed once it is empty.
                String listColumnsXpath = "listColumns/listColumn[listColumnBody/listColumnRowSpan[@refDataItem='" + aGroupRefDataItem + "']]";

                List listColumns = listElement.selectNodes(listColumnsXpath);
                for (Iterator itorListColumns=listColumns.iterator(); itorListColumns.hasNext(); ) {
                    Element listColumnElement = (Element) itorListColumns.next();
                    removeGroupSpan(listColumnElement);
                }

                listGroupsElement.remove(listGroupElement);

                if (listGroupsElement.elements().size() == 0) {
                    listElement.remove(listGroupsElement);
                }

                // Only an actual removal marks the list dirty.
                markDirty();
            }
        }
    }

    /**
     * Copy the column style from the source column into the target column.
     *  - column, body and title class, header style, body style and conditional styles
     * If the source column has no class for the above, the target's will be removed.
     * Any target column style not listed above is unchanged.
     *
     * @param aSourceRefDataItem    QueryItemName of the source column to copy from
     * @param aTargetRefDataItem    QueryItemName of the target column to copy to.
     */
    public void copyColumnStyle(String aSourceRefDataItem, String aTargetRefDataItem) {
        //for class copying, we check for the existence of the source class.  If it doesn't exist,
        //    we delete the target's class.  If it does exist, we copy it and overwrite the target's

        //column class
        String xpath = "descendant::listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aSourceRefDataItem + "']/ancestor::listColumn";
        String sourceClassName = ((Element)getElement().selectSingleNode(xpath)).attributeValue("class");

        if(sourceClassName == null) {
            //no source, we will delete target's class, if it has one.
            xpath = "descendant::listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aTargetRefDataItem + "']/ancestor::listColumn";
            Element tBody = (Element)getElement().selectSingleNode(xpath);
            Attribute tClass = tBody.attribute("class");
            if (tClass != null) {
                tBody.remove(tClass);
            }
        } else {
            //source class found, we overwrite the target's
            xpath = "descendant::listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aTargetRefDataItem + "']/ancestor::listColumn";
            ((Element)getElement().selectSingleNode(xpath)).addAttribute("class", sourceClassName);
        }


        //body class
        xpath = "descendant::listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aSourceRefDataItem + "']/ancestor::listColumn/listColumnBody";
        sourceClassName = ((Element)getElement().selectSingleNode(xpath)).attributeValue("class");
        if (sourceClassName == null) {
            //no source class, we delete the target's
            xpath = "descendant::listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aTargetRefDataItem + "']/ancestor::listColumn/listColumnBody";
            Element tBody = (Element)getElement().selectSingleNode(xpath);
            Attribute tClass = tBody.attribute("class");
            if (tClass != null) {
                tBody.remove(tClass);
            }
        } else {
            //source body class exists, we overwrite the target's.
            xpath = "descendant::listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aTargetRefDataItem + "']/ancestor::listColumn/listColumnBody";
            ((Element)getElement().selectSingleNode(xpath)).addAttribute("class", sourceClassName);
        }


        //title class
        xpath = "descendant::listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aSourceRefDataItem + "']/ancestor::listColumn/listColumnTitle";
        sourceClassName = ((Element)getElement().selectSingleNode(xpath)).attributeValue("class");
        if (sourceClassName == null) {
            //no source class, we delete the target's
            xpath = "descendant::listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aTargetRefDataItem + "']/ancestor::listColumn/listColumnTitle";
            Element tBody = (Element)getElement().selectSingleNode(xpath);
            Attribute tClass = tBody.attribute("class");
            if (tClass != null) {
                tBody.remove(tClass);
            }
        } else {
            //source title class exists, we overwrite the target's.
            xpath = "descendant::listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aTargetRefDataItem + "']/ancestor::listColumn/listColumnTitle";
            ((Element)getElement().selectSingleNode(xpath)).addAttribute("class", sourceClassName);
        }


        //header style
        copyHeaderStyle(aSourceRefDataItem, aTargetRefDataItem);

        // The target's body style is replaced with a copy of the source's. When the source has
        // none, the target keeps its own.
        Element sourceStyleElement = getColumnBodyStyleElement(aSourceRefDataItem);
        if(sourceStyleElement != null) {
            setColumnBodyStyleElement(aTargetRefDataItem, sourceStyleElement.createCopy());
        }

        //copy conditional styles
        duplicateConditionalStyles(aSourceRefDataItem, aTargetRefDataItem);
    }

    //header styling elements
    public Element getColumnTitleStyleElement(String aRefDataItem) {
        String refColumnXpath = "descendant::listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aRefDataItem + "']/ancestor::listColumn/listColumnTitle/style";
        Element listElement = getElement();

        return (Element)listElement.selectSingleNode(refColumnXpath);
    }

    /**
     * Any existing title style is detached first, so a null aStyleElement just removes it. The
     * element added must not already have a parent.
     */
    public void setColumnTitleStyleElement(String aRefDataItem, Element aStyleElement) {
        String refColumnXpath = "descendant::listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aRefDataItem + "']/ancestor::listColumn/listColumnTitle";
        Element listElement = getElement();

        Element parentElement = (Element)listElement.selectSingleNode(refColumnXpath);
        Element targetStyleElement = (Element)parentElement.selectSingleNode("style");
        if(targetStyleElement != null) {
            targetStyleElement.detach();
        }

        if(aStyleElement != null) {
            parentElement.add(aStyleElement);
        }
    }

    //body styling elements
    public Element getColumnBodyStyleElement(String aRefDataItem) {
        String refColumnXpath = "descendant::listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aRefDataItem + "']/ancestor::listColumn/listColumnBody/style";
        Element listElement = getElement();

        return (Element)listElement.selectSingleNode(refColumnXpath);
    }

    /**
     * Any existing body style is detached first, so a null aStyleElement just removes it. The
     * element added must not already have a parent.
     */
    public void setColumnBodyStyleElement(String aRefDataItem, Element aStyleElement) {
        String refColumnXpath = "descendant::listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aRefDataItem + "']/ancestor::listColumn/listColumnBody";
        Element listElement = getElement();

        Element parentElement = (Element)listElement.selectSingleNode(refColumnXpath);
        Element targetStyleElement = (Element)parentElement.selectSingleNode("style");
        if(targetStyleElement != null) {
            targetStyleElement.detach();
        }

        if(aStyleElement != null) {
            parentElement.add(aStyleElement);
        }
    }

    //conditional style elements (for use when copying and/or replacing columns)
    public Element getColumnConditionalStyleElement(String aColumnName) {
        String refColumnXpath = "descendant::listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aColumnName + "']/ancestor::listColumn/listColumnBody/conditionalStyleRefs";
        Element listElement = getElement();
        return (Element)listElement.selectSingleNode(refColumnXpath);
    }

    /**
     * Unlike the style setters, a null element here leaves the current conditionalStyleRefs in
     * place.
     */
    public void setColumnConditionalStyleElement(String aColumnName, Element aStyleElement) {
        //don't do anything if there are no new conditional styles to set.
        if(aStyleElement == null) {
            return;
        }

        String refColumnXpath = "descendant::listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aColumnName + "']/ancestor::listColumn/listColumnBody";
        Element listElement = getElement();
        Element parentElement = (Element)listElement.selectSingleNode(refColumnXpath);
        Element styleElement = (Element)parentElement.selectSingleNode("conditionalStyleRefs");
        if(styleElement != null) {
            styleElement.detach();
        }

        parentElement.add(aStyleElement);
    }

    /**
     * This method will add a new query dataItem, replace the old dataItem with the new one in
     * the list, update the conditional styling in the namedStyles section as well as the variables,
     * and apply the given sort to the new field.
     *
     * @param aExistingDataItemName  The old dataItem that will be replaced
     * @param aNewDataItemName       The new dataItem that will be added to take the old one's place
     * @param aNewExpression         The expression of the new dataItem
     * @param aRollupAggregateFunction  The rollup aggregate of the new dataItem
     * @param aAggregateFunction      The aggregate of the new dataItem
     * @param aSort                   The sort of the new dataItem
     *
     * @see #replaceColumnWithExistingDataItemAndUpdateStyles
     */
    public void replaceColumnAndUpdateStyles(String aExistingDataItemName, String aNewDataItemName, String aNewExpression, RegularAggregateEnum aRollupAggregateFunction, AggregateFunctionEnum aAggregateFunction, SortEnum aSort) {
        replaceColumn(aExistingDataItemName, aNewDataItemName, aNewExpression, aRollupAggregateFunction, aAggregateFunction, aSort);

        transferConditionalStyles(aExistingDataItemName, aNewDataItemName);
    }

    /**
     * This method is equivalent to replaceColumnWithExistingDataItem, except it also updates a column's conditional styling.
     * This includes the styling defined in the namedStyles section as well the variables that it used.
     * It does not include the tab's conditional styling, and that must be done elsewhere.
     *
     * @param aColumnToReplace      DataItem name of the column that will be replaced
     * @param aNewDataItemName      DataItem name of the column/dataItem that will
     *                                  be added.
     * @see #replaceColumnWithExistingDataItem
     */
    public void replaceColumnWithExistingDataItemAndUpdateStyles(String aColumnToReplace, String aNewDataItemName) {
        replaceColumnWithExistingDataItem(aColumnToReplace, aNewDataItemName, null);

        transferConditionalStyles(aColumnToReplace, aNewDataItemName);
    }

    public void replaceColumnWithExistingDataItemAndUpdateStyles(String aColumnToReplace, String aNewDataItemName, SortEnum aSort) {

        replaceColumnWithExistingDataItem(aColumnToReplace, aNewDataItemName, aSort);

        transferConditionalStyles(aColumnToReplace, aNewDataItemName);
    }

    /**
     * Works across the whole report spec, not just this list. Every conditionalDataItem on this
     * query and item is repointed, and every report variable expression has [query].[old] replaced
     * as text. For example, [Sales].[Cost] > 0 becomes [Sales].[NetCost] > 0.
     */
    public void transferConditionalStyles(String aSourceDataItem, String aNewDataItem) {
        Document reportDoc = getParentReport().getReportSpecDocument();

        String sourceQueryName = getQueryName();

        //get the conditionalDataItem(s) and replace the name
        String namedStylesXPath = "descendant::namedConditionalStyles/descendant::conditionalDataItem[@refQuery='" + sourceQueryName + "' and @refDataItem='" + aSourceDataItem + "']";
        List<Element> conditionalStyleRefs = reportDoc.selectNodes(namedStylesXPath);
        for(Element conditionalStyleRef : conditionalStyleRefs) {
            conditionalStyleRef.addAttribute("refDataItem", aNewDataItem);
        }

        //get the variable expression(s) and replace the name
        String variableStylesXPath = "descendant::reportVariables/descendant::reportExpression";
        List<Element> reportExpressionElements = reportDoc.selectNodes(variableStylesXPath);

        String oldExpression = "[" + sourceQueryName + "].[" + aSourceDataItem + "]";
        String newExpression = "[" + sourceQueryName + "].[" + aNewDataItem + "]";
        for(Element reportExpressionElement : reportExpressionElements) {
            String expression = reportExpressionElement.getText();
            if(expression.contains(oldExpression) ) {
                expression = expression.replace(oldExpression, newExpression);
                reportExpressionElement.setText(expression);
            }
        }
    }

    /**
     * Duplicates all of a list column's conditional style and copies it over to a different
     *  list column.
     * This method duplicates the style reference, and where a style or report variable refers to
     *  the source column, the style or variable itself is also cloned to refer to the target column.
     * This is done so that if the first list column's style is changed, the second will not be
     *  effected.
     *
     * @param aSourceColumnDataItem   the name of the list column whose styling what we want to copy, for example: [Q1].[DataItem]
     * @param aTargetColumnDataItem   the name of the list column we want to transfer the styling to. This field will have it's style overwritten.
     */
    public void duplicateConditionalStyles(String aSourceColumnDataItem, String aTargetColumnDataItem) {
        //gets the list column with the given name (dataItemValue).
        //the reason for these Xpaths being so odd is that
        //  list columns do not have a name attribute, nor does the dataItemValue or anything they contain have a name attribute.
        String sourceColumnXPath = "descendant::listColumnBody/contents/textItem/dataSource/descendant::*[@refDataItem='" + aSourceColumnDataItem + "']/ancestor::listColumn/listColumnBody";
        // Both columns must exist, otherwise IllegalArgumentException is thrown before any change.
        Element sourceColumnElement = (Element)getElement().selectSingleNode(sourceColumnXPath);
        if(sourceColumnElement == null) {
            throw new IllegalArgumentException("Unable to find column named: " + aSourceColumnDataItem);
        }

        String destColumnXPath = "descendant::listColumnBody/contents/textItem/dataSource/descendant::*[@refDataItem='" + aTargetColumnDataItem + "']/ancestor::listColumn/listColumnBody";
        Element destColumnBody = (Element)getElement().selectSingleNode(destColumnXPath);
        if(destColumnBody == null) {
            throw new IllegalArgumentException("Unable to find column named: " + aTargetColumnDataItem);
        }

        // Static style, conditional style references and variable styles are all copied.
        copyNodeStyles(aSourceColumnDataItem, aTargetColumnDataItem, sourceColumnElement, destColumnBody);
    }

    /**
     * For a summary field in a summary row, copies the conditional styles of a list column.
     *
     * This method duplicates the style reference, and where a style or report variable refers to
     *  the source column, the style or variable itself is also cloned to refer to the summary field.
     *  This is done so that if the first list column's style is changed, the second will not be
     *  effected.
     *
     * @param aSourceColumnDataItem   the name of the list column whose styling what we want to copy, for example: [Q1].[DataItem]
     * @param aTargetSummaryRowCell   the reference name of the summary cell that contains the summary dataItem
     * @param failQuietly Whether to throw an exception if the requested source or destination is not found, or do nothing if either is missing.
     */
    public void duplicateConditionalStylesToSummaryCells(String aSourceColumnDataItem, String aTargetSummaryRowCell, boolean failQuietly) {
        //gets the list column with the given name (dataItemValue).
        //  for example: [Query].[Column1]
        //the reason for these Xpaths being so odd is that
        //  list columns do not have a name attribute, nor does the dataItemValue or anything they contain have a name attribute.
        String sourceColumnXPath = "descendant::listColumnBody/contents/textItem/dataSource/descendant::*[@refDataItem='" + aSourceColumnDataItem + "']/ancestor::listColumn/listColumnBody";
        Element sourceColumnElement = (Element)getElement().selectSingleNode(sourceColumnXPath);
        if(sourceColumnElement == null) {
            if(failQuietly) {
                return;
            } else {
                throw new IllegalArgumentException("Unable to find column named: " + aSourceColumnDataItem);
            }
        }

        //we can have overall and list group summaries so look for them both
        String destCellXPath = "(.//listGroups | .//listOverallGroup)//rowCell/contents/textItem/dataSource/descendant::*[@refDataItem='" + aTargetSummaryRowCell + "']/ancestor::rowCell";
        // Every summary cell showing the item, in any group or in the overall group, is styled.
        List destCellBodies = getElement().selectNodes(destCellXPath);

        if(destCellBodies == null || destCellBodies.isEmpty()) {
            if(failQuietly) {
                return;
            } else {
                throw new IllegalArgumentException("Unable to find any summary row cells named: " + aTargetSummaryRowCell);
            }
        }

        for (Object destCellBody : destCellBodies) {
            // Summary cells keep their own static style; only conditional and variable styles are
            // copied.
            copyNodeStyles(aSourceColumnDataItem, aTargetSummaryRowCell, sourceColumnElement, (Element) destCellBody, false);
        }
    }

    /**
     * For the summary rows of a group (or the overall summary row, when aTargetSummaryRefDataItem is null),
     *  takes the default list column style and sets it.
     *
     * @param aTargetSummaryRefDataItem The refdataitem of the group who's summary row you wish to style.
     *                                  If not specified, the overall summary row will be styled.
     * @param failQuietly Whether to throw an exception if the requested source or destination is not found, or do nothing if either is missing.
     */
    public void duplicateDefaultListColumnStyleToDefaultSummaryStyle(String aTargetSummaryRefDataItem, boolean failQuietly) {
        // Copies the list's default body style into the rowCellsStyle of the first header or
        // footer found under the target group, replacing any that is already there.
        Node listColumnBodyStyle = getElement().selectSingleNode("./listColumnBodyStyle");
        if(listColumnBodyStyle == null) {
            if(failQuietly) {
                return;
            } else {
                throw new IllegalArgumentException("This list has no default listColumnBodyStyle set.");
            }
        }

        String destListGroupXPath = "./listOverallGroup//listRows/parent::*";
        if(aTargetSummaryRefDataItem != null) {
            destListGroupXPath = ".//listGroup[@refDataItem='" + aTargetSummaryRefDataItem +"']//listRows/parent::*";
        }
        Node destinationNode = getElement().selectSingleNode(destListGroupXPath);
        if(destinationNode == null) {
            if(failQuietly) {
                return;
            } else {
                throw new IllegalArgumentException("Unable to find a listGroup for refDataItem: " + aTargetSummaryRefDataItem);
            }
        }

        Node existingRowCellsStyle = destinationNode.selectSingleNode("rowCellsStyle");
        if(existingRowCellsStyle != null) {
            existingRowCellsStyle.detach();
        }

        Node originStyle = listColumnBodyStyle.selectSingleNode("style");
        Element rowCellsStyle = ((Element)destinationNode).addElement("rowCellsStyle");
        rowCellsStyle.add(((Element) originStyle).createCopy());
    }

    /**
     * Looks up a column by refDataItem, and then sets the column body style to have the given data format.
     *
     * @param aRefDataItem the refDataItem of a column
     * @param aFormat any DataFormat that will be converted in XML
     */
    public void applyFormatToColumn(String aRefDataItem, DataFormat aFormat) {
        Element listElement = getElement();

        // The column must exist. Without a body style, a new one holding only the format is set.
        // Otherwise only its dataFormat is swapped, and CSS and the other parts are kept.
        Element listColumnBody = (Element)listElement.selectSingleNode("descendant::listColumnBody/contents/descendant::dataItemValue[@refDataItem='" + aRefDataItem + "']/ancestor::listColumnBody");

        Element styleElement = (Element) listColumnBody.selectSingleNode("style");
        if (styleElement == null) {
            CrnStyle style = new CrnStyle((String) null, aFormat);
            setColumnBodyStyleElement(aRefDataItem, style.toXMLElement());
            return;
        }

        Element formatElement = (Element) styleElement.selectSingleNode("dataFormat");
        if (formatElement != null) {
            formatElement.detach();
        }
        formatElement = aFormat.toXMLElement();
        styleElement.add(formatElement);
    }

    /**
     * Copies the header style of the source column to the target column.
     *
     * @param aSourceRefDataItem DataItem name of the source column.
     * @param aTargetRefDataItem DataItem name of the target column.
     */
    public void copyHeaderStyle(String aSourceRefDataItem, String aTargetRefDataItem) {
        Element listElement = getElement();

        // With a listOverallGroup, the cells of its last header row are used. Otherwise the column
        // titles are used.
        Element nestedElement = (Element)listElement.selectSingleNode("listOverallGroup");

        if (nestedElement != null) {
            copyNestedHeaderStyle(aSourceRefDataItem, aTargetRefDataItem);
        } else {
            copySimpleHeaderStyle(aSourceRefDataItem, aTargetRefDataItem);
        }
    }

    private void copyNestedHeaderStyle(String aSourceRefDataItem, String aTargetRefDataItem) {
        Element listElement = getElement();

        //find index of source column
        Element sourceColumn = (Element)listElement.selectSingleNode("descendant::listColumnBody/contents/textItem/dataSource/descendant::*[@refDataItem='" + aSourceRefDataItem + "']/ancestor::listColumn");
        if (sourceColumn == null) {
            throw new IllegalArgumentException("No column found for " + aSourceRefDataItem);
        }
        Element listColumnsElement = sourceColumn.getParent();
        Iterator it = listColumnsElement.elementIterator("listColumn");
        // columnNumber is one-based to match rowCell[n]. A value of 0 means the column was not
        // found among its siblings.
        int columnNumber = 0;
        int i = 0;
        while (it.hasNext()) {
            i++;

            Element e = (Element)it.next();
            if (e == sourceColumn) {
                columnNumber = i;
                break;
            }
        }
        if (columnNumber == 0) {
            throw new RuntimeException("No column index for " + aSourceRefDataItem);
        }

        //find the header rows
        Element listRows = (Element)listElement.selectSingleNode("listOverallGroup/listHeader/listRows");
        if (listRows == null) {
            log.error("Cannot find header rows for " + getName());
            return;
        }

        //get the last listRow
        List rows = listRows.elements("listRow");
        // rowCell[n] is positional, so source and target cells line up with their columns only
        // when each header cell covers exactly one column.
        Element rowsElement = (Element) rows.get(rows.size()-1);

        //get the sourceColumn's rowCell
        Element sourceRowCell = (Element) rowsElement.selectSingleNode("rowCells/rowCell[" + columnNumber + "]");
        if (sourceRowCell == null) {
            log.error("No listRow found for source '" + aSourceRefDataItem + "' at index " + columnNumber);
            return;
        }

        //find the index of target column
        Element targetColumn = (Element)listElement.selectSingleNode("descendant::listColumnBody/contents/textItem/dataSource/descendant::*[@refDataItem='" + aTargetRefDataItem + "']/ancestor::listColumn");
        if (targetColumn == null) {
            throw new IllegalArgumentException("No column found for " + aTargetRefDataItem);
        }
        listColumnsElement = targetColumn.getParent();
        it = listColumnsElement.elementIterator("listColumn");
        columnNumber = 0;
        i = 0;
        while (it.hasNext()) {
            i++;

            Element e = (Element)it.next();
            if (e == targetColumn) {
                columnNumber = i;
                break;
            }
        }
        if (columnNumber == 0) {
            throw new RuntimeException("No column index for " + aTargetRefDataItem);
        }

        //get the targetColumn's rowCell
        Element targetRowCell = (Element) rowsElement.selectSingleNode("rowCells/rowCell[" + columnNumber + "]");
        if (targetRowCell == null) {
            log.error("No listRow found for target '" + aTargetRefDataItem + "' at index " + columnNumber);
            return;
        }

        //copy the header style
        copyNodeStyles(aSourceRefDataItem, aTargetRefDataItem, sourceRowCell, targetRowCell);
    }

    private void copySimpleHeaderStyle(String aSourceRefDataItem, String aTargetRefDataItem) {
        Element listElement = getElement();

        //get the source column element
        Element sourceNode = (Element)listElement.selectSingleNode("descendant::listColumnBody/contents/textItem/dataSource/descendant::*[@refDataItem='" + aSourceRefDataItem + "']/ancestor::listColumn");
        if (sourceNode == null) {
            throw new IllegalArgumentException("No column found for " + aSourceRefDataItem);
        }

        //get the source column title element
        Element sourceTitleElement = (Element)sourceNode.selectSingleNode("listColumnTitle");
        if (sourceTitleElement == null) {
            log.info("No title element for column " + aSourceRefDataItem);
            return;
        }

        //get the target column element
        Element targetNode = (Element)listElement.selectSingleNode("descendant::listColumnBody/contents/textItem/dataSource/descendant::*[@refDataItem='" + aTargetRefDataItem + "']/ancestor::listColumn");
        if (targetNode == null) {
            throw new IllegalArgumentException("No column found for " + aTargetRefDataItem);
        }

        //get the target column title element
        Element targetTitleElement = (Element)targetNode.selectSingleNode("listColumnTitle");
        if (targetTitleElement == null) {
            log.info("No title element for column " + aTargetRefDataItem);
            return;
        }

        //apply the source column's header style to the target column element
        copyNodeStyles(aSourceRefDataItem, aTargetRefDataItem, sourceTitleElement, targetTitleElement);
    }

    /**
     * Copies the conditional style and variable style elements from the source node to the target node.
     *  If either of these style elements already exist in the target node, they will be replaced with the source's versions.
     *
     * Where an advanced conditional style or report variable refers to the source column, it is duplicated,
     *  including its conditional data item or report expression, under the name "[original name] - [target column name]".
     *  This is done so that if either of these is changed in the source list column, the target will not be effected.
     *
     * @param aSourceRefDataItem DataItem name of the source column.
     * @param aTargetRefDataItem DataItem name of the target column.
     * @param sourceStylesContainer the source container for the style elements
     * @param targetStylesContainer the target container for the style elements
     */

    private void copyNodeStyles(String aSourceRefDataItem, String aTargetRefDataItem, Element sourceStylesContainer, Element targetStylesContainer) {
        copyNodeStyles(aSourceRefDataItem, aTargetRefDataItem, sourceStylesContainer, targetStylesContainer, true);
    }

    /**
     * Target styles are replaced, not merged.
     */
    private void copyNodeStyles(String aSourceRefDataItem, String aTargetRefDataItem, Element sourceStylesContainer, Element targetStylesContainer, boolean includeStaticStyles) {
        String sourceQuery = getQueryName();

        if(includeStaticStyles) {
            //copy the static style
            Element sourceStaticStyle = (Element)sourceStylesContainer.selectSingleNode("style");
            Element targetStaticStyle = (Element)targetStylesContainer.selectSingleNode("style");
            // The target's static style is detached even when the source has none, which leaves
            // the target without one.
            if(targetStaticStyle != null) {
                targetStaticStyle.detach();
            }

            if(sourceStaticStyle != null) {
                targetStaticStyle = sourceStaticStyle.createCopy();
                targetStylesContainer.add(targetStaticStyle);
            }
        }

        //copy the advanced conditional style
        Element sourceStyleRefs = (Element)sourceStylesContainer.selectSingleNode("conditionalStyleRefs");
        if(sourceStyleRefs != null) {
            Element targetStyleRefs = (Element)targetStylesContainer.selectSingleNode("conditionalStyleRefs");
            if(targetStyleRefs != null) {
                targetStyleRefs.detach();
            }

            targetStyleRefs = sourceStyleRefs.createCopy();
            targetStylesContainer.add(targetStyleRefs);

            //the same style can be referenced more than once, so keep track of the ones we already duplicated
            HashMap<String, String> visitedStyles = new HashMap<String, String>();
            // visitedStyles maps each original style name to the name used for the target. A style
            // referenced twice therefore gets a single clone, and both refs point to it. Styles
            // not tied to the source column map to themselves.
            List<Element> styleRefs = targetStyleRefs.selectNodes("conditionalStyleRef");

            for(Element styleRef : styleRefs) {
                String styleName = styleRef.attributeValue("refConditionalStyle");
                String newStyleName = styleName;
                if(visitedStyles.containsKey(styleName)) {
                    //this is an 'already visited' style, therefore use the new style name and do nothing else
                    newStyleName = visitedStyles.get(styleName);
                    styleRef.addAttribute("refConditionalStyle", newStyleName);
                    continue;
                }

                //style has not been found before, so we need to find it and its target dataitem, and if necessary, duplicate it.
                Element namedConditionalStylesBlock = (Element)getParentReport().getReportSpecDocument().selectSingleNode("/report/namedConditionalStyles");
                Element conditionalStyle = (Element)namedConditionalStylesBlock.selectSingleNode("descendant::*[@name='" + styleName + "']");

                //gets the conditional data item condition element for this source conditional style
                Element conditionalDataItem = (Element)conditionalStyle.selectSingleNode("descendant::conditionalDataItem");

                //if this style has a conditional data item
                if(conditionalDataItem != null) {
                    // Only a conditional data item on this list's query and on the source item is
                    // retargeted. Any other reference keeps the shared style.
                    if(	conditionalDataItem.attributeValue("refQuery").equals(sourceQuery) &&
                        conditionalDataItem.attributeValue("refDataItem").equals(aSourceRefDataItem) ) {

                        //this conditional data item is referencing the exact source column we are duplicating the styling for, so we need to change the reference

                        //change the style name ref
                        newStyleName = styleName + " - " + aTargetRefDataItem;

                        // Clones are named "<style> - <target item>"; for example, Highlight
                        // copied to Revenue becomes Highlight - Revenue. An existing clone with
                        // that name is reused as it is, not updated.
                        Node existingStyle = namedConditionalStylesBlock.selectSingleNode("advancedConditionalStyle[@name='" + newStyleName + "']");
                        if(existingStyle == null) {
                            Element newConditionalStlye = conditionalStyle.createCopy();
                            newConditionalStlye.addAttribute("name", newStyleName);

                            //sets the target data item for the conditional data item condition
                            Element newConditionalDataItem = (Element)newConditionalStlye.selectSingleNode("descendant::conditionalDataItem");
                            newConditionalDataItem.addAttribute("refDataItem", aTargetRefDataItem);

                            namedConditionalStylesBlock.add(newConditionalStlye);
                        }

                        styleRef.addAttribute("refConditionalStyle", newStyleName);
                    }
                } else {
                    //this style has a report expression condition - do not change the query name, only change the dataitem name referenced in the expression
                    //pattern:    <reportCondition><![CDATA[[QUERY].[DATAITEM] = 27]]></reportCondition>

                    Element reportCondition = (Element)conditionalStyle.selectSingleNode("descendant::reportCondition");
                    String text = reportCondition.getText();

                    // For report conditions, only the literal [query].[item] text is matched and
                    // replaced, so the query part stays the same.
                    String sourceQueryItemRef = "[" + sourceQuery + "].[" + aSourceRefDataItem + "]";
                    if(text.contains(sourceQueryItemRef)) {
                        String newQueryItemRef = "[" + sourceQuery + "].[" + aTargetRefDataItem + "]";

                        newStyleName = styleName + " - " + aTargetRefDataItem;
                        Node existingStyle = namedConditionalStylesBlock.selectSingleNode("advancedConditionalStyle[@name='" + newStyleName + "']");
                        if(existingStyle == null) {
                            Element newConditionalStyle = conditionalStyle.createCopy();
                            newConditionalStyle.addAttribute("name", newStyleName);

                            Element newReportCondition = (Element) newConditionalStyle.selectSingleNode("descendant::reportCondition");
                            text = text.replace(sourceQueryItemRef, newQueryItemRef);
                            newReportCondition.setText(text);

                            namedConditionalStylesBlock.add(newConditionalStyle);
                        }
                        styleRef.addAttribute("refConditionalStyle", newStyleName);
                    }
                }

                visitedStyles.put(styleName, newStyleName);
            }
        }

        //copy variable styles
        Element variableStyles = (Element)sourceStylesContainer.selectSingleNode("conditionalStyles");
        if(variableStyles != null) {
            Element targetVariableStyle = (Element)targetStylesContainer.selectSingleNode("conditionalStyles");
            if(targetVariableStyle != null) {
                targetVariableStyle.detach();
            }

            targetVariableStyle = variableStyles.createCopy();
            targetStylesContainer.add(targetVariableStyle);


            // Each variable case is checked on its own. A variable whose expression uses the
            // source column is cloned as "<variable> - <target item>" with its expression
            // rewritten, and the case is pointed at the clone. An existing clone is reused.
            List<Element> variableCases = targetVariableStyle.selectNodes("conditionalStyleCases");
            for(Element caseElement : variableCases) {
                String refVariable = caseElement.attributeValue("refVariable");

                //sees if the variable is using the source column in its report expression
                Element reportVariablesBlock = (Element)getParentReport().getReportSpecDocument().selectSingleNode("/report/reportVariables");
                Element reportVariable = (Element)reportVariablesBlock.selectSingleNode("descendant::reportVariable[@name='" + refVariable + "']");
                Element reportExpression = (Element)reportVariable.selectSingleNode("descendant::reportExpression");
                String text = reportExpression.getText();

                //the report expression uses the source column
                String sourceQueryItemRef = "[" + sourceQuery + "].[" + aSourceRefDataItem + "]";
                if(text.contains(sourceQueryItemRef)) {
                    String newQueryItemRef = "[" + sourceQuery + "].[" + aTargetRefDataItem + "]";

                    String newVariableName = refVariable + " - " + aTargetRefDataItem;
                    Node existingVariable = reportVariablesBlock.selectSingleNode("reportVariable[@name='" + newVariableName + "']");
                    if(existingVariable == null) {
                        Element newReportVariable = reportVariable.createCopy();
                        newReportVariable.addAttribute("name", newVariableName);

                        Element newReportExpression = (Element)newReportVariable.selectSingleNode("descendant::reportExpression");
                        text = text.replace(sourceQueryItemRef, newQueryItemRef);
                        newReportExpression.setText(text);

                        reportVariablesBlock.add(newReportVariable);
                    }

                    caseElement.addAttribute("refVariable", newVariableName);
                }
            }

        }

        // Marks the list dirty even though only style elements have changed.
        markDirty();
    }

    public Collection getVisibleQueryItemRefs() {
        return CollectionUtils.EMPTY_COLLECTION;
    }

    public void addNewColumn(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aRollupAggregate, SortEnum aSort, boolean isGrouped) {
        addNewColumn(aInsertAtReference, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, AggregateFunctionEnum.NONE, aSort);
        setGroup(aNewColumnName, isGrouped);
    }

    public void addNewColumn(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aSummaryFunction, SortEnum aSort, boolean isGrouped, String aColumnTitleCssValues, String aColumnCssValues, Element aFormatElement) {
        addNewColumn(aInsertAtReference, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, AggregateFunctionEnum.NONE, aSort, isGrouped);
    }

    public void addNewColumn(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnStaticLabel, String aNewColumnExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aSummaryFunction, SortEnum aSort, boolean isGrouped) {
        addNewColumn(aInsertAtReference, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, AggregateFunctionEnum.NONE, aSort, isGrouped);
    }

    public void addNewColumn(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnStaticLabel, String aNewColumnExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aSummaryFunction, SortEnum aSort, boolean isGrouped, String aColumnTitleCssValues, String aColumnCssValues, Element aFormatElement) {
        addNewColumn(aInsertAtReference, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, AggregateFunctionEnum.NONE, aSort, isGrouped);
    }

    public void setSort(String aRefDataItem, SortEnum aSort) {
        Element listElement = getElement();

        // Ascending or descending appends a sort item, to the group's sortList when the item is
        // grouped and to the list-level one otherwise. Any existing sort item for the same item is
        // left where it is.
        if (SortEnum.SORT_ASCENDING.equals(aSort) || SortEnum.SORT_DESCENDING.equals(aSort)) {
            Element sortList = null;

            Element listGroup = (Element)listElement.selectSingleNode("descendant::listGroup[@refDataItem='" + aRefDataItem + "']");
            if (listGroup != null) {
                sortList = (Element)listGroup.selectSingleNode("sortList");
                if (sortList == null) {
                    sortList = listGroup.addElement("sortList");
                }
            } else {
                sortList = (Element)listElement.selectSingleNode("sortList");
                if (sortList == null) {
                    sortList = listElement.addElement("sortList");
                }
            }
            sortList.addElement("sortItem").addAttribute("refDataItem", aRefDataItem).addAttribute("sortOrder", aSort.getCrnValue());
        } else if (SortEnum.DONT_SORT.equals(aSort)) {
            //remove sort if there is one
            Element sortItem = (Element)listElement.selectSingleNode("descendant::sortItem[@refDataItem='" + aRefDataItem + "']");
            // Removes the first sort item for the item at any depth, and its sortList once empty.
            // A null aSort changes nothing but still marks the list dirty.
            if (sortItem != null) {
                Element sortList = sortItem.getParent();
                sortList.remove(sortItem);
                if (sortList.elements().size() == 0) {
                    sortList.getParent().remove(sortList);
                }
            }
        }

        markDirty();
    }

    public void setGroup(String aRefDataItem, boolean isGrouped) {
        if (isGrouped) {
            Element listElement = getElement();
            Element listGroups = (Element)listElement.selectSingleNode("descendant::listGroups");
            if (listGroups == null) {
                listGroups = listElement.addElement("listGroups");
            }
            Element listGroup = listGroups.addElement("listGroup");
            listGroup.addAttribute("refDataItem", aRefDataItem);

            //span the column's body
            Element listColumnBodyDataItem = (Element)listElement.selectSingleNode("//listColumns//listColumn//listColumnBody//contents//textItem//dataSource//dataItemValue[@refDataItem='" + aRefDataItem + "']");
            // Four levels up from dataItemValue is listColumnBody when the value sits at
            // listColumnBody/contents/textItem/dataSource, which is the layout addNewColumn
            // builds.
            Element listColumnBody = listColumnBodyDataItem.getParent().getParent().getParent().getParent();
            Element listColumnRowSpan = listColumnBody.addElement("listColumnRowSpan");
            listColumnRowSpan.addAttribute("refDataItem", aRefDataItem);

            markDirty();
        }
    }

    public void setAggregate(String aRefDataItem, AggregateFunctionEnum aAggregate) {
        throw new RuntimeException("Not Implemented");
    }

    public void changeColumnOrder(List aQueryItemRefs) {
        throw new RuntimeException("Not Implemented");
    }

    /**
     * Only the title changes, to a static value; the data item and its name stay. Returns false
     * when the column or its title contents are missing.
     */
    public boolean renameColumnByName(String aRefDataItemName, String aNewColumnName) {
        String listColumnXpath = "listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aRefDataItemName + "']/ancestor::listColumn";
        Element referencedListColumn = (Element)getElement().selectSingleNode(listColumnXpath);
        if (referencedListColumn == null) {
            log.warn("Could not find [" + aRefDataItemName + "] during column rename, aborting.");
            return false;
        }

        Element titleDataSourceElement = (Element)referencedListColumn.selectSingleNode("listColumnTitle/contents/textItem/dataSource");
        if (titleDataSourceElement == null) {
            // A title that has contents but no textItem/dataSource gets those created.
            titleDataSourceElement = (Element)referencedListColumn.selectSingleNode("listColumnTitle/contents");
            if (titleDataSourceElement != null) {
                titleDataSourceElement = titleDataSourceElement.addElement("textItem").addElement("dataSource");
            }
        }

        if (titleDataSourceElement == null) {
            log.warn("Couldn't find expected list column title element during rename for [" + aRefDataItemName + "]");
            return false;
        }

        List childNodes = titleDataSourceElement.selectNodes("*");
        for (Object eachNode : childNodes) {
            ((Element)eachNode).detach();
        }

        Element staticValue = titleDataSourceElement.addElement("staticValue");
        staticValue.setText(aNewColumnName);

        markDirty();
        return true;
    }

    /** Performs a move operation where aDirection indicates the relative position to the selected aAnchorRefDataItemName
     *
     * @param aRefDataItemName
     * @param aAnchorRefDataItemName
     * @param aDirection
     * @return true if successful, false otherwise
     */
    public boolean moveColumn(String aRefDataItemName, String aAnchorRefDataItemName, RelationalInsertionPointEnum aDirection) {
        // The moved column is taken out first, so BEFORE and AFTER indexes refer to the remaining
        // columns. Example: with A, B, C, moving A AFTER C removes A, finds C at index 1 and
        // inserts at 2, giving B, C, A.
        Element listElement = getElement();
        Element listColumns = (Element) listElement.selectSingleNode("listColumns");

        Validate.notNull(listColumns, "Unable to find list columns");

        Element targetElement = (Element) listElement.selectSingleNode("descendant::listColumn[listColumnBody//dataItemValue/@refDataItem=\"" + aRefDataItemName + "\"]");

        Validate.notNull(targetElement, "Unable to find a dataItemValue with a name " + aRefDataItemName + " in " + listElement.getPath());

        Validate.notNull(aDirection, "A direction cannot be null");

        // Validate fails with IllegalArgumentException when the column is not a direct child of
        // listColumns.
        Validate.isTrue(listColumns.elements().remove(targetElement), "Unable to remove the element " + aRefDataItemName);

        int index;
        if (aDirection.equals(RelationalInsertionPointEnum.BEGINNING)) {
            index = 0;
        } else if (aDirection.equals(RelationalInsertionPointEnum.END)) {
            index = listColumns.elements().size();
        } else if (aDirection.equals(RelationalInsertionPointEnum.BEFORE) || aDirection.equals(RelationalInsertionPointEnum.AFTER)) {
            Validate.notEmpty(aAnchorRefDataItemName, "Unable to position before an unnamed anchor element for " + aRefDataItemName);
            Element anchorElement = (Element) listElement.selectSingleNode("descendant::listColumn[listColumnBody//dataItemValue/@refDataItem=\"" + aAnchorRefDataItemName + "\"]");
            Validate.notNull(anchorElement, "Unable to find anchor element " + aAnchorRefDataItemName);
            index = listColumns.elements().indexOf(anchorElement);
            if (aDirection.equals(RelationalInsertionPointEnum.AFTER)) {
                index++;
            }
        } else {
            log.warn("Unable to support direction[" + aDirection + "] for lists.  Use only {END, BEGINNING, BEFORE, or AFTER}");
            return false;
        }

        listColumns.elements().add(index, targetElement);

        markDirty();
        return true;
    }

    /** Performs a one (aOffset) or more column move.
     *
     * @param aRefDataItemName
     * @param aOffset -1 = left, 1 = right, 2 = 2nd right, etc... -2 = 2nd left, etc.
     * @return true if successful, false otherwise
     */
    public boolean moveColumn(String aRefDataItemName, int aOffset) {
        // Example: with A, B, C, D and C moved by -1, C is found at one-based position 3, so 3 - 1
        // - 1 = 1. After removal C is inserted at 1, giving A, C, B, D. Targets beyond either end
        // are clamped to the first or last position and logged.
        Element listElement = getElement();
        Element listColumns = (Element)listElement.selectSingleNode("listColumns");
        List listColumnNodes = listColumns.selectNodes("listColumn");

        Element listColumnElement = null;
        Element dataItem = null;
        int index = 0;
        //iterate through listColumnNodes for a descendant dataItemValue[@refDataItem="aRefDataItemName"]
        for (Object eachNode : listColumnNodes) {
            listColumnElement = (Element)eachNode;

            dataItem = (Element)listColumnElement.selectSingleNode("descendant::dataItemValue[@refDataItem=\"" + aRefDataItemName + "\"]");
            index++;

            if (dataItem != null) {
                break;
            }
        }

        //add offset
        index += aOffset;

        //the index above is one-based, switch it to zero-based
        index--;

        if (dataItem == null) {
            log.warn("Couldn't locate column [" + aRefDataItemName + "] for move operation.");
            return false;
        }

        if (index < 0 || index >= listColumnNodes.size()) {
            log.warn("New index for move [" + aRefDataItemName + "] offset [" + aOffset + "] is larger than the size of the list.");

            index = Math.max(index, 0);
            index = Math.min(index, listColumnNodes.size()-1);
        }

        //remove listColumn from listColumns
        listColumns.elements().remove(listColumnElement);

        //add the listColumnElement at the new index
        listColumns.elements().add(index, listColumnElement);

        markDirty();

        return true;
    }

    /**@see CrnList#changeColumnOrder */
    public void moveColumnUp(String aRefDataItem) {
        throw new RuntimeException("Not Implemented");
    }

    /**@see CrnList#changeColumnOrder */
    public void moveColumnDown(String aRefDataItem) {
        throw new RuntimeException("Not Implemented");
    }

    public void changeColumnTitleStyle(String aRefDataItem, String aStyle) {
        throw new RuntimeException("Not Implemented");
    }

    /**
     * @param aRefDataItem    the DataItem name of the QueryItemRef that we are adding this format to
     */
    public void editTimeIntervalFormat(String aRefDataItem) {
        throw new RuntimeException("Not Implemented");
    }

    public void editPercentFormat(String aRefDataItem) {
        throw new RuntimeException("Not Implemented");
    }

    public void addColumnDataFormat(String aRefDataItem, String anElementName, List attributes) {
        throw new RuntimeException("Not Implemented");
    }

    public void removeColumnDataFormat(String aRefDataItem, String anElementName) {
        throw new RuntimeException("Not Implemented");
    }

    public void addSummary(String aRefItem) {
        throw new RuntimeException("Not Implemented");
    }

    public void addGroupSummary(String aRefItem) {
        throw new RuntimeException("Not Implemented");
    }

    public void removeGroupSummary(String aRefItem) {
        throw new RuntimeException("Not Implemented");
    }

    public void removeSummary(String aRefItem) {
        throw new RuntimeException("Not Implemented");
    }

    public void renameColumn(String aOldName, String aNewName) {
        throw new RuntimeException("Not Implemented");
    }

    /**
     * @see CrnList#renameColumn
     */
    public void renameGroupSummary(String aRefItem, String aDisplayValue) {
        throw new RuntimeException("Not Implemented");
    }

    /**
     * Exposes name, xpath, query name, and each ref's group order plus sort direction and order.
     * getQueryItemRefs may trigger a parse first.
     */
    public JSONObject toJSONObject() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", getName());
        jsonObject.put("xpath", getXpath());
        jsonObject.put("queryName", getQueryName());

        List queryItemRefs = getQueryItemRefs();
        JSONArray jsonRefsArray = new JSONArray();
        for (Object o : queryItemRefs) {
            QueryItemRef queryItemRef = (QueryItemRef) o;
            JSONObject jsonRefObject = new JSONObject();
            jsonRefObject.put("refItem", queryItemRef.getRefItem());

            JSONObject jsonGroupDirective = null;
            if (queryItemRef.getGroupDirective() != null) {
                jsonGroupDirective = new JSONObject();
                jsonGroupDirective.put("order", queryItemRef.getGroupDirective().getOrder());
            }
            jsonRefObject.put("groupDirective", jsonGroupDirective);

            JSONObject jsonSortDirective = null;
            if (queryItemRef.getSortDirective() != null) {
                jsonSortDirective = new JSONObject();
                jsonSortDirective.put("direction", queryItemRef.getSortDirective().getSortDirection().getValue());
                jsonSortDirective.put("order", queryItemRef.getSortDirective().getOrder());
            }
            jsonRefObject.put("sortDirective", jsonSortDirective);

            jsonRefsArray.put(jsonRefObject);
        }

        jsonObject.put("queryItemRefs", jsonRefsArray);

        return jsonObject;
    }

    //======================================
    //getters and setters

    public int getParseDetailsCount() {
        return parseDetailsCount;
    }

    public boolean isDirty() {
        return isDirty;
    }

    /**
     * Setting false makes the cached refs count as current, so the next access does not re-parse.
     */
    public void setDirty(boolean aIsDirty) {
        isDirty = aIsDirty;
    }

    public boolean isAutoReparse() {
        return autoReparse;
    }

    /**
     * With false, mutations only set the dirty flag, and ensureLazyFieldsArePresent keeps serving
     * the cached refs.
     */
    public void setAutoReparse(boolean aAutoReparse) {
        autoReparse = aAutoReparse;
    }

    //==========================================

    public List<Node> getDependentReferences(String aRefItemName) {

        // The paths start with //, so the whole report spec is searched, not just this list.
        List<Node> references = new ArrayList<Node>();
        String bracketReference = "[" + aRefItemName + "]";

        //select expressions containing "[refItem]", but not ones where it follows a "." like "[query].[refItem]"
        List<Node> expressions = getElement().selectNodes( "//expression/text()[contains(.,'"+bracketReference+"')and not(contains(.,'."+bracketReference+"'))]");

        //select detail filters containing "[refItem]" that don't start with "."
        expressions.addAll(getElement().selectNodes("//detailFilter/filterExpression/text()[contains(., '"+bracketReference+"') and not(starts-with(., '.')) ]"));

        //prompt expressions are too varied to match exactly, so just check for prompt and the refDataItem name
        expressions.addAll(getElement().selectNodes("//expression[contains(.,'prompt') and contains(.,'"+aRefItemName+"')]"));

        if (log.isDebugEnabled() && expressions.size() > 0) {
            log.debug(aRefItemName + " has items [" + expressions + "] that depend upon it");
        }
        
        references.addAll(expressions);

        return references;
    }
}
