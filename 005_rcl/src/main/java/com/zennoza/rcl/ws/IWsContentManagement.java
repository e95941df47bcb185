/*
 * Declares the SOAP operations for content management in the client namespace. They create, read,
 * update and delete folders, reports, profiles, soft links, composite reports, custom prompts,
 * content store nodes and organizations, and they look up locales. The interface only fixes the
 * wire contract: each @WebParam name becomes the element name clients send, so renaming one breaks
 * existing clients even when the Java parameter name stays the same. The session context goes
 * under different element names (rclContext, rclSessionContext), and ids appear as Long, String
 * and primitive long, so each operation must be called with its own declared names and types.
 */
package com.zennoza.rcl.ws;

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
import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.security.RclUser;
import com.zennoza.rcl.service.results.CreateCompositeReportResult;
import com.zennoza.rcl.service.results.CreateFolderResult;
import com.zennoza.rcl.service.results.CreateOrganizationResult;
import com.zennoza.rcl.service.results.CreateReportProfileResult;
import com.zennoza.rcl.service.results.CreateRerFolderResult;
import com.zennoza.rcl.service.results.DeleteResult;
import com.zennoza.rcl.service.results.GetCompositeReportResult;
import com.zennoza.rcl.service.results.GetRerFolderResult;

import java.util.List;
import java.util.Set;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * Web service for content management methods.
 */
@WebService(targetNamespace="http://client.rcl.zennoza.com")
public interface IWsContentManagement
{
    /**
     * isPrivateProfile is a primitive boolean, so it can never arrive as null. The owner is passed
     * as a whole RclUser, while createCompositeReport and the folder create operations take an
     * owner id string.
     */
    public CreateReportProfileResult createReportProfile(@WebParam(name="name") String aName,
                                               @WebParam(name="owner") RclUser aUser,
                                               @WebParam(name="parentFolderId") Long aParentFolderId,
                                               @WebParam(name="reportId") Long aReportId, 
                                               @WebParam(name="inputs") ReportExecutionInputs aReportParams,
                                               @WebParam(name="isPrivateProfile") boolean isPrivateProfile,
                                               @WebParam(name="rclContext") RclSessionContext rclContext);

     
    /**
     * Finds the folder by path string; getFolderById takes the same two loading flags with a Long
     * id instead.
     */
    public ContentFolder getFolderByPath(@WebParam(name="path") String aRclPath,
                                         @WebParam(name="loadLazyChildren") boolean aLoadLazyChildren,
                                         @WebParam(name="recursivelyLoadChildren") boolean aRecursive,
                                         @WebParam(name="rclContext") RclSessionContext rclContext);

     
    /**
     * Has no loading flags, and its context goes as rclContext on the wire even though the Java
     * name is sessionContext.
     */
    public ContentFolder getFolderTreeByPath(@WebParam(name="path") String aRclPath,
                                             @WebParam(name="rclContext") RclSessionContext sessionContext);

    public ContentFolder getFolderById(@WebParam(name="folderId") Long aFolderId,
                                       @WebParam(name="loadLazyChildren") boolean aLoadLazyChildren,
                                       @WebParam(name="recursivelyLoadChildren") boolean aRecursive,
                                       @WebParam(name="rclContext") RclSessionContext rclContext);
    
    /**
     * Returns a typed List<Report>, unlike getAllReports, which returns a raw List.
     */
    public List<Report> getReports();

    /**
     * The flag goes on the wire as lazyLoadColumnDefinitions; as a primitive it cannot be null.
     */
    public Report getReportById(@WebParam(name="reportId") Long aReportId, @WebParam(name="lazyLoadColumnDefinitions") boolean aLazyLoadColumnDefinitions);

    /**
     * Looks up a single profile by its Long id.
     */
    public ReportProfile getReportProfileById(@WebParam(name="reportProfileId") Long aReportProfileId);
    
    /**
     * Path-based counterpart of getReportById, with no column-loading flag.
     */
    public Report getReportByPath(@WebParam(name="rclPath") String aRclPath);
    
    /**
     * This and the other update operations return void, so a caller learns of a failure only
     * through an exception or fault.
     */
    public void updateFolder(@WebParam(name="contentFolder") ContentFolder aContentFolder);
    
    public void updateSoftLink(@WebParam(name="softLink") SoftLink aSoftLink);

    public void updateReportProfile(@WebParam(name="updatedProfile") ReportProfile aProfile);

    public void updateReport(@WebParam(name="updatedReport") Report aReport);

    public void updateContentStoreNode(@WebParam(name="updatedContentStoreNode") ContentStoreNode aContentStoreNode);

    /**
     * Takes the whole node object rather than an id, unlike deleteFolder and the array-based
     * deletes.
     */
    public void deleteContentStoreNode(@WebParam(name="deleteContentStoreNode") ContentStoreNode aContentStoreNode);

    public void updateReportGroup(@WebParam(name="updatedReportGroup") ReportGroup aReportGroup);

    public void updateCustomPrompt(@WebParam(name="customPrompt") CustomPrompt aCustomPrompt);

    /**
     * The declared return is the abstract base type, so callers must cast to the concrete node
     * class; the ContentNodeTypeEnum is sent along with the id.
     */
    public AbstractContentNode getContentNode(@WebParam(name="contentNodeId") Long aNodeId,
    		                                  @WebParam(name="type") ContentNodeTypeEnum aType);

    /**
     * Ids go as a Long array and the result is a raw List, so the signature does not fix the
     * element type.
     */
    public List getContentNodes(@WebParam(name="nodeIds") Long[] aNodeIdArray);

    public AbstractContentNode getContentNodeByPath(@WebParam(name="path") String aPath);

    public SoftLink getSoftLinkById(@WebParam(name="softLinkId") Long aNodeId);

    /**
     * The Java parameter is called aNodeId, but clients send it as reportProfileId.
     */
    public List getSoftLinksByTargetProfileId(@WebParam(name="reportProfileId") Long aNodeId);

	/**
	 * Returns a DeleteResult array instead of void, unlike deleteReports and deleteCustomPrompts.
	 */
	public DeleteResult[] deleteProfiles(@WebParam(name="profileIds") Long[] aProfileIds);

	public List<CustomPrompt> getCustomPrompts();

	public CustomPrompt getCustomPrompt(@WebParam(name="customPromptId") Long aCustomPromptId);

	/**
	 * The wire name is customPromnptAssociationId, spelled as shown, and clients must use that
	 * exact spelling.
	 */
	public void deleteCustomPromptAssociation(@WebParam(name="customPromnptAssociationId") Long aCustomPromnptAssociationId);

	public void addReport(@WebParam(name="newReport") Report aNewReport);

	public void deleteCustomPrompts(@WebParam(name="customPromptIds") Long[] aCustomPromptIds);

	public void deleteReports(@WebParam(name="targetReportIds") Long[] aTargetReportIds);

	public void deleteFolder(@WebParam(name="targetFolderId") Long aTargetFolderId);

    /**
     * The context comes second here, and the owner is an id string sent as ownerId.
     */
    public CreateRerFolderResult createReportExecutionRequestFolder(@WebParam(name="name")String aName,
                                                                    @WebParam(name="rclContext") RclSessionContext rclContext,
                                                                    @WebParam(name="ownerId") String aOwnerId, 
                                                                    @WebParam(name="parentFolderId") Long aParentFolderId);

    /**
     * Returns a GetRerFolderResult wrapper, where getFolderByPath returns a bare ContentFolder.
     */
    public GetRerFolderResult getReportExecutionRequestFolderByPath(@WebParam(name="path") String aRclPath,
                                                                    @WebParam(name="loadLazyChildren") boolean aLoadLazyChildren,
                                                                    @WebParam(name="recursivelyLoadChildren") boolean aRecursive,
                                                                    @WebParam(name="rclContext") RclSessionContext rclContext);

    public GetRerFolderResult getReportExecutionRequestFolderById(@WebParam(name="folderId") Long aFolderId,
                                                                  @WebParam(name="loadLazyChildren") boolean aLoadLazyChildren,
                                                                  @WebParam(name="recursivelyLoadChildren") boolean aRecursive,
                                                                  @WebParam(name="rclContext") RclSessionContext rclContext);
    
    /**
     * Returns a raw List, and the user is passed as a full RclUser object.
     */
    public List getSaveToFoldersFor(@WebParam(name="currentUser") RclUser currentUser,
                                    @WebParam(name="rclContext") RclSessionContext rclContext);

    /**
     * @param aParentFolderId determines the folder the composite report is created in.
     * @param aRerFolderId determines the folder where the resulting outputs are placed.
     */
    public CreateCompositeReportResult createCompositeReport(@WebParam(name="name") String aName,
                                                             @WebParam(name="ownerId") String aUserLogon,
                                                             @WebParam(name="parentFolderId") Long aParentFolderId, 
                                                             @WebParam(name="rerFolderId") Long aRerFolderId, 
                                                             @WebParam(name="profileIds") Long[] aCompositeTarget_ProfileIdArray,
                                                             @WebParam(name="inputs") ReportExecutionInputs aReportParams,
                                                             @WebParam(name="rclContext") RclSessionContext rclContext);

    /**
     * Has a lazy-children flag but no recursive flag.
     */
    public GetCompositeReportResult getCompositeReportById(@WebParam(name="compositeReportId") Long aCompositeReportId,
                                                           @WebParam(name="loadLazyChildren") boolean aLoadLazyChildren,
                                                           @WebParam(name="rclContext") RclSessionContext rclContext);

    public void updateCompositeReport(@WebParam(name="compositeReport") CompositeReport aCompositeReport);

    /**
     * Reports its outcome as a DeleteResult array, like deleteProfiles.
     */
    public DeleteResult[] deleteCompositeReports(@WebParam(name="compositeReportIds") Long[] aTargetIdArray);

    /**
     * Returns a raw Set, so the element type is not declared.
     */
    public Set getCompositesAssociatedWithProfile(@WebParam(name="profileId") Long aProfileId);

    /**
     * Single-folder counterpart of getSaveToFoldersFor, taking the same arguments.
     */
    public ContentFolder getDefaultSaveToFolderFor(@WebParam(name="currentUser") RclUser aCurrentUser,
                                          @WebParam(name="rclContext") RclSessionContext rclContext);
    
    public List getAllReports();

    /**
     * Filters by a content folder path string, where getAllReports takes no arguments.
     */
    public List getAllReportsUnderPath(@WebParam(name="contentFolderPath") String aContentFolderPath);

    /**
     * Scans Cognos for the details of a report.
     */
    public Report scanCognosForReportChanges(@WebParam(name="reportId") Long aPersistenceModelReportId);

    /**
     * Looks up the organization by name, not by id.
     */
    public Organization getOrganization(@WebParam(name="organizationName") String aOrganizationName);
    
    /**
     * The template name is sent as cloneFromTemplateName alongside the new organization.
     */
    public CreateOrganizationResult createNewOrganization(@WebParam(name="newOrganization") Organization aNewOrganization, 
                                                          @WebParam(name="cloneFromTemplateName") String aCloneFromTemplateName,
                                                          @WebParam(name="rclContext") RclSessionContext aRclSessionContext);
	
	/**
	 * The parent folder id is a String here, while most operations use Long. The node id is a
	 * primitive long, so it cannot be omitted as null.
	 */
	public boolean isContentNodeNameUsed(@WebParam(name="parentFolderId") String aParentFolderId,
	                                     @WebParam(name="nodeName") String aNodeName,
	                                     @WebParam(name="nodeId") long aNodeId);
    
    /**
     * Returns the specification as a plain String.
     */
    public String getReportSpecification(@WebParam(name="reportId") Long reportId);

    /**
     * Returns all locales.
     */
    public List<RclLocale> getLocales();

    /**
     * Identifies the parent by path instead of by id, and sends the context as rclSessionContext.
     */
    public CreateFolderResult createFolder(@WebParam(name="name") String aName, 
            @WebParam(name="ownerId") String aOwnerLogonId, 
            @WebParam(name="parentFolderPath") String aParentFolderPath, 
            @WebParam(name="rclSessionContext") RclSessionContext rclSessionContext);
}
