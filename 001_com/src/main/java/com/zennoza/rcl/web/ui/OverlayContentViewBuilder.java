/*
 * Splits a folder's contents into a "Public Items" and a "My Items" category by matching each
 * node's parent folder path against the owner's root private folder path. The visits collect nodes
 * into one list. buildView walks the given folders with acceptVisible, then calls
 * getFolderViewCategories and sorts each category's items with the comparator from getComparator.
 */
package com.zennoza.rcl.web.ui;

import com.zennoza.rcl.core.AnalysisStudioReport;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.QueryStudioReport;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportGroup;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;
import com.zennoza.rcl.security.IRclUser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OverlayContentViewBuilder extends AbstractContentViewBuilder {

	private List nodes = new ArrayList();
	/**
	 * Only its root private folder path is read. It is dereferenced once per visible node, so it
	 * must be non-null whenever a visible node exists.
	 */
	private IRclUser folderOwner;
	
	public OverlayContentViewBuilder(IRclUser aUser){
		this.folderOwner = aUser;
	}
	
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
	/* (non-Javadoc)
	 * @see com.zennoza.rcl.web.ui.AbstractContentViewBuilder#buildView(java.util.List, com.zennoza.rcl.core.RclLocale)
	 */
	public List buildView(List aFolders, RclLocale aRclLocale) {
		ContentFolder folder = null;
		Iterator itor = aFolders.iterator();
		while(itor.hasNext()){
			// Each element must be a ContentFolder, or the cast throws ClassCastException.
			folder = (ContentFolder)itor.next();
			folder.acceptVisible(this,aRclLocale);
		}
		List categories = getFolderViewCategories(aRclLocale);
		sortCategoryItems(categories, getComparator(aRclLocale));
		return categories;
	}
	
	/**
	 * Loops through all nodes and separates them into Public and Private categories,
	 * using the owner's root private folder path.
	 */
	public List getFolderViewCategories( RclLocale aRclLocale ){
		
		List categories = new ArrayList(1);
		ContentViewCategory publicCategory = new ContentViewCategory( "Public Items" );
		ContentViewCategory privateCategory = new ContentViewCategory( "My Items" );
		
		IContentNode eachNode = null;
		Iterator itor = nodes.iterator();
		while(itor.hasNext()){
			eachNode = (IContentNode)itor.next();
			if(!eachNode.isHidden()){
				// StringUtils.contains is a substring test that returns false when either path is
				// null, so a null root path sends every node to Public Items. Example: a root path
				// of /p/7 and a parent path of /p/7/sales gives My Items. The match is not tied to
				// the start of the path.
				if(StringUtils.contains(eachNode.getParentFolder().getPath(),folderOwner.getRootPrivateContentFolderPath())){
					privateCategory.getItems().add(new ContentViewItem(eachNode,aRclLocale));
				}else{
					publicCategory.getItems().add(new ContentViewItem(eachNode,aRclLocale));
				}
			}
		}
		// Empty categories are left out, so the result holds zero, one or two categories, with the
		// public category before the private one.
		if(publicCategory.getItems().size() > 0){
			categories.add( publicCategory);
		}
		if(privateCategory.getItems().size() > 0){
			categories.add( privateCategory);
		}
		return categories;
	}
	protected Comparator getComparator(RclLocale aRclLocale) {
		return ContentViewItem.getByContentNodeNameComparator(aRclLocale);
	}
	/**
	 * @return the folderOwner
	 */
	public IRclUser getFolderOwner() {
		return folderOwner;
	}
	/**
	 * @param aFolderOwner the folderOwner to set
	 */
	public void setFolderOwner(IRclUser aFolderOwner) {
		this.folderOwner = aFolderOwner;
	}
}
