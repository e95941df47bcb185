/*
 * Groups content nodes under the report they derive from: a report under itself, a profile under
 * its target report, and a soft link under the target report of its target profile. addReference
 * fills a map keyed by that Report. getFolderViewCategories then emits one category per visible
 * report and sorts the categories by name.
 */
package com.zennoza.rcl.web.ui;

import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;
import com.zennoza.rcl.service.RclLocaleCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BySourceReportContentViewBuilder extends AbstractContentViewBuilder {

	private Map nodesBySourceReport = new HashMap();
	
	public void visit(Report aReport, RclLocale aRclLocale){
		addReference( aReport, aReport);
	}
	public void visit(ReportProfile aProfile, RclLocale aRclLocale){
		addReference(  aProfile.getTargetReport(), aProfile);
	}
	public void visit(SoftLink aSoftLink, RclLocale aRclLocale){
		addReference(  aSoftLink.getTargetProfile().getTargetReport(), aSoftLink);
	}

	/**
	 * Groups a node under its source report.
	 */
	private void addReference(Report aReport, IContentNode aNode){
		// No hidden check is made on the node here, so hidden profiles and links still land in
		// their report's list. Only the report key is tested for visibility later.
		List nodes = (List)nodesBySourceReport.get(aReport);
		if(nodes == null){
			nodes = new ArrayList(6);
			nodesBySourceReport.put(aReport, nodes);
		}
		nodes.add(aNode);
	}
	public List getFolderViewCategories( RclLocale aRclLocale ){
		List categories = new ArrayList(nodesBySourceReport.size());
		Report report = null;
		IContentNode childNode = null;
		Map.Entry entry = null; 
		Iterator reportItor = nodesBySourceReport.entrySet().iterator();
		while(reportItor.hasNext()){
			entry = (Map.Entry)reportItor.next();
			report = (Report)entry.getKey();
			if(!report.isHidden()){
				// The category title uses the system default locale rather than aRclLocale, while
				// the items below are built with aRclLocale.
				ContentViewCategory contentViewCategory = new ContentViewCategory( report.getName(RclLocaleCache.getSystemDefaultLocale()) );
				Iterator childItor = ((List)entry.getValue()).iterator();
				while(childItor.hasNext()){
					childNode = (IContentNode)childItor.next();
					contentViewCategory.getItems().add( new ContentViewItem( childNode, aRclLocale ));
				}
				categories.add( contentViewCategory );
			}
		}
		// Sorting by name gives a stable category order even though the HashMap iterates in no
		// fixed order.
		Collections.sort( categories, ContentViewCategory.ByContentViewNameComparator );
		return categories;
	}
	protected Comparator getComparator(RclLocale aRclLocale) {
		return ContentViewItem.getByContentNodeNameComparator(aRclLocale);
	}
}
