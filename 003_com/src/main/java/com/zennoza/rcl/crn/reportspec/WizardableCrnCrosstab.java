package com.zennoza.rcl.crn.reportspec;

import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnUtil;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.SortEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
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
 * A crosstab whose nodes, sorts, summaries and intersection formats are edited in place on the
 * dom4j element of the report spec. Row, column and content refs are parsed lazily and cached.
 */
public class WizardableCrnCrosstab extends CrnCrosstab {
	
    private static final Log log = LogFactory.getLog(WizardableCrnCrosstab.class);

    /**
     * Holds the leaf column refs, meaning column nodes without crosstabNestedNodes. It stays null
     * until parseCrosstabDetails runs.
     */
    private List contentQueryItemRefs; 

	
	public WizardableCrnCrosstab(CrnReport aParentReport, String anXpath, String aName, String aQueryName) {
		super(aParentReport, anXpath, aName, aQueryName);
	}
	

	/**
	 * 
	 * @param aInsertAtReference
	 * @param aRelation
	 * @param aNewColumnName
	 * @param aNewColumnExpression
	 * @param aRollupAggregateFunction
	 * @param aAggregateFunction
	 * @param aSort
	 * @param aUseReferenceStyle if true, reset the new column to have the reference column's style 
	 *                           values, otherwise apply the aColumnCssValues and format elements 
	 *                           when they are non-null. You should really know what you are doing 
	 *                           when you set this to true.
	 * @return an xml node pointer to the newly added column query item ref
	 */
	@Override
	public Element addNewColumn(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression, 
			RegularAggregateEnum aRollupAggregateFunction, AggregateFunctionEnum aAggregateFunction, SortEnum aSort, String aColumnCssValues, 
			Element aHeaderFormatElement, Element aDataCellFormatElement, boolean aIsSummary, boolean aUseReferenceStyle, int aSolveOrder, boolean aSkipAddingNewDataItemToQuery) {
		
		String refNodeXpath = "descendant::crosstabNodeMember[@refDataItem='" + aInsertAtReference + "']";
		Element theInsertedCrosstabNodeMember = null;
		Element crosstabElement = this.getElement();
		List referenceQueryItemRefs = crosstabElement.selectNodes(refNodeXpath);
		Iterator it = referenceQueryItemRefs.iterator();
		// Every crosstabNodeMember that references aInsertAtReference gets its own new member, and
		// the query data item is added or updated once per match. The last inserted member is
		// returned. With no match nothing is inserted, null is returned and the crosstab is still
		// marked dirty.
		while (it.hasNext()) {
			Element referenceQueryItemRef = (Element) it.next();
	
			if (referenceQueryItemRef == null) {
				throw new IllegalArgumentException("failed to find reference columm [" + aInsertAtReference + "], xpath used was [" + refNodeXpath + "], relative to [" + this.getElement().getUniquePath() + "]");
			}

			if(!aSkipAddingNewDataItemToQuery) {
				this.getParentReport().addOrUpdateQueryDataItem(this.getQueryName(), aNewColumnName, aNewColumnExpression, aRollupAggregateFunction, aAggregateFunction, aSolveOrder);
			}
			
	        Element referenceCrosstabNodeMembers = (Element) referenceQueryItemRef.selectSingleNode("ancestor::crosstabNodeMembers");
	        if (RelationalInsertionPointEnum.CROSSTAB_PARENT.equals(aRelation)) {
	            Element refCrosstabNode = referenceCrosstabNodeMembers.getParent();
	            Element refCrosstabNodeParent = refCrosstabNode.getParent();//should be a crosstabRows/crosstabColumns for our case
	            // The reference node is detached first so it can be re-attached below the new
	            // node. The new node is appended at the end of the parent, not at the reference's
	            // old position.
	            refCrosstabNodeParent.elements().remove(refCrosstabNode);
	            boolean isNested = true;
	            // Only a node directly under crosstabRows or crosstabColumns counts as outer.
	            // Anything deeper is styled as nested.
	            if (refCrosstabNodeParent.getName().equals("crosstabRows") ||  refCrosstabNodeParent.getName().equals("crosstabColumns")) {
	    			isNested = false;	            	
	            }	            
	            
	            Element crosstabNode = refCrosstabNodeParent.addElement("crosstabNode");
	            Element crosstabNodemembers = crosstabNode.addElement("crosstabNodeMembers");
	            theInsertedCrosstabNodeMember = this.createStandardCrosstabNodeMember(crosstabNodemembers, aNewColumnName, aAggregateFunction, aIsSummary, isNested);
	            crosstabNode.addElement("crosstabNestedNodes").add(refCrosstabNode);
	        } else if (RelationalInsertionPointEnum.CROSSTAB_ADD_TO_CHILDREN.equals(aRelation)) {
	            Element targetCrosstabNestedNodes = (Element) referenceCrosstabNodeMembers.getParent().selectSingleNode("crosstabNestedNodes");
	            // The lookup is limited to this crosstab, so only its own crosstabIntersections
	            // are found.
	            Element crosstabIntersection = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersections");
	            // Members added to existing children are always styled as nested.
	            boolean isNested = true;
	            // target is a crosstabNodeMembers element
	            if (targetCrosstabNestedNodes == null) {
	                targetCrosstabNestedNodes = referenceCrosstabNodeMembers.getParent().addElement("crosstabNestedNodes");		
		        } 
	            if(crosstabIntersection != null){
	            	Element defaultMeasure = crosstabIntersection.getParent().element("defaultMeasure");
	            	if(defaultMeasure != null){
	            		String defaultMeasureRefDataItem = defaultMeasure.attribute("refDataItem").getValue();
	            		//In order to create Crosstabs corner, we have to add defaultMean's crossTabNode.
	            		Element crosstabNodeMembers = targetCrosstabNestedNodes.addElement("crosstabNode").addElement("crosstabNodeMembers");
	            		this.createStandardCrosstabNodeMember(crosstabNodeMembers, defaultMeasureRefDataItem, null, false, false);
	            		// Once the default measure has its own node member, the
	            		// crosstabIntersections element and the defaultMeasure element are both
	            		// removed.
	            		crosstabIntersection.getParent().remove(crosstabIntersection);
	            		defaultMeasure.getParent().remove(defaultMeasure);
	            	}
	            }
	            
	            Element crosstabNodeMembers = targetCrosstabNestedNodes.addElement("crosstabNode").addElement("crosstabNodeMembers");
	            theInsertedCrosstabNodeMember = this.createStandardCrosstabNodeMember(crosstabNodeMembers, aNewColumnName, aAggregateFunction, aIsSummary, isNested);
	        } else if (RelationalInsertionPointEnum.CROSSTAB_CREATE_NEW_CHILD_GROUP.equals(aRelation)) {
	            Element oldNestedNodes = (Element)referenceCrosstabNodeMembers.getParent().selectSingleNode("crosstabNestedNodes");
	            boolean isNested = true;
	            if (oldNestedNodes != null) {
	                referenceCrosstabNodeMembers.getParent().remove(oldNestedNodes);
	            }
	            
	            Element newNestedNodes = referenceCrosstabNodeMembers.getParent().addElement("crosstabNestedNodes");
	            Element crosstabIntersection = (Element)referenceQueryItemRef.selectSingleNode("//crosstabIntersections");
	            Element newCrosstabNode = newNestedNodes.addElement("crosstabNode");
	            //if crosstabNestedNodes originally exists, move them under newCrosstabNode
	            if (oldNestedNodes != null) {
	                // The former nested nodes move under the new node, so the new member sits
	                // between the reference and its previous children.
	                newCrosstabNode.add(oldNestedNodes);
	            }
	            Element crosstabNodeMembers = newCrosstabNode.addElement("crosstabNodeMembers");
	            theInsertedCrosstabNodeMember = this.createStandardCrosstabNodeMember(crosstabNodeMembers, aNewColumnName, aAggregateFunction, aIsSummary, isNested);
	        }
			else if (RelationalInsertionPointEnum.BEFORE.equals(aRelation) || RelationalInsertionPointEnum.AFTER.equals(aRelation)) {
				//the referenceCrosstabNodeMembers is the crosstabNodeMembers for the reference query item ref
				Element refCrosstabNode = referenceCrosstabNodeMembers.getParent();
				if (!"crosstabNode".equals(referenceCrosstabNodeMembers.getParent().getName())) {
					throw new RuntimeException("expected a crosstabNode");
				}
				boolean isNested = true;
				if (refCrosstabNode.getParent().getName().equals("crosstabRows") ||  refCrosstabNode.getParent().getName().equals("crosstabColumns")) {
	    			isNested = false;	            	
	            }

				//Add a crosstab node
				Element nodeToAdd = DocumentHelper.createElement("crosstabNode");
				Element crosstabNodeMembers = nodeToAdd.addElement("crosstabNodeMembers");
				theInsertedCrosstabNodeMember = this.createStandardCrosstabNodeMember(crosstabNodeMembers, aNewColumnName, aAggregateFunction, aIsSummary, isNested);
				
				//insert node in parent
				int indexOfRef = refCrosstabNode.getParent().elements().indexOf(refCrosstabNode);
				if (indexOfRef == -1) {
					throw new RuntimeException("could not find the refCrosstabNode");
				}
				// Positions count element siblings only. For AFTER, a reference at index 2 gives
				// 3, directly behind it. For BEFORE it stays 2, directly in front of it.
				indexOfRef = (RelationalInsertionPointEnum.BEFORE.equals(aRelation)) ? indexOfRef : indexOfRef+1;
				// The index is never negative here; clamping to 0 keeps it at the head at most.
				indexOfRef = (indexOfRef < 0) ? 0 : indexOfRef;

				// dom4j backs elements() with the parent, so adding to this list inserts into the
				// document.
				refCrosstabNode.getParent().elements().add(indexOfRef, nodeToAdd);
			} else {
	            throw new RuntimeException("RelationalInsertionPointEnum [" + aRelation + "] is not supported by CrnCrosstab");
	        }
			
			
			// optionally format the new column
			Element style = null;
			Attribute classAttribute = null;
			// A class attribute on the reference wins. Its inline style is copied only when it has
			// no class.
			if (aUseReferenceStyle) {
				classAttribute = referenceQueryItemRef.attribute("class");
				if (classAttribute != null) {
					// force the class
					Attribute insertClassAttribute = theInsertedCrosstabNodeMember.attribute("class");
					if (insertClassAttribute != null) {
						theInsertedCrosstabNodeMember.remove(insertClassAttribute);
					}
					theInsertedCrosstabNodeMember.addAttribute("class", classAttribute.getValue());
		
				} else {
					// force the style
					style = (Element) referenceQueryItemRef.selectSingleNode("style");
					if (style != null) {
						// caution! need to perform a CLONE of the new column style
						// or else the same object is set on both the new column
						// and the old column, and they then share the style which
						// may not be the expected behaviour of style changes in crn
						Element removeStyle = (Element) theInsertedCrosstabNodeMember.selectSingleNode("style");
						if (removeStyle != null) {
							theInsertedCrosstabNodeMember.remove(removeStyle);
						}
						theInsertedCrosstabNodeMember.add((Element) style.clone());
					}
				}
				
				// handle the data cells
				Element dataElement = (Element)theInsertedCrosstabNodeMember.selectSingleNode("factCell");
				if (dataElement != null) {
					Element removeStyle = (Element)dataElement.selectSingleNode("style");
					Element refDataElement = (Element)referenceQueryItemRef.selectSingleNode("factCell");
					if (refDataElement != null) {
						classAttribute = refDataElement.attribute("class");
						if (classAttribute != null) {
							// force the class
							Attribute insertClassAttribute = dataElement.attribute("class");
							if (insertClassAttribute != null) {
								dataElement.remove(insertClassAttribute);
							}
							dataElement.addAttribute("class", classAttribute.getValue());
		
						} else {
							// force the style
							if (removeStyle != null) {
								dataElement.remove(dataElement.selectSingleNode("style"));
							}
							style = (Element) refDataElement.selectSingleNode("style");
							if (style != null) {
								dataElement.add((Element) style.clone());
							}
						}
					} else {
						if (removeStyle != null) {
							dataElement.remove(removeStyle);
						}
					}
				}
			} else {
				//optionally set the style of the new column to the passed-in style.
				// overwrites the old style
				if (aColumnCssValues != null) {
					style = (Element) theInsertedCrosstabNodeMember.selectSingleNode("style");
					if (style == null) {
						style = theInsertedCrosstabNodeMember.addElement("style");
					}
					style.addElement("CSS").addAttribute("value", aColumnCssValues);	
					classAttribute = theInsertedCrosstabNodeMember.attribute("class");
					if (classAttribute != null) { 
						// Custom CSS and a class are never kept together on the new member: the
						// class is dropped.
						theInsertedCrosstabNodeMember.remove(classAttribute);
					}
				}
				
				if (aHeaderFormatElement != null) {
					style = (Element) theInsertedCrosstabNodeMember.selectSingleNode("style");
					if (style == null) {
						style = theInsertedCrosstabNodeMember.addElement("style");
					}
					else {
						// The default style reference is replaced by the caller's format element.
						if(style.selectSingleNode("defaultStyles") != null)
							style.remove(style.selectSingleNode("defaultStyles"));
					}
					// The caller's element is attached as is while it has no parent; once it has
					// one, which dom4j refuses to add again, a copy is attached instead.
					style.add(aHeaderFormatElement.getParent() == null ? aHeaderFormatElement : (Element) aHeaderFormatElement.clone());
					// classAttribute is non-null here only when the CSS branch already removed the
					// class, so the lookup is skipped.
					if (classAttribute == null) {
						classAttribute = theInsertedCrosstabNodeMember.attribute("class");
						if (classAttribute != null) {
							theInsertedCrosstabNodeMember.remove(classAttribute); 
						}
					}
				}		
				
				//add the data cell format options to all summaries
				if (aDataCellFormatElement != null) {
					Element dataElement = (Element)theInsertedCrosstabNodeMember.selectSingleNode("factCell");
					if (dataElement != null) {
						Element dataStyle = (Element)dataElement.selectSingleNode("style");
						if (dataStyle == null) {
							dataStyle = dataElement.addElement("style");
						} else {
							if (dataStyle.selectSingleNode("defaultStyles") != null) {
								dataStyle.remove(dataStyle.selectSingleNode("defaultStyles"));
							}
						}
						// As for the header, a copy is attached once the element already has a
						// parent.
						dataStyle.add(aDataCellFormatElement.getParent() == null ? aDataCellFormatElement : (Element) aDataCellFormatElement.clone());
								
						//remove old class attribute
						Attribute dataAttribute = dataElement.attribute("class");
						if (dataAttribute != null) {
							dataElement.remove(dataAttribute);
						}
					}
				}
			}
			
			//set the sort on the new column
			if (aSort != null && !aSort.equals(SortEnum.DONT_SORT)) {
				Element sortItem  = theInsertedCrosstabNodeMember.addElement("sortList").addElement("sortItem");
				String sortOrderCrnValue = aSort.getCrnValue();
			    sortItem.addAttribute("refDataItem", aNewColumnName)
			    	.addAttribute("sortOrder", sortOrderCrnValue);
			}
			
		}

		this.markDirty();
		
		return theInsertedCrosstabNodeMember;
	}
	
	/**
	 * sets the sort on a set of columns, in the order that the sort overrides are in the list.
	 * Note that multiple sorts will result in a multi-sort condition
	 */
	@Override
	public void resetSorts(List aSortOverrides) {
		Element crosstabElement = this.getElement();
		
		//remove all existing sorts
		Iterator itor = crosstabElement.selectNodes("descendant::sortList").iterator();
		while (itor.hasNext()) {
			Element eachSort = (Element) itor.next();
			eachSort.getParent().remove(eachSort);
		}
		
		//now iterate over each sort override, in the order given, and add a sort for it
		Collections.sort(aSortOverrides, SortOverride.bySortOrderComparator);

		itor = aSortOverrides.iterator();
		while (itor.hasNext()) {
			SortOverride eachSortOverride = (SortOverride) itor.next();
			String sortingNodeXpath = "descendant::crosstabNodeMember[@refDataItem='" + eachSortOverride.getRefItemName() + "']";
			// Only the first member with this name gets the sort, and overrides whose column is
			// not in the crosstab are skipped silently. Each override gets its own sortList.
			Element sortingNode = (Element) crosstabElement.selectSingleNode(sortingNodeXpath);
			if (sortingNode != null) {
				Element sortList = sortingNode.addElement("sortList");
				sortList.addElement("sortItem")
					.addAttribute("refDataItem", eachSortOverride.getRefItemName())
					.addAttribute("sortOrder", eachSortOverride.getSortDirective().getReportSpecValue());
			}
		}
	}

	
	/**
	 * sets the sort for a single column 
	 * @param aColumnRefItemName
	 * @param aSortOverrides
	 */
	@Override
	public void changeSort(String aColumnRefItemName, List<SortOverride> aSortOverrides)  {
		changeSort(this.getElement(), aColumnRefItemName, aSortOverrides);
	}
	
	
	/**
	 * sets the sort for a single column 
	 * @param aColumnRefItemName
	 * @param aSortOverrides
	 * @param aClearExistingSortItems if true then clear any existing sorts defined on the node
	 * @param aInsertAtReference unused for crosstabs
	 * @param aRelation unused for crosstabs
	 */	
	@Override
	protected void changeSort(Element aCrosstabElement, String aColumnRefItemName, List<SortOverride> aSortOverrides, boolean aClearExistingSortItems, String aInsertAtReference, RelationalInsertionPointEnum aRelation) {	
		// A member with this refDataItem must exist, or the next line throws a
		// NullPointerException.
		Element targetNode = (Element) aCrosstabElement.selectSingleNode("descendant::crosstabNodeMember[@refDataItem='" + aColumnRefItemName + "']");
		Element sortList = (Element) targetNode.selectSingleNode("sortList");
		if (sortList == null) {
			sortList = targetNode.addElement("sortList");
		} else if (aClearExistingSortItems) {
			// simply remove all existing sort items
			sortList.elements().clear();
		}
		
		// This sorts the caller's list in place.
		Collections.sort(aSortOverrides, SortOverride.bySortOrderComparator);
		
		Iterator itor = aSortOverrides.iterator();
		while (itor.hasNext()) {
			SortOverride eachOverride = (SortOverride) itor.next();
			
			// get the ref item
			String sortRefItem = eachOverride.getSortDirective().getOverrideRef();
			
			//default overrideRef to actual refitem
			if(sortRefItem == null) {
				sortRefItem = eachOverride.getRefItemName();
			}
			
			// DONT_SORT entries add nothing. With aClearExistingSortItems, a list of only
			// DONT_SORT leaves the column unsorted once the empty sortList is removed below.
			if (!eachOverride.getSortDirective().getSortDirection().equals(SortEnum.DONT_SORT)) {
				// add new sort items
				sortList.addElement("sortItem")
				.addAttribute("refDataItem", sortRefItem)
				.addAttribute("sortOrder", eachOverride.getSortDirective().getReportSpecValue());
			}
		}

		/*
		 * clean up any sortList's with no sortItem's
		 */
		 if (sortList.selectSingleNode("sortItem") == null) {
			sortList.getParent().remove(sortList);
		}				
	}
	
	
	/* 
	 * Additional lazy-loading instance variables
	 */
	@Override
	protected void ensureLazyFieldsArePresent() {


		// Any one missing field triggers a full reparse of all three.
		if (this.rowQueryItemRefs == null 
			|| this.columnQueryItemRefs == null 
			|| this.contentQueryItemRefs == null) {
			log.debug("parsing lazy fields...");
			this.parseCrosstabDetails();
		}
	}
	
	
	/**
	 * Populates all lazily initialized fields with their current values
	 */
	@Override
	protected void parseCrosstabDetails() {
		Element crosstabElement = super.getElement();
		String queryName = crosstabElement.attributeValue("refQuery");
		Element query = (Element) this.getParentReport().getReportSpecDocument().selectSingleNode("descendant::query[@name=\"" + queryName + "\"]");
		
		
		//parse out edge locations (column alias values) as well

		if (crosstabElement == null)
			throw new IllegalStateException("cannot find list element [" + this.getXpath() + "]");
		
		this.rowQueryItemRefs = new ArrayList();
		
		// Rows take every referencing member at any depth under crosstabRows, outer and nested
		// alike.
		List crosstabRowElements = crosstabElement.selectNodes("descendant::crosstabRows/descendant::crosstabNodeMember[@refDataItem]");
		Iterator iter = crosstabRowElements.iterator();
		while (iter.hasNext()) {
			Element rowElement = (Element) iter.next();
			QueryItemRef rowQueryItemRef = QueryItemRef.createFromDomElement(rowElement);
			determineEdgeSortBy(rowElement, rowQueryItemRef);
			// Each referenced data item must exist in the query with an expression, or getText()
			// throws a NullPointerException. The same holds for columns and the default measure.
			Element dataItem = (Element) query.selectSingleNode("descendant::dataItem[@name=\"" + rowQueryItemRef.getRefItem() + "\"]/expression");
			String expression = dataItem.getText();
			rowQueryItemRef.setRefExpression(expression);
			
			this.rowQueryItemRefs.add(rowQueryItemRef);
		}
		
		this.columnQueryItemRefs = new ArrayList();
		this.contentQueryItemRefs = new ArrayList();
		
		
		// Every crosstabNode under crosstabColumns, at any depth, contributes the first member of
		// its crosstabNodeMembers.
		List crosstabColumnElements = crosstabElement.selectNodes("descendant::crosstabColumns/descendant::crosstabNode");
		Iterator iter1 = crosstabColumnElements.iterator();
		while (iter1.hasNext()) {
			Element columnElement = (Element) iter1.next();			
			
			Element columnNode = (Element) columnElement.selectSingleNode("crosstabNodeMembers/crosstabNodeMember");
			Element nestedNodes = (Element) columnElement.selectSingleNode("crosstabNestedNodes");			
			
			QueryItemRef columnQueryItemRef = QueryItemRef.createFromDomElement(columnNode);

			Element dataItem = (Element) query.selectSingleNode("descendant::dataItem[@name=\"" + columnQueryItemRef.getRefItem() + "\"]/expression");
			String expression = dataItem.getText();
			columnQueryItemRef.setRefExpression(expression);
			
			// A node without crosstabNestedNodes is a leaf, so leaf refs end up in both the column
			// list and the content list.
			if (nestedNodes == null) {				
				this.contentQueryItemRefs.add(columnQueryItemRef);
			}
			determineEdgeSortBy(columnElement,columnQueryItemRef);
			this.columnQueryItemRefs.add(columnQueryItemRef);
		}
		
		// When the crosstab has no default measure, the field is not reset, so a value from an
		// earlier parse stays.
		Node defaultMeasureElement = crosstabElement.selectSingleNode("descendant::defaultMeasure[@refDataItem]");
		if(defaultMeasureElement != null) {
			this.defaultMeasureQueryItemRef = QueryItemRef.createFromDomElement((Element)defaultMeasureElement);
			Element dataItem = (Element) query.selectSingleNode("descendant::dataItem[@name=\"" + this.defaultMeasureQueryItemRef.getRefItem() + "\"]/expression");
			String expression = dataItem.getText();
			this.defaultMeasureQueryItemRef.setRefExpression(expression);
		} 
	}
	
	
	@Override
	public List getColumnQueryItemRefs() {
		ensureLazyFieldsArePresent();
		
		// Equal as collections means every column node is a leaf, so the cached list is returned
		// unchanged.
		if (CollectionUtils.isEqualCollection(this.columnQueryItemRefs, this.contentQueryItemRefs)) {
			return this.columnQueryItemRefs;
		} else {
			List columns = new ArrayList(this.columnQueryItemRefs);
			if (getDefaultMeasureQueryItemRef() == null) {
				Iterator it = contentQueryItemRefs.iterator();
				while (it.hasNext()) {
					QueryItemRef ref = (QueryItemRef) it.next();
					// The leaf refs are removed from a copy, so the cached field keeps them for
					// moveColumnUp/Down and getQueryItemRefs. When there is a default measure,
					// the leaves are kept.
					columns.remove(ref);
				}
			} 
			return columns;
		}
	}
	
	/**
	 * omit the header, contents or summary for a given reportSpec 
	 * element referenced by queryItemRef.
	 * 
	 * @param aQueryItemRef the name of the crosstab node member that references the desired query item
	 * @param aDelete if true, will delete the reportspec element .  if false, it will 
	 * flag the element as hidden
	 */
	@Override
	public boolean omitContent(String aQueryItemRef, boolean aDelete) {
		return omitContent(aQueryItemRef, aDelete, false);
	}
	
	@Override
	public boolean omitContent(String aQueryItemRef, boolean aDelete, boolean aIsRecursive) {
		Element crosstabElement = super.getElement();
		
		boolean isDefaultMeasure = false; 
		
		// look for a crosstabNodeMember
		String xpath = "descendant::crosstabNodeMember[@refDataItem='" + aQueryItemRef + "']";
		// Every member with this name is processed, not only the first.
		List<Element> targets = crosstabElement.selectNodes(xpath);
		
		// if we can't find a crosstabNodeMember look for defaultMeasure
		if(targets.isEmpty()) {
			xpath = "descendant::defaultMeasure[@refDataItem='" + aQueryItemRef + "']";
			Element target  = (Element) crosstabElement.selectSingleNode(xpath);

			isDefaultMeasure = true;			
			// still can't find anything; a more fundamental problem has happened somewhere up stream than can be resolved inside this function
			if (target == null) {
				log.debug("failed to find queryItemRef via xpath : " + xpath);
				// false only when nothing was found; every other path returns true.
				return false;
			}
			targets = new ArrayList();
		 	targets.add(target);
		 	
		}
	
		for (Element target: targets) {
			if (aDelete) {
				Element parentOfTarget = target.getParent();
				// This is the position of the enclosing crosstabNode among its parent's elements,
				// taken before anything is removed. Nested nodes lifted below are re-inserted from
				// this position on.
				int indexOfTarget = parentOfTarget.getParent().getParent().elements().indexOf(parentOfTarget.getParent());
				
				// the axe!
				parentOfTarget.remove(target);
	
				/*
				 * for defaultMeasure case, remove the corresponding textItem in the crosstabCorner
				 */
				if(isDefaultMeasure) {
					// For the default measure, the corner is looked up among the children of the
					// element that held defaultMeasure.
					Element corner = (Element)parentOfTarget.selectSingleNode("crosstabCorner");
					if(corner != null) {
						((Element)corner.selectSingleNode("contents")).clearContent();
					}
				}
			
			
				/*
				 * if the sibling nodes are bereaved, attach all child-orphans to the new parent and take out the crosstabNode of the bereaved parents
				 */
				if (parentOfTarget.elements().size() == 0) {
					Element childNestedNodes = parentOfTarget.getParent().element("crosstabNestedNodes");
					// With aIsRecursive set, nested children are not lifted; they go away together
					// with their node.
					if (childNestedNodes != null  && !aIsRecursive) {
						// move the children of the crosstabNestedNodes to be children of the parent crosstabNestedNodes
						List nestedCrosstabNodes = childNestedNodes.elements("crosstabNode");
						
						// remove the crosstabNode 
						Element parentCrosstabNode = parentOfTarget.getParent();
						Element newLocationOfNestedNodes = parentCrosstabNode.getParent();
						newLocationOfNestedNodes.remove(parentCrosstabNode);
	
						// set the parent's nestedNodes to be the former parent's parents
						Iterator iter = nestedCrosstabNodes.iterator();
						while(iter.hasNext()) {
							Element oldNestedCrosstabNode = (Element)iter.next();
							
							oldNestedCrosstabNode.getParent().remove(oldNestedCrosstabNode);
							
							// Each lifted node goes to the next position from the saved one, or to the
							// end when that position is past the last element.
							if (indexOfTarget < newLocationOfNestedNodes.elements().size()) {
								newLocationOfNestedNodes.elements().add(indexOfTarget, oldNestedCrosstabNode);
								indexOfTarget++;
							} else {
								newLocationOfNestedNodes.elements().add(oldNestedCrosstabNode);
							}
						}
					} else {
						Element parentCrosstabNode = parentOfTarget.getParent();
						Element crosstabNestedNodes = parentCrosstabNode.getParent();
						
						// if there are more than 1 crosstabNodes, finish by removing just the one crosstabNode that encapsulated this targetReference
						if ((crosstabNestedNodes.elements("crosstabNode").size()>1)) {
							crosstabNestedNodes.remove(parentCrosstabNode);		
						}
						// otherwise, orphan all descendents and get rid of childNestedNodes
						else {
							// This was the only node, so its container is removed too, with
							// everything below it.
							crosstabNestedNodes.getParent().remove(crosstabNestedNodes);
						}
					}
				}
			}
			else {
				// Without aDelete the element stays in the spec and is only hidden.
				CrnUtil.hideReportSpecElement(target);
			}
		}
		this.markDirty();
		
		return true;
	}
	
	
	
	/**
	 * Set up the default measure: add or update its data item in the query,
	 * show its label in the crosstab corner and point the defaultMeasure element at it.
	 * 
	 * @param aMeasureName name of the selected measure
	 * @param aExpression expression of the selected measure
	 * @param aRegularAggregate
	 * @param aSummaryFunction
	 */
	@Override
	public void setDefaultMeasure(String aMeasureName, String aExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aSummaryFunction) {
		
		/*
		 *  Step 0: Context
		 */
		Document reportSpecRootElement = super.getParentReport().getReportSpecDocument();
		
		// This value is used only in the lookup below; the name attribute is written with the raw
		// measure name.
		String columnNameWithSingleQuotesEscaped = toXPathLiteral(aMeasureName);
		
		// locate and use the selections tag for this particular query
		Element selection = (Element) reportSpecRootElement.selectSingleNode("//query[@name='" + super.getQueryName() + "']/selection");
		
		/*
		 * Step 1: create and add new measure. (add this measure as a column in the selection tag of the query)
		 */
		Element dataItem = (Element) selection.selectSingleNode("dataItem[@name=" + columnNameWithSingleQuotesEscaped + "]");
		Element expression;
		if (dataItem != null) {
			expression = (Element) dataItem.selectSingleNode("expression");
		} else {
			// With no matching data item, a new one is appended to the query's selection; an
			// existing one is updated in place.
			dataItem = selection.addElement("dataItem");
			expression = dataItem.addElement("expression");
		}
		dataItem.addAttribute("name", aMeasureName);
		expression.setText(aExpression);
		// NONE or null clears a previously set rollupAggregate instead of writing one.
		if (aRegularAggregate != null && !RegularAggregateEnum.NONE.equals(aRegularAggregate) ) {
			dataItem.addAttribute("rollupAggregate", aRegularAggregate.getReportSpecValue());
		} else if (dataItem.attributeValue("rollupAggregate") != null) {
			dataItem.remove(dataItem.attribute("rollupAggregate"));
		}
		if (aSummaryFunction != null && !aSummaryFunction.equals(AggregateFunctionEnum.NONE)) {
			dataItem.addAttribute("aggregate", (aSummaryFunction != null)?aSummaryFunction.getCrnValue():AggregateFunctionEnum.AUTOMATIC.getCrnValue());
		} else if (dataItem.attributeValue("aggregate") != null) {
			dataItem.remove(dataItem.attribute("aggregate"));
		}
		
		/*
		 * Step 2: content items in the crosstabCorner
		 */
		Element crosstabElement = this.getElement();
		// The crosstab must already have a crosstabCorner.
		Element corner = (Element)crosstabElement.selectSingleNode("descendant::crosstabCorner");
		Element cornerContent = (Element) corner.selectSingleNode("contents");
		if (cornerContent == null) {
			cornerContent = corner.addElement("contents");
		}
		// The corner ends up showing only the measure's label; anything else in it is dropped.
		if (cornerContent.elements().size() > 0) {
			cornerContent.elements().clear();
		}
		cornerContent.addElement("textItem").addElement("dataSource").addElement("dataItemLabel").addAttribute("refDataItem", aMeasureName);
		
		/*
		 * Step 3: Add/Change default measure element to refer to the (new) measure item that we added above
		 */
		Element defaultMeasure = (Element) crosstabElement.selectSingleNode("defaultMeasure");
		if (defaultMeasure == null) {
			defaultMeasure = crosstabElement.addElement("defaultMeasure");
		}
		defaultMeasure.addAttribute("refDataItem", aMeasureName);

		
		/*
		 * Step 4: make sure the crosstab fact cell is present
		 */
		this.ensureCrosstabFactCellIsPresent();
		
		this.markDirty();
	}
	
	
	@Override
	Element createStandardCrosstabNodeMember(Element aCrosstabNodeMembersElement, String aRefDataItem, AggregateFunctionEnum aSummaryFunctionEnum, boolean aIsSummary, boolean aIsNested) {
		Validate.notNull(aCrosstabNodeMembersElement);
		// The caller must pass the crosstabNodeMembers container, not a crosstabNode; anything
		// else is logged and rejected.
		if (!aCrosstabNodeMembersElement.getName().equals("crosstabNodeMembers")) {
			log.error("expected a crosstabNodeMembers element, but was [" + aCrosstabNodeMembersElement.getName() + "]");
			throw new RuntimeException("expected a crosstabNodeMembers element, but was [" + aCrosstabNodeMembersElement.getName() + "]");
		}
		
		/*
		 * create a basic crosstabNodeMember
		 * <crosstabNodeMember refDataItem="Order Month Name" edgeLocation="Order Month Name">
		 * 		<style>
		 * 			<defaultStyles>
		 * 				<defaultStyle refStyle="ml"/>
		 * 			</defaultStyles>
		 * 		</style>
		 * 		<contents>
		 * 			<textItem>
		 * 				<dataSource>
		 * 					<memberCaption/>
		 * 				</dataSource>
		 * 			</textItem>
		 * 		</contents>
		 * 	</crosstabNodeMember>
		 */
		// crosstabNodeMember
		Element crosstabNodeMember = aCrosstabNodeMembersElement.addElement("crosstabNodeMember")
			.addAttribute("refDataItem", aRefDataItem)
			.addAttribute("edgeLocation", aRefDataItem);
		
		Element defaultStyle = crosstabNodeMember.addElement("style")
			.addElement("defaultStyles").addElement("defaultStyle");
		
			// style
		if (!aIsSummary && (aSummaryFunctionEnum == null || aSummaryFunctionEnum.equals(AggregateFunctionEnum.NONE))) {
			defaultStyle.addAttribute("refStyle", "ml");
		}
		else  {
			defaultStyle.addAttribute("refStyle", ((aIsNested) ? "il" : "ol"));
		}
		
		// contents
		Element contents = crosstabNodeMember.addElement("contents");
		contents.addElement("textItem").addElement("dataSource").addElement("memberCaption");
		
		
		
		/*
		 * 	for summaries, add a fact cell:
		 * 	<factCell>
		 * 		<style>
		 * 			<defaultStyles>
		 * 				<defaultStyle refStyle="ov"/>
		 * 			</defaultStyles>
		 * 		</style>
		 * 	</factCell>
		 */
		if (aIsSummary || (aSummaryFunctionEnum != null && !aSummaryFunctionEnum.equals(AggregateFunctionEnum.NONE))) {
			crosstabNodeMember.addElement("factCell").addElement("style").addElement("defaultStyles").addElement("defaultStyle").addAttribute("refStyle", ((aIsNested) ? "iv" : "ov"));
		}
		
		return crosstabNodeMember;
	}
	
	
	/**
	 * Moves an edge specified by the column reference up by one position in the edge ordering.
	 */
	@Override
	public void moveColumnUp(String aRefDataItem, CrosstabNodeTypeEnum nodeType) {
		this.ensureLazyFieldsArePresent();
		List queryItemRefs;
		
		// Any node type other than COLUMN or ROW moves within the content list.
		if (nodeType.equals(CrosstabNodeTypeEnum.COLUMN)) {
			queryItemRefs = this.columnQueryItemRefs;
		} 
		else if (CrosstabNodeTypeEnum.ROW.equals(nodeType)) {
			queryItemRefs = this.rowQueryItemRefs;
		} 
		else {
			queryItemRefs = this.contentQueryItemRefs;
		}
		
		moveColumn(aRefDataItem, queryItemRefs, Direction.UP);
	}
	


	/**
	 * Moves an edge specified by the column reference down by one position in the edge ordering
	 */
	@Override
	public void moveColumnDown(String aRefDataItem, CrosstabNodeTypeEnum nodeType) {
		this.ensureLazyFieldsArePresent();
		List queryItemRefs;
		
		if (nodeType.equals(CrosstabNodeTypeEnum.COLUMN)) {
			queryItemRefs = this.columnQueryItemRefs;
		}
		else if (nodeType.equals(CrosstabNodeTypeEnum.ROW)) {
			queryItemRefs = this.rowQueryItemRefs;
		}
		else {
			queryItemRefs = this.contentQueryItemRefs;
		}
			
		moveColumn(aRefDataItem, queryItemRefs, Direction.DOWN);
	}
	
	

	/**
	 * Toggles a time interval format in the style of the crosstab intersections
	 * of the given measure:
	 * 
	 * <crosstabIntersection column="..." row="...">
	 *   <style>
	 *     <dataFormat>
	 *       <intervalFormat units="time" showYears="false" showMonths="false" showDays="false" showMilliseconds="false"/>
	 *     </dataFormat>
	 *   </style>
	 * </crosstabIntersection>
	 * 
	 * If an interval format is already present, the dataFormat is removed instead.
	 */
	@Override
	public void editTimeIntervalFormat(String aRefDataItem){
		this.ensureLazyFieldsArePresent();

		Element listElement = this.getElement();
		List rows = this.getRowQueryItemRefs();
		List columns = this.getColumnQueryItemRefs();
		
		Element crosstabIntersections = (Element) listElement.selectSingleNode("descendant::crosstabIntersections");
		
		// For a measure other than the default measure that matches a leaf column, only that
		// column's intersections change. Otherwise every column from getColumnQueryItemRefs is
		// used.
		if ((Element)listElement.selectSingleNode("descendant::defaultMeasure[@refDataItem=\"" + aRefDataItem + "\"]") == null) {
			QueryItemRef columnRef = null;
			Iterator it = this.getContentQueryItemRefs().iterator();
			while (it.hasNext()) {
				QueryItemRef ref = (QueryItemRef) it.next();
				if (ref.getRefItem().equals(aRefDataItem)) {
					columnRef = ref;
				}
			}
			if (columnRef != null) {
				columns = new ArrayList();
				columns.add(columnRef);
			}
		}
		if (crosstabIntersections == null) {
			crosstabIntersections = listElement.addElement("crosstabIntersections");
		}

		
		// we will be appending new crosstabIntersection to "crosstabIntersections"
		QueryItemRef currentColumn;
		QueryItemRef currentRow;
		Element crosstabIntersection;
		Element style;
		Element dataFormat;
		Iterator i = columns.iterator();
		while (i.hasNext()) {
			currentColumn = (QueryItemRef)i.next();
			// There is one intersection per column and row pair, created when missing; 2 columns
			// and 3 rows give 6.
			Iterator it = rows.iterator();
			while (it.hasNext()) {
				currentRow = (QueryItemRef)it.next();
				
				//look for right crosstab intersection
				crosstabIntersection = (Element)listElement.selectSingleNode("descendant::crosstabIntersection[@column=\"" +
						currentColumn.getEdgeLocation() + "\" and @row=\"" + currentRow.getEdgeLocation()+"\"]");
				if (crosstabIntersection == null) {
					crosstabIntersection = crosstabIntersections.addElement("crosstabIntersection")
					.addAttribute("column", currentColumn.getEdgeLocation())
					.addAttribute("row", currentRow.getEdgeLocation());
				}

				// The toggle removes the whole dataFormat, so any other format inside it goes too.
				if (crosstabIntersection.selectSingleNode("style/dataFormat/intervalFormat") != null) {
					style = (Element)crosstabIntersection.selectSingleNode("style");
					dataFormat = (Element)crosstabIntersection.selectSingleNode("style/dataFormat");
					
					//need to be removed - it is assumed style is not empty (!!!)
					style.remove(dataFormat);
				}
				else if (crosstabIntersection.selectSingleNode("style/dataFormat") != null) {
					dataFormat = (Element)crosstabIntersection.selectSingleNode("style/dataFormat");

					dataFormat.addElement("intervalFormat")
					.addAttribute("units", "time")
					.addAttribute("showYears", "false")
					.addAttribute("showMonths", "false")
					.addAttribute("showDays", "false")
					.addAttribute("showMilliseconds", "false");

				}
				else if (crosstabIntersection.selectSingleNode("style") != null) {
					style = (Element)crosstabIntersection.selectSingleNode("style");
					style.addElement("dataFormat").addElement("intervalFormat")
					.addAttribute("units", "time")
					.addAttribute("showYears", "false")
					.addAttribute("showMonths", "false")
					.addAttribute("showDays", "false")
					.addAttribute("showMilliseconds", "false");
					
				}
				
				else {
					crosstabIntersection.addElement("style").addElement("dataFormat").addElement("intervalFormat")
					.addAttribute("units", "time")
					.addAttribute("showYears", "false")
					.addAttribute("showMonths", "false")
					.addAttribute("showDays", "false")
					.addAttribute("showMilliseconds", "false");
				}

			}
		}

		this.markDirty();
	}
	
	
	@Override
	public void editPercentFormat(String aRefDataItem){
		this.ensureLazyFieldsArePresent();

		Element listElement = this.getElement();
		List rows = this.getRowQueryItemRefs();
		List columns = this.getColumnQueryItemRefs();
		
		Element crosstabIntersections = (Element) listElement.selectSingleNode("descendant::crosstabIntersections");
		
		// Uses the same column selection rule as editTimeIntervalFormat.
		if ((Element)listElement.selectSingleNode("descendant::defaultMeasure[@refDataItem=\"" + aRefDataItem + "\"]") == null) {
			QueryItemRef columnRef = null;
			Iterator it = this.getContentQueryItemRefs().iterator();
			while (it.hasNext()) {
				QueryItemRef ref = (QueryItemRef) it.next();
				if (ref.getRefItem().equals(aRefDataItem)) {
					columnRef = ref;
				}
			}
			if (columnRef != null) {
				columns = new ArrayList();
				columns.add(columnRef);
			}
		}
		if (crosstabIntersections == null) {
			crosstabIntersections = listElement.addElement("crosstabIntersections");
		}

		
		// we will be appending new crosstabIntersection to "crosstabIntersections"
		QueryItemRef currentColumn;
		QueryItemRef currentRow;
		Element crosstabIntersection;
		Element style;
		Element dataFormat;
		Iterator i = columns.iterator();
		while (i.hasNext()) {
			currentColumn = (QueryItemRef)i.next();
			Iterator it = rows.iterator();
			while (it.hasNext()) {
				currentRow = (QueryItemRef)it.next();
				
				//look for right crosstab intersection
				crosstabIntersection = (Element)listElement.selectSingleNode("descendant::crosstabIntersection[@column=\"" +
						currentColumn.getEdgeLocation() + "\" and @row=\"" + currentRow.getEdgeLocation()+"\"]");
				if (crosstabIntersection == null) {
					crosstabIntersection = crosstabIntersections.addElement("crosstabIntersection")
					.addAttribute("column", currentColumn.getEdgeLocation())
					.addAttribute("row", currentRow.getEdgeLocation());
				}

				// The toggle removes the whole dataFormat, so any other format inside it goes too.
				if (crosstabIntersection.selectSingleNode("style/dataFormat/percentFormat") != null) {
					style = (Element)crosstabIntersection.selectSingleNode("style");
					dataFormat = (Element)crosstabIntersection.selectSingleNode("style/dataFormat");
					
					//need to be removed - it is assumed style is not empty (!!!)
					style.remove(dataFormat);
				}
				else if (crosstabIntersection.selectSingleNode("style/dataFormat") != null) {
					dataFormat = (Element)crosstabIntersection.selectSingleNode("style/dataFormat");

					dataFormat.addElement("percentFormat")
					.addAttribute("decimalSize", "0");

				}
				else if (crosstabIntersection.selectSingleNode("style") != null) {
					style = (Element)crosstabIntersection.selectSingleNode("style");
					style.addElement("dataFormat").addElement("percentFormat")
					.addAttribute("decimalSize", "0");
					
				}
				
				else {
					crosstabIntersection.addElement("style").addElement("dataFormat").addElement("percentFormat")
					.addAttribute("decimalSize", "0");
				}

			}
		}

		this.markDirty();
	}
	
	/**
	 * Changes the formatting for a column by setting a format element with the given
	 * attributes in the dataFormat style of its crosstab intersections.
	 * 
	 * Ie.
		<style>
			<dataFormat>
				<percentFormat decimalSize="0"/>
			</dataFormat>
		</style>	
	 *
	 * Missing crosstabIntersections, crosstabIntersection, style, dataFormat and format
	 * elements are created as needed.
	 */
	@Override
	public void addColumnDataFormat(String aRefDataItem,  String anElementName, List attributes) {
		this.ensureLazyFieldsArePresent();

		List rows = this.getRowQueryItemRefs();
		List columns = this.getColumnQueryItemRefs();
		
		Element listElement = this.getElement();
		Element crosstabIntersections = (Element) listElement.selectSingleNode("descendant::crosstabIntersections");
		
		if ((Element)listElement.selectSingleNode("descendant::defaultMeasure[@refDataItem=\"" + aRefDataItem + "\"]") == null) {
			QueryItemRef columnRef = null;
			Iterator it = this.getContentQueryItemRefs().iterator();
			while (it.hasNext()) {
				QueryItemRef ref = (QueryItemRef) it.next();
				if (ref.getRefItem().equals(aRefDataItem)) {
					columnRef = ref;
				}
			}
			if (columnRef != null) {
				columns = new ArrayList();
				columns.add(columnRef);
			}
		}
		if (crosstabIntersections == null) {
			crosstabIntersections = listElement.addElement("crosstabIntersections");
		}

		
		// we will be appending new crosstabIntersection to "crosstabIntersections"
		QueryItemRef currentColumn;
		QueryItemRef currentRow;
		Element crosstabIntersection;
		Element dataFormat;
		Element formatElement;
		Iterator itor;

		Iterator i = columns.iterator();
		while (i.hasNext()) {
			currentColumn = (QueryItemRef)i.next();
			// Each chosen column must have a crosstabNodeMember, or this throws a
			// NullPointerException.
			String edgeValue = ((Element)listElement.selectSingleNode("descendant::crosstabNodeMember[@refDataItem=\"" + currentColumn.getRefItem() + "\"]")).attributeValue("edgeLocation");
			
			Iterator it = rows.iterator();
			while (it.hasNext()) {
				currentRow = (QueryItemRef)it.next();
				
				//look for right crosstab intersection
				crosstabIntersection = (Element)listElement.selectSingleNode("descendant::crosstabIntersection[@column=\"" +
						currentColumn.getEdgeLocation() + "\" and @row=\"" + currentRow.getEdgeLocation()+"\"]");
				if (crosstabIntersection == null) {
					crosstabIntersection = crosstabIntersections.addElement("crosstabIntersection")
					.addAttribute("column", currentColumn.getEdgeLocation())
					.addAttribute("row", currentRow.getEdgeLocation());
				}

				// Missing style and dataFormat elements are created so the lookup below always
				// finds a dataFormat.
				if (crosstabIntersection.selectSingleNode("style") == null) {
					crosstabIntersection.addElement("style").addElement("dataFormat");
				}
				else if (crosstabIntersection.selectSingleNode("style/dataFormat") == null) {
					((Element)crosstabIntersection.selectSingleNode("style")).addElement("dataFormat");
				}
				
				dataFormat = (Element)crosstabIntersection.selectSingleNode("style/dataFormat");
				// anElementName serves both as a relative XPath and as an element name, so it must
				// be a plain name.
				formatElement = (Element)dataFormat.selectSingleNode(anElementName);			
				if (formatElement == null) {
					formatElement = dataFormat.addElement(anElementName);
				}

				itor = attributes.iterator();
				while (itor.hasNext()) {
					// Each entry is a two-element array of attribute name and value. dom4j
					// replaces an existing attribute with the same name.
					String[] attribute = (String[]) itor.next();
					formatElement.addAttribute(attribute[0], attribute[1]);
				}
			}
		}

		this.markDirty();				
	}
	
	
	/**
	 * Add some aggregate functions to all intersection points, 
	 * as well as the "all" columns on all grouping levels using the measure name and the aggregate function provideds
	 * 
	 * @param aRefDataItem
	 * @param aggregateFunction
	 */
	@Override
	public String addSummary(String aRefDataItem,  AggregateFunctionEnum aggregateFunction) {				
		this.ensureLazyFieldsArePresent();
		// Summarising the default measure adds a summary next to every non-summary column and row,
		// and returns null.
		if(getElement().selectSingleNode("descendant::defaultMeasure[@refDataItem=\"" + aRefDataItem + "\"]") != null) { // when we summarise a default measure
			Iterator it = columnQueryItemRefs.iterator();
			while (it.hasNext()) {
				QueryItemRef ref = (QueryItemRef) it.next();
				if (!isSummaryColumn(ref.getRefItem())) { // summarise every column that is not a summary already
					addSummary(ref.getRefItem(), aggregateFunction);
				}
			}
			// This reparses only if a field became null during the insertions above.
			ensureLazyFieldsArePresent();
			it = rowQueryItemRefs.iterator();
			while (it.hasNext()) {
				QueryItemRef ref = (QueryItemRef) it.next();
				if (!isSummaryColumn(ref.getRefItem())) { // summarise every row that is not a summary already
					addSummary(ref.getRefItem(), aggregateFunction);
				}
			}
		} else { // a detail column is selected.
			// If getExpressionValue() returns "total" and aRefDataItem is "Revenue", the name is
			// "total(Revenue)" and the expression is "total(currentMeasure within detail
			// [Revenue])".
			String dataItemName = aggregateFunction.getExpressionValue() + "(" + aRefDataItem + ")";		
			String expression = aggregateFunction.getExpressionValue() + "(currentMeasure within detail [" + aRefDataItem + "])";
			
			/*
			 * then add a new aggregate function to the group list
			 */
			this.addNewColumn(aRefDataItem, RelationalInsertionPointEnum.AFTER, dataItemName, expression, RegularAggregateEnum.NONE, aggregateFunction, SortEnum.DONT_SORT);
				
			return dataItemName;
		}
		return null;
	}
	
	
	/**
	 * Add a detail filter to the current query.
	 * @param aFilterCondition Filter condition.
	 * @param aUse value of the filter's use attribute
	 */
	@Override
	public void addDetailFilter(String aFilterCondition, String aUse) {
		// The crosstab's query must exist.
		Element query = (Element) super.getParentReport().getReportSpecDocument().selectSingleNode("//query[@name='" + super.getQueryName() + "']");
		Element detailFilters = (Element) super.getParentReport().getReportSpecDocument().selectSingleNode("//query[@name='" + super.getQueryName() + "']/detailFilters");
		if (detailFilters == null) {
			detailFilters = query.addElement("detailFilters");
		}		

		// Each call appends a new filter; existing filters are kept.
		detailFilters.addElement("detailFilter").addAttribute("use", aUse).
						addAttribute("postAutoAggregation", "false").
						addElement("filterExpression").setText(aFilterCondition);
	}
	
	/**
	 * strategy: iterate over the row and column refs
	 * - identify they contain content at all
	 * - return the summary found on the first summarised column or summary row
	 */
	@Override
	protected AggregateFunctionEnum getSummary(String aRefItem) {
		AggregateFunctionEnum defaultSummary = AggregateFunctionEnum.NONE;
		boolean isSummarized = false;
		
		//a content column?
		QueryItemRef contentRefItem = null; 
		List<QueryItemRef> contentRefs = this.getContentQueryItemRefs();
		// The default measure is matched before the leaf columns.
		if(this.getDefaultMeasureQueryItemRef() != null && (this.getDefaultMeasureQueryItemRef()).getRefItem().equals(aRefItem)) {
			contentRefItem = this.getDefaultMeasureQueryItemRef();
		} else {
			Iterator it = contentRefs.iterator();
			while (it.hasNext()) {
				QueryItemRef ref = (QueryItemRef) it.next();
				if (ref.getRefItem().equals(aRefItem)) {
					contentRefItem = ref;
				}
			}
		}
		
		//return if it is not a content column
		if (contentRefItem == null) {
			return AggregateFunctionEnum.NONE;
		}
		
		
		// has this column (the summary operator already been defined?
		
		Iterator it = this.getColumnQueryItemRefs().iterator();
		while (it.hasNext()) {
			QueryItemRef ref = (QueryItemRef) it.next();
			// Here summary columns are skipped, while the row loop below considers only summary
			// rows.
			if (isSummaryColumn(ref.getRefItem())) {
				continue;
			} 
			
			AggregateFunctionEnum aggregate = this.getSummary(ref.getRefItem(), this.getColumnQueryItemRefs());
			if (!aggregate.equals(AggregateFunctionEnum.NONE)) {
				defaultSummary = aggregate;
				isSummarized = true;
				break;
			}
		}
		
		it = this.getRowQueryItemRefs().iterator();
		while (it.hasNext()) {
			QueryItemRef ref = (QueryItemRef) it.next();
			if (!isSummaryColumn(ref.getRefItem())) {
				continue;
			}

			AggregateFunctionEnum aggregate = this.getSummary(ref.getRefItem(), this.getRowQueryItemRefs());
			if (!aggregate.equals(AggregateFunctionEnum.NONE)) {
				Element crosstabIntersection = (Element)super.getElement().selectSingleNode("descendant::crosstabIntersection[@column=\"" +
						contentRefItem.getEdgeLocation() + "\" and @row=\"" + ref.getEdgeLocation()+"\"]");
				// a hidden summary has an intersection with contents
				if (crosstabIntersection != null && crosstabIntersection.selectSingleNode("descendant::contents") != null) {
					return AggregateFunctionEnum.NONE;
				}
				defaultSummary = aggregate;
				isSummarized = true;
				break;
			}
		}

		/*
		 * check the querySpec for a summary aggregator pattern first
		 *   a. check if column item's summary function was changed from default to user specific pattern. 
		 *      if so, return that pattern	e.g. Budget Sales Quantity : Monthly [QUERY]
		 *   
		 *   b. if not, then return default aggregator by inspecting inside the crosstab.
		 */
		if(isSummarized) {
			Element query = (Element) this.getParentReport().getReportSpecDocument().selectSingleNode("descendant::query[@name=\""+ this.getQueryName() + "\"]");
			// When summarised, the data item must exist in the query.
			Element queryItem = (Element) query.selectSingleNode("descendant::dataItem[@name='" + aRefItem + "']");
			String aggregateValue = queryItem.attributeValue("rollupAggregate");

			// A rollupAggregate in the query overrides what the crosstab shows, unless it is blank
			// or AUTOMATIC.
			if (!StringUtils.isBlank(aggregateValue) && !AggregateFunctionEnum.parseFromCrnValue(aggregateValue).equals(AggregateFunctionEnum.AUTOMATIC)) {
				return AggregateFunctionEnum.parseFromCrnValue(aggregateValue);				
			}			
			else {
				return defaultSummary;
			}
		} else {
			return AggregateFunctionEnum.NONE;
		}
	}
			
	/**
	 * Remove Total or summaries.
	 * 
	 * This method has no notion of what the strategy behind the summary intervention is.
	 * So its logic contains nothing more than the effects that we are after.
	 * 1) find the content measure
	 * 2) look for the crosstabintersections with all summary rows
	 * 3) replace their content with an empty one
	 * @param aContentMeasure refDataItem of the measure column whose summaries are hidden.
	 */
	@Override
	public void hideSummary(String aContentMeasure) {
		this.ensureLazyFieldsArePresent();
		
		//get the content measure ref with the given name

		List contentMeasures = this.getContentQueryItemRefs();
		QueryItemRef contentMeasure = null;
		Iterator it = contentMeasures.iterator();
		while (it.hasNext()) {
			QueryItemRef ref = (QueryItemRef) it.next();
			if (ref.getRefItem().equals(aContentMeasure)) {
				contentMeasure = ref;
			}
		}
				
		// A name that is not a leaf column changes nothing.
		if (contentMeasure != null) {
			//get all summary row cross tab nodes
			List rowMeasures = this.getRowQueryItemRefs();
			it = rowMeasures.iterator();
			while (it.hasNext()) {
				QueryItemRef ref = (QueryItemRef) it.next();
				if (this.isSummaryColumn(ref.getRefItem())) {
				//remove contents
					this.hideSummary(contentMeasure, ref);
				}
			}
		}
	}
	
	
	private void hideSummary(QueryItemRef aContentRef, QueryItemRef aRowRef) {
		String columnEdge = aContentRef.getEdgeLocation();
		String rowEdge = aRowRef.getEdgeLocation();
		
		Element listElement = this.getElement();
		Element crosstabIntersections = (Element) listElement.selectSingleNode("descendant::crosstabIntersections");
		
		// Blank edge locations cannot be matched, so the pair is skipped.
		if (!StringUtils.isBlank(columnEdge) && !StringUtils.isBlank(rowEdge)) {
			
			if (crosstabIntersections == null) {
				crosstabIntersections = listElement.addElement("crosstabIntersections");
			}
			
			
			Element crosstabIntersection = (Element) listElement.selectSingleNode("descendant::crosstabIntersection[@column=\"" + columnEdge + "\" and @row=\"" + rowEdge+"\"]");
			if (crosstabIntersection == null) {
				crosstabIntersection = crosstabIntersections.addElement("crosstabIntersection")
				.addAttribute("column", columnEdge)
				.addAttribute("row", rowEdge);
			}
			

			//add an empty content element
			Element contents = (Element) crosstabIntersection.selectSingleNode("contents");
			if (contents == null) {
				crosstabIntersection.addElement("contents");
			} else { //just to make sure the empty space is there.
				// Replacing rather than keeping the element guarantees the contents element is
				// empty.
				crosstabIntersection.remove(contents);
				crosstabIntersection.addElement("contents");
			}
			
		}
	}
	
	
	/**
	 * Change the aggregation function.
	 * 
	 * 1) change querySpec aggregation
	 * 2) find crosstab columns
	 * 3) remove content item for the column
	 * 
	 * @param aContentRef
	 * @param aggregate
	 */
	@Override
	public void changeSummary(String aContentRef, AggregateFunctionEnum aggregate) {
		this.ensureLazyFieldsArePresent();

		//change the aggregation operator for the query
		Element query = (Element) this.getParentReport().getReportSpecDocument().selectSingleNode("descendant::query[@name=\""+ this.getQueryName() + "\"]");
		Element queryItem = (Element) query.selectSingleNode("descendant::dataItem[@name='" + aContentRef + "']");
		// A missing data item is ignored; the intersections below are still cleaned.
		if (queryItem !=  null) {
			queryItem.addAttribute("rollupAggregate", aggregate.getCrnValue());
		}
		
		//change the operator for the content summary
		Element crosstabElement = this.getElement();
		String edgeLocation = null;
		
		List contentRefs = this.getContentQueryItemRefs();
		Iterator it = contentRefs.iterator();
		while (it.hasNext()) {
			QueryItemRef ref = (QueryItemRef) it.next();
			if (ref.getRefItem().equals(aContentRef)) {
				edgeLocation = ref.getEdgeLocation();
			}
		}
		
		
		if (!StringUtils.isBlank(edgeLocation)) {
			// Removing the contents un-hides summaries that hideSummary emptied in this column.
			List intersections = crosstabElement.selectNodes("descendant::crosstabIntersection[@column='" + edgeLocation + "']");
			it = intersections.iterator();
			while (it.hasNext()) {
				Element eachIntersection = (Element) it.next();
				Element cssStyle = (Element) eachIntersection.selectSingleNode("descendant::contents");
				if (cssStyle != null) {
					Element style = cssStyle.getParent();
					style.remove(cssStyle);
				
					// An intersection left with no child elements is removed, and its container
					// too once that is empty.
					if (style.elements().size() == 0) {
						Element crosstabIntersections = eachIntersection.getParent();
						crosstabIntersections.remove(eachIntersection);
						
						if (crosstabIntersections.elements().size() == 0) {
							crosstabIntersections.getParent().remove(crosstabIntersections);
						}
					}		
				}
			}
		}
	}	
	
	@Override
	public List getContentQueryItemRefs() {
		this.ensureLazyFieldsArePresent();

		// filter out duplicates, since sometimes the 
		// default measure can be selected multiple times
		// TODO : refactor selection so duplicates are not allowed
		
		List trimmedContentRefs = new ArrayList();
		Iterator it = this.contentQueryItemRefs.iterator();
		while (it.hasNext()) {
			QueryItemRef ref = (QueryItemRef) it.next();
			if (!trimmedContentRefs.contains(ref)) {
				trimmedContentRefs.add(ref);
			}
		}
		
		return trimmedContentRefs;
	}
}
