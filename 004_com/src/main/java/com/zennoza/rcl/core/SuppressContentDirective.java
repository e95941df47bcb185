/*
 * Removes or hides one piece of report content located by a ContentLocator: a list column, a
 * crosstab row or column, a chart category or series, or any nodes matching a raw xpath.
 * applyToReport chooses the branch from contentType, and a null type is treated as a list column
 * there, in summaryRowDirty and in the XML form. For list columns, a requested delete is
 * downgraded to a hide when other items reference the column. The directive is also bound via JAXB
 * annotations and equality-comparable on target, isDelete and contentType.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.config.EnumerationAdapter;
import com.zennoza.rcl.crn.reportspec.AbstractCrnChart;
import com.zennoza.rcl.crn.reportspec.CrnCrosstab;
import com.zennoza.rcl.crn.reportspec.CrnList;
import com.zennoza.rcl.crn.reportspec.QueryItemRef;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;
import org.dom4j.Node;

@XmlRootElement
public class SuppressContentDirective implements IContentManipulationDirective, Serializable {

	private static final Log log = LogFactory.getLog(SuppressContentDirective.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Locates the content: container xpath and reference item for typed suppression, raw xpath for
	 * the generic case.
	 */
	private ContentLocator target;
	/**
	 * true requests removal, false hiding; list columns may still be downgraded to hiding at apply
	 * time.
	 */
	private boolean isDelete;
	private ModifiableContentTypeEnum contentType;

	public SuppressContentDirective(ContentLocator aTarget, boolean aIsDelete, ModifiableContentTypeEnum aContentType) {
		target = aTarget;
		isDelete = aIsDelete;
		contentType = aContentType;
	}

	public SuppressContentDirective() {

	}

	public String getType() {
		return ContentDirectiveTypeEnum.SUPPRESS.getName();
	}

	public ContentDirectiveTypeEnum getEnumType() {
		return ContentDirectiveTypeEnum.SUPPRESS;
	}

	/**
	 * Each branch reports success differently: list and crosstab need at least one matching
	 * container and every omit to succeed; chart branches return the last removal result; the
	 * generic branch needs one or more omitted nodes.
	 */
	public boolean applyToReport(CrnReport aReport) {
		if (ModifiableContentTypeEnum.LIST_COLUMN.equals(contentType) || contentType == null) {// a missing content type means a list column
			log.debug("applying content suppression for column [" + target.getRefItemName() + "] for container [" + target.getContainerXpath() + "]");
			boolean success = true;
			// Every list matching the container xpath is processed, but the dependency check
			// inside reads only the list getListObject returns.
			List<CrnList> targets = aReport.getListObjects(target.getContainerXpath());
			for (Iterator<CrnList> itor = targets.iterator(); itor.hasNext();) {
				CrnList crnList = itor.next();
				boolean shouldDelete = isDelete;
				if (isDelete && hasDependentQueryItem(aReport)) {
					shouldDelete = false;
					log.debug("Downgrading [" + target.getRefItemName() + "] to hide instead of delete.  Deleting it would cause an invalid report as it has items that depend on it.  If this should truly be deleted, ensure that you also first delete the antecedent query item");
				}
				success &= crnList.omitContent(target.getRefItemName(), shouldDelete);
			}
			return success && (targets.size() > 0);
		} else if (ModifiableContentTypeEnum.CROSSTAB.equals(contentType)) {
			log.debug("applying content suppresion for crosstab column/row [" + target.getRefItemName() + "] for container [" + target.getContainerXpath() + "]");
			boolean success = true;
			// Crosstabs get isDelete unchanged; no dependency check is made here.
			List<CrnCrosstab> targets = aReport.getCrosstabObjects(target.getContainerXpath());
			for (Iterator<CrnCrosstab> itor = targets.iterator(); itor.hasNext();) {
				CrnCrosstab crnCrosstab = itor.next();
				success &= crnCrosstab.omitContent(target.getRefItemName(), isDelete);
			}
			return success && (targets.size() > 0);
		} else if (ModifiableContentTypeEnum.CHART_CATEGORY.equals(contentType)) {
			log.debug("applying content suppresion for chart category [" + target.getRefItemName() + "] for container [" + target.getContainerXpath() + "]");
			// success starts false and each removal overwrites it, so the outcome is that of the
			// last removeCategory call; no matching chart or category gives false.
			boolean success=false;
			AbstractCrnChart[] chartObjects = aReport.getChartObjects();
			for (int i = 0; i < chartObjects.length; i++) {
				if (chartObjects[i].getXpath().equals(target.getContainerXpath())){
					for (Iterator iterator = chartObjects[i].getCategories().getQueryItemRefsAsFlatList().iterator(); iterator.hasNext();) {
						QueryItemRef queryItemRef = (QueryItemRef) iterator.next();
						// With a reference item set, only the matching category is removed.
						// Without one, every category reference in the chart is removed.
						if (target.getRefItemName()!=null){
							if (target.getRefItemName().equals(queryItemRef.getRefItem()))
								success=chartObjects[i].removeCategory(target.getRefItemName());
						}
						else{
							success=chartObjects[i].removeCategory(queryItemRef.getRefItem());
						}
					}
				}
			}
			return success;
		} else if (ModifiableContentTypeEnum.CHART_SERIES.equals(contentType)) {
			log.debug("applying content suppresion for chart series [" + target.getRefItemName() + "] for container [" + target.getContainerXpath() + "]");
			// Same scheme as chart categories, applied to the series query item refs.
			boolean success=false;
			AbstractCrnChart[] chartObjects = aReport.getChartObjects();
			for (int i = 0; i < chartObjects.length; i++) {
				if (chartObjects[i].getXpath().equals(target.getContainerXpath())){
					for (Iterator iterator = chartObjects[i].getSeries().getQueryItemRefsAsFlatList().iterator(); iterator.hasNext();) {
						QueryItemRef queryItemRef = (QueryItemRef) iterator.next();
						if (target.getRefItemName()!=null){
							if (target.getRefItemName().equals(queryItemRef.getRefItem()))
								success=chartObjects[i].removeSeries(target.getRefItemName());
						}
						else{
							success=chartObjects[i].removeSeries(queryItemRef.getRefItem());
						}
					}
				}
			}
			return success;
		} else if (ModifiableContentTypeEnum.GENERIC.equals(contentType))
		{
			// Skips the container and reference item and omits whatever the raw xpath matches
			// anywhere in the report.
			int omissions = aReport.omitContent(target.getRawXpath());
			log.debug("omitted [" + omissions + "] for xpath [" + target.getRawXpath() + "]");
			return omissions > 0;
		} else {
			// Any other content type is reported as not applied.
			return false;
		}
	}

	/**
	 * Uses the same condition as the list branch of applyToReport, so a null contentType also
	 * answers true.
	 */
	public boolean summaryRowDirty() {
		return ModifiableContentTypeEnum.LIST_COLUMN.equals(contentType) || contentType == null;
		
	}

	/**
	 * Any node referencing the item counts as a dependency, regardless of how many there are.
	 */
	private boolean hasDependentQueryItem(CrnReport aReport) {
		CrnList list = aReport.getListObject(target.getContainerXpath());
		List<Node> references = list.getDependentReferences(target.getRefItemName());
		return references.size() > 0;
	}

	@XmlElement
	public ContentLocator getTarget() {
		return target;
	}

	public void setTarget(ContentLocator aTarget) {
		target = aTarget;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean aDelete) {
		isDelete = aDelete;
	}

	public Element toDomElement(Branch aParent) {
		// A null contentType is written as the list-column name, matching how applyToReport treats
		// it.
		return aParent.addElement("suppressContent").addAttribute("container", target.getContainerXpath()).addAttribute("refItemName", target.getRefItemName()).addAttribute("xpath", target.getRawXpath()).addAttribute("isDelete", Boolean.toString(isDelete)).addAttribute("contentType", contentType == null ? ModifiableContentTypeEnum.LIST_COLUMN.getName() : contentType.getName());
	}

	@XmlJavaTypeAdapter(EnumerationAdapter.class)
	public ModifiableContentTypeEnum getContentType() {
		return contentType;
	}

	public void setContentType(ModifiableContentTypeEnum aContentType) {
		contentType = aContentType;
	}

	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (anObject == null || getClass() != anObject.getClass()) {
			return false;
		}

		SuppressContentDirective that = (SuppressContentDirective) anObject;

		if (isDelete != that.isDelete) {
			return false;
		}
		if (contentType != null ? !contentType.equals(that.contentType) : that.contentType != null) {
			return false;
		}
		if (target != null ? !target.equals(that.target) : that.target != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields equals uses, with multiplier 29. Example: null target,
		// isDelete true, null contentType gives 29*0+1 = 1, then 29*1+0 = 29.
		int result = target != null ? target.hashCode() : 0;
		result = 29 * result + (isDelete ? 1 : 0);
		result = 29 * result + (contentType != null ? contentType.hashCode() : 0);
		return result;
	}
}
