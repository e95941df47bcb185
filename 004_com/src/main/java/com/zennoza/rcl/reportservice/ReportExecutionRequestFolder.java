/*
 * Folder node in a tree of report execution request content, holding one set of child folders and
 * one set of child requests. Children are added as folders only, through addChild or the
 * createFolder helpers. They are walked by accept, which applies a visitor to the folder, to
 * subfolders recursively when the visitor asks, and to the requests. The loadLazyChildren methods
 * touch the sets so their contents get loaded.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.core.ISupportsName;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.security.IRclUser;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportExecutionRequestFolder extends AbstractReportExecutionRequestContentNode {
   private static final Log log = LogFactory.getLog(ReportExecutionRequestFolder.class);

   public static final Long rootFolderId = new Long(-1);
   public static final String ROOT_FOLDER_PATH = "root";

   private Set childFolders = new HashSet();
   private Set childReportExecutionRequests = new HashSet();
   public ReportExecutionRequestFolder() {
      // this is used by hibernate
   }

    public ReportExecutionRequestFolder(String aName, ReportExecutionRequestFolder aParentFolder, int aDisplaySequence, IRclUser aOwner) {
        super(aName, aParentFolder, aDisplaySequence, aOwner);
    }

    /**
     * Builds a child with display sequence -1 and this folder as parent, then registers it in
     * childFolders, so both directions of the link are set in one call.
     */
    public ReportExecutionRequestFolder createFolder(String aName, IRclUser aOwner) {
       ReportExecutionRequestFolder newFolder = new ReportExecutionRequestFolder(aName, this, -1, aOwner);
       this.addChild(newFolder);
       return newFolder;

    }
    /**
     * Same as the overload above, with the owner taken from this folder.
     */
    public ReportExecutionRequestFolder createFolder(String aName) {
       ReportExecutionRequestFolder newFolder = new ReportExecutionRequestFolder(aName, this, -1, getOwner());
       this.addChild(newFolder);
       return newFolder;

    }


    /**
     * get the folder name; the same name is returned for every locale.
     *
     * @param aRclLocale RclLocale supported locale or null
     * @return the folder name
     * @see com.zennoza.rcl.core.ISupportsName
     */
    @Override
    public String getName(RclLocale aRclLocale) {
        return this.name;
    }
   /**
    * A null child is ignored and a folder goes into childFolders; any other node type is rejected
    * with IllegalArgumentException, so requests never enter through this method.
    */
   public void addChild(IReportExecutionRequestContentNode aChildNode) throws IllegalArgumentException
   {
      if(aChildNode == null)
         return;

      if(ReportExecutionRequestNodeTypeEnum.FOLDER.equals(aChildNode.getNodeType()))
      {
         this.childFolders.add(aChildNode);
      }

      else {
         throw new IllegalArgumentException("Unknown type [" + aChildNode.getNodeType() + "]");
      }

   }

   @Override
   public ReportExecutionRequestNodeTypeEnum getNodeType() {
      return ReportExecutionRequestNodeTypeEnum.FOLDER;
   }

   /**
    * Maps a node type to its child set for loadLazyChildren; only FOLDER is mapped, and the
    * request set is never returned here.
    */
   protected Set getChildCollectionFor(ReportExecutionRequestNodeTypeEnum aNodeType) {
      if(ReportExecutionRequestNodeTypeEnum.FOLDER.equals(aNodeType))
      {
         return this.childFolders;
      }

      else {
         throw new IllegalArgumentException("don't know how to handle nodetype of " + aNodeType);
      }
   }



   /**
    * Visits this folder first, then each subfolder's whole subtree if the visitor asks, and last
    * this folder's own requests, which are visited either way. With root holding request r0 and
    * subfolder A holding r1, a recursing visitor sees root, A, r1, r0; the order among siblings
    * follows set iteration and is not fixed.
    */
   @Override
   public void accept(IReportExecutionRequestNodeVisitor aVisitor) {
      aVisitor.visit(this);
      if(aVisitor.shouldRecurseSubFolders())
         this.visitChildCollection(aVisitor, this.childFolders);
      this.visitChildRers(aVisitor, this.childReportExecutionRequests);
   }

   private void visitChildRers(IReportExecutionRequestNodeVisitor aVisitor, Set aChildReportExecutionRequests) {
      Iterator it = aChildReportExecutionRequests.iterator();
      while(it.hasNext()) {
         ReportExecutionRequest request = (ReportExecutionRequest) it.next();
         request.accept(aVisitor);
      }
   }

   /**
    * Recursion happens through each child's own accept, not through a loop here.
    */
   private void visitChildCollection(IReportExecutionRequestNodeVisitor aVisitor, Set aChildCollection)
   {
      Iterator itor = aChildCollection.iterator();
      while (itor.hasNext())
      {
         IReportExecutionRequestContentNode node = (IReportExecutionRequestContentNode) itor.next();
         node.accept(aVisitor);
      }
   }

   @XmlTransient
   public Set getChildFolders() {
      return this.childFolders;
   }

   public void setChildFolders(Set aChildFolders) {
      this.childFolders = aChildFolders;
   }



   @XmlTransient
   public Set getChildReportExecutionRequests() {
      return this.childReportExecutionRequests;
   }

   public void setChildReportExecutionRequests(Set aChildReportExecutionRequests) {
      this.childReportExecutionRequests = aChildReportExecutionRequests;
   }

   public boolean hasSubFolders() {
      return this.getChildFolders().size() > 0;
   }

   /**
    * causes lazy loaded collections to be loaded by walking through them.
    * @param aIsRecursive boolean true if you want recursive loading of sub-folders
    */
   public void loadLazyChildren(boolean aIsRecursive){
      log.debug("loading lazy children for folder [" + this.getName() + "]");
      // The recursive branch walks the tree through accept with a
      // DefaultReportExecutionRequestNodeVisitor, and that visitor's shouldRecurseSubFolders
      // decides how deep it goes.
      if(aIsRecursive) {
         this.accept(new DefaultReportExecutionRequestNodeVisitor());
      }

      else {
         // causes aFolder's folders to be eagerly loaded only, their content will still be lazy-loaded
         // if aIsRecursive is false, we expect to be called again at some later time with subfolders of interest.
         Iterator iterator = this.getChildFolders().iterator();
         // lazy loading, need to touch the iterator.
         iterator = this.getChildReportExecutionRequests().iterator();
      }
   }

   /**
    * For each requested type, the matching set is fetched and its first element, if any, is read.
    * A type other than FOLDER throws IllegalArgumentException from getChildCollectionFor after
    * earlier types in the array were already touched.
    */
   public void loadLazyChildren(ReportExecutionRequestNodeTypeEnum[] aOfType) {
      log.debug("loading lazy children for folder [" + this.getName() + "]");
      for (int i = 0; i < aOfType.length; i++) {
         Set childCollection = this.getChildCollectionFor(aOfType[i]);
         Iterator iterator = childCollection.iterator();
         // lazy loading, need to touch the iterator.
         if (iterator.hasNext()) {
            iterator.next();
         }
      }
   }

   /**
    * Searches child folders only, not requests, and returns the first match in set iteration order
    * as decided by ISupportsName.ByNamePredicate, or null when none matches.
    */
   public IReportExecutionRequestContentNode getChildByName(String aElementName, RclLocale aRclLocale) {
      Predicate findByNamePredicate = new ISupportsName.ByNamePredicate(aElementName, aRclLocale);
      return (IReportExecutionRequestContentNode) CollectionUtils.find(this.getChildFolders(), findByNamePredicate);
   }

}
