package com.zennoza.rcl.crn.reportspec;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.GroupDirective;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.SortDirective;
import com.zennoza.rcl.crn.SortEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.ListUtils;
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
 * Represents a CRN report's reportspec data for an unnested list
 */
public class WizardableCrnList extends CrnList
{
	
	
	public WizardableCrnList(CrnReport aParentReport, String anXpath, String aName, String aQueryName) {
		super(aParentReport, anXpath, aName, aQueryName);
		
	}

	public static final Log log = LogFactory.getLog(WizardableCrnList.class);
	
	/**
	 * This matches list elements with no nested list inside them.
	 */
	public static final String WIZARDABLE_LIST_XPATH = "//list[count(descendant::list) = 0]";
	
	/**
	 * List<QueryItemRef>
	 */
	private List visibleQueryItemRefs;

	public Collection getVisibleQueryItemRefs() {
		ensureLazyFieldsArePresent();
		if (visibleQueryItemRefs != null) {
			// The view is read-only. Callers get an empty list when the visible refs are still
			// unset after the lazy check.
			return Collections.unmodifiableList(visibleQueryItemRefs);
		}
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * Omits the given column, optionally deleting it
	 */
	public boolean omitContent(String aQueryItemRef, boolean aDelete) {
		List targetsForOmission = new ArrayList();
		Element listElement = super.getElement();
		
		//1.) determine whether the target content is part of an aggregate set or is an individual column
		String xpath = "listColumns/listColumn/descendant::dataItemValue[@refDataItem='" + aQueryItemRef + "']";
		Element target = (Element) listElement.selectSingleNode(xpath);
		
		if (target == null) {
			log.debug("failed to find listColumns descendent via xpath : " + xpath);
			return false;
		}
		
		//2.) if the domain column is part of an aggregate, remove the appropriate column from 
		//		the list column element; otherwise, remove the appropriate domain column
		Element ancestor = Util.getFirstAncestorOfType(target, new String[] { "tableCell", "listColumn" });
		if (ancestor == null) {
			log.debug("can't find appropriate ancestor, skipping suppression...");
			return false;
		}
		
		// A table cell is omitted on its own. A list column holding a single data item is omitted
		// whole, together with that item's listGroup. Otherwise only the text items for this item
		// are omitted.
		if ("tableCell".equals(ancestor.getName())) {
			targetsForOmission.add(ancestor);
		} else {
			ancestor.getParent().elements().indexOf(ancestor);
			
			if (ancestor.selectNodes("descendant::dataItemValue").size() == 1) {
				//this column cannot be suppressed without removing the ref item entry
				
				targetsForOmission.add(ancestor);
				
				//this is a strange axiom - it assumes that only the grouped column can be suppressed if it is the 
				//	last dataItemValue remaining
				Element listGroup = (Element) listElement.selectSingleNode("descendant::listGroup[@refDataItem=\"" + aQueryItemRef + "\"]");
				if (listGroup != null) {
					targetsForOmission.add(listGroup);
				}
			} else {
				//this column is part of an aggregated column, we can simply suppress the text item for it 
				List textItems = ancestor.selectNodes("descendant::dataItemValue[@refDataItem='" + aQueryItemRef + "']/ancestor::textItem");
				targetsForOmission.addAll(textItems);
			}
		}
		
		if (aDelete) {
			// On delete, the sort item for this ref is removed as well, and its sortList once empty.
			Element sortItem = (Element)
				listElement.selectSingleNode("descendant::sortList/sortItem[@refDataItem=\"" + aQueryItemRef + "\"]");
			if (sortItem != null) {
				targetsForOmission.add(sortItem.getParent().elements().size() == 1 ? sortItem.getParent() : sortItem);
			}
		}
		
		//3.) omit or remove the child
		for (int i = 0; i < targetsForOmission.size(); i++) {
			Element element = (Element) targetsForOmission.get(i);
			omitElement(element, aDelete);
		}
		
		// The caches are dropped and the footers rebuilt only when something was targeted. The
		// return value reports the same thing.
		if (targetsForOmission.size() > 0) {
			//mark as dirty
			markDirty();
			resetFooters();
		}
		
		return targetsForOmission.size() > 0;
	}
	
	/**
	 * Unnested list - no children
	 */
	protected void markDirty() {
		// Both cached lists are cleared together so that neither reflects an older DOM.
		// resetFooters, which usually follows, reads them through ensureLazyFieldsArePresent.
		queryItemRefs = null;
		visibleQueryItemRefs = null;
	}
	
	protected void parseListDetails() {
		Element listElement = super.getElement();

		//fail-fast behavior
		if (listElement == null) {
			// Without the list element nothing can be parsed, so this fails at once rather than
			// leaving empty caches.
			throw new IllegalStateException("cannot find list element [" + super.getXpath() + "]");
		}

		Document reportSpecRootElement = super.getParentReport().getReportSpecDocument();
		Node biQueryElement = reportSpecRootElement.selectSingleNode("//query[@name="
		+ "'" + super.getQueryName() + "'" + "]");
		
		//TODO: use reportspec model instead of lazily loading
		queryItemRefs = new ArrayList();
		List columnElements = listElement.selectNodes("descendant::listColumn");
		for (Iterator itor = columnElements.iterator(); itor.hasNext();) {
			Element columnElement = (Element) itor.next();
			// Columns without any referenced dataItemValue are skipped. Only the first
			// dataItemValue of a column becomes its ref, so aggregated columns are listed under
			// their first item.
			if (columnElement.selectSingleNode("descendant::dataItemValue[@refDataItem]") != null) {
				QueryItemRef queryItemRef =
					QueryItemRef.createFromDomElement(
						(Element) columnElement.selectSingleNode("descendant::dataItemValue[@refDataItem]"));
						
				//check for style
				Element titleStyle = (Element) columnElement.selectSingleNode("listColumnTitle/style/CSS");
				if (titleStyle != null) {
					queryItemRef.setTitleStyle(new CssStyle(titleStyle.attributeValue("value")));
				}
				Element bodyStyle = (Element) columnElement.selectSingleNode("listColumnBody/style/CSS");
				if (bodyStyle != null) {
					queryItemRef.setBodyStyle(new CssStyle(bodyStyle.attributeValue("value")));
				}
				Element columnStyle = (Element) columnElement.selectSingleNode("style/CSS");
				if (columnStyle != null) {
					queryItemRef.setStyle(new CssStyle(columnStyle.attributeValue("value")));
				}
				
				//aggregate/rollup info
				String aggregateFunction =
					((Element)
					biQueryElement.selectSingleNode("descendant::dataItem[@name=\"" 
						+ queryItemRef.getRefItem() + "\"]")).attributeValue("rollupAggregate");
				if (aggregateFunction != null) {
					queryItemRef.setAggregateFunction(
						AggregateFunctionEnum.parseFromCrnValue(aggregateFunction)
					);
				}
				
				//regular aggregate info
				String regularAggregate =
					((Element)
					biQueryElement.selectSingleNode("descendant::dataItem[@name=\"" 
						+ queryItemRef.getRefItem() + "\"]")).attributeValue("aggregate");
				if (regularAggregate != null) {
					queryItemRef.setRegularAggregate(
						RegularAggregateEnum.parseFromReportSpecValue(regularAggregate)
					);
				}
				queryItemRefs.add(queryItemRef);
			}
		}

		//check for positional group information
		Element listGroups = (Element) listElement.selectSingleNode("descendant::listGroups");
		if (listGroups != null) {
			int groupCount = 0;
			for (Iterator groupIterator = listGroups.selectNodes("listGroup").iterator(); groupIterator.hasNext();) {
				Element eachListGroup = (Element) groupIterator.next();
				String eachRefItem = eachListGroup.attributeValue("refDataItem");
				QueryItemRef queryItemRef = getSingleQueryItemRef(eachRefItem);
				if (queryItemRef == null) {
					log.debug("ignoring grouped non-column [" + eachRefItem + "]");
				} else {
					// The position counts every listGroup, including groups on items that are not
					// columns, so it stays equal to the group's place in listGroups. Example:
					// groups A, X and B, with X not a column, give A 0 and B 2.
					queryItemRef.setGroupDirective(new GroupDirective(groupCount));
				}
				groupCount++;
			}
		}

		//check for sort order (positional) - for a list, the sort order is either set at group level or at list level
		List sortItems = new ArrayList();
		// Group-level sort items are read before list-level ones, so they take the lower sort
		// positions. sortCount also advances for items that are not columns, which keeps positions
		// aligned with the spec order.
		sortItems.addAll(listElement.selectNodes("descendant::listGroup/sortList/sortItem"));
		sortItems.addAll(listElement.selectNodes("sortList/sortItem"));

		Element eachSortBy = null;
		int sortCount = 0;
		for (Iterator sortIterator = sortItems.iterator(); sortIterator.hasNext();) {
			eachSortBy = (Element) sortIterator.next();
			QueryItemRef queryItemRef = getSingleQueryItemRef(eachSortBy.attributeValue("refDataItem"));
			if (queryItemRef != null) {
				//0 = ascending, 1 = descending
				int sortOrder =
					("ascending".equals(eachSortBy.attributeValue("sortOrder")) ?
						0 
						:
							1
					);
				queryItemRef.setSortDirective(new SortDirective(sortOrder, sortCount));
			}
			sortCount++;
		}
		
		// A column is hidden when its own CSS contains display:none, or when both its title and
		// body CSS do. Hiding only the title or only the body keeps it visible.
		this.visibleQueryItemRefs = (List) CollectionUtils.select(queryItemRefs, new Predicate() {
			public boolean evaluate(Object aRef) {
				QueryItemRef queryItemRef = (QueryItemRef) aRef;

				return !(queryItemRef.getStyle() != null
					&& queryItemRef.getStyle().getCssString().contains("display:none") 
					|| 
					(queryItemRef.getTitleStyle() != null
					&& queryItemRef.getTitleStyle().getCssString().contains("display:none") 
					&& queryItemRef.getBodyStyle() != null
					&& queryItemRef.getBodyStyle().getCssString().contains("display:none"))) ;
			}
		});
	}

	/**
	 * Should describe/reference a new dataItemValue
	 * element in the query element, and insert the styled column into the list
	 *  
	 * add a new column to the list
	 * <list>
	 * <listColumns>
	 * <listColumn>
	 *            <listColumnTitle>
	 *                <style defaultClass="lt"/>
	 *                <contents>
	 *                    <textItem>
	 *                           <dataSource>
	 *                             <dataItemLabel refDataItem="Payment type"/>
	 *                             <!-- OR if no description -->
	 *                             <staticValue>Payment type</staticValue>
	 *                          </dataSource>
	 *                      </textItem>
	 *                   </contents>
	 *             </listColumnTitle>
	 *             <listColumnBody>
	 *                  <style defaultClass="lc"/>
	 *                  <contents>
	 *                      <textItem>
	 *                           <dataSource>
	 *                             <dataItemValue refDataItem="Payment type"/>
	 *                          </dataSource>
	 *                       </textItem>
	 *                   </contents>
	 *              </listColumnBody>
	 *           </listColumn>
	 *      </listColumns>
	 * </list>
	 * 
	 * TODO: this method is too complex and fragile
	 */
	public void addNewColumn(
		String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression, 
		RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aRollupAggregate, SortEnum aSort, boolean isGrouped) 
	{
		// No title CSS or format is given. The body gets top alignment and right alignment by
		// default.
		addNewColumn(aInsertAtReference, aRelation, aNewColumnName, null, aNewColumnExpression, aRegularAggregate,
				aRollupAggregate, aSort, isGrouped, null, "vertical-align:top;text-align:right", null);
	}

	public void addNewColumn(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName,
			String aNewColumnExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aSummaryFunction,
			SortEnum aSort, boolean isGrouped, String aColumnTitleCssValues, String aColumnCssValues, Element aFormatElement) {
		addNewColumn(aInsertAtReference, aRelation, aNewColumnName, null, aNewColumnExpression, aRegularAggregate,
				aSummaryFunction, aSort, isGrouped, aColumnTitleCssValues, aColumnCssValues, aFormatElement);
	}

	public void addNewColumn(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName,
			String aNewColumnStaticLabel, String aNewColumnExpression, RegularAggregateEnum aRegularAggregate,
			AggregateFunctionEnum aSummaryFunction, SortEnum aSort, boolean isGrouped) {
		addNewColumn(aInsertAtReference, aRelation, aNewColumnName, aNewColumnStaticLabel, aNewColumnExpression,
				aRegularAggregate, aSummaryFunction, aSort, isGrouped, null, "vertical-align:top;text-align:right", null);
	}

	public void addNewColumn(
		String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnStaticLabel, 
		String aNewColumnExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aRollupAggregate, 
		SortEnum aSort, boolean isGrouped, String aColumnTitleCssValues, String aColumnCssValues, Element aFormatElement) 
	{
		Element listElement = getElement();

		//check whether there's a grouped column to insert the column relative to, and grab the insertion position
		//	default is zero
		Document reportSpecRootElement = super.getParentReport().getReportSpecDocument();
		Node biQueryElement = reportSpecRootElement.selectSingleNode("//query[@name="
			+ "'" + super.getQueryName() + "'" + "]");
		Element querySelectionElement = (Element) biQueryElement.selectSingleNode("selection");
		Node columnDataItem = biQueryElement.selectSingleNode("descendant::dataItem[@name=\"" + aNewColumnName + "\"]");
		if (columnDataItem != null) {
			//delete this dataItem
			querySelectionElement.remove(columnDataItem);
		}
		
		querySelectionElement
		.addElement("dataItem")
		.addAttribute("name", aNewColumnName)
		.addAttribute("aggregate", calculateAggregateFunction(aRegularAggregate))
		.addAttribute("rollupAggregate", (aRollupAggregate != null ? aRollupAggregate.getCrnValue() : "none"))
		.addElement("expression").setText(aNewColumnExpression);
		
		int insertAtIndex = 0;

		//common scenario - inserting a new column into an existing list
		Element listColumnsElement = (Element) listElement.selectSingleNode("listColumns");
		if (listColumnsElement == null) {
			listColumnsElement = listElement.addElement("listColumns");
		}
		// By default the column is appended after the existing ones.
		insertAtIndex = listColumnsElement.elements().size();

		//check for reference insertion
		if (aInsertAtReference != null) {
			//retrieve the insertion point column xpath and the parent to add/remove the column from/to
			String refColumnXpath = "listColumns/listColumn[descendant::dataItemValue[@refDataItem='" + aInsertAtReference + "']]";
			Element referenceColumn = (Element) listElement.selectSingleNode(refColumnXpath);
			// The query dataItem has already been written when this throws. An unknown reference
			// therefore leaves the new dataItem in the query but adds no column.
			if (referenceColumn == null) {
				throw new IllegalArgumentException(
					"failed to find reference columm [" + aInsertAtReference + "], " 
					+ "xpath used was [" + refColumnXpath + "], " 
					+ "relative to [" + getElement().getUniquePath() + "]"
				);
			}
			// The index is among all child elements of listColumns. BEFORE inserts at it, and any
			// other relation, including null, inserts right after it.
			int referenceColumnIndex = referenceColumn.getParent().elements().indexOf(referenceColumn);
			//check whether we are inserting 'before' or 'after'
			insertAtIndex = (RelationalInsertionPointEnum.BEFORE.equals(aRelation) ? referenceColumnIndex : referenceColumnIndex + 1);
		}

		//looks good - create the dom representation of the column and hook it in
		Element newListColumn = DocumentHelper.createElement("listColumn");
		Element listColumnTitle = newListColumn.addElement("listColumnTitle");
		
		String ver = super.getReportSpec().getSchemaVersion();
		
		CrnListUtil.addStyleToCognosElement(ver, listColumnTitle, "lt");
		
		Element listColumnTitleDatasource =
			listColumnTitle.addElement("contents").addElement("textItem").addElement("dataSource");

		if (aNewColumnStaticLabel == null) {
			listColumnTitleDatasource.addElement("dataItemLabel").addAttribute("refDataItem", aNewColumnName);
		} else {
			listColumnTitleDatasource.addElement("staticValue").setText(aNewColumnStaticLabel);
		}
		
		Element listColumnBody = newListColumn.addElement("listColumnBody");
		
		CrnListUtil.addStyleToCognosElement(ver, listColumnBody, "lc");
		
		listColumnBody
		.addElement("contents").addElement("textItem")
		.addElement("dataSource").addElement("dataItemValue")
		.addAttribute("refDataItem", aNewColumnName);

		//Check if style and a data format have to be added to the listColumnBody element
		Element bodyStyle = null;
		if (aColumnCssValues != null) {
			bodyStyle = listColumnBody.addElement("style");
			bodyStyle.addElement("CSS").addAttribute("value", aColumnCssValues);
		}
		if (aFormatElement != null) {
			if (bodyStyle == null) {
				bodyStyle = listColumnBody.addElement("style");
			}
			bodyStyle.add(aFormatElement);
		}

		//add the column
		List listColumns = listColumnsElement.elements();
		if (listColumns.size() <= insertAtIndex) {
			//appending into a list - faster than inserting at the end
			listColumns.add(newListColumn);
		} else {
			//inserting into the middle of a list - inserts must occur before the position indicated,
			//	therefore as our inserts are always 1-relative after a position, we add the new column
			//	at the next position
			listColumns.add(insertAtIndex, newListColumn);
		}
		
		//support for group/rowspan
		if (isGrouped) {
			// A grouped column needs both a row span in its body and a listGroup entry.
			listColumnBody.addElement("listColumnRowSpan").addAttribute("refDataItem", aNewColumnName);
			Element listGroups = (Element) listElement.selectSingleNode("descendant::listGroups");
			if (listGroups != null) {
				//for footers to be generated and positioned properly, group positions need to parallel the column order
				int listGroupIndex = 0;
				for (Iterator iterator = listGroups.selectNodes("listGroup").iterator(); iterator.hasNext();) {
					Element listGroup = (Element) iterator.next();
					// getColumnIndex is 1-relative while insertAtIndex is 0-relative, and the
					// cached refs do not yet include the new column. Example: inserting at 2 puts
					// the new group before a group whose column was at index 3. Groups that are
					// not columns return -1 and are passed over.
					if (getColumnIndex(listGroup.attributeValue("refDataItem")) > insertAtIndex) {
						//we have render the list group in the correct sequential position
						break;
					}
					listGroupIndex++;
				}
				listGroups.elements().add(listGroupIndex,
					DocumentHelper.createElement("listGroup").addAttribute("refDataItem", aNewColumnName));
			} else {
				listElement.addElement("listGroups")
					.addElement("listGroup").addAttribute("refDataItem", aNewColumnName);
			}
		}

		//sort support
		if (SortEnum.SORT_ASCENDING.equals(aSort) || SortEnum.SORT_DESCENDING.equals(aSort)) {
			Element sortList = null;
			// A sort on a grouped column lives in that group's sortList; otherwise it goes in the
			// list-level one. Only ascending and descending produce a sort item.
			Element listGroup = (Element) listElement.selectSingleNode("descendant::listGroup[@refDataItem='" + aNewColumnName + "']");
			if (listGroup != null) {
				sortList = (Element) listGroup.selectSingleNode("sortList");
				if (sortList == null) {
					sortList = listGroup.addElement("sortList");
				}
			} else {
				sortList = (Element) listElement.selectSingleNode("sortList");
				if (sortList == null) {
					sortList = listElement.addElement("sortList");
				}
			}
			sortList.addElement("sortItem")
				.addAttribute("refDataItem", aNewColumnName)
				.addAttribute("sortOrder", aSort.getCrnValue());
		}

		markDirty();
		resetFooters();
	}

	/**
	 * Remove all sorting from the spec and inject the passed-in sort ordering for
	 * the list
	 */
	public void resetSorts(List aSortOverrides) {
		Element listElement = getElement();
		
		//1.) remove all existing sorts
		for (Iterator itor = listElement.selectNodes("descendant::sortList").iterator(); itor.hasNext();) {
			Element eachSort = (Element) itor.next();
			eachSort.getParent().remove(eachSort);
		}
		
		//2.) create the sort elements
		Collections.sort(aSortOverrides, SortOverride.bySortOrderComparator);
		for (Iterator overrideIterator = aSortOverrides.iterator(); overrideIterator.hasNext();) {
			SortOverride eachSortOverride = (SortOverride) overrideIterator.next();
			Element sortList = null;

			//fetch the correct sortList (top-level is for non-groups, attached to groups otherwise)
			Element listGroup =
				(Element) listElement.selectSingleNode(
					"descendant::listGroup[@refDataItem='" + eachSortOverride.getRefItemName() + "']");
			if (listGroup != null) {
				sortList = (Element) listGroup.selectSingleNode("sortList");
				if (sortList == null) {
					sortList = listGroup.addElement("sortList");
				}
			} else {
				sortList = (Element) listElement.selectSingleNode("sortList");
				if (sortList == null) {
					sortList = listElement.addElement("sortList");
				}
			}

			//we should have a reference to the correct sortList element by now, (didnt) create the sort item
			sortList.addElement("sortItem")
				.addAttribute("refDataItem", eachSortOverride.getRefItemName())
				.addAttribute("sortOrder", eachSortOverride.getSortDirective().getReportSpecValue());
		}
		markDirty();
	}

	/**
	 * Remove existing footers and re-create grouped summary info (adding in the appropriate
	 * summary functions)
	 */
	private void resetFooters() {
		// The order matters. setSummaries reads the existing footers, clearFooters then deletes
		// them, and both footer kinds are rebuilt from what was read. Clearing first would lose
		// every summary.
		setSummaries();
		clearFooters();
		addSummaryFunctionsToSpec();
		addOverallFooter();
	}
	
	private void clearFooters() {
		// The "Summary" label is detached rather than discarded so that addOverallFooter can put
		// the same element back. dom4j only accepts a node without a parent, which is why it is
		// removed from its old parent here.
		this.savedSummaryTextItem = (Element) getElement().selectSingleNode("descendant::textItem[dataSource/staticValue = 'Summary']");
		if (this.savedSummaryTextItem != null) {
			this.savedSummaryTextItem.getParent().remove(this.savedSummaryTextItem);
		}
		
		//remove any existing footers
		for (Iterator iterator = getElement().selectNodes("descendant::listFooter").iterator(); iterator.hasNext();) {
			Element listFooter = (Element) iterator.next();
			listFooter.getParent().remove(listFooter);
		}
		
		Element listOverallGroup = (Element) getElement().selectSingleNode("descendant::listOverallGroup");
		if (listOverallGroup != null) {
			listOverallGroup.getParent().remove(listOverallGroup);
		}
	}

	private Element savedSummaryTextItem;
	
	/**
	 * Add the actual footers to the report spec dom
	 * TODO: reduce complexity of this method
	 */
	private void addSummaryFunctionsToSpec() {
		
		//0.) no summary functions - nothing to show, and a template report...
		Collection summaryColumns = getColumnsWithGroupedSummaryFunctions();
		if (summaryColumns.size() == 0) {
			return;
		}
		
		//TODO: is there a problem if a grouped value is a visible? Yes.

		//1.) grouped summaries	
		getElement().selectNodes("descendant::listColumn");
		List listGroupElements = getElement().selectNodes("descendant::listGroup");
		for (Iterator listGroupItor = listGroupElements.iterator(); listGroupItor.hasNext();) {
			Element eachListGroup = (Element) listGroupItor.next();
			String eachListGroupRefItem = eachListGroup.attributeValue("refDataItem");

			//2.) figure out where the "summary" string will go - find the preceding group column
			//	  or find the footers representing the list group value
			int eachGroupByColumnIndex = getColumnIndex(eachListGroupRefItem);

			//3.) create a summary row
			Element rowCells = eachListGroup.addElement("listFooter")
				.addElement("listRows").addElement("listRow")
				.addElement("rowCells");
			
			// When the group column is shown, its index is 1-relative, so the loop below starts at
			// the next column. Example: a group on column 1 takes cell 1, and the loop starts at
			// the second ref.
			if (eachGroupByColumnIndex != -1) {
				//3A.) the group column appears in the list
				Element rowCell = rowCells.addElement("rowCell");
				
				String ver = super.getReportSpec().getSchemaVersion();
				
				CrnListUtil.addStyleToCognosElement(ver, rowCell, "of");
				
				rowCell.addAttribute("colSpan", "1")
					.addElement("contents").addElement("textItem").addElement("dataSource")
						.addElement("dataItemValue").addAttribute("refDataItem", eachListGroupRefItem);
			} else {
				if (this.renamedGroups != null && !this.renamedGroups.isEmpty()) {
					boolean changed = false;
					for (Iterator it = this.renamedGroups.iterator(); it.hasNext();) {
						String[] dataItemValue = (String[]) it.next();
						// Each stored pair for this group adds a labelled cell in place of the
						// group value.
						if (dataItemValue[0].equals(eachListGroupRefItem)) {
							
							// This cannot be -1 here, because summaryColumns was checked to be
							// non-empty. It counts columns before the first grouped summary,
							// skipping those whose CSS is exactly display:none. Example: A, hidden
							// B, C, then summary D gives 2.
							eachGroupByColumnIndex = getIndexOfFirstGroupSummaryFunction();
							Element rowCell = rowCells.addElement("rowCell");
							
							String ver = super.getReportSpec().getSchemaVersion();
							
							CrnListUtil.addStyleToCognosElement(ver, rowCell, "of");
							
							rowCell.addAttribute("colSpan", Integer.toString(eachGroupByColumnIndex))
							.addElement("contents").addElement("textItem").addElement("dataSource")
							.addElement("staticValue").setText(dataItemValue[1]);
							changed = true;
						}
					}
					if (!changed) {
						//3B.) the group column is not shown in the list
						eachGroupByColumnIndex = getIndexOfFirstGroupSummaryFunction();
						Element rowCell = rowCells.addElement("rowCell");
						
						String ver = super.getReportSpec().getSchemaVersion();
						
						CrnListUtil.addStyleToCognosElement(ver, rowCell, "of");
						
						rowCell.addAttribute("colSpan", Integer.toString(eachGroupByColumnIndex))
						.addElement("contents").addElement("textItem").addElement("dataSource")
						.addElement("dataItemValue").addAttribute("refDataItem", eachListGroupRefItem);
					}
				} else {
					eachGroupByColumnIndex = getIndexOfFirstGroupSummaryFunction();
					Element rowCell = rowCells.addElement("rowCell");
					
					String ver = super.getReportSpec().getSchemaVersion();
					
					CrnListUtil.addStyleToCognosElement(ver, rowCell, "of");
					
					rowCell.addAttribute("colSpan", Integer.toString(eachGroupByColumnIndex))
						.addElement("contents").addElement("textItem").addElement("dataSource")
							.addElement("dataItemValue").addAttribute("refDataItem", eachListGroupRefItem);
				}
			}
			
			//4.) loop through the column refs (querying the report spec with this may not align
			//		with what is seen in the actual wizard UI)
			for (int i = (getColumnIndex(eachListGroupRefItem) != -1 ? eachGroupByColumnIndex : queryItemRefs.indexOf(summaryColumns.iterator().next())); i < queryItemRefs.size(); i++) { 
				QueryItemRef queryItemRef = queryItemRefs.get(i);
				
				//we need to look for bound columns to insert the aggregates into, so look at the list columns
				Element listColumns = (Element) getElement().selectSingleNode("listColumns");
				
				if (summaryColumns.contains(queryItemRef)) {
					Element rowCell = rowCells.addElement("rowCell");
					
					String ver = super.getReportSpec().getSchemaVersion();
					
					CrnListUtil.addStyleToCognosElement(ver, rowCell, "os");
					
					rowCell.addElement("contents").addElement("textItem").addElement("dataSource")
						.addElement("dataItemValue").addAttribute("refDataItem", queryItemRef.getRefItem());
					
					Element listColumnBody = (Element)
						listColumns.selectSingleNode(
							"descendant::listColumn[descendant::dataItemValue[@refDataItem=\"" 
							+ queryItemRef.getRefItem() + "\"]]/listColumnBody");
					
					Element dataFormat = (Element)
						listColumnBody.selectSingleNode("style/dataFormat");
					
					if (dataFormat != null) {
						Element style = dataFormat.getParent();
						
						//create a deep copy to add as well
						Element copiedDataFormat = style.createCopy();
						
						rowCell.add(copiedDataFormat);
					}
				} else {
					Element rowCell = rowCells.addElement("rowCell");
					
					String ver = super.getReportSpec().getSchemaVersion();
					
					CrnListUtil.addStyleToCognosElement(ver, rowCell, "of");
					rowCell.addElement("contents");
					// Hidden columns still get an empty cell so that footer cells stay aligned
					// with the body columns, but the cell is hidden too.
					if (!visibleQueryItemRefs.contains(queryItemRef)) {
						rowCell.addElement("style").addElement("CSS").addAttribute("value", "display:none");
					}
				}
			}
		}
	}
	
	private void addOverallFooter() {
		//6.) overall summaries
		Collection columnsWithSummaryFunctions = getColumnsWithSummaryFunctions();
		if (columnsWithSummaryFunctions.size() > 0) {
			//we have summaries - we must insert an overall summary group
			int indexOfFirstSummaryFunction = getIndexOfFirstSummaryFunction();
			Element rowCells = getElement().addElement("listOverallGroup")
				.addElement("listFooter").addElement("listRows")
				.addElement("listRow").addElement("rowCells");

			Element rowCell = rowCells.addElement("rowCell");
			
			String ver = super.getReportSpec().getSchemaVersion();
			
			CrnListUtil.addStyleToCognosElement(ver, rowCell, "of");
			
			Element summaryTextItem = rowCell.addAttribute("colSpan", Integer.toString(indexOfFirstSummaryFunction)).addElement("contents");
			
			//TODO: this is very inordinate code
			if (this.savedSummaryTextItem != null) {
				summaryTextItem.add(this.savedSummaryTextItem);
			} else {
				//add empty show the summary function and skip up until the insertion point, then add dataItemValues with their
				//	funcs where the data aggregate would go
				summaryTextItem.addElement("textItem").addElement("dataSource")
					.addElement("staticValue").setText("Summary");
			}
			
			Collection summaryColumns = getColumnsWithSummaryFunctions();
			int i = 0;
			for (Iterator itor = queryItemRefs.iterator(); itor.hasNext(); i++) {
				QueryItemRef queryItemRef = (QueryItemRef) itor.next();
				
				if (summaryColumns.contains(queryItemRef)) {
					rowCell = rowCells.addElement("rowCell");
					
					ver = super.getReportSpec().getSchemaVersion();
					
					CrnListUtil.addStyleToCognosElement(ver, rowCell, "os");
					
					rowCell.addElement("contents").addElement("textItem").addElement("dataSource")
						.addElement("dataItemValue").addAttribute("refDataItem", queryItemRef.getRefItem());
					
					Element listColumns = (Element) getElement().selectSingleNode("listColumns");
					
					Element listColumnBody = (Element)
						listColumns.selectSingleNode(
						"descendant::listColumn[descendant::dataItemValue[@refDataItem=\"" 
						+ queryItemRef.getRefItem() + "\"]]/listColumnBody");
					
					Element dataFormat = (Element)
						listColumnBody.selectSingleNode("style/dataFormat");
					
					if (dataFormat != null) {
						Element style = (Element) listColumnBody.selectSingleNode("style");
						
						//create a deep copy to add as well
						Element copiedDataFormat = style.createCopy();
					
						rowCell.add(copiedDataFormat);
					}
				} else if (i > indexOfFirstSummaryFunction){
					//add hidden columns
					rowCell = rowCells.addElement("rowCell");
					
					ver = super.getReportSpec().getSchemaVersion();
					
					CrnListUtil.addStyleToCognosElement(ver, rowCell, "of");
					
					rowCell.addElement("contents");
					if (!visibleQueryItemRefs.contains(queryItemRef)) {
						rowCell.addElement("style").addElement("CSS").addAttribute("value", "display:none");
					}
				}
			}
		}		
	}
	
	/**
	 * The position counts only refs whose CSS is not exactly display:none. It returns -1 when no
	 * column has a grouped summary.
	 */
	private int getIndexOfFirstGroupSummaryFunction() {
		ensureLazyFieldsArePresent();
		Collection summaryColumns = getColumnsWithGroupedSummaryFunctions();
		
		int i = 0;
		for (Iterator itor = queryItemRefs.iterator(); itor.hasNext();) {
			QueryItemRef queryItemRef = (QueryItemRef) itor.next();
			
			if (summaryColumns.contains(queryItemRef)) {
				return i;
			} else {
				if (queryItemRef.getStyle() == null || !queryItemRef.getStyle().getCssString().equals("display:none")) {
					i++;
				}
			}
		}
		return -1;
	}
	
	/**
	 * This counts the same way as the grouped variant but against the overall summaries.
	 */
	private int getIndexOfFirstSummaryFunction() {
		
		ensureLazyFieldsArePresent();
		Collection summaryColumns = getColumnsWithSummaryFunctions();
		
		int i = 0;
		for (Iterator itor = queryItemRefs.iterator(); itor.hasNext();) {
			QueryItemRef queryItemRef = (QueryItemRef) itor.next();
			
			if (summaryColumns.contains(queryItemRef)) {
				return i;
			} else {
				if (queryItemRef.getStyle() == null || !queryItemRef.getStyle().getCssString().equals("display:none")) {
					i++;
				}
			}
		}
		return -1;
		
	}

	private List summerizedItems;
	
	private List groupedSummerizedItems;
	
	private Collection getColumnsWithSummaryFunctions() {
		ensureLazyFieldsArePresent();
		final List summaries = this.summerizedItems;
		return CollectionUtils.select(queryItemRefs, new Predicate() {
			public boolean evaluate(Object aQueryItemRef) {
				QueryItemRef queryItemRef = (QueryItemRef) aQueryItemRef;
				return summaries.contains(queryItemRef.getRefItem());
			}
		});
	}
	
	private Collection getColumnsWithGroupedSummaryFunctions() {
		ensureLazyFieldsArePresent();
		final List summaries = this.groupedSummerizedItems;
		return CollectionUtils.select(queryItemRefs, new Predicate() {
			public boolean evaluate(Object aQueryItemRef) {
				QueryItemRef queryItemRef = (QueryItemRef) aQueryItemRef;
				return summaries.contains(queryItemRef.getRefItem());
			}
		});
	}
	
	/**
	 * uses 1-relative indices, not zero-relative
	 */
	private int getColumnIndex(String aRefItem) {
		ensureLazyFieldsArePresent();		
		for (int i = 0; i < queryItemRefs.size(); i++) {
			QueryItemRef queryItemRef = queryItemRefs.get(i);
			if (queryItemRef.getRefItem().equals(aRefItem)) {
				return (i + 1);
			}
		}
		return -1;
	}
	
	private int getVisibleColumnIndex(String aRefItem) {
		ensureLazyFieldsArePresent();
		for (int i = 0; i < visibleQueryItemRefs.size(); i++) {
			QueryItemRef queryItemRef = (QueryItemRef) visibleQueryItemRefs.get(i);
			if (queryItemRef.getRefItem().equals(aRefItem)) {
				return (i + 1);
			}
		}
		return -1;
	}
	
	public void setGroup(String aRefDataItem, boolean isGrouped) {
		QueryItemRef queryItemRef = getSingleQueryItemRef(aRefDataItem);
		// The item must be a column; getSingleQueryItemRef returning null would fail here. A
		// request for the state the column is already in changes nothing.
		if ((isGrouped && queryItemRef.getGroupDirective() != null) || (!isGrouped && queryItemRef.getGroupDirective() == null)) {
			//do nothing if groupby is being toggled 'on' and the query ref item is already grouped or 'off' and the above is false
			return;
		}
		
		Element listElement = getElement();
		Element listColumn = 
			(Element) listElement.selectSingleNode(
					"descendant::listColumn[descendant::dataItemValue[@refDataItem=\"" + aRefDataItem + "\"]]");
		
		if (!isGrouped) {
			Element listColumnRowSpan = (Element) listColumn.selectSingleNode("descendant::listColumnRowSpan");
			if (listColumnRowSpan != null) {
				listColumnRowSpan.getParent().remove(listColumnRowSpan);
			}
			
			Element listGroup = (Element) listElement.selectSingleNode("descendant::listGroup[@refDataItem=\"" + aRefDataItem + "\"]");
			if (listGroup != null) {
				listGroup.getParent().remove(listGroup);
			}
			
			// Removing the listGroup also removes any sortList inside it. The column's sort is
			// therefore re-added at list level, unless already there, so that it survives ungrouping.
			if (queryItemRef.getSortDirective() != null
				&& listElement.selectSingleNode("sortList/sortItem[@refDataItem=\"" + aRefDataItem + "\"]") == null) {
				Element sortList = (Element) listElement.selectSingleNode("sortList");
				if (sortList == null) {
					sortList = listElement.addElement("sortList");
				}
				sortList
				.addElement("sortItem")
				.addAttribute("refDataItem", aRefDataItem)
				.addAttribute("sortOrder", queryItemRef.getSortDirective().getReportSpecValue());
			}
		} else {
			//we're grouping - need a row-span
			((Element) listColumn.selectSingleNode("listColumnBody")).addElement("listColumnRowSpan")
				.addAttribute("refDataItem", aRefDataItem);
			
			Element listGroups = (Element) listElement.selectSingleNode("descendant::listGroups");
			int columnIndex = getColumnIndex(aRefDataItem);
			if (listGroups != null) {
				//for footers to be generated and positioned properly, group positions need to parallel the column order,
				//	calculate where the group should fit
				int listGroupIndex = 0;
				for (Iterator iterator = listGroups.selectNodes("listGroup").iterator(); iterator.hasNext();) {
					Element listGroup = (Element) iterator.next();
					// The new group goes before the first existing group whose column comes later,
					// so groups keep column order. Example: columns A, B, C with groups on A and
					// C; grouping B gives A, B, C. Groups whose item is not a column (-1) are
					// passed over.
					if (getColumnIndex(listGroup.attributeValue("refDataItem")) > columnIndex) {
						//we have render the list group in the correct sequential position
						break;
					}
					listGroupIndex++;
				}
				listGroups.elements().add(listGroupIndex,
					DocumentHelper.createElement("listGroup").addAttribute("refDataItem", aRefDataItem));
			} else {
				//no groups yet - create the first one
				listElement.addElement("listGroups").addElement("listGroup").addAttribute("refDataItem", aRefDataItem); 
			}
		}

		markDirty();
		resetFooters();
	}
	
	public void setAggregate(String aRefDataItem, AggregateFunctionEnum aAggregate) {
		Document reportSpecRootElement = super.getParentReport().getReportSpecDocument();
		Node biQueryElement = reportSpecRootElement.selectSingleNode("//query[@name="
			+ "'" + super.getQueryName() + "'" + "]");
        Element dataItem =
        	(Element) biQueryElement.selectSingleNode("descendant::dataItem[@name=\"" + aRefDataItem + "\"]");
        // Only the rollup aggregate changes, and the named dataItem must exist in the query.
        dataItem.addAttribute("rollupAggregate", aAggregate.getCrnValue());
		
		markDirty();
		resetFooters();
	}
	
	/**
	 * Handles the moving refitems
	 */
	public void changeColumnOrder(List aQueryItemRefs) {
		Element listElement = getElement();
		
		//1.) refernces the list columns, change then to the correct orders
		Element listColumns = (Element) listElement.selectSingleNode("listColumns");
		Element listGroups = (Element) listElement.selectSingleNode("listGroups");
		for (int i = 0; i < aQueryItemRefs.size(); i++) {
			QueryItemRef queryItemRef = (QueryItemRef) aQueryItemRefs.get(i);
			
			//locate the column and the group, if present
			Element dataItem =
				(Element) listElement.selectSingleNode(
					"descendant::listColumn/descendant::dataItemValue[@refDataItem=\"" 
					+ queryItemRef.getRefItem() + "\"]"
				);
			if (dataItem != null) {
				
				//sort the column
				Element listColumn = Util.getFirstAncestorOfType(dataItem, "listColumn");
				// elements() is the live child list of listColumns, so removing and re-adding here
				// moves the column in the document. Refs without a column are skipped but still
				// use up their position i.
				listColumns.elements().remove(listColumn);
				listColumns.elements().add(i, listColumn);
				
				//sort the group, making sure the index into the group begins is calculated correctly
				Element activeListGroup = (Element)
					listElement.selectSingleNode("descendant::listGroup[@refDataItem=\"" + queryItemRef.getRefItem() + "\"]");
				if (activeListGroup != null) {
					// Group moves use calculateListGroupOffset, which compares against the cached
					// visible order. That cache still holds the order from before this call,
					// because markDirty runs only after the loop.
					List<Element> precedingListGroups = activeListGroup.selectNodes("preceding-sibling::listGroup");
					int groupIndex = calculateListGroupOffset(aQueryItemRefs, queryItemRef, precedingListGroups);
					listGroups.elements().remove(activeListGroup);
					listGroups.elements().add(groupIndex, activeListGroup);
				}
			}
		}

		markDirty();
		resetFooters();
	}

	/**
	 * Calculate the offset to insert the aQueryItemRef into the queryItemRef list, based on the
	 * preceding list groups
	 */
	private int calculateListGroupOffset(final List aQueryItemRefs, final QueryItemRef aQueryItemRef, final List<Element> aPrecedingListGroups) {
		// This counts the preceding sibling groups whose item is missing from aQueryItemRefs, plus
		// those whose compareOrder against the moved item is negative. The count is the index the
		// group is reinserted at.
		return CollectionUtils.countMatches(aPrecedingListGroups, new Predicate() {
			public boolean evaluate(Object object) {
				Element e = (Element) object;
				String refDataItem = e.attributeValue("refDataItem");
				if (!isInVisibleColumns(refDataItem, aQueryItemRefs)) {
					//the column is not visible; we use 1=1, so defer to a column that is physically present after the
					//	the column we're interested in
					return true;
				}
				int order = compareOrder(refDataItem, aQueryItemRef.getRefItem());
				return order < 0;
			}
		});
	}
	
	/**
	 * @return a negative value if aOp1 is after aOp2, 0 if they are the same, a positive value if aOp1 is before aOp2
	 */
	private int compareOrder(String aOp1, String aOp2) {
		// The result is the visible 1-relative position of aOp2 minus that of aOp1. For example,
		// aOp1 at 3 and aOp2 at 1 give -2. An item that is not visible counts as -1.
		int idx2 = getVisibleColumnIndex(aOp2);
		int idx1 = getVisibleColumnIndex(aOp1);
		return idx2 - idx1;
	}
	
	private boolean isInVisibleColumns(final String aRefDataItem, final List<QueryItemRef> aQueryItemRefs) {
		return CollectionUtils.exists(aQueryItemRefs, new Predicate() {
			public boolean evaluate(Object object) {
				QueryItemRef ref = (QueryItemRef) object;
				return ref.getRefItem().equals(aRefDataItem);
			}
		});
	}

	public void moveColumnUp(String aRefDataItem) {
		ensureLazyFieldsArePresent();
		
		//list of the current column order
		List newQueryItemRefOrder = new ArrayList();
		newQueryItemRefOrder.addAll(visibleQueryItemRefs);
		
		// The index is 1-relative in visible order. The first column or an unknown item (-1) is
		// left in place. Example: index 3 is removed at 2 and reinserted at 1.
		int columnIndex = getVisibleColumnIndex(aRefDataItem);
		//1-relative ranking - only move columns where idx > 1
		if (columnIndex > 1) {
			QueryItemRef queryItemRef = (QueryItemRef) newQueryItemRefOrder.remove(columnIndex - 1);
			newQueryItemRefOrder.add(columnIndex - 2, queryItemRef);
			
			changeColumnOrder(newQueryItemRefOrder);
		}
	}
	
	public void moveColumnDown(String aRefDataItem) {
		ensureLazyFieldsArePresent();

		//list of the current column order
		List newQueryItemRefOrder = new ArrayList();
		newQueryItemRefOrder.addAll(visibleQueryItemRefs);

		// Example with four visible columns: index 2 is removed at 1 and reinserted at 2, becoming
		// third. The last column or an unknown item (-1) is left in place.
		int columnIndex = getVisibleColumnIndex(aRefDataItem);
		//1-relative ranking - only move columns where idx < cols.size
		if (columnIndex > 0 && columnIndex < getVisibleQueryItemRefs().size()) {
			//idx zero-relative, rank 1-relative
			newQueryItemRefOrder.add(columnIndex, newQueryItemRefOrder.remove(columnIndex - 1));
			
			changeColumnOrder(newQueryItemRefOrder);
		}
	}
	
	/**
	 * Sets the style at the list column title level
	 */
	public void changeColumnTitleStyle(String aRefDataItem, String aStyle) {
		ensureLazyFieldsArePresent();
		
		Element listElement = getElement();
		Element listColumnTitle = (Element)
			listElement.selectSingleNode(
					"descendant::listColumn[descendant::dataItemValue[@refDataItem=\"" 
					+ aRefDataItem + "\"]]/listColumnTitle");
		
		// An empty style removes the title's whole style element when it has CSS. An empty style
		// with no CSS changes nothing in the DOM.
		if (StringUtils.isEmpty(aStyle) && listColumnTitle.selectSingleNode("style/CSS") != null) {
			listColumnTitle.remove(listColumnTitle.selectSingleNode("style"));
		} else if (listColumnTitle.selectSingleNode("style/CSS") != null) {
			Element titleStyle = (Element) listColumnTitle.selectSingleNode("style/CSS");
			titleStyle.addAttribute("value", aStyle);
		} else if (!StringUtils.isEmpty(aStyle)) {
			listColumnTitle.addElement("style").addElement("CSS").addAttribute("value", aStyle);
		}
		
		markDirty();
		resetFooters();
	}
	
	/**
	 * Adds the time interval format to the report spec for the given column
	 */
	public void editTimeIntervalFormat(String aRefDataItem) {
		ensureLazyFieldsArePresent();
		
		Element listElement = getElement();
		Element listColumnBody = (Element)
			listElement.selectSingleNode(
					"descendant::listColumn[descendant::dataItemValue[@refDataItem=\"" 
					+ aRefDataItem + "\"]]/listColumnBody");
		
		// This is a toggle. When an interval format exists, the whole dataFormat is removed,
		// including any other format in it. Otherwise the style and dataFormat are created as
		// needed.
		if (listColumnBody.selectSingleNode("style/dataFormat/intervalFormat") != null) {
			Element style = (Element) listColumnBody.selectSingleNode("style");
			Element dataFormat = (Element) listColumnBody.selectSingleNode("style/dataFormat");
			style.remove(dataFormat);
		} else if (listColumnBody.selectSingleNode("style/dataFormat") != null) {
			Element dataFormat = (Element)
				listColumnBody.selectSingleNode("style/dataFormat");
			dataFormat.addElement("intervalFormat")
				.addAttribute("units", "time")
				.addAttribute("showYears", "false")
				.addAttribute("showMonths", "false")
				.addAttribute("showDays", "false")
				.addAttribute("showMilliseconds", "false");
		} else if (listColumnBody.selectSingleNode("style") != null) {
			Element style = (Element) listColumnBody.selectSingleNode("style");
			style.addElement("dataFormat").addElement("intervalFormat")
		 		 .addAttribute("units", "time")
		 		.addAttribute("showYears", "false")
		 		.addAttribute("showMonths", "false")
		 		.addAttribute("showDays", "false")
		 		.addAttribute("showMilliseconds", "false");
		} else {
			listColumnBody.addElement("style").addElement("dataFormat").addElement("intervalFormat")
							.addAttribute("units", "time")
							.addAttribute("showYears", "false")
							.addAttribute("showMonths", "false")
							.addAttribute("showDays", "false")
							.addAttribute("showMilliseconds", "false");
		}
			
		markDirty();
		resetFooters();
	}
	
	/**
	 * Adds the percent format to the report spec for the given column
	 */
	public void editPercentFormat(String aRefDataItem) {
		ensureLazyFieldsArePresent();
		
		Element listElement = getElement();
		Element listColumnBody = (Element)
			listElement.selectSingleNode(
					"descendant::listColumn[descendant::dataItemValue[@refDataItem=\"" 
					+ aRefDataItem + "\"]]/listColumnBody");
		
		// This is a toggle as well. An existing percent format removes the whole dataFormat.
		// Otherwise a percent format with no decimals is added.
		if (listColumnBody.selectSingleNode("style/dataFormat/percentFormat") != null) {
			Element style = (Element) listColumnBody.selectSingleNode("style");
			Element dataFormat = (Element) listColumnBody.selectSingleNode("style/dataFormat");
			style.remove(dataFormat);
		} else if (listColumnBody.selectSingleNode("style/dataFormat") != null) {
			Element dataFormat = (Element)
				listColumnBody.selectSingleNode("style/dataFormat");
			dataFormat.addElement("percentFormat").addAttribute("decimalSize", "0");
		} else if (listColumnBody.selectSingleNode("style") != null) {
			Element style = (Element) listColumnBody.selectSingleNode("style");
			style.addElement("dataFormat").addElement("percentFormat").addAttribute("decimalSize", "0");
		} else {
			listColumnBody.addElement("style").addElement("dataFormat").addElement("percentFormat").addAttribute("decimalSize", "0");
		}
			
		markDirty();
		resetFooters();
	}
	
	/**
	 * Adds arbitrary dataItemValue format elements to the report spec list element
	 * 
	 * NOTE: the dom4j list will be modified
	 * 
	 * TODO: add validation for attributes being passed in
	 * TODO: don't allow for modifications of elements of the same name
	 * 
	 * @param attributes list of two item arrays ({attribute, value} pairs - check the type of value)
	 */
	public void addColumnDataFormat(String aRefDataItem, String anElementName, List attributes) {
		ensureLazyFieldsArePresent();
		
		Element listElement = getElement();
		Element listColumnBody = (Element)
			listElement.selectSingleNode(
					"descendant::listColumn[descendant::dataItemValue[@refDataItem=\"" 
					+ aRefDataItem + "\"]]/listColumnBody");
		
		if (listColumnBody.selectSingleNode("style") == null) {
			listColumnBody.addElement("style").addElement("dataFormat");
		} else if (listColumnBody.selectSingleNode("style/dataFormat") == null) {
			((Element) listColumnBody.selectSingleNode("style")).addElement("dataFormat");
		}
		
		//append the new elements, adding in all passed in attributes
		Element dataFormat = (Element) listColumnBody.selectSingleNode("style/dataFormat");
		Element newElement = dataFormat.addElement(anElementName);
		// Each entry is a two-item String array of attribute name then value. Calling again with
		// the same name adds a second element rather than replacing the first.
		for (Iterator iterator = attributes.iterator(); iterator.hasNext();) {
			String[] attribute = (String[]) iterator.next();
			newElement.addAttribute(attribute[0], attribute[1]);
		}
		
		markDirty();
		resetFooters();
	}
	
	/**
	 * Removes a dataItemValue format element created by a call to <code>addColumnDataFormat</code> from 
	 * the report spec list element
	 * 
	 * NOTE: the dom4j list will be modified
	 */
	public void removeColumnDataFormat(String aRefDataItem, String anElementName) {
		ensureLazyFieldsArePresent();
		
		Element listElement = getElement();
		Element listColumnBody = (Element)
			listElement.selectSingleNode(
					"descendant::listColumn[descendant::dataItemValue[@refDataItem=\"" 
					+ aRefDataItem + "\"]]/listColumnBody");
		
		Element dataFormat = (Element) listColumnBody.selectSingleNode("style/dataFormat");
		if (dataFormat != null) {
			
			// Only the first child with this name is removed. A dataFormat left with no children
			// is dropped from the style.
			Element removeElement = (Element) dataFormat.selectSingleNode(anElementName);
			if (removeElement != null) {
				dataFormat.remove(removeElement);
			
				//check if the dataFormat is empty - if it is, remove it
				List elements = dataFormat.selectNodes("descendant::*");
				if (elements.size() < 1) {
					Element style = Util.getFirstAncestorOfType(dataFormat, "style");
					style.remove(dataFormat);
				}
				markDirty();
				resetFooters();
			} else {
				log.info("No element with the name [" + anElementName + "] found for the data item [" + aRefDataItem + "]");
			}
		} else {
			log.info("No element with the name [" + anElementName + "] found for the data item [" + aRefDataItem + "]");
		}
	}
	
	/**
	 * Fetches the grouped and non-grouped summary items out of the report spec
	 * 
	 * TODO: fix this ridiculous complexity
	 */
	private void setSummaries() {
		
		summerizedItems = new ArrayList();
		this.groupedSummerizedItems = new ArrayList();
		this.renamedGroups = new ArrayList();
		
		//non-grouped footers
		Element endFooter = (Element) getElement().selectSingleNode("listOverallGroup");
		if (endFooter == null) {
			summerizedItems = ListUtils.EMPTY_LIST;
		} else {
			// Every dataItemValue anywhere under listOverallGroup counts as an overall summary,
			// however deeply nested. This is why addSummary can write a reduced footer shape and
			// still be picked up.
			List summaries = endFooter.selectNodes("descendant::dataItemValue");
			for (Iterator it = summaries.iterator(); it.hasNext();) {
				Element dataItem = (Element)it.next();
				String refDataItem = dataItem.attributeValue("refDataItem");
				summerizedItems.add(refDataItem);
			}
		}
		
		//Grouped footers
		List groupFooter = getElement().selectNodes("listGroups/descendant::listFooter");
		if (groupFooter != null && !groupFooter.isEmpty()) {
			// Only the first group footer is read. addSummaryFunctionsToSpec writes the same
			// summary set into every group footer, so one footer stands for all of them.
			Element firstFooter = (Element) groupFooter.iterator().next();
			if (firstFooter == null) {
				groupedSummerizedItems = ListUtils.EMPTY_LIST;
			} else {
				List items = firstFooter.selectNodes("descendant::rowCell");
				for (Iterator it = items.iterator(); it.hasNext();) {
					Element dataItem = (Element)it.next();
					//summary cells are marked with the "os" class, either directly or via a default style
					Element style = (Element) dataItem.selectSingleNode("style/defaultStyles/defaultStyle");
					if ((dataItem.attributeValue("class") != null && dataItem.attributeValue("class").equals("os")) 
							|| 
							(style != null && style.attributeValue("refStyle") != null && style.attributeValue("refStyle").equals("os"))
					) {
						Element dataItemValue = (Element) dataItem.selectSingleNode("descendant::dataItemValue");
						if (dataItemValue != null) {
							String refDataItem = dataItemValue.attributeValue("refDataItem");
							groupedSummerizedItems.add(refDataItem);
						}
					}
				}
			}
		} else {
			groupedSummerizedItems = ListUtils.EMPTY_LIST;
		}
		
		List listGroups = getElement().selectNodes("listGroups/descendant::listGroup");
		for (Iterator it = listGroups.iterator(); it.hasNext();) {
			Element listGroup = (Element) it.next();			
			String groupRefItem = listGroup.attributeValue("refDataItem");
			
			// A static text in a group footer's first cell is taken as the group's display label.
			// It is kept as {groupRef, label} in renamedGroups so that the rebuilt footer shows
			// the label instead of the group value.
			List rowCells = listGroup.selectNodes("listFooter/listRows/descendant::rowCell");
			if (!rowCells.isEmpty()) {
				Element rowCell = (Element) rowCells.iterator().next();
				Element dataItemValue = (Element) rowCell.selectSingleNode("contents/textItem/dataSource/staticValue");
				if (dataItemValue != null) {
					String footerRefItem = dataItemValue.getText();
					this.renamedGroups.add(new String[]{groupRefItem,footerRefItem});
				}
			}
		}
	}
	
	private List renamedGroups;

	/**
	 * Add and save the summary to the list
	 * 
	 */
	public void addSummary(String aRefItem) {
		
		Element footer = (Element) getElement().selectSingleNode("listOverallGroup/listFooter/listRows/listRow/rowCells");
		if (footer == null) {
			// This footer only has to carry the new dataItemValue until resetFooters reads it
			// through setSummaries. The final listOverallGroup is then rebuilt in full by
			// addOverallFooter.
			footer = getElement().addElement("listOverallGroup")
						.addElement("listFooter").addElement("listRow").addElement("rowCells");
			Element rowCell = footer.addElement("rowCell");
			
			String ver = super.getReportSpec().getSchemaVersion();
			
			CrnListUtil.addStyleToCognosElement(ver, rowCell, "of");
			rowCell.addElement("contents")
				.addElement("textItem").addElement("dataSource").addElement("staticValue").setText("Summary");
		}
		
		//Add summary row	
		Element rowCell = footer.addElement("rowCell");
		
		String ver = super.getReportSpec().getSchemaVersion();
		
		CrnListUtil.addStyleToCognosElement(ver, rowCell, "os");
		rowCell.addElement("contents").addElement("contents").addElement("textItem").addElement("dataSource")
			.addElement("dataItemValue").addAttribute("refDataItem", aRefItem);
		
		resetFooters();
	}
	
	public void addGroupSummary(String aRefItem) {
		// Each group gets the reference, but setSummaries reads only the first group footer. What
		// takes effect is what the first group carries. With no listGroups, nothing is added.
		List listGroups = getElement().selectNodes("listGroups/descendant::listGroup");
		for (Iterator it = listGroups.iterator(); it.hasNext();) {
			Element listGroup = (Element) it.next();
			
			Element footer;
			
			if (listGroup.selectSingleNode("listFooter") == null) {
				footer = listGroup.addElement("listFooter")
								.addElement("listRows").addElement("listRow")
								.addElement("rowCells");
			} else {
				footer = (Element) listGroup.selectSingleNode("listFooter/listRows/listRow/rowCells");	
			}
			//Add footer row	
			Element rowCell = footer.addElement("rowCell");
			
			String ver = super.getReportSpec().getSchemaVersion();
			
			CrnListUtil.addStyleToCognosElement(ver, rowCell, "os");
			rowCell.addElement("contents").addElement("contents").addElement("textItem").addElement("dataSource")
				.addElement("dataItemValue").addAttribute("refDataItem", aRefItem);
			
			resetFooters();
		}
	}
	
	public void removeGroupSummary(String aRefItem) {
		resetFooters();
		// setSummaries must not run again after this point, because it would re-read the item just
		// dropped from the footers still in the DOM. So resetFooters runs first to load the
		// current summaries, the item is removed from that list, and only the clear-and-rebuild
		// half is repeated.
		groupedSummerizedItems.remove(aRefItem);
		clearFooters();
		addSummaryFunctionsToSpec();
		addOverallFooter();
	}
	
	/**
	 * Remove the summary from the list
	 * 
	 */
	public void removeSummary(String aRefItem) {
		resetFooters();
		// The item is removed from the list resetFooters just loaded, and the rest of resetFooters
		// is repeated without setSummaries. This keeps the removal from being undone by a fresh
		// read of the DOM. Only the first occurrence in the list is removed.
		summerizedItems.remove(aRefItem);
		clearFooters();
		addSummaryFunctionsToSpec();
		addOverallFooter();
	}
	
	/**
	 * Rename column name in the Cognos XML
	 * Replace on any instances of the column name (alias) in attributes: refDataItem, name, expression.
	 * If the column name exists in the expression, replace with the new text.
	 * 
	 * @param aOldName Column name
	 * @param aNewName New Column name
	 */
	public void renameColumn(String aOldName, String aNewName) {
		Validate.notNull(aOldName);
		Validate.notNull(aNewName);
		
		// An XPath starting with "//" searches the whole document, not just this list, so the
		// query's dataItem names match too. An attribute whose value equals the old name gets
		// its whole value replaced.
		List nodes = getElement().selectNodes("//*[@*=\"" + aOldName + "\"]");
		for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
			Element node = (Element) iterator.next();
			
			for (Iterator itor = node.attributeIterator(); itor.hasNext();) {
				Attribute attr = (Attribute) itor.next();
				if (attr.getValue().equals(aOldName)) {
					attr.setValue(aNewName);
				}
			}
		}
		
		replaceInExpression(aOldName, aNewName);
	}
	
	/**
	 * Replace group item with new name in footer.
	 * 	 
	 * @param aRefItem Group item name - reference name.
	 * @param aDisplayValue Group item name - Display name.
	 */
	public void renameGroupSummary(String aRefItem, String aDisplayValue) {
		// This reloads renamedGroups from the current footers before applying the change. The
		// rebuild below skips setSummaries so that the edited pairs are the ones written into the
		// footers.
		setSummaries();
		if (this.renamedGroups == null) {
			this.renamedGroups = new ArrayList();
		}
		// A non-empty label replaces any stored {refItem, label} pair for that group. An empty or null label removes the
		// last stored pair for that group, and the footer then falls back to the group's value.
		if (!StringUtils.isEmpty(aDisplayValue)) {
			for (Iterator it = this.renamedGroups.iterator(); it.hasNext();) {
				if (((String[]) it.next())[0].equals(aRefItem)) {
					it.remove();
				}
			}
			this.renamedGroups.add(new String[]{aRefItem,aDisplayValue});
		} else {
			String[] removeGroup = null;
			for (Iterator it = this.renamedGroups.iterator(); it.hasNext();) {
				String[] group = (String[]) it.next();
				
				if (group[0].equals(aRefItem)) {
					removeGroup = group;
				}
			}
			if (removeGroup != null) {
				this.renamedGroups.remove(removeGroup);
			}
		}
		
		clearFooters();
		addSummaryFunctionsToSpec();
		addOverallFooter();
	}

}
