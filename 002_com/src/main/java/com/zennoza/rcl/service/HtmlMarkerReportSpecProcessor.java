/*
 * Prepares a report spec for HTML output by inserting hidden div markers into it and generating a
 * script that ties those markers to named containers. When HTML output is enabled, it adds shared
 * script includes to the context's common include content. It then builds a footer HTML item that
 * loads the UI stylesheet and scripts and creates a ReportOutputUiController for the run id. The
 * footer also registers one container per crosstab, list, named block and, when the report has
 * charts, per chart. Each container gets an adfMarker_ div placed before or inside its element,
 * and crosstab and list cells get adfRdiMarker_N divs linked to their data item refs. The
 * markerCount field is shared by all markup methods within one request and reset at its start.
 */
package com.zennoza.rcl.service;

import com.zennoza.ftl.util.ExtraArgs;
import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.RerExecutionProcessorResult;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.HtmlItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class HtmlMarkerReportSpecProcessor implements IRerPreExecutionProcessor {
	private static final long serialVersionUID = -1;
	private static final Log log = LogFactory.getLog(HtmlMarkerReportSpecProcessor.class);

	/**
	 * Numbers the adfRdiMarker_ divs across crosstabs and lists in one request, so each container
	 * and data item pair gets its own marker class.
	 */
	private int markerCount = 0;



	@Override
	public RerExecutionProcessorResult processRequest(IRerPreExecutionContext aPreExecutionContext, String aExtraArgs) {
		try {
			// When HTML output is disabled, the spec is left as is and nothing is added to the
			// context.
			if (!aPreExecutionContext.getRerInfo().getReportExecutionInputs().getOutputPreferences().getHtmlPreference().getIsEnabled()) {
				// not enabled...
				return RerExecutionProcessorResult.SUCCESSFUL;
			}

			// Resets per request, so marker numbers start at 0 for each spec processed by this
			// instance.
			markerCount = 0;

			CrnReport modifiedReport = aPreExecutionContext.getModifiedReport();
			boolean hasCharts = modifiedReport.hasCharts();

			Document reportSpecDoc = modifiedReport.getReportSpecDocument();
			StringBuilder js = new StringBuilder(1024);

			js.append("\n")
					.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"/")
					.append(RclEnvironment.getWebappContextName())
					.append("/scripts/rcl/reportOutputJs/ReportOutputUi.css")
					.append("\"/>\n");

			// shared script includes go into the common include content of the pre-execution context
			aPreExecutionContext.addToCommonIncludeHtmlItemContent(addScriptInclude(new StringBuilder(64), RclEnvironment.getWebappContextName() + "/scripts/lib/ext/adapter/ext/ext-base.js").toString());
			aPreExecutionContext.addToCommonIncludeHtmlItemContent(addScriptInclude(new StringBuilder(64), RclEnvironment.getWebappContextName() + "/scripts/lib/ext/ext-all-debug.js").toString());
			aPreExecutionContext.addToCommonIncludeHtmlItemContent(addScriptInclude(new StringBuilder(64), RclEnvironment.getWebappContextName() + "/scripts/rcl/common/JsUtil.js").toString());
			// ReportOutputUi.js goes into this processor's own footer item, after the stylesheet
			// link, not into the common include content.
			addScriptInclude(js, RclEnvironment.getWebappContextName() + "/scripts/rcl/reportOutputJs/ReportOutputUi.js");

			// Each extra path is appended to the context name with no separator, so it should
			// start with '/'; for example, '/scripts/x.js' with context 'ctx' becomes
			// src="/ctx/scripts/x.js".
			String[] extraIncludes = parseExtraArgs(aExtraArgs);
			log.debug("extraIncludes = [" + extraIncludes + "]");
			for (int i = 0; i < extraIncludes.length; i++) {
				log.debug("adding extra include = [" + extraIncludes[i] + "]");
				addScriptInclude(js, RclEnvironment.getWebappContextName() + extraIncludes[i]);
			}

			// The if block opened above is closed at the end, so controller creation and every
			// container registration run only when reportOutputUiController is not yet set.
			js.append("\n<script type=\"text/javascript\">\n");

			js.append("var reportOutputUiController;\n");
			js.append("if (!JsUtil.isGood(reportOutputUiController)) {\n");
			js.append("reportOutputUiController = new ReportOutputUiController(").append(Long.toString(aPreExecutionContext.getRerInfo().getRerId().longValue())).append(");\n");
			js.append("Ext.EventManager.onDocumentReady(reportOutputUiController.onDocumentReady, reportOutputUiController, true);");
			// Each container registration reassigns reportSpecContainer, so the addMarker lines
			// that follow attach to the most recent container; a markup method must emit its
			// container line before its markers.
			js.append("var reportSpecContainer = null;\n");

			// Containers are numbered per type in document order, and crosstab markers take the
			// lowest adfRdiMarker numbers because crosstabs are marked before lists.
			markupCrosstabs(reportSpecDoc, js);
			markupLists(reportSpecDoc, js);
			if (hasCharts) {
				markupCharts(reportSpecDoc, js);
			}
			markupNamedBlocks(reportSpecDoc, js);

			js.append("}\n");
			js.append("</script>\n\n");

			aPreExecutionContext.addFooterPageHtmlItem(new HtmlItem("adfHtmlMarkerReportSpecProcessor-gen-HtmlItem", js.toString()));

			return RerExecutionProcessorResult.SUCCESSFUL;
		} catch (Exception e) {
			// Any exception is returned inside a result rather than thrown, and changes already
			// made to the spec stay in place.
			return new RerExecutionProcessorResult(e);
		}
	}

	/**
	 * Null gives no includes. Text containing <extra-args> is parsed as XML and its extraIncludes
	 * values are used; other text is split on ';', so '/a.js;/b.js' gives two includes and an
	 * empty string gives one empty entry.
	 */
	private String[] parseExtraArgs(String aExtraArgs) {
		if (aExtraArgs == null) {
			return new String[] { };
		} else {
			if (StringUtils.contains(aExtraArgs, "<extra-args>")) {
				ExtraArgs extraArgs = ExtraArgs.parseFromXml(aExtraArgs);
				List<String> extraIncludes = extraArgs.getValuesFor("extraIncludes");
				return extraIncludes.toArray(new String[extraIncludes.size()]);
			} else {
				return aExtraArgs.split(";");
			}
		}
	}

	private void markupCrosstabs(Document aReportSpecDoc, StringBuilder aJs) {
		int crossTabCount = 0;

		List crosstabs = aReportSpecDoc.selectNodes("//crosstab");
		Map markers = new HashMap();
		Iterator itor = crosstabs.iterator();
		while (itor.hasNext()) {
			Element eachCrossTab = (Element) itor.next();
			eachCrossTab.addAttribute("rowsPerPage", "1000000"); // force a large number of rows per page

			// Markers are scoped per crosstab; clearing the map gives the same data item in
			// another crosstab a new marker number.
			markers.clear();
			crossTabCount++;
			String crosstabName = "CrossTab_" + crossTabCount;
			String specName = eachCrossTab.attributeValue("name", "");

			aJs.append("reportSpecContainer = reportOutputUiController.addContainer(new ReportSpecContainer('")
				.append(crosstabName).append("','")
				.append(esc(specName)).append("','crosstab'));\n");

			// HTML marker approach
			// contents should be <div class="adfMarker_CrossTab_N" style="display:none"></div>;
			Element htmlItem = DocumentHelper.createElement("HTMLItem");
			htmlItem.addElement("dataSource").addElement("staticValue").addCDATA("<div class=\"adfMarker_" + crosstabName + "\" style=\"display:none\"></div>");
			eachCrossTab.getParent().elements().add(eachCrossTab.getParent().elements().indexOf(eachCrossTab), htmlItem);  // insert marker just before the crosstab in its parent.

			List members = eachCrossTab.selectNodes("descendant::crosstabNodeMember");
			Iterator xtItor = members.iterator();
			while (xtItor.hasNext()) {
				Element eachMember = (Element) xtItor.next();
				// Member captions, data item labels and static values inside this member's text
				// items are the places that get markers.
				List memberCaptions = eachMember.selectNodes("descendant::textItem/dataSource/memberCaption|descendant::textItem/dataSource/dataItemLabel|descendant::textItem/dataSource/staticValue");
				Iterator memberCaptionItor = memberCaptions.iterator();

				while (memberCaptionItor.hasNext()) {
					Element eachMemberCaption = (Element)memberCaptionItor.next();
					Element textItem = Util.getFirstAncestorOfType(eachMemberCaption, "textItem");
					// Keeps only captions whose first crosstabNodeMember ancestor, as Util reports
					// it, is this member, so a caption found through an enclosing member is not
					// marked for it; the marker goes into the text item's parent.
					if (Util.getFirstAncestorOfType(eachMemberCaption, "crosstabNodeMember") == eachMember) {
						addCrosstabMarker(eachMember.attributeValue("refDataItem"), textItem.getParent(), markers, aJs);
					}
				}

			}

			List defaultMeasures = eachCrossTab.selectNodes("descendant::defaultMeasure");
			Iterator measureItor = defaultMeasures.iterator();
			while (measureItor.hasNext()) {
				Element eachDefaultMeasure = (Element) measureItor.next();
				// Only a crosstabFactCell that is a following sibling of the defaultMeasure is
				// used, and its contents receive the measure's marker.
				Element eachCrosstabFactCellContents = (Element) eachDefaultMeasure.selectSingleNode("following-sibling::crosstabFactCell/contents");

				if (eachCrosstabFactCellContents != null) {
					addCrosstabMarker(eachDefaultMeasure.attributeValue("refDataItem"), eachCrosstabFactCellContents, markers, aJs);
				}
			}
		}
	}

	/**
	 * Reuses the marker already given to this data item in the current container and writes the
	 * addMarker line only the first time, but each call inserts a new div as the first child of
	 * aInsertAtParent. For example, two members that both reference 'Year' in one crosstab share
	 * adfRdiMarker_5, producing two divs and one script line.
	 */
	private void addCrosstabMarker(String aRefDataItem, Element aInsertAtParent, Map aCurrentMarkers, StringBuilder aJs) {
		Element htmlItem = DocumentHelper.createElement("HTMLItem");
		String marker = (String)aCurrentMarkers.get(aRefDataItem);
		if (marker == null) {
			marker = "adfRdiMarker_" + markerCount++;
			aCurrentMarkers.put(aRefDataItem, marker);
			aJs.append("reportSpecContainer.addMarker(new ReportSpecMarker('" + esc(aRefDataItem) +"','" + marker + "'));\n");
		}
		htmlItem.addElement("dataSource").addElement("staticValue").addCDATA("<div class=\"" + marker + "\" style=\"display:none\"></div>");
		aInsertAtParent.elements().add(0, htmlItem);
	}

	private void markupLists(Document aReportSpecDoc, StringBuilder aJs) {
		int listCount = 0;

		List lists = aReportSpecDoc.selectNodes("//list");
		Map markers = new HashMap();
		Iterator itor = lists.iterator();
		while (itor.hasNext()) {
			// The map is cleared per list, so markers are reused only within a single list.
			markers.clear();
			Element eachList = (Element) itor.next();
			eachList.addAttribute("rowsPerPage", "1000000"); // force a large number of rows per page

			listCount++;
			String listName = "List_" + listCount;
			String specName = eachList.attributeValue("name", "");

			aJs.append("reportSpecContainer = reportOutputUiController.addContainer(new ReportSpecContainer('")
				.append(listName).append("','")
				.append(esc(specName)).append("','list'));\n");

			// contents should be <div class="adfMarker_List_N" style="display:none"></div>;
			Element htmlItem = DocumentHelper.createElement("HTMLItem");
			htmlItem.addElement("dataSource").addElement("staticValue").addCDATA("<div class=\"adfMarker_" + listName + "\" style=\"display:none\"></div>");
			eachList.getParent().elements().add(eachList.getParent().elements().indexOf(eachList), htmlItem);  // insert marker just before the list in its parent.

			// Both listColumn and rowCell descendants are searched, and their data item values and
			// labels get markers keyed by refDataItem.
			List listColumns = eachList.selectNodes("descendant::listColumn|descendant::rowCell");
			Iterator listColumnItor = listColumns.iterator();
			while (listColumnItor.hasNext()) {
				Element eachListColumn = (Element) listColumnItor.next();

				List listDataItemRefs = eachListColumn.selectNodes("descendant::textItem/dataSource/dataItemValue|descendant::textItem/dataSource/dataItemLabel");
				Iterator listDataItemRefsItor = listDataItemRefs.iterator();
				while (listDataItemRefsItor.hasNext()) {
					Element eachListDataItemRef = (Element) listDataItemRefsItor.next();
					Element textItem = Util.getFirstAncestorOfType(eachListDataItemRef, "textItem");
					// htmlItem is reused here for each cell marker, since the list's own marker
					// has already been inserted.
					htmlItem = DocumentHelper.createElement("HTMLItem");
					String refDataItem = eachListDataItemRef.attributeValue("refDataItem");
					String marker = (String)markers.get(refDataItem);
					if (marker == null) {
						marker = "adfRdiMarker_" + markerCount++;
						markers.put(refDataItem, marker);
						aJs.append("reportSpecContainer.addMarker(new ReportSpecMarker('" + esc(refDataItem) +"','" + marker + "'));\n");
					}
					htmlItem.addElement("dataSource").addElement("staticValue").addCDATA("<div class=\"" + marker + "\" style=\"display:none\"></div>");
					// Each cell marker becomes the first child of the text item's parent, ahead of
					// the text item itself.
					textItem.getParent().elements().add(0, htmlItem);
				}
			}
		}
	}

	private void markupCharts(Document aReportSpecDoc, StringBuilder aJs) {
		// Only these six chart element types are searched, and only under pageBody/contents, so
		// charts elsewhere get no container.
		String[] chartElements = new String[] { "pieChart", "radarChart", "progressiveChart", "combinationChart", "bubbleChart", "threeDCombinationChart" };

		StringBuffer xpathQuery = new StringBuffer(128);
		String prefix = "//pageBody/contents/descendant::";
		for (int i = 0; i < chartElements.length; i++) {
			xpathQuery.append(prefix).append(chartElements[i]).append("|");
		}
		// Drops the trailing '|' left by the loop, leaving a union of six paths.
		xpathQuery.deleteCharAt(xpathQuery.length() - 1);
		log.debug("chart xpath query is : [" + xpathQuery.toString() + "]");

		List chartNodes = aReportSpecDoc.selectNodes(xpathQuery.toString());

		int chartCount = 0;
		Iterator chartItor = chartNodes.iterator();
		while (chartItor.hasNext()) {
			Element eachChart = (Element) chartItor.next();

			chartCount++;
			String chartName = "Chart_" + chartCount;
			String specName = eachChart.attributeValue("name", "");

			aJs.append("reportSpecContainer = reportOutputUiController.addContainer(new ReportSpecContainer('")
				.append(chartName).append("','")
				.append(esc(specName)).append("','chart'));\n");

			// contents should be <div class="adfMarker_Chart_N" style="display:none"></div>;
			Element htmlItem = DocumentHelper.createElement("HTMLItem");
			htmlItem.addElement("dataSource").addElement("staticValue").addCDATA("<div class=\"adfMarker_" + chartName + "\" style=\"display:none\"></div>");
			eachChart.getParent().elements().add(eachChart.getParent().elements().indexOf(eachChart), htmlItem);  // insert marker just before the chart in its parent.
		}
	}

	private void markupNamedBlocks(Document aReportSpecDoc, StringBuilder aJs) {
		int blockCount = 0;

		// Only blocks that carry a name attribute get a container; unnamed blocks are skipped.
		List blocks = aReportSpecDoc.selectNodes("//block[@name]");
		Iterator itor = blocks.iterator();
		while (itor.hasNext()) {
			Element eachBlock = (Element) itor.next();

			blockCount++;
			String blockName = "Block_" + blockCount;
			String specName = eachBlock.attributeValue("name", "");

			aJs.append("reportSpecContainer = reportOutputUiController.addContainer(new ReportSpecContainer('")
				.append(blockName).append("','")
				.append(esc(specName)).append("','block'));\n");

			Element htmlItem = DocumentHelper.createElement("HTMLItem");
			htmlItem.addElement("dataSource").addElement("staticValue").addCDATA("<div class=\"adfMarker_" + blockName + "\" style=\"display:none\"></div>");

			// Unlike the other types, a block's marker goes first inside its contents child; a
			// named block needs a contents child, or the resulting NullPointerException becomes a
			// failed result in processRequest.
			Element blockContents = (Element) eachBlock.selectSingleNode("contents");
			blockContents.elements().add(0, htmlItem);
		}
	}

	private StringBuilder addScriptInclude(StringBuilder aJs, String aScriptPath) {
		// Prefixes '/' so the path resolves from the server root.
		aJs.append("<script type=\"text/javascript\" src=\"/").append(aScriptPath).append("\"></script>\n");
		return aJs;
	}

	/**
	 * Escapes quotes, backslashes and control characters so names can sit inside the single-quoted
	 * JavaScript string literals built above.
	 */
	private static String esc(String aString) {
		return StringEscapeUtils.escapeJavaScript(aString);
	}
}
