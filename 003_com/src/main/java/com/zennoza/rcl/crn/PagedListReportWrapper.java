/*
 * Rewrites the list report spec obtained from the parent wrapper so that the list shows only a
 * numbered range of rows. It appends a query named "PagedQuery" that reads every data item of the
 * base query, adds a row number computed with running-total(1), and keeps only rows whose number
 * lies within the bounds. It then points the list at the new query and puts a row-number column
 * first. The bounds and hint flags are read when getReportSpec runs, so set them before calling
 * it.
 */
package com.zennoza.rcl.crn;

import com.zennoza.rcl.crn.reportspec.CrnListUtil;
import com.zennoza.rcl.crn.reportspec.IReportSpec;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * PagedListReportWrapper extends ListReportWrapper but in particular
 * performs list paging by adding in a single query report modification.
 *
 */
public class PagedListReportWrapper extends ListReportWrapper {
	/**
	 * Both bounds are inclusive and are not checked against each other; if from exceeds to, the
	 * filter keeps no rows.
	 */
	private int fromItemNumber = 0;
	private int toItemNumber = 20;
	private boolean limitedLocalProcessing = false;
	private boolean useLocalCache = true;

	private static final Log log = LogFactory.getLog(PagedListReportWrapper.class);

	public PagedListReportWrapper(String aModelPath) {
		super(aModelPath);
	}

	public PagedListReportWrapper(String aModelPath, CrnReport aReportTemplate) {
		super(aModelPath, aReportTemplate);
	}

	public PagedListReportWrapper(String aModelPath, String aReportSpec, CrnSettingsAndCredentials aSettingsAndCredentials) {
		super(aModelPath, aReportSpec, aSettingsAndCredentials);
	}

	public int getFromItemNumber() {
		return fromItemNumber;
	}

	public void setFromItemNumber(int aFromItemNumber) {
		this.fromItemNumber = aFromItemNumber;
	}

	public int getToItemNumber() {
		return toItemNumber;
	}

	public void setToItemNumber(int aToItemNumber) {
		this.toItemNumber = aToItemNumber;
	}

	public void setPagingBounds(int aFromItemNumber, int aToItemNumber) {
	    this.setFromItemNumber(aFromItemNumber);
	    this.setToItemNumber(aToItemNumber);
	}

	public boolean isLimitedLocalProcessing() {
		return limitedLocalProcessing;
	}

	public void setLimitedLocalProcessing(boolean aLimitedLocalProcessing) {
		this.limitedLocalProcessing = aLimitedLocalProcessing;
	}

	public boolean isUseLocalCache() {
		return useLocalCache;
	}

	public void setUseLocalCache(boolean aUseLocalCache) {
		this.useLocalCache = aUseLocalCache;
	}

	public IReportSpec getReportSpec() {
		IReportSpec reportSpec = super.getReportSpec();
		Document reportSpecDoc = reportSpec.getReportSpecDocument();

		// Falls back to "Query1" when the parent has no query name.
		String query1Name = super.getQueryName() != null ? super.getQueryName() : "Query1";

		// Collects every dataItem at any depth under the base query's selection; these become the
		// paged query's columns.
		List query1DataItems = reportSpecDoc.selectNodes("/report/queries/query[@name='" + query1Name + "']/selection/descendant::dataItem");

		// Adjust QUERY - Add paging query to end of queries

		String pagedQueryName = "PagedQuery";
		Element pagedQuery = DocumentHelper.createElement("query")
												.addAttribute("name", pagedQueryName);

		pagedQuery.addElement("source")
					.addElement("queryRef").addAttribute("refQuery", query1Name);

		Element pagedSelection = pagedQuery.addElement("selection");

		Iterator itor = query1DataItems.iterator();
		while (itor.hasNext()) {
		    Element eachDataItem = (Element) itor.next();

		    // Only the name is copied. The expression refers to the base query's column, so an
		    // item "Revenue" in "Query1" becomes "[Query1].[Revenue]".
		    pagedSelection.addElement("dataItem")
		    						.addAttribute("name", eachDataItem.attributeValue("name"))
		    						.addElement("expression")
		    								.setText("[" + query1Name + "].[" + eachDataItem.attributeValue("name") + "]");
		}

		pagedSelection.addElement("dataItem")
                                .addAttribute("name", "Paging_RowNum")
                                .addAttribute("aggregate", "none")
                                .addElement("expression")
                                .setText("running-total(1)");

		// For example, setPagingBounds(21, 40) produces "[Paging_RowNum] >= 21 AND [Paging_RowNum]
		// <= 40".
		pagedQuery.addElement("detailFilters")
		            .addElement("detailFilter")
		                .addElement("filterExpression")
		                .setText("[Paging_RowNum] >= " + fromItemNumber + " AND [Paging_RowNum] <= " + toItemNumber);

		// add the query hints for local cache and minimize local processing
		Element queryHints = (Element) pagedQuery.selectSingleNode("//queryHints");
		if (queryHints == null ) {
		  queryHints = pagedQuery.addElement("queryHints");
		}

		// A localCache hint is always written, true or false, whereas the minimizeLocal processing
		// hint appears only when limited processing is on.
		if (useLocalCache) {
		    queryHints.addElement("localCache").addAttribute("value", "true");
		}
		else {
		    queryHints.addElement("localCache").addAttribute("value", "false");
		}

		if (limitedLocalProcessing) {
		    queryHints.addElement("queryProcessing").addAttribute("value", "minimizeLocal");
		}

		// Appending the new query last places it after the base query it refers to.
		Element queries = (Element) reportSpecDoc.selectSingleNode("/report/queries");
		queries.add(pagedQuery);

		// Adjust LIST - modify list XML to make it refer to new query

		Element list = (Element) reportSpecDoc.selectSingleNode("//list");

		list.addAttribute("refQuery", pagedQueryName);

		// Create correct <listColumns> structure in order to add the single new list column (containing our new, calculated Paging_RowNum data item)
		//
		// <!--Add paging data item-->
		// <listColumn>
		//      <listColumnBody class="lc">
		//          <contents>
		//              <textItem>
		//                  <dataSource>
		//                      <dataItemValue refDataItem="Paging_RowNum"/>
		//                  </dataSource>
		//              </textItem>
		//          </contents>
		//      </listColumnBody>
		// </listColumn>

		Element listColumn = DocumentHelper.createElement("listColumn");
		listColumn.add(this.createListColumnTitleElement("Paging_RowNum"));
		Element listColumnBody = null;

		// C8.2 specs take the style as a class attribute; other specs get it through the list
		// utility.
		if (isC82Spec()) {
		    listColumnBody = listColumn.addElement("listColumnBody").addAttribute("class", "lc");
		}
		else {
		    listColumnBody = listColumn.addElement("listColumnBody");
		    CrnListUtil.addStyleToCognosElement(listColumnBody, "lc");
		}

	    listColumnBody.addElement("contents").addElement("textItem").addElement("dataSource").addElement("dataItemValue").addAttribute("refDataItem", "Paging_RowNum");

	    Element listColumns = (Element) reportSpecDoc.selectSingleNode("//listColumns");

	    // dom4j's elements() list is backed by the parent, so inserting at index 0 makes the row
	    // number the first column in the spec.
	    listColumns.elements().add(0, listColumn);

		return reportSpec;
	}
}
