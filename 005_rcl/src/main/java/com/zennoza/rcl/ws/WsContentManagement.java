/*
 * Exposes content-management operations as a SOAP endpoint by forwarding each call to the injected
 * IContentManagementService, which does all lookups, persistence and result building. Most methods
 * pass their arguments straight through and return the service's answer unchanged; a few add logic
 * around it. Folder lookups differ in how failure surfaces: getFolderById throws through
 * ensureSucceeded, getFolderByPath logs the failure and returns whatever folder the failed result
 * held, and createFolder retries by loading the folder at the target path. getReports and
 * getReportSpecification take the caller from the request header through the inherited
 * getUserFromHeader. The service must be injected before any delegating method runs, since the
 * field has no default.
 */
package com.zennoza.rcl.ws;

import com.zennoza.rcl.base.IllegalResultStateException;
import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.CompositeReport;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.ContentNodeTypeEnum;
import com.zennoza.rcl.core.ContentStoreNode;
import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportGroup;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.security.RclUser;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.results.CreateCompositeReportResult;
import com.zennoza.rcl.service.results.CreateFolderResult;
import com.zennoza.rcl.service.results.CreateOrganizationResult;
import com.zennoza.rcl.service.results.CreateReportProfileResult;
import com.zennoza.rcl.service.results.CreateRerFolderResult;
import com.zennoza.rcl.service.results.DeleteResult;
import com.zennoza.rcl.service.results.GetCompositeReportResult;
import com.zennoza.rcl.service.results.GetFolderResult;
import com.zennoza.rcl.service.results.GetRerFolderResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.jws.WebParam;
import javax.jws.WebService;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@WebService(endpointInterface = "com.zennoza.rcl.ws.IWsContentManagement", targetNamespace = "http://client.rcl.zennoza.com")
public class WsContentManagement extends AbstractWebService implements IWsContentManagement {

	/**
	 * Shared by every instance and written to only when getFolderByPath or createFolder catches an
	 * IllegalResultStateException, so those failures leave just a warning behind.
	 */
	public static final Log log = LogFactory.getLog(WsContentManagement.class);

	/**
	 * Target of every endpoint except getLocales; package-private and null until
	 * setContentManagementService or same-package code assigns it.
	 */
	IContentManagementService contentManagementService;

	public IContentManagementService getContentManagementService() {
		return contentManagementService;
	}

	public void setContentManagementService(IContentManagementService aContentManagementService) {
		contentManagementService = aContentManagementService;
	}

	/**
	 * Resolves the prototype folder from its id first, so clients send only a number; the service
	 * then clones from the loaded folder object.
	 */
	public void clonePublicFolderForUsers(@WebParam(name="protoFolderId") Long aProtoFolderId, @WebParam(name="rclContext") RclSessionContext aRclContext)
	{
		// Both flags false load the folder without lazy or recursive children.
		GetFolderResult getFolderResult = contentManagementService.getFolderById(aProtoFolderId, false, false, aRclContext);
		// Throws on a failed lookup, so the clone step never receives a missing folder.
		getFolderResult.ensureSucceeded();
		ContentFolder protoFolder = getFolderResult.getFolder();
		contentManagementService.clonePublicFolderForUsers(protoFolder, aRclContext);
	}

	/**
	 * Unlike clonePublicFolderForUsers, this takes the prototype folder object itself and does no
	 * lookup or success check before delegating.
	 */
	public void updateUserFolders(ContentFolder aProtoFolder, @WebParam(name="rclContext") RclSessionContext aRclContext)
	{
		contentManagementService.updateUserFolders(aProtoFolder, aRclContext);
	}

	@Override
	public CreateReportProfileResult createReportProfile(String aName, RclUser aOwner, Long aParentFolderId, Long aReportId, ReportExecutionInputs aInputs, boolean aPrivateProfile, @WebParam(name="rclContext") RclSessionContext aRclContext)
	{
		return contentManagementService.createReportProfile(aName, aOwner, aParentFolderId, aReportId, aInputs, aPrivateProfile, aRclContext);
	}

	/**
	 * Never lets IllegalResultStateException reach the client: a failed lookup is logged as a
	 * warning and the method still returns.
	 */
	@Override
	public ContentFolder getFolderByPath(@WebParam(name="path")String aPath, @WebParam(name="loadLazyChildren")boolean aLoadLazyChildren, @WebParam(name="recursivelyLoadChildren")boolean aRecursivelyLoadChildren, @WebParam(name="rclContext") RclSessionContext aRclContext)
	{
		ContentFolder folder = null;

		try
		{
			GetFolderResult result = contentManagementService.getFolderByPath(aPath, aLoadLazyChildren, aRecursivelyLoadChildren, aRclContext);
			// The folder is read before ensureSucceeded, so after a failure the method returns
			// whatever folder the failed result carried, or null if it carried none.
			folder = result.getFolder();
			result.ensureSucceeded();
		}
		catch(IllegalResultStateException e)
		{
			//Just ignore for now and return null
			log.warn(e.getMessage());
		}
		return folder;
	}

	/**
	 * Loads the whole subtree (both flags true) and skips the success check, so a failure is
	 * neither thrown nor logged and the caller just gets what the result holds.
	 */
	@Override
	public ContentFolder getFolderTreeByPath(String aPath, @WebParam(name="rclContext") RclSessionContext aRclContext)
	{
		GetFolderResult result = contentManagementService.getFolderByPath(aPath, true, true, aRclContext);
		return result.getFolder();
	}

	/**
	 * Unlike getFolderByPath, a failed lookup propagates as an exception from ensureSucceeded
	 * instead of yielding a folder.
	 */
	@Override
	public ContentFolder getFolderById(Long aFolderId, boolean aLoadLazyChildren, boolean aRecursivelyLoadChildren, @WebParam(name="rclContext") RclSessionContext aRclContext)
	{
		GetFolderResult result = contentManagementService.getFolderById(aFolderId, aLoadLazyChildren, aRecursivelyLoadChildren, aRclContext);
		result.ensureSucceeded();
		return result.getFolder();
	}

	/**
	 * Identifies the user by name as a plain string rather than through the request header or a
	 * session context.
	 */
	public ContentFolder getUserFolderByPrototypeId(Long aFolderId, String aUserName)
	{
		return contentManagementService.getUserFolderByPrototypeId(aFolderId, aUserName);
	}

	@Override
	public List<Report> getReports()
	{
		// The user comes from the SOAP request header, not from a parameter, so the service is
		// given the sender rather than a client-supplied user.
		IRclUser user = this.getUserFromHeader();
		return contentManagementService.getReports(user);
	}

	public List getReportGroups(IRclUser aCurrentUser)
	{
		return contentManagementService.getReportGroups(aCurrentUser);
	}

	@Override
	public Report getReportById(Long anId, boolean aLazyLoadColumnDefinitions)
	{
		// Passes the lazy flag through to the two-argument service overload;
		// getReportSpecification uses the one-argument form instead.
		return contentManagementService.getReportById(anId, aLazyLoadColumnDefinitions);
	}

	@Override
	public ReportProfile getReportProfileById(Long anId)
	{
		return contentManagementService.getReportProfileById(anId);
	}

	@Override
	public Report getReportByPath(String aRclPath) {
		return contentManagementService.getReportByPath(aRclPath);
	}

	public ReportGroup getReportGroup(Long aReportGroupId)
	{
		return contentManagementService.getReportGroup(aReportGroupId);
	}

	@Override
	public void updateFolder(ContentFolder aContentFolder)
	{
		contentManagementService.updateFolder(aContentFolder);
	}

	@Override
	public void updateSoftLink(SoftLink aSoftLink)
	{
		contentManagementService.updateSoftLink(aSoftLink);
	}

	@Override
	public void updateReportProfile(ReportProfile anUpdatedProfile)
	{
		contentManagementService.updateReportProfile(anUpdatedProfile);
	}

	@Override
	public void updateReport(Report anUpdatedReport)
	{
		contentManagementService.updateReport(anUpdatedReport);
	}

	@Override
	public void updateContentStoreNode(ContentStoreNode anUpdatedContentStoreNode)
	{
		contentManagementService.updateContentStoreNode(anUpdatedContentStoreNode);
	}

	/**
	 * Takes a whole node object like the update methods, not an id like deleteFolder or
	 * deleteReports.
	 */
	@Override
	public void deleteContentStoreNode(ContentStoreNode anUpdatedContentStoreNode)
	{
		contentManagementService.deleteContentStoreNode(anUpdatedContentStoreNode);

	}

	@Override
	public void updateReportGroup(ReportGroup anUpdatedReportGroup)
	{
		contentManagementService.updateReportGroup(anUpdatedReportGroup);
	}

	@Override
	public void updateCustomPrompt(CustomPrompt aCustomPrompt)
	{
		contentManagementService.updateCustomPrompt(aCustomPrompt);
	}

	/**
	 * Returns the service's CreateFolderResult without checking it, so the client must inspect
	 * success itself.
	 */
	public CreateFolderResult initializeFolderStructureForNewUser(IRclUser aNewUser, @WebParam(name="rclContext") RclSessionContext aRclContext)
	{
		return contentManagementService.initializeFolderStructureForNewUser(aNewUser, aRclContext);
	}

	@Override
	public AbstractContentNode getContentNode(Long aNodeId, ContentNodeTypeEnum aNodeType)
	{
		// The service result is cast, so a node that is not an AbstractContentNode fails here with
		// ClassCastException.
		return (AbstractContentNode) contentManagementService.getContentNode(aNodeId, aNodeType);
	}

	@Override
	public List getContentNodes(Long[] aNodeIds)
	{
		return contentManagementService.getContentNodes(aNodeIds);
	}

	@Override
	public AbstractContentNode getContentNodeByPath(String aPath)
	{
		// Same cast as getContentNode, applied to the node found by path.
		return (AbstractContentNode) contentManagementService.getContentNodeByPath(aPath);
	}

	@Override
	public SoftLink getSoftLinkById(Long aSoftLinkId)
	{
		return contentManagementService.getSoftLinkById(aSoftLinkId);
	}

	@Override
	public List getSoftLinksByTargetProfileId(Long aReportProfileId)
	{
		return contentManagementService.getSoftLinksByTargetProfileId(aReportProfileId);
	}

	@Override
	public DeleteResult[] deleteProfiles(Long[] aProfileIds)
	{
		return contentManagementService.deleteProfiles(aProfileIds);
	}

	@Override
	public List<CustomPrompt> getCustomPrompts()
	{
		return contentManagementService.getCustomPrompts();
	}

	@Override
	public CustomPrompt getCustomPrompt(Long aCustomPromptId)
	{
		return contentManagementService.getCustomPrompt(aCustomPromptId);
	}

	@Override
	public void deleteCustomPromptAssociation(Long anId)
	{
		contentManagementService.deleteCustomPromptAssociation(anId);
	}

	@Override
	public void addReport(Report aNewReport)
	{
		contentManagementService.addReport(aNewReport);
	}

	public void addNewPublicReportAndCreateUserLinks(Report aNewPublicReport, ReportExecutionInputs aDefaultInputs, IRclUser aCurrentUser, boolean aHiddenReport)
	{
		contentManagementService.addNewPublicReportAndCreateUserLinks(aNewPublicReport, aDefaultInputs, aCurrentUser, aHiddenReport);
	}

	public void addNewPublicContentStoreNodeAndCreateUserLinks(ContentStoreNode aNewQueryStudioReport, IRclUser aCurrentUser)
	{
		contentManagementService.addNewPublicContentStoreNodeAndCreateUserLinks(aNewQueryStudioReport, aCurrentUser);
	}

	@Override
	public void deleteCustomPrompts(Long[] aCustomPromptIds)
	{
		contentManagementService.deleteCustomPrompts(aCustomPromptIds);
	}

	@Override
	public void deleteReports(Long[] aTargetReportId)
	{
		contentManagementService.deleteReports(aTargetReportId);
	}

	@Override
	public void deleteFolder(Long aTargetFolderId)
	{
		contentManagementService.deleteFolder(aTargetFolderId);
	}

	@Override
	public CreateRerFolderResult createReportExecutionRequestFolder(String aName, @WebParam(name="rclContext") RclSessionContext aRclContext, String aOwnerId, Long aParentFolderId)
	{
		// The service takes the session context last, after the parent folder id, while this
		// endpoint receives it second; keep the reordering in step when changing either signature.
		return contentManagementService.createReportExecutionRequestFolder(aName, aOwnerId, aParentFolderId, aRclContext);
	}

	@Override
	public GetRerFolderResult getReportExecutionRequestFolderByPath(String aPath, boolean aLoadLazyChildren, boolean aRecursivelyLoadChildren, @WebParam(name="rclContext") RclSessionContext aRclContext)
	{
		return contentManagementService.getReportExecutionRequestFolderByPath(aPath, aLoadLazyChildren, aRecursivelyLoadChildren, aRclContext);
	}

	@Override
	public GetRerFolderResult getReportExecutionRequestFolderById(Long aFolderId, boolean aLoadLazyChildren, boolean aRecursivelyLoadChildren, @WebParam(name="rclContext") RclSessionContext aRclContext)
	{
		return contentManagementService.getReportExecutionRequestFolderById(aFolderId, aLoadLazyChildren, aRecursivelyLoadChildren, aRclContext);
	}

	@Override
	public List getSaveToFoldersFor(RclUser aCurrentUser, @WebParam(name="rclContext") RclSessionContext aRclContext)
	{
		return contentManagementService.getSaveToFoldersFor(aCurrentUser, aRclContext);
	}

	@Override
	public CreateCompositeReportResult createCompositeReport(String aName, String aOwnerId, Long aParentFolderId, Long aRerFolderId, Long[] aProfileIds, ReportExecutionInputs aInputs, @WebParam(name="rclContext") RclSessionContext aRclContext)
	{
		return contentManagementService.createCompositeReport(aName, aOwnerId, aParentFolderId, aRerFolderId, aProfileIds, aInputs, aRclContext);
	}

	@Override
	public GetCompositeReportResult getCompositeReportById(Long aCompositeReportId, boolean aLoadLazyChildren, @WebParam(name="rclContext") RclSessionContext aRclContext)
	{
		return contentManagementService.getCompositeReportById(aCompositeReportId, aLoadLazyChildren, aRclContext);
	}

	@Override
	public void updateCompositeReport(CompositeReport aCompositeReport)
	{
		contentManagementService.updateCompositeReport(aCompositeReport);
	}

	@Override
	public DeleteResult[] deleteCompositeReports(Long[] aCompositeReportIds)
	{
		return contentManagementService.deleteCompositeReports(aCompositeReportIds);
	}

	@Override
	public Set getCompositesAssociatedWithProfile(Long aProfileId)
	{
		return contentManagementService.getCompositesAssociatedWithProfile(aProfileId);
	}

	@Override
	public ContentFolder getDefaultSaveToFolderFor(RclUser aCurrentUser, @WebParam(name="rclContext") RclSessionContext aRclContext)
	{
		return contentManagementService.getDefaultSaveToFolderFor(aCurrentUser, aRclContext);
	}

	@Override
	public List getAllReports()
	{
		return contentManagementService.getAllReports();
	}

	@Override
	public List getAllReportsUnderPath(String aContentFolderPath)
	{
		return contentManagementService.getAllReportsUnderPath(aContentFolderPath);
	}

	@Override
	public Report scanCognosForReportChanges(Long aReportId)
	{
		return contentManagementService.scanCognosForReportChanges(aReportId);
	}

	@Override
	public Organization getOrganization(String anOrganizationName)
	{
		return contentManagementService.getOrganization(anOrganizationName);
	}

	@Override
	public CreateOrganizationResult createNewOrganization(Organization aNewOrganization, String aCloneFromTemplateName, @WebParam(name="rclContext") RclSessionContext aRclContext)
	{
		return contentManagementService.createNewOrganization(aNewOrganization, aCloneFromTemplateName, aRclContext);
	}

	/**
	 * The parent folder id arrives as a String and the node id as a primitive long, matching the
	 * service call, so a null node id cannot be sent.
	 */
	@Override
	public boolean isContentNodeNameUsed(String aParentFolderId, String aNodeName, long aNodeId)
	{
		return contentManagementService.isContentNodeNameUsed(aParentFolderId, aNodeName, aNodeId);
	}

	/**
	 * Returns the report's specification text from the CRN side: the report is loaded by id, the
	 * header user supplies the CrnFacade, and the report resolves its CRN counterpart through that
	 * facade.
	 */
	@Override
	public String getReportSpecification(@WebParam(name="reportId") Long aReportId)
	{
		// Uses the single-argument getReportById overload of the service, not the one with the
		// lazy-loading flag that this endpoint's getReportById calls.
		Report report = contentManagementService.getReportById(aReportId);
		IRclUser user = this.getUserFromHeader();
		CrnFacade facade = user.getCrnFacade();
		// Validate.notNull throws IllegalArgumentException when the user has no facade, before
		// getCrnReport is reached.
		Validate.notNull(facade);
		return report.getCrnReport(facade).getSpecification();
	}

	@Override
	public List<RclLocale> getLocales()
	{
		// Reads the process-wide locale cache instead of the service and copies its map values
		// into a new list, so the client gets a list detached from the cache's view; order follows
		// the cache map's iteration.
		Collection locales = RclLocaleCache.getInstance().getAllCachedRclLocales().values();
		return new ArrayList<RclLocale>(locales);
	}

	/**
	 * Treats a failed create as possibly meaning the folder already exists: it then loads the
	 * folder at the joined path and returns it wrapped as a CreateFolderResult, throwing
	 * RuntimeException only when that load fails too.
	 */
	@Override
	public CreateFolderResult createFolder(String aName, String aOwnerId, String aParentFolderPath, RclSessionContext aRclSessionContext)
	{
		CreateFolderResult result = null;

		try
		{
			result = contentManagementService.createFolder(aName, aOwnerId, aParentFolderPath, aRclSessionContext);
			result.ensureSucceeded();
		}
		catch(IllegalResultStateException e)
		{
			//If there was a problem it might be because the folder already exists
			//We may want to look deeper to see the cause of the problem, but for now
			//give it once quick retry by loading the folder
			log.warn(e.getMessage());

			// The path is the parent path plus a slash plus the name, e.g. parent "/Public" and
			// name "Sales" give "/Public/Sales"; this getFolderByPath overload takes a single
			// boolean, passed as false.
			GetFolderResult getFolderResult = contentManagementService.getFolderByPath(aParentFolderPath + "/" + aName, false, aRclSessionContext);

			//If this fails then we're kind of screwed
			if(!getFolderResult.succeeded())
			{
				// The lookup's failure reason or cause is passed to the RuntimeException, and the
				// original create failure survives only in the warning log.
				throw new RuntimeException(getFolderResult.getFailureReasonOrCause());
			}

			// The wrapped result comes from a lookup, so callers cannot tell a folder found this
			// way from one just created.
			result = new CreateFolderResult(getFolderResult.getFolder());
		}

		return result;
	}
}
