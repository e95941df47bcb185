/*
 * Builds a single uncategorized view. Every visit appends its node, including report groups, to
 * one list. getFolderViewCategories later copies the visible nodes into one category, titled from
 * the Spring message source in the caller's locale.
 */
package com.zennoza.rcl.web.ui;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.core.AnalysisStudioReport;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.QueryStudioReport;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportGroup;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.MessageSource;

public class FlatContentViewBuilder extends AbstractContentViewBuilder {

	/**
	 * Holds every visited node in visit order, hidden or not. Visibility is checked only when the
	 * category is built.
	 */
	private List nodes = new ArrayList();
	
	public void visit(Report aReport, RclLocale aRclLocale){
		nodes.add( aReport );
	}
	public void visit(ReportProfile aProfile, RclLocale aRclLocale){
		nodes.add( aProfile );
	}
	public void visit(SoftLink aSoftLink, RclLocale aRclLocale){
		nodes.add( aSoftLink );
	}
	public void visit(QueryStudioReport aQueryStudioReport, RclLocale aRclLocale){
		nodes.add( aQueryStudioReport );
	}
	public void visit(AnalysisStudioReport anAnalysisStudioReport, RclLocale aRclLocale){
		nodes.add( anAnalysisStudioReport );
	}
	public void visit(ReportGroup aGroup, RclLocale aRclLocale){
		nodes.add( aGroup );
	}
	/**
	 * Puts all visible nodes into a single localized category.
	 */
	public List getFolderViewCategories( RclLocale aRclLocale ){
		
		// The bean is fetched from the application context on each call.
		MessageSource localizedStrings = (MessageSource)RclAppContext.getAppContext().getBean("messageSource");
		
		List categories = new ArrayList(1);
		// MessageSource.getMessage without a default message throws NoSuchMessageException when
		// folderContents.allItems cannot be resolved, so the key must exist in the message
		// bundles.
		ContentViewCategory flatCategory = new ContentViewCategory( localizedStrings.getMessage("folderContents.allItems", new Object[]{}, aRclLocale.getJavaLocale() ));
		IContentNode eachNode = null;
		Iterator itor = nodes.iterator();
		while(itor.hasNext()){
			eachNode = (IContentNode)itor.next();
			if(!eachNode.isHidden()){
				flatCategory.getItems().add(new ContentViewItem(eachNode,aRclLocale));
			}
		}
		// The one category is returned even when it holds no items, so the result always has
		// exactly one element.
		categories.add( flatCategory);
		return categories;
	}
	protected Comparator getComparator(RclLocale aRclLocale) {
		return ContentViewItem.getByContentNodeNameComparator(aRclLocale);
	}
}
