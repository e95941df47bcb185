/*
 * Suppresses a set of list columns, named by reference item, in every list matching one container
 * xpath. Each column is deleted outright when that leaves the report valid; otherwise it is only
 * hidden. applyToReport sorts the names through validateDependentColumn, which uses
 * getDependentQueryItems to find the data items that reference a column. A column stays deletable
 * only if everything depending on it is also being suppressed and can itself be deleted. getTarget
 * folds the names into one ContentLocator for logging and XML.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.reportspec.CrnList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;
import org.dom4j.Node;

@XmlRootElement
public class SuppressColumnsDirective extends AbstractContentDirective {

	private List<String> refItemNames = new ArrayList<String>();
	/**
	 * Xpath selecting the list containers the columns live in; also used to find the single list
	 * consulted for dependencies.
	 */
	private String containerXpath;

	public static final Log log = LogFactory.getLog(SuppressColumnsDirective.class);

	public SuppressColumnsDirective(List<String> aRefItemNames, String aContainerXpath) {
		refItemNames = aRefItemNames;
		containerXpath = aContainerXpath;
	}

	public String getType() {
		return null;
	}

	public ContentDirectiveTypeEnum getEnumType() {
		return ContentDirectiveTypeEnum.SUPPRESS;
	}

	/**
	 * Joins the names with "|" in list order, e.g. [A, B, C] gives "A|B|C"; an empty list gives
	 * "".
	 */
	public ContentLocator getTarget() {
		ContentLocator concatLocator = new ContentLocator();
		concatLocator.setContainerXpath(containerXpath);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < refItemNames.size(); i++) {
			if (i != 0) {
				builder.append("|");
			}
			builder.append(refItemNames.get(i));
		}
		concatLocator.setRefItemName(builder.toString());
		return concatLocator;

	}
	
	public List<String> getRefItemNames() {
		return refItemNames;
	}

	/**
	 * Returns true only if at least one list matched and every omitContent call succeeded.
	 */
	public boolean applyToReport(CrnReport aReport) {

		log.debug("applying content suppression for columns [" + getTarget().getRefItemName() + "] for container [" + containerXpath + "]");
		boolean success = true;
		List<CrnList> targets = aReport.getListObjects(containerXpath);
		for (CrnList list : targets) {
			// Each name goes into exactly one of deletions or hides, decided per name but
			// recomputed for every matched list.
			List<String> deletions = new ArrayList<String>();
			List<String> hides = new ArrayList<String>();
			for (String refItemName : refItemNames) {
				boolean shouldDelete = validateDependentColumn(aReport, refItemName);
				if (shouldDelete) {
					deletions.add(refItemName);
				} else {
					hides.add(refItemName);
				}
			}
			// Hides are applied before deletions.
			success &= list.omitContent(hides, false, true);
			success &= list.omitContent(deletions, true, true);
		}
		return success && (targets.size() > 0);
	}

	/**
	 * Recursive decision: a column with no dependents is deleted. If every dependent name is also
	 * in refItemNames, it is deleted only when each of those dependents is deletable too.
	 * Otherwise it is hidden. Example with refItemNames [A, B]: A referenced by B, B referenced by
	 * nothing, gives B deleted and then A deleted. If A were also referenced by C, A would be
	 * hidden.
	 */
	private boolean validateDependentColumn(CrnReport aReport, String refItemName) {
		List<String> dependentNodeNames = getDependentQueryItems(aReport, refItemName);
		boolean shouldDelete = true;

		if (dependentNodeNames.size() > 0) {
			// The comparison is by size, and intersection keeps the smaller count of each name. A
			// dependent listed twice but named once in refItemNames therefore makes the sizes
			// differ, and the column is hidden.
			Collection<String> overlap =  CollectionUtils.intersection(dependentNodeNames, refItemNames);
			if (overlap.size() == dependentNodeNames.size()) {				
				for (String antecedent : overlap) {
					log.debug("+- Testing [" + refItemName + "] because it's antecedent query item [" + antecedent + "] is also being deleted.");
					//if an antecedent cannot be deleted, this column must be hidden instead
					if (!validateDependentColumn(aReport, antecedent)) {
						shouldDelete = false;
						break;
					}
				}
			} else {
				log.debug("vv Downgrading [" + refItemName + "] to hide instead of delete.  Deleting it would cause an invalid report as it has items that depend on it.  If this should truly be deleted, ensure that you also first delete the antecedent query item");
				shouldDelete = false;
			}
		} else {
			log.debug("-- Adding [" + refItemName + "] to list of deleted columns");
			shouldDelete = true;
		}
		return shouldDelete;
	}

	/**
	 * Writes one refItemName child per name and tags the element with the list-column content
	 * type.
	 */
	public Element toDomElement(Branch aBranch) {
		String xpath = getTarget().getContainerXpath();
		Element e = aBranch.addElement("suppressContent").addAttribute("container", xpath).addAttribute("contentType", ModifiableContentTypeEnum.LIST_COLUMN.getName());
		for (String refItemName : refItemNames) {
			e.addElement("refItemName").addAttribute("name", refItemName);
		}
		return e;
	}

	/**
	 * Dependencies are read from the one list returned by getListObject for containerXpath, even
	 * when applyToReport processes several lists.
	 */
	private List<String> getDependentQueryItems(CrnReport aReport, String aRefItemName) {
		CrnList list = aReport.getListObject(containerXpath);
		List<Node> nodes = list.getDependentReferences(aRefItemName);
		List<String> nodeNames = new ArrayList<String>();
		if (nodes.size() > 0) {
			for (Node node : nodes) {
				// Each referencing node is named by its enclosing dataItem's name attribute.
				Node ancestor = node.selectSingleNode("ancestor::dataItem/@name");
				if (ancestor != null) { 
					log.debug("dependency--> " + ancestor.getText());
					nodeNames.add(ancestor.getText());
				} else {
					// A reference with no enclosing dataItem is recorded as "detailFilter", which
					// counts as overlap only if that exact name is in refItemNames.
					nodeNames.add("detailFilter");
				}
			}
		}
		return nodeNames;

	}

}
