/*
 * Declares the operations on the content tree: creating, finding, updating and deleting folders,
 * reports, report profiles, soft links, composite reports, custom prompts, organizations and
 * CognosInstance records, looked up by id, path or user. Most creation and folder lookups take an
 * RclSessionContext and return a result object instead of the bare entity, while the plain getters
 * and updaters work on entities directly. Several methods return raw List or Set types, so callers
 * cast the elements themselves.
 */
package com.zennoza.rcl.service;

import com.zennoza.ftl.util.Pair;
import com.zennoza.rcl.core.CompositeReport;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.ContentNodeTypeEnum;
import com.zennoza.rcl.core.ContentStoreNode;
import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportGroup;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;
import com.zennoza.rcl.core.cognos.config.CognosInstance;
import com.zennoza.rcl.crn.CrnFolder;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.Organization;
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

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface IContentManagementService {
	public static final String BEAN_NAME = "contentManagementService";

	/**
	 * The three createFolder overloads differ only in how the owner is given: an organization id,
	 * an organization path, or a ContentFolder passed under the name user.
	 */
	public CreateFolderResult createFolder(String parentPath, String name, Long organizationId, RclSessionContext ctx);

	public CreateFolderResult createFolder(String parentPath, String name, String organizationPath, RclSessionContext ctx);

	public CreateFolderResult createFolder(String parentPath, String name, ContentFolder user, RclSessionContext ctx);

	/**
	 * Unlike createFolder, a system folder takes no parent path, only a name and an organization
	 * path.
	 */
	public CreateFolderResult createSystemFolder(String name, String organizationPath, RclSessionContext ctx);

	/**
	 * Both this and updateUserFolders take a system folder and a session context;
	 * getUserFolderByPrototypeId maps a system folder id and a user name to that user's folder.
	 */
	public void clonePublicFolderForUsers(ContentFolder systemFolder, RclSessionContext ctx);

	public void updateUserFolders(ContentFolder systemFolder, RclSessionContext ctx);

	/**
	 * The other createReportProfile overload adds a doNotExecute flag; this one leaves the flag
	 * out.
	 */
	public CreateReportProfileResult createReportProfile(
			String parentPath,
			IRclUser user,
			Long reportId,
			Long parentFolderId,
			ReportExecutionInputs preExecutionInputs,
			RclSessionContext ctx);

	/**
	 * Marked deprecated; the overload after it drops the loadChildren flag, and
	 * getFolderTreeByPath and getFolderById are the other folder lookups.
	 */
	@Deprecated
	public GetFolderResult getFolderByPath(String path, boolean loadContent, boolean loadChildren, RclSessionContext ctx);

	public GetFolderResult getFolderByPath(String path, boolean loadContent, RclSessionContext ctx);

	public GetFolderResult getFolderTreeByPath(String path, RclSessionContext ctx);

	public GetFolderResult getFolderById(Long folderId, boolean loadContent, boolean loadChildren, RclSessionContext ctx);

	public ContentFolder getUserFolderByPrototypeId(Long systemFolderId, String userName);

	public List getReports(IRclUser rclUser);

	public List getReportGroups(IRclUser rclUser);

	public Report getReportById(Long id);

	public Report getReportById(Long id, boolean loadContent);

	public List getReportProfilesByUser(String userName);

	public ReportProfile getReportProfileById(Long id);

	public Report getReportByPath(String path);

	/**
	 * Returns a List, unlike getReportByPath which returns one Report, so a single CRN path can
	 * yield several reports.
	 */
	public List getReportByCrnPath(String path);

	public List getReportsByMnemonic(String mnemonic);

	public ReportGroup getReportGroup(Long reportGroupId);

	/**
	 * One overload takes a single content node id; the other takes an array of report profile ids
	 * and assigns them all to the same user.
	 */
	public void changeOwner(Long nodeId, IRclUser user);

	public void changeOwner(Long[] reportProfileIds, IRclUser user);

	public void updateFolder(ContentFolder folder);

	public void updateSoftLink(SoftLink softLink);

	public void updateReportProfile(ReportProfile profile);

	public void updateReport(Report report);

	public void updateContentStoreNode(ContentStoreNode node);

	/**
	 * Deletion here takes the node object itself, while the other delete methods take ids.
	 */
	public void deleteContentStoreNode(ContentStoreNode node);

	public void updateReportGroup(ReportGroup group);

	public void updateCustomPrompt(CustomPrompt customPrompt);

	public List<CognosInstance> getAllCognosInstances();

	public CognosInstance createCognosInstance(CognosInstance cognosInstance);

	public CognosInstance updateCognosInstance(CognosInstance cognosInstance);

	public DeleteResult deleteCognosInstance(Long cognosInstanceId);

	/**
	 * Each CreateResult pairs a CognosInstance with the CrnFolder made for it; the next method
	 * takes the date of the last production run instead of assuming tomorrow.
	 */
	public List<CreateResult<Pair<CognosInstance, CrnFolder>>> createTomorrowsCognosTempFolders();

	public List<CreateResult<Pair<CognosInstance, CrnFolder>>> createFutureCognosTempFolders(Date lastProductionRun);

	public void cleanupExpiredCognosTempFolders();

	public CreateFolderResult initializeFolderStructureForNewUser(IRclUser user, RclSessionContext ctx);

	public CreateReportProfileResult createReportProfile(String parentPath, IRclUser rclUser, Long reportId, Long parentFolderId, ReportExecutionInputs inputs,
			boolean doNotExecute, RclSessionContext ctx);

	/**
	 * One lookup needs the id and its ContentNodeTypeEnum, the other only the content node primary
	 * key.
	 */
	public IContentNode getContentNode(Long id, ContentNodeTypeEnum contentNodeType);

	public IContentNode getContentNode(Long contentNodePk);

	public List getContentNodes(Long[] ids);

    public List<String> getContentNodeNames(Long[] ids);

	IContentNode getContentNodeByPath(String path);

	public SoftLink getSoftLinkById(Long id);

	public List getSoftLinksByTargetProfileId(Long id);

	/**
	 * deleteProfiles, deleteReports and deleteCompositeReports return DeleteResult arrays, whereas
	 * deleteFolder and deleteCustomPrompts return nothing.
	 */
	public DeleteResult[] deleteProfiles(Long[] reportProfileIds);

	public void deleteReportProfilesByUser(String userName);

	public List getCustomPrompts();

	public CustomPrompt getCustomPrompt(Long id);

	public void deleteCustomPromptAssociation(Long association_id);

	public void addReport(Report report);

	/**
	 * The parameter named email is an IRclUser; the second overload adds a requiresLocalization
	 * flag.
	 */
	public void addNewPublicReportAndCreateUserLinks(Report report, ReportExecutionInputs inputs, IRclUser email);

	public void addNewPublicReportAndCreateUserLinks(Report report, ReportExecutionInputs inputs, IRclUser email, boolean requiresLocalization);

	public void addNewPublicContentStoreNodeAndCreateUserLinks(ContentStoreNode csNode, IRclUser rclUser);

	public void deleteCustomPrompts(Long[] ids);

	public DeleteResult[] deleteReports(Long[] ids);

	public void deleteFolder(Long id);

	/**
	 * Report execution request folders have their own create and get methods, shaped like the
	 * folder ones but returning Rer result types.
	 */
	public CreateRerFolderResult createReportExecutionRequestFolder(String parentPath, String name, Long organizationId, RclSessionContext ctx);

	public GetRerFolderResult getReportExecutionRequestFolderByPath(String path, boolean loadContent, boolean contentIsRequested, RclSessionContext ctx);

	public GetRerFolderResult getReportExecutionRequestFolderById(Long folderId, boolean loadContent, boolean contentIsRequested, RclSessionContext ctx);

	public List getSaveToFoldersFor(IRclUser rclUser, RclSessionContext ctx);

	/**
	 * Takes the id of the composite's own report plus an array of item report ids that make up the
	 * composite.
	 */
	public CreateCompositeReportResult createCompositeReport(
			String parentPath,
			String name,
			Long parentFolderId,
			Long reportId,
			Long[] compositeReportItemReportIds,
			ReportExecutionInputs preExecutionInputs,
			RclSessionContext ctx);

	public GetCompositeReportResult getCompositeReportById(Long id, boolean loadContent, RclSessionContext ctx);

	public void updateCompositeReport(CompositeReport compositeReport);

	public DeleteResult[] deleteCompositeReports(Long[] ids);

	/**
	 * Returns a raw Set of the composites that refer to the given report profile.
	 */
	public Set getCompositesAssociatedWithProfile(Long reportProfileId);

	public ContentFolder getDefaultSaveToFolderFor(IRclUser rclUser, RclSessionContext ctx);

	public List getAllReports();

	/**
	 * Fetches a list of all reports present under a folder and its descendants (basically anything under the path you supplied).
	 * 
	 * @param path the path to search for reports
	 * @return all reports present under a path
	 */
	public List getAllReportsUnderPath(String path); 
	
	/**
	 * The no-argument form scans every report and returns a summary result; the overload rescans
	 * one report by id and returns that Report.
	 */
	public ScanReportsResult scanCognosForReportChanges();

	public Report scanCognosForReportChanges(Long reportId);

	public Organization getOrganization(String organizationPath);

	/**
	 * Takes the new Organization, a target string and the session context, and reports the outcome
	 * in a CreateOrganizationResult.
	 */
	public CreateOrganizationResult createNewOrganization(Organization organization, String target, RclSessionContext ctx);

    /**
     * Checks to see if a content node name is being used
     * @param contentNodeName
     * @param type
     * @param parentId
     * @return true if the name is already used
     */
    public boolean isContentNodeNameUsed(String contentNodeName, String type, long parentId);

    /**
     * Searches RCL content nodes using basic search attributes
     * @param name
     * @param getContent
     * @param startIndex
     * @param maxResults
     * @param ids
     * @return the matching content nodes
     */
    public List<IContentNode> findContentNodes(String name, boolean getContent, Integer startIndex, Integer maxResults, List<Long> ids);
    
    /**
     * Given a list of profile ids returns a list of names.
     * @param ids
     * @return the names
     */
    public List<String> getProfileAndReportNames(Long[] ids);
}
