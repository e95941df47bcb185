/*
 * Serves folder and file chooser dialogs over the report server content store. In the ext.display
 * mode it lists the direct children of one path as a JSON array for one tree level. Otherwise it
 * runs a batch of searches and orders every folder, package and content result by path components
 * in a sorted set, so ancestors come first. It then links the results into a FolderHierarchyNode
 * tree keyed by repository path. The batch is a short subtree search unless the start path is an
 * ancestor of the temp-folder root. Failures are logged and rethrown unchecked.
 */
package com.zennoza.rcl.web.util;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zalvaza.cogfusion.IQueryReply;
import com.zalvaza.cogfusion.IQueryRequest;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IContent;
import com.zalvaza.cogfusion.content.IFolder;
import com.zalvaza.cogfusion.content.IPackage;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CrnDialogAction extends AbstractExtAction {

	private static final Log log = LogFactory.getLog(CrnDialogAction.class);


	@Override
	protected boolean isReadOnlyAction() {
		return true;
	}

	@Override
	public ActionForward executeAction(final IActionContext aContext) {
		try {
			CrnDialogForm form = (CrnDialogForm)aContext.getForm();
			CrnSettingsAndCredentials crnSettingsAndCredentials = form.getCrnSettingsAndCredentials();       
			// One facade is created per request from the form's credentials, and both modes query
			// through it.
			CrnFacade crnFacade = new CrnFacade(crnSettingsAndCredentials);
			// In ext.display mode the JSON for one tree level is written straight to the response,
			// so no forward is returned.
			if("ext.display".equals(aContext.getMapping().getParameter())){
				writeExtTreeResponse(crnFacade, aContext);
				return null;
			}
			// find all of the folders, sort them, and then build up a tree
			List<IQueryRequest> queryRequests = createSearchRequests(form.getStartFromPath(),crnFacade);
			if (log.isDebugEnabled()) {
				StringBuffer list = new StringBuffer(256);
				list.append("List of optimized requests:");
				for( IQueryRequest eachRequest : queryRequests ) {
					list.append("\n\t" + eachRequest.getSearch());
				}
				log.debug(list);
			}
			log.debug("Begin query");
			// All searches go out in a single queryMultiple call. The order of the replies does
			// not matter, because the sorted set below reorders every result.
			List<IQueryReply> queryResults = crnFacade.getContentManagerService().queryMultiple(queryRequests);
			log.debug("End query");
			
			// Orders paths component by component. Names compare case-insensitively first, then
			// case-sensitively, then by object type. A path that is a prefix of another sorts
			// first, so A/B precedes A/B/C. The TreeSet keeps one entry for paths that compare
			// equal, so an object returned by several overlapping searches is stored once.
			final SortedSet foldersWithPaths = new TreeSet(new Comparator() {
				public int compare(Object aLhs, Object aRhs) {
					FolderAndRepositoryPath lhs = (FolderAndRepositoryPath)aLhs;
					FolderAndRepositoryPath rhs = (FolderAndRepositoryPath)aRhs;

					ContentStorePath[] lhsComponentPaths = lhs.contentStorePath.getAllComponentPaths();
					ContentStorePath[] rhsComponentPaths = rhs.contentStorePath.getAllComponentPaths();

					for (int i=0; i < lhsComponentPaths.length; i++) {
						String lhsComponentName  = lhsComponentPaths[i].getName();
						String rhsComponentName = "";
						if (i < rhsComponentPaths.length) {
							rhsComponentName = rhsComponentPaths[i].getName();
						} else {
							// rhs ran out of components while all earlier ones matched, so rhs is
							// a prefix of lhs and must sort first.
							return 1;
						}
						int cmpResult = lhsComponentName.compareToIgnoreCase(rhsComponentName);
						if (cmpResult == 0) {
							// This tie-break keeps names that differ only in case apart instead of
							// merging them. For example, "Sales" sorts before "sales" because 'S'
							// is 83 and 's' is 115.
							cmpResult = lhsComponentName.compareTo(rhsComponentName);
						}
						if (cmpResult == 0) {
							cmpResult = String.valueOf(lhsComponentPaths[i].getCrnObjectType()).compareTo(String.valueOf(rhsComponentPaths[i].getCrnObjectType()));
						}
						if (cmpResult != 0) {
							return cmpResult;
						}
					}
					// Every lhs component matched. Equal lengths mean the same path; otherwise lhs
					// is a proper prefix of rhs and sorts first.
					if (lhsComponentPaths.length == rhsComponentPaths.length) {
						return 0;
					} else {
						return -1;
					}
				}
			});

			int folderTotal = 0;

			for( IQueryReply eachReply : queryResults ) {
				List<IBaseClass> results = eachReply.getQueryResult();
				for( IBaseClass eachResult : results ) {
					// Only folders, contents and packages become tree entries; any other class
					// returned by the searches is dropped.
					if (eachResult instanceof IFolder || eachResult instanceof IContent || eachResult instanceof IPackage) {
						foldersWithPaths.add(new FolderAndRepositoryPath(eachResult));
					} else {
						log.debug("ignoring result [" + eachResult + "]");
					}
				}
			}

			log.debug("total number of folders and packages = " + folderTotal);
			log.debug("processing folders and packages");
			
			Iterator folderIter = foldersWithPaths.iterator();
			// The first element in sort order becomes the root, and it precedes all of its own
			// descendants because prefixes sort first. An empty set makes next() throw
			// NoSuchElementException, which the outer catch rethrows as a RuntimeException.
			FolderAndRepositoryPath eachResult = (FolderAndRepositoryPath)folderIter.next();
			FolderHierarchyNode root = new FolderHierarchyNode(null, eachResult.folder.getDefaultName(), eachResult.folder.getSearchPath());
			Map nodesByRepositoryPath = new HashMap();
			nodesByRepositoryPath.put(eachResult.contentStorePath.getValue(), root);
			while (folderIter.hasNext()) {
				eachResult = (FolderAndRepositoryPath)folderIter.next();
				
				// The sort order places each parent before its children, so the parent's node is
				// already in the map under the parent path's value. A result whose parent path was
				// not among the results has no entry here.
				FolderHierarchyNode parentNode = (FolderHierarchyNode)nodesByRepositoryPath.get(eachResult.contentStorePath.getParent().getValue());
				if (eachResult.folder != null) {
					try {
						FolderHierarchyNode newNode = parentNode.createChild(eachResult.folder.getDefaultName(), eachResult.folder.getSearchPath());
						// Registers the new node so that deeper results can find it as their
						// parent.
						nodesByRepositoryPath.put(eachResult.contentStorePath.getValue(), newNode);
					} catch (Exception e) {
						log.error("exception occurred [" + e.getMessage() + "]", e);
						throw new RuntimeException(e);
					}
				}
			}
			form.setRootFolder(root);
			log.debug("calling other actions");
			// The dialog type selects both the forward and the action used to fetch a node's
			// details. Any other type ends in IllegalStateException, which the outer catch wraps
			// again.
			if( "fileChooser".equals(form.getDialogType()) ) {
				form.setFetchNodeDetailsAction("/secure/actions/getCrnFolderContents.do");
				return aContext.getMapping().findForward("fileChooserDialog");
			} else if( "folderChooser".equals(form.getDialogType()) ) {
				form.setFetchNodeDetailsAction("/secure/blank.html");
				return aContext.getMapping().findForward("folderChooserDialog");
			}
			throw new IllegalStateException("FolderHierarchySelectionAction doesn't support dialog type of [" + form.getDialogType() + "]");
		} catch (Exception e) {
			log.error("exception occurred [" + e.getMessage() + "]", e);
			throw new RuntimeException(e);
		}    
	}

	private FolderHierarchyNode addParentNode(Map aNodesByRepositoryPath, String aParentName, String aParentPath) {
		FolderHierarchyNode parent = null;
		ContentStorePath parentPath = new ContentStorePath(aParentPath);
		FolderHierarchyNode parentParent = null;
		parentParent = (FolderHierarchyNode)aNodesByRepositoryPath.get(parentPath.getParent().getValue());
		if (parentParent == null) {
			parentParent = addParentNode(aNodesByRepositoryPath, parentPath.getParent().getName(), parentPath.getParent().getValue());
		}
		parent = parentParent.createChild(aParentName, aParentPath);
		aNodesByRepositoryPath.put(aParentPath, parent);
		return parent;
	}

	/**
	 * Builds the batch of content-store searches, each requesting name, search path, store id and
	 * object class. When canOptimizeSearchRequest accepts the base path, it walks from the
	 * temp-folder root up to the base path's depth, adds several searches per level, and finishes
	 * with /content. Otherwise it asks for every folder and package below the base, plus the base
	 * itself.
	 */
	private List<IQueryRequest> createSearchRequests(String aBaseSearchPath,CrnFacade aCrnFacade) {
		ArrayList<IQueryRequest> requests = new ArrayList<IQueryRequest>();
		IPropEnumFactory propEnum = aCrnFacade.getCognosSession().getFactory().propEnum();
		List<IPropEnum> properties = Arrays.asList(propEnum.DefaultName(), propEnum.SearchPath(), propEnum.StoreID(), propEnum.ObjectClass());

		ContentStorePath basePath = new ContentStorePath(aBaseSearchPath); 

		if (canOptimizeSearchRequest(basePath.toString())) {
			ContentStorePath rclPath = RclEnvironment.getContentStoreRootForTempFolders();
			// The temp-folder root gets no plain search of its own; only its ancestors do, on
			// later passes. The derived searches below are still added for the root.
			boolean isTempFolder = true;
			boolean hasPackage = false;
			do {
				if (!rclPath.isContent()) {
					String objectType = rclPath.getCrnObjectType();

					// Pairs each level with the other container type: a folder level pairs with
					// package, and any other type pairs with folder.
					String otherObjectType = "folder";

					if (objectType.equals(otherObjectType)) {
						otherObjectType = "package";
					}
					String searchPath = rclPath.toString();

					IQueryRequest request = null;

					if (!isTempFolder) {
						request = aCrnFacade.getCognosSession().getFactory().newQueryRequest();
						request.setProperties(properties);
						request.setSearch(searchPath);
						requests.add(request);				
					} else isTempFolder = false;

					// Rewrites the last '=' in the path as '!=', keeping any text after it, so
					// "a=b" becomes "a!=b". A path with no '=' is used unchanged. The next three
					// searches use this rewritten path.
					int pos = searchPath.lastIndexOf("=");

					if (pos != -1) {
						searchPath = searchPath.substring(0, pos) + "!=";
						if ((pos+1) < rclPath.toString().length()) 
							searchPath = searchPath + rclPath.toString().substring(pos+1);
					} 

					request = aCrnFacade.getCognosSession().getFactory().newQueryRequest();
					request.setProperties(properties);
					request.setSearch(searchPath);
					requests.add(request);

					request = aCrnFacade.getCognosSession().getFactory().newQueryRequest();
					request.setProperties(properties);
					request.setSearch(searchPath + "//" + objectType);
					requests.add(request);

					request = aCrnFacade.getCognosSession().getFactory().newQueryRequest();
					request.setProperties(properties);
					request.setSearch(searchPath + "//" + otherObjectType);
					requests.add(request);

					ContentStorePath parentPath = rclPath.getParent();

					// These three searches start from the parent level: its direct children of the
					// other type, then their descendants of this level's type, then their
					// descendants of the other type.
					request = aCrnFacade.getCognosSession().getFactory().newQueryRequest();
					request.setProperties(properties);
					request.setSearch(parentPath.getValue() + "/" + otherObjectType);
					requests.add(request);

					request = aCrnFacade.getCognosSession().getFactory().newQueryRequest();
					request.setProperties(properties);
					request.setSearch(parentPath.getValue() + "/" + otherObjectType + "//" + objectType);
					requests.add(request);

					request = aCrnFacade.getCognosSession().getFactory().newQueryRequest();
					request.setProperties(properties);
					request.setSearch(parentPath.getValue() + "/" + otherObjectType + "//" + otherObjectType);
					requests.add(request);

				}
				// Moves up one level. The loop stops at the top, or once the path is shallower
				// than the base path, so the base depth itself is still processed.
				rclPath = rclPath.getParent();
			} while ((rclPath != null) && (rclPath.getNumberOfAncestors() >= basePath.getNumberOfAncestors()));

			IQueryRequest contentQuery = aCrnFacade.getCognosSession().getFactory().newQueryRequest();
			contentQuery.setProperties(properties);
			// Added once, after the walk, so the top of the content store is always part of the
			// optimized batch.
			contentQuery.setSearch("/content");
			requests.add(contentQuery);
			return requests;
		}

		// Fallback batch: all folders and packages anywhere below the base path, plus the base
		// object itself.
		IQueryRequest folderRequest = aCrnFacade.getCognosSession().getFactory().newQueryRequest();
		folderRequest.setProperties(properties);
		folderRequest.setSearch(basePath.toString() + "//folder");
		requests.add(folderRequest);

		IQueryRequest packageRequest = aCrnFacade.getCognosSession().getFactory().newQueryRequest();
		packageRequest.setProperties(properties);
		packageRequest.setSearch(basePath.toString() + "//package");
		requests.add(packageRequest);

		IQueryRequest baseRequest = aCrnFacade.getCognosSession().getFactory().newQueryRequest();
		baseRequest.setProperties(properties);
		baseRequest.setSearch(basePath.toString());
		requests.add(baseRequest);

		return requests;
	}

	/**
	 * Accepts the base path only when it is no deeper than the temp-folder root and not equal to
	 * it as a string. After the root is lifted to the same depth, every component pair from there
	 * up to depth zero must match on both name and object type.
	 */
	public boolean canOptimizeSearchRequest(String aSearchPath) {
		boolean canOptimize = false;

		ContentStorePath searchPath = new ContentStorePath(aSearchPath);
		ContentStorePath systemPath = RclEnvironment.getContentStoreRootForTempFolders();		

		log.debug("Base Path = " + searchPath.toString());
		log.debug("RCL Path =  " + systemPath.toString());

		int numSearchPath = searchPath.getNumberOfAncestors();
		int numSystemPath = systemPath.getNumberOfAncestors();

		// For example, a base with 1 ancestor and a temp root with 3 is compared after lifting the
		// root two levels. A base with 4 ancestors is rejected at once.
		if ( (numSearchPath > numSystemPath) || (searchPath.toString().equals(systemPath.toString())) ) canOptimize = false;
		else { 
			while (numSystemPath > numSearchPath) {
				systemPath = systemPath.getParent();
				numSystemPath = systemPath.getNumberOfAncestors();
			}

			while ((searchPath != null) && (systemPath != null)) {
				// canOptimize is set only when the walk reaches depth zero with every pair
				// matching. The first mismatch breaks out of the loop and leaves it false.
				if ( (searchPath.getName().equals(systemPath.getName())) && (searchPath.getCrnObjectType().equals(systemPath.getCrnObjectType())) ){
					if (searchPath.getNumberOfAncestors() == 0) canOptimize = true;	
				} else break;

				searchPath = searchPath.getParent();
				systemPath = systemPath.getParent();
			} 
		}

		return canOptimize;
	}



	/**
	 * Pairs a search result with its parsed content-store path, which both the comparator and the
	 * node map rely on. equals and hashCode cover both fields.
	 */
	private static class FolderAndRepositoryPath {
		IBaseClass folder;
		ContentStorePath contentStorePath;
		public FolderAndRepositoryPath(IBaseClass aFolder) {
			this.folder = aFolder;
			this.contentStorePath = new ContentStorePath(aFolder.getSearchPath());
		}


		public String toString() {
			return this.folder.getSearchPath();
		}

		public boolean equals(Object anObject) {
			if (this == anObject)
				return true;
			if ((anObject == null) || (getClass() != anObject.getClass())) {
				return false;
			} else {
				FolderAndRepositoryPath that = (FolderAndRepositoryPath)anObject;

				if (this.contentStorePath != null ? !this.contentStorePath.equals(that.contentStorePath) : that.contentStorePath != null)
					return false;
				if (this.folder != null ? !this.folder.equals(that.folder) : that.folder != null)
					return false;

				return true;
			}

		}

		public int hashCode() {
			int result;
			result = (this.folder != null) ? this.folder.hashCode() : 0;
			result = (29 * result) + (this.contentStorePath != null ? this.contentStorePath.hashCode() : 0);
			return result;
		}
	}


	private void writeExtTreeResponse(CrnFacade aCrnFacade, IActionContext aContext) {    
		
		CrnDialogForm form = (CrnDialogForm)aContext.getForm();

		// Builds the search string from folder path in tree and the file types being asked.
		//Defaults to listing all objects directly under folder path if no file type is specified
		StringBuffer objectSelector = new StringBuffer(form.getStartFromPath() + "/*");
		String[] objectTypesFromForm = form.getObjectType();

		// With object types given, the selector becomes one child search per type joined by '|'.
		// For example, types report and query give start/report|start/query; the trailing '|' is
		// removed after the loop.
		if (objectTypesFromForm != null && objectTypesFromForm.length > 0){
			objectSelector = new StringBuffer();
			for(int i=0; i<objectTypesFromForm.length; i++)
			{
				objectSelector.append(form.getStartFromPath() + "/" + form.getObjectType()[i] + "|");
			}
			objectSelector.deleteCharAt(objectSelector.length()-1);
		}

		IPropEnumFactory propEnum = aCrnFacade.getCognosSession().getFactory().propEnum();
		List<IBaseClass> childObjects = aCrnFacade.query(objectSelector.toString(), Arrays.asList(propEnum.SearchPath(), propEnum.DefaultName(), propEnum.ObjectClass()));

		ArrayList childNodes = new ArrayList();
		for(IBaseClass childObject : childObjects) {
			// Each node carries the display name, the search path twice (as tooltip text and for
			// the next expansion request), and an icon URL.
			JSONObject childNode = new JSONObject();
			childNode.put("text", childObject.getDefaultName());
			childNode.put("qtipText", childObject.getSearchPath());
			childNode.put("searchPath", childObject.getSearchPath());
			childNode.put("icon", getIconPathByObjectType(aContext, childObject.getObjectClass().getValue()));
			//folders and packages aren't leaves
			if(!"folder".equals(childObject.getObjectClass().getValue()) && !"package".equals(childObject.getObjectClass().getValue()))
				childNode.put("leaf", "true");
			childNodes.add(childNode);
		}

		try { 
			// Clears anything already buffered so the body holds only the JSON array. resetBuffer
			// throws IllegalStateException if the response has already been committed.
			aContext.getResponse().resetBuffer();
			JSONArray.writeJSONString(childNodes, aContext.getResponse().getWriter()); 
		} catch(IOException e) { 
			throw new RuntimeException("Failed to write [" + childNodes + "] to response.", e); 
		}
	}

	/**
	 * Maps the report, query and analysis classes to their own icons. Every other class, including
	 * folder and package, gets the folder icon. The result is prefixed with the web application's
	 * context path.
	 */
	private String getIconPathByObjectType(IActionContext aContext, String anObjectClass) {
		String typeIcon = "folder.png";
		
		if("report".equals(anObjectClass))
			typeIcon = "report.png";
		else if("query".equals(anObjectClass))
			typeIcon = "qs_report_icon.png";
		else if("analysis".equals(anObjectClass))
			typeIcon = "as_report_icon.gif";
		
		return aContext.getRequest().getContextPath() + "/images/silkIcons/" + typeIcon;
	}

}
