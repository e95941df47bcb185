/*
 * Implements the content-management service on top of a set of DAOs: it creates, finds, updates
 * and deletes content folders, report profiles, reports, composite reports, custom prompts,
 * execution-request folders and Cognos instance records. New nodes are commonly given the "system"
 * logon user as owner just before they are saved. The create and lookup methods that return result
 * objects put a failure code and a message into them instead of throwing. Folder trees are copied
 * with content-node visitors that keep maps from each source id to its new copy, and later passes
 * look their parents and targets up in those maps. User folders keep a prototype link to the
 * public folder they mirror, and later prototype updates follow that link. Cognos work, such as
 * metadata scans and temp folders, goes through CrnFacade objects built from routing decisions or
 * from configuration.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.ftl.util.Pair;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.AnalysisStudioReport;
import com.zennoza.rcl.core.CompositeAssociation;
import com.zennoza.rcl.core.CompositeReport;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.ContentNodeTypeEnum;
import com.zennoza.rcl.core.ContentStoreNode;
import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.CustomPromptAssociation;
import com.zennoza.rcl.core.CustomPromptParameterMapping;
import com.zennoza.rcl.core.DefaultContentNodeVisitor;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.MLString;
import com.zennoza.rcl.core.NameAndPathUtils;
import com.zennoza.rcl.core.QueryStudioReport;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportGroup;
import com.zennoza.rcl.core.ReportParameterInfo;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;
import com.zennoza.rcl.core.cognos.config.CognosInstance;
import com.zennoza.rcl.core.dao.IAnalysisStudioReportDao;
import com.zennoza.rcl.core.dao.ICognosInstanceDao;
import com.zennoza.rcl.core.dao.ICompositeReportDao;
import com.zennoza.rcl.core.dao.IContentFolderDao;
import com.zennoza.rcl.core.dao.IContentNodeDao;
import com.zennoza.rcl.core.dao.ICustomPromptAssociationDao;
import com.zennoza.rcl.core.dao.ICustomPromptDao;
import com.zennoza.rcl.core.dao.IQueryStudioReportDao;
import com.zennoza.rcl.core.dao.IReportDao;
import com.zennoza.rcl.core.dao.IReportGroupDao;
import com.zennoza.rcl.core.dao.IReportProfileDao;
import com.zennoza.rcl.core.dao.ISoftLinkDao;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnFolder;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.customer.IFolderOrganizationStrategy;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.reportservice.ReportFragmentAssociation;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestFolderDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceDao;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.security.dao.IOrganizationDao;
import com.zennoza.rcl.security.dao.IRclUserDao;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.results.AbstractContentNodeResult;
import com.zennoza.rcl.service.results.CreateCompositeReportResult;
import com.zennoza.rcl.service.results.CreateFolderResult;
import com.zennoza.rcl.service.results.CreateOrganizationResult;
import com.zennoza.rcl.service.results.CreateReportProfileResult;
import com.zennoza.rcl.service.results.CreateRerFolderResult;
import com.zennoza.rcl.service.results.CreateResult;
import com.zennoza.rcl.service.results.DeleteResult;
import com.zennoza.rcl.service.results.GetCompositeReportResult;
import com.zennoza.rcl.service.results.GetFolderResult;
import com.zennoza.rcl.service.results.GetRerFolderResult;
import com.zennoza.rcl.service.results.ScanReportsResult;
import com.zennoza.rcl.util.ContentNodeLoggingVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.persistence.FlushModeType;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.FlushMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.context.MessageSource;
import org.springframework.transaction.support.TransactionTemplate;

public class ContentManagementService implements IContentManagementService {

    private static final long serialVersionUID = 1L;

    /**
     * Logging uses the interface's category, so log settings for IContentManagementService also
     * cover this class.
     */
    private static final Log log = LogFactory.getLog(IContentManagementService.class);

    /**
     * Collaborators come in through the setters at the end of the class, and each method uses its
     * DAOs directly, so a method throws a NullPointerException if one of its DAOs was never set.
     */
    private IContentFolderDao contentFolderDao;
    private IReportGroupDao reportGroupDao;
    private IReportProfileDao reportProfileDao;
    private ISoftLinkDao softLinkDao;
    private IReportDao reportDao;
    private IRclUserDao userDao;
    private IOrganizationDao organizationDao;
    private IQueryStudioReportDao queryStudioReportDao;
    private IAnalysisStudioReportDao analysisStudioReportDao;
    private IReportExecutionRequestDao reportExecutionRequestDao;
    private IReportInstanceDao reportInstanceDao;
    private ICustomPromptDao customPromptDao;
    private ICustomPromptAssociationDao customPromptAssociationDao;
    private IReportExecutionRequestFolderDao reportExecutionRequestFolderDao;
    private ICompositeReportDao compositeReportDao;
    private ICognosInstanceDao cognosInstanceDao;
    /**
     * Injected message source for the localized failure texts; validateNewContentNode and
     * createCompositeReport instead fetch the "messageSource" bean from the application context.
     */
    private MessageSource messageSource;

    /**
     * inserted into the folder as soon as it is created.
     */
    @Override
    public CreateFolderResult createFolder(String aName, String aOwnerId, Long aParentFolderId, RclSessionContext aRclSessionContext)
    {
        // Resolves the parent by id and hands off to the ContentFolder overload; if no folder is
        // found, that overload falls back to the content-store root.
        return createFolder(aName, aOwnerId, contentFolderDao.selectById(aParentFolderId), aRclSessionContext);
    }

    /* inherited javadoc */
    @Override
    public CreateFolderResult createFolder(String aName, String aOwnerId, String aParentFolderPath, RclSessionContext aRclSessionContext) {
        // Same as the id overload, but the parent is resolved by path; a path that finds no folder
        // also falls back to the root.
        return createFolder(aName, aOwnerId, contentFolderDao.selectByPath(aParentFolderPath), aRclSessionContext);
    }

    /**
     * This is similar to the createFolder(..) method without the aOwnerId and
     * the owner is set to systemuser
     * 
     * @see #createFolder(String, String, String, RclSessionContext)
     */
    @Override
    public CreateFolderResult createSystemFolder(String aName, String aParentFolderPath, RclSessionContext aRclSessionContext) {
        // Passes the literal logon "system" as the owner id; the parent path is resolved as in the
        // path overload.
        return createFolder(aName, "system", contentFolderDao.selectByPath(aParentFolderPath), aRclSessionContext);
    }

    /**
     * inserted the folder as soon as the folder is created
     */
    @Override
    public CreateFolderResult createFolder(String aName, String aOwnerId, ContentFolder aParentFolder, RclSessionContext aRclSessionContext) {
        // Any exception thrown inside, for example from a missing root or user, is caught and
        // returned as a failed CreateFolderResult that carries it.
        try {
            CreateFolderResult result = new CreateFolderResult();

            // the default parent_folder is the root of the content store
            if (aParentFolder == null) {
                aParentFolder = contentFolderDao.selectById(ContentFolder.rootFolderId);
            }

            // The owner is looked up by logon and passed to createFolder, but two steps later the
            // stored owner is replaced by the "system" user.
            IRclUser owner = userDao.selectByUserLogon(aOwnerId);

            // validateNewContentNode checks that the parent exists, that the name is legal, and
            // that the name is free in the parent; on failure it fills result, which is returned
            // without creating anything.
            if (!validateNewContentNode(ContentNodeTypeEnum.FOLDER, aName, aParentFolder.getId(), result, aRclSessionContext.getRclLocale())) {
                return result;
            }

            ContentFolder newFolder = aParentFolder.createFolder(aName, owner, aRclSessionContext.getRclLocale());
            newFolder.setOwner(userDao.selectByUserLogon("system"));

            // Only the new folder is passed to saveOrUpdate; the log line shows its computed path
            // next to the parent's path.
            contentFolderDao.saveOrUpdate(newFolder);
            log.debug("created new folder [" + newFolder.getPath() + "] in parent folder ["
                    + aParentFolder.getPath() + "]");

            result.setFolder(newFolder);

            return result;
        } catch (Exception e) {
            return new CreateFolderResult(e);
        }
    }

    /**
     * For every user not on the ignore list, adds a folder that mirrors aProtoFolder inside that
     * user's own copy of the prototype's parent folder.
     */
    @Override
    public void clonePublicFolderForUsers(ContentFolder aProtoFolder, RclSessionContext aRclSessionContext)
    {
        List currentUsers = userDao.selectAll();

        List userFoldersToSave = new ArrayList(currentUsers.size());

        // Logons that never get per-user folder copies; updateUserFolders skips the same three.
        Set ignoreUsers = new HashSet();

        ignoreUsers.add("system");

        ignoreUsers.add("testUser");
        ignoreUsers.add("testUser2");

        Iterator itor = currentUsers.iterator();
        while (itor.hasNext())
        {
            IRclUser user = (IRclUser) itor.next();

            if (ignoreUsers.contains(user.getLogon()))
            {
                log.debug("skipping [" + user.getLogon() + "], as its in the ignore list");
                continue;
            }

            // The user's copy of the prototype's parent is found through the prototype link set
            // when the user folders were built; a user with no such copy gets nothing and is not
            // reported.
            ContentFolder userParentFolder = contentFolderDao.selectByPrototypeId(aProtoFolder.getParentFolder()
                    .getId(),
                    user.getLogon());

            if (userParentFolder != null)
            {
                // The name is read in the session locale, and the new copy links back to
                // aProtoFolder so that updateUserFolders and getUserFolderByPrototypeId can find
                // it later.
                ContentFolder newUserFolder = userParentFolder.createFolder(aProtoFolder
                        .getName(aRclSessionContext.getRclLocale()), user, aRclSessionContext.getRclLocale());

                newUserFolder.setPrototypeFolder(aProtoFolder);
                newUserFolder.setInheritPermissions(aProtoFolder.isInheritPermissions());
                newUserFolder.copyPermittedRoles(aProtoFolder.getPermittedRoles());
                newUserFolder.setOwner(userDao.selectByUserLogon("system"));

                // What gets queued for saving is the user's parent folder, not the new folder
                // object.
                userFoldersToSave.add(userParentFolder);
                log.info("adding new folder for user [" + user.getLogon() + "]");
            }
        }

        // All queued folders are saved in a single call after the loop.
        contentFolderDao.saveOrUpdateAll(userFoldersToSave);
    }

    /**
     * This method is used to sync the content of prototype content folders
     * within organization and user space. If we change the name of the
     * prototype folder, or the folder policies for a prototype folder, we won't
     * propage to the users underlying content folder until this method is
     * called to flush the folder properties to each user.
     * 
     * Note that this method is aware of the set of special case users that are
     * special case hackages, and does not propagate to these users, such as
     * 'system', 'testUser', etc...
     */
    @Override
    public void updateUserFolders(ContentFolder aProtoFolder, RclSessionContext aRclSessionContext) {
        List currentUsers = userDao.selectAll();
        List userFoldersToSave = new ArrayList(currentUsers.size());

        Set ignoreUsers = new HashSet();
        ignoreUsers.add("system");
        ignoreUsers.add("testUser");
        ignoreUsers.add("testUser2");

        Iterator itor = currentUsers.iterator();
        while (itor.hasNext()) {
            IRclUser user = (IRclUser) itor.next();

            if (ignoreUsers.contains(user.getLogon())) continue;

            // Both the user's copy of the prototype and the user's copy of its parent are found by
            // prototype id; users without a copy of the prototype are skipped.
            ContentFolder userFolder = contentFolderDao.selectByPrototypeId(aProtoFolder.getId(), user.getLogon());
            ContentFolder userParentFolder = contentFolderDao.selectByPrototypeId(aProtoFolder.getParentFolder().getId(), user.getLogon());
            if (userFolder == null) continue;
            // Loads the copy's children before the copy is changed and saved.
            userFolder.loadLazyChildren(true, aRclSessionContext.getRclLocale());

            // Re-parenting to the user's copy of the prototype's parent makes a move of the
            // prototype show up in each user's tree. The name, default name and permission
            // settings are then copied from the prototype in the session locale.
            userFolder.setParentFolder(userParentFolder);
            userFolder.setName(aProtoFolder.getName(aRclSessionContext.getRclLocale()), aRclSessionContext.getRclLocale());
            userFolder.setDefaultName(aProtoFolder.getName(aRclSessionContext.getRclLocale()));
            userFolder.setInheritPermissions(aProtoFolder.isInheritPermissions());
            userFolder.copyPermittedRoles(aProtoFolder.getPermittedRoles());

            userFoldersToSave.add(userFolder);

            log.info("adding new folder for user [" + user.getLogon() + "]");
        }

        contentFolderDao.saveOrUpdateAll(userFoldersToSave);
    }

    @Override
    public void changeOwner(Long aTargetId, IRclUser aNewOwner)
    {
        // Wraps the single id in an array so both overloads share one code path.
        changeOwner(new Long[] {aTargetId}, aNewOwner);
    }

    @Override
    public void changeOwner(Long[] aTargetIds, IRclUser aNewOwner)
    {
        // the session context is needed to resolve the new owner's default save-to folder
        RclSessionContext context;
        // Without a current thread identity, the method builds a context from the system default
        // locale and the JVM default time zone; getDefaultSaveToFolderFor needs that locale to
        // match folder names.
        if(RclAuthentication.getCurrentThreadIdentity()== null)
        {
            context = new RclSessionContext(RclLocaleCache.getSystemDefaultLocale(),TimeZone.getDefault());
        }
        else
        {
            context = RclAuthentication.getCurrentThreadIdentity().getRclSessionContext();
        }

        for (Long targetId : aTargetIds) {
            // Ids that find no profile are skipped silently.
            ReportProfile profile = getReportProfileById(targetId);
            if(profile != null)
            {
                // The profile moves into the new owner's default save-to folder.
                // getDefaultSaveToFolderFor throws if that owner has no folders under their
                // private content folder.
                profile.setParentFolder(getDefaultSaveToFolderFor(aNewOwner,context));
                profile.setOwner(aNewOwner);
                /*
                 * when the profile is created-- we set it to be -1, and we
                 * defer the actual display sequence to be set
                 */
                profile.setDisplaySequence(-1);
                updateReportProfile(profile);
            }
        }
    }

    @Override
    public void updateFolder(ContentFolder aContentFolder)
    {
        contentFolderDao.saveOrUpdate(aContentFolder);
    }

    /**
     * inserted into the folder as soon as it is created.
     */
    @Override
    public CreateRerFolderResult createReportExecutionRequestFolder(String aName, String aOwnerId, Long aParentFolderId, RclSessionContext aRclSessionContext)
    {
        try {
            CreateRerFolderResult result = new CreateRerFolderResult();

            // default parent id is the execution engine root folder.
            if (aParentFolderId == null) {
                aParentFolderId = ReportExecutionRequestFolder.rootFolderId;
            }

            // Checks run in this order: the name is legal, the parent exists, the name is free in
            // the parent. Each failure puts a localized message and a failure code into result and
            // returns.
            if (!NameAndPathUtils.isValidName(aName)) {
                result
                .setFailed(
                        messageSource.getMessage("cms.illegalElementName",
                                new Object[] { aName }, aRclSessionContext.getRclLocale().getJavaLocale()),
                                AbstractContentNodeResult.FailureCode.ILLEGAL_NAME);
                return result;
            }

            ReportExecutionRequestFolder parent = reportExecutionRequestFolderDao
            .selectById(aParentFolderId);
            if (parent == null) {
                result
                .setFailed(
                        messageSource.getMessage("cms.parentFolderIdNotExist",
                                new Object[] { aParentFolderId }, aRclSessionContext.getRclLocale().getJavaLocale()),
                                AbstractContentNodeResult.FailureCode.NO_SUCH_PARENT_FOLDER);
                return result;
            }

            if (parent.getChildByName(aName, aRclSessionContext.getRclLocale()) != null) {
                result
                .setFailed(
                        messageSource.getMessage("cms.nodeAlreadyExistsInFolder",
                                new Object[] { parent.getPath(), aName }, aRclSessionContext.getRclLocale().getJavaLocale()),
                                AbstractContentNodeResult.FailureCode.DUPLICATE_NAME);
                return result;
            }

            // As in createFolder, the owner handed to createFolder is replaced by the "system"
            // user before the save.
            IRclUser owner = userDao.selectByUserLogon(aOwnerId);

            ReportExecutionRequestFolder newFolder = parent.createFolder(aName,
                    owner);

            newFolder.setOwner(userDao.selectByUserLogon("system"));
            reportExecutionRequestFolderDao.saveOrUpdate(newFolder);
            log.debug("created new folder [" + newFolder.getPath()
                    + "] in parent folder [" + parent.getPath() + "]");

            result.setFolder(newFolder);
            return result;
        } catch (Exception e) {
            // Exceptions are returned as a failed result and do not propagate.
            return new CreateRerFolderResult(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zennoza.rcl.service.IContentManagementService#getReportExecutionRequestFolderByPath
     * (java.lang.String)
     */
    @Override
    public GetRerFolderResult getReportExecutionRequestFolderByPath(String aPath, boolean aLoadLazyChildren,
            boolean aRecursivelyLoadChildren, RclSessionContext aRclSessionContext) {
        // A null or empty path gets the same NO_SUCH_PATH failure as a path that matches nothing,
        // and no query is run.
        if (StringUtils.isEmpty(aPath)) {
            return new GetRerFolderResult(
                    messageSource.getMessage("cms.failedToFindFolderWithPath", new Object[] { aPath }, aRclSessionContext.getRclLocale().getJavaLocale()),
                    AbstractContentNodeResult.FailureCode.NO_SUCH_PATH);
        }

        ReportExecutionRequestFolder folder = reportExecutionRequestFolderDao.selectByPath(aPath);

        if (folder == null) {
            return new GetRerFolderResult(
                    messageSource.getMessage("cms.failedToFindFolderWithPath", new Object[] { aPath }, aRclSessionContext.getRclLocale().getJavaLocale()),
                    AbstractContentNodeResult.FailureCode.NO_SUCH_PATH);
        }

        // Children are loaded only on request; the recursive flag is passed on to the folder's own
        // loader.
        if (aLoadLazyChildren) {
            folder.loadLazyChildren(aRecursivelyLoadChildren);
        }

        return new GetRerFolderResult(folder);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zennoza.rcl.service.IContentManagementService#getReportExecutionRequestFolderById
     * (java.lang.Long)
     */
    @Override
    public GetRerFolderResult getReportExecutionRequestFolderById(Long aFolderId, boolean aLoadLazyChildren, boolean aRecursivelyLoadChildren, RclSessionContext aRclSessionContext) {
        // A null id fails with NO_SUCH_ID before the DAO is called.
        if (aFolderId == null) {
            return new GetRerFolderResult(
                    messageSource.getMessage("cms.failedToFindFolderWithId", new Object[] { aFolderId }, aRclSessionContext.getRclLocale().getJavaLocale()),
                    AbstractContentNodeResult.FailureCode.NO_SUCH_ID);
        }

        ReportExecutionRequestFolder folder = reportExecutionRequestFolderDao.selectById(aFolderId);

        if (folder == null) {
            return new GetRerFolderResult(
                    messageSource.getMessage("cms.failedToFindFolderWithId", new Object[] { aFolderId }, aRclSessionContext.getRclLocale().getJavaLocale()),
                    AbstractContentNodeResult.FailureCode.NO_SUCH_ID);
        }

        if (aLoadLazyChildren) {
            folder.loadLazyChildren(aRecursivelyLoadChildren);
        }

        return new GetRerFolderResult(folder);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zennoza.rcl.service.IContentManagementService#getFolderByPath(java.lang.String)
     */
    @Override
    public GetFolderResult getFolderByPath(String aPath, boolean aLoadLazyChildren, RclSessionContext aRclSessionContext) {
        // Non-recursive variant: when loading is on, only the folder and its direct subfolders are
        // queried.
        return getFolderByPath(aPath, aLoadLazyChildren, false, aRclSessionContext);
    }

    /**
     * retrieves the folder with the given path.
     * 
     * @param aPath
     *            the path to retrieve
     * @param aLoadLazyChildren
     *            whether the children should be forcibly loaded
     * @param aRecursivelyLoadChildren
     * @return
     */
    @Override
    public GetFolderResult getFolderByPath(String aPath, boolean aLoadLazyChildren, boolean aRecursivelyLoadChildren, RclSessionContext aRclSessionContext) {
        ContentFolder folder = null;
        log.debug("Looking for folder at path [" + aPath + "]");
        // When lazy loading is requested, one query fetches the folder with its subfolders, or
        // with every node under its path when the recursive flag is set. The loop then picks out
        // the node whose path equals aPath.
        if (aLoadLazyChildren) {
            FolderQualifierBuilder builder = new PathQualifierBuilder();
            Query q = folderQuery(aRecursivelyLoadChildren, builder);
            builder.setQualifier(q, aPath);

            List<AbstractContentNode> l = q.list();
            for (AbstractContentNode node : l) {
                // Only an exact path match is kept. For aPath "root/a", the recursive query
                // returns "root/a", "root/a/b" and "root/a/b/r1", and only "root/a" is assigned. A
                // match that is not a ContentFolder ends the lookup with NO_SUCH_PATH.
                if (node.getPath() != null && node.getPath().equals(aPath)) {
                    if (!(node instanceof ContentFolder)) {
                        log.error("The path [" + node.getPath()
                                + "] is a [" + node.getClass().getName()
                                + "] and not a ContentFolder");
                        return new GetFolderResult(
                                messageSource.getMessage(
                                                "cms.failedToFindFolderWithPath",
                                                new Object[] { aPath }, aRclSessionContext.getRclLocale().getJavaLocale()),
                                AbstractContentNodeResult.FailureCode.NO_SUCH_PATH);
                    }

                    folder = (ContentFolder) node;
                }
            }

        } else {
            // @formatter:off
            Query q = contentFolderDao.getHibernateSession().createQuery("from "
                    + ContentFolder.class.getName()
                    + " where path = :aPath");
            // @formatter:on

            q.setString("aPath", aPath);
            // Without lazy loading, a plain HQL lookup by exact path is used, and the first row is
            // taken if there is one.
            List<ContentFolder> l = q.list();

            if (l.size() > 0)
                folder = l.get(0);
        }
        // Both branches end here; a lookup that found nothing returns a localized NO_SUCH_PATH
        // failure.
        if (folder == null) {
            return new GetFolderResult(
                    messageSource.getMessage("cms.failedToFindFolderWithPath", new Object[] { aPath }, aRclSessionContext.getRclLocale().getJavaLocale()),
                    AbstractContentNodeResult.FailureCode.NO_SUCH_PATH);
        }

        return new GetFolderResult(folder);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zennoza.rcl.service.IContentManagementService#getFolderTreeByPath(java.
     * lang.String)
     */
    @Override
    public GetFolderResult getFolderTreeByPath(String aPath, RclSessionContext aRclSessionContext) {
        // Hands off without loading children, so the result is just the folder found by its path.
        return getFolderByPath(aPath, false, aRclSessionContext);
    }

    /**
     * Binds the folder id as the :q parameter; the qualifier passed in must be a Long, or the cast
     * throws.
     */
    private class IdQualifierBuilder implements FolderQualifierBuilder {
        @Override
        public String qualifierClause() {
            return "id";
        }

        @Override
        public void setQualifier(Query aQuery, Object aQualifier) {
            aQuery.setLong("q", (Long) aQualifier);
        }
    }

    /**
     * Binds the folder path as the :q parameter; the qualifier must be a String.
     */
    private class PathQualifierBuilder implements FolderQualifierBuilder {
        @Override
        public String qualifierClause() {
            return "path";
        }

        @Override
        public void setQualifier(Query aQuery, Object aQualifier) {
            aQuery.setString("q", (String) aQualifier);
        }
    }

    /**
     * Gives folderQuery the property to compare (id or path) and binds the matching value, so one
     * query builder serves both the id and the path lookups.
     */
    private interface FolderQualifierBuilder {
        public String qualifierClause();

        public void setQualifier(Query aQuery, Object aQualifier);
    }

    @Override
    public GetFolderResult getFolderById(Long aFolderId, boolean aLoadLazyChildren,
            boolean aRecursivelyLoadChildren, RclSessionContext rclSessionContext) {
        ContentFolder folder = null;
        // Works like getFolderByPath but matches on id; its failure messages are fixed English
        // text, not message-source lookups.
        if (aLoadLazyChildren) {
            FolderQualifierBuilder builder = new IdQualifierBuilder();
            Query q = folderQuery(aRecursivelyLoadChildren, builder);
            builder.setQualifier(q, aFolderId);

            List<AbstractContentNode> l = q.list();
            for (AbstractContentNode node : l) {
                if (node.getId().equals(aFolderId)) {
                    if (!(node instanceof ContentFolder)) {
                        log.error("The path [" + node.getPath()
                                + "] is a [" + node.getClass().getName()
                                + "] and not a ContentFolder");
                        return new GetFolderResult("failed fot find folder with id[" + aFolderId + "]",
                                AbstractContentNodeResult.FailureCode.NO_SUCH_ID);
                    }

                    folder = (ContentFolder) node;
                }
            }

        } else {
            // Without lazy loading, the folder is fetched directly from the DAO by id.
            folder = contentFolderDao.selectById(aFolderId);
        }

        if (folder == null) {
            return new GetFolderResult("failed to find folder with id [" + aFolderId + "]",
                    AbstractContentNodeResult.FailureCode.NO_SUCH_ID);
        }

        return new GetFolderResult(folder);
    }

    /**
     * Builds the HQL that loads a folder with its contents; before listing, the caller must bind
     * :q through the same builder.
     */
    private Query folderQuery(boolean aRecursivelyLoadChildren, FolderQualifierBuilder aBuilder) {
        Query q;

        // The recursive form returns every content node whose path starts with the chosen folder's
        // path, ordered by path; with f.path "root/a" it matches "root/a", "root/a/b" and
        // "root/a/b/c". The other form returns only the folder itself and the folders whose parent
        // it is.
        if (aRecursivelyLoadChildren) {
            // @formatter:off
            q = contentFolderDao.getHibernateSession()
                    .createQuery(
                            " select n from "
                                    + AbstractContentNode.class.getName()
                                    + " n,"
                                    + ContentFolder.class.getName()
                                    + " f where n.path like f.path || '%'"
                                    + " and f."
                                    + aBuilder.qualifierClause()
                                    + " = :q order by n.path");
            // @formatter:on
        } else {
            // @formatter:off
            q = contentFolderDao
                    .getHibernateSession()
                    .createQuery(
                            "from "
                                    + ContentFolder.class.getName()
                                    + " f where f.parentFolder." + aBuilder.qualifierClause() + " = :q or f." + aBuilder.qualifierClause() +  " = :q order by f.path");
            // @formatter:on
        }
        return q;
    }

    @Override
    public ContentFolder getUserFolderByPrototypeId(Long aFolderId, String aUserName) {
        // Returns the given user's folder whose prototype is the folder with aFolderId; this is
        // the same link that clonePublicFolderForUsers and updateUserFolders follow.
        return contentFolderDao.selectByPrototypeId(aFolderId, aUserName);
    }

    /**
     * inserted into the folder as soon as it is created.
     */
    @Override
    public CreateReportProfileResult createReportProfile(String aName, IRclUser aOwner,
            Long aParentFolderId, Long aReportId, ReportExecutionInputs aInputs, RclSessionContext aRclSessionContext)
    {
        // Hands off with aPrivateProfile false, so the path is never rewritten into the user's
        // private space.
        return createReportProfile(aName, aOwner, aParentFolderId, aReportId, aInputs, false, aRclSessionContext);
    }

    /**
     * inserted into the folder as soon as it is created.
     *
     * @param aPrivateProfile if true, then we assume the aParentFolderId
     *        represents the shared copy of the content folder space, but we
     *        want to save the profile in the user's private content folder
     *        space (ie: "my copy" to the users content tree).
     *
     */
    @Override
    public CreateReportProfileResult createReportProfile(String aName,
            IRclUser aOwner, Long aParentFolderId, Long aReportId, ReportExecutionInputs aInputs,
            boolean aPrivateProfile, RclSessionContext aRclSessionContext) {
        CreateReportProfileResult result = new CreateReportProfileResult();

        ContentFolder originalParentFolder = contentFolderDao.selectById(aParentFolderId);

        ContentFolder profileSaveLocation;
        // If the chosen parent already lies within the owner's My Folders path, it is used as it
        // is, whatever aPrivateProfile says.
        if (StringUtils.contains(originalParentFolder.getPath(), aOwner.getMyFoldersPath())) {
            profileSaveLocation = originalParentFolder;
        }
        //
        // TODO: check aOwner.isInDomain(....) .... this code fails to check
        // destination for domain perms
        //
        else {
            // Keeps the path from its "content" segment onward;
            // "root/customers/acme/public/content/sales" becomes "content/sales".
            String newProfilePath = StringUtils.substring(originalParentFolder.getPath(),
                    StringUtils.indexOf(originalParentFolder.getPath(), "content"));

            // if the save location is a private folder, then we need to
            // re-write the path to match the
            // users private content folder space (ie: /root/users/USERID/content).

            if (aPrivateProfile) {
                // The private path is the owner's private content root plus "/" plus that tail. If
                // the user has no folder there, no profile is created and NO_SUCH_PATH is
                // returned.
                String privatePath = aOwner.getRootPrivateContentFolderPath()
                        + "/" + newProfilePath;
                ContentFolder privateProfileParentFolder = contentFolderDao.selectByPath(privatePath);

                if (privateProfileParentFolder == null) {
                    String errMessage = "failed to find [" + privatePath + "]";
                    log.error(errMessage);
                    result.setFailed(errMessage, AbstractContentNodeResult.FailureCode.NO_SUCH_PATH);
                    return result;
                }

                profileSaveLocation = privateProfileParentFolder;
            } else {
                profileSaveLocation = originalParentFolder;
            }
        }

        // Validation runs against the final save location, which may differ from the folder id
        // passed in.
        if (!validateNewContentNode(ContentNodeTypeEnum.REPORT_PROFILE, aName, profileSaveLocation.getId(),
                result, aRclSessionContext.getRclLocale())) {
            return result;
        }

        Report targetReport = reportDao.selectById(aReportId);
        if (targetReport == null) {
            result.setFailed("failed to find target report with id [" + aReportId
                    + "]", AbstractContentNodeResult.FailureCode.NO_SUCH_TARGET_REPORT);
            return result;
        }

        // The profile takes the target report's execution-request folder, or the execution root
        // when the report has none.
        ReportExecutionRequestFolder rerFolder = targetReport.getRerFolder();

        if (rerFolder == null) {
            rerFolder = reportExecutionRequestFolderDao.getRootFolder();
        }

        // The profile is created with display sequence 0. The result already holds it, and the
        // owner passed in is replaced by the "system" user before the save.
        ReportProfile reportProfile = new ReportProfile(aName, profileSaveLocation,
                rerFolder, 0, aOwner, targetReport, aInputs,aRclSessionContext.getRclLocale());

        result.setReportProfile(reportProfile);
        reportProfile.setOwner(userDao.selectByUserLogon("system"));
        reportProfileDao.save(reportProfile);

        return result;
    }

    /**
     * Returns every report group; the user argument does not filter the list.
     */
    @Override
    public List getReportGroups(IRclUser aCurrentUser) {
        return reportGroupDao.selectAll();
    }

    /**
     * get all reports
     */
    @Override
    public List getReports(IRclUser aCurrentUser) {
        // Returns every report; the user argument does not filter the list.
        return reportDao.selectAll();
    }

    /**
     * Retrieve a report with the given id.
     * 
     * @param anId
     *            the report ID
     */
    @Override
    public Report getReportById(Long anId) {
        return reportDao.selectById(anId);
    }

    /**
     * Retrieve the given report given an ID. If requested, the lazy column
     * definitions are forcibly loaded.
     * 
     * @see com.zennoza.rcl.core.Report#getReportColumnDefinitions()
     */
    @Override
    public Report getReportById(Long anId, boolean aLoadLazyColumnDefinitions) {
        Report report = getReportById(anId);

        if (aLoadLazyColumnDefinitions && report != null) {
            // Calling iterator() touches the lazy column-definition collection so that it is
            // loaded before the report is returned; a missing report comes back as null without
            // this step.
            report.getReportColumnDefinitions().iterator();
        }

        return report;
    }

    /**
     * Retrieve the report given the path to the report
     * 
     */
    @Override
    public Report getReportByPath(String aPath) {
        return reportDao.selectByPath(aPath);
    }

    /**
     * Retrieve list of reports that matches the content store Path
     * 
     */
    @Override
    public List getReportByCrnPath(String aContentStorePath) {
        // Wraps the raw string in a ContentStorePath before the query; several reports can share
        // one content-store path, so a list is returned.
        return reportDao.selectByCrnPath(new ContentStorePath(aContentStorePath));
    }

    /**
     * Retrieve a list of reports that match a given mnemonic. this is typically
     * done when we are reloading the real reports from a cognos cluster to
     * those records that may be persisted in our database (ie: the two are
     * out-of-sync).
     */
    @Override
    public List getReportsByMnemonic(String aMnemonic) {
        return reportDao.selectByMnemonic(aMnemonic);
    }

    /**
     * Retrieve a report group by id.
     * 
     */
    @Override
    public ReportGroup getReportGroup(Long aReportGroupId) {
        return reportGroupDao.selectById(aReportGroupId);
    }

    /**
     * Retrieve the profile with the given id.
     * 
     */
    @Override
    public ReportProfile getReportProfileById(Long anId) {
        return reportProfileDao.selectById(anId);
    }

    /**
     * Delete report profiles by creator
     * 
     */
    @Override
    public void deleteReportProfilesByUser(String aLogon) {
        reportProfileDao.deleteByUserName(aLogon);
    }

    @Override
    public List getReportProfilesByUser(String aLogon) {
        // Matches profiles by their created-by logon.
        return reportProfileDao.selectByCreatedBy(aLogon);
    }

    /**
     * updates the given report profile in the database.
     * 
     */
    @Override
    public void updateReportProfile(ReportProfile anUpdatedProfile) {
        reportProfileDao.saveOrUpdate(anUpdatedProfile);
    }

    /**
     * updates the given soft link in the database.
     * 
     */
    @Override
    public void updateSoftLink(SoftLink aSoftLink) {
        softLinkDao.saveOrUpdate(aSoftLink);
    }

    /**
     * updates the given report in the database.
     * 
     */
    @Override
    public void updateReport(Report anUpdatedReport) {
        IRclUser systemUser = userDao.selectByUserLogon("system");

        // After this check the owner is always the "system" user: a null owner or any other owner
        // is replaced, and an owner that is already the system user is kept.
        if ((anUpdatedReport.getOwner() == null) || (anUpdatedReport.getOwner() != null) && (!anUpdatedReport.getOwner().equals(systemUser))) {
            anUpdatedReport.setOwner(systemUser);
        }

        reportDao.saveOrUpdate(anUpdatedReport);
    }

    /**
     * updates the given ContentStorenode in the database.
     */
    @Override
    public void updateContentStoreNode(ContentStoreNode anUpdatedContentNode) {
    	// Only the two studio-report subtypes are saved, each through its own DAO; any other
    	// ContentStoreNode is ignored.
    	if (anUpdatedContentNode instanceof QueryStudioReport) {
            queryStudioReportDao.saveOrUpdate(anUpdatedContentNode);
        }
        else if (anUpdatedContentNode instanceof AnalysisStudioReport) {
            analysisStudioReportDao.saveOrUpdate(anUpdatedContentNode);
        }
    }

    /**
     * updates the given report group in the database.
     * 
     */
    @Override
    public void updateReportGroup(ReportGroup anUpdatedReportGroup) {
        reportGroupDao.saveOrUpdate(anUpdatedReportGroup);
    }

    /**
     * updates the given custom prompt in the database.
     * 
     */
    @Override
    public void updateCustomPrompt(CustomPrompt aCustomPrompt) {
        customPromptDao.saveOrUpdate(aCustomPrompt);
    }

    /**
     * 
     * Delete report profiles by ids. Non-admin users may only delete the
     * profiles they created.
     */
    @Override
    public DeleteResult[] deleteProfiles(Long[] aProfileIds) {
        // Null or empty input returns an empty array at once, before the thread identity is read.
        if ((aProfileIds == null) || (aProfileIds.length == 0))
        {
            return new DeleteResult[] {};
        }

        // A current thread identity must be set here; it supplies the user, the admin check and
        // the locale used for names in the results.
        RclAuthentication currentThreadIdentity = RclAuthentication.getCurrentThreadIdentity();

        IRclUser currentUser = currentThreadIdentity.getRclUser();
        // A caller counts as admin if they belong to any of the configured security-admin groups;
        // admins may delete any profile.
        boolean isAdmin = currentThreadIdentity.isMemberOfRole(RclEnvironment.getRclSecurityAdminGroupsArray());

        // Results line up with aProfileIds by index. For ids [5, 9], where 5 does not exist and 9
        // belongs to someone else and the caller is not an admin, the results are
        // [OBJECT_NOT_FOUND, PERMISSION_DENIED].
        DeleteResult[] results = new DeleteResult[aProfileIds.length];

        log.debug("deleteting reportProfiles and associated report instances, profile ids ["
                + Arrays.asList(aProfileIds) + "]");
        for (int i = 0; i < aProfileIds.length; i++) {
            Long eachProfileId = aProfileIds[i];
            ReportProfile eachProfile = reportProfileDao.selectById(eachProfileId);
            if (eachProfile == null)
            {
                results[i] = new DeleteResult("No such profile", DeleteResult.FailureCode.OBJECT_NOT_FOUND,
                        aProfileIds[i], String.valueOf(aProfileIds[i]));
                continue;
            }

            // Ownership is checked by comparing the caller's logon with the profile's created-by
            // value, ignoring case.
            if (!isAdmin && !currentUser.getLogon().equalsIgnoreCase(eachProfile.getCreatedBy()))
            {
                log.debug("user [" + currentUser.getLogon()
                        + "] - permission denied for deleting  profile [" + eachProfileId + "]");
                results[i] = new DeleteResult("Permission Denied", DeleteResult.FailureCode.PERMISSION_DENIED,
                        aProfileIds[i], eachProfile
                        .getName(currentThreadIdentity.getRclSessionContext().getRclLocale()));
            }
            else
            {
                log.debug("user [" + currentUser.getLogon()
                        + "] - deleting profile [" + eachProfileId + "]");
                reportProfileDao.delete(aProfileIds[i]);
                results[i] = new DeleteResult(aProfileIds[i], eachProfile
                        .getName(currentThreadIdentity.getRclSessionContext().getRclLocale()));
            }
        }

        return results;
    }

    @Override
    public void deleteContentStoreNode(ContentStoreNode aContentStoreNode) {
        // As in updateContentStoreNode, only the two studio-report subtypes are deleted; other
        // types are left alone.
        if (aContentStoreNode instanceof QueryStudioReport) {
            queryStudioReportDao.delete(aContentStoreNode.getId());
        }
        else if (aContentStoreNode instanceof AnalysisStudioReport) {
            analysisStudioReportDao.delete(aContentStoreNode.getId());
        }
    }

    /**
     * @see com.zennoza.rcl.service.IContentManagementService#getCustomPrompts()
     */
    @Override
    public List getCustomPrompts() {
        return customPromptDao.selectAll();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zennoza.rcl.service.IContentManagementService#getCustomPrompt(java.lang.Long)
     */
    @Override
    public CustomPrompt getCustomPrompt(Long aCustomPromptId) {
        return customPromptDao.selectById(aCustomPromptId);
    }

    /**
     * delete custom prompt association
     *
     * @param anId
     */
    @Override
    public void deleteCustomPromptAssociation(Long anId) {
        customPromptAssociationDao.delete(anId);
    }

    @Override
    public void addReport(Report aNewReport) {
        // The owner becomes the "system" user when that user exists; otherwise the report keeps
        // the owner it came with.
        IRclUser systemUser = userDao.selectByUserLogon("system");

        if (systemUser != null) {
            aNewReport.setOwner(systemUser);
        }

        log.debug("saving new report [" + aNewReport + "]");
        reportDao.save(aNewReport);
    }

    /**
     * add a report
     */
    @Override
    public void addNewPublicReportAndCreateUserLinks(Report aNewPublicReport,
            ReportExecutionInputs aDefaultInputs, IRclUser aCurrentUser) {
        // Hands off with aHiddenReport false.
        addNewPublicReportAndCreateUserLinks(aNewPublicReport, aDefaultInputs, aCurrentUser, false);
    }

    /**
     * add a report
     */
    @Override
    public void addNewPublicReportAndCreateUserLinks(Report aNewPublicReport,
            ReportExecutionInputs aDefaultInputs, IRclUser aCurrentUser, boolean aHiddenReport) {

        log.info("adding new public report [" + aNewPublicReport
                + "] and creating user links to it...");

        IRclUser systemUser = userDao.selectByUserLogon("system");
        aNewPublicReport.setOwner(systemUser);

        // The report's routing algorithm picks a Cognos instance. The report's metadata is then
        // refreshed from that instance, using its settings and service-account credentials, before
        // the report is saved.
        ICognosRoutingDecision routingDecision = 
            aNewPublicReport.getCognosRoutingAlgorithm().chooseCognosInstance();

        aNewPublicReport.updateReportMetadata(new CrnFacade(routingDecision.getCrnSettingsAndServiceAccountCredentials()));
        // New public reports always get the execution-request root folder.
        aNewPublicReport.setRerFolder(reportExecutionRequestFolderDao.getRootFolder());

        reportDao.save(aNewPublicReport);
    }

    /* inherited javadoc */
    @Override
    public void addNewPublicContentStoreNodeAndCreateUserLinks(ContentStoreNode aContentStoreNode, IRclUser aCurrentUser) {

        // The node is saved through the DAO for its subtype; other ContentStoreNode subtypes get
        // the system owner but are not saved.
        IRclUser systemUser = userDao.selectByUserLogon("system");
        aContentStoreNode.setOwner(systemUser);

		if (aContentStoreNode instanceof QueryStudioReport) {
            queryStudioReportDao.save(aContentStoreNode);
        }
        else if (aContentStoreNode instanceof AnalysisStudioReport) {
            analysisStudioReportDao.save(aContentStoreNode);
        }
    }

    /**
     * Delete the custom prompt and prompt associations for a set of
     * customprompts based on their id's. It deletes the custom prompts and fixes
     * any reports that are refering to these custom prompt associations.
     * 
     * @param aCustomPromptIds
     */
    @Override
    public void deleteCustomPrompts(Long[] aCustomPromptIds) {
        // Finds every report whose prompt association points at one of the given prompts, deletes
        // that association and clears the report's reference to it.
        List reports = reportDao.selectByCustomPromptIds(aCustomPromptIds);

        for (int j = 0; j < reports.size(); j++) {
            Report report = (Report) reports.get(j);
            CustomPromptAssociation cpa = report
            .getCustomPromptAssociation();

            // delete the association
            customPromptAssociationDao.delete(cpa.getId());

            // null out the prompt on the report record
            report.setCustomPromptAssociation(null);
        }

        // The reports are saved and flushed so that the cleared references reach the database
        // before the prompts themselves are deleted.
        reportDao.saveAll(reports);
        reportDao.flush();

        customPromptDao.delete(aCustomPromptIds);
    }

    /**
     * deletes a bunch of reports from the database
     * 
     * @param aTargetReportIds
     *            the ids of the report to delete
     */

    @Override
    public DeleteResult[] deleteReports(Long[] aTargetReportIds) {
        // Deletion makes three passes over the same ids: plain reports first, then Query Studio
        // reports, then Analysis Studio reports.
        log.info("deleting the following reports [" + Arrays.asList(aTargetReportIds) + "]");

        // first.... fix up report groups that refer to the
        // report about to get deleted
        List targetReports = reportDao.selectById(aTargetReportIds);
        // Results are filled in pass order, not by input index, and slots for ids that none of the
        // three DAOs found stay null. For ids [4, 8], where 8 is a Query Studio report and 4 does
        // not exist, the array is [result for 8, null].
        DeleteResult[] results = new DeleteResult[aTargetReportIds.length];

        int resultCount = 0;

        for (Iterator itor = targetReports.iterator(); itor.hasNext();) {
            AbstractContentNode eachContentNode = (AbstractContentNode) itor.next();

            if (eachContentNode instanceof Report) {
                Report report = (Report) eachContentNode;

                // delete custom prompt
                if (report.hasCustomPrompt()) {
                    // The report's prompt association row is deleted first; the reference is then
                    // cleared on every report, whether or not it had one.
                    CustomPromptAssociation cpa = report
                    .getCustomPromptAssociation();
                    customPromptAssociationDao.delete(cpa.getId());
                }

                report.setCustomPromptAssociation(null);

                // fix up report group
                List groups = reportGroupDao.selectByReportId(report.getId());

                for (int i = 0; i < groups.size(); i++) {
                    ReportGroup reportGroup = (ReportGroup) groups.get(i);
                    // Each group that lists the report drops it and is saved, so no group is left
                    // pointing at a deleted report.
                    reportGroup.removeReport(report.getId());

                    reportGroupDao.save(reportGroup);
                }

                // Names in the results and in the log lines use the system default locale.
                results[resultCount++] = new DeleteResult(report.getId(), report
                        .getName(RclLocaleCache.getSystemDefaultLocale()));

                log.info("deleting [" + report.getReportName(RclLocaleCache.getSystemDefaultLocale())
                        + "]");
            }
        }

        // The changed reports are saved before the bulk delete by id.
        reportDao.saveAll(targetReports);
        reportDao.delete(aTargetReportIds);

        // The same ids are then looked up as Query Studio reports; each node found is deleted one
        // by one and recorded.
        targetReports = queryStudioReportDao.selectById(aTargetReportIds);

        for (Iterator itor = targetReports.iterator(); itor.hasNext();)
        {
            AbstractContentNode eachContentNode = (AbstractContentNode) itor.next();

            log.info("deleting [" + eachContentNode.getName(RclLocaleCache.getSystemDefaultLocale())
                    + "]");
            
            queryStudioReportDao.delete(eachContentNode.getId());

            results[resultCount++] = new DeleteResult(eachContentNode.getId(), eachContentNode
                    .getName(RclLocaleCache.getSystemDefaultLocale()));
        }

        targetReports = analysisStudioReportDao.selectById(aTargetReportIds);

        for (Iterator itor = targetReports.iterator(); itor.hasNext();)
        {
            AbstractContentNode eachContentNode = (AbstractContentNode) itor.next();

            log.info("deleting [" + eachContentNode.getName(RclLocaleCache.getSystemDefaultLocale())
                    + "]");

            analysisStudioReportDao.delete(eachContentNode.getId());

            results[resultCount++] = new DeleteResult(eachContentNode.getId(), eachContentNode
                    .getName(RclLocaleCache.getSystemDefaultLocale()));
        }

        return results;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zennoza.rcl.service.IContentManagementService#deleteFolder(java.lang.Long)
     */
    @Override
    public void deleteFolder(Long aTargetFolderId) {
        // Deletes depth first: first the folder's reports, then each subfolder through recursion,
        // then its per-user copies and its report groups, and the folder itself last.
        // aTargetFolderId must name an existing folder.
        ContentFolder folder = contentFolderDao.selectById(aTargetFolderId);

        Set reports = folder.getChildReports();
        List reportIds = new ArrayList();
        Iterator iterator = reports.iterator();

        while (iterator.hasNext()) {
            Report report = (Report) iterator.next();

            reportIds.add(report.getId());
        }

        Long[] array = (Long[]) reportIds.toArray(new Long[0]);

        // Child reports go through deleteReports, which also removes their prompt associations and
        // their group memberships.
        if (reports.size() > 0) {
            deleteReports(array);
        }

        // Clearing the collection and saving detaches the deleted reports from this folder before
        // the subfolders are handled.
        folder.setChildReports(null);
        contentFolderDao.saveOrUpdate(folder);

        Set childFolders = folder.getChildFolders();
        Iterator iterator1 = childFolders.iterator();

        while (iterator1.hasNext()) {
            ContentFolder contentFolder = (ContentFolder) iterator1.next();

            // Each subfolder goes through this same method, so the whole subtree is gone before
            // this folder is deleted.
            deleteFolder(contentFolder.getId());
        }

        // Should be blank after deleting the child Folders
        folder.setChildCompositeReports(null);
        folder.setChildSoftLinks(null);
        folder.setChildProfiles(null);
        folder.setChildFolders(null);
        contentFolderDao.saveOrUpdate(folder);
        // Delete user folders
        List userFolders = contentFolderDao.selectByProtoTypeIdForAll(aTargetFolderId);

        // The folders whose prototype is this folder, that is the per-user copies, are deleted by
        // id.
        for (int i = 0; i < userFolders.size(); i++) {
            ContentFolder contentFolder = (ContentFolder) userFolders.get(i);

            contentFolderDao.delete(contentFolder.getId());
        }

        contentFolderDao.saveOrUpdate(folder);

        // Report groups in this folder are removed before the folder row itself.
        List reportGroups = reportGroupDao.selectByFolderId(aTargetFolderId);

        for (int i = 0; i < reportGroups.size(); i++) {
            ReportGroup reportGroup = (ReportGroup) reportGroups.get(i);

            reportGroupDao.delete(reportGroup.getId());
        }

        // Delete top most folder
        contentFolderDao.delete(aTargetFolderId);
    }

    /* inherited javadoc */
    @Override
    public Organization getOrganization(String anOrganizationName) {
        return organizationDao.selectByName(anOrganizationName);
    }

    /* inherited javadoc */
    @Override
    public CreateOrganizationResult createNewOrganization(Organization aNewOrganization, String aCloneFromTemplateName, RclSessionContext aRclSessionContext) {
        // Saves the organization, then creates its execution-request folders under root/customers,
        // then copies a template content tree into a new customer folder and saves the copies.
        log.debug("creating new organization [" + aNewOrganization.getName() + "]");

        // @todo: do i need to validate the organization?
        organizationDao.save(aNewOrganization);

        IRclUser systemUser = userDao.selectByUserLogon("system");

        // create a new organization for the public area under
        // root/customers
        ReportExecutionRequestFolder allCustomersRerFolder = reportExecutionRequestFolderDao
                .selectByPath("root/customers");

        // The org execution-request folder is named after the organization and owned by the system
        // user. Its "public" child becomes the execution folder of every copied report and
        // profile.
        ReportExecutionRequestFolder orgRerFolder = allCustomersRerFolder
                .createFolder(aNewOrganization.getName(), systemUser);
        ReportExecutionRequestFolder orgPublicRerFolder = orgRerFolder.createFolder("public", systemUser);

        // create a new root 'users' folder under each orgRerFolder
        orgRerFolder.createFolder("users", systemUser);

        // Only the org folder is passed to save; its "public" and "users" children were created
        // through it.
        reportExecutionRequestDao.save(orgRerFolder);

        // create the public content store for this organization under
        // root/customers/NEW ORG NAME by copying the chosen template
        // (root/system/templates/default if none is given)

        ContentFolder templateStructure = aCloneFromTemplateName != null ?
                contentFolderDao.selectByPath("root/system/templates/" + aCloneFromTemplateName) :
                contentFolderDao.selectByPath("root/system/templates/default");

        // The template chosen above is root/system/templates/ plus aCloneFromTemplateName, or
        // "default" when that name is null. The new org root folder is created under
        // root/customers and named after the organization.
        ContentFolder allCustomers = contentFolderDao.selectByPath("root/customers");
        ContentFolder orgRootFolder = allCustomers.createFolder(aNewOrganization
                .getName(), systemUser, aRclSessionContext.getRclLocale());
        // These two maps turn template ids into the new copies: folder id to org folder, and
        // report id to org report. Later visits look up their parent or target here, so a template
        // node's parent must be copied before the node itself.
        Map orgFoldersProtoFolderId = new HashMap();
        Map orgReportsByProtoReportId = new HashMap();

        // Copies are collected in these lists and saved together after both visitor passes.
        List reportsToSave = new ArrayList();
        List profilesToSave = new ArrayList();
        List groupsToSave = new ArrayList();

        // Pairs each new report with its template report so that fragment associations can be
        // copied once the reports are saved.
        Map<Report, Report> newReportToTemplateReport = new HashMap();

        log.debug("objects to be copied to organization "+ aNewOrganization.getName());
        // Logs the template tree before anything is copied.
        templateStructure.accept(new ContentNodeLoggingVisitor(),RclLocaleCache.getSystemDefaultLocale());
        // Seeding the map with the template root puts its direct children into orgRootFolder; the
        // visitor itself skips the root.
        orgFoldersProtoFolderId.put(templateStructure.getId(), orgRootFolder);
        // The first pass visits only folders and reports, copying names, permissions, prototype
        // links and custom properties, so that both maps are complete before profiles and groups
        // are translated.
        templateStructure.accept(new DefaultContentNodeVisitor(new Class[] {
                ContentFolder.class, Report.class }) {
            public void visit(ContentFolder aFolder, RclLocale aRclLocale) {
                if (templateStructure.equals(aFolder)) {
                    return;
                }

                ContentFolder orgParentFolder = (ContentFolder) orgFoldersProtoFolderId
                .get(aFolder.getParentFolder().getId());
                ContentFolder orgSubFolder = orgParentFolder.createFolder(aFolder
                        .getName(aRclLocale), systemUser, aRclLocale);
                orgSubFolder.setMultiLingualName(aFolder.getMultiLingualName());
                orgSubFolder.setInheritPermissions(aFolder
                        .isInheritPermissions());
                orgSubFolder
                .copyPermittedRoles(aFolder.getPermittedRoles());
                // Each org folder keeps a prototype link to its template folder.
                orgSubFolder.setPrototypeFolder(aFolder);

                orgSubFolder.copyCustomProperties(aFolder.getCustomProperties());
                orgFoldersProtoFolderId.put(aFolder.getId(), orgSubFolder);
            }

            public void visit(Report aReport, RclLocale aRclLocale) {

                ContentFolder orgFolder = (ContentFolder) orgFoldersProtoFolderId
                .get(aReport.getParentFolder().getId());

                // Each copied report keeps the template's content-store path, so it points at the
                // same Cognos report, but it lives in the org folder and uses the org's public
                // execution-request folder.
                Report orgReport = new Report(aReport.getMultiLingualName(),
                        orgFolder, orgPublicRerFolder, 0, systemUser, aReport
                        .getContentStorePath());

                newReportToTemplateReport.put(orgReport, aReport);

                orgReportsByProtoReportId.put(aReport.getId(), orgReport);

                orgReport.getReportExecutionInputs().setReiAsXml(
                        aReport.getReportExecutionInputs().getReiAsXml());
                orgReport.setDefaultReportExecutionInputsAsXml(aReport
                        .getDefaultReportExecutionInputsAsXml());

                orgReport.setInheritPermissions(aReport.isInheritPermissions());
                orgReport.copyPermittedRoles(aReport.getPermittedRoles());

                orgReport.setRerPreExecutionProcessorsChain(aReport
                        .getRerPreExecutionProcessorsChain());
                orgReport.setRerOutputExecutionProcessorsChain(aReport
                        .getRerOutputExecutionProcessorsChain());
                orgReport.setRerPostExecutionProcessorsChain(aReport
                        .getRerPostExecutionProcessorsChain());

                orgReport.setReUseAlgorithm(aReport.getReUseAlgorithm());
                orgReport.setReUseAlgorithmParameters(aReport
                        .getReUseAlgorithmParameters());

                // A custom prompt association is rebuilt for the new report; it shares the same
                // CustomPrompt but copies the extra parameters and each parameter mapping.
                if (aReport.hasCustomPrompt()) {
                    CustomPromptAssociation sourceAssociation = aReport
                    .getCustomPromptAssociation();

                    CustomPromptAssociation newPromptAssociation = new CustomPromptAssociation(
                            orgReport, sourceAssociation.getCustomPrompt());
                    newPromptAssociation.setExtraPromptParams(sourceAssociation.getExtraPromptParams());
                    for (Iterator itor = sourceAssociation
                            .getParameterMappings().iterator(); itor
                            .hasNext();) {
                        CustomPromptParameterMapping eachMapping = (CustomPromptParameterMapping) itor
                        .next();

                        newPromptAssociation.addParameterMapping(eachMapping
                                .getPromptParameterName(), eachMapping
                                .getReportParameterName());
                    }

                    orgReport.setCustomPromptAssociation(newPromptAssociation);
                }

                orgReport.setDrillInFrame(aReport.isDrillInFrame());
                orgReport.setPreExecuteQueueName(aReport.getPreExecuteQueueName());
                orgReport.setExecuteQueueName(aReport.getExecuteQueueName());
                orgReport.setDownloadQueueName(aReport.getDownloadQueueName());
                orgReport.setPostExecuteQueueName(aReport.getPostExecuteQueueName());
                // The report is added to its org folder and is also queued in reportsToSave.
                orgFolder.addChild(orgReport);

                // Parameter info is rebuilt for each report from the template's raw info rather
                // than shared with the template.
                for (Iterator itor = aReport.getParameterInfo().iterator(); itor
                .hasNext();) {
                    ReportParameterInfo eachReportParameterInfo = (ReportParameterInfo) itor
                    .next();
                    ReportParameterInfo orgReportParameterInfo = new ReportParameterInfo(
                            orgReport, eachReportParameterInfo
                            .getRawParameterInfo());
                    orgReport.getParameterInfo().add(orgReportParameterInfo);
                }

                orgReport.copyCustomProperties(aReport.getCustomProperties());

                reportsToSave.add(orgReport);
            }
        },aRclSessionContext.getRclLocale());

        // go through the template and translate the
        // profiles and groups so that they point to the the
        // new org content
        // store
        templateStructure.accept(new DefaultContentNodeVisitor() {
            // Second pass: each template profile is re-created in the matching org folder. It
            // points at the org copy of its target report and keeps the template's owner, display
            // sequence and inputs.
            public void visit(ReportProfile aProfile, RclLocale aRclLocale) {
                ContentFolder orgFolder = (ContentFolder) orgFoldersProtoFolderId
                .get(aProfile.getParentFolder().getId());

                Report orgReport = (Report) orgReportsByProtoReportId
                .get(aProfile.getTargetReport().getId());
                ReportProfile orgProfile = new ReportProfile(aProfile.getName(aRclLocale),
                        orgFolder, orgPublicRerFolder, aProfile.getDisplaySequence(), aProfile.getOwner(),
                        orgReport, aProfile
                        .getReportExecutionInputs(),aRclLocale);

                orgProfile.setInheritPermissions(aProfile.isInheritPermissions());
                orgProfile.copyPermittedRoles(aProfile.getPermittedRoles());

                orgProfile.copyCustomProperties(aProfile
                        .getCustomProperties());

                profilesToSave.add(orgProfile);
            }

            // Each template group is re-created in the matching org folder and filled with the org
            // copies of its reports.
            public void visit(ReportGroup aGroup, RclLocale aRclLocale) {
                ContentFolder orgFolder = (ContentFolder) orgFoldersProtoFolderId
                .get(aGroup.getParentFolder().getId());

                ReportGroup orgReportGroup = new ReportGroup(aGroup.getName(aRclLocale),
                        orgFolder, aGroup.getDisplaySequence(), aGroup.getOwner(),
                        aRclLocale);
                log.debug("Creating a report group named "+ aGroup.getName(aRclLocale)+ " for organization "+ aNewOrganization.getName());
                Set<Report> reports = aGroup.getReports();
                for (Iterator<Report> itor = reports.iterator(); itor.hasNext();)
                {
                    Report report = itor.next();

                    Report orgReport = (Report) orgReportsByProtoReportId
                    .get(report.getId());
                    orgReportGroup.addReport(orgReport);
                    log.debug("Created a version of "+ report.getDefaultName()+ " for report group "+ orgReportGroup.getPath()+"/"+orgReportGroup.getDefaultName());
                }

                orgReportGroup.setInheritPermissions(aGroup
                        .isInheritPermissions());
                orgReportGroup.copyPermittedRoles(aGroup
                        .getPermittedRoles());
                orgReportGroup.copyCustomProperties(aGroup
                        .getCustomProperties());

                groupsToSave.add(orgReportGroup);
            }
        }, RclLocaleCache.getSystemDefaultLocale());

        // Saved in dependency order: folders first, then reports, then the profiles and groups
        // that refer to them.
        contentFolderDao.save(orgRootFolder);
        reportDao.saveAll(reportsToSave);
        reportProfileDao.saveAll(profilesToSave);
        reportGroupDao.saveAll(groupsToSave);

        // Fragment associations use each new report's id, so this loop runs after
        // reportDao.saveAll. Each template association is copied with its fragment id and order.
        for (Iterator<Map.Entry<Report, Report>> itor = newReportToTemplateReport.entrySet().iterator(); itor
        .hasNext();) {
            Map.Entry<Report, Report> eachReportPair = itor.next();
            Report newOrgReport = eachReportPair.getKey();
            Report templateReport = eachReportPair.getValue();

            for (Iterator fragmentAssociationItor = templateReport
                    .getReportFragmentAssociations().iterator(); fragmentAssociationItor
                    .hasNext();) {
                ReportFragmentAssociation eachReportFragmentAssoc = (ReportFragmentAssociation) fragmentAssociationItor
                .next();

                newOrgReport.addReportFragmentAssociation(new ReportFragmentAssociation(
                        newOrgReport.getId(), eachReportFragmentAssoc
                        .getReportFragmentId(), eachReportFragmentAssoc
                        .getOrder()));
            }
        }

        return new CreateOrganizationResult(aNewOrganization, orgRootFolder, orgRerFolder);
    }


    /**
     * check if the content node name is available or not in a given parent
     * node
     */
    @Override
    public boolean isContentNodeNameUsed(String aParentFolderId,
            String aNodeName, long aNodeId) {
        // The first argument is joined with the node name as a path: ("root/a", "x", 7) looks up
        // "root/a/x". The name counts as used only when a node exists there with an id other than
        // 7, so a node keeping its own name is not a clash.
        String fullPath = NameAndPathUtils.join(aParentFolderId, aNodeName);

        IContentNode result = contentFolderDao.selectContentNodeByPath(fullPath);

        return result != null  && result.getId().longValue() != aNodeId ;
    }

    /* inherited javadoc */
    @Override
    public CreateFolderResult initializeFolderStructureForNewUser(IRclUser aNewUser, RclSessionContext aRclSessionContext)
    {
        // copy everything from the organization
        // public store over the user's store,
        // and reset the prototype id as appropriate
        // so we can match up the folders later when
        // we go to make subsequent changes
        ContentFolder orgContentFolder = contentFolderDao
        .selectByPath(aNewUser.getRootPublicContentFolderPath());

        IRclUser systemUser = userDao.selectByUserLogon("system");

        // org specific strategy defined
        IFolderOrganizationStrategy folderStrategy = (IFolderOrganizationStrategy)
        RclAppContext.getAppContext().getBean("customerStrategy");

        // create the main user folder (which holds the 'content' and 'My Folders' folders)
        ContentFolder allUsersHome = contentFolderDao.selectByPath(folderStrategy.getAllUsersContentFolderPath(aNewUser.getOrganization()));
        // The user's home folder goes under the all-users folder that the "customerStrategy" bean
        // gives for the user's organization; it is named after the logon and has display sequence
        // -1.
        ContentFolder userHomeFolder = new ContentFolder(aNewUser.getLogon(),
                allUsersHome, -1, aNewUser, aRclSessionContext.getRclLocale());

        userHomeFolder.setOwner(systemUser);

        // The "content" subfolder takes the organization's public content root as its prototype;
        // getUserFolderByPrototypeId and updateUserFolders follow this link later.
        ContentFolder userContentFolder = userHomeFolder
        .createFolder("content", aRclSessionContext.getRclLocale());
        userContentFolder.setPrototypeFolder(orgContentFolder);
        userContentFolder.setCreatedBy(aNewUser.getLogon());
        userContentFolder.setOwner(systemUser);

        // My Folders gets no prototype link, so prototype lookups do not match it.
        ContentFolder myFolders = userHomeFolder
        .createFolder("My Folders", aNewUser, aRclSessionContext.getRclLocale());
        myFolders.setCreatedBy(aNewUser.getLogon());
        myFolders.setOwner(systemUser);

        // Maps each org folder id to the user's mirror folder. It is seeded with the content root
        // so that first-level folders land in userContentFolder, and a folder's parent must be
        // visited before the folder for the lookup to succeed.
        Map userFoldersByProtoTypeId = new HashMap();
        userFoldersByProtoTypeId.put(orgContentFolder.getId(),
                userContentFolder);

        orgContentFolder.accept(new DefaultContentNodeVisitor(
                new Class[] { ContentFolder.class }) {
            public void visit(ContentFolder aSourceFolder, RclLocale aRclLocale) {
                if (orgContentFolder.equals(aSourceFolder)) {
                    return;
                }

                ContentFolder userFolder;
                MLString name = aSourceFolder.getMultiLingualName();

                // When the source folder has no multilingual name, or none for the system default
                // locale, the copy is created from its default name; otherwise the multilingual
                // name is copied.
                if ((name == null) || (name.getMLStringValue(RclLocaleCache.getSystemDefaultLocale()) == null)) {
                    userFolder = ((ContentFolder) userFoldersByProtoTypeId
                            .get(aSourceFolder.getParentFolder().getId()))
                            .createFolder(aSourceFolder.getDefaultName(), RclLocaleCache.getSystemDefaultLocale());
                } else {
                    userFolder = ((ContentFolder) userFoldersByProtoTypeId
                            .get(aSourceFolder.getParentFolder().getId()))
                            .createFolder(name, aNewUser);
                }

                userFolder.setPrototypeFolder(aSourceFolder);
                userFolder
                .setInheritPermissions(aSourceFolder.isInheritPermissions());
                userFolder.copyPermittedRoles(aSourceFolder
                        .getPermittedRoles());
                userFolder.setOwner(systemUser);
                userFolder.setCreatedBy(aNewUser.getLogon());
                userFoldersByProtoTypeId.put(aSourceFolder.getId(),
                        userFolder);
            }
        }, aRclSessionContext.getRclLocale());

        // Only the home folder is passed to saveOrUpdate, after the whole mirror tree has been
        // built under it.
        contentFolderDao.saveOrUpdate(userHomeFolder);

        // only create a users/xyz folder under
        // the rer points
        ReportExecutionRequestFolder allUsersRerFolder = reportExecutionRequestFolderDao
        .selectByPath(folderStrategy.getAllUsersRerFolderPath(aNewUser.getOrganization()));
        // An execution-request folder named after the logon is also created under the
        // organization's all-users execution-request folder.
        ReportExecutionRequestFolder userRerFolder = allUsersRerFolder
        .createFolder(aNewUser.getLogon());
        userRerFolder.setOwner(systemUser);
        reportExecutionRequestFolderDao.save(userRerFolder);

        return new CreateFolderResult(userHomeFolder);
    }

    @Override
    public List getSaveToFoldersFor(IRclUser aCurrentUser, RclSessionContext aRclSessionContext)
    {
        // Loads the user's private content folder with its direct subfolders (getFolderByPath with
        // loading on, not recursive). It then collects every folder the visitor reaches except
        // that root, sorted by path.
        ContentFolder userRootReportFolder = getFolderByPath(aCurrentUser
                .getRootPrivateContentFolderPath()+"/content", true, aRclSessionContext).getFolder();

        List validSaveTargets = new ArrayList();

        userRootReportFolder.accept(new DefaultContentNodeVisitor() {
            public void visit(ContentFolder aFolder, RclLocale aRclLocale) {
                if (aFolder == userRootReportFolder) {
                    return;
                }

                validSaveTargets.add(aFolder);
            }
        }, aRclSessionContext.getRclLocale());

        Collections.sort(validSaveTargets, ContentFolder.ByPathComparator);
        
        return validSaveTargets;
    }

    @Override
    public ContentFolder getDefaultSaveToFolderFor(IRclUser aCurrentUser, RclSessionContext aRclSessionContext)
    {
        List folders = getSaveToFoldersFor(aCurrentUser, aRclSessionContext);

        // A user with no save-to folders is treated as a data error, and IllegalArgumentException
        // is thrown.
        if (folders.size() == 0) {
            throw new IllegalArgumentException(
            "there are 0 folders associated with this user (db issue)");
        }

        final String defaultName = RclEnvironment.getDefaultWizardReportSaveToFolder();
        ContentFolder eachFolder = null;

        // Returns the first folder, in path order, whose name in the session locale equals the
        // configured default save-to name, or else the first folder by path. With
        // .../content/Drafts and .../content/Saved and the default "Saved", Saved is returned;
        // with the default "Mine", Drafts is returned.
        for (Iterator itor = folders.iterator(); itor.hasNext();) {
            eachFolder = (ContentFolder) itor.next();

            if (defaultName.equals(eachFolder.getName(aRclSessionContext.getRclLocale()))) {
                return eachFolder;
            }
        }

        return (ContentFolder) folders.get(0);
    }

    /**
     * Retrieve all reports.
     */
    @Override
    public List getAllReports() {
        return reportDao.selectAll();
    }

	@Override
	public List getAllReportsUnderPath(String aContentFolderPath)
	{
        return  reportDao
            .selectAllReportsUnderPath(aContentFolderPath);
    }
    
    @Override
    public ScanReportsResult scanCognosForReportChanges() {
        // Scans every report under root/customers.
        return scanCognosForReportChanges(reportDao.selectAllReportIdsFromParentFolderPath("root/customers"));
    }
    
    @Override
    public Report scanCognosForReportChanges(final Long aReportId) {
        // Scans just this report and then reloads it, so the caller sees any metadata the scan
        // changed.
        Validate.notNull(aReportId);
        
        final List reportIds = Collections.singletonList(aReportId);
        
        scanCognosForReportChanges(reportIds);
        
        return reportDao.selectById(aReportId);
    }

    /**
     * scans database for reports whose cognos versions have changed. this base
     * implementation runs the update of each report through its own call of the
     * transaction template.
     * 
     * @param aReportIds the set of reports we're sending for scanning... ie: we
     *        may limit this to only those paths beginning with /root/customers
     * @return the set of results as a collection of ScanReportsResult records.
     */
    protected ScanReportsResult scanCognosForReportChanges(final List aReportIds) {

        // Times the whole scan for the summary log line.
        final StopWatch timer = new StopWatch();
        timer.start();

        // When the check below finds that the session's flush mode differs from COMMIT, it is
        // switched to COMMIT for the scan; after the loop, the saved mode is restored under the
        // same check.
        Session session = reportProfileDao.getHibernateSession();
        final FlushModeType originalFlushMode = session.getFlushMode();

        if (!FlushMode.COMMIT.equals(originalFlushMode)) {
            log.debug("switching hibernate session flushMode from ["
                    + originalFlushMode + "] to [FlushMode.COMMIT]");
            session.setFlushMode(FlushModeType.COMMIT);
        }

        // Metadata is read through the service-account facade of the default Cognos configuration,
        // and that one facade is shared by every report in the loop.
        ICognosConfigurationService cognosConfigService = (ICognosConfigurationService) AbstractRclAppContext
                .getAppContext().getBean("cognosConfigurationService");

        final CrnFacade crnFacade = cognosConfigService.getDefaultConfiguration()
                .getServiceAccountCrnFacade();

        // Each report runs through this template with PROPAGATION_REQUIRED, so it gets its own
        // transaction unless the caller already has one, in which case it joins it.
        TransactionTemplate txTemplate = getNewTransactionTemplate();
        txTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRED);
        txTemplate.setName("scanCognosForReportChanges");

        log
                .info("scanning content store for changes to [" + aReportIds.size()
                        + "] persistent report(s)");
        final ScanReportsResult result = new ScanReportsResult();

        for (Iterator itor = aReportIds.iterator(); itor.hasNext();) {
            final Long eachReportId = (Long) itor.next();
            // This one-element holder lets the catch block see the report loaded inside the
            // lambda, which can only capture effectively final locals.
            final Report[] eachReportHolder = new Report[1];

            try {
                txTemplate.executeWithoutResult((tx) -> {
                    final Report eachReport = reportDao.selectById(eachReportId);
                    eachReportHolder[0] = eachReport;

                    // Wizard reports are skipped and get no entry in the result.
                    if (!eachReport.isWizardReport()) {
                        // updateReportMetadata returns whether the stored metadata changed; the
                        // result records the id, the default name, the content-store path and that
                        // flag.
                        boolean mdChanged = eachReport.updateReportMetadata(crnFacade);

                        if (mdChanged) {
                            result.addResult(eachReport.getId(), eachReport.getDefaultName(), eachReport
                                    .getContentStorePath().getValue(), null, true);
                        } else {
                            result.addResult(eachReport.getId(), eachReport.getDefaultName(), eachReport
                                    .getContentStorePath().getValue(), null, false);
                        }
                    }
                });
            } catch (Throwable e) {
                // Failures are recorded per report and the loop goes on. If id 42 finds no report,
                // eachReport and holder[0] are null, the dereference throws, and the entry reads
                // "<unknown>" together with the exception.
                if (eachReportHolder[0] != null) {
                    result.addResult(eachReportId, eachReportHolder[0]
                            .getDefaultName(), eachReportHolder[0]
                            .getContentStorePath().getValue(), e, false);
                } else {
                    result.addResult(eachReportId, "<unknown>", "<unknown>", e, false);
                }

                log.error("while trying to scan report [" + eachReportId
                        + "] for changes, an exception occurred [" + e.getMessage() + "]", e);
            }
        }

        timer.stop();

        log.info("*** finished scanning [" + aReportIds.size() + "] reports for changes, total time required was [" + timer + "]");
        
        // The full per-report listing is built only when debug logging is on.
        if (log.isDebugEnabled()) {
            log.debug("Results of scan for report changes: \n\n" + result.printScanResultsToString() + "\n\n...");
        }

        if (!FlushMode.COMMIT.equals(originalFlushMode)) {
            log.debug("restoring hibernate session flushMode to ["
                    + originalFlushMode + "]");
            session.setFlushMode(originalFlushMode);
        }

        return result;
    }

    /**
     * retrieves the correct dao for the given node type.
     */
    protected IContentNodeDao getContentNodeDao(ContentNodeTypeEnum aNodeType) {
        // REPORT and WIZARD_REPORT share the report DAO, and each other listed type has its own.
        // Any other type, COMPOSITE_REPORT included, falls through to IllegalArgumentException.
        if (ContentNodeTypeEnum.REPORT.equals(aNodeType) || ContentNodeTypeEnum.WIZARD_REPORT.equals(aNodeType)) {
            return reportDao;
        } else if (ContentNodeTypeEnum.REPORT_PROFILE.equals(aNodeType)) {
            return reportProfileDao;
        } else if (ContentNodeTypeEnum.SOFTLINK.equals(aNodeType)) {
            return softLinkDao;
        } else if (ContentNodeTypeEnum.FOLDER.equals(aNodeType)) {
            return contentFolderDao;
        }
        else if (ContentNodeTypeEnum.QUERY_STUDIO_REPORT.equals(aNodeType)) {
            return queryStudioReportDao;
        }
        else if (ContentNodeTypeEnum.ANALYSIS_STUDIO_REPORT.equals(aNodeType)) {
            return analysisStudioReportDao;
        }
        else if (ContentNodeTypeEnum.REPORT_GROUP.equals(aNodeType)) {
            return reportGroupDao;
        }

        throw new IllegalArgumentException(
                "don't know how to handle nodetype of " + aNodeType);
    }

    /**
     * consults the table of all content nodes and returns the specific content
     * node identified by the given path.
     * 
     * @param aContentNodePath the path of the node to retrieve
     * @return the node at the given path
     */
    @Override
    public IContentNode getContentNodeByPath(String aContentNodePath) {
        // Looks across all content node types by path, through the folder DAO.
        return contentFolderDao.selectContentNodeByPath(aContentNodePath);
    }

    /**
     * consults the database to return a node of the provided id and content
     * type.
     * 
     * @param aNodeId the node id to retrieve
     * @param aNodeType the type of the node
     * @return the object, or null if not found.
     */
    @Override
    public IContentNode getContentNode(Long aNodeId, ContentNodeTypeEnum aNodeType) {
        // The DAO for the type is chosen first, so an unmapped type throws before any query runs.
        return getContentNodeDao(aNodeType).selectContentNodeById(aNodeId);
    }

    /**
     * consults the table of all content nodes and returns the specific content
     * node identified by the given ID.
     * 
     * @param aNodeId the node id to retrieve
     * @return the node with the given id
     */
    @Override
    public IContentNode getContentNode(Long aNodeId) {
        return contentFolderDao.selectContentNodeById(aNodeId);
    }

    /**
     * consults the table of all content nodes and returns the executable nodes
     * identified by the given IDs.
     * 
     * @param aNodeIds the set of node ids to retrieve
     * @return List of nodes
     * 
     */
    @Override
    public List getContentNodes(Long[] aNodeIds) {
        // Only executable nodes among the given ids are returned, as the DAO method selects them.
        return contentFolderDao.selectExecutableContentNodesById(aNodeIds);
    }

	@Override
	public List<String> getContentNodeNames(Long[] aNodeIds) {
		return contentFolderDao.selectContentNodeNames(aNodeIds);
	}

	@Override
	public List<String> getProfileAndReportNames(Long[] aProfileIds) {
		return reportProfileDao.getProfileAndReportNames(aProfileIds);
	}

	/**
     * Retrieve the soft link with the given id.
     * 
     */
    @Override
    public SoftLink getSoftLinkById(Long aSoftLinkId) {
        return softLinkDao.selectById(aSoftLinkId);
    }

    /**
     * Retrieve a list of soft links for the given target profile id.
     * 
     */
    @Override
    public List getSoftLinksByTargetProfileId(Long aReportProfileId) {
        return softLinkDao.selectByTargetProfileId(aReportProfileId);
    }

    /**
     * Validate new content node
     * 
     * @param aType
     * @param aElementName
     * @param aParentFolderId
     * @param aResult
     * @return
     */
    protected boolean validateNewContentNode(ContentNodeTypeEnum aType, String aElementName,
            Long aParentFolderId, AbstractContentNodeResult aResult, RclLocale aRclLocale) {
        // Fetches the message source bean from the application context on each call; the local
        // variable shadows the injected field.
        MessageSource messageSource = (MessageSource) RclAppContext.getAppContext().getBean("messageSource");
        ContentFolder parentFromDb = contentFolderDao.selectById(aParentFolderId);

        // Checks run in this order: the parent exists, the name is legal, no non-folder goes into
        // the root, the name is free in the parent. The first failure fills aResult and returns
        // false.
        if (parentFromDb == null) {
            aResult.setFailed(messageSource.getMessage("cms.parentFolderIdNotExist",
                    new Object[] { aParentFolderId }, aRclLocale.getJavaLocale()), AbstractContentNodeResult.FailureCode.NO_SUCH_PARENT_FOLDER);
            return false;
        }

        if (!NameAndPathUtils.isValidName(aElementName)) {
            aResult.setFailed(messageSource.getMessage("cms.illegalElementName",
                    new Object[] { aElementName }, aRclLocale.getJavaLocale()), AbstractContentNodeResult.FailureCode.ILLEGAL_NAME);
            return false;
        }

        // disallow non-folders in the root of the content store
        if ((parentFromDb.getParentFolder() == null)
                && !ContentNodeTypeEnum.FOLDER.equals(aType)) {
            // A parent that has no parent of its own is the content-store root, where only folders
            // are accepted.
            aResult.setFailed(messageSource.getMessage("cms.nonFolderNodesNotAllowedInRoot",
                    new Object[] {}, aRclLocale.getJavaLocale()), AbstractContentNodeResult.FailureCode.NO_FILES_AT_ROOT_LEVEL);
            return false;
        }


        if (!contentFolderDao.isNameAvailableForChildNode(aParentFolderId, aElementName)) {
                aResult.setFailed(messageSource.getMessage("cms.nodeAlreadyExistsInFolder",
                        new Object[] { parentFromDb.getPath(), aElementName }, aRclLocale.getJavaLocale()),
                        AbstractContentNodeResult.FailureCode.DUPLICATE_NAME);
            return false;
        }

        return true;
    }

    /**
     * Create composite report
     * 
     * @param aName
     * @param aOwnerId
     * @param aParentFolderId
     * @param aRerFolderId
     * @param aProfileIds
     * @param aInputs
     * @return
     */
    @Override
    public CreateCompositeReportResult createCompositeReport(String aName,
            String aOwnerId, Long aParentFolderId, Long aRerFolderId, Long[] aProfileIds,
            ReportExecutionInputs aInputs, RclSessionContext aRclSessionContext) {
        MessageSource messageSource = (MessageSource) RclAppContext.getAppContext()
                .getBean("messageSource");

        CreateCompositeReportResult result = new CreateCompositeReportResult();

        // Validation runs before the output folder and owner are looked up; a missing output
        // folder or owner then returns a NO_SUCH_ID failure in a new result object.
        if (!validateNewContentNode(ContentNodeTypeEnum.COMPOSITE_REPORT, aName, aParentFolderId, result, aRclSessionContext.getRclLocale())) {
            return result;
        }

        ContentFolder parentContentFolder = contentFolderDao.selectById(aParentFolderId);
        ReportExecutionRequestFolder outputFolder = reportExecutionRequestFolderDao.selectById(aRerFolderId);
        IRclUser rclUser = userDao.selectByUserLogon(aOwnerId);

        if (outputFolder == null) {
            return new CreateCompositeReportResult(messageSource.getMessage("cms.unableToFindOutputFolderWithId",
                    new Object[] { aRerFolderId }, aRclSessionContext.getRclLocale().getJavaLocale()), AbstractContentNodeResult.FailureCode.NO_SUCH_ID);
        }

        if (rclUser == null) {
            return new CreateCompositeReportResult(messageSource.getMessage("cms.unableToFindUserWithId",
                    new Object[] { aOwnerId }, aRclSessionContext.getRclLocale().getJavaLocale()), AbstractContentNodeResult.FailureCode.NO_SUCH_ID);
        }

        CompositeReport newReport = new CompositeReport(aName, parentContentFolder, outputFolder, 0, rclUser, aRclSessionContext.getRclLocale());
        newReport.setPackageExecutionInputs(aInputs);

        // The TreeSet keeps the associations in their natural ordering.
        Set reportProfilesAssociations = new TreeSet();

        if (aProfileIds != null) {
            for (int i = 0; i < aProfileIds.length; i++) {
                Long profileId = aProfileIds[i];
                ReportProfile reportProfile = reportProfileDao.selectById(profileId);

                if (reportProfile != null) {
                    // Position i is the index in aProfileIds, so skipped ids leave gaps: [3, 99,
                    // 4] with 99 missing gives positions 0 and 2.
                    CompositeAssociation association = new CompositeAssociation(newReport, reportProfile, i);
                    reportProfilesAssociations.add(association);
                }
            }
        }

        newReport.setReportProfileAsscciations(reportProfilesAssociations);
        // The composite is built with the requested owner, and the owner is then set to the
        // "system" user before the save.
        newReport.setOwner(userDao.selectByUserLogon("system"));
        result.setCompositeReport(newReport);

        compositeReportDao.save(newReport);

        return result;
    }

    /**
     * Get Set of Composites Associated With Profile
     * 
     * @param aProfileId
     * @return
     */
    @Override
    public Set getCompositesAssociatedWithProfile(Long aProfileId) {
        // Collects the distinct composite reports that include the profile; a profile with no
        // associations gives an empty, immutable set.
        ReportProfile reportProfile = reportProfileDao.selectById(aProfileId);
        Set associations = reportProfile.getCompositeAssociations();

        if ((associations == null) || (associations.size() == 0)) {
            return Collections.EMPTY_SET;
        }

        Set composites = new HashSet(associations.size());

        for (Iterator it = associations.iterator(); it.hasNext();) {
            CompositeAssociation association = (CompositeAssociation) it.next();

            composites.add(association.getCompositeReport());
        }

        return composites;
    }

    /**
     * Get a CompositeReport by its id
     * 
     * @param aCompositeReportId
     * @param aLoadLazyChildren
     * @return
     */
    @Override
    public GetCompositeReportResult getCompositeReportById(Long aCompositeReportId, boolean aLoadLazyChildren, RclSessionContext aRclSessionContext) {
        CompositeReport compositeReport = compositeReportDao.selectById(aCompositeReportId);

        if (compositeReport == null) {
            return new GetCompositeReportResult(messageSource.getMessage("cms.unableToFindCompositeReportWithId",
                    new Object[] { aCompositeReportId }, aRclSessionContext.getRclLocale().getJavaLocale()), AbstractContentNodeResult.FailureCode.NO_SUCH_ID);
        }

        if (aLoadLazyChildren) {
            // Touches the association collection so that it loads before the result is returned.
            compositeReport.getReportProfileAsscciations().iterator();
        }

        return new GetCompositeReportResult(compositeReport);
    }

    /**
     * Update CompositeReport
     * 
     * @param aCompositeReport
     */
    @Override
    public void updateCompositeReport(CompositeReport aCompositeReport) {
        Validate.notNull(aCompositeReport, "aCompositeReport can not be null");
        compositeReportDao.update(aCompositeReport);
    }

    /**
     * Delete Composite Reports
     * 
     * @param aCompositeReportIds
     * @return
     */
    @Override
    public DeleteResult[] deleteCompositeReports(Long[] aCompositeReportIds) {
        if ((aCompositeReportIds == null) || (aCompositeReportIds.length == 0)) {
            return new DeleteResult[] {};
        }

        // Deletes all ids in one call; the returned array is empty whether or not anything was
        // deleted.
        compositeReportDao.delete(aCompositeReportIds);

        return new DeleteResult[] {};
    }

    /**
     * Get all the Cognos Server instances defined
     * 
     */
    @Override
    public List getAllCognosInstances() {
        return cognosInstanceDao.selectAll();
    }

    /**
     * Creates a new cognos instance
     * 
     * @param aCognosServer
     * @return
     */
    @Override
    public CognosInstance createCognosInstance(CognosInstance aCognosServer) {
        // saveOrUpdate both inserts and updates, so createCognosInstance and updateCognosInstance
        // behave the same and return their argument.
        cognosInstanceDao.saveOrUpdate(aCognosServer);
        return aCognosServer;
    }

    /**
     * updates a cognos server instance
     * 
     * @param aCognosServer
     * @return
     */
    @Override
    public CognosInstance updateCognosInstance (CognosInstance aCognosServer) {
        cognosInstanceDao.saveOrUpdate(aCognosServer);
        return aCognosServer;
    }

    @Override
    public List<CreateResult<Pair<CognosInstance,CrnFolder>>> createTomorrowsCognosTempFolders() {
        // temp folders are created for the day after today
        Calendar calendar = Calendar.getInstance();
        // The calendar uses the default time zone, so "tomorrow" is one day after the server's
        // local date.
        calendar.add(Calendar.DAY_OF_YEAR, 1);

        return createFutureCognosTempFolders(calendar.getTime());
    }

    /**
     * @return one result for every online cognos instance: either the created
     *         instance/temp folder pair, or the exception raised while
     *         creating the temp folder on that instance.
     */
    @Override
    public List<CreateResult<Pair<CognosInstance,CrnFolder>>> createFutureCognosTempFolders(Date aForDate) {
        // Produces one result per online instance, in DAO order; a failure on one instance is
        // logged and recorded as a failed result without stopping the others.
        List<CognosInstance> cognosInstances = cognosInstanceDao.selectAllOnline();
        List<CreateResult<Pair<CognosInstance,CrnFolder>>> results = new ArrayList(cognosInstances.size());

        for (CognosInstance eachCognosInstance : cognosInstances) {
            try {
                ICognosRoutingDecision preferredEndpoints = eachCognosInstance.getPreferredEndpoints();

                log.debug("eagerly creating future temp folder for [" + preferredEndpoints.getCognosInstance() + "]");
                // The facade built from the instance's preferred endpoints returns that instance's
                // user temp folder for the given date.
                CrnFolder futureTempFolder = new CrnFacade(preferredEndpoints.getCrnSettingsAndServiceAccountCredentials())
                        .getUserTempFolder(aForDate);

                results.add(new CreateResult(new Pair(eachCognosInstance, futureTempFolder)));
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                results.add(new CreateResult(e));
            }
        }

        return results;
    }

    @Override
    public void cleanupExpiredCognosTempFolders() {
        List<CognosInstance> cognosInstances = cognosInstanceDao.selectAllOnline();
        // The number of days to keep comes from the environment and is passed to each facade's
        // cleanup; failures are logged per instance and the loop goes on.
        int daysInPast = RclEnvironment.getNumberOfDaysToKeepOldTempFolders();

        log.info("\n\n\n\t\t**** Cleaning up Cognos tempFolders older than [" + daysInPast + "] days in past\n\n\n...");

        for (CognosInstance eachCognosInstance : cognosInstances) {
            try {
                ICognosRoutingDecision preferredEndpoints = eachCognosInstance.getPreferredEndpoints();
                log.debug("cleaning up old temp folders for [" + preferredEndpoints.getCognosInstance() + "]");

                CrnFacade crnFacade = new CrnFacade(preferredEndpoints.getCrnSettingsAndServiceAccountCredentials());
                crnFacade.cleanupTempFolders(daysInPast);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Deletes a cognos instance
     * 
     * @param aCognosServerId
     * @return
     */
    @Override
    public DeleteResult deleteCognosInstance(Long aCognosServerId) {
        cognosInstanceDao.delete(aCognosServerId);
        // The result carries the id with the fixed name "unnamed", because no name is loaded
        // before the delete.
        return new DeleteResult(aCognosServerId, "unnamed");
    }

    /**
     * The accessors below set and expose the collaborator fields that the service methods use
     * directly.
     */
    public IContentFolderDao getContentFolderDao()
    {
        return contentFolderDao;
    }

    public void setContentFolderDao(IContentFolderDao aContentFolderDao)
    {
        contentFolderDao = aContentFolderDao;
    }

    public IReportExecutionRequestFolderDao getReportExecutionRequestFolderDao()
    {
        return reportExecutionRequestFolderDao;
    }

    public void setReportExecutionRequestFolderDao(
            IReportExecutionRequestFolderDao aReportExecutionRequestFolderDao)
    {
        reportExecutionRequestFolderDao = aReportExecutionRequestFolderDao;
    }

    public IReportDao getReportDao() {
        return reportDao;
    }

    public void setReportDao(IReportDao aReportDao) {
        reportDao = aReportDao;
    }

    public IReportGroupDao getReportGroupDao() {
        return reportGroupDao;
    }

    public void setReportGroupDao(IReportGroupDao aReportGroupDao) {
        reportGroupDao = aReportGroupDao;
    }

    public IReportProfileDao getReportProfileDao() {
        return reportProfileDao;
    }

    public void setReportProfileDao(IReportProfileDao aReportProfileDao) {
        reportProfileDao = aReportProfileDao;
    }

    public IRclUserDao getUserDao() {
        return userDao;
    }

    public void setUserDao(IRclUserDao aUserDao) {
        userDao = aUserDao;
    }

    public ISoftLinkDao getSoftLinkDao() {
        return softLinkDao;
    }

    public void setSoftLinkDao(ISoftLinkDao aSoftLinkDao) {
        softLinkDao = aSoftLinkDao;
    }

    public IReportExecutionRequestDao getReportExecutionRequestDao() {
        return reportExecutionRequestDao;
    }

    public void setReportExecutionRequestDao(
            IReportExecutionRequestDao aReportExecutionRequestDao) {
        reportExecutionRequestDao = aReportExecutionRequestDao;
    }

    public IReportInstanceDao getReportInstanceDao() {
        return reportInstanceDao;
    }

    public void setReportInstanceDao(IReportInstanceDao aReportInstanceDao) {
        reportInstanceDao = aReportInstanceDao;
    }

    public ICustomPromptDao getCustomPromptDao() {
        return customPromptDao;
    }

    public void setCustomPromptDao(ICustomPromptDao aCustomPromptDao) {
        customPromptDao = aCustomPromptDao;
    }

    public ICustomPromptAssociationDao getCustomPromptAssociationDao() {
        return customPromptAssociationDao;
    }

    public void setCustomPromptAssociationDao(
            ICustomPromptAssociationDao aCustomPromptAssociationDao) {
        customPromptAssociationDao = aCustomPromptAssociationDao;
    }

    public ICompositeReportDao getCompositeReportDao() {
        return compositeReportDao;
    }

    public void setCompositeReportDao(ICompositeReportDao aCompositeReportDao) {
        compositeReportDao = aCompositeReportDao;
    }

    public IOrganizationDao getOrganizationDao() {
        return organizationDao;
    }

    public void setOrganizationDao(IOrganizationDao aOrganizationDao) {
        organizationDao = aOrganizationDao;
    }

    public IQueryStudioReportDao getQueryStudioReportDao() {
        return queryStudioReportDao;
    }

    public void setQueryStudioReportDao(
            IQueryStudioReportDao aQueryStudioReportDao) {
        queryStudioReportDao = aQueryStudioReportDao;
    }

    public IAnalysisStudioReportDao getAnalysisStudioReportDao() {
        return analysisStudioReportDao;
    }

    public void setAnalysisStudioReportDao(
            IAnalysisStudioReportDao aAnalysisStudioReportDao) {
        analysisStudioReportDao = aAnalysisStudioReportDao;
    }

    /**
     * @return Returns the cognosInstanceDao.
     */
    public ICognosInstanceDao getCognosInstanceDao() {
        return cognosInstanceDao;
    }

    /**
     * @param aCognosInstanceDao The cognosInstanceDao to set.
     */
    public void setCognosInstanceDao(ICognosInstanceDao aCognosInstanceDao) {
        cognosInstanceDao = aCognosInstanceDao;
    }

    /**
     * @return Returns the messageSource.
     */
    public MessageSource getMessageSource() {
        return messageSource;
    }

    /**
     * @param aMessageSource The messageSource to set.
     */
    public void setMessageSource(MessageSource aMessageSource) {
        messageSource = aMessageSource;
    }

    private TransactionTemplate getNewTransactionTemplate() {
        // Looks up the "rclTransactionTemplate" bean on each call; scanCognosForReportChanges then
        // sets its propagation and name.
        return (TransactionTemplate) AbstractRclAppContext.getAppContext().getBean("rclTransactionTemplate");
    }

    @Override
    public List<IContentNode> findContentNodes(String aPath, boolean aStrict, Integer aLimit, Integer aStart, List<Long> aExclude) {
        // Passes the path, the strict flag, the paging values and the exclusion list straight to
        // the folder DAO's search.
        return contentFolderDao.findContentNodes(aPath, aStrict, aLimit, aStart, aExclude);
    }

}
