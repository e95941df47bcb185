/*
 * Groups the visible content nodes met during a visit into categories named by kind of report.
 * Plain reports and soft links share the "Report" label, profiles go under "Custom Profile", and
 * the two studio report kinds each get their own label. Every visit method funnels into
 * addReference, which fills a label-to-list map. getFolderViewCategories then turns each map entry
 * into one category, so all visits must come first.
 */
package com.zennoza.rcl.web.ui;

import com.zennoza.rcl.core.AnalysisStudioReport;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.QueryStudioReport;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ByReportTypeContentViewBuilder extends AbstractContentViewBuilder {

	/**
	 * Keyed by label. A label appears only once a visible node has been added to it, so an empty
	 * category is never produced.
	 */
	private Map nodesByReportType = new HashMap();
	
	public void visit(Report aReport, RclLocale aRclLocale){
		addReference( "Report", aReport);
	}
	public void visit(ReportProfile aProfile, RclLocale aRclLocale){
		addReference( "Custom Profile", aProfile);
	}
	public void visit(SoftLink aSoftLink, RclLocale aRclLocale){
		addReference("Report", aSoftLink);
	}
	public void visit(QueryStudioReport aQueryStudioReport, RclLocale aRclLocale){
		addReference("Query Studio Report", aQueryStudioReport);
	}
	public void visit(AnalysisStudioReport anAnalysisStudioReport, RclLocale aRclLocale){
		addReference( "Analysis Studio Report", anAnalysisStudioReport);
	}
	/**
	 * Groups a visible node under the given report type label.
	 */
	private void addReference(String aReportType, IContentNode aNode){
		if(!aNode.isHidden()){
			// Hidden nodes are dropped here, before they reach the map. The list for a label is
			// created on its first node and keeps nodes in visit order.
			List nodes = (List)nodesByReportType.get(aReportType);
			if(nodes == null){
				nodes = new ArrayList(6);
				nodesByReportType.put(aReportType, nodes);
			}
			nodes.add(aNode);
		}
	}
	public List getFolderViewCategories( RclLocale aRclLocale ){
		List categories = new ArrayList(nodesByReportType.size());
		String reportType = null;
		IContentNode childNode = null;
		Map.Entry entry = null; 
		// HashMap iteration order is unspecified, and unlike the by-source builder no sort
		// follows, so category order can vary between runs.
		Iterator reportItor = nodesByReportType.entrySet().iterator();
		while(reportItor.hasNext()){
			entry = (Map.Entry)reportItor.next();
			reportType = (String)entry.getKey();
			ContentViewCategory contentViewCategory = new ContentViewCategory( reportType );
			Iterator childItor = ((List)entry.getValue()).iterator();
			while(childItor.hasNext()){
				childNode = (IContentNode)childItor.next();
				contentViewCategory.getItems().add( new ContentViewItem( childNode, aRclLocale ));
			}
			categories.add( contentViewCategory );
		}
		return categories;
	}
	/**
	 * Supplies ContentViewItem's name-based item comparator for the caller's locale.
	 */
	protected Comparator getComparator(RclLocale aRclLocale) {
		return ContentViewItem.getByContentNodeNameComparator(aRclLocale);
	}
}
