package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.AbstractCrnUiObject;
import com.zennoza.rcl.crn.CrnFolder;
import com.zennoza.rcl.crn.CrnObjectClassEnum;
import com.zennoza.rcl.crn.CrnObjectClasses;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RCLSecurityBehavior;
import com.zennoza.rcl.service.RclLocaleCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

/**
 * This is a content folder which can contain content nodes of any type
 * 
 */
@SuppressWarnings("unchecked")
@XmlRootElement
public class ContentFolder extends AbstractContentNode
{

    /**
     * Each child node sits in exactly one of the child sets below, chosen by its getNodeType() in
     * addChild(). Adding through addChild() is what sets the node's parent and path.
     */
    private static final Log log = LogFactory.getLog(ContentFolder.class);

    /**
     * Special Id used for the root folder.
     */
    public static final Long rootFolderId = new Long(-1);

    private ContentFolder prototypeFolder;

    private Set<ContentFolder> childFolders = new HashSet();

    private Set<ReportProfile> childProfiles = new HashSet();

    private Set<SoftLink> childSoftLinks = new HashSet();

    private Set<Report> childReports = new HashSet();

    private Set<CompositeReport> childCompositeReports = new HashSet();

    private Set<QueryStudioReport> childQueryStudioReports = new HashSet();

    private Set<AnalysisStudioReport> childAnalysisStudioReports = new HashSet();

    public ContentFolder()
    {
    }

    public ContentFolder(String aName, ContentFolder aParentFolder, 
        int aDisplaySequence, IRclUser aOwner,
        RclLocale aRclLocale)
    {
        super(aName, aParentFolder, aDisplaySequence, aOwner, aRclLocale);
    }

    /**
     * Creates a new instance of a content folder with a multilingual name.
     * 
     * @param aMLName The multilingual name
     * @param aParentFolder the parent folder
     * @param aDisplaySequence int with display sequence
     * @param aOwner the owner
     */
    public ContentFolder(MLString aMLName, ContentFolder aParentFolder, 
        int aDisplaySequence, IRclUser aOwner)
    {
        super(aMLName, aParentFolder, aDisplaySequence, aOwner);
    }

    /**
     * Creates a sub folder to this folder in the given locale.
     * 
     * @param aName The name
     * @param aOwner The owner
     * @param aRclLocale The locale to default this folder to
     * @return ContentFolder containing the created folder
     */
    public ContentFolder createFolder(String aName, 
        IRclUser aOwner, RclLocale aRclLocale)
    {
        // All createFolder variants pass display sequence -1 and then register the new folder
        // through addChild(), which gives it its parent and its path under this folder.
        ContentFolder newFolder = new ContentFolder(aName, this, -1, aOwner,
            aRclLocale);
        addChild(newFolder);
        return newFolder;
    }

    /**
     * Creates a sub folder to this folder with a multilingual name.
     * 
     * @param aMLName The name
     * @param aOwner The owner
     * @return ContentFolder containing the created folder
     */
    public ContentFolder createFolder(MLString aMLName, 
        IRclUser aOwner)
    {
        ContentFolder newFolder = new ContentFolder(aMLName, this, -1, aOwner);
        addChild(newFolder);
        return newFolder;
    }

    /**
     * Creates a sub folder to this folder, owned by the owner of this folder.
     * 
     * @param aName The name
     * @param aRclLocale The locale to default this folder to
     * @return ContentFolder containing the created folder
     */
    public ContentFolder createFolder(String aName, RclLocale aRclLocale)
    {
        ContentFolder newFolder = new ContentFolder(aName, this, -1,
            getOwner(), aRclLocale);
        addChild(newFolder);
        return newFolder;
    }

    /**
     * Adds the given child to this folder and sets its parent and path
     * 
     * @param aNode to be added
     */
    public void addChild(IContentNode aNode)
    {
        // A null node is ignored without error.
        if (aNode == null)
        {
            return;
        }
        aNode.setParentFolder(this);
        aNode.setPath(calculatePath(this, aNode.getDefaultName()));
        // Dispatch is by getNodeType(), not by class. If a node's type and class disagree, the
        // cast throws ClassCastException. A node of any other type still gets its parent and path
        // but lands in no set, so it never shows up as a child. Adding an equal node again leaves
        // the set unchanged.
        if (ContentNodeTypeEnum.REPORT.equals(aNode.getNodeType()))
        {
            childReports.add((Report) aNode);
        }
        else if (ContentNodeTypeEnum.REPORT_PROFILE.equals(aNode.getNodeType()))
        {
            childProfiles.add((ReportProfile) aNode);
        }
        else if (ContentNodeTypeEnum.SOFTLINK.equals(
            aNode.getNodeType()))
        {
            childSoftLinks.add((SoftLink) aNode);
        }
        else if (ContentNodeTypeEnum.FOLDER.equals(aNode.getNodeType()))
        {
            childFolders.add((ContentFolder) aNode);
        }
        else if (ContentNodeTypeEnum.COMPOSITE_REPORT.equals(
            aNode.getNodeType()))
        {
            childCompositeReports.add((CompositeReport) aNode);
        }
        else if (ContentNodeTypeEnum.QUERY_STUDIO_REPORT.equals(
            aNode.getNodeType()))
        {
            childQueryStudioReports.add((QueryStudioReport) aNode);
        }
        else if (ContentNodeTypeEnum.ANALYSIS_STUDIO_REPORT.equals(
            aNode.getNodeType()))
        {
            childAnalysisStudioReports.add((AnalysisStudioReport) aNode);
        }
    }

    /**
     * Builds parentPath + "/" + name, e.g. "/Public/Sales" and "Q1" give "/Public/Sales/Q1". If
     * aFolder has no path, one is built and stored on it first. A null folder, or a path still
     * null after that, fails Spring's Assert with IllegalArgumentException.
     */
    private String calculatePath(ContentFolder aFolder, String aNodeName)
    {
        Assert.notNull(aFolder, "Cannot create path with null parent folder.");
        if (aFolder.getPath() == null)
        {
            log.warn("Folder is path-less, building path from parent"
                    + " folder recursively.");
            aFolder.setPath(calculatePath(aFolder.getParentFolder(), aFolder.getDefaultName()));
        }
        Assert.notNull(aFolder.getPath(), 
            "Cannot create node path with null parent folder path.");
        return aFolder.getPath() + "/" + aNodeName;
    }

    @Override
    public ContentNodeTypeEnum getNodeType()
    {
        return ContentNodeTypeEnum.FOLDER;
    }

    /**
     * Returns the live set for the type, not a copy. A type without a set here gets
     * IllegalArgumentException.
     */
    protected Set getChildCollectionFor(ContentNodeTypeEnum aNodeType)
    {
        if (ContentNodeTypeEnum.REPORT.equals(aNodeType))
        {
            return getChildReports();
        }
        else if (ContentNodeTypeEnum.REPORT_PROFILE.equals(aNodeType))
        {
            return getChildProfiles();
        }
        else if (ContentNodeTypeEnum.SOFTLINK.equals(aNodeType))
        {
            return getChildSoftLinks();
        }
        else if (ContentNodeTypeEnum.FOLDER.equals(aNodeType))
        {
            return getChildFolders();
        }
        else if (ContentNodeTypeEnum.COMPOSITE_REPORT.equals(aNodeType))
        {
            return getChildCompositeReports();
        }
        else if (ContentNodeTypeEnum.QUERY_STUDIO_REPORT.equals(aNodeType))
        {
            return getChildQueryStudioReports();
        }
        else if (ContentNodeTypeEnum.ANALYSIS_STUDIO_REPORT.equals(aNodeType))
        {
            return getChildAnalysisStudioReports();
        }
        else
        {
            throw new IllegalArgumentException("don't know how to handle "
                    + "nodetype of " + aNodeType);
        }
    }

    protected Set getVisibleChildCollectionFor(ContentNodeTypeEnum aNodeType)
    {
        return getVisibleFromCollection(getChildCollectionFor(aNodeType));
    }

    /**
     * This is a pre-order walk: this folder is visited before its children, and subfolders are
     * walked before the other child sets. Recursion depends only on shouldRecurseSubFolders(), not
     * on interest in ContentFolder, so a visitor can reach reports deep in the tree without
     * visiting folders. Each child is handed the visitor through its own accept().
     */
    @Override
    public void accept(IContentNodeVisitor aVisitor, RclLocale aRclLocale)
    {
        if (aVisitor.isInterestedInType(ContentFolder.class))
        {
            aVisitor.visit(this, aRclLocale);
        }
        if (aVisitor.shouldRecurseSubFolders())
        {
            visitChildCollection(aVisitor, childFolders, aRclLocale);
        }
        if (aVisitor.isInterestedInType(ReportProfile.class))
        {
            visitChildCollection(aVisitor, childProfiles, aRclLocale);
        }
        if (aVisitor.isInterestedInType(Report.class))
        {
            visitChildCollection(aVisitor, childReports, aRclLocale);
        }
        if (aVisitor.isInterestedInType(SoftLink.class))
        {
            visitChildCollection(aVisitor, childSoftLinks, aRclLocale);
        }
        if (aVisitor.isInterestedInType(CompositeReport.class))
        {
            visitChildCollection(aVisitor, childCompositeReports, aRclLocale);
        }
        if (aVisitor.isInterestedInType(QueryStudioReport.class))
        {
            visitChildCollection(aVisitor, childQueryStudioReports, aRclLocale);
        }
        if (aVisitor.isInterestedInType(AnalysisStudioReport.class))
        {
            visitChildCollection(aVisitor, childAnalysisStudioReports, aRclLocale);
        }
    }

    /**
     * This follows the same order as accept(), but each child set is first filtered through
     * RCLSecurityBehavior. A folder filtered out here is never entered, so none of its descendants
     * are visited even if they would be visible on their own.
     */
    @Override
    public void acceptVisible(IContentNodeVisitor aVisitor, RclLocale aRclLocale)
    {
        if (aVisitor.isInterestedInType(ContentFolder.class))
        {
            aVisitor.visit(this, aRclLocale);
        }
        if (aVisitor.shouldRecurseSubFolders())
        {
            visitVisibleChildCollection(aVisitor, 
                getVisibleChildFolders(), aRclLocale);
        }
        if (aVisitor.isInterestedInType(ReportProfile.class))
        {
            visitVisibleChildCollection(aVisitor, 
                getVisibleChildProfiles(), aRclLocale);
        }
        if (aVisitor.isInterestedInType(Report.class))
        {
            visitVisibleChildCollection(aVisitor, 
                getVisibleChildReports(), aRclLocale);
        }
        if (aVisitor.isInterestedInType(SoftLink.class))
        {
            visitVisibleChildCollection(aVisitor, 
                getVisibleChildSoftLinks(), aRclLocale);
        }
        if (aVisitor.isInterestedInType(CompositeReport.class))
        {
            visitVisibleChildCollection(aVisitor, 
                getVisibleChildCompositeReports(), aRclLocale);
        }
        if (aVisitor.isInterestedInType(QueryStudioReport.class))
        {
            visitVisibleChildCollection(aVisitor, 
                getVisibleChildQueryStudioReports(), aRclLocale);
        }
        if (aVisitor.isInterestedInType(AnalysisStudioReport.class))
        {
            visitVisibleChildCollection(aVisitor, 
                getVisibleChildAnalysisStudioReports(), aRclLocale);
        }
    }

    private void visitChildCollection(IContentNodeVisitor aVisitor, 
        Set aChildCollection, RclLocale aRclLocale)
    {
        Iterator itor = aChildCollection.iterator();
        while (itor.hasNext())
        {
            ((IContentNode) itor.next()).accept(aVisitor, aRclLocale);
        }
    }

    private void visitVisibleChildCollection(IContentNodeVisitor aVisitor, 
        Set aChildCollection, RclLocale aRclLocale)
    {
        Iterator itor = aChildCollection.iterator();
        while (itor.hasNext())
        {
            ((IContentNode) itor.next()).acceptVisible(aVisitor, aRclLocale);
        }
    }

    public ContentFolder getPrototypeFolder()
    {
        return prototypeFolder;
    }

    public void setPrototypeFolder(ContentFolder aPrototypeFolder)
    {
        prototypeFolder = aPrototypeFolder;
    }

    @XmlTransient
    public Set<ContentFolder> getChildFolders()
    {
        return childFolders;
    }

    /**
     * Replaces the whole set. The nodes in it keep whatever parent and path they already had.
     */
    public void setChildFolders(Set<ContentFolder> aChildFolders)
    {
        childFolders = aChildFolders;
    }

    /**
     * Does not just return the basic list of child folders, makes sure that the
     * current user is <b>allowed</b> to see those folders!
     * 
     * @return Set of child folders
     */
    public Set<ContentFolder> getVisibleChildFolders()
    {
        return getVisibleFromCollection(childFolders);
    }

    /**
     * Every getVisible* method, acceptVisible() and getAllVisibleChildren() decide visibility here
     * through RCLSecurityBehavior.
     */
    private Set getVisibleFromCollection(Collection aChildrenSet)
    {
        return RCLSecurityBehavior.getVisibleFromCollection(aChildrenSet);
    }

    @XmlTransient
    public Set<ReportProfile> getChildProfiles()
    {
        return childProfiles;
    }

    public void setChildProfiles(Set<ReportProfile> aChildProfiles)
    {
        childProfiles = aChildProfiles;
    }

    @XmlTransient
    public Set<ReportProfile> getVisibleChildProfiles()
    {
        return getVisibleFromCollection(childProfiles);
    }

    @XmlTransient
    public Set<SoftLink> getChildSoftLinks()
    {
        return childSoftLinks;
    }

    public void setChildSoftLinks(Set<SoftLink> aChildSoftLinks)
    {
        childSoftLinks = aChildSoftLinks;
    }

    @XmlTransient
    public Set<SoftLink> getVisibleChildSoftLinks()
    {
        return getVisibleFromCollection(childSoftLinks);
    }

    @XmlTransient
    public Set<Report> getChildReports()
    {
        return childReports;
    }

    public void setChildReports(Set<Report> aChildReports)
    {
        childReports = aChildReports;
    }

    @XmlTransient
    public Set<Report> getVisibleChildReports()
    {
        return getVisibleFromCollection(childReports);
    }

    @XmlTransient
    public Set<CompositeReport> getChildCompositeReports()
    {
        return childCompositeReports;
    }

    public void setChildCompositeReports(
        Set<CompositeReport> aChildCompositeReports)
    {
        childCompositeReports = aChildCompositeReports;
    }

    @XmlTransient
    public Set<CompositeReport> getVisibleChildCompositeReports()
    {
        return getVisibleFromCollection(childCompositeReports);
    }

    @XmlTransient
    public Set<QueryStudioReport> getChildQueryStudioReports()
    {
        return childQueryStudioReports;
    }

    public void setChildQueryStudioReports(
        Set<QueryStudioReport> aChildQueryStudioReports)
    {
        childQueryStudioReports = aChildQueryStudioReports;
    }

    @XmlTransient
    public Set<QueryStudioReport> getVisibleChildQueryStudioReports()
    {
        return getVisibleFromCollection(childQueryStudioReports);
    }

    @XmlTransient
    public Set<AnalysisStudioReport> getChildAnalysisStudioReports()
    {
        return childAnalysisStudioReports;
    }

    public void setChildAnalysisStudioReports(
        Set<AnalysisStudioReport> aChildAnalysisStudioReports)
    {
        childAnalysisStudioReports = aChildAnalysisStudioReports;
    }

    @XmlTransient
    public Set<AnalysisStudioReport> getVisibleChildAnalysisStudioReports()
    {
        return getVisibleFromCollection(childAnalysisStudioReports);
    }

    /**
     * @return Collection containing this folder's child folders, profiles, reports,
     *         soft links and composite reports.  The returned collection will be
     *         an {@link Collections} unmodifiable collection.
     *         Well be of type {@link IContentNode}.
     */
    @XmlTransient
    public Collection getAllChildren()
    {
        // The order is folders, profiles, reports, soft links, then composite reports. Query
        // Studio and Analysis Studio reports are not in this list, so getChildByName(), copy() and
        // move(), which all iterate it, never reach them. The result is a new snapshot wrapped
        // read-only, and later changes to the child sets do not show in it.
        ArrayList allChildren = new ArrayList(childFolders.size() 
                + childProfiles.size() + childReports.size()
                + childSoftLinks.size());
        allChildren.addAll(childFolders);
        allChildren.addAll(childProfiles);
        allChildren.addAll(childReports);
        allChildren.addAll(childSoftLinks);
        allChildren.addAll(childCompositeReports);
        return Collections.unmodifiableList(allChildren);
    }

    /**
     * @return same as {@link #getAllChildren()} except removes the invisible ones to
     *         the user determined by {@link RCLSecurityBehavior}.
     */
    public Collection getAllVisibleChildren()
    {
        // Filtering runs on the snapshot, so it covers the same five kinds only.
        return getVisibleFromCollection(getAllChildren());
    }

    /**
     * Determines if there are any child folders visible to the current user
     * 
     * @return boolean indicating whether there are child folders
     */
    public boolean hasSubFolders()
    {

        // Counts only folders visible to the current user, the same test as
        // hasVisibleSubFolders().
        return getVisibleChildFolders().size() > 0;
    }
    
    /**
     * Determines if there are any visible child folders
     * 
     * @return boolean indicating whether there are visible child folders
     */
    public boolean hasVisibleSubFolders()
    {

        return getVisibleChildFolders().size() > 0;
    }

    /**
     * Touches the children of this folder so that lazily loaded collections
     * get initialized.
     * 
     * @param aIsRecursive boolean flag as to whether all subfolder contents will be
     *        initialized as well.
     * @param aRclLocale The locale passed to the visitor when recursing.
     */
    public void loadLazyChildren(boolean aIsRecursive, RclLocale aRclLocale)
    {
        log.debug("loading lazy children for folder ["
                + getName(RclLocaleCache.getSystemDefaultLocale()) + "]");
        if (aIsRecursive)
        {
            // accepting the visitor gives the opportunity to "touch" all of
            // the children of this folder
            accept(new DefaultContentNodeVisitor(), aRclLocale);
        }
        else
        {
            // Building the list copies every element of the five sets, which is what touches them.
            // The iterator itself is not used.
            getAllChildren().iterator();
        }
    }

    /**
     * Recurses through the sub-folders for this folder.
     */
    public void loadLazyFolders(boolean aIsRecursive)
    {
        // Only the child folder sets are walked. With aIsRecursive false, the iterator is created
        // but never advanced.
        Iterator itor = getChildFolders().iterator();
        if (aIsRecursive)
        {
            while (itor.hasNext())
            {
                ContentFolder eachChildFolder = (ContentFolder) itor.next();
                eachChildFolder.loadLazyFolders(aIsRecursive);
            }
        }
    }

    /**
     * Works exactly the same as {@link #loadLazyChildren(boolean, RclLocale)} only that it
     * loads only select items as described by the array.
     * 
     * @param aOfType of {@link ContentNodeTypeEnum} to indicate what types
     *        should be loaded.
     */
    public void loadLazyChildren(ContentNodeTypeEnum[] aOfType)
    {
        log.debug("loading lazy children for folder ["
                + getName(RclLocaleCache.getSystemDefaultLocale()) + "]");
        // Reading the first element of each requested set is enough to touch it. An unhandled type
        // throws IllegalArgumentException from getChildCollectionFor(), and a null array throws
        // NullPointerException.
        for (int i = 0; i < aOfType.length; i++)
        {
            Set childCollection = getChildCollectionFor(aOfType[i]);
            Iterator itor = childCollection.iterator();
            if (itor.hasNext())
            {
                itor.next();
            }
        }
    }

    /**
     * Loads all of the children folders of this {@link ContentFolder}.
     *
     * @param aIsRecursive whether the accessing method would like all descendent
     *       folders to be loaded
     */
    public void loadChildFolders(boolean aIsRecursive)
    {
        Iterator iterator = childFolders.iterator();
        while (iterator.hasNext())
        {
            ContentFolder contentFolder = (ContentFolder) iterator.next();
            if (aIsRecursive)
            {
                contentFolder.loadChildFolders(aIsRecursive);
            }
        }
    }

    /**
     * Searches for the object of type {@link IContentNode} by the
     * child name giving.  Returns the first one it finds based on
     * using the locale {@link RclLocaleCache#getSystemDefaultLocale()}
     * to get the name of each child.
     * <p>
     * The returned object is <b>not</b> of specified type, therefore
     * the caller of this method will have to use instanceOf to determine
     * whether the object is of expected type.
     * </p>
     * 
     * @param aElementName of the ContentNode
     * 
     * @return {@link IContentNode} of the given name if found  
     */
    public IContentNode getChildByName(final String aElementName)
    {
        // Matches on the name in the system default locale and returns the first match, or null
        // when nothing matches. The sets are HashSets, so among several children with the same
        // name, which one is returned is not fixed. A child whose name in that locale is null
        // throws NullPointerException, and a null aElementName never matches.
        Predicate findByNamePredicate = new Predicate()
        {
            public boolean evaluate(Object anObject)
            {
                return ((IContentNode) anObject)
                        .getName(RclLocaleCache.getSystemDefaultLocale())
                        .equals(aElementName);
            }
        };
        return (IContentNode) CollectionUtils.find(getAllChildren(), findByNamePredicate);
    }

    
    /**
     * Works exactly the same as the method with the same signature only differing
     * in that the specified {@link RclLocale} is used to get the name
     * of nodes for searching and comparison.  If aRclLocale is <code>null</code>
     * then {@link #getChildByName(String)} is called.
     * 
     * @param aElementName of {@link IContentNode} to find.
     * @param aRclLocale The locale to use for name comparison
     * 
     * @return {@link IContentNode} of the given name
     */
    public IContentNode getChildByName(final String aElementName, final RclLocale aRclLocale)
    {
        // A null locale falls back to the lookup by system default locale name.
        if (aRclLocale == null)
        {
            return getChildByName(aElementName);
        }
        else
        {
            Predicate findByNamePredicate = new Predicate()
            {
                public boolean evaluate(Object anObject)
                {
                    return ((IContentNode) anObject).getName(aRclLocale)
                            .equals(aElementName);
                }
            };
            return (IContentNode) CollectionUtils.find(getAllChildren(), findByNamePredicate);
        }
    }


    /**
     * Keeps the Query/Analysis Studio Reports of this folder synchronized with
     * the contents of the given content store folder.
     *
     * @param aCrnFolder folder underwhich we are locating and synchronizing
     * @param aLocale in which to add the studio reports to the system
     */
    public void synchronizeContentStoreContent(CrnFolder aCrnFolder, RclLocale aLocale)
    {
        // A null content store folder leaves all children untouched.
        if (aCrnFolder == null)
        {
            return;
        }
        // Only query and analysis objects are listed. Anything else in the content store folder is
        // ignored. The list is final so the anonymous predicates below can read it.
        CrnObjectClasses linkedObjects = new CrnObjectClasses(
                new CrnObjectClassEnum[] {CrnObjectClassEnum.query, CrnObjectClassEnum.analysis});
        final List crnFolderContents = aCrnFolder.listContents(linkedObjects);
        
        //Remove all Query Studio reports which are NOT in the content store folder
        CollectionUtils.filter(childQueryStudioReports, new Predicate()
        {
            // filter() keeps a report only when its content store path equals the search path of
            // some listed object and removes the rest from the live set in place. Each check scans
            // the whole listing. A report with a null content store path throws
            // NullPointerException.
            public boolean evaluate(Object aFilterObject)
            {
                return CollectionUtils.find(crnFolderContents, new Predicate()
                {
                    public boolean evaluate(Object aFindObject)
                    {
                        return ((QueryStudioReport)aFilterObject).getContentStorePath()
                            .equals(((AbstractCrnUiObject)aFindObject).getSearchPath());
                    }
                }) != null;
            }
        });

        //Remove all Analysis Studio reports which are NOT in the content store folder
        CollectionUtils.filter(childAnalysisStudioReports, new Predicate()
        {
            // The same rule applies to Analysis Studio reports.
            public boolean evaluate(Object aFilterObject)
            {
                return CollectionUtils.find(crnFolderContents, new Predicate()
                {
                    public boolean evaluate(Object aFindObject)
                    {
                        return ((AnalysisStudioReport)aFilterObject).getContentStorePath()
                            .equals(((AbstractCrnUiObject)aFindObject).getSearchPath());
                    }
                }) != null;
            }
        });


        // Now add all of the nodes in the crnFolder 
        // which are NOT in the local studio reports
        Iterator iterator = crnFolderContents.iterator();
        // Removal runs first, so only reports still present in the content store are left to match
        // against the listing. A new report gets display sequence 0, this folder's owner and the
        // object's search path as its content store path. It goes straight into the set rather
        // than through addChild(), so calculatePath() is not run for it.
        while (iterator.hasNext())
        {
            final AbstractCrnUiObject eachObject = (AbstractCrnUiObject) iterator.next();
            if (CrnObjectClassEnum.query.equals(eachObject.getObjectClassEnum()))
            {
                Object match = CollectionUtils.find(childQueryStudioReports, new Predicate()
                {
                    public boolean evaluate(Object anObject)
                    {
                        return ((QueryStudioReport) anObject).getContentStorePath()
                                .equals(eachObject.getSearchPath());
                    }
                });
                if (match == null)
                {
                    //if the object is not already in the local collection 
                    // then add it as a Query Studio Report.
                    childQueryStudioReports.add(new QueryStudioReport(this, 0,  getOwner(),
                            eachObject.getSearchPath(), aLocale));
                }
            }
            else if (CrnObjectClassEnum.analysis.equals(eachObject.getObjectClassEnum()))
            {
                Object match = CollectionUtils.find(childAnalysisStudioReports, new Predicate()
                {
                    public boolean evaluate(Object anObject)
                    {
                        return ((AnalysisStudioReport) anObject).getContentStorePath()
                            .equals(eachObject.getSearchPath());
                    }
                });
                if (match == null)
                {
                    //if the object is not already in the local collection
                    //then add it as a Analysis Studio Report
                    childAnalysisStudioReports.add(new AnalysisStudioReport(this, 0,
                            getOwner(), eachObject.getSearchPath(), aLocale));
                }
            }
        }
    }

    /**
     * Copies this folder as a sub-folder of the passed-in 
     * {@link ContentFolder} and all of it's descendents.
     * 
     */
    @Override
    public AbstractContentNode copy(ContentFolder aDestination)
    {
        // The copy keeps this folder's multilingual name, display sequence and owner. Custom
        // properties and permitted roles are copied before any child.
        final ContentFolder copy = new ContentFolder(getMultiLingualName(), aDestination,
                getDisplaySequence(), getOwner());
        log.debug("Copying [" + getPath() + "] to [" + copy.getPath() + "]");
        copyCustomProperties(this, copy); // copies this value to that one
        copyPermittedRoles(this, copy); // Copies the role access that *this* value has to the
        // passed-in one
        aDestination.addChild(copy);
        // The copy is added to the destination before any child is copied, so it is already
        // registered when each child's copy() adds itself to it. Children copy themselves into the
        // new folder, and subfolders recurse. Only the five kinds in getAllChildren() are copied.
        CollectionUtils.forAllDo(getAllChildren(), new Closure()
        {
            public void execute(Object input)
            {
                AbstractContentNode nestedChild = (AbstractContentNode) input;
                nestedChild.copy(copy);
            }
        });
        return copy;
    }


    @Override
    public void move(ContentFolder aDestination)
    {
        // super.move() runs first, so each child is re-moved under this folder only after the
        // folder itself has changed place.
        super.move(aDestination);

        //fix the children of this folder or, if this folder was moved then
        //set their paths accordingly.
        Collection<AbstractContentNode> children = getAllChildren();
        // children is a snapshot list, so changes that child.move(this) makes to this folder's
        // sets do not disturb the loop. Query Studio and Analysis Studio reports are not in it and
        // are not moved here.
        for (AbstractContentNode child : children)
        {
            //the child needs to move from the source folder to this folder, which has 
            //now been moved to the destination one.
            child.move(this);
        }
    }
}
